/*
 * Chooses which payment dialog to show before a red packet is sent, from the pay info that the
 * model fetches. getPayInfo stores the packet and starts the request. The model was built with
 * this presenter as its listener, so the result comes back to onSuccess or onError. onSuccess
 * checks, in order, the per-payment limit, the change balance, whether a card is bound, whether a
 * payment password is set and the remaining limits. Each path ends in one callback call or one
 * helper call. getPayInfo must run before onSuccess, which reads the stored packet, and any
 * exception thrown while deciding is reported through showPayInfoError.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.a.PayInfoModel;
import com.ralnebex.redpacketsdk.a.a.PayInfoModelImpl;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.PayTypeInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.callback.PayInfoCallback;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;

import java.util.ArrayList;

/**
 * PayInfoPresenter
 */

public class PayInfoPresenter implements RPValueCallback<PayInfo> {
    private PayInfoCallback mCallback;
    private PayInfoModel payInfoModel;
    /**
     * Set by getPayInfo and read by onSuccess for the packet amount and the dialog calls; it is
     * null until getPayInfo runs.
     */
    private RedPacketInfo mRedPacketInfo;

    /**
     * The model gets this presenter as its result listener, so each call to getPayInfo leads to
     * onSuccess or onError here.
     */
    public PayInfoPresenter(Context context, PayInfoCallback callback) {
        mCallback = callback;
        payInfoModel = new PayInfoModelImpl(context, this);
    }

    public void getPayInfo(RedPacketInfo redPacketInfo) {
        mRedPacketInfo = redPacketInfo;
        payInfoModel.getPayInfo();
    }

    @Override
    public void onSuccess(PayInfo data) {
        try {
            // The amount arrives as a string. A null or non-numeric value, or a null stored
            // packet, throws here, and the catch below turns that into showPayInfoError.
            double packetAmount = Double.valueOf(mRedPacketInfo.redPacketAmount);
            double balance = data.balance;
            boolean hasBindBankCard = data.isBindCard;
            boolean isSupportALiPay = data.isAliPaySupported;
            boolean isSupportWechat = data.isWxPaySupported;
            ArrayList<PayTypeInfo> bankInfoList = data.bankInfoList;
            // A null bank list throws here, before any dialog is chosen, and ends in the catch
            // block.
            int bankInfoSize = bankInfoList.size();
            // No search for a default card is done here, so -1 is always what gets passed on.
            int defaultBankIndex = -1;

            // The limit checks win over every balance check. For example, with singleRemain 50 and
            // an amount of 100, tip type 2 is shown even if the change balance is large.
            if (data.singleRemain == 0) {
                // 已无可支付额度
                mCallback.showPayTipDialog(3, data);
            } else if (data.singleRemain < packetAmount) {
                // 超出单笔支配金额
                mCallback.showPayTipDialog(2, data);
            } else if (balance == 0 || packetAmount > balance) {
                // The change balance can't cover the packet, for example balance 5 and amount 10,
                // so change is marked unavailable before a card or other method is offered.
                data.isChangeAvailable = false;
                // This stays -1 only when neither condition below matches, which within this
                // branch means a negative balance.
                int maxPayAmountShowType = -1;
                if (!hasBindBankCard) {
                    if (balance == 0) {
                        // 零钱无余额
                        maxPayAmountShowType = 0;
                    }
                    // For example, balance 3 and amount 10 give type 1; a balance of 0 was already
                    // given type 0 above.
                    if (packetAmount > balance && balance > 0) {
                        // 零钱不足，还差xx元
                        maxPayAmountShowType = 1;
                    }
                    // 显示未绑卡的相关dialog
                    showNoBindCardDialog(data, isSupportALiPay, isSupportWechat, mRedPacketInfo, maxPayAmountShowType);
                } else {
                    // 显示已绑卡的相关dialog
                    showBindCardDialog(data, packetAmount, bankInfoList, bankInfoSize, defaultBankIndex);
                }
            } else {
                // 如果有零钱可以用
                data.isChangeAvailable = true;
                // Type 0 marks payment from change. The no-password path below may overwrite it
                // with 3.
                data.payType = 0;
                // A user with a password and no bound card goes straight to the password dialog,
                // while a bound card leads to the card selection flow.
                if (data.hasPwd) {
                    // 设置了支付密码
                    if (!hasBindBankCard) {
                        // 没有绑卡
                        mCallback.showPwdDialog(mRedPacketInfo, data);
                    } else {
                        // 已绑卡，走支付流程
                        showBindCardDialog(data, packetAmount, bankInfoList, bankInfoSize, defaultBankIndex);
                    }
                } else {
                    // 没有设置支付密码
                    if (data.remain < packetAmount) {
                        // 支付密码的剩余额度不足
                        if (data.isAliPaySupported && packetAmount <= data.aliPayRemain) {
                            // 如果有支付宝，alipay的剩余额度满足支付金额
                            data.payType = 3;
                            // Here payType is 3, so the no-password dialog pays through Alipay
                            // instead of change.
                            mCallback.showNoPwdDialog(mRedPacketInfo, data);
                        } else {
                            // 直接发tip
                            mCallback.showPayTipDialog(1, data);
                        }
                    } else {
                        // 支付密码的额度满足条件
                        mCallback.showNoPwdDialog(mRedPacketInfo, data);
                    }
                }
            }
        } catch (Exception e) {
            // The first argument is a fixed text, not a server code, so callers can't match this
            // error by code.
            e.printStackTrace();
            mCallback.showPayInfoError("exception error :", "exception error :" + e.getMessage());
        }
    }

    @Override
    public void onError(String code, String error) {
        // Model errors are passed on unchanged, code included.
        mCallback.showPayInfoError(code, error);
    }

    private void showNoBindCardDialog(PayInfo data, boolean isSupportALiPay, boolean isSupportWechat, RedPacketInfo redPacketPlaceholder, int state) {
    }
}
