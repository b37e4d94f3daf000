/*
 * End-to-end tests of the face app under Robolectric. They cover launcher resolution, copying the
 * model file, registration with an empty name and then a real name, login with the same and with
 * another face, the camera overlay drawing, each attribute hint, and a failed liveness check.
 * Started activities are never really launched: each test reads the next intent from
 * FaceFlow.nextStarted and builds that screen itself. Pictures come from Faces and go through
 * FaceFlow, and setUp resets the shared statics before each test.
 */
package com.dorrira.facesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.otaliastudios.cameraview.CameraFrames;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes bitmap drawing and pixel reads real, which the avatar and FaceView
 * pixel assertions depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceAppTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The preferences singleton, the JS callbacks and the double-click timestamp are statics, so
     * without this reset they would carry over from the previous test.
     */
    @Before
    public void setUp() throws Exception {
        FaceFlow.reset();
    }

    /**
     * Resolves the launcher intent the way AppStart does and checks that it lands on MainActivity.
     * It returns the controller so tests can later deliver new intents or drive the lifecycle.
     */
    private ActivityController<MainActivity> launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(MainActivity.class, launcher.setClassName(context, info.activityInfo.name)).setup();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * With no user stored, launching copies a non-empty param.bin into the ghfacesdk folder. Both
     * the login and register buttons then start RegisterActivity.
     */
    @Test
    public void startWithoutUserLeadsBothButtonsToRegistration() throws Exception {
        MainActivity main = launch().get();
        assertTrue(new File(context.getExternalFilesDir(null), "ghfacesdk/param.bin").length() > 0);
        assertEquals(context.getString(R.string.login_unknown), text(main, R.id.loginBtn));
        main.findViewById(R.id.loginBtn).performClick();
        assertEquals(RegisterActivity.class.getName(), FaceFlow.nextStarted().getComponent().getClassName());
        main.findViewById(R.id.RegisterBtn).performClick();
        assertEquals(RegisterActivity.class.getName(), FaceFlow.nextStarted().getComponent().getClassName());
    }

    @Test
    public void failedModelCopyIsShownAndNoFrameReachesTheEngine() throws Exception {
        // A plain file named ghfacesdk occupies the folder's path, so the model copy fails at
        // launch.
        assertTrue(new File(context.getExternalFilesDir(null), "ghfacesdk").createNewFile());
        launch();
        assertEquals("模型文件复制失败", ShadowToast.getTextOfLatestToast());
        CameraActivity camera = FaceFlow.openCamera(new Intent(context, CameraActivity.class).putExtra("isLogin", false)).get();
        // Three different pictures are delivered, and the failure text is still shown afterwards,
        // which shows that no frame was analysed.
        for (int seed = 1; seed <= 3; seed++) {
            CameraFrames.deliver(camera.findViewById(R.id.camera), Faces.picture("A", seed), Faces.W, Faces.H);
            FaceFlow.idle(10);
        }
        assertEquals("模型文件复制失败", FaceFlow.message(camera));
    }

    @Test
    public void registrationStoresUserAndMainShowsNameAndRoundAvatar() throws Exception {
        ActivityController<MainActivity> mainController = launch();
        mainController.get().findViewById(R.id.RegisterBtn).performClick();
        ActivityController<RegisterActivity> register = Robolectric.buildActivity(RegisterActivity.class, FaceFlow.nextStarted()).setup();
        // Pressing register with the name empty shows the empty-name toast and starts nothing, so
        // nextStarted returns null.
        register.get().findViewById(R.id.register).performClick();
        assertEquals("用户名不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, FaceFlow.nextStarted());

        ((EditText) register.get().findViewById(R.id.name)).setText("张三");
        register.get().findViewById(R.id.cameraIcon).performClick();
        Intent cameraIntent = FaceFlow.nextStarted();
        assertEquals(CameraActivity.class.getName(), cameraIntent.getComponent().getClassName());
        assertFalse(cameraIntent.getBooleanExtra("isLogin", true));
        assertEquals("张三", cameraIntent.getStringExtra("name"));

        ActivityController<CameraActivity> camera = FaceFlow.openCamera(cameraIntent);
        // Clears the click timestamp so the camera's guarded step counts as a first tap, even
        // though real time has barely moved since the last click.
        FaceFlow.freshClick();
        Intent back = FaceFlow.feed(camera.get(), "A");
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(camera.get().isFinishing());
        SharePreferenceUtils preferences = SharePreferenceUtils.getSharePreferenceUtil(context);
        assertEquals("张三", preferences.getUserName());
        // The stored feature holds five ';'-separated parts.
        assertEquals(5, preferences.getFeature().split(";").length);

        // The intent back to MainActivity is delivered to the existing screen through newIntent
        // rather than to a new one.
        MainActivity main = mainController.newIntent(back).get();
        assertEquals("张三", text(main, R.id.userName));
        assertEquals(context.getString(R.string.login_title), text(main, R.id.loginBtn));
        Bitmap avatar = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.faceIcon)).getDrawable()).getBitmap();
        // Shifting a pixel right by 24 leaves its alpha, for example 0xFF123456 >>> 24 = 255. A
        // transparent corner and an opaque center show that the avatar was cut to a circle.
        assertEquals(0, avatar.getPixel(0, 0) >>> 24);
        assertEquals(255, avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2) >>> 24);
    }

    /** Registers face A, then logs in from the main screen with pictures of kind; returns the result screen. */
    private LoginResultActivity login(String kind) throws Exception {
        FaceFlow.register("李四", "A");
        MainActivity main = launch().get();
        // A fresh click timestamp is needed here as well, because registration has just used the
        // click guard.
        FaceFlow.freshClick();
        main.findViewById(R.id.loginBtn).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.faceLayout).getVisibility());
        // The face layout is still visible right after the click. After 1300 ms on the looper it
        // is gone and the camera intent has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(View.GONE, main.findViewById(R.id.faceLayout).getVisibility());
        Intent cameraIntent = FaceFlow.nextStarted();
        assertTrue(cameraIntent.getBooleanExtra("isLogin", false));
        ActivityController<CameraActivity> camera = FaceFlow.openCamera(cameraIntent);
        Intent result = FaceFlow.feed(camera.get(), kind);
        assertEquals(LoginResultActivity.class.getName(), result.getComponent().getClassName());
        return Robolectric.buildActivity(LoginResultActivity.class, result).setup().get();
    }

    @Test
    public void loginWithSameFaceSucceeds() throws Exception {
        LoginResultActivity result = login("A");
        assertEquals("登录成功", text(result, R.id.loginTxt));
        assertEquals(View.GONE, result.findViewById(R.id.loginToast).getVisibility());
        result.findViewById(R.id.loginBtn).performClick();
        assertEquals(MainActivity.class.getName(), FaceFlow.nextStarted().getComponent().getClassName());
    }

    /**
     * With face B registered as A, the result screen shows the failure text, the fail icon and a
     * retry button. That button starts a login camera and finishes the result screen.
     */
    @Test
    public void loginWithAnotherFaceFailsAndOffersRetry() throws Exception {
        LoginResultActivity result = login("B");
        assertEquals(context.getString(R.string.login_result_fail), text(result, R.id.loginTxt));
        assertEquals(View.VISIBLE, result.findViewById(R.id.loginToast).getVisibility());
        assertEquals(R.mipmap.login_fail, shadowOf(((ImageView) result.findViewById(R.id.loginIcon)).getDrawable()).getCreatedFromResId());
        assertEquals(context.getString(R.string.login_result_fail_button), text(result, R.id.loginBtn));
        result.findViewById(R.id.loginBtn).performClick();
        Intent retry = FaceFlow.nextStarted();
        assertEquals(CameraActivity.class.getName(), retry.getComponent().getClassName());
        assertTrue(retry.getBooleanExtra("isLogin", false));
        assertTrue(result.isFinishing());
    }

    @Test
    public void faceViewDrawsOverlayArcAndClearCircleWhileCameraIsOpen() throws Exception {
        ActivityController<CameraActivity> camera = FaceFlow.openCamera(new Intent(context, CameraActivity.class));
        FaceView view = camera.get().findViewById(R.id.faceview);
        Bitmap first = draw(view);
        FaceFlow.idle(10);
        Bitmap later = draw(view);
        int w = view.getWidth();
        // Integer division happens before the multiplication, so a height of 1001 gives 200 * 3 =
        // 600.
        int cy = view.getHeight() / 5 * 3;
        // An alpha of 0x7A (122 of 255) in the corner shows the semi-transparent overlay, while a
        // fully zero pixel at (w/2, cy) shows the cleared circle.
        assertEquals(0x7A, first.getPixel(2, 2) >>> 24);
        assertEquals(0, first.getPixel(w / 2, cy));
        assertFalse(first.sameAs(later));

        // Once the camera is destroyed, two draws 10 idle rounds apart are identical, so the
        // animation has stopped.
        camera.pause().stop().destroy();
        FaceFlow.idle(1);
        Bitmap stopped = draw(view);
        FaceFlow.idle(10);
        assertTrue(stopped.sameAs(draw(view)));
    }

    /**
     * The view must already be laid out, because a zero width or height would make createBitmap
     * throw.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void attributeCheckShowsEachHint() throws Exception {
        CameraActivity camera = FaceFlow.openCamera(new Intent(context, CameraActivity.class)).get();
        String[][] cases = {
                {"FLAT", "没有检测到人脸, 请将脸移入框内"},
                {"TURNED", "人脸角度太大, 请正视摄像头"},
                {"PAIR", "人脸检测置信度低"},
                {"SMALL", "人脸太小, 请靠近一点"},
                {"BIG", "人脸太大, 请离远一点"},
                {"SMOOTH", "人脸太模糊, 请避免抖动"},
                {"GLARE", "人脸质量低, 请注意光照条件避免遮挡和抖动"},
                {"DARK", "人脸亮度太低, 请注意光照条件"},
        };
        // All cases run in order on one camera screen, each repeating picture seed 1 of its kind
        // until the matching hint appears.
        for (String[] c : cases) {
            FaceFlow.feedUntil(camera, c[0], 1, c[1]);
        }
    }

    @Test
    public void stillPhotoFailsLivenessAndRegistrationReturnsToMain() throws Exception {
        Intent intent = new Intent(context, CameraActivity.class).putExtra("isLogin", false).putExtra("name", "王五");
        ActivityController<CameraActivity> camera = FaceFlow.openCamera(intent);
        // feedUntil repeats the single picture of seed 7, so every frame is identical and the
        // liveness check fails.
        FaceFlow.feedUntil(camera.get(), "A", 7, "注册失败");
        // No screen is started at the moment of failure; MainActivity is started only after 1000
        // ms more on the looper, and no user name is stored.
        assertEquals(null, FaceFlow.nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(MainActivity.class.getName(), FaceFlow.nextStarted().getComponent().getClassName());
        assertTrue(camera.get().isFinishing());
        assertEquals("", SharePreferenceUtils.getSharePreferenceUtil(context).getUserName());
    }
}
