/*
 * Settings screen: onCreate reads the stored user id and token from the "logInfo" preferences,
 * setView binds the views, and initView shows the cache size and attaches a click handler to each
 * row and button. The member, about and help rows open other activities. The cache row clears the
 * cache through CacheDataManager. The logout button posts the id and token to ServerApi.logout,
 * and a 200 or 403 reply blanks the stored credentials and opens LoginActivity. setView must run
 * before initView, because initView uses the view fields that setView fills.
 */
package com.example.lessonbike.ZKActyivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.lessonbike.R;
import com.example.lessonbike.ServerApi;
import com.example.lessonbike.Tool.ActivityCollector;
import com.example.lessonbike.Tool.CacheDataManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

//设置界面
public class SetUpActivity extends AppCompatActivity {
    private RelativeLayout rl_setup_member, rl_setup_clearcache, rl_setup_about, rl_setup_help;
    /**
     * User id sent as userId on logout; "0" when nothing usable is stored.
     */
    private String id;
    /**
     * Sent in the token header; an empty string when no token is stored.
     */
    private String token;
    private Button bt_set_up_outuser;
    private ImageView iv_fanhui;
    private TextView tv_cache;
    /**
     * Text returned by CacheDataManager.getTotalCacheSize; it is assigned only when that call does
     * not throw.
     */
    private String cacheAllSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up);
        ActivityCollector.addActivity(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // "logInfo" holds the id and token that the logout paths below
        // clear.
        SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
        id = sp.getString("id", "");
        // A missing key reads back as "" through the default, so both a missing id and an id
        // blanked by a logout end up as "0".
        if (id.equals("")) {
            id = "0";
        }
        token = sp.getString("token", "");

        // Order matters: initView dereferences the view fields, and they stay null until setView
        // assigns them.
        setView();
        initView();
    }

    private void initView() {
        // Any exception from the size lookup is printed and passed over, which leaves tv_cache
        // with its layout text; the listeners below are still attached.
        try {
            cacheAllSize = CacheDataManager.getTotalCacheSize(SetUpActivity.this);
            tv_cache.setText(cacheAllSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        rl_setup_member.setOnClickListener(new View.OnClickListener() {  //会员管理
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SetUpActivity.this, MemberManagementActivity.class);
                startActivity(intent);
            }
        });
        rl_setup_clearcache.setOnClickListener(new View.OnClickListener() {  //清理缓存
            @Override
            public void onClick(View view) {
                CacheDataManager.clearAllCache(SetUpActivity.this);
                // The label is set to a fixed "0.0M" instead of measuring the cache again after
                // clearing.
                tv_cache.setText("0.0M");
                Toast.makeText(SetUpActivity.this, "清理缓存成功", Toast.LENGTH_SHORT).show();
            }
        });
        rl_setup_about.setOnClickListener(new View.OnClickListener() {  //关于我们
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SetUpActivity.this, ImportantClauseActivity.class);
                startActivity(intent);
            }
        });
        rl_setup_help.setOnClickListener(new View.OnClickListener() {  //帮助与反馈
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SetUpActivity.this, HelpFeedbackActivity.class);
                startActivity(intent);
            }
        });
        bt_set_up_outuser.setOnClickListener(new View.OnClickListener() {  //退出登录
            @Override
            public void onClick(View view) {
                //请求后台接口退出登录
                OkHttpUtils.post()
                        .url(ServerApi.logout)
                        .addParams("userId", id)
                        .addHeader("token", token)
                        .build()
                        .execute(new StringCallback() {
                            private String message;
                            // Holds the statusCode string from the reply; it stays null if the
                            // body is not JSON or lacks that key, and then neither branch below
                            // runs.
                            private String code;

                            // A failed request leaves everything as it was: the credentials stay
                            // stored, the screen stays open and no message is shown.
                            @Override
                            public void onError(Call call, Exception e, int id) {

                            }

                            @Override
                            public void onResponse(String response, int id) {
                                try {
                                    // The body is parsed once for each key; if statusCode is
                                    // missing, getString throws before message is read.
                                    code = new JSONObject(response).getString("statusCode");
                                    message = new JSONObject(response).getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The literal is compared against code, so a null code just fails
                                // the test instead of throwing.
                                if ("200".equals(code)) {
                                    //清除本地登录信息
                                    SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
                                    // Both keys are set to empty strings rather than removed;
                                    // onCreate here and in the other screens then reads the id as
                                    // "0".
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString("id", "");
                                    editor.putString("token", "");
                                    Toast.makeText(SetUpActivity.this, "已退出登录", Toast.LENGTH_SHORT).show();
                                    // commit writes synchronously, so the blanked values are
                                    // stored before the activities are finished and the login
                                    // screen opens.
                                    editor.commit();

                                    //清除所有Activity，退至登录界面
                                    ActivityCollector.finishAll();
                                    Intent intent = new Intent(SetUpActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                } else if ("403".equals(code)) {
                                    // On 403 the login screen opens first and the credentials are
                                    // blanked afterwards; unlike the 200 branch, finishAll is not
                                    // called and this screen is not finished.
                                    Intent it = new Intent(SetUpActivity.this, LoginActivity.class);
                                    startActivity(it);
                                    SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString("id", "");
                                    editor.putString("token", "");
                                    editor.commit();
                                }
                            }
                        });
            }
        });
        iv_fanhui.setOnClickListener(new View.OnClickListener() {     //返回
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Each view is looked up once; this must run after setContentView, or findViewById finds
     * nothing.
     */
    private void setView() {
        rl_setup_member = findViewById(R.id.rl_setup_member);
        rl_setup_clearcache = findViewById(R.id.rl_setup_clearcache);
        rl_setup_about = findViewById(R.id.rl_setup_about);
        rl_setup_help = findViewById(R.id.rl_setup_help);
        iv_fanhui = findViewById(R.id.iv_fanhui);
        bt_set_up_outuser = findViewById(R.id.bt_set_up_outuser);
        tv_cache = findViewById(R.id.tv_cache);
    }
}
