/*
 * Takes a feedback message and a phone number and posts them to the server. onCreate reads the
 * stored id and token, binds the views in setView, and initView then attaches the submit and back
 * handlers. Submit rejects empty content; otherwise it shows the loader and posts userId, tel and
 * content. A 200 reply closes the screen, 403 blanks the stored login and opens LoginActivity, and
 * any other code shows the server message.
 */
package com.example.lessonbike.ZKActyivity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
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
import com.wang.avi.AVLoadingIndicatorView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpFeedbackActivity extends AppCompatActivity {
    private RelativeLayout loading_rl;
    private AVLoadingIndicatorView avi;
    /**
     * Read from the "logInfo" preferences in onCreate; the 403 branch blanks the stored copies.
     */
    private String id;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_feedback);
        ActivityCollector.addActivity(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // A missing id is sent as "0" so the request still carries a
        // userId.
        SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
        id = sp.getString("id", "");
        if (id.equals("")){
            id="0";
        }
        token = sp.getString("token", "");
        // setView has to run before initView, which uses the fields it binds.
        setView();
        initView();
    }

    private EditText et_help_neirong;

    private EditText et_help_phone;

    private ImageView iv_fanhui;

    private Button bt_help_submit;

    /**
     * Attaches the click handlers. The submit handler does its own validation, loader display and
     * network call, so each valid tap sends one request.
     */
    private void initView() {
        bt_help_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an exactly empty string is rejected; whitespace-only content passes this
                // check.
                if (et_help_neirong.getText().toString().equals("")){
                    Toast.makeText(HelpFeedbackActivity.this,"请输入内容",Toast.LENGTH_SHORT).show();
                }else {
                    // The loader covers the request; a response or a failure hides it.
                    avi.show();
                    avi.setVisibility(View.VISIBLE);
                    loading_rl.setVisibility(View.VISIBLE);
                    OkHttpUtils.post()
                            .url(ServerApi.feedback)
                            .addParams( "userId",id)
                            .addParams( "tel",et_help_phone.getText().toString())
                            .addParams( "content",et_help_neirong.getText().toString())
                            .build()
                            .execute(new StringCallback() {
                                private String code;
                                // Network-error text is the default, so the last branch still has
                                // a message when the reply has none.
                                private String message = getString(R.string.network_error);

                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    avi.hide();
                                    loading_rl.setVisibility(View.GONE);
                                    Toast.makeText(HelpFeedbackActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    Log.d("dasdsa",response);
                                    // If the reply is not JSON or lacks statusCode, code stays
                                    // null and the last branch shows the current message.
                                    try {
                                        code=new JSONObject(response).getString("statusCode");
                                        message=new JSONObject(response).getString("message");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // The loader is hidden before branching, so every parsed
                                    // outcome clears it.
                                    avi.hide();
                                    loading_rl.setVisibility(View.GONE);
                                    if ("200".equals(code)){

                                        Toast.makeText(HelpFeedbackActivity.this,"提交成功",Toast.LENGTH_SHORT).show();
                                        // A successful submit closes this screen and returns to
                                        // the one beneath it.
                                        finish();
                                    }else if ("403".equals(code)){
                                        // Session rejected: the login screen opens and the stored
                                        // id and token are blanked, so a later onCreate sends
                                        // userId "0".
                                        Intent it=new Intent(HelpFeedbackActivity.this, LoginActivity.class);
                                        startActivity(it);
                                        SharedPreferences.Editor editor = getSharedPreferences("logInfo", Activity.MODE_PRIVATE).edit();
                                        editor.putString("id", "");
                                        editor.putString("token", "");
                                        editor.commit();
                                    }else {
                                        Toast.makeText(HelpFeedbackActivity.this,message,Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });

                }

            }
        });
        iv_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Binds the views of activity_help_feedback, including the loader that only the submit handler
     * shows.
     */
    private void setView() {
        iv_fanhui=findViewById(R.id.iv_fanhui);
        et_help_phone=findViewById(R.id.et_help_phone);
        et_help_neirong=findViewById(R.id.et_help_neirong);
        bt_help_submit=findViewById(R.id.bt_help_submit);
        loading_rl=findViewById(R.id.loading_rl);
        avi = findViewById(R.id.avi);
    }
}
