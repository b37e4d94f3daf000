/*
 * Stand-in for the Tencent location SDK (served, but it needs an Android-only native library):
 * receives fixes; error 0 is a good fix.
 */
package com.tencent.map.geolocation;

public interface TencentLocationListener {

    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
