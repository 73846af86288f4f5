/*
 * Reads the balance reply into a WithdrawInfo: whether a payment password exists, the balance
 * string, the card-binding flag, and the certification status and message. Only code and message
 * are required. Every data field is read with an opt getter, so a missing field takes its default
 * instead of failing.
 */
package com.ralnebex.redpacketsdk.settings;

import com.ralnebex.redpacketsdk.bean.WithdrawInfo;

import org.json.JSONObject;

import com.ralnebex.redpacketsdk.network.ObjectCallback;
import com.ralnebex.redpacketsdk.utils.DebugLog;

/*
 * 获取零钱余额信息
 */
public class ChangeBalanceHelper extends ObjectCallback<WithdrawInfo> {

    @Override
    protected void onObjectLoaded(JSONObject response) {

        if (response != null) {
            DebugLog.d("ChangeBalanceHelper", response.toString());
            try {
                if (response.length() > 0) {
                    String code = response.getString("code");
                    String msg = response.getString("message");
                    // Created before the code check, but delivered only on the success path.
                    WithdrawInfo info = new WithdrawInfo();
                    if (code.equals("0000")) {
                         if (!response.isNull("data")){
                             JSONObject data = response.getJSONObject("data");
                             if (data.length() > 0) {
                                 // optInt yields 0 for a missing IsPwd, so isPayPwd is true only
                                 // when the server sends 1.
                                 info.isPayPwd = data.optInt("IsPwd") == 1;
                                 // A missing Balance becomes an empty string, and a missing
                                 // IsBindCard or CertificationStatus becomes 0.
                                 info.balance = data.optString("Balance");
                                 info.isBindCard = data.optInt("IsBindCard");
                                 info.certificationStatus = data.optInt("CertificationStatus");
                                 info.CertificationMessage = data.optString("CertificationMessage");
                                 deliverSuccess(info);
                             } else {
                                 deliverError(code, "data length is zero");
                             }
                         }else {
                             deliverError(code, "data is null");
                         }
                    } else {
                        deliverError(code, msg);
                    }
                } else {
                    deliverError("", "response length is zero");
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
