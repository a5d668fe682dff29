/*
 * A card for one route step. It shows the nearby place name, the rounded distance and an icon
 * chosen from the node's action code. It also carries a screen Point that callers set and read.
 * The constructor inflates the layout and finds its child views before setRouteNode, because
 * setRouteNode writes into them.
 */
package com.solrotro.libnar.widget;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbemex.frm.nmap.entry.RouteNode;
import com.solrotro.libnar.R;

/**
 * @description: 导航streetView
 */

public class RtmStationView extends RelativeLayout {

    private Point position;

    private RouteNode node;

    private TextView disView;

    private TextView contentView;

    private ImageView rbookView;

    public RtmStationView(Context context, RouteNode node, Point point) {
        super(context);
        // Inflating with attach set to true makes this layout the parent of the card's children,
        // so findViewById below finds them.
        LayoutInflater.from(context).inflate(R.layout.i_ar_station_lay, this, true);
        position = point;
        disView = findViewById(R.id.dis);
        contentView = findViewById(R.id.content);
        rbookView = findViewById(R.id.rbook);
        // The node must be non-null, since its name, distance and action are read at once.
        setRouteNode(node);
    }

    public Point getPosition() {
        return position;
    }

    public void setDistance(float value) {
        // Math.round rounds half up, so 12.5 shows as 13.
        disView.setText(getContext().getString(R.string.ar_string_distance, Math.round(value)));
    }

    public void setPosition(Point position) {
        this.position = position;
    }

    public void setRouteNode(RouteNode node) {
        this.node = node;
        contentView.setText(this.node.getNearPoiName());
        disView.setText(getContext().getString(R.string.ar_string_distance, Math.round(this.node.getDistance())));
        setTips();
    }

    private void setTips() {
        // Codes 1 to 8 each pick an icon. Any other code leaves the image as it was, including one
        // from an earlier node.
        switch (node.getAction()) {
            case 1:
                rbookView.setImageResource(R.drawable.rtm_ar_ic_rb_go_alone);
                break;
            case 2:
                rbookView.setImageResource(R.drawable.rtm_ar_ic_rb_trun_right);
                break;
            case 3:
                rbookView.setImageResource(R.drawable.rtm_ar_ic_rb_trun_left);
                break;
            case 4:
                rbookView.setImageResource(R.drawable.rtm_ar_ic_rb_elevator_up);
                break;
            case 5:
                rbookView.setImageResource(R.drawable.rtm_ar_ic_rb_elevator_down);
                break;
            case 6:
                rbookView.setImageResource(R.drawable.rtm_ar_ic_rb_escalator_up);
                break;
            case 7:
                rbookView.setImageResource(R.drawable.rtm_ar_ic_rb_escalator_down);
                break;
            case 8:
                rbookView.setImageResource(R.drawable.rtm_ar_ic_rb_endpoint);
                break;
        }
    }
}
