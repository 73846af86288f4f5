/*
 * Runs the password-payment flows for red packets and transfers. Each request goes to a
 * RedPacketPresenter2 model, and the model's success and error callbacks become view calls. A send
 * takes two asynchronous steps: the model first generates an id, and the matching success callback
 * then sends or transfers with that id. The id is kept in mRedPacketId and cleared only after a
 * non-empty success result, so a retry reuses it. Callbacks read mBankInfo and mRedPacketInfo, so
 * applyPay must come before onApplySuccess, and a send must come before any id, send or status
 * callback.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.text.TextUtils;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.contract.PwdPayContract;
import com.ralnebex.redpacketsdk.api.RedPacketPresenter2;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;

import java.util.HashMap;

public class PwdPayPresenter extends BasePresenter<PwdPayContract.View> implements
        RedPacketPresenter2.RedPacketView, PwdPayContract.Presenter<PwdPayContract.View> {
    /**
     * Model that performs every remote call; it reports back through the RedPacketView methods
     * below.
     */
    private RedPacketPresenter2 mPwdPayModel;
    /**
     * Bank info from the last applyPay call; onApplySuccess writes the returned billRef into it.
     */
    private BankInfo mBankInfo;
    /**
     * Request being sent; its tradeNo decides which error type and message the failure callbacks
     * report.
     */
    private RedPacketInfo mRedPacketInfo;
    /**
     * Id kept across attempts; sendRedPacket and sendTransferPacket share this one field.
     */
    private String mRedPacketId;

    private String error_network_send_red_packet_fail = "网络异常，红包发送失败，请稍后重试。";
    /**
     * The %1$s placeholder is filled with redPacketAmount when a failure occurs after payment.
     */
    private String error_network_hint_packet = "网络异常，红包发送失败。支付的%1$s元已存入零钱，可下次发送时使用。";

    /**
     * Registers this presenter as the model's listener so that every result comes back to the
     * callbacks here.
     */
    public PwdPayPresenter() {
        mPwdPayModel = new RedPacketPresenter2();
        mPwdPayModel.attach(this);
    }

    @Override
    public void applyPay(BankInfo bankInfo, String amount) {
        mBankInfo = bankInfo;
        mPwdPayModel.recharge(bankInfo, amount);
    }

    @Override
    public void verifyPay(PayInfo payInfo, String amount) {
        mPwdPayModel.confirmRecharge(payInfo, amount);
    }

    @Override
    public void sendRedPacket(RedPacketInfo redPacketInfo) {
        mRedPacketInfo = redPacketInfo;
        // Generate a packet id first unless one is left from an earlier attempt
        if (TextUtils.isEmpty(mRedPacketId)) {
            // The id arrives in onGenerateIdSuccess, which stores it and then sends the packet.
            mPwdPayModel.generateId();
        } else {
            mRedPacketInfo.redPacketId = mRedPacketId;
            mPwdPayModel.sendPacket(mRedPacketInfo);
        }
    }

    @Override
    public void sendTransferPacket(RedPacketInfo redPacketInfo) {
        mRedPacketInfo = redPacketInfo;
        if (TextUtils.isEmpty(mRedPacketId)) {
            // The id arrives in onGenerateTransferIdSuccess, which stores it and then performs the
            // transfer.
            mPwdPayModel.generateTransferId();
        } else {
            mRedPacketInfo.redPacketId = mRedPacketId;
            mPwdPayModel.transfer(mRedPacketInfo);
        }
    }

    @Override
    public void detach(boolean isDestroy) {
        // Detaches both the view and the model, so no callback reaches a released view.
        super.detach(isDestroy);
        mPwdPayModel.detach();
    }

    @Override
    public void updateSetting() {
        // Sets the SHA-256 preference before the model refreshes its settings.
        RPPreferenceManager.getInstance().setSHA256(true);
        mPwdPayModel.updateSettings();
    }

    @Override
    public void checkRedPacketStatus(String redPacketId, int offset, int length) {
        mPwdPayModel.queryStatus(redPacketId, offset, length);
    }

    @Override
    public void sendSms() {
        // Starts the device-change SMS; the result arrives in onSendSmsSuccess or onSendSmsError.
        mPwdPayModel.requestDeviceChange();
    }

    @Override
    public void onApplySuccess(String billRef) {
        // Adds the bill reference to the kept bank info, so the view gets that same object back.
        mBankInfo.billRef = billRef;
        mView.applyPaySuccess(mBankInfo);
    }

    @Override
    public void onApplyError(String code, String errorMsg) {
        mView.applyPayError(code, errorMsg);
    }

    @Override
    public void onVerifySuccess(String billRef) {
        mView.verifyPaySuccess(billRef);
    }

    @Override
    public void onVerifyError(String code, String errorMsg) {
        mView.verifyPayError(code, errorMsg);
    }

    @Override
    public void onSendPacketSuccess(String redPacketId) {
        if (!TextUtils.isEmpty(redPacketId)) {
            mView.sendPacketToChat(redPacketId);
            // An empty packet id leaves the kept id in place, so the next send reuses it.
            mRedPacketId = null;
        }
    }

    @Override
    public void onSendPacketError(String errorCode, String errorMsg) {
        // Maps server error codes to view error types
        if (!TextUtils.isEmpty(errorCode)) {
            // Example: "3005" opens password dialog type 6, "1021" reports type 8, "-100" starts a
            // status check, and "500" reports type 9. An empty code reports nothing.
            if (errorCode.equals("101")) {
                sendSms();
            } else if (errorCode.equals("3003")) {
                mView.showPayPwdErrorDialog(5, errorMsg);
            } else if (errorCode.equals("3005")) {
                mView.showPayPwdErrorDialog(6, errorMsg);
            } else {
                int errorType = 9;
                if (errorCode.equals("1021")) {
                    errorType = 8;
                } else if (errorCode.equals("-100")) {
                    errorType = 10;
                }
                packetErrorHandling(errorType, errorMsg);
            }
        }
    }

    private void packetErrorHandling(int errorType, String errorMsg) {
        // Type 10 queries the status of the kept packet id, and the result arrives in
        // onStatusSuccess or onStatusError. Types 8 and 9 are reported to the view.
        if (errorType == 10) {
            // Queries offset 0 with a length of 12.
            checkRedPacketStatus(mRedPacketId, 0, 12);
        } else {
            mView.sendPacketError(errorType, errorMsg);
        }
    }

    @Override
    public void onTransferSuccess(String time) {
        if (!TextUtils.isEmpty(time)) {
            mView.sendTransferToChat(time);
            mRedPacketId = null;
        }
    }

    @Override
    public void onTransferError(String errorCode, String errorMsg) {
        if (!TextUtils.isEmpty(errorCode)) {
            // Same mapping as for packets, except that "-100" has no status check, so every
            // unlisted code is reported as transfer type 9.
            if (errorCode.equals("101")) {
                sendSms();
            } else if (errorCode.equals("3003")) {
                mView.showPayPwdErrorDialog(5, errorMsg);
            } else if (errorCode.equals("3005")) {
                mView.showPayPwdErrorDialog(6, errorMsg);
            } else {
                int errorType = 9;
                if (errorCode.equals("1021")) {
                    errorType = 8;
                }
                mView.sendTransferError(errorType, errorMsg);
            }
        }
    }

    @Override
    public void onSendSmsSuccess(String billRef, String phoneNo) {
        mView.showDeviceSmsDialog(billRef, phoneNo);
    }

    @Override
    public void onSendSmsError(String code, String errorMsg) {
        // These errors go to sendPacketError even when the SMS step was started from a transfer
        // error.
        if (code.equals("1025")) {
            mView.sendPacketError(12, errorMsg);
        } else {
            mView.sendPacketError(7, errorMsg);
        }
    }

    @Override
    public void onGenerateIdSuccess(String redPacketId) {
        // The id is stored on the request and in mRedPacketId before sending, so a failed send can
        // be retried with it.
        mRedPacketInfo.redPacketId = redPacketId;
        mRedPacketId = redPacketId;
        mPwdPayModel.sendPacket(mRedPacketInfo);
    }

    @Override
    public void onGenerateIdError(String code, String errorMsg) {
        int errorType;
        String msg;
        // An empty tradeNo gives type 11 with the retry message; otherwise type 9 with the amount
        // filled in, e.g. amount "5.00" shows 5.00 in the message.
        if (TextUtils.isEmpty(mRedPacketInfo.tradeNo)) {
            errorType = 11;
            msg = error_network_send_red_packet_fail;
        } else {
            errorType = 9;
            msg = String.format(error_network_hint_packet, mRedPacketInfo.redPacketAmount);
        }
        mView.sendPacketError(errorType, msg);
    }

    @Override
    public void onGenerateTransferIdSuccess(String transactionId) {
        mRedPacketInfo.redPacketId = transactionId;
        mRedPacketId = transactionId;
        mPwdPayModel.transfer(mRedPacketInfo);
    }

    @Override
    public void onGenerateTransferIdError(String code, String errorMsg) {
        int errorType;
        String msg;
        if (TextUtils.isEmpty(mRedPacketInfo.tradeNo)) {
            errorType = 11;
            msg = "网络异常，转账发送失败，请稍后重试。";
        } else {
            errorType = 9;
            msg = String.format("网络异常，转账发送失败。支付的%1$s元已存入零钱，可下次发送时使用。",
                    mRedPacketInfo.redPacketAmount);
        }
        mView.sendTransferError(errorType, msg);
    }

    @Override
    public void onStatusSuccess(HashMap<String, Object> data) {
        String msg = "网络异常，红包发送失败。红包金额将在24小时后退回到零钱，请注意查收。";
        // The status data is ignored; the message is fixed, and tradeNo picks type 11 when empty
        // and 9 otherwise.
        if (TextUtils.isEmpty(mRedPacketInfo.tradeNo)) {
            mView.sendPacketError(11, msg);
        } else {
            mView.sendPacketError(9, msg);
        }
    }

    @Override
    public void onStatusError(String code, String errorMsg) {
        int errorType;
        // Only code 3011 replaces the server message, and it formats with redPacketAmount. Any
        // other code is reported as type 7 with the message it came with.
        if (!TextUtils.isEmpty(code) && code.equals("3011")) {
            if (TextUtils.isEmpty(mRedPacketInfo.tradeNo)) {
                errorMsg = error_network_send_red_packet_fail;
                errorType = 11;
            } else {
                errorType = 9;
                errorMsg = String.format(error_network_hint_packet, mRedPacketInfo.redPacketAmount);
            }
        } else {
            errorType = 7;
        }
        mView.sendPacketError(errorType, errorMsg);
    }

}
