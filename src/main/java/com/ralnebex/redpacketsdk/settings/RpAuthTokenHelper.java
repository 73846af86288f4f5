/*
 * Takes the auth token from a reply, stores an adjusted expiry in RPPreferenceManager, then
 * delivers the token string. Both token and expiresIn must be present. Otherwise getString or
 * getLong throws, the parse error is reported, and the stored expiry is left unchanged.
 */
package com.ralnebex.redpacketsdk.settings;

import com.ralnebex.redpacketsdk.utils.DebugLog;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralnebex.redpacketsdk.network.ObjectCallback;

/**
 * 获取授权token
 */

public class RpAuthTokenHelper extends ObjectCallback<String> {

    @Override
    protected void onObjectLoaded(JSONObject response) {

        if (response != null) {
            // the response carries the auth token, so only the result code is logged
            DebugLog.d("RPAuthTokenHelper", "code: " + response.optString("code"));
            try {
                if (response.length() > 0) {
                    String code = response.getString("code");
                    String msg = response.getString("message");
                    if (code.equals("0000")) {
                        if (!response.isNull("data")) {
                            JSONObject data = response.getJSONObject("data");
                            if (data.length() > 0) {
                                String token = data.getString("token");
                                // expiresIn is multiplied by 1000 and then cut by thirty minutes
                                // in the same unit. For 7200 that gives 7,200,000 − 1,800,000 =
                                // 5,400,000. A value under 1800 gives a negative result.
                                long expiresIn = data.getLong("expiresIn") * 1000 - 1000 * 60 * 30;
                                // The expiry is written before deliverSuccess runs, so it is
                                // already stored when the token is handed on.
                                RPPreferenceManager.getInstance().setTokenExpiresTime(expiresIn);
                                deliverSuccess(token);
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
                deliverError("Response error msg: ", "json parse error!");
            }
        } else {
            deliverError("Response error msg: ", "response is null!");
        }
    }
}
