/*
 * An item decoration that leaves a 24 dp gap above each member row that starts a new first letter
 * and paints a band holding that letter. getSection builds a map from position to letter out of
 * the adapter's sortLetters and caches it. getItemOffsets and onDraw both read the cache, so
 * resetSections must be called after the members change, or the headers use old positions.
 */
package com.ralnebex.redpacketui.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;

import com.ralnebex.redpacketsdk.bean.RPUserBean;
import com.ralnebex.redpacketui.adapter.GroupMemberAdapter;

import java.util.List;

/**
 * Draws a letter header above the first member of each letter in the group member list.
 */
public class SectionDecoration extends RecyclerView.ItemDecoration {
    private GroupMemberAdapter adapter;
    /**
     * Positions that start a section, with their letter. Built on first use and cleared by
     * resetSections when the members change.
     */
    private SparseArray<String> sections;
    private Paint backgroundPaint;
    private Paint textPaint;

    public SectionDecoration(GroupMemberAdapter adapter) {
        this.adapter = adapter;
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.parseColor("#F0F0F0"));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#999999"));
    }

    public void resetSections() {
        // The next getSection call rebuilds the map from the adapter.
        sections = null;
    }

    /**
     * The letter of the section starting at this position, or null inside a section. The "$"
     * placeholder row ("任何人") gets no header.
     */
    private String getSection(int position) {
        if (sections == null) {
            sections = new SparseArray<>();
            List<RPUserBean> members = adapter.getMembers();
            String last = null;
            for (int i = 0; i < members.size(); i++) {
                String letters = members.get(i).sortLetters;
                // A member with no sortLetters counts under "#".
                String letter = letters == null || letters.length() == 0 ? "#" : letters.substring(0, 1);
                // Members with letters $, A, A, B give sections at 1 (A) and 3 (B). last still
                // becomes "$", so the first A after the placeholder gets a header.
                if (!letter.equals(last) && !letter.equals("$")) {
                    sections.put(i, letter);
                }
                last = letter;
            }
        }
        return sections.get(position);
    }

    private int getHeaderHeight(View view) {
        // 24 dp converted for the screen density, e.g. 72 px at density 3.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                view.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Views being removed have NO_POSITION and get no header.
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && getSection(position) != null) {
            // The top offset makes the room that onDraw paints into.
            outRect.top = getHeaderHeight(view);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // The band spans the list width inside its horizontal padding.
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            String section = position == RecyclerView.NO_POSITION ? null : getSection(position);
            if (section == null) {
                continue;
            }
            int height = getHeaderHeight(child);
            // The band fills the offset space directly above the child's top.
            int bottom = child.getTop();
            c.drawRect(left, bottom - height, right, bottom, backgroundPaint);
            // Text is 60% of the band height, e.g. 43.2 px in a 72 px band.
            textPaint.setTextSize(height * 0.6f);
            // ascent is negative and descent positive, so subtracting half their sum from the
            // band's middle centres the glyphs vertically.
            float baseline = bottom - height / 2f - (textPaint.ascent() + textPaint.descent()) / 2;
            // The letter is inset by half the band height (integer division).
            c.drawText(section, left + height / 2, baseline, textPaint);
        }
    }
}
