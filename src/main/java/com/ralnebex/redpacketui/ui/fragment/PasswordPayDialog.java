/*
 * Pay dialog that takes either a pay password or an SMS code and turns it into a presenter call
 * that sends a red packet, sends a transfer or verifies a card payment. updatePayInfo chooses the
 * mode from payInfo.payType: 0 shows the balance with a hidden password grid and a forget button,
 * 1 shows the bank card with a visible code grid and a resend button. When the grid is complete,
 * its listener fills payInfo or redPacketInfo and calls the presenter. The presenter answers
 * through the PwdPayContract.View methods, which show PayTipsFragment on failure or report success
 * to the target fragment's PayCallback, to resultCallback or to the host activity's result. A
 * RetryCountDown posted on the Handler drives the resend button, and firstLoad with lastCardSuffix
 * decides when a new SMS code is requested.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.contract.PwdPayContract;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketsdk.presenter.impl.PwdPayPresenter;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketsdk.utils.SHA256Util;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.callback.PayCallback;
import com.ralnebex.redpacketui.gridpasswordview.GridPasswordView;
import com.ralnebex.redpacketui.gridpasswordview.GridPasswordView.OnPasswordChangedListener;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.ui.base.BaseDialogFragment;
import com.ralnebex.redpacketui.utils.FastClickUtil;
import com.ralnebex.redpacketui.utils.RetryCountDown;
import com.ralnebex.redpacketui.utils.ValidateUtils;

/**
 * Pay dialog that asks for the pay password (change balance) or an SMS code (bank card),
 * then sends the red packet or transfer.
 */

public class PasswordPayDialog extends BaseDialogFragment implements View.OnClickListener, PwdPayContract.View, SmsCodeDialog.SmsCodeDialogCallback {

    private TextView payTypeText;
    private ImageView payIcon;
    private GridPasswordView pwdInput;
    private TextView pwdTypeTitle;
    private Button forgetPwdButton;
    private Button resendButton;
    private PayCallback payCallback;
    /**
     * Countdown runnable for the resend button, posted on handler; applyPaySuccess restarts it at
     * 60 s and onDetach removes it, and updatePayInfo reads its remaining time to decide whether
     * to request a code again.
     */
    private RetryCountDown resendTimer;
    private Handler handler = new Handler();
    private String phoneNo;
    /**
     * Card suffix of the last SMS code request; starts empty so equals works before any card has
     * been shown.
     */
    private String lastCardSuffix = "";
    /**
     * Set in onCreate and cleared by the first card-mode pass of updatePayInfo, so only that first
     * pass takes the initial-load branch.
     */
    private boolean firstLoad = false;
    /**
     * Chooses the send call (101 sends a transfer, any other value a red packet) and the success
     * path in verifyPaySuccess (102 reports a recharge).
     */
    private int fromTag = 0;
    /**
     * True only when updatePayInfo masked the phone number itself; verifyPaySuccess then calls
     * updateSetting once and clears it.
     */
    private boolean phoneMasked = false;
    private PayInfo payInfo;
    private RedPacketInfo redPacketInfo;
    private String amount;
    /**
     * When set, sendPacketToChat reports the sent packet here and dismisses, instead of returning
     * an activity result.
     */
    private RPValueCallback<RedPacketInfo> resultCallback;

    /**
     * The keys written here are the ones onCreate reads back; redPacketInfo must not be null,
     * because onCreate reads its amount.
     */
    public static PasswordPayDialog newInstance(RedPacketInfo redPacketInfo, PayInfo payInfo, int fromTag) {
        PasswordPayDialog dialog = new PasswordPayDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("money_info", redPacketInfo);
        bundle.putParcelable("pay_info", payInfo);
        bundle.putInt("from_tag", fromTag);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setCallback(RPValueCallback<RedPacketInfo> callback) {
        this.resultCallback = callback;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The deprecated Activity overload stores the context too, so older framework paths that
        // call only it still set context.
        context = activity;
    }

    /**
     * Both overloads store the context, so context is set whichever one the framework delivers,
     * before initViews and updatePayInfo use it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The caller's target fragment gets pay-type changes and success reports; a target of
            // another type is rethrown with a clearer message.
            payCallback = (PayCallback) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement PayCallback");
        }
        if (getArguments() != null) {
            redPacketInfo = getArguments().getParcelable("money_info");
            payInfo = getArguments().getParcelable("pay_info");
            fromTag = getArguments().getInt("from_tag");
            // The amount is taken once from redPacketInfo; it is shown in the header and passed to
            // every applyPay and verifyPay call.
            amount = redPacketInfo.redPacketAmount;
        }
        // Marks the next card-mode updatePayInfo as the first one, so it starts the countdown or
        // requests the first code.
        firstLoad = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rp_pay_has_pwd_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    protected View getTargetLayout() {
        return getView().findViewById(R.id.target_layout);
    }

    public PwdPayContract.Presenter<PwdPayContract.View> createPresenter() {
        return new PwdPayPresenter();
    }

    private void initViews(View view) {

        TextView moneyAmount = (TextView) view.findViewById(R.id.tv_pay_money_amount);
        pwdInput = (GridPasswordView) view.findViewById(R.id.et_pay_pwd);
        View layoutPay = view.findViewById(R.id.layout_pay);
        TextView tvSubtitle = (TextView) view.findViewById(R.id.tv_subtitle);
        // 102: change recharge, 101: transfer
        if (fromTag == 102) {
            tvSubtitle.setText(R.string.change_recharge);
        } else if (fromTag == 101) {
            tvSubtitle.setText(R.string.transfer_money);
        }
        payIcon = (ImageView) view.findViewById(R.id.iv_pay_icon);
        payTypeText = (TextView) view.findViewById(R.id.tv_pay_type_text);
        pwdTypeTitle = (TextView) view.findViewById(R.id.tv_pwd_type_title);
        forgetPwdButton = (Button) view.findViewById(R.id.btn_forget_pwd);
        resendButton = (Button) view.findViewById(R.id.btn_resend_code);
        ImageButton closeButton = (ImageButton) view.findViewById(R.id.ib_pay_closed);
        closeButton.setOnClickListener(this);
        layoutPay.setOnClickListener(this);
        forgetPwdButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);

        // Focus is requested through post so it runs after the view has been attached and laid
        // out, when the grid can take focus.
        pwdInput.post(new Runnable() {
            @Override
            public void run() {
                pwdInput.requestInputFocus();
            }
        });
        if (!TextUtils.isEmpty(amount)) {
            // For amount "12.5", Double.valueOf gives 12.5 and the formatted value follows the ￥
            // sign; a non-numeric amount throws NumberFormatException here.
            moneyAmount.setText(String.format("￥%s", formatMoney(Double.valueOf(amount))));
        }
        pwdInput.setOnPasswordChangedListener(new OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {

            }

            @Override
            public void onTextComplete(String psw) {
                // In card mode the finished input is the SMS code, checked with the amount;
                // otherwise it is the pay password, stored as its SHA-256 digest when the
                // preference asks for it and as plain text otherwise.
                if (payInfo.payType == 1) {
                    payInfo.smsCode = psw;
                    ((PwdPayContract.Presenter) presenter).verifyPay(payInfo, PasswordPayDialog.this.amount);
                } else {
                    if (RPPreferenceManager.getInstance().getSHA256()) {
                        redPacketInfo.payPwd = SHA256Util.SHA256(psw);
                    } else {
                        redPacketInfo.payPwd = psw;
                    }
                    if (fromTag == 101) {
                        ((PwdPayContract.Presenter) presenter).sendTransferPacket(redPacketInfo);
                    } else {
                        ((PwdPayContract.Presenter) presenter).sendRedPacket(redPacketInfo);
                    }

                }
                // Every verify and send result callback calls hideLoading, which ends the loading
                // state started here.
                hideKeyboard(pwdInput);
                showLoading();
            }
        });
        // The timer must exist before updatePayInfo, whose card branch reads its remaining time.
        resendTimer = new RetryCountDown(context, resendButton, context.getString(R.string.btn_str_resend));
        updatePayInfo(payInfo);
    }

    /**
     * Rebuilds the pay-type section for the given payInfo and keeps it as the current one; payType
     * values other than 0 and 1 only reset the title colour.
     */
    public void updatePayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
        pwdTypeTitle.setTextColor(ContextCompat.getColor(context, R.color.rp_text_grey));
        if (payInfo.payType == 0) {
            pwdInput.setPasswordVisibility(false);
            payIcon.setImageResource(R.drawable.rp_change_icon);
            payTypeText.setText(String.format(getResources().getString(R.string.my_change), payInfo.balance + ""));
            pwdTypeTitle.setText(getResources().getString(R.string.input_pay_pwd));
            forgetPwdButton.setText(getResources().getString(R.string.str_forget_pay_pwd));
            forgetPwdButton.setClickable(true);
            resendButton.setVisibility(View.GONE);
            forgetPwdButton.setVisibility(View.VISIBLE);
        } else if (payInfo.payType == 1) {
            phoneNo = payInfo.phoneNo;
            forgetPwdButton.setVisibility(View.GONE);
            resendButton.setVisibility(View.VISIBLE);
            pwdInput.setPasswordVisibility(true);
            payIcon.setImageResource(R.drawable.rp_jd_icon);
            payTypeText.setText(String.format(getResources().getString(R.string.jd_pay), payInfo.bankName, payInfo.cardSuffix));

            // Remaining countdown in whole seconds, for example 45000 ms gives 45.
            int remainingSeconds = (int) (resendTimer.getRemainingMillis() / 1000);
            // A number with no '*' is masked here and phoneMasked is set; a number that already
            // has '*' is shown as it is.
            if (!phoneNo.contains("*")) {
                phoneNo = ValidateUtils.maskPhoneNo(phoneNo);
                phoneMasked = true;
                // On the first load with an unmasked number no code is requested: only the
                // countdown starts, after 1 s, and bankCardId is cleared.
                if (firstLoad) {
                    handler.postDelayed(resendTimer, 1000);
                    resendButton.setClickable(false);
                    this.payInfo.bankCardId = "";
                    firstLoad = false;
                } else {
                    // For the same card a new code is requested only when the countdown is at 1 s
                    // or less or exactly at 60 s, so with 30 s left nothing is sent; a different
                    // card always requests one. Resend stays disabled until applyPaySuccess or
                    // applyPayError enables it again.
                    if (lastCardSuffix.equals(payInfo.cardSuffix)) {
                        if (remainingSeconds <= 1 || remainingSeconds == 60) {
                            ((PwdPayContract.Presenter) presenter).applyPay(payInfo, amount);
                        }
                        resendButton.setClickable(false);
                    } else {
                        ((PwdPayContract.Presenter) presenter).applyPay(payInfo, amount);
                        resendButton.setClickable(false);
                    }
                }
            } else {
                phoneMasked = false;
                // With an already masked number, the first load requests a code right away instead
                // of only starting the countdown.
                if (firstLoad) {
                    ((PwdPayContract.Presenter) presenter).applyPay(payInfo, amount);
                    resendButton.setClickable(false);
                    firstLoad = false;
                } else {
                    if (lastCardSuffix.equals(payInfo.cardSuffix)) {
                        if (remainingSeconds <= 1 || remainingSeconds == 60) {
                            ((PwdPayContract.Presenter) presenter).applyPay(payInfo, amount);
                        }
                        resendButton.setClickable(false);
                    } else {
                        ((PwdPayContract.Presenter) presenter).applyPay(payInfo, amount);
                        resendButton.setClickable(false);
                    }
                }
            }
            // Stored so the next call can tell whether the card changed.
            lastCardSuffix = this.payInfo.cardSuffix;
            // The title shows the masked number, so the user can see where the code went.
            pwdTypeTitle.setText(String.format(getResources().getString(R.string.input_sms_code), phoneNo));
        }
    }

    private void closeDialog() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Clicks that come too fast after the last one are dropped before any branch runs.
        if (FastClickUtil.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.ib_pay_closed) {
            hideKeyboard(pwdInput);
            closeDialog();
        }

        // The dialog is only hidden, not dismissed, so its timer, payInfo and lastCardSuffix
        // survive while the caller changes the pay type and then calls updatePayInfo.
        if (v.getId() == R.id.layout_pay) {
            payCallback.onChangePayType(redPacketInfo, payInfo);
            getDialog().hide();
        }

        // Opens RPBankCardActivity with bind_from_tag 4 and resets the title to the password
        // prompt.
        if (v.getId() == R.id.btn_forget_pwd) {
            pwdTypeTitle.setText(getResources().getString(R.string.input_pay_pwd));
            pwdTypeTitle.setTextColor(ContextCompat.getColor(context, R.color.rp_text_grey));
            Intent intent = new Intent(getActivity(), RPBankCardActivity.class);
            intent.putExtra("bind_from_tag", 4);
            startActivity(intent);
        }

        // Requests a fresh code and records the card, so a later updatePayInfo for the same card
        // follows the countdown rule instead of requesting again.
        if (v.getId() == R.id.btn_resend_code) {
            ((PwdPayContract.Presenter) presenter).applyPay(payInfo, amount);
            pwdTypeTitle.setText(String.format(getResources().getString(R.string.input_sms_code), phoneNo));
            pwdTypeTitle.setTextColor(ContextCompat.getColor(context, R.color.rp_text_grey));
            lastCardSuffix = payInfo.cardSuffix;
        }
    }

    @Override
    public void verifyPaySuccess(String tradeNo) {
        hideLoading();
        // updateSetting is called at most once per masked number, because the flag is cleared
        // here.
        if (phoneMasked) {
            ((PwdPayContract.Presenter) presenter).updateSetting();
            phoneMasked = false;
        }
        // A recharge reports only success; a payment records card as the recent pay type and hands
        // the trade number on with redPacketInfo.
        if (fromTag == 102) {
            //充值成功
            payCallback.onRechargeSuccess();
        } else {
            //支付成功
            RPPreferenceManager.getInstance().setRecentPayType(1);
            redPacketInfo.tradeNo = tradeNo;
            payCallback.onPayConfirmed(redPacketInfo);
        }
        closeDialog();
    }

    @Override
    public void verifyPayError(String errorCode, String msg) {
        hideLoading();
        pwdInput.clearPassword();
        // Tips type 7 with the server message; the dialog stays open with a cleared grid, so the
        // code can be entered again.
        PayTipsFragment tipsFragment = PayTipsFragment.newInstance(7, msg);
        if (getActivity() != null) {
            tipsFragment.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void applyPaySuccess(BankInfo bankInfo) {
        showToast(context.getString(R.string.str_send_sms_code));

        // The restart order matters: reset the timer, drop any pending post so two countdowns
        // cannot run at once, set 60000 ms, clear the label and post the first tick after 1 s.
        if (resendTimer != null) {
            resendTimer.reset();
            handler.removeCallbacks(resendTimer);
            resendTimer.setRemainingMillis(60 * 1000);
            resendButton.setText("");
            handler.postDelayed(resendTimer, 1000);
        }
        resendButton.setClickable(true);
    }

    @Override
    public void applyPayError(String errorCode, String msg) {
        // Restores the resend label and enables the button so the user can ask for a code again.
        resendButton.setText(R.string.str_resend);
        resendButton.setClickable(true);
        pwdInput.clearPassword();
        PayTipsFragment tipsFragment = PayTipsFragment.newInstance(7, msg);
        if (getActivity() != null) {
            tipsFragment.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Removes any pending countdown tick, so the timer does not keep updating the button after
        // the fragment is detached.
        if (resendTimer != null) {
            resendTimer.reset();
            handler.removeCallbacks(resendTimer);
        }
    }

    @Override
    public void showDeviceSmsDialog(String billRef, String phoneNo) {
        hideLoading();
        // The pay dialog is hidden while SmsCodeDialog is open. Setting this fragment as its target
        // lets SmsCodeDialog call back here.
        getDialog().hide();
        showToast(context.getString(R.string.str_send_sms_code));
        DialogFragment dialog = SmsCodeDialog.newInstance(billRef, phoneNo);
        dialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            dialog.show(obtainFragmentManager(getActivity()), "SmsDialog");
        }
    }

    @Override
    public void showPayPwdErrorDialog(int payStatus, String msg) {
        hideLoading();
        pwdInput.clearPassword();
        PayTipsFragment tipsFragment = PayTipsFragment.newInstance(payStatus, msg);
        // Setting this fragment as target lets the tips dialog call back into this fragment.
        tipsFragment.setTargetFragment(this, 0);
        if (getActivity() != null) {
            tipsFragment.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void sendPacketToChat(String redPacketId) {
        hideLoading();
        // With a resultCallback the packet id is added to redPacketInfo and reported; without one
        // the packet fields go back to the host activity as its result and the activity finishes.
        if (resultCallback != null) {
            redPacketInfo.redPacketId = redPacketId;
            resultCallback.onSuccess(redPacketInfo);
            this.dismiss();
        } else {
            Intent intent = new Intent();
            intent.putExtra("ID", redPacketId);
            intent.putExtra("money_greeting", redPacketInfo.redPacketGreeting);
            intent.putExtra("red_packet_type", redPacketInfo.groupMoneyType);
            intent.putExtra("money_receiver_id", redPacketInfo.toUserId);
            intent.putExtra("money_sender", redPacketInfo.fromNickName);
            intent.putExtra("is_money_msg", true);
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
    }

    @Override
    public void sendPacketError(int payStatus, String msg) {
        hideLoading();
        // Only status 11 dismisses the pay dialog before the tips appear; other statuses keep it
        // open with a cleared grid.
        if (payStatus == 11) {
            closeDialog();
        }
        pwdInput.clearPassword();
        PayTipsFragment tipsFragment = PayTipsFragment.newInstance(payStatus, msg);
        tipsFragment.setTargetFragment(this, 0);
        if (getActivity() != null) {
            tipsFragment.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void sendTransferToChat(String time) {
        hideLoading();

        // The transfer time, amount and receiver go back as the activity result, and the activity
        // finishes.
        Intent intent = new Intent();
        intent.putExtra("money_transfer_time", time);
        intent.putExtra("money_transfer_amount", redPacketInfo.redPacketAmount);
        intent.putExtra("money_transfer_receiver_id", redPacketInfo.toUserId);
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }


    @Override
    public void sendTransferError(int payStatus, String msg) {
        hideLoading();
        // Handled like sendPacketError: status 11 closes the pay dialog, and every status clears
        // the grid and shows the tips.
        if (payStatus == 11) {
            closeDialog();
        }
        pwdInput.clearPassword();
        PayTipsFragment tipsFragment = PayTipsFragment.newInstance(payStatus, msg);
        tipsFragment.setTargetFragment(this, 0);
        if (getActivity() != null) {
            tipsFragment.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void onSmsCodeConfirmed() {
        if (fromTag == 101) {
            ((PwdPayContract.Presenter) presenter).sendTransferPacket(redPacketInfo);
        } else {
            ((PwdPayContract.Presenter) presenter).sendRedPacket(redPacketInfo);
        }
    }
}
