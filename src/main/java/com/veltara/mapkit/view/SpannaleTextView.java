/*
 * A TextView that shows a string with the first case-insensitive occurrence of a keyword coloured
 * with the ColorIds.color_FF5151 resource. When the keyword does not occur, the plain text is
 * shown.
 */
package com.veltara.mapkit.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.veltara.mapkit.ColorIds;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    public void setHighlightText(String keyword,String text) {
        // A null or empty keyword or text returns without calling setText, so the text shown
        // before stays.
        if ( TextUtils.isEmpty(keyword) || TextUtils.isEmpty(text)){
            return;
        }
        // Matched in the text itself, ignoring case, so the positions are the text's own (a
        // lowercased copy can be longer, as "İ" becomes two chars).
        Matcher matcher = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(text);
        // Only the first match is coloured: keyword "ab" in "xAByab" colours characters 1 to 3
        // only.
        if (matcher.find()) {
            int start = matcher.start();
            SpannableString spannable = new SpannableString(text);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(ColorIds.color_FF5151));
            // EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted at either
            // edge.
            spannable.setSpan(colorSpan, start, matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(spannable);
        }else{
            setText(text);
        }
    }
}
