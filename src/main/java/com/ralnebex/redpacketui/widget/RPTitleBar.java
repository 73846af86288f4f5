/*
 * Inflates the title bar layout into itself and keeps references to the back area, back icon,
 * title, subtitle and right area. One setter per property lets screens change them without
 * touching the child views. The title comes from the layout's android:text at construction.
 */
package com.ralnebex.redpacketui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnebex.redpacketui.R;

/**
 * The screens' title bar: a back button on the left, title and subtitle in the middle and an
 * image button on the right (hidden until a screen shows it). Red theme unless the layout sets
 * a background.
 */
public class RPTitleBar extends RelativeLayout {
    private View leftLayout;
    private ImageView leftImage;
    private TextView titleView;
    private TextView subTitleView;
    private View rightImageLayout;

    public RPTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as root attaches the inflated children to the bar itself, which is why the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.rp_title_bar, this);
        leftLayout = findViewById(R.id.rp_title_left_layout);
        leftImage = (ImageView) findViewById(R.id.rp_title_left_image);
        titleView = (TextView) findViewById(R.id.rp_title_text);
        subTitleView = (TextView) findViewById(R.id.rp_title_subtitle_text);
        rightImageLayout = findViewById(R.id.rp_title_right_layout);
        // the title the layout gives as android:text
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        // Index 0 is the only attribute requested; with no android:text in the layout it is null
        // and the title starts empty.
        titleView.setText(a.getText(0));
        a.recycle();
        // The superclass constructor has already applied any android:background from the layout,
        // so the red colour is used only when none was given.
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.rp_top_red_color));
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setSubTitle(String subTitle) {
        subTitleView.setText(subTitle);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE, as do the other visibility setters.
     */
    public void setSubTitleVisibility(int visibility) {
        subTitleView.setVisibility(visibility);
    }

    public void setSubTitleColor(int color) {
        subTitleView.setTextColor(color);
    }

    public void setLeftLayoutClickListener(OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
    }

    public void setLeftLayoutVisibility(int visibility) {
        leftLayout.setVisibility(visibility);
    }

    public void setLeftImageResource(int resId) {
        leftImage.setImageResource(resId);
    }

    public void setRightImageLayoutVisibility(int visibility) {
        rightImageLayout.setVisibility(visibility);
    }

    public void setRightImageLayoutClickListener(OnClickListener listener) {
        rightImageLayout.setOnClickListener(listener);
    }
}
