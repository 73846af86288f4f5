/*
 * Presenter for a single red packet: it fetches the packet's details, sends the receive request
 * and uploads a small log entry. Detail results are cast to RedPacketInfo and receive results to a
 * string map, and both are forwarded to the view only while it is attached. uploadLog sets no
 * callback on its helper, so its outcome never reaches the view.
 */
package com.ralnebex.redpacketsdk.api;

import android.text.TextUtils;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.presenter2.BasePresenter2;
import com.ralnebex.redpacketsdk.settings.UploadLogHelper;
import com.ralnebex.redpacketsdk.settings.ReceivePacketHelper;
import com.ralnebex.redpacketsdk.settings.RedPacketDetailRequest;
import com.ralnebex.redpacketsdk.utils.ApiUrls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketPresenter extends BasePresenter2<RedPacketPresenter.View2> {

    public interface View2 {

        void onDetailSuccess(RedPacketInfo redPacketInfo);

        void onDetailError(String errorCode, String error);

        void onReceiveSuccess(Map<String, String> result);

        void onReceiveError(String errorCode, String error);
    }

    public void getRedPacketDetail(String redPacketId) {
        RedPacketDetailRequest request = new RedPacketDetailRequest();
        request.setCallback(new DetailCallback());
        // redPacketId is put into the URL by ApiUrls; the reply arrives as a RedPacketInfo.
        request.execute(ApiUrls.getInstance().getAdDetailUrl(redPacketId));
    }

    public void receiveRedPacket(RedPacketInfo redPacketInfo) {
        ReceivePacketHelper helper = new ReceivePacketHelper();
        helper.setCallback(new ReceiveCallback());
        Map<String, String> map = new HashMap<>();
        map.put("ID", redPacketInfo.redPacketId);
        map.put("Nickname", redPacketInfo.toNickName);
        // A null or empty avatar URL is sent as the literal "none", so this field is never blank.
        map.put("Avatar", TextUtils.isEmpty(redPacketInfo.toAvatarUrl) ? "none" : redPacketInfo.toAvatarUrl);
        // The ID and Nickname values are sent as they are, so a null value in either goes into the
        // map as null.
        helper.executeWithParams("https://rp.service.example/api/hongbao/receive", map);
    }

    private class DetailCallback implements RPValueCallback {

        @Override
        public void onSuccess(Object o) {
            handleDetailSuccess((RedPacketInfo) o);
        }

        @Override
        public void onError(String errorCode, String error) {
            if (isDetached()) {
                return;
            }
            view.onDetailError(errorCode, error);
        }
    }

    private void handleDetailSuccess(RedPacketInfo redPacketInfo) {
        if (isDetached()) {
            return;
        }
        view.onDetailSuccess(redPacketInfo);
    }

    public void uploadLog(String name, String rpid) {
        UploadLogHelper request = new UploadLogHelper();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            jsonObject.put("rpid", rpid);
            // The timestamp is the current time in milliseconds, sent as a string.
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request.executeWithBody("https://rp.service.example/log", jsonObject.toString());
    }

    private class ReceiveCallback implements RPValueCallback {

        @Override
        public void onSuccess(Object object) {
            // Unchecked cast; the helper is expected to deliver the receive result as a map of
            // strings.
            handleReceiveSuccess((Map<String, String>) object);
        }

        @Override
        public void onError(String errorCode, String error) {
            if (isDetached()) {
                return;
            }
            view.onReceiveError(errorCode, error);
        }
    }

    private void handleReceiveSuccess(Map<String, String> result) {
        if (isDetached()) {
            return;
        }
        view.onReceiveSuccess(result);
    }
}
