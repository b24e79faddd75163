/*
 * Lets a user change the school saved on the server. On submit it posts the typed school with the
 * saved user id and token, and shows a loading overlay while the request runs. It then acts on the
 * reply's statusCode: "200" closes the screen, "403" opens login and blanks the saved credentials,
 * and any other reply shows the server's message. Login data is read once in onCreate into the id
 * and token fields, and every later request reuses them.
 */
package com.example.lessonbike.ZKActyivity;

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
import com.wang.avi.AVLoadingIndicatorView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

//修改学校
public class UpdateSchoolActivity extends AppCompatActivity {

    private ImageView iv_fanhui;
    private EditText et_update_school;
    private Button bt_update_school;
    private RelativeLayout loading_rl;
    private AVLoadingIndicatorView avi;
    private String id;
    private String token;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_school);
        ActivityCollector.addActivity(this);
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M). It switches the status bar
        // icons to dark for a light background, so older versions skip it.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        //获取登陆信息
        SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
        id = sp.getString("id", "");
        // An empty stored id means nobody is logged in, so "0" is sent as userId instead. The
        // token, by contrast, stays an empty string.
        if(id.equals("")){
            //未登陆
            id = "0";
        }
        token = sp.getString("token","");
        // Order matters here: initView attaches listeners to the views that setView looks up, so
        // calling initView first would throw a NullPointerException.
        setView();
        initView();
    }
    private void initView() {
        bt_update_school.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overlay is shown before the request starts. Both callbacks below hide it
                // again, so it never stays up after a reply or a failure.
                avi.show();
                avi.setVisibility(View.VISIBLE);
                loading_rl.setVisibility(View.VISIBLE);
                OkHttpUtils
                        .post()
                        .url(ServerApi.updateSchool)
                        .addParams("userId", id)
                        .addParams("school", et_update_school.getText().toString())
                        .addHeader("token",token)
                        .build()
                        .execute(new StringCallback() {
                            // A new callback is built for every click, so code starts out null
                            // and message at its default for each request.
                            private String code;
                            private String message = getString(R.string.network_error);
                            @Override
                            public void onError(Call call, Exception e, int i) {
                                // On a transport failure the overlay is removed and a generic
                                // error toast is shown. The screen stays open so the user can
                                // submit again.
                                avi.hide();
                                loading_rl.setVisibility(View.GONE);
                                Toast.makeText(UpdateSchoolActivity.this,R.string.network_error,Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(String s, int i) {
                                // statusCode and message are taken from two separate parses of the
                                // same body. If the body is not JSON or has no statusCode, code
                                // stays null and the else branch shows the default network-error
                                // text. If only message is missing, code is still set, so a "200"
                                // reply toasts the default text and then closes.
                                try {
                                    code = new JSONObject(s).getString("statusCode");
                                    message = new JSONObject(s).getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The overlay is hidden before branching, so every outcome below
                                // leaves it closed.
                                avi.hide();
                                loading_rl.setVisibility(View.GONE);
                                if("200".equals(code)){
                                    Toast.makeText(UpdateSchoolActivity.this,message,Toast.LENGTH_SHORT).show();
                                    finish();
                                }else if("403".equals(code)){
                                    // For a 403 reply the login screen is opened and the saved id
                                    // and token are blanked. commit writes synchronously, so later
                                    // reads of logInfo see the empty values. This activity is not
                                    // finished and stays underneath the login screen.
                                    Intent it=new Intent(UpdateSchoolActivity.this,LoginActivity.class);
                                    startActivity(it);
                                    SharedPreferences.Editor editor=getSharedPreferences("logInfo",MODE_PRIVATE).edit();
                                    editor.putString("id", "");
                                    editor.putString("token","");
                                    editor.commit();
                                }else{
                                    Toast.makeText(UpdateSchoolActivity.this,message,Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });

        //返回
        iv_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back icon only closes this screen and sends nothing to the server.
                finish();
            }
        });
    }

    //实例化控件
    private void setView() {
        loading_rl=findViewById(R.id.loading_rl);
        avi = findViewById(R.id.avi);
        iv_fanhui=findViewById(R.id.iv_fanhui);
        et_update_school=findViewById(R.id.et_update_school);
        bt_update_school=findViewById(R.id.bt_update_school);
    }
}
