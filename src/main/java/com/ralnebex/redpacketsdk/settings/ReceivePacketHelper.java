/*
 * Reads the reply to a red-packet receive call into a map with the keys ID, MyAmount and
 * LandingPage, copied under the same names from data.
 */
package com.ralnebex.redpacketsdk.settings;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.ralnebex.redpacketsdk.network.ObjectCallback;
import com.ralnebex.redpacketsdk.utils.DebugLog;

public class ReceivePacketHelper extends ObjectCallback<Map<String, String>> {

    @Override
    protected void onObjectLoaded(JSONObject response) {
        if (response != null) {
            DebugLog.d("ReceivePacketHelper", response.toString());
            try {
                if (response.length() > 0) {
                    // optString gives "" for a missing code or message, so a reply without a code
                    // lands in the error branch with an empty code rather than in the parse-error
                    // catch.
                    String code = response.optString("code");
                    String msg = response.optString("message");
                    if (code.equals("0000")) {
                        if (!response.isNull("data")) {
                            Map<String, String> map = new HashMap<>();
                            JSONObject data = response.getJSONObject("data");
                            // Missing values become empty strings, so on success the map holds all
                            // three keys.
                            map.put("ID", data.optString("ID"));
                            map.put("MyAmount", data.optString("MyAmount"));
                            map.put("LandingPage", data.optString("LandingPage"));
                            deliverSuccess(map);
                        } else {
                            deliverError(code, "data is null");
                        }
                    } else {
                        deliverError(code, msg);
                    }
                } else {
                    // An empty reply object reports an empty code and an empty message.
                    deliverError("", "");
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
