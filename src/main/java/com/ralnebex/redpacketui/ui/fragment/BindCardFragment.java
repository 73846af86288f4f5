/*
 * Collects bank card, identity and phone details and submits them through the BindCardContract
 * presenter, which answers through the View callbacks below. initViews reads the launch arguments,
 * wires the watchers and requests stored real-name info; if showRealName receives it, only card
 * and phone remain to be entered. Each text change re-runs updateSubmitButton, and the BIN lookup
 * started by the card watcher sets, via showBankName or onCardBinError, the expected card length
 * that both validation paths use. bindFromTag picks the title, the button label and the submit
 * route: applyPay, a duplicate-card check, or bindBankCard, ending in the SMS captcha step or a
 * finished activity.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.contract.BindCardContract;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketsdk.presenter.impl.BindCardPresenter;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.watcher.BankCardNumberWatcher;
import com.ralnebex.redpacketui.watcher.PhoneNumberWatcher;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.ui.activity.RPWebViewActivity;
import com.ralnebex.redpacketui.ui.base.MvpActivity;
import com.ralnebex.redpacketui.utils.FastClickUtil;
import com.ralnebex.redpacketui.utils.ValidateUtils;

import java.util.ArrayList;

/**
 * 绑定银行卡
 */
public class BindCardFragment extends MvpActivity implements TextWatcher, View.OnClickListener,
        BindCardContract.View, HintMessageDialog.HintDialogCallback {

    /**
     * Views are bound in initViews; every method that touches them assumes initViews has run.
     */
    private EditText bankCardNumberEdit;
    private EditText realNameEdit;
    private EditText idCardNumberEdit;
    private EditText phoneNumberEdit;
    private TextView bankNameText;
    private LinearLayout additionalMsgLayout;
    private Button nextStepButton;

    /**
     * Set only by showRealName once both name and ID come back non-empty; while true, the name and
     * ID inputs are hidden, skipped by validation and not copied into bankInfo on submit.
     */
    private boolean realNameVerified;

    /**
     * Kept as a field because its binResolved and expectedLength values are written by the BIN
     * callbacks and read by isCardNumberValid and onClick.
     */
    private BankCardNumberWatcher cardNumberWatcher;
    /**
     * Created in setupAgreementText, filled by showRealName and onClick, given billRef by
     * toPhoneCaptcha, and handed to the presenter or to the captcha fragment.
     */
    private BankInfo bankInfo;
    /**
     * Read from the arguments in initViews before anything else uses it; values 1 and 5 change the
     * submit route, and getDocumentTitle maps 1 to 9 to titles, with a default for any other
     * value.
     */
    private int bindFromTag;
    /**
     * Passed only to applyPay, that is only when bindFromTag is 1; it stays null when the argument
     * was not supplied.
     */
    private String chargeAmount;

    /**
     * The argument keys must match those read in initViews and checkDuplicateCard. bankList is read
     * only when bindFromTag is 5, and null or empty skips the duplicate check.
     */
    public static BindCardFragment newInstance(int bindFromTag, String chargeAmount, ArrayList<BankInfo> bankList) {
        BindCardFragment fragment = new BindCardFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("bind_from_tag", bindFromTag);
        bundle.putString("extra_charge_amount", chargeAmount);
        bundle.putParcelableArrayList("extra_bank_list_info", bankList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View getTargetLayout() {
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_bind_bankcard;
    }

    /**
     * Arguments are read first because getDocumentTitle and setupAgreementText depend on
     * bindFromTag. The real-name request is sent with the loading indicator shown, and
     * showRealName or onRealNameInfoError hides it again.
     */
    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        if (getArguments() != null) {
            bindFromTag = getArguments().getInt("bind_from_tag");
            chargeAmount = getArguments().getString("extra_charge_amount");
        }
        ((TextView) view.findViewById(R.id.tv_document_message)).setText(getDocumentTitle());
        additionalMsgLayout = (LinearLayout) view.findViewById(R.id.layout_additional_msg);
        bankNameText = (TextView) view.findViewById(R.id.tv_bank_name);
        bankCardNumberEdit = (EditText) view.findViewById(R.id.ed_bankcard_number);
        realNameEdit = (EditText) view.findViewById(R.id.ed_real_name);
        idCardNumberEdit = (EditText) view.findViewById(R.id.ed_id_card_number);
        phoneNumberEdit = (EditText) view.findViewById(R.id.ed_phone_number);

        nextStepButton = (Button) view.findViewById(R.id.bind_bankcard_next_step);

        setupAgreementText();
        setupListeners();

        ((BindCardContract.Presenter)presenter).getRealNameInfo();

        showLoading();
    }

    /**
     * Besides setting up the agreement texts, this creates the fresh bankInfo, so it must run
     * before getRealNameInfo, whose reply writes into that object. The insurance link gets its
     * text and click handler only when a description is stored; otherwise it keeps its layout text
     * and does nothing on tap.
     */
    private void setupAgreementText() {
        bankInfo = new BankInfo();

        if (bindFromTag == 1) {
            nextStepButton.setText(getString(R.string.btn_ok));
        }

        TextView insuranceText = (TextView) getView().findViewById(R.id.tv_insurance_agreement);
        if (!TextUtils.isEmpty(RPPreferenceManager.getInstance().getInsuranceDes())) {
            insuranceText.setOnClickListener(this);
            insuranceText.setText(RPPreferenceManager.getInstance().getInsuranceDes());
        }

        TextView userAgreementText = (TextView) getView().findViewById(R.id.tv_user_agreement);
        String msg;
        if (TextUtils.isEmpty(RPPreferenceManager.getInstance().getOwnerName())) {
            msg = getString(R.string.operation_user_agreement_default);
        } else {
            msg = String.format(getString(R.string.operation_user_agreement),
                    RPPreferenceManager.getInstance().getOwnerName());
        }

        SpannableString spannableString = new SpannableString(msg);
        // The clickable span runs from index 8 to the end of the formatted message, so the first
        // eight characters stay plain text; a message shorter than 8 characters would make setSpan
        // throw.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(context, R.color.rp_button_blue));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, RPWebViewActivity.class);
                intent.putExtra("webview_from", 1008);
                startActivity(intent);
            }
        }, 8, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        userAgreementText.setMovementMethod(LinkMovementMethod.getInstance());
        userAgreementText.setText(spannableString);
    }

    /**
     * Card-number changes go to the BankCardNumberWatcher subclass, name and ID changes to this
     * fragment's own TextWatcher, and phone changes to a PhoneNumberWatcher; each route can reach
     * updateSubmitButton. The button starts disabled until that check first passes.
     */
    private void setupListeners() {
        cardNumberWatcher = new BankCardNumberWatcher(bankCardNumberEdit) {
            // Forwards the BIN that the watcher extracts to the presenter, whose reply arrives in
            // showBankName or onCardBinError.
            @Override
            public void onBinRequest(String binNumber) {
                ((BindCardContract.Presenter) presenter).getCardBin(binNumber);
            }

            // When the card field gains focus, focus is moved on to the real-name field or, once
            // identity is verified, to the phone field; losing focus re-shows a hidden bank name.
            // In either case the additional-details layout is revealed.
            @Override
            public void onCardNumberFocusChanged(boolean hasFocus) {
                if (hasFocus) {
                    if (!realNameVerified) {
                        realNameEdit.setFocusable(true);
                        realNameEdit.setFocusableInTouchMode(true);
                        realNameEdit.requestFocus();
                    } else if (realNameVerified) {
                        phoneNumberEdit.setFocusable(true);
                        phoneNumberEdit.setFocusableInTouchMode(true);
                        phoneNumberEdit.requestFocus();
                    }
                } else if (!hasFocus && bankNameText.getVisibility() == View.GONE) {
                    bankNameText.setVisibility(View.VISIBLE);
                }

                if (additionalMsgLayout.getVisibility() == View.GONE) {
                    additionalMsgLayout.setVisibility(View.VISIBLE);
                }
            }

            // Clearing the number hides and blanks the bank name, while binResolved and
            // expectedLength keep their last values.
            @Override
            public void onCardNumberCleared() {
                bankNameText.setVisibility(View.GONE);
                bankNameText.setText("");
            }

            @Override
            public void onCardNumberEntered() {
                updateSubmitButton();
            }
        };
        bankCardNumberEdit.addTextChangedListener(cardNumberWatcher);

        realNameEdit.addTextChangedListener(this);
        idCardNumberEdit.addTextChangedListener(this);

        phoneNumberEdit.addTextChangedListener(new PhoneNumberWatcher(phoneNumberEdit) {
            @Override
            public void onPhoneChanged() {
                updateSubmitButton();
            }
        });

        // The icon next to the phone field opens a hint dialog through onClick.
        getView().findViewById(R.id.iv_phone_number).setOnClickListener(this);
        nextStepButton.setEnabled(false);
        nextStepButton.setOnClickListener(this);
    }

    /**
     * createPresenter returns this BindCardPresenter, and the casts to BindCardContract.Presenter
     * throughout the class rely on it.
     */
    public BindCardContract.Presenter<BindCardContract.View> createBindCardPresenter() {
        return new BindCardPresenter();
    }

    @Override
    public IBasePresenter createPresenter() {
        return createBindCardPresenter();
    }

    @Override
    public void onClick(View v) {
        // Taps that FastClickUtil.isFastClick flags are dropped before any branch runs.
        if (FastClickUtil.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_phone_number) {
            // This dialog gets no callback, so its buttons never reach onConfirm here.
            HintMessageDialog dialog = HintMessageDialog.newInstance(getString(R.string.msg_phone_hint), 100);
            if (getActivity() != null) {
                dialog.show(obtainFragmentManager(getActivity()), "HintMessageDialog");
            }
        }
        if (id == R.id.tv_insurance_agreement) {
            Intent intent = new Intent(context, RPWebViewActivity.class);
            intent.putExtra("webview_from", 1009);
            startActivity(intent);
        }
        if (id == R.id.bind_bankcard_next_step) {
            // Spaces are stripped from card and phone numbers because the watchers may insert them
            // for display; name and ID are taken as typed.
            String cardNumber = bankCardNumberEdit.getText().toString().replace(" ", "");
            String realName = realNameEdit.getText().toString();
            String idCardNumber = idCardNumberEdit.getText().toString();
            String phoneNumber = phoneNumberEdit.getText().toString().replace(" ", "");

            // Checks run in this order and only the first failure is toasted. Card length is
            // enforced only after a successful BIN lookup, and the name and ID checks are skipped
            // once verified. For example, a verified user with a 16-digit card resolved as length
            // 16 and a phone accepted by isPhoneNumber goes straight to submit.
            if (cardNumberWatcher.binResolved && cardNumber.length() != cardNumberWatcher.expectedLength) {
                showToast(getString(R.string.error_is_bankcard_number));
            } else if (TextUtils.isEmpty(realName) && !realNameVerified) {
                showToast(getString(R.string.error_name_isnull));
            } else if (!ValidateUtils.isIdCardNumber(idCardNumber) && !realNameVerified) {
                showToast(getString(R.string.error_is_id_card_number));
            } else if (!ValidateUtils.isPhoneNumber(phoneNumber)) {
                showToast(getString(R.string.error_is_phone_number));
            } else {
                // A verified identity already sits in bankInfo from showRealName, so the hidden
                // inputs must not overwrite it.
                if (!realNameVerified) {
                    bankInfo.IDNo = idCardNumber;
                    bankInfo.realName = realName;
                }
                bankInfo.cardNo = cardNumber;
                bankInfo.phoneNo = phoneNumber;
                bankInfo.bankName = bankNameText.getText().toString().trim();
                bankInfo.cardSuffix = ValidateUtils.getCardSuffix(cardNumber);
                // Tag 1 applies for payment with the charge amount, tag 5 first compares against
                // the user's existing cards, and every other tag binds directly.
                if (bindFromTag == 1) {
                    ((BindCardContract.Presenter)presenter).applyPay(bankInfo, chargeAmount);
                    showLoading();
                } else {
                    if (bindFromTag == 5) {
                        checkDuplicateCard();
                    } else {
                        bindBankCard();
                    }
                }
            }
        }
    }

    /**
     * Shared by the direct route and by the no-duplicate outcome of checkDuplicateCard; the
     * presenter answers through toPhoneCaptcha or onBindCardError.
     */
    private void bindBankCard() {
        ((BindCardContract.Presenter)presenter).bindBankCard(bankInfo);
        showLoading();
    }

    /**
     * The bank name is shown only if the field still holds at least 6 digits, so a reply that
     * arrives after the user deleted digits does not show it. The length filter counts raw
     * characters, and the extra characters leave room for the spaces that onClick strips: 16
     * digits allow 19 characters, 19 allow 23, and 21 allow 26.
     */
    @Override
    public void showBankName(String bankName, int cardNoLength) {
        cardNumberWatcher.binResolved = true;
        if (bankCardNumberEdit.getText().toString().replace(" ", "").length() >= 6) {
            bankNameText.setVisibility(View.VISIBLE);
            bankNameText.setText(bankName);
        }
        cardNumberWatcher.expectedLength = cardNoLength;
        if (cardNoLength <= 16){
            bankCardNumberEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(cardNoLength + 3)});
        } else if (cardNoLength <= 20) {
            bankCardNumberEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(cardNoLength + 4)});
        } else if (cardNoLength > 20) {
            bankCardNumberEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(cardNoLength + 5)});
        }
    }

    /**
     * A failed lookup shows the error text where the bank name goes and clears binResolved. That
     * makes isCardNumberValid accept any length and makes onClick skip the length check; any
     * filter set by an earlier showBankName stays in place.
     */
    @Override
    public void onCardBinError(String errorCode, String errorMsg) {
        bankNameText.setVisibility(View.VISIBLE);
        bankNameText.setText(errorMsg);
        cardNumberWatcher.expectedLength = 23;
        cardNumberWatcher.binResolved = false;
    }

    /**
     * The host must be an RPBankCardActivity because of the cast. The form is hidden rather than
     * replaced and the transaction goes on the back stack, so Back returns to it with its entries
     * intact; bankInfo now carries billRef for the captcha fragment.
     */
    @Override
    public void toPhoneCaptcha(String billRef) {
        hideLoading();
        bankInfo.billRef = billRef;
        ((RPBankCardActivity) getActivity()).setTitle(context.getString(R.string.input_sms_captcha));
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.hide(this);
        ft.addToBackStack(null);
        ft.add(R.id.bc_fragment_container, PhoneCaptchaFragment.newInstance(bankInfo, bindFromTag), "phone_captcha").commit();
    }

    @Override
    public void onBindCardError(String errorCode, String errorMsg) {
        showTipsDialog(errorMsg);
    }

    /**
     * Returns the presenter's BankInfo, not the local field, to the caller under extra_bank_info,
     * then closes the host activity.
     */
    @Override
    public void onApplyPaySuccess(BankInfo bankInfo) {
        hideLoading();
        Intent intent = new Intent();
        intent.putExtra("extra_bank_info", bankInfo);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onApplyPayError(String errorCode, String errorMsg) {
        showTipsDialog(errorMsg);
    }

    /**
     * The form switches to verified mode only when both name and ID are non-empty: the identity is
     * stored in bankInfo, the name and ID rows are hidden, and the card holder field shows the
     * name. Otherwise the full form stays, as it does after onRealNameInfoError.
     */
    @Override
    public void showRealName(String realName, String idCardNumber) {
        hideLoading();
        if (!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(idCardNumber)) {
            bankInfo.realName = realName;
            bankInfo.IDNo = idCardNumber;

            realNameVerified = true;

            additionalMsgLayout.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.layout_real_name).setVisibility(View.GONE);
            getView().findViewById(R.id.layout_id_card_number).setVisibility(View.GONE);
            getView().findViewById(R.id.div_two).setVisibility(View.GONE);
            getView().findViewById(R.id.tv_card_holder).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.gray_strip).setVisibility(View.VISIBLE);

            EditText cardHolderText = (EditText)getView().findViewById(R.id.ed_card_holder);
            cardHolderText.setVisibility(View.VISIBLE);
            cardHolderText.setText(realName);
            cardHolderText.getCompoundDrawables();
        }
    }

    @Override
    public void onRealNameInfoError(String errorCode, String errorMsg) {
        hideLoading();
    }

    /**
     * Name and ID edits land here; the other two TextWatcher methods are left empty because only
     * the final text matters.
     */
    @Override
    public void afterTextChanged(Editable s) {
        updateSubmitButton();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    /**
     * Reached only from the duplicate-card dialog, so confirming binds the card even though a
     * listed card has the same suffix; onCancel leaves the form as it is.
     */
    @Override
    public void onConfirm() {
        ((BindCardContract.Presenter)presenter).bindBankCard(bankInfo);
        showLoading();
    }

    @Override
    public void onCancel() {
    }

    /**
     * Compares the new card's suffix with each listed card. On the first match a confirmation
     * dialog is shown and the loop stops with i below the size, so bindBankCard is skipped. With
     * no match i ends equal to the size; for example, 3 cards and no match leave i at 3, and the
     * card is bound directly. If the activity is gone at a match, nothing further happens.
     */
    private void checkDuplicateCard() {
        ArrayList<BankInfo> bankList = getArguments().getParcelableArrayList("extra_bank_list_info");
        if (bankList == null || bankList.size() == 0) {
            bindBankCard();
            return;
        }
        int i = 0;
        for (; i < bankList.size(); i++) {
            if (bankInfo.cardSuffix.equals(bankList.get(i).cardSuffix)) {
                HintMessageDialog hintMessageDialog = HintMessageDialog.newInstance(getString(R.string.msg_you_are_go_bankcard),
                        102);
                hintMessageDialog.setCallback(this);
                if (getActivity() != null) {
                    hintMessageDialog.show(obtainFragmentManager(getActivity()), "HintMessageDialog");
                }

                break;
            }
        }
        if (i >= bankList.size()) {
            bindBankCard();
        }
    }

    /**
     * Used for bind and apply-pay errors; it also hides the loading indicator that those calls
     * showed.
     */
    public void showTipsDialog(String errorMsg) {
        hideLoading();
        PayTipsFragment tipsFragment = PayTipsFragment.newInstance(7, errorMsg);
        if (getActivity() != null) {
            tipsFragment.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }

    /**
     * Tags 1, 5, 7 and unknown values share one title, and so do 3, 6 and 8.
     */
    public String getDocumentTitle() {
        String title;
        switch (bindFromTag) {
            case 1:
                title = getString(R.string.document_add_pay_bankcard);
                break;
            case 2:
                title = getString(R.string.document_add_bankcard);
                break;
            case 3:
                title = getString(R.string.document_pass_bankcard_verify_identity);
                break;
            case 4:
                title = getString(R.string.document_recover_pwd);
                break;
            case 5:
                title = getString(R.string.document_add_pay_bankcard);
                break;
            case 6:
                title = getString(R.string.document_pass_bankcard_verify_identity);
                break;
            case 7:
                title = getString(R.string.document_add_pay_bankcard);
                break;
            case 8:
                title = getString(R.string.document_pass_bankcard_verify_identity);
                break;
            case 9:
                title = getString(R.string.document_add_bankcard_verify_identity);
                break;
            default:
                title = getString(R.string.document_add_pay_bankcard);
                break;
        }
        return title;
    }

    /**
     * Without verification all four inputs must pass; with it, only card and phone. This check is
     * looser than onClick: here the ID needs only 15 or 18 characters and the phone 11 digits,
     * while submit applies ValidateUtils.
     */
    public void updateSubmitButton() {
        if (!realNameVerified) {
            if (isCardNumberValid() && isRealNameFilled() && isIdCardValid() && isPhoneValid()) {
                nextStepButton.setEnabled(true);
            } else {
                nextStepButton.setEnabled(false);
            }
        } else if (realNameVerified) {
            if (isCardNumberValid() && isPhoneValid()) {
                nextStepButton.setEnabled(true);
            } else {
                nextStepButton.setEnabled(false);
            }
        }
    }

    /**
     * With a resolved BIN, the stripped number must equal expectedLength exactly; for example, 16
     * digits fail when the lookup reported 19.
     */
    public boolean isCardNumberValid() {
        String bankCardNumber = bankCardNumberEdit.getText().toString().replace(" ", "");
        if (cardNumberWatcher.binResolved && bankCardNumber.length() == cardNumberWatcher.expectedLength) {
            return true;
        } else if (!cardNumberWatcher.binResolved) {
            // Don't penalize for unresolved BIN
            return true;
        }
        return false;
    }

    private boolean isRealNameFilled() {
        return !TextUtils.isEmpty(realNameEdit.getText().toString());
    }

    private boolean isIdCardValid() {
        return idCardNumberEdit.getText().toString().length() == 15 || idCardNumberEdit.getText().toString().length() == 18;
    }

    /**
     * Spaces are removed first, so an 11-digit number displayed with spaces still passes.
     */
    private boolean isPhoneValid() {
        String phone = phoneNumberEdit.getText().toString().replace(" ", "");
        return phone.length() == 11;
    }
}
