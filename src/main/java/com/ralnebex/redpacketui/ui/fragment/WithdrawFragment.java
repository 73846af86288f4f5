/*
 * Runs the withdraw screen. initViews reads the WithdrawInfo argument and the target fragment,
 * fills in the card, balance and amount hint, and hooks the password grid so that a completed
 * password calls withdraw. withdraw checks the amount against the limits from RPPreferenceManager.
 * It then either opens BankInfoFragment, keeping the password in pendingPwd until onCardComplete
 * resumes, or hands the request to the WithdrawPresenter built by createPresenter. The presenter
 * answers through dismissAndRefresh or onWithdrawError, and both end the loading state that
 * withdraw started.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.WithdrawInfo;
import com.ralnebex.redpacketsdk.contract.WithdrawContract;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketsdk.presenter.impl.WithdrawPresenter;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketsdk.utils.SHA256Util;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.callback.RefreshCallback;
import com.ralnebex.redpacketui.gridpasswordview.GridPasswordView;
import com.ralnebex.redpacketui.ui.activity.RPChangeActivity;
import com.ralnebex.redpacketui.ui.base.MvpActivity;

/**
 * Withdraws change to the bound card. The amount is checked against the withdraw limits from the
 * settings, and completing the pay password sends the request.
 */
public class WithdrawFragment extends MvpActivity implements WithdrawContract.View {
    /**
     * Read from the arguments in initViews and dereferenced there at once, so newInstance must
     * have been given a WithdrawInfo; onCardComplete later flips its isCompleteCard flag.
     */
    private WithdrawInfo withdrawInfo;
    private EditText amountInput;
    private GridPasswordView pwdInput;
    private RefreshCallback refreshCallback;
    // the password of a withdrawal that waits for the card's bank information
    private String pendingPwd;

    /**
     * The caller sets itself as target before adding this fragment; it must be a RefreshCallback.
     */
    public static WithdrawFragment newInstance(WithdrawInfo withdrawInfo) {
        WithdrawFragment fragment = new WithdrawFragment();
        Bundle args = new Bundle();
        // The key must match the one initViews reads back.
        args.putParcelable("withdraw_info", withdrawInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_withdraw;
    }

    @Override
    protected View getTargetLayout() {
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        if (getArguments() != null) {
            withdrawInfo = getArguments().getParcelable("withdraw_info");
        }
        // A target that is not a RefreshCallback fails here with a readable message, not later in
        // dismissAndRefresh.
        try {
            refreshCallback = (RefreshCallback) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement RefreshCallback");
        }
        TextView cardView = (TextView) rootView.findViewById(R.id.tv_withdraw_card);
        cardView.setText(String.format(getString(R.string.jd_pay), withdrawInfo.bankName, withdrawInfo.cardSuffix));
        TextView balanceView = (TextView) rootView.findViewById(R.id.tv_withdraw_balance);
        balanceView.setText(String.format(getString(R.string.withdraw_balance), withdrawInfo.balance));
        amountInput = (EditText) rootView.findViewById(R.id.et_withdraw_amount);
        // The hint shows the same two limits that withdraw checks against.
        amountInput.setHint(String.format(getString(R.string.withdraw_amount_hint),
                RPPreferenceManager.getInstance().getMinWithdrawMoney(), RPPreferenceManager.getInstance().getMaxWithdrawMoney()));
        pwdInput = (GridPasswordView) rootView.findViewById(R.id.gpv_withdraw_pwd);
        pwdInput.setPasswordVisibility(false);
        pwdInput.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {

            }

            @Override
            public void onTextComplete(String psw) {
                withdraw(psw);
            }
        });
    }

    /**
     * Checks the amount, then sends the withdrawal with the password hashed as the pay dialogs do.
     * A rejected amount clears the password again.
     */
    private void withdraw(String psw) {
        String text = amountInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            showToast(getString(R.string.withdraw_money_not_null));
            pwdInput.clearPassword();
            return;
        }
        // Compared as doubles: with a minimum of 10, an input of "5" fails the first check and
        // shows the minimum toast.
        double amount = Double.parseDouble(text);
        double minMoney = Double.valueOf(RPPreferenceManager.getInstance().getMinWithdrawMoney());
        double maxMoney = Double.valueOf(RPPreferenceManager.getInstance().getMaxWithdrawMoney());
        // Each rejection clears the grid, because only a newly completed password calls withdraw
        // again after the amount is fixed.
        if (amount < minMoney) {
            showToast(String.format(getString(R.string.withdraw_money_min), formatMoney(minMoney)));
            pwdInput.clearPassword();
            return;
        }
        if (amount > maxMoney) {
            showToast(String.format(getString(R.string.withdraw_money_max), formatMoney(maxMoney)));
            pwdInput.clearPassword();
            return;
        }
        if (!withdrawInfo.isCompleteCard) {
            // the card's province, city and branch come first, on the bank-information screen
            pendingPwd = psw;
            // The grid is cleared, but the password stays in pendingPwd for onCardComplete.
            pwdInput.clearPassword();
            hideKeyboard();
            ((RPChangeActivity) getActivity()).setTitle(getString(R.string.title_bank_info));
            BankInfoFragment bankInfoFragment = BankInfoFragment.newInstance(withdrawInfo);
            // Lets BankInfoFragment reach this fragment through getTargetFragment.
            bankInfoFragment.setTargetFragment(this, 0);
            // This fragment is hidden, not removed, and the transaction goes on the back stack, so
            // back from the bank screen shows it again with the amount still typed in.
            getFragmentManager().beginTransaction().hide(this).addToBackStack(null)
                    .add(R.id.change_fragment_container, bankInfoFragment, "tag_bank_info").commit();
            return;
        }
        String payPwd;
        // The password is hashed only when the settings ask for it; otherwise it is sent as typed.
        if (RPPreferenceManager.getInstance().getSHA256()) {
            payPwd = SHA256Util.SHA256(psw);
        } else {
            payPwd = psw;
        }
        ((WithdrawContract.Presenter) presenter).withdrawToAccount(withdrawInfo.bankCardId, formatMoney(amount), payPwd);
        hideKeyboard();
        // The loading shown here is hidden by both reply methods.
        showLoading();
    }

    /**
     * The bank-information screen has sent the card's branch: the waiting withdrawal goes on.
     */
    public void onCardComplete() {
        // Setting the flag first lets the second withdraw pass the card check and send the request
        // instead of opening the bank screen again. The amount is read from amountInput once more.
        withdrawInfo.isCompleteCard = true;
        withdraw(pendingPwd);
    }

    @Override
    public void dismissAndRefresh() {
        hideLoading();
        // The change page reloads its balance, then back returns to it.
        refreshCallback.refreshBalance();
        showToast(getString(R.string.withdraw_success));
        // Going back closes this screen.
        getActivity().onBackPressed();
    }

    @Override
    public void onWithdrawError(String code, String msg) {
        hideLoading();
        // Clearing the grid lets the user retry by typing the password again.
        pwdInput.clearPassword();
        PayTipsFragment dialog = PayTipsFragment.newInstance(7, msg);
        // When the fragment is no longer attached to an activity, the dialog is skipped.
        if (getActivity() != null) {
            dialog.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public IBasePresenter createPresenter() {
        return new WithdrawPresenter();
    }
}
