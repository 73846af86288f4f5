/*
 * Splits its height into 27 equal rows, draws each letter centred in its row and highlights the
 * row in chosen. A touch maps the finger's y to a row. Entering a new row updates chosen, notifies
 * the listener and fills the bubble. Lifting or cancelling resets chosen and hides the bubble, and
 * every touch event redraws.
 */
package com.ralnebex.redpacketui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A-Z and # index beside the member list. While a finger is on it, the letter under the
 * finger is shown in the bubble TextView and reported each time it changes.
 */
public class RPSideBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private TouchingLetterListener listener;
    private TextView bubbleView;
    /**
     * Index of the letter under the finger, or -1.
     */
    private int chosen = -1;
    private Paint paint;

    public RPSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
    }

    public void setTextView(TextView bubbleView) {
        this.bubbleView = bubbleView;
    }

    public void setOnTouchingLetterChangedListener(TouchingLetterListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? Color.parseColor("#D24F44") : Color.parseColor("#666666"));
            float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
            // Centres the glyphs vertically: ascent is negative, so subtracting half of ascent
            // plus descent moves the baseline below the row's middle; with 20 px rows, row 2's
            // middle is at 50.
            float y = itemHeight * i + itemHeight / 2 - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // At 540 px height, y = 45 gives 45 / 540 * 27 = 2.25, so index 2 ("C"). A point slightly
        // above the view truncates to 0, and y at or below the bottom gives 27 or more, which is
        // ignored.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            if (bubbleView != null) {
                bubbleView.setVisibility(View.GONE);
            }
        } else if (index != chosen && index >= 0 && index < LETTERS.length) {
            chosen = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (bubbleView != null) {
                bubbleView.setText(LETTERS[index]);
                bubbleView.setVisibility(View.VISIBLE);
            }
        }
        invalidate();
        // Returning true claims the gesture, so move and up events keep arriving after the down.
        return true;
    }

    public interface TouchingLetterListener {
        void onTouchingLetterChanged(String letter);
    }
}
