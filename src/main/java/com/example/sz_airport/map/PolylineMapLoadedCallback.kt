/*
 * Draws a route on a Tencent map once the map has finished loading. It turns the flat coordinate
 * list into points, draws them as a blue line, fits the camera to them, and places origin and
 * destination markers. TencentMapPlatformView installs it as the map's loaded callback and passes
 * in the map it draws on.
 */
package com.example.sz_airport.map

import android.graphics.Color
import android.util.Log
import com.szairport.oneid.R
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions

internal class PolylineMapLoadedCallback(
    private val polyline: List<Double>,
    private val map: TencentMap,
    private val fromLat: Double,
    private val fromLng: Double,
    private val toLat: Double,
    private val toLng: Double) : TencentMap.OnMapLoadedCallback {
    override fun onMapLoaded() {
        Log.i("ljtest", "渲染")
        // An empty list draws nothing: no line, no camera move and no markers.
        if (polyline.isNotEmpty()) {
            val points = ArrayList<LatLng>()
            var pos = 0
            // Reads the list two values at a time, latitude then longitude, so [22.5, 113.9, 22.6,
            // 114.0] gives the two points (22.5, 113.9) and (22.6, 114.0).
            while (pos < polyline.size) {
                points.add(
                    LatLng(
                        polyline[pos],
                        polyline[pos + 1]
                    )
                )
                pos += 2
            }

            val polylineOptions = PolylineOptions().addAll(points).lineCap(true)
                .color(
                    Color.parseColor("#006EFF")
                ).width(25F)
            this.map.addPolyline(polylineOptions)
            // Fits the camera to the bounding box of the route points with a padding of 100, so
            // the whole line is in view; the marker positions are not part of these bounds.
            this.map.moveCamera(
                CameraUpdateFactory.newLatLngBounds(
                    LatLngBounds.Builder().include(points).build(), 100
                )
            )

            // The origin icon marks fromLat/fromLng, and the destination icon toLat/toLng.
            val destination=LatLng(toLat,toLng)
            val origin=LatLng(fromLat,fromLng)
            val destinationPic =
                BitmapDescriptorFactory.fromResource(R.mipmap.point_destination)
            val originPic =
                BitmapDescriptorFactory.fromResource(R.mipmap.point_origin)
            this@PolylineMapLoadedCallback.map.addMarker(
                MarkerOptions(
                    destination
                ).icon(destinationPic)
            )
            this@PolylineMapLoadedCallback.map.addMarker(MarkerOptions(origin).icon(originPic))
        }
    }
}
