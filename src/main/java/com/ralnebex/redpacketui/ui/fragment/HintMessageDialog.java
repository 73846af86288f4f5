/*
 * One dialog layout serves three uses. onCreate reads the message and type from the arguments, and
 * onViewCreated applies them to the views. Both buttons lead to onClick, which dismisses the
 * dialog and then calls onConfirm for OK or onCancel for cancel on the callback the caller set.
 * The callback is a plain field and is not kept in the arguments, so it is gone after the dialog
 * is recreated.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.base.BaseDialogFragment;

/**
 * Hint dialog on the tips layout. Type 100 is a notice with one button, 102 asks to confirm or
 * cancel, and 103 offers to share the message.
 */
public class HintMessageDialog extends BaseDialogFragment implements View.OnClickListener {
    private String message;
    private int type;
    /**
     * Notices (type 100) are shown without a callback, so it may be null.
     */
    private HintDialogCallback callback;

    /**
     * OK calls onConfirm and cancel calls onCancel; for type 103 the OK button reads share.
     */
    public interface HintDialogCallback {
        void onConfirm();

        void onCancel();
    }

    /**
     * The type stays in the arguments, so the layout is built the same way after recreation.
     */
    public static HintMessageDialog newInstance(String message, int type) {
        HintMessageDialog dialog = new HintMessageDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putInt("type", type);
        dialog.setArguments(args);
        return dialog;
    }

    public void setCallback(HintDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, type stays 0 and matches no branch in onViewCreated, so both buttons
        // show with the layout's own text.
        if (getArguments() != null) {
            message = getArguments().getString("message");
            type = getArguments().getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.rp_pay_tips_dialog, container, false);
    }

    @Override
    public IBasePresenter createPresenter() {
        // No presenter, so the base skips attach and detach.
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super sets up the base's state helper; getTargetLayout is not overridden here, so
        // loading calls do nothing in this dialog.
        super.onViewCreated(view, savedInstanceState);
        TextView okView = (TextView) view.findViewById(R.id.btn_ok);
        okView.setOnClickListener(this);
        TextView cancelView = (TextView) view.findViewById(R.id.btn_cancel);
        cancelView.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.hint_title);
        ((TextView) view.findViewById(R.id.tv_msg)).setText(message);
        if (type == 100) {
            // A notice has only the OK button.
            cancelView.setVisibility(View.GONE);
            view.findViewById(R.id.dialog_hint_divider).setVisibility(View.GONE);
            okView.setText(R.string.btn_know);
        } else if (type == 103) {
            // Type 103 keeps the cancel button and relabels OK; type 102 keeps the layout's own
            // labels.
            okView.setText(R.string.btn_share);
        }
    }

    @Override
    public void onClick(View v) {
        // Dismiss first, then notify.
        dismiss();
        if (callback == null) {
            // A dialog without a callback just closes.
            return;
        }
        if (v.getId() == R.id.btn_ok) {
            callback.onConfirm();
        } else if (v.getId() == R.id.btn_cancel) {
            callback.onCancel();
        }
    }
}
