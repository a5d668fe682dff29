/*
 * Builds a map bubble on top of an AirView. It inflates the bubble layout, then picks a fill color
 * by testing the POI's category id against prefix and exact-value rules in a fixed order, and
 * finally shows the POI name. A POI whose id is null, or matches no rule, gets no setFillColor
 * call at all.
 */
package com.veltara.mapkit.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.widget.TextView;

import com.veltara.mapkit.ColorIds;
import com.veltara.mapkit.LayoutIds;
import com.veltara.mapkit.ViewIds;
import com.jalbemex.common.model.POI;
import com.jalbemex.core.view.AirView;

/**
 * Map popup bubble showing the POI name, filled with a color picked from the POI's category id.
 */
public class PopView extends AirView {


    public PopView(Context context, POI poi) {
        super(context, poi);

        // The context must be an Activity, or this cast throws.
        Activity activity = (Activity) context;
        setContentView(LayoutIds.mapkit_v_pop_lay);
        BubbleRelativeLayout bubbleView = (BubbleRelativeLayout) getViewById(ViewIds.bubbleView);
        TextView title = (TextView) getViewById(ViewIds.tv_title);

        if(null != poi.getCategroyId()) {
            // The first matching branch wins, so order matters. Prefixes 10, 11, 12, 17 and the id
            // 260109 are pink.
            if(poi.getCategroyId().startsWith("10") || poi.getCategroyId().startsWith("11") || poi.getCategroyId().startsWith("12") || poi.getCategroyId().startsWith("17") || poi.getCategroyId().equals("260109")) {
                bubbleView.setFillColor(context.getResources().getColor(ColorIds.color_pink));
            } else if (poi.getCategroyId().startsWith("1801") || poi.getCategroyId().startsWith("1806") || poi.getCategroyId().equals("180401")) {
                bubbleView.setFillColor(context.getResources().getColor(ColorIds.color_purple));
            } else if (poi.getCategroyId().startsWith("1802")) {
                bubbleView.setFillColor(context.getResources().getColor(ColorIds.color_yellow));
            } else if (poi.getCategroyId().startsWith("1803") || poi.getCategroyId().equals("180402")) {
                bubbleView.setFillColor(context.getResources().getColor(ColorIds.color_blue));
            } else if (poi.getCategroyId().startsWith("1805") || poi.getCategroyId().equals("151601")) {
                bubbleView.setFillColor(context.getResources().getColor(ColorIds.color_orange));
            } else if (poi.getCategroyId().startsWith("20") && !poi.getCategroyId().equals("200602")) {
                bubbleView.setFillColor(context.getResources().getColor(ColorIds.color_green));
            } else if (poi.getFloor().equals("F2") ? (poi.getPoiNO() == 650 || poi.getPoiNO() == 646 || poi.getPoiNO() == 667 || poi.getPoiNO() == 583 || poi.getPoiNO() == 668) : (poi.getFloor().equals("F3") ? (poi.getPoiNO() == 709 || poi.getPoiNO() == 710 || poi.getPoiNO() == 571) : false)) {
                bubbleView.setFillColor(context.getResources().getColor(ColorIds.color_pink));
            } else  {
                title.setText(poi.getName());
                return;
            }
        }
        // Also reached when the category id is null. The title is set on every path.
        title.setText(poi.getName());
    }
}
