/*
 * Regroups the phone field on every edit: spaces are stripped, re-added after the third and
 * seventh character, and the result is written back with a recomputed cursor. The subclass hook
 * then runs once per edit.
 */
package com.ralnebex.redpacketui.watcher;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Shows a phone number as "138 1234 5678" while it is typed, and reports every change.
 */
public abstract class PhoneNumberWatcher implements TextWatcher {
    private EditText editText;
    /**
     * Set only during the write-back, because s.replace calls afterTextChanged again from inside.
     */
    private boolean formatting;

    public PhoneNumberWatcher(EditText editText) {
        this.editText = editText;
    }

    public abstract void onPhoneChanged();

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
        String formatted = group(text.replace(" ", ""));
        if (!formatted.equals(text)) {
            formatting = true;
            int cursor = BankCardNumberWatcher.cursorAfterGrouping(text, editText.getSelectionEnd(), formatted);
            s.replace(0, s.length(), formatted);
            editText.setSelection(Math.min(cursor, s.length()));
            formatting = false;
        }
        // The nested call returns before reaching this line, so each user edit gives exactly one
        // call, and that call sees the grouped text.
        onPhoneChanged();
    }

    /**
     * Spaces after the third and the seventh digit.
     */
    private static String group(String digits) {
        StringBuilder grouped = new StringBuilder();
        // For example "13800138000" becomes "138 0013 8000"; anything past the eleventh character
        // stays in the last group.
        for (int i = 0; i < digits.length(); i++) {
            if (i == 3 || i == 7) {
                grouped.append(' ');
            }
            grouped.append(digits.charAt(i));
        }
        return grouped.toString();
    }
}
