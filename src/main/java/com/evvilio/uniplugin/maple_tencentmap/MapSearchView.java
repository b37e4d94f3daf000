/*
 * Inflates the marker map layout, which carries a map, a search bar and a show-location button,
 * and exposes each part through getters so a hosting component can read the query and handle taps.
 * The TencentMap is taken from the inflated MapView once, in the constructor.
 */
package com.evvilio.uniplugin.maple_tencentmap;

import android.content.Context;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

public class MapSearchView extends LinearLayout {

    private MapView mapView;
    private EditText searchText;
    private ImageButton searchButton;
    private LinearLayout searchLayout;
    private ImageButton btnLocation;
    private TencentMap tencentMap;

    public MapSearchView(Context context) {
        super(context);
        // 此处inflate返回root,不使用也没关系
        inflate(context, R.layout.layout_marker_tencent_map, this);

        // All five lookups rely on the inflate above; an id absent from that layout leaves its
        // field null.
        mapView = findViewById(R.id.map_view);
        btnLocation = findViewById(R.id.btn_show_location);
        searchText = findViewById(R.id.search_text);
        searchButton = findViewById(R.id.search_button);
        searchLayout = findViewById(R.id.search_layout);

        if (tencentMap == null) {
            tencentMap = mapView.getMap();
        }
    }

    public EditText getSearchText() {
        return searchText;
    }

    public MapView getMapView() {
        return mapView;
    }

    /**
     * There is no setter for either field, so this map always belongs to the MapView returned by
     * getMapView.
     */
    public TencentMap getTencentMap() {
        return tencentMap;
    }

    public ImageButton getBtnLocation() {
        return btnLocation;
    }

    public ImageButton getSearchButton() {
        return searchButton;
    }

    public LinearLayout getSearchLayout() {
        return searchLayout;
    }

}
