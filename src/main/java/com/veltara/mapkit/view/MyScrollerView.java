/*
 * A LinearLayout with a white background that needs at least one child and records that child's
 * height once it has been laid out. onFinishInflate takes child 0 and registers a global layout
 * listener on it. The listener removes itself on its first call, so childHeight is captured a
 * single time, from the first completed layout.
 */
package com.veltara.mapkit.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.veltara.mapkit.util.DensityUtils;

public class MyScrollerView extends LinearLayout {

    private View child;
    private int childHeight;

    public MyScrollerView(Context context) {
        this(context,null);
    }

    public MyScrollerView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MyScrollerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        new Scroller(context);
        DensityUtils.getScreenSize(context);
        setBackgroundColor(getResources().getColor(android.R.color.white));
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflating with no children stops here, because onLayout and onMeasure read child without
        // a null check.
        if (getChildCount() == 0 || getChildAt(0) ==null){
            throw new RuntimeException("没有子控件！");
        }

        child = getChildAt(0);
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from API 16; older releases offer just
                // removeGlobalOnLayoutListener, which does the same job.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    child.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else{
                    child.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // Read inside the callback, after layout has run, when getHeight has stopped
                // returning 0.
                childHeight = child.getHeight();
            }
        });
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        child.getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Built in code, onFinishInflate never runs: the first child added is taken here.
        if (child == null) child = getChildAt(0);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        getMeasuredHeight();
        child.getMeasuredHeight();
    }


}
