/*
 * Verifies the SMS code sent while binding a bank card and decides what to open next. initViews
 * reads the BankInfo and bind tag from the arguments and starts a resend countdown. The confirm
 * button is tied to the code length. Resend and confirm go to PhoneCaptchaPresenter, which answers
 * through startCountdown, toSetPayPwd or one of the error callbacks. On success the bind tag picks
 * between finishing the activity and moving on to SetPayPasswordFragment.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.contract.PhoneCaptchaContract;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketsdk.presenter.impl.PhoneCaptchaPresenter;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.ui.base.MvpActivity;
import com.ralnebex.redpacketui.utils.RetryCountDown;
import com.ralnebex.redpacketui.utils.ValidateUtils;

public class PhoneCaptchaFragment extends MvpActivity implements View.OnClickListener, PhoneCaptchaContract.View {
    private RetryCountDown countdownTask;
    private BankInfo bankInfo;
    private Button confirmButton;
    private EditText captchaInput;
    /**
     * The tag is used as is when the fragment has no arguments; newInstance always overwrites it.
     */
    private int bindFromTag = 5;
    private Handler handler = new Handler();

    public static PhoneCaptchaFragment newInstance(BankInfo bankInfo, int bindFromTag) {
        PhoneCaptchaFragment fragment = new PhoneCaptchaFragment();
        Bundle args = new Bundle();
        args.putParcelable("bank_card_info", bankInfo);
        args.putInt("bind_from_tag", bindFromTag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View getTargetLayout() {
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        if (getArguments() != null) {
            bankInfo = getArguments().getParcelable("bank_card_info");
            bindFromTag = getArguments().getInt("bind_from_tag");
        }
        TextView sentToPhoneText = (TextView) view.findViewById(R.id.tv_captcha_name);
        captchaInput = (EditText) view.findViewById(R.id.ed_input_captcha);
        TextView resendButton = (TextView) view.findViewById(R.id.tv_resend_captcha);
        confirmButton = (Button) view.findViewById(R.id.btn_captcha_confirm);
        countdownTask = new RetryCountDown(context, resendButton, getString(R.string.str_resend));
        // The countdown first runs one second after the screen is built.
        handler.postDelayed(countdownTask, 1000);
        sentToPhoneText.setText(String.format(getString(R.string.captcha_send_phone),
                ValidateUtils.maskPhoneNo(bankInfo.phoneNo)));
        confirmButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        view.findViewById(R.id.tv_not_receive_msg).setOnClickListener(this);
        confirmButton.setEnabled(false);
        captchaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // the confirm button is enabled only for a 6-digit code
                if (s.toString().length() == 6) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_phone_captcha;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_not_receive_msg) {
            // Shows a hint about missing SMS with type 100, only while the fragment is attached to
            // an activity.
            HintMessageDialog dialog = HintMessageDialog.newInstance(getString(R.string.msg_no_receive_captcha_hint),
                    100);
            if (getActivity() != null) {
                dialog.show(obtainFragmentManager(getActivity()), "HintMessageDialog");
            }

        }
        if (id == R.id.tv_resend_captcha) {
            ((PhoneCaptchaContract.Presenter) presenter).bindBankCard(bankInfo);
            showLoading();
        }
        if (id == R.id.btn_captcha_confirm) {
            // The typed code is stored on bankInfo, so the verify request carries it together with
            // the billRef from the last send.
            bankInfo.smsCode = captchaInput.getText().toString();
            ((PhoneCaptchaContract.Presenter) presenter).bindCardVerify(bankInfo);
            showLoading();
        }
    }

    @Override
    public void toSetPayPwd(String payToken) {
        hideLoading();
        hideKeyboard();
        ((PhoneCaptchaContract.Presenter) presenter).updateSetting();
        // Tags 7, 2 and 6 simply close the activity. Tag 5 also returns RESULT_OK with the
        // starting intent. Any other tag stays in RPBankCardActivity to set a pay password.
        if (bindFromTag == 7
                || bindFromTag == 2) {
            getActivity().finish();
        } else if (bindFromTag == 6) {
            getActivity().finish();
        } else if (bindFromTag == 5) {
            getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
            getActivity().finish();
        } else {
            ((RPBankCardActivity) getActivity()).setTitle(context.getString(R.string.title_set_pay_pwd));
            ((RPBankCardActivity) getActivity()).setState(1);
            // The fragment is added on top, not replaced, and gets the payToken from verification.
            getFragmentManager().beginTransaction().add(R.id.bc_fragment_container,
                    SetPayPasswordFragment.newInstance(payToken), "set_pay_password").commit();
        }
    }

    @Override
    public void onCardVerifyError(String status, String message) {
        hideLoading();
        // Status 7 makes PayTipsFragment show the server message with a single acknowledge button.
        PayTipsFragment dialog = PayTipsFragment.newInstance(7, message);
        if (getActivity() != null) {
            dialog.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void startCountdown(String billRef) {
        hideLoading();
        // The new billRef overwrites the old one, so the next confirm verifies against the most
        // recent SMS.
        bankInfo.billRef = billRef;
        showToast(context.getString(R.string.str_send_sms_code));
        if (countdownTask != null) {
            countdownTask.reset();
            // Pending runs are removed before posting again, so only one countdown is queued after
            // a resend.
            handler.removeCallbacks(countdownTask);
            handler.postDelayed(countdownTask, 1000);
        }
    }

    @Override
    public void onBindCardError(String status, String message) {
        hideLoading();
        PayTipsFragment dialog = PayTipsFragment.newInstance(7, message);
        if (getActivity() != null) {
            dialog.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (countdownTask != null) {
            // The countdown is reset when the fragment leaves its activity.
            countdownTask.reset();
        }
    }

    @Override
    public IBasePresenter createPresenter() {
        return createPhoneCaptchaPresenter();
    }

    public PhoneCaptchaContract.Presenter<PhoneCaptchaContract.View> createPhoneCaptchaPresenter() {
        return new PhoneCaptchaPresenter();
    }
}
