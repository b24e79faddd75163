/*
 * Shows a paged, pull-to-refresh list of demand entries fetched for the stored user id, and lets
 * each entry be opened or deleted. onCreate reads the id and token from the logInfo preferences,
 * binds the views in setView, starts the first GetdemandList request and then wires the refresh
 * layout in initView. Each successful response is parsed and its items are appended to
 * GetdemandZIBeanList, which the inner adapter reads on every bind and count. Refresh, load-more
 * and a successful delete each change the shared page field and replace list fields before
 * requesting again.
 */
package com.example.lessonbike.ZKActyivity;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.lessonbike.R;
import com.example.lessonbike.ServerApi;
import com.example.lessonbike.Tool.ActivityCollector;
import com.example.lessonbike.ZKBean.GetdemandBean;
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

public class MyHelpActivity extends AppCompatActivity {

    /**
     * Empty-state layout, shown instead of the list when no items have been loaded.
     */
    private LinearLayout gwc_null;
    /**
     * 1-based page number sent as the offset parameter, with a page size of 10; load-more
     * increments it, refresh and delete reset it to 1, and a failed request rolls it back.
     */
    private int page=1;
    //求助
    private Qiuzhu_Adpter qiuzhuadpter;
    /**
     * Holds the parsed wrapper of a response, and only index 0 is read, so it must be empty when a
     * request starts; onCreate finds it empty, and every other caller replaces it with a new list
     * first.
     */
    private ArrayList<GetdemandBean> GetdemandBeanLsit=new ArrayList<>();
    /**
     * Items accumulated across pages; the adapter reads this field directly, so replacing it with
     * a new list and notifying empties the display.
     */
    private ArrayList<GetdemandBean.DataBean.ListBean> GetdemandZIBeanList=new ArrayList<>();
    private RecyclerView recycle_qiuzhu;

    /**
     * Read from the logInfo preferences; an empty id is replaced by 0, and both are sent with
     * every request.
     */
    private String id,token;
    private ImageView fanhui;
    //刷新
    private SmartRefreshLayout page_RefreshLayout;
    /**
     * Loading overlay and its indicator; setView shows them and each list response or error hides
     * them.
     */
    private RelativeLayout loading_rl;
    private AVLoadingIndicatorView avi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_help);

        ActivityCollector.addActivity(this);

        if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Missing values default to empty strings, so id falls back to 0 below while token may be
        // sent empty.
        SharedPreferences sp=getSharedPreferences("logInfo",MODE_PRIVATE);
        id=sp.getString("id","");
        if (id.equals("")){
            id ="0";
        }
        token=sp.getString("token","");

        // The request is asynchronous, so initView still runs before its callback; setView must
        // come first because both use the bound views.
        setView();
        GetdemandList();
        initView();
    }
    /**
     * Requests the current page and, on status 200, appends its items to GetdemandZIBeanList and
     * creates or notifies the adapter.
     */
    private void GetdemandList() {
        OkHttpUtils.post()
                .url(ServerApi.demandList)
                .addHeader("token",token)
                .addParams("userId",id)
                .addParams("offset",String.valueOf(page))
                .addParams("limit",String.valueOf(10))
                .build().execute(new StringCallback() {
            // Stays null if the body isn't JSON with a statusCode, which sends the response to the
            // final else branch.
            private String code;
            // Default text for the toast when the body can't be parsed, since the parse failure
            // skips the line that would overwrite it.
            private String message = getString(R.string.network_error);

            @Override
            public void onError(Call call, Exception e, int id) {
                // Both finish calls run whichever gesture started the request, so the header or
                // footer spinner stops either way.
                page_RefreshLayout.finishRefresh();
                page_RefreshLayout.finishLoadMore();
                loading_rl.setVisibility(View.GONE);
                avi.hide();
                // Undoes the load-more increment so the same page is asked for again; e.g. a
                // failed request for page 3 leaves page at 2, and the next load-more asks for 3
                // again.
                if (page > 1) {
                    page--;
                }
                Toast.makeText(MyHelpActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(final String response, int id) {
                page_RefreshLayout.finishRefresh();
                page_RefreshLayout.finishLoadMore();
                try {
                    // Each value comes from a fresh parse of the whole body; a missing statusCode
                    // throws before message is read.
                    code = new JSONObject(response).getString("statusCode");
                    message = new JSONObject(response).getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loading_rl.setVisibility(View.GONE);
                avi.hide();
                if ("200".equals(code)) {

                    // String.valueOf of a one-element list gives "[" + body + "]", a JSON array of
                    // one element, which Gson parses into a one-item list of GetdemandBean.
                    ArrayList listgoods=new ArrayList();
                    listgoods.add(response);
                    Gson gson=new Gson();

                    final ArrayList<GetdemandBean> outline = gson.fromJson(String.valueOf(listgoods), new TypeToken<ArrayList<GetdemandBean>>() {}.getType());
                    for (int i=0;i<outline.size();i++){
                        GetdemandBean bean = outline.get(i);
                        // Copies each parsed bean; with one wrapped body this adds exactly one
                        // entry, which lands at index 0 because the list was empty.
                        GetdemandBeanLsit.add(new GetdemandBean(bean.getStatusCode(),
                                bean.getMessage(), bean.getData()));
                    }

                        // Appends every item of this page after those already loaded; e.g. pages 1
                        // and 2 of 10 items each leave 20 entries, with page 2 at positions 10 to
                        // 19.
                        for (int m=0;m<GetdemandBeanLsit.get(0).getData().getList().size();m++){
                            GetdemandZIBeanList.add(
                                    new GetdemandBean.DataBean.ListBean(
                                    GetdemandBeanLsit.get(0).getData().getList().get(m).getContent(),
                                            GetdemandBeanLsit.get(0).getData().getList().get(m).getDate(),
                                            GetdemandBeanLsit.get(0).getData().getList().get(m).getGuideTypeId(),
                                            GetdemandBeanLsit.get(0).getData().getList().get(m).getGuideTypeName(),
                                            GetdemandBeanLsit.get(0).getData().getList().get(m).getId(),
                                            GetdemandBeanLsit.get(0).getData().getList().get(m).getTime(),
                                            GetdemandBeanLsit.get(0).getData().getList().get(m).getTitle(),
                                            GetdemandBeanLsit.get(0).getData().getList().get(m).getReward()));
                        }

                    // The adapter is set on the first response and notified on later ones; it
                    // reads the accumulated list.
                    if (recycle_qiuzhu.getAdapter() == null) {
                        //创建布局管理
                        LinearLayoutManager layoutManager2 = new LinearLayoutManager(MyHelpActivity.this);
                        //设置为垂直布局，这也是默认的
                        layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
                        //设置布局管理器
                        recycle_qiuzhu.setLayoutManager(layoutManager2);
                        //创建适配器，并且设置
                        qiuzhuadpter = new Qiuzhu_Adpter();
                        recycle_qiuzhu.setAdapter(qiuzhuadpter);
                    } else {
                        recycle_qiuzhu.getAdapter().notifyDataSetChanged();
                    }
                    // Checked on the accumulated list, so an empty later page leaves earlier items
                    // visible.
                    if (GetdemandZIBeanList.size()==0){
                        gwc_null.setVisibility(View.VISIBLE);
                        recycle_qiuzhu.setVisibility(View.GONE);
                    }else {
                        gwc_null.setVisibility(View.GONE);
                        recycle_qiuzhu.setVisibility(View.VISIBLE);
                    }

                      // Refresh and load-more are also enabled in onCreate. Calling this again
                      // replaces the listeners instead of adding more.
                      initView();
                } else if ("403".equals(code)) {
                    // A 403 opens the login screen and clears the stored id and token; commit
                    // writes them synchronously.
                    Intent it=new Intent(MyHelpActivity.this,LoginActivity.class);
                    MyHelpActivity.this.startActivity(it);
                    SharedPreferences.Editor editor=getSharedPreferences("logInfo",MODE_PRIVATE).edit();
                    editor.putString("id","");
                    editor.putString("token","");
                    editor.commit();
                }else {
                    // Any other code, including a body that failed to parse, shows the server
                    // message or the default network error text.
                    Toast.makeText(MyHelpActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Installs the classic header and footer, enables both gestures, and sets their listeners plus
     * the back button.
     */
    private void initView() {
        //刷新
        page_RefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        page_RefreshLayout.setRefreshFooter(new ClassicsFooter(this).setSpinnerStyle(SpinnerStyle.Scale));
        page_RefreshLayout.setEnableLoadMore(true);//加载更多
        page_RefreshLayout.setEnableRefresh(true);//刷新
        // Load-more moves to the next page and clears only the wrapper list, so new items are
        // appended after the ones shown.
        page_RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                page++;
                GetdemandBeanLsit=new ArrayList<>();
                GetdemandList();
            }
        });

        // Refresh goes back to page 1 and replaces both lists; qiuzhuadpter stays null until the
        // first successful response creates it, hence the check before notifying.
        page_RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                page=1;//回到第一页
                GetdemandZIBeanList=new ArrayList<>();
                GetdemandBeanLsit=new ArrayList<>();
                if (qiuzhuadpter != null) {
                    qiuzhuadpter.notifyDataSetChanged();
                }
                GetdemandList();
            }
        });


        // Back icon closes this screen.
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Binds every view the other methods use and shows the loading overlay until the first list
     * response or error.
     */
    private void setView() {
        gwc_null = findViewById(R.id.gwc_null);
        fanhui = findViewById(R.id.fanhui);
        //控件
        page_RefreshLayout = findViewById(R.id.page_RefreshLayout);
        recycle_qiuzhu = findViewById(R.id.recycle_qiuzhu);
        loading_rl = findViewById(R.id.loading_rl);
        avi = findViewById(R.id.avi);
        loading_rl.setVisibility(View.VISIBLE);
        avi.show();
    }

    /**
     * Binds entries of GetdemandZIBeanList to item_myhelp rows; it holds no data of its own, so
     * any change to that field must be followed by a notify call.
     */
    private class Qiuzhu_Adpter extends RecyclerView.Adapter<Qiuzhu_Adpter.ViewHolder> {

        @Override
        public Qiuzhu_Adpter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myhelp, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder,final int position) {

            // Position is captured at bind time, while the list is read only when the click
            // happens.
            holder.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(MyHelpActivity.this,GuidanceNeedsDetailsActivity.class);
                    // The entry id is passed to the details screen as a string extra named id.
                    intent.putExtra("id",String.valueOf(GetdemandZIBeanList.get(position).getId()));
                    startActivity(intent);
                }
            });

            // Appending an empty string turns each value into text, so a null value shows as the
            // word null.
            holder.item_tv_qiuzhu_title.setText(GetdemandZIBeanList.get(position).getTitle()+"");
            holder.item_tv_qiuzhu_neirong.setText(GetdemandZIBeanList.get(position).getContent()+"");
            holder.item_tv_qiuzhu_bishe.setText(GetdemandZIBeanList.get(position).getGuideTypeName()+"");
            // The date sits between a fixed prefix and suffix; the reward gets a currency sign in
            // front and the time a fixed suffix.
            holder.item_tv_qiuzhu_zhidao.setText("指导时间"+GetdemandZIBeanList.get(position).getDate()+"天");
            holder.item_tv_qiuzhu_jinbi.setText("￥"+GetdemandZIBeanList.get(position).getReward());
            holder.item_tv_qiuzhu_date.setText(GetdemandZIBeanList.get(position).getTime()+"发布");
            holder.item_tv_qiuzhu_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes the entry by id for the stored user, sending the token header as the
                    // list request does.
                    OkHttpUtils.post()
                            .url(ServerApi.delDemand)
                            .addHeader("token",token)
                            .addParams("userId",id)
                            .addParams("id",String.valueOf(GetdemandZIBeanList.get(position).getId()))
                            .build().execute(new StringCallback() {
                        private String code;
                        private String message = getString(R.string.network_error);

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A failed delete only shows a toast and leaves the list as it is.
                            Toast.makeText(MyHelpActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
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
                                // Both lists are emptied and the adapter notified, so the list
                                // shows empty until the reload below fills it again from page 1.
                                page=1;
                                GetdemandBeanLsit=new ArrayList<>();
                                GetdemandZIBeanList=new ArrayList<>();
                                qiuzhuadpter.notifyDataSetChanged();
                                GetdemandList();
                                // The toast appears at once, before the reload's response arrives.
                                Toast.makeText(MyHelpActivity.this, message, Toast.LENGTH_SHORT).show();

                            } else if ("403".equals(code)) {
                                // Same handling as the list request: open the login screen and
                                // clear the stored id and token.
                                Intent it=new Intent(MyHelpActivity.this,LoginActivity.class);
                                MyHelpActivity.this.startActivity(it);
                                SharedPreferences.Editor editor=getSharedPreferences("logInfo",MODE_PRIVATE).edit();
                                editor.putString("id","");
                                editor.putString("token","");
                                editor.commit();
                            }else {
                                Toast.makeText(MyHelpActivity.this, message, Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                }
            });
        }

        /**
         * Reads the current list field, so a replaced empty list reports zero rows.
         */
        @Override
        public int getItemCount() {
            return GetdemandZIBeanList.size();
        }

        /**
         * Caches the row's views, looked up once per inflated row.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView item_tv_qiuzhu_title;
            private final TextView item_tv_qiuzhu_neirong;
            private final TextView item_tv_qiuzhu_bishe;
            private final TextView item_tv_qiuzhu_zhidao;
            private final TextView item_tv_qiuzhu_jinbi;
            private final LinearLayout ll_item;
            private final TextView item_tv_qiuzhu_date;
            private final TextView item_tv_qiuzhu_delete;
            public ViewHolder(View itemView) {
                super(itemView);
                item_tv_qiuzhu_title = itemView.findViewById(R.id.item_tv_qiuzhu_title);
                ll_item= itemView.findViewById(R.id.ll_item);
                item_tv_qiuzhu_delete = itemView.findViewById(R.id.item_tv_qiuzhu_delete);
                item_tv_qiuzhu_neirong= itemView.findViewById(R.id.item_tv_qiuzhu_neirong);
                item_tv_qiuzhu_bishe= itemView.findViewById(R.id.item_tv_qiuzhu_bishe);
                item_tv_qiuzhu_zhidao= itemView.findViewById(R.id.item_tv_qiuzhu_zhidao);
                item_tv_qiuzhu_jinbi= itemView.findViewById(R.id.item_tv_qiuzhu_jinbi);
                item_tv_qiuzhu_date= itemView.findViewById(R.id.item_tv_qiuzhu_date);
            }


        }

    }
}
