/*
 * Stand-in for the Tencent raster map SDK (not served). No map is rendered: the map keeps the
 * markers and circles added to it and where its camera is, and hands its MapView's events to the
 * listeners set on it.
 */
package com.tencent.tencentmap.mapsdk.map;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mapsdk.raster.model.Circle;
import com.tencent.mapsdk.raster.model.CircleOptions;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class TencentMap {

    private final MapView mapView;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private LatLng mapCenter = new LatLng(39.908823, 116.397470);
    private float zoomLevel = 11;
    private OnMapLoadedListener onMapLoadedListener;
    private OnMapClickListener onMapClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener onMarkerClickListener;
    private Marker infoWindowMarker;
    private View infoWindow;

    TencentMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setZoom(int zoom) {
        zoomLevel = zoom;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public LatLng getMapCenter() {
        return mapCenter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        circles.add(circle);
        return circle;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<Circle> getCircles() {
        return circles;
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
        if (marker == infoWindowMarker) {
            hideInfoWindow();
        }
    }

    public void removeCircle(Circle circle) {
        circles.remove(circle);
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            mapCenter = update.target;
        }
        if (update.zoom >= 0) {
            zoomLevel = update.zoom;
        }
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        onMapLoadedListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /**
     * Shows the adapter's view for the marker inside the MapView, in place of the last one, at its
     * own size over the map's centre, where the camera's target is.
     */
    public void showInfoWindow(Marker marker) {
        if (infoWindowAdapter == null) {
            return;
        }
        hideInfoWindow();
        infoWindow = infoWindowAdapter.getInfoWindow(marker);
        infoWindowMarker = marker;
        if (infoWindow != null) {
            mapView.addView(infoWindow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    private void hideInfoWindow() {
        if (infoWindow != null) {
            mapView.removeView(infoWindow);
            infoWindowAdapter.onInfoWindowDettached(infoWindowMarker, infoWindow);
        }
        infoWindow = null;
        infoWindowMarker = null;
    }

    public View getInfoWindow() {
        return infoWindow;
    }

    void mapLoaded() {
        if (onMapLoadedListener != null) {
            onMapLoadedListener.onMapLoaded();
        }
    }

    /** A tap at (x, y) on a view of width x height: the point that far from the camera's target. */
    void tap(float x, float y, int width, int height) {
        // Web Mercator scale near the target: 256 px span 360 degrees at zoom 0.
        double degreesPerPixel = 360.0 / (256 * Math.pow(2, zoomLevel));
        double latitude = mapCenter.getLatitude() - (y - height / 2f) * degreesPerPixel
                * Math.cos(Math.toRadians(mapCenter.getLatitude()));
        double longitude = mapCenter.getLongitude() + (x - width / 2f) * degreesPerPixel;
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(new LatLng(latitude, longitude));
        }
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        void onInfoWindowDettached(Marker marker, View view);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
