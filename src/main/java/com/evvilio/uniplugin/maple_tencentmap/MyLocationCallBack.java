/*
 * Receives SearchTencentLocationListener's result: code 0 with the location, or 1 with null.
 */
package com.evvilio.uniplugin.maple_tencentmap;

import com.tencent.map.geolocation.TencentLocation;

public interface MyLocationCallBack {

    void myLocation(int code, String msg, TencentLocation tencentLocation);

}
