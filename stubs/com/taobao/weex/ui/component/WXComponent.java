/*
 * Stand-in for the Weex host (not served): the base of a native component. The host creates its
 * view through createView and passes the activity's lifecycle and permission results to it.
 */
package com.taobao.weex.ui.component;

import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

public abstract class WXComponent<T extends View> {

    private final WXSDKInstance mInstance;
    private T mHost;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        this(instance, parent, 0, basicComponentData);
    }

    public WXComponent(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        mInstance = instance;
    }

    protected abstract T initComponentHostView(android.content.Context context);

    /** What the host does when the tag is rendered: builds the native view, then onCreate. */
    public final void createView() {
        if (mHost == null) {
            mHost = initComponentHostView(mInstance.getContext());
            onCreate();
        }
    }

    public T getHostView() {
        return mHost;
    }

    protected void onCreate() {
    }

    public void onActivityPause() {
    }

    public void onActivityResume() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
