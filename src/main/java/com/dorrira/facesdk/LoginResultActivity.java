/*
 * Shows the outcome of a login from the success extra (default true) and the message extra. On
 * failure it swaps in the fail icon, text and button label and shows the hint view, and its button
 * reopens CameraActivity in login mode. On success the button opens MainActivity. Both buttons
 * close this screen before starting the next one.
 */
package com.dorrira.facesdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class LoginResultActivity extends AppCompatActivity {

    TextView tv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_result);


        findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginResultActivity.this.finish();
            }
        });

        tv = findViewById(R.id.loginTxt);

        boolean success = getIntent().getBooleanExtra("success",true);
        String message = getIntent().getStringExtra("message");
        // On failure this message is replaced by the fixed fail string below.
        tv.setText(message);
        if(!success) {
            ((ImageView)findViewById(R.id.loginIcon)).setImageResource(R.mipmap.login_fail);
            tv.setText(R.string.login_result_fail);
            findViewById(R.id.loginToast).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.loginBtn)).setText(R.string.login_result_fail_button);
            findViewById(R.id.loginBtn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LoginResultActivity.this.finish();
                    // This intent carries only isLogin, without the featureResult extra that
                    // FaceWXModule.login passes.
                    Intent intent = new Intent(LoginResultActivity.this.getApplicationContext(), CameraActivity.class);
                    intent.putExtra("isLogin",true);
                    LoginResultActivity.this.startActivity(intent);
                }
            });
        } else {
            findViewById(R.id.loginBtn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LoginResultActivity.this.finish();
                    Intent intent = new Intent(LoginResultActivity.this.getApplicationContext(), MainActivity.class);
                    LoginResultActivity.this.startActivity(intent);
                }
            });
        }
    }
}
