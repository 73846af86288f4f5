/*
 * Parses a card-BIN lookup reply into a BankInfo holding the bank name and the expected card
 * number length. The checks run in order: reply present, non-empty, code "0000", data present,
 * data non-empty. The first check that fails picks the error message.
 */
package com.ralnebex.redpacketsdk.settings;

import com.ralnebex.redpacketsdk.bean.BankInfo;

import org.json.JSONObject;

import com.ralnebex.redpacketsdk.network.ObjectCallback;
import com.ralnebex.redpacketsdk.utils.DebugLog;

/*
 * 获取银行卡号的位数以及所属银行
 */
public class CardBinHelper extends ObjectCallback<BankInfo> {

    @Override
    protected void onObjectLoaded(JSONObject response) {

        if (response != null) {
            DebugLog.d("CardBinHelper", response.toString());
            try {
                if (response.length() > 0) {
                    String code = response.getString("code");
                    String msg = response.getString("message");
                    if (code.equals("0000")) {
                        if (!response.isNull("data")) {
                            JSONObject data = response.getJSONObject("data");
                            if (data.length() > 0) {

                                BankInfo bankInfo = new BankInfo();
                                bankInfo.bankName = data.getString("BankName");
                                // getInt throws for a missing or non-numeric CardNoLen, and the
                                // catch on Exception turns that into the parse error. So no
                                // BankInfo is ever delivered with only the name set.
                                bankInfo.cardNoLength = data.getInt("CardNoLen");
                                deliverSuccess(bankInfo);

                            } else {
                                deliverError(code, "data length is 0");
                            }
                        } else {
                            deliverError(code, "data is null");
                        }
                    } else {
                        deliverError(code, msg);
                    }
                } else {
                    deliverError("Response error msg: ", "response length is zero");
                }
            } catch (Exception e) {
                e.printStackTrace();
                deliverError("exception error :", "json parse error!");
            }
        } else {
            deliverError("Response error msg: ", "response is null!");
        }
    }
}
