/*
 * Stand-in for the Tencent location SDK. The SDK is served, but its manager loads an Android-only
 * native library and dex components, so it cannot run here. This one takes its fixes from
 * Android's LocationManager (GPS provider, WGS84 coordinates) and hands them on.
 */
package com.tencent.map.geolocation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class TencentLocationManager {

    public static final int COORDINATE_TYPE_WGS84 = 0;

    private static TencentLocationManager instance;
    private final Context context;
    private final Map<TencentLocationListener, LocationListener> listeners = new HashMap<>();

    private TencentLocationManager(Context context) {
        this.context = context;
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new TencentLocationManager(context.getApplicationContext());
        }
        return instance;
    }

    /** 0 when registered, 1 when the device lacks what location needs (permission or provider). */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return 1;
        }
        removeUpdates(listener);
        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(final Location location) {
                listener.onLocationChanged(new TencentLocation() {
                    @Override
                    public double getLatitude() {
                        return location.getLatitude();
                    }

                    @Override
                    public double getLongitude() {
                        return location.getLongitude();
                    }

                    @Override
                    public float getAccuracy() {
                        return location.getAccuracy();
                    }

                    @Override
                    public String getProvider() {
                        return location.getProvider();
                    }

                    @Override
                    public String getAddress() {
                        return "";
                    }

                    @Override
                    public String getCity() {
                        return "";
                    }
                }, 0, "OK");
            }
        };
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0,
                locationListener, Looper.getMainLooper());
        listeners.put(listener, locationListener);
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener locationListener = listeners.remove(listener);
        if (locationListener != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        }
    }

    /**
     * Always WGS84 here, because the fixes come raw from Android's GPS provider. The Tencent SDK
     * instead reports the coordinate type it was set to, GCJ-02 by default.
     */
    public int getCoordinateType() {
        return COORDINATE_TYPE_WGS84;
    }
}
