/*
 * A ViewPager whose height follows the page registered for the current index, and which ignores
 * swipes unless they are enabled. Callers register page views by index with putTagView and choose
 * one with setCurrentPosition. onMeasure measures that view with unbounded height and forces the
 * pager to exactly that height. Intercepting and handling touches both return false while
 * scrolling is off, which is the default, so touches go to the child views.
 */
package com.veltara.mapkit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class MyTagViewPager extends ViewPager {
    private int currentIndex;
    private int pageHeight = 0;
    /**
     * Keys are page indexes supplied by the caller and are looked up with currentIndex.
     */
    private HashMap<Integer,View> tagViews = new LinkedHashMap<>();
    private boolean scrollable = false;// 是否允许滚动

    public MyTagViewPager(Context context) {
        super(context);
    }

    public MyTagViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


    public void putTagView(View view,int idx){
        tagViews.put(idx,view);
    }

    public void setCurrentPosition(int position){
        currentIndex = position;
        if (getChildCount() > position){
            // The cast requires the parent to use FrameLayout.LayoutParams; setLayoutParams then
            // requests a new layout with the last measured pageHeight.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
            if (layoutParams == null){
                layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,pageHeight);
            }else {
                layoutParams.height = pageHeight;
            }
            setLayoutParams(layoutParams);
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollable) return false;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This compares the number of entries with the index, not whether the key exists. The page
        // is measured with UNSPECIFIED height so it reports its full content height: a page 700px
        // tall makes the pager 700px.
        if (tagViews.size() > currentIndex) {
            View view = tagViews.get(currentIndex);
            view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pageHeight = view.getMeasuredHeight();
        }
        // When no page qualifies, the previous pageHeight is kept, and it starts at 0.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(pageHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollable) return false;
        return super.onTouchEvent(ev);
    }

    public void setScrollble(boolean b) {
        scrollable = b;
    }
}
