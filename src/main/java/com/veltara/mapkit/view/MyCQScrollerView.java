/*
 * Extends MyScrollerView with visibility helpers. show makes the view visible with a 200 ms upward
 * slide; hide and dismiss stop any animation and set it GONE.
 */
package com.veltara.mapkit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.TranslateAnimation;

/**
 * A card panel at the bottom of the map: show slides it up, hide and dismiss take it away.
 */
public class MyCQScrollerView extends MyScrollerView {

    public MyCQScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            // The slide starts one view height below the final place, or 200 pixels below while
            // the view has not been laid out.
            TranslateAnimation slide = new TranslateAnimation(0, 0, getHeight() > 0 ? getHeight() : 200, 0);
            slide.setDuration(200);
            startAnimation(slide);
        }
    }

    public void hide() {
        clearAnimation();
        setVisibility(GONE);
    }

    public void dismiss() {
        hide();
    }
}
