/*
 * A horizontal slider view that draws a rounded track with a two-ring thumb, the current value
 * above the thumb and the min and max values at the two ends. A drag moves the thumb, and the
 * thumb's x position is mapped linearly onto min..max. The listener is told the value only when
 * the finger lifts. onSizeChanged must run before touches and drawing, because it sets the width,
 * the track length and the thumb's start position.
 */
package com.solrotro.libnar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solrotro.libnar.R;

/**
 * @description: 横向进度条
 */

public class RtmHTouchBar extends View {

    /**
     * mPaint draws the track with round caps. tPaint draws both thumb circles and is recoloured
     * between them on every draw. wPaint draws all three numbers.
     */
    private Paint mPaint,tPaint,wPaint;

    // 文字基准线
    private int baseline = 0;

    // 文字高度
    private float pmHeight = 0;

    // 进度条宽度
    private float barWidth = 40;

    // 进度条四边宫格间距
    private float padding = 30;

    // Bar长度
    private float barW = 0;

    // 滑动标记大小
    private float tWidth = 10;

    // 字体大小
    private float textSize = 40;

    /**
     * Width of "00000" at the chosen text size. It is reserved at both ends of the track so the
     * min and max labels fit outside it.
     */
    private float minWidth = 0;

    // 进度条色值
    private int barColor = Color.parseColor("#66222222");

    // 进度条滑动标记（内圈）色值
    private int sliderInnerColor= Color.parseColor("#26C3C3");

    // 进度条滑动标记（外圈）色值
    private int sliderOuterColor= Color.parseColor("#82FAFF");

    // 字体色值
    private int textColor = Color.WHITE;

    /**
     * 进度条最大值
     */
    private int max = 100;

    /**
     * 进度条最小值
     */
    private int min = 30;

    /**
     * Set in onSizeChanged; it is 0 until the first layout.
     */
    private int width;
    private int height;

    // 按下坐标
    private PointF down = new PointF();

    // 当前进度
    private int curProgress = min;

    // 滑动进度
    private float curX = 0;

    /**
     * 进度条指定改变的监听器
     */
    public interface OnPorgessChangedListener {
        void onProgressChanged(int progress);
    }

    private OnPorgessChangedListener listener;


    public RtmHTouchBar(Context context) {
        this(context, null);
    }


    public RtmHTouchBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RtmHTouchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Each layout attribute falls back to the field's current default when it is absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RtmHTouchBar, defStyle, 0);
        barWidth = a.getDimension(R.styleable.RtmHTouchBar_hbar_width,barWidth);
        textSize = a.getDimension(R.styleable.RtmHTouchBar_htextSize,textSize);
        barColor = a.getColor(R.styleable.RtmHTouchBar_hbar_color,barColor);
        sliderInnerColor = a.getColor(R.styleable.RtmHTouchBar_hbar_color_slider_inner,sliderInnerColor);
        sliderOuterColor = a.getColor(R.styleable.RtmHTouchBar_hbar_color_slider_outer,sliderOuterColor);
        textColor = a.getColor(R.styleable.RtmHTouchBar_htextColor,textColor);
        a.recycle();
        
        // init must run after the attributes are read, because the paints copy barWidth, textSize
        // and textColor.
        init();

        // The thumb radius equals the bar width, and padding leaves half a bar plus one thumb
        // radius; with the default 40 px, padding = 20 + 40 = 60.
        tWidth = barWidth;
        padding = barWidth / 2 + tWidth;
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(barWidth);
        mPaint.setStyle(Paint.Style.FILL); //设置线性样式
        mPaint.setColor(barColor);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        tPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tPaint.setStrokeWidth(tWidth);
        tPaint.setStyle(Paint.Style.FILL);
        tPaint.setColor(Color.parseColor("#FFF100"));

        wPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wPaint.setColor(textColor); //设置字体颜色
        wPaint.setTextSize(textSize);
        wPaint.setTextAlign(Paint.Align.CENTER); //设置字体对齐方式

        Paint.FontMetricsInt fontMetrics = wPaint.getFontMetricsInt(); //获取字体尺寸
        baseline = Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.leading);
        Rect rect = new Rect();
        wPaint.getTextBounds("00000", 0, 5, rect); //获取显示区域尺寸
        pmHeight = rect.height();
        minWidth = rect.width();
    }

    /**
     * 设置滑动位置，并限制在进度条范围内
     */
    private void setCurX(float x) {
        this.curX = x;
        // The upper bound is checked first and the lower bound second. If the view is narrower
        // than 2 × (padding + minWidth), the thumb therefore ends up at the left end.
        if(curX > width - padding - minWidth) {
            this.curX = width - padding - minWidth;
        }

        if(curX < padding + minWidth) {
            this.curX = padding + minWidth;
        }
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track runs from padding + minWidth to width - padding - minWidth at y = padding +
        // pmHeight; the thumb and the end labels share that y.
        canvas.drawLine(padding + minWidth, padding + pmHeight, width - padding - minWidth, padding + pmHeight, mPaint);
        tPaint.setColor(sliderOuterColor);
        canvas.drawCircle(curX, padding + pmHeight, tWidth, tPaint);
        tPaint.setColor(sliderInnerColor);
        canvas.drawCircle(curX, padding + pmHeight, tWidth / 2, tPaint);

        wPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(curProgress + "", curX, baseline, wPaint);

        wPaint.setTextAlign(Paint.Align.LEFT);
        // The min label is left-aligned at padding and the max label right-aligned at width -
        // padding, so both sit in the gap minWidth reserves. Their y adds baseline / 3, which uses
        // integer division.
        canvas.drawText(min + "", padding, padding + pmHeight + baseline / 3, wPaint);
        wPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(max + "", width - padding, padding + pmHeight + baseline / 3, wPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Width is the spec size whatever the mode; height is fixed, e.g. barWidth 40 gives 120 +
        // pmHeight px.
        setMeasuredDimension(widthSize, Math.round(3 * barWidth + pmHeight));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;

        // Every size change puts the thumb back at the start of the track. barW is the track
        // length used to turn x into a fraction.
        curX = padding + minWidth;

        barW = width - padding - padding - minWidth - minWidth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // A move counts only once the finger is more than 15 px horizontally from the down
                // point; inside that zone nothing changes.
                if(Math.abs(event.getX() - down.x) > 15) {
                    setCurX(event.getX());
                    float per = (curX - padding - minWidth) / barW;
                    // The cast truncates. With min 30, max 100 and the thumb at the track
                    // midpoint, per = 0.5, so 0.5 × 70 + 30 = 65; the right end gives 100.
                    int cur = (int)(per * (max - min) + min);
                    if(cur != curProgress) {
                        curProgress = cur;
                    }

                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Fires only on release, with the last computed value, even if no move passed the
                // threshold.
                if(listener != null) {
                    listener.onProgressChanged(curProgress);
                }
                break;
        }
        // Returning true for every event claims the whole gesture, so MOVE and UP events keep
        // arriving.
        return true;
    }

    public void setMax(int max) {
        this.max = max;
        // Only redraws; curProgress and the thumb position are not recomputed for the new range.
        postInvalidate();
    }

    public void setMin(int min) {
        this.min = min;
        postInvalidate();
    }

    /**
     * 监听器
     *
     * @param listener
     */
    public void setOnPorgessChangedListener(OnPorgessChangedListener listener) {
        this.listener = listener;
    }
}
