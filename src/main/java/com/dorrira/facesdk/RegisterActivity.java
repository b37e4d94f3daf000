/*
 * Collects a user name and starts CameraActivity in registration mode, with isLogin false and the
 * name as an extra. The register button and the camera icon do the same thing, and both show a
 * toast for an empty name. Each one finishes this activity before starting the camera, so it does
 * not stay on the back stack. The finish button simply closes the screen.
 */
package com.dorrira.facesdk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

public class RegisterActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        AppCompatEditText nameEDT = findViewById(R.id.name);

        // 注册
        findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty only rejects "", so a name made of spaces passes the check.
                String name = nameEDT.getText().toString();
                if (TextUtils.isEmpty(name)){
                    Toast.makeText(getApplicationContext(),"用户名不能为空！",Toast.LENGTH_LONG).show();
                }else if (Logic.isNotFastDoubleClick()){
                    // The button is disabled before finish so that another tap during the
                    // transition cannot start a second CameraActivity.
                    v.setEnabled(false);
                    finish();
                    Intent intent = new Intent(getApplicationContext(), CameraActivity.class);
                    intent.putExtra("isLogin",false);
                    intent.putExtra("name", name);
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 相机拍摄
        findViewById(R.id.cameraIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEDT.getText().toString();
                if (TextUtils.isEmpty(name)){
                    Toast.makeText(getApplicationContext(),"用户名不能为空！",Toast.LENGTH_LONG).show();
                }else if (Logic.isNotFastDoubleClick()){
                    // The icon is hidden rather than disabled; either way it stops a second tap
                    // before the activity closes.
                    v.setVisibility(View.INVISIBLE);
                    finish();
                    Intent intent = new Intent(getApplicationContext(), CameraActivity.class);
                    intent.putExtra("isLogin",false);
                    intent.putExtra("name", name);
                    startActivity(intent);
                }
            }
        });
    }
}
