/*
 * Turns a card-list reply into a list of BankInfo, one per entry of data.Cards. Each entry carries
 * the card id, the suffix, the bank name, both quota values as strings and a color. The usual
 * checks come first: reply present, non-empty, code "0000", data present. Callers must handle two
 * success shapes: a list, possibly empty, and null.
 */
package com.ralnebex.redpacketsdk.settings;

import com.ralnebex.redpacketsdk.bean.BankInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ralnebex.redpacketsdk.network.ObjectCallback;
import com.ralnebex.redpacketsdk.utils.DebugLog;

/*
 * 获取银行卡列表
 */
public class CardListHelper extends ObjectCallback<ArrayList<BankInfo>> {

    @Override
    protected void onObjectLoaded(JSONObject response) {

        if (response != null) {
            DebugLog.d("CardListHelper", response.toString());
            try {
                if (response.length() > 0) {
                    String code = response.getString("code");
                    String msg = response.getString("message");
                    if (code.equals("0000")) {
                        if (!response.isNull("data")) {
                            ArrayList<BankInfo> list = new ArrayList<BankInfo>();
                            JSONObject data = response.getJSONObject("data");
                            // A missing or null Cards key delivers null rather than an empty list,
                            // while an empty Cards array delivers an empty list.
                            if (!data.isNull("Cards")) {
                                JSONArray cards = data.getJSONArray("Cards");
                                for (int i = 0; i < cards.length(); i++) {
                                    JSONObject object = cards.getJSONObject(i);
                                    BankInfo bankInfo = new BankInfo();
                                    // getString throws if any of these six keys is absent, and the
                                    // catch drops the cards read so far, so a single incomplete
                                    // card fails the whole call.
                                    bankInfo.bankCardId = object.getString("CardId");
                                    bankInfo.cardSuffix = object.getString("Suffix");
                                    bankInfo.bankName = object.getString("BankName");
                                    bankInfo.quotaSingleDay = object.getString("QuotaSingleDay");
                                    bankInfo.quotaSingleItem = object.getString("QuotaSingleItem");
                                    bankInfo.color = object.getString("Color");
                                    list.add(bankInfo);
                                }
                                deliverSuccess(list);
                            } else {
                                deliverSuccess(null);
                            }
                        } else {
                            deliverError(code, "data is null!");
                        }
                    } else {
                        deliverError(code, msg);
                    }
                } else {
                    // An empty reply object reports an empty code and an empty message.
                    deliverError("", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                deliverError("Response error msg: ", "json parse error");
            }
        } else {
            deliverError("Response error msg: ", "response is null!");
        }
    }
}
