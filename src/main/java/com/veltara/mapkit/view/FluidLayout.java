/*
 * ViewGroup that flows its children left to right and wraps when the next child would overrun the
 * content width. onMeasure and onLayout walk the children with the same wrapping test and skip
 * GONE ones, so lines break at the same children in both passes. onMeasure also records the full
 * line count in dataLines. linesNum caps how many lines count toward the height and get placed,
 * and setLinesNum starts a new layout pass.
 */
package com.veltara.mapkit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, wrapping into lines (tags, history chips). With a lines
 * number set (0 = all), the lines past it are not shown.
 */
public class FluidLayout extends ViewGroup {
    /**
     * 0 means no limit. Otherwise, lines numbered above this value add no height and are laid out
     * empty.
     */
    private int linesNum;
    /**
     * Written on every measure pass, so after a change it holds the old count until the next
     * measure.
     */
    private int dataLines;

    public FluidLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class FluidLayoutParams extends MarginLayoutParams {
        public FluidLayoutParams(int width, int height) {
            super(width, height);
        }

        public FluidLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public FluidLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public void setLinesNum(int linesNum) {
        this.linesNum = linesNum;
        requestLayout();
    }

    /** The lines all children take at the current width. */
    public int getDataLines() {
        return dataLines;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lines = 0, lineWidth = 0, lineHeight = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // A used width of zero measures each child against the full width, less only margins
            // and padding.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (lines == 0 || lineWidth + w > maxWidth) {
                if (lines > 0 && (linesNum == 0 || lines <= linesNum)) height += lineHeight;
                lines++;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += w;
            lineHeight = Math.max(lineHeight, h);
        }
        // The last line is only closed here, after the loop.
        if (lines > 0 && (linesNum == 0 || lines <= linesNum)) height += lineHeight;
        dataLines = lines;
        // Width always takes the spec size; height honours the spec through resolveSize.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // This is the right edge of the content. Because x starts at the left padding, the wrap
        // test matches the width used in onMeasure.
        int maxWidth = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lines = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (lines == 0 || x + w > maxWidth) {
                if (lines > 0) y += lineHeight;
                lines++;
                x = getPaddingLeft();
                lineHeight = 0;
            }
            if (linesNum != 0 && lines > linesNum) {
                // Children past the limit get empty bounds at the origin, so they take no space
                // and are not seen.
                child.layout(0, 0, 0, 0);
                continue;
            }
            child.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + child.getMeasuredWidth(),
                    y + lp.topMargin + child.getMeasuredHeight());
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Any other params are replaced through generateLayoutParams(LayoutParams) when a child is
        // added, which keeps the MarginLayoutParams casts above valid.
        return p instanceof FluidLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new FluidLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FluidLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new FluidLayoutParams(p);
    }
}
