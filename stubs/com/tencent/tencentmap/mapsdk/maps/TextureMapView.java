// Stand-in for the Tencent map SDK (a renderer, served only with its native library that does not
// load here): the map view drawn on a texture; the same as MapView here.
package com.tencent.tencentmap.mapsdk.maps;

public class TextureMapView extends MapView {
    public TextureMapView(android.content.Context context) {
        super(context);
    }
}
