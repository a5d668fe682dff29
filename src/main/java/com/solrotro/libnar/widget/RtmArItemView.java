/*
 * Builds one on-screen AR marker for a POI by inflating a layout and filling in its name, a
 * distance label and a category icon. It also holds the marker's screen coordinates and a
 * selection flag. Equality and hashing go entirely through the POI, so two markers for equal POIs
 * count as the same item.
 */
package com.solrotro.libnar.widget;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbemex.common.model.POI;
import com.solrotro.libnar.R;

/**
 * 在ARDisplayView中所标识POI的所有可见控件集合而成的对象
 *
 */
public class RtmArItemView extends RelativeLayout implements Cloneable {
    /**
     * Kept so updateDistance can resolve the distance string resource after construction.
     */
    private Context context;
    /**
     * 它自己在屏幕中的初始位置
     */
    private Point position = new Point();
    /**
     * 它自己在屏幕中的右下角初始位置
     */
    private Point rbPosition = new Point();
    /**
     * 它标识的POI主体对象
     */
    private POI poi;

    /**
     * 是否选中
     */
    private boolean isChecked = false;

    /**
     * 类别标识图
     */
    private ImageView cls;


    /**
     * Distance label, held so updateDistance can rewrite it without another lookup.
     */
    private TextView disView;

    public RtmArItemView(Context context, POI poi, float dis, Point pos) {
        super(context);
        this.context = context;
        LayoutInflater userInflater = LayoutInflater.from(context);
        userInflater.inflate(R.layout.i_ar_item_lay, this, true);

        // Only the coordinates are copied into this view's own Point, so later changes to pos do
        // not move it.
        position.set(pos.x, pos.y);
        this.poi = poi;

        cls = findViewById(R.id.cls);
        TextView nameView = findViewById(R.id.name);
        nameView.setText(this.poi.getName());


        disView = findViewById(R.id.dis);
        // Math.round rounds half up to a whole number, e.g. 12.5 shows as 13.
        disView.setText(context.getString(R.string.ar_string_distance_limit, Math.round(dis)));

        setIcon(R.drawable.rtm_ar_ic_poi_shangpu);
    }

    public RtmArItemView(Context context, POI poi, float dis, Point pos, String language) {
        super(context);
        this.context = context;
        LayoutInflater userInflater = LayoutInflater.from(context);
        userInflater.inflate(R.layout.i_ar_item_lay, this, true);

        position.set(pos.x, pos.y);
        this.poi = poi;

        cls = findViewById(R.id.cls);
        TextView nameView = findViewById(R.id.name);
        nameView.setText(this.poi.getName());

        disView = findViewById(R.id.dis);
        // language must be non-null; any value other than "CN" gets the English sentence.
        if (language.equals("CN")) {
            disView.setText(context.getString(
                    R.string.ar_string_distance_limit, Math.round(dis)));
        } else {
            disView.setText("The distance is " + Math.round(dis) + " meters");
        }

        setIcon(R.drawable.rtm_ar_ic_poi_shangpu);
    }

    @Override
    protected RtmArItemView clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so the clone shares the position and rbPosition
        // Points, the POI and the child views with the original.
        return (RtmArItemView) super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RtmArItemView)) {
            return false;
        }

        RtmArItemView tmp = (RtmArItemView) obj;
        // Relies on poi being non-null and on POI.equals.
        return this.poi.equals(tmp.poi);
    }

    public POI getPoi() {
        return poi;
    }

    /**
     * Returns the stored Point itself, so changing it changes this view's position.
     */
    public Point getPosition() {
        return position;
    }

    public Point getRbPosition() {
        return rbPosition;
    }

    @Override
    public int hashCode() {
        return this.poi.hashCode();
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public void setIcon(int iconID) {
        cls.setImageResource(iconID);
    }

    /**
     * Replacing the POI changes equals and hashCode, so the view should not sit in a hash-based
     * collection while this is called.
     */
    public void setPoi(POI poi) {
        this.poi = poi;
    }

    public void setPosition(Point point) {
        this.position.set(point.x, point.y);
    }

    public void setRbPosition(int x, int y) {
        this.rbPosition.set(x, y);
    }

    public void setRbPosition(Point point) {
        this.rbPosition.set(point.x, point.y);
    }

    /**
     * 更新离定位点的距离值
     *
     * @param dis 距离值
     */
    public void updateDistance(float dis, String language) {
        // Same language rule as the constructor: "CN" uses the string resource, anything else uses
        // English.
        if (language.equals("CN")) {
            disView.setText(context.getString(
                    R.string.ar_string_distance_limit, Math.round(dis)));
        } else {
            disView.setText("The distance is " + Math.round(dis) + " meters");
        }
    }
}
