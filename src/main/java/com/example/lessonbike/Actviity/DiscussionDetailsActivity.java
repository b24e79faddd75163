/*
 * Shows one posted item, fetched by the id passed in the launching Intent: its title, author
 * avatar and name, body text, type, day count, reward and publish time, a horizontal strip of
 * pictures, and a paged list of comments beneath. Each onStart reads the stored login id and token
 * and posts the detail request. On a 200 reply the detail callback fills the header through
 * initView and requests comment page 1. The comment callback appends that page to the accumulated
 * comment list, attaches a fresh comment adapter and calls initView again. Pull-to-refresh and
 * load-more on the SmartRefreshLayout drive the page counter that these callbacks share, and a 403
 * reply from the detail request sends the user to the login screen with the stored credentials
 * blanked.
 */
package com.example.lessonbike.Actviity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.example.lessonbike.R;
import com.example.lessonbike.ServerApi;
import com.example.lessonbike.Tool.ActivityCollector;
import com.example.lessonbike.Tool.TestImageLoader;
import com.example.lessonbike.Tool.UserViewInfo;
import com.example.lessonbike.ZKActyivity.LoginActivity;
import com.example.lessonbike.ZKActyivity.MyMushroomCoinActivity;
import com.example.lessonbike.ZKActyivity.UserDataActivity;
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

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsed replies are kept in fields that the adapters and click listeners read at the moment they
 * run, so replacing a list changes what later binds and taps see.
 */
public class DiscussionDetailsActivity extends AppCompatActivity {

    /**
     * Parsed detail replies; every reader in this class uses entry 0 only, so nothing here may run
     * before a successful detail reply has added one.
     */
    private ArrayList<GetDetailBean> GetDetailBeanList = new ArrayList<>();
    /**
     * Item id from the launching Intent's "id" extra, sent as the "id" parameter of both the
     * detail and the comment request.
     */
    private String xuqiuid;
    private RecyclerView recycle_xiangqing;
    private Xq_Adpter xqadpter;
    private ImageView fanhui,iv_xiangqing_head,iv_xiangqing_renzheng;
    private TextView tv_xiangqing_title,tv_xiangqing_nickname,tv_xiangqing_context,tv_xiangqing_type,tv_xiangqing_day,tv_xiangqing_jinbi,tv_xiangqing_date,tv_xiangqing_jierenwu;
    private RecyclerView recycle_pinglun;
    private Button bt_xiangqing_chakan;
    private SmartRefreshLayout page_RefreshLayout;
    private Pinglun_Adpter pingladapter;
    /**
     * 1-based comment page, sent as "offset"; load-more raises it, refresh and each successful
     * detail load set it back to 1, and a failed comment request steps it back down.
     */
    private int page =1;
    /**
     * Holds only the parsed reply of the latest comment request; it is replaced with an empty list
     * before each request so that entry 0 is the reply being handled.
     */
    private ArrayList<GetEvaluatesBean> GetEvaluatesBeanList = new ArrayList<>();
    /**
     * Comments gathered across pages, which the comment adapter binds; it is emptied only on
     * refresh and on a successful detail load.
     */
    private ArrayList<GetEvaluatesBean.DataBean.ListBean> GetEvaluatesZIBeanList = new ArrayList<>();
    /**
     * id is the stored user id, or "0" when none is stored, which the comment button treats as not
     * logged in.
     */
    private String id,token;
    private TextView tv_xiangqing_pinglun;
    private RelativeLayout rl_xiangqing_pinglun,rl_xiangqing_jierenwu,rl_dialog_queding,rl_dialog_quxiao,rl_dialog_queding1,rl_dialog_quxiao1;
    private TextView tv_tishi;
    private RelativeLayout loading_rl;
    private AVLoadingIndicatorView avi;
    private RelativeLayout rl_nickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussion_details);
        // Registers the image loader used by the full-screen picture preview that the picture
        // strip opens.
        ZoomMediaLoader.getInstance().init(new TestImageLoader());//初始化图片加载器
        ActivityCollector.addActivity(this);
        //状态栏字体设为黑色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Read once here; every later request reuses this value.
        xuqiuid = getIntent().getStringExtra("id");
        // Views are bound here, before onStart sends any request, so the network callbacks find
        // them already assigned.
        setView();

    }

    /**
     * Runs on every start, so coming back from the login or comment-writing screen re-reads the
     * stored id and reloads the detail and its comments.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //获取用户数据
        SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
        // An absent or blank stored id becomes "0"; that value is sent as userId and checked by
        // the comment button.
        id = sp.getString("id", "");
        if (id.equals("")){
            id = "0";
        }
        token = sp.getString("token", "");
        // The loading overlay is not touched here; the detail callback hides it on both success
        // and failure.
        GetDetail();
    }

    /**
     * Posts the item id and user id to the detail endpoint; a 200 reply leads on to the first
     * comment request, other codes stop here.
     */
    private void GetDetail() {
        OkHttpUtils.post()
                .url(ServerApi.yuangetDetail)
                .addParams("id",xuqiuid)
                .addParams("userId",id)
                .build().execute(new StringCallback() {
            // Defaults used when parsing fails: if the reply is not JSON or lacks statusCode, code
            // stays null, matches no branch below, and the final toast shows the network-error
            // text.
            private String code;
            private String message = getString(R.string.network_error);

            @Override
            public void onError(Call call, Exception e, int id) {
                loading_rl.setVisibility(View.GONE);
                avi.hide();
                Toast.makeText(DiscussionDetailsActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    // The reply is parsed twice, once per key; a missing "message" leaves the
                    // default text but keeps the code already read.
                    code = new JSONObject(response).getString("statusCode");
                    message = new JSONObject(response).getString("message");
                }catch (JSONException e){
                    e.printStackTrace();
                }
                // The overlay is hidden whatever the status code, so it never stays up after a
                // reply.
                loading_rl.setVisibility(View.GONE);
                avi.hide();
                if ("200".equals(code)){
                    // Wraps the raw reply in a one-element list so its string form is a JSON
                    // array; e.g. {"statusCode":"200",...} becomes [{"statusCode":"200",...}],
                    // which Gson reads as a list holding one GetDetailBean.
                    ArrayList listgoods = new ArrayList();
                    listgoods.add(response);
                    Gson gson = new Gson();
                    ArrayList<GetDetailBean> outline = gson.fromJson(String.valueOf(listgoods), new TypeToken<ArrayList<GetDetailBean>>() {
                    }.getType());
                    // Copies each parsed bean into a new GetDetailBean and appends it; readers
                    // always take entry 0.
                    for (int i = 0; i < outline.size(); i++) {
                        GetDetailBean getDetailBean = outline.get(i);
                        GetDetailBeanList.add(new GetDetailBean(getDetailBean.getStatusCode(), getDetailBean.getMessage(), getDetailBean.getData()));
                    }
                    // Span count 1 with horizontal orientation lays the pictures out in a single
                    // row, and vertical scrolling is switched off for this manager.
                    GridLayoutManager layoutManager2 = new GridLayoutManager(DiscussionDetailsActivity.this, 1){
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    };
                    layoutManager2.setOrientation(GridLayoutManager.HORIZONTAL);// 设置 recyclerview 布局方式为横向布局
                    recycle_xiangqing.setLayoutManager(layoutManager2);
                    // The adapter is created only after the list is filled, because its item count
                    // reads the pictures of entry 0.
                    xqadpter = new Xq_Adpter();
                    recycle_xiangqing.setAdapter(xqadpter);
                    initView();
                    // The comment lists are emptied and page 1 requested, so the detail and its
                    // comments are loaded together.
                    page = 1;
                    GetEvaluatesBeanList = new ArrayList<>();
                    GetEvaluatesZIBeanList = new ArrayList<>();
                    if (pingladapter != null) {
                        pingladapter.notifyDataSetChanged();
                    }
                    GetEvaluates();
                }else if ("403".equals(code)){//跳转到登录界面并清除登录信息
                    Intent it = new Intent(DiscussionDetailsActivity.this, LoginActivity.class);
                    startActivity(it);
                    // commit writes synchronously; with blank values the next onStart turns the id
                    // into "0", so the user counts as logged out.
                    SharedPreferences.Editor editor = getSharedPreferences("logInfo", MODE_PRIVATE).edit();
                    editor.putString("id", "");
                    editor.putString("token", "");
                    editor.commit();
                } else{
                    // Any other code shows the server's message, or the network-error text when
                    // none was parsed.
                    Toast.makeText(DiscussionDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Requests one page of 10 comments for the item, sending the page counter as "offset"; e.g.
     * the second load-more after a fresh load sends offset=3 and limit=10.
     */
    private void GetEvaluates() {
        OkHttpUtils.post()
                .url(ServerApi.yuanggetEvaluates)
                .addParams("id",xuqiuid)
                .addParams("offset",String.valueOf(page))
                .addParams("limit",String.valueOf(10))
                .build().execute(new StringCallback() {
            private String code;
            private String message = getString(R.string.network_error);

            @Override
            public void onError(Call call, Exception e, int id) {
                // Both finish calls are made because the same callback serves requests started by
                // refresh, by load-more and by the detail callback, and it cannot tell which one
                // it is.
                page_RefreshLayout.finishRefresh();
                page_RefreshLayout.finishLoadMore();
                // Undoes the load-more increment so the next pull asks for the same page again: a
                // failed page 3 leaves page at 2 and the next load-more retries 3; page 1 is never
                // lowered.
                if (page > 1) {
                    page--;
                }
                Toast.makeText(DiscussionDetailsActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                page_RefreshLayout.finishRefresh();
                page_RefreshLayout.finishLoadMore();
                try {
                    code = new JSONObject(response).getString("statusCode");
                    message = new JSONObject(response).getString("message");
                }catch (JSONException e){
                    e.printStackTrace();
                }
                // Logs the raw reply under the tag "participation".
                Log.d("participation",response);
                if ("200".equals(code)){
                    // Same one-element-list wrapping as the detail reply, giving a list with one
                    // GetEvaluatesBean.
                    ArrayList listgoods = new ArrayList();
                    listgoods.add(response);
                    Gson gson = new Gson();
                    ArrayList<GetEvaluatesBean> outline = gson.fromJson(String.valueOf(listgoods), new TypeToken<ArrayList<GetEvaluatesBean>>() {
                    }.getType());
                    for (int i = 0; i < outline.size(); i++) {
                        GetEvaluatesBean getEvaluatesBean = outline.get(i);
                        GetEvaluatesBeanList.add(new GetEvaluatesBean(getEvaluatesBean.getStatusCode(), getEvaluatesBean.getMessage(), getEvaluatesBean.getData()));
                    }
                    // Copies each comment of this page onto the end of the accumulated list, so
                    // load-more pages stack after earlier ones; entry 0 is this reply because the
                    // list was emptied before the request.
                    for (int i = 0; i < GetEvaluatesBeanList.get(0).getData().getList().size(); i++) {
                        GetEvaluatesZIBeanList.add(new GetEvaluatesBean.DataBean.ListBean(GetEvaluatesBeanList.get(0).getData().getList().get(i).getContent(),GetEvaluatesBeanList.get(0).getData().getList().get(i).getEvaluateId(),
                                GetEvaluatesBeanList.get(0).getData().getList().get(i).getTime(),GetEvaluatesBeanList.get(0).getData().getList().get(i).getUserId(),
                                GetEvaluatesBeanList.get(0).getData().getList().get(i).getHead(),GetEvaluatesBeanList.get(0).getData().getList().get(i).getNickName()));
                    }
                    // A new manager and adapter are attached on every page, and the adapter binds
                    // the whole accumulated list.
                    LinearLayoutManager layoutManager2 = new LinearLayoutManager(DiscussionDetailsActivity.this);
                    layoutManager2.setOrientation(GridLayoutManager.VERTICAL);// 设置 recyclerview 布局方式为纵向布局
                    recycle_pinglun.setLayoutManager(layoutManager2);
                    pingladapter = new Pinglun_Adpter();
                    recycle_pinglun.setAdapter(pingladapter);
                    // Re-runs header filling and listener setup; this relies on GetDetailBeanList
                    // already holding entry 0, which holds because the first comment request is
                    // made only after a successful detail load.
                    initView();
                }else{
                    Toast.makeText(DiscussionDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Configures the refresh layout and fills the header from entry 0 of GetDetailBeanList; it
     * runs after every successful detail or comment reply, replacing the listeners each time.
     */
    private void initView() {
        page_RefreshLayout.setRefreshHeader(new ClassicsHeader(DiscussionDetailsActivity.this));
        page_RefreshLayout.setRefreshFooter(new ClassicsFooter(DiscussionDetailsActivity.this).setSpinnerStyle(SpinnerStyle.Scale));
        page_RefreshLayout.setEnableLoadMore(true);
        page_RefreshLayout.setEnableRefresh(true);
        // Advances the page and empties only the per-reply list, keeping the accumulated comments
        // so the new page is appended to them.
        page_RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                page++;
                GetEvaluatesBeanList = new ArrayList<>();
                GetEvaluates();
            }
        });
        // Starts over at page 1 with both lists empty; the adapter is told of the change before
        // the request so it does not keep binding positions of the discarded list.
        page_RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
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
        // A null avatar URL falls back to the bundled default image; both cases are
        // circle-cropped, and Glide is skipped once the activity is finishing or destroyed, since
        // Glide rejects loads for a destroyed activity.
        if (GetDetailBeanList.get(0).getData().getHead() == null){
            if(!isDestroy(DiscussionDetailsActivity.this)) {
                Glide.with(DiscussionDetailsActivity.this).load(R.drawable.my_txiang).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(iv_xiangqing_head);
            }
        }else{
            if(!isDestroy(DiscussionDetailsActivity.this)) {
                Glide.with(DiscussionDetailsActivity.this).load(String.valueOf(GetDetailBeanList.get(0).getData().getHead())).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(iv_xiangqing_head);
            }
        }
        // Tapping the avatar opens the author's profile, passing the author's user id as the
        // "userid" extra.
        iv_xiangqing_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiscussionDetailsActivity.this,UserDataActivity.class);
                intent.putExtra("userid",String.valueOf(GetDetailBeanList.get(0).getData().getUserId()));
                startActivity(intent);
            }
        });
        tv_xiangqing_nickname.setText(String.valueOf(GetDetailBeanList.get(0).getData().getNickName()));
        rl_xiangqing_pinglun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "0" is the value onStart stores when no login id exists, so such users are sent
                // to log in before writing a comment.
                if (id.equals("0")){
                    Intent it = new Intent(DiscussionDetailsActivity.this, LoginActivity.class);
                    startActivity(it);
                }else {
                    Intent intent = new Intent(DiscussionDetailsActivity.this, WriteCommentsonTtheRoundActivity.class);
                    intent.putExtra("id",String.valueOf(xuqiuid));
                    startActivity(intent);
                }
            }
        });
        // The verified badge shows only for a status of exactly 1; any other value hides it.
        if (GetDetailBeanList.get(0).getData().getVerifiedStatus() == 1){
            iv_xiangqing_renzheng.setVisibility(View.VISIBLE);
        }else{
            iv_xiangqing_renzheng.setVisibility(View.GONE);
        }
        tv_xiangqing_context.setText(String.valueOf(GetDetailBeanList.get(0).getData().getContent()));
        tv_xiangqing_type.setText(String.valueOf(GetDetailBeanList.get(0).getData().getGuideTypeName()));
        // Day count, reward and publish time are shown joined to fixed text, with the reward after
        // a ￥ sign.
        tv_xiangqing_day.setText("指导时间"+GetDetailBeanList.get(0).getData().getDate()+"天");
        tv_xiangqing_jinbi.setText("￥"+GetDetailBeanList.get(0).getData().getReward());
        tv_xiangqing_date.setText(GetDetailBeanList.get(0).getData().getTime()+"发布");
        // The back button only finishes this screen.
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void DialogTipsBox() {
        final Dialog dialog = new Dialog(DiscussionDetailsActivity.this, R.style.login_dialog_style);
        View layout = View.inflate(DiscussionDetailsActivity.this, R.layout.dialog_ts, null);//引入弹窗布局
        dialog.setContentView(layout);
        rl_dialog_queding = layout.findViewById(R.id.rl_dialog_queding);
        rl_dialog_quxiao = layout.findViewById(R.id.rl_dialog_quxiao);
        tv_tishi = layout.findViewById(R.id.tv_tishi);
        tv_tishi.setText("您将支付"+GetDetailBeanList.get(0).getData().getReward()+"小蘑菇进行旁听");
        rl_dialog_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View e) {
                GetaAudit();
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

    private void GetaAudit() {
        OkHttpUtils.post()
                .url(ServerApi.audit)
                .addHeader("token", token)
                .addParams("userId",id)
                .addParams("id",xuqiuid)
                .build()
                .execute(new StringCallback() {
                    private String code;
                    private String message = getString(R.string.network_error);

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(DiscussionDetailsActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            code = new JSONObject(response).getString("statusCode");
                            message = new JSONObject(response).getString("message");
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        Log.d("audit",response);
                        if ("200".equals(code)){
                            Toast.makeText(DiscussionDetailsActivity.this,message,Toast.LENGTH_SHORT).show();
                        }else if ("503".equals(code)){
                            DialogTipsBox2();
                        }else if ("509".equals(code)){
                            Toast.makeText(DiscussionDetailsActivity.this,message,Toast.LENGTH_SHORT).show();
                        }else if ("403".equals(code)){
                            Intent it = new Intent(DiscussionDetailsActivity.this, LoginActivity.class);
                            startActivity(it);
                            SharedPreferences.Editor editor = getSharedPreferences("logInfo", MODE_PRIVATE).edit();
                            editor.putString("id", "");
                            editor.putString("token", "");
                            editor.commit();
                        }else{
                            Toast.makeText(DiscussionDetailsActivity.this,message,Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void DialogTipsBox2() {
        final Dialog dialog = new Dialog(DiscussionDetailsActivity.this, R.style.login_dialog_style);
        View layout = View.inflate(DiscussionDetailsActivity.this, R.layout.item_chongzhi, null);//引入弹窗布局
        dialog.setContentView(layout);
        rl_dialog_queding1 = layout.findViewById(R.id.rl_dialog_queding);
        rl_dialog_quxiao1 = layout.findViewById(R.id.rl_dialog_quxiao);
        rl_dialog_queding1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View e) {
                Intent intent = new Intent(DiscussionDetailsActivity.this,MyMushroomCoinActivity.class);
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


    /**
     * 初始化布局
     */
    private void setView(){
        loading_rl = findViewById(R.id.loading_rl);
        avi = findViewById(R.id.avi);
        loading_rl = findViewById(R.id.loading_rl);
        avi = findViewById(R.id.avi);
        fanhui = findViewById(R.id.fanhui);
        rl_nickname = findViewById(R.id.rl_nickname);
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

        // The name row accepts taps before the detail reply arrives.
        rl_nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while no detail has been parsed, since entry 0 would not exist yet.
                if (GetDetailBeanList.size() == 0) {
                    return;
                }
                Intent intent = new Intent(DiscussionDetailsActivity.this,UserDataActivity.class);
                intent.putExtra("userid",String.valueOf(GetDetailBeanList.get(0).getData().getUserId()));
                startActivity(intent);
            }
        });
    }

    //图片展示
    private class Xq_Adpter extends RecyclerView.Adapter<Xq_Adpter.ViewHolder> {

        /**
         * Each cell uses the item_xq_tp layout; cells are sized and filled in onBindViewHolder.
         */
        @Override
        public Xq_Adpter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xq_tp, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // A tap previews only the tapped picture: the preview list holds that single URL, so
            // the current index is 0 and the number indicator reads one of one.
            holder.rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<UserViewInfo> stringList = new ArrayList<>();
                    stringList.add(new UserViewInfo(GetDetailBeanList.get(0).getData().getPics().get(position)));
                    GPreviewBuilder.from(DiscussionDetailsActivity.this)
                            .setData(stringList)
                            .setCurrentIndex(0)
                            .setSingleFling(true)
                            .setDrag(true)
                            .setType(GPreviewBuilder.IndicatorType.Number)
                            .start();//启动
                }
            });

            // Each cell is a square a third of the screen width less 65 pixels; e.g. a 1080 px
            // wide display gives (1080-65)/3 = 338 px after integer division.
            WindowManager wm1 = DiscussionDetailsActivity.this.getWindowManager();
            int width1 = wm1.getDefaultDisplay().getWidth();
            ViewGroup.LayoutParams layoutParams = holder.rl_item.getLayoutParams();
            layoutParams.width=(width1-65)/3;
            layoutParams.height=(width1-65)/3;
            holder.rl_item.setLayoutParams(layoutParams);

            // The inner image container gets the same square size as the outer cell, so the image
            // fills the whole cell.
            ViewGroup.LayoutParams layoutParams1 = holder.rl_image_item.getLayoutParams();
            layoutParams1.width=(width1-65)/3;
            layoutParams1.height=(width1-65)/3;
            holder.rl_image_item.setLayoutParams(layoutParams1);

            // fit() makes Picasso scale the image to the view's measured size.
            Picasso.with(DiscussionDetailsActivity.this).load(String.valueOf(GetDetailBeanList.get(0).getData().getPics().get(position))).fit().into(holder.item_iv_pl_showing);
        }


        @Override
        public int getItemCount() {

            // The count comes from the pictures of entry 0; the adapter exists only after that
            // entry has been added.
            return GetDetailBeanList.get(0).getData().getPics().size();
        }

        /**
         * Caches the clickable cell, its image container and the image view for reuse across
         * bindings.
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

    private class Pinglun_Adpter extends RecyclerView.Adapter<Pinglun_Adpter.ViewHolder> {

        @Override
        public Pinglun_Adpter.ViewHolder onCreateViewHolder(ViewGroup parent , int viewType) {
            // Each comment row uses the item_pl_nr layout.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pl_nr, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // A null avatar URL falls back to the bundled default image; both are circle-cropped,
            // and loads are skipped for a finishing or destroyed activity.
            if (GetEvaluatesZIBeanList.get(position).getHead() == null){
                if(!isDestroy(DiscussionDetailsActivity.this)) {
                    Glide.with(DiscussionDetailsActivity.this).load(R.drawable.my_txiang).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.item_iv_pl_tx);
                }
            }else {
                if (!isDestroy(DiscussionDetailsActivity.this)) {
                    Glide.with(DiscussionDetailsActivity.this).load(String.valueOf(GetEvaluatesZIBeanList.get(position).getHead())).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.item_iv_pl_tx);
                }
            }
            // The listener captures the position at bind time and reads the commenter's user id
            // from the accumulated list when tapped.
            holder.item_iv_pl_tx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(DiscussionDetailsActivity.this,UserDataActivity.class);
                    intent.putExtra("userid",String.valueOf(GetEvaluatesZIBeanList.get(position).getUserId()));
                    startActivity(intent);
                }
            });
            holder.item_tv_pl_name.setText(String.valueOf(GetEvaluatesZIBeanList.get(position).getNickName()));
            holder.item_tv_pl_context.setText(String.valueOf(GetEvaluatesZIBeanList.get(position).getContent()));
            // The time is shown followed by fixed text.
            holder.item_tv_pl_time.setText(GetEvaluatesZIBeanList.get(position).getTime()+"发布");
        }

        @Override
        public int getItemCount() {

            // The count is the size of the accumulated comment list, so it grows with each loaded
            // page and drops to 0 on refresh.
            return GetEvaluatesZIBeanList.size();
        }

        /**
         * Caches the avatar, name, content and time views of one comment row.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            private final ImageView item_iv_pl_tx;
            private final TextView item_tv_pl_name;
            private final TextView item_tv_pl_context;
            private final TextView item_tv_pl_time;

            public ViewHolder(View itemView) {
                super(itemView);
                item_iv_pl_tx = itemView.findViewById(R.id.item_iv_pl_tx);
                item_tv_pl_name = itemView.findViewById(R.id.item_tv_pl_name);
                item_tv_pl_time = itemView.findViewById(R.id.item_tv_pl_time);
                item_tv_pl_context = itemView.findViewById(R.id.item_tv_pl_context);
            }
        }
    }

    //判断activity是否销毁防止闪退
    public static boolean isDestroy(Activity mActivity) {
        // Returns true for a null activity, one that is finishing, or, on API 17 and up, one
        // already destroyed; isDestroyed is checked only from API 17, the level that added it.
        if (mActivity== null  ||  mActivity.isFinishing()||(mActivity !=null  && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed())) {
            return true;
        } else{
            return false;
        }
    }
}
