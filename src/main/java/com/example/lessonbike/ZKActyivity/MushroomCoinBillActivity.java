/*
 * Shows a paged list of bill entries fetched from the server, with pull-to-refresh and load-more.
 * onCreate reads the saved id and token, binds the views, installs the listeners, then calls
 * GetBill for page 1; each later page comes from a listener changing page and calling GetBill
 * again. GetBill's callback parses the response with Gson, appends its entries to
 * GetBillZIBeanList and notifies the adapter, which reads that same field on every bind. A 403
 * status clears the saved id and token and opens LoginActivity.
 */
package com.example.lessonbike.ZKActyivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.lessonbike.Bean.GetBillBean;
import com.example.lessonbike.R;
import com.example.lessonbike.ServerApi;
import com.example.lessonbike.Tool.ActivityCollector;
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

/**
 * Holds the page counter and the row list that GetBill's callback, the listeners set in initView
 * and the adapter all share.
 */
public class MushroomCoinBillActivity extends AppCompatActivity {

    /**
     * 1-based page number sent as the offset parameter; load-more raises it before requesting and
     * a failed request lowers it back, so it stays at the last page that loaded.
     */
    private int page=1;
    private Bill_Adpter billadpter;
    /**
     * Parsed responses; each listener replaces it with a new empty list before calling GetBill,
     * and it starts empty, so index 0 after the copy loop is always the response just received.
     */
    private ArrayList<GetBillBean> GetBillBeanList=new ArrayList<>();
    /**
     * Rows shown by the adapter. Load-more keeps this list so pages pile up; refresh swaps in a
     * new empty list, which the adapter still sees because it reads this field on every call.
     */
    private ArrayList<GetBillBean.DataBean.ListBean> GetBillZIBeanList=new ArrayList<>();
    private LinearLayout gwc_null;
    private ImageView fanhui;
    private SmartRefreshLayout page_RefreshLayout;
    private RecyclerView recycle_zhangdan;
    private RelativeLayout loading_rl;
    private AVLoadingIndicatorView avi;
    /**
     * Read from the "logInfo" preferences; an empty saved id is sent as "0".
     */
    private String id;
    private String token;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mushroom_coin_bill);
        ActivityCollector.addActivity(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        SharedPreferences sp =getSharedPreferences("logInfo", MODE_PRIVATE);
        id=sp.getString("id", "");
        if(id.equals("")){
            id="0";
        }

        // An empty token is still sent unchanged as the header value.
        token =sp.getString("token","");
        setView();
        initView();
        GetBill();
    }
    private void GetBill(){
        // Sends the page as "offset" and a fixed "limit" of 10; for example, after two load-more
        // pulls the request carries offset "3" and limit "10".
        OkHttpUtils.post()
                .url(ServerApi.bill)
                .addHeader("token",token)
                .addParams("userId",id)
                .addParams("offset",String.valueOf(page))
                .addParams("limit",String.valueOf(10))
                .build()
                .execute(new StringCallback() {
                    // Starts null for each request; if statusCode cannot be read it stays null and
                    // the response falls through to the toast branch.
                    private String code;
                    // Default toast text, kept when the body is not JSON or has no readable
                    // message.
                    private String message = getString(R.string.network_error);

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        page_RefreshLayout.finishRefresh();
                        page_RefreshLayout.finishLoadMore();
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        // Undoes the page++ from load-more so the same page is requested next
                        // time; page 1 is never lowered.
                        if (page > 1) {
                            page--;
                        }
                        Toast.makeText(MushroomCoinBillActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        //结束刷新
                        page_RefreshLayout.finishRefresh();
                        // Both are finished whichever gesture started the request, so neither
                        // spinner is left running.
                        page_RefreshLayout.finishLoadMore();


                        try {
                            // If statusCode throws, the message line is skipped and message keeps
                            // its default.
                            code=new JSONObject(response).getString("statusCode");
                            message=new JSONObject(response).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        if ("200".equals(code)){
                            //将数据存进实体类里
                            ArrayList listgoods=new ArrayList();
                            listgoods.add(response);
                            Gson gson = new Gson();
                            // String.valueOf on a one-element list yields "[" + body + "]", so
                            // Gson reads it as a JSON array holding the single response object,
                            // and outline has exactly one element.
                            ArrayList<GetBillBean> outline = gson.fromJson(String.valueOf(listgoods), new TypeToken<ArrayList<GetBillBean>>() {}.getType());

                            for (int i = 0; i <outline.size() ; i++) {
                                GetBillBean getBillBean = outline.get(i);
                                GetBillBeanList.add(new GetBillBean(getBillBean.getStatusCode(),getBillBean.getMessage(),getBillBean.getData()));
                            }

                            // Only element 0 is read, which is this response because
                            // GetBillBeanList was emptied before the request; each of its entries
                            // is appended as a new ListBean built from its num, time, content and
                            // status.
                            for (int i = 0; i <GetBillBeanList.get(0).getData().getList().size() ; i++) {
                                GetBillZIBeanList.add(new GetBillBean.DataBean.ListBean(GetBillBeanList.get(0).getData().getList().get(i).getNum(),GetBillBeanList.get(0).getData().getList().get(i).getTime(),GetBillBeanList.get(0).getData().getList().get(i).getContent(),GetBillBeanList.get(0).getData().getList().get(i).getStatus()));
                            }

                            // Checks the accumulated rows rather than this page alone, so an empty
                            // later page keeps earlier rows visible.
                            if(GetBillZIBeanList.size()==0){
                                //若数据为0，则显示无数据图片
                                gwc_null.setVisibility(View.VISIBLE);
                                recycle_zhangdan.setVisibility(View.GONE);
                            }else{
                                gwc_null.setVisibility(View.GONE);
                                recycle_zhangdan.setVisibility(View.VISIBLE);
                            }
                            //获取账单成功，将数据放进适配器
                            if (recycle_zhangdan.getAdapter() == null) {
                                LinearLayoutManager layoutManager2 = new LinearLayoutManager(MushroomCoinBillActivity.this);
                                layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
                                recycle_zhangdan.setLayoutManager(layoutManager2);
                                billadpter = new Bill_Adpter();
                                recycle_zhangdan.setAdapter(billadpter);
                            } else {
                                recycle_zhangdan.getAdapter().notifyDataSetChanged();
                            }
                            // Refresh, load more and back handlers are attached in onCreate, and
                            // again after each 200 response.
                            initView();
                        } else if ("403".equals(code)){
                            // Opens the login screen, then empties the saved id and token; commit
                            // writes them synchronously before the callback returns.
                            Intent it=new Intent(MushroomCoinBillActivity.this, LoginActivity.class);
                            startActivity(it);
                            SharedPreferences.Editor editor = getSharedPreferences("logInfo", MODE_PRIVATE).edit();
                            editor.putString("id","");
                            editor.putString("token","");
                            editor.commit();
                        }else{
                            // Shows the server's message, or the network error text if none was
                            // parsed.
                            Toast.makeText(MushroomCoinBillActivity.this,message,Toast.LENGTH_SHORT).show();
                        }
                    }

                });
    }

    /**
     * Sets header and footer, enables both gestures and attaches the listeners; calling it again
     * replaces each with an equivalent new one.
     */
    private void initView() {
        //下拉刷新加载数据
        page_RefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        page_RefreshLayout.setRefreshFooter(new ClassicsFooter(this).setSpinnerStyle(SpinnerStyle.Scale));
        page_RefreshLayout.setEnableLoadMore(true);
        page_RefreshLayout.setEnableRefresh(true);
        page_RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                //请求下一页数据
                page++;
                // Emptied so the callback's get(0) reads the new response; GetBillZIBeanList is
                // left as is so the new page is appended after the earlier ones.
                GetBillBeanList= new ArrayList<>();
                GetBill();
            }
        });
        page_RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                //请求数据(这里的数据是从第一页开始刷新)
                page=1;
                // Starting from page 1 with both lists empty makes the response replace the shown
                // rows instead of adding to them.
                GetBillZIBeanList= new ArrayList<>();
                GetBillBeanList= new ArrayList<>();
                GetBill();
            }
        });

        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MushroomCoinBillActivity.this.finish();
            }
        });
    }

    /**
     * Must run before initView and GetBill, which use every view field looked up here.
     */
    private void setView() {
        gwc_null =findViewById(R.id.gwc_null);
        fanhui =findViewById(R.id.fanhui);
        page_RefreshLayout =findViewById(R.id.page_RefreshLayout);
        recycle_zhangdan =findViewById(R.id.recycle_zhangdan);
        loading_rl=findViewById(R.id.loading_rl);
        avi=findViewById(R.id.avi);

        // The loading overlay stays until the first response is handled, or the request fails.
        loading_rl.setVisibility(View.VISIBLE);
        avi.show();
    }

    //数据列表适配（蘑菇币账单）
    private class Bill_Adpter extends RecyclerView.Adapter <Bill_Adpter.ViewHolder> {
        /**
         * Each row inflates item_coinbill without attaching it to parent, leaving attachment to
         * the RecyclerView.
         */
        @Override
        public Bill_Adpter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //实例化展示的view
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coinbill, parent, false);
            //实例化viewholder
            Bill_Adpter.ViewHolder viewHolder = new Bill_Adpter.ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(Bill_Adpter.ViewHolder holder, final int position) {
            //绑定数据
            holder.item_tv_mayzhangdan_type.setText(String.valueOf(GetBillZIBeanList.get(position).getContent()));
            holder.item_tv_myzhangdan_date.setText(String.valueOf(GetBillZIBeanList.get(position).getTime()));
            // Status 1 shows "+￥" and num in red, -1 shows "-￥" and num in black; for example
            // status 1 with num 5 shows "+￥5" in red. Any other status sets neither text nor
            // colour.
            if(GetBillZIBeanList.get(position).getStatus()==1){
                holder.item_tv_myzhangdan_jinbi.setTextColor(Color.parseColor("#DE171D"));
                holder.item_tv_myzhangdan_jinbi.setText("+￥"+GetBillZIBeanList.get(position).getNum());
            }else if(GetBillZIBeanList.get(position).getStatus()==-1){
                holder.item_tv_myzhangdan_jinbi.setTextColor(Color.parseColor("#000000"));
                holder.item_tv_myzhangdan_jinbi.setText("-￥"+GetBillZIBeanList.get(position).getNum());
            }

        }

        /**
         * Counts the accumulated rows of every page loaded since the last refresh.
         */
        @Override
        public int getItemCount() {
            //返回数量
            return GetBillZIBeanList.size();
        }
        class ViewHolder extends RecyclerView.ViewHolder{
            //订单名字
            private final TextView item_tv_mayzhangdan_type;
            //时间
            private final TextView item_tv_myzhangdan_date;
            //金币数量
            private final TextView item_tv_myzhangdan_jinbi;

            /**
             * Looks up the three text views once per holder so each bind reuses them without
             * searching the row again.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                item_tv_mayzhangdan_type = itemView.findViewById(R.id.item_tv_mayzhangdan_type);
                item_tv_myzhangdan_date = itemView.findViewById(R.id.item_tv_myzhangdan_date);
                item_tv_myzhangdan_jinbi = itemView.findViewById(R.id.item_tv_myzhangdan_jinbi);
            }
        }
    }

}
