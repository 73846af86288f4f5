/*
 * Volley request that fetches a JSON array with the SDK headers, a single 30-second attempt and
 * error logging. The dispatcher calls parseNetworkResponse or parseNetworkError off the main
 * thread. deliverResponse or deliverError then hands the result to the listener pair given to the
 * constructor, which in this package is an ArrayCallback.
 */
package com.ralnebex.redpacketsdk.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ralnebex.redpacketsdk.bean.ErrorLogBean;
import com.ralnebex.redpacketsdk.utils.FileUtil;
import com.ralnebex.redpacketsdk.utils.RequestUtil;

import java.util.Map;

import org.json.JSONArray;

public class ArrayRequest extends Request<JSONArray> {
    private Map<String, String> params;
    private Response.Listener<JSONArray> listener;
    private Response.ErrorListener errorListener;
    private String url;

    public ArrayRequest(int method, String url, Map<String, String> params,
                        Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // A 30,000 ms timeout, zero retries and a backoff multiplier of 1.0 mean a slow request
        // fails at once with a TimeoutError instead of being resent.
        setRetryPolicy(new DefaultRetryPolicy(
                30000, 0, 1.0f));
        this.params = params;
        this.listener = listener;
        this.errorListener = errorListener;
        this.url = url;
        // Each construction passes the current time to FileUtil.checkUpload before the request is
        // queued.
        FileUtil.getInstance().checkUpload(System.currentTimeMillis());
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            // Any failure here becomes a ParseError and goes down the error path, for example a
            // bad decode or an object body such as {"code":...} where an array is expected.
            JSONArray result = new JSONArray(new String(response.data, "UTF-8"));
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError error) {
        if (error.networkResponse != null && error.networkResponse.data != null) {
            // Replacing the error with a plain VolleyError whose message is the response body
            // means ErrorConverter no longer sees the original type, such as ServerError. It reads
            // the body text instead, which is decoded with the platform default charset.
            error = new VolleyError(new String(error.networkResponse.data));
        }
        // The log entry records the URL, the time in milliseconds, the final message and the
        // current request id, whether or not a body was present.
        ErrorLogBean bean = FileUtil.getInstance().createObject("rp.error.be", url,
                String.valueOf(System.currentTimeMillis()), error.getMessage(), RequestUtil.getInstance().getRequestId());
        FileUtil.getInstance().writeObjectToFile(bean);
        return error;
    }

    @Override
    public void deliverError(VolleyError error) {
        errorListener.onErrorResponse(error);
    }

    @Override
    protected void deliverResponse(JSONArray response) {
        notifySuccess(response);
    }

    protected void notifySuccess(JSONArray response) {
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return RequestUtil.getInstance().getRequestHeader();
    }
}
