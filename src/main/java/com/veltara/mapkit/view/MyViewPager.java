/*
 * A ViewPager whose height comes from its width divided by a ratio. The ratio is read from the
 * ratio style attribute and defaults to 2.0. onMeasure replaces the parent's height spec with an
 * exact one and measures the pages with it.
 */
package com.veltara.mapkit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.veltara.mapkit.Styleable;

public class MyViewPager extends ViewPager {

    private float ratio = 2.00f;

    public MyViewPager(Context context) {
        this(context,null);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.MyViewPager);
        ratio = a.getFloat(Styleable.MyViewPager_ratio,2.0f);
        a.recycle();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width offered by this pass. Example: 1080 wide at ratio 2 gives 540.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The cast truncates: width 1000 at ratio 3 gives 333.
        int height = (int) (width / ratio);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Re-measures every page against the exact derived height.
        measureChildren(widthMeasureSpec,heightMeasureSpec);
    }


}
