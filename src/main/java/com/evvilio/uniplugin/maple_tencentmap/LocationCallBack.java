/*
 * Receives the LatLng that MyTencentLocationListener reports after each successful fix.
 */
package com.evvilio.uniplugin.maple_tencentmap;

import com.tencent.mapsdk.raster.model.LatLng;

public interface LocationCallBack{

    void lastLocation(LatLng latLng);

}
