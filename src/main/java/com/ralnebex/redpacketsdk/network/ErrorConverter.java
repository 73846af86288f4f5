/*
 * Turns any VolleyError into a JSONObject with "code" and "message", which the callback classes
 * read to call RPValueCallback.onError. Error types are checked in order. A timeout gives "-100",
 * server or auth failures take their status code from the response or "-102" without one, and
 * network errors give "-101". A message holding "{" is parsed as the server's own JSON, and
 * anything else gives "-103" with the raw message.
 */
package com.ralnebex.redpacketsdk.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorConverter {

    /**
     * Returns null only if a put throws JSONException; the callers then report nothing.
     */
    public static JSONObject toJsonObject(VolleyError error) {
        try {
            JSONObject out = new JSONObject();
            if (error instanceof TimeoutError) {
                out.put("code", "-100");
                out.put("message", "服务器太忙或请求超时");
            } else if (isServerError(error)) {
                out = buildFromResponse(error);
            } else if (isNetworkError(error)) {
                out.put("code", "-101");
                out.put("message", "未连接到网络，请稍后重试");
            } else if (error.getMessage().contains("{")) {
                // the message holds the server's JSON error body; one that doesn't parse is
                // reported like any other message
                try {
                    out = new JSONObject(error.getMessage());
                } catch (JSONException e) {
                    out.put("code", "-103");
                    out.put("message", error.getMessage());
                }
            } else {
                out.put("code", "-103");
                out.put("message", error.getMessage());
            }
            return out;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isNetworkError(VolleyError e) {
        return e instanceof NetworkError;
    }

    private static boolean isServerError(VolleyError e) {
        // AuthFailureError is grouped with server errors, so an auth failure that has a response
        // carries its HTTP status as the code.
        return e instanceof ServerError || e instanceof AuthFailureError;
    }

    private static JSONObject buildFromResponse(VolleyError error) {
        JSONObject out = new JSONObject();
        try {
            if (error.networkResponse != null) {
                // The code is stored as the integer status, e.g. 500, not as a string.
                out.put("code", error.networkResponse.statusCode);
                out.put("message", error.getMessage());
            } else {
                out.put("code", "-102");
                out.put("message", "连接服务器失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return out;
    }
}
