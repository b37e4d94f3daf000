/*
 * Shows a MapLocationView as a Weex component and lets script code mark one place on it. The
 * engine builds the host view through initComponentHostView, which caches the view's MapView and
 * TencentMap and sets gestures and zoom. showLocaltion, exposed to script, later uses the cached
 * map to draw a circle and a marker and to move the camera, so it depends on the host view having
 * been built first.
 */
package com.evvilio.uniplugin.maple_tencentmap;

import android.content.Context;
import android.graphics.Color;
import android.widget.Toast;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.CircleOptions;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import java.util.Map;

public class MapShowLocationComponent extends WXComponent<MapLocationView> {

    // 定位地图视图
    MapLocationView mapLocationView;

    // 地图视图
    MapView mapView;

    // 地图
    private TencentMap tencentMap;

    // WEEX实例
    WXSDKInstance wxInstance;

    /**
     * Both constructors keep the instance so that showLocaltion can show its toast with the
     * instance's context.
     */
    public MapShowLocationComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        this.wxInstance = instance;
    }

    public MapShowLocationComponent(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
        this.wxInstance = instance;
    }

    @Override
    protected MapLocationView initComponentHostView(Context context) {
        mapLocationView = new MapLocationView(context);

        mapView = mapLocationView.getMapView();
        tencentMap = mapLocationView.getTencentMap();

        // 配置地图参数
        mapView.getUiSettings().setZoomGesturesEnabled(true);
        // Zoom level 16 is also the level that showLocaltion moves back to after each call.
        tencentMap.setZoom(16);

        // 当前视图
        return mapLocationView;
    }

    @JSMethod
    public void showLocaltion(Map<String, Object> map) {
        if (map != null && map.size() > 0) {

            // 解析经纬度
            Double latitude = Double.parseDouble("" + map.get("latitude"));
            // Each value is parsed from its string form, so a JS number 39.9 and the string "39.9"
            // both give 39.9; a missing key becomes the text null, which parseDouble rejects with
            // NumberFormatException.
            Double longitude = Double.parseDouble("" + map.get("longitude"));
            LatLng latLng = new LatLng(latitude, longitude);

            // 画圆
            CircleOptions circleOptions = new CircleOptions();
            circleOptions.center(latLng);
            circleOptions.radius(Double.parseDouble("" + map.get("radius")));
            // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB, for example #3300FF00
            // for a translucent green fill; any other text throws IllegalArgumentException before
            // the circle is added.
            circleOptions.fillColor(Color.parseColor("" + map.get("fillColor")));
            circleOptions.strokeColor(Color.parseColor("" + map.get("color")));
            circleOptions.strokeWidth(Float.parseFloat("" + map.get("strokeWidth")));
            // Each call adds a new circle and a new marker; earlier ones are not removed here.
            tencentMap.addCircle(circleOptions);

            //通过MarkerOption在地图上添加一个标志
            tencentMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title("" + map.get("title"))
                    .icon(
                            BitmapDescriptorFactory.fromResource(
                                    R.drawable.location))
            );

            //设置地图中心点以及缩放级别
            tencentMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            // Centres first, then zooms, so the place ends up in the middle at level 16 whatever
            // zoom the user had set.
            tencentMap.moveCamera(CameraUpdateFactory.zoomTo(16));

        } else {
            Toast.makeText(wxInstance.getContext(), "传递参数为空", Toast.LENGTH_SHORT).show();
        }
    }

}
