/*
 * A card for the destination showing a POI's name and its rounded distance, plus a screen Point
 * that callers set and read. The POI passed to the constructor must be non-null, since its name is
 * read immediately.
 */
package com.solrotro.libnar.widget;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbemex.common.model.POI;
import com.solrotro.libnar.R;

/**
 * @description: 终点视图
 */

public class RtmTerminusView extends RelativeLayout {

    private Point position;

    private POI poi;

    private TextView content;

    private TextView disView;

    public RtmTerminusView(Context context, POI poi, float dis, Point p) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.i_ar_transiting_lay, this, true);
        this.poi = poi;
        this.position = p;
        content = findViewById(R.id.content);
        content.setText(poi.getName());
        disView = findViewById(R.id.dis);
        // Here the distance is formatted through the ar_string_distance resource.
        disView.setText(context.getString(R.string.ar_string_distance, Math.round(dis)));
    }

    public POI getPoi() {
        return poi;
    }

    public Point getPosition() {
        return position;
    }

    public void setPoi(POI poi) {
        // A null POI is ignored, so the old name and POI are kept.
        if (poi == null) return;
        content.setText(poi.getName());
        this.poi = poi;
    }

    public void setPosition(Point position) {
        this.position = position;
    }

    public void update() {

    }

    public void updateDistance(float dis) {
        // Unlike the constructor, this writes the rounded number with a fixed suffix instead of
        // the ar_string_distance resource.
        disView.setText(Math.round(dis) + "米");
    }
}
