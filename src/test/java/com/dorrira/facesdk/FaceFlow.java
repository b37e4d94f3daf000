package com.dorrira.facesdk;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.otaliastudios.cameraview.CameraFrames;
import com.otaliastudios.cameraview.CameraView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** Drives the camera screen with pictures, as the device's camera would, and resets the app's statics between tests. */
class FaceFlow {

    /** Grants the app's permissions, as the user would, and clears what earlier tests left in the app's statics. */
    static void reset() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                "android.permission.READ_PHONE_STATE", "android.permission.INTERNET");
        setStatic(SharePreferenceUtils.class, "sharePreferenceUtils", null);
        FaceWXModule.registJsCallback = null;
        FaceWXModule.loginJsCallback = null;
        freshClick();
    }

    /** Logic.isNotFastDoubleClick counts real time: the next call counts as a first tap. */
    static void freshClick() throws Exception {
        setStatic(Logic.class, "lastClickTime", 0L);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static ActivityController<CameraActivity> openCamera(Intent intent) {
        return Robolectric.buildActivity(CameraActivity.class, intent).setup();
    }

    /**
     * Hands pictures of the given kind (a new texture each) to the camera until it starts an
     * activity, which is returned, or finishes (null).
     */
    static Intent feed(CameraActivity activity, String kind) throws Exception {
        CameraView camera = activity.findViewById(R.id.camera);
        for (int seed = 1; seed <= 20; seed++) {
            CameraFrames.deliver(camera, Faces.picture(kind, seed), Faces.W, Faces.H);
            idle(15);
            Intent next = nextStarted();
            if (next != null || activity.isFinishing()) {
                return next;
            }
        }
        throw new AssertionError("no activity started; message: " + message(activity));
    }

    /** Hands the same picture until the message shows the expected text. */
    static void feedUntil(CameraActivity activity, String kind, long seed, String expected) throws Exception {
        CameraView camera = activity.findViewById(R.id.camera);
        for (int i = 0; i < 30 && !expected.equals(message(activity)); i++) {
            CameraFrames.deliver(camera, Faces.picture(kind, seed), Faces.W, Faces.H);
            idle(10);
        }
        if (!expected.equals(message(activity))) {
            throw new AssertionError(kind + ": expected " + expected + " but the message is " + message(activity));
        }
    }

    static String message(CameraActivity activity) {
        return ((TextView) activity.findViewById(R.id.message)).getText().toString();
    }

    /** Registers name from face pictures of kind through the app's camera screen; returns the intent it starts. */
    static Intent register(String name, String kind) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class);
        intent.putExtra("isLogin", false);
        intent.putExtra("name", name);
        ActivityController<CameraActivity> camera = openCamera(intent);
        freshClick();
        Intent next = feed(camera.get(), kind);
        camera.destroy();
        return next;
    }
}
