/*
 * Reads a pay-verification reply and delivers data.BillRef as a string. Null or empty replies,
 * codes other than "0000", and null data each end in deliverError. With a non-success code, the
 * server's code and message pass through unchanged.
 */
package com.ralnebex.redpacketsdk.settings;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralnebex.redpacketsdk.network.ObjectCallback;
import com.ralnebex.redpacketsdk.utils.DebugLog;

public class VerifyPayHelper extends ObjectCallback<String> {

    @Override
    protected void onObjectLoaded(JSONObject response) {

        if (response != null) {
            DebugLog.d("VerifyPayHelper", response.toString());
            try {
                if (response.length() > 0) {
                    String code = response.getString("code");
                    String msg = response.getString("message");
                    if (code.equals("0000")) {
                        if (!response.isNull("data")) {
                            JSONObject data = response.getJSONObject("data");
                            // getString throws on a missing BillRef. Only JSONException is caught,
                            // so that case becomes the parse error, while other exceptions reach
                            // the caller.
                            deliverSuccess(data.getString("BillRef"));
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
