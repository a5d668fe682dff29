package com.veltara.mapkit.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltara.mapkit.ViewIds;

/**
 * Looks up its views once, at creation. The layout must hold route_icon as an ImageView and
 * route_desc as a TextView, or the assignments throw.
 */
public class RouteViewHolder extends RecyclerView.ViewHolder {

    public View itemContainer;
    public ImageView routeIcon;
    public TextView routeDesc;

    public RouteViewHolder(View view) {
        super(view);
        itemContainer = view.findViewById(ViewIds.item);
        routeIcon = view.findViewById(ViewIds.route_icon);
        routeDesc = view.findViewById(ViewIds.route_desc);
    }
}
