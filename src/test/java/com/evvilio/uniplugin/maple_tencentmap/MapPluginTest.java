/*
 * Exercises the map plug-in's three components and the annex picker module inside Robolectric
 * activities. setUp runs both AppProxy onCreate hooks, starts a local MapWebService, sets its
 * returned value as the maple.map.api property and enables the GPS provider; tearDown stops the
 * service. Each test mounts a component through WXSDKEngine, drives it with method calls, taps,
 * typed text or simulated GPS fixes, then reads the MapView's map for markers, circles, centre,
 * zoom and info window. Results that finish on other threads are waited for with await, which
 * idles the main looper between short sleeps.
 */
package com.evvilio.uniplugin.maple_tencentmap;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvilio.uniplugin.maple_annexpicker.AnnexPickerModule;
import com.evvilio.uniplugin.maple_annexpicker.AnnexPicker_AppProxy;
import com.evvilio.uniplugin.maple_tencentmap.entity.CircleOption;
import com.evvilio.uniplugin.maple_tencentmap.entity.MarkerOption;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.WXComponent;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import mapws.MapWebService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapPluginTest {

    /** What Android 11 and later grant: foreground location only. */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Values passed to component callbacks, read back by the tests.
     */
    private final List<Object> answers = new ArrayList<>();
    private Activity activity;
    private MapWebService service;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // These hooks put the components and the module into WXSDKEngine, as
        // hooksRegisterComponentsAndModule checks.
        new TencentMap_AppProxy().onCreate(RuntimeEnvironment.getApplication());
        new AnnexPicker_AppProxy().onCreate(RuntimeEnvironment.getApplication());
        service = new MapWebService();
        // The property is set before any component is created in a test.
        System.setProperty("maple.map.api", service.start(0));
        // With GPS enabled, location requests can be answered by the fixes that fix simulates.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        service.stop();
    }

    /** Creates the registered component and shows its view in the host activity, as the host does. */
    @SuppressWarnings("unchecked")
    private <T extends WXComponent> T mount(String type) throws Exception {
        T component = (T) WXSDKEngine.createComponent(type, new WXSDKInstance(activity));
        // Setting the host view as content attaches and lays out the MapView; await(() -> true)
        // then idles the main looper once so work posted during creation runs.
        activity.setContentView(component.getHostView());
        await(() -> true);
        return component;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 20 ms, about four seconds; each round idles the main looper first so
        // results posted from other threads run before the condition is tested.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met");
    }

    private static TencentMap map(WXComponent component) {
        return ((MapView) component.getHostView().findViewById(R.id.map_view)).getMap();
    }

    /** A GPS fix, a few seconds after the last one, as the device would give it. */
    private void fix(double latitude, double longitude) {
        // Advancing the looper clock five seconds makes each fix newer than the previous one,
        // since its time stamps are taken after the advance.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Idling delivers the location to the registered listeners before the test looks at the
        // map.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hooksRegisterComponentsAndModule() {
        assertSame(TencentMapComponent.class, WXSDKEngine.getComponents().get("maple-tencentmap"));
        assertSame(SearchTencentMapComponent.class, WXSDKEngine.getComponents().get("maple-search-tencentmap"));
        assertSame(MapShowLocationComponent.class, WXSDKEngine.getComponents().get("maple-map-show-localtion"));
        assertSame(AnnexPickerModule.class, WXSDKEngine.getModules().get("MapleAnnexPicker-UNISDK"));
    }

    private static MarkerOption marker(float latitude, float longitude, String title) {
        MarkerOption option = new MarkerOption();
        option.setLatitude(latitude);
        option.setLongitude(longitude);
        option.setTitle(title);
        return option;
    }

    private static CircleOption circle(float latitude, float longitude, String fillColor) {
        CircleOption option = new CircleOption();
        option.setLatitude(latitude);
        option.setLongitude(longitude);
        // Radius, stroke width and stroke colour are fixed; only the centre and fill colour vary.
        option.setRadius(500);
        option.setStrokeWidth(2);
        option.setFillColor(fillColor);
        option.setColor("#FF0000FF");
        return option;
    }

    @Test
    public void tencentMapReplacesMarkersAndCircles() throws Exception {
        TencentMapComponent component = mount("maple-tencentmap");
        TencentMap map = map(component);
        ArrayList<MarkerOption> markers = new ArrayList<>();
        markers.add(marker(39.9f, 116.4f, "甲"));
        markers.add(marker(39.8f, 116.3f, "乙"));
        component.addMarker(markers);
        markers.remove(0);
        component.addMarker(markers);
        // Calling addMarker again with the one remaining option leaves one marker, so each call
        // replaces all earlier markers.
        assertEquals(1, map.getMarkers().size());
        assertEquals("乙", map.getMarkers().get(0).getTitle());
        // With no icon in the option, the marker gets R.drawable.marker.
        assertEquals(R.drawable.marker, map.getMarkers().get(0).getIcon().getResourceId());

        ArrayList<CircleOption> circles = new ArrayList<>();
        circles.add(circle(39.9f, 116.4f, "#3300FF00"));
        component.addCircle(circles);
        circles.add(circle(39.8f, 116.3f, "#3300FF00"));
        component.addCircle(circles);
        // One circle and then two give two, not three, so circles are replaced as well; the fill
        // string #3300FF00 is read as ARGB 0x3300FF00.
        assertEquals(2, map.getCircles().size());
        assertEquals(0x3300FF00, map.getCircles().get(0).getOptions().getFillColor());

        circles.set(1, circle(39.7f, 116.2f, "green-ish"));
        try {
            component.addCircle(circles);
            fail("a bad colour is thrown");
        } catch (IllegalArgumentException expected) {
            // The unparsable fill colour throws out of addCircle after the old circles were
            // cleared and the first new one drawn, leaving one circle.
            assertEquals(1, map.getCircles().size());
        }
    }

    @Test
    public void tencentMapLocatesAfterPermissionAndStops() throws Exception {
        TencentMapComponent component = mount("maple-tencentmap");
        component.setInterval(1000L);
        component.getLastLocation(answers::add);
        // Before permission is granted getLastLocation answers nothing yet.
        assertTrue(answers.isEmpty());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // 0 is PackageManager.PERMISSION_GRANTED for all three; the result handler registers the
        // listener and then answers the callback left pending above.
        int[] granted = {0, 0, 0};
        component.onRequestPermissionsResult(8848, LOCATION, granted);
        assertEquals("成功注册监听器", ((Map<?, ?>) answers.get(0)).get("msg"));

        TencentMap map = map(component);
        // The first fix places one marker, centres the map on it and zooms to 16.
        fix(31.2, 121.5);
        Marker marker = map.getMarkers().get(0);
        assertEquals(31.2, marker.getPosition().getLatitude(), 1e-9);
        assertEquals(31.2, map.getMapCenter().getLatitude(), 1e-9);
        assertEquals(16, map.getZoomLevel(), 0);
        // A later fix moves the same marker object but leaves the centre at the first fix.
        fix(31.3, 121.6);
        assertEquals(1, map.getMarkers().size());
        assertEquals(31.3, marker.getPosition().getLatitude(), 1e-9);
        assertEquals(31.2, map.getMapCenter().getLatitude(), 1e-9);
        answers.clear();
        component.getLastLocation(answers::add);
        // getLastLocation now answers a LatLng of the latest fix.
        assertEquals(121.6, ((LatLng) answers.get(0)).getLongitude(), 1e-9);

        component.stopLocation();
        // After stopLocation a new fix no longer moves the marker.
        fix(31.4, 121.7);
        assertEquals(31.3, marker.getPosition().getLatitude(), 1e-9);

        MapView mapView = component.getHostView().findViewById(R.id.map_view);
        // Activity lifecycle calls are passed on to the MapView, whose state is read back after
        // each.
        component.onActivityPause();
        assertEquals("paused", mapView.getLifecycleState());
        component.onActivityResume();
        assertEquals("resumed", mapView.getLifecycleState());
        component.onActivityStop();
        assertEquals("stopped", mapView.getLifecycleState());
        component.onActivityDestroy();
        assertEquals("destroyed", mapView.getLifecycleState());
    }

    @Test
    public void tencentMapPauseBeforeLocationThenButtonRestartsCleanly() throws Exception {
        TencentMapComponent component = mount("maple-tencentmap");
        // Pausing and resuming before any location is started must not break the later start.
        component.onActivityPause();
        component.onActivityResume();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        View button = component.getHostView().findViewById(R.id.btn_show_location);
        button.performClick();
        fix(31.2, 121.5);
        // A second click with a fix in between still leaves a single marker that follows the
        // latest fix.
        button.performClick();
        fix(31.3, 121.6);
        TencentMap map = map(component);
        assertEquals(1, map.getMarkers().size());
        assertEquals(31.3, map.getMarkers().get(0).getPosition().getLatitude(), 1e-9);
        component.stopLocation();
        // This fix leaves the marker in place, so no listener from the first click outlived
        // stopLocation.
        fix(31.4, 121.7);
        assertEquals(31.3, map.getMarkers().get(0).getPosition().getLatitude(), 1e-9);
    }

    private static void tap(View view, float x, float y) {
        // A down and an up at the same point with time 0, which the map handles as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String address(MapView mapView) {
        View window = mapView.getMap().getInfoWindow();
        // Empty when no info window is open, otherwise the text of its address view.
        return window == null ? "" : ((TextView) window.findViewById(R.id.address)).getText().toString();
    }

    /** Waits for the suggestion popup and lays out its list at a screen's size. */
    private static RecyclerView suggestionList() throws InterruptedException {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The list is the popup content's first child; measuring and laying it out at 480 x 400
        // creates the item views that getChildAt needs.
        RecyclerView list = (RecyclerView) ((ViewGroup) popup.getContentView()).getChildAt(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 400);
        return list;
    }

    @Test
    public void searchMapTapSearchPickAndSelect() throws Exception {
        SearchTencentMapComponent component = mount("maple-search-tencentmap");
        // The callback given to initPlugin receives the selected place.
        component.initPlugin(answers::add);
        MapView mapView = component.getHostView().findViewById(R.id.map_view);
        tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f);
        // The tap opens the info window at once, but the landmark line only appears when the
        // reverse lookup against the local service returns.
        await(() -> address(mapView).contains("地标: "));
        assertTrue(address(mapView).startsWith("坐标: 39.908823,116.39747\n地址: 北京市东城区东长安街"));

        EditText search = component.getHostView().findViewById(R.id.search_text);
        search.setText("S");
        // A one-character query is refused with a toast and no search.
        assertEquals("请输入两个字以上条件进行搜索", ShadowToast.getTextOfLatestToast());
        search.setText("SOHO");
        RecyclerView list = suggestionList();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(2, list.getAdapter().getItemCount());
        View second = list.getChildAt(1);
        assertEquals("望京SOHO", ((TextView) second.findViewById(R.id.suggestion_title)).getText().toString());
        // Picking the second suggestion closes the popup, rewrites the window with its address and
        // landmark, and moves the map centre and the marker to it.
        second.findViewById(R.id.item_layout).performClick();
        assertFalse(popup.isShowing());
        assertTrue(address(mapView).endsWith("地址: 北京市朝阳区阜通东大街1号\n地标: 望京SOHO"));
        assertEquals(39.99664, map(component).getMapCenter().getLatitude(), 1e-9);
        assertEquals(39.99664, map(component).getMarkers().get(0).getPosition().getLatitude(), 1e-9);

        mapView.getMap().getInfoWindow().findViewById(R.id.select).performClick();
        Map<?, ?> data = (Map<?, ?>) answers.get(0);
        assertEquals("望京SOHO", data.get("landmark"));
        // The select button answers a map whose values, longitude included, are strings.
        assertEquals("116.48094", data.get("longitude"));

        search.setText("zzzz");
        // A query the service has no match for ends in the failure toast.
        await(() -> "查询地址失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchMapSelectWithoutDataToasts() throws Exception {
        SearchTencentMapComponent component = mount("maple-search-tencentmap");
        // With the service stopped before the tap, every lookup fails.
        service.stop();
        MapView mapView = component.getHostView().findViewById(R.id.map_view);
        tap(mapView, 10, 10);
        await(() -> "查询地址失败".equals(ShadowToast.getTextOfLatestToast()));
        // The window still opens after a failed lookup, and select then toasts that no marker data
        // was obtained.
        mapView.getMap().getInfoWindow().findViewById(R.id.select).performClick();
        assertEquals("marker数据未获取到", ShadowToast.getTextOfLatestToast());
        ((EditText) component.getHostView().findViewById(R.id.search_text)).setText("SOHO");
        // A search with the service down also ends in the failure toast.
        await(() -> "查询地址失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchMapPickBeforeAnyTapPlacesMarkerWithWindow() throws Exception {
        SearchTencentMapComponent component = mount("maple-search-tencentmap");
        component.initPlugin(answers::add);
        ((EditText) component.getHostView().findViewById(R.id.search_text)).setText("SOHO");
        // Choosing a suggestion with no earlier tap still creates the marker and its info window.
        suggestionList().getChildAt(1).findViewById(R.id.item_layout).performClick();
        TencentMap map = map(component);
        assertEquals(39.99664, map.getMarkers().get(0).getPosition().getLatitude(), 1e-9);
        map.getInfoWindow().findViewById(R.id.select).performClick();
        assertEquals("望京SOHO", ((Map<?, ?>) answers.get(0)).get("landmark"));
    }

    @Test
    public void searchMapFixActsLikeTapAndStopsUpdates() throws Exception {
        // Permissions are granted before mounting, so the button starts locating straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        SearchTencentMapComponent component = mount("maple-search-tencentmap");
        MapView mapView = component.getHostView().findViewById(R.id.map_view);
        component.getHostView().findViewById(R.id.btn_show_location).performClick();
        fix(39.9335, 116.4548);
        // The first fix is handled like a tap: its reverse lookup fills the window, and the map
        // centres on it at zoom 16.
        await(() -> address(mapView).contains("三里屯太古里"));
        assertEquals(39.9335, map(component).getMapCenter().getLatitude(), 1e-9);
        assertEquals(16, map(component).getZoomLevel(), 0);
        fix(39.0, 116.0);
        // A second, distant fix leaves the marker where it was, so updates stop after the first
        // fix.
        assertEquals(39.9335, map(component).getMarkers().get(0).getPosition().getLatitude(), 1e-9);
    }

    @Test
    public void showLocationDrawsCircleAndMarkerOrToastsOnEmptyMap() throws Exception {
        MapShowLocationComponent component = mount("maple-map-show-localtion");
        Map<String, Object> point = new HashMap<>();
        point.put("latitude", 30.5);
        point.put("longitude", 114.3);
        point.put("radius", 300);
        point.put("fillColor", "#3300FF00");
        point.put("color", "#FF00FF00");
        point.put("strokeWidth", 3);
        point.put("title", "武汉");
        // showLocaltion takes centre, radius, colours, stroke width and title from the map and
        // draws one circle and one marker, centred at zoom 16.
        component.showLocaltion(point);
        TencentMap map = map(component);
        assertEquals(300, map.getCircles().get(0).getOptions().getRadius(), 0);
        assertEquals("武汉", map.getMarkers().get(0).getTitle());
        assertEquals(30.5, map.getMapCenter().getLatitude(), 1e-9);
        assertEquals(16, map.getZoomLevel(), 0);

        component.showLocaltion(new HashMap<String, Object>());
        // A map with no entries gets a toast.
        assertEquals("传递参数为空", ShadowToast.getTextOfLatestToast());
    }
}
