/*
 * A TextWatcher base that the card screen subclasses. afterTextChanged regroups the digits, keeps
 * the cursor beside the same digit, and then uses the digit count to drive the abstract hooks.
 * lastBin makes sure a prefix is requested once until it changes. The screen answers by setting
 * binResolved and expectedLength, and the first afterTextChanged that then sees exactly
 * expectedLength digits calls onCardNumberFocusChanged(true). The constructor also installs the
 * field's focus listener, replacing any earlier one.
 */
package com.ralnebex.redpacketui.watcher;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Groups a card number in fours ("6222 0212 3456 7890") as it is typed, asks for the bank once
 * per new six-digit prefix (BIN) and tells the screen when the number is cleared, changed or
 * complete.
 */
public abstract class BankCardNumberWatcher implements TextWatcher {
    /**
     * Set by the screen once the bank of the current prefix is known; cleared when the prefix
     * changes.
     */
    public boolean binResolved;
    /**
     * Number of digits the bank's cards have, set with binResolved.
     */
    public int expectedLength;
    private EditText editText;
    private String lastBin;
    /**
     * True while this watcher rewrites the text, because s.replace calls afterTextChanged again.
     */
    private boolean formatting;

    public BankCardNumberWatcher(EditText editText) {
        this.editText = editText;
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only a loss of focus is passed on.
                if (!hasFocus) {
                    onCardNumberFocusChanged(false);
                }
            }
        });
    }

    /**
     * Asks for the bank of this six-digit prefix.
     */
    public abstract void onBinRequest(String binNumber);

    /**
     * True once the number is complete (the screen then moves on), false when the field loses
     * focus.
     */
    public abstract void onCardNumberFocusChanged(boolean hasFocus);

    /**
     * Called when the field is emptied, after the prefix state has been reset.
     */
    public abstract void onCardNumberCleared();

    /**
     * Called after every change of the number.
     */
    public abstract void onCardNumberEntered();

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String text = s.toString();
        String digits = text.replace(" ", "");
        String formatted = group(digits);
        // The text is rewritten only when the grouping differs, so already grouped input does not
        // loop or move the cursor.
        if (!formatted.equals(text)) {
            formatting = true;
            // The cursor is worked out from the old text before replace moves the selection.
            int cursor = cursorAfterGrouping(text, editText.getSelectionEnd(), formatted);
            s.replace(0, s.length(), formatted);
            // Clamped so the selection never passes the end of the new text.
            editText.setSelection(Math.min(cursor, s.length()));
            formatting = false;
            digits = s.toString().replace(" ", "");
        }

        if (digits.length() == 0) {
            // Below six digits the prefix is forgotten, so the same prefix typed again is
            // requested anew.
            lastBin = null;
            binResolved = false;
            onCardNumberCleared();
        } else if (digits.length() >= 6) {
            String bin = digits.substring(0, 6);
            // Typing past the sixth digit keeps the same prefix, so no new request is sent.
            if (!bin.equals(lastBin)) {
                lastBin = bin;
                binResolved = false;
                onBinRequest(bin);
            }
        } else {
            lastBin = null;
            binResolved = false;
        }
        onCardNumberEntered();
        // Fires on each edit that lands exactly on the bank's length, e.g. 19 digits, once the
        // prefix is resolved.
        if (binResolved && digits.length() == expectedLength) {
            onCardNumberFocusChanged(true);
        }
    }

    /**
     * A space after every fourth digit.
     */
    private static String group(String digits) {
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // "62220212" becomes "6222 0212", with no trailing space after a full group.
            if (i > 0 && i % 4 == 0) {
                grouped.append(' ');
            }
            grouped.append(digits.charAt(i));
        }
        return grouped.toString();
    }

    /**
     * Where the cursor goes in the regrouped text: after as many digits as stood before it. Also
     * used by PhoneNumberWatcher.
     */
    static int cursorAfterGrouping(String text, int selection, String formatted) {
        int digitsBefore = 0;
        for (int i = 0; i < selection && i < text.length(); i++) {
            if (text.charAt(i) != ' ') {
                digitsBefore++;
            }
        }
        int position = 0;
        // The loop stops right after the last counted digit, so the cursor sits before any space
        // that follows it.
        while (digitsBefore > 0 && position < formatted.length()) {
            if (formatted.charAt(position) != ' ') {
                digitsBefore--;
            }
            position++;
        }
        return position;
    }
}
