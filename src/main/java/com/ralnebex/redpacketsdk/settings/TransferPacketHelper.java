/*
 * Reads data.DateTime from the reply and delivers it as a string. The rest of the flow is the same
 * check chain, with code "0000" as the only success.
 */
package com.ralnebex.redpacketsdk.settings;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralnebex.redpacketsdk.network.ObjectCallback;
import com.ralnebex.redpacketsdk.utils.DebugLog;

/*
 * 获取服务器在线的DateTime
 */
public class TransferPacketHelper extends ObjectCallback<String> {

    @Override
    protected void onObjectLoaded(JSONObject response) {
        if (response != null) {
            DebugLog.d("TransferPacketHelper", response.toString());
            try {
                if (response.length() > 0) {
                    String code = response.getString("code");
                    String msg = response.getString("message");
                    if (code.equals("0000")) {
                        if (!response.isNull("data")) {
                            JSONObject data = response.getJSONObject("data");
                            // optString falls back to "0" when DateTime is absent, so a successful
                            // reply never fails on a missing DateTime; callers get "0" instead.
                            deliverSuccess(data.optString("DateTime", "0"));
                        } else {
                            deliverError(code, "data is null");
                        }
                    } else {
                        deliverError(code, msg);
                    }
                } else {
                    // Reached when the reply object itself has no keys.
                    deliverError("", "data length is 0");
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
