/*
 * Sends a money transfer to a chat. An ID is obtained first, then the transfer is submitted, and
 * the outcome becomes a send or error call on the view. The ID is cached in mTransferId so a retry
 * after a failure reuses it, and it is cleared only after a successful send. onError sends code
 * 101 to an SMS device check, 3003 to a password error dialog and 1021 to error type 8. Every
 * other code becomes type 9, which errorHandling then refines by whether a trade number exists.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;
import android.text.TextUtils;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.a.TransferModel;
import com.ralnebex.redpacketsdk.a.a.RedPacketIdModel;
import com.ralnebex.redpacketsdk.a.a.TransferModelImpl;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.callback.SendPacketCallback;

import java.util.HashMap;

/**
 * TransferPacketPresenter
 */

public class TransferPacketPresenter implements RPValueCallback<String> {
    private TransferModel mTransferModel;
    private SendPacketCallback mCallback;
    private Context mContext;

    private RedPacketInfo mRedPacketInfo;
    /**
     * The ID is kept when a transfer fails, so sendTransferPacket skips generating a new one. It
     * is reset only by a successful onSuccess.
     */
    private String mTransferId;
    // 转账发送失败
    private String error_network_transfer_fail = "网络异常，转账发送失败，请稍后重试。";
    // 转账发送失败，存入零钱
    private String error_network_hint_money = "网络异常，转账发送失败。支付的%1$s元已存入零钱，可下次发送时使用。";

    public TransferPacketPresenter(Context context, SendPacketCallback callback) {
        mContext = context;
        mCallback = callback;
        mTransferModel = new TransferModelImpl(mContext, this);
    }

    /**
     * The packet is stored so errorHandling can later read its trade number and amount.
     */
    public void sendTransferPacket(RedPacketInfo redPacketInfo) {
        mRedPacketInfo = redPacketInfo;
        if (TextUtils.isEmpty(mTransferId)) {
            generateRedPacketID(redPacketInfo);
        } else {
            redPacketInfo.redPacketId = mTransferId;
            mTransferModel.transfer(redPacketInfo);
        }
    }

    private void generateRedPacketID(final RedPacketInfo redPacketInfo) {
        // Uses its own callback instead of this presenter, because the generated ID has to be
        // written into the packet before the transfer starts.
        RedPacketIdModel redPacketIdModel = new RedPacketIdModel(mContext, new RPValueCallback<String>() {
            @Override
            public void onSuccess(String data) {
                redPacketInfo.redPacketId = data;
                // The ID is cached before the transfer, so if the transfer fails, the next attempt
                // sends the same ID.
                mTransferId = data;
                mTransferModel.transfer(redPacketInfo);
            }

            @Override
            public void onError(String code, String error) {
                // An ID generation failure is treated like a general transfer failure, so
                // errorHandling picks type 11 or 9 from the trade number.
                errorHandling(9, error);
            }
        });
        redPacketIdModel.generateRedPacketId();
    }

    @Override
    public void onSuccess(String data) {
        // An empty result does nothing at all, and the cached ID is kept.
        if (!TextUtils.isEmpty(data)) {
            mCallback.sendPacketToChat(data);
            mTransferId = null;
        }
    }

    @Override
    public void onError(String code, final String error) {
        // An empty or null code is ignored, so no error is shown.
        if (!TextUtils.isEmpty(code)) {
            if (code.equals("101")) { // 101 设备短信验证
                // Code 101 asks for device verification: an SMS is sent first, and the dialog gets
                // the bill reference and phone number from the reply.
                SendSmsPresenter sendSmsPresenter = new SendSmsPresenter(mContext, new RPValueCallback<HashMap<String, String>>() {

                    @Override
                    public void onSuccess(HashMap<String, String> data) {
                        String billRef = data.get("billRef");
                        String phoneNo = data.get("phoneNo");
                        mCallback.showDeviceSmsDialog(billRef, phoneNo);
                    }

                    @Override
                    public void onError(String code, String error) {
                        // A failed SMS send is reported as error type 7 with the SMS error
                        // message.
                        mCallback.sendPacketError(7, error);
                    }
                });
                sendSmsPresenter.sendSms();

            } else if (code.equals("3003")) { // 3003 支付密码错误。
                mCallback.showPayPwdErrorDialog(code, error);
            } else {
                // For example, code "1021" gives type 8, passed on with its server message, while
                // code "500" gives type 9 and goes through the refinement below.
                int type;
                if (code.equals("1021")) {
                    type = 8;
                } else {
                    type = 9;
                }
                errorHandling(type, error);
            }
        }
    }

    private void errorHandling(int type, String error) {
        if (type == 9) {
            // An empty trade number means no payment was made. The user gets type 11 with the
            // fixed retry text. Otherwise type 9 is kept, and the message puts the packet amount
            // into %1$s to say the money went to change.
            boolean hasNoMoney = TextUtils.isEmpty(mRedPacketInfo.tradeNo);
            if (hasNoMoney) {
                type = 11;
                error = error_network_transfer_fail;
            } else {
                type = 9;
                error = String.format(error_network_hint_money, mRedPacketInfo.redPacketAmount);
            }
        }
        // Types other than 9 reach the view unchanged, message included.
        mCallback.sendPacketError(type, error);
    }
}
