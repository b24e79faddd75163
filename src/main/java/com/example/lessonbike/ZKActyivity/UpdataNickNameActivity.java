/*
 * Edits the user's nickname. onCreate loads the id and token from "logInfo", setView binds the
 * views, and the confirm button posts the field's text as nickName to ServerApi.updateName. The
 * loading overlay shown on tap is hidden in each callback branch separately. A 200 reply shows the
 * server message and closes the screen, 403 opens LoginActivity and blanks the stored credentials,
 * and anything else shows the message or the network-error text.
 */
package com.example.lessonbike.ZKActyivity;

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

//修改用户名
public class UpdataNickNameActivity extends AppCompatActivity {
    private ImageView iv_fanhui;
    private Button bt_updata_username;
    private EditText et_update_name;
    private String id;
    private String token;
    /**
     * Spinner that sits with loading_rl; both are shown on a tap and hidden again by every
     * callback path.
     */
    private AVLoadingIndicatorView avi;            //加载中
    private RelativeLayout loading_rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updata_nick_name);
        ActivityCollector.addActivity(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // An empty stored id becomes "0", so userId is never blank.
        SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
        id = sp.getString("id", "");
        if (id.equals("")) {
            id = "0";
        }
        token = sp.getString("token", "");
        setView();
        initView();
    }

    //点击事件
    private void initView() {
        bt_updata_username.setOnClickListener(new View.OnClickListener() {        //确定修改用户名
            @Override
            public void onClick(View view) {
                // The spinner is shown and made visible together with its container before the
                // request starts.
                avi.show();
                avi.setVisibility(View.VISIBLE);
                // The field's text is read at the moment of the tap and is sent without trimming
                // or checks, so an empty field posts an empty nickName.
                loading_rl.setVisibility(View.VISIBLE);
                //修改用户名接口
                OkHttpUtils.post()
                        .url(ServerApi.updateName)
                        .addParams("userId", id)
                        .addParams("nickName", et_update_name.getText().toString())
                        .addHeader("token", token)
                        .build()
                        .execute(new StringCallback() {
                            // Fallback text; it keeps this value when the body has no readable
                            // message key.
                            private String message = getString(R.string.network_error);
                            private String code;

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // onError shows the network_error resource directly and does not
                                // read the message field.
                                avi.hide();
                                loading_rl.setVisibility(View.GONE);
                                Toast.makeText(UpdataNickNameActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                // The raw body is logged before parsing, so a failing reply can be
                                // inspected in logcat.
                                Log.d("aaaaaa", response);
                                try {
                                    // If parsing fails, code stays null and the else branch
                                    // shows message's default, the network error.
                                    code = new JSONObject(response).getString("statusCode");
                                    message = new JSONObject(response).getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Each branch hides the overlay on its own, so a new branch must
                                // do the same or the overlay stays on screen.
                                if ("200".equals(code)) {
                                    avi.hide();
                                    loading_rl.setVisibility(View.GONE);
                                    Toast.makeText(UpdataNickNameActivity.this, message, Toast.LENGTH_SHORT).show();
                                    // The screen closes without setResult or extras, so the new
                                    // name is not handed back to the screen that opened it.
                                    finish();
                                } else if ("403".equals(code)) {
                                    // On 403 the overlay is hidden, the login screen opens and the
                                    // stored id and token are cleared.
                                    avi.hide();
                                    loading_rl.setVisibility(View.GONE);
                                    Intent it = new Intent(UpdataNickNameActivity.this, LoginActivity.class);
                                    startActivity(it);
                                    SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString("id", "");
                                    editor.putString("token", "");
                                    // commit writes synchronously, so the blanked credentials are
                                    // stored before this callback returns.
                                    editor.commit();
                                } else {
                                    avi.hide();
                                    loading_rl.setVisibility(View.GONE);
                                    Toast.makeText(UpdataNickNameActivity.this, message, Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
            }
        });
        iv_fanhui.setOnClickListener(new View.OnClickListener() {                //返回上一个页面
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    //获取控件
    private void setView() {
        // Views are bound here and then used by initView, which is why onCreate calls setView
        // first.
        iv_fanhui = findViewById(R.id.iv_fanhui);
        bt_updata_username = findViewById(R.id.bt_updata_username);
        et_update_name = findViewById(R.id.et_update_name);
        loading_rl = findViewById(R.id.loading_rl);
        avi = findViewById(R.id.avi);
    }
}
