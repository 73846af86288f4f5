/*
 * Collects a transfer amount for one recipient, checks it as it is typed against limits read from
 * RPPreferenceManager, and drives payment through a SendPacketPresenter and a chain of dialogs.
 * The text watcher turns the transfer button on or off and shows a tip popup under the title bar.
 * A click stores the amount in redPacketInfo and asks the presenter for transfer info. The
 * presenter answers through the View callbacks, which open password, no-password, pay-choose, SMS
 * or tips dialogs targeted at this fragment; those dialogs call back to confirm payment, switch
 * pay type or retry. payInfo, pwdDialog and noPwdDialog are shared across these callbacks, so an
 * existing dialog window is shown again and updated rather than rebuilt.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.contract.SendPacketContract;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketsdk.presenter.impl.SendPacketPresenter;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.callback.PayCallback;
import com.ralnebex.redpacketui.callback.RechargeView;
import com.ralnebex.redpacketui.netstatus.NetworkStatus;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.ui.base.MvpActivity;
import com.ralnebex.redpacketui.utils.AvatarTransformation;
import com.ralnebex.redpacketui.utils.FastClickUtil;

public class TransferFragment extends MvpActivity implements View.OnClickListener,
        SendPacketContract.View, RechargeView, PayCallback, PayChooseDialog.PayChooseDialogCallback,
        SmsCodeDialog.SmsCodeDialogCallback, PayTipsFragment.OnRetryClickListener {

    private EditText amountInput;
    private Button transferButton;
    /**
     * Replaced by the "money_info" argument in onCreate and by the info handed to onPayConfirmed;
     * its redPacketAmount is overwritten on each accepted click.
     */
    private RedPacketInfo redPacketInfo = new RedPacketInfo();
    private String amount;
    /**
     * Created once in initPopup and positioned under titleBar by showTips; onDetach dismisses it.
     */
    private PopupWindow tipsPopup;
    private DialogFragment smsDialog;
    private TextView messageText;
    /**
     * Both limits start at these defaults and are overwritten from preferences by
     * loadTransferLimits before any input is checked.
     */
    private double maxAmount = 200;
    private double minAmount = 0.01f;
    private View popupView;
    private View titleBar;
    private PasswordPayDialog pwdDialog;
    private PayChangeFragment noPwdDialog;
    /**
     * Last pay info received from a dialog or the presenter; onResume, onCancel and
     * onActivityResult read its payType and isShowNoPwdPrompt.
     */
    private PayInfo payInfo;
    /**
     * Passed to startActivityForResult in onRetry and matched in onActivityResult.
     */
    private int bankCardRequestCode = 1;

    /**
     * The "money_info" key must match the one onCreate reads back.
     */
    public static TransferFragment newInstance(RedPacketInfo redPacketInfo) {
        TransferFragment fragment = new TransferFragment();
        Bundle args = new Bundle();
        args.putParcelable("money_info", redPacketInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View getTargetLayout() {
        return getView().findViewById(R.id.ll_transfer_target);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the empty RedPacketInfo from the field stays; a bundle lacking
        // "money_info" yields null, which initViews and onClick check for.
        if (getArguments() != null) {
            redPacketInfo  = getArguments().getParcelable("money_info");
        }
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        // Loaded before the watcher is attached, and again before every text change, so the first
        // check and any later preference change both use current limits.
        loadTransferLimits();
        transferButton = root.findViewById(R.id.btn_transfer_money);
        transferButton.setOnClickListener(this);
        transferButton.setEnabled(false);
        TextView name = root.findViewById(R.id.tv_transfer_name);
        ImageView avatar = root.findViewById(R.id.iv_transfer_icon);
        if (redPacketInfo != null) {
            if (!TextUtils.isEmpty(redPacketInfo.toAvatarUrl)) {
                Glide.with(context).load(redPacketInfo.toAvatarUrl)
                        .error(R.drawable.rp_avatar)
                        .placeholder(R.drawable.rp_avatar)
                        .transform(new AvatarTransformation(context))
                        .into(avatar);
            }
            if (!TextUtils.isEmpty(redPacketInfo.toNickName)) {
                name.setText(redPacketInfo.toNickName);
            }
        }

        amountInput = root.findViewById(R.id.et_transfer_money);
        // Looked up in the host activity, not in root; it anchors the tip popup.
        titleBar = getActivity().findViewById(R.id.transfer_title_bar);
        // Must run before any text change, because showTips writes into messageText, which
        // initPopup finds inside the popup view.
        initPopup();
        amountInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                loadTransferLimits();
            }

            public void onTextChanged(CharSequence amountText, int start, int before, int count) {
                // Clearing the field also removes any tip left over from an earlier invalid value.
                if (amountText.length() == 0) {
                    transferButton.setEnabled(false);
                    dismissTips();
                    return;
                }
                // A lone "." cannot be parsed as an amount yet, so the button is turned off
                // without a tip.
                if (amountText.length() == 1 && amountText.toString().indexOf(".") == 0) {
                    transferButton.setEnabled(false);
                    return;
                }
                try {
                    double amount = Double.valueOf(amountText.toString());
                    // A zero value only shows a tip once it reads "0.00", ".00" or is 8 characters
                    // long, so typing "0" and "0.0" on the way to "0.05" stays silent.
                    if (amount == 0f) {
                        transferButton.setEnabled(false);
                        if (amountText.toString().equals("0.00") || amountText.toString().equals(".00") || amountText.length() == 8) {
                            showTips(titleBar, messageText, context.getString(R.string.input_transfer_error));
                        }
                        return;
                    }
                    if (amount > 0) {
                        // With minAmount 0.01, "0.001" would land here, but afterTextChanged trims
                        // the third decimal and the watcher runs again on "0.00".
                        if (amount < minAmount) {
                            transferButton.setEnabled(false);
                            showTips(titleBar, messageText, context.getString(R.string.input_transfer_error));
                            return;
                        }
                        // With maxAmount 200, "250" turns the button off and shows the limit text
                        // built from formatAmount(200).
                        if (amount > maxAmount) {
                            transferButton.setEnabled(false);
                            String amountMax = String.format(context.getString(R.string.input_transfer_limited), formatAmount(maxAmount));
                            showTips(titleBar, messageText, amountMax);
                            return;
                        }
                    }
                    transferButton.setEnabled(true);
                    dismissTips();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }

            // Caps the fraction at two digits by deleting the character just after the second
            // decimal digit: "12.345" has pos 2 and 3 digits after it, so index 5 goes and "12.34"
            // remains. Each delete runs the watcher again, so a pasted "12.3456" is trimmed one
            // character per pass.
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                int pos = text.indexOf(".");
                // A leading dot counts digits from index 0: ".123" loses index 3 and becomes
                // ".12".
                if (pos == 0) {
                    int sub = 2;
                    if ((text.length() - 1) > sub) {
                        s.delete(pos + sub + 1, pos + sub + 2);
                    }
                }
                if (pos <= 0) {
                    return;
                }
                int sub = 2;
                if (text.length() - pos - 1 > sub) {
                    s.delete(pos + sub + 1, pos + sub + 2);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_transfer_packet;
    }

    public SendPacketContract.Presenter<SendPacketContract.View> createPresenter() {
        return new SendPacketPresenter();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_transfer_money) {
            // Drops taps that FastClickUtil reports as too close together, so one transfer is not
            // requested twice.
            if (FastClickUtil.isFastClick()) {
                return;
            }
            hideKeyboard();
            amount = this.amountInput.getText().toString().trim();
            // Turns ".5" into "0.5" before it is validated and stored.
            if (amount.indexOf(".") == 0) {
                amount = amount.replace(".", "0.");
            }
            // 不合理的金额，金额不可用
            if (checkAmount()) {
                return;
            }
            if (redPacketInfo == null) {
                throw new IllegalArgumentException("RedPacketInfo can not be null");
            }
            redPacketInfo.redPacketAmount = amount;
            ((SendPacketContract.Presenter) presenter).getTransferInfo(redPacketInfo);
            // The presenter is called whether or not the network is up; the loading state and the
            // disabled button are undone by whichever View callback answers.
            if (NetworkStatus.isNetworkAvailable(context)) {
                showLoading();
                transferButton.setEnabled(false);
            }
        }
    }

    /**
     * Returns true when the amount must be rejected, after showing a tip: empty, zero or negative,
     * or above maxAmount. Here the limit is shown as maxAmount + "", so 200 appears as "200.0",
     * unlike the watcher's formatted value.
     */
    private boolean checkAmount() {
        if (TextUtils.isEmpty(amount)) {
            showTips(titleBar, messageText, context.getString(R.string.input_transfer_amount));
            return true;
        }
        if (Double.valueOf(amount) <= 0) {
            showTips(titleBar, messageText, context.getString(R.string.input_transfer_error));
            return true;
        }
        if (Double.valueOf(amount) > maxAmount) {
            String content = String.format(context.getResources().getString(R.string.input_transfer_limited), maxAmount + "");
            showTips(titleBar, messageText, content);
            return true;
        }
        return false;
    }

    @Override
    public void sendPacketToChat(String redPacketId) {
    }

    @Override
    public void sendPacketError(int code, String error) {
        // the device SMS's refusals (types 7 and 12) arrive here on a transfer too
        sendTransferError(code, error);
    }

    /**
     * Hands the transfer time, the amount and the receiver id back to the host activity as
     * RESULT_OK and finishes it.
     */
    @Override
    public void sendTransferToChat(String time) {
        hideLoading();
        Intent intent =  new Intent();
        intent.putExtra("money_transfer_time", time);
        intent.putExtra("money_transfer_amount", redPacketInfo.redPacketAmount);
        intent.putExtra("money_transfer_receiver_id", redPacketInfo.toUserId);
        // Skipped when the fragment is no longer attached, as are all the dialog shows below.
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public void sendTransferError(int code, String error) {
        hideLoading();
        PayTipsFragment tipsFragment = PayTipsFragment.newInstance(code, error);
        // Targets this fragment, which implements the retry listener that leads to onRetry.
        tipsFragment.setTargetFragment(this, 0);
        if (getActivity() != null) {
            tipsFragment.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }

    /**
     * Like sendTransferError, but turns the button back on so the user can try again.
     */
    @Override
    public void showPayTipDialog(int payStatus, PayInfo info) {
        hideLoading();
        transferButton.setEnabled(true);
        PayTipsFragment tipsFragment = PayTipsFragment.newInstance(payStatus, info);
        tipsFragment.setTargetFragment(this, 0);
        if (getActivity() != null) {
            tipsFragment.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void showAddCardPayDialog(RedPacketInfo redPacketInfo, PayInfo payInfo, int errorCode) {
        hideLoading();
        transferButton.setEnabled(true);
        // Pay-type choices made in this dialog come back through onPayTypeSelected or
        // onPayBackPressed.
        DialogFragment dialog = PayChooseDialog.newInstance(redPacketInfo, payInfo);
        dialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            dialog.show(obtainFragmentManager(getActivity()), "addCardDialog");
        }
    }

    /**
     * Keeps both the dialog and payInfo in fields so dispatchPayType, onResume and
     * showDeviceSmsDialog can later hide, show or dismiss the same instance.
     */
    @Override
    public void showPwdDialog(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        hideLoading();
        transferButton.setEnabled(true);
        this.payInfo = payInfo;
        pwdDialog = PasswordPayDialog.newInstance(redPacketInfo, payInfo, 101);
        pwdDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            pwdDialog.show(obtainFragmentManager(getActivity()), "pwdPayDialog");
        }
    }

    /**
     * Stores the dialog so dispatchPayType can show its window again with updateView instead of
     * creating another.
     */
    @Override
    public void showNoPwdDialog(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        hideLoading();
        transferButton.setEnabled(true);
        this.payInfo = payInfo;
        noPwdDialog = PayChangeFragment.newInstance(redPacketInfo, payInfo, 101);
        noPwdDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            noPwdDialog.show(obtainFragmentManager(getActivity()), "noPwdPayDialog");
        }
    }

    @Override
    public void showPayInfoError(String code, String error) {
        hideLoading();
        transferButton.setEnabled(true);
        showToast(error);
    }

    /**
     * Both payment dialogs are closed before the SMS dialog opens; a confirmed code returns
     * through onSmsCodeConfirmed, which sends the transfer again.
     */
    @Override
    public void showDeviceSmsDialog(String billRef, String phoneNo) {
        hideLoading();
        if (pwdDialog != null)
            pwdDialog.dismiss();
        if (noPwdDialog != null)
            noPwdDialog.dismiss();
        showToast(context.getString(R.string.str_send_sms_code));
        smsDialog = SmsCodeDialog.newInstance(billRef, phoneNo);
        smsDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            smsDialog.show(obtainFragmentManager(getActivity()), "SmsDialog");
        }
    }

    /**
     * Only the password dialog is dismissed, and the transfer button is left as it was.
     */
    @Override
    public void showPayPwdErrorDialog(int payStatus, String errorMessage) {
        hideLoading();
        if (pwdDialog != null)
            pwdDialog.dismiss();
        PayTipsFragment tipsFragment = PayTipsFragment.newInstance(payStatus, errorMessage);
        tipsFragment.setTargetFragment(this, 0);
        if (getActivity() != null) {
            tipsFragment.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pwdDialog != null && pwdDialog.getDialog() != null) {
            // With payType 3 the visible password dialog's window is hidden, not dismissed, so
            // dispatchPayType can show it again later.
            if (payInfo.payType == 3 && pwdDialog.isVisible()) {
                pwdDialog.getDialog().hide();
            }
        }
    }

    /**
     * Both null checks make repeated calls reuse the same view and popup.
     */
    private void initPopup() {
        if (popupView == null)
            popupView = getActivity().getLayoutInflater().inflate(R.layout.rp_popup_transfer, null);

        if (tipsPopup == null) {
            tipsPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            messageText = popupView.findViewById(R.id.tv_transfer_msg);
            // 转账不需要点击外边去掉提示条
            tipsPopup.setOutsideTouchable(false);
        }
    }

    // 在锚点视图下方显示提示条
    private void showTips(View anchor, TextView msgView, String msg) {
        // The text is always replaced, but an already showing popup is not moved. y is the
        // anchor's screen top plus its height: a top of 72 and a height of 48 place the popup at
        // 120.
        msgView.setText(msg);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int y = location[1] + anchor.getHeight();
        if (tipsPopup != null && !tipsPopup.isShowing()) {
            tipsPopup.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, 0, y);
        }
    }

    private void dismissTips() {
        if (tipsPopup != null && tipsPopup.isShowing()) {
            tipsPopup.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dismissed so the popup window does not outlive the fragment's attachment.
        if (tipsPopup != null) {
            tipsPopup.dismiss();
        }
    }

    /**
     * Both preference values are parsed with Double.valueOf, so a value that is not a number
     * throws NumberFormatException.
     */
    private void loadTransferLimits() {
        maxAmount = Double.valueOf(RPPreferenceManager.getInstance().getMaxTransferMoney());
        minAmount = Double.valueOf(RPPreferenceManager.getInstance().getMinTransferMoney());
    }

    @Override
    public void onPayConfirmed(RedPacketInfo redPacketInfo) {
        this.redPacketInfo = redPacketInfo;
        ((SendPacketContract.Presenter) presenter).sendTransferPacket(redPacketInfo);
        showLoading();
    }

    @Override
    public void showPayTips(int payStatus, PayInfo payInfo) {
        // Unlike showPayTipDialog, this also stores payInfo for later reads in onResume, onCancel
        // and onActivityResult.
        this.payInfo = payInfo;
        hideLoading();
        transferButton.setEnabled(true);
        PayTipsFragment tipsFragment = PayTipsFragment.newInstance(payStatus, payInfo);
        tipsFragment.setTargetFragment(this, 0);
        if (getActivity() != null) {
            tipsFragment.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void onChangePayType(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        DialogFragment dialog = PayChooseDialog.newInstance(redPacketInfo, payInfo);
        dialog.setTargetFragment(this, 0);
        if (!dialog.isAdded()) {
            if (getActivity() != null)
                dialog.show(obtainFragmentManager(getActivity()), "choosePayDialog");
        }
    }

    /**
     * Choosing a pay type and backing out of the chooser lead to the same dispatch.
     */
    @Override
    public void onPayTypeSelected(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        dispatchPayType(redPacketInfo, payInfo);
    }

    @Override
    public void onPayBackPressed(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        dispatchPayType(redPacketInfo, payInfo);
    }

    /**
     * Branches on hasPwd, then on payType. With a password: 2 dismisses both dialogs, 3 or 4 hides
     * the password window and shows the no-password dialog, 0 or 1 shows the password dialog.
     * Without one: 0, 3 or 4 show the no-password dialog, 1 the password dialog, 2 dismisses the
     * no-password dialog. Any other payType does nothing. An existing window is shown again and
     * refreshed; otherwise the show method creates a dialog.
     */
    private void dispatchPayType(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        int payType = payInfo.payType;
        this.payInfo = payInfo;
        if (payInfo.hasPwd) {
            if (payType == 2) {
                if (pwdDialog != null) {
                    pwdDialog.dismiss();
                }
                if (noPwdDialog != null) {
                    noPwdDialog.dismiss();
                }

            } else if (payType == 3 || payType == 4) {
                if (pwdDialog != null && pwdDialog.getDialog() != null) {
                    pwdDialog.getDialog().hide();
                }
                if (noPwdDialog != null && noPwdDialog.getDialog() != null) {
                    noPwdDialog.getDialog().show();
                    noPwdDialog.updateView();
                } else {
                    showNoPwdDialog(redPacketInfo, payInfo);
                }
            } else if (payType == 0 || payType == 1) {
                if (pwdDialog != null && pwdDialog.getDialog() != null) {
                    pwdDialog.getDialog().show();
                    pwdDialog.updatePayInfo(payInfo);
                } else {
                    showPwdDialog(redPacketInfo, payInfo);
                }
            }
        } else {
            if (payType == 0) {
                if (noPwdDialog != null && noPwdDialog.getDialog() != null) {
                    noPwdDialog.getDialog().show();
                    noPwdDialog.updateView();
                } else {
                    showNoPwdDialog(redPacketInfo, payInfo);
                }
            } else if (payType == 1) {
                if (pwdDialog != null && pwdDialog.getDialog() != null) {
                    pwdDialog.getDialog().show();
                    pwdDialog.updatePayInfo(payInfo);
                } else {
                    showPwdDialog(redPacketInfo, payInfo);
                }
            } else if (payType == 2) {
                if (noPwdDialog != null) {
                    noPwdDialog.dismiss();
                }
            } else if (payType == 3 || payType == 4) {
                if (noPwdDialog != null && noPwdDialog.getDialog() != null) {
                    noPwdDialog.getDialog().show();
                    noPwdDialog.updateView();
                } else {
                    showNoPwdDialog(redPacketInfo, payInfo);
                }
            }
        }
    }

    @Override
    public void onSmsCodeConfirmed() {
        if (smsDialog != null)
            smsDialog.dismiss();
        ((SendPacketContract.Presenter) presenter).sendTransferPacket(redPacketInfo);
        showLoading();
    }

    @Override
    public void refreshPayInfo(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        showPwdDialog(redPacketInfo, payInfo);
    }

    @Override
    public void onRechargeSuccess() {
    }

    @Override
    public void onCancel() {
        if (noPwdDialog != null && noPwdDialog.getDialog() != null) {
            if (payInfo.isShowNoPwdPrompt && payInfo.payType == 0) {
                noPwdDialog.getDialog().show();
            }
        }
    }

    @Override
    public void onRetry() {
        Intent intent = new Intent(getActivity(), RPBankCardActivity.class);
        intent.putExtra("bind_from_tag", 3);
        startActivityForResult(intent, bankCardRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a card is bound (RESULT_OK), the no-password dialog is closed under the same
        // prompt flag and payType 0 test used in onCancel.
        if (noPwdDialog != null && noPwdDialog.getDialog() != null) {
            if (requestCode == bankCardRequestCode && resultCode == Activity.RESULT_OK) {
                if (payInfo.isShowNoPwdPrompt && payInfo.payType == 0) {
                    noPwdDialog.getDialog().dismiss();
                }
            }
        }
    }
}
