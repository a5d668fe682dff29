/*
 * Abstract RecyclerView adapter base whose only declared member is a setter taking a list of
 * NewBuinessClass items.
 */
package com.veltara.mapkit.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.jalbemex.common.model.NewBuinessClass;

import java.util.List;

public abstract class BusinessListAdapter extends RecyclerView.Adapter {

    public void setBusinessList(List<NewBuinessClass> listItems) {
        throw null;
    }


}
