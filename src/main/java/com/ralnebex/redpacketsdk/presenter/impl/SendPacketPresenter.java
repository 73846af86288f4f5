/*
 * Drives sending a red packet or a transfer. It asks the model for pay info, picks a pay type and
 * a dialog for the view, then gets an id and sends, and it turns each model callback into view
 * calls. mRedPacketInfo holds the packet from the latest request and is read by the later
 * callbacks, so a send or pay-info call must come before the callbacks that use it. mRedPacketId
 * keeps a generated id until a success clears it, so a retry reuses that id instead of requesting
 * a new one.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.text.TextUtils;

import com.ralnebex.redpacketsdk.api.RedPacketPresenter3;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.PayTypeInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.contract.SendPacketContract;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;

public class SendPacketPresenter extends BasePresenter<SendPacketContract.View> implements RedPacketPresenter3.RedPacketView, SendPacketContract.Presenter<SendPacketContract.View> {
    /**
     * Model that performs the requests; results come back through the RedPacketView callbacks in
     * this class because the constructor attaches this presenter to it.
     */
    private RedPacketPresenter3 mSendPacketModel;
    private RedPacketInfo mRedPacketInfo;
    /**
     * Id from the last successful id request. A non-empty value makes sendRedPacket and
     * sendTransferPacket skip id generation; a successful send or transfer sets it back to null.
     */
    private String mRedPacketId;

    /**
     * Only getTransferInfo sets this, and nothing here sets it back to false. Once it is set,
     * later getPayInfo calls on this presenter are also checked against transferRemain.
     */
    private boolean isTransfer = false;

    private String error_network_send_red_packet_fail = "网络异常，红包发送失败，请稍后重试。";

    /**
     * %1$s is filled with mRedPacketInfo.redPacketAmount through String.format in onStatusError
     * and onGenerateIdError.
     */
    private String error_network_hint_money = "网络异常，红包发送失败。支付的%1$s元已存入零钱，可下次发送时使用。";

    public SendPacketPresenter() {
        mSendPacketModel = new RedPacketPresenter3();
        mSendPacketModel.attach(this);
    }

    @Override
    public void sendRedPacket(RedPacketInfo info) {
        mRedPacketInfo = info;
        // On the first attempt the send happens in onGenerateIdSuccess after the id arrives. On a
        // retry after a failed send the stored id is written into the packet and sent directly.
        if (TextUtils.isEmpty(mRedPacketId)) {
            mSendPacketModel.generateId();
        } else {
            info.redPacketId = mRedPacketId;
            mSendPacketModel.sendPacket(info);
        }
    }

    @Override
    public void sendTransferPacket(RedPacketInfo info) {
        mRedPacketInfo = info;
        // Same two paths as sendRedPacket, but onGenerateTransferIdSuccess completes the first
        // attempt with transferPacket.
        if (TextUtils.isEmpty(mRedPacketId)) {
            mSendPacketModel.generateTransferId();
        } else {
            info.redPacketId = mRedPacketId;
            mSendPacketModel.transferPacket(info);
        }
    }

    @Override
    public void checkRedPacketStatus(String redPacketId, int offset, int length) {
        mSendPacketModel.fetchStatus(redPacketId, offset, length);
    }

    @Override
    public void sendSms() {
        mSendPacketModel.requestDeviceChange();
    }

    @Override
    public void sendStatistics() {
        mSendPacketModel.logPageView();
    }

    @Override
    public void getPayInfo(RedPacketInfo info) {
        mRedPacketInfo = info;
        mSendPacketModel.fetchPayInfo();
    }

    @Override
    public void getTransferInfo(RedPacketInfo info) {
        isTransfer = true;
        mRedPacketInfo = info;
        mSendPacketModel.fetchPayInfo();
    }

    // Pay types: 0 change, 1 JdPay card, 3 AliPay, 4 WeChat Pay
    @Override
    public void onPayInfoSuccess(PayInfo info) {

        try {
            // The amount is parsed from a string. A null or non-numeric value throws here and ends
            // in the catch block, which reports it through showPayInfoError.
            double amount = Double.valueOf(mRedPacketInfo.redPacketAmount);
            double remain = info.balance;
            boolean isBind = info.isBindCard;
            ArrayList<PayTypeInfo> cardInfo = info.bankInfoList;
            int cardCount = cardInfo.size();
            // -1 means no card chosen yet. bankCardWrapper replaces it with the index of the first
            // card whose daily limit covers the amount.
            int availableIndex = -1;
            // Must run before the dialog choice below, because showNoBindCardDialog and
            // showBindCardDialog read the isAliPayAvailable and isWxPayAvailable flags this sets.
            getPayMode(info, amount);
            // The limit check comes before the balance check and returns early. Example:
            // singleRemain 100 and amount 200 give tip 2; singleRemain 0 gives tip 3 whatever the
            // amount is.
            if (isTransfer) {
                info.isTransfer = true;
                if (info.transferRemain == 0) {
                    mView.showPayTipDialog(3, info);
                    return;
                } else if (info.transferRemain < amount) {
                    mView.showPayTipDialog(2, info);
                    return;
                }
            } else {
                if (info.singleRemain == 0) {
                    mView.showPayTipDialog(3, info);
                    return;
                } else if (info.singleRemain < amount) {
                    mView.showPayTipDialog(2, info);
                    return;
                }
            }
            // Example: amount 50 and balance 20 make change unusable, and with no bound card
            // remainStatus becomes 1. A balance of 0 gives 0. remainStatus stays -1 only when the
            // balance is negative.
            if (remain == 0 || amount > remain) {
                info.isChangeAvailable = false;
                int remainStatus = -1;
                if (!isBind) {
                    if (remain == 0) {
                        remainStatus = 0;
                    }
                    if (amount > remain && remain > 0) {
                        remainStatus = 1;
                    }
                    showNoBindCardDialog(info, mRedPacketInfo, remainStatus);
                } else {
                    showBindCardDialog(info, amount, cardInfo, cardCount, availableIndex);
                }
            } else {
                // Change covers the amount. With a password and a bound card, showBindCardDialog
                // keeps payType 0 because isChangeAvailable is true, yet it still fills in card
                // details for the password dialog.
                info.isChangeAvailable = true;
                info.payType = 0;
                if (info.hasPwd) {
                    if (isBind) {
                        showBindCardDialog(info, amount, cardInfo, cardCount, availableIndex);
                    } else {
                        mView.showPwdDialog(mRedPacketInfo, info);
                    }
                } else {
                    // Compares info.remain, a field separate from the balance checked above, to
                    // decide whether the no-password dialog shows its prompt.
                    if (info.remain < amount) {
                        info.isShowNoPwdPrompt = true;
                    } else {
                        info.isShowNoPwdPrompt = false;
                    }
                    mView.showNoPwdDialog(mRedPacketInfo, info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from parsing or list access above becomes a pay-info error with a
            // fixed prefix and the exception message.
            mView.showPayInfoError("exception error :", "exception error :" + e.getMessage());
        }
    }

    @Override
    public void onPayInfoError(String errorCode, String errorMessage) {
        mView.showPayInfoError(errorCode, errorMessage);
    }

    @Override
    public void onSendPacketSuccess(String sendEnvelopeId) {
        // An empty id makes no view call and leaves mRedPacketId set, so a retry would reuse it.
        if (!TextUtils.isEmpty(sendEnvelopeId)) {
            mView.sendPacketToChat(sendEnvelopeId);
            mRedPacketId = null;
        }

    }

    @Override
    public void onSendPacketError(String errorCode, String errorMessage) {
        // An empty code shows nothing. "101" starts a device-change SMS request. "3003" and "3005"
        // open password error dialogs 5 and 6. "1021" maps to type 8, and "-100" maps to type 10,
        // which runs a status query instead of showing an error. Any other code maps to type 9.
        if (!TextUtils.isEmpty(errorCode)) {
            if (errorCode.equals("101")) {
                sendSms();
            } else if (errorCode.equals("3003")) {
                mView.showPayPwdErrorDialog(5, errorMessage);
            } else if (errorCode.equals("3005")) {
                mView.showPayPwdErrorDialog(6, errorMessage);
            } else {
                int errorType;
                if (errorCode.equals("1021")) {
                    errorType = 8;
                } else if (errorCode.equals("-100")) {
                    errorType = 10;
                } else {
                    errorType = 9;
                }
                packetErrorHandling(errorType, errorMessage);
            }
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
    public void onTransferError(String errorCode, String errorMessage) {
        // Same mapping as onSendPacketError except that no "-100" branch exists, so that code
        // falls through to type 9 and no status query is made.
        if (!TextUtils.isEmpty(errorCode)) {
            if (errorCode.equals("101")) {
                sendSms();
            } else if (errorCode.equals("3003")) {
                mView.showPayPwdErrorDialog(5, errorMessage);
            } else if (errorCode.equals("3005")) {
                mView.showPayPwdErrorDialog(6, errorMessage);
            } else {
                int errorType;
                if (errorCode.equals("1021")) {
                    errorType = 8;
                } else {
                    errorType = 9;
                }
                mView.sendTransferError(errorType, errorMessage);
            }
        }
    }


    @Override
    public void onStatusSuccess(HashMap<String, Object> paramHashMap) {
        // Even a successful status reply is shown as a failure. Type 11 is used when the packet
        // has no tradeNo, and type 9 otherwise.
        String message = "网络异常，红包发送失败。红包金额将在24小时后退回到零钱，请注意查收。";
        if (TextUtils.isEmpty(mRedPacketInfo.tradeNo)) {
            mView.sendPacketError(11, message);
        } else {
            mView.sendPacketError(9, message);
        }
    }

    @Override
    public void onStatusError(String errorCode, String errorMessage) {
        String message = errorMessage;
        // Defaults to type 7 with the model's message. Only code "3011" replaces both, split on
        // tradeNo as in onStatusSuccess.
        int errorType = 7;
        if (!TextUtils.isEmpty(errorCode)) {
            if (errorCode.equals("3011")) {
                if (TextUtils.isEmpty(mRedPacketInfo.tradeNo)) {
                    message = error_network_send_red_packet_fail;
                    errorType = 11;
                } else {
                    message = String.format(error_network_hint_money, mRedPacketInfo.redPacketAmount);
                    errorType = 9;
                }
            }
        }
        mView.sendPacketError(errorType, message);
    }

    @Override
    public void onGenerateIdSuccess(String redPacketId) {
        // The id goes into both the packet and mRedPacketId before sending, so if the send fails,
        // a later sendRedPacket reuses the id rather than generating another one.
        mRedPacketInfo.redPacketId = redPacketId;
        mRedPacketId = redPacketId;
        mSendPacketModel.sendPacket(mRedPacketInfo);
    }

    @Override
    public void onGenerateIdError(String errorCode, String errorMessage) {
        String message;
        int errorType;
        // No tradeNo gives type 11 with the plain failure text. Otherwise type 9 with the amount
        // formatted into the change-refund text, for example a redPacketAmount of "8.88" is
        // inserted as-is.
        if (TextUtils.isEmpty(mRedPacketInfo.tradeNo)) {
            errorType = 11;
            message = error_network_send_red_packet_fail;
        } else {
            errorType = 9;
            message = String.format(error_network_hint_money, mRedPacketInfo.redPacketAmount);
        }
        mView.sendPacketError(errorType, message);
    }

    @Override
    public void onGenerateTransferIdSuccess(String redPacketId) {
        mRedPacketInfo.redPacketId = redPacketId;
        mRedPacketId = redPacketId;
        // Mirrors onGenerateIdSuccess for transfers, storing the id for reuse before
        // transferPacket runs.
        mSendPacketModel.transferPacket(mRedPacketInfo);
    }

    @Override
    public void onGenerateTransferIdError(String errorCode, String errorMessage) {
        String message;
        int errorType;
        if (TextUtils.isEmpty(mRedPacketInfo.tradeNo)) {
            errorType = 11;
            message = "网络异常，转账发送失败，请稍后重试。";
        } else {
            errorType = 9;
            message = String.format("网络异常，转账发送失败。支付的%1$s元已存入零钱，可下次发送时使用。", mRedPacketInfo.redPacketAmount);
        }
        // Errors from transfer id generation go to sendTransferError rather than sendPacketError,
        // with the same tradeNo split into types 11 and 9.
        mView.sendTransferError(errorType, message);
    }

    @Override
    public void onSendSmsSuccess(String billRef, String phoneNo) {
        mView.showDeviceSmsDialog(billRef, phoneNo);
    }

    @Override
    public void onSendSmsError(String errorCode, String errorMessage) {
        // Code "1025" is reported as error type 12; any other code as type 7, each with the
        // model's message.
        if (errorCode.equals("1025")) {
            mView.sendPacketError(12, errorMessage);
        } else {
            mView.sendPacketError(7, errorMessage);
        }
    }

    @Override
    public void detach(boolean isDestroy) {
        super.detach(isDestroy);
        // The model is detached after the base class detaches the view.
        mSendPacketModel.detach();
    }

    // 10: query the packet's status, 8 and 9: report the failure
    private void packetErrorHandling(int errorType, String errorMessage) {
        if (errorType == 10) {
            // The status query uses the pending id with offset 0 and length 12.
            checkRedPacketStatus(mRedPacketId, 0, 12);
        } else {
            mView.sendPacketError(errorType, errorMessage);
        }

    }

    /**
     * The parameter mRedPacketInfo hides the field of the same name. If no pay type was used
     * recently (-1), the method walks payModeList in order, skips card entries and takes the first
     * entry whose flag is available: type 3 or type 4. With an empty or null list it tries 3, then
     * 4. A recent type of 3 or 4 is reused only while still available; otherwise the add-card
     * dialog opens with remainStatus.
     */
    private void showNoBindCardDialog(PayInfo info, RedPacketInfo mRedPacketInfo, int remainStatus) {
        if (RPPreferenceManager.getInstance().getRecentPayType() == -1) {
            ArrayList<String> list = info.payModeList;
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).equals("JdPay")) {
                        continue;
                    }

                    if (info.isAliPayAvailable && list.get(i).equals("AliPay")) {
                        info.payType = 3;
                        mView.showNoPwdDialog(mRedPacketInfo, info);
                        break;
                    } else if (info.isWxPayAvailable && list.get(i).equals("WxPay")) {
                        info.payType = 4;
                        mView.showNoPwdDialog(mRedPacketInfo, info);
                        break;
                    }
                }

                if (!info.isAliPayAvailable && !info.isWxPayAvailable) {
                    mView.showAddCardPayDialog(mRedPacketInfo, info, remainStatus);
                }

            } else if (info.isAliPayAvailable) {
                info.payType = 3;
                mView.showNoPwdDialog(mRedPacketInfo, info);
            } else if (info.isWxPayAvailable) {
                info.payType = 4;
                mView.showNoPwdDialog(mRedPacketInfo, info);
            } else {
                mView.showAddCardPayDialog(mRedPacketInfo, info, remainStatus);
            }
        } else if (RPPreferenceManager.getInstance().getRecentPayType() == 4 && info.isWxPayAvailable) {
            info.payType = 4;
            mView.showNoPwdDialog(mRedPacketInfo, info);
        } else if (RPPreferenceManager.getInstance().getRecentPayType() == 3 && info.isAliPayAvailable) {
            info.payType = 3;
            mView.showNoPwdDialog(mRedPacketInfo, info);
        } else {
            mView.showAddCardPayDialog(mRedPacketInfo, info, remainStatus);
        }
    }

    /**
     * Flags are set only for supported methods; unsupported ones keep whatever value PayInfo
     * already had. Example: an aliPayRemain of "30" with amount 50 gives false, and "80" gives
     * true.
     */
    private void getPayMode(PayInfo info, double amount) {
        if (info.isAliPaySupported) {
            double aliRemain = Double.valueOf(info.aliPayRemain);
            if (aliRemain == 0 || aliRemain < amount) {
                info.isAliPayAvailable = false;
            } else {
                info.isAliPayAvailable = true;
            }
        }
        if (info.isWxPaySupported) {
            double wxRemain = Double.valueOf(info.wxPayRemain);
            if (wxRemain == 0 || wxRemain < amount) {
                info.isWxPayAvailable = false;
            } else {
                info.isWxPayAvailable = true;
            }
        }
    }

    /**
     * With no recent pay type and change unusable, payModeList is walked in order: the first entry
     * that is an available type 3, an available type 4, or a card entry decides the type, and a
     * card entry gives type 1. With a recent type, change still wins first, then the recent type
     * if it is available; anything else falls back to type 1.
     */
    private void showBindCardDialog(PayInfo info, double amount, ArrayList<PayTypeInfo> cardInfo, int cardCount, int availableIndex) {
        if (RPPreferenceManager.getInstance().getRecentPayType() == -1) {
            // Change wins when it covers the amount, and a card that covers it too is still picked
            // for the password dialog.
            if (info.isChangeAvailable) {
                info.payType = 0;
                bankCardWrapper(info, amount, cardInfo, cardCount, availableIndex);

            } else {
                ArrayList<String> list = info.payModeList;
                if (list != null && list.size() > 0) {

                    for (int i = 0; i < list.size(); i++) {
                        String name = list.get(i);
                        if (info.isAliPayAvailable && name.equals("AliPay")) {
                            info.payType = 3;
                            mView.showNoPwdDialog(mRedPacketInfo, info);
                            break;
                        } else if (info.isWxPayAvailable && name.equals("WxPay")) {
                            info.payType = 4;
                            mView.showNoPwdDialog(mRedPacketInfo, info);
                            break;
                        } else if (name.equals("JdPay")) {
                            info.payType = 1;
                            bankCardWrapper(info, amount, cardInfo, cardCount, availableIndex);
                            break;
                        }
                    }
                } else if (info.isAliPayAvailable) {
                    info.payType = 3;
                    mView.showNoPwdDialog(mRedPacketInfo, info);
                } else if (info.isWxPayAvailable) {
                    info.payType = 4;
                    mView.showNoPwdDialog(mRedPacketInfo, info);
                } else {
                    info.payType = 1;
                    bankCardWrapper(info, amount, cardInfo, cardCount, availableIndex);
                }
            }
        } else {
            if (info.isChangeAvailable) {
                info.payType = 0;
                bankCardWrapper(info, amount, cardInfo, cardCount, availableIndex);
            } else if (RPPreferenceManager.getInstance().getRecentPayType() == 4 && info.isWxPayAvailable) {
                info.payType = 4;
                mView.showNoPwdDialog(mRedPacketInfo, info);
            } else if (RPPreferenceManager.getInstance().getRecentPayType() == 3 && info.isAliPayAvailable) {
                info.payType = 3;
                mView.showNoPwdDialog(mRedPacketInfo, info);
            } else {
                info.payType = 1;
                bankCardWrapper(info, amount, cardInfo, cardCount, availableIndex);
            }
        }
    }

    /**
     * Marks each card jdAvailable when its singleDayLimit is at least the amount. maxJdAvailable
     * is raised to the highest limit that falls short, and it is never lowered from the value
     * PayInfo already held. Example: limits 100, 500 and 800 with amount 300 give false, true,
     * true, a maxJdAvailable of at least 100, and availableIndex 1.
     */
    private void bankCardWrapper(PayInfo info, double amount, ArrayList<PayTypeInfo> cardInfo, int cardCount, int availableIndex) {
        double dayLimit = 0;
        // The new list holds the same card objects in the same order and replaces
        // info.bankInfoList.
        ArrayList<PayTypeInfo> bankInfoList = new ArrayList<>();
        for (int i = 0; i < cardCount; i++) {
            PayTypeInfo bandInfo = cardInfo.get(i);
            dayLimit = Double.valueOf(bandInfo.singleDayLimit);
            if (dayLimit < amount) {
                if (dayLimit > info.maxJdAvailable) {
                    info.maxJdAvailable = dayLimit;
                }
                bandInfo.jdAvailable = false;
            } else {
                bandInfo.jdAvailable = true;
                // Only the first covering card is kept, so list order decides which card the
                // password dialog shows.
                if (availableIndex == -1) {
                    availableIndex = i;
                }
            }
            bankInfoList.add(bandInfo);
        }
        info.bankInfoList = bankInfoList;
        // With no covering card, tip dialog 0 appears only for card payment; with payType 0 the
        // last branch opens the password dialog instead.
        if (availableIndex == -1 && info.payType != 0) {
            mView.showPayTipDialog(0, info);
        } else if (availableIndex >= 0 && availableIndex < cardCount) {
            info.phoneNo = cardInfo.get(availableIndex).phoneNo;
            info.bankName = cardInfo.get(availableIndex).bankName;
            info.cardSuffix = cardInfo.get(availableIndex).cardSuffix;
            info.bankCardId = cardInfo.get(availableIndex).bankCardId;
            mView.showPwdDialog(mRedPacketInfo, info);
        } else {
            // change pays, and no card is picked for the password dialog
            mView.showPwdDialog(mRedPacketInfo, info);
        }
    }

}
