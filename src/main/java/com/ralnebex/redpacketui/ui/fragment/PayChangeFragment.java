/*
 * Shows the payment confirmation dialog with the amount and the chosen pay method, where payType 0
 * is change balance, 3 is Alipay and 4 is WeChat Pay. The user can switch method, confirm or
 * close. Switching and confirming are reported to the target fragment through PayCallback. A
 * balance payment is confirmed at once. Alipay and WeChat first ask NoPwdPayPresenter for an
 * order, then start the matching helper, and report success only when that helper calls back. The
 * tradeNo from the order is kept in a field between the order step and the payment step, then
 * copied onto redPacketInfo before confirming.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.RPWxPayCallback;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.contract.NoPwdPayContract;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketsdk.presenter.impl.NoPwdPayPresenter;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.alipay.AliPayHelper;
import com.ralnebex.redpacketui.callback.PayCallback;
import com.ralnebex.redpacketui.ui.base.BaseDialogFragment;
import com.ralnebex.redpacketui.utils.FastClickUtil;
import com.ralnebex.redpacketui.wxpay.WxPayHelper;

import java.util.Map;

/**
 * 零钱支付界面
 */
public class PayChangeFragment extends BaseDialogFragment implements View.OnClickListener, RPWxPayCallback, NoPwdPayContract.View, AliPayHelper.AliPayCallback {
    /**
     * The target fragment set by the caller; it receives onChangePayType, showPayTips and
     * onPayConfirmed.
     */
    private PayCallback callback;
    private PayInfo payInfo;
    private RedPacketInfo redPacketInfo;
    /**
     * Stays 0 when the two-argument factory is used, because Bundle.getInt returns 0 for an absent
     * key; 101 relabels the amount as a transfer.
     */
    private int fromTag = 0;

    private TextView amountText;
    private TextView balanceText;
    private ImageView changeIcon;
    private TextView pwdTipText;

    private double balance;//零钱余额
    /**
     * Filled by the order-success callbacks and copied to redPacketInfo.tradeNo once the
     * third-party payment reports success.
     */
    private String tradeNo;


    /**
     * Stores no "from_tag", so onCreate reads fromTag as 0.
     */
    public static PayChangeFragment newInstance(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        PayChangeFragment fragment = new PayChangeFragment();
        Bundle args = new Bundle();
        args.putParcelable("money_info", redPacketInfo);
        args.putParcelable("pay_info", payInfo);
        fragment.setArguments(args);
        return fragment;
    }

    public static PayChangeFragment newInstance(RedPacketInfo redPacketInfo, PayInfo payInfo, int fromTag) {
        PayChangeFragment fragment = new PayChangeFragment();
        Bundle args = new Bundle();
        args.putParcelable("money_info", redPacketInfo);
        args.putParcelable("pay_info", payInfo);
        args.putInt("from_tag", fromTag);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A target fragment of another type makes the cast throw, and the message names
            // PayCallback; with no target fragment the cast gives null.
            callback = (PayCallback) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    "Calling Fragment must implement PayCallback");
        }

        if (getArguments() != null) {
            redPacketInfo = getArguments().getParcelable("money_info");
            payInfo = getArguments().getParcelable("pay_info");
            fromTag = getArguments().getInt("from_tag");
            // The balance is copied once from payInfo; updateView shows this copy, not a live
            // value.
            balance = payInfo.balance;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rp_pay_change_no_pwd_dialog, container, false);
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

    public NoPwdPayContract.Presenter<NoPwdPayContract.View> createNoPwdPresenter() {
        return new NoPwdPayPresenter();
    }

    private void initViews(View view) {
        amountText = (TextView) view.findViewById(R.id.tv_pay_money_amount);
        balanceText = (TextView) view.findViewById(R.id.tv_pay_change_balance);
        changeIcon = (ImageView) view.findViewById(R.id.iv_change_icon);
        pwdTipText = (TextView) view.findViewById(R.id.tv_pay_pwd_tip);
        View layout_pay_change = view.findViewById(R.id.layout_pay_change);
        layout_pay_change.setOnClickListener(this);
        View pay_closed = view.findViewById(R.id.ib_pay_closed);
        pay_closed.setOnClickListener(this);

        View btn_pay_no_pwd = view.findViewById(R.id.btn_pay_no_pwd);
        btn_pay_no_pwd.setOnClickListener(this);

        TextView redMoneyView = (TextView) view.findViewById(R.id.tv_red_money);
        // Only tag 101 changes the label; any other tag keeps the layout's default text.
        if (fromTag == 101) {
            redMoneyView.setText(R.string.transfer_money);
        }
        updateView();
    }

    /* 更新界面 */
    public void updateView() {

        if (!TextUtils.isEmpty(redPacketInfo.redPacketAmount)) {
            amountText.setText(String.format("\uffe5%s", formatMoney(Double.valueOf(redPacketInfo.redPacketAmount))));
        }

        //余额支付
        if (payInfo.payType == 0) {
            // The double is turned into text by string concatenation, so a balance of 12.5 is
            // shown as "12.5" inside the my_change template.
            balanceText.setText(String.format(getResources().getString(R.string.my_change),
                    balance + ""));
            changeIcon.setImageResource(R.drawable.rp_change_icon);

            // The password tip is hidden when the no-password prompt is pending, because
            // confirming will show that prompt instead.
            if (payInfo.isShowNoPwdPrompt) {
                pwdTipText.setVisibility(View.GONE);
            } else {
                pwdTipText.setVisibility(View.VISIBLE);
            }
        }

        if (payInfo.payType == 3) {
            balanceText.setText(getResources().getString(R.string.ali_pay));
            changeIcon.setImageResource(R.drawable.rp_alipay_icon);
            pwdTipText.setVisibility(View.GONE);
        }

        if (payInfo.payType == 4) {
            balanceText.setText(getResources().getString(R.string.wx_pay));
            changeIcon.setImageResource(R.drawable.rp_wxpay_icon);
            pwdTipText.setVisibility(View.GONE);
        }

    }

    private void dismissDialog() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Returns at once when FastClickUtil reports a fast click, so a burst of taps cannot start
        // the same action twice.
        if (FastClickUtil.isFastClick()) {
            return;
        }
        // 切换支付方式
        if (v.getId() == R.id.layout_pay_change) {
            // The current redPacketInfo and payInfo go back to the caller, which presents the
            // method choice; this dialog then closes.
            callback.onChangePayType(redPacketInfo, payInfo);
            dismissDialog();
        }
        if (v.getId() == R.id.btn_pay_no_pwd) {

            // When the no-password prompt is due for a balance payment, the caller is asked to
            // show tips with status 1, and the dialog is hidden instead of dismissed, so the
            // fragment and its dialog object stay alive.
            if (payInfo.isShowNoPwdPrompt && payInfo.payType == 0) {
                callback.showPayTips(1, payInfo);
                getDialog().hide();
            } else {
                // A balance payment needs no order, so it is confirmed and the dialog closes right
                // away.
                if (payInfo.payType == 0) {
                    callback.onPayConfirmed(redPacketInfo);
                    dismissDialog();
                }
                if (payInfo.payType == 3) {
                    // The loading view stays up until onAliPayOrderSuccess or onAliPayOrderError
                    // hides it.
                    showLoading();

                    ((NoPwdPayContract.Presenter) presenter).getAliPayOrderInfo(redPacketInfo.redPacketAmount);
                }
                if (payInfo.payType == 4) {
                    // The loading view stays up until onWxPayOrderSuccess or onWxPayOrderError
                    // hides it.
                    showLoading();
                    ((NoPwdPayContract.Presenter) presenter).getWxPayOrderInfo(redPacketInfo.redPacketAmount);
                }
            }

        }

        if (v.getId() == R.id.ib_pay_closed) {
            dismissDialog();
        }
    }

    /***************** ali pay **********************/

    @Override
    public void onAliPaySuccess() {
        // Records Alipay as the most recent pay type before the confirmation is passed on.
        RPPreferenceManager.getInstance().setRecentPayType(3);
        redPacketInfo.tradeNo = tradeNo;
        callback.onPayConfirmed(redPacketInfo);
        // dismissAllowingStateLoss lets the dialog close even if the payment result arrives after
        // the activity state was saved.
        dismissAllowingStateLoss();
    }

    /********************* wx pay *******************/

    @Override
    public void WxPaySuccess() {
        RPPreferenceManager.getInstance().setRecentPayType(4);
        redPacketInfo.tradeNo = tradeNo;
        callback.onPayConfirmed(redPacketInfo);
        dismissAllowingStateLoss();
    }

    @Override
    public void WxPayError(int errCode) {
        // Only -1 (failure) and -2 (user cancel) show a toast; any other code is ignored and the
        // dialog stays open.
        switch (errCode) {
            case -1:
                showToast(getString(R.string.rp_str_pay_failure));
                break;
            case -2:
                showToast(getString(R.string.rp_str_user_cancel));
                break;
        }
    }

    @Override
    public void onAliPayOrderSuccess(String orderStr, String tradeNo) {
        hideLoading();
        // The trade number is kept so onAliPaySuccess can attach it to redPacketInfo.
        this.tradeNo = tradeNo;
        AliPayHelper aliPay =
                new AliPayHelper(context, this);
        aliPay.pay(orderStr);
    }

    @Override
    public void onAliPayOrderError(String errorCode, String message) {
        hideLoading();
        showToast(message);
    }

    @Override
    public void onWxPayOrderSuccess(Map<String, String> orderParams, String tradeNo) {
        hideLoading();
        this.tradeNo = tradeNo;
        WxPayHelper wxPrePay = new WxPayHelper(context);
        // This fragment is registered as the WeChat callback before pay starts, so WxPaySuccess
        // and WxPayError are delivered here.
        RedPacket.getInstance().setWxPayCallback(this);
        wxPrePay.pay(orderParams);
    }

    @Override
    public void onWxPayOrderError(String errorCode, String message) {
        hideLoading();
        showToast(message);
    }

    /**
     * The presenter built here is the one onClick casts to NoPwdPayContract.Presenter.
     */
    @Override
    public IBasePresenter createPresenter() {
        return createNoPwdPresenter();
    }

}
