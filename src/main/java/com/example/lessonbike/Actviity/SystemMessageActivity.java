/*
 * Loads one message from the server and shows its title, time and content. onCreate reads the user
 * id and token from the "logInfo" preferences and the message id from the Intent, binds the views,
 * and then starts an asynchronous POST in getSystemMessage. The reply is parsed with org.json.
 * Status 200 with a data object fills the three text views, 403 opens the login screen and empties
 * the stored id and token, and any other status shows the server's message in a toast. Network
 * errors leave the screen blank.
 */
package com.example.lessonbike.Actviity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.lessonbike.R;
import com.example.lessonbike.ServerApi;
import com.example.lessonbike.Tool.ActivityCollector;
import com.example.lessonbike.ZKActyivity.LoginActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's system message screen (message type 11): shows the title,
 * time and content of the system message whose id comes as extra "id".
 */
public class SystemMessageActivity extends AppCompatActivity {

    private ImageView iv_fanhui;
    private TextView tv_message_title;
    private TextView tv_message_time;
    private TextView tv_message_content;
    /**
     * User id sent as "userId"; it is set to "0" when preferences hold none.
     */
    private String id;
    private String token;
    /**
     * Id of the message to fetch, taken from the Intent's "id" extra; it is null if the caller
     * left it out.
     */
    private String messageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        ActivityCollector.addActivity(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
        id = sp.getString("id", "");
        // An empty id, such as the one stored after a 403 clears it, becomes "0" so the request
        // still carries a userId value.
        if (id.equals("")) {
            id = "0";
        }
        token = sp.getString("token", "");
        messageId = getIntent().getStringExtra("id");
        setView();
        initView();
        // Runs last so the text views are already bound when the response arrives.
        getSystemMessage();
    }

    private void getSystemMessage() {
        OkHttpUtils
                .post()
                .url(ServerApi.systemMessage)
                .addHeader("token", token)
                .addParams("userId", id)
                .addParams("id", messageId)
                .build()
                .execute(new StringCallback() {

                    // These are fields of the callback object. code stays null when the body is
                    // not valid JSON, which sends the reply to the toast branch.
                    private String code;
                    private String message;

                    // Failures are swallowed: there is no toast and no retry, and the text views
                    // stay empty.
                    @Override
                    public void onError(Call call, Exception e, int i) {
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        JSONObject data = null;
                        try {
                            JSONObject json = new JSONObject(s);
                            // getString returns numeric values as text, so a statusCode of 200
                            // compares equal to "200". It throws if the key is missing, which
                            // leaves message and data unset.
                            code = json.getString("statusCode");
                            message = json.getString("message");
                            data = json.optJSONObject("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Both checks are needed: a 200 reply without a data object falls through
                        // to the toast branch.
                        if ("200".equals(code) && data != null) {
                            tv_message_title.setText(data.optString("title"));
                            tv_message_time.setText(data.optString("time"));
                            tv_message_content.setText(data.optString("content"));
                        } else if ("403".equals(code)) {
                            Intent it = new Intent(SystemMessageActivity.this, LoginActivity.class);
                            startActivity(it);
                            // The stored id and token are emptied so the next screen finds no
                            // login; commit writes them synchronously.
                            SharedPreferences.Editor login = getSharedPreferences("logInfo", MODE_PRIVATE).edit();
                            login.putString("id", "");
                            login.putString("token", "");
                            login.commit();
                        } else {
                            // message is null when parsing stopped before it was read.
                            Toast.makeText(SystemMessageActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void initView() {
        iv_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setView() {
        iv_fanhui = findViewById(R.id.iv_fanhui);
        tv_message_title = findViewById(R.id.tv_message_title);
        tv_message_time = findViewById(R.id.tv_message_time);
        tv_message_content = findViewById(R.id.tv_message_content);
    }
}
