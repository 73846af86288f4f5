/*
 * Extracts the ID string from data in a transfer reply and delivers it. A null or empty reply, a
 * code other than "0000", or a null data field goes to deliverError instead.
 */
package com.ralnebex.redpacketsdk.settings;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralnebex.redpacketsdk.network.ObjectCallback;
import com.ralnebex.redpacketsdk.utils.DebugLog;

public class TransferIdHelper extends ObjectCallback<String> {

    @Override
    protected void onObjectLoaded(JSONObject response) {

        if (response != null) {
            DebugLog.d("TransferIDHelper", response.toString());
            try {
                if (response.length() > 0) {
                    String code = response.getString("code");
                    String msg = response.getString("message");
                    if (code.equals("0000")) {
                        if (!response.isNull("data")) {
                            // getString throws when ID is missing, and since only JSONException is
                            // caught, that case is reported as the parse error.
                            deliverSuccess(response.getJSONObject("data").getString("ID"));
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
