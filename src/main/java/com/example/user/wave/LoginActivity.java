/*
 * Sends the typed id and password to the login endpoint and waits for LoginHandler. On a result of
 * "true" it writes the id and the server's username into the CurrentUser preferences, which the
 * other screens read for user_id, and closes. Any other result shows a wrong-password toast.
 */
package com.example.user.wave;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.user.wave.Helper.NetWorkHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Logs in with user id and password; on success the user is stored under CurrentUser.
 */
public class LoginActivity extends BackActivity {
    private EditText et_userid, et_password;
    /**
     * Kept in a field because the handler, which runs later, stores the id the login was made
     * with; a second click before the answer replaces it.
     */
    private String userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initToolbar("登录");
        et_userid = (EditText) findViewById(R.id.et_userid);
        et_password = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        userid = et_userid.getText().toString();
        String password = et_password.getText().toString();
        if (userid.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "用户ID和密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = "https://203.0.113.10/LendMeASeat/snore_server/login";
        try {
            // Both values are URL-encoded in UTF-8, so a password a&b is sent as a%26b and cannot
            // split the form.
            String para = "userid=" + URLEncoder.encode(userid, "utf-8") + "&password=" + URLEncoder.encode(password, "utf-8");
            new NetWorkHelper(url, para, new LoginHandler()).doIt();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private class LoginHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                // A body that is not a JSON object, or that lacks result, throws and nothing
                // happens.
                JSONObject answer = new JSONObject(msg.obj.toString());
                if ("true".equals(answer.getString("result"))) {
                    SharedPreferences.Editor editor = getSharedPreferences("CurrentUser", MODE_PRIVATE).edit();
                    editor.putString("user_id", userid);
                    // If username is missing this throws before commit, so nothing is saved and
                    // the screen stays open.
                    editor.putString("user_name", answer.getString("username"));
                    // commit writes synchronously, so the values are stored before the screen that
                    // finish returns to can read them.
                    editor.commit();
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
