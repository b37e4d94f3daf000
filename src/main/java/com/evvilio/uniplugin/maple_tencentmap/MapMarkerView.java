/*
 * Inflates the tencent map layout into this LinearLayout and holds its MapView, its show-location
 * button and the view's TencentMap, so a hosting component can wire up the map and the button
 * through the getters.
 */
package com.evvilio.uniplugin.maple_tencentmap;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

/**
 * 地图标记视图
 */
public class MapMarkerView extends LinearLayout {

    private MapView mapView;
    private ImageButton btnLocation;

    private TencentMap tencentMap;

    public MapMarkerView(Context context) {
        super(context);
        // 此处inflate返回root,不使用也没关系
        inflate(context, R.layout.layout_tencent_map, this);

        mapView = findViewById(R.id.map_view);
        // btn_show_location must exist in the inflated layout, or findViewById leaves this field
        // null.
        btnLocation = findViewById(R.id.btn_show_location);
        if (tencentMap == null) {
            tencentMap = mapView.getMap();
        }
    }

    public MapView getMapView() {
        return mapView;
    }

    public void setMapView(MapView mapView) {
        this.mapView = mapView;
    }

    public TencentMap getTencentMap() {
        return tencentMap;
    }

    public void setTencentMap(TencentMap tencentMap) {
        this.tencentMap = tencentMap;
    }

    public ImageButton getBtnLocation() {
        return btnLocation;
    }

    /**
     * Setters only swap the stored reference; they neither add the view to the layout nor update
     * the other fields.
     */
    public void setBtnLocation(ImageButton btnLocation) {
        this.btnLocation = btnLocation;
    }
}
