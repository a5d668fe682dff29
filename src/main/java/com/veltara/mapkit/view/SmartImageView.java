/*
 * An image view whose height is fixed from its width by a ratio, 2.43 unless setRatio changes it.
 * Each constructor caches the screen size array from DensityUtils. onMeasure caps the offered
 * width at the first entry of that array and subtracts the horizontal padding. It then forces an
 * exact height of that width divided by the ratio, rounded.
 */
package com.veltara.mapkit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.veltara.mapkit.util.DensityUtils;

public class SmartImageView extends androidx.appcompat.widget.AppCompatImageView {

    private float ratio = 2.43f;
    private Context context;
    private int[] screenSize;

    public SmartImageView(Context context) {
        super(context);
        this.context = context;
        initScreenSize(null,0);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initScreenSize(attrs,0);
    }

    public SmartImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initScreenSize(attrs,defStyleAttr);
    }


    private void initScreenSize(AttributeSet attrs,int defStyleAttr) {
         screenSize = DensityUtils.getScreenSize(context);
    }




    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // The smaller of the spec width and screenSize[0]: a spec of 2000 with an entry of 1080
        // gives 1080.
        int sreenWidth = (screenSize[0] < widthSize) ? screenSize[0] : widthSize;
        int w = sreenWidth - getPaddingLeft() - getPaddingRight();

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int bottomPadding = getPaddingLeft() + getPaddingRight();
        // Adding 0.5 before truncation rounds to the nearest pixel: 1000 / 2.43 = 411.52, which
        // becomes 412.
        int h = (int) (w / ratio + 0.5f);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(h,MeasureSpec.EXACTLY);
        // The width spec goes through unchanged; only the height is forced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * invalidate schedules a redraw only; the height follows the new ratio at the next measure
     * pass.
     */
    public void setRatio(float ratio){
        this.ratio = ratio;
        invalidate();
    }

}
