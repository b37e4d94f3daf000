/*
 * Turns location updates from the Tencent location SDK into a marker on a TencentMap and passes
 * each position to a LocationCallBack. On a successful fix it logs the request, the coordinate
 * system and the fix details, updates the marker, and then reports the point. Failed fixes produce
 * neither a log nor a callback. Status changes are turned into text and logged. The manager and
 * the request are read only to build log text.
 */
package com.evvilio.uniplugin.maple_tencentmap;

import android.util.Log;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

/**
 * 腾讯位置监听器
 */
public class MyTencentLocationListener implements TencentLocationListener {

    // 地图
    private TencentMap tencentMap;

    // 定位管理器
    private TencentLocationManager locationManager;

    // 定位参数
    private TencentLocationRequest locationRequest;

    // 定位图标标记
    private Marker mLocationMarker;

    // 回调对象
    LocationCallBack locationCallBack;

    /**
     * Nothing is checked here; the map and the callback must be non-null by the first successful
     * fix, when both are used.
     */
    public MyTencentLocationListener(TencentMap tencentMap, TencentLocationManager locationManager, TencentLocationRequest locationRequest, LocationCallBack locationCallBack) {
        this.locationCallBack = locationCallBack;
        this.tencentMap = tencentMap;
        this.locationManager = locationManager;
        this.locationRequest = locationRequest;
    }


    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        // 0 表示定位成功
        if (error == 0) {
            String msg = locationRequest.toString()
                    + ", 坐标系="
                    + coordinateSystemsName(locationManager.getCoordinateType());
            Log.e("startLocation", msg);
            double myLatitude = location.getLatitude();
            double myLongitude = location.getLongitude();
            float myAccuracy = location.getAccuracy();
            String myProvider = location.getProvider();
            String myAddress = location.getAddress();

            LatLng myLocation = new LatLng(location.getLatitude(), location.getLongitude());

            Log.e("定位信息", "定位参数="
                    + msg
                    + "\n(纬度="
                    + myLatitude
                    + ",经度="
                    + myLongitude
                    + ",精度="
                    + myAccuracy
                    + "), 来源="
                    + myProvider
                    + ", 地址="
                    + myAddress
            );

            // The marker field doubles as a first-fix flag: while it is null, the marker is
            // created and the camera jumps to it at zoom 16; after that only the marker moves, and
            // the camera stays wherever the user left it.
            if (null == mLocationMarker) {
                mLocationMarker = tencentMap.addMarker(new MarkerOptions()
                        .position(myLocation)
                        .icon(
                                BitmapDescriptorFactory.fromResource(
                                        R.drawable.location))
                );
                //设置地图中心点以及缩放级别
                tencentMap.moveCamera(CameraUpdateFactory.newLatLng(myLocation));
                tencentMap.moveCamera(CameraUpdateFactory.zoomTo(16));
            } else {
                mLocationMarker.setPosition(myLocation);
            }

            // Called only after the marker is placed, with the same point; a failed fix never
            // reaches this line.
            locationCallBack.lastLocation(myLocation);
        }
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
        String info = "";
        // Codes 0 to 5 map to text; any other status leaves info empty, so for example status 9
        // logs only name and desc, followed by a trailing space.
        switch (status) {
            case 0:
                // 模块关闭
                info = "模块关闭";
                break;
            case 1:
                // 模块开启
                info = "模块开启";
                break;
            case 2:
                // 权限被禁止
                info = "权限被禁止";
                break;
            case 3:
                // GPS可用，代表GPS开关打开，且搜星定位成功
                info = "GPS可用，代表GPS开关打开，且搜星定位成功";
                break;
            case 4:
                // GPS不可用，可能 gps 权限被禁止或无法成功搜星
                info = "GPS不可用，可能 gps 权限被禁止或无法成功搜星";
                break;
            case 5:
                // 位置信息开关关闭，在android M系统中，此时禁止进行wifi扫描
                info = "位置信息开关关闭，在android M系统中，此时禁止进行wifi扫描";
                break;
            default:
                break;
        }

        Log.e("location", "location status:"
                + name
                + ", "
                + desc
                + " "
                + info
        );
    }

    /**
     * Null until the first successful fix creates the marker; later fixes move that marker rather
     * than adding another.
     */
    public Marker getmLocationMarker() {
        return mLocationMarker;
    }

    /**
     * 根据坐标系编号得到坐标系的文本表示
     *
     * @param coordinateSystemNumber 坐标系编号
     * @return 返回坐标系表示文本
     */
    private String coordinateSystemsName(int coordinateSystemNumber) {
        // For example, 1 gives the national survey text, 0 gives the WGS84 text, and 2 or -1 give
        // the invalid-coordinate text.
        if (coordinateSystemNumber == 1) {
            return "国测局坐标(火星坐标)";
        } else if (coordinateSystemNumber == 0) {
            return "WGS84坐标(GPS坐标, 地球坐标)";
        } else {
            return "非法坐标";
        }
    }

}
