/*
 * Runs a two-pass entry on one GridPasswordView. The first complete entry is stored in firstPwd
 * and the input is cleared, and the second entry is compared with it. On a match, the hash goes to
 * the presenter together with the payToken, which travels in the BankInfo's smsCode field. A
 * mismatch or a presenter error resets through back. The hosting RPBankCardActivity is told of
 * each step through setState, and success finishes it with RESULT_OK after updateSetting.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.contract.SetPayPwdContract;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketsdk.presenter.impl.SetPayPwdPresenter;
import com.ralnebex.redpacketsdk.utils.SHA256Util;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.gridpasswordview.GridPasswordView;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.ui.base.MvpActivity;

/**
 * Last step of the bind-card flow: the new pay password is entered twice, then set with the
 * payToken from the card verification. The host's state is 1 while entering and 2 while
 * confirming, when back returns to entering.
 */
public class SetPayPasswordFragment extends MvpActivity implements SetPayPwdContract.View {
    /**
     * Comes from the arguments and stays null when none were given.
     */
    private String payToken;
    private TextView tipView;
    private GridPasswordView pwdInput;
    /**
     * The first entry, or null while it is being entered.
     */
    private String firstPwd;

    public static SetPayPasswordFragment newInstance(String payToken) {
        SetPayPasswordFragment fragment = new SetPayPasswordFragment();
        Bundle args = new Bundle();
        args.putString("pay_token", payToken);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_set_pay_pwd;
    }

    @Override
    protected View getTargetLayout() {
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        if (getArguments() != null) {
            payToken = getArguments().getString("pay_token");
        }
        tipView = (TextView) rootView.findViewById(R.id.tv_set_pwd_tip);
        tipView.setText(R.string.set_pay_pwd_input);
        pwdInput = (GridPasswordView) rootView.findViewById(R.id.gpv_set_pay_pwd);
        // The entered digits are masked.
        pwdInput.setPasswordVisibility(false);
        pwdInput.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {

            }

            @Override
            public void onTextComplete(String psw) {
                // firstPwd also serves as the step flag: null means the first pass.
                if (firstPwd == null) {
                    // On to confirming.
                    firstPwd = psw;
                    pwdInput.clearPassword();
                    tipView.setText(R.string.set_pay_pwd_confirm);
                    ((RPBankCardActivity) getActivity()).setState(2);
                } else if (firstPwd.equals(psw)) {
                    // The password is always sent hashed: setting it switches the settings to
                    // SHA-256 (updateSetting).
                    BankInfo bankInfo = new BankInfo();
                    // The presenter takes the token in BankInfo's smsCode field.
                    bankInfo.smsCode = payToken;
                    bankInfo.payPassword = SHA256Util.SHA256(psw);
                    ((SetPayPwdContract.Presenter) presenter).setPayPwd(bankInfo);
                    // The keyboard goes down before the loading view covers the screen.
                    hideKeyboard();
                    showLoading();
                } else {
                    showToast(getString(R.string.set_pay_pwd_not_match));
                    // A mismatch restarts from the first entry, not only the confirmation.
                    back();
                }
            }
        });
        // Posted so that focus is requested after the current pass, once the view is attached and
        // laid out.
        pwdInput.post(new Runnable() {
            @Override
            public void run() {
                pwdInput.requestInputFocus();
            }
        });
    }

    /**
     * Back to entering the password from the start.
     */
    public void back() {
        // Clearing firstPwd is what sends onTextComplete back to the first pass.
        firstPwd = null;
        pwdInput.clearPassword();
        tipView.setText(R.string.set_pay_pwd_input);
        ((RPBankCardActivity) getActivity()).setState(1);
    }

    @Override
    public void onPayPwdError(String code, String msg) {
        hideLoading();
        // After a failure the user enters both passwords again.
        back();
        // SmsCodeDialog shows its errors with the same tips dialog and the same type 7.
        PayTipsFragment dialog = PayTipsFragment.newInstance(7, msg);
        // Skipped when the fragment is no longer attached, since showing needs the activity's
        // fragment manager.
        if (getActivity() != null) {
            dialog.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void toChangActivity() {
        // Loading is hidden first, then the settings are updated and the activity is finished.
        hideLoading();
        ((SetPayPwdContract.Presenter) presenter).updateSetting();
        showToast(getString(R.string.set_pay_pwd_success));
        // Callers that started the bind-card flow for a result wait for OK.
        getActivity().setResult(Activity.RESULT_OK);
        // Finishing the activity closes the whole bind-card flow, not only this step.
        getActivity().finish();
    }

    @Override
    public IBasePresenter createPresenter() {
        return new SetPayPwdPresenter();
    }
}
