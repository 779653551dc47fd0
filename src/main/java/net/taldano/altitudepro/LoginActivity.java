/*
 * Phone sign-in screen: the number goes to AGConnectAuth and the screen closes, while an empty
 * entry only shows a toast and keeps the screen open.
 */
package net.taldano.altitudepro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.huawei.agconnect.auth.AGConnectAuth;

/**
 * 登录页：手机号登录
 */
public class LoginActivity extends Activity {

    EditText etPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etPhone = findViewById(R.id.phone);
        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so an entry of only spaces counts as empty.
                String phone = etPhone.getText().toString().trim();
                if (phone.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                AGConnectAuth.getInstance().signInWithPhone(phone);
                // Closes straight after the call, and the home screen sees the new user when it
                // resumes.
                finish();
            }
        });
    }
}
