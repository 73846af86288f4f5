/*
 * Shows the user's change (wallet balance) and routes to the wallet's sub-screens. initViews first
 * calls RedPacket.initRPToken with the TokenData from the arguments; once the token succeeds, the
 * presenter fetches the balance, and showBalance fills it in and only then turns on the menu click
 * listeners. WithdrawInfoSuccess stores the WithdrawInfo that the verify-identity row,
 * forget-password and withdraw flows read later. Bank cards, identity check, recharge and withdraw
 * are added into R.id.change_fragment_container over this hidden screen on the back stack, while
 * records, details, FAQ and the insurance link open separate activities.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.RPTokenCallback;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.bean.WithdrawInfo;
import com.ralnebex.redpacketsdk.contract.ChangeContract;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketsdk.presenter.impl.ChangePresenter;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.callback.RefreshCallback;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.ui.activity.RPChangeActivity;
import com.ralnebex.redpacketui.ui.activity.RPRecordActivity;
import com.ralnebex.redpacketui.ui.activity.RPWebViewActivity;
import com.ralnebex.redpacketui.ui.base.MvpActivity;
import com.ralnebex.redpacketui.utils.FastClickUtil;

/**
 * Attaches through onAttach and getArguments, so MvpActivity here is a fragment base that supplies
 * presenter, context and the loading and error views. The host activity must implement
 * UpdateSubTitleListener and must be an RPChangeActivity, since both are cast without a check.
 */
public class ChangeFragment extends MvpActivity
        implements View.OnClickListener, ChangeContract.View, RefreshCallback, HintMessageDialog.HintDialogCallback {

    private RPChangeActivity changeActivity;
    /**
     * Read from the arguments and reused by the retry path in initViews, which calls initRPToken
     * again with the same token.
     */
    private TokenData tokenData;
    private RelativeLayout verifyIdentityLayout;
    private TextView balanceText;
    private TextView verifyIdentityText;
    private TextView poweredByText;
    /**
     * Stays null until the presenter calls WithdrawInfoSuccess. The verify-identity and
     * forget-password clicks, toWithdraw and setVerifyingStatus all read it.
     */
    private WithdrawInfo withdrawInfo;
    private String avatarUrl = "";
    private String userName = "";
    private UpdateSubTitleListener subTitleListener;
    /**
     * Holds 9 until toBindCard stores the presenter's value, and onConfirm passes whatever it
     * holds to RPBankCardActivity.
     */
    private int bindFromTag = 9;
    /**
     * Static, so it is shared by every instance and by any other class that reads it. This class
     * only ever sets it to true, when the verify-identity row is tapped.
     */
    public static boolean identityVerifying = false;

    /**
     * Lets the host update its subtitle once the token callback reports onSettingSuccess.
     */
    public interface UpdateSubTitleListener {
        void updateSubTitle();
    }

    /**
     * Arguments travel in the Bundle so they survive re-creation. initViews reads them back under
     * the same keys.
     */
    public static ChangeFragment newInstance(RedPacketInfo redPacketInfo, TokenData tokenData) {
        ChangeFragment fragment = new ChangeFragment();
        Bundle args = new Bundle();
        args.putParcelable("red_packet_info",redPacketInfo);
        args.putParcelable("token_data",tokenData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Cast on attach so that a host without the interface fails at once rather than later
            // inside the token callback.
            subTitleListener = (UpdateSubTitleListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement UpdateSubTitleListener");
        }
    }

    @Override
    protected View getTargetLayout() {
        // Resolved from the inflated view, so it is only valid after onCreateView has returned a
        // view.
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // Without arguments the fields keep their defaults: changeActivity stays null, and the
        // empty avatar and name are sent to the records screen.
        if (getArguments() != null) {
            changeActivity = (RPChangeActivity) getActivity();
            RedPacketInfo redPacketInfo = getArguments().getParcelable("red_packet_info");
            tokenData = getArguments().getParcelable("token_data");
            assert redPacketInfo != null;
            avatarUrl = redPacketInfo.fromAvatarUrl;
            userName = redPacketInfo.fromNickName;
        }

        balanceText = (TextView) rootView.findViewById(R.id.tv_change_balance);
        verifyIdentityText = (TextView) rootView.findViewById(R.id.tv_verify_identity);
        poweredByText = (TextView) rootView.findViewById(R.id.tv_powered_by);
        verifyIdentityLayout = (RelativeLayout) rootView.findViewById(R.id.layout_verify_identity);
        // The powered-by link is made clickable only when a description is stored;
        // bindClickListeners attaches the same listener later anyway.
        if (!TextUtils.isEmpty(RPPreferenceManager.getInstance().getInsuranceDes())) {
            poweredByText.setOnClickListener(this);
            poweredByText.setText(RPPreferenceManager.getInstance().getInsuranceDes());
        }
        // The loading view stays up until showBalance or an error handler hides it.
        showLoading();
        RedPacket.getInstance().initRPToken(tokenData, new RPTokenCallback() {
            @Override
            public void onTokenSuccess() {
                ((ChangeContract.Presenter) presenter).getBalance();
            }

            @Override
            public void onSettingSuccess() {
                if (subTitleListener != null) {
                    subTitleListener.updateSubTitle();
                }
            }

            @Override
            public void onError(String code, String message) {
                hideLoading();
                // Retry fetching the token when the error view is clicked
                showErrorView(true, "", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((RPChangeActivity) getActivity()).showLoading();
                        RedPacket.getInstance().initRPToken(tokenData, new RPTokenCallback() {
                            @Override
                            public void onTokenSuccess() {
                                ((ChangeContract.Presenter) presenter).getBalance();
                            }

                            @Override
                            public void onSettingSuccess() {
                                if (subTitleListener != null) {
                                    subTitleListener.updateSubTitle();
                                }
                            }

                            @Override
                            public void onError(String code, String message) {
                                changeActivity.hideLoading();
                                showToast(message);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Called only from showBalance, so apart from the powered-by link no menu entry responds until
     * a balance has loaded.
     */
    private void bindClickListeners(View rootView) {
        verifyIdentityLayout.setOnClickListener(this);
        poweredByText.setOnClickListener(this);
        rootView.findViewById(R.id.tv_change_withdraw).setOnClickListener(this);
        rootView.findViewById(R.id.tv_change_recharge).setOnClickListener(this);
        rootView.findViewById(R.id.tv_change_details).setOnClickListener(this);
        rootView.findViewById(R.id.tv_my_bankcard).setOnClickListener(this);
        rootView.findViewById(R.id.tv_my_red_packet_records).setOnClickListener(this);
        rootView.findViewById(R.id.tv_forget_pay_pwd).setOnClickListener(this);
        rootView.findViewById(R.id.tv_common_problem).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_change;
    }

    @Override
    public void onClick(View view) {
        // Drops a tap that follows the previous one too closely, so one gesture cannot open a
        // screen or start a transaction twice.
        if (FastClickUtil.isFastClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.tv_change_details) {
            Intent intent = new Intent(context, RPWebViewActivity.class);
            intent.putExtra("webview_from", 1006);
            startActivity(intent);
        }
        if (id == R.id.tv_my_bankcard) {
            // Sets the activity's title and theme before the card list goes on top.
            changeActivity.setTitle(context.getString(R.string.my_bank_card));
            changeActivity.setRightImageVisible(true);
            changeActivity.applyTheme(false);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Hides this screen instead of replacing it and puts the step on the back stack, so
            // Back pops the card list and shows this screen again with its state intact.
            transaction.hide(this);
            transaction.addToBackStack(null);
            transaction.add(R.id.change_fragment_container, CardListFragment.newInstance(), "tag_card_list").commit();
        }
        if (id == R.id.tv_my_red_packet_records) {
            Intent intent = new Intent(context, RPRecordActivity.class);
            intent.putExtra("user_name", userName);
            intent.putExtra("user_to_avatar", avatarUrl);
            startActivity(intent);
        }
        if (id == R.id.layout_verify_identity) {
            // Raises the shared flag before VerifyIdFragment is added. The verification status and
            // message come from withdrawInfo, which must already be loaded.
            identityVerifying = true;
            changeActivity.setTitle(context.getString(R.string.verify_identity));
            changeActivity.applyTheme(false);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(this);
            transaction.addToBackStack(null);
            transaction.add(R.id.change_fragment_container, VerifyIdFragment
                    .newInstance(withdrawInfo.certificationStatus, withdrawInfo.CertificationMessage), "tag_verify_identity").commit();
        }
        if (id == R.id.tv_forget_pay_pwd) {
            // Picks the bind_from_tag for RPBankCardActivity: 4 when a pay password exists, 3 when
            // it does not.
            if (withdrawInfo.isPayPwd) {
                Intent intent = new Intent(getActivity(), RPBankCardActivity.class);
                intent.putExtra("bind_from_tag", 4);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), RPBankCardActivity.class);
                intent.putExtra("bind_from_tag", 3);
                startActivity(intent);
            }
        }
        if (id == R.id.tv_common_problem) {
            Intent intent = new Intent(context, RPWebViewActivity.class);
            intent.putExtra("webview_from", 1003);
            startActivity(intent);
        }
        if (id == R.id.tv_change_withdraw) {
            ((ChangeContract.Presenter) presenter).getCardInfo();
            showLoading();
        }
        if (id == R.id.tv_change_recharge) {
            changeActivity.setTitle(context.getString(R.string.change_recharge));
            changeActivity.applyTheme(false);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            RechargeFragment rechargeFragment = RechargeFragment.newInstance();
            // Registers this screen as the target, so RechargeFragment can reach it through
            // getTargetFragment.
            rechargeFragment.setTargetFragment(ChangeFragment.this, 0);
            transaction.hide(this);
            transaction.addToBackStack(null);
            transaction.add(R.id.change_fragment_container, rechargeFragment,"tag_change_recharge").commit();
        }
        if (id == R.id.tv_powered_by) {
            Intent intent = new Intent(context, RPWebViewActivity.class);
            intent.putExtra("webview_from", 1009);
            startActivity(intent);
        }
    }

    @Override
    public void showBalance(String currentBalance) {
        hideLoading();
        // Binding here means the menu waits for a successful balance load. A later refresh binds
        // the same listeners again, which does no harm.
        bindClickListeners(getView());
        changeActivity.hideLoading();
        // Formats the presenter's balance string through the detail_money_sign resource.
        balanceText.setText(String.format(getString(R.string.detail_money_sign), currentBalance));
    }

    @Override
    public void WithdrawInfoSuccess(WithdrawInfo info) {
        withdrawInfo = info;
        // Refreshes the verify-identity row as soon as the info arrives.
        updateVerifyIdentityView();
    }

    @Override
    public void onBalanceError(String code, String message) {
        hideLoading();
        changeActivity.hideLoading();
        // Retries only the balance request with the token that is already set up; the error view
        // stays in place until a later result.
        showErrorView(true, "", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeActivity.showLoading();
                ((ChangeContract.Presenter) presenter).getBalance();
            }
        });
        showToast(message);
    }

    /**
     * bindFrom is kept so that onConfirm, called back from the hint dialog, passes it on. Until
     * then it holds 9.
     */
    @Override
    public void toBindCard(int bindFrom) {
        hideLoading();
        bindFromTag = bindFrom;
        // Shows a hint dialog, and its confirm button leads to card binding through onConfirm.
        HintMessageDialog hintMessageDialog = HintMessageDialog.newInstance(
                context.getString(R.string.withdraw_not_psd_msg),
                102);
        hintMessageDialog.setCallback(this);
        // Shows the dialog only while the fragment is still attached to an activity.
        if (getActivity() != null) {
            hintMessageDialog.show(obtainFragmentManager(getActivity()), "HintMessageDialog");
        }
    }

    @Override
    public void toWithdraw(WithdrawInfo info) {
        hideLoading();
        // Copies in the balance from the earlier WithdrawInfo, so the withdraw screen receives it
        // along with the card info.
        info.balance = withdrawInfo.balance;
        changeActivity.setTitle(getString(R.string.title_change_withdraw));
        changeActivity.applyTheme(false);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        WithdrawFragment withdrawFragment = WithdrawFragment.newInstance(info);
        withdrawFragment.setTargetFragment(ChangeFragment.this, 0);
        transaction.hide(this);
        transaction.addToBackStack(null);
        transaction.add(R.id.change_fragment_container, withdrawFragment, "tag_change_withdraw").commit();
    }

    @Override
    public void onCardInfoError(String code, String message) {
        hideLoading();
        showToast(message);
    }

    private void updateVerifyIdentityView() {
        // The row and its divider are made visible only when isBindCard is 1; for any other value
        // they keep their layout visibility.
        if (withdrawInfo.isBindCard == 1) {
            getView().findViewById(R.id.view_line_three).setVisibility(View.VISIBLE);
            verifyIdentityLayout.setVisibility(View.VISIBLE);
            // Status 3: verification in progress
            if (withdrawInfo.certificationStatus != 3) {
                verifyIdentityLayout.setClickable(true);
            } else {
                verifyIdentityLayout.setClickable(false);
            }
            // Each status sets its own look: 0 red text, 1 start and end icons with the verified
            // text, 2 the failure text, 3 the in-progress text. Any other value keeps the layout
            // defaults.
            if (withdrawInfo.certificationStatus == 0) {
                verifyIdentityText.setTextColor(ContextCompat.getColor(context, R.color.rp_text_red_color));
            } else if (withdrawInfo.certificationStatus == 1) {
                Drawable startIcon = ContextCompat.getDrawable(context, R.drawable.rp_verify_identity);
                Drawable endIcon = ContextCompat.getDrawable(context, R.drawable.rp_arrow_forward);
                verifyIdentityText.setCompoundDrawablesWithIntrinsicBounds(startIcon, null, endIcon, null);
                verifyIdentityText.setText(R.string.yes_verify);
            } else if (withdrawInfo.certificationStatus == 2) {
                verifyIdentityText.setText(R.string.verify_fail);
            } else if (withdrawInfo.certificationStatus == 3) {
                verifyIdentityText.setText(R.string.verify_going);
            }
        }
    }

    @Override
    public void onConfirm() {
        Intent intent = new Intent(context, RPBankCardActivity.class);
        // Uses the value stored by the last toBindCard call, or 9 if there was none.
        intent.putExtra("bind_from_tag",bindFromTag);
        startActivity(intent);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onRefreshDone() {
    }

    @Override
    public void refreshBalance() {
        ((ChangeContract.Presenter) presenter).getBalance();
    }

    /**
     * Puts the row straight into the in-progress state (status 3, not clickable) without waiting
     * for the presenter, mirroring the status-3 branch of updateVerifyIdentityView.
     */
    public void setVerifyingStatus() {
        withdrawInfo.certificationStatus = 3;
        verifyIdentityLayout.setClickable(false);
        verifyIdentityText.setText(R.string.verify_going);
    }

    public ChangeContract.Presenter<ChangeContract.View> newChangePresenter() {
        return new ChangePresenter();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; the token callbacks check for null before they use it.
        subTitleListener = null;
    }

    @Override
    public IBasePresenter createPresenter() {
        return newChangePresenter();
    }
}
