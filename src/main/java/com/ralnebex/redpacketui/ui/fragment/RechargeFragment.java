/*
 * Collects a recharge amount, checks it against the limit stored in RPPreferenceManager, and sends
 * it to the recharge presenter. The presenter answers through the view methods: showRechargeDialog
 * or refreshPayInfo opens a password pay dialog, showAddCardDialog and onChangePayType open a
 * PayChooseDialog, showPayTipDialog shows a tips fragment, and onRechargeSuccess leaves the screen
 * and asks the target fragment to refresh the balance. Each dialog gets this class as its target
 * fragment, and the chooser's back and select callbacks both end in updatePayDialog. That method
 * either dismisses the one stored rechargeDialog or shows it again. initViews must run before any
 * click, because it sets refreshCallback, amountInput and rechargeButton.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.contract.RechargeContract;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketsdk.presenter.impl.RechargePresenter;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.callback.PayCallback;
import com.ralnebex.redpacketui.callback.RechargeView;
import com.ralnebex.redpacketui.callback.RefreshCallback;
import com.ralnebex.redpacketui.callback.TextWatcherAdapter;
import com.ralnebex.redpacketui.ui.base.MvpActivity;
import com.ralnebex.redpacketui.utils.FastClickUtil;

/**
 * 充值页面，用于输入充值金额
 */

public class RechargeFragment extends MvpActivity implements View.OnClickListener,
        RechargeContract.View, RechargeView, PayCallback, PayChooseDialog.PayChooseDialogCallback {
    private static final String ADD_CARD_TAG = "addCardDialog";
    private Button rechargeButton;
    private EditText amountInput;
    /**
     * Holds the last password pay dialog built by showRechargeDialog. updatePayDialog reuses it
     * while its Dialog still exists instead of building a second one.
     */
    private PasswordPayDialog rechargeDialog;
    private RefreshCallback refreshCallback;

    /**
     * Targets are expected to call setTargetFragment before showing this fragment, because
     * initViews casts getTargetFragment() to RefreshCallback.
     */
    public static RechargeFragment newInstance() {
        return new RechargeFragment();
    }

    @Override
    protected View getTargetLayout() {
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        try {
            // A target that does not implement RefreshCallback fails here with a message naming
            // the needed interface, not later at refreshBalance.
            refreshCallback = (RefreshCallback) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement RefreshChangeCallback");
        }
        amountInput = rootView.findViewById(R.id.et_recharge_amount);
        // The hint uses the same stored maximum that onClick parses as the upper limit.
        amountInput.setHint(String.format(getString(R.string.single_limit), RPPreferenceManager.getInstance().getJDMaxChargeMoney()));
        rechargeButton = rootView.findViewById(R.id.btn_recharge);
        // The button starts disabled and is enabled by the first non-empty text. It stays enabled
        // if the text is cleared again, which is why onClick checks for empty input once more.
        rechargeButton.setEnabled(false);
        amountInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (s.length() >= 1 && !rechargeButton.isEnabled()) {
                    rechargeButton.setEnabled(true);
                }
            }
        });
        rootView.findViewById(R.id.btn_recharge).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_recharge;
    }

    @Override
    public void onClick(View view) {
        if (FastClickUtil.isFastClick()) return;
        // 输入充值金额最大值
        double maxMoney = Double.valueOf(RPPreferenceManager.getInstance().getJDMaxChargeMoney());
        if (view.getId() == R.id.btn_recharge) {
            // 充值金额校验
            if (TextUtils.isEmpty(amountInput.getText().toString())) {
                showToast(context.getString(R.string.recharge_money_not_null));
                return;
            }
            double amount;
            try {
                amount = Double.parseDouble(amountInput.getText().toString());
            } catch (NumberFormatException e) {
                // a decimal point alone
                showToast(context.getString(R.string.input_transfer_error));
                return;
            }
            // Inputs such as "0" or "0.00" parse to 0 and stop here.
            if (amount == 0) {
                showToast(context.getString(R.string.recharge_money_not_zero));
                return;
            }
            // The comparison is strict. With a maximum of 2000, "2000" passes and "2000.01" is
            // rejected.
            if (amount > maxMoney) {
                showToast(String.format(context.getString(R.string.recharge_money_limit), formatMoney(maxMoney)));
                return;
            }
            // The presenter gets the trimmed text, not the parsed double, so "12.50" is sent as
            // "12.50".
            String rechargeMoney = amountInput.getText().toString().trim();
            // 请求充值信息
            ((RechargeContract.Presenter) presenter).getRechargeInfo(rechargeMoney);
            hideKeyboard();
            // The loading view is hidden later by showRechargeDialog, showAddCardDialog,
            // showPayTipDialog or onRechargeCardError.
            showLoading();
        }
    }

    /**
     * createPresenter delegates here, so a subclass that overrides this method changes the
     * presenter used by onClick.
     */
    public RechargeContract.Presenter<RechargeContract.View> createRechargePresenter() {
        return new RechargePresenter();
    }

    @Override
    public IBasePresenter createPresenter() {
        return createRechargePresenter();
    }

    @Override
    public void onPayBackPressed(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        // Backing out of the chooser and picking a type both lead to updatePayDialog, so the
        // password dialog comes back either way.
        updatePayDialog(redPacketInfo, payInfo);
    }

    @Override
    public void onPayTypeSelected(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        updatePayDialog(redPacketInfo, payInfo);
    }

    @Override
    public void onPayConfirmed(RedPacketInfo redPacketInfo) {
        // Don't need to do anything
    }

    @Override
    public void refreshPayInfo(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        // 显示充值对话框
        showRechargeDialog(redPacketInfo, payInfo);
    }

    @Override
    public void onChangePayType(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        // The PayInfo object is changed in place before the chooser is built from it, so anyone
        // else holding this payInfo also sees these flags off.
        payInfo.isChangeSupported = false;
        payInfo.isAliPaySupported = false;
        payInfo.isWxPaySupported = false;
        DialogFragment chooseDialog = PayChooseDialog.newInstance(redPacketInfo, payInfo);
        // The target lets the chooser reach the PayChooseDialogCallback methods this class
        // implements.
        chooseDialog.setTargetFragment(this, 0);
        // The dialog is shown only while this is attached to an activity.
        if (getActivity() != null) {
            chooseDialog.show(obtainFragmentManager(getActivity()), "choosePayDialog");
        }
    }

    @Override
    public void onRechargeSuccess() {
        // First the back press leaves the recharge screen, then the toast is shown, then the
        // target fragment reloads its balance.
        getActivity().onBackPressed();
        showToast(context.getString(R.string.recharge_success));
        refreshCallback.refreshBalance();
    }

    @Override
    public void showPayTips(int payType, PayInfo payInfo) {
        // Don't need to do anything
    }

    @Override
    public void showPayTipDialog(int payStatus, PayInfo payInfo) {
        hideLoading();
        PayTipsFragment tipsFragment = PayTipsFragment.newInstance(payStatus, payInfo);
        if (getActivity() != null) {
            tipsFragment.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void showAddCardDialog(RedPacketInfo info, PayInfo payInfo) {
        hideLoading();
        // 充值未绑定银行卡时弹出添加银行卡对话框
        // The pay chooser lists the add-card row. As in onChangePayType, change, Alipay and
        // WeChat Pay are turned off for a recharge.
        payInfo.isChangeSupported = false;
        payInfo.isAliPaySupported = false;
        payInfo.isWxPaySupported = false;
        DialogFragment addCardDialog = PayChooseDialog.newInstance(info, payInfo);
        addCardDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            addCardDialog.show(obtainFragmentManager(getActivity()), ADD_CARD_TAG);
        }
    }

    @Override
    public void showRechargeDialog(RedPacketInfo info, PayInfo payInfo) {
        hideLoading();
        // Each call builds a new dialog and replaces the field, so updatePayDialog always works on
        // the latest one.
        rechargeDialog = PasswordPayDialog.newInstance(info, payInfo, 102);
        rechargeDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            rechargeDialog.show(obtainFragmentManager(getActivity()), "pwdPayDialog");
        }
    }

    @Override
    public void onRechargeCardError(String code, String msg) {
        hideLoading();
        showToast(msg);
    }

    /**
     * 刷新payDialog中的内容
     */
    private void updatePayDialog(RedPacketInfo info, PayInfo payInfo) {
        // payType 2 dismisses the password dialog. payType 1 shows it again and pushes the new
        // payInfo, or builds a fresh one when none exists or its Dialog is null. Any other value
        // does nothing.
        int payType = payInfo.payType;
        if (payType == 2) {
            if (rechargeDialog != null) {
                rechargeDialog.dismiss();
            }
        } else if (payType == 1) {
            if (rechargeDialog != null && rechargeDialog.getDialog() != null) {
                rechargeDialog.getDialog().show();
                rechargeDialog.updatePayInfo(payInfo);
            } else {
                showRechargeDialog(info, payInfo);
            }
        }
    }
}
