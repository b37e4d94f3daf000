/*
 * Exposes three Weex JS methods. register and login store the JS callback in a static field and
 * open CameraActivity, with isLogin telling it which mode to run; login also passes the face
 * feature string it was given. textwatermark resolves an image under the app's apps folder, draws
 * red text on it, saves the result through Logic.saveBitmap2Path and answers with a WatermarkBean.
 * Each method acts only when the Weex context is an Activity; otherwise it returns without
 * invoking the callback.
 */
package com.dorrira.facesdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.dorrira.facesdk.bean.LoginBean;
import com.dorrira.facesdk.bean.WatermarkBean;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class FaceWXModule extends WXSDKEngine.DestroyableModule {

    /**
     * Static, so the callbacks stay reachable from other classes after the JS call returns. Each
     * new call overwrites the previous callback.
     */
    public static JSCallback loginJsCallback;
    public static JSCallback registJsCallback;

    @JSMethod(uiThread = true)
    public void register(JSONObject data, JSCallback jsCallback) {
        if(mWXSDKInstance.getContext() instanceof Activity) {
            registJsCallback = jsCallback;
            Intent intent = new Intent(mWXSDKInstance.getContext(), CameraActivity.class);
            intent.putExtra("isLogin",false);
            mWXSDKInstance.getContext().startActivity(intent);
        }
    }

    @JSMethod(uiThread = true)
    public void login(JSONObject data, JSCallback jsCallback) {
        Log.d("ysk-login", data.toString());
        if(mWXSDKInstance.getContext() instanceof Activity) {
            loginJsCallback = jsCallback;
            try {
                // A missing or empty str fails at once with a LoginBean, before any screen opens.
                String str = data.getString("str");
                if (str == null || str.length() == 0) {
                    LoginBean bean = new LoginBean(false, "登录失败，特征值为空。");
                    Log.d("ysk-login","登录失败，特征值为空。");
                    jsCallback.invoke(bean);
                    return;
                }

                Intent intent = new Intent(mWXSDKInstance.getContext(), CameraActivity.class);
                intent.putExtra("isLogin",true);

                // For example "f1,f2" becomes "f1;f2" before it is passed as featureResult.
                if (str.contains(",")) {
                    str = str.replaceAll(",", ";");//Android用;分隔多个特征
                }

                intent.putExtra("featureResult", str);
                mWXSDKInstance.getContext().startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
                LoginBean bean = new LoginBean(false, "登录失败，特征值解析异常。");
                Log.d("ysk-login",  "登录失败，特征值解析异常。");
                jsCallback.invoke(bean);
            }
        }
    }

    @JSMethod(uiThread = true)
    public void textwatermark(JSONObject data, JSCallback jsCallback) {
        Log.d("ysk-test", "进入方法");
        if (mWXSDKInstance.getContext() instanceof Activity) {
            try {
                String imagePath = data.getString("imagePath");
                if (imagePath == null || imagePath.length() == 0) {
                    WatermarkBean bean = new WatermarkBean(false, "图片路径传值异常。");
                    Log.d("ysk-test", "图片路径传值异常。");
                    jsCallback.invoke(bean);
                    return;
                }
                Log.d("ysk-img", "imagePath->" + imagePath);
                File dir = mWXSDKInstance.getContext().getExternalFilesDir(null);
                // Every "/files" in the path becomes "/apps/", so a path ending in
                // Android/data/<pkg>/files turns into one ending in Android/data/<pkg>/apps/.
                String appsFolder = dir.getAbsolutePath().replaceAll("/files", "/apps/");
                List<?> fileList = FileUtils.listFilesInDir(appsFolder);
                if (fileList == null || fileList.size() == 0) {
                    WatermarkBean bean = new WatermarkBean(false, "图片路径为空。");
                    Log.d("ysk-test","图片路径为空。");
                    jsCallback.invoke(bean);
                    return;
                }
                // Only the first entry of the apps folder is used as the base directory for the
                // image.
                String img = String.valueOf(fileList.get(0));
                // Strips quotes and square brackets, then drops the first character:
                // ["/img/a.png"] becomes /img/a.png and then img/a.png, which is appended to the
                // base.
                String tmpImgPath = imagePath.replaceAll("\"","").replaceAll("]","").replaceAll("\\[","").substring(1);
                String imgDir = img;
                img = img + "/" + tmpImgPath;
                Log.d("ysk-img", "imagePath->" + img);
                // Rejects an imagePath whose resolved location leaves the base folder, for example
                // one containing ../ segments.
                if (!isInsideDir(imgDir, img)) {
                    WatermarkBean bean = new WatermarkBean(false, "图片路径传值异常。");
                    Log.d("ysk-test", "图片路径传值异常。");
                    jsCallback.invoke(bean);
                    return;
                }
                String text = data.getString("text");
                if (text == null || text.length() == 0) {
                    WatermarkBean bean = new WatermarkBean(false, "填充文字为空。");
                    Log.d("ysk-test", "填充文字为空。");
                    jsCallback.invoke(bean);
                    return;
                }

               //增加水印
                Bitmap bitmap = BitmapFactory.decodeFile(img);
                // A null result, e.g. when the file could not be decoded, is reported as a read
                // failure.
                Bitmap watermarkBitmap = WatermarkUtils.addTextWatermark(bitmap, text, 60, Color.parseColor("#FF0000"), false);
                if (watermarkBitmap == null) {
                    WatermarkBean bean = new WatermarkBean(false, "图片读取失败。");
                    Log.d("ysk-test", "图片读取失败。");
                    jsCallback.invoke(bean);
                    return;
                }

                // The current time in milliseconds names the output, so successive calls write
                // separate files.
                String imgName = System.currentTimeMillis()+".png";
                File file = Logic.saveBitmap2Path(mWXSDKInstance.getContext(), watermarkBitmap, imgName);

                WatermarkBean bean = new WatermarkBean(true, file.getAbsolutePath(), "图片水印添加成功。");
                Log.d("ysk-test", "图片水印添加成功。filePath->"+file.getAbsolutePath());
                jsCallback.invoke(bean);
            } catch (JSONException e) {
                e.printStackTrace();
                WatermarkBean bean = new WatermarkBean(false, "图片路径解析异常。");
                Log.d("ysk-test","图片路径解析异常。");
                jsCallback.invoke(bean);
            }
        }
    }

    /**
     * Compares canonical paths, which resolve . and .. segments and symbolic links. The separator
     * is appended so that base /x/apps does not accept /x/apps2/a.png. Any IOException while
     * resolving yields false.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void destroy() {

    }
}
