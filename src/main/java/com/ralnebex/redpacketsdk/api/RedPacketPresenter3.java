/*
 * Backs the red-packet and transfer flows: wallet info, sending packets, transfers, paged packet
 * status, ID generation, device-change SMS and a page-view log. Each request method creates a new
 * helper and calls execute, executeWithParams or executeJson with a fixed URL or one built by
 * ApiUrls. Every method except logPageView also attaches a fresh inner callback. Each callback
 * casts the payload to the type its view method expects and does nothing once isDetached() is
 * true. The callbacks keep no state, so several requests can be outstanding at once, each
 * reporting through its own success/error pair.
 */
package com.ralnebex.redpacketsdk.api;

import android.text.TextUtils;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.presenter2.BasePresenter2;
import com.ralnebex.redpacketsdk.settings.DeviceChangeRequest;
import com.ralnebex.redpacketsdk.settings.PacketDetailRequest;
import com.ralnebex.redpacketsdk.settings.TransferIdHelper;
import com.ralnebex.redpacketsdk.settings.TransferPacketHelper;
import com.ralnebex.redpacketsdk.settings.UploadLogHelper;
import com.ralnebex.redpacketsdk.settings.WalletRequest;
import com.ralnebex.redpacketsdk.utils.ApiUrls;
import com.ralnebex.redpacketsdk.utils.DebugLog;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketPresenter3 extends BasePresenter2<RedPacketPresenter3.RedPacketView> {

    /**
     * Seven success/error pairs, one per callback class below. Every request method except
     * logPageView reports through one of them.
     */
    public interface RedPacketView {
        void onPayInfoSuccess(PayInfo result);
        void onPayInfoError(String code, String message);

        void onSendPacketSuccess(String result);
        void onSendPacketError(String code, String message);

        void onTransferSuccess(String result);
        void onTransferError(String code, String message);

        void onStatusSuccess(HashMap<String, Object> result);
        void onStatusError(String code, String message);

        void onGenerateIdSuccess(String result);
        void onGenerateIdError(String code, String message);

        void onGenerateTransferIdSuccess(String result);
        void onGenerateTransferIdError(String code, String message);

        /**
         * Receives the two values SendSmsCallback pulls out of the reply map, not the map itself.
         */
        void onSendSmsSuccess(String billRef, String phoneNo);
        void onSendSmsError(String code, String message);
    }

    public class PayInfoCallback implements RPValueCallback{
        @Override
        public void onSuccess(Object data) {
            deliverPayInfo((PayInfo) data);
        }

        @Override
        public void onError(String code, String msg) {
            if (isDetached()) {
                return;
            }
            view.onPayInfoError(code, msg);
        }

        public void deliverPayInfo(PayInfo result) {
            if (isDetached()) {
                return;
            }
            view.onPayInfoSuccess(result);
        }
    }

    public class SendPacketCallback implements RPValueCallback {
        @Override
        public void onSuccess(Object data) {
            deliverSendPacket((String) data);
        }

        @Override
        public void onError(String code, String msg) {
            if (isDetached()) {
                return;
            }
            view.onSendPacketError(code, msg);
        }

        public void deliverSendPacket(String result) {
            if (isDetached()) {
                return;
            }
            view.onSendPacketSuccess(result);
        }
    }

    public class TransferCallback implements RPValueCallback {
        @Override
        public void onSuccess(Object data) {
            deliverTransfer((String) data);
        }

        @Override
        public void onError(String code, String msg) {
            if (isDetached()) {
                return;
            }
            view.onTransferError(code, msg);
        }

        public void deliverTransfer(String result) {
            if (isDetached()) {
                return;
            }
            view.onTransferSuccess(result);
        }
    }

    public class StatusCallback implements RPValueCallback {

        @Override
        public void onSuccess(Object data) {
            // Because of generic erasure, only the HashMap part of this cast is checked at
            // runtime. Keys or values of another type fail later, where the view reads them.
            deliverStatus((HashMap<String, Object>) data);
        }

        @Override
        public void onError(String code, String msg) {
            if (isDetached()) {
                return;
            }
            view.onStatusError(code, msg);
        }

        public void deliverStatus(HashMap<String, Object> result) {
            if (isDetached()) {
                return;
            }
            view.onStatusSuccess(result);
        }
    }

    public class GenerateIdCallback implements RPValueCallback{
        @Override
        public void onSuccess(Object data) {
            deliverId((String) data);
        }

        @Override
        public void onError(String code, String msg) {
            if (isDetached()) {
                return;
            }
            view.onGenerateIdError(code, msg);
        }

        public void deliverId(String result) {
            if (isDetached()) {
                return;
            }
            view.onGenerateIdSuccess(result);
        }
    }

    public class GenerateTransferIdCallback implements RPValueCallback{
        @Override
        public void onSuccess(Object data) {
            deliverTransferId((String) data);
        }

        @Override
        public void onError(String code, String msg) {
            if (isDetached()) {
                return;
            }
            view.onGenerateTransferIdError(code, msg);
        }

        public void deliverTransferId(String result) {
            if (isDetached()) {
                return;
            }
            view.onGenerateTransferIdSuccess(result);
        }
    }

    public class SendSmsCallback implements RPValueCallback {
        @Override
        public void onSuccess(Object data) {
            deliverSms((HashMap<String, String>) data);
        }

        @Override
        public void onError(String code, String msg) {
            if (isDetached()) {
                return;
            }
            view.onSendSmsError(code, msg);
        }

        public void deliverSms(HashMap<String, String> result) {
            if (isDetached()) {
                return;
            }
            // get returns null for a missing key, and nulls pass straight to the view. Example: a
            // map holding only billRef "B1" gives onSendSmsSuccess("B1", null).
            String billRef = result.get("billRef");
            String phoneNo = result.get("phoneNo");

            view.onSendSmsSuccess(billRef, phoneNo);
        }
    }

    public void fetchPayInfo() {
        WalletRequest r = new WalletRequest();
        r.setCallback(new PayInfoCallback());
        // Same wallet URL and request class as WalletPresenter.fetchWallet, but the result comes
        // back through the onPayInfo pair.
        r.execute("https://rpv2.redpacket.example/api/hongbao/wallet");
    }

    public void sendPacket(RedPacketInfo redPacketInfo) {
        DebugLog.log("SendPacketParams", redPacketInfo.toString());
        TransferIdHelper r = new TransferIdHelper();
        r.setCallback(new SendPacketCallback());

        HashMap<String, String> params = new HashMap<>();
        params.put("ID", redPacketInfo.redPacketId);
        params.put("Amount", redPacketInfo.redPacketAmount);
        params.put("Message", redPacketInfo.redPacketGreeting);
        params.put("PayPwd", redPacketInfo.payPwd);

        // TextUtils.isEmpty is true for both null and "", so Nickname falls back to "[unknown]"
        // and Avatar to "none" in either case. Fields without a fallback are put as they are, and
        // HashMap accepts null values.
        params.put("Nickname",
                TextUtils.isEmpty(redPacketInfo.fromNickName) ? "[unknown]" : redPacketInfo.fromNickName);
        params.put("Avatar",
                TextUtils.isEmpty(redPacketInfo.fromAvatarUrl) ? "none" : redPacketInfo.fromAvatarUrl);
        params.put("BillRef", redPacketInfo.tradeNo);

        // chatType 1 is a one-to-one packet: it sends Recipient, plus Type only when
        // groupMoneyType is non-empty. Every other chatType value takes the group branch, which
        // always sends GroupId, Count, Type and Recipient, even when Type is empty. Count is the
        // int turned into text, so totalCount 5 becomes "5".
        if (redPacketInfo.chatType == 1) {
            params.put("Recipient", redPacketInfo.toUserId);
            if (!TextUtils.isEmpty(redPacketInfo.groupMoneyType)) {
                params.put("Type", redPacketInfo.groupMoneyType);
            }
        } else {
            params.put("GroupId", redPacketInfo.toGroupId);
            params.put("Count", redPacketInfo.totalCount + "");
            params.put("Type", redPacketInfo.groupMoneyType);
            params.put("Recipient", redPacketInfo.toUserId);
        }
        r.executeWithParams("https://rpv2.redpacket.example/api/hongbao/send", params);
    }

    public void transferPacket(RedPacketInfo transferInfo) {
        DebugLog.log("TransferParams", transferInfo.toString());
        TransferPacketHelper r = new TransferPacketHelper();
        r.setCallback(new RedPacketPresenter3.TransferCallback());

        HashMap<String, String> params = new HashMap<>();
        params.put("ID", transferInfo.redPacketId);
        params.put("Amount", transferInfo.redPacketAmount);
        // Unlike sendPacket, which always puts Message, a transfer leaves the key out entirely
        // when the greeting is null or empty.
        if (!TextUtils.isEmpty(transferInfo.redPacketGreeting)) {
            params.put("Message", transferInfo.redPacketGreeting);
        }

        params.put("PayPwd", transferInfo.payPwd);

        params.put("Nickname",
                TextUtils.isEmpty(transferInfo.fromNickName) ? "[unknown]" : transferInfo.fromNickName);  // sender
        params.put("Avatar",
                TextUtils.isEmpty(transferInfo.fromAvatarUrl) ? "none" : transferInfo.fromAvatarUrl);  // sender

        // The recipient's name and avatar go under separate RNickname and RAvatar keys, with the
        // same "[unknown]" and "none" fallbacks as the sender's.
        params.put("RNickname",
                TextUtils.isEmpty(transferInfo.toNickName) ? "[unknown]" : transferInfo.toNickName);  // recipient
        params.put("RAvatar",
                TextUtils.isEmpty(transferInfo.toAvatarUrl) ? "none" : transferInfo.toAvatarUrl);  // recipient

        params.put("BillRef", transferInfo.tradeNo);   // trade no
        params.put("Recipient", transferInfo.toUserId);

        r.executeWithParams("https://rpv2.redpacket.example/api/hongbao/transfer", params);
    }


    /**
     * offset and pageSize are passed to ApiUrls unchecked.
     */
    public void fetchStatus(String packetId, int offset, int pageSize) {
        PacketDetailRequest r = new PacketDetailRequest();
        r.setCallback(new StatusCallback());
        // The whole URL, including packetId and the paging values, comes from
        // ApiUrls.getDetailUrl. This method adds no parameters of its own.
        r.execute(ApiUrls.getInstance().getDetailUrl(packetId, offset, pageSize));
    }

    public void generateId() {
        // generateId and generateTransferId use the same helper class with null params. They
        // differ only in URL and in which view pair receives the result.
        TransferIdHelper r = new TransferIdHelper();
        r.setCallback(new GenerateIdCallback());
        r.executeWithParams("https://rpv2.redpacket.example/api/hongbao/generate-id", null);
    }

    public void generateTransferId() {
        TransferIdHelper r = new TransferIdHelper();
        r.setCallback(new GenerateTransferIdCallback());
        r.executeWithParams("https://rpv2.redpacket.example/api/hongbao/transfer-ticket", null);
    }

    public void requestDeviceChange() {
        DeviceChangeRequest r = new DeviceChangeRequest();
        // Reports through SendSmsCallback, so a success reaches the view as onSendSmsSuccess with
        // billRef and phoneNo.
        r.setCallback(new SendSmsCallback());
        r.executeWithParams("https://rpv2.redpacket.example/api/hongbao/payment/change-device-request", null);
    }

    public void logPageView() {
        // No callback is set, so the log upload's outcome never reaches the view.
        UploadLogHelper r = new UploadLogHelper();
        JSONObject logJson = new JSONObject();
        try {
            logJson.put("name", "page.view");
            logJson.put("url", "page.send_red_packet");
            // The timestamp is the current epoch milliseconds sent as a decimal string rather than
            // a JSON number.
            logJson.put("timestamp", System.currentTimeMillis() + "");
            logJson.put("device-id", RPPreferenceManager.getInstance().getDeviceId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        r.executeJson("https://rpv2.redpacket.example/log", logJson);
    }
}
