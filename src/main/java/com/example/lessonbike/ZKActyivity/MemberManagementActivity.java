/*
 * Shows the user's membership state and starts a membership purchase. On each onStart it reads the
 * id and token from the "logInfo" preferences written at login, clears the info list and calls
 * GetInfo. A 200 reply to GetInfo fills the list and calls initView, which sets the status text
 * and the buy button's listener. The buy button requests an order; for a 200 reply, the order
 * string goes to alipay, which runs PayTask on a new thread and hands the result to mHandler, and
 * a successful payment re-runs GetInfo. A 403 from either request clears the stored login and
 * opens LoginActivity.
 */
package com.example.lessonbike.ZKActyivity;

import android.app.Dialog;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alipay.sdk.app.PayTask;
import com.example.lessonbike.R;
import com.example.lessonbike.ServerApi;
import com.example.lessonbike.Tool.ActivityCollector;
import com.example.lessonbike.Tool.PayResult;
import com.example.lessonbike.ZKBean.GetInfoBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wang.avi.AVLoadingIndicatorView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberManagementActivity extends AppCompatActivity {

    private TextView tv_member_tishi;
    private Button bt_member_banli;
    private ImageView iv_userdata_fanhui;
    /**
     * The user id from preferences, or "0" when none is stored; it is sent as userId in both
     * requests.
     */
    private String id;
    /**
     * Sent as the "token" header on both requests; it is an empty string when no login is stored.
     */
    private String token;
    private Dialog dialog;
    private RelativeLayout rl_dialog_queding;
    private RelativeLayout rl_dialog_quxiao;

    /**
     * Filled by GetInfo, and initView reads only element 0, so the list is reset before each fetch
     * to keep element 0 the latest reply.
     */
    private ArrayList<GetInfoBean> GetInfoBeanList = new ArrayList<>();

    private AVLoadingIndicatorView avi;
    private RelativeLayout loading_rl;

    /**
     * The Message.what tag that links the pay thread's message to its case in mHandler.
     */
    private static final int SDK_PAY_FLAG = 1001;

    private RelativeLayout rl_dialog_queding1;
    private RelativeLayout rl_dialog_quxiao1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_management);
        ActivityCollector.addActivity(this);
        //修改状态栏颜色   修改状态栏字体颜色（这个修改比较适用各个版本还有浅色，深色的字体颜色不一样）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //23 是浅色主题 状态栏黑色字体
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // setView shows the loading overlay. The buy button gets its listener later, in initView,
        // once the info has arrived.
        setView();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to this screen, so the info is fetched again after coming
        // back from login or from the recharge screen.
        SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
        id = sp.getString("id", "");
        if (id.equals("")) {
            id = "0";
        }
        token = sp.getString("token", "");

        // The list is cleared before the fetch so that element 0 is this reply and not one from an
        // earlier visit.
        GetInfoBeanList=new ArrayList<>();
        GetInfo();
    }

    private void GetInfo() {
        OkHttpUtils.post()
                .addParams("userId", id)
                .url(ServerApi.getInfo)
                .addHeader("token", token)
                .build()
                .execute(new StringCallback() {
                    private String code;
                    private String message = getString(R.string.network_error);

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        avi.hide();
                        loading_rl.setVisibility(View.GONE);
                        Toast.makeText(MemberManagementActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        Log.d("dasdsa", response);
                        try {
                            code = new JSONObject(response).getString("statusCode");
                            message = new JSONObject(response).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The overlay is hidden after parsing on every response path, whatever the
                        // status code.
                        avi.hide();
                        loading_rl.setVisibility(View.GONE);
                        if ("200".equals(code)) {
                            ArrayList<Object> listgoods = new ArrayList<>();
                            listgoods.add(response);
                            Gson gson = new Gson();
                            // The same one-element list wrapping turns the reply into "[" +
                            // response + "]", so Gson yields a list with exactly one bean.
                            ArrayList<GetInfoBean> outline = gson.fromJson(String.valueOf(listgoods), new TypeToken<ArrayList<GetInfoBean>>() {
                            }.getType());

                            for (int i = 0; i < outline.size(); i++) {
                                GetInfoBean getInfoBean = outline.get(i);

                                GetInfoBeanList.add(new GetInfoBean(getInfoBean.getStatusCode(), getInfoBean.getMessage(), getInfoBean.getData()));

                            }
                            // initView runs only after a 200, because it reads element 0; until
                            // then the buy button has no click listener.
                            initView();
                        } else if ("403".equals(code)) {
                            // LoginActivity is started first, and then the stored id and token are
                            // blanked. If the user returns without logging in, the next onStart
                            // sends userId "0" and an empty token.
                            Intent it = new Intent(MemberManagementActivity.this, LoginActivity.class);
                            startActivity(it);

                            SharedPreferences.Editor editor = getSharedPreferences("logInfo", MODE_PRIVATE).edit();
                            editor.putString("id", "");
                            editor.putString("token", "");
                            editor.commit();
                        } else {
                            Toast.makeText(MemberManagementActivity.this, message, Toast.LENGTH_SHORT).show();
                        }

                    }
                });

    }

    private void initView() {

        bt_member_banli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetJoinVip();
            }
        });
        // vipStatus 0 and 1 each set their own text; any other value leaves the text as it was.
        if (GetInfoBeanList.get(0).getData().getVipStatus()==0){
            tv_member_tishi.setText("您还不是会员");
        }else if (GetInfoBeanList.get(0).getData().getVipStatus()==1){
            tv_member_tishi.setText("您的会员还有"+GetInfoBeanList.get(0).getData().getDays()+"天到期");
        }

        iv_userdata_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 会员办理提示框
     */
    private void DialogTipsBox() {
        // Both buttons of this dialog only dismiss it; confirming does nothing else.
        dialog = new Dialog(this, R.style.login_dialog_style);
        View layout = View.inflate(this, R.layout.dialog_login_tips, null);
        dialog.setContentView(layout);

        rl_dialog_queding = layout.findViewById(R.id.rl_dialog_queding);
        rl_dialog_quxiao = layout.findViewById(R.id.rl_dialog_quxiao);

        rl_dialog_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

    /**
     * 获取会员购买信息
     */
    private void GetJoinVip() {
        // Posts userId with the token header to create an order. The reply is read in the order
        // code, message, data, orderstr. If "data" is missing, getString throws after code and
        // message are already set, so orderstr stays null.
        OkHttpUtils.post()
                .url(ServerApi.createVipOrder)
                .addHeader("token", token)
                .addParams("userId", id)
                .build()
                .execute(new StringCallback() {
                    private String code;
                    private String message = getString(R.string.network_error);
                    private String orderstr;
                    private String data;

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(MemberManagementActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            code = new JSONObject(response).getString("statusCode");
                            message = new JSONObject(response).getString("message");
                            data = new JSONObject(response).getString("data");
                            orderstr = new JSONObject(data).getString("orderstr");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if ("200".equals(code)) {
                            String orderInfo1 = orderstr;
                            alipay(orderInfo1);
                        } else if ("503".equals(code)) {

                            // A 503 opens the recharge dialog instead of showing the server
                            // message.
                            DialogTipsBox2();

                        }  else if ("403".equals(code)) {

                            Intent it = new Intent(MemberManagementActivity.this, LoginActivity.class);
                            startActivity(it);

                            SharedPreferences.Editor editor = getSharedPreferences("logInfo", MODE_PRIVATE).edit();
                            editor.putString("id", "");
                            editor.putString("token", "");
                            editor.commit();
                        }else {
                            Toast.makeText(MemberManagementActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /**
     * 支付宝支付业务
     */
    public void alipay(final String orderInfo1) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(MemberManagementActivity.this);
                // payV2 blocks until the payment flow ends, which is why it runs on the thread
                // started below rather than on the main thread.
                Map<String, String> result = alipay.payV2(orderInfo1, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The result map goes back through mHandler so that the Toasts and GetInfo run on
                // the main thread.
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created without an explicit Looper, it binds to the thread that creates the activity, which
     * is the main thread. The unchecked cast below relies on the pay thread always putting a Map
     * in msg.obj.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //支付成功，进行相关操作，如关闭支付界面，跳转其他界面等操作，并提示用户支付成功
                        Toast.makeText(MemberManagementActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // On success the list is reset and GetInfo runs again, so the status text
                        // reflects the new membership.
                        GetInfoBeanList=new ArrayList<>();
                        GetInfo();

                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // 等待确认，不做处理
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            if (TextUtils.equals(resultStatus, "6001")) {
                                //取消支付
                                Toast.makeText(MemberManagementActivity.this, "取消支付", Toast.LENGTH_SHORT).show();
                            } else {
                                // The message appends payResult through its toString.
                                Toast.makeText(MemberManagementActivity.this, "支付失败" + payResult, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                }

            }
        }
    };

    /**
     * 蘑菇币充值提示框
     */
    private void DialogTipsBox2() {
        // Confirming opens MyMushroomCoinActivity without dismissing this dialog; only cancel
        // dismisses it.
        Dialog dialog2;
        dialog2 = new Dialog(this, R.style.login_dialog_style);
        View layout = View.inflate(this, R.layout.item_chongzhi, null);
        dialog2.setContentView(layout);

        rl_dialog_queding1 = layout.findViewById(R.id.rl_dialog_queding);
        rl_dialog_quxiao1 = layout.findViewById(R.id.rl_dialog_quxiao);

        rl_dialog_queding1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MemberManagementActivity.this, MyMushroomCoinActivity.class);
                startActivity(intent);

            }
        });
        rl_dialog_quxiao1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog2.dismiss();
            }
        });

        dialog2.show();
    }

    private void setView() {
        tv_member_tishi = findViewById(R.id.tv_member_tishi);
        bt_member_banli = findViewById(R.id.bt_member_banli);
        iv_userdata_fanhui = findViewById(R.id.iv_userdata_fanhui);
        // The back icon gets its listener here, so it works while GetInfo is still pending;
        // initView later replaces it with one that does the same.
        iv_userdata_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        loading_rl = findViewById(R.id.loading_rl);
        avi = findViewById(R.id.avi);
        // The loading overlay starts visible and stays up until GetInfo receives a response or fails.
        avi.show();
        avi.setVisibility(View.VISIBLE);
        loading_rl.setVisibility(View.VISIBLE);

    }
}
