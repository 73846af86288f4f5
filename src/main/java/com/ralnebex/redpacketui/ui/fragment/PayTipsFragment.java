/*
 * Shows a two-button hint dialog whose title, message, button texts and OK action depend on an
 * integer pay status. The status and either a PayInfo or a ready-made message come in as
 * arguments. initViews picks the texts, and for some statuses builds the message from PayInfo
 * limits. onClick dismisses the dialog and then, depending on the status, starts a bank card or
 * change activity, or calls the retry listener. Status 1 is the only one that needs the target
 * fragment to implement OnRetryClickListener.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.ui.activity.RPChangeActivity;
import com.ralnebex.redpacketui.ui.base.BaseDialogFragment;

public class PayTipsFragment extends BaseDialogFragment implements View.OnClickListener {
    private PayInfo payInfo;
    /**
     * Both factories set the status, so -1 remains only when no arguments were supplied.
     */
    private int payStatus = -1;
    private String message;
    /**
     * Set only for status 1; it is null for every other status, and onClick uses it only for
     * status 1.
     */
    private OnRetryClickListener listener;

    /**
     * Statuses 0, 1 and 2 read payInfo in initViews, so they must be created with this factory.
     */
    public static PayTipsFragment newInstance(int payStatus, PayInfo payInfo) {
        PayTipsFragment fragment = new PayTipsFragment();
        Bundle args = new Bundle();
        args.putParcelable("pay_info", payInfo);
        args.putInt("pay_status", payStatus);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Leaves payInfo null and supplies the message used by statuses that do not build their own,
     * such as 4, 5, 7, 8 and 12.
     */
    public static PayTipsFragment newInstance(int payStatus, String msg) {
        PayTipsFragment fragment = new PayTipsFragment();
        Bundle args = new Bundle();
        args.putString("message", msg);
        args.putInt("pay_status", payStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.rp_pay_tips_dialog, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            payInfo = getArguments().getParcelable("pay_info");
            payStatus = getArguments().getInt("pay_status");
            message = getArguments().getString("message");
        }
        // Only status 1 needs the retry listener, so other callers do not have to implement it.
        if (payStatus == 1) {
            try {
                listener = (OnRetryClickListener) getTargetFragment();
            } catch (ClassCastException e) {
                throw new ClassCastException("Calling Fragment must implement OnRetryClickListener");
            }
        }
    }


    @Override
    public IBasePresenter createPresenter() {
        // This dialog uses no presenter.
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        View dividerView = view.findViewById(R.id.dialog_hint_divider);
        TextView okView = (TextView) view.findViewById(R.id.btn_ok);
        okView.setOnClickListener(this);
        TextView cancelView = (TextView) view.findViewById(R.id.btn_cancel);
        cancelView.setOnClickListener(this);
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        TextView messageView = (TextView) view.findViewById(R.id.tv_msg);
        // The generic hint title is used for every status except 4, which replaces it with the SMS
        // error title.
        String title = context.getString(R.string.hint_title);
        switch (payStatus) {
            case 0:
                // The message template is filled with maxJdAvailable after formatMoney formats it.
                message = String.format(context.getString(R.string.jd_limit_msg), formatMoney(payInfo.maxJdAvailable));
                break;
            case 1:
                // A remaining limit of exactly 0 gets its own text; any other value is formatted
                // into change_limit_msg.
                if (payInfo.remain == 0) {
                    message = context.getString(R.string.change_limit_zero_msg);
                } else {
                    message = String.format(context.getString(R.string.change_limit_msg), formatMoney(payInfo.remain));
                }
                break;
            case 2:
                // Recharge is checked before transfer, so when both flags are set the recharge
                // single limit is shown.
                if (payInfo.isRecharge) {
                    message = String.format(context.getString(R.string.recharge_single_limit_msg), payInfo.singleRemain + "");
                } else if (payInfo.isTransfer) {
                    message = String.format(context.getString(R.string.single_limit_msg), payInfo.transferRemain + "");
                } else {
                    message = String.format(context.getString(R.string.single_limit_msg), payInfo.singleRemain + "");
                }
                cancelView.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                okView.setText(R.string.btn_know);
                break;
            case 3:
                message = context.getString(R.string.single_out_msg);
                cancelView.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                okView.setText(R.string.btn_know);
                break;
            case 4:
                // Keeps the OK button's default text and shows the message passed in by the
                // caller.
                title = context.getString(R.string.sms_error_title);
                cancelView.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                break;
            case 5:
                cancelView.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                okView.setText(R.string.btn_know);
                break;
            case 6:// 忘记密码
                cancelView.setText(R.string.btn_cancel);
                okView.setText(R.string.str_forget_pay_pwd);
                break;
            case 7:
                cancelView.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                okView.setText(R.string.btn_know);
                break;

            case 8:
                // Only the cancel button is forced visible; the divider keeps its layout state.
                cancelView.setVisibility(View.VISIBLE);
                okView.setText(R.string.str_upload);
                break;
            case 12:
                cancelView.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
                break;
            default:
                // Any unlisted status gets a single acknowledge button.
                cancelView.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                okView.setText(R.string.btn_know);
                break;

        }
        titleView.setText(title);
        messageView.setText(message);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            // The dialog is dismissed before the cancel is reported, so the listener runs after
            // the hint is gone.
            dismiss();
            if (payStatus == 1) {
                listener.onCancel();
            }
        } else if (v.getId() == R.id.btn_ok) {
            dismiss();
            // Statuses with no case here only close the dialog.
            switch (payStatus) {
                case 0:
                    Intent intent = new Intent(getActivity(), RPBankCardActivity.class);
                    // Status 0 opens card binding with tag 7.
                    intent.putExtra("bind_from_tag", 7);
                    startActivity(intent);
                    break;
                case 6: // 忘记密码
                    Intent intentForget = new Intent(getActivity(), RPBankCardActivity.class);
                    // The forgot-password status opens RPBankCardActivity with tag 4.
                    intentForget.putExtra("bind_from_tag", 4);
                    startActivity(intentForget);
                    break;
                case 8:
                    Intent changeIntent = new Intent(getActivity(), RPChangeActivity.class);
                    changeIntent.putExtra("extra_from_type", "from_send_packet");
                    startActivity(changeIntent);
                    break;
                case 1:
                    // Status 1 asks the target fragment to retry after the dialog has closed.
                    listener.onRetry();
                    break;
                case 12:
                    Intent payPwdIntent = new Intent(getActivity(), RPBankCardActivity.class);
                    // Status 12 opens RPBankCardActivity with tag 6.
                    payPwdIntent.putExtra("bind_from_tag", 6);
                    startActivity(payPwdIntent);
                    break;
            }
        }
    }

    public interface OnRetryClickListener {
        void onRetry();

        void onCancel();
    }

}
