/*
 * Shows a paged list of users fetched from ServerApi.attention for the user id stored in the
 * "logInfo" preferences, with pull-to-refresh and load-more. onCreate reads the id and token,
 * binds views, wires the refresh layout, then calls GetAttention, which posts the page number and
 * a page size of 10. Each successful response is parsed with Gson and its rows are appended to
 * GetAttentionZIBeanList, which the inner adapter reads by field for every bind and count. A "403"
 * status opens LoginActivity and clears the stored id and token; other failures show a toast.
 */
package com.example.lessonbike.ZKActyivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.example.lessonbike.R;
import com.example.lessonbike.ServerApi;
import com.example.lessonbike.Tool.ActivityCollector;
import com.example.lessonbike.ZKBean.GetAttentionBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAttentionActivity extends AppCompatActivity {


    /**
     * 1-based page number sent as "offset"; load-more raises it and a failed request lowers it
     * again so the same page is retried.
     */
    private int page = 1;
    /**
     * Holds only the parsed response of the latest request; both listeners replace it before each
     * call, so index 0 is always the current page.
     */
    private ArrayList<GetAttentionBean> GetAttentionBeanList = new ArrayList<>();
    /**
     * Rows from every page loaded since the last refresh; the adapter has no list of its own and
     * reads this field, so reassigning it is what the adapter sees.
     */
    private ArrayList<GetAttentionBean.DataBean.ListBean> GetAttentionZIBeanList = new ArrayList<>();
    private Guanzhu_Adpter ganzhuadpter;
    /**
     * Sent as "userId"; becomes "0" when no id is stored.
     */
    private String id;
    private String token;

    private RecyclerView recycle_guanzhu;
    private ImageView fanhui;
    private LinearLayout gwc_null;
    private SmartRefreshLayout page_RefreshLayout;

    private RelativeLayout loading_rl;
    private AVLoadingIndicatorView avi;

    /**
     * setView must run before initView, because initView attaches listeners to page_RefreshLayout
     * and fanhui, which are only looked up in setView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_attention);
        ActivityCollector.addActivity(this);

        // 版本大于6
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            View decor = window.getDecorView();
            // The light-status-bar flag, available from API 23, gives dark status bar icons; this
            // call replaces all other system UI flags on the decor view.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }


        SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);

        id = sp.getString("id", "");
        if (id.equals("")) {
            id = "0";
        }

        token = sp.getString("token", "");

        setView();
        initView();
        GetAttention();

    }


    /**
     * Serves the first load, pull-to-refresh and load-more alike, so both completion calls on the
     * refresh layout are made in every outcome.
     */
    private void GetAttention() {

        OkHttpUtils.post()
                .url(ServerApi.attention)
                .addHeader("token", token)
                .addParams("userId", id)
                .addParams("offset", String.valueOf(page))
                .addParams("limit", String.valueOf(10))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        page_RefreshLayout.finishRefresh();
                        page_RefreshLayout.finishLoadMore();
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        // Undoes the increment made by load-more, e.g. page 3 fails and returns to
                        // 2, so the next load-more asks for page 3 again; page 1 is never lowered.
                        if (page > 1) {
                            page--;
                        }
                        Toast.makeText(MyAttentionActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    private String code;
                    // Kept as the network error text if the body is not valid JSON, in which case
                    // code also stays null and the toast branch below shows this message.
                    private String message = getString(R.string.network_error);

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

                        loading_rl.setVisibility(View.GONE);
                        avi.hide();

                        if ("200".equals(code)) {

                            // String.valueOf on a one-element list yields "[" + response + "]", a
                            // JSON array that Gson turns into a list holding one GetAttentionBean.
                            ArrayList<String> listgoods = new ArrayList<>();
                            listgoods.add(response);
                            Gson gson = new Gson();
                            ArrayList<GetAttentionBean> outline = gson.fromJson(String.valueOf(listgoods), new TypeToken<ArrayList<GetAttentionBean>>() {
                            }.getType());

                            for (int i = 0; i < outline.size(); i++) {
                                GetAttentionBean getAttentionBean = outline.get(i);

                                GetAttentionBeanList.add(
                                        new GetAttentionBean(getAttentionBean.getStatusCode(), getAttentionBean.getMessage(), getAttentionBean.getData())
                                );
                            }


                            // Appends each row of this page, so page 1 with 10 rows followed by
                            // page 2 with 4 rows leaves 14 rows in GetAttentionZIBeanList.
                            for (int i = 0; i < GetAttentionBeanList.get(0).getData().getList().size(); i++) {
                                GetAttentionZIBeanList.add(
                                        new GetAttentionBean.DataBean.ListBean(GetAttentionBeanList.get(0).getData().getList().get(i).getUserId(),
                                                GetAttentionBeanList.get(0).getData().getList().get(i).getNickName(),
                                                GetAttentionBeanList.get(0).getData().getList().get(i).getHead(),
                                                GetAttentionBeanList.get(0).getData().getList().get(i).getIntroduction(),
                                                GetAttentionBeanList.get(0).getData().getList().get(i).getVerifiedStatus()));
                            }


                            // A new layout manager and adapter are attached after every successful
                            // page; the adapter shows the whole accumulated list.
                            LinearLayoutManager layoutManager2 = new LinearLayoutManager(MyAttentionActivity.this);
                            layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
                            recycle_guanzhu.setLayoutManager(layoutManager2);

                            ganzhuadpter = new Guanzhu_Adpter();

                            recycle_guanzhu.setAdapter(ganzhuadpter);

                            // Checks the accumulated list, so a load-more page with no rows keeps
                            // earlier rows visible, while a first page or refresh with none shows
                            // the empty view.
                            if (GetAttentionZIBeanList.size() == 0) {
                                gwc_null.setVisibility(View.VISIBLE);
                                recycle_guanzhu.setVisibility(View.GONE);
                            } else {
                                gwc_null.setVisibility(View.GONE);
                                recycle_guanzhu.setVisibility(View.VISIBLE);
                            }

                            // This runs in onCreate and after every success, so the listeners are
                            // registered again each time, replacing the earlier ones.
                            initView();


                        } else if ("403".equals(code)) {

                            // The stored id and token are blanked with commit, which writes
                            // synchronously; this activity itself stays open beneath the login
                            // screen.
                            Intent it = new Intent(MyAttentionActivity.this, LoginActivity.class);
                            startActivity(it);
                            SharedPreferences.Editor editor = getSharedPreferences("logInfo", MODE_PRIVATE).edit();
                            editor.putString("id", "");
                            editor.putString("token", "");
                            editor.commit();
                        } else {
                            Toast.makeText(MyAttentionActivity.this, message, Toast.LENGTH_SHORT).show();
                        }

                    }
                });

    }


    /**
     * Sets the refresh header and footer, the two refresh listeners and the back button handler;
     * called once from onCreate and again after each successful load.
     */
    private void initView() {
        //Header Footer样式
        page_RefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        page_RefreshLayout.setRefreshFooter(new ClassicsFooter(this).setSpinnerStyle(SpinnerStyle.Scale));
        page_RefreshLayout.setEnableLoadMore(true);
        page_RefreshLayout.setEnableRefresh(true);
        page_RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // GetAttentionZIBeanList is kept so the new page appends; only the per-response
                // list is reset.
                page++;
                GetAttentionBeanList = new ArrayList<>();
                GetAttention();
            }
        });

        //监听下拉刷新
        page_RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Both lists are replaced and the adapter notified, so the old rows disappear at
                // once while page 1 is fetched again.
                page = 1;
                GetAttentionBeanList = new ArrayList<>();
                GetAttentionZIBeanList = new ArrayList<>();
                if (ganzhuadpter != null) {
                    ganzhuadpter.notifyDataSetChanged();
                }
                GetAttention();
            }
        });


        // Back button closes this screen.
        fanhui.setOnClickListener(v -> {
            finish();

        });
    }


    /**
     * Looks up all views and shows the loading overlay, which stays until GetAttention reports
     * success or failure.
     */
    private void setView() {

        gwc_null = findViewById(R.id.gwc_null);
        fanhui = findViewById(R.id.fanhui);
        page_RefreshLayout = findViewById(R.id.page_RefreshLayout);
        recycle_guanzhu = findViewById(R.id.recycle_guanzhu);

        loading_rl = findViewById(R.id.loading_rl);
        avi = findViewById(R.id.avi);
        loading_rl.setVisibility(View.VISIBLE);
        avi.show();

    }


    /**
     * Binds rows of GetAttentionZIBeanList to item_myguanzhu views; tapping a row opens
     * UserDataActivity for that row's user.
     */
    private class Guanzhu_Adpter extends RecyclerView.Adapter<Guanzhu_Adpter.ViewHolder> {


        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myguanzhu, parent, false);
            ViewHolder holder = new ViewHolder(view);

            return holder;

        }

        @SuppressLint("CheckResult")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // String.valueOf turns a null nickname into the text "null" rather than throwing.
            holder.item_tv_myguanzhu_name.setText(String.valueOf(GetAttentionZIBeanList.get(position).getNickName()));

            // Only a verified status of exactly 1 shows the badge; any other value hides it, which
            // also clears it on recycled views.
            if (GetAttentionZIBeanList.get(position).getVerifiedStatus() == 1) {
                holder.item_iv_myguanzhu_renzheng.setVisibility(View.VISIBLE);
            } else {
                holder.item_iv_myguanzhu_renzheng.setVisibility(View.GONE);
            }

            // A null introduction gets a placeholder text; otherwise the text is shown with a
            // prefix.
            if (GetAttentionZIBeanList.get(position).getIntroduction() == null) {
                holder.item_tv_myguanzhu_jianjie.setText("暂无简介");
            } else {
                holder.item_tv_myguanzhu_jianjie.setText(String.valueOf("简介:" + GetAttentionZIBeanList.get(position).getIntroduction()));
            }


            // A null head falls back to the bundled default drawable; both branches crop the image
            // to a circle.
            if (GetAttentionZIBeanList.get(position).getHead() == null) {
                // Image loads are skipped once the activity is finishing or destroyed, since Glide
                // refuses to start a load for a destroyed activity.
                if (!isDestroy(MyAttentionActivity.this)) {
                    Glide.with(MyAttentionActivity.this).load(R.drawable.my_txiang).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.item_iv_myguanzhu_toux);
                }
            } else {
                if (!isDestroy(MyAttentionActivity.this)) {
                    Glide.with(MyAttentionActivity.this)
                            .load(String.valueOf(GetAttentionZIBeanList.get(position).getHead()))
                            .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                            .into(holder.item_iv_myguanzhu_toux);
                }
            }
            holder.item_ll_guanzhu_lanmu.setOnClickListener(v -> {

                Intent intent = new Intent(MyAttentionActivity.this, UserDataActivity.class);
                // The user id is passed as a string extra named "userid", taken from the row at
                // the position captured when the view was bound.
                intent.putExtra("userid", String.valueOf(GetAttentionZIBeanList.get(position).getUserId()));
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            // Reads the current field value, so a list reassigned by refresh is reflected on the
            // next layout.
            return GetAttentionZIBeanList.size();
        }


        /**
         * Caches the row's avatar, name, badge, introduction and clickable container views.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView item_iv_myguanzhu_toux;
            private final TextView item_tv_myguanzhu_name;
            private final ImageView item_iv_myguanzhu_renzheng;
            private final TextView item_tv_myguanzhu_jianjie;
            private final LinearLayout item_ll_guanzhu_lanmu;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                item_iv_myguanzhu_toux = itemView.findViewById(R.id.item_iv_myguanzhu_toux);
                item_tv_myguanzhu_name = itemView.findViewById(R.id.item_tv_myguanzhu_name);
                item_iv_myguanzhu_renzheng = itemView.findViewById(R.id.item_iv_myguanzhu_renzheng);
                item_tv_myguanzhu_jianjie = itemView.findViewById(R.id.item_tv_myguanzhu_jianjie);
                item_ll_guanzhu_lanmu = itemView.findViewById(R.id.item_ll_guanzhu_lanmu);
            }
        }

    }


    /**
     * Returns true for a null, finishing or destroyed activity; isDestroyed is only checked on API
     * 17 and later, where it exists.
     */
    public static boolean isDestroy(Activity mActivity) {
        if (mActivity == null || mActivity.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed())) {
            return true;
        } else {
            return false;
        }
    }


}
