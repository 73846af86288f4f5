/*
 * Adds nothing to TextView; its only constructor takes an AttributeSet, so it can only be inflated
 * from layouts.
 */
package com.ralnebex.redpacketui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A plain TextView for the advert screen's buttons.
 */
public class RPTextView extends TextView {

    public RPTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
