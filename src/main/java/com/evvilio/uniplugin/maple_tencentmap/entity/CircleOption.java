/*
 * Circle options that fastjson fills from a JS object through the setters. The coordinates are
 * floats, so 116.3975 is kept only to about seven significant digits.
 */
package com.evvilio.uniplugin.maple_tencentmap.entity;

/**
 * 画圆参数，由JS对象填充；颜色为 Color.parseColor 能解析的文本，如 "#RRGGBB"
 */
public class CircleOption {

    /**
     * Radius and stroke width are whole numbers; they are stored exactly as the JS object gives
     * them, with no unit conversion in this class.
     */
    private int radius;
    private int strokeWidth;
    private float latitude;
    private float longitude;
    /**
     * Both colors remain raw text until they are drawn; a null or malformed value is not checked
     * here.
     */
    private String fillColor;
    private String color;

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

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

    public String getFillColor() {
        return fillColor;
    }

    public void setFillColor(String fillColor) {
        this.fillColor = fillColor;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
