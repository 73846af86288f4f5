/*
 * Reads the wallet response into a PayInfo that holds the balance, the quota limits, the supported
 * pay modes and the bound cards, then delivers it. Numeric quotas use getDouble and card fields
 * use getString, so an absent key among them throws and turns the whole response into a parse
 * error. Only IsPwd, IsBindCard, PayModes and Cards are optional. The three support flags are
 * derived from the parsed mode list, so payModeList and the flags always agree.
 */
package com.ralnebex.redpacketsdk.settings;

import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.PayTypeInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ralnebex.redpacketsdk.network.ObjectCallback;
import com.ralnebex.redpacketsdk.utils.DebugLog;

/*
 * 获取钱包支付信息
 */
public class WalletRequest extends ObjectCallback<PayInfo> {

    @Override
    protected void onObjectLoaded(JSONObject response) {

        if (response != null) {
            DebugLog.d("WalletRequest", response.toString());
            try {
                if (response.length() > 0) {
                    String code = response.getString("code");
                    String msg = response.getString("message");
                    if (code.equals("0000")) {
                        if (!response.isNull("data")) {
                            JSONObject data = response.getJSONObject("data");
                            PayInfo info = new PayInfo();
                            // Balance and the limits are required; a missing one is a parse error.
                            info.balance = data.getDouble("Balance");
                            // Only 1 sets a flag, while 0, 2 or an absent key give false. Here
                            // IsBindCard becomes a boolean, unlike the raw int the card info
                            // parser keeps.
                            info.hasPwd = data.optInt("IsPwd") == 1;
                            info.isBindCard = data.optInt("IsBindCard") == 1;
                            info.total = data.getDouble("NoPwdQuota");
                            info.remain = data.getDouble("NoPwdRemain");
                            info.singleTotal = data.getDouble("SingleQuota");
                            info.singleRemain = data.getDouble("SingleRemain");
                            info.transferTotal = data.getDouble("TransQuota");
                            info.transferRemain = data.getDouble("TransRemain");
                            // Kept as strings; callers parse them as numbers.
                            info.aliPayTotal = data.getString("AliPayQuota");
                            info.aliPayRemain = data.getString("AliPayRemain");
                            info.wxPayTotal = data.getString("WxPayQuota");
                            info.wxPayRemain = data.getString("WxPayRemain");
                            // A pay mode is supported only when it is listed.
                            ArrayList<String> payModes = new ArrayList<>();
                            // If PayModes is absent or not an array, the list stays empty and all
                            // three flags are false.
                            JSONArray modes = data.optJSONArray("PayModes");
                            if (modes != null) {
                                for (int i = 0; i < modes.length(); i++) {
                                    payModes.add(modes.getString(i));
                                }
                            }
                            info.payModeList = payModes;
                            // Matching is exact and case-sensitive. With PayModes
                            // ["AliPay","JdPay"], isJdPaySupported and isAliPaySupported are true
                            // and isWxPaySupported is false; "alipay" would not count.
                            info.isJdPaySupported = payModes.contains("JdPay");
                            info.isAliPaySupported = payModes.contains("AliPay");
                            info.isWxPaySupported = payModes.contains("WxPay");
                            // The card list is never null: no Cards gives an empty list.
                            ArrayList<PayTypeInfo> cardList = new ArrayList<>();
                            JSONArray cards = data.optJSONArray("Cards");
                            if (cards != null) {
                                for (int i = 0; i < cards.length(); i++) {
                                    JSONObject object = cards.getJSONObject(i);
                                    PayTypeInfo card = new PayTypeInfo();
                                    // a card row of the pay choices
                                    card.payType = 1;
                                    // All six card keys are required, so one card without
                                    // Telephone fails the whole response, not just that card.
                                    card.bankCardId = object.getString("CardId");
                                    card.bankName = object.getString("BankName");
                                    card.cardSuffix = object.getString("Suffix");
                                    card.phoneNo = object.getString("Telephone");
                                    card.singleLimit = object.getString("QuotaSingleItem");
                                    card.singleDayLimit = object.getString("QuotaSingleDay");
                                    cardList.add(card);
                                }
                            }
                            info.bankInfoList = cardList;
                            deliverSuccess(info);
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
