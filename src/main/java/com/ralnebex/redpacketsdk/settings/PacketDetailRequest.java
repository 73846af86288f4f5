/*
 * Builds the packet-detail data from one response. The packet summary becomes a head RedPacketInfo
 * and each receiver becomes a row RedPacketInfo; both go to deliverSuccess in a map under the keys
 * head and list. The map values are typed Object, so a reader must cast them to RedPacketInfo and
 * ArrayList<RedPacketInfo>. Summary keys are all optional, so an absent one leaves an empty string
 * or 0. Any JSONException, including one from a receiver entry, drops the whole result and is
 * reported as a parse error.
 */
package com.ralnebex.redpacketsdk.settings;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ralnebex.redpacketsdk.network.ObjectCallback;
import com.ralnebex.redpacketsdk.utils.DebugLog;

/*
 * 获取红包详情
 */
public class PacketDetailRequest extends ObjectCallback<HashMap<String, Object>> {

    @Override
    protected void onObjectLoaded(JSONObject response) {

        if (response != null) {
            DebugLog.d("PacketDetailRequest", response.toString());
            try {
                if (response.length() > 0) {
                    String code = response.getString("code");
                    String msg = response.getString("message");
                    if (code.equals("0000")) {
                        if (!response.isNull("data")) {
                            JSONObject data = response.getJSONObject("data");
                            // "head" is the packet itself, "list" its receivers.
                            RedPacketInfo head = new RedPacketInfo();
                            // Counts and amounts are copied as sent and nothing here derives one
                            // from another. For example, Amount "10.00" with Count 5 and
                            // TakenCount 2 gives a head showing 2 of 5 taken, with TakenAmount
                            // taken as is.
                            head.redPacketId = data.optString("ID");
                            head.groupMoneyType = data.optString("Type");
                            head.redPacketAmount = data.optString("Amount");
                            head.totalCount = data.optInt("Count");
                            head.takenCount = data.optInt("TakenCount");
                            head.takenMoney = data.optString("TakenAmount");
                            head.redPacketGreeting = data.optString("Message");
                            head.fromNickName = data.optString("Nickname");
                            head.fromAvatarUrl = data.optString("Avatar");
                            head.status = data.optInt("Status");
                            head.myAmount = data.optString("MyAmount");
                            head.timeLength = data.optString("TimeLength");
                            head.date = data.optString("Date");
                            // The list is never null. Each item carries the packet type and is
                            // shown as a receiver row (item type 1).
                            ArrayList<RedPacketInfo> list = new ArrayList<>();
                            // optJSONArray returns null when Receivers is absent or not an array;
                            // the loop is then skipped and the list stays empty.
                            JSONArray receivers = data.optJSONArray("Receivers");
                            if (receivers != null) {
                                for (int i = 0; i < receivers.length(); i++) {
                                    // getJSONObject throws if an entry is not an object, so one
                                    // bad entry fails the whole response instead of being skipped.
                                    JSONObject object = receivers.getJSONObject(i);
                                    RedPacketInfo item = new RedPacketInfo();
                                    item.toUserId = object.optString("UserId");
                                    item.toNickName = object.optString("Nickname");
                                    item.toAvatarUrl = object.optString("Avatar");
                                    item.redPacketAmount = object.optString("Amount");
                                    item.date = object.optString("Date");
                                    // IsBest may come as true/false or as 1/0.
                                    item.isBest = object.optBoolean("IsBest") || object.optInt("IsBest") == 1;
                                    // Each row copies the head's type, for example rand, because
                                    // no Type is read from the receiver entry.
                                    item.groupMoneyType = head.groupMoneyType;
                                    item.itemType = 1;
                                    list.add(item);
                                }
                            }
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("head", head);
                            map.put("list", list);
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
