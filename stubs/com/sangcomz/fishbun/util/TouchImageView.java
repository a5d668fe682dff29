// Stand-in for the FishBun picker library (not served): the detail view's image, which a pinch
// zooms between 1x and 4x.
package com.sangcomz.fishbun.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
    private final ScaleGestureDetector pinch;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(1f, Math.min(getScaleX() * detector.getScaleFactor(), 4f));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only pinches are handled, and they scale the view about its center. The library's
        // TouchImageView also lets the user drag a zoomed image.
        pinch.onTouchEvent(event);
        return true;
    }
}
