/*
 * Passes Tencent location updates to a MyLocationCallBack without touching any map. A successful
 * fix is passed on whole with code 0, while any error is passed on with code 1 and a null
 * location. Status changes are only logged as text.
 */
package com.evvilio.uniplugin.maple_tencentmap;

import android.util.Log;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;

public class SearchTencentLocationListener implements TencentLocationListener {

    // 回调对象
    MyLocationCallBack locationCallBack;

    /**
     * The callback is called on every location update, successful or not, so it must be non-null.
     */
    public SearchTencentLocationListener(MyLocationCallBack locationCallBack) {
        this.locationCallBack = locationCallBack;
    }

    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        // 0 表示定位成功
        if (error == 0) {
            locationCallBack.myLocation(0, "位置获取成功", location);
        } else {
            // The SDK's error code and reason are dropped, so callers see only 1 and must
            // null-check the location.
            locationCallBack.myLocation(1, "未获取到位置", null);
        }
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
        String info = "";
        // Same status table as MyTencentLocationListener; an unknown status is logged with empty
        // info.
        switch (status) {
            case 0:
                // 模块关闭
                info = "模块关闭";
                break;
            case 1:
                // 模块开启
                info = "模块开启";
                break;
            case 2:
                // 权限被禁止
                info = "权限被禁止";
                break;
            case 3:
                // GPS可用，代表GPS开关打开，且搜星定位成功
                info = "GPS可用，代表GPS开关打开，且搜星定位成功";
                break;
            case 4:
                // GPS不可用，可能 gps 权限被禁止或无法成功搜星
                info = "GPS不可用，可能 gps 权限被禁止或无法成功搜星";
                break;
            case 5:
                // 位置信息开关关闭，在android M系统中，此时禁止进行wifi扫描
                info = "位置信息开关关闭，在android M系统中，此时禁止进行wifi扫描";
                break;
            default:
                break;
        }

        Log.e("location", "location status:"
                + name
                + ", "
                + desc
                + " "
                + info
        );
    }

}
