/*
 * Runs a camera screen that captures frames on a timer and filters them by face quality. It then
 * runs a liveness check on a batch of accepted frames, and either logs a user in by comparing a
 * frame against stored features or registers a user by extracting features. A capture thread
 * requests snapshots, and the camera callback pushes an ARGB_8888 copy of each into a bounded
 * queue, which drops its oldest bitmap when full. A recognition thread drains that queue, and the
 * shared counter livenessCount drives all three: it rises for each frame that passes
 * attributeCheck, and once it passes LIVENESS_COUNT + 1 the capture thread and the callback stop
 * producing frames. Thresholds are chosen from FaceConfig by mode in onCreate before the queue and
 * threads exist, and results leave through FaceWXModule callbacks when set, or through
 * MainActivity or LoginResultActivity otherwise.
 */
package com.dorrira.facesdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.dorrira.facesdk.bean.LoginBean;
import com.dorrira.facesdk.bean.RegistBean;
import com.otaliastudios.cameraview.BitmapCallback;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;

public class CameraActivity extends AppCompatActivity {


    private int LIVENESS_COUNT = 3; // 活体张数
    private float LIVENESS_THRESH = 0.3f; // 活体阈值

    /**
     * A stored feature matches only when its 1:1 score is strictly above this value.
     */
    private float VERIFY_THRESH = 0.6f; // 比对阈值

    private int FACE_MIN_SIZE = 80; // 人脸最小值
    /**
     * Used twice: as the minimum detection score in attributeCheck, and as the minimum mean
     * pairwise similarity between registration features in regist.
     */
    private float FACE_CONFIDENCE = 0.8f; // 人脸检测置信度
    /**
     * Compared against FaceAttribute.getBlur(); frames scoring below it are rejected, so larger
     * values demand sharper faces.
     */
    private int FACE_BLUR = 300; // 人脸清晰度
    //thresh brightness check
    private float FACE_BRIGHTNESS = 0.3f;
    private float FACE_HUE = 0.2f;
    private float FACE_SATURATION = 0.1f;
    private float FACE_QUALITY = 0.6f;

    // 是否进行人脸亮度判断
    private boolean ENABLE_FACE_BRIGHTNESS = true;
    private boolean ENABLE_FACE_HUE = false;
    private boolean ENABLE_FACE_SATURATION = false;

    // 采集间隔 时间
    private float CAPTURE_INTERVAL = 1.0f;
    /**
     * Milliseconds the failure message stays visible before the delayed finish() posted through
     * delayHandler runs.
     */
    private long RESULT_DELAY_TIME = 1000;

    /**
     * Fetched while the activity is constructed, before onCreate calls openEngine; every engine
     * call in this class is made from the recognition thread.
     */
    private GHFace engine = FaceEngine.getInstance().getEngine();


    private int width;
    private int height;
    private TextView message;
    private CameraView camera;

    private FaceView faceview;

    /**
     * Hands bitmaps from the camera callback to the recognition thread; it is created in onCreate
     * with capacity LIVENESS_COUNT, after the mode-specific count is chosen.
     */
    ArrayBlockingQueue<Bitmap> rgbaQueue;

    private boolean isLogin = true;
    private CaptureThread captureThread;
    private RecognitionThread recogThread;
    private String name;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it from
     * the recognition thread run on the main thread.
     */
    private Handler delayHandler = new Handler();
    /**
     * Accepted frames are appended here one after another, each width*height*4 bytes; it only
     * grows, so after collection it holds LIVENESS_COUNT frames.
     */
    private byte[] liveness = new byte[0]; // 活体队列

    private String storedFeatures;


    /**
     * Written only by the recognition thread and read by the capture thread and the camera
     * callback, hence volatile. Values 0..LIVENESS_COUNT mean collecting, LIVENESS_COUNT+1 means
     * ready for the decision, and anything higher means finished.
     */
    private volatile int livenessCount = 0;
    private long captureTime = 0;
    private long captureEndTime = 0;

    /**
     * Set by the recognition thread after the decision step and checked at the top of its loop, so
     * the thread ends after one decision.
     */
    private boolean recognitionDone = false;


    /**
     * Order matters here: thresholds must be assigned before rgbaQueue is sized and the threads
     * start, because both threads read LIVENESS_COUNT and the thresholds as soon as they run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);


        // The model file is copied before the engine opens, so the engine opens with it.
        try {
            Logic.copyBigDataToSD(getApplicationContext(), "param.bin");
        } catch (IOException e) {
            // A copy failure here is only logged; the recognition thread copies again and stops if
            // that second copy fails.
            e.printStackTrace();
        }

        boolean openEngine = FaceEngine.getInstance().openEngine(getApplicationContext());
        if (!openEngine) {
            // A failed open is only logged; the camera and both threads still start.
            Log.i("message", "-------------------->>>初始化失败");
        }

        // A missing extra defaults to login mode.
        isLogin = getIntent().getBooleanExtra("isLogin", true);
        // These FaceConfig values replace the field defaults. Registration is stricter than login:
        // it uses 5 frames, liveness 0.6, confidence 0.9, blur 500 and quality 0.7. Login uses 3
        // frames, 0.5, 0.8, 400 and 0.6.
        if (!isLogin) { // 注册
            name = getIntent().getStringExtra("name");

            LIVENESS_COUNT = FaceConfig.registerImageCount; // 活体张数
            LIVENESS_THRESH = FaceConfig.registerLivenessThresh; // 活体阈值

            VERIFY_THRESH = FaceConfig.registerVerifyThresh; // 比对阈值

            FACE_MIN_SIZE = FaceConfig.registerFaceMinSize; // 人脸最小值
            FACE_CONFIDENCE = FaceConfig.registerFaceConfidence; // 人脸检测置信度
            FACE_BLUR = FaceConfig.registerFaceBlur; // 人脸清晰度
            //thresh brightness check
            FACE_BRIGHTNESS = FaceConfig.registerFaceBrightness;
            FACE_HUE = FaceConfig.registerFaceHue;
            FACE_SATURATION = FaceConfig.registerFaceSaturation;
            FACE_QUALITY = FaceConfig.registerFaceQuality;

            // 是否进行人脸亮度判断
            ENABLE_FACE_BRIGHTNESS = FaceConfig.enableRegisterFaceBrightness;
            ENABLE_FACE_HUE = FaceConfig.enableRegisterFaceHue;
            ENABLE_FACE_SATURATION = FaceConfig.enableRegisterFaceSaturation;

            // 采集间隔 时间
            CAPTURE_INTERVAL = FaceConfig.registerCaptureInterval;

        } else {
            LIVENESS_COUNT = FaceConfig.imageCount; // 活体张数
            LIVENESS_THRESH = FaceConfig.livenessThresh; // 活体阈值

            VERIFY_THRESH = FaceConfig.verifyThresh; // 比对阈值

            FACE_MIN_SIZE = FaceConfig.faceMinSize; // 人脸最小值
            FACE_CONFIDENCE = FaceConfig.faceConfidence; // 人脸检测置信度
            FACE_BLUR = FaceConfig.faceBlur; // 人脸清晰度
            //thresh brightness check
            FACE_BRIGHTNESS = FaceConfig.faceBrightness;
            FACE_HUE = FaceConfig.faceHue;
            FACE_SATURATION = FaceConfig.faceSaturation;
            FACE_QUALITY = FaceConfig.faceQuality;

            // 是否进行人脸亮度判断
            ENABLE_FACE_BRIGHTNESS = FaceConfig.enableFaceBrightness;
            ENABLE_FACE_HUE = FaceConfig.enableFaceHue;
            ENABLE_FACE_SATURATION = FaceConfig.enableFaceSaturation;

            // 采集间隔 时间
            CAPTURE_INTERVAL = FaceConfig.captureInterval;

        }
        if (getIntent() != null) {
            // An explicit featureResult extra takes precedence over the feature string saved by an
            // in-app registration; featureVerify splits whichever is used on ';'.
            if (getIntent().getStringExtra("featureResult") != null) {
                storedFeatures = getIntent().getStringExtra("featureResult");
            } else {
                // 应用内登录：比对注册时保存的特征
                storedFeatures = SharePreferenceUtils.getSharePreferenceUtil(getApplicationContext()).getFeature();
            }
        }

        findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        faceview = findViewById(R.id.faceview);
        faceview.startFunction();

        Point point = new Point();
        // Screen size in pixels, passed to toBitmap in the camera callback to size each decoded
        // snapshot.
        getWindowManager().getDefaultDisplay().getSize(point);
        width = point.x;
        height = point.y;

        message = findViewById(R.id.message);
        camera = findViewById(R.id.camera);
        rgbaQueue = new ArrayBlockingQueue<>(LIVENESS_COUNT);
        captureThread = new CaptureThread();
        // Both threads run until onDestroy interrupts them or livenessCount reaches the finished
        // state.
        captureThread.start();
        // 开启识别线程
        recogThread = new RecognitionThread();
        recogThread.start();

        // 先绑定配置
        camera.setLifecycleOwner(this);
        // 再添加回调
        camera.addCameraListener(new CameraListener() {

            @Override
            public void onPictureTaken(PictureResult result) {
                super.onPictureTaken(result);
                // Once the recognition thread has moved livenessCount past LIVENESS_COUNT + 1,
                // late snapshots are ignored; the logged text says null in that case as well.
                if (result == null || camera.isTakingVideo() || livenessCount > LIVENESS_COUNT + 1) {
                    Log.e("message", "-------------------->>>result is null.");
                    return;
                }
                result.toBitmap(width, height, new BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {

                        if (bitmap == null) {
                            return;
                        }
                        // 存入队列
                        Bitmap rgbaBitmap = Logic.createBitmap(bitmap);

                        // The mutable ARGB_8888 copy has 4 bytes per pixel, which getPixelsRGBA
                        // and the channel count 4 passed to the engine rely on.
                        Bitmap copyBitmap = rgbaBitmap.copy(Bitmap.Config.ARGB_8888,true);

                        // offer on a full ArrayBlockingQueue returns false without inserting, so
                        // the oldest bitmap is taken and recycled first. For example, with 3 slots
                        // holding A, B and C, a new D removes A and leaves B, C and D.
                        if (rgbaQueue.size() < LIVENESS_COUNT) {
                            rgbaQueue.offer(copyBitmap);
                        } else {
                            try {
                                // 队列满，删除一个
                                Bitmap remove = rgbaQueue.take();
                                // Recycled because this bitmap leaves the queue without reaching
                                // the recognition thread.
                                remove.recycle();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            rgbaQueue.offer(copyBitmap);
                        }

                    }

                });
            }
        });
    }

    /**
     * Each overridden interrupt() already sets isInterrupt; it also wakes a thread blocked in
     * sleep or take, so that thread sees the flag promptly.
     */
    @Override
    protected void onDestroy() {
        // 完成识别，stop线程
        captureThread.isInterrupt = true;
        captureThread.interrupt();
        recogThread.isInterrupt = true;
        recogThread.interrupt();

        faceview.stopFunction();
        camera.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with close in onPause, so the camera is held only while the activity is in the
        // foreground.
        camera.open();
    }


    @Override
    protected void onPause() {
        super.onPause();
        camera.close();
    }


    /**
     * Requests one snapshot per CAPTURE_INTERVAL seconds; the picture arrives later in
     * onPictureTaken, so this loop never handles frames itself.
     */
    private class CaptureThread extends Thread {
        boolean isInterrupt;

        @Override
        public void interrupt() {
            isInterrupt = true;
            super.interrupt();
        }

        @Override
        public void run() {
            while (!isInterrupt) {
                long st = System.currentTimeMillis();
                camera.takePictureSnapshot();

                // Checked after the request, so one snapshot may be requested after the finish
                // point; the callback's own count check drops it.
                if (livenessCount > LIVENESS_COUNT + 1) {
                    Log.i("message", "-------------------->>>CaptureThread normal end.");
                    break;
                }
                long interval = System.currentTimeMillis() - st;
                // Subtracts the time the request took so the period stays near CAPTURE_INTERVAL.
                // For example, a 1.0 s interval with 30 ms spent gives a 970 ms sleep, and a
                // request slower than the interval skips the sleep.
                long delayTime = (long) (CAPTURE_INTERVAL * 1000 - interval);
                if (delayTime > 0) {
                    try {
                        Thread.sleep(delayTime);
                    } catch (InterruptedException e) {
                        // An interrupt during sleep lands here; the loop then exits on
                        // isInterrupt, which interrupt() set before waking the thread.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Drains rgbaQueue in two phases keyed on livenessCount: first it collects quality-checked
     * frames, then it makes one liveness and login-or-registration decision on the next frame
     * dequeued.
     */
    private class RecognitionThread extends Thread {
        boolean isInterrupt;

        @Override
        public void interrupt() {
            isInterrupt = true;
            super.interrupt();
            Log.i("message", "-------------------->>>RecognitionThread interrupted");
        }

        @Override
        public void run() {

            // 拷贝文件
            try {
                // If this copy fails the thread returns before reading any frame, while the
                // capture thread keeps cycling bitmaps through the queue.
                Logic.copyBigDataToSD(getApplicationContext(), "param.bin");
            } catch (IOException e) {
                e.printStackTrace();
                // Without the model file no frame goes to the engine.
                showWarning("模型文件复制失败");
                return;
            }

            while (!isInterrupt) {
                if (recognitionDone) {
                    break;
                }

                // Polls every 100 ms instead of blocking on take, so the isInterrupt and
                // recognitionDone flags are rechecked between frames.
                if (rgbaQueue.isEmpty()) {
                    Log.i("message", "-------------------->>>rgbaQueue empty");
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ignored) {
                        break;
                    }
                } else {
                    // These locals shadow the screen-size fields and hold the dequeued bitmap's
                    // own size.
                    int width = 0;
                    int height = 0;
                    byte[] rgba = new byte[0];
                    Bitmap bitmap = null;
                    try {
                        bitmap = rgbaQueue.take();
                        width = bitmap.getWidth();
                        height = bitmap.getHeight();
                        rgba = getPixelsRGBA(bitmap);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }

                    // With LIVENESS_COUNT 3, this branch runs while the count is 0 to 3; each
                    // passing frame raises it, and the fourth passing frame makes it 4, which
                    // selects the decision branch next.
                    if (livenessCount < LIVENESS_COUNT + 1) {
                        Log.i("message", "-------------------->>>续帧阶段,续帧中");
                        // The largest accepted face width is three quarters of the shorter side;
                        // for a 1080x1920 frame that is 1080 / 4 * 3 = 810 pixels.
                        double maxFaceWidth = (double) Math.min(width, height) / 4 * 3;
                        // 质量检测
                        String attribute = engine.attribute(rgba, width, height, 4);
                        boolean attrRGBAResult = attributeCheck(attribute, maxFaceWidth);


                        // A rejected frame leaves livenessCount unchanged; attributeCheck has
                        // already shown the reason.
                        if (!attrRGBAResult) {
                            continue;
                        } else {
                            livenessCount++;
                        }

                        // Frames that bring the count to 1..LIVENESS_COUNT are appended, and the
                        // frame that reaches LIVENESS_COUNT+1 is not, so the buffer holds exactly
                        // LIVENESS_COUNT frames.
                        if (livenessCount < LIVENESS_COUNT + 1) {
                            showHint("人脸采集中，请稍候");
                            liveness = byteMerger(liveness, rgba);
                        } else if (livenessCount == LIVENESS_COUNT + 1) {
                            showHint("检测到人脸, 正在进行活体识别");
                        }
                    } else if (livenessCount == LIVENESS_COUNT + 1) { // 续帧阶段完成
                        livenessCount++; // 防止重复离开续帧阶段
                        if (recognitionDone) {
                            continue;
                        }
                        Log.i("message", "-------------------->>>续帧阶段完成, 进入识别阶段");
                        // 离开续帧逻辑, 开始识别
                        Log.i("message", "-------------------->>>活体");
                        // The frame dequeued in this branch does not go through attributeCheck.
                        // Its width and height are passed as the size of every buffered frame, and
                        // its rgba and bitmap are reused for login verification and the saved
                        // registration image.
                        String livenessResult = engine.liveness(liveness, width, height, 4, LIVENESS_COUNT);
                        Log.i("message", "-------------------->>>活体: " + livenessResult);
                        // Only a score strictly greater than LIVENESS_THRESH passes.
                        if (Logic.getLivenessScore(livenessResult) > LIVENESS_THRESH) {
                            showSuccess("活体检测通过");
                            if (isLogin) { // 登录逻辑
                                showSuccess("-------------------->>>登录");
                                Log.i("message", "-------------------->>>登录");
                                // 特征比对
                                boolean featureVerify = featureVerify(engine, getApplicationContext(), rgba, width, height);
                                // On a match the result is sent and then the activity finishes; a
                                // failed match only reports and leaves the activity open.
                                if (featureVerify) {
                                    showSuccess("登录成功");
                                    sendLoginMsg(true,"登录成功");
                                    finish();
                                } else {
                                    showWarning("登录失败，低于阈值");
                                    sendLoginMsg(false,"登录失败，低于阈值");
                                }

                                if (Logic.isNotFastDoubleClick()) {
                                    recognitionDone = true;
                                }
                            } else { // 注册逻辑
                                showSuccess("-------------------->>>注册");
                                Log.i("message", "-------------------->>>注册");
                                showHint("处理中，请稍候");
                                // Uses the buffered liveness frames, not the current frame; a null
                                // result means too few features or too low mutual similarity.
                                String registResult = regist(engine, liveness, width, height);
                                if (TextUtils.isEmpty(registResult)) {
                                    showWarning("注册失败");
                                } else {
                                    if (Logic.isNotFastDoubleClick()) {
                                        // The image saved and reported is the current frame's
                                        // bitmap.
                                        File file = Logic.saveBitmap(getApplicationContext(), bitmap);
                                        Log.i("message", "-------------------->>>特征:" + registResult);
                                        showSuccess("注册成功");
                                        // These stored values are what a later in-app login reads
                                        // when no featureResult extra is passed.
                                        SharePreferenceUtils.getSharePreferenceUtil(getApplicationContext()).setFeature(registResult);
                                        SharePreferenceUtils.getSharePreferenceUtil(getApplicationContext()).setUserName(CameraActivity.this.name);

                                        sendRegistSuccessMsg(registResult, file.getAbsolutePath(),"注册成功");

                                        finish();
                                    }
                                }
                                recognitionDone = true;
                            }
                        } else {
                            showWarning("活体检测失败");
                            recognitionDone = true;
                            if (isLogin) {
                                // A login failure closes the screen after RESULT_DELAY_TIME and
                                // sends no result message; a registration failure also returns to
                                // MainActivity.
                                delayHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, RESULT_DELAY_TIME);

                            } else {
                                showWarning("注册失败");
                                delayHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                        startActivity(intent);
                                    }
                                }, RESULT_DELAY_TIME);
                            }
                        }
                        // Set on every path through this branch, so the next loop iteration exits
                        // at the recognitionDone check.
                        recognitionDone = true;
                    } else {
                        // A livenessCount above LIVENESS_COUNT + 1 means the decision has already
                        // run.
                        break;
                    }

                }
            }
            Log.i("message", "-------------------->>>RecognitionThread normal end.");
        }
    }


    /**
     * Posted to the UI thread because the callers run on the recognition thread; blue marks
     * progress, and showWarning and showSuccess differ only in colour.
     */
    private void showHint(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (message.getText() != msg) {
                    message.setTextColor(getResources().getColor(R.color.blue));
                    message.setTextSize(20);
                    message.setText(msg);
                }
            }
        });
    }

    private void showWarning(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (message.getText() != msg) {
                    message.setTextColor(getResources().getColor(R.color.colorAccent));
                    message.setTextSize(20);
                    message.setText(msg);
                }
            }
        });
    }

    private void showSuccess(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (message.getText() != msg) {
                    message.setTextColor(getResources().getColor(R.color.colorPrimary));
                    message.setTextSize(20);
                    message.setText(msg);
                }
            }
        });
    }

    // 属性检测
    private boolean attributeCheck(String attribute, double maxFaceWidth) {

        // Parses the engine's attribute string and applies the checks in a fixed order, showing
        // the reason for the first failure. A zero width or height counts as no face, and
        // brightness, hue and saturation are tested only when their ENABLE flags are set.
        FaceAttribute faceAttribute = new FaceAttribute();
        faceAttribute.parse(attribute);

        boolean isLarge = faceAttribute.isLargepose();
        int w = faceAttribute.getW();
        int h = faceAttribute.getH();

        boolean isFace = w > 0 && h > 0;
        double score = faceAttribute.getScore();

        Log.i("message", "-------------------->>>属性: " + attribute);

        if (!isFace) {
            showWarning("没有检测到人脸, 请将脸移入框内");
            return false;
        }
        if (isLarge) {
            showWarning("人脸角度太大, 请正视摄像头");
            return false;
        }
        if (score < FACE_CONFIDENCE) {
            showWarning("人脸检测置信度低");
            return false;
        }
        // Both sides must reach FACE_MIN_SIZE, but only the width is tested against maxFaceWidth.
        if (faceAttribute.getW() < FACE_MIN_SIZE || faceAttribute.getH() < FACE_MIN_SIZE) {
            showWarning("人脸太小, 请靠近一点");
            return false;
        }

        if (faceAttribute.getW() > maxFaceWidth) {
            showWarning("人脸太大, 请离远一点");
            return false;
        }


        if (faceAttribute.getBlur() < FACE_BLUR) {
            showWarning("人脸太模糊, 请避免抖动");
            return false;
        }
        if (faceAttribute.getQuality() < FACE_QUALITY) {
            showWarning("人脸质量低, 请注意光照条件避免遮挡和抖动");
            return false;
        }
        if (ENABLE_FACE_BRIGHTNESS && faceAttribute.getBrightness() < FACE_BRIGHTNESS) {
            showWarning("人脸亮度太低, 请注意光照条件");
            return false;
        }
        if (ENABLE_FACE_HUE && faceAttribute.getHue() < FACE_HUE) {
            showWarning("人脸色调异常");
            return false;
        }
        if (ENABLE_FACE_SATURATION && faceAttribute.getSaturation() < FACE_SATURATION) {
            showWarning("人脸饱和度异常");
            return false;
        }
        return true;
    }

    /**
     * Compares the current frame against each ';'-separated stored feature and stops at the first
     * score above VERIFY_THRESH, so one good match among several registration features is enough.
     */
    private boolean featureVerify(GHFace engine, Context context, byte[] rgba, int width, int height) {

        // 分割特征
        String[] savedFeatures = storedFeatures.split(";");
        Log.i("message", "-------------------->>>num of savedFeatures: " + savedFeatures.length);
        // 循环比对

        boolean loginSuccess = false;
        for (int i = 0; i < savedFeatures.length; i++) {
            String saveFeature = savedFeatures[i];
            Log.i("message", "-------------------->>>saveFeature: " + i + " " + saveFeature);
            // 1 to 1 比对
            float score = engine.verifyByFeatureAndImage(saveFeature, rgba, width, height, 4);
            Log.i("message", "-------------------->>>1比1图片&特征: " + score);

            if (score > VERIFY_THRESH) {
                loginSuccess = true;
                break;
            }
        }
        return loginSuccess;
    }


    /**
     * Slices the concatenated liveness buffer back into LIVENESS_COUNT frames, extracts one
     * feature per frame, and accepts only if every frame yields a feature and the features agree
     * with each other on average.
     */
    private String regist(GHFace engine, byte[] liveness, int width, int height) {

        ArrayList<String> featureList = new ArrayList<String>();
        byte[] rgba = new byte[width * height * 4];


        // 抽取特征
        for (int i = 0; i < LIVENESS_COUNT; i++) {
            // Frame i starts at byte offset i*width*height*4; for 720x1280, frame 2 starts at 2 *
            // 3,686,400 = 7,372,800.
            System.arraycopy(liveness, i * rgba.length, rgba, 0, rgba.length);
            String featureResult = engine.feature(rgba, width, height, 4, false);
            Log.i("message", "-------------------->>>featureResult: " + i + " " + featureResult);
            // Frames in which no face feature was found come back with an empty ghfeature array
            // and are left out.
            if (!featureResult.contains("\"ghfeature\":[]")) {
                featureList.add(featureResult);
            }
        }
        Log.i("message", "-------------------->>>特征码数量: " + featureList.size());
        // A single dropped frame fails registration, since fewer than LIVENESS_COUNT features then
        // remain.
        if (featureList.isEmpty() || featureList.size() < LIVENESS_COUNT) {
            return null;
        }

        // 特征比对取平均值
        float scoreSum = 0;
        // Averages over all ordered pairs, self-pairs included: with 3 features there are 9
        // scores, so a sum of 7.2 gives a mean of 0.8.
        for (int i = 0; i < featureList.size(); i++) {
            for (int j = 0; j < featureList.size(); j++) {
                String s1 = featureList.get(i);
                String s2 = featureList.get(j);
                float verifyResult = engine.verifyByFeature(s1, s2);
                scoreSum += verifyResult;
            }
        }


        Log.i("message", "-------------------->>>mean score: " + scoreSum / (featureList.size() * featureList.size()));
        // The mean is compared against FACE_CONFIDENCE, not VERIFY_THRESH.
        if (scoreSum / (featureList.size() * featureList.size()) < FACE_CONFIDENCE) {
            return null;
        }
        String featureResult = null;
        for (int i = 0; i < featureList.size(); i++) {
            // Joined with ';', the separator featureVerify splits on; features A, B and C become
            // A;B;C.
            featureResult = TextUtils.isEmpty(featureResult) ? featureList.get(i) : featureResult + ";" + featureList.get(i);
        }

        return featureResult;
    }

    /**
     * Copies the pixels in the bitmap's own layout; for the ARGB_8888 bitmaps queued here that is
     * 4 bytes per pixel.
     */
    private byte[] getPixelsRGBA(Bitmap bitmap) {
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    /**
     * Returns a new array with bt2 placed after bt1, leaving both inputs unchanged; each call
     * therefore reallocates and copies the whole growing liveness buffer.
     */
    private static byte[] byteMerger(byte[] bt1, byte[] bt2) {
        byte[] bt3 = new byte[bt1.length + bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }

    /**
     * The feature string, image path, code and message are sent to registJsCallback as JSON.
     * Without a waiting callback (the camera was opened from the app) MainActivity shows the new
     * user.
     */
    private void sendRegistSuccessMsg(String featureResult, String imgPath,String message) {
        // The bean supplies the code value; this method only copies its four values into the JSON
        // object.
        RegistBean registBean = new RegistBean(featureResult, imgPath, message);
        JSONObject registJsonObject = new JSONObject();
        registJsonObject.put("code", registBean.getCode());
        registJsonObject.put("message", registBean.getMessage());
        registJsonObject.put("imgPath", registBean.getImgPath());
        registJsonObject.put("featureResult", registBean.getFeatureResult());

        if (FaceWXModule.registJsCallback != null) {
            FaceWXModule.registJsCallback.invoke(registJsonObject);
        } else {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        }
    }


    /**
     * The login result, code and message are sent to loginJsCallback as JSON. Without a waiting
     * callback LoginResultActivity shows them.
     */
    private void sendLoginMsg(boolean isLogin,String message) {
        // The isLogin parameter carries the match result, not the activity's mode field of the
        // same name.
        LoginBean loginBean = new LoginBean(isLogin, message);
        JSONObject loginJsonObject = new JSONObject();
        loginJsonObject.put("code", loginBean.getCode());
        loginJsonObject.put("message", loginBean.getMessage());
        loginJsonObject.put("isLogin", loginBean.isLogin());

        if (FaceWXModule.loginJsCallback != null) {
            FaceWXModule.loginJsCallback.invoke(loginJsonObject);
        } else {
            Intent intent = new Intent(getApplicationContext(), LoginResultActivity.class);
            intent.putExtra("success", loginBean.isLogin());
            intent.putExtra("message", loginBean.getMessage());
            startActivity(intent);
        }
    }

}
