/*
 * Stand-in for the Tencent location SDK (served, but it needs an Android-only native library):
 * one location fix.
 */
package com.tencent.map.geolocation;

public interface TencentLocation {

    double getLatitude();

    double getLongitude();

    float getAccuracy();

    String getProvider();

    String getAddress();

    String getCity();
}
