/*
 * Bridges a Volley GET request that returns a JSON array to an RPValueCallback. execute builds an
 * ArrayRequest with this object as both the success and the error listener, then queues it through
 * RedPacket. A successful array passes through onResponse and handleArray to the subclass's
 * onArrayLoaded, which then calls deliverSuccess or deliverError. Failures are turned into a code
 * and message by ErrorConverter. setCallback must come before execute, since both deliver methods
 * drop results while the callback is null.
 */
package com.ralnebex.redpacketsdk.network;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.utils.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ArrayCallback<T> implements Response.ErrorListener, Response.Listener<JSONArray> {
    private RPValueCallback<T> callback;

    public void setCallback(RPValueCallback<T> callback) {
        this.callback = callback;
    }

    protected ArrayRequest createRequest(String url) {
        // Null params means the GET request carries no form body.
        return new ArrayRequest(Request.Method.GET, url, null, this, this);
    }

    public void execute(String url) {
        RedPacket.getInstance().addToRequestQueue(createRequest(url), "");
    }

    protected abstract void onArrayLoaded(JSONArray response);

    protected void deliverSuccess(T response) {
        if (callback != null) {
            callback.onSuccess(response);
        }
    }

    protected void deliverError(String code, String message) {
        if (callback != null) {
            callback.onError(code, message);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // The converter returns null only when filling its JSON object throws, and then no
        // callback method runs at all.
        JSONObject errorJSON = ErrorConverter.toJsonObject(volleyError);
        // An error body without code or message is reported as a parse error.
        if (errorJSON != null) {
            DebugLog.log("RPRequestHelper", errorJSON.toString());
            try {
                deliverError(errorJSON.getString("code"), errorJSON.getString("message"));
            } catch (JSONException e) {
                e.printStackTrace();
                deliverError("exception error :", "json parse error!");
            }
        }
    }

    @Override
    public void onResponse(JSONArray responseArray) {
        handleArray(responseArray);
    }

    public void handleArray(JSONArray response) {
        onArrayLoaded(response);
    }
}
