/*
 * Wraps a map view as a Weex component that page scripts can drive. The host view is built once,
 * and both its locate button and the map-loaded event go through the permission check before
 * location updates start. Script methods replace the whole set of markers or circles on each
 * non-empty call, report the last fix through a stored callback, and stop updates. That stored
 * callback is shared: it gets the last known position when asked, and the registration result each
 * time location starts. Activity lifecycle events are passed on to the map view, and pausing also
 * stops location updates.
 */
package com.evvilio.uniplugin.maple_tencentmap;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.evvilio.uniplugin.maple_tencentmap.entity.CircleOption;
import com.evvilio.uniplugin.maple_tencentmap.entity.MarkerOption;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.Circle;
import com.tencent.mapsdk.raster.model.CircleOptions;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class TencentMapComponent extends WXComponent<MapMarkerView> {
    /**
     * The host view owns the map, so mapView and tencentMap are taken from it in
     * initComponentHostView. The lifecycle methods below use mapView without a null check, so they
     * rely on the host view having been built first.
     */
    private MapMarkerView mapMarkerView;
    private MapView mapView;
    private TencentMap tencentMap;
    /**
     * This is the interval given to each location request. It is read only when locationStart
     * builds a request, so a new value set through the interval attribute has no effect on updates
     * already running.
     */
    private Long locationInterval = 3000L;
    /**
     * These hold the markers and circles placed by addMarker and addCircle, so that the next call
     * can remove them from the map before adding its own.
     */
    private List<Marker> markers = new ArrayList<>();
    private List<Circle> circles = new ArrayList<>();
    /**
     * Its context is used for toasts, permission checks and the location manager. For the
     * permission request it is cast to Activity.
     */
    WXSDKInstance wxInstance;
    public TencentMapComponent(WXSDKInstance instance, WXVContainer parent, int basicComponentType, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentType, basicComponentData);
        wxInstance = instance;
    }

    public TencentMapComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        wxInstance = instance;
    }

    @Override
    protected MapMarkerView initComponentHostView(Context context) {
        mapMarkerView = new MapMarkerView(context);
        tencentMap = mapMarkerView.getTencentMap();
        mapView = mapMarkerView.getMapView();
        mapView.getUiSettings().setZoomGesturesEnabled(true);
        tencentMap.setZoom(16);
        // The locate button and the map-loaded listener below take the same path, so a tap
        // restarts location with the current interval.
        mapMarkerView.getBtnLocation().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Location is asked for on API 23 and above. Older versions grant it at install, so
                // location starts at once.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requirePermission();
                } else {
                    locationStart();
                }
            }
        });
        // Once the map has loaded, location starts just as it would from the button, so the user's
        // position appears without a tap.
        tencentMap.setOnMapLoadedListener(new TencentMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requirePermission();
                } else {
                    locationStart();
                }
            }
        });
        return mapMarkerView;
    }

    @WXComponentProp(name = "interval")
    public void setInterval(Long interval) {
        locationInterval = interval;
    }


    @JSMethod
    public void showToast(String msg) {
        Toast.makeText(wxInstance.getContext(), msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * The listener's callback in locationStart sets this field. It stays null until the first fix
     * arrives, and until then getLastLocation answers nothing at once.
     */
    private LatLng lastLocation;

    @JSMethod
    public void getLastLocation(JSCallback callback) {
        // The callback is stored, not used only once here: locationStart later invokes it with the
        // registration result map. If no fix has arrived yet, the caller hears only from that
        // later call.
        locationCallback = callback;
        if (lastLocation != null) {
            locationCallback.invoke(lastLocation);
        }
    }

    @JSMethod
    public void addMarker(ArrayList<MarkerOption> markerOptions) {
        int size = 0;
        if (markerOptions != null) {
            size = markerOptions.size();
            if (size > 0) {
                if (markers.size() > 0) {
                    for (Marker marker : markers) {
                        marker.remove();
                    }
                    markers.clear();
                }
                Marker marker;
                for (int i = 0; i < size; i++) {
                    MarkerOption option = markerOptions.get(i);
                    // Coordinates arrive as floats and are widened to double for LatLng, so their
                    // precision is only that of a float.
                    float latitude = option.getLatitude();
                    float longitude = option.getLongitude();
                    LatLng latlng = new LatLng(latitude, longitude);
                    marker = tencentMap.addMarker(new MarkerOptions()
                            .position(latlng)
                            .title(option.getTitle())
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));
                    markers.add(marker);

                }
            }
        }
    }

    @JSMethod
    public void addCircle(ArrayList<CircleOption> circleOptions) {
        int size = 0;
        if (circleOptions != null) {
            size = circleOptions.size();
            if (size > 0) {
                if (circles.size() > 0) {
                    for (Circle circle : circles) {
                        circle.remove();
                    }
                    circles.clear();
                }
                for (int i = 0; i < size; i++) {
                    CircleOption option = circleOptions.get(i);
                    int radius = option.getRadius();
                    int strokeWidth = option.getStrokeWidth();
                    float latitude = option.getLatitude();
                    float longitude = option.getLongitude();
                    LatLng center = new LatLng(latitude, longitude);
                    // Both color fields must be strings that Color.parseColor accepts, such as
                    // "#FF0000" or "#80FF0000". Any other string throws, which ends the loop after
                    // the old circles are already removed and only the earlier new ones are added.
                    Circle circle = tencentMap.addCircle(new CircleOptions()
                            .center(center)// 圆心的经纬度
                            .radius(radius)// 半径 单位 m
                            .fillColor(Color.parseColor(option.getFillColor()))//填充颜色
                            .strokeColor(Color.parseColor(option.getColor()))// 线的颜色
                            .strokeWidth(strokeWidth));// 线的宽度

                    circles.add(circle);
                }
            }
        }
    }

    final int RP_REQUEST_CODE = 8848;

    @AfterPermissionGranted(RP_REQUEST_CODE)
    private void requirePermission() {
        // Below Android 10, all five entries are checked and requested together.
        String[] perms = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        // On Android 10 and above, background location replaces the storage permissions. From
        // Android 11 the system refuses background location asked together with foreground
        // location, so only foreground location is asked. The same array is both checked and
        // requested, so each pair must stay in step.
        String[] permQ = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
        };
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            permQ = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};
        }
        // Location starts only when every entry of the chosen array is already granted. One
        // missing entry, for example phone state, sends the whole array to the request.
        boolean hasLocationPermissions = false;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            hasLocationPermissions = EasyPermissions.hasPermissions(wxInstance.getContext(), permQ);
        } else {
            hasLocationPermissions = EasyPermissions.hasPermissions(wxInstance.getContext(), perms);
        }
        if (hasLocationPermissions) {
            // 如果已经添加权限
            locationStart();
        } else {
            // 没有权限，向用户请求权限
            EasyPermissions.requestPermissions(
                    (Activity) wxInstance.getContext(),
                    "您必须授权开启定位权限，才能进行下一步操作",
                    RP_REQUEST_CODE,
                    android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? permQ : perms);
        }
    }


    /**
     * Each locationStart replaces these three fields, and stopLocation reads the manager and
     * listener to unregister updates.
     */
    TencentLocationManager locationManager;
    MyTencentLocationListener myTencentLocationListener;
    TencentLocationRequest locationRequest;

    /**
     * Each call removes the previous listener and its marker, then registers a fresh listener,
     * whose first fix adds the marker and centres the camera again.
     */
    private void locationStart() {
        // The previous listener is stopped first, so repeated starts leave at most one of this
        // component's listeners registered with the manager.
        stopLocation();
        if (myTencentLocationListener != null && myTencentLocationListener.getmLocationMarker() != null) {
            myTencentLocationListener.getmLocationMarker().remove();
        }
        locationManager = TencentLocationManager.getInstance(wxInstance.getContext());
        locationRequest = TencentLocationRequest.create();
        locationRequest.setInterval(locationInterval);
        myTencentLocationListener = new MyTencentLocationListener(tencentMap, locationManager,
                locationRequest, new LocationCallBack() {
            @Override
            public void lastLocation(LatLng latLng) {
                lastLocation = latLng;
            }
        });
        // The return value is a status code. Codes 0 to 3 each get their own message, and any
        // other value is reported as code "-1" with no msg entry.
        int register = locationManager.requestLocationUpdates(locationRequest, myTencentLocationListener);
        Map<String, String> map = null;
        switch (register) {
            case 0:
                map = new HashMap<String, String>();
                map.put("code", "0");
                map.put("msg", "成功注册监听器");
                break;
            case 1:
                map = new HashMap<String, String>();
                map.put("code", "1");
                map.put("msg", "设备缺少使用腾讯定位服务需要的基本条件");
                break;
            case 2:
                map = new HashMap<String, String>();
                map.put("code", "2");
                map.put("msg", "manifest 中配置的 key 不正确");
                break;
            case 3:
                map = new HashMap<String, String>();
                map.put("code", "3");
                map.put("msg", "自动加载libtencentloc.so失败");
                break;
            default:
                map = new HashMap<String, String>();
                map.put("code", "-1");
                break;
        }
        // Only a caller that has used getLastLocation receives this map. Without such a call, the
        // result is only logged.
        if (locationCallback != null) {
            locationCallback.invoke(map);
        }
        Log.e("info", JSONObject.toJSONString(map));

    }

    JSCallback locationCallback;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, wxInstance.getContext());
        // This starts as granted and takes the first refused value, so a null or empty results
        // array counts as granted.
        int readResult = PackageManager.PERMISSION_GRANTED;
        if (grantResults != null && grantResults.length > 0)
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    readResult = grantResults[i];
                    break;
                }
            }
        if (readResult == PackageManager.PERMISSION_GRANTED) locationStart();
    }


    @JSMethod
    public void stopLocation() {
        if (locationManager != null) {
            locationManager.removeUpdates(myTencentLocationListener);
        }
    }

    @Override
    protected void onCreate() {
        super.onCreate();
    }

    @Override
    public void onActivityPause() {
        // Pausing also stops location. Resuming does not restart it; it starts again only from the
        // button, a map load or a granted permission.
        mapView.onPause();
        stopLocation();
        super.onActivityPause();
    }

    @Override
    public void onActivityResume() {
        mapView.onResume();
        super.onActivityResume();
    }

    @Override
    public void onActivityStop() {
        mapView.onStop();
        super.onActivityStop();
    }

    @Override
    public void onActivityDestroy() {
        mapView.onDestroy();
        super.onActivityDestroy();
    }
}
