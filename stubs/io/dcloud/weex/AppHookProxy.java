/*
 * Stand-in for the uni-app host (not served): the hook that the host calls when the application
 * starts, so a plug-in can register its modules and components.
 */
package io.dcloud.weex;

import android.app.Application;

public interface AppHookProxy {

    void onCreate(Application application);
}
