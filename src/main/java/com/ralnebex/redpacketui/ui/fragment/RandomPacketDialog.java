/*
 * Offers a fixed-amount red packet with a preset amount and greeting, lets the user shuffle among
 * presets, and runs the payment through a SendPacketContract presenter. onCreate reads the packet
 * and token from the arguments, onViewCreated binds the views and initializes the token, and only
 * a successful token shows the presets and the send button. Sending copies the shown amount and
 * greeting into packetInfo and asks the presenter for pay info. The presenter's callbacks then
 * open password, no-password, add-card, SMS or tip dialogs, each targeting this fragment, and
 * payCallback receives the final packet. payInfo, pwdDialog and noPwdDialog are shared across
 * these callbacks so that dispatchPayDialog can show a hidden dialog again instead of building a
 * new one.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralnebex.redpacketsdk.RPTokenCallback;
import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.contract.SendPacketContract;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketsdk.presenter.impl.SendPacketPresenter;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.callback.PayCallback;
import com.ralnebex.redpacketui.callback.RechargeView;
import com.ralnebex.redpacketui.netstatus.NetworkStatus;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.ui.base.BaseDialogFragment;
import com.ralnebex.redpacketui.utils.AvatarTransformation;
import com.ralnebex.redpacketui.utils.RPRedPacketUtil;

import java.util.ArrayList;
import java.util.Random;

/**
 * <p>Description:随机红包dialog</p>
 */

public class RandomPacketDialog extends BaseDialogFragment implements
        View.OnClickListener, SendPacketContract.View,
        RechargeView, PayCallback,
        PayChooseDialog.PayChooseDialogCallback, SmsCodeDialog.SmsCodeDialogCallback,
        PayTipsFragment.OnRetryClickListener {


    /**
     * Read from the arguments, and bindViews throws if it is null. A send overwrites its amount,
     * greeting and money type, onPayConfirmed replaces it, and sendPacketToChat sets its
     * redPacketId.
     */
    private RedPacketInfo packetInfo;
    private View switchView;
    private TokenData tokenData;
    private RPValueCallback<RedPacketInfo> payCallback;
    private DialogFragment smsDialog;
    /**
     * Passed to startActivityForResult by onRetry and compared in onActivityResult, so both must
     * use this field.
     */
    private int bankCardRequestCode = 1;
    private PasswordPayDialog pwdDialog;
    /**
     * Latest pay info from the presenter or a child dialog. It is read without a null check in
     * onResume, onCancel and onActivityResult.
     */
    private PayInfo payInfo;
    private TextView greetingView;
    private TextView amountView;
    /**
     * Filled only by showDefaultGreeting, together with amountTexts. The switch click reads both
     * arrays at the same random index, so they must be parallel and amountTexts must not be
     * longer.
     */
    private String[] greetingTexts;
    private String[] amountTexts;
    /**
     * Presets from the preferences. When this is null or empty, the default resource arrays are
     * used instead.
     */
    private ArrayList<RedPacketInfo> greetings;
    private RPRedPacketUtil.RPRandomCallback randomCallback;
    private View avatarLayout;
    private Button randomButton;
    private PayChangeFragment noPwdDialog;

    /**
     * Both values go into the arguments so they survive recreation of the fragment. onCreate reads
     * them back under the same keys.
     */
    public static RandomPacketDialog newInstance(RedPacketInfo redPacketInfo, TokenData tokenData) {
        RandomPacketDialog fragment = new RandomPacketDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("red_packet_info", redPacketInfo);
        bundle.putParcelable("token_data", tokenData);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Must be set before a payment completes, because the success paths call it without a null
     * check.
     */
    public void setPayCallback(RPValueCallback<RedPacketInfo> payCallback) {
        this.payCallback = payCallback;
    }

    public void setRandomCallback(RPRedPacketUtil.RPRandomCallback randomCallback) {
        this.randomCallback = randomCallback;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            packetInfo = getArguments().getParcelable("red_packet_info");
            tokenData = getArguments().getParcelable("token_data");
        }
    }

    public SendPacketContract.Presenter<SendPacketContract.View> createSendPacketPresenter() {
        return new SendPacketPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog keeps the aspect ratio of the two dimension resources at 80% of the screen
        // width. For example, a screen width of 1080 gives a width of 864, and with a height/width
        // ratio of 1.25 the height is 1080.
        float scale = getResources().getDimension(R.dimen.dialogHeight) / getResources().getDimension(R.dimen.dialogWidth);
        int width = (int) (screenWidth * 0.8f);
        int height = (int) (width * scale);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(width, height);

        //根据设备分辨率动态设置红包头像的margin
        float marginScale = 0.05f;
        // Density buckets choose the avatar's top margin as a fraction of the dialog height. For
        // example, density 2.0 gives 0.072, and a height of 1080 gives an avatarTop of 77. Only
        // exactly 3.5 matches the last branch, so densities above 3.0, such as 4.0, keep the 0.05
        // default.
        if (density <= 1.5f) {
            marginScale = 0.02f;
        } else if (density <= 2.0f) {
            marginScale = 0.072f;
        } else if (density <= 2.625f) {
            marginScale = 0.09f;
        } else if (density <= 3.0f) {
            marginScale = 0.05f;
        } else if (density == 3.5f) {
            marginScale = 0.087f;
        }
        int avatarTop = (int) (height * marginScale);
        // The cast assumes the avatar layout's parent gives it margin layout params.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) avatarLayout.getLayoutParams();
        params.setMargins(params.leftMargin, avatarTop, params.rightMargin, params.bottomMargin);

        // When the fragment resumes with pay type 3 or 4, the password dialog is hidden rather
        // than dismissed, so dispatchPayDialog can show it again. payInfo is always set before
        // pwdDialog is created, so it is not null here.
        if (pwdDialog != null && pwdDialog.getDialog() != null) {
            if (payInfo.payType == 3) {
                if (pwdDialog.isVisible()) {
                    pwdDialog.getDialog().hide();
                }
            } else if (payInfo.payType == 4) {
                if (pwdDialog.isVisible()) {
                    pwdDialog.getDialog().hide();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initDialogWindow runs before the layout is inflated.
        initDialogWindow();
        return inflater.inflate(R.layout.rp_random_dialog, container, false);
    }

    @Override
    protected View getTargetLayout() {
        return getView().findViewById(R.id.ll_random_loading);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must be bound before initToken, because a successful token calls
        // showRandomGreeting, which writes into them.
        bindViews(view);
        initToken();
    }

    /**
     * 初始化token
     */
    private void initToken() {
        showLoading();
        // Only onTokenSuccess shows the presets. onSettingSuccess and onError just hide the
        // loading view, so the send and switch buttons stay hidden.
        RedPacket.getInstance().initRPToken(tokenData, new RPTokenCallback() {
            @Override
            public void onTokenSuccess() {
                hideLoading();
                showRandomGreeting();
            }

            @Override
            public void onSettingSuccess() {
                hideLoading();
            }

            @Override
            public void onError(String errorCode, String message) {
                hideLoading();
                showToast(message);
            }
        });
    }

    private void bindViews(View view) {
        avatarLayout = view.findViewById(R.id.layout_random_avatar);
        View closeView = view.findViewById(R.id.rl_random_closed);
        View normalPacketView = view.findViewById(R.id.tv_random_packet);
        switchView = view.findViewById(R.id.tv_random_switch);
        TextView nameView = (TextView) view.findViewById(R.id.tv_random_username);
        greetingView = (TextView) view.findViewById(R.id.tv_random_greeting);
        amountView = (TextView) view.findViewById(R.id.tv_random_amount);
        randomButton = (Button) view.findViewById(R.id.btn_random);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_random_avatar);
        closeView.setOnClickListener(this);
        normalPacketView.setOnClickListener(this);
        switchView.setOnClickListener(this);
        randomButton.setOnClickListener(this);
        // Both stay hidden until showRandomGreeting, so neither click can run before greetings or
        // the default arrays are loaded.
        randomButton.setVisibility(View.GONE);
        switchView.setVisibility(View.GONE);
        if (packetInfo != null) {
            // An empty avatar URL skips Glide and leaves whatever the layout shows by default.
            if (!TextUtils.isEmpty(packetInfo.toAvatarUrl)) {
                Glide.with(context)
                        .load(packetInfo.toAvatarUrl)
                        .error(R.drawable.rp_avatar)
                        .placeholder(R.drawable.rp_avatar)
                        .transform(new AvatarTransformation(context))
                        .into(imageView);
            }
            if (!TextUtils.isEmpty(packetInfo.toNickName)) {
                // The nickname is substituted into the random_to_username format string.
                nameView.setText(String.format(context.getString(R.string.random_to_username), packetInfo.toNickName));
            }
        } else {
            throw new IllegalArgumentException("RedPacketInfo can not be null");
        }
    }

    /**
     * 显示红包的金额和祝福语
     */
    private void showRandomGreeting() {
        randomButton.setVisibility(View.VISIBLE);
        switchView.setVisibility(View.VISIBLE);
        // The first stored preset is shown. Its amount is parsed with Double.valueOf and
        // formatted, so a non-numeric amount throws NumberFormatException.
        greetings = RPPreferenceManager.getInstance().getRandomGreeting();
        if (greetings != null && greetings.size() > 0) {
            amountView.setText(String.format(getString(R.string.detail_money_sign),
                    formatMoney(Double.valueOf(greetings.get(0).redPacketAmount))));
            greetingView.setText(greetings.get(0).redPacketGreeting);
        } else {
            showDefaultGreeting();
        }
    }

    /**
     * 显示默认的金额和祝福语
     */
    private void showDefaultGreeting() {
        greetingTexts = getResources().getStringArray(R.array.ConstGreetings);
        amountTexts = getResources().getStringArray(R.array.ConstAmount);
        // The default first amount is inserted as the raw resource string. The switch click runs
        // defaults through formatMoney.
        amountView.setText(String.format(getString(R.string.detail_money_sign),
                amountTexts[0]));
        greetingView.setText(greetingTexts[0]);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_random_closed) {
            dismiss();
        } else if (id == R.id.tv_random_packet) {
            // This dialog is dismissed before the callback switches to the normal packet flow.
            dismiss();
            if (randomCallback != null) {
                randomCallback.switchToNormalPacket();
            }
        } else if (id == R.id.tv_random_switch) {
            // nextInt(size) returns an index from 0 to size-1. For example, 5 presets give an
            // index from 0 to 4, and any preset, including the one already shown, can come up
            // again.
            Random random = new Random();
            if (greetings != null && greetings.size() > 0) {
                RedPacketInfo info = greetings.get(random.nextInt(greetings.size()));
                amountView.setText(String.format(getString(R.string.detail_money_sign),
                        formatMoney(Double.valueOf(info.redPacketAmount))));
                greetingView.setText(info.redPacketGreeting);
            } else {
                int position = random.nextInt(amountTexts.length);
                amountView.setText(String.format(getString(R.string.detail_money_sign),
                        formatMoney(Double.valueOf(amountTexts[position]))));
                greetingView.setText(greetingTexts[position]);
            }
        } else if (id == R.id.btn_random) {
            // Nothing is sent while the amount text is empty.
            if (!TextUtils.isEmpty(amountView.getText().toString())) {
                //切割￥
                String amount = amountView.getText().toString();
                // The shown text is split on ￥ to recover the number. For example, "￥8.88" gives
                // ["", "8.88"], so amounts[1] is "8.88". This relies on the money-sign format
                // putting ￥ before the amount.
                String[] amounts = amount.split("￥");
                packetInfo.redPacketAmount = amounts[1];
                packetInfo.redPacketGreeting = greetingView.getText().toString();
                packetInfo.groupMoneyType = "const";
                ((SendPacketContract.Presenter) presenter).getPayInfo(packetInfo);
                // The presenter is always asked for pay info, but the loading view is shown only
                // when the network is available.
                if (NetworkStatus.isNetworkAvailable(context)) {
                    showLoading();
                }
            }
        }
    }

    @Override
    public void showPayTipDialog(int result, PayInfo payInfo) {
        hideLoading();
        PayTipsFragment payResultFragment = PayTipsFragment.newInstance(result, payInfo);
        payResultFragment.setTargetFragment(this, 0);
        if (getActivity() != null) {
            payResultFragment.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }


    @Override
    public void showPwdDialog(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        hideLoading();
        // payInfo is stored before the dialog is shown. onResume, onCancel and
        // onActivityResult read its fields without a null check.
        this.payInfo = payInfo;
        // A new password dialog replaces any earlier reference. dispatchPayDialog and
        // showDeviceSmsDialog act on whichever instance is stored here.
        pwdDialog = PasswordPayDialog.newInstance(redPacketInfo, payInfo, 0);
        // a payment by password ends as sendPacketToChat does: this dialog closes first
        pwdDialog.setCallback(new RPValueCallback<RedPacketInfo>() {
            @Override
            public void onSuccess(RedPacketInfo info) {
                dismiss();
                payCallback.onSuccess(info);
            }

            @Override
            public void onError(String errorCode, String error) {
                // On error the result is passed on unchanged, and this dialog stays open.
                payCallback.onError(errorCode, error);
            }
        });
        // The target fragment is set before show so the child dialog can reach this fragment.
        // Every show below is skipped once the fragment has no activity.
        pwdDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            pwdDialog.show(obtainFragmentManager(getActivity()), "pwdPayDialog");
        }
    }


    @Override
    public void showNoPwdDialog(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        hideLoading();
        // The reference is kept so that dispatchPayDialog, onCancel and onActivityResult can show,
        // update or dismiss this same instance later.
        this.payInfo = payInfo;
        noPwdDialog = PayChangeFragment.newInstance(redPacketInfo, payInfo);
        noPwdDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            noPwdDialog.show(obtainFragmentManager(getActivity()), "noPwdPayDialog");
        }
    }

    @Override
    public void showAddCardPayDialog(RedPacketInfo redPacketInfo,
                                     PayInfo payInfo, int transPayType) {
        hideLoading();
        // The pay choice dialog is built from the packet and pay info only.
        DialogFragment addCardDialogFragment = PayChooseDialog.newInstance(redPacketInfo,
                payInfo);
        addCardDialogFragment.setTargetFragment(this, 0);
        if (getActivity() != null) {
            addCardDialogFragment.show(obtainFragmentManager(getActivity()), "addCardDialog");
        }
    }

    @Override
    public void showPayInfoError(String errorCode, String message) {
        hideLoading();
        showToast(message);
    }

    @Override
    public void showDeviceSmsDialog(String billRef, String phoneNo) {
        hideLoading();
        // Both payment dialogs are dismissed so that only the SMS dialog remains. After
        // verification, onSmsCodeConfirmed sends the packet directly.
        if (pwdDialog != null) {
            pwdDialog.dismiss();
        }
        if (noPwdDialog != null) {
            noPwdDialog.dismiss();
        }
        // The toast appears before the SMS dialog opens.
        showToast(context.getString(R.string.str_send_sms_code));
        smsDialog = SmsCodeDialog.newInstance(billRef, phoneNo);
        smsDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            smsDialog.show(obtainFragmentManager(getActivity()), "SmsDialog");
        }
    }

    @Override
    public void showPayPwdErrorDialog(int payStatus, String errorMsg) {
        // A password error closes the password dialog and shows tips built from the pay status and
        // message.
        hideLoading();
        if (pwdDialog != null) {
            pwdDialog.dismiss();
        }
        PayTipsFragment payResultFragment = PayTipsFragment.newInstance(
                payStatus, errorMsg);
        payResultFragment.setTargetFragment(this, 0);
        if (getActivity() != null) {
            payResultFragment.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void sendPacketToChat(String redPacketId) {
        hideLoading();
        dismiss();
        packetInfo.redPacketId = redPacketId;
        payCallback.onSuccess(packetInfo);
    }

    @Override
    public void sendPacketError(int errorCode, String message) {
        hideLoading();
        PayTipsFragment payResultFragment = PayTipsFragment.newInstance(
                errorCode, message);
        payResultFragment.setTargetFragment(this, 0);
        if (getActivity() != null) {
            payResultFragment.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void sendTransferToChat(String time) {

    }

    @Override
    public void sendTransferError(int errorCode, String message) {

    }

    @Override
    public void refreshPayInfo(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        // A refresh always goes through showPwdDialog, so a new password dialog instance replaces
        // the stored one.
        showPwdDialog(redPacketInfo, payInfo);
    }

    @Override
    public void onChangePayType(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        // A new choose dialog is created on every call, targeting this fragment.
        DialogFragment chooseDialog = PayChooseDialog.newInstance(redPacketInfo, payInfo);
        chooseDialog.setTargetFragment(this, 0);
        if (!chooseDialog.isAdded() && getActivity() != null) {
            chooseDialog.show(obtainFragmentManager(getActivity()), "choosePayDialog");
        }
    }

    @Override
    public void onPayConfirmed(RedPacketInfo result) {
        // The confirmed packet replaces packetInfo before sending, so sendPacketToChat later
        // reports the confirmed values.
        packetInfo = result;
        ((SendPacketContract.Presenter) presenter).sendRedPacket(packetInfo);
        showLoading();
    }

    @Override
    public void onRechargeSuccess() {

    }

    @Override
    public void showPayTips(int payResult, PayInfo payInfo) {
        this.payInfo = payInfo;
        hideLoading();
        PayTipsFragment payResultFragment = PayTipsFragment.newInstance(payResult, payInfo);
        payResultFragment.setTargetFragment(this, 0);
        if (getActivity() != null) {
            payResultFragment.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void onPayTypeSelected(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        // Both a selected pay type and a back press from the pay choice go through
        // dispatchPayDialog.
        this.dispatchPayDialog(redPacketInfo, payInfo);
    }

    @Override
    public void onPayBackPressed(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        dispatchPayDialog(redPacketInfo, payInfo);
    }

    @Override
    public void onSmsCodeConfirmed() {
        // After SMS verification the stored packetInfo is sent directly, with no further pay
        // dialog.
        if (smsDialog != null) {
            smsDialog.dismiss();
        }
        ((SendPacketContract.Presenter) presenter).sendRedPacket(packetInfo);
        showLoading();
    }

    @Override
    public void onCancel() {
        // The no-password dialog is shown again on cancel only when it still has a dialog, its
        // prompt flag is set and payType is 0.
        if (noPwdDialog != null
                && noPwdDialog.getDialog() != null
                && payInfo.isShowNoPwdPrompt
                && payInfo.payType == 0) {
            noPwdDialog.getDialog().show();
        }
    }

    @Override
    public void onRetry() {
        // The bank card screen opens for a result. That result comes back to onActivityResult
        // under bankCardRequestCode.
        Intent intent = new Intent(getActivity(),
                RPBankCardActivity.class);
        intent.putExtra("bind_from_tag", 3);
        startActivityForResult(intent, bankCardRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful return from the bank card screen, the no-password prompt is
        // dismissed, but only when its flag is set and payType is 0.
        if (noPwdDialog != null && noPwdDialog.getDialog() != null) {
            if (requestCode == bankCardRequestCode && resultCode == Activity.RESULT_OK) {
                if (payInfo.isShowNoPwdPrompt
                        && payInfo.payType == 0) {
                    noPwdDialog.getDialog().dismiss();
                }
            }
        }
    }

    /**
     * Picks the dialog from hasPwd and payType, and stores payInfo first. With a password, 2
     * dismisses both dialogs, 3 and 4 hide the password dialog and show the no-password one, and 0
     * and 1 show the password dialog. Without a password, 0, 3 and 4 show the no-password dialog,
     * 1 shows the password dialog and 2 dismisses the no-password one. Any other type does
     * nothing. For example, hasPwd with payType 4 hides pwdDialog and reuses noPwdDialog if it
     * still has a dialog, or creates one if not.
     */
    private void dispatchPayDialog(RedPacketInfo redPacketInfo,
                                 final PayInfo payInfo) {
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
            } else if (payType == 3
                    || payType == 4) {
                if (pwdDialog != null
                        && pwdDialog.getDialog() != null) {
                    // The dialog is hidden rather than dismissed, so the 0 and 1 branches can
                    // later show the same instance again.
                    pwdDialog.getDialog().hide();
                }
                if (noPwdDialog != null
                        && noPwdDialog.getDialog() != null) {
                    noPwdDialog.getDialog().show();
                    noPwdDialog.updateView();
                } else {
                    showNoPwdDialog(redPacketInfo, payInfo);
                }
            } else if (payType == 0
                    || payType == 1) {
                if (pwdDialog != null
                        && pwdDialog.getDialog() != null) {
                    pwdDialog.getDialog().show();
                    // A reused password dialog is given the new pay info so it shows the newly
                    // chosen method.
                    pwdDialog.updatePayInfo(payInfo);
                } else {
                    showPwdDialog(redPacketInfo, payInfo);
                }
            }
        } else {
            if (payType == 0) {
                if (noPwdDialog != null
                        && noPwdDialog.getDialog() != null) {
                    noPwdDialog.getDialog().show();
                    noPwdDialog.updateView();
                } else {
                    showNoPwdDialog(redPacketInfo, payInfo);
                }
            } else if (payType == 1) {
                if (pwdDialog != null
                        && pwdDialog.getDialog() != null) {
                    pwdDialog.getDialog().show();
                    pwdDialog.updatePayInfo(payInfo);
                } else {
                    showPwdDialog(redPacketInfo, payInfo);
                }
            } else if (payType == 2) {
                if (noPwdDialog != null) {
                    noPwdDialog.dismiss();
                }
            } else if (payType == 3
                    || payType == 4) {
                if (noPwdDialog != null
                        && noPwdDialog.getDialog() != null) {
                    noPwdDialog.getDialog().show();
                    noPwdDialog.updateView();
                } else {
                    showNoPwdDialog(redPacketInfo, payInfo);
                }

            }
        }

    }

    @Override
    public IBasePresenter createPresenter() {
        return createSendPacketPresenter();
    }

}
