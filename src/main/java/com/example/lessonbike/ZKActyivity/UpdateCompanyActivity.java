/*
 * Edits the user's company name. onCreate loads the id and token from "logInfo", setView binds the
 * views, and the submit button posts the field text as company to ServerApi.updateCompany while a
 * loading overlay covers the screen. Both callbacks remove the overlay. A 200 reply then shows the
 * server message and closes the screen, 403 opens LoginActivity and blanks the stored credentials,
 * and other replies show a toast.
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

//修改公司
public class UpdateCompanyActivity extends AppCompatActivity {
    private ImageView iv_fanhui;
    private EditText et_update_company;
    private Button bt_update_company;
    private AVLoadingIndicatorView avi;            //加载中
    /**
     * Overlay container shown on submit; avi is the spinner drawn together with it.
     */
    private RelativeLayout loading_rl;
    private String id;
    /**
     * Sent in the token header; empty when no token is stored.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_company);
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
        bt_update_company.setOnClickListener(new View.OnClickListener() {   //提交修改
            @Override
            public void onClick(View view) {
                avi.show();
                avi.setVisibility(View.VISIBLE);
                // Spinner and container become visible before the request, and stay up until a
                // callback hides them.
                loading_rl.setVisibility(View.VISIBLE);
                //修改公司接口
                OkHttpUtils.post()
                        .url(ServerApi.updateCompany)
                        .addParams("userId", id)
                        .addParams("company", et_update_company.getText().toString())
                        .addHeader("token", token)
                        .build()
                        .execute(new StringCallback() {
                            // Default text for replies whose body has no readable message key.
                            private String message = getString(R.string.network_error);
                            private String code;

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // A transport failure hides the overlay and shows the
                                // network_error resource rather than the message field.
                                avi.hide();
                                loading_rl.setVisibility(View.GONE);
                                Toast.makeText(UpdateCompanyActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                try {
                                    // If parsing fails, code stays null and the else branch
                                    // shows message's default, the network error.
                                    code = new JSONObject(response).getString("statusCode");
                                    // Parsed from a second JSONObject; if statusCode is missing,
                                    // this line never runs.
                                    message = new JSONObject(response).getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Hidden once before branching, so every parsed or unparsable
                                // reply removes the overlay.
                                avi.hide();
                                loading_rl.setVisibility(View.GONE);
                                if ("200".equals(code)) {
                                    Toast.makeText(UpdateCompanyActivity.this, message, Toast.LENGTH_SHORT).show();
                                    // The screen closes right after the toast, and no result is
                                    // set for the screen that opened it.
                                    finish();
                                } else if ("403".equals(code)) {
                                    // A 403 opens the login screen and blanks the id and token;
                                    // this screen stays open behind it.
                                    Intent it = new Intent(UpdateCompanyActivity.this, LoginActivity.class);
                                    startActivity(it);
                                    SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString("id", "");
                                    editor.putString("token", "");
                                    editor.commit();
                                } else {
                                    Toast.makeText(UpdateCompanyActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });
        iv_fanhui.setOnClickListener(new View.OnClickListener() {          //返回
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    //获取控件
    private void setView() {
        // Binds every view that initView uses; onCreate calls this first so those fields are not
        // null.
        loading_rl = findViewById(R.id.loading_rl);
        avi = findViewById(R.id.avi);
        iv_fanhui = findViewById(R.id.iv_fanhui);
        et_update_company = findViewById(R.id.et_update_company);
        bt_update_company = findViewById(R.id.bt_update_company);
    }
}
