/*
 * Hosts a Tencent map with a search box as a Weex component and lets the user choose one place,
 * which is handed to JavaScript through the callback stored by initPlugin. A single marker is
 * shared by three sources: a map tap, a location fix started when the map loads or the locate
 * button is pressed, and a pick from the keyword suggestion popup. Taps and fixes reverse-geocode
 * the point on a background thread, while picks fill markerData straight from the suggestion, so
 * in each case markerData and the info window label describe the marker. Network replies return to
 * the UI thread through Handlers, and location updates stop after the first result or when the
 * activity pauses.
 */
package com.evvilio.uniplugin.maple_tencentmap;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.evvilio.uniplugin.maple_tencentmap.adapter.SuggestionAdapter;
import com.evvilio.uniplugin.maple_tencentmap.entity.ResponseResult;
import com.evvilio.uniplugin.maple_tencentmap.utils.DataUtil;
import com.evvilio.uniplugin.maple_tencentmap.utils.NetUtil;
import com.evvilio.uniplugin.maple_tencentmap.utils.RecycleViewDivider;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class SearchTencentMapComponent extends WXComponent<MapSearchView> {

    /**
     * The one marker on the map, created by whichever of a map tap, a location fix or a suggestion
     * pick comes first, and only moved by the later ones.
     */
    private Marker mLocationMarker;
    /**
     * Set by initPlugin and invoked with markerData by the info window's select button, so
     * JavaScript has to call initPlugin before a place is selected.
     */
    private JSCallback dataCallback;
    private MapView mapView;
    private TencentMap tencentMap;
    /**
     * Replaced by each latlngInfo and suggestionInfo call; each is created on the calling thread
     * so that the background reply is posted back to that thread.
     */
    private Handler addressHandler, suggestionHandler;
    /**
     * Label inside the marker's info window; getInfoWindow assigns it when it inflates the window,
     * so it stays null until the marker first shows its info window.
     */
    private TextView addressView;
    /**
     * Data of the place the marker currently describes, written by successful reverse-geocode
     * replies and by suggestion picks, and read by the select button.
     */
    private Map<String, String> markerData;
    WXSDKInstance wxInstance;
    SuggestionAdapter suggestionAdapter;
    /**
     * The last successful suggestion list; the popup's item click looks items up in it by adapter
     * position.
     */
    private List<Map<String, Object>> suggestionData;
    private MapSearchView mapSearchView;
    TencentLocationManager locationManager;
    TencentLocationRequest locationRequest;
    SearchTencentLocationListener searchTencentLocationListener;
    /**
     * Latest text reported by onTextChanged, read by afterTextChanged as the keyword to search.
     */
    private CharSequence charSequence = "";
    /**
     * Created on the first non-empty suggestion reply together with popLinearLayout, then reused
     * and shown again whenever it is not showing.
     */
    private PopupWindow suggestionPop;
    private LinearLayout popLinearLayout;

    public SearchTencentMapComponent(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
        // The instance is kept because its context serves toasts, inflation, permission requests
        // and the location manager.
        this.wxInstance = instance;
    }

    public SearchTencentMapComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        this.wxInstance = instance;


    }

    @Override
    protected MapSearchView initComponentHostView(Context context) {

        mapSearchView = new MapSearchView(context);
        tencentMap = mapSearchView.getTencentMap();
        mapView = mapSearchView.getMapView();
        //设置地图的缩放
        mapView.getUiSettings().setZoomGesturesEnabled(true);
        // The map opens at zoom level 16, the same level a location fix zooms back to.
        tencentMap.setZoom(16);

        mapSearchView.getBtnLocation().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runtime permissions exist only from Android 6.0. Below that version they are
                // granted at install, so location starts at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requirePermission();
                } else {
                    locationStart();
                }
            }
        });

        // The search button sends the box's text only when it has at least two characters; for
        // example "ab" starts a search while "a" shows the hint toast.
        mapSearchView.getSearchButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = mapSearchView.getSearchText().getText() + "";
                if (DataUtil.isNotNull(content) && content.length() >= 2) {
                    suggestionInfo(content);
                } else {
                    Toast.makeText(wxInstance.getContext(), "请输入两个字以上条件进行搜索", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Every edit starts a new search, so typing reaches suggestionInfo once per change, and
        // the keyword check there discards replies to earlier text.
        mapSearchView.getSearchText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.e("beforeTextChanged", s + "---" + start + "---" + count + "---" + after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("onTextChanged", s + "---" + start + "---" + count + "---" + before);
                charSequence = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e("afterTextChanged", s.length() + "");
                // Below two characters each edit shows the hint toast instead, including when the
                // box is cleared.
                if (s.length() >= 2) {
                    suggestionInfo(charSequence.toString());
                } else {
                    Toast.makeText(wxInstance.getContext(), "请输入两个字以上条件进行搜索", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // The first tap creates the marker and shows its info window, which also creates
        // addressView; later taps only move it. Either way the tapped point is reverse-geocoded to
        // refresh the label and markerData.
        tencentMap.setOnMapClickListener(new TencentMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng point) {
                if (mLocationMarker == null) {
                    mLocationMarker = tencentMap.addMarker(new MarkerOptions().position(point)
                            .icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.location)));
                    mLocationMarker.showInfoWindow();
                } else {
                    mLocationMarker.setPosition(point);
                }
                latlngInfo(point);

            }
        });

//书写 infowindow 的响应函数，可继承 InfoWindowAdapter 来修改
        tencentMap.setInfoWindowAdapter(new TencentMap.InfoWindowAdapter() {

            // Called when the marker's info window is shown; each call inflates a fresh view and
            // points addressView at its label, so later label updates go to the newest window.
            @Override
            public View getInfoWindow(Marker marker) {
                View infoWindowView = LinearLayout.inflate(wxInstance.getContext(), R.layout.marker_info_window, null);
                addressView = infoWindowView.findViewById(R.id.address);
                View selectButton = infoWindowView.findViewById(R.id.select);
                selectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // markerData stays null until a reverse-geocode reply succeeds or a
                        // suggestion is picked, so pressing select before that only shows a toast.
                        if (markerData != null) {
                            dataCallback.invoke(markerData);
                        } else {
                            Toast.makeText(wxInstance.getContext(), "marker数据未获取到", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                return infoWindowView;
            }

            @Override
            public void onInfoWindowDettached(Marker marker, View view) {

            }
        });


        // Once the map has loaded, location is started, with the permission check first on Android
        // 6.0 and above.
        tencentMap.setOnMapLoadedListener(new TencentMap.OnMapLoadedListener() {

            @Override
            public void onMapLoaded() {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requirePermission();
                } else {
                    locationStart();
                }
            }
        });


        tencentMap.setOnMarkerClickListener(new TencentMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                // Returning false does not report the click as handled by this listener.
                return false;
            }
        });
        return mapSearchView;
    }


    @JSMethod
    public void showToast(String message) {
        // Lets JavaScript show a short toast with the given text.
        Toast.makeText(wxInstance.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @JSMethod
    public void initPlugin(JSCallback data) {
        // Only stores the callback; nothing is sent until the select button is pressed, and a
        // later call replaces the stored one.
        dataCallback = data;
    }


    /**
     * EasyPermissions calls this method again once every permission asked with RP_REQUEST_CODE is
     * granted, so a grant from the dialog reaches locationStart through here as well as through
     * onRequestPermissionsResult, which is why locationStart first removes any earlier listener.
     */
    @AfterPermissionGranted(RP_REQUEST_CODE)
    private void requirePermission() {
        // Checked and requested below Android 10: both location levels, phone state and storage
        // read and write.
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};

        String[] perms10 = {Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.READ_PHONE_STATE};
        // From Android 11 the system refuses background location asked together with foreground
        // location, so only foreground location is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            perms10 = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE};
        }
        boolean hasLocationPermission = false;
        // From Android 10 the check leaves out storage (and on Android 10 includes background
        // location). Older versions check storage instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            hasLocationPermission = EasyPermissions.hasPermissions(wxInstance.getContext(), perms10);

        } else {
            hasLocationPermission = EasyPermissions.hasPermissions(wxInstance.getContext(), perms);

        }
        // With everything already granted, location starts without any dialog.
        if (hasLocationPermission) {
            locationStart();

        } //没有权限的话 去获取权限
        else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The context is cast to Activity, so the Weex instance must run inside an
                // Activity; the message is the rationale EasyPermissions shows to explain the
                // request.
                EasyPermissions.requestPermissions((Activity) wxInstance.getContext(), "您必须授权开启定位权限，才能进行下一步操作", RP_REQUEST_CODE, perms10);
            } else {
                EasyPermissions.requestPermissions((Activity) wxInstance.getContext(), "您必须授权开启定位权限，才能进行下一步操作", RP_REQUEST_CODE, perms);

            }

        }
    }

    /**
     * Registers a listener for updates every 5000 ms, but the listener stops updates after its
     * first result, so each call yields one fix or one error toast. The return code of the
     * registration is only turned into a code and message map and logged.
     */
    private void locationStart() {
        // The listener of an earlier start is removed first, so only one is ever registered.
        stopLocation();
        // 创建定位管理器实例
        locationManager = TencentLocationManager.getInstance(wxInstance.getContext());
        // 创建定位请求
        locationRequest = TencentLocationRequest.create();
        locationRequest.setInterval(5000);
        searchTencentLocationListener = new SearchTencentLocationListener(new MyLocationCallBack() {
            @Override
            public void myLocation(int code, String reason, TencentLocation location) {
                // Code 0 is a successful fix; any other code shows the reason text from the
                // location SDK as a toast.
                if (code == 0) {
                    String info = locationRequest.toString() + ", 坐标系=" + coordinateSystemsName(locationManager.getCoordinateType());
                    Log.e("locationRequest", info);
                    double latitude = location.getLatitude(); //获取纬度
                    double longitude = location.getLongitude(); //获取经度
                    float accuracy = location.getAccuracy(); //获取精度信息
                    String provider = location.getProvider(); //定位来源
                    String city = location.getCity(); //地址信息：城市
                    String address = location.getAddress(); //地址信息：详细地址
                    LatLng locationPoint = new LatLng(location.getLatitude(),
                            location.getLongitude());
                    Log.e("定位信息", "定位参数=" + info + "\n"
                            + "(纬度=" + latitude + ",经度=" + longitude + ",精度=" + accuracy + "), 来源=" + provider
                            + ", 城市=" + city + ", 地址=" + address);
                    // Same create-or-move rule as a map tap, so the fix and a tap never produce
                    // two markers.
                    if (mLocationMarker == null) {
                        mLocationMarker = tencentMap.addMarker(new MarkerOptions().position(locationPoint)
                                .icon(BitmapDescriptorFactory
                                        .fromResource(R.drawable.location)));
                        mLocationMarker.showInfoWindow();
                    } else {
                        mLocationMarker.setPosition(locationPoint);
                    }
                    // The fix is reverse-geocoded like a tap, then the camera centres on it and
                    // zooms back to 16 even if the user had zoomed elsewhere.
                    latlngInfo(locationPoint);
                    tencentMap.moveCamera(CameraUpdateFactory.newLatLng(locationPoint));
                    tencentMap.moveCamera(CameraUpdateFactory.zoomTo(16));

                } else {
                    Toast.makeText(wxInstance.getContext(), reason, Toast.LENGTH_SHORT).show();
                }
                // Runs after success and failure alike, so no second update arrives until
                // locationStart is called again.
                stopLocation();
            }
        });
        // The return value only reports whether registration worked; the location itself arrives
        // later in the listener above.
        int error = locationManager.requestLocationUpdates(locationRequest, searchTencentLocationListener);
        Map<String, String> data;
        switch (error) {
            case 0: {
                data = new HashMap<>();
                data.put("code", "0");
                data.put("msg", "成功注册监听器");
            }
            break;
            case 1: {
                data = new HashMap<>();
                data.put("code", "1");
                data.put("msg", "设备缺少使用腾讯定位服务需要的基本条件");
            }
            break;
            case 2: {
                data = new HashMap<>();
                data.put("code", "2");
                data.put("msg", "manifest 中配置的 key 不正确");
            }
            break;
            case 3: {
                data = new HashMap<>();
                data.put("code", "3");
                data.put("msg", "自动加载libtencentloc.so失败");
            }
            break;
            // Any other return code is recorded as -1 with no message.
            default: {
                data = new HashMap<>();
                data.put("code", "-1");
            }
            break;
        }
        // The map is only written to the log and is not passed to JavaScript.
        Log.e("info", JSONObject.toJSONString(data));

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarding lets EasyPermissions run the @AfterPermissionGranted method when all
        // permissions were granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, wxInstance.getContext());

        // index of the first denied permission, -1 if none was denied
        int pos = -1;
        // A null or empty grantResults leaves pos at -1, and requestCode is not compared, so such
        // replies start location just as a full grant does.
        if (grantResults != null && grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    pos = i;
                    break;
                }
            }
        }
        if (pos == -1) {
            locationStart();
        }
    }


    @JSMethod
    public void stopLocation() {
        // 移除定位请求
        if (locationManager != null) {
            locationManager.removeUpdates(searchTencentLocationListener);
        }
    }


    @Override
    protected void onCreate() {
        super.onCreate();
    }


    @Override
    public void onActivityPause() {
        // Pausing also stops location, while resuming does not restart it, so a new fix needs the
        // locate button or another map load.
        mapView.onPause();
        stopLocation();
        super.onActivityPause();
    }

    @Override
    public void onActivityResume() {
        // The map view needs the activity's lifecycle forwarded to it: resume, pause, stop and
        // destroy are each passed on before the superclass handles them.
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

    /**
     * Reverse-geocodes on a background thread and posts the result to the Handler created here.
     * That Handler binds to the calling thread's looper, so this must be called from the UI
     * thread, as the map click and location callbacks do. Each call replaces addressHandler.
     * Replies can arrive out of order, and the last one to arrive decides markerData and the label.
     */
    private void latlngInfo(LatLng latLng) {
        addressHandler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                //调用坐标转地址的接口
                final ResponseResult response = NetUtil.latLngToAddress(latLng);
                //修改UI的逻辑必须放在UI线程的Handler中执行
                addressHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On success the result is read as a string map; for example latitude
                        // 39.9, longitude 116.4 and address A give the label "坐标: 39.9,116.4", a
                        // line "地址: A", and a "地标" line only when a landmark is present.
                        if (response.getCode() == 0) {
                            markerData = (Map<String, String>) response.getResultData();
                            StringBuffer detailSB = new StringBuffer();
                            detailSB.append("坐标: ");
                            detailSB.append(markerData.get("latitude") + "," + markerData.get("longitude") + "\n");
                            detailSB.append("地址: ");
                            detailSB.append(markerData.get("address"));
                            if (DataUtil.isNotNull(markerData.get("landmark"))) {
                                detailSB.append("\n地标: ");
                                detailSB.append(markerData.get("landmark"));
                            }
                            // addressView exists here because both callers show the marker's info
                            // window before calling latlngInfo.
                            addressView.setText(detailSB.toString());
                        } else {
                            Toast.makeText(wxInstance.getContext(), "查询地址失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        }).start();
    }

    /**
     * Fetches keyword suggestions on a background thread and shows them in a popup under the
     * search box. The Handler binds to the caller's looper, so this is called from the UI thread,
     * as the search button and the text watcher do.
     */
    private void suggestionInfo(String keyword) {
        suggestionHandler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                //调用关键词提示的搜索接口
                final ResponseResult response = NetUtil.suggestion(keyword);
                //修改UI的逻辑必须放在UI线程的Handler中执行
                suggestionHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A reply to a keyword that is no longer in the search box is dropped, so
                        // a late reply cannot overwrite the newer one.
                        if (!keyword.equals(mapSearchView.getSearchText().getText().toString())) {
                            return;
                        }
                        if (response.getCode() == 0) {
                            // The item click handler indexes suggestionData, so this list must
                            // stay the one passed to the adapter below.
                            suggestionData = (List<Map<String, Object>>) response.getResultData();
                            if (suggestionData != null && suggestionData.size() > 0) {


                                // getSuggestionView also creates suggestionAdapter, so it has to
                                // run before the adapter is used on the next line.
                                if (popLinearLayout == null) {
                                    popLinearLayout = getSuggestionView();
                                }
                                suggestionAdapter.setmData(suggestionData);
                                suggestionAdapter.notifyDataSetChanged();
                                if (suggestionPop == null) {
                                    // The last argument makes the popup not focusable, so the
                                    // search box keeps input focus and typing can go on while the
                                    // list is open.
                                    suggestionPop = new PopupWindow(popLinearLayout,
                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                            false);
                                    // Width copies the search layout's width measured at this
                                    // moment, height is a fixed 400 pixels, and the negative y
                                    // offset of 10 dp pulls the popup up over the bottom edge of
                                    // the box.
                                    suggestionPop.setWidth(mapSearchView.getSearchLayout().getWidth());
                                    suggestionPop.setHeight(400);
                                    suggestionPop.setOutsideTouchable(true);
                                    suggestionPop.setContentView(popLinearLayout);
                                    suggestionPop.showAsDropDown(mapSearchView.getSearchText(), 0, -DataUtil.dp2px(wxInstance.getContext(), 10));
                                } else {
                                    if (!suggestionPop.isShowing()) {
                                        suggestionPop.showAsDropDown(mapSearchView.getSearchText(), 0, -DataUtil.dp2px(wxInstance.getContext(), 10));
                                    }
                                }
                            } else {
                                Toast.makeText(wxInstance.getContext(), "没有搜索到", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(wxInstance.getContext(), "查询地址失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        }).start();
    }

    /**
     * Builds the popup content once: a padded LinearLayout holding a single-column RecyclerView
     * with dividers, plus the shared suggestionAdapter whose item clicks select a place.
     */
    private LinearLayout getSuggestionView() {
        LinearLayout linearLayout = new LinearLayout(wxInstance.getContext());
        linearLayout.setBackgroundResource(R.drawable.search_marker_view);
        linearLayout.setPadding(5, 5, 5, 5);
        RecyclerView recyclerView = new RecyclerView(wxInstance.getContext());
        linearLayout.addView(recyclerView);

        suggestionAdapter = new SuggestionAdapter(wxInstance.getContext());

        recyclerView.setLayoutManager(new GridLayoutManager(wxInstance.getContext(), 1));
        recyclerView.addItemDecoration(new RecycleViewDivider(
                wxInstance.getContext(), LinearLayoutManager.HORIZONTAL));
        // 设置adapter
        recyclerView.setAdapter(suggestionAdapter);

        // 设置item的点击事件
        suggestionAdapter.setOnItemClickListener(new SuggestionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                Map<String, Object> suggestion = suggestionData.get(position);

                // The picked suggestion becomes markerData with the keys the label code and the
                // select button read, so JavaScript gets one shape whichever way the place was
                // chosen.
                markerData = new HashMap<>();
                // Concatenating with an empty string turns a missing title or address into the
                // text "null".
                markerData.put("landmark", "" + suggestion.get("title"));
                markerData.put("address", "" + suggestion.get("address"));
                Map<String, Object> location = (Map<String, Object>) suggestion.get("location");
                // Latitude and longitude are only stored when the suggestion has a location;
                // without them the label's coordinate line reads "null,null".
                if (location != null) {
                    String lat = "" + location.get("lat");
                    String lng = "" + location.get("lng");
                    if (DataUtil.isNotNull(lat) && DataUtil.isNotNull(lng)) {
                        markerData.put("latitude", lat);
                        markerData.put("longitude", lng);
                    }
                }

                // The label uses the same layout as the reverse-geocode reply in latlngInfo.
                StringBuffer detailSB = new StringBuffer();
                detailSB.append("坐标: ");
                detailSB.append(markerData.get("latitude") + "," + markerData.get("longitude") + "\n");
                detailSB.append("地址: ");
                detailSB.append(markerData.get("address"));
                if (DataUtil.isNotNull(markerData.get("landmark"))) {
                    detailSB.append("\n地标: ");
                    detailSB.append(markerData.get("landmark"));
                }

                // Without a map tap or location fix before the search, the picked place creates
                // the marker and its info window, which sets addressView.
                if (mLocationMarker == null && markerData.get("latitude") != null) {
                    mLocationMarker = tencentMap.addMarker(new MarkerOptions()
                            .position(new LatLng(Double.parseDouble(markerData.get("latitude")), Double.parseDouble(markerData.get("longitude"))))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.location)));
                    mLocationMarker.showInfoWindow();
                }
                addressView.setText(detailSB.toString());

                // A pick moves the marker and the camera but is not reverse-geocoded, so the label
                // keeps the suggestion's own title and address.
                if (location != null) {
                    String lat = "" + location.get("lat");
                    String lng = "" + location.get("lng");
                    if (DataUtil.isNotNull(lat) && DataUtil.isNotNull(lng)) {
                        mLocationMarker.setPosition(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)));
                        tencentMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng))));

                    }
                }
                // Picking an item closes the list. Typing again reopens it through suggestionInfo.
                if (suggestionPop != null) {
                    if (suggestionPop.isShowing()) {
                        suggestionPop.dismiss();
                    }
                }
            }
        });


        return linearLayout;
    }


    final int RP_REQUEST_CODE = 8848;

    /**
     * 获取坐标系的描述信息(地球坐标系, 火星坐标系)
     *
     * @return 坐标系的描述信息
     */
    private String coordinateSystemsName(int code) {
        // Used only for the log line of a location fix: code 1 and code 0 have names, and any
        // other code gets the illegal-coordinate label.
        if (code == 1) {
            return "国测局坐标(火星坐标)";
        } else if (code == 0) {
            return "WGS84坐标(GPS坐标, 地球坐标)";
        } else {
            return "非法坐标";
        }
    }

}
