/*
 * Stand-in for the Tencent raster map SDK (not served): a circle on the map.
 */
package com.tencent.mapsdk.raster.model;

import com.tencent.tencentmap.mapsdk.map.TencentMap;

public class Circle {

    private final TencentMap map;
    private final CircleOptions options;

    public Circle(TencentMap map, CircleOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        map.removeCircle(this);
    }

    public CircleOptions getOptions() {
        return options;
    }
}
