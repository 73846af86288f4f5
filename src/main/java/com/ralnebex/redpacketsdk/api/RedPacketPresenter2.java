/*
 * Supports the red-packet and transfer flows: a two-step card recharge, sending a packet, making a
 * transfer, fetching server-issued ids, querying a packet's status, and requesting a device-change
 * SMS code. Each public method creates its own request helper and a matching inner callback, fills
 * a parameter map, and starts the request. The callback later sends the reply to one success or
 * error method of RedPacketView. confirmRecharge sends a BillRef and a Captcha that recharge does
 * not send, which fits the bill reference that recharge reports through onApplySuccess. Every
 * callback checks isDetached() first.
 */
package com.ralnebex.redpacketsdk.api;

import android.text.TextUtils;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.presenter2.BasePresenter2;
import com.ralnebex.redpacketsdk.settings.ApplyPayHelper;
import com.ralnebex.redpacketsdk.settings.DeviceChangeRequest;
import com.ralnebex.redpacketsdk.settings.TransferIdHelper;
import com.ralnebex.redpacketsdk.settings.PacketDetailRequest;
import com.ralnebex.redpacketsdk.settings.SettingLoader;
import com.ralnebex.redpacketsdk.settings.TransferPacketHelper;
import com.ralnebex.redpacketsdk.settings.VerifyPayHelper;
import com.ralnebex.redpacketsdk.utils.ApiUrls;
import com.ralnebex.redpacketsdk.utils.DebugLog;

import java.util.HashMap;
import java.util.Map;

public class RedPacketPresenter2 extends BasePresenter2<RedPacketPresenter2.RedPacketView> {

    public interface RedPacketView {

        void onApplySuccess(String billRef);

        void onApplyError(String errorCode, String errMsg);

        void onVerifySuccess(String billRef);

        void onVerifyError(String errorCode, String errMsg);

        void onSendPacketSuccess(String data);

        void onSendPacketError(String errorCode, String errMsg);

        void onTransferSuccess(String data);

        void onTransferError(String errorCode, String errMsg);

        void onSendSmsSuccess(String billRef, String phoneNo);

        void onSendSmsError(String errorCode, String errMsg);

        void onGenerateIdSuccess(String redPacketId);

        void onGenerateIdError(String errorCode, String errMsg);

        void onGenerateTransferIdSuccess(String transferId);

        void onGenerateTransferIdError(String errorCode, String errMsg);

        void onStatusSuccess(HashMap<String, Object> data);

        void onStatusError(String errorCode, String errMsg);
    }

    /**
     * Sends the amount plus six card fields. The amount string is not checked, and a null field
     * becomes a null map value.
     */
    public void recharge(BankInfo bankInfo, String amount) {
        ApplyPayHelper applyPayHelper = new ApplyPayHelper();
        applyPayHelper.setCallback(new ApplyCallback());
        Map<String, String> params = new HashMap<>();
        params.put("Amount", amount);
        params.put("CardId", bankInfo.bankCardId);
        params.put("CardNo", bankInfo.cardNo);
        params.put("IDCard", bankInfo.IDNo);
        params.put("Realname", bankInfo.realName);
        params.put("Telephone", bankInfo.phoneNo);
        applyPayHelper.executeWithParams("https://api.sdk-host.example/api/hongbao/payment/recharge-request", params);
    }

    /**
     * Sends the same card fields as recharge plus BillRef and Captcha, all read from payInfo
     * rather than from a BankInfo.
     */
    public void confirmRecharge(PayInfo payInfo, String amount) {
        VerifyPayHelper verifyPayHelper = new VerifyPayHelper();
        verifyPayHelper.setCallback(new VerifyCallback());
        Map<String, String> params = new HashMap<>();
        params.put("Amount", amount);
        params.put("BillRef", payInfo.billRef);
        params.put("CardId", payInfo.bankCardId);
        params.put("CardNo", payInfo.cardNo);
        params.put("IDCard", payInfo.IDNo);
        params.put("Realname", payInfo.realName);
        params.put("Telephone", payInfo.phoneNo);
        params.put("Captcha", payInfo.smsCode);
        verifyPayHelper.executeWithParams("https://api.sdk-host.example/api/hongbao/payment/recharge-verify", params);
    }

    public void sendPacket(RedPacketInfo redPacketInfo) {
        DebugLog.d("SendPacketParams", redPacketInfo.toString());
        // The send request uses TransferIdHelper, the same helper type that generateId and
        // generateTransferId use, but with its own SendPacketCallback.
        TransferIdHelper sendPacketRequest = new TransferIdHelper();
        sendPacketRequest.setCallback(new SendPacketCallback());
        Map<String, String> params = new HashMap<>();
        // ID, Amount, Message and PayPwd are put in as given, with no empty checks.
        params.put("ID", redPacketInfo.redPacketId);
        params.put("Amount", redPacketInfo.redPacketAmount);
        params.put("Message", redPacketInfo.redPacketGreeting);
        params.put("PayPwd", redPacketInfo.payPwd);
        // TextUtils.isEmpty treats null and "" alike, so either one gives "[unknown]" here and
        // "none" for the avatar. For example, a null fromNickName sends Nickname as [unknown].
        params.put("Nickname", TextUtils.isEmpty(redPacketInfo.fromNickName)
                ? "[unknown]"
                : redPacketInfo.fromNickName);
        params.put("Avatar", TextUtils.isEmpty(redPacketInfo.fromAvatarUrl)
                ? "none"
                : redPacketInfo.fromAvatarUrl);
        params.put("BillRef", redPacketInfo.tradeNo);
        // chat type 1 sends to a single recipient, anything else to a group
        if (redPacketInfo.chatType == 1) {
            params.put("Recipient", redPacketInfo.toUserId);
            // In a one-to-one send, Type is added only when groupMoneyType is non-empty, so the
            // key is left out rather than sent empty.
            if (!TextUtils.isEmpty(redPacketInfo.groupMoneyType)) {
                params.put("Type", redPacketInfo.groupMoneyType);
            }
        } else {
            params.put("GroupId", redPacketInfo.toGroupId);
            // totalCount is turned into text by string concatenation; for example, 5 becomes "5".
            params.put("Count", redPacketInfo.totalCount + "");
            // In the group branch, Type and Recipient are always put, even when they are null or
            // empty.
            params.put("Type", redPacketInfo.groupMoneyType);
            params.put("Recipient", redPacketInfo.toUserId);
        }
        // Whichever branch ran, the request goes out once with this map, and the reply arrives on
        // SendPacketCallback.
        sendPacketRequest.executeWithParams("https://api.sdk-host.example/api/hongbao/send", params);
    }

    /**
     * Unlike sendPacket, Message is optional here, and both the sender's and the receiver's names
     * and avatars are sent, with the same "[unknown]" and "none" fallbacks when a value is empty.
     */
    public void transfer(RedPacketInfo transferInfo) {
        DebugLog.d("TransferParams", transferInfo.toString());
        TransferPacketHelper transferPacketHelper = new TransferPacketHelper();
        transferPacketHelper.setCallback(new TransferCallback());
        Map<String, String> params = new HashMap<>();
        params.put("ID", transferInfo.redPacketId);
        // Amount stays the caller's string; nothing here converts or checks it.
        params.put("Amount", transferInfo.redPacketAmount);
        if (!TextUtils.isEmpty(transferInfo.redPacketGreeting)) {
            params.put("Message", transferInfo.redPacketGreeting);
        }
        params.put("PayPwd", transferInfo.payPwd);
        params.put("Nickname", TextUtils.isEmpty(transferInfo.fromNickName)
                ? "[unknown]"
                : transferInfo.fromNickName);
        params.put("Avatar", TextUtils.isEmpty(transferInfo.fromAvatarUrl)
                ? "none"
                : transferInfo.fromAvatarUrl);
        params.put("RNickname", TextUtils.isEmpty(transferInfo.toNickName)
                ? "[unknown]"
                : transferInfo.toNickName);
        params.put("RAvatar", TextUtils.isEmpty(transferInfo.toAvatarUrl)
                ? "none"
                : transferInfo.toAvatarUrl);
        // BillRef comes from tradeNo and Recipient from toUserId; neither is checked for empty.
        params.put("BillRef", transferInfo.tradeNo);
        params.put("Recipient", transferInfo.toUserId);
        transferPacketHelper.executeWithParams("https://api.sdk-host.example/api/hongbao/transfer", params);
    }

    /**
     * No callback is set on the SettingLoader, so the view gets no report of this call.
     */
    public void updateSettings() {
        DebugLog.d("PwdPayModel", "update setting");
        new SettingLoader().execute("https://api.sdk-host.example/api/hongbao/settings");
    }

    public void generateId() {
        TransferIdHelper generateIdRequest = new TransferIdHelper();
        generateIdRequest.setCallback(new GenerateIdCallback());
        // The parameter map is null, so the request carries no parameters; the new id comes back
        // as the reply string.
        generateIdRequest.executeWithParams("https://api.sdk-host.example/api/hongbao/generate-id", null);
    }

    public void generateTransferId() {
        TransferIdHelper transferIdHelper = new TransferIdHelper();
        transferIdHelper.setCallback(new TransferIdCallback());
        // Works like generateId but uses a different endpoint and callback, so the result reaches
        // onGenerateTransferIdSuccess.
        transferIdHelper.executeWithParams("https://api.sdk-host.example/api/hongbao/transfer-ticket", null);
    }

    /**
     * Builds the same detail URL as PacketDetailPresenter2, but delivers the map to
     * onStatusSuccess.
     */
    public void queryStatus(String packetId, int offset, int pageSize) {
        PacketDetailRequest packetDetailRequest = new PacketDetailRequest();
        packetDetailRequest.setCallback(new StatusCallback());
        packetDetailRequest.execute(ApiUrls.getInstance().getDetailUrl(packetId, offset, pageSize));
    }

    /**
     * Sends the same request as DeviceChangePresenter.requestDeviceChange, but its callback reads
     * both billRef and phoneNo from the reply map.
     */
    public void requestDeviceChange() {
        DeviceChangeRequest deviceChangeRequest = new DeviceChangeRequest();
        deviceChangeRequest.setCallback(new SmsSentCallback());
        deviceChangeRequest.executeWithParams("https://api.sdk-host.example/api/hongbao/payment/change-device-request", null);
    }

    /**
     * The callbacks below share one pattern: onSuccess hands off to a deliver method, and both the
     * success and error paths return early when isDetached() is true.
     */
    public class ApplyCallback implements RPValueCallback<String> {

        @Override
        public void onSuccess(String data) {
            deliverApply(data);
        }

        /**
         * The reply string goes to onApplySuccess untouched; the view's parameter treats it as the
         * bill reference.
         */
        public void deliverApply(String data) {
            if (isDetached()) {
                return;
            }
            view.onApplySuccess(data);
        }

        @Override
        public void onError(String errorCode, String errMsg) {
            if (isDetached()) {
                return;
            }
            view.onApplyError(errorCode, errMsg);
        }
    }

    public class VerifyCallback implements RPValueCallback<String> {

        @Override
        public void onSuccess(String data) {
            deliverVerify(data);
        }

        /**
         * Whatever string the verify request returns goes to onVerifySuccess as the bill reference.
         */
        public void deliverVerify(String data) {
            if (isDetached()) {
                return;
            }
            view.onVerifySuccess(data);
        }

        @Override
        public void onError(String errorCode, String errMsg) {
            if (isDetached()) {
                return;
            }
            view.onVerifyError(errorCode, errMsg);
        }
    }

    public class SendPacketCallback implements RPValueCallback<String> {

        @Override
        public void onSuccess(String data) {
            deliverSendPacket(data);
        }

        /**
         * The raw reply string is forwarded; no parsing happens here.
         */
        public void deliverSendPacket(String data) {
            if (isDetached()) {
                return;
            }
            view.onSendPacketSuccess(data);
        }

        @Override
        public void onError(String errorCode, String errMsg) {
            if (isDetached()) {
                return;
            }
            view.onSendPacketError(errorCode, errMsg);
        }
    }

    public class TransferCallback implements RPValueCallback<String> {

        @Override
        public void onSuccess(String data) {
            deliverTransfer(data);
        }

        /**
         * Forwards the transfer reply string unchanged to onTransferSuccess.
         */
        public void deliverTransfer(String data) {
            if (isDetached()) {
                return;
            }
            view.onTransferSuccess(data);
        }

        @Override
        public void onError(String errorCode, String errMsg) {
            if (isDetached()) {
                return;
            }
            view.onTransferError(errorCode, errMsg);
        }
    }

    /**
     * Handles the reply to generateId. sendPacket uses a different callback on the same helper
     * type, so the two results go to different view methods.
     */
    public class GenerateIdCallback implements RPValueCallback<String> {

        @Override
        public void onSuccess(String data) {
            deliverGenerateId(data);
        }

        /**
         * The reply string is passed on as the new red packet id.
         */
        public void deliverGenerateId(String data) {
            if (isDetached()) {
                return;
            }
            view.onGenerateIdSuccess(data);
        }

        @Override
        public void onError(String errorCode, String errMsg) {
            if (isDetached()) {
                return;
            }
            view.onGenerateIdError(errorCode, errMsg);
        }
    }

    public class TransferIdCallback implements RPValueCallback<String> {

        @Override
        public void onSuccess(String data) {
            deliverTransferId(data);
        }

        /**
         * The reply string is passed on as the transfer id.
         */
        public void deliverTransferId(String data) {
            if (isDetached()) {
                return;
            }
            view.onGenerateTransferIdSuccess(data);
        }

        @Override
        public void onError(String errorCode, String errMsg) {
            if (isDetached()) {
                return;
            }
            view.onGenerateTransferIdError(errorCode, errMsg);
        }
    }

    /**
     * Typed to the HashMap that PacketDetailRequest produces, the same type PacketDetailCallback
     * uses.
     */
    public class StatusCallback implements RPValueCallback<HashMap<String, Object>> {

        @Override
        public void onSuccess(HashMap<String, Object> data) {
            deliverStatus(data);
        }

        /**
         * Forwards the map without copying or inspecting it.
         */
        public void deliverStatus(HashMap<String, Object> data) {
            if (isDetached()) {
                return;
            }
            view.onStatusSuccess(data);
        }

        @Override
        public void onError(String errorCode, String errMsg) {
            if (isDetached()) {
                return;
            }
            view.onStatusError(errorCode, errMsg);
        }
    }

    /**
     * Receives a map rather than a string and splits it into the two values that onSendSmsSuccess
     * takes.
     */
    public class SmsSentCallback implements RPValueCallback<HashMap<String, String>> {

        @Override
        public void onSuccess(HashMap<String, String> data) {
            deliverSmsSent(data);
        }

        public void deliverSmsSent(HashMap<String, String> data) {
            if (isDetached()) {
                return;
            }
            // A missing key gives null from HashMap.get, and that null reaches onSendSmsSuccess
            // unchanged. For example, a reply that holds only billRef calls the view with phoneNo
            // set to null.
            String billRef = data.get("billRef");
            String phoneNo = data.get("phoneNo");
            view.onSendSmsSuccess(billRef, phoneNo);
        }

        @Override
        public void onError(String errorCode, String errMsg) {
            if (isDetached()) {
                return;
            }
            view.onSendSmsError(errorCode, errMsg);
        }
    }
}
