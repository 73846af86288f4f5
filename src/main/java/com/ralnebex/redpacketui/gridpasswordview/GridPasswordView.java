/*
 * The constructor inflates the layout, takes the first six children of the cell container as
 * cells, and attaches a watcher to the input. Every text change, whether typed or cleared by
 * clearPassword, runs showCells and then tells the listener. setPasswordVisibility only flips the
 * mask flag and redraws. Both paths draw from the EditText's current text, so the cells always
 * mirror it.
 */
package com.ralnebex.redpacketui.gridpasswordview;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.callback.TextWatcherAdapter;

/**
 * Six-cell input for a pay password or an SMS code. The digits go into a transparent EditText
 * over the cells; each cell shows its digit, or a dot while the password is masked.
 */
public class GridPasswordView extends FrameLayout {
    private static final int PASSWORD_LENGTH = 6;
    private EditText inputView;
    /**
     * The cell container must have at least six TextView children in display order; they are taken
     * by index 0 to 5.
     */
    private TextView[] cells = new TextView[PASSWORD_LENGTH];
    /**
     * Starts false, so the cells stay masked until setPasswordVisibility(true) is called.
     */
    private boolean passwordVisible;
    private OnPasswordChangedListener listener;

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.rp_grid_password_view, this);
        inputView = (EditText) findViewById(R.id.rp_grid_pwd_input);
        ViewGroup cellLayout = (ViewGroup) findViewById(R.id.rp_grid_pwd_cells);
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            cells[i] = (TextView) cellLayout.getChildAt(i);
        }
        inputView.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                String password = s.toString();
                showCells();
                if (listener != null) {
                    listener.onTextChanged(password);
                    // Fires each time the text reaches exactly six characters, so deleting the
                    // last digit and typing it again fires it a second time.
                    if (password.length() == PASSWORD_LENGTH) {
                        listener.onTextComplete(password);
                    }
                }
            }
        });
    }

    private void showCells() {
        // Reads the EditText instead of taking an argument, so setPasswordVisibility can use it to
        // redraw too. With the text 42 and masking on, cells 0 and 1 get a dot and cells 2 to 5
        // are blanked.
        String password = inputView.getText().toString();
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            if (i >= password.length()) {
                cells[i].setText("");
            } else if (passwordVisible) {
                cells[i].setText(String.valueOf(password.charAt(i)));
            } else {
                cells[i].setText("\u25CF");
            }
        }
    }

    /**
     * Focuses the input and opens the keyboard.
     */
    public void requestInputFocus() {
        inputView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null; in that case the input is focused but no keyboard is
        // requested.
        if (imm != null) {
            imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    /**
     * True shows the digits (an SMS code), false masks them (a pay password).
     */
    public void setPasswordVisibility(boolean visible) {
        passwordVisible = visible;
        showCells();
    }

    public void clearPassword() {
        // Setting empty text goes through the watcher, so the cells are blanked and the listener
        // gets onTextChanged with an empty string.
        inputView.setText("");
    }

    public interface OnPasswordChangedListener {
        /**
         * After every change, with the digits entered so far.
         */
        void onTextChanged(String password);

        /**
         * Once all six digits are entered.
         */
        void onTextComplete(String password);
    }
}
