/*
 * When the host app's Application is created, this registers the plugin's three components with
 * the Weex engine under the tag names that pages use. A failure is only printed, and any
 * registrations after the failing one in the block are skipped.
 */
package com.evvilio.uniplugin.maple_tencentmap;

import android.app.Application;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;

import io.dcloud.weex.AppHookProxy;

public class TencentMap_AppProxy implements AppHookProxy {

    @Override
    public void onCreate(Application application) {
        try {
            WXSDKEngine.registerComponent("maple-tencentmap", TencentMapComponent.class);
            WXSDKEngine.registerComponent("maple-search-tencentmap", SearchTencentMapComponent.class);
            WXSDKEngine.registerComponent("maple-map-show-localtion", MapShowLocationComponent.class);
        } catch (WXException e) {
            e.printStackTrace();
        }
    }
}
