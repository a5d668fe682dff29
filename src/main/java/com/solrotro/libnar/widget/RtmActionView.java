/*
 * An image button that reports its fixed tag string to one callback when it is clicked. Its image
 * is scaled to fit inside the view, keeping its aspect ratio.
 */
package com.solrotro.libnar.widget;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 动作面板中的一个动作按钮，点击时以其标识回调
 */
public class RtmActionView extends AppCompatImageView {

    private final String tag;

    private OnClickCallBack callBack;

    public RtmActionView(Context context, String tag) {
        super(context);
        this.tag = tag;
        setScaleType(ScaleType.FIT_CENTER);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is read at click time, so it can be set or replaced after
                // construction; with none set, a click does nothing.
                if (callBack != null) {
                    callBack.onClick(RtmActionView.this.tag);
                }
            }
        });
    }

    public void setOnClickCallBack(OnClickCallBack callBack) {
        this.callBack = callBack;
    }

    public interface OnClickCallBack {
        void onClick(String tag);
    }
}
