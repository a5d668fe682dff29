// Stand-in for the face-verify SDK (a sign-in service that can't be had here): the title bar of its
// screens, wbcf_title_bar_layout filled from the WbcfTitleBarAttr attributes.
package com.webank.facelight.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import face.sdk.refs.ColorRefs;
import face.sdk.refs.LayoutRefs;
import face.sdk.refs.StyleableRefs;

public class TitleBar extends LinearLayout {
    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(context.getColor(ColorRefs.wbcf_title_bar_bg));
        LayoutInflater.from(context).inflate(LayoutRefs.wbcf_title_bar_layout, this);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableRefs.WbcfTitleBarAttr);
        ImageView left = (ImageView) getChildAt(0);
        left.setImageDrawable(a.getDrawable(StyleableRefs.WbcfTitleBarAttr_wbcf_left_image));
        left.setVisibility(a.getBoolean(StyleableRefs.WbcfTitleBarAttr_wbcf_left_image_visible, true) ? VISIBLE : GONE);
        ((TextView) getChildAt(1)).setText(a.getString(StyleableRefs.WbcfTitleBarAttr_wbcf_left_text));
        ((TextView) getChildAt(2)).setText(a.getString(StyleableRefs.WbcfTitleBarAttr_wbcf_bar_title));
        ((TextView) getChildAt(3)).setText(a.getString(StyleableRefs.WbcfTitleBarAttr_wbcf_right_text));
        a.recycle();
    }
}
