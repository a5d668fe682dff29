/*
 * A Dialog built entirely in its constructor: it hides the title, shows the given view, and sets
 * cancel behaviour and window placement from the flags. The second constructor adds a cancel
 * listener afterwards.
 */
package com.veltara.mapkit.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog holding the given view: cancelable, canceled on a touch outside, and shown at the
 * bottom over the full width (else centred) as the three flags say.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, View content, boolean cancelable, boolean touchOutside, boolean bottom) {
        super(context);
        // Must run before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(content);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(touchOutside);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(bottom ? Gravity.BOTTOM : Gravity.CENTER);
            if (bottom) {
                // Only the bottom case widens the window; the centred one keeps its default size.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    public CustomDialog(Context context, View content, boolean cancelable, boolean touchOutside, boolean bottom,
            DialogInterface.OnCancelListener cancelListener) {
        this(context, content, cancelable, touchOutside, bottom);
        // Set after the main constructor, so the listener hears cancels from back presses or
        // outside touches as far as those flags allow.
        setOnCancelListener(cancelListener);
    }
}
