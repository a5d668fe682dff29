package com.solrotro.libnar.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbemex.common.model.POI;
import com.solrotro.libnar.R;

/**
 * The card shown at the end of an AR route: the end icon, the POI's name and "arrived".
 */
public class RtmArrivedView extends RelativeLayout {

    public RtmArrivedView(Context context, POI poi) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.i_ar_arrived_lay, this, true);
        ((TextView) findViewById(R.id.name)).setText(poi.getName());
    }
}
