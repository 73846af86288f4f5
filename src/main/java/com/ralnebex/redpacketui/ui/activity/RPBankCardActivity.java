/*
 * Hosts the bank-card binding flow. The starting intent supplies an entry point code, a charge
 * amount and a bank list, and these are handed to a BindCardFragment placed in the fragment
 * container on a fresh start. The entry point code picks both the title text and the wording of
 * the give-up dialog. A state value set through setState decides how back navigation behaves:
 * state 0 pops fragments and asks for confirmation at the root, state 1 hides the back arrow and
 * ignores back, and state 2 hands back handling to the SetPayPasswordFragment tagged
 * set_pay_password. Confirming the give-up dialog finishes the activity.
 */
package com.ralnebex.redpacketui.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.netstatus.NetworkStatus;
import com.ralnebex.redpacketui.ui.base.RPBaseActivity;
import com.ralnebex.redpacketui.ui.fragment.BindCardFragment;
import com.ralnebex.redpacketui.ui.fragment.HintMessageDialog;
import com.ralnebex.redpacketui.ui.fragment.SetPayPasswordFragment;
import com.ralnebex.redpacketui.widget.RPTitleBar;

import java.util.ArrayList;

public class RPBankCardActivity extends RPBaseActivity implements HintMessageDialog.HintDialogCallback {
    private RPTitleBar titleBar;
    /**
     * Back-navigation mode, 0 by default. Only values 0 and 2 make onBackPressed do more than hide
     * the keyboard, and value 1 also hides the title bar's back arrow.
     */
    private int state = 0;
    /**
     * Entry point code. It defaults to 1 when the intent lacks bind_from_tag, which gives the
     * add-bankcard title and give-up message.
     */
    private int bindFrom = 1;
    private String chargeAmount;
    private ArrayList<BankInfo> bankList;

    @Override
    protected void readIntent(Bundle savedInstanceState) {
        bindFrom = getIntent().getIntExtra("bind_from_tag", 1);
        chargeAmount = getIntent().getStringExtra("extra_charge_amount");
        bankList = getIntent().getParcelableArrayListExtra("extra_bank_list_info");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_activity_bind_bankcard;
    }

    @Override
    protected View getTargetView() {
        return findViewById(R.id.bc_target_layout);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        titleBar = (RPTitleBar) findViewById(R.id.bc_title_bar);
        if (TextUtils.isEmpty(RPPreferenceManager.getInstance().getOwnerName())) {
            titleBar.setSubTitleVisibility(View.GONE);
        } else {
            String content =
                    String.format(getString(R.string.subtitle_content), RPPreferenceManager.getInstance().getOwnerName());
            titleBar.setSubTitle(content);
        }
        setTitle(getTitleText());
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Runs only on a fresh start. After recreation the fragment manager restores the existing
        // BindCardFragment, so adding it here again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.bc_fragment_container,
                    BindCardFragment.newInstance(bindFrom, chargeAmount, bankList), "bind_bank_card").commit();
        }
    }

    public void setTitle(String title) {
        // An empty or null title is ignored, so whatever title is already shown stays.
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitle(title);
        }
    }

    public void setState(int state) {
        this.state = state;
        // Any value other than 1 restores the back arrow, so leaving state 1 needs another
        // setState call.
        if (state == 1) {
            titleBar.setLeftLayoutVisibility(View.GONE);
        } else {
            titleBar.setLeftLayoutVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onNetworkStatus(NetworkStatus.NetworkStatusListener state) {

    }

    @Override
    protected boolean shouldShowNetError() {
        return false;
    }

    @Override
    protected void onRetry() {

    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        // In state 1, or any value besides 0 and 2, back does nothing beyond hiding the keyboard.
        if (state == 0) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // The title is reset before popping because the root title depends only on
                // bindFrom, so any pushed screen that changed the title gets the entry title back.
                setTitle(getTitleText());
                getSupportFragmentManager().popBackStack();
            } else {
                // Confirming calls onConfirm, which closes the whole activity.
                final HintMessageDialog hintDialog = HintMessageDialog.newInstance(getGiveUpMessage(), 102);
                hintDialog.setCallback(this);
                hintDialog.show(getSupportFragmentManager(), "HintMessageDialog");
            }
        } else if (state == 2) {
            SetPayPasswordFragment fragment =
                    (SetPayPasswordFragment) getSupportFragmentManager().findFragmentByTag("set_pay_password");
            if (fragment != null) {
                fragment.back();
            }
        }
    }

    public String getGiveUpMessage() {
        // Codes 3, 8 and 9 share the set-password message, 4 gets the recover-password one and 6
        // the verify-identity one. Codes 1, 2, 5, 7 and any unknown code fall to the add-bankcard
        // message; for example, bindFrom 8 gives give_up_set_pay_pwd.
        switch (bindFrom) {
            case 1:
                return getString(R.string.give_up_add_bankcard);
            case 2:
                return getString(R.string.give_up_add_bankcard);
            case 3:
                return getString(R.string.give_up_set_pay_pwd);
            case 4:
                return getString(R.string.give_up_recover_pwd);
            case 5:
                return getString(R.string.give_up_add_bankcard);
            case 6:
                return getString(R.string.give_up_verify_id);
            case 7:
                return getString(R.string.give_up_add_bankcard);
            case 8:
                return getString(R.string.give_up_set_pay_pwd);
            case 9:
                return getString(R.string.give_up_set_pay_pwd);
            default:
                return getString(R.string.give_up_add_bankcard);
        }
    }

    public String getTitleText() {
        // Codes are grouped exactly as in getGiveUpMessage, so a code's title and give-up message
        // describe the same task. Keep the two switches in step when adding a code.
        switch (bindFrom) {
            case 1:
                return getString(R.string.title_add_bankcard);
            case 2:
                return getString(R.string.title_add_bankcard);
            case 3:
                return getString(R.string.title_set_pay_pwd);
            case 4:
                return getString(R.string.title_forget_pay_pwd);
            case 5:
                return getString(R.string.title_add_bankcard);
            case 6:
                return getString(R.string.title_verify_id);
            case 7:
                return getString(R.string.title_add_bankcard);
            case 8:
                return getString(R.string.title_set_pay_pwd);
            case 9:
                return getString(R.string.title_set_pay_pwd);
            default:
                return getString(R.string.title_add_bankcard);
        }
    }

    @Override
    public void onConfirm() {
        finish();
    }

    @Override
    public void onCancel() {
    }
}
