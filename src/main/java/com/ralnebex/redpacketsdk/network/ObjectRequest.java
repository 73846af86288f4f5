/*
 * Volley request for a JSON object response, carrying optional form parameters and the SDK headers
 * from RequestUtil. The constructor sets the retry policy, stores the listeners and URL, and
 * passes the current time to FileUtil.checkUpload. Volley then calls parseNetworkResponse or
 * parseNetworkError. It delivers the outcome through deliverResponse or deliverError to the
 * listener pair, which is an ObjectCallback in this package.
 */
package com.ralnebex.redpacketsdk.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ralnebex.redpacketsdk.bean.ErrorLogBean;
import com.ralnebex.redpacketsdk.utils.FileUtil;
import com.ralnebex.redpacketsdk.utils.RequestUtil;

import java.util.Map;

import org.json.JSONObject;

public class ObjectRequest extends Request<JSONObject> {
    private Map<String, String> params;
    private Response.Listener<JSONObject> listener;
    private Response.ErrorListener errorListener;
    private String url;

    public ObjectRequest(int method, String url, RetryPolicy policy, Map<String, String> params,
                         Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // A caller's policy wins. Without one, a request gets a single 30,000 ms attempt with no
        // retries, so a timeout is reported straight away as a TimeoutError.
        if (policy != null) {
            setRetryPolicy(policy);
        } else {
            setRetryPolicy(new DefaultRetryPolicy(
                    30000, 0, 1.0f));
        }
        this.params = params;
        this.listener = listener;
        this.errorListener = errorListener;
        this.url = url;
        FileUtil.getInstance().checkUpload(System.currentTimeMillis());
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Body text that is not a JSON object, or a failed decode, becomes a ParseError and
            // reaches the error listener instead.
            JSONObject result = new JSONObject(new String(response.data, "UTF-8"));
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError error) {
        if (error.networkResponse != null && error.networkResponse.data != null) {
            // Swapping in a plain VolleyError with the body as its message drops the original
            // error type. ErrorConverter then parses the body's JSON rather than building a code
            // from the status.
            error = new VolleyError(new String(error.networkResponse.data));
        }
        ErrorLogBean bean = FileUtil.getInstance().createObject("rp.error.be", url,
                String.valueOf(System.currentTimeMillis()), error.getMessage(), RequestUtil.getInstance().getRequestId());
        // The log entry is written for every network error, with the URL, the time, the final
        // message and the request id.
        FileUtil.getInstance().writeObjectToFile(bean);
        return error;
    }

    @Override
    public void deliverError(VolleyError error) {
        errorListener.onErrorResponse(error);
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        notifySuccess(response);
    }

    protected void notifySuccess(JSONObject response) {
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        // For POST requests Volley encodes this map as the form body.
        return params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return RequestUtil.getInstance().getRequestHeader();
    }
}
