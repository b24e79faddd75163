/*
 * Shows a paged list of items for the city saved in preferences, loaded from the server into a
 * pull-to-refresh RecyclerView. onCreate binds the views and listeners through segView. onStart
 * and pull-to-refresh both reset to page 1 and call getvipList, while load more only advances the
 * page. On success getvipList appends the parsed items to getvipListBeanList1, which the inner
 * adapter reads directly, and attaches a new adapter. Login state comes from the "logInfo"
 * preferences: a missing id becomes "0", which sends the publish button to the login screen, and a
 * "403" reply clears the stored id and token.
 */
package com.example.lessonbike.Actviity;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.lessonbike.Bean.getvipListBean;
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

//会员活动
public class ScientificResearchPracticeActivity extends AppCompatActivity {
    private String id;
    private String id1;
    private String token;
    private String city;
    private ImageView iv_fanhui;
    private LinearLayout ll_fabu;
    private SmartRefreshLayout page_RefreshLayout;
    private RecyclerView page_RecyclerView;
    /**
     * A 1-based page number that is sent to the server as "offset". Load more raises it, refresh
     * and onStart set it back to 1, and a failed request after page 1 lowers it again.
     */
    private int page = 1;
    private LinearLayout gwc_null;
    private RelativeLayout loading_rl;
    private AVLoadingIndicatorView avi;
    /**
     * Parsed responses of the current request. It is replaced before every request, so element 0
     * is always the latest response when onResponse reads it.
     */
    private ArrayList<getvipListBean> getvipListBeanList = new ArrayList<>();
    /**
     * Items the adapter shows. They build up across pages until a refresh or onStart points this
     * field at a new empty list.
     */
    private ArrayList<getvipListBean.DataBean.ListBean> getvipListBeanList1 = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scientific_research_practice);
        // The stored city goes with every request. A missing or empty value falls back to "全国", so
        // the city parameter is never empty.
        SharedPreferences sp = getSharedPreferences("cityInfo", Context.MODE_PRIVATE);
        city = sp.getString("city", "");
        if(city.equals("")){
            city = "全国";
        }
        // The light status bar flag exists only from API 23 (M) on, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        segView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //SharedPreferences查询本地缓存
        SharedPreferences sp1 = getSharedPreferences("logInfo", Context.MODE_PRIVATE);
        // The id is read again on every start, so coming back from the login screen updates what
        // the publish button does. A missing id is stored as the marker "0".
        id1 = sp1.getString("id", "");
        if(id1.equals("")){
            id1 = "0";
        }
        token = sp1.getString("token", "");
        page = 1;
        getvipListBeanList = new ArrayList<>();
        getvipListBeanList1 = new ArrayList<>();
        // The old adapter reads the field getvipListBeanList1, which now holds an empty list, so
        // this notify clears the rows until the new response arrives. On the first start no
        // adapter is attached yet.
        if (page_RecyclerView.getAdapter() != null) {
            page_RecyclerView.getAdapter().notifyDataSetChanged();
        }
        getvipList();
    }

    private void segView() {
        gwc_null = findViewById(R.id.gwc_null);
        //Loading加载控件
        loading_rl = findViewById(R.id.loading_rl);
        avi = findViewById(R.id.avi);
        // The loading overlay stays visible until the first response or error hides it in
        // getvipList.
        loading_rl.setVisibility(View.VISIBLE);
        avi.show();

        iv_fanhui = findViewById(R.id.iv_fanhui);
        ll_fabu = findViewById(R.id.ll_fabu);
        page_RefreshLayout = findViewById(R.id.page_RefreshLayout);
        page_RecyclerView = findViewById(R.id.rv_qiandao);

        page_RefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        page_RefreshLayout.setRefreshFooter(new ClassicsFooter(this).setSpinnerStyle(SpinnerStyle.Scale));
        page_RefreshLayout.setEnableLoadMore(true);
        page_RefreshLayout.setEnableRefresh(true);

        page_RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Same reset as onStart: back to page 1, new empty lists, rows cleared, then a
                // fresh request.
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
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load more only advances the page. The next response appends its items to the
                // display list, which is kept.
                page = page + 1;
                // On load more, only the parsed-response list is cleared, so element 0 is the new
                // response.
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
                // "0" is the marker set in onStart when no login id is stored, so a logged-out
                // user is sent to log in instead of to the release screen.
                if(id1.equals("0")){
                    Intent it = new Intent(ScientificResearchPracticeActivity.this, LoginActivity.class);
                    startActivity(it);
                }else{
                    Intent intent = new Intent(ScientificResearchPracticeActivity.this, ReleasescientificActivity.class);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Posts typeId "2", the city, the page and a page size of 10. On "200" it appends to the display
     * list and rebuilds the adapter, on "403" it forces a new login, and otherwise it shows the
     * server message.
     */
    private void getvipList() {
        // The page number itself is sent as offset, not an item index. For example, the second
        // load more sends offset 3 with limit 10.
        OkHttpUtils.post()
                .url(ServerApi.getvipList)
                .addParams("typeId", String.valueOf("2"))
                .addParams("city", city)
                .addParams("offset", String.valueOf(page))
                .addParams("limit", String.valueOf(10))
                .build()
                .execute(new StringCallback() {
                    // code stays null if parsing fails. Then both the "200" and "403" checks fail
                    // and the else branch toasts message, which keeps the network_error text
                    // unless the message field was read.
                    private String code;
                    private String message = getString(R.string.network_error);
                    private lable_Adapter adaptertuijian2;

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        page_RefreshLayout.finishRefresh();
                        page_RefreshLayout.finishLoadMore();
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        // Undoes the load-more increment so the next load more asks for the same
                        // page again. For example, a failed page 3 sets page back to 2. Page 1 is
                        // never lowered.
                        if (page > 1) {
                            page--;
                        }
                        Toast.makeText(ScientificResearchPracticeActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        page_RefreshLayout.finishRefresh();
                        page_RefreshLayout.finishLoadMore();
                        //关闭Loading加载
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        try {
                            // The response is parsed once for each field. If statusCode is
                            // missing, the exception skips reading message as well.
                            code = new JSONObject(response).getString("statusCode");
                            message = new JSONObject(response).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if ("200".equals(code)) {
                            // ArrayList.toString wraps the single response string in brackets, so
                            // a body {...} becomes [{...}]. Gson then reads that as a list of
                            // getvipListBean with one element.
                            ArrayList listgoods = new ArrayList();
                            listgoods.add(response);
                            Gson gson = new Gson();
                            ArrayList<getvipListBean> outline = gson.fromJson(String.valueOf(listgoods),
                                    new TypeToken<ArrayList<getvipListBean>>() {
                                    }.getType());
                            for (int i = 0; i < outline.size(); i++) {
                                getvipListBean bean = outline.get(i);
                                // Each parsed bean is copied through its constructor into
                                // getvipListBeanList. After the reset before the request, this is
                                // its only entry.
                                getvipListBeanList.add(new getvipListBean(
                                        bean.getStatusCode(),
                                        bean.getMessage(),
                                        bean.getData()
                                ));
                            }
                            // The items are read from element 0, the response just parsed.
                            for(int i = 0;i < getvipListBeanList.get(0).getData().getList().size();i++){
                                // Each item is copied field by field into a new ListBean and
                                // appended. Earlier pages stay, so after two pages of 10 the
                                // display list holds 20 items.
                                getvipListBeanList1.add(new getvipListBean.DataBean.ListBean(
                                        getvipListBeanList.get(0).getData().getList().get(i).getName(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getQuota(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getId(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getCity(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getExperience(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getEducation(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getCoinNum(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getSalary(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getType(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getProjectName(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getPeopleNum(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getTypeId()));
                            }

                            // A one-column grid, with vertical scrolling turned off on the
                            // RecyclerView itself.
                            GridLayoutManager layoutManager2 = new GridLayoutManager(ScientificResearchPracticeActivity.this, 1){
                                @Override
                                public boolean canScrollVertically() { //禁止滚动
                                    return false;
                                }
                            };
                            layoutManager2.setOrientation(GridLayoutManager.VERTICAL);
                            page_RecyclerView.setLayoutManager(layoutManager2);
                            // A new adapter is attached on every successful response. It reads
                            // getvipListBeanList1 directly.
                            adaptertuijian2 = new lable_Adapter();
                            // All rows are bound again from getvipListBeanList1 each time, so a
                            // new page shows every item loaded so far.
                            page_RecyclerView.setAdapter(adaptertuijian2);
                            // The empty placeholder replaces the list whenever the current display
                            // list has no items.
                            if(getvipListBeanList1.size() == 0){
                                gwc_null.setVisibility(View.VISIBLE);
                                page_RecyclerView.setVisibility(View.GONE);
                            }else{
                                gwc_null.setVisibility(View.GONE);
                                page_RecyclerView.setVisibility(View.VISIBLE);
                            }
                        }else if("403".equals(code)){
                            // Opens the login screen and clears the stored id and token with a
                            // synchronous commit. The next onStart then reads an empty id and
                            // treats the user as logged out.
                            Intent it = new Intent(ScientificResearchPracticeActivity.this, LoginActivity.class);
                            startActivity(it);
                            SharedPreferences.Editor editor = getSharedPreferences("logInfo", Context.MODE_PRIVATE).edit();
                            editor.putString("id", "");
                            editor.putString("token", "");
                            editor.commit();
                        }else{
                            // Any other status shows the server message, or the network_error text
                            // if no message could be read.
                            Toast.makeText(ScientificResearchPracticeActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    //活动
    private class lable_Adapter extends RecyclerView.Adapter<lable_Adapter.ViewHolder> {
        /**
         * Inflates item_huiyuan for each row without attaching it to the parent, as RecyclerView
         * requires.
         */
        @Override
        public lable_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_huiyuan, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(lable_Adapter.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // The listener keeps the position it was bound at and sends that item's id to the
            // details screen as a String extra named "id".
            holder.ll_item_sy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ScientificResearchPracticeActivity.this, ScientificResearchDetailsActivity.class);
                    intent.putExtra("id", String.valueOf(getvipListBeanList1.get(position).getId()));
                    startActivity(intent);
                }
            });

            // Joins name and quota into one title. For example, name "A" with quota 5 shows
            // "A(名额：5人)".
            holder.text_xm_name.setText(String.valueOf(getvipListBeanList1.get(position).getName() + "(名额：" + getvipListBeanList1.get(position).getQuota() + "人)"));
            // City, experience and education are joined with "  |  " separators in one line.
            holder.text_shuju.setText(String.valueOf(getvipListBeanList1.get(position).getCity() + "  |  " + getvipListBeanList1.get(position).getExperience()+ "  |  " + getvipListBeanList1.get(position).getEducation()));
            holder.text_money.setText(String.valueOf("需支付" + getvipListBeanList1.get(position).getCoinNum() + "小蘑菇"));
            holder.tv_gongsi.setText(String.valueOf(getvipListBeanList1.get(position).getProjectName()));
            holder.tv_num.setText(String.valueOf(getvipListBeanList1.get(position).getPeopleNum() + "人"));
        }

        @Override
        public int getItemCount() {
            // The count follows whatever list getvipListBeanList1 points to when it is called, so
            // it changes after a reset or an append.
            return getvipListBeanList1.size();
        }

        /**
         * Looks up the row's views once per holder, so binding a reused row only sets text and the
         * click listener.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private final LinearLayout ll_item_sy;
            private final TextView text_xm_name;
            private final TextView text_money;
            private final TextView text_shuju;
            private final TextView tv_gongsi;
            private final TextView tv_num;

            public ViewHolder(View itemView) {
                super(itemView);
                ll_item_sy = itemView.findViewById(R.id.ll_item_sy);
                text_xm_name = itemView.findViewById(R.id.text_xm_name);
                text_money = itemView.findViewById(R.id.text_money);
                text_shuju = itemView.findViewById(R.id.text_shuju);
                tv_gongsi = itemView.findViewById(R.id.tv_gongsi);
                tv_num = itemView.findViewById(R.id.tv_num);

            }
        }
    }
}
