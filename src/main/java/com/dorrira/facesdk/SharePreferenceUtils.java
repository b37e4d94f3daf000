/*
 * Single lazily created instance that wraps a private SharedPreferences file named after the
 * package and stores the user name and a feature string. Missing values read back as "", and every
 * write commits synchronously.
 */
package com.dorrira.facesdk;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtils {

    private static SharedPreferences.Editor editor;
    private static SharePreferenceUtils sharePreferenceUtils;
    private SharedPreferences sp;

    // 单例模式
    public static SharePreferenceUtils getSharePreferenceUtil(Context context) {
        // The check is unsynchronized, and only the Context from the first call is used to open
        // the file; later ones are ignored.
        if (sharePreferenceUtils == null) {
            sharePreferenceUtils = new SharePreferenceUtils(context);
        }
        return sharePreferenceUtils;
    }

    private SharePreferenceUtils(Context context) {
        sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // This one static editor is shared by both setters.
        editor = sp.edit();
    }

    public void setUserName(String name) {
        editor.putString("name", name).commit();
    }

    public String getUserName() {
        return sp.getString("name", "");
    }

    public void setFeature(String feature) {
        editor.putString("feature", feature).commit();
    }

    public String getFeature() {
        return sp.getString("feature", "");
    }
}
