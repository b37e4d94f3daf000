/*
 * Launch screen that asks for runtime permissions, copies the model file to storage, opens the
 * face engine and shows either the saved user's name and round icon or a prompt to register. The
 * engine is opened only if the copy does not throw, and it is closed again in onDestroy.
 * setNameAndIcon reads the stored user name through SharePreferenceUtils and runs again in
 * onNewIntent, so coming back to this activity refreshes the view. Logging in shows an animated
 * overlay for 1.3 seconds and then starts CameraActivity with isLogin true; registering goes
 * through RegisterActivity.
 */
package com.dorrira.facesdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.IOException;

public class MainActivity extends AppCompatActivity {

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * All six are requested in one dialog whenever write-storage is not granted, and request code
     * 1 is passed with them.
     */
    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO",
            "android.permission.READ_PHONE_STATE","android.permission.INTERNET"};

    TextView userName;
    ImageView userIcon;
    TextView loginBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // requestPermissions is asynchronous, so the model copy below runs without waiting for the
        // user's answer.
        verifyStoragePermissions(this);

        // Stays true unless the copy throws, and decides whether init opens the engine.
        boolean modelCopied = true;
        try {
            // Copies the model file out before init() opens the engine. A failed copy is shown,
            // and the engine is not opened without its model; the camera screen copies it again.
            Logic.copyBigDataToSD(getApplicationContext(),"param.bin");
        } catch (IOException e) {
            e.printStackTrace();
            modelCopied = false;
            Toast.makeText(getApplicationContext(), "模型文件复制失败", Toast.LENGTH_LONG).show();
        }

        userName = findViewById(R.id.userName);
        userIcon = findViewById(R.id.faceIcon);
        loginBtn = findViewById(R.id.loginBtn);


        if (modelCopied) {
            init();
        }
        setNameAndIcon();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        setNameAndIcon();
    }

    /**
     * 设置用户名和头像
     * 登录按钮
     * 遮罩层
     */
    private void setNameAndIcon() {
        ImageView faceImg = findViewById(R.id.faceImg);
        // The cast assumes the layout gives faceImg an AnimationDrawable; any other drawable
        // throws ClassCastException here.
        AnimationDrawable animationDrawable = (AnimationDrawable) faceImg.getDrawable();
        RelativeLayout relativeLayout = findViewById(R.id.faceLayout);
        TextView registerBtn = findViewById(R.id.RegisterBtn);
        String name = SharePreferenceUtils.getSharePreferenceUtil(getApplicationContext()).getUserName();
        // getUserName returns "" when nothing was saved, so an empty name means no user has
        // registered yet.
        if (!TextUtils.isEmpty(name)){
            loginBtn.setText(R.string.login_title);
            loginBtn.setEnabled(true);
            userName.setText(name);
            String path = "";
            // On Android 10 (Q) and later face.png is looked up in the app-specific external
            // directory; on older versions it is looked up under Logic.path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                path = getApplicationContext().getExternalFilesDir(null) + "/ghfacesdk/face.png";
            } else {
                path = Logic.path + "face.png";
            }
            File file = new File(path);
            // A missing or zero-length file leaves the icon showing whatever image the view
            // already has.
            if (file.exists()&&file.length()>0){
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                userIcon.setImageBitmap(Logic.makeRoundCorner(bitmap));
            }
            loginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap rejected by Logic.isNotFastDoubleClick is ignored, so a double tap
                    // does not queue two overlays and two camera starts.
                    if (!Logic.isNotFastDoubleClick()){
                        return;
                    }
                    relativeLayout.setVisibility(View.VISIBLE);
                    animationDrawable.start();

                    //使用Handler的postDelayed方法,1.3秒后执行跳转到另一个Activity
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animationDrawable.stop();
                            relativeLayout.setVisibility(View.GONE);
                            Intent intent = new Intent(getApplicationContext(), CameraActivity.class);
                            intent.putExtra("isLogin",true);
                            startActivity(intent);
                        }
                    }, 1300);
                }
            });

            registerBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(),RegisterActivity.class);
                    startActivity(intent);
                }
            });
        }else {
            // With no saved user, both buttons lead to RegisterActivity.
            loginBtn.setText(R.string.login_unknown);
            loginBtn.setEnabled(true);
            loginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(),RegisterActivity.class);
                    startActivity(intent);
                }
            });
            registerBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(),RegisterActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * A false result from openEngine is only logged; the screen keeps working without an open
     * engine.
     */
    private void init() {
        // 初始化引擎
       boolean result = FaceEngine.getInstance().openEngine(getApplicationContext());

       if (!result){
           Log.i("message","-------------------->>>初始化失败");
       }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 关闭引擎释放内存
        FaceEngine.getInstance().closeEngine();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Any exception from the check or the request is printed and swallowed, so onCreate carries
     * on.
     */
    public static void verifyStoragePermissions(Activity activity) {
        try {

            if (ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                //申请所需权限
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
