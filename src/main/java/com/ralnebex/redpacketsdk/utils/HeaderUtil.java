/*
 * Builds the request header map from the stored auth token and device id, a fixed version string
 * and a unique request id, handed out through one lazily created shared instance.
 */
package com.ralnebex.redpacketsdk.utils;

import java.util.HashMap;

public class HeaderUtil {

    private static HeaderUtil INSTANCE;

    private HeaderUtil(){

    }

    public static HeaderUtil getInstance(){
        if(null == INSTANCE){
            synchronized (HeaderUtil.class){
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                if(null == INSTANCE){
                    INSTANCE = new HeaderUtil();
                }
            }
        }
        return INSTANCE;
    }

    private String getDeviceId() {
        return RPPreferenceManager.getInstance().getDeviceId();
    }

    private String getRPToken() {
        return RPPreferenceManager.getInstance().getRPToken();
    }

    public HashMap<String, String> getRequestHeader() {
        HashMap<String, String> result = new HashMap<>();
        result.put("x-auth-token", getRPToken());
        result.put("device-id", getDeviceId());
        result.put("version", "android_rp_3.1.2");
        // Math.random() is in [0,1), so the result is 1000 to 9999; for example, 0.5 gives 5500.
        int ranInt = (int) (Math.random() * 9000 + 1000); //默认生成4位的随机数
        // The random number is appended as text, not added, so millis "…123" and 5500 give
        // "…1235500".
        result.put("request-id", String.valueOf(System.currentTimeMillis()) + ranInt);
        // keep the auth token out of the log
        HashMap<String, String> logged = new HashMap<>(result);
        logged.remove("x-auth-token");
        DebugLog.d("header_info", logged.toString());
        return result;
    }
}
