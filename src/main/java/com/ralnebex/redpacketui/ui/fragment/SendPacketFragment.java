/*
 * Runs the payment steps for sending a red packet and hands the result back to the hosting
 * activity. checkTokenAndPay gets a new token through the activity's RefreshTokenListener when
 * none is stored, then requestPayInfo asks the SendPacketContract presenter for pay info and
 * disables the pay button. The presenter's show callbacks clear loading, re-enable that button and
 * open a tips, pay-choice, password, no-password or SMS dialog aimed at this fragment. Dialog
 * callbacks send the packet or switch dialogs through dispatchPayDialog, and sendPacketToChat sets
 * the activity result and finishes it.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.RPCallback;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.contract.SendPacketContract;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketsdk.presenter.impl.SendPacketPresenter;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.callback.RefreshTokenListener;
import com.ralnebex.redpacketui.callback.PayCallback;
import com.ralnebex.redpacketui.callback.RechargeView;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.ui.base.MvpActivity;

public class SendPacketFragment extends MvpActivity implements
        View.OnClickListener,
        SendPacketContract.View,
        RechargeView, PayCallback,
        PayChooseDialog.PayChooseDialogCallback,
        SmsCodeDialog.SmsCodeDialogCallback,
        PayTipsFragment.OnRetryClickListener {

    /**
     * The packet being sent: onCreate replaces it from the arguments, onPayConfirmed replaces it
     * again, and sendPacketToChat and onSmsCodeConfirmed read it.
     */
    public RedPacketInfo redPacketInfo = new RedPacketInfo();
    /**
     * Goes up by one on each initViews call.
     */
    public int initCount;
    /**
     * loadLimits overwrites both default limits from preferences during initViews.
     */
    public double limit = 100; //最大限额
    public double minLimit = 0.01f; //最小限额
    public String[] greetings;

    private static final String KEY_MONEY_INFO = "money_info";
    private DialogFragment smsDialog;
    /**
     * The password and no-password dialogs are kept in fields, so dispatchPayDialog, onResume,
     * onCancel and onActivityResult can hide, re-show or update the same instance instead of
     * building a new one.
     */
    private PasswordPayDialog pwdDialog;
    private PayChangeFragment noPwdDialog;
    /**
     * Set before either payment dialog field is assigned, so code that checks a dialog field first
     * can then read payType and isShowNoPwdPrompt from it.
     */
    private PayInfo payInfo;
    private RefreshTokenListener refreshTokenListener;
    /**
     * Request code for the bank-card screen that onRetry starts and onActivityResult checks.
     */
    private int bankCardRequestCode = 0x01;
    private View popupView;
    private PopupWindow popupWindow;
    public View anchorView;
    public TextView popupMsgView;
    /**
     * Only disableButton sets this, and the presenter callbacks re-enable it, so a pay-info
     * request has to pass through disableButton first.
     */
    private Button payButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity has to implement RefreshTokenListener; if it does not, attaching fails
        // with a ClassCastException that names the activity.
        try {
            refreshTokenListener = (RefreshTokenListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement RefreshTokenListener");
        }
    }

    @Override
    protected View getTargetLayout() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // When arguments exist, the RedPacketInfo stored under KEY_MONEY_INFO replaces the
            // default instance.
            redPacketInfo = getArguments().getParcelable(KEY_MONEY_INFO);
        }

    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // Greetings stored in preferences win; if that array is empty, the greetings string-array
        // resource is used instead.
        if (RPPreferenceManager.getInstance().getGreetings().length == 0) {
            greetings = getResources().getStringArray(R.array.greetings);
        } else {
            greetings = RPPreferenceManager.getInstance().getGreetings();
        }
        initCount++;
        // Limits are read again from preferences on every initViews, so the field defaults never
        // outlast it.
        loadLimits();
        ((SendPacketContract.Presenter) presenter).sendStatistics();
    }

    @Override
    public void onClick(View v) {

    }

    public SendPacketContract.Presenter<SendPacketContract.View> buildPresenter() {
        return new SendPacketPresenter();
    }

    @Override
    public IBasePresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    public void onPayConfirmed(RedPacketInfo redPacketInfo) {
        // Kept so that onSmsCodeConfirmed and sendPacketToChat use the same packet that was sent.
        this.redPacketInfo = redPacketInfo;
        ((SendPacketContract.Presenter) presenter).sendRedPacket(redPacketInfo);
        showLoading();
    }

    @Override
    public void onRechargeSuccess() {

    }

    @Override
    public void showPayTipDialog(int type, PayInfo payInfo) {
        hideLoading();
        enableButton(payButton);
        PayTipsFragment dialog = PayTipsFragment.newInstance(type, payInfo);
        // With this fragment as target, the dialog can reach its callbacks through
        // getTargetFragment; like every dialog here, it is shown only while an activity is
        // attached.
        dialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            dialog.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void showAddCardPayDialog(RedPacketInfo redPacketInfo, PayInfo payInfo, int payType) {
        hideLoading();
        enableButton(payButton);
        DialogFragment dialog = PayChooseDialog.newInstance(redPacketInfo, payInfo);
        dialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            dialog.show(obtainFragmentManager(getActivity()), "addCardDialog");
        }
    }

    @Override
    public void showPwdDialog(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        hideLoading();
        enableButton(payButton);
        this.payInfo = payInfo;
        // The new dialog replaces the field, so later dispatchPayDialog and onResume calls act on
        // this instance.
        pwdDialog = PasswordPayDialog.newInstance(redPacketInfo, payInfo, 0);
        pwdDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            pwdDialog.show(obtainFragmentManager(getActivity()), "pwdPayDialog");
        }
    }

    @Override
    public void showNoPwdDialog(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        hideLoading();
        enableButton(payButton);
        this.payInfo = payInfo;
        noPwdDialog = PayChangeFragment.newInstance(redPacketInfo, payInfo);
        noPwdDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            noPwdDialog.show(obtainFragmentManager(getActivity()), "noPwdPayDialog");
        }
    }

    @Override
    public void showPayInfoError(String errorCode, String msg) {
        hideLoading();
        enableButton(payButton);
        showToast(msg);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the screen comes back, a visible password dialog is hidden again if the pay type is
        // 3 or 4, just as dispatchPayDialog hides it for those types.
        if (pwdDialog != null && pwdDialog.getDialog() != null
                && (payInfo.payType == 3 || payInfo.payType == 4) && pwdDialog.isVisible()) {
            pwdDialog.getDialog().hide();
        }
    }

    @Override
    public void showPayTips(int type, PayInfo payInfo) {
        this.payInfo = payInfo;
        hideLoading();
        enableButton(payButton);
        DialogFragment dialog = PayTipsFragment.newInstance(type, payInfo);
        dialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            dialog.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void sendPacketToChat(String packetId) {
        hideLoading();
        Intent data = new Intent();
        // Extras come from the redPacketInfo stored by onPayConfirmed, plus the packet id given to
        // this callback.
        data.putExtra("money_greeting", redPacketInfo.redPacketGreeting);
        data.putExtra("ID", packetId);
        data.putExtra("red_packet_type", redPacketInfo.groupMoneyType);
        data.putExtra("money_receiver_id", redPacketInfo.toUserId);
        data.putExtra("money_sender", redPacketInfo.fromNickName);
        data.putExtra("is_money_msg", true);
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    @Override
    public void sendTransferToChat(String packetId){}

    @Override
    public void sendPacketError(int code, String msg) {
        hideLoading();

        // Loading is cleared, and the error code and text are shown in a tips dialog aimed at this
        // fragment.
        DialogFragment dialog = PayTipsFragment.newInstance(code, msg);
        dialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            dialog.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void sendTransferError(int code, String msg){}

    public void initPopupWindow() {
        // The view and the window are each built once and reused; popupMsgView is assigned only
        // when the window is built, so initPopupWindow must run before its value is passed to
        // showPopup.
        if (popupView == null) {
            popupView = getActivity().getLayoutInflater().inflate(R.layout.rp_popup_layout, null);
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupMsgView = (TextView) popupView.findViewById(R.id.tv_popup_msg);
            popupWindow.setOutsideTouchable(false);
        }
    }

    public void showPopup(View anchor, TextView msgView, String msg) {
        msgView.setText(msg);
        int[] location = new int[2];
        // The popup spans the full width just below the anchor: an anchor whose top is 300 px down
        // the screen and 48 px tall gives y = 348. The text changes even when the popup is already
        // showing, but it is not moved then.
        anchor.getLocationOnScreen(location);
        int y = location[1] + anchor.getHeight();
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, 0, y);
        }
    }

    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onChangePayType(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        // A new pay-choice dialog, aimed at this fragment, is built for each request.
        DialogFragment dialog = PayChooseDialog.newInstance(redPacketInfo, payInfo);
        dialog.setTargetFragment(this, 0);
        if (!dialog.isAdded()) {
            if (getActivity() != null) {
                dialog.show(obtainFragmentManager(getActivity()), "choosePayDialog");
            }
        }
    }

    @Override
    public void onPayTypeSelected(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        // Picking a pay type and backing out of the choice both go through dispatchPayDialog with
        // the pay info the dialog returned.
        dispatchPayDialog(redPacketInfo, payInfo);
    }

    @Override
    public void onPayBackPressed(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        dispatchPayDialog(redPacketInfo, payInfo);
    }

    /**
     * Chooses which payment dialog to show from hasPwd and payType. An existing dialog whose
     * Dialog still exists is shown and refreshed, not rebuilt; otherwise showPwdDialog or
     * showNoPwdDialog makes one. With a password, type 2 dismisses both dialogs, 3 and 4 hide the
     * password dialog and use the no-password one, and 0 and 1 use the password dialog. Without
     * one, 0, 3 and 4 use the no-password dialog, 1 the password dialog, and 2 dismisses the
     * no-password one. Any other type changes no dialog but still records payInfo.
     */
    private void dispatchPayDialog(RedPacketInfo redPacketInfo, PayInfo payInfo) {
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
                // hide, unlike dismiss, keeps the password dialog alive, so a later switch to type
                // 0 or 1 can show it again with updatePayInfo.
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
        // The SMS dialog is closed first, then the stored packet is sent again with a loading
        // spinner, as in onPayConfirmed.
        if (smsDialog != null) {
            smsDialog.dismiss();
        }
        ((SendPacketContract.Presenter) presenter).sendRedPacket(redPacketInfo);
        showLoading();
    }

    @Override
    public void refreshPayInfo(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        // Builds a new password dialog with the refreshed info instead of updating the current
        // one.
        showPwdDialog(redPacketInfo, payInfo);
    }


    @Override
    public void showDeviceSmsDialog(String billRef, String phoneNo) {
        hideLoading();
        // Both payment dialogs are dismissed, so only the SMS dialog stays on screen.
        if (pwdDialog != null) {
            pwdDialog.dismiss();
        }
        if (noPwdDialog != null) {
            noPwdDialog.dismiss();
        }
        showToast(context.getString(R.string.str_send_sms_code));
        // Stored in the field so onSmsCodeConfirmed can dismiss it.
        smsDialog = SmsCodeDialog.newInstance(billRef, phoneNo);
        smsDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            smsDialog.show(obtainFragmentManager(getActivity()), "SmsDialog");
        }
    }

    @Override
    public void showPayPwdErrorDialog(int payStatus, String text) {
        hideLoading();
        // The password dialog is closed before the error is shown in a tips dialog.
        if (pwdDialog != null) {
            pwdDialog.dismiss();
        }
        DialogFragment dialog = PayTipsFragment.newInstance(payStatus, text);
        dialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            dialog.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The popup is closed on detach so it does not stay on screen once the fragment has left,
        // and then the presenter is released.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        detachPresenter();
    }

    @Override
    public void onCancel() {
        // After a cancel, the no-password dialog is shown again only if it still exists, payInfo
        // asks for the no-password prompt and the pay type is 0.
        if (noPwdDialog != null && noPwdDialog.getDialog() != null) {
            if (payInfo.isShowNoPwdPrompt) {
                if (payInfo.payType == 0) {
                    noPwdDialog.getDialog().show();
                }
            }
        }
    }

    @Override
    public void onRetry() {
        Intent intent = new Intent(getActivity(), RPBankCardActivity.class);
        // The activity is started from this fragment, so its result returns to this fragment's
        // onActivityResult with bankCardRequestCode.
        intent.putExtra("bind_from_tag", 3);
        startActivityForResult(intent, bankCardRequestCode);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a card is bound, the no-password dialog is dismissed under the same conditions
        // onCancel uses to show it again.
        if (noPwdDialog != null && noPwdDialog.getDialog() != null) {
            if (requestCode == bankCardRequestCode) {
                if (resultCode == Activity.RESULT_OK) {
                    if (payInfo.isShowNoPwdPrompt) {
                        if (payInfo.payType == 0) {
                            noPwdDialog.getDialog().dismiss();
                        }
                    }
                }
            }
        }
    }

    public void loadLimits() {
        // Preference values are strings parsed with Double.valueOf, which throws when one is not a
        // number.
        limit = Double.valueOf(RPPreferenceManager.getInstance().getLimit());
        minLimit = Double.valueOf(RPPreferenceManager.getInstance().getMinLimit());
    }

    //小数位数
    public int countDecimalDigits(String str) {
        // A zero value returns the whole length, so "0.00" gives 4. Otherwise Integer.parseInt
        // needs plain integer text and throws for anything else; leading zeros are what get
        // counted, so "007" gives 3 - 1 = 2.
        double value = Double.valueOf(str);
        if (value == 0) {
            return str.length();
        } else {
            int i = Integer.parseInt(str);
            String s = String.valueOf(i);
            return str.length() - s.length();
        }
    }

    public void enableButton(Button button) {
        button.setEnabled(true);
    }

    public void disableButton(Button button) {
        // Keeps the button so the presenter callbacks can re-enable it later through
        // enableButton(payButton).
        payButton = button;
        button.setEnabled(false);
    }

    public void checkTokenAndPay(RedPacketInfo redPacketInfo, Button button) {
        String token = RPPreferenceManager.getInstance().getRPToken();
        // With no token, a new one is requested first. On error the spinner is cleared, the
        // message shown and the button re-enabled; on success the flow goes on as if a token had
        // been present.
        if (TextUtils.isEmpty(token)) {
            showLoading();
            refreshTokenListener.refreshToken(new RPCallback() {
                @Override
                public void onSuccess() {
                    requestPayInfo(redPacketInfo, button);
                }

                @Override
                public void onError(String code, String msg) {
                    hideLoading();
                    showToast(msg);
                    enableButton(button);
                }
            });
        } else {
            requestPayInfo(redPacketInfo, button);
        }
    }

    /**
     * Disables the button and shows loading while the presenter fetches pay info; the show
     * callbacks re-enable it through payButton.
     */
    private void requestPayInfo(RedPacketInfo redPacketInfo, Button button) {
        ((SendPacketContract.Presenter) presenter).getPayInfo(redPacketInfo);
        disableButton(button);
        showLoading();
    }
}
