/*
 * Maps an advert packet response onto a single RedPacketInfo and delivers it. It fills the advert
 * fields: logo, banners, background colour, landing page, share text and campaign code. Null,
 * empty, non-0000 and null-data responses go to deliverError, and so does any JSONException.
 */
package com.ralnebex.redpacketsdk.settings;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralnebex.redpacketsdk.network.ObjectCallback;
import com.ralnebex.redpacketsdk.utils.DebugLog;

/*
 * 获取广告红包详情
 */
public class RedPacketDetailRequest extends ObjectCallback<RedPacketInfo> {

    @Override
    protected void onObjectLoaded(JSONObject response) {

        if (response != null) {
            DebugLog.d("RedPacketDetailRequest", response.toString());
            try {
                if (response.length() > 0) {
                    String code = response.getString("code");
                    String msg = response.getString("message");
                    if (code.equals("0000")) {
                        if (!response.isNull("data")) {
                            JSONObject data = response.getJSONObject("data");
                            // There is no length check on data and every key is read with an opt
                            // method, so an empty data object still succeeds. The result then has
                            // an empty id, status 0 and empty strings everywhere else.
                            RedPacketInfo info = new RedPacketInfo();
                            // Only the advert fields are filled; sender, receiver, counts and type
                            // keep their defaults, such as chatType 0 and totalCount 0.
                            info.redPacketId = data.optString("ID");
                            info.status = data.optInt("Status");
                            info.myAmount = data.optString("MyAmount");
                            info.moneyMessage = data.optString("Message");
                            info.ownerName = data.optString("OwnerName");
                            info.logoURL = data.optString("LogoURL");
                            info.bannerURL1st = data.optString("BannerURL1st");
                            info.bannerURL2nd = data.optString("BannerURL2nd");
                            info.bannerURL3rd = data.optString("BannerURL3rd");
                            // The colour is stored as sent; nothing here checks its format or
                            // parses it into a colour value.
                            info.adBgColor = data.optString("AdBgColor");
                            info.landingPage = data.optString("LandingPage");
                            info.shareMsg = data.optString("ShareMsg");
                            info.shareUrl = data.optString("ShareURL");
                            info.campaignCode = data.optString("CampaignCode");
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
