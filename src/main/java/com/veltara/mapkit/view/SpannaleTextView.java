package com.veltara.mapkit.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.veltara.mapkit.ColorIds;

public class SpannaleTextView extends TextView {

    public SpannaleTextView(Context context) {
        this(context,null);
    }

    public SpannaleTextView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SpannaleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Colors the first case-insensitive match of keyword. An empty keyword or text returns without
     * touching the current text.
     */
    public void setHighlightText(String keyword,String text) {
        if ( TextUtils.isEmpty(keyword) || TextUtils.isEmpty(text)){
            return;
        }
        String lowerKeyword = keyword.toLowerCase();
        String lowerText = text.toLowerCase();
        if (lowerText.contains(lowerKeyword)) {
            // Positions found in the lowercased copy are applied to the original text. This relies
            // on toLowerCase() keeping the length.
            int start = lowerText.indexOf(lowerKeyword);
            SpannableString spannable = new SpannableString(text);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(ColorIds.color_FF5151));
            spannable.setSpan(colorSpan, start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(spannable);
        }else{
            setText(text);
        }
    }
}
