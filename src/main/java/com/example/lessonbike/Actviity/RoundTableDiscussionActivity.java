/*
 * Shows a paged list of round-table discussion topics fetched from ServerApi.getvipList with
 * typeId 4 and ten items a page. onStart and pull-to-refresh reset the page counter to 1 and empty
 * both lists before fetching; load-more raises the counter and appends. Each successful reply is
 * parsed with Gson into a RoundTableBean, its items are copied into getvipListBeanList1, and a new
 * list_Adapter renders that list. Rows open DiscussionDetailsActivity with the item id. The
 * publish button opens ReleaseRoundTableActivity, or LoginActivity when no user id is stored. A
 * 403 reply clears the stored credentials and opens LoginActivity.
 */
package com.example.lessonbike.Actviity;

import android.app.Activity;
import android.content.Context;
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
import com.example.lessonbike.Bean.RoundTableBean;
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

public class RoundTableDiscussionActivity extends AppCompatActivity {

    /**
     * Page counter, starting at 1, sent as the offset parameter. Load-more raises it, onStart and
     * refresh reset it to 1, and a failed request for a later page steps it back.
     */
    private int page = 1;
    private RecyclerView page_RecyclerView;
    private SmartRefreshLayout page_RefreshLayout;
    /**
     * Holds the parsed top-level reply. It is replaced with an empty list before each request, so
     * index 0 is the reply just received.
     */
    private ArrayList<RoundTableBean> getvipListBeanList = new ArrayList<>();
    /**
     * Items gathered across pages, which list_Adapter binds. Only onStart and refresh empty it;
     * load-more keeps adding to it.
     */
    private ArrayList<RoundTableBean.DataBean.ListBean> getvipListBeanList1 = new ArrayList<>();
    private String id;
    /**
     * Saved user id, or "0" when none is stored; the publish button uses it to choose between
     * login and publishing.
     */
    private String id1;
    private String token;
    private RelativeLayout loading_rl;
    private AVLoadingIndicatorView avi;
    //列表为空时显示的布局
    private LinearLayout gwc_null;
    private ImageView iv_fanhui;
    private LinearLayout ll_fabu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_round_table_discussion);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        segView();
    }


    //当activity由不可见变为可见的时候
    @Override
    protected void onStart() {
        super.onStart();
        // Each return to the screen starts over from page 1, so coming back from a details or
        // publish screen reloads the first page.
        page = 1;
        SharedPreferences sp1 = getSharedPreferences("logInfo", Context.MODE_PRIVATE);
        id1 = sp1.getString("id", "");
        if (id1.equals("")) {
            id1 = "0";
        }
        token = sp1.getString("token", "");
        // Replacing both lists and notifying the adapter clears the shown rows before the new
        // request runs, because the adapter reads getvipListBeanList1 through the field.
        getvipListBeanList = new ArrayList<>();
        getvipListBeanList1 = new ArrayList<>();
        if (page_RecyclerView.getAdapter() != null) {
            page_RecyclerView.getAdapter().notifyDataSetChanged();
        }
        getvipList();
    }

    private void segView() {
        //加载时显示的动画
        loading_rl = findViewById(R.id.loading_rl);
        avi =findViewById(R.id.avi);
        // The overlay is shown once here and hidden by the first reply or error. Later refreshes
        // show only the refresh layout's own header or footer.
        loading_rl.setVisibility(View.VISIBLE);
        avi.show();
        gwc_null = findViewById(R.id.gwc_null);
        iv_fanhui =findViewById(R.id.iv_fanhui);
        ll_fabu =findViewById(R.id.ll_fabu);
        page_RefreshLayout = findViewById(R.id.page_RefreshLayout);
        page_RecyclerView = findViewById(R.id.rv_qiandao);

        //设置刷新
        page_RefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        page_RefreshLayout.setRefreshFooter(new ClassicsFooter(this).setSpinnerStyle(SpinnerStyle.Scale));
        page_RefreshLayout.setEnableLoadMore(true);
        page_RefreshLayout.setEnableRefresh(true);
        page_RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 1;
                getvipListBeanList = new ArrayList<>();
                getvipListBeanList1 = new ArrayList<>();
                if (page_RecyclerView.getAdapter() != null) {
                    page_RecyclerView.getAdapter().notifyDataSetChanged();
                }
                getvipList();
            }
        });
        page_RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more asks for the next page number. Only the parsed list is replaced, so the
                // next page is appended to the displayed list.
                page++;
                getvipListBeanList = new ArrayList<>();
                getvipList();
            }
        });



        iv_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll_fabu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "0" is what onStart stores when no id is saved, so a visitor is sent to log in
                // before publishing.
                if (id1.equals("0")){
                    Intent it = new Intent(RoundTableDiscussionActivity.this, LoginActivity.class);
                    startActivity(it);
                }else {
                    Intent intent = new Intent(RoundTableDiscussionActivity.this, ReleaseRoundTableActivity.class);
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * Posts typeId 4, limit 10 and the page counter as offset, for example 1 after a refresh and 2
     * after the first load-more. The same callback serves the first load, refresh and load-more.
     */
    private void getvipList() {
        OkHttpUtils
                .post()
                .url(ServerApi.getvipList)
                .addParams("typeId", String.valueOf("4"))
                .addParams("offset", String.valueOf(page))
                .addParams("limit", String.valueOf(10))
                .build()
                .execute(new StringCallback() {
                    private String code;
                    private String message = getString(R.string.network_error);
                    private list_Adapter adaptertuijian2;

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Both the refresh and the load-more indicators are stopped, whichever
                        // gesture started the request.
                        page_RefreshLayout.finishRefresh();
                        page_RefreshLayout.finishLoadMore();
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        // Undoes the load-more increment so the next attempt asks for the same
                        // page. If the request for page 3 fails, page drops back to 2, and the
                        // next load-more asks for 3 again.
                        if (page > 1) {
                            page--;
                        }
                        Toast.makeText(RoundTableDiscussionActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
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
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        if ("200".equals(code)) {

                            // Wrapping the body in a one-element list and taking String.valueOf
                            // gives "[" + body + "]", a JSON array. Gson can therefore parse it as
                            // a list, which holds the single RoundTableBean for this reply.
                            ArrayList<String> listgoods = new ArrayList<>();
                            listgoods.add(response);

                            Gson gson = new Gson();
                            ArrayList<RoundTableBean> outline = gson.fromJson(String.valueOf(listgoods), new TypeToken<ArrayList<RoundTableBean>>() {
                            }.getType());
                            for (int i = 0; i < outline.size(); i++) {
                                RoundTableBean bean = outline.get(i);
                                getvipListBeanList.add(new RoundTableBean(
                                        bean.getStatusCode(),
                                        bean.getMessage(),
                                        bean.getData()));
                            }
                            // Items are taken from the stored response, index 0.
                            for (int i = 0; i < getvipListBeanList.get(0).getData().getList().size(); i++) {
                                // Items are appended, not replaced. After one load-more the list
                                // holds page 1's ten items followed by page 2's; only a refresh or
                                // onStart empties it first.
                                getvipListBeanList1.add(new RoundTableBean.DataBean.ListBean(
                                        getvipListBeanList.get(0).getData().getList().get(i).getId(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getTitle(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getContent(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getNum(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getTime(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getNickName(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getUserId(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getVerifiedStatus(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getTypeId(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getHead()

                                ));
                            }
                            // A span count of 1 gives a single-column list. Because
                            // canScrollVertically returns false, the RecyclerView does not scroll
                            // vertically on its own.
                            GridLayoutManager layoutManager2 = new GridLayoutManager(RoundTableDiscussionActivity.this, 1) {
                                @Override
                                public boolean canScrollVertically() {
                                    return false;
                                }
                            };
                            layoutManager2.setOrientation(GridLayoutManager.VERTICAL);
                            page_RecyclerView.setLayoutManager(layoutManager2);
                            // A new layout manager and adapter are attached on every successful
                            // reply, so the whole gathered list is bound again from the top.
                            adaptertuijian2 = new list_Adapter();
                            page_RecyclerView.setAdapter(adaptertuijian2);
                            // The empty view depends on the gathered list, so a later page with no
                            // items leaves the earlier rows showing.
                            if (getvipListBeanList1.size() == 0) {
                                gwc_null.setVisibility(View.VISIBLE);
                                page_RecyclerView.setVisibility(View.GONE);
                            } else {
                                gwc_null.setVisibility(View.GONE);
                                page_RecyclerView.setVisibility(View.VISIBLE);
                            }
                        } else if ("403".equals(code)) {
                            // A 403 opens LoginActivity and clears id and token with a synchronous
                            // commit. id1 keeps its old value until onStart reads the preferences
                            // again.
                            Intent it = new Intent(RoundTableDiscussionActivity.this, LoginActivity.class);
                            startActivity(it);

                            SharedPreferences sharedPreferences = getSharedPreferences("logInfo", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("id","");
                            editor.putString("token","");
                            editor.commit();


                        } else {
                            // If the reply could not be parsed, code is null and message still
                            // holds the network-error text.
                            Toast.makeText(RoundTableDiscussionActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }

                });
    }


    /**
     * Returns true when the activity is null, finishing, or destroyed; isDestroyed is only checked
     * on API 17 and above. The adapter checks this before each Glide load, because Glide.with does
     * not accept a destroyed activity.
     */
    public static boolean isDestroy(Activity mActivity) {
        if (mActivity == null || mActivity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed())) {
            return true;
        } else {
            return false;
        }
    }





    /**
     * Reads the outer getvipListBeanList1 field on every call, so replacing that field and calling
     * notifyDataSetChanged changes what is shown.
     */
    private class list_Adapter extends RecyclerView.Adapter<list_Adapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_taolun, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The listener keeps this bind's position and looks the item up when tapped, passing
            // its id to the details screen as a string extra.
            holder.ll_item_sy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(RoundTableDiscussionActivity.this, DiscussionDetailsActivity.class);
                    intent.putExtra("id", String.valueOf(getvipListBeanList1.get(position).getId()));
                    startActivity(intent);

                }
            });


            //设置用户头像
            if (getvipListBeanList1.get(position).getHead() == null) {
                if (!isDestroy(RoundTableDiscussionActivity.this)) {
                    Glide.with(RoundTableDiscussionActivity.this)
                            .load(R.drawable.my_txiang)
                            .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                            .into(holder.text_nick);
                }

            } else {
                if (!isDestroy(RoundTableDiscussionActivity.this)) {
                    Glide.with(RoundTableDiscussionActivity.this)
                            .load(String.valueOf(getvipListBeanList1.get(position).getHead()))
                            .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                            .into(holder.text_nick);
                }

            }
            holder.text_name.setText(String.valueOf(getvipListBeanList1.get(position).getTitle()));
            holder.text_user.setText(String.valueOf(getvipListBeanList1.get(position).getNickName()));
            holder.text_content.setText(String.valueOf(getvipListBeanList1.get(position).getContent()));
            // The participant count and the time are joined with fixed Chinese text; for example,
            // num 5 shows 已有5人参与.
            holder.text_zd_time.setText(String.valueOf("已有" + getvipListBeanList1.get(position).getNum() + "人参与"));
            holder.tv_fb_time.setText(String.valueOf(getvipListBeanList1.get(position).getTime() + "发布"));

        }

        @Override
        public int getItemCount() {
            return getvipListBeanList1.size();
        }

        /**
         * Looks up the row's views once, when the row is created, so binding does not search the
         * layout again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            private final ImageView text_nick;
            private final TextView text_name;
            private final TextView text_user;
            private final TextView text_vip;
            private final TextView text_content;
            private final TextView text_zd_time;
            private final TextView text_money;
            private final TextView tv_fb_time;
            private final LinearLayout ll_item_sy;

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





}
