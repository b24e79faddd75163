/*
 * Shows the signed-in user's fans as a paged, refreshable list. onCreate reads the id and token
 * from the "logInfo" preferences, and setView looks up the views before initView or GetFans use
 * them. GetFans posts the id, a page number and a limit of 10 to ServerApi.fans, then appends each
 * response's rows to GetFansZiBeanList, which the inner adapter reads directly. Pull-to-refresh
 * resets the page to 1 and empties the rows; load-more asks for the next page, and a failure steps
 * the page back. A 403 status opens LoginActivity and blanks the stored id and token.
 */
package com.example.lessonbike.ZKActyivity;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.example.lessonbike.R;
import com.example.lessonbike.ServerApi;
import com.example.lessonbike.Tool.ActivityCollector;
import com.example.lessonbike.ZKBean.GetFansBean;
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

public class MyFanListActivity extends AppCompatActivity {
    private LinearLayout gwc_null;
    private ImageView fanhui;
    private RecyclerView recycle_fensi;
    private SmartRefreshLayout page_RefreshLayout;
    private String id;
    /**
     * One-based page number sent as "offset". Load-more raises it, refresh resets it to 1, and a
     * failed request lowers it again.
     */
    private int page=1;
    private Fensi_Adpter fensiadpter;
    /**
     * Rows gathered across every loaded page; this is the adapter's only data source, so its size
     * is the row count.
     */
    private ArrayList<GetFansBean.DataBean.ListBean> GetFansZiBeanList = new ArrayList<>();
    /**
     * Holds the parsed form of the latest response. It starts empty, and both listeners replace it
     * before requesting, so index 0 is always the current reply.
     */
    private ArrayList<GetFansBean> GetFansBeanList = new ArrayList<>();
    private String token;
    private RelativeLayout loading_rl;//页面加载动画gif布局
    private AVLoadingIndicatorView avi;//页面加载动画gif
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fan_list);
        ActivityCollector.addActivity(this);//添加到活动管理器里面
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        SharedPreferences sp=getSharedPreferences("logInfo",MODE_PRIVATE);
        id=sp.getString("id","");
        // A blank stored id becomes "0", so the userId parameter is never sent empty.
        if (id.equals("")){
            id="0";
        }
        token=sp.getString("token","");
        setView();//初始化控件
        initView();//点击事件

        GetFans();//获取粉丝网络请求
    }

    //获取粉丝网络请求
    private void GetFans() {
        // Same request for the first load, refresh and load-more; only the page value differs
        // between them.
        OkHttpUtils
                .post()
                .url(ServerApi.fans)
                .addHeader("token",token)
                .addParams("userId",id)
                .addParams("offset",String.valueOf(page))
                .addParams("limit",String.valueOf(10))
                .build()
                .execute(new StringCallback()
                {

                    private String code;
                    // Defaults to the network-error text, so a reply without a readable "message"
                    // still shows something in the final else branch.
                    private String message = getString(R.string.network_error);

                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        // Both indicators are finished, because this one callback serves the
                        // pull-down and the pull-up alike.
                        page_RefreshLayout.finishRefresh();
                        page_RefreshLayout.finishLoadMore();
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        // Undoes the load-more increment, so the next pull asks for the same page
                        // again; page 1 is never lowered. For example, page 3 fails and goes back
                        // to 2.
                        if (page > 1) {
                            page--;
                        }
                        Toast.makeText(MyFanListActivity.this,R.string.network_error,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id)
                    {
                        page_RefreshLayout.finishRefresh();
                        page_RefreshLayout.finishLoadMore();
                        // If the body is not JSON, code stays null, so neither status branch
                        // matches and the stored message is toasted.
                        try {
                            code=new JSONObject(response).getString("statusCode");
                            message= new JSONObject(response).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        if ("200".equals(code)){
                            // Wraps the raw body in a one-item list, and ArrayList.toString adds
                            // brackets. A body {"statusCode":"200",...} becomes
                            // [{"statusCode":"200",...}], which Gson reads as an array of one
                            // GetFansBean.
                            ArrayList listgoods=new ArrayList();
                            listgoods.add(response);
                            Gson gson=new Gson();
                            ArrayList<GetFansBean> outline = gson.fromJson(String.valueOf(listgoods), new TypeToken<ArrayList<GetFansBean>>() {}.getType());
                            for (int i=0;i<outline.size();i++){
                                GetFansBean getFansBean=outline.get(i);
                                GetFansBeanList.add(new GetFansBean(getFansBean.getStatusCode(),getFansBean.getMessage(),getFansBean.getData()));
                            }
                            // Copies each row of the current page onto the end of the shared list,
                            // so load-more appends rather than replaces.
                            for (int i=0;i<GetFansBeanList.get(0).getData().getList().size();i++){
                                GetFansZiBeanList.add(new GetFansBean.DataBean.ListBean(
                                        GetFansBeanList.get(0).getData().getList().get(i).getUserId(),
                                        GetFansBeanList.get(0).getData().getList().get(i).getNickName(),
                                        GetFansBeanList.get(0).getData().getList().get(i).getHead(),
                                        GetFansBeanList.get(0).getData().getList().get(i).getIntroduction(),
                                        GetFansBeanList.get(0).getData().getList().get(i).getVerifiedStatus()
                                ));
                            }
                            //设置展示布局
                            // The layout manager and adapter are set on the first successful
                            // response only; later ones tell the adapter, which keeps the scroll.
                            if (recycle_fensi.getAdapter() == null) {
                                LinearLayoutManager layoutManager2 = new LinearLayoutManager(MyFanListActivity.this);
                                layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
                                recycle_fensi.setLayoutManager(layoutManager2);
                                fensiadpter = new Fensi_Adpter();
                                recycle_fensi.setAdapter(fensiadpter);
                            } else {
                                recycle_fensi.getAdapter().notifyDataSetChanged();
                            }
                            // An empty result swaps the list for the gwc_null placeholder view.
                            if (GetFansZiBeanList.size() == 0) {
                                gwc_null.setVisibility(View.VISIBLE);
                                recycle_fensi.setVisibility(View.GONE);
                            } else {
                                gwc_null.setVisibility(View.GONE);
                                recycle_fensi.setVisibility(View.VISIBLE);
                            }
                            // Refresh and load-more listeners are attached in onCreate, and again
                            // on each success.
                            initView();//点击事件
                        }else if ("403".equals(code)){//token过期
                            // Opens login and blanks the stored id and token, so the next screen
                            // that reads them sends "0" and an empty token.
                            Intent it=new Intent(MyFanListActivity.this,LoginActivity.class);
                            startActivity(it);
                            SharedPreferences sp=getSharedPreferences("logInfo",MODE_PRIVATE);
                            SharedPreferences.Editor editor=sp.edit();
                            editor.putString("id","");
                            editor.putString("token","");
                            editor.commit();
                        } else{
                            Toast.makeText(MyFanListActivity.this,message,Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    //点击事件
    private void initView() {
        // Replaces the header and footer with new instances on each call, since this method runs
        // again after every success.
        page_RefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        page_RefreshLayout.setRefreshFooter(new  ClassicsFooter(this).setSpinnerStyle(SpinnerStyle.Scale));
        page_RefreshLayout.setEnableLoadMore(true);
        page_RefreshLayout.setEnableRefresh(true);

        //上拉加载
        page_RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Moves to the next page before requesting; for example, after two pulls with no
                // failure, page goes from 1 to 3.
                page++;
                //清除以前的数据
                GetFansBeanList = new ArrayList<>();
                GetFans();//获取粉丝网络请求
            }
        });
        //下拉刷新
        page_RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 1;
                //清除以前的数据
                GetFansBeanList = new ArrayList<>();
                // The adapter reads this field on every bind, so replacing the list object and
                // telling the adapter empties the rows shown until the response arrives.
                GetFansZiBeanList = new ArrayList<>();
                if (fensiadpter != null) {
                    fensiadpter.notifyDataSetChanged();
                }
                GetFans();//获取粉丝网络请求
            }
        });
        // The back arrow only finishes this activity.
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setView() {
        gwc_null = findViewById(R.id.gwc_null);
        fanhui = findViewById(R.id.fanhui);
        recycle_fensi = findViewById(R.id.recycle_fensi);
        page_RefreshLayout = findViewById(R.id.page_RefreshLayout);
        loading_rl=findViewById(R.id.loading_rl);
        avi=findViewById(R.id.avi);
        //设置页面初始化加载动画gif
        loading_rl.setVisibility(View.VISIBLE);
        avi.show();
    }
    //判断Activity是否Destroy
    public static boolean isDestroy(Activity mActivity) {
        // True when there is no activity, it is finishing, or, on API 17 and above, it is already
        // destroyed. Glide.with throws for a destroyed activity, so the binder checks this first.
        if (mActivity== null||mActivity.isFinishing()||(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed())) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Binds rows straight from the outer GetFansZiBeanList field, so any list the activity assigns
     * is used on the next bind.
     */
    private class Fensi_Adpter extends RecyclerView.Adapter<Fensi_Adpter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_myfans, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            holder.item_tv_myfans_name.setText(String.valueOf(GetFansZiBeanList.get(position).getNickName()));
            // Only status 1 shows the badge. Both branches set visibility, because recycled
            // holders keep the state of the row they last showed.
            if (GetFansZiBeanList.get(position).getVerifiedStatus()==1){
                holder.item_iv_myfans_renzheng.setVisibility(View.VISIBLE);
            }else{
                holder.item_iv_myfans_renzheng.setVisibility(View.GONE);
            }
            // A null introduction shows fixed placeholder text; otherwise the text is prefixed
            // with a label.
            if (GetFansZiBeanList.get(position).getIntroduction()==null){
                holder.item_tv_myfans_jianjie.setText("暂无简介");
            }else{
                holder.item_tv_myfans_jianjie.setText(String.valueOf("简介:"+GetFansZiBeanList.get(position).getIntroduction()));
            }
            if (GetFansZiBeanList.get(position).getHead()==null){
                // A null head loads the bundled default avatar. Both branches crop the image to a
                // circle.
                if (!isDestroy(MyFanListActivity.this)) {
                    Glide.with(MyFanListActivity.this).load(R.drawable.my_txiang).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.item_iv_myfans_toux);
                }
            }else{
                if (!isDestroy(MyFanListActivity.this)) {
                    Glide.with(MyFanListActivity.this).load(String.valueOf(GetFansZiBeanList.get(position).getHead())).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.item_iv_myfans_toux);
                }
            }

            //点击事件
            holder.item_ll_lanmu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转的页面
                    Intent intent=new Intent(MyFanListActivity.this, UserDataActivity.class);
                    // Uses the position captured at bind time and passes the user id as a String
                    // extra named "userid".
                    intent.putExtra("userid",String.valueOf(GetFansZiBeanList.get(position).getUserId()));
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return GetFansZiBeanList.size();
        }

        /**
         * Looks up the row's child views once per inflated item, so binding does no findViewById
         * calls.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView item_iv_myfans_toux;
            private final TextView item_tv_myfans_name;
            private final ImageView item_iv_myfans_renzheng;
            private final TextView item_tv_myfans_jianjie;
            private final LinearLayout item_ll_lanmu;

            public ViewHolder(View itemView) {
                super(itemView);
                item_iv_myfans_toux = itemView.findViewById(R.id.item_iv_myfans_toux);
                item_tv_myfans_name = itemView.findViewById(R.id.item_tv_myfans_name);
                item_iv_myfans_renzheng = itemView.findViewById(R.id.item_iv_myfans_renzheng);
                item_tv_myfans_jianjie = itemView.findViewById(R.id.item_tv_myfans_jianjie);
                item_ll_lanmu = itemView.findViewById(R.id.item_ll_lanmu);
            }
        }
    }

}
