/*
 * Stand-in for the Tencent raster map SDK (not served): the map's gesture settings.
 */
package com.tencent.tencentmap.mapsdk.map;

public class UiSettings {

    private boolean zoomGesturesEnabled;

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGesturesEnabled;
    }
}
