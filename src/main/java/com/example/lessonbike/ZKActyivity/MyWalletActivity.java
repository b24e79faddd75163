/*
 * Shows the signed-in user's wallet balance and links to the bill and withdrawal screens. onCreate
 * reads the id and token from the "logInfo" preferences, looks up the views and wires the three
 * buttons. onStart then requests the user details every time the screen becomes visible. A 200
 * reply is parsed with Gson and its money value is shown with a "￥" prefix, while a 403 reply
 * clears the stored login.
 */
package com.example.lessonbike.ZKActyivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.lessonbike.R;
import com.example.lessonbike.ServerApi;
import com.example.lessonbike.Tool.ActivityCollector;
import com.example.lessonbike.ZKBean.GetUserDetail;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wang.avi.AVLoadingIndicatorView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

//我的页面---我的钱包
public class MyWalletActivity extends AppCompatActivity {

    private ImageView fanhui;
    private TextView tv_wallet_jinqian;
    private Button bt_wallet_tixian;
    /**
     * Parsed user-detail envelope, replaced by a new list on each successful reply so that index 0
     * is the latest one.
     */
    private ArrayList<GetUserDetail> GetUserDetailList = new ArrayList<GetUserDetail>();
    private String id;
    private String token;
    private AVLoadingIndicatorView avi;
    private RelativeLayout loading_rl;
    private RelativeLayout rl_wallet_zhangdan;
    private String yue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        ActivityCollector.addActivity(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);

        id = sp.getString("id", "");
        if (id.equals("")) {
            id = "0";
        }
        token = sp.getString("token", "");
        yue = getIntent().getStringExtra("yue");
        setView();
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GetUserDetail();
    }

    /**
     * Posts userId with the token header. Like the release list, the reply is handled by its
     * statusCode string, and any code other than 200 or 403 is ignored without a message.
     */
    private void GetUserDetail() {
        OkHttpUtils
                .post()
                .url(ServerApi.UserDetail)
                .addParams("userId", id)
                .addHeader("token", token)
                .build()
                .execute(new StringCallback() {

                    private String code;
                    private String message;

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request hides the overlay and shows a toast, and the balance
                        // text keeps whatever it showed before.
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        Toast.makeText(MyWalletActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            code = new JSONObject(response).getString("statusCode");
                            message = new JSONObject(response).getString("message");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        loading_rl.setVisibility(View.GONE);
                        avi.hide();

                        if ("200".equals(code)) {
                            //拿到返回的字符串格式的数据
                            ArrayList listgoods = new ArrayList();
                            GetUserDetailList = new ArrayList<GetUserDetail>();
                            // Wraps the body in a one-element list so that String.valueOf makes it
                            // a JSON array, which Gson reads as a list of one GetUserDetail.
                            listgoods.add(response);
                            //用Gson转换将字符串转换成javabean类的对象

                            Gson gson = new Gson();
                            ArrayList<GetUserDetail> outline = gson.fromJson(
                                    String.valueOf(listgoods),
                                    new TypeToken<ArrayList<GetUserDetail>>() {
                                    }.getType());

                            for (int i = 0; i < outline.size(); i++) {

                                //拿到多余一个实体类的对象
                                GetUserDetail getUserDetail = outline.get(i);
                                //拿到此实体类的一些属性数据
                                GetUserDetailList.add(new GetUserDetail(
                                        getUserDetail.getStatusCode(), getUserDetail.getMessage(), getUserDetail.getData()
                                ));

                            }

                            // Shows the money field of the first parsed envelope after a "￥" sign;
                            // a money value of 12.5 would show as "￥12.5".
                            tv_wallet_jinqian.setText( "￥" +GetUserDetailList.get(0).getData().getMoney());

                        } else if ("403".equals(code)) {
                            // On 403 the stored id and token are emptied and "type" is set to
                            // "403". No screen is opened, and the balance text is left unchanged.
                            SharedPreferences.Editor editor = MyWalletActivity.this.getSharedPreferences("logInfo", MODE_PRIVATE).edit();
                            editor.putString("id","");
                            editor.putString("token", "");
                            editor.putString("type", "403");
                            editor.commit();
                        }
                    }
                });
    }

    /**
     * Back closes this screen, while the bill row and the withdraw button each start their own
     * activity without extras.
     */
    private void initView() {
        //返回
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyWalletActivity.this.finish();
            }
        });

        //账单
        rl_wallet_zhangdan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyWalletActivity.this, MyBillActivity.class);
                MyWalletActivity.this.startActivity(intent);
            }
        });

        //提现
        bt_wallet_tixian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //提现
                Intent intent = new Intent(MyWalletActivity.this, MyWithdrawalActivity.class);
                MyWalletActivity.this.startActivity(intent);
            }
        });
    }



    private void setView() {

        fanhui = findViewById(R.id.fanhui);
        loading_rl = findViewById(R.id.loading_rl);
        avi = findViewById(R.id.avi);
        // The overlay stays up until the first reply of GetUserDetail, or its failure, hides it.
        loading_rl.setVisibility(View.VISIBLE);
        avi.show();
        tv_wallet_jinqian = findViewById(R.id.tv_wallet_jinqian);
        bt_wallet_tixian = findViewById(R.id.bt_wallet_tixian);

        rl_wallet_zhangdan = findViewById(R.id.rl_wallet_zhangdan);

    }
}
