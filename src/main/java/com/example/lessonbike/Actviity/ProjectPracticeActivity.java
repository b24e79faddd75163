/*
 * Shows a paged list of project-practice listings for the stored city, with pull-to-refresh and
 * load-more. onCreate reads the city, wires the views in segView and requests the first page.
 * getvipList posts the city and page, parses the JSON reply with Gson and appends each listing to
 * getvipListBeanList1, which the inner adapter reads for every row. Refresh resets the page and
 * both lists before fetching again, while load-more only moves to the next page. onStart reloads
 * the user id and token; id "0" means no login, and the publish button uses it to choose between
 * the login and publish screens.
 */
package com.example.lessonbike.Actviity;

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

public class ProjectPracticeActivity extends AppCompatActivity {
    /**
     * 1-based page number sent as "offset". Load-more raises it, refresh resets it to 1, and a
     * failed load past page 1 lowers it again.
     */
    private int page = 1;
    private ImageView iv_fanhui;
    /**
     * id becomes "0" in onStart when no user is stored; city falls back to a fixed default in
     * onCreate.
     */
    private  String id,token,city;
    private SmartRefreshLayout page_RefreshLayout;
    private RecyclerView page_RecyclerView;
    private LinearLayout ll_fabu,gwc_null;
    /**
     * Flattened rows the adapter displays; they build up across pages until a refresh replaces the
     * list.
     */
    private  ArrayList<getvipListBean.DataBean.ListBean>   getvipListBeanList1 = new ArrayList<getvipListBean.DataBean.ListBean>();
    /**
     * Parsed response wrappers; it is replaced before every fetch, so index 0 is always the newest
     * response.
     */
    private  ArrayList<getvipListBean> getvipListBeanList = new ArrayList<getvipListBean>();
    private RelativeLayout loading_rl;
    private AVLoadingIndicatorView avi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_practice);
        // An empty stored city is swapped for a fixed default, so the request always carries a
        // non-empty city value.
        SharedPreferences sp = getSharedPreferences("cityInfo", MODE_PRIVATE);
         city = sp.getString("city", "");
        if (city.equals("")){
            city = "全国";
        }
        // The light status bar flag only exists from API 23 (M), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        segView();
        // The first request doesn't depend on id or token, so it can run before onStart has loaded
        // them.
        getvipList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to this screen, so a login finished in LoginActivity is
        // seen before the publish button is tapped again.
        SharedPreferences sp1 = getSharedPreferences("logInfo", MODE_PRIVATE);
        id = sp1.getString("id", "");
        if (id.equals("")){
            id = "0" ;
        }
        token = sp1.getString("token", "");
    }

    private void segView() {
        gwc_null = findViewById(R.id.gwc_null);
        iv_fanhui = findViewById(R.id.iv_fanhui);
        ll_fabu = findViewById(R.id.ll_fabu);
        loading_rl = findViewById(R.id.loading_rl);
        avi = findViewById(R.id.avi);
        // The loading overlay stays up until the first response or error hides it.
        loading_rl.setVisibility(View.VISIBLE);
        avi.show();
        page_RefreshLayout = findViewById(R.id.page_RefreshLayout);
        page_RecyclerView = findViewById(R.id.rv_qiandao);
        page_RefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        page_RefreshLayout.setRefreshFooter(new ClassicsFooter(this).setSpinnerStyle(SpinnerStyle.Scale));
        page_RefreshLayout.setEnableLoadMore(true);
        //是否启用下拉刷新功能
        page_RefreshLayout.setEnableRefresh(true);

        page_RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The adapter reads the outer list fields at bind time, so after both lists are
                // replaced, notifying it shows zero rows until the fresh page arrives.
                page = 1;
                getvipListBeanList = new ArrayList<getvipListBean>();
                getvipListBeanList1 = new ArrayList<getvipListBean.DataBean.ListBean>();
                if (page_RecyclerView.getAdapter() != null) {
                    page_RecyclerView.getAdapter().notifyDataSetChanged();
                }
                getvipList();
            }
        });
        page_RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Only the parsed-response list is replaced here, so the next page's items are
                // appended to the rows already shown.
                page++;
                getvipListBeanList = new ArrayList<getvipListBean>();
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
                // "0" is the placeholder onStart stores when there is no logged-in id.
                if (id.equals("0")){
                    Intent it = new Intent(ProjectPracticeActivity.this, LoginActivity.class);
                    startActivity(it);
                }else {
                    Intent intent = new Intent(ProjectPracticeActivity.this,PublishProjectPracticeActivity.class);
                    startActivity(intent);
                }


            }
        });
    }

    /**
     * Fetches one page of up to 10 listings with a fixed typeId of "1". Each outcome ends both the
     * refresh and load-more spinners and hides the loading overlay.
     */
    private void getvipList() {
        OkHttpUtils.post()
                .url(ServerApi.getvipList)
                .addParams("typeId",String.valueOf("1"))
                .addParams("city",city)
                .addParams("offset",String.valueOf(page))
                .addParams("limit",String.valueOf(10))
                .build()
                .execute(new StringCallback() {
                    // Defaults to the network-error text and is replaced by the server's "message"
                    // when the JSON parses.
                    private String message = getString(R.string.network_error);
                    private String code;

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        page_RefreshLayout.finishRefresh();
                        page_RefreshLayout.finishLoadMore();
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        // Rolls back the page counter so the next load-more asks for the same page
                        // again. Example: loading page 3 fails, page drops to 2, and the next pull
                        // requests 3 again.
                        if (page > 1) {
                            page--;
                        }
                        Toast.makeText(ProjectPracticeActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        page_RefreshLayout.finishRefresh();
                        page_RefreshLayout.finishLoadMore();

                        try {
                            // If the reply isn't valid JSON, code stays null and the else branch
                            // toasts the default message.
                            code = new JSONObject(response).getString("statusCode");
                            message = new JSONObject(response).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        if ("200".equals(code)) {
                            // Wrapping the raw reply in a one-element list makes String.valueOf
                            // produce "[" + response + "]", a JSON array that Gson can parse as
                            // ArrayList<getvipListBean>.
                            ArrayList<String> listgoods = new ArrayList<String>();
                            listgoods.add(response);
                            Gson gson = new Gson();
                            ArrayList<getvipListBean> outline = gson.fromJson(String.valueOf(listgoods), new TypeToken<ArrayList<getvipListBean>>(){}.getType());
                            for (int j = 0; j < outline.size(); j++) {
                                getvipListBean bean = outline.get(j);
                                getvipListBeanList.add(new getvipListBean(bean.getStatusCode(), bean.getMessage(), bean.getData()));

                            }


                            // Copies every listing of the newest response onto the end of the
                            // display list. Example: 10 rows already shown plus a page of 10 gives
                            // 20 rows.
                            for (int i = 0; i < getvipListBeanList.get(0).getData().getList().size(); i++) {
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
                                        getvipListBeanList.get(0).getData().getList().get(i).getTypeId()
                                ));
                            }

                            // A one-column grid with vertical scrolling turned off in the layout
                            // manager, so the list does not scroll by itself.
                            final GridLayoutManager layoutManager2 = new GridLayoutManager(ProjectPracticeActivity.this, 1) {
                                @Override
                                public boolean canScrollVertically() {
                                    return false;
                                }
                            };
                            layoutManager2.setOrientation(GridLayoutManager.VERTICAL);
                            page_RecyclerView.setLayoutManager(layoutManager2);
                            // A new adapter is set on each successful response.
                            lable_Adapter adaptertuijian2 = new lable_Adapter();
                            page_RecyclerView.setAdapter(adaptertuijian2);
                            // The empty placeholder appears only when no rows exist at all, not
                            // when a later page comes back empty.
                            if(getvipListBeanList1.size()==0){
                                gwc_null.setVisibility(View.VISIBLE);
                                page_RecyclerView.setVisibility(View.GONE);
                            }else {
                                gwc_null.setVisibility(View.GONE);
                                page_RecyclerView.setVisibility(View.VISIBLE);
                            }
                        }else if ("403".equals(code)){
                            Intent it = new Intent(ProjectPracticeActivity.this, LoginActivity.class);
                            startActivity(it);
                            SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("id", "");
                            editor.putString("token", "");
                            editor.commit();
                        }else {
                            Toast.makeText(ProjectPracticeActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Builds rows from getvipListBeanList1 by position, reading the outer field each time it
     * binds.
     */
    private class lable_Adapter extends RecyclerView.Adapter<lable_Adapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull  ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_huiyuan, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull  ViewHolder holder, final int position) {
            // Opens the detail screen, passing the tapped listing's id as the string extra "id".
            holder.ll_item_sy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ProjectPracticeActivity.this,ProjectDetailsActivity.class);
                    intent.putExtra("id",String.valueOf(getvipListBeanList1.get(position).getId()));
                    startActivity(intent);
                }
            });
            // Title is the name followed by the quota in brackets; the second line joins city,
            // experience and education with " | ".
            holder.text_xm_name.setText(String.valueOf(getvipListBeanList1.get(position).getName()+"(名额："+getvipListBeanList1.get(position).getQuota()+"人)"));
            holder.text_shuju.setText(String.valueOf(getvipListBeanList1.get(position).getCity()+"  |  "+getvipListBeanList1.get(position).getExperience()+"  |  "+getvipListBeanList1.get(position).getEducation()));
            holder.text_money.setText(String.valueOf("需支付"+getvipListBeanList1.get(position).getCoinNum()+"小蘑菇"));
            holder.tv_gongsi.setText(String.valueOf(getvipListBeanList1.get(position).getProjectName()));
            holder.tv_num.setText(String.valueOf(getvipListBeanList1.get(position).getPeopleNum()+"人"));

        }

        @Override
        public int getItemCount() {
            return getvipListBeanList1.size();
        }

        /**
         * Caches the views of an item_huiyuan row so binding doesn't look them up again.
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
