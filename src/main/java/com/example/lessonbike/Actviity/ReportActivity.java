/*
 * Lets a signed-in user send a written report about the record whose employInfoId arrives in the
 * launching Intent. The user id and token come from the "logInfo" preferences. They are read in
 * onCreate and read again in onStart each time the screen becomes visible. Tapping submit runs
 * report(), which posts the text with the token as a header. Depending on the statusCode in the
 * JSON reply, it then closes the screen, sends the user to LoginActivity after clearing the saved
 * id and token, or shows the server's message.
 */
package com.example.lessonbike.Actviity;

import android.content.Context;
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
import com.example.lessonbike.ZKActyivity.LoginActivity;
import com.wang.avi.AVLoadingIndicatorView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends AppCompatActivity {

    private EditText id_et_content;
    private Button bt_tijiao;
    private ImageView iv_fanhui;
    /**
     * Sent as userId. onStart replaces an empty saved id with "0", and onStart runs after
     * onCreate, so a request made with no saved id carries "0".
     */
    private String id;
    private String token;
    private String employInfoId;
    private RelativeLayout loading_rl;
    private AVLoadingIndicatorView avi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        SharedPreferences sp = getSharedPreferences("logInfo", Context.MODE_PRIVATE);
        id = sp.getString("id", "");
        token = sp.getString("token", "");
        Intent intent = getIntent();
        // Can be null when the Intent has no such extra; it is passed as is to the employInfoId
        // parameter.
        employInfoId = intent.getStringExtra("employInfoId");
        setView();
    }



    public void onStart() {
        super.onStart();
        // Reads the credentials again on every return to the screen, so a login done in another
        // activity, or the clearing after a 403, is seen before the next submit.
        SharedPreferences sp = getSharedPreferences("logInfo", Context.MODE_PRIVATE);
        id = sp.getString("id", "");
        if(id.equals("")){
            id = "0";
        }
        token = sp.getString("token", "");
    }

    private void setView() {
        //加载时显示的动画
        loading_rl = findViewById(R.id.loading_rl);
        avi = findViewById(R.id.avi);
        bt_tijiao = findViewById(R.id.bt_tijiao);
        id_et_content = findViewById(R.id.id_et_content);
        iv_fanhui = findViewById(R.id.iv_fanhui);
        iv_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bt_tijiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report();
            }
        });
    }

    //提交举报
    private void report() {
        // Only a box that is exactly empty is rejected; text made only of spaces is still sent.
        if(id_et_content.getText().toString().equals("")){
            Toast.makeText(ReportActivity.this,"请输入举报内容",Toast.LENGTH_SHORT).show();
            return;
        }
        // The loading overlay stays up until onResponse or onError hides it.
        loading_rl.setVisibility(View.VISIBLE);
        avi.show();
        OkHttpUtils
                .post()
                .url(ServerApi.report)
                .addHeader("token",token)
                .addParams("userId", id)
                .addParams("employInfoId", employInfoId)
                .addParams("reason", id_et_content.getText().toString())
                .build()
                .execute(new StringCallback() {

                    private String code;
                    // Starts as the network-error text, so a reply whose JSON cannot be parsed
                    // still shows that text in the final else branch.
                    private String message = getString(R.string.network_error);

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        Toast.makeText(ReportActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // Both values come from separate parses of the same string. If
                            // statusCode is missing, the JSONException leaves code null and the
                            // reply falls through to the else branch. If only message is missing,
                            // message keeps its default.
                            code = new JSONObject(response).getString("statusCode");
                            message = new JSONObject(response).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The overlay is hidden before the branches, so every reply that arrives
                        // clears it, whatever its status.
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        if ("200".equals(code)) {
                            Toast.makeText(ReportActivity.this, message, Toast.LENGTH_SHORT).show();
                            finish();
                        }else if("403".equals(code)){
                            Intent it = new Intent(ReportActivity.this, LoginActivity.class);
                            startActivity(it);

                            SharedPreferences sharedPreferences = getSharedPreferences("logInfo", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("id","");
                            editor.putString("token","");
                            editor.commit();

                        }else {
                            Toast.makeText(ReportActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }

                });
    }
}
