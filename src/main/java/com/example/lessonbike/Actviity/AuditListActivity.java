/*
 * Shows a pull-to-refresh, paged list of users returned by the message audit-list endpoint for the
 * record id passed in the launching intent. Login id and token come from the "logInfo"
 * preferences. onStart resets paging and calls auditList1, which posts the request and, on
 * success, appends the page's rows to getvipListBeanList1 and rebuilds the adapter, which reads
 * that same list. Pull-to-refresh restarts from page 1, load-more advances the page, and a failed
 * request steps it back. A 403 status opens LoginActivity and blanks the stored id and token.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.example.lessonbike.Bean.projectJoinBean;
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

public class AuditListActivity extends AppCompatActivity {

    private ImageView iv_fanhui;
    /**
     * Logged-in user id, sent as userId; an empty stored value is replaced by "0".
     */
    private String id;
    private String token;
    private SmartRefreshLayout page_RefreshLayout;
    private RecyclerView page_RecyclerView;
    /**
     * 1-based page number, sent as offset. Only load-more raises it, and only a failed request
     * above page 1 lowers it.
     */
    private int page=1;

    private AVLoadingIndicatorView avi;
    private RelativeLayout loading_rl;
    /**
     * Intent extra "id", sent as the request's id parameter. If the extra is absent it is null,
     * and String.valueOf then sends the text "null".
     */
    private String xqid;

    private LinearLayout gwc_null;

    /**
     * Holds the parsed response of the latest request only. onStart, refresh and load-more all
     * empty it before requesting, so element 0 is the current page's response.
     */
    private ArrayList<projectJoinBean> getvipListBeanList=new ArrayList<>();
    /**
     * All rows loaded so far across pages, read directly by the adapter. Refresh and onStart empty
     * it; load-more keeps it and appends to it.
     */
    private ArrayList<projectJoinBean.DataBean.ListBean> getvipListBeanList1 =new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_list);

        //设置状态栏文字颜色及图标为深色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        SharedPreferences sp=getSharedPreferences("logInfo",MODE_PRIVATE);
        id=sp.getString("id", "");
        token=sp.getString("token", "");

        // Substitutes "0" so the userId parameter is not blank for a signed-out user.
        if (id.equals("")){
            id="0";
        }

        Intent intent=getIntent();
        xqid=intent.getStringExtra("id");

        // No request is made here: onStart runs right after onCreate and performs the first load.
        setView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Credentials are read again on every start, so a login completed in LoginActivity after a
        // 403 is picked up when the user returns, and the list then reloads from page 1.
        SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
        id = sp.getString("id", "");
        if (id.equals("")) {
            id = "0";
        }
        token = sp.getString("token", "");
        page=1;
        getvipListBeanList=new ArrayList<>();
        getvipListBeanList1=new ArrayList<>();
        auditList1();
    }

    private void setView(){
        loading_rl=findViewById(R.id.loading_rl);
        avi=findViewById(R.id.avi);
        // The loading overlay stays up until the first request finishes; both onError and
        // onResponse hide it.
        loading_rl.setVisibility(View.VISIBLE);
        avi.show();

        gwc_null=findViewById(R.id.gwc_null);
        page_RefreshLayout=findViewById(R.id.page_RefreshLayout);
        page_RecyclerView=findViewById(R.id.rv_qiandao);

        //刷新
        page_RefreshLayout.setRefreshHeader(new ClassicsHeader(this));//经典刷新头
        page_RefreshLayout.setRefreshFooter(new ClassicsFooter(this).setSpinnerStyle(SpinnerStyle.Scale));//经典加载尾
        page_RefreshLayout.setEnableLoadMore(true);//是否支持加载
        page_RefreshLayout.setEnableRefresh(true);//是否支持刷新
        // Pull-to-refresh discards every loaded row and requests page 1 again.
        page_RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page=1;
                getvipListBeanList=new ArrayList<>();
                getvipListBeanList1 =new ArrayList<>();
                auditList1();

            }
        });
        // Load-more clears only the per-request wrapper list, so new rows are appended to those
        // already shown. For example, page 1 with 10 rows followed by page 2 with 3 rows gives 13
        // rows.
        page_RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                page++;
                getvipListBeanList =new ArrayList<>();
                auditList1();
            }
        });

        //左上角返回
        iv_fanhui=findViewById(R.id.iv_fanhui);
        iv_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void auditList1(){
        // Posts userId, id, offset (the page number, not a row index) and limit 10 as parameters,
        // with the token sent as a header.
        OkHttpUtils
                .post()
                .url(ServerApi.auditList1)
                .addParams("userId",String.valueOf(id))
                .addHeader("token",String.valueOf(token))
                .addParams("id",String.valueOf(xqid))
                .addParams("offset",String.valueOf(page))
                .addParams("limit",String.valueOf(10))
                .build()
                .execute(new StringCallback() {
                    private String code;
                    // Default toast text, kept if the response cannot be parsed for a message.
                    private String message = getString(R.string.network_error);
                    private list_Adapter adaptertuijian2;

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        page_RefreshLayout.finishRefresh();
                        page_RefreshLayout.finishLoadMore();
                        // Undoes the load-more increment so the next pull asks for the same page
                        // again. Page 1 is never lowered.
                        if (page > 1) {
                            page--;
                        }
                        Toast.makeText(AuditListActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        page_RefreshLayout.finishRefresh();
                        page_RefreshLayout.finishLoadMore();
                        // If the body is not JSON or lacks statusCode, code stays null and the
                        // final else branch shows message.
                        try {
                            code = new JSONObject(response).getString("statusCode");
                            message = new JSONObject(response).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if ("200".equals(code)){
                            // Wrapping the raw body in a list and taking String.valueOf gives "["
                            // + body + "]". That is a one-element JSON array, which Gson turns
                            // into a list holding one projectJoinBean.
                            ArrayList listgoods = new ArrayList();
                            listgoods.add(response);
                            Gson gson = new Gson();
                            ArrayList<projectJoinBean> outline = gson.fromJson(String.valueOf(listgoods), new TypeToken<ArrayList<projectJoinBean>>() {}.getType());

                            for (int i=0;i<outline.size();i++){
                                projectJoinBean bean=outline.get(i);
                                getvipListBeanList.add(new projectJoinBean(bean.getStatusCode(),bean.getMessage(),bean.getData()));
                            }
                            // Copies each row of this page's data list into the accumulated list,
                            // field by field.
                            for (int i=0;i<getvipListBeanList.get(0).getData().getList().size();i++){
                                getvipListBeanList1.add(new projectJoinBean.DataBean.ListBean(getvipListBeanList.get(0).getData().getList().get(i).getUserId(),getvipListBeanList.get(0).getData().getList().get(i).getNickName(),getvipListBeanList.get(0).getData().getList().get(i).getHead(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getIntroduction(),getvipListBeanList.get(0).getData().getList().get(i).getVerifiedStatus(),getvipListBeanList.get(0).getData().getList().get(i).getTel(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getQq(),getvipListBeanList.get(0).getData().getList().get(i).getEmail()));
                            }

                            // A single column with vertical scrolling turned off in the manager
                            // itself. The manager and adapter are recreated after every successful
                            // page and show the whole accumulated list.
                            GridLayoutManager layoutManager2 = new GridLayoutManager(AuditListActivity.this, 1) {
                                @Override
                                public boolean canScrollVertically() {
                                    return false;
                                }
                            };
                            layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
                            page_RecyclerView.setLayoutManager(layoutManager2);
                            adaptertuijian2 = new list_Adapter();
                            page_RecyclerView.setAdapter(adaptertuijian2);

                            // The empty state depends on the total rows, so a later page with no
                            // rows leaves earlier rows visible.
                            if (getvipListBeanList1.size()==0){
                                gwc_null.setVisibility(View.VISIBLE);
                                page_RecyclerView.setVisibility(View.GONE);
                            }else {
                                gwc_null.setVisibility(View.GONE);
                                page_RecyclerView.setVisibility(View.VISIBLE);
                            }

                        }else if ("403".equals(code)){
                            // The activity stays open underneath. Credentials are blanked after
                            // LoginActivity is started, and commit writes them synchronously.
                            Intent it=new Intent(AuditListActivity.this, LoginActivity.class);
                            startActivity(it);

                            //登录失效时清空id和token
                            SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("id","");
                            editor.putString("token","");
                            editor.commit();
                        }else {
                            // Any other status, or an unparsable body, shows the server's message
                            // or the network error text.
                            Toast.makeText(AuditListActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private class list_Adapter extends RecyclerView.Adapter<list_Adapter.ViewHolder> {

        @Override
        public list_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pangting, parent, false);
            list_Adapter.ViewHolder holder = new list_Adapter.ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            holder.ll_item_sy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            // A missing avatar URL falls back to a bundled drawable. Both paths are
            // circle-cropped, and both are skipped once the activity is finishing or destroyed.
            if (getvipListBeanList1.get(position).getHead()==null){
                if (! isDestroy(AuditListActivity.this)) {
                    Glide.with(AuditListActivity.this).load(R.drawable.my_txiang).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.iv_touxiang);
                }
            }else {
                if (! isDestroy(AuditListActivity.this)) {
                    Glide.with(AuditListActivity.this).load(String.valueOf(getvipListBeanList1.get(position).getHead())).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.iv_touxiang);
                }
            }
            // Visibility is set in both branches because recycled holders keep the previous row's
            // state.
            if (getvipListBeanList1.get(position).getVerifiedStatus()==1){
                holder.iv_renzheng.setVisibility(View.VISIBLE);
            }else {
                holder.iv_renzheng.setVisibility(View.GONE);
            }
            holder.tv_name.setText(String.valueOf(getvipListBeanList1.get(position).getNickName()));
            holder.tv_jianjei.setText(String.valueOf("简介："+getvipListBeanList1.get(position).getIntroduction()));
        }

        @Override
        public int getItemCount() {
            return getvipListBeanList1.size();
        }

        /**
         * Looks up the row's views once at creation, so binding does not search the hierarchy
         * again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private final LinearLayout ll_item_sy;
            private final ImageView iv_touxiang;
            private final ImageView iv_renzheng;
            private final TextView tv_name;
            private final TextView tv_jianjei;

            public ViewHolder(View itemView) {
                super(itemView);
                ll_item_sy=itemView.findViewById(R.id.ll_item_sy);
                iv_touxiang=itemView.findViewById(R.id.iv_touxiang);
                iv_renzheng=itemView.findViewById(R.id.iv_renzheng);
                tv_name=itemView.findViewById(R.id.tv_name);
                tv_jianjei=itemView.findViewById(R.id.tv_jianjei);
            }
        }
    }

    /**
     * Returns true when there is no activity, when it is finishing, or, on API 17 and later where
     * isDestroyed exists, when it has been destroyed. The adapter uses it to avoid starting Glide
     * loads for an activity that is gone.
     */
    public static boolean isDestroy(Activity mActivity) {
        if (mActivity== null ||mActivity.isFinishing()|| (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed())) {
            return true;
        } else {
            return false;
        }
    }
}
