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
 * A search box with a clear button at its end, shown while it holds text. Its text changes go to
 * the SearchTextListener; the clear button empties the box and tells the ClearListener.
 */
public class ClearEditText extends AppCompatEditText {
    private final Drawable clearIcon;
    private SearchTextListener etListener;
    private ClearListener clearListener;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearIcon = ContextCompat.getDrawable(context, MapKitDrawables.mapkit_icon_clear);
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (etListener != null) {
                    etListener.beforeTextChanged(s.toString(), start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showClearIcon(s.length() > 0);
                if (etListener != null) {
                    etListener.onTextChanged(s.toString(), start, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etListener != null) {
                    etListener.afterTextChanged(s);
                }
            }
        });
        showClearIcon(false);
    }

    private void showClearIcon(boolean show) {
        Drawable[] d = getCompoundDrawables();
        setCompoundDrawables(d[0], d[1], show ? clearIcon : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
            setText("");
            if (clearListener != null) {
                clearListener.clear();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setEtListener(SearchTextListener listener) {
        this.etListener = listener;
    }

    public void setClearListener(ClearListener listener) {
        this.clearListener = listener;
    }

    public void setEnable(boolean enable) {
        setEnabled(enable);
    }
}
