/*
 * Builds the headers sent with requests from the token and device id in RPPreferenceManager, plus
 * a fresh request id. It also reads login data from another library's class, found by name through
 * reflection. One lazily created instance serves all callers, and RPPreferenceManager must be
 * initialised before headers are built.
 */
package com.ralnebex.redpacketsdk.utils;

import com.ralnebex.redpacketsdk.bean.TokenData;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public class RequestUtil {

    private String getDeviceId() {
        return RPPreferenceManager.getInstance().getDeviceId();
    }

    private String getRpToken() {
        return RPPreferenceManager.getInstance().getRPToken();
    }

    public HashMap<String, String> getRequestHeader() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-auth-token", getRpToken());
        headers.put("device-id", getDeviceId());
        headers.put("version", "android_rp_3.3.1");
        // The request id is the current milliseconds followed by a number from 1000 to 9999, so
        // the suffix always has four digits. For example, 123456789 ms with a random value of 0.5
        // gives "1234567895500".
        headers.put("request-id", String.valueOf(System.currentTimeMillis())
                + (1000 + (int)(Math.random()*9000)));
        // the auth token is left out of the log
        HashMap<String, String> loggedHeaders = new HashMap<>(headers);
        loggedHeaders.remove("x-auth-token");
        DebugLog.log("header_info", loggedHeaders.toString());
        return headers;
    }

    public TokenData getTokenData() {
        DebugLog.log("RedPacket", "Get TokenData From YTX Start!");
        TokenData tokenData = new TokenData();
        try {
            // The class is created through its no-argument constructor even if that constructor is
            // private, and the string from getDataMap is parsed as JSON. Any failure, including an
            // absent class, is logged and returns a TokenData with none of these fields set, and
            // authMethod included.
            Class<?> ECDeviceClass = Class.forName("com.yuntongxun.ecsdk.ECDevice");
            Constructor<?> constructor = ECDeviceClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object object = constructor.newInstance();
            Method getDataMapMethod = ECDeviceClass.getDeclaredMethod("getDataMap");
            getDataMapMethod.setAccessible(true);
            String result = getDataMapMethod.invoke(object).toString();
            // the raw data holds the IM token, so only its length is logged
            DebugLog.log("RedPacket", "TokenData String length : " + result.length());

            JSONObject json = new JSONObject(result);
            tokenData.timestamp = json.optString("timestamp");
            tokenData.imToken = json.optString("imToken");
            tokenData.userName = json.optString("userName");
            tokenData.appId = json.optString("appId");
            tokenData.authMethod = "AUTH_METHOD_YTX";

            DebugLog.log("RedPacket", "TokenData Params :" + tokenData.toString());

        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log("RedPacket", "Get TokenData From YTX Exception :" + e.getMessage());
        }
        return tokenData;
    }

    public String getRequestId() {
        // Builds a whole new header map, so the id differs from the one sent with any earlier
        // request, and the header log line is written again.
        return getRequestHeader().get("request-id");
    }

    private static RequestUtil instance;

    public static RequestUtil getInstance() {
        if (null == instance) {
            synchronized (RequestUtil.class) {
                if (null == instance) {
                    instance = new RequestUtil();
                }
            }
        }

        return instance;
    }

    private RequestUtil() {

    }
}
