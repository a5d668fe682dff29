/*
 * Creates one full-size MapView per platform view, loads the requested building and floor at once,
 * and detaches the view on dispose.
 */
package com.example.sz_airport.navi

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.jalbemex.frm.nmap.MapView
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformView

/**
 * The indoor map platform view (plugins.airport.com/map): a MapView that loads the building and
 * floor named by the creation params "buildId" and "floor".
 */
class NaviPlatformView(context: Context, viewId: Int, params: Map<*, *>?, messenger: BinaryMessenger) :
    PlatformView {

    private var mapView: MapView? = MapView(context)

    init {
        mapView!!.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Missing params or keys pass null; a non-string value fails the cast.
        mapView!!.loadMap(params?.get("buildId") as String?, params?.get("floor") as String?)
    }

    override fun getView(): View? = mapView

    override fun dispose() {
        (mapView?.parent as ViewGroup?)?.removeView(mapView)
        // The view is dropped after detaching, so getView returns null from then on.
        mapView = null
    }
}
