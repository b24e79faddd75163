/*
 * Posts a written evaluation for the item whose id arrives in the launching Intent's "id" extra,
 * along with the saved user id and token. The submit listener shows the loading overlay and calls
 * GetEvaluate. GetEvaluate's callback hides the overlay and branches on statusCode: "200" closes
 * the screen, "403" opens login and blanks the stored credentials, and any other reply shows the
 * server's message. The login data and xuqiuid are read once in onCreate and reused by every
 * submit.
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

////发布评价
public class WriteCommentsActivity extends AppCompatActivity {

    private ImageView iv_fanhui;
    private EditText et_pinglun;
    private Button bt_help_submit;
    private String id;
    private String token;
    private String xuqiuid;
    private RelativeLayout loading_rl;
    private AVLoadingIndicatorView avi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_comments);
        ActivityCollector.addActivity(this);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        //获取登陆信息
        SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
        id = sp.getString("id", "");
        // An empty stored id means no login, so "0" is sent as userId. The token is left as an
        // empty string.
        if(id.equals("")){
            //未登陆
            id = "0";
        }
        token = sp.getString("token","");
        Intent intent = getIntent();  //拿到Intent对象
        // getStringExtra returns null when the launching Intent carries no "id" extra. Whatever
        // value it returns is stored and sent unchanged as the "id" parameter.
        xuqiuid = intent.getStringExtra("id");   //拿到传递过来的需求id
        // setView must run first, because initView attaches listeners to the views it finds.
        setView();
        initView();
    }
    private void initView() {
      //返回
        iv_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
//发送
        bt_help_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overlay goes up before the request is sent. Both callbacks in GetEvaluate
                // take it down again.
                loading_rl.setVisibility(View.VISIBLE);
                avi.show();
                GetEvaluate();
            }
        });

    }

    /**
     * Reads the comment text at call time, so an empty field is posted as an empty string. Each
     * call builds a new callback whose fields start fresh.
     */
    private void GetEvaluate() {
        OkHttpUtils.post()
                .url(ServerApi.evaluate)
                .addHeader("token",token)
                .addParams("userId",id)
                .addParams("id",xuqiuid)
                .addParams("content",et_pinglun.getText().toString()) //内容
                .build()
                .execute(new StringCallback() {
                    // A new callback is built for every submit, so these fields start out anew (code
                    // null, message the network error) for each request.
                    private String code;
                    private String message = getString(R.string.network_error);
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // On a transport failure the overlay is dismissed and a generic error
                        // toast is shown. The screen stays open so the user can retry.
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        Toast.makeText(WriteCommentsActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        // The overlay is hidden before parsing, so it closes even when the body is
                        // not valid JSON.
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        try {
                            // If parsing fails before statusCode is read, code stays null and the
                            // else branch toasts the default network-error text. If only message
                            // is absent, code is kept and the default text is shown instead of a
                            // server message.
                            code = new JSONObject(s).getString("statusCode");
                            message = new JSONObject(s).getString("message");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if("200".equals(code)){
                            Toast.makeText(WriteCommentsActivity.this,message,Toast.LENGTH_SHORT).show();
                            finish();
                        }else if("403".equals(code)){
                            //未登录或token过期
                            Intent it=new Intent(WriteCommentsActivity.this,LoginActivity.class);
                            // For a 403 reply the login screen opens and the saved id and token
                            // are overwritten with empty strings. commit writes synchronously, so
                            // later reads see the cleared values. This activity is not finished.
                            startActivity(it);
                            SharedPreferences.Editor editor=getSharedPreferences("logInfo",MODE_PRIVATE).edit();
                            editor.putString("id", "");
                            editor.putString("token","");
                            editor.commit();
                        }else{
                            Toast.makeText(WriteCommentsActivity.this,message,Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    //实例化控件
    private void setView() {
        loading_rl=findViewById(R.id.loading_rl);
        avi = findViewById(R.id.avi);
        iv_fanhui=findViewById(R.id.iv_fanhui);
        et_pinglun=findViewById(R.id.et_pinglun);
        bt_help_submit=findViewById(R.id.bt_help_submit);
    }
}
