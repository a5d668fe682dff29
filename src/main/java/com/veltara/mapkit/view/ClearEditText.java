/*
 * Extends AppCompatEditText with one TextWatcher, added in the constructor, that shows or hides
 * the clear icon and forwards every change to the SearchTextListener. onTouchEvent catches a
 * finger lifted over that icon, empties the text and notifies the ClearListener. Emptying the text
 * passes back through the same watcher, which then removes the icon. Either listener may be set at
 * any time and is skipped while it is null.
 */
package com.veltara.mapkit.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.veltara.mapkit.MapKitDrawables;

/**
 * A search box with a clear button at its end while it holds text; its text changes go to the
 * SearchTextListener, and the clear button empties it and tells the ClearListener.
 */
public class ClearEditText extends AppCompatEditText {
    private final Drawable clearIcon;
    private SearchTextListener etListener;
    private ClearListener clearListener;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearIcon = ContextCompat.getDrawable(context, MapKitDrawables.mapkit_icon_clear);
        // setCompoundDrawables draws with the bounds already on the drawable, so without these
        // bounds the icon would have zero size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (etListener != null) etListener.beforeTextChanged(s.toString(), start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setCompoundDrawables(null, null, s.length() > 0 ? clearIcon : null, null);
                // Passes the inserted count but not the length of the text that was replaced.
                if (etListener != null) etListener.onTextChanged(s.toString(), start, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etListener != null) etListener.afterTextChanged(s);
            }
        });
    }

    public void setEtListener(SearchTextListener etListener) {
        this.etListener = etListener;
    }

    public void setClearListener(ClearListener clearListener) {
        this.clearListener = clearListener;
    }

    public void setEnable(boolean enable) {
        setEnabled(enable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right drawable, which is non-null only while text is present. The hit
        // area is a strip as wide as the icon, just inside the right padding.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) {
            setText("");
            if (clearListener != null) clearListener.clear();
            // Returning true keeps this lift from reaching the base class.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
