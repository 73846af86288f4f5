/*
 * Verifies a one-time SMS code on a new device, with billRef tying the code to its request. The
 * target fragment, cast to SmsCodeDialogCallback in onCreate, is told once verifySmsCode succeeds.
 * A RetryCountDown posted on the handler drives the resend button. A resend asks the presenter for
 * a new code, replaces billRef and restarts the countdown, and onDestroyView stops it. Presenter
 * errors hide the loading view and show either a toast or the tips dialog.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.contract.DeviceVerifyContract;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketsdk.presenter.impl.DeviceVerifyPresenter;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.base.BaseDialogFragment;
import com.ralnebex.redpacketui.utils.RetryCountDown;
import com.ralnebex.redpacketui.utils.ValidateUtils;

/**
 * SMS check of a new device before paying. The code sent to phoneNo is verified together with
 * billRef; on success the target fragment is told and pays again.
 */
public class SmsCodeDialog extends BaseDialogFragment implements View.OnClickListener, DeviceVerifyContract.View {
    /**
     * Replaced on each successful resend, so confirm always sends the latest value.
     */
    private String billRef;
    private String phoneNo;
    private SmsCodeDialogCallback callback;
    private EditText codeInput;
    private RetryCountDown countdownTask;
    /**
     * Bound to the looper of the thread that creates the dialog; it runs the countdown ticks.
     */
    private Handler handler = new Handler();

    public interface SmsCodeDialogCallback {
        void onSmsCodeConfirmed();
    }

    public static SmsCodeDialog newInstance(String billRef, String phoneNo) {
        SmsCodeDialog dialog = new SmsCodeDialog();
        Bundle args = new Bundle();
        args.putString("bill_ref", billRef);
        args.putString("phone_no", phoneNo);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            billRef = getArguments().getString("bill_ref");
            phoneNo = getArguments().getString("phone_no");
        }
        try {
            // A null target fragment passes the cast and leaves callback null; only a target of
            // another type fails here.
            callback = (SmsCodeDialogCallback) getTargetFragment();
        } catch (ClassCastException e) {
            // Rethrown with the requirement as its message, so the failure shows as soon as the
            // dialog is created.
            throw new ClassCastException("Calling Fragment must implement SmsCodeDialogCallback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come before the content is set on the dialog's window, since window features cannot
        // be requested after that.
        initDialogWindow();
        return inflater.inflate(R.layout.rp_sms_code_dialog, container, false);
    }

    @Override
    protected View getTargetLayout() {
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView phoneView = (TextView) view.findViewById(R.id.tv_sms_phone);
        codeInput = (EditText) view.findViewById(R.id.et_sms_code);
        TextView resendButton = (TextView) view.findViewById(R.id.tv_sms_resend);
        final Button confirmButton = (Button) view.findViewById(R.id.btn_sms_confirm);
        // Only a masked form of the number is shown.
        phoneView.setText(String.format(getString(R.string.captcha_send_phone), ValidateUtils.maskPhoneNo(phoneNo)));
        // The code has just been sent, so the resend countdown starts at once.
        countdownTask = new RetryCountDown(context, resendButton, getString(R.string.str_resend));
        // RetryCountDown runs as a Runnable on this handler, with its first tick 1000 ms after the
        // view is created.
        handler.postDelayed(countdownTask, 1000);
        resendButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        view.findViewById(R.id.btn_sms_cancel).setOnClickListener(this);
        // Stays disabled until the watcher sees six characters.
        confirmButton.setEnabled(false);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // the confirm button is enabled only for a 6-digit code
                confirmButton.setEnabled(s.toString().length() == 6);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_sms_resend) {
            ((DeviceVerifyContract.Presenter) presenter).applySmsCode();
            // Covers the dialog until onApplySmsSuccess or onApplySmsError hides it.
            showLoading();
        } else if (id == R.id.btn_sms_confirm) {
            ((DeviceVerifyContract.Presenter) presenter).verifySmsCode(codeInput.getText().toString(), billRef);
            // The text is sent exactly as typed, together with the current billRef.
            hideKeyboard(codeInput);
            showLoading();
        } else if (id == R.id.btn_sms_cancel) {
            // Cancel closes the dialog without telling the callback.
            dismiss();
        }
    }

    @Override
    public void onApplySmsSuccess(String newBillRef) {
        hideLoading();
        // The new code only verifies with the billRef it was sent with.
        billRef = newBillRef;
        showToast(context.getString(R.string.str_send_sms_code));
        // Reset and removeCallbacks drop any pending tick, so only one countdown runs after the
        // new post.
        countdownTask.reset();
        handler.removeCallbacks(countdownTask);
        handler.postDelayed(countdownTask, 1000);
    }

    @Override
    public void onApplySmsError(String code, String msg) {
        hideLoading();
        // billRef is left unchanged, so a code already received can still be entered.
        showToast(msg);
    }

    @Override
    public void onVerifySmsSuccess() {
        hideLoading();
        // The host may dismiss this dialog itself in the callback; dismissing twice is harmless.
        callback.onSmsCodeConfirmed();
        dismiss();
    }

    @Override
    public void onVerifySmsError(String code, String msg) {
        hideLoading();
        // The dialog stays open with the typed code, so the user can correct it or resend.
        PayTipsFragment dialog = PayTipsFragment.newInstance(7, msg);
        if (getActivity() != null) {
            dialog.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown so the resend button is not updated after the dialog is gone.
        countdownTask.reset();
        handler.removeCallbacks(countdownTask);
    }

    @Override
    public IBasePresenter createPresenter() {
        // The base attaches it in onCreate, and the casts in onClick expect this type.
        return new DeviceVerifyPresenter();
    }
}
