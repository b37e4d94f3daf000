/*
 * Marker position and title that fastjson fills from a JS object through the setters; as in
 * CircleOption, the coordinates are floats.
 */
package com.evvilio.uniplugin.maple_tencentmap.entity;

/**
 * 标记参数，由JS对象填充
 */
public class MarkerOption {

    private float latitude;
    private float longitude;
    private String title;

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
