/*
 * Shows one guidance request and its comment list, and lets the viewer take the task or pay to
 * audit it. onStart reads the stored user id and token, then calls GetDetail with the request id
 * from the launching Intent. On success GetDetail fills GetDetailBeanList, builds the picture
 * strip and calls initView, which fills the header and picks the action buttons, and then
 * GetEvaluates, which loads comments page by page. Taking the task (GetReceive) and a successful
 * audit payment (GetaAudit, alipay, then mHandler) both clear the three lists, reset page to 1 and
 * call GetDetail again. Pinglun_Adpter reads the activity's comment list field directly, and
 * Xq_Adpter reads the detail list it was built with.
 */
package com.example.lessonbike.ZKActyivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.example.lessonbike.R;
import com.example.lessonbike.ServerApi;
import com.example.lessonbike.Tool.ActivityCollector;
import com.example.lessonbike.Tool.PayResult;
import com.example.lessonbike.Tool.TestImageLoader;
import com.example.lessonbike.Tool.UserViewInfo;
import com.example.lessonbike.ZKBean.GetDetailBean;
import com.example.lessonbike.ZKBean.GetEvaluatesBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.previewlibrary.GPreviewBuilder;
import com.previewlibrary.ZoomMediaLoader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指导需求详情
 */
public class GuidanceNeedsDetailsActivity extends AppCompatActivity {
    private RecyclerView recycle_xiangqing;
    private Xq_Adpter xqadpter;
    /**
     * Current user's id from the "logInfo" preferences, or "0" when none is stored; most click
     * handlers compare it with "0" to open LoginActivity instead of the target screen.
     */
    private String id;
    /**
     * Parsed detail response; only index 0 is ever read. It is replaced with a new list before
     * each GetDetail call, so a re-fetch never leaves an older entry at index 0.
     */
    private ArrayList<GetDetailBean> GetDetailBeanList = new ArrayList<>();
    private ImageView fanhui;
    private RecyclerView recycle_pinglun;
    private Pinglun_Adpter pingladapter;
    private TextView tv_xiangqing_pinglun;
    private RelativeLayout rl_xiangqing_pinglun;
    private SmartRefreshLayout page_RefreshLayout;
    /**
     * 1-based comment page sent as "offset". It goes up on load-more, is stepped back when a later
     * page fails, and is reset to 1 by onStart, pull-to-refresh, a taken task and a successful
     * payment.
     */
    private int page = 1;
    private LinearLayout gwc_null;
    /**
     * Request id taken from the Intent extra "id" and sent as "id" by every request in this class.
     */
    private String xuqiuid;
    private ImageView iv_xiangqing_head;
    private TextView tv_xiangqing_nickname;
    private ImageView iv_xiangqing_renzheng;
    private TextView tv_xiangqing_context;
    private TextView tv_xiangqing_type;
    private TextView tv_xiangqing_day;
    private TextView tv_xiangqing_jinbi;
    private TextView tv_xiangqing_date;
    private Button bt_xiangqing_chakan;
    private RelativeLayout rl_xiangqing_jierenwu;
    private TextView tv_xiangqing_jierenwu;
    /**
     * Raw parsed response of the comment page just requested. Callers replace it before each
     * GetEvaluates call, so index 0 is always the newest page.
     */
    private ArrayList<GetEvaluatesBean> GetEvaluatesBeanList = new ArrayList<>();
    /**
     * Comment rows accumulated across all loaded pages; Pinglun_Adpter binds from this field
     * directly.
     */
    private ArrayList<GetEvaluatesBean.DataBean.ListBean> GetEvaluatesZIBeanList = new ArrayList<>();
    /**
     * Stored login token, sent as the "token" header by GetReceive and GetaAudit.
     */
    private String token;
    private TextView tv_xiangqing_title;
    private RelativeLayout rl_dialog_queding;
    private RelativeLayout rl_dialog_quxiao;
    private int count;
    private RelativeLayout rl_dialog_queding1;
    private RelativeLayout rl_dialog_quxiao1;
    /**
     * Message code that routes the payment result from alipay's worker thread to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1001;
    private RelativeLayout loading_rl;
    private AVLoadingIndicatorView avi;
    private TextView tv_tishi;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(GuidanceNeedsDetailsActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // After a successful payment the page and all three lists are reset before
                        // GetDetail, so the refreshed detail replaces the old one. If the server
                        // then reports auditStatus 1, initView takes the "正在旁听" branch.
                        page = 1;
                        GetDetailBeanList = new ArrayList<>();
                        GetEvaluatesBeanList = new ArrayList<>();
                        GetEvaluatesZIBeanList = new ArrayList<>();
                        GetDetail();

                    } else {
                        // "8000"时不做提示
                        if (TextUtils.equals(resultStatus, "8000")) {

                        } else {
                            // "6001"为取消支付，其他值按支付失败提示
                            if (TextUtils.equals(resultStatus, "6001")) {
                                Toast.makeText(GuidanceNeedsDetailsActivity.this, "取消支付", Toast.LENGTH_SHORT).show();
                            } else {
                                // The failure toast appends the PayResult object through its
                                // string form.
                                Toast.makeText(GuidanceNeedsDetailsActivity.this, "支付失败" + payResult, Toast.LENGTH_SHORT).show();
                            }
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
        setContentView(R.layout.activity_guidance_needs_details);
        // Sets the image loader for the preview library before Xq_Adpter can open a picture
        // preview through GPreviewBuilder.
        ZoomMediaLoader.getInstance().init(new TestImageLoader());
        // Registers this screen with ActivityCollector.
        ActivityCollector.addActivity(this);

        // The light status bar flag exists only from API 23, so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Read once here; every later fetch and the comment screen reuse this value.
        xuqiuid = getIntent().getStringExtra("id");
        // Views must be bound before onStart, because the GetDetail callbacks write to them.
        setView();
    }

    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences sp1 = getSharedPreferences("logInfo", MODE_PRIVATE);
        id = sp1.getString("id", "");
        // An empty stored id becomes "0", so "userId" always carries a value and the click
        // handlers can detect a logged-out user.
        if (id.equals("")) {
            id = "0";
        }
        page = 1;
        token = sp1.getString("token", "");
        // The lists are replaced rather than cleared, so an adapter from an earlier fetch keeps
        // its old list until GetDetail builds a new one.
        GetDetailBeanList = new ArrayList<>();
        GetEvaluatesBeanList = new ArrayList<>();
        GetEvaluatesZIBeanList = new ArrayList<>();
        GetDetail();//请求指导信息
    }

    //用户查看指导详情
    private void GetDetail() {
        // Posts the request id and the user id. Comments are loaded only from the success branch,
        // after initView, so a failed detail fetch leaves the comment list untouched.
        OkHttpUtils.post()
                .url(ServerApi.getDetailsy)
                .addParams("id", xuqiuid)
                .addParams("userId", id)
                .build()
                .execute(new StringCallback() {
                    private String code;
                    // Default text for the error toast when the reply carries no readable
                    // "message".
                    private String message = getString(R.string.network_error);


                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The loading overlay is hidden on both the failure and the response path.
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        Toast.makeText(GuidanceNeedsDetailsActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // If parsing fails, code stays null, so neither the "200" nor the
                            // "403" branch matches and the default message is shown.
                            code = new JSONObject(response).getString("statusCode");
                            message = new JSONObject(response).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Log.d("attenti", response);
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        if ("200".equals(code)) {

                            // Wrapping the raw reply in a list and calling String.valueOf turns it
                            // into a one-element JSON array. For example, {"statusCode":"200",…}
                            // becomes [{"statusCode":"200",…}], which Gson parses into a one-item
                            // list.
                            ArrayList listgoods = new ArrayList<>();
                            listgoods.add(response);
                            Gson gson = new Gson();
                            final ArrayList<GetDetailBean> outline = gson.fromJson(
                                    String.valueOf(listgoods), new TypeToken<ArrayList<GetDetailBean>>() {
                                    }.getType());
                            for (int i = 0; i < outline.size(); i++) {
                                GetDetailBean getDetailBean = outline.get(i);
                                // Because the list was reset before this call, the copied entry
                                // sits at index 0, which is where initView and Xq_Adpter read.
                                GetDetailBeanList.add(new GetDetailBean(getDetailBean.getStatusCode(),
                                        getDetailBean.getMessage(),
                                        getDetailBean.getData()));
                            }
                            // With no pictures the strip is hidden and no adapter is built.
                            if (GetDetailBeanList.get(0).getData().getPics().size() == 0) {
                                recycle_xiangqing.setVisibility(View.GONE);
                            } else {
                                recycle_xiangqing.setVisibility(View.VISIBLE);
                                // Horizontal layout with scrolling turned off, so the strip shows
                                // only as many pictures as fit across the screen.
                                LinearLayoutManager layoutManager2 = new LinearLayoutManager(GuidanceNeedsDetailsActivity.this, LinearLayoutManager.HORIZONTAL, false) {
                                    @Override
                                    public boolean canScrollHorizontally() {
                                        return false;
                                    }
                                };
                                recycle_xiangqing.setLayoutManager(layoutManager2);
                                // A new adapter on every successful fetch, so the strip points at
                                // the current GetDetailBeanList.
                                xqadpter = new Xq_Adpter(GetDetailBeanList);
                                recycle_xiangqing.setAdapter(xqadpter);

                            }
                            // initView reads GetDetailBeanList.get(0) and must run only after the
                            // list is filled here.
                            initView();
                            GetEvaluates();//提问评论列表

                        } else if ("403".equals(code)) {
                            // On "403" the login screen opens and the stored id and token are
                            // blanked, so the next onStart treats the user as "0".
                            Intent it = new Intent(GuidanceNeedsDetailsActivity.this, LoginActivity.class);
                            startActivity(it);
                            SharedPreferences.Editor editor1 = getSharedPreferences("logInfo", MODE_PRIVATE).edit();
                            editor1.putString("id", "");
                            editor1.putString("token", "");
                            editor1.commit();
                        } else {
                            Toast.makeText(GuidanceNeedsDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    //蘑菇币充值提示框
    private void DialogTipsBox2() {
        // Recharge prompt. Confirm starts MyMushroomCoinActivity; only cancel calls dismiss.
        final Dialog dialog = new Dialog(this, R.style.login_dialog_style);
        View layout = View.inflate(this, R.layout.item_chongzhi, null);
        dialog.setContentView(layout);
        // Both views are looked up again in each new dialog's own layout.
        rl_dialog_queding1 = layout.findViewById(R.id.rl_dialog_queding);
        rl_dialog_quxiao1 = layout.findViewById(R.id.rl_dialog_quxiao);

        rl_dialog_queding1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GuidanceNeedsDetailsActivity.this, MyMushroomCoinActivity.class);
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

    //提问评论列表
    private void GetEvaluates() {
        // Requests one page of 10 comments, using page as "offset"; success appends the rows to
        // GetEvaluatesZIBeanList.
        OkHttpUtils.post()
                .url(ServerApi.getEvaluates)
                .addParams("id", xuqiuid)
                .addParams("offset", String.valueOf(page))
                .addParams("limit", String.valueOf(10))
                .build()
                .execute(new StringCallback() {
                    private String code;
                    private String message = getString(R.string.network_error);


                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Both spinners are stopped, since this call may have been started by
                        // either pull-to-refresh or load-more.
                        page_RefreshLayout.finishRefresh();
                        page_RefreshLayout.finishLoadMore();
                        // Steps back a failed later page so the next load-more asks for it again.
                        // For example, page 3 fails and becomes 2, and the next pull requests 3
                        // again. Page 1 is never lowered.
                        if (page > 1) {
                            page--;
                        }
                        Toast.makeText(GuidanceNeedsDetailsActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        page_RefreshLayout.finishRefresh();
                        page_RefreshLayout.finishLoadMore();
                        try {
                            // A parse failure leaves code null, so the else branch shows the
                            // default network-error text.
                            code = new JSONObject(response).getString("statusCode");
                            message = new JSONObject(response).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Log.d("participation", response);
                        if ("200".equals(code)) {

                            ArrayList listgoods = new ArrayList<>();
                            listgoods.add(response);
                            Gson gson = new Gson();
                            // Same one-element array wrapping as in GetDetail.
                            final ArrayList<GetEvaluatesBean> outline = gson.fromJson(
                                    String.valueOf(listgoods), new TypeToken<ArrayList<GetEvaluatesBean>>() {
                                    }.getType());
                            for (int i = 0; i < outline.size(); i++) {
                                GetEvaluatesBean getEvaluatesBean = outline.get(i);
                                // Callers replace GetEvaluatesBeanList before each call, so the
                                // next loop reads this page's rows from index 0.
                                GetEvaluatesBeanList.add(new GetEvaluatesBean(getEvaluatesBean.getStatusCode(), getEvaluatesBean.getMessage(), getEvaluatesBean.getData()));

                            }
                            // Appends this page's rows to the running list. For example, 10 rows
                            // on page 1 and 4 on page 2 give 14 items.
                            for (int i = 0; i < GetEvaluatesBeanList.get(0).getData().getList().size(); i++) {
                                GetEvaluatesZIBeanList.add(new GetEvaluatesBean.DataBean.ListBean(
                                        GetEvaluatesBeanList.get(0).getData().getList().get(i).getContent(),
                                        GetEvaluatesBeanList.get(0).getData().getList().get(i).getEvaluateId(),
                                        GetEvaluatesBeanList.get(0).getData().getList().get(i).getTime(),
                                        GetEvaluatesBeanList.get(0).getData().getList().get(i).getUserId(),
                                        GetEvaluatesBeanList.get(0).getData().getList().get(i).getHead(),
                                        GetEvaluatesBeanList.get(0).getData().getList().get(i).getNickName()
                                ));
                            }

                            // The empty view depends on the accumulated total, so an empty later
                            // page still keeps the earlier rows visible.
                            if (GetEvaluatesZIBeanList.size() == 0) {
                                recycle_pinglun.setVisibility(View.GONE);
                                gwc_null.setVisibility(View.VISIBLE);
                            } else {
                                recycle_pinglun.setVisibility(View.VISIBLE);
                                gwc_null.setVisibility(View.GONE);

                            }
                            // Page 1 gets a new adapter with a one-column vertical grid that does
                            // not scroll on its own. Later pages only notify the existing adapter.
                            if (page == 1) {
                                GridLayoutManager layoutManager2 = new GridLayoutManager(GuidanceNeedsDetailsActivity.this, 1) {
                                    @Override
                                    public boolean canScrollVertically() {
                                        return false;
                                    }
                                };
                                layoutManager2.setOrientation(GridLayoutManager.VERTICAL);
                                recycle_pinglun.setLayoutManager(layoutManager2);
                                pingladapter = new Pinglun_Adpter();
                                recycle_pinglun.setAdapter(pingladapter);
                            } else {
                                // The adapter reads GetEvaluatesZIBeanList directly, so notifying
                                // it is enough to show the appended rows.
                                pingladapter.notifyDataSetChanged();

                            }

                        } else {
                            Toast.makeText(GuidanceNeedsDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Runs after each successful GetDetail. It sets up paging on the refresh layout, fills the
     * header from GetDetailBeanList.get(0).getData(), and picks the action area by comparing the
     * viewer's id with the poster's userId and the status fields. Each run replaces the click
     * listeners set by the previous run.
     */
    private void initView() {
        page_RefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        page_RefreshLayout.setRefreshFooter(new ClassicsFooter(this).setSpinnerStyle(SpinnerStyle.Scale));
        page_RefreshLayout.setEnableLoadMore(true);
        page_RefreshLayout.setEnableRefresh(true);
        page_RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {//加载更多（上拉）

            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Load-more moves to the next page and resets only the per-page list, keeping the
                // accumulated rows.
                page = page + 1;
                GetEvaluatesBeanList = new ArrayList<>();
                GetEvaluates();
            }
        });
        page_RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh starts over from page 1 with both lists emptied. Notifying right away
                // makes the adapter show zero rows until the new page arrives.
                page = 1;
                GetEvaluatesBeanList = new ArrayList<>();
                GetEvaluatesZIBeanList = new ArrayList<>();
                if (pingladapter != null) {
                    pingladapter.notifyDataSetChanged();
                }
                GetEvaluates();
            }
        });
        tv_xiangqing_title.setText(String.valueOf(GetDetailBeanList.get(0).getData().getTitle()));
        /**
         *     头像
         *  */
        if (GetDetailBeanList.get(0).getData().getHead() == null) {
            if (!isDestroy(this)) {
                Glide.with(this).load(R.drawable.my_txiang).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(iv_xiangqing_head);
            }
        } else {
            if (!isDestroy(this)) {
                Glide.with(this)
                        .load(String.valueOf(GetDetailBeanList.get(0).getData().getHead()))
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(iv_xiangqing_head);
            }
        }
        iv_xiangqing_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out viewers are sent to login instead of the poster's profile.
                if (id.equals("0")) {
                    Intent it = new Intent(GuidanceNeedsDetailsActivity.this, LoginActivity.class);
                    startActivity(it);
                } else {
                    Intent intent = new Intent(GuidanceNeedsDetailsActivity.this, UserDataActivity.class);
                    intent.putExtra("userid", String.valueOf(GetDetailBeanList.get(0).getData().getUserId()));
                    startActivity(intent);
                }
            }
        });


        tv_xiangqing_nickname.setText(String.valueOf(GetDetailBeanList.get(0).getData().getNickName()));

        /**
         * 评论按钮
         *  */
        rl_xiangqing_pinglun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (id.equals("0")) {
                    Intent it = new Intent(GuidanceNeedsDetailsActivity.this, LoginActivity.class);
                    startActivity(it);
                } else {
                    Intent intent = new Intent(GuidanceNeedsDetailsActivity.this, WriteCommentsActivity.class);
                    intent.putExtra("id", String.valueOf(xuqiuid));
                    startActivity(intent);
                }
            }
        });
        // verifiedStatus 1 shows the badge; any other value hides it.
        if (GetDetailBeanList.get(0).getData().getVerifiedStatus() == 1) {
            iv_xiangqing_renzheng.setVisibility(View.VISIBLE);
        } else {
            iv_xiangqing_renzheng.setVisibility(View.GONE);
        }
        tv_xiangqing_context.setText(String.valueOf(GetDetailBeanList.get(0).getData().getContent()));
        tv_xiangqing_type.setText(String.valueOf(GetDetailBeanList.get(0).getData().getGuideTypeName()));
        // Builds the labels from raw values. For example, a date of 3 gives "指导时间3天" and a reward
        // of 50 gives "￥50".
        tv_xiangqing_day.setText("指导时间" + GetDetailBeanList.get(0).getData().getDate() + "天");
        tv_xiangqing_jinbi.setText("￥" + GetDetailBeanList.get(0).getData().getReward());
        tv_xiangqing_date.setText(GetDetailBeanList.get(0).getData().getTime() + "发布");
        //发布指导的用户id，与当前用户id相同时只显示查看回答
        String sId = String.valueOf(GetDetailBeanList.get(0).getData().getUserId());

        // Checked first, so the poster always gets only the view-answers button, whatever the
        // status.
        if (id.equals(sId)) {
            rl_xiangqing_jierenwu.setVisibility(View.GONE);
            bt_xiangqing_chakan.setVisibility(View.VISIBLE);
            bt_xiangqing_chakan.setText("查看回答");
            bt_xiangqing_chakan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (id.equals("0")) {
                        Intent it = new Intent(GuidanceNeedsDetailsActivity.this, LoginActivity.class);
                        startActivity(it);
                    } else {
                        //查看回复
                        Intent intent = new Intent(GuidanceNeedsDetailsActivity.this, AnswerActivity.class);
                        intent.putExtra("id", String.valueOf(GetDetailBeanList.get(0).getData().getId()));
                        startActivity(intent);
                    }
                }
            });

            //状态为0：可接任务
        } else if (GetDetailBeanList.get(0).getData().getStatus() == 0 && !id.equals(sId)) {
            rl_xiangqing_jierenwu.setVisibility(View.VISIBLE);
            bt_xiangqing_chakan.setVisibility(View.GONE);
            tv_xiangqing_jierenwu.setText("接任务");

            rl_xiangqing_jierenwu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (id.equals("0")) {
                        Intent it = new Intent(GuidanceNeedsDetailsActivity.this, LoginActivity.class);
                        startActivity(it);
                    } else {
                        // Asks for confirmation before GetReceive is called.
                        DialogTipsBox();
                    }
                }
            });

            //当前用户已接单
        } else if (GetDetailBeanList.get(0).getData().getStatus() != 0 &&
                GetDetailBeanList.get(0).getData().getReceiverStatus() == 1 &&
                !id.equals(sId)) {
            rl_xiangqing_jierenwu.setVisibility(View.VISIBLE);
            bt_xiangqing_chakan.setVisibility(View.VISIBLE);
            tv_xiangqing_jierenwu.setText("已接单");
            bt_xiangqing_chakan.setText("去回答");
            bt_xiangqing_chakan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (id.equals("0")) {
                        Intent it = new Intent(GuidanceNeedsDetailsActivity.this, LoginActivity.class);
                        startActivity(it);
                    } else {
                        Intent intent = new Intent(GuidanceNeedsDetailsActivity.this, AnswerActivity.class);
                        intent.putExtra("id", String.valueOf(GetDetailBeanList.get(0).getData().getId()));
                        startActivity(intent);
                    }
                }
            });

            // This empty listener replaces any "接任务" or "我要旁听" listener left by an earlier
            // initView run, so tapping "已接单" does nothing.
            rl_xiangqing_jierenwu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });


            //未接单且不可旁听：隐藏按钮
        } else if (GetDetailBeanList.get(0).getData().getStatus() != 0 &&
                GetDetailBeanList.get(0).getData().getReceiverStatus() == 0 &&
                GetDetailBeanList.get(0).getData().getAudit() == 0 &&
                !id.equals(sId)) {
            rl_xiangqing_jierenwu.setVisibility(View.GONE);
            bt_xiangqing_chakan.setVisibility(View.GONE);

            //未接单、可旁听且尚未旁听
        } else if (GetDetailBeanList.get(0).getData().getStatus() != 0 &&
                GetDetailBeanList.get(0).getData().getReceiverStatus() == 0 &&
                GetDetailBeanList.get(0).getData().getAudit() == 1 &&
                GetDetailBeanList.get(0).getData().getAuditStatus() == 0 &&
                !id.equals(sId)) {
            rl_xiangqing_jierenwu.setVisibility(View.VISIBLE);
            bt_xiangqing_chakan.setVisibility(View.GONE);
            tv_xiangqing_jierenwu.setText("我要旁听");
            rl_xiangqing_jierenwu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (id.equals("0")) {
                        Intent it = new Intent(GuidanceNeedsDetailsActivity.this, LoginActivity.class);
                        startActivity(it);
                    } else {
                        // Starts the paid audit flow; the result comes back through GetaAudit and
                        // then mHandler.
                        GetaAudit();
                    }
                }
            });

        } else if (GetDetailBeanList.get(0).getData().getStatus() != 0 &&
                GetDetailBeanList.get(0).getData().getReceiverStatus() == 0 &&
                GetDetailBeanList.get(0).getData().getAudit() == 1 &&
                GetDetailBeanList.get(0).getData().getAuditStatus() == 1 &&
                !id.equals(sId)) {
            rl_xiangqing_jierenwu.setVisibility(View.VISIBLE);
            bt_xiangqing_chakan.setVisibility(View.VISIBLE);
            bt_xiangqing_chakan.setText("查看回答");
            tv_xiangqing_jierenwu.setText("正在旁听");
            bt_xiangqing_chakan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (id.equals("0")) {
                        Intent it = new Intent(GuidanceNeedsDetailsActivity.this, LoginActivity.class);
                        startActivity(it);
                    } else {
                        //查看回复
                        Intent intent = new Intent(GuidanceNeedsDetailsActivity.this, AnswerActivity.class);
                        intent.putExtra("id", String.valueOf(GetDetailBeanList.get(0).getData().getId()));
                        startActivity(intent);
                    }
                }
            });

            // Replaces earlier listeners so the "正在旁听" label does nothing when tapped.
            rl_xiangqing_jierenwu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        // The back arrow only finishes this screen.
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    /*
     *  接任务dialog
     */
    private void DialogTipsBox() {
        // Confirm calls GetReceive and then closes the dialog; cancel only closes it.
        final Dialog dialog = new Dialog(this, R.style.login_dialog_style);
        View layout = View.inflate(this, R.layout.dialog_ts, null);
        dialog.setContentView(layout);
        // These fields are reassigned to the views of each new dialog.
        rl_dialog_queding = layout.findViewById(R.id.rl_dialog_queding);
        rl_dialog_quxiao = layout.findViewById(R.id.rl_dialog_quxiao);
        tv_tishi = layout.findViewById(R.id.tv_tishi);
        tv_tishi.setText("请您接任务后认真作答，如果不作答您将无法获得咨询费，是否确定接任务？");
        //接任务
        rl_dialog_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetReceive();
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

    //接任务
    private void GetReceive() {
        // Takes the task with the token header. On "200" the whole detail is reloaded so initView
        // can move the action area to a different branch. On "403" the stored login is cleared, as
        // in GetDetail.
        OkHttpUtils.post()
                .url(ServerApi.receive)
                .addHeader("token", token)
                .addParams("userId", id)
                .addParams("id", xuqiuid)
                .build()
                .execute(new StringCallback() {
                    private String code;
                    // Shown when the reply has no readable "message".
                    private String message = getString(R.string.network_error);

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(GuidanceNeedsDetailsActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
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
                            Toast.makeText(GuidanceNeedsDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                            // Reset before GetDetail so the reloaded detail replaces the old one
                            // at index 0 and the comments start again from page 1.
                            page = 1;
                            GetDetailBeanList = new ArrayList<>();
                            GetEvaluatesBeanList = new ArrayList<>();
                            GetEvaluatesZIBeanList = new ArrayList<>();
                            GetDetail();

                        } else if ("403".equals(code)) {
                            Intent it = new Intent(GuidanceNeedsDetailsActivity.this, LoginActivity.class);
                            startActivity(it);
                            SharedPreferences.Editor editor1 = getSharedPreferences("logInfo", MODE_PRIVATE).edit();
                            editor1.putString("id", "");
                            editor1.putString("token", "");
                            editor1.commit();
                        } else {
                            Toast.makeText(GuidanceNeedsDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    //我要旁听
    private void GetaAudit() {
        // Asks the server for an audit order. On "200" the "orderstr" inside "data" goes to
        // alipay; "503" opens the recharge dialog; any other code shows the server message.
        OkHttpUtils.post()
                .url(ServerApi.alipayAudit)
                .addHeader("token", token)
                .addParams("userId", id)
                .addParams("id", xuqiuid)
                .build()
                .execute(new StringCallback() {

                    private String code;
                    private String message = getString(R.string.network_error);
                    // "data" is read as a string and parsed again to reach "orderstr".
                    private String data;
                    private String orderstr;

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(GuidanceNeedsDetailsActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        try {
                            // The fields are read in order, so if "data" or "orderstr" is missing,
                            // code and message are already set. A "503" reply without an order
                            // string still reaches DialogTipsBox2.
                            code = new JSONObject(response).getString("statusCode");
                            message = new JSONObject(response).getString("message");
                            data = new JSONObject(response).getString("data");
                            orderstr = new JSONObject(data).getString("orderstr");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if ("200".equals(code)) {
                            // orderstr is passed as read; it stays null if the parse above failed.
                            alipay(orderstr);
                        } else if ("503".equals(code)) {
                            DialogTipsBox2();
                        } else if ("509".equals(code)) {
                            Toast.makeText(GuidanceNeedsDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(GuidanceNeedsDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                        }

                    }

                });

    }

    //唤起支付宝支付
    public void alipay(final String orderInfo1) {
        // PayTask.payV2 waits for the payment to finish, so it runs on a new thread. Its result
        // map is sent to mHandler under SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(GuidanceNeedsDetailsActivity.this);
                // The map returned here becomes msg.obj and is read by PayResult in mHandler.
                Map<String, String> result = alipay.payV2(orderInfo1, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * The loading overlay shown here stays up until GetDetail receives a response or fails.
     */
    private void setView() {
        // Binds every view that the network callbacks and initView write to.
        fanhui = findViewById(R.id.fanhui);
        gwc_null = findViewById(R.id.gwc_null);
        tv_xiangqing_title = findViewById(R.id.tv_xiangqing_title);
        iv_xiangqing_head = findViewById(R.id.iv_xiangqing_head);
        tv_xiangqing_nickname = findViewById(R.id.tv_xiangqing_nickname);
        iv_xiangqing_renzheng = findViewById(R.id.iv_xiangqing_renzheng);
        bt_xiangqing_chakan = findViewById(R.id.bt_xiangqing_chakan);
        tv_xiangqing_context = findViewById(R.id.tv_xiangqing_context);
        recycle_xiangqing = findViewById(R.id.recycle_xiangqing);
        tv_xiangqing_type = findViewById(R.id.tv_xiangqing_type);
        tv_xiangqing_day = findViewById(R.id.tv_xiangqing_day);
        tv_xiangqing_jinbi = findViewById(R.id.tv_xiangqing_jinbi);
        tv_xiangqing_date = findViewById(R.id.tv_xiangqing_date);
        recycle_pinglun = findViewById(R.id.recycle_pinglun);
        rl_xiangqing_pinglun = findViewById(R.id.rl_xiangqing_pinglun);
        tv_xiangqing_pinglun = findViewById(R.id.tv_xiangqing_pinglun);
        rl_xiangqing_jierenwu = findViewById(R.id.rl_xiangqing_jierenwu);
        tv_xiangqing_jierenwu = findViewById(R.id.tv_xiangqing_jierenwu);
        page_RefreshLayout = findViewById(R.id.page_RefreshLayout);
        loading_rl = findViewById(R.id.loading_rl);
        avi = findViewById(R.id.avi);
        // The overlay is shown before the first request starts in onStart.
        loading_rl.setVisibility(View.VISIBLE);
        avi.show();
    }

    /**
     * Returns true for null, finishing or, from API 17 where isDestroyed exists, destroyed
     * activities. On older devices only isFinishing is checked.
     */
    public static boolean isDestroy(Activity mActivity) {
        if (mActivity == null || mActivity.isFinishing() ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Comment list adapter. It reads the activity's GetEvaluatesZIBeanList field at bind time, so
     * replacing that field changes what is shown after the next notify.
     */
    private class Pinglun_Adpter extends RecyclerView.Adapter<Pinglun_Adpter.ViewHolder> {


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pl_nr, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // Opens the commenter's profile by userId; this handler does not check whether the
            // viewer is logged in.
            holder.rl_touxiang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(GuidanceNeedsDetailsActivity.this, UserDataActivity.class);
                    intent.putExtra("userid", String.valueOf(GetEvaluatesZIBeanList.get(position).getUserId()));
                    startActivity(intent);

                }
            });
            // A null head shows the default avatar; the isDestroy guard skips Glide on a finishing
            // or destroyed activity.
            if (GetEvaluatesZIBeanList.get(position).getHead() == null) {
                if (!isDestroy(GuidanceNeedsDetailsActivity.this)) {
                    Glide.with(GuidanceNeedsDetailsActivity.this).load(R.drawable.my_txiang).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.item_iv_pl_tx);
                }
            } else {
                if (!isDestroy(GuidanceNeedsDetailsActivity.this)) {
                    Glide.with(GuidanceNeedsDetailsActivity.this)
                            .load(String.valueOf(GetEvaluatesZIBeanList.get(position).getHead()))
                            .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                            .into(holder.item_iv_pl_tx);
                }
            }
            holder.item_tv_pl_name.setText(String.valueOf(GetEvaluatesZIBeanList.get(position).getNickName()));
            holder.item_tv_pl_context.setText(String.valueOf(GetEvaluatesZIBeanList.get(position).getContent()));
            // Adds "发布" after the raw time value.
            holder.item_tv_pl_time.setText(GetEvaluatesZIBeanList.get(position).getTime() + "发布");
        }


        @Override
        public int getItemCount() {
            // The row count follows the accumulated list, so it grows with each appended page.
            return GetEvaluatesZIBeanList.size();
        }

        /**
         * Caches the avatar, its clickable container, the name, the time and the comment text of
         * one row.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            private final ImageView item_iv_pl_tx;
            private final RelativeLayout rl_touxiang;
            private final TextView item_tv_pl_name;
            private final TextView item_tv_pl_time;
            private final TextView item_tv_pl_context;

            public ViewHolder(View itemView) {
                super(itemView);
                item_iv_pl_tx = itemView.findViewById(R.id.item_iv_pl_tx);
                rl_touxiang = itemView.findViewById(R.id.rl_touxiang);
                item_tv_pl_name = itemView.findViewById(R.id.item_tv_pl_name);
                item_tv_pl_time = itemView.findViewById(R.id.item_tv_pl_time);
                item_tv_pl_context = itemView.findViewById(R.id.item_tv_pl_context);


            }
        }
    }


    //详情图片列表
    private class Xq_Adpter extends RecyclerView.Adapter<Xq_Adpter.ViewHolder> {
        /**
         * The list passed in when the adapter was built; only its first entry's picture list is
         * read.
         */
        private ArrayList<GetDetailBean> getDetailBeanList1;

        //将Activity中获取到的内容集合传入到Adapter的构造函数中
        public Xq_Adpter(ArrayList<GetDetailBean> getDetailBeanList) {
            // Keeps the reference, so this adapter keeps showing that list even after the activity
            // replaces its field.
            getDetailBeanList1 = getDetailBeanList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each picture cell is inflated from the picture item layout.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xq_tp, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // Tapping a picture opens the preview with only that picture, so the current index is
            // 0.
            holder.rl_image_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<UserViewInfo> stringList = new ArrayList<>();
                    stringList.add(new UserViewInfo(getDetailBeanList1.get(0).getData().getPics().get(position)));
                    GPreviewBuilder.from(GuidanceNeedsDetailsActivity.this).setData(stringList).setCurrentIndex(0)
                            .setSingleFling(true)
                            .setDrag(true)
                            .setType(GPreviewBuilder.IndicatorType.Number).start();
                }
            });
            // Makes each cell a square of (screen width − 65) / 3 pixels, using integer division.
            // For example, a width of 1080 gives 1015 / 3 = 338.
            WindowManager wm1 = getWindowManager();
            int width1 = wm1.getDefaultDisplay().getWidth();
            ViewGroup.LayoutParams layoutParams = holder.rl_item.getLayoutParams();
            layoutParams.width = (width1 - 65) / 3;
            layoutParams.height = (width1 - 65) / 3;
            holder.rl_item.setLayoutParams(layoutParams);

            // The inner clickable container gets the same square size as the outer cell.
            ViewGroup.LayoutParams layoutParams1 = holder.rl_image_item.getLayoutParams();
            layoutParams1.width = (width1 - 65) / 3;
            layoutParams1.height = (width1 - 65) / 3;
            holder.rl_image_item.setLayoutParams(layoutParams1);
            // Picasso's fit() scales the image to the measured size of the view.
            Picasso.with(GuidanceNeedsDetailsActivity.this).load(String.valueOf(
                    getDetailBeanList1.get(0).getData().getPics().get(position)))
                    .fit()
                    .into(holder.item_iv_pl_showing);
        }

        @Override
        public int getItemCount() {
            // One cell per URL in the first detail entry's picture list.
            return getDetailBeanList1.get(0).getData().getPics().size();
        }

        /**
         * Caches the picture view and the two containers that onBindViewHolder resizes.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView item_iv_pl_showing;
            private final RelativeLayout rl_item;
            private final RelativeLayout rl_image_item;

            public ViewHolder(View itemView) {
                super(itemView);
                item_iv_pl_showing = itemView.findViewById(R.id.item_iv_pl_showing);
                rl_item = itemView.findViewById(R.id.rl_item);
                rl_image_item = itemView.findViewById(R.id.rl_image_item);


            }
        }
    }
}
