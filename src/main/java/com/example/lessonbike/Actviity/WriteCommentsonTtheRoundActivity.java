/*
 * Lets the user write a comment on one item and send it to the server. onCreate reads the stored
 * user id and token and the item id from the launching Intent. It then binds views in setView
 * before initView attaches listeners to them; the order matters because initView dereferences
 * those fields. Submit shows a loading overlay and calls GetEvaluate, whose callback hides the
 * overlay and then closes the screen, sends the user to login, or shows the server's message.
 */
package com.example.lessonbike.Actviity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.lessonbike.R;
import com.example.lessonbike.ServerApi;
import com.example.lessonbike.Tool.ActivityCollector;
import com.example.lessonbike.ZKActyivity.LoginActivity;
import com.wang.avi.AVLoadingIndicatorView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteCommentsonTtheRoundActivity extends AppCompatActivity {

    private ImageView iv_fanhui;
    /**
     * Item id taken from the launching Intent's "id" extra and sent as the "id" request parameter.
     */
    private String xuqiuid;

    /**
     * Stored user id, or "0" when none is saved, sent as "userId".
     */
    private String id;
    private String token;
    private EditText et_pinglun;
    private Button bt_help_submit;
    private RelativeLayout loading_rl;
    private AVLoadingIndicatorView avi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_commentson_tthe_round);
        ActivityCollector.addActivity(this);

        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
        id = sp.getString("id", "");
        // An empty stored id is replaced by "0", so the request always carries a non-empty userId.
        if (id.equals("")) {
            id = "0";
        }
        token = sp.getString("token", "");


        // 接受附近的帖子id
        Intent intent = getIntent();
        xuqiuid = intent.getStringExtra("id");


        // setView must run first, because the listeners in initView use the views it looks up.
        setView();
        initView();

    }

    private void initView() {
        iv_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bt_help_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is shown before the request and hidden in both onError and
                // onResponse, so it stays up only while a request is in flight.
                loading_rl.setVisibility(View.VISIBLE);
                avi.show();
                GetEvaluate();
            }
        });
    }

    /**
     * Sends the token as a header, plus userId, item id and the current text of the comment box,
     * as a form POST.
     */
    private void GetEvaluate() {
        OkHttpUtils.post().url(ServerApi.yuangevaluate)
                .addHeader("token", token)
                .addParams("userId", id)
                .addParams("id", xuqiuid)
                .addParams("content", et_pinglun.getText().toString())
                .build().execute(new StringCallback() {
            // Starts as the network-error text, so if the body has no readable message this text
            // is what the toast shows.
            private String message = getString(R.string.network_error);
            private String code;

            @Override
            public void onError(Call call, Exception e, int id) {
                loading_rl.setVisibility(View.GONE);
                avi.hide();
                Toast.makeText(WriteCommentsonTtheRoundActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                loading_rl.setVisibility(View.GONE);
                avi.hide();
                try {
                    // org.json's getString returns a numeric field as text too, so a statusCode of
                    // 200 still matches "200". If parsing throws, code stays null and the final
                    // else shows the default message.
                    code = new JSONObject(response).getString("statusCode");
                    message = new JSONObject(response).getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if ("200".equals(code)) {
                    Toast.makeText(WriteCommentsonTtheRoundActivity.this, message, Toast.LENGTH_SHORT).show();
                    finish();
                } else if ("403".equals(code)) {
                    // On 403 the login screen is opened and the stored id and token are cleared,
                    // so the next screen to read logInfo sees a logged-out user; this screen stays
                    // open.
                    Intent it = new Intent(WriteCommentsonTtheRoundActivity.this, LoginActivity.class);
                    startActivity(it);

                    SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("id", "");
                    editor.putString("token", "");
                    editor.commit();
                } else {
                    // Any other status, including a missing one, shows the message and keeps the
                    // screen open so the user can retry.
                    Toast.makeText(WriteCommentsonTtheRoundActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void setView() {
        iv_fanhui = findViewById(R.id.iv_fanhui);
        loading_rl = findViewById(R.id.loading_rl);
        avi = findViewById(R.id.avi);
        et_pinglun = findViewById(R.id.et_pinglun);
        bt_help_submit = findViewById(R.id.bt_help_submit);
    }
}
