/*
 * Shows one job posting that it fetches from the server, using the id passed in the launching
 * intent. onCreate binds the views and shows a loading overlay in setView, then getDetail posts
 * the id. The reply callback hides the overlay and parses the reply into getDetailBeanList, then
 * fills the views; on a 403 it sends the user to login instead. The click listeners on the poster
 * row and the phone row read the first entry of that list, so they do nothing until a successful
 * reply has arrived. onStart separately reloads the stored login id and token from the logInfo
 * preferences.
 */
package com.example.lessonbike.Actviity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.example.lessonbike.Bean.getDetailBean;
import com.example.lessonbike.R;
import com.example.lessonbike.ServerApi;
import com.example.lessonbike.ZKActyivity.LoginActivity;
import com.example.lessonbike.ZKActyivity.UserDataActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wang.avi.AVLoadingIndicatorView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class JobDetailsActivity extends AppCompatActivity {

    private ImageView iv_fanhui;
    private LinearLayout ll_xinxi;
    private LinearLayout ll_PHONE;
    private TextView text_xm_name, tv_qyjianjei;
    /**
     * Job id from the launching intent's "id" extra, sent unchanged as the request's id parameter;
     * it is null if the extra is absent.
     */
    private String id;
    private RelativeLayout loading_rl;
    private com.wang.avi.AVLoadingIndicatorView avi;
    /**
     * Filled only by a successful getDetail reply and never cleared; every read uses index 0, so
     * the first parsed entry is what the views and click handlers use.
     */
    private ArrayList<getDetailBean> getDetailBeanList = new ArrayList<>();
    private TextView tv_shuju, tv_miaoshu, text_money;
    private ImageView iv_touxiang;
    private TextView tv_name;
    private ImageView iv_renzheng;
    private TextView tv_jeizhi;
    private TextView tv_shuoming;
    private TextView tv_phone, tv_address;
    private TextView tv_qq;
    /**
     * Stored login id, replaced by "0" when nothing is saved; it is reloaded together with token
     * on every onStart.
     */
    private String userId;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_details);
        // Dark status-bar icons need API 23, so older devices keep the default light icons.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        id = getIntent().getStringExtra("id");
        // setView has to run first, because it binds the views the reply callback writes to and
        // turns on the loading overlay that the callback hides.
        setView();
        getDetail();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read on each start, so a login completed in another screen is picked up on return.
        SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
        userId = sp.getString("id", "");
        // An empty stored id becomes "0", for example after a 403 reply has cleared it.
        if (userId.equals("")) {
            userId = "0";
        }
        token = sp.getString("token", "");

    }

    private void getDetail() {
        OkHttpUtils.post()
                .url(ServerApi.getDetail)
                .addParams("id", id)
                .build()
                .execute(new StringCallback() {
                    // Default toast text, kept if the reply isn't JSON or has no message field.
                    private String message = getString(R.string.network_error);
                    // Stays null when the reply can't be parsed, which sends the flow to the toast
                    // branch below.
                    private String code;

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a transport failure the overlay is hidden and a toast is shown; the
                        // list stays empty, so taps on the rows do nothing.
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        Toast.makeText(JobDetailsActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // Both fields come from the same reply; if statusCode parses but
                            // message is missing, code is set while message keeps its default.
                            code = new JSONObject(response).getString("statusCode");
                            message = new JSONObject(response).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The overlay is hidden whatever the status code is.
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        if ("200".equals(code)) {
                            // Putting the raw reply in a list and taking String.valueOf gives "["
                            // + reply + "]", a one-element JSON array, which Gson then reads as an
                            // ArrayList of getDetailBean.
                            ArrayList listgoods = new ArrayList();
                            listgoods.add(response);
                            Gson gson = new Gson();
                            ArrayList<getDetailBean> outline = gson.fromJson(String.valueOf(listgoods),
                                    new TypeToken<ArrayList<getDetailBean>>() {
                                    }.getType());
                            // Each parsed entry is appended to the field list; the views below
                            // always read entry 0.
                            for (int i = 0; i < outline.size(); i++) {
                                getDetailBean getDetailBean = outline.get(i);
                                getDetailBeanList.add(new getDetailBean(getDetailBean.getStatusCode(),
                                        getDetailBean.getMessage(), getDetailBean.getData()));
                            }
                            text_xm_name.setText(String.valueOf(getDetailBeanList.get(0).getData().getName()));
                            tv_qyjianjei.setText(String.valueOf(getDetailBeanList.get(0).getData().getCompanyIntroduction()));
                            // Joins city, education and experience on one line, with three spaces
                            // between each pair.
                            tv_shuju.setText(String.valueOf(getDetailBeanList.get(0).getData().getCity() + "   "
                                    + getDetailBeanList.get(0).getData().getEducation() + "   " + getDetailBeanList.get(0).getData().getExperience()));
                            // Project name, followed in parentheses by the team size and the
                            // company introduction.
                            tv_miaoshu.setText(String.valueOf(getDetailBeanList.get(0).getData().getProjectName() + " （团队人数" + getDetailBeanList.get(0).getData().getPeopleNum() + "人，" + getDetailBeanList.get(0).getData().getCompanyIntroduction() + "）"));
                            text_money.setText(String.valueOf("薪酬：" + getDetailBeanList.get(0).getData().getSalary()));
                            tv_shuoming.setText(String.valueOf("" + getDetailBeanList.get(0).getData().getPositionIntroduction()));
                            tv_name.setText(String.valueOf("" + getDetailBeanList.get(0).getData().getNickName()));
                            tv_phone.setText(String.valueOf("联系电话：" + getDetailBeanList.get(0).getData().getTel()));
                            tv_qq.setText(String.valueOf("E-mail：" + getDetailBeanList.get(0).getData().getEmail()));
                            tv_address.setText(String.valueOf("" + getDetailBeanList.get(0).getData().getAddress()));
                            tv_jeizhi.setText(String.valueOf("联系方式（报名截止日期" + getDetailBeanList.get(0).getData().getEndTime() + "）"));
                            // With no head image, a bundled default avatar is shown instead; both
                            // paths crop the image to a circle.
                            if (getDetailBeanList.get(0).getData().getHead() == null) {
                                // Glide rejects loads for a finishing or destroyed activity, and
                                // this reply can arrive after the user has left the screen.
                                if (!isDestroy(JobDetailsActivity.this)) {
                                    Glide.with(JobDetailsActivity.this)
                                            .load(R.drawable.my_txiang)
                                            .apply(RequestOptions.bitmapTransform(new CircleCrop()))//圆形剪切
                                            .into(iv_touxiang);
                                }
                            } else {
                                if (!isDestroy(JobDetailsActivity.this)) {
                                    Glide.with(JobDetailsActivity.this)
                                            .load(getDetailBeanList.get(0).getData().getHead())
                                            .apply(RequestOptions.bitmapTransform(new CircleCrop()))//圆形剪切
                                            .into(iv_touxiang);
                                }
                            }
                            // The verified badge shows only when verifiedStatus is exactly 1; any
                            // other value hides it.
                            if (getDetailBeanList.get(0).getData().getVerifiedStatus() == 1) {
                                iv_renzheng.setVisibility(View.VISIBLE);
                            } else {
                                iv_renzheng.setVisibility(View.GONE);
                            }
                        } else {
                            // A 403 opens the login screen and clears the stored id and token.
                            // commit writes synchronously, so the next onStart reads empty values
                            // and sets userId to "0". This screen is not finished, so it stays
                            // beneath the login screen.
                            if ("403".equals(code)) {
                                Intent it = new Intent(JobDetailsActivity.this, LoginActivity.class);
                                startActivity(it);
                                SharedPreferences.Editor editor = getSharedPreferences("logInfo", MODE_PRIVATE).edit();
                                editor.putString("id", "");
                                editor.putString("token", "");
                                editor.commit();
                            } else {
                                // Any other status, or a reply that failed to parse, shows the
                                // server message, or the network-error default if no message was
                                // read.
                                Toast.makeText(JobDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * Binds every view, shows the loading overlay and attaches the click handlers; this must
     * happen before getDetail's callback touches any view.
     */
    private void setView() {
        loading_rl = findViewById(R.id.loading_rl);
        tv_qyjianjei = findViewById(R.id.tv_qyjianjei);
        ll_xinxi = findViewById(R.id.ll_xinxi);
        ll_PHONE = findViewById(R.id.ll_PHONE);
        avi = findViewById(R.id.avi);
        loading_rl.setVisibility(View.VISIBLE);
        avi.show();
        iv_fanhui = findViewById(R.id.iv_fanhui);
        text_xm_name = findViewById(R.id.text_xm_name);
        tv_shuju = findViewById(R.id.tv_shuju);
        tv_miaoshu = findViewById(R.id.tv_miaoshu);
        text_money = findViewById(R.id.text_money);
        iv_touxiang = findViewById(R.id.iv_touxiang);
        tv_name = findViewById(R.id.tv_name);
        iv_renzheng = findViewById(R.id.iv_renzheng);
        tv_jeizhi = findViewById(R.id.tv_jeizhi);
        tv_shuoming = findViewById(R.id.tv_shuoming);
        tv_phone = findViewById(R.id.tv_phone);
        tv_qq = findViewById(R.id.tv_qq);
        tv_address = findViewById(R.id.tv_address);
        ll_xinxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getDetailBeanList.size() == 0) {
                    return;
                }
                Intent intent = new Intent(JobDetailsActivity.this, UserDataActivity.class);
                // This relies on a successful getDetail having filled getDetailBeanList; until
                // then the list is empty and the tap does nothing.
                intent.putExtra("userid", String.valueOf(getDetailBeanList.get(0).getData().getUserId()));
                startActivity(intent);
            }
        });
        ll_PHONE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getDetailBeanList.size() == 0) {
                    return;
                }
                // Opens the dialer with the poster's number from entry 0, guarded by the same
                // empty-list check as the profile row.
                callPhone(getDetailBeanList.get(0).getData().getTel());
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
     * 判断当前Activity是否已关闭
     *
     * @param mActivity activity
     * @return boolean
     */
    public static boolean isDestroy(Activity mActivity) {
        // True for a null activity, a finishing one, or a destroyed one; isDestroyed exists only
        // from API 17, so older devices rely on isFinishing alone.
        if (mActivity == null || mActivity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed())) {
            return true;
        } else {
            return false;
        }
    }

    public void callPhone(String phoneNum) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
        // no call permission is needed; the number is appended to "tel:" as given.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }
}
