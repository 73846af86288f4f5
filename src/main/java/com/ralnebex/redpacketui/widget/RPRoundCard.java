/*
 * Paints a LinearLayout with a single rounded GradientDrawable whose fill starts as rp_button_blue
 * and can later be replaced from a colour string.
 */
package com.ralnebex.redpacketui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ralnebex.redpacketui.R;

/**
 * A LinearLayout drawn as a card with rounded corners in the bank's colour.
 */
public class RPRoundCard extends LinearLayout {
    private GradientDrawable background;

    public RPRoundCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        background = new GradientDrawable();
        // 8 dp converted to pixels: on a density-2 screen the radius is 16 px.
        background.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        background.setColor(ContextCompat.getColor(context, R.color.rp_button_blue));
        setBackground(background);
    }

    /**
     * Sets the card colour from "#RRGGBB"; a missing or unreadable colour gives the default.
     */
    public void setBGColor(String color) {
        int cardColor = ContextCompat.getColor(getContext(), R.color.rp_button_blue);
        if (!TextUtils.isEmpty(color)) {
            try {
                cardColor = Color.parseColor(color);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // The same drawable stays the background, so recolouring it is enough to redraw the card
        // without another setBackground call.
        background.setColor(cardColor);
    }
}
