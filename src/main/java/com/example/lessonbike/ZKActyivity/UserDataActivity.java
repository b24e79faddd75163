/*
 * Shows another user's profile page with a follow toggle and two paged lists, items the user
 * published and items they joined, all loaded by POST requests through OkHttpUtils and parsed with
 * Gson. onCreate binds views and fetches the first published page. onStart reads the signed-in id
 * and token from the logInfo preferences and fetches the profile; on success that calls initView,
 * which fills the header and wires the refresh, tab, follow and avatar listeners. The field type
 * picks which list the refresh layout acts on, page is shared by both list requests, and each
 * adapter reads its child-list field directly, so replacing that field and notifying changes what
 * is shown. A 403 from any of the five requests opens LoginActivity and blanks the stored id and
 * token.
 */
package com.example.lessonbike.ZKActyivity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.example.lessonbike.Actviity.DiscussionDetailsActivity;
import com.example.lessonbike.Actviity.JobDetailsActivity;
import com.example.lessonbike.Actviity.LectureDetailsActivity;
import com.example.lessonbike.Actviity.ProjectDetailsActivity;
import com.example.lessonbike.Actviity.ScientificResearchDetailsActivity;
import com.example.lessonbike.R;
import com.example.lessonbike.ServerApi;
import com.example.lessonbike.Tool.ActivityCollector;
import com.example.lessonbike.Tool.TestImageLoader;
import com.example.lessonbike.Tool.UserViewInfo;
import com.example.lessonbike.ZKBean.GetMyJoinBean;
import com.example.lessonbike.ZKBean.GetUserInfoBean;
import com.example.lessonbike.ZKBean.GetmyPublishBean;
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
import com.wang.avi.AVLoadingIndicatorView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDataActivity extends AppCompatActivity {

    private RelativeLayout rl_fabu;
    private TextView tv_fabu;
    private View view_fabu;                                     //用户主页-发布
    private RelativeLayout rl_canyu;
    private TextView tv_canyu;
    private View view_canyu;                                    //用户主页-参与
    private TextView tv_username;                               //用户主页-昵称
    private TextView tv_userdata_fensi;                         //用户主页-粉丝数量
    private TextView tv_userdata_guanzhu;                       //用户主页-关注数量
    private TextView tv_userdata_jianjie;                       //用户主页-简介
    private TextView tv_userdata_xueli;                         //用户主页-学历
    private ImageView bt_my_tx;                                 //用户主页-头像
    private ImageView iv_userdata_renzheng;                     //用户主页-认证
    private Button bt_guanzhu;                                  //用户主页-关注按钮
    private RecyclerView recycle_userdata;                      //用户主页-发布/参与 -列表
    private ImageView userdata_fanhui;                          //用户主页-返回
    private SmartRefreshLayout page_RefreshLayout;              //智能刷新布局控件
    private ArrayList<GetUserInfoBean> GetUserInfoBeanList = new ArrayList<>();                             //存储获取用户的信息
    /**
     * id is the signed-in user's id and token its session token, both read from logInfo in
     * onStart; token is sent as a header only by the profile and follow requests, not by the two
     * list requests.
     */
    private String token, id;
    private String userid;                                      //被点击的用户的id
    /**
     * Sent as the offset parameter of both list requests. Refresh and the tab taps reset it to 1,
     * load more raises it, and a failed list request steps it back when above 1.
     */
    private int page = 1;                                      //页数
    private int type;                                          //当前是发布列表还是参与列表    0、 发布   1、参与
    /**
     * Reset by every caller before a publish request, so the success branch finds the response it
     * just added at index 0 and reads only that entry.
     */
    private ArrayList<GetmyPublishBean> GetmyPublishBeanList = new ArrayList<>();                           //存储发布列表
    /**
     * Backs Fabu_Adpter and grows across pages: load more leaves it in place so new items are
     * appended, while refresh and the publish tab replace it with an empty list.
     */
    private ArrayList<GetmyPublishBean.DataBean.ListBean> GetmyPublishZIBeanList = new ArrayList<>();       //存储发布列表子项
    /**
     * Both adapters are replaced by new instances on every successful list load rather than
     * updated in place.
     */
    private Fabu_Adpter fabuadpter;
    private Canyu_Adpter canyuadapter;
    private ArrayList<GetMyJoinBean> GetMyJoinBeanList = new ArrayList<>();                                 //存储获取参与的信息
    /**
     * Join counterpart of the publish child list, read directly by Canyu_Adpter; only refresh on
     * the join list and the join tab replace it.
     */
    private ArrayList<GetMyJoinBean.DataBean.ListBean> GetMyJoinBeanZIList = new ArrayList<>();             //存储获取参与的信息子项
    private RelativeLayout loading_rl;
    private AVLoadingIndicatorView avi;                               //加载动画

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_data);

        //向Activity管理集中添加当前activity
        ActivityCollector.addActivity(this);
        //GPreview 初始化
        ZoomMediaLoader.getInstance().init(new TestImageLoader());

        //状态栏  android6.0以后可以对状态栏文字颜色和图标进行修改
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(option);
        }
        // The viewed user's id arrives as the string extra "userid"; it is sent as userId in all
        // five requests and compared with the signed-in id to decide whether the follow button is
        // shown.
        userid = getIntent().getStringExtra("userid");
        // Views must be bound before GetmyPublish, because its callbacks write to the refresh
        // layout, the loading overlay and the RecyclerView.
        setView();
        // The first list load uses the field defaults, page 1 and type 0, which matches the
        // publish tab that setView highlights.
        GetmyPublish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //获取SharedPreference中用户的信息
        SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
        id = sp.getString("id", "");
        if (id.equals("")) {
            // With no stored id the string "0" is used, so myUserId is never sent empty and the
            // own-profile check in initView compares userid with "0".
            id = "0";
        }
        token = sp.getString("token", "");
        // onStart also runs when the user returns from a detail screen or the login screen, so the
        // profile, counts and follow state are fetched again each time.
        GetUserInfo();
    }

    /**
     * Posts the token header with userId (the viewed user) and myUserId (the signed-in user); the
     * response supplies the nickname, counts, education, introduction, avatar and attentionStatus
     * that initView reads.
     */
    private void GetUserInfo() {
        OkHttpUtils
                .post()
                .url(ServerApi.getUserInfo)
                .addHeader("token", token)
                .addParams("userId", userid)
                .addParams("myUserId", id)
                .build()
                .execute(new StringCallback() {
                    // Each request builds a new callback object, so code and message never carry
                    // over between calls; code stays null when the body is not JSON or has no
                    // statusCode.
                    private String code;
                    private String message = getString(R.string.network_error);

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(UserDataActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // The body is parsed once per field; if reading statusCode throws, the
                            // message line is skipped too and both keep their starting values.
                            code = new JSONObject(response).getString("statusCode");
                            message = new JSONObject(response).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d("userdata", response);
                        // statusCode is read as a string and compared with "200" and "403"; any
                        // other code shows the server's message (the network-error text when the
                        // body has none).
                        if ("200".equals(code)) {
                            // Wrapping the raw body in a one-element list makes String.valueOf
                            // produce "[" + body + "]", a JSON array that Gson reads as a list
                            // holding one GetUserInfoBean.
                            ArrayList listgoods = new ArrayList();
                            // A fresh list replaces the previous profile so that index 0, which
                            // initView reads throughout, is this response and not an older one.
                            GetUserInfoBeanList = new ArrayList<GetUserInfoBean>();
                            listgoods.add(response);
                            Gson gson = new Gson();
                            ArrayList<GetUserInfoBean> outline = gson.fromJson(String.valueOf(listgoods), new TypeToken<ArrayList<GetUserInfoBean>>() {
                            }.getType());
                            for (int i = 0; i < outline.size(); i++) {
                                GetUserInfoBean getUserInfoBean = outline.get(i);
                                // Each parsed bean is rebuilt from its status code, message and
                                // data before it is stored.
                                GetUserInfoBeanList.add(new GetUserInfoBean(getUserInfoBean.getStatusCode(), getUserInfoBean.getMessage(), getUserInfoBean.getData()));
                            }
                            // initView runs after every successful profile load, including those
                            // started by the follow buttons, so it sets the header text and
                            // reattaches all listeners each time.
                            initView();
                        } else if ("403".equals(code)) {
                            // The session is treated as over: the login screen is started and the
                            // stored id and token are blanked with a synchronous commit, while
                            // this activity is not finished.
                            Intent it = new Intent(UserDataActivity.this, LoginActivity.class);
                            startActivity(it);
                            SharedPreferences.Editor editor = getSharedPreferences("logInfo", MODE_PRIVATE).edit();
                            editor.putString("id", "");
                            editor.putString("token", "");
                            editor.commit();
                        } else {
                            Toast.makeText(UserDataActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void initView() {
        // Header and footer are set again on each call, and the listeners below replace any set by
        // an earlier call instead of stacking.
        page_RefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        page_RefreshLayout.setRefreshFooter(new ClassicsFooter(this).setSpinnerStyle(SpinnerStyle.Scale));
        page_RefreshLayout.setEnableLoadMore(true);
        page_RefreshLayout.setEnableRefresh(true);
        page_RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load more keeps the child list, so items append: if page 1 and page 2 each
                // return 10 items, the list shows 20 rows after the second response.
                if (type == 0) {
                    page++;
                    // Only the outer list is cleared, so the success branch finds this page's
                    // response at index 0 while earlier items stay in the child list.
                    GetmyPublishBeanList = new ArrayList<>();
                    GetmyPublish();
                } else if (type == 1) {
                    ++page;
                    GetMyJoinBeanList = new ArrayList<>();
                    GetMyJoin();
                }
            }
        });
        page_RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh returns to page 1 and empties both lists of the current type before
                // asking for the first page again.
                if (type == 0) {
                    page = 1;
                    GetmyPublishBeanList = new ArrayList<GetmyPublishBean>();
                    GetmyPublishZIBeanList = new ArrayList<GetmyPublishBean.DataBean.ListBean>();
                    GetmyPublish();
                } else if (type == 1) {
                    page = 1;
                    GetMyJoinBeanList = new ArrayList<>();
                    GetMyJoinBeanZIList = new ArrayList<>();
                    GetMyJoin();
                }
                // Because the adapter reads the list field live, notifying now shows the empty
                // list until the response installs a new adapter.
                if (recycle_userdata.getAdapter() != null) {
                    recycle_userdata.getAdapter().notifyDataSetChanged();
                }
            }
        });
        // Equal id strings mean the signed-in user is looking at their own page, where following
        // oneself is not offered.
        if (id.equals(userid)) {
            bt_guanzhu.setVisibility(View.GONE);
        }else {
            bt_guanzhu.setVisibility(View.VISIBLE);
            // attentionStatus 0 shows the follow label and wires GetpayAttention; 1 shows the
            // followed label and wires GetcancelAttention; any other value leaves the text and
            // listener from the layout or an earlier call.
            if (GetUserInfoBeanList.get(0).getData().getAttentionStatus() == 0) {
                bt_guanzhu.setText("+关注");
                bt_guanzhu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GetpayAttention();
                    }
                });
            } else if (GetUserInfoBeanList.get(0).getData().getAttentionStatus() == 1) {
                bt_guanzhu.setText("已关注");
                bt_guanzhu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GetcancelAttention();
                    }
                });
            }
        }

        tv_username.setText(String.valueOf(GetUserInfoBeanList.get(0).getData().getNickName()));                 //用户主页-昵称
        tv_userdata_fensi.setText(String.valueOf(GetUserInfoBeanList.get(0).getData().getFansNum()));           //用户主页-粉丝数量
        tv_userdata_guanzhu.setText(String.valueOf(GetUserInfoBeanList.get(0).getData().getAttentionNum()));    //用户主页-关注数量
        // A null field shows fixed placeholder text instead of the prefixed value; an empty string
        // still gets the prefix.
        if (GetUserInfoBeanList.get(0).getData().getEducation() == null) {
            tv_userdata_xueli.setText("未填写");                                                                   //用户主页-学历
        } else {
            tv_userdata_xueli.setText("学历:" + GetUserInfoBeanList.get(0).getData().getEducation());             //用户主页-学历
        }
        if (GetUserInfoBeanList.get(0).getData().getIntroduction() == null) {
            tv_userdata_jianjie.setText("暂无简介");                                                               //用户主页-简介
        } else {
            tv_userdata_jianjie.setText("简介:" + GetUserInfoBeanList.get(0).getData().getIntroduction());        //用户主页-简介
        }
        //学历认证状态为1时显示认证图标
        if (GetUserInfoBeanList.get(0).getData().getEducationStatus() == 1) {
            iv_userdata_renzheng.setVisibility(View.VISIBLE);
        } else {
            iv_userdata_renzheng.setVisibility(View.GONE);
        }

        // A null head URL loads the bundled default avatar; both paths crop the image to a circle.
        if (GetUserInfoBeanList.get(0).getData().getHead() == null) {
            // The profile response can arrive after the activity is finishing or destroyed, and
            // Glide.with does not accept a destroyed activity, so the load is skipped then.
            if (!isDestroy(UserDataActivity.this)) {
                Glide.with(UserDataActivity.this).
                        load(R.drawable.my_txiang).
                        apply(RequestOptions.bitmapTransform(new CircleCrop())).
                        into((bt_my_tx));
            }
        } else {
            if (!isDestroy(UserDataActivity.this)) {
                Glide.with(UserDataActivity.this).
                        load(String.valueOf(GetUserInfoBeanList.get(0).getData().getHead())).
                        apply(RequestOptions.bitmapTransform(new CircleCrop())).
                        into((bt_my_tx));
            }
        }
        bt_my_tx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no head URL the tap does nothing, so the default avatar never opens the
                // preview.
                if (GetUserInfoBeanList.get(0).getData().getHead() != null) {
                    List<UserViewInfo> stringList = new ArrayList<>();
                    stringList.add(new UserViewInfo(GetUserInfoBeanList.get(0).getData().getHead()));
                    // Opens the zoom preview on a one-item list starting at index 0, drawn by the
                    // image loader set up in onCreate.
                    GPreviewBuilder.from(UserDataActivity.this)
                            .setData(stringList)
                            .setCurrentIndex(0)
                            .setSingleFling(true)
                            .setDrag(true)
                            .setType(GPreviewBuilder.IndicatorType.Number)
                            .start();
                }
            }
        });
        //查看发布
        rl_fabu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped tab takes the highlight color and its underline while the other is
                // dimmed; the highlight is the same color setView applies at start.
                tv_fabu.setTextColor(Color.parseColor("#DA0108"));
                view_fabu.setVisibility(View.VISIBLE);

                tv_canyu.setTextColor(Color.parseColor("#A6A8B0"));
                view_canyu.setVisibility(View.GONE);
                // type is set before the request so that later refresh and load-more gestures act
                // on the publish list.
                type = 0;
                page = 1;
                avi.show();
                loading_rl.setVisibility(View.VISIBLE);
                avi.setVisibility(View.VISIBLE);
                // Both publish lists start over; the notify removes the old rows at once while the
                // loader overlay covers the list.
                GetmyPublishBeanList = new ArrayList<GetmyPublishBean>();
                GetmyPublishZIBeanList = new ArrayList<GetmyPublishBean.DataBean.ListBean>();
                if (recycle_userdata.getAdapter() != null) {
                    recycle_userdata.getAdapter().notifyDataSetChanged();
                }
                GetmyPublish();

            }
        });
        //查看参与
        rl_canyu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_fabu.setTextColor(Color.parseColor("#A6A8B0"));
                view_fabu.setVisibility(View.GONE);

                tv_canyu.setTextColor(Color.parseColor("#DA0108"));
                view_canyu.setVisibility(View.VISIBLE);
                // Same steps as the publish tab, with type 1 so the refresh listeners call
                // GetMyJoin.
                page = 1;
                type = 1;
                avi.show();
                loading_rl.setVisibility(View.VISIBLE);
                avi.setVisibility(View.VISIBLE);
                GetMyJoinBeanList = new ArrayList<GetMyJoinBean>();
                GetMyJoinBeanZIList = new ArrayList<GetMyJoinBean.DataBean.ListBean>();
                if (recycle_userdata.getAdapter() != null) {
                    recycle_userdata.getAdapter().notifyDataSetChanged();
                }
                GetMyJoin();
            }
        });
        userdata_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Hides the overlay shown by setView once the header is filled; a list response may
        // already have hidden it.
        avi.hide();
        loading_rl.setVisibility(View.GONE);

    }

    //查看参与的信息
    private void GetMyJoin() {
        // Asks for one page of at most 10 items the viewed user joined, sending page as offset;
        // this request carries no token header.
        OkHttpUtils
                .post()
                .url(ServerApi.myJoin)
                .addParams("userId", userid)
                .addParams("offset", String.valueOf(page))
                .addParams("limit", String.valueOf(10))
                .build()
                .execute(new StringCallback() {
                    private String code;
                    private String message = getString(R.string.network_error);

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Both finish calls stop a running refresh header or load-more footer,
                        // whichever gesture started the request.
                        page_RefreshLayout.finishRefresh();
                        page_RefreshLayout.finishLoadMore();
                        avi.hide();
                        loading_rl.setVisibility(View.GONE);
                        // A failed load more is undone so the next pull asks for the same page:
                        // page 2 failing leaves page at 1, and the retry sends 2 again.
                        if (page > 1) {
                            page--;
                        }
                        Toast.makeText(UserDataActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Finishing the refresh and load-more animations comes first so they stop
                        // whatever the status code turns out to be.
                        page_RefreshLayout.finishRefresh();
                        page_RefreshLayout.finishLoadMore();
                        try {
                            code = new JSONObject(response).getString("statusCode");
                            message = new JSONObject(response).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d("participation", response);
                        if ("200".equals(code)) {
                            ArrayList listgoods = new ArrayList();
                            listgoods.add(response);
                            Gson gson = new Gson();
                            ArrayList<GetMyJoinBean> outline =
                                    gson.fromJson(String.valueOf(listgoods), new TypeToken<ArrayList<GetMyJoinBean>>() {
                                    }.getType());
                            for (int i = 0; i < outline.size(); i++) {
                                GetMyJoinBean getMyJoinBean = outline.get(i);
                                GetMyJoinBeanList.add(
                                        new GetMyJoinBean(getMyJoinBean.getStatusCode(),
                                                getMyJoinBean.getMessage(),
                                                getMyJoinBean.getData()));
                            }
                            // Reads only index 0, which holds this response because callers reset
                            // the outer list first, and appends each item's six fields to the
                            // child list.
                            for (int i = 0; i < GetMyJoinBeanList.get(0).getData().getList().size(); i++) {
                                GetMyJoinBeanZIList.add(
                                        new GetMyJoinBean.DataBean.ListBean(
                                                GetMyJoinBeanList.get(0).getData().getList().get(i).getTypeId(),
                                                GetMyJoinBeanList.get(0).getData().getList().get(i).getSubTypeId(),
                                                GetMyJoinBeanList.get(0).getData().getList().get(i).getTypeName(),
                                                GetMyJoinBeanList.get(0).getData().getList().get(i).getId(),
                                                GetMyJoinBeanList.get(0).getData().getList().get(i).getTime(),
                                                GetMyJoinBeanList.get(0).getData().getList().get(i).getTitle()));
                            }
                            // A new layout manager and adapter are installed on every success; the
                            // adapter reads GetMyJoinBeanZIList, so it shows every page collected
                            // since the last reset.
                            LinearLayoutManager layoutManager2 = new LinearLayoutManager(UserDataActivity.this);
                            layoutManager2.setOrientation(OrientationHelper.VERTICAL);
                            recycle_userdata.setLayoutManager(layoutManager2);
                            canyuadapter = new Canyu_Adpter();
                            recycle_userdata.setAdapter(canyuadapter);
                            avi.hide();
                            loading_rl.setVisibility(View.GONE);

                        } else if ("403".equals(code)) {
                            Intent it = new Intent(UserDataActivity.this, LoginActivity.class);
                            startActivity(it);
                            SharedPreferences.Editor editor = getSharedPreferences("logInfo", MODE_PRIVATE).edit();
                            editor.putString("id", "");
                            editor.putString("token", "");
                            editor.commit();
                        } else {
                            avi.hide();
                            loading_rl.setVisibility(View.GONE);
                            Toast.makeText(UserDataActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    //查看发布的信息
    private void GetmyPublish() {
        // Publish counterpart of GetMyJoin with the same paging, parameters, error rollback and
        // status handling; its callback fills the publish lists and installs Fabu_Adpter.
        OkHttpUtils
                .post()
                .url(ServerApi.myPublish)
                .addParams("userId", userid)
                .addParams("offset", String.valueOf(page))
                .addParams("limit", String.valueOf(10))
                .build()
                .execute(new StringCallback() {
                    private String code;
                    private String message = getString(R.string.network_error);

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        page_RefreshLayout.finishRefresh();
                        page_RefreshLayout.finishLoadMore();
                        avi.hide();
                        loading_rl.setVisibility(View.GONE);
                        if (page > 1) {
                            page--;
                        }
                        Toast.makeText(UserDataActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        page_RefreshLayout.finishRefresh();
                        page_RefreshLayout.finishLoadMore();
                        try {
                            code = new JSONObject(response).getString("statusCode");
                            message = new JSONObject(response).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d("release", response);
                        if ("200".equals(code)) {
                            ArrayList listgoods = new ArrayList();
                            listgoods.add(response);
                            Gson gson = new Gson();
                            ArrayList<GetmyPublishBean> outline =
                                    gson.fromJson(String.valueOf(listgoods), new TypeToken<ArrayList<GetmyPublishBean>>() {
                                    }.getType());
                            for (int i = 0; i < outline.size(); i++) {
                                GetmyPublishBean getmyPublishBean = outline.get(i);
                                GetmyPublishBeanList.add(
                                        new GetmyPublishBean(getmyPublishBean.getStatusCode(),
                                                getmyPublishBean.getMessage(),
                                                getmyPublishBean.getData()));
                            }
                            // Copies typeId, subTypeId, typeName, id, time and title of each item;
                            // typeId and subTypeId later choose the detail screen a tap opens.
                            for (int i = 0; i < GetmyPublishBeanList.get(0).getData().getList().size(); i++) {
                                GetmyPublishZIBeanList.add(
                                        new GetmyPublishBean.DataBean.ListBean(
                                                GetmyPublishBeanList.get(0).getData().getList().get(i).getTypeId(),
                                                GetmyPublishBeanList.get(0).getData().getList().get(i).getSubTypeId(),
                                                GetmyPublishBeanList.get(0).getData().getList().get(i).getTypeName(),
                                                GetmyPublishBeanList.get(0).getData().getList().get(i).getId(),
                                                GetmyPublishBeanList.get(0).getData().getList().get(i).getTime(),
                                                GetmyPublishBeanList.get(0).getData().getList().get(i).getTitle()));
                            }
                            LinearLayoutManager layoutManager2 = new LinearLayoutManager(UserDataActivity.this);
                            layoutManager2.setOrientation(OrientationHelper.VERTICAL);
                            recycle_userdata.setLayoutManager(layoutManager2);
                            fabuadpter = new Fabu_Adpter();
                            recycle_userdata.setAdapter(fabuadpter);
                            avi.hide();
                            loading_rl.setVisibility(View.GONE);

                        } else if ("403".equals(code)) {
                            Intent it = new Intent(UserDataActivity.this, LoginActivity.class);
                            startActivity(it);
                            SharedPreferences.Editor editor = getSharedPreferences("logInfo", MODE_PRIVATE).edit();
                            editor.putString("id", "");
                            editor.putString("token", "");
                            editor.commit();
                        } else {
                            avi.hide();
                            loading_rl.setVisibility(View.GONE);
                            Toast.makeText(UserDataActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    //取消关注
    private void GetcancelAttention() {
        // Sends the token header with both ids; on success the follow label shows at once, before
        // the profile reload returns.
        OkHttpUtils
                .post()
                .url(ServerApi.cancelAttention)
                .addHeader("token", token)
                .addParams("userId", userid)
                .addParams("myUserId", id)
                .build()
                .execute(new StringCallback() {
                    private String code;
                    private String message = getString(R.string.network_error);

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failure only toasts, leaving the button's label and listener unchanged
                        // so the user can tap again.
                        Toast.makeText(UserDataActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            code = new JSONObject(response).getString("statusCode");
                            message = new JSONObject(response).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d("payAttention", response);
                        if ("200".equals(code)) {
                            bt_guanzhu.setText("+关注");
                            // Reloading the profile sets the counts and the button's listener anew.
                            GetUserInfo();
                            Toast.makeText(UserDataActivity.this, message, Toast.LENGTH_SHORT).show();
                        } else if ("403".equals(code)) {
                            Intent it = new Intent(UserDataActivity.this, LoginActivity.class);
                            startActivity(it);
                            SharedPreferences.Editor editor = getSharedPreferences("logInfo", MODE_PRIVATE).edit();
                            editor.putString("id", "");
                            editor.putString("token", "");
                            editor.commit();
                        } else {
                            Toast.makeText(UserDataActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    //关注
    private void GetpayAttention() {
        // Mirror of GetcancelAttention against payAttention; on success the label reads as
        // followed, and the reload switches the listener to GetcancelAttention once the returned
        // attentionStatus is 1.
        OkHttpUtils
                .post()
                .url(ServerApi.payAttention)
                .addHeader("token", token)
                .addParams("userId", userid)
                .addParams("myUserId", id)
                .build()
                .execute(new StringCallback() {
                    private String code;
                    private String message = getString(R.string.network_error);

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // As with cancelling, an error only toasts and the button stays as it was.
                        Toast.makeText(UserDataActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            code = new JSONObject(response).getString("statusCode");
                            message = new JSONObject(response).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d("payAttention", response);
                        if ("200".equals(code)) {
                            bt_guanzhu.setText("已关注");
                            GetUserInfo();
                            Toast.makeText(UserDataActivity.this, message, Toast.LENGTH_SHORT).show();
                        } else if ("403".equals(code)) {
                            Intent it = new Intent(UserDataActivity.this, LoginActivity.class);
                            startActivity(it);
                            SharedPreferences.Editor editor = getSharedPreferences("logInfo", MODE_PRIVATE).edit();
                            editor.putString("id", "");
                            editor.putString("token", "");
                            editor.commit();
                        } else {
                            Toast.makeText(UserDataActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void setView() {
        // Binds every view field; this must happen before any request callback or initView touches
        // them.
        rl_fabu = findViewById(R.id.rl_fabu);
        tv_fabu = findViewById(R.id.tv_fabu);
        view_fabu = findViewById(R.id.view_fabu);
        // The publish tab starts highlighted because type starts at 0.
        tv_fabu.setTextColor(Color.parseColor("#DA0108"));
        view_fabu.setVisibility(View.VISIBLE);

        rl_canyu = findViewById(R.id.rl_canyu);
        tv_canyu = findViewById(R.id.tv_canyu);
        view_canyu = findViewById(R.id.view_canyu);

        bt_my_tx = findViewById(R.id.bt_my_tx);
        tv_username = findViewById(R.id.tv_username);
        tv_userdata_fensi = findViewById(R.id.tv_userdata_fensi);
        tv_userdata_guanzhu = findViewById(R.id.tv_userdata_guanzhu);
        tv_userdata_jianjie = findViewById(R.id.tv_userdata_jianjie);
        tv_userdata_xueli = findViewById(R.id.tv_userdata_xueli);
        bt_guanzhu = findViewById(R.id.bt_guanzhu);

        recycle_userdata = findViewById(R.id.recycle_userdata);
        userdata_fanhui = findViewById(R.id.userdata_fanhui);

        iv_userdata_renzheng = findViewById(R.id.iv_userdata_renzheng);
        page_RefreshLayout = findViewById(R.id.page_RefreshLayout);
        //初始化加载动画
        loading_rl = findViewById(R.id.loading_rl);
        avi = findViewById(R.id.avi);
        // The loading overlay stays up until initView or a list response hides it.
        avi.show();
        loading_rl.setVisibility(View.VISIBLE);
        avi.setVisibility(View.VISIBLE);
    }

    public static boolean isDestroy(Activity mActivity) {
        // True for a null, finishing or destroyed activity; isDestroyed exists only from API 17
        // (JELLY_BEAN_MR1), so older devices rely on the finishing check alone.
        if (mActivity == null || mActivity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed())) {
            return true;
        } else {
            return false;
        }
    }

    //查看发布的adpter
    private class Fabu_Adpter extends RecyclerView.Adapter<Fabu_Adpter.ViewHolder> {

        @Override
        public Fabu_Adpter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates item_herelease against the parent without attaching it, leaving
            // RecyclerView to add the row.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_herelease, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(Fabu_Adpter.ViewHolder holder, int position) {
            // The click uses the position from this bind; the adapter is told or replaced whenever
            // the list field is swapped or grows.
            holder.ll_ITEM.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // typeId picks the detail screen: 1 guidance needs, 2 job, 3 project when
                    // subTypeId is 1 and research otherwise, 4 lecture, and any other value
                    // discussion; each screen gets the item id as the string extra "id".
                    if (GetmyPublishZIBeanList.get(position).getTypeId() == 1) {
                        Intent intent = new Intent(UserDataActivity.this, GuidanceNeedsDetailsActivity.class);
                        intent.putExtra("id", String.valueOf(GetmyPublishZIBeanList.get(position).getId()));
                        startActivity(intent);
                    } else if (GetmyPublishZIBeanList.get(position).getTypeId() == 2) {
                        Intent intent = new Intent(UserDataActivity.this, JobDetailsActivity.class);
                        intent.putExtra("id", String.valueOf(GetmyPublishZIBeanList.get(position).getId()));
                        startActivity(intent);
                    } else if (GetmyPublishZIBeanList.get(position).getTypeId() == 3) {
                        if (GetmyPublishZIBeanList.get(position).getSubTypeId() == 1) {
                            Intent intent = new Intent(UserDataActivity.this, ProjectDetailsActivity.class);
                            intent.putExtra("id", String.valueOf(GetmyPublishZIBeanList.get(position).getId()));
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(UserDataActivity.this, ScientificResearchDetailsActivity.class);
                            intent.putExtra("id", String.valueOf(GetmyPublishZIBeanList.get(position).getId()));
                            startActivity(intent);
                        }
                    } else if (GetmyPublishZIBeanList.get(position).getTypeId() == 4) {
                        Intent intent = new Intent(UserDataActivity.this, LectureDetailsActivity.class);
                        intent.putExtra("id", String.valueOf(GetmyPublishZIBeanList.get(position).getId()));
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(UserDataActivity.this, DiscussionDetailsActivity.class);
                        intent.putExtra("id", String.valueOf(GetmyPublishZIBeanList.get(position).getId()));
                        startActivity(intent);
                    }
                }
            });
            // Title, type name and time are all shown through String.valueOf, and the time text is
            // followed by a fixed suffix.
            holder.item_tv_release_title.setText(String.valueOf(GetmyPublishZIBeanList.get(position).getTitle()));
            holder.item_tv_release_leixing.setText(String.valueOf(GetmyPublishZIBeanList.get(position).getTypeName()));
            holder.item_tv_release_date.setText(String.valueOf(GetmyPublishZIBeanList.get(position).getTime() + "发布"));
        }

        @Override
        public int getItemCount() {
            // Counts the live field, so a reassigned publish list takes effect at the next notify
            // or adapter swap.
            return GetmyPublishZIBeanList.size();
        }

        /**
         * Caches the row's four views once, so each bind only sets text and the click listener.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            private final TextView item_tv_release_title;
            private final LinearLayout ll_ITEM;
            private final TextView item_tv_release_leixing;
            private final TextView item_tv_release_date;

            public ViewHolder(View itemView) {
                super(itemView);
                item_tv_release_title = itemView.findViewById(R.id.item_tv_release_title);
                ll_ITEM = itemView.findViewById(R.id.ll_ITEM);
                item_tv_release_leixing = itemView.findViewById(R.id.item_tv_release_leixing);
                item_tv_release_date = itemView.findViewById(R.id.item_tv_release_date);
            }
        }
    }

    //查看参与的adpter
    private class Canyu_Adpter extends RecyclerView.Adapter<Canyu_Adpter.ViewHolder> {

        @Override
        public Canyu_Adpter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Same row structure as the publish adapter, but inflating item_mycanyu and reading
            // the join child list.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mycanyu, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(Canyu_Adpter.ViewHolder holder, int position) {

            holder.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routes by the same typeId and subTypeId rules as the publish list, passing
                    // the joined item's id as the "id" extra.
                    if (GetMyJoinBeanZIList.get(position).getTypeId() == 1) {
                        Intent intent = new Intent(UserDataActivity.this, GuidanceNeedsDetailsActivity.class);
                        intent.putExtra("id", String.valueOf(GetMyJoinBeanZIList.get(position).getId()));
                        startActivity(intent);
                    } else if (GetMyJoinBeanZIList.get(position).getTypeId() == 2) {
                        Intent intent = new Intent(UserDataActivity.this, JobDetailsActivity.class);
                        intent.putExtra("id", String.valueOf(GetMyJoinBeanZIList.get(position).getId()));
                        startActivity(intent);
                    } else if (GetMyJoinBeanZIList.get(position).getTypeId() == 3) {
                        if (GetMyJoinBeanZIList.get(position).getSubTypeId() == 1) {
                            Intent intent = new Intent(UserDataActivity.this, ProjectDetailsActivity.class);
                            intent.putExtra("id", String.valueOf(GetMyJoinBeanZIList.get(position).getId()));
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(UserDataActivity.this, ScientificResearchDetailsActivity.class);
                            intent.putExtra("id", String.valueOf(GetMyJoinBeanZIList.get(position).getId()));
                            startActivity(intent);
                        }
                    } else if (GetMyJoinBeanZIList.get(position).getTypeId() == 4) {
                        Intent intent = new Intent(UserDataActivity.this, LectureDetailsActivity.class);
                        intent.putExtra("id", String.valueOf(GetMyJoinBeanZIList.get(position).getId()));
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(UserDataActivity.this, DiscussionDetailsActivity.class);
                        intent.putExtra("id", String.valueOf(GetMyJoinBeanZIList.get(position).getId()));
                        startActivity(intent);
                    }
                }
            });
            holder.item_tv_canyu_title.setText(String.valueOf(GetMyJoinBeanZIList.get(position).getTitle()));
            holder.item_tv_canyu_leixing.setText(String.valueOf(GetMyJoinBeanZIList.get(position).getTypeName()));
            // The date line uses the same suffix as publish rows, appended after the item's time.
            holder.item_tv_canyu_date.setText(String.valueOf(GetMyJoinBeanZIList.get(position).getTime() + "发布"));
        }

        @Override
        public int getItemCount() {
            // Reads GetMyJoinBeanZIList live, so refresh and the join tab empty the list as soon
            // as they notify.
            return GetMyJoinBeanZIList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            private final LinearLayout ll_item;
            private final TextView item_tv_canyu_title;
            private final TextView item_tv_canyu_leixing;
            private final TextView item_tv_canyu_date;

            /**
             * Looks up the click target and three text views once per inflated row for reuse in
             * later binds.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                ll_item = itemView.findViewById(R.id.ll_item);
                item_tv_canyu_title = itemView.findViewById(R.id.item_tv_canyu_title);
                item_tv_canyu_leixing = itemView.findViewById(R.id.item_tv_canyu_leixing);
                item_tv_canyu_date = itemView.findViewById(R.id.item_tv_canyu_date);
            }
        }
    }
}
