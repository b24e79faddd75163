/*
 * Shows a paged list of lectures fetched from the server, with pull-to-refresh, load-more, and
 * taps that open a lecture's details or the publish screen. onStart and the refresh listener reset
 * the page counter and both lists, then call getvipList to post the request. Its callback parses
 * the reply into KnowledgeBean, appends that page's items to getvipListBeanList1, and installs a
 * fresh adapter that reads that field. Load-more advances the page and clears only the parsed
 * list, so displayed items build up across pages. Login state comes from the "logInfo"
 * preferences, and a 403 reply clears it and opens the login screen.
 */
package com.example.lessonbike.Actviity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.example.lessonbike.Bean.KnowledgeBean;
import com.example.lessonbike.R;
import com.example.lessonbike.ServerApi;
import com.example.lessonbike.ZKActyivity.LoginActivity;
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

public class KnowledgeLectureActivity extends AppCompatActivity {
    private ImageView iv_fanhui;
    private RecyclerView page_RecyclerView;
    private SmartRefreshLayout page_RefreshLayout;
    /**
     * One-based page number sent as "offset"; it is reset to 1 on start and on refresh, and rolled
     * back when a later page fails.
     */
    private int page = 1;
    /**
     * Parsed replies, cleared before each request so that index 0 is always the latest page's
     * reply.
     */
    private ArrayList<KnowledgeBean> getvipListBeanList = new ArrayList<>();
    /**
     * Items the adapter displays; the adapter reads this field at bind time, so reassigning it
     * changes what is shown after the next notify or adapter swap.
     */
    private ArrayList<KnowledgeBean.DataBean.ListBean> getvipListBeanList1 = new ArrayList<>();
    private RelativeLayout loading_rl;
    private LinearLayout gwc_null;
    /**
     * Logged-in user id from preferences, or "0" when none is stored, which the publish button
     * treats as logged out.
     */
    private String id;
    private String xqid;
    private String token;
    private AVLoadingIndicatorView avi;
    private LinearLayout ll_fabu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_lecture);
        // Dark status-bar icons need API 23, so older devices keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        xqid = getIntent().getStringExtra("id");
        // Views and listeners are wired here once, and the first load happens in onStart, which
        // runs right after this.
        segView();
    }

    @Override
    protected void onStart() {
        // Runs on every return to the screen, such as coming back from publishing or login, so the
        // list reloads from page 1 with fresh login data.
        super.onStart();
        page=1;
        SharedPreferences sp1 = getSharedPreferences("logInfo", MODE_PRIVATE);
        id = sp1.getString("id","");
        // An empty stored id is mapped to "0", so later checks only need to compare against "0".
        if (id.equals("")){
            id="0";
        }
        token = sp1.getString("token","");
        getvipListBeanList=new ArrayList<>();
        getvipListBeanList1=new ArrayList<>();
        // Notifying after the lists are reassigned makes any existing adapter show the new empty
        // list while the request is pending; on the first start no adapter exists yet.
        if (page_RecyclerView.getAdapter() != null) {
            page_RecyclerView.getAdapter().notifyDataSetChanged();
        }
        getvipList();
    }

    private void segView() {
        loading_rl = findViewById(R.id.loading_rl);
        avi = findViewById(R.id.avi);
        // The loading overlay stays up until the first reply or error hides it.
        loading_rl.setVisibility(View.VISIBLE);
        avi.show();
        gwc_null = findViewById(R.id.gwc_null);
        iv_fanhui = findViewById(R.id.iv_fanhui);
        ll_fabu=findViewById(R.id.ll_fabu);
        page_RefreshLayout = findViewById(R.id.page_RefreshLayout);
        page_RecyclerView = findViewById(R.id.rv_qiandao);
        page_RefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        // Both header and footer are needed, since the layout drives refresh and load-more and
        // each callback must later call finishRefresh or finishLoadMore.
        page_RefreshLayout.setRefreshFooter(new ClassicsFooter(this).setSpinnerStyle(SpinnerStyle.Scale));
        page_RefreshLayout.setEnableLoadMore(true);
        page_RefreshLayout.setEnableRefresh(true);
        page_RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh starts over, so both lists are replaced rather than appended to.
                page = 1;
                getvipListBeanList=new ArrayList<>();
                getvipListBeanList1=new ArrayList<>();
                if (page_RecyclerView.getAdapter() != null) {
                    page_RecyclerView.getAdapter().notifyDataSetChanged();
                }
                getvipList();
            }
        });
        page_RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // For example, after pages 1 and 2 are shown, this asks for page 3, and a failure
                // sets page back to 2.
                page = page + 1;
                // Only the parsed list is cleared here, so index 0 is the new page, which the
                // response appends to the display list.
                getvipListBeanList=new ArrayList<>();
                getvipList();
            }
        });
        iv_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KnowledgeLectureActivity.this.finish();
            }
        });
        ll_fabu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a stored id, publishing sends the user to log in first.
                if (id.equals("0")){
                    Intent it = new Intent(KnowledgeLectureActivity.this, LoginActivity.class);
                    startActivity(it);
                }else {
                    Intent intent=new Intent(KnowledgeLectureActivity.this, PublishLecturesActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void getvipList() {
        // Posts a fixed typeId, the current page as "offset", and a page size of 10; the callback
        // then updates the shared lists and views.
        OkHttpUtils.post()
                .url(ServerApi.getvipList)
                .addParams("typeId", String.valueOf("3"))
                .addParams("offset", String.valueOf(page))
                .addParams("limit", String.valueOf(10))
                .build()
                .execute(new StringCallback() {
                    // If the reply cannot be parsed, code stays null and neither status branch
                    // matches, so the user sees the network error message instead.
                    private String code;
                    private String message = getString(R.string.network_error);

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Both finish calls run on every reply, because this method serves refresh
                        // and load-more alike and only one of them is in progress.
                        page_RefreshLayout.finishRefresh();
                        page_RefreshLayout.finishLoadMore();
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        // Undoing the increment lets the next load-more retry the same page; page
                        // 1 is never decremented.
                        if (page > 1) {
                            page--;
                        }
                        Toast.makeText(KnowledgeLectureActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        page_RefreshLayout.finishRefresh();
                        page_RefreshLayout.finishLoadMore();
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        try {
                            code = new JSONObject(response).
                                    getString("statusCode");
                            // If "message" is missing, the JSONException leaves message at its
                            // default network-error string while code may already be set.
                            message = new JSONObject(response).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if ("200".equals(code)) {
                            // Wrapping the raw reply in a list makes String.valueOf produce "[" +
                            // response + "]", a one-element JSON array that Gson reads as
                            // ArrayList<KnowledgeBean>.
                            ArrayList listgoods = new ArrayList();
                            listgoods.add(response);
                            Gson gson = new Gson();
                            ArrayList<KnowledgeBean> outline = gson.fromJson(String.valueOf(listgoods), new TypeToken<ArrayList<KnowledgeBean>>() {}.getType());

                                // The reply is copied field by field into a new KnowledgeBean and
                                // appended to the cleared list, so index 0 below refers to this
                                // reply.
                                for (int i = 0; i < outline.size(); i++) {
                                    KnowledgeBean bean =outline.get(i);
                                    getvipListBeanList.add(new KnowledgeBean(
                                            bean.getStatusCode(),
                                            bean.getMessage(),
                                            bean.getData()
                                    ));

                                }

                            // Each item of this page is appended to the display list, so two pages
                            // of 10 items give 20 rows.
                            for (int i = 0; i < getvipListBeanList.get(0).getData().getList().size(); i++) {
                                getvipListBeanList1.add(new KnowledgeBean.DataBean.ListBean(
                                        getvipListBeanList.get(0).getData().getList().get(i).getId(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getTitle(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getContent(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getFee(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getVipFee(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getStartTime(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getTime(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getEndTime(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getNickName(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getUserId(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getHead(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getVerifiedStatus(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getTypeId()
                                ));
                            }
                            // One column turns the grid into a plain vertical list, and disabling
                            // its own vertical scroll leaves scrolling to the enclosing layout.
                            GridLayoutManager layoutManager2 = new GridLayoutManager(KnowledgeLectureActivity.this, 1) {
                                @Override
                                public boolean canScrollVertically() {
                                    return false;
                                }
                            };
                            layoutManager2.setOrientation(RecyclerView.VERTICAL);
                            page_RecyclerView.setLayoutManager(layoutManager2);
                            // A new adapter is set on every successful reply, so all rows rebind
                            // from getvipListBeanList1 rather than being notified one by one.
                            page_RecyclerView.setAdapter(new list_Adapter());

                            // The placeholder is shown only when no items have been gathered in
                            // total, not when just the latest page came back empty.
                            if (getvipListBeanList1.size() == 0) {
                                gwc_null.setVisibility(View.VISIBLE);
                                page_RecyclerView.setVisibility(View.GONE);
                            } else {
                                gwc_null.setVisibility(View.GONE);
                                page_RecyclerView.setVisibility(View.VISIBLE);
                            }
                        } else if ("403".equals(code)) {
                            Intent it = new Intent(KnowledgeLectureActivity.this, LoginActivity.class);
                            startActivity(it);
                            // commit writes synchronously, so the next onStart reads the empty id
                            // and treats the user as logged out.
                            SharedPreferences.Editor editor = getSharedPreferences("logInfo",MODE_PRIVATE).edit();
                            editor.putString("id","");
                            editor.putString("token","");
                            editor.commit();
                        }else {
                            Toast.makeText(KnowledgeLectureActivity.this,message,Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
    /**
     * Binds getvipListBeanList1 rows to item_jiangzuo views; its count and contents always follow
     * the activity field at bind time.
     */
    private class list_Adapter extends RecyclerView.Adapter<list_Adapter.ViewHolder>{

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jiangzuo, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // A click opens the lecture's details, passing the row's id as the string extra "id".
            holder.ll_item_sy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(KnowledgeLectureActivity.this, LectureDetailsActivity.class);
                    intent.putExtra("id", String.valueOf(getvipListBeanList1.get(position).getId()));
                    startActivity(intent);
                }
            });
            // A null head falls back to the bundled avatar; either image is circle-cropped into
            // the image view named text_nick.
            if (getvipListBeanList1.get(position).getHead() == null) {
                // Glide rejects a finishing or destroyed activity, so loads are skipped once the
                // screen is closing.
                if (!isDestroy(KnowledgeLectureActivity.this)) {
                    Glide.with(KnowledgeLectureActivity.this).load(R.drawable.my_txiang).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.text_nick);
                }
            } else {
                if (!isDestroy(KnowledgeLectureActivity.this)) {
                    Glide.with(KnowledgeLectureActivity.this).load(String.valueOf(getvipListBeanList1.get(position).getHead())).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.text_nick);
                }
            }
            // String.valueOf on a concatenation shows a null field as the text "null", for example
            // a null fee appears as "¥null".
            holder.text_name.setText(String.valueOf(getvipListBeanList1.get(position).getTitle()));
            holder.text_user.setText(String.valueOf(getvipListBeanList1.get(position).getNickName()));
            holder.text_content.setText(String.valueOf(getvipListBeanList1.get(position).getContent()));
            holder.text_zd_time.setText(String.valueOf("讲座时间："+getvipListBeanList1.get(position).getStartTime()));
            holder.text_money.setText(String.valueOf("¥"+getvipListBeanList1.get(position).getFee()));
            holder.text_vip.setText(String.valueOf("会员"+getvipListBeanList1.get(position).getVipFee()));
            holder.tv_fb_time.setText(String.valueOf(getvipListBeanList1.get(position).getTime()+"发布"));
        }

        @Override
        public int getItemCount() {
            return getvipListBeanList1.size();
        }
        /**
         * Looks up the row's child views once per holder so that binding only sets values and
         * listeners.
         */
        class ViewHolder extends RecyclerView.ViewHolder{
            private final LinearLayout ll_item_sy;
            private final TextView text_name;
            private final ImageView text_nick;
            private final TextView text_user;
            private final TextView text_vip;
            private final TextView tv_fb_time;
            private final TextView text_content;
            private final TextView text_zd_time;
            private final TextView text_money;
            public ViewHolder(View itemView) {
                super(itemView);
                ll_item_sy = itemView.findViewById(R.id.ll_item_sy);
                text_nick = itemView.findViewById(R.id.text_nick);
                text_name = itemView.findViewById(R.id.text_name);
                text_user = itemView.findViewById(R.id.text_user);
                text_vip = itemView.findViewById(R.id.text_vip);
                text_content = itemView.findViewById(R.id.text_content);
                text_zd_time = itemView.findViewById(R.id.text_zd_time);
                text_money = itemView.findViewById(R.id.text_money);
                tv_fb_time = itemView.findViewById(R.id.tv_fb_time);
            }
        }
    }
    /**
     * Returns true for a null activity, one that is finishing, or on API 17 and later one that is
     * destroyed, since isDestroyed only exists from API 17.
     */
    public static boolean isDestroy(Activity mActivity) {
        if (mActivity == null || mActivity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed())) {
            return true;
        } else {
            return false;
        }
    }
}
