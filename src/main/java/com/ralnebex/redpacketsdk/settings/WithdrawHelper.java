/*
 * Reports the result of a withdrawal request. Code "0000" delivers an empty string, and any other
 * code passes the server's code and message to deliverError. The data field is not read.
 */
package com.ralnebex.redpacketsdk.settings;

import org.json.JSONObject;

import com.ralnebex.redpacketsdk.network.ObjectCallback;
import com.ralnebex.redpacketsdk.utils.DebugLog;

/*
 * 用户提现
 */
public class WithdrawHelper extends ObjectCallback<String> {

    @Override
    protected void onObjectLoaded(JSONObject response) {

        if (response != null) {
            DebugLog.d("WithdrawHelper", response.toString());
            try {
                if (response.length() > 0) {
                    // A reply without code or message throws here, and the catch on Exception
                    // reports that as the parse error.
                    String code = response.getString("code");
                    String msg = response.getString("message");
                    if (code.equals("0000")) {
                            deliverSuccess("");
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
