/*
 * Inflates the chooser layout into a full-width, content-height, focusable popup and wires its
 * three rows: camera and album share the caller's listener, and cancel only dismisses.
 */
package com.ralnebex.redpacketui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ralnebex.redpacketui.R;

/**
 * Bottom popup to take an ID photo with the camera or pick it from the album. Both choices go to
 * the given listener; cancel just closes the popup.
 */
public class PhotoChoosePopup extends PopupWindow {

    public PhotoChoosePopup(Context context, View.OnClickListener listener) {
        // Inflated with no parent, so the popup's size comes only from the MATCH_PARENT and
        // WRAP_CONTENT given here; the final true makes it focusable.
        super(LayoutInflater.from(context).inflate(R.layout.rp_popup_choose_photo, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        // Both rows get the same listener, so it must tell them apart by the clicked view's id.
        view.findViewById(R.id.tv_choose_camera).setOnClickListener(listener);
        view.findViewById(R.id.tv_choose_album).setOnClickListener(listener);
        view.findViewById(R.id.tv_choose_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A background lets a tap outside the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }
}
