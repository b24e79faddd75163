/*
 * Collects a phone number, QQ and email for a project sign-up, asks the user to confirm the cost,
 * then posts the sign-up to the server. onCreate reads the stored user id and token and the extras
 * id11, num and type, and setView wires the buttons. Submitting needs a non-empty phone number,
 * then DialogTipsBox shows the cost from num and its confirm button calls joi1n. The reply's
 * statusCode decides the outcome: 200 shows a toast and closes, 403 sends the user to login and
 * clears the credentials, 503 opens the recharge dialog DialogTipsBox2, and any other code shows
 * the server message.
 */
package com.example.lessonbike.Actviity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.lessonbike.R;
import com.example.lessonbike.ServerApi;
import com.example.lessonbike.ZKActyivity.LoginActivity;
import com.example.lessonbike.ZKActyivity.MyMushroomCoinActivity;
import com.wang.avi.AVLoadingIndicatorView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectRegistrationActivity extends AppCompatActivity {

    /**
     * userid comes from onCreate and is sent as "userId"; token is read again in onStart, which
     * runs after onCreate, so the header uses that value.
     */
    private String userid,token,id11,id,URL,num,type;
    private Button bt_lijifabu;
    private EditText et_phone,et_qq,et_email;
    private ImageView iv_fanhui;
    private RelativeLayout rl_dialog_queding;
    private TextView tv_tishi;
    private RelativeLayout rl_dialog_quxiao;
    private RelativeLayout loading_rl;
    private AVLoadingIndicatorView avi;
    private RelativeLayout rl_dialog_queding1;
    private RelativeLayout rl_dialog_quxiao1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_registration);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
        userid = sp.getString("id", "");
        token = sp.getString("token", "");
        Intent intent = getIntent();
        // id11 is sent as the request's "id", and num is only shown in the confirmation text.
        id11 = intent.getStringExtra("id11");
        num = intent.getStringExtra("num");
        type = intent.getStringExtra("type");
        setView();
    }
    /**
     * Offers a recharge screen; the confirm button opens MyMushroomCoinActivity and the cancel
     * button dismisses the dialog.
     */
    private void DialogTipsBox2() {
        final Dialog dialog = new Dialog(this, R.style.login_dialog_style);
        // 2.设置布局
        View layout = View.inflate(this, R.layout.item_chongzhi, null);
        dialog.setContentView(layout);
        rl_dialog_queding1 = layout.findViewById(R.id.rl_dialog_queding);
        rl_dialog_quxiao1= layout.findViewById(R.id.rl_dialog_quxiao);

        rl_dialog_queding1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProjectRegistrationActivity.this,MyMushroomCoinActivity.class);
                startActivity(intent);
            }
        });

        rl_dialog_quxiao1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences sp1 = getSharedPreferences("logInfo", MODE_PRIVATE);
        // id is "0" when no user is stored, the same convention the list screen uses.
        id = sp1.getString("id", "");
        if (id.equals("")){
            id = "0";
        }
        token = sp1.getString("token", "");
    }
    /**
     * Shows the cost text built from num; only the confirm button starts the request.
     */
    private void DialogTipsBox() {
        final Dialog dialog = new Dialog(this, R.style.login_dialog_style);
        // 2.设置布局
        View layout = View.inflate(this, R.layout.dialog_ts, null);
        dialog.setContentView(layout);
        rl_dialog_queding = layout.findViewById(R.id.rl_dialog_queding);
        rl_dialog_quxiao= layout.findViewById(R.id.rl_dialog_quxiao);
        tv_tishi= layout.findViewById(R.id.tv_tishi);
        tv_tishi.setText("您将支付"+num+"小蘑菇进行报名");
        rl_dialog_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading overlay appears before the request starts and is hidden in
                // onResponse or onError.
                loading_rl.setVisibility(View.VISIBLE);
                avi.show();
                joi1n();
                dialog.dismiss();

            }
        });

        rl_dialog_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    private void setView() {
        loading_rl = findViewById(R.id.loading_rl);
        avi = findViewById(R.id.avi);


        iv_fanhui = findViewById(R.id.iv_fanhui);
        et_phone =findViewById(R.id.et_phone);
        et_qq =findViewById(R.id.et_qq);
        et_email = findViewById(R.id.et_email);
        bt_lijifabu = findViewById(R.id.bt_lijifabu);
        bt_lijifabu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the phone number is checked, so QQ and email go to the server as empty
                // strings when left blank.
                if (et_phone.getText().toString().equals("")){
                    Toast.makeText(ProjectRegistrationActivity.this,"请输入手机号",Toast.LENGTH_SHORT).show();
                }else {
                    DialogTipsBox();
                }

            }
        });
        iv_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Posts the sign-up with the token as a header and the user id, the id11 extra and the three
     * contact fields as form parameters.
     */
    private void joi1n() {
        URL = ServerApi.join;

        OkHttpUtils.post()
                .url(URL)
                .addHeader("token",token)
                .addParams("userId",userid)
                .addParams("id",id11)
                .addParams("tel",et_phone.getText().toString())
                .addParams("qq",et_qq.getText().toString())
                .addParams("email",et_email.getText().toString())
                .build()
                .execute(new StringCallback() {
                    // Starts as the network-error text and takes the server's "message" once the
                    // JSON parses.
                    private String message = getString(R.string.network_error);
                    private String code;

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        Toast.makeText(ProjectRegistrationActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // If parsing fails, code stays null and the final else shows the
                            // default message.
                            code = new JSONObject(response).getString("statusCode");
                            message = new JSONObject(response).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        if ("200".equals(code)) {
                            Toast.makeText(ProjectRegistrationActivity.this, message, Toast.LENGTH_SHORT).show();
                            // On success the toast shows the server message and the screen closes,
                            // back to whatever opened it.
                            finish();

                        } else if ("403".equals(code)){
                            // Blanks id and token so other screens read the user as logged out
                            // after they return to onStart.
                            Intent it = new Intent(ProjectRegistrationActivity.this, LoginActivity.class);
                            startActivity(it);
                            SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("id", "");
                            editor.putString("token", "");
                            editor.commit();
                        }else if ("503".equals(code)){
                           // 503 opens the recharge dialog instead of a toast.
                           DialogTipsBox2();
                        }else{
                            Toast.makeText(ProjectRegistrationActivity.this, message, Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }
}
