/*
 * Parses one page of packet records into a map of three values. head holds the total count and
 * total amount, list holds one RedPacketInfo per record, and page holds the offset, length and
 * total for paging. Data is read in the order Head, List, Page, and any JSONException along the
 * way discards everything and reports a parse error, so a caller never gets a partial page. The
 * usual null, empty, code and null-data checks come first.
 */
package com.ralnebex.redpacketsdk.settings;

import com.ralnebex.redpacketsdk.bean.PageInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ralnebex.redpacketsdk.network.ObjectCallback;
import com.ralnebex.redpacketsdk.utils.DebugLog;

/*
 * 获取收到的红包记录 (TransferRecordRequest 以同样方式解析发出的记录)
 */
public class PacketRecordRequest extends ObjectCallback<Map<String, Object>> {

    @Override
    protected void onObjectLoaded(JSONObject response) {

        if (response != null) {
            DebugLog.d("PacketRecordRequest", response.toString());
            try {
                if (response.length() > 0) {
                    String code = response.getString("code");
                    String msg = response.getString("message");
                    if (code.equals("0000")) {
                        if (!response.isNull("data")) {
                            JSONObject data = response.getJSONObject("data");
                            // Head and Page are required; a missing one is a parse error.
                            JSONObject headJson = data.getJSONObject("Head");
                            RedPacketInfo head = new RedPacketInfo();
                            // Inside Head, TotalCount and TotalAmount are optional and fall back
                            // to 0 and an empty string.
                            head.totalCount = headJson.optInt("TotalCount");
                            head.redPacketAmount = headJson.optString("TotalAmount");
                            // The list is never null: no List gives an empty list.
                            ArrayList<RedPacketInfo> list = new ArrayList<>();
                            JSONArray records = data.optJSONArray("List");
                            if (records != null) {
                                for (int i = 0; i < records.length(); i++) {
                                    // An entry that is not an object throws and fails the whole
                                    // page; entries are never skipped.
                                    JSONObject object = records.getJSONObject(i);
                                    RedPacketInfo item = new RedPacketInfo();
                                    item.redPacketId = object.optString("ID");
                                    item.groupMoneyType = object.optString("Type");
                                    item.redPacketAmount = object.optString("Amount");
                                    item.totalCount = object.optInt("Count");
                                    item.takenCount = object.optInt("TakenCount");
                                    item.status = object.optInt("Status");
                                    item.fromNickName = object.optString("Nickname");
                                    item.fromAvatarUrl = object.optString("Avatar");
                                    item.date = object.optString("Date");
                                    // IsBest may come as true/false or as 1/0.
                                    item.isBest = object.optBoolean("IsBest") || object.optInt("IsBest") == 1;
                                    // Record rows keep itemType 0 and each keeps its own Type,
                                    // unlike detail rows, which copy the head's type.
                                    list.add(item);
                                }
                            }
                            // Page is read after the list, so a missing Page discards a list that
                            // was already parsed. Values such as Offset 20, Length 10 and Total 45
                            // are copied as is; nothing here computes the next offset.
                            JSONObject pageJson = data.getJSONObject("Page");
                            PageInfo page = new PageInfo();
                            page.offset = pageJson.optInt("Offset");
                            page.length = pageJson.optInt("Length");
                            page.total = pageJson.optInt("Total");
                            // The values are typed Object, so a reader must cast head to
                            // RedPacketInfo, list to ArrayList<RedPacketInfo> and page to
                            // PageInfo.
                            Map<String, Object> map = new HashMap<>();
                            map.put("head", head);
                            map.put("list", list);
                            map.put("page", page);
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
