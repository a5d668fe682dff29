/*
 * Inflates the arrived layout into this RelativeLayout, shows the POI's name in its name text, and
 * keeps the POI for getPoi.
 */
package com.solrotro.libnar.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbemex.common.model.POI;
import com.solrotro.libnar.R;

/**
 * 已到达视图：终点图标和终点附近的POI名称
 */
public class RtmArrivedView extends RelativeLayout {

    private final POI poi;

    public RtmArrivedView(Context context, POI poi) {
        super(context);
        // Inflating with attachment to this must come before findViewById, which searches these
        // children; poi must not be null, since its name is read at once.
        LayoutInflater.from(context).inflate(R.layout.i_ar_arrived_lay, this, true);
        this.poi = poi;
        TextView name = findViewById(R.id.name);
        name.setText(poi.getName());
    }

    public POI getPoi() {
        return poi;
    }
}
