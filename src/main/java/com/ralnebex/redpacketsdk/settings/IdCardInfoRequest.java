/*
 * Reads the real-name check response into a BankInfo that carries only the name and the ID number,
 * then delivers it. The same null, empty, code and data checks as the other parsers send failures
 * to deliverError.
 */
package com.ralnebex.redpacketsdk.settings;

import com.ralnebex.redpacketsdk.bean.BankInfo;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralnebex.redpacketsdk.network.ObjectCallback;
import com.ralnebex.redpacketsdk.utils.DebugLog;

/*
 * 获取实名认证信息 (姓名和身份证号)
 */
public class IdCardInfoRequest extends ObjectCallback<BankInfo> {

    @Override
    protected void onObjectLoaded(JSONObject response) {

        if (response != null) {
            DebugLog.d("IdCardInfoRequest", response.toString());
            try {
                if (response.length() > 0) {
                    String code = response.getString("code");
                    String msg = response.getString("message");
                    // A code other than 0000 passes the server's own message through unchanged.
                    if (code.equals("0000")) {
                        if (!response.isNull("data")) {
                            JSONObject data = response.getJSONObject("data");
                            BankInfo bankInfo = new BankInfo();
                            // Both keys are required; they hold "" when the user has none.
                            bankInfo.realName = data.getString("Realname");
                            bankInfo.IDNo = data.getString("IDCard");
                            deliverSuccess(bankInfo);
                        } else {
                            deliverError(code, "data is null");
                        }
                    } else {
                        deliverError(code, msg);
                    }
                } else {
                    deliverError("", "response length is 0");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                deliverError("exception error :", "json parse error!");
            }
        } else {
            deliverError("Response error msg: ", "response is null!");
        }
    }
}
