/*
 * Registers AnnexPickerModule with the Weex engine under the name MapleAnnexPicker-UNISDK when the
 * host app is created.
 */
package com.evvilio.uniplugin.maple_annexpicker;

import android.app.Application;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;

import io.dcloud.weex.AppHookProxy;

public class AnnexPicker_AppProxy implements AppHookProxy {

    @Override
    public void onCreate(Application application) {
        try {
            // 名称，模块类
            WXSDKEngine.registerModule("MapleAnnexPicker-UNISDK", AnnexPickerModule.class);
        } catch (WXException e) {
            // A failed registration is only printed, so startup goes on without the module.
            e.printStackTrace();
        }

    }
}
