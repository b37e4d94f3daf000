/*
 * Inflates the location map layout into this LinearLayout and keeps its MapView and the TencentMap
 * taken from it, so MapShowLocationComponent can configure and draw on the map.
 */
package com.evvilio.uniplugin.maple_tencentmap;

import android.content.Context;
import android.widget.LinearLayout;

import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

/**
 * 定位地图视图
 */
public class MapLocationView extends LinearLayout {

    private MapView mapView;
    private TencentMap tencentMap;

    public MapLocationView(Context context) {
        super(context);
        // 此处inflate返回root,不使用也没关系
        inflate(context, R.layout.layout_location_tencent_map, this);

        // Works only after the inflate above, because map_view lives in the inflated layout.
        mapView = findViewById(R.id.map_view);

        if (tencentMap == null) {
            tencentMap = mapView.getMap();
        }
    }

    public MapView getMapView() {
        return mapView;
    }

    /**
     * Only replaces the stored reference; the inflated view and tencentMap stay as they are.
     */
    public void setMapView(MapView mapView) {
        this.mapView = mapView;
    }

    public TencentMap getTencentMap() {
        return tencentMap;
    }

    public void setTencentMap(TencentMap tencentMap) {
        this.tencentMap = tencentMap;
    }
}
