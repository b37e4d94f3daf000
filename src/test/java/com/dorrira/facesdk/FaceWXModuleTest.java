/*
 * Drives the face module the way its host page would: each test creates it through WXSDKEngine
 * inside a Robolectric activity, calls one method with a JSONObject of options and an answers::add
 * callback, then checks the single answer. Registration and login go on through FaceFlow. The test
 * opens the camera Intent that FaceFlow reports and feeds in a drawn face picture, and only then
 * does the answer arrive. The watermark tests instead write an image under the activity's external
 * files directory and read back the PNG the module saves. setUp calls FaceFlow.reset() before each
 * module is created.
 */
package com.dorrira.facesdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorrira.facesdk.bean.WatermarkBean;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceWXModuleTest {

    private Activity host;
    private FaceWXModule module;
    /**
     * Collects every value the module passes to its callback; each call is expected to add exactly
     * one.
     */
    private final List<Object> answers = new ArrayList<>();

    /** The host creates the module registered from its plug-in list inside its activity. */
    @Before
    public void setUp() throws Exception {
        FaceFlow.reset();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        WXSDKEngine.registerModule("FaceWXModule", FaceWXModule.class);
        // createModule looks the class up by the name registered just above, and the WXSDKInstance
        // binds the module to the host activity.
        module = (FaceWXModule) WXSDKEngine.createModule("FaceWXModule", new WXSDKInstance(host));
    }

    private JSONObject answer() {
        // Fails unless exactly one answer arrived, then converts it with JSON.toJSON so that a map
        // or a bean answer can both be read as a JSONObject.
        assertEquals(1, answers.size());
        return (JSONObject) JSON.toJSON(answers.get(0));
    }

    @Test
    public void registerOpensCameraAndAnswersFeatures() throws Exception {
        module.register(new JSONObject(), answers::add);
        Intent intent = FaceFlow.nextStarted();
        // Registration starts the camera with isLogin false; defaulting the lookup to true makes a
        // missing extra fail this check.
        assertFalse(intent.getBooleanExtra("isLogin", true));
        CameraActivity camera = FaceFlow.openCamera(intent).get();
        // Feeds a kind A picture from Faces into the opened camera; the callback answer exists
        // only after this step.
        assertNull(FaceFlow.feed(camera, "A"));
        JSONObject answer = answer();
        assertEquals(200, answer.getIntValue("code"));
        assertEquals("注册成功", answer.getString("message"));
        assertTrue(new File(answer.getString("imgPath")).length() > 0);
        // featureResult holds five ';'-separated values; split drops trailing empty parts, so a
        // trailing ';' would still count five.
        assertEquals(5, answer.getString("featureResult").split(";").length);
    }

    @Test
    public void loginComparesAgainstGivenFeatures() throws Exception {
        FaceFlow.register("赵六", "A");
        // Stored features are ';'-separated but are handed to login comma-separated, and the
        // started Intent must carry them back with ';', so the module converts the separator.
        String features = SharePreferenceUtils.getSharePreferenceUtil(host).getFeature().replace(";", ",");
        JSONObject data = new JSONObject();
        data.put("str", features);
        module.login(data, answers::add);
        Intent intent = FaceFlow.nextStarted();
        assertTrue(intent.getBooleanExtra("isLogin", false));
        assertEquals(features.replace(",", ";"), intent.getStringExtra("featureResult"));
        // The same face kind A that was registered is fed here, so the comparison succeeds.
        assertNull(FaceFlow.feed(FaceFlow.openCamera(intent).get(), "A"));
        JSONObject answer = answer();
        assertEquals(200, answer.getIntValue("code"));
        assertEquals("登录成功", answer.getString("message"));
        assertTrue(answer.getBooleanValue("isLogin"));
    }

    @Test
    public void loginWithoutFeaturesAnswersError() {
        JSONObject data = new JSONObject();
        data.put("str", "");
        module.login(data, answers::add);
        JSONObject answer = answer();
        assertEquals(500, answer.getIntValue("code"));
        assertEquals("登录失败，特征值为空。", answer.getString("message"));
        assertFalse(answer.getBooleanValue("isLogin"));
        // An empty str answers at once with code 500 and starts no camera Intent.
        assertNull(FaceFlow.nextStarted());
    }

    private WatermarkBean watermark(String imagePath, String text) {
        // Clears earlier answers so each call is checked on its own; the single answer is cast to
        // WatermarkBean.
        answers.clear();
        JSONObject data = new JSONObject();
        data.put("imagePath", imagePath);
        data.put("text", text);
        module.textwatermark(data, answers::add);
        assertEquals(1, answers.size());
        return (WatermarkBean) answers.get(0);
    }

    @Test
    public void textwatermarkDrawsRedTextAndSavesImage() throws Exception {
        // Image paths given to textwatermark resolve under this __UNI__TEST directory of the
        // external files dir, and the test image is written at static/a.jpg inside it.
        File entry = new File(host.getExternalFilesDir(null), "__UNI__TEST/static");
        assertTrue(entry.mkdirs());
        Bitmap image = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(new File(entry, "a.jpg"))) {
            image.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // imagePath is a JSON array string holding one path.
        WatermarkBean bean = watermark("[\"/static/a.jpg\"]", "水印");
        assertTrue(bean.isSuccess());
        assertEquals("图片水印添加成功。", bean.getMessage());
        File saved = new File(bean.getFilePath());
        // The result is saved as a digits-only PNG name in the ghfacesdk folder, and red pixels in
        // rows 230 to 280 of the 600 x 400 image match the band LogicTest finds for a one-line
        // watermark.
        assertEquals(new File(host.getExternalFilesDir(null), "ghfacesdk"), saved.getParentFile());
        assertTrue(saved.getName().matches("\\d+\\.png"));
        Bitmap marked = BitmapFactory.decodeFile(saved.getPath());
        assertTrue(LogicTest.redRows(marked, 230, 280) > 10);
    }

    @Test
    public void textwatermarkAnswersEachBadInput() throws Exception {
        // These first two calls run before any entry directory exists; the empty a.jpg created
        // next lets later paths reach the read and text checks.
        assertEquals("图片路径传值异常。", watermark("", "水印").getMessage());
        assertEquals("图片路径为空。", watermark("/static/a.jpg", "水印").getMessage());
        File entry = new File(host.getExternalFilesDir(null), "__UNI__TEST");
        assertTrue(new File(entry, "a.jpg").getParentFile().mkdirs() && new File(entry, "a.jpg").createNewFile());
        // A path climbing out with .. gets the same message as an empty path value.
        assertEquals("图片路径传值异常。", watermark("/../../x.jpg", "水印").getMessage());
        WatermarkBean notImage = watermark("/a.jpg", "水印");
        // a.jpg is an empty file, so reading it as an image fails.
        assertEquals("图片读取失败。", notImage.getMessage());
        assertFalse(notImage.isSuccess());
        // The same unreadable a.jpg now gives the empty-text message, so the text is checked
        // before the image is read.
        WatermarkBean noText = watermark("/a.jpg", "");
        assertEquals("填充文字为空。", noText.getMessage());
        assertFalse(noText.isSuccess());
        assertNull(noText.getFilePath());
    }
}
