/*
 * Lets the user type a notice and post it to the server for a record whose id and type arrive in
 * the launching Intent. onCreate loads the stored login id and token and reads the Intent extras.
 * It then binds views in setView before initView attaches listeners to them. The submit button
 * rejects empty text; otherwise it shows the loading overlay and calls sendMessage. The request
 * callback then finishes on success, sends the user to log in on a 403, or shows the server's
 * message.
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

public class NoticeContentActivity extends AppCompatActivity {

    private ImageView iv_fanhui;
    private EditText et_pinglun;
    private Button bt_help_submit;
    private String token;
    private String id;
    private String xuqiuid;
    private RelativeLayout loading_rl;
    private AVLoadingIndicatorView avi;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_content);
        ActivityCollector.addActivity(NoticeContentActivity.this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        //账号的判断
        SharedPreferences sp = getSharedPreferences("logInfo" , MODE_PRIVATE);
        // A missing stored id is sent as "0"; an empty token is still sent as is in the header.
        id = sp.getString("id" , "");
        if (id.equals("")) {
            id = "0";
        }
        token = sp.getString("token" , "");
        Intent intent = getIntent();
        // Record id and type that come from the launching Intent; both are sent with the notice.
        xuqiuid = intent.getStringExtra("id");
        type = intent.getStringExtra("type");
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
                // Only a completely empty field is rejected; text made only of spaces is still
                // sent.
                if (et_pinglun.getText().toString().equals("")){
                    Toast.makeText(NoticeContentActivity.this, "请输入通知内容", Toast.LENGTH_SHORT).show();
                }else {
                    // The overlay is shown here and hidden in onResponse or onError.
                    loading_rl.setVisibility(View.VISIBLE);
                    avi.show();
                    sendMessage();
                }
            }
        });
    }

    //发送通知
    private void sendMessage() {
        OkHttpUtils
                .post()
                .url(ServerApi.sendMessage)
                .addHeader("token" , token)
                .addParams("userId" , id)
                .addParams("id" , xuqiuid)	//信息id
                .addParams("type" , type)
                .addParams("content" , et_pinglun.getText().toString())	//内容
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        Toast.makeText(NoticeContentActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    // When the body is not JSON with both keys, code stays null and message keeps
                    // the network error. The code then matches neither "200" nor "403" and falls
                    // through to the toast branch.
                    private String code;
                    private String message = getString(R.string.network_error);

                    @Override
                    public void onResponse(String s, int i) {
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        try {
                            code = new JSONObject(s).getString("statusCode");
                            message = new JSONObject(s).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if ("200".equals(code)) {
                            Toast.makeText(NoticeContentActivity.this, "发送通知成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else if ("403".equals(code)){
                            //重新登录
                            Intent it = new Intent(NoticeContentActivity.this , LoginActivity.class);
                            startActivity(it);
                            // Clearing both keys means screens reading "logInfo" see the user as
                            // logged out; this activity is not finished and stays behind the login
                            // screen.
                            SharedPreferences logInfo = getSharedPreferences("logInfo", MODE_PRIVATE);
                            SharedPreferences.Editor login = logInfo.edit();
                            login.putString("id" , "");
                            login.putString("token" , "");
                            login.commit();
                        } else {
                            Toast.makeText(NoticeContentActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void setView() {
        loading_rl = findViewById(R.id.loading_rl);
        avi = findViewById(R.id.avi);
        iv_fanhui = findViewById(R.id.iv_fanhui);
        et_pinglun = findViewById(R.id.et_pinglun);
        bt_help_submit = findViewById(R.id.bt_help_submit);
    }
}
