/*
 * Stand-in for the Tencent raster map SDK (not served): a marker on the map; its info window is
 * the view that the map's InfoWindowAdapter returns, shown inside the MapView.
 */
package com.tencent.mapsdk.raster.model;

import com.tencent.tencentmap.mapsdk.map.TencentMap;

public class Marker {

    private final TencentMap map;
    private final String title;
    private final BitmapDescriptor icon;
    private LatLng position;

    public Marker(TencentMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
    }

    public void remove() {
        map.removeMarker(this);
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
