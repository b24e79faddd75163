/*
 * Edits the user's self-introduction in a multi-line field. onCreate loads the id and token from
 * "logInfo", setView binds the views and makes the field multi-line, and the submit button posts
 * the text as introduction to ServerApi.updateIntroduction. The loading overlay shown on tap is
 * hidden in each callback branch separately. A 200 reply shows the server message and closes the
 * screen, 403 opens LoginActivity and blanks the stored credentials, and anything else shows a
 * toast.
 */
package com.example.lessonbike.ZKActyivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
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

//修改简介
public class UpdateIntroductionActivity extends AppCompatActivity {
    private ImageView iv_fanhui;
    private EditText et_update_introduction;
    private Button bt_updata_introducation;
    private String id;
    private String token;
    private AVLoadingIndicatorView avi;            //加载中
    private RelativeLayout loading_rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout resource name differs from the class name, so editing this screen means
        // editing activity_introduction_to_edit.
        setContentView(R.layout.activity_introduction_to_edit);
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

    private void initView() {
        bt_updata_introducation.setOnClickListener(new View.OnClickListener() {    //提交修改
            @Override
            public void onClick(View view) {
                // The spinner and its container are shown before the request; every onError and
                // onResponse branch hides both again.
                avi.show();
                avi.setVisibility(View.VISIBLE);
                loading_rl.setVisibility(View.VISIBLE);
                //请求服务器接口，修改简介
                OkHttpUtils.post()
                        .url(ServerApi.updateIntroduction)
                        .addParams("userId", id)
                        .addParams("introduction", et_update_introduction.getText().toString())
                        .addHeader("token", token)
                        .build()
                        .execute(new StringCallback() {
                            // Fallback text; it keeps this value if the body lacks a readable
                            // message key, and the else branch below then shows it.
                            private String message = getString(R.string.network_error);
                            private String code;

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // A failed request hides the overlay and shows the network_error
                                // resource, so the user can edit and submit again.
                                avi.hide();
                                loading_rl.setVisibility(View.GONE);
                                Toast.makeText(UpdateIntroductionActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                try {
                                    // If parsing fails, code stays null and the else branch
                                    // shows message's default, the network error.
                                    code = new JSONObject(response).getString("statusCode");
                                    // Parsing uses a second JSONObject; when statusCode is
                                    // missing, the exception skips this line and code stays null.
                                    message = new JSONObject(response).getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // A reply is a success only if statusCode is the string "200"; a
                                // numeric value is read back by getString as the same text.
                                if ("200".equals(code)) {
                                    avi.hide();
                                    loading_rl.setVisibility(View.GONE);
                                    Toast.makeText(UpdateIntroductionActivity.this, message, Toast.LENGTH_SHORT).show();
                                    // The screen closes after the toast, and no result is set for
                                    // the screen that opened it.
                                    finish();
                                } else if ("403".equals(code)) {
                                    // On 403 the overlay is hidden, the login screen opens and the
                                    // stored id and token are cleared.
                                    avi.hide();
                                    loading_rl.setVisibility(View.GONE);
                                    Intent it = new Intent(UpdateIntroductionActivity.this, LoginActivity.class);
                                    startActivity(it);
                                    SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString("id", "");
                                    editor.putString("token", "");
                                    // commit writes synchronously, so the blanked values are
                                    // stored before the callback returns.
                                    editor.commit();
                                } else {
                                    // Covers every code other than 200 and 403, as well as
                                    // unparsable bodies, where message still holds the
                                    // network-error default.
                                    avi.hide();
                                    loading_rl.setVisibility(View.GONE);
                                    Toast.makeText(UpdateIntroductionActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });
        iv_fanhui.setOnClickListener(new View.OnClickListener() {               //返回
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Binds the views used by initView; onCreate must call this first.
     */
    private void setView() {
        iv_fanhui = findViewById(R.id.iv_fanhui);
        et_update_introduction = findViewById(R.id.et_update_introduction);
        bt_updata_introducation = findViewById(R.id.bt_updata_introducation);
        loading_rl = findViewById(R.id.loading_rl);
        avi = findViewById(R.id.avi);
        // setInputType replaces the field's whole input type with the multi-line flag alone, and
        // setSingleLine(false) then lets the text span several lines, so line breaks are sent as
        // part of introduction.
        et_update_introduction.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        et_update_introduction.setSingleLine(false);
    }
}
