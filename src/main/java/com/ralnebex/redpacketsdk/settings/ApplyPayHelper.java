/*
 * Reads a pay-application reply and hands back only its bill reference. A reply with code "0000"
 * and a data object yields data.BillRef through deliverSuccess. A null reply, an empty one,
 * another code or null data each go to deliverError. When the code is not "0000", the server's own
 * code and message pass through.
 */
package com.ralnebex.redpacketsdk.settings;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralnebex.redpacketsdk.network.ObjectCallback;
import com.ralnebex.redpacketsdk.utils.DebugLog;

public class ApplyPayHelper extends ObjectCallback<String> {

    @Override
    protected void onObjectLoaded(JSONObject response) {

        if (response != null) {
            DebugLog.d("ApplyPayHelper", response.toString());
            try {
                if (response.length() > 0) {
                    String code = response.getString("code");
                    String msg = response.getString("message");
                    if (code.equals("0000")) {
                        if(!response.isNull("data")) {
                            JSONObject data = response.getJSONObject("data");
                            deliverSuccess(data.getString("BillRef"));
                        }else {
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
