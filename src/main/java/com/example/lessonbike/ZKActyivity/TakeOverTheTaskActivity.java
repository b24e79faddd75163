/*
 * Lets a user claim a demand item whose id arrives in the launching intent's "id" extra. Tapping
 * submit shows a loading overlay, and GetReceive posts userId and that item id, with the token as
 * a header, to ServerApi.receive. Both callbacks hide the overlay before they act on the result. A
 * 200 reply closes the screen with the server message, 403 opens LoginActivity and blanks the
 * stored credentials, and every other outcome shows a toast.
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

//资料补充（认领任务）    接取需求单
public class TakeOverTheTaskActivity extends AppCompatActivity {
    private ImageView iv_fanhui;
    private Button bt_help_submit;
    private EditText et_help_phone, et_help_qq, et_help_email;
    private String id;
    private String token;
    /**
     * Item id read from the intent extra; null if the launcher did not supply it.
     */
    private String xuqiuid;
    /**
     * Container shown together with avi while a request is pending; each callback hides both.
     */
    private RelativeLayout loading_rl;
    private AVLoadingIndicatorView avi;            //加载中

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_over_the_task);
        ActivityCollector.addActivity(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // An empty stored id is replaced by "0", so userId is never blank.
        SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
        id = sp.getString("id", "");
        if (id.equals("")) {
            id = "0";
        }
        token = sp.getString("token", "");
        //获取Intent里传过来的数据
        Intent intent = getIntent();
        // The extra named "id" is the demand item's id, which is separate from the user id read
        // from preferences above.
        xuqiuid = intent.getStringExtra("id");
        setView();
        initView();
    }

    private void initView() {
        bt_help_submit.setOnClickListener(new View.OnClickListener() {   //提交
            @Override
            public void onClick(View v) {
                // The overlay is shown before the request starts and stays up until a callback
                // hides it; the button is not disabled, so each tap sends another request.
                loading_rl.setVisibility(View.VISIBLE);
                avi.show();
                GetReceive();
            }
        });
        iv_fanhui.setOnClickListener(new View.OnClickListener() {         //返回
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //加载控件引用
    private void setView() {
        loading_rl = findViewById(R.id.loading_rl);
        avi = findViewById(R.id.avi);
        iv_fanhui = findViewById(R.id.iv_fanhui);
        et_help_phone = findViewById(R.id.et_help_phone);
        et_help_qq = findViewById(R.id.et_help_qq);
        et_help_email = findViewById(R.id.et_help_email);
        bt_help_submit = findViewById(R.id.bt_help_submit);
    }

    //接口请求数据接取需求单
    private void GetReceive() {
        // The token travels as a header, and userId plus the item id as form parameters.
        OkHttpUtils.post()
                .url(ServerApi.receive)
                .addHeader("token", token)
                .addParams("userId", id)
                .addParams("id", xuqiuid)
                .build()
                .execute(new StringCallback() {
                    // Default text; it is replaced only when the reply body contains a readable
                    // message key.
                    private String message = getString(R.string.network_error);
                    private String code;

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        Toast.makeText(TakeOverTheTaskActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // If parsing fails, code stays null and the else branch shows the
                            // default message, the network error.
                            code = new JSONObject(response).getString("statusCode");
                            message = new JSONObject(response).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                        // The overlay is hidden before the branches, so every parsed or unparsable
                        // reply removes it.
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        if ("200".equals(code)) {
                            //接单成功,关闭界面
                            finish();
                            // finish only asks for the screen to close, so this toast still shows
                            // through the finishing activity's context.
                            Toast.makeText(TakeOverTheTaskActivity.this, message, Toast.LENGTH_SHORT).show();
                        } else if ("510".equals(code)) {
                            // A 510 reply shows the server message, the same as the final else
                            // branch.
                            Toast.makeText(TakeOverTheTaskActivity.this, message, Toast.LENGTH_SHORT).show();
                        } else if ("403".equals(code)) {
                            // The login screen opens and the id and token are blanked, but this
                            // screen is not finished.
                            Intent it = new Intent(TakeOverTheTaskActivity.this, LoginActivity.class);
                            startActivity(it);
                            SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("id", "");
                            editor.putString("token", "");
                            editor.commit();
                        } else {
                            Toast.makeText(TakeOverTheTaskActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
