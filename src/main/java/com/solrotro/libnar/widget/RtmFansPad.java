/*
 * Fans its child views out along an arc beside a given rectangle, growing the arc's radius over
 * several layout passes. setPosition resets the growth factor and starts a handler loop that
 * requests a layout every 120 ms. Each onLayout pass chooses the side with room, sets the start
 * angle and spacing from the child count, moves scaler toward 4 and places each child on the
 * circle. A null position lays out nothing.
 */
package com.solrotro.libnar.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.jalbemex.core.utils.Utils;

/**
 * 扇形展开的动作面板
 */
public class RtmFansPad extends ViewGroup {
    /**
     * 选中项所在区域
     */
    private Rect position;
    /**
     * Angle of the first child in the current pass; angles are in screen coordinates, where 90
     * points down.
     */
    float degrees = 0;
    int perDegrees = 30;
    /**
     * Multiplier on the radius; it restarts at 0 on every setPosition.
     */
    private float scaler = 0.0f;

    private boolean isLeft = true;

    /**
     * In pixels. Both the constructor and setItemSize convert from dp.
     */
    private int itemSize = 100;
    /**
     * 插值器
     */
    private DecelerateInterpolator mInterpolator;

    /**
     * Animation loop: every 120 ms it triggers a layout, and each layout moves scaler closer to 4.
     * The loop stops once scaler reaches 4, or when there is no position or the pad is detached,
     * since onLayout then never raises scaler.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (scaler < 4.00f && position != null && isAttachedToWindow()) {
                requestLayout();
                mHandler.sendEmptyMessageDelayed(1, 120);
            }
        }
    };

    public RtmFansPad(Context context, int size) {
        super(context);
        this.itemSize = Utils.dp2px(context, size);
        mInterpolator = new DecelerateInterpolator();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (position == null) {
            return;
        }
        float padding = itemSize * 2;
        // The fan opens to the right when the rect's left edge lies within 2*itemSize+20 pixels of
        // the pad's left edge. With itemSize 126 px, that threshold is 272.
        if (position.left < (padding + 20)) {
            isLeft = false;
        } else {
            isLeft = true;
        }
        float start = 0;
        Point center;
        int count = getChildCount();
        if (isLeft) {
            center = new Point(position.left + Utils.dp2px(getContext(), 22), position.centerY());
            // On the left, the fan is centered on 180: two children sit at 150 and 210, and three
            // at 135, 180 and 225. Four or more children span 90 to 270, so four are spaced 60
            // apart. With zero children, the default branch runs but the loop places nothing.
            switch (count) {
                case 1:
                    start = 180;
                    perDegrees = 90;
                    break;
                case 2:
                    start = 150;
                    perDegrees = 60;
                    break;
                case 3:
                    start = 135;
                    perDegrees = 45;
                    break;
                default:
                    start = 90;
                    perDegrees = 180 / (count - 1);
                    break;
            }
        } else {
            // Mirrors the left case around 0, with the center 22 dp inside the rect's right edge.
            center = new Point(position.right - Utils.dp2px(getContext(), 22), position.centerY());
            switch (count) {
                case 1:
                    start = 0;
                    perDegrees = 90;
                    break;
                case 2:
                    start = -30;
                    perDegrees = 60;
                    break;
                case 3:
                    start = -45;
                    perDegrees = 45;
                    break;
                default:
                    start = -90;
                    perDegrees = 180 / (count - 1);
                    break;
            }
        }
        degrees = start;
        // DecelerateInterpolator at 0.3 gives 0.51, so scaler goes 0, 2.04, 3.04, 3.53 and so on,
        // each pass closing 51% of the remaining gap.
        scaler += (4f - scaler) * (mInterpolator.getInterpolation(0.3f));
        if (scaler > 4f) {
            scaler = 4f;
        }
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            float angle = degrees + perDegrees * index;
            // Equals itemSize/2 * scaler, so the radius approaches 2*itemSize.
            int radius = (int) (padding / 4 * scaler);
            RectF childFrame = computeChildFrame(center.x, center.y, radius, angle, itemSize);
            child.layout((int) childFrame.left, (int) childFrame.top, (int) childFrame.right, (int) childFrame.bottom);
        }
    }

    private RectF computeChildFrame(float centerX, float centerY, int radius, float angle, int size) {
        // Example: center (100,500), radius 200 and angle 180 put the child's center at
        // (-100,500).
        double childCenterX = centerX + radius * Math.cos(Math.toRadians(angle));
        double childCenterY = centerY + radius * Math.sin(Math.toRadians(angle));
        return new RectF((float) (childCenterX - size / 2), (float) (childCenterY - size / 2), (float) (childCenterX + size / 2),
                (float) (childCenterY + size / 2));
    }

    public void setItemSize(int itemSize) {
        this.itemSize = Utils.dp2px(getContext(), itemSize);
    }

    public void setPosition(Rect position) {
        // Restarting scaler at 0 makes the fan grow again from the center for each new selection.
        scaler = 0;
        this.position = position;
        mHandler.sendEmptyMessage(1);
    }
}
