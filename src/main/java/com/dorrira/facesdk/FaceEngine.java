/*
 * Holds one process-wide FaceEngine and, lazily, one GHFace instance, both in static fields.
 * openEngine creates the GHFace if needed and initializes it with the license and a ghfacesdk
 * folder. closeEngine releases it and clears the field, so a later openEngine builds a new one.
 */
package com.dorrira.facesdk;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

/**
 * 人脸相关的核心单例
 */
public class FaceEngine {

    private static GHFace mEngine = null;
    private static FaceEngine mInstance = null;

    public static FaceEngine getInstance() {
        if (null == mInstance) {
            mInstance = new FaceEngine();
        }
        return mInstance;
    }


    public GHFace getEngine() {
        if (mEngine == null) {
            mEngine = new GHFace();
        }
        return mEngine;
    }


    public boolean openEngine(Context context) {
        boolean init = false;
        if (mEngine == null) {
            this.getEngine();
        }

        if (mEngine != null) {
            String path;
            // From Android 10 (Q) the folder is under the app-specific external files dir, and
            // before that under the shared storage root. Logic picks the same folder when copying
            // assets.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                path = context.getExternalFilesDir(null) + "/ghfacesdk/";
            } else {
                path = Environment.getExternalStorageDirectory().toString() + "/ghfacesdk/";
            }
            init = mEngine.init(context, FaceConfig.licenseStr,path);
        }
        return init;
    }


    public void closeEngine() {
        if (mEngine != null) {
            mEngine.deInit();
            mEngine = null;
        }
    }
}
