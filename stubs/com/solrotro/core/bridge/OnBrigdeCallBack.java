// Stand-in for the map renderer's callback interface (the renderer is a native engine that is not
// here): load progress, camera changes and picked models.
package com.solrotro.core.bridge;

import com.solrotro.core.define.RTMapModel;
import com.solrotro.core.define.RTMapState;

public interface OnBrigdeCallBack {
    void onMapStatusChanged(RTMapState state);

    void onMapLoaded(float progress);

    void onPickUp(RTMapModel model);
}
