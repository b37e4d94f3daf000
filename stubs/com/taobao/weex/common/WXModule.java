/*
 * Stand-in for the Weex host (not served): the base of a module; the host sets the instance it
 * runs in before any JS method is called.
 */
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public class WXModule {

    public WXSDKInstance mWXSDKInstance;
}
