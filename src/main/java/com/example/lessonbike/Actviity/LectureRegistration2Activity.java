/*
 * Collects a registration for a lecture (a required phone number plus optional QQ and email), asks
 * the user to confirm paying the amount passed in as "num", then posts the form with the stored
 * login token. The user id and token come from the "logInfo" preferences, and the lecture id and
 * amount come from the launching intent. The submit button opens a confirm dialog. Confirming
 * shows a loading overlay and sends the request, and the reply's statusCode decides whether to
 * finish, send the user to log in, offer a top-up dialog or just show the server message.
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

public class LectureRegistration2Activity extends AppCompatActivity {

    private ImageView iv_fanhui;
    private String lectureId;
    /**
     * id is re-read in onStart with "0" as the fallback for an empty value, while userid is read
     * once in onCreate and is the value the request sends as userId.
     */
    private String id, token, userid;
    private String num, type;
    private EditText et_phone, et_qq, et_email;
    private Button bt_lijifabu;

    private RelativeLayout loading_rl;
    private AVLoadingIndicatorView avi;
    private TextView tv_tishi;
    private RelativeLayout rl_dialog_quxiao, rl_dialog_queding;
    private RelativeLayout rl_dialog_quxiao1, rl_dialog_queding1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lecture_registration2);

        // The light-status-bar flag exists only from API 23 (M), so older devices keep the default
        // status bar icons.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // The same "logInfo" store is cleared when the server answers 403.
        SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
        userid = sp.getString("id", "");

        token = sp.getString("token", "");
        Intent intent = getIntent();
        // getStringExtra gives null for a missing key, so a missing "num" would make the confirm
        // text read "null".
        lectureId = intent.getStringExtra("id111");
        num = intent.getStringExtra("num");
        type = intent.getStringExtra("type");

        setView();
    }

    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
        id = sp.getString("id", "");
        // The token is read again on every onStart, so a login done in another screen is picked up
        // when the user returns here.
        if (id.equals("")) {
            id = "0";
        }

        token = sp.getString("token", "");
    }

    /**
     * Shown when the server answers 503. Confirm opens the coin screen without dismissing this
     * dialog, so it is still showing on return; only cancel dismisses it.
     */
    private void DialogTipsBox2() {
        final Dialog dialog = new Dialog(this, R.style.login_dialog_style);
        View layout = View.inflate(this, R.layout.item_chongzhi, null);
        dialog.setContentView(layout);
        rl_dialog_queding1 = layout.findViewById(R.id.rl_dialog_queding);
        rl_dialog_quxiao1 = layout.findViewById(R.id.rl_dialog_quxiao);

        rl_dialog_queding1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LectureRegistration2Activity.this, MyMushroomCoinActivity.class);
                startActivity(intent);
            }
        });
        rl_dialog_quxiao1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void setView() {
        loading_rl = this.findViewById(R.id.loading_rl);
        avi = this.findViewById(R.id.avi);
        iv_fanhui = this.findViewById(R.id.iv_fanhui);
        et_phone = this.findViewById(R.id.et_phone);
        et_qq = this.findViewById(R.id.et_qq);
        et_email = this.findViewById(R.id.et_email);
        bt_lijifabu = this.findViewById(R.id.bt_lijifabu);
        bt_lijifabu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the phone field is required, and whitespace counts as filled. QQ and email
                // are sent even when empty.
                if (et_phone.getText().toString().equals("")) {
                    Toast.makeText(LectureRegistration2Activity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else {
                    DialogTipsBox();
                }
            }
        });

        iv_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LectureRegistration2Activity.this.finish();
            }
        });
    }

    private void DialogTipsBox() {
        final Dialog dialog = new Dialog(this, R.style.login_dialog_style);
        View layout = View.inflate(this, R.layout.dialog_ts, null);
        dialog.setContentView(layout);
        rl_dialog_queding = layout.findViewById(R.id.rl_dialog_queding);
        rl_dialog_quxiao = layout.findViewById(R.id.rl_dialog_quxiao);
        tv_tishi = layout.findViewById(R.id.tv_tishi);
        // num is placed into the text as given, for example "5" gives "您将支付5小蘑菇进行报名".
        tv_tishi.setText("您将支付" + num + "小蘑菇进行报名");

        rl_dialog_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading overlay is shown before the request starts and is hidden again in
                // onResponse or onError.
                loading_rl.setVisibility(View.VISIBLE);
                avi.show();
                // The request is only queued here, so the dialog closes at once while the overlay
                // stays up until a callback hides it.
                submitRegistration();
                dialog.dismiss();
            }
        });
        rl_dialog_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void submitRegistration() {

        // The token goes as a header and the form fields as POST parameters, all read from the
        // views at the moment of sending.
        OkHttpUtils.post().url(ServerApi.jiagjoin)
                .addHeader("token", token)
                .addParams("userId",userid)
                .addParams("id", lectureId)
                .addParams("tel", et_phone.getText().toString())
                .addParams("qq", et_qq.getText().toString())
                .addParams("email", et_email.getText().toString())
                .build()
                .execute(new StringCallback() {
                    // A new callback is created for each submit, so code starts as null and message
                    // as the network error every time.
                    private String code;
                    private String message = getString(R.string.network_error);

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        Toast.makeText(LectureRegistration2Activity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // The two keys are read in order. If the body is not JSON, code stays
                            // null and the else branch shows the network-error text. If statusCode
                            // parses but message is missing, code is set and message keeps the
                            // network-error text.
                            code = new JSONObject(response).getString("statusCode");
                            message = new JSONObject(response).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The overlay is hidden before the branches, so it clears for every
                        // status, known or not.
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        // The constant goes first so a null code falls through to the else branch
                        // instead of throwing.
                        if ("200".equals(code)) {
                            Toast.makeText(LectureRegistration2Activity.this, message, Toast.LENGTH_SHORT).show();
                            LectureRegistration2Activity.this.finish();
                        } else if ("403".equals(code)) {
                            // On 403 this activity stays open under the login screen. The id and
                            // token are wiped with commit, which writes before returning, so
                            // onStart reads the new values when the user comes back.
                            Intent it = new Intent(LectureRegistration2Activity.this, LoginActivity.class);
                            startActivity(it);

                            SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("id", "");
                            editor.putString("token", "");
                            editor.commit();
                        } else if ("503".equals(code)) {
                            // A 503 leads to the top-up dialog instead of a toast.
                            DialogTipsBox2();
                        } else {
                            // Any other status, or a body that failed to parse, ends here and
                            // shows the message unchanged.
                            Toast.makeText(LectureRegistration2Activity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
