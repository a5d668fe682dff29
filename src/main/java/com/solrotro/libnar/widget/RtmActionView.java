package com.solrotro.libnar.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.jalbemex.core.utils.Utils;

/**
 * An action button of the AR label's fan (e.g. "navi"): a tap tells the callback its tag.
 */
public class RtmActionView extends AppCompatImageView {
    private final String tag;
    private OnClickCallBack callBack;

    public interface OnClickCallBack {
        void onClick(String tag);
    }

    public RtmActionView(Context context, String tag) {
        super(context);
        this.tag = tag;
        int size = Utils.dp2px(context, 42);
        setLayoutParams(new ViewGroup.LayoutParams(size, size));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.onClick(RtmActionView.this.tag);
                }
            }
        });
    }

    public void setOnClickCallBack(OnClickCallBack callBack) {
        this.callBack = callBack;
    }
}
