/*
 * Runs a withdrawal screen: on creation it reads the stored user id and token, binds the views
 * with 20 preselected and a loading overlay shown, then posts for the fee rate. Only a 200
 * fee-rate reply leads to initView, which shows the first rate and attaches the amount, get-code
 * and submit listeners. The get-code tap checks name and account before posting for a code, and
 * submit checks the code before posting id, amount, account, name and code. The three request
 * callbacks parse statusCode and message the same way, and each 403 reply opens LoginActivity and
 * blanks the stored id and token.
 */
package com.example.lessonbike.ZKActyivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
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
import com.example.lessonbike.Tool.ActivityCollector;
import com.example.lessonbike.Tool.CountDownTimerUtils;
import com.example.lessonbike.ZKBean.GetCodeBean;
import com.example.lessonbike.ZKBean.GetFeeRateBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wang.avi.AVLoadingIndicatorView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWithdrawalActivity extends AppCompatActivity {

    /**
     * Read once in onCreate from the logInfo preferences; id becomes "0" when nothing is stored,
     * while token may stay an empty string and is still sent as a header.
     */
    private String id,token;
    private ImageView fanhui;
    private RelativeLayout loading_rl;
    private AVLoadingIndicatorView avi;
    private Button bt_tixian_20,bt_tixian_50,bt_tixian_100,bt_tixian_sumbmit;
    private EditText et_tixian_zfb,et_tixian_name,et_tixian_yanzhengma;
    private TextView tv_tixian_huoquyanzhengma,tv_tixian_shouxufei;
    /**
     * Filled from a 200 fee-rate reply in GetFeeRate; initView reads only element 0.
     */
    private ArrayList<GetFeeRateBean> GetFeeRateBeanList=new ArrayList<>();
    /**
     * Appended with each bean parsed from a 200 get-code reply, so repeated code requests keep
     * adding entries.
     */
    private ArrayList<GetCodeBean> GetCodeBeanList=new ArrayList<>();
    /**
     * Amount sent as the money parameter; setView sets 20 and the three amount listeners set 20,
     * 50 or 100, so in this class it only ever holds one of those.
     */
    private int jine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_withdrawal);

        ActivityCollector.addActivity(this);
        //判断手机版本是不是在Android6.0或者以上
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            //设置状态栏中字体的颜色为黑色
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // The same logInfo preferences are blanked by each 403 branch below, so a later launch
        // after a 403 falls back to id "0" and an empty token.
        SharedPreferences sp= getSharedPreferences("logInfo", Context.MODE_PRIVATE);
        id=sp.getString("id", "");
        if (id.equals("")){
            id= "0";
        }
        token=sp.getString("token", "");

        // setView must run before GetFeeRate: the fee-rate callbacks hide loading_rl and avi, and
        // initView uses the buttons and text views, all of which are bound only in setView.
        setView();

        GetFeeRate();
    }

    private void initView(){
        // Shows the rate of the first parsed bean as text via String.valueOf; this needs at least
        // one element in GetFeeRateBeanList, which the 200 path fills just before calling
        // initView.
        tv_tixian_shouxufei.setText(String.valueOf(GetFeeRateBeanList.get(0).getData().getRate()));
        bt_tixian_20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each amount listener sets jine and restyles all three buttons: the tapped one
                // gets shape_tixian_bt1 with #ffffff text, the other two get shape_tixian_bt2 with
                // #DE191F, the same styling setView applies for 20.
                jine=20;
                bt_tixian_20.setTextColor(Color.parseColor("#ffffff"));
                bt_tixian_20.setBackgroundResource(R.drawable.shape_tixian_bt1);
                bt_tixian_50.setTextColor(Color.parseColor("#DE191F"));
                bt_tixian_50.setBackgroundResource(R.drawable.shape_tixian_bt2);
                bt_tixian_100.setTextColor(Color.parseColor("#DE191F"));
                bt_tixian_100.setBackgroundResource(R.drawable.shape_tixian_bt2);
            }
        });
        bt_tixian_50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jine=50;
                bt_tixian_20.setTextColor(Color.parseColor("#DE191F"));
                bt_tixian_20.setBackgroundResource(R.drawable.shape_tixian_bt2);
                bt_tixian_50.setTextColor(Color.parseColor("#ffffff"));
                bt_tixian_50.setBackgroundResource(R.drawable.shape_tixian_bt1);
                bt_tixian_100.setTextColor(Color.parseColor("#DE191F"));
                bt_tixian_100.setBackgroundResource(R.drawable.shape_tixian_bt2);
            }
        });
        bt_tixian_100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jine=100;
                bt_tixian_20.setTextColor(Color.parseColor("#DE191F"));
                bt_tixian_20.setBackgroundResource(R.drawable.shape_tixian_bt2);
                bt_tixian_50.setTextColor(Color.parseColor("#DE191F"));
                bt_tixian_50.setBackgroundResource(R.drawable.shape_tixian_bt2);
                bt_tixian_100.setTextColor(Color.parseColor("#ffffff"));
                bt_tixian_100.setBackgroundResource(R.drawable.shape_tixian_bt1);
            }
        });

        bt_tixian_sumbmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty code blocks the request; name and account are sent as typed even
                // if empty, and jine is whatever amount was last selected, 20 if none was tapped.
                if (et_tixian_yanzhengma.getText().toString().equals("")){
                    Toast.makeText(MyWithdrawalActivity.this,"请输入验证码",Toast.LENGTH_SHORT).show();
                }else{
                    OkHttpUtils.post()
                            .url(ServerApi.withdraw)
                            .addHeader("token", token)
                            .addParams("userId",id)
                            .addParams("money", String.valueOf(jine))
                            .addParams("account",et_tixian_zfb.getText().toString())
                            .addParams("name",et_tixian_name.getText().toString())
                            .addParams("code", et_tixian_yanzhengma.getText().toString())
                            .build()
                            .execute(new StringCallback() {
                                private String code;
                                // Defaults to the network_error text so a reply whose JSON lacks
                                // statusCode or message still toasts something; code then stays
                                // null and falls through to the last branch.
                                private String message = getString(R.string.network_error);

                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    Toast.makeText(MyWithdrawalActivity.this,R.string.network_error,Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    try {
                                        // Parses the reply twice, once per field; a JSONException
                                        // is only printed, leaving code and message at their
                                        // previous values.
                                        code=new JSONObject(response).getString("statusCode");
                                        message=new JSONObject(response).getString("message");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    Log.d("tijiao",response);
                                    if ("200".equals(code)){
                                        // On success the screen is finished and the server message
                                        // is toasted.
                                        MyWithdrawalActivity.this.finish();
                                        Toast.makeText(MyWithdrawalActivity.this,message,Toast.LENGTH_SHORT).show();
                                    }else if("403".equals(code)){
                                        //token失效
                                        Intent it = new Intent(MyWithdrawalActivity.this, LoginActivity.class);
                                        startActivity(it);
                                        // Blanks id and token with commit, which writes
                                        // synchronously; this activity itself is not finished in
                                        // this branch.
                                        SharedPreferences.Editor editor= getSharedPreferences("logInfo", Context.MODE_PRIVATE).edit();
                                        editor.putString("id", "");
                                        editor.putString("token","");
                                        editor.commit();
                                        Toast.makeText(MyWithdrawalActivity.this,message,Toast.LENGTH_SHORT).show();
                                    }else{
                                        Toast.makeText(MyWithdrawalActivity.this,message,Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
            }
        });
        tv_tixian_huoquyanzhengma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code request needs a payee name and then an account; the first empty one is
                // reported and stops the request, otherwise GetCode posts and the countdown starts
                // at once without waiting for the reply.
                if (et_tixian_name.getText().toString().equals("")){
                    Toast.makeText(MyWithdrawalActivity.this,"请输入收款人姓名",Toast.LENGTH_SHORT).show();
                }else if (et_tixian_zfb.getText().toString().equals("")){
                    Toast.makeText(MyWithdrawalActivity.this,"请输入账号",Toast.LENGTH_SHORT).show();
                }else {

                    GetCode();
                    // A new CountDownTimerUtils is created on every accepted tap, with the
                    // get-code view, 60000 and 1000.
                    new CountDownTimerUtils(tv_tixian_huoquyanzhengma, 60000, 1000).start();
                }
            }
        });

        // Replaces the back listener set in setView with one of the same behavior.
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyWithdrawalActivity.this.finish();
            }
        });

    }

    /*
    获取验证码
     */
    private void GetCode(){
        // Posts only the user id with the token header; the reply's statusCode and message are
        // read as in the withdraw callback.
        OkHttpUtils.post()
                .url(ServerApi.getCode)
                .addHeader("token", token)
                .addParams("userId",id)
                .build()
                .execute(new StringCallback() {
                    private String code;
                    private String message = getString(R.string.network_error);

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(MyWithdrawalActivity.this,R.string.network_error,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            code=new JSONObject(response).getString("statusCode");
                            message=new JSONObject(response).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if ("200".equals(code)){
                            // Wraps the raw reply in a list so String.valueOf yields a one-element
                            // JSON array, e.g. {"statusCode":"200",...} becomes
                            // [{"statusCode":"200",...}], which Gson then reads as a list of one
                            // GetCodeBean; the loop copies each through the three-argument
                            // constructor.
                            ArrayList listgoods=new ArrayList<>();
                            listgoods.add(response);
                            Gson gson=new Gson();
                            ArrayList<GetCodeBean>outline=gson.fromJson(String.valueOf(listgoods),new TypeToken<ArrayList<GetCodeBean>>(){}.getType());
                            for (int i=0;i<outline.size();i++){
                                GetCodeBean getCodeBean=outline.get(i);
                                GetCodeBeanList.add(new GetCodeBean(getCodeBean.getStatusCode(),getCodeBean.getMessage(),getCodeBean.getData()));
                            }
                            Toast.makeText(MyWithdrawalActivity.this,message,Toast.LENGTH_SHORT).show();
                        }else if("403".equals(code)){
                            //token失效
                            Intent it = new Intent(MyWithdrawalActivity.this, LoginActivity.class);
                            // Unlike the withdraw 403 branch, no message is toasted here.
                            startActivity(it);
                            SharedPreferences.Editor editor= getSharedPreferences("logInfo", Context.MODE_PRIVATE).edit();
                            editor.putString("id", "");
                            editor.putString("token","");
                            editor.commit();
                        }else{
                            Toast.makeText(MyWithdrawalActivity.this,message,Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 获取手续费
     */
    private void GetFeeRate(){
        // Sends no token header and no parameters, unlike the get-code and withdraw requests.
        OkHttpUtils.post()
                .url(ServerApi.feeRate)
                .build()
                .execute(new StringCallback() {
                    private String code;
                    private String message = getString(R.string.network_error);

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a failed request the overlay is removed and initView is never
                        // reached, so the amount, get-code and submit views keep no listeners for
                        // the life of this screen.
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        Toast.makeText(MyWithdrawalActivity.this,R.string.network_error,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            code=new JSONObject(response).getString("statusCode");
                            message=new JSONObject(response).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The overlay is hidden for every reply, parsed or not, before the status
                        // is checked.
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        if ("200".equals(code)){
                            ArrayList listgoods=new ArrayList<>();
                            listgoods.add(response);
                            Gson gson=new Gson();
                            // Same list-wrapping as in GetCode: the reply becomes a one-element
                            // JSON array parsed into GetFeeRateBean objects, and each is copied
                            // into GetFeeRateBeanList.
                            ArrayList<GetFeeRateBean>outline=gson.fromJson(String.valueOf(listgoods),new TypeToken<ArrayList<GetFeeRateBean>>(){}.getType());
                            for (int i=0;i<outline.size();i++){
                                GetFeeRateBean getFeeRateBean=outline.get(i);
                                GetFeeRateBeanList.add(new GetFeeRateBean(getFeeRateBean.getStatusCode(),getFeeRateBean.getMessage(),getFeeRateBean.getData()));
                            }
                            // Listeners are attached only here, after the fee rate request returns
                            // 200. Until then the amount buttons, submit and get-code views do
                            // nothing when tapped, and the fee text stays as laid out; setView has
                            // already wired the back view.
                            initView();
                        }else if("403".equals(code)){
                            //token失效
                            Intent it = new Intent(MyWithdrawalActivity.this, LoginActivity.class);
                            // On 403 the overlay is already hidden, login opens and the stored id
                            // and token are blanked; no listeners are attached.
                            startActivity(it);
                            SharedPreferences.Editor editor= getSharedPreferences("logInfo", Context.MODE_PRIVATE).edit();
                            editor.putString("id", "");
                            editor.putString("token","");
                            editor.commit();
                        }else{
                            Toast.makeText(MyWithdrawalActivity.this,message,Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Binds all views, wires the back view, shows the loading overlay until the fee rate arrives or
     * fails, and preselects the 20 amount.
     */
    private void setView(){
        fanhui=findViewById(R.id.fanhui);
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyWithdrawalActivity.this.finish();
            }
        });

        loading_rl=findViewById(R.id.loading_rl);
        avi=findViewById(R.id.avi);
        loading_rl.setVisibility(View.VISIBLE);
        avi.show();

        bt_tixian_20=findViewById(R.id.bt_tixian_20);
        bt_tixian_50=findViewById(R.id.bt_tixian_50);
        bt_tixian_100=findViewById(R.id.bt_tixian_100);
        et_tixian_zfb=findViewById(R.id.et_tixian_zfb);
        et_tixian_name=findViewById(R.id.et_tixian_name);
        et_tixian_yanzhengma=findViewById(R.id.et_tixian_yanzhengma);
        tv_tixian_huoquyanzhengma=findViewById(R.id.tv_tixian_huoquyanzhengma);
        tv_tixian_shouxufei=findViewById(R.id.tv_tixian_shouxufei);
        bt_tixian_sumbmit=findViewById(R.id.bt_tixian_sumbmit);

        // jine and the button styles must agree: 20 is both sent by default and shown as selected,
        // matching the styling of the 20 listener in initView.
        jine=20;
        bt_tixian_20.setTextColor(Color.parseColor("#ffffff"));
        bt_tixian_20.setBackgroundResource(R.drawable.shape_tixian_bt1);
        bt_tixian_50.setTextColor(Color.parseColor("#DE191F"));
        bt_tixian_50.setBackgroundResource(R.drawable.shape_tixian_bt2);
        bt_tixian_100.setTextColor(Color.parseColor("#DE191F"));
        bt_tixian_100.setBackgroundResource(R.drawable.shape_tixian_bt2);
    }
}
