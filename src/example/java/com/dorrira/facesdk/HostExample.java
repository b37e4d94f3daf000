/*
 * Plays the plug-in host inside a Robolectric test. It runs the plug-ins' app hooks so their
 * components get registered, then shows each map component in a plain activity and calls its
 * JS-facing methods. After that it registers the face module and drives register, login and
 * textwatermark through it. Every callback comes from print, which writes the result's JSON to
 * standard output, so the value of the run is the printed log rather than assertions. The helpers
 * idle, show and fix all pump the shared main looper so that posted work lands before the next
 * step reads any state.
 */
package com.dorrira.facesdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvilio.uniplugin.maple_annexpicker.AnnexPicker_AppProxy;
import com.evvilio.uniplugin.maple_tencentmap.MapShowLocationComponent;
import com.evvilio.uniplugin.maple_tencentmap.SearchTencentMapComponent;
import com.evvilio.uniplugin.maple_tencentmap.TencentMapComponent;
import com.evvilio.uniplugin.maple_tencentmap.TencentMap_AppProxy;
import com.evvilio.uniplugin.maple_tencentmap.entity.CircleOption;
import com.evvilio.uniplugin.maple_tencentmap.entity.MarkerOption;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.component.WXComponent;
import com.tencent.tencentmap.mapsdk.map.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mapws.MapWebService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the uni-app host's part: runs the plug-ins' AppHookProxy hooks, creates each registered
 * component in an activity and calls its JS methods, registers FaceWXModule as the host does from
 * its plug-in list and calls its three methods, and prints each callback's value.
 * Run: mvn -B test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {

    /**
     * The application context, used here for the location service.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set in run before show is first called; show and the face module both bind their
     * WXSDKInstance to this activity.
     */
    private Activity activity;

    /**
     * Builds a callback that prints the label followed by the fastjson text of whatever data the
     * plug-in hands back.
     */
    private static JSCallback print(final String call) {
        return data -> System.out.println("  " + call + " -> " + JSON.toJSONString(data));
    }

    /**
     * Runs 25 rounds of draining the main looper with a 20 ms real sleep after each, about 500 ms
     * of wall time in all. This gives work finished on other threads time to post its results and
     * have them run.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Creates the registered component type with a new instance bound to the activity, then makes
     * its host view the activity's whole content. Each call therefore replaces the component that
     * was shown before.
     */
    private WXComponent show(String type) throws Exception {
        WXComponent component = WXSDKEngine.createComponent(type, new WXSDKInstance(activity));
        activity.setContentView(component.getHostView());
        idle();
        System.out.println(type + ": " + component.getClass().getSimpleName());
        return component;
    }

    /**
     * Advances the main looper's clock by 5 seconds, running anything scheduled in that span, then
     * feeds the location manager a GPS fix at the given coordinates.
     */
    private void fix(double latitude, double longitude) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Wall-clock time and elapsed-realtime nanos are both set to now, so the fix carries
        // current timestamps.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    @Test
    public void run() throws Exception {
        // Runs both plug-ins' application hooks as the host does at startup; the component list
        // printed next comes from these registrations.
        new TencentMap_AppProxy().onCreate(RuntimeEnvironment.getApplication());
        new AnnexPicker_AppProxy().onCreate(RuntimeEnvironment.getApplication());
        System.out.println("components: " + WXSDKEngine.getComponents().keySet());
        MapWebService service = new MapWebService();
        // Whatever service.start(0) returns is stored in maple.map.api before any map component is
        // created, so the components can read it when they start.
        System.setProperty("maple.map.api", service.start(0));
        // Grants the app's permissions and clears the statics the face module keeps between runs.
        FaceFlow.reset();
        // Location permissions are granted up front, so the map's location requests in fix are
        // allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // A bare Activity hosts every component and the face module; the app's own screens are not
        // used here.
        activity = Robolectric.buildActivity(Activity.class).setup().get();

        TencentMapComponent map = (TencentMapComponent) show("maple-tencentmap");
        ArrayList<MarkerOption> markers = new ArrayList<>();
        // fastjson fills MarkerOption through its setters from the JS-style object text.
        markers.add(JSON.parseObject("{\"latitude\":39.9087,\"longitude\":116.3975,\"title\":\"天安门\"}", MarkerOption.class));
        map.addMarker(markers);
        ArrayList<CircleOption> circles = new ArrayList<>();
        // Color values use #AARRGGBB text; a fill of 33 alpha makes the circle mostly transparent
        // over the map.
        circles.add(JSON.parseObject("{\"latitude\":39.9087,\"longitude\":116.3975,\"radius\":800,\"strokeWidth\":2,"
                + "\"fillColor\":\"#3300FF00\",\"color\":\"#FF00AA00\"}", CircleOption.class));
        map.addCircle(circles);
        map.showToast("地图已加载");
        // The fix is delivered after the markers and circles are added, so getLastLocation
        // afterwards has a location to report.
        fix(31.2304, 121.4737);
        map.getLastLocation(print("getLastLocation"));
        map.stopLocation();
        // Map state is read back from the host view's map_view, so the counts printed show what
        // the component actually added.
        MapView mapView = map.getHostView().findViewById(com.evvilio.uniplugin.maple_tencentmap.R.id.map_view);
        System.out.println("  markers " + mapView.getMap().getMarkers().size() + ", circles " + mapView.getMap().getCircles().size()
                + ", camera " + mapView.getMap().getMapCenter() + " zoom " + mapView.getMap().getZoomLevel());

        SearchTencentMapComponent search = (SearchTencentMapComponent) show("maple-search-tencentmap");
        search.initPlugin(print("initPlugin"));
        idle();
        ViewGroup host = search.getHostView();
        MapView searchMap = host.findViewById(com.evvilio.uniplugin.maple_tencentmap.R.id.map_view);
        // A down and then an up at (100, 100) with zero timestamps act as a single tap on the map;
        // the info window is read after idle lets the tap's work finish.
        searchMap.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        searchMap.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
        idle();
        View window = searchMap.getMap().getInfoWindow();
        System.out.println("  info window: " + ((TextView) window.findViewById(com.evvilio.uniplugin.maple_tencentmap.R.id.address)).getText());
        ((EditText) host.findViewById(com.evvilio.uniplugin.maple_tencentmap.R.id.search_text)).setText("SOHO");
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = (RecyclerView) ((ViewGroup) popup.getContentView()).getChildAt(0);
        // The popup's RecyclerView is never laid out in this environment. Measuring and laying it
        // out at 480 by 400 makes it create item views; without this step, getChildAt(0) below
        // would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 400);
        System.out.println("  suggestions: " + list.getAdapter().getItemCount());
        // Picks the first suggestion, then presses the info window's select button to finish the
        // search flow.
        list.getChildAt(0).findViewById(com.evvilio.uniplugin.maple_tencentmap.R.id.item_layout).performClick();
        searchMap.getMap().getInfoWindow().findViewById(com.evvilio.uniplugin.maple_tencentmap.R.id.select).performClick();

        // The type string is spelled exactly as the plug-in registers it.
        MapShowLocationComponent showLocation = (MapShowLocationComponent) show("maple-map-show-localtion");
        Map<String, Object> point = JSON.parseObject("{\"latitude\":30.5928,\"longitude\":114.3055,\"radius\":300,"
                + "\"fillColor\":\"#330000FF\",\"color\":\"#FF0000FF\",\"strokeWidth\":3,\"title\":\"武汉\"}");
        // Passes a plain Map parsed from JSON, as the host would pass a JS object.
        showLocation.showLocaltion(point);
        MapView showMap = showLocation.getHostView().findViewById(com.evvilio.uniplugin.maple_tencentmap.R.id.map_view);
        System.out.println("  showLocaltion: markers " + showMap.getMap().getMarkers().size() + ", circles "
                + showMap.getMap().getCircles().size() + ", camera " + showMap.getMap().getMapCenter());
        // The web service is stopped once the map components are done; the face module part that
        // follows does not use it.
        service.stop();

        // Registers the module under the same name the host uses from its plug-in list, then
        // creates an instance tied to the activity.
        WXSDKEngine.registerModule("FaceWXModule", FaceWXModule.class);
        System.out.println("modules: " + WXSDKEngine.getModules().keySet());
        FaceWXModule face = (FaceWXModule) WXSDKEngine.createModule("FaceWXModule", new WXSDKInstance(activity));
        // Under Robolectric the "apps" folder is the external files folder itself: its first
        // entry must be the app's folder, so this runs before anything else writes there.
        File entry = new File(activity.getExternalFilesDir(null), "__UNI__EXAMPLE/static");
        // The JPEG written here is 600 by 400 and light gray. The watermark call finds it through
        // the relative path /static/photo.jpg, under the app folder created here.
        entry.mkdirs();
        Bitmap image = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.LTGRAY);
        try (FileOutputStream out = new FileOutputStream(new File(entry, "photo.jpg"))) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        JSONObject watermark = new JSONObject();
        watermark.put("imagePath", "/static/photo.jpg");
        watermark.put("text", "2026-12-17 现场照片 北京市东城区东长安街");
        face.textwatermark(watermark, print("textwatermark"));
        // The same image is sent again with empty text, so the log shows how an empty watermark
        // text is answered.
        watermark.put("text", "");
        face.textwatermark(watermark, print("textwatermark (empty text)"));
        // A one-element array lets the register callback store the feature string from inside the
        // lambda.
        final String[] features = new String[1];
        face.register(new JSONObject(), data -> {
            features[0] = ((JSONObject) data).getString("featureResult");
            print("register").invoke(data);
        });
        // register starts a camera screen. Feeding it pictures of face A lets registration
        // complete, and the register callback fills features[0].
        Intent camera = FaceFlow.nextStarted();
        System.out.println("  register starts " + camera.getComponent().getShortClassName() + " " + camera.getExtras());
        FaceFlow.feed(FaceFlow.openCamera(camera).get(), "A");

        JSONObject login = new JSONObject();
        // features[0] is set only if the register callback ran during the feed above; otherwise
        // this line throws NullPointerException.
        login.put("str", features[0].replace(";", ","));
        face.login(login, print("login"));
        camera = FaceFlow.nextStarted();
        System.out.println("  login starts " + camera.getComponent().getShortClassName());
        FaceFlow.feed(FaceFlow.openCamera(camera).get(), "A");
        // A second login with empty str starts no camera feed and only prints the callback's
        // answer.
        login.put("str", "");
        face.login(login, print("login (empty str)"));

    }
}
