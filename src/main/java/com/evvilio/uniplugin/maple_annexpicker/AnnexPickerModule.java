package com.evvilio.uniplugin.maple_annexpicker;

import com.taobao.weex.common.WXModule;

/**
 * The module that AnnexPicker_AppProxy registers as "MapleAnnexPicker-UNISDK". It offers no JS
 * method of its own.
 */
public class AnnexPickerModule extends WXModule {
}
