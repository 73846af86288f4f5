/*
 * Turns a WeChat Pay order reply into a flat string map of payment fields plus the bill reference.
 * data.OrderInfo must be a nested JSON object; its seven fields are copied under renamed keys and
 * BillRef is added. The checks run in order: reply present and non-empty, code "0000", data
 * present and non-empty, OrderInfo non-empty. Each failed check has its own error message.
 */
package com.ralnebex.redpacketsdk.settings;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.ralnebex.redpacketsdk.network.ObjectCallback;
import com.ralnebex.redpacketsdk.utils.DebugLog;

/*
 * 微信创建支付订单
 */
public class RpWxPayInfoHelper extends ObjectCallback<Map<String, String>> {

    @Override
    protected void onObjectLoaded(JSONObject response) {
        if (response != null) {
            DebugLog.d("RPWxPayInfoHelper", response.toString());
            try {
                if (response.length() > 0) {
                    String code = response.getString("code");
                    String msg = response.getString("message");
                    if (code.equals("0000")) {
                        if (!response.isNull("data")) {

                            JSONObject data = response.getJSONObject("data");
                            if (data.length() > 0) {

                                // getJSONObject throws when OrderInfo is missing or is not an
                                // object, and the catch reports that as a parse error rather than
                                // as an empty order.
                                JSONObject orderInfo = data.getJSONObject("OrderInfo");

                                // optString gives an empty string for a missing BillRef instead of
                                // failing.
                                String billRef = data.optString("BillRef");
                                Map<String, String> map = new HashMap<>();
                                if (orderInfo.length() > 0) {
                                    // Each field uses optString, so a missing one becomes "" and
                                    // the call still succeeds.
                                    String appid = orderInfo.optString("appid");
                                    String partnerid = orderInfo.optString("partnerid");
                                    String prepayid = orderInfo.optString("prepayid");
                                    String noncestr = orderInfo.optString("noncestr");
                                    String timestamp = orderInfo.optString("timestamp");
                                    String packageValue = orderInfo.optString("package");
                                    String sign = orderInfo.optString("sign");
                                    // Keys change case, and one changes name: appid becomes appId,
                                    // partnerid becomes partnerId, prepayid becomes prepayId,
                                    // noncestr becomes nonceStr, timestamp becomes timeStamp, and
                                    // package becomes packageValue. Callers must read the new
                                    // names.
                                    map.put("appId", appid);
                                    map.put("partnerId", partnerid);
                                    map.put("prepayId", prepayid);
                                    map.put("nonceStr", noncestr);
                                    map.put("timeStamp", timestamp);
                                    map.put("packageValue", packageValue);
                                    map.put("sign", sign);
                                    map.put("billRef", billRef);
                                    deliverSuccess(map);
                                } else {
                                    deliverError(code, "order_info length is zero");
                                }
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
