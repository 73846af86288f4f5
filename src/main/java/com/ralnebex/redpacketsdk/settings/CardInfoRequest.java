/*
 * Turns the withdraw-card response into a WithdrawInfo and hands it to deliverSuccess, or reports
 * a code and a message through deliverError. The checks run from the outside in: null response,
 * empty object, a code other than 0000, null data, then empty data, and each one exits with its
 * own message. A missing code or message key, or a data value that is not an object, throws
 * JSONException and ends as a parse error.
 */
package com.ralnebex.redpacketsdk.settings;

import com.ralnebex.redpacketsdk.bean.WithdrawInfo;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralnebex.redpacketsdk.network.ObjectCallback;
import com.ralnebex.redpacketsdk.utils.DebugLog;

/*
 * 获取提现银行卡信息
 */
public class CardInfoRequest extends ObjectCallback<WithdrawInfo> {

    @Override
    protected void onObjectLoaded(JSONObject response) {

        if (response != null) {
            DebugLog.d("CardInfoRequest", response.toString());
            try {
                if (response.length() > 0) {
                    // getString throws if code or message is absent, which sends the whole
                    // response to the catch below.
                    String code = response.getString("code");
                    String msg = response.getString("message");
                    // Only the exact string 0000 counts as success; any other code passes the
                    // server's own message through.
                    if (code.equals("0000")) {
                        if (!response.isNull("data")) {
                            JSONObject data = response.getJSONObject("data");
                            // An empty data object is an error even when code is "0000".
                            if (data.length() > 0) {
                                WithdrawInfo info = new WithdrawInfo();
                                // Only 1 means set or complete. The card fields give "" when
                                // no card is bound.
                                info.isPayPwd = data.optInt("IsPwd") == 1;
                                // IsBindCard stays the raw int rather than a flag, so the caller
                                // does its own test; an absent key gives 0.
                                info.isBindCard = data.optInt("IsBindCard");
                                info.bankCardId = data.optString("CardId");
                                info.bankName = data.optString("BankName");
                                info.bankNo = data.optString("BankNo");
                                info.cardSuffix = data.optString("Suffix");
                                info.province = data.optString("Province");
                                info.city = data.optString("City");
                                info.branchName = data.optString("BankBranchName");
                                info.branchCode = data.optString("BankBranchCode");
                                info.isCompleteCard = data.optInt("IsComplete") == 1;
                                deliverSuccess(info);
                            } else {
                                deliverError(code, "data length is zero");
                            }
                        } else {
                            deliverError(code, "data is null");
                        }
                    } else {
                        deliverError(code, msg);
                    }
                } else {
                    deliverError("", "response length is zero");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The code argument here is a fixed label, so a caller that matches on server
                // codes never sees a real code for a parse failure.
                deliverError("exception error :", "json parse error!");
            }
        } else {
            deliverError("Response error msg: ", "response is null!");
        }
    }
}
