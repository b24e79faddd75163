/*
 * Shows the user's coin count from the server and links to recharge and bill screens. onCreate
 * reads the stored id and token, binds the views in setView and wires listeners in initView, which
 * also hides the loading overlay at once, so the overlay is not tied to the request. The detail
 * request runs in onStart rather than onCreate, so the count is fetched again each time the screen
 * becomes visible, such as when returning from RechargeActivity.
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

public class MyMushroomCoinActivity extends AppCompatActivity {

    private Button bt_mogubi_chongzhi;
    private RelativeLayout rl_mogubi_zhangdan;
    private ImageView fanhui;
    private TextView tv_mogubi_yue;
    /**
     * Read from the logInfo preferences in onCreate; an empty id becomes 0.
     */
    private String id,token;
    /**
     * Holds the parsed detail; a successful response replaces it before adding, so index 0 is the
     * latest response.
     */
    private ArrayList<GetUserDetail> GetUserDetailList=new ArrayList<>();
    private String yue;
    private RelativeLayout loading_rl;
    private AVLoadingIndicatorView avi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_mushroom_coin);

        ActivityCollector.addActivity(this);

        if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        SharedPreferences sp=getSharedPreferences("logInfo",MODE_PRIVATE);
        id=sp.getString("id","");
        if (id.equals("")){
            id ="0";
        }
        token=sp.getString("token","");
        // Extra named yue from the launching intent; it is null when the caller didn't set it.
        yue=getIntent().getStringExtra("yue");
        setView();
        initView();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not just the first, so the count shown follows changes made in
        // screens opened from here.
        GetUserDetail();
    }
    private void GetUserDetail() {
        OkHttpUtils.post()
                .url(ServerApi.UserDetail)
                .addParams("userId",id)
                .addHeader("token",token)
                .build().execute(new StringCallback() {
            // Null if the body isn't JSON with a statusCode, in which case no branch below shows
            // anything.
            private String code;
            private String message;

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(MyMushroomCoinActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    code = new JSONObject(response).getString("statusCode");
                    message = new JSONObject(response).getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if ("200".equals(code)) {
                    // Wraps the body in a one-element JSON array through String.valueOf of the
                    // list, so Gson returns a list whose first item is this response.
                    ArrayList listgoods=new ArrayList();
                    GetUserDetailList=new ArrayList<>();
                    listgoods.add(response);
                    Gson gson=new Gson();

                    final ArrayList<GetUserDetail> outline = gson.fromJson(String.valueOf(listgoods), new TypeToken<ArrayList<GetUserDetail>>() {}.getType());
                    for (int i=0;i<outline.size();i++){
                        GetUserDetail bean = outline.get(i);
                        GetUserDetailList.add(new GetUserDetail(bean.getStatusCode(),
                               bean.getMessage(), bean.getData()));
                    }
                    // Shows coinNum from that first item, followed by a fixed unit text.
                    tv_mogubi_yue.setText(GetUserDetailList.get(0).getData().getCoinNum()+"小蘑菇");
                } else if ("403".equals(code)) {
                    // A 403 opens the login screen and clears the stored id and token; other codes
                    // show nothing.
                    Intent it=new Intent(MyMushroomCoinActivity.this,LoginActivity.class);
                    MyMushroomCoinActivity.this.startActivity(it);
                    SharedPreferences.Editor editor=getSharedPreferences("logInfo",MODE_PRIVATE).edit();
                    editor.putString("id","");
                    editor.putString("token","");
                    editor.commit();
                }
            }
        });
    }

    /**
     * Sets click targets for recharge, bill and back, then hides the overlay that setView showed.
     */
    private void initView() {
        bt_mogubi_chongzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(MyMushroomCoinActivity.this, RechargeActivity.class);
                startActivity(intent);
            }
        });
        rl_mogubi_zhangdan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(MyMushroomCoinActivity.this, MushroomCoinBillActivity.class);
                startActivity(intent);
            }
        });
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loading_rl.setVisibility(View.GONE);
        avi.hide();
    }

    /**
     * Must run before initView, which uses every view bound here.
     */
    private void setView() {
        loading_rl = findViewById(R.id.loading_rl);
        avi = findViewById(R.id.avi);
        loading_rl.setVisibility(View.VISIBLE);
        avi.show();
        fanhui = findViewById(R.id.fanhui);
        tv_mogubi_yue = findViewById(R.id.tv_mogubi_yue);
        bt_mogubi_chongzhi = findViewById(R.id.bt_mogubi_chongzhi);
        rl_mogubi_zhangdan = findViewById(R.id.rl_mogubi_zhangdan);
    }
}
