/*
 * Takes an amount, asks ServerApi.createOrder for an order string, and hands that string to the
 * payment SDK's PayTask. The createOrder callback passes orderstr to alipay, which runs payV2 on a
 * new thread. The result map comes back through mHandler as an SDK_PAY_FLAG message, and
 * handleMessage acts on it on the main thread according to resultStatus. A 403 from the order
 * request blanks the stored id and token and opens LoginActivity.
 */
package com.example.lessonbike.ZKActyivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alipay.sdk.app.PayTask;
import com.example.lessonbike.R;
import com.example.lessonbike.ServerApi;
import com.example.lessonbike.Tool.ActivityCollector;
import com.example.lessonbike.Tool.PayResult;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值页面
 *
 */
public class RechargeActivity extends AppCompatActivity {

    //获取缓存
    private String id, token;
    private ImageView iv_fanhui;
    private Button bt_recharge_cz;
    private EditText et_recharge_je;

    /**
     * This is the what value that marks payment results. Any other value falls to default and is
     * ignored.
     */
    private static final int SDK_PAY_FLAG = 1001;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // The status decides the outcome. 9000 toasts success and closes the screen,
                    // 8000 does nothing, 6001 toasts a cancel, and any other value toasts a
                    // failure with the whole PayResult appended.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(RechargeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。

                    } else {
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                        if (TextUtils.equals(resultStatus, "6001")) {
                            Toast.makeText(RechargeActivity.this, "取消支付", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(RechargeActivity.this, "支付失败" + payResult, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        ActivityCollector.addActivity(this);
        //该界面运行时沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        //读取缓存用户id
        SharedPreferences sp = getSharedPreferences("logInfo", Context.MODE_PRIVATE);
        id = sp.getString("id", "");
        // An empty stored id is sent as "0", the same rule the other screens use.
        if (id.equals("")) id = "0";
        token = sp.getString("token", "");
        setView();
        initView();
    }

    private void initView() {

        bt_recharge_cz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected. Any other text is sent unchanged as the money
                // parameter.
                if (et_recharge_je.getText().toString().equals("")) {
                    Toast.makeText(RechargeActivity.this, "请输入充值金额", Toast.LENGTH_SHORT).show();
                } else {
                    createOrder();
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

    private void createOrder() {
        OkHttpUtils.post()
                .url(ServerApi.createOrder)
                .addHeader("token", token)
                .addParams("userId", id)
                .addParams("money", et_recharge_je.getText().toString())
                .build()
                .execute(new StringCallback() {
                    // Each field stays null if parsing fails at or before it. A null code matches
                    // neither branch below, so nothing is shown.
                    private String code, message, data, orderstr;

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(RechargeActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            code = new JSONObject(response).getString("statusCode");
                            message = new JSONObject(response).getString("message");
                            data = new JSONObject(response).getString("data");
                            // data is itself JSON text, so it is parsed a second time to reach
                            // orderstr.
                            orderstr = new JSONObject(data).getString("orderstr");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if ("200".equals(code)) {
                            final String orderInfo = orderstr;   // 订单信息
                            Log.d("dasdasdasdsa", String.valueOf(orderInfo));
                            // This runs on the callback thread and returns at once, because alipay
                            // starts its own thread.
                            alipay(orderInfo);
                        } else if ("403".equals(code)) {
                            Intent it = new Intent(RechargeActivity.this, LoginActivity.class);
                            startActivity(it);

                            SharedPreferences.Editor editor = getSharedPreferences("logInfo", MODE_PRIVATE).edit();
                            editor.putString("id", "");
                            editor.putString("token", "");
                            editor.commit();
                        }

                    }
                });
    }

    /**
     * 支付宝支付业务
     *
     * @param orderInfo1
     */
    public void alipay(String orderInfo1) {

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(RechargeActivity.this);
                // payV2 returns only when the payment flow ends, which is why it runs on payThread
                // and not on the main thread.
                Map<String, String> result = alipay.payV2(orderInfo1, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Hands the result map to mHandler, so the outcome is handled on the main thread.
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    private void setView() {
        iv_fanhui = findViewById(R.id.iv_fanhui);
        et_recharge_je = findViewById(R.id.et_recharge_je);
        bt_recharge_cz = findViewById(R.id.bt_recharge_cz);
    }
}
