/*
 * Vertical LinearLayout whose last child is hidden after inflation and is shown or hidden only by
 * expand and collapse. A click on the first child flips the opened flag and reports it to the
 * listener, without changing which children are visible. show and hide also reset the flag.
 */
package com.veltara.mapkit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A bottom drawer shown at half: its last child (the detail) stays hidden until expand. A tap on
 * the first child (the header) opens or closes it and tells the listener.
 */
public class UISimpleHalfDrawer extends LinearLayout {
    private boolean opened;
    private DrawerStateListener listener;

    public interface DrawerStateListener {
        void onStateChanged(boolean opened);
    }

    public UISimpleHalfDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Needs at least one child. With just one, that child is both the clicked header and the
        // hidden part.
        getChildAt(getChildCount() - 1).setVisibility(GONE);
        getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                opened = !opened;
                if (listener != null) {
                    listener.onStateChanged(opened);
                }
            }
        });
    }

    public void setDrawerStateListener(DrawerStateListener listener) {
        this.listener = listener;
    }

    public void show() {
        collapse();
        opened = false;
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
        // Leaves the last child's visibility as it was; show collapses it before the drawer is
        // seen again.
        opened = false;
    }

    public void expand() {
        getChildAt(getChildCount() - 1).setVisibility(VISIBLE);
    }

    public void collapse() {
        getChildAt(getChildCount() - 1).setVisibility(GONE);
    }
}
