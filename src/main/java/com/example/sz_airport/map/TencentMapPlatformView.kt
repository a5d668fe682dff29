/*
 * Embeds a Tencent map in Flutter as a platform view. Init reads the route and end points from the
 * creation params, builds a full-size texture map view, and hands the values to
 * PolylineMapLoadedCallback, which draws them once the map has loaded. It then opens a method
 * channel for this view. The view registers for the application's activity lifecycle callbacks so
 * MainActivity's lifecycle reaches the map view, and dispose unregisters them and destroys the
 * map.
 */
package com.example.sz_airport.map

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.example.sz_airport.MainActivity
import com.tencent.tencentmap.mapsdk.maps.MapView
import com.tencent.tencentmap.mapsdk.maps.TextureMapView
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

/**
 * Creation params must hold polyline, fromLat, fromLng, toLat and toLng. Null params, a missing key
 * or a wrong type throws in init.
 */
class TencentMapPlatformView(context: Context?, viewId: Int, params: Map<String, Any>?, messenger: BinaryMessenger) :
    PlatformView, MethodChannel.MethodCallHandler,
    Application.ActivityLifecycleCallbacks {

    private var mapView: MapView? = null

    private val channel: MethodChannel


    init {
        // All five values are read before any map object or lifecycle registration exists, so a
        // throw here leaves nothing registered.
        val polyline = params?.get("polyline" ) as List<Double>
        val fromLat = params?.get("fromLat" ) as Double
        val fromLng = params?.get("fromLng" ) as Double
        val toLat = params?.get("toLat" ) as Double
        val toLng = params?.get("toLng" ) as Double

        // Uses the context Flutter supplies, or the app context from MainActivity when that is
        // null.
        mapView = TextureMapView(
            context ?:MainActivity.getAppContext()
        )
        (mapView!!.context.applicationContext as Application).registerActivityLifecycleCallbacks(this)

        // Match-parent sizing makes the map fill the area Flutter gives the platform view.
        mapView!!.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )

        val tMap=mapView!!.map
        tMap.mapType = 1012

        // The route is drawn only after this map reports it has loaded; the same tMap is passed so
        // the callback draws on this view's map.
        tMap.setOnMapLoadedCallback(PolylineMapLoadedCallback(polyline,tMap,fromLat,fromLng,toLat,toLng))

        // The name carries viewId, so each view has its own channel; view 3 listens on
        // plugins.airport.com/tencentMap_3.
        channel = MethodChannel(messenger, "plugins.airport.com/tencentMap_$viewId")
        channel.setMethodCallHandler(this)


    }


    /**
     * Unregisters first, so lifecycle events that arrive after disposal are no longer forwarded to
     * the destroyed map view.
     */
    override fun dispose() {
        (mapView!!.context.applicationContext as Application).unregisterActivityLifecycleCallbacks(this)
        mapView!!.onDestroy()
    }

    override fun getView(): View? {
        return mapView
    }

    /**
     * These lifecycle callbacks forward the events of MainActivity, which shows the view, to the
     * map view; those of the app's other activities do not concern it.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity == MainActivity.instance) mapView?.onDestroy()
    }

    override fun onActivityPaused(activity: Activity) {
        if (activity == MainActivity.instance) mapView?.onPause()
    }

    override fun onActivityResumed(activity: Activity) {
        if (activity == MainActivity.instance) mapView?.onResume()

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityStarted(activity: Activity) {

        if (activity == MainActivity.instance) mapView?.onStart()
    }

    override fun onActivityStopped(activity: Activity) {

        if (activity == MainActivity.instance) mapView?.onStop()
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Only "create" is recognised; any other method name is answered as not implemented.
        when (call.method) {

            "create" -> {
                Log.e("prtmap", "create")
                // Only logs and answers null, since the map is already built in init.
                result.success(null)
            }


            else -> result.notImplemented()
        }
    }

}
