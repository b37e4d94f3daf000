/*
 * Checks under Robolectric that NetUtil turns web-service replies into a ResponseResult (code 0
 * with data, or -1) and that the two list adapters bind rows, report clicks and keep selection
 * state. The network tests steer NetUtil by setting the system property maple.map.api to a local
 * server's base URL. That property is process-wide state, so each test sets it before calling
 * NetUtil. The adapter tests lay out a real RecyclerView in a Robolectric activity so that rows
 * exist and can be read and clicked.
 */
package com.evvilio.uniplugin.maple_tencentmap;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvilio.uniplugin.maple_tencentmap.adapter.CityAdapter;
import com.evvilio.uniplugin.maple_tencentmap.adapter.SuggestionAdapter;
import com.evvilio.uniplugin.maple_tencentmap.entity.ResponseResult;
import com.evvilio.uniplugin.maple_tencentmap.utils.NetUtil;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mapsdk.raster.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mapws.MapWebService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

    /**
     * Used for every reverse lookup; the success case expects its latitude back as the string
     * "39.9".
     */
    private static final LatLng POINT = new LatLng(39.9, 116.4);

    @Test
    public void netUtilAsksTheWebService() throws Exception {
        MapWebService service = new MapWebService();
        // start(0) returns the base URL NetUtil is to call, and that URL becomes the target for
        // every NetUtil call until something sets the property again.
        System.setProperty("maple.map.api", service.start(0));
        try {
            ResponseResult<Map<String, String>> component = NetUtil.componentAddress("39.9166,116.3972");
            assertEquals(0, component.getCode());
            assertEquals("景山前街", component.getResultData().get("street"));
            Map<String, String> address = NetUtil.latLngToAddress(POINT).getResultData();
            assertEquals("39.9", address.get("latitude"));
            assertEquals("北京市东城区东长安街", address.get("address"));
            assertEquals("天安门广场", address.get("landmark"));
            ResponseResult<List<Map<String, Object>>> places = NetUtil.suggestion("Joy");
            assertEquals(2, places.getResultData().size());
            assertEquals("朝阳大悦城 Joy City", places.getResultData().get(0).get("title"));
            // The two-argument form with an empty first argument still searches, and "Plaza"
            // yields exactly one place, against two for "Joy".
            assertEquals(1, NetUtil.suggestion("", "Plaza").getResultData().size());
            // A query with no matches gives code -1 rather than an empty list with code 0.
            assertEquals(-1, NetUtil.suggestion("nowhere").getCode());
            // "here" is not a latitude,longitude pair, so the component lookup fails with -1.
            assertEquals(-1, NetUtil.componentAddress("here").getCode());
        } finally {
            // Stopping in finally frees the server even when an assertion above fails.
            service.stop();
        }
    }

    /** Points NetUtil at a server that answers body to every call. */
    private static HttpServer answering(String body) throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the property is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent as the content length so that the client reads the
            // whole reply and then sees its end.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.setProperty("maple.map.api", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    @Test
    public void netUtilFailureBranches() throws Exception {
        // A nonzero status with only a message must turn every NetUtil call into code -1.
        HttpServer server = answering("{\"status\":311,\"message\":\"key格式错误\"}");
        assertEquals(-1, NetUtil.componentAddress("39.9,116.4").getCode());
        assertEquals(-1, NetUtil.latLngToAddress(POINT).getCode());
        assertEquals(-1, NetUtil.suggestion("SOHO").getCode());
        assertEquals(-1, NetUtil.suggestion("", "SOHO").getCode());
        server.stop(0);

        // Status 0 with neither result nor matching data must also give -1, so a success status
        // alone is not enough.
        server = answering("{\"status\":0,\"data\":[]}");
        assertEquals(-1, NetUtil.componentAddress("39.9,116.4").getCode());
        assertEquals(-1, NetUtil.latLngToAddress(POINT).getCode());
        assertEquals(-1, NetUtil.suggestion("SOHO").getCode());
        assertEquals(-1, NetUtil.suggestion("", "SOHO").getCode());
        server.stop(0);

        // The status arrives as the string "0" and is still taken as success. Fields missing from
        // the result, such as landmark here, are left out of the map rather than stored as null.
        server = answering("{\"status\":\"0\",\"result\":{\"address\":\"某地\"}}");
        Map<String, String> address = NetUtil.latLngToAddress(POINT).getResultData();
        assertEquals("某地", address.get("address"));
        assertFalse(address.containsKey("landmark"));
        server.stop(0);

        // The server is stopped but the property still names its port, so each call now fails to
        // connect; the expected result is -1, not an exception.
        assertEquals(-1, NetUtil.componentAddress("39.9,116.4").getCode());
        assertEquals(-1, NetUtil.latLngToAddress(POINT).getCode());
        assertEquals(-1, NetUtil.suggestion("SOHO").getCode());
        assertEquals(-1, NetUtil.suggestion("", "SOHO").getCode());
    }

    private static RecyclerView show(Activity activity, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Without an explicit measure and layout the list creates no child views, and getChildAt
        // would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void adaptersBindItemsAndReportClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> clicks = new ArrayList<>();
        Map<String, Object> place = new HashMap<>();
        place.put("title", "颐和园");
        SuggestionAdapter suggestions = new SuggestionAdapter(activity);
        // The empty map sits at row 0 and the titled place at row 1, so row 1 shows a bound title
        // while its missing address is still drawn.
        suggestions.setmData(Arrays.asList(new HashMap<String, Object>(), place));
        // The cast picks the adapter's own listener type for the lambda; the position it records
        // is the one the adapter reports.
        suggestions.setOnItemClickListener((SuggestionAdapter.OnItemClickListener) (view, position) -> clicks.add(position));
        RecyclerView list = show(activity, suggestions);
        assertEquals("颐和园", ((TextView) list.getChildAt(1).findViewById(R.id.suggestion_title)).getText().toString());
        // A missing address is bound as the text "null", not as an empty string.
        assertEquals("null", ((TextView) list.getChildAt(1).findViewById(R.id.suggestion_address)).getText().toString());
        // Suggestion rows report clicks from the inner item_layout view, whereas city rows report
        // clicks from the row view itself.
        list.getChildAt(1).findViewById(R.id.item_layout).performClick();

        CityAdapter cities = new CityAdapter(activity, Arrays.asList("北京", "上海", "广州"));
        // Adding 10 keeps city clicks apart from suggestion clicks in the shared list, so a click
        // on the third city records 12.
        cities.setOnItemClickListener((CityAdapter.OnItemClickListener) (view, position) -> clicks.add(10 + position));
        list = show(activity, cities);
        assertEquals("广州", ((TextView) list.getChildAt(2).findViewById(R.id.city_name)).getText().toString());
        list.getChildAt(2).performClick();
        // Both clicks are recorded in order: suggestion row 1, then city row 2 (10 + 2).
        assertEquals(Arrays.asList(1, 12), clicks);
    }

    @Test
    public void baseAdapterSelectionRules() {
        // The activity is only built, not set up, because selection needs no views.
        CityAdapter cities = new CityAdapter(Robolectric.buildActivity(Activity.class).get(), Arrays.asList("北京", "上海", "广州"));
        assertEquals(0, cities.getSelectDataSize());
        // setSelectionPosition toggles one position: selecting 1 gives [上海].
        cities.setSelectionPosition(1);
        assertEquals(Arrays.asList("上海"), cities.getSelectData());
        // selectAll toggles between all and none: first 3 selected, then 0 after the second call.
        cities.selectAll();
        assertEquals(3, cities.getSelectDataSize());
        cities.selectAll();
        assertEquals(0, cities.getSelectDataSize());
        cities.setSelectionPosition(1);
        // neverAll inverts the selection: with only 1 selected, it leaves 0 and 2, that is 北京 and
        // 广州.
        cities.neverAll();
        assertEquals(Arrays.asList("北京", "广州"), cities.getSelectData());
        // Toggling position 0, which is now selected, removes it and leaves only 广州.
        cities.setSelectionPosition(0);
        assertEquals(Arrays.asList("广州"), cities.getSelectData());
        // Replacing the data clears the selection, so the count drops to 0 even though a new item
        // exists.
        cities.setmData(Arrays.asList("深圳"));
        assertEquals(0, cities.getSelectDataSize());
    }
}
