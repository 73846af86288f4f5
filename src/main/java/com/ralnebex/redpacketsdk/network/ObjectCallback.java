/*
 * Bridges Volley requests that return a JSON object to an RPValueCallback, using the same success
 * and error path as the array variant. Four execute methods pick the request shape. They send a
 * GET ObjectRequest, a POST ObjectRequest with form parameters, a POST JsonObjectRequest with a
 * JSONObject body, or a POST JsonObjectRequest with a raw string body and the SDK headers. Each is
 * queued through RedPacket with this object as both listeners, so a response reaches
 * onObjectLoaded and a failure is converted by ErrorConverter. setCallback must be called first
 * for either outcome to reach the caller.
 */
package com.ralnebex.redpacketsdk.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.utils.DebugLog;
import com.ralnebex.redpacketsdk.utils.RequestUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ObjectCallback<T> implements Response.ErrorListener, Response.Listener<JSONObject> {

    private RPValueCallback<T> callback;

    public void setCallback(RPValueCallback<T> callback) {
        this.callback = callback;
    }

    protected ObjectRequest createRequest(String url) {
        // A null retry policy makes ObjectRequest fall back to its 30-second, no-retry default,
        // and null params leave the GET without a body.
        return new ObjectRequest(Request.Method.GET, url, null, null, this, this);
    }

    protected ObjectRequest createRequestWithParams(String url, Map<String, String> params) {
        // Volley encodes the params map as a form body because the method is POST.
        return new ObjectRequest(Request.Method.POST, url, null, params, this, this);
    }

    protected JsonObjectRequest createJsonRequest(String url, JSONObject params) {
        // A plain JsonObjectRequest keeps Volley's default retry policy and headers. It also skips
        // ObjectRequest's error logging and upload check.
        return new JsonObjectRequest(Request.Method.POST, url, params, this, this);
    }

    protected JsonObjectRequest createJsonRequestWithHeaders(String url, String requestBody) {
        // The anonymous subclass exists only to attach the SDK request headers from RequestUtil;
        // the string is sent as the body unchanged.
        return new JsonObjectRequest(Request.Method.POST, url, requestBody, this, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return RequestUtil.getInstance().getRequestHeader();
            }
        };
    }

    public void execute(String url) {
        RedPacket.getInstance().addToRequestQueue(createRequest(url), "");
    }

    public void executeWithParams(String url, Map<String, String> params) {
        RedPacket.getInstance().addToRequestQueue(createRequestWithParams(url, params), "");
    }

    public void executeJson(String url, JSONObject params) {
        RedPacket.getInstance().addToRequestQueue(createJsonRequest(url, params), "");
    }

    public void executeWithBody(String url, String requestBody) {
        RedPacket.getInstance().addToRequestQueue(createJsonRequestWithHeaders(url, requestBody), "");
    }

    protected abstract void onObjectLoaded(JSONObject response);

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
        // A JsonObjectRequest failure arrives here with its original type, unlike ObjectRequest,
        // which has already replaced any error that has a body.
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
    public void onResponse(JSONObject response) {
        handleObject(response);
    }

    public void handleObject(JSONObject response) {
        onObjectLoaded(response);
    }

}
