/*
 * Parses the reply to a device-change SMS request into a two-entry map and passes it to
 * deliverSuccess; any failed check goes to deliverError instead. The outer checks follow the same
 * order as the other request parsers: null, empty, a code other than 0000, null data, and then a
 * catch that reports JSON errors as a parse failure.
 */
package com.ralnebex.redpacketsdk.settings;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralnebex.redpacketsdk.network.ObjectCallback;
import com.ralnebex.redpacketsdk.utils.DebugLog;

/*
 * 更换设备, 申请短信验证码
 */
public class DeviceChangeRequest extends ObjectCallback<HashMap<String, String>> {

    @Override
    protected void onObjectLoaded(JSONObject response) {

        if (response != null) {
            DebugLog.d("DeviceChangeRequest", response.toString());
            try {
                if (response.length() > 0) {
                    String code = response.getString("code");
                    String msg = response.getString("message");
                    if (code.equals("0000")) {
                        if (!response.isNull("data")) {
                            JSONObject data = response.getJSONObject("data");
                            HashMap<String, String> map = new HashMap<>();
                            // BillRef is required for the verify step; the phone is only shown.
                            // The output keys are the names callers look up in the map.
                            map.put("billRef", data.getString("BillRef"));
                            // An absent Telephone yields an empty phoneNo rather than an error.
                            map.put("phoneNo", data.optString("Telephone"));
                            deliverSuccess(map);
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
