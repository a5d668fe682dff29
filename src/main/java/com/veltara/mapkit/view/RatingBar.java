/*
 * View that draws five stars and holds a whole-star rating, which starts at 0 with every star
 * empty. onMeasure asks for room for five stars, and onDraw centres each star in an equal cell and
 * fills the first rating of them. onTouchEvent turns a lifted finger into a new rating and reports
 * it to the listener.
 */
package com.veltara.mapkit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.veltara.mapkit.MapKitDrawables;

/**
 * Five stars; a touch at a star sets the rating to that many whole stars (1-5) and reports it.
 */
public class RatingBar extends View {
    private static final int STARS = 5;
    private final Drawable empty;
    private final Drawable full;
    private int rating;
    private OnRatingChangeListener listener;

    public interface OnRatingChangeListener {
        void onRatingChange(float rating);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        empty = ContextCompat.getDrawable(context, MapKitDrawables.rating_bar_empty);
        full = ContextCompat.getDrawable(context, MapKitDrawables.rating_bar_full);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = empty.getIntrinsicHeight();
        // Asks for 1.5 icon heights per star, so a 40-pixel icon gives 300 by 40.
        setMeasuredDimension(resolveSize(size * STARS * 3 / 2, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int cell = getWidth() / STARS;
        int size = Math.min(cell, getHeight());
        for (int i = 0; i < STARS; i++) {
            Drawable d = i < rating ? full : empty;
            // In a 300 by 40 view each cell is 60 wide and each star is 40, so star i starts at 60
            // i plus 10.
            int left = i * cell + (cell - size) / 2;
            d.setBounds(left, (getHeight() - size) / 2, left + size, (getHeight() + size) / 2);
            d.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            // With width 300, x = 130 gives 130 / 60 = 2, plus 1, which is star 3. Touches past
            // either edge clamp to 1 or 5.
            int star = Math.max(1, Math.min(STARS, (int) (event.getX() / (getWidth() / (float) STARS)) + 1));
            // The listener only hears changes, so lifting on the current star again reports
            // nothing.
            if (star != rating) {
                rating = star;
                invalidate();
                if (listener != null) {
                    listener.onRatingChange(star);
                }
            }
        }
        // Consuming every event, ACTION_DOWN included, is what lets this view receive the later
        // ACTION_UP.
        return true;
    }
}
