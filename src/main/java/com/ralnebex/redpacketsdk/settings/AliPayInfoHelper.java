/*
 * Turns a server reply for an Alipay payment order into a two-entry map, or into an error. The
 * reply passes a chain of checks in order: present, non-empty, code "0000", data not null, data
 * non-empty. The first check that fails ends in deliverError with its own message. When all pass,
 * the order string and the bill reference go to deliverSuccess.
 */
package com.ralnebex.redpacketsdk.settings;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.ralnebex.redpacketsdk.network.ObjectCallback;
import com.ralnebex.redpacketsdk.utils.DebugLog;

/*
 * 支付宝创建支付订单信息
 */
public class AliPayInfoHelper extends ObjectCallback<Map<String, String>> {

    @Override
    protected void onObjectLoaded(JSONObject response) {

        if (response != null) {
            DebugLog.d("AliPayInfoHelper", response.toString());
            try {
                if (response.length() > 0) {
                    // getString throws JSONException when code or message is absent, and the broad
                    // catch below turns that, or any other exception, into the parse-error result.
                    String code = response.getString("code");
                    String msg = response.getString("message");
                    if (code.equals("0000")) {
                        if (!response.isNull("data")) {

                            JSONObject data = response.getJSONObject("data");
                            if (data.length() > 0) {
                                Map<String, String> payMap = new HashMap<>();
                                String orderInfo = data.getString("OrderInfo");
                                String billRef = data.getString("BillRef");
                                // Keys are renamed here: OrderInfo becomes "order" and BillRef
                                // becomes "billRef", so callers read those two names.
                                payMap.put("order", orderInfo);
                                payMap.put("billRef", billRef);
                                deliverSuccess(payMap);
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
            } catch (Exception e) {
                e.printStackTrace();
                deliverError("exception error :", "json parse error!");
            }
        } else {
            deliverError("Response error msg: ", "response is null!");
        }
    }
}
