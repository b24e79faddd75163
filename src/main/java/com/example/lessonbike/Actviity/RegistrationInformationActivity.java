/*
 * Shows a paged list of the people signed up for one item, whose id arrives as the intent extra
 * "id". onStart and pull-to-refresh reset the page counter and row list and call projectJoin for
 * page 1; load-more raises the page and calls it again. Each successful reply appends its rows to
 * getvipListBeanList1 and installs a fresh list_Adapter that reads that field directly. The user
 * id and token come from the "logInfo" preferences, and a 403 reply clears them and opens the
 * login screen. Rows let the user enlarge the avatar, open the dialer or open the person's
 * profile.
 */
package com.example.lessonbike.Actviity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
import com.example.lessonbike.Bean.projectJoinBean;
import com.example.lessonbike.R;
import com.example.lessonbike.ServerApi;
import com.example.lessonbike.Tool.TestImageLoader;
import com.example.lessonbike.Tool.UserViewInfo;
import com.example.lessonbike.ZKActyivity.LoginActivity;
import com.example.lessonbike.ZKActyivity.UserDataActivity;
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

public class RegistrationInformationActivity extends AppCompatActivity {
//报名信息
    private RecyclerView page_RecyclerView;
    private SmartRefreshLayout page_RefreshLayout;
    /**
     * 1-based page number sent as the "offset" parameter, so the second page sends offset 2 with
     * limit 10, not an item offset of 10.
     */
    private int page=1;
    /**
     * Holds the parsed reply of the latest request: refresh, onStart and load-more each replace it
     * with an empty list before calling projectJoin, so index 0 in onResponse is the reply being
     * handled rather than an older page.
     */
    private ArrayList<projectJoinBean> getvipListBeanList = new ArrayList<>();
    /**
     * Rows shown by the adapter, accumulated across pages: only onStart and refresh replace it,
     * and load-more keeps appending. Example: a first page of 10 and a second page of 4 leave 14
     * rows.
     */
    private ArrayList<projectJoinBean.DataBean.ListBean> getvipListBeanList1 = new ArrayList<>();
    /**
     * id is the signed-in user id, token the value of the "token" header, and xqid the item whose
     * sign-ups are listed.
     */
    private String id,token,xqid;
    private LinearLayout gwc_null;
    private RelativeLayout loading_rl;
    private AVLoadingIndicatorView avi;
    private ImageView iv_fanhui;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_information);
        // The preview library needs its image loader set before the avatar click in the adapter
        // uses GPreviewBuilder.
        ZoomMediaLoader.getInstance().init(new TestImageLoader());//初始化图片放大器

        // 6.0及以上才可用
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Dark status bar icons need API 23, so older systems skip the flag.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//设置状态栏黑色字体
        }

        SharedPreferences sp = getSharedPreferences("logInfo",
                Activity.MODE_PRIVATE);
        // Empty when nobody is logged in; onStart replaces an empty id with "0" before any request
        // is sent.
        id = sp.getString("id", "");
        token = sp.getString("token", "");

        Intent intent = getIntent();
        // Item id from the caller; if the extra is absent it is null, and String.valueOf sends the
        // text "null".
        xqid=intent.getStringExtra("id");
        //控件点击事件
        setView();
    }
    /**
     * Runs after onCreate and on each return to the screen, so the list is rebuilt from page 1
     * every time, for example after coming back from the login or profile screen. Preferences are
     * read again because a 403 reply may have cleared them in the meantime.
     */
    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences sp = getSharedPreferences("logInfo",
                Activity.MODE_PRIVATE);
        id = sp.getString("id", "");
        if (id.equals("")){
            // The server receives "0" rather than an empty userId.
            id="0";
        }
        token = sp.getString("token", "");

        page=1;
        getvipListBeanList = new ArrayList<>();
        getvipListBeanList1 = new ArrayList<>();
        // The adapter reads getvipListBeanList1 at call time, so after the field is swapped for an
        // empty list this notify shows zero rows until the reply arrives. Before the first reply
        // there is no adapter, and the notify is skipped.
        if (page_RecyclerView.getAdapter() != null) {
            page_RecyclerView.getAdapter().notifyDataSetChanged();
        }
        projectJoin();
    }
    /**
     * Looks up views and wires the listeners. It must run in onCreate because onStart reads
     * page_RecyclerView right afterwards.
     */
    private void setView(){
        loading_rl=findViewById(R.id.loading_rl);
        avi=findViewById(R.id.avi);
        // The loading overlay stays up until the first projectJoin reply or error hides it.
        loading_rl.setVisibility(View.VISIBLE);
        avi.show();

        gwc_null=findViewById(R.id.gwc_null);

        //报名信息
        page_RefreshLayout = findViewById(R.id.page_RefreshLayout);
        page_RecyclerView=findViewById(R.id.rv_qiandao);
        page_RefreshLayout.setRefreshHeader(new ClassicsHeader(this));//设置 Header 为 经典 样式
        //设置 Footer 为 经典 样式
        page_RefreshLayout.setRefreshFooter(new ClassicsFooter(this).setSpinnerStyle(SpinnerStyle.Scale));
        page_RefreshLayout.setEnableLoadMore(true);
        page_RefreshLayout.setEnableRefresh(true);
        page_RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                //刷新
                page=1;
                // Refresh mirrors onStart: it goes back to page 1 with both lists emptied, so old
                // rows are not kept.
                getvipListBeanList = new ArrayList<>();
                getvipListBeanList1 = new ArrayList<>();
                if (page_RecyclerView.getAdapter() != null) {
                    page_RecyclerView.getAdapter().notifyDataSetChanged();
                }
                projectJoin();
            }
        });
        page_RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                //加载更多
                page++;
                // Only the reply holder is cleared. The row list keeps earlier pages, so the next
                // reply is appended below them.
                getvipListBeanList = new ArrayList<>();
                projectJoin();
            }
        });

        iv_fanhui=findViewById(R.id.iv_fanhui);
        iv_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });



    }
    //报名信息
    private void projectJoin() {

        // Posts the page request. The reply arrives on the OkHttpUtils callback, and both outcomes
        // stop the refresh and load-more spinners so the layout can accept the next gesture.
        OkHttpUtils.post()
                .url(ServerApi.projectJoin)
                .addParams("userId",String.valueOf(id))
                .addHeader("token",String.valueOf(token))
                .addParams("id",String.valueOf(xqid))
                .addParams("offset",String.valueOf(page))
                .addParams("limit",String.valueOf(10))
                .build()
                .execute(new StringCallback()
                {
                    private list_Adapter adaptertuijian2;
                    // message starts as the network-error text. If the reply cannot be parsed,
                    // code stays null and the final branch shows this text.
                    private String code,message = getString(R.string.network_error);

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        page_RefreshLayout.finishRefresh();
                        page_RefreshLayout.finishLoadMore();
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        // A failed load-more steps the page back, so the next pull asks for the
                        // same page again. For example, if page 2 fails, page returns to 1 and the
                        // next load-more requests 2. Page 1 is never lowered.
                        if (page > 1) {
                            page--;
                        }
                        Toast.makeText(RegistrationInformationActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        page_RefreshLayout.finishRefresh();
                        page_RefreshLayout.finishLoadMore();
                            //获取错误码
                        try {
                            // Both keys are read in one try. A missing statusCode leaves code
                            // null, and a missing message after a valid code keeps the default
                            // text.
                            code=new JSONObject(response).getString("statusCode");
                            message=new JSONObject(response).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The overlay is hidden for every reply, whatever its status code.
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        if ("200".equals(code)) {
                            ArrayList<String> listgoods = new ArrayList<String>();
                            // Wrapping the raw reply in a list and taking String.valueOf gives "["
                            // + reply + "]", a JSON array of one object. Gson can then parse it as
                            // an ArrayList<projectJoinBean> with exactly one element.
                            listgoods.add(response);
                            Gson gson = new Gson();

                            //设置用户信息
                            ArrayList<projectJoinBean> outline = gson.fromJson(String.valueOf(listgoods), new TypeToken<ArrayList<projectJoinBean>>() {
                            }.getType());

                            for (int i=0;i<outline.size();i++){
                                projectJoinBean bean = outline.get(i);
                                // Copies each parsed bean into the reply holder. Because the
                                // holder was emptied before the request, this reply ends up at
                                // index 0.
                                getvipListBeanList.add(
                                        new projectJoinBean(bean.getStatusCode(),
                                                bean.getMessage(),
                                                bean.getData()));
                            }

                            //报名人员列表
                            for (int i=0;i<getvipListBeanList.get(0).getData().getList().size();i++){
                                // Appends this page's rows to the shown list through the ListBean
                                // constructor, one per entry of data.list. An empty page adds
                                // nothing.
                                getvipListBeanList1.add(new projectJoinBean.DataBean.ListBean(
                                        getvipListBeanList.get(0).getData().getList().get(i).getUserId(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getNickName(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getHead(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getIntroduction(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getVerifiedStatus(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getTel(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getQq(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getEmail()));
                            }
                            //创建布局管理
                            GridLayoutManager layoutManager2 = new GridLayoutManager(RegistrationInformationActivity.this, 1) {
                                // Turns off the RecyclerView's own vertical scrolling, so the list
                                // itself cannot be dragged.
                                @Override
                                public boolean canScrollVertically() {
                                    return false;
                                }
                            };
                            //设置为垂直方向
                            layoutManager2.setOrientation(RecyclerView.VERTICAL);
                            // A new layout manager and adapter are installed on every successful
                            // reply, so the list is redrawn from all accumulated rows each time.
                            page_RecyclerView.setLayoutManager(layoutManager2);
                            //创建数据适配器
                            adaptertuijian2 = new list_Adapter();
                            //设置适配器
                            page_RecyclerView.setAdapter(adaptertuijian2);
                            // The empty-state view depends on the accumulated rows, not on this
                            // page, so a load-more that returns nothing keeps the earlier rows
                            // visible.
                            if (getvipListBeanList1.size()==0){
                                gwc_null.setVisibility(View.VISIBLE);
                                page_RecyclerView.setVisibility(View.GONE);
                            }else {
                                gwc_null.setVisibility(View.GONE);
                                page_RecyclerView.setVisibility(View.VISIBLE);
                            }


                        }else if("403".equals(code)) {
                            // A 403 sends the user to log in and wipes the stored id and token.
                            // This screen stays open, and when the user returns, onStart reloads
                            // with id "0".
                            Intent it = new Intent(RegistrationInformationActivity.this, LoginActivity.class);
                            startActivity(it);
                            //清除token
                            //  用户退出 清除userId,
                            SharedPreferences.Editor editor = getSharedPreferences("logInfo",
                                    Activity.MODE_PRIVATE).edit();
                            editor.putString("id", "");
                            editor.putString("token", "");
                            // commit writes synchronously, so the cleared values are in place
                            // before onStart reads them again.
                            editor.commit();
                        }else
                        {
                            // Any other status, or a reply that cannot be parsed, shows the server
                            // message or the network-error default.
                            Toast.makeText(RegistrationInformationActivity.this, message,Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

//报名信息列表
private class list_Adapter extends RecyclerView.Adapter<list_Adapter.ViewHolder>
{

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        //用来载入布局---创建viewHolder的时候调用
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_baoming,parent,false);
        list_Adapter.ViewHolder holder = new list_Adapter.ViewHolder(view);
        return holder;
    }

    /**
     * Binds one row of getvipListBeanList1. The click listeners look up the row at the bound
     * position when they are clicked, not when they are bound.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        //头像点击放大
        holder.iv_touxiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preview gets a one-item list holding only this avatar, so index 0 is the
                // only picture.
                List<UserViewInfo> stringList = new ArrayList<>();
                stringList.add(new UserViewInfo(getvipListBeanList1.get(position).getHead()));
                GPreviewBuilder.from(RegistrationInformationActivity.this)
                        .setData(stringList)
                        .setCurrentIndex(0)
                        .setSingleFling(true)
                        .setDrag(true)
                        .setType(GPreviewBuilder.IndicatorType.Number)//number dot
                        .start();//启动
            }
        });

        //电话
        holder.ll_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone(getvipListBeanList1.get(position).getTel());
            }
        });


        //跳转个人信息
        holder.ll_item_sy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(RegistrationInformationActivity.this, UserDataActivity.class);
                // The profile screen receives the user id as a string extra named "userid".
                intent.putExtra("userid", String.valueOf(getvipListBeanList1.get(position).getUserId()));
                startActivity(intent);
            }
        });

        //是否认证  0   1 认证
        if (getvipListBeanList1.get(position).getVerifiedStatus()==1){
            holder.iv_renzheng.setVisibility(View.VISIBLE);

        }else {
            holder.iv_renzheng.setVisibility(View.GONE);
        }


        //头像
        if (getvipListBeanList1.get(position).getHead()==null){
            // Glide refuses to start a load for a destroyed activity, so a bind that happens after
            // the screen closes skips the image.
            if (!isDestroy(RegistrationInformationActivity.this)) {
            Glide.with(RegistrationInformationActivity.this).load(R.drawable.my_txiang)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))//圆形
                    .into(holder.iv_touxiang);
            }
        }else {
            if (!isDestroy(RegistrationInformationActivity.this)) {
            Glide.with(RegistrationInformationActivity.this).load(String.valueOf(getvipListBeanList1.get(position).getHead()))
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))//圆形
                    .into(holder.iv_touxiang);
            }
        }
        //姓名
        holder.tv_name.setText(String.valueOf(getvipListBeanList1.get(position).getNickName()));

        //简介
        if (getvipListBeanList1.get(position).getIntroduction()!=null&&
                !getvipListBeanList1.get(position).getIntroduction().equals("")){
            // The introduction, qq and email lines are hidden when null or empty.
            holder.tv_jianjei.setVisibility(View.VISIBLE);
            holder.tv_jianjei.setText(String.valueOf("简介："+getvipListBeanList1.get(position).getIntroduction()));
        }else {
            holder.tv_jianjei.setVisibility(View.GONE);
        }

        //联系方式
        if (getvipListBeanList1.get(position).getTel()==null){
            holder.tv_phone.setVisibility(View.GONE);
        }else {
            holder.tv_phone.setVisibility(View.VISIBLE);
            holder.tv_phone.setText(String.valueOf("联系电话："+getvipListBeanList1.get(position).getTel())) ;
        }

        //qq
        if (getvipListBeanList1.get(position).getQq()!=null&&
                !getvipListBeanList1.get(position).getQq().equals("")){
            holder.tv_qq.setVisibility(View.VISIBLE);
            holder.tv_qq.setText(String.valueOf("qq："+getvipListBeanList1.get(position).getQq()));
        }else {
            holder.tv_qq.setVisibility(View.GONE);
        }

        //email
        if (getvipListBeanList1.get(position).getEmail()!=null&&
                !getvipListBeanList1.get(position).getEmail().equals("")){
            holder.tv_emali.setVisibility(View.VISIBLE);
            holder.tv_emali.setText(String.valueOf("email："+getvipListBeanList1.get(position).getEmail()));
        }else {
            holder.tv_emali.setVisibility(View.GONE);
        }

    }


    /**
     * Counts the current field value, so swapping getvipListBeanList1 for a new list changes the
     * count on the next notify.
     */
    @Override
    public int getItemCount()
    {
        //返回数据总数
        return getvipListBeanList1.size();
    }

    /**
     * Caches the row's views from item_baoming once, so binding does no view lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {

        private final LinearLayout ll_item_sy,ll_baoming,ll_phone;
//        ll_baoming  整体
//        ll_phone   电话
        private final TextView tv_name,tv_jianjei,tv_phone,tv_qq,tv_emali;
//        tv_name 名字
//        tv_jianjei 简介
//        tv_phone  联系方式
//        tv_qq  qq
//        tv_emali  邮箱
        private final ImageView iv_touxiang,iv_renzheng,iv_phone;
//        iv_touxiang 头像点击放大
//        iv_renzheng   是否认证
//        iv_phone      图片

        public ViewHolder(View itemView)
        {
            super(itemView);
            ll_item_sy=itemView.findViewById(R.id.ll_item_sy);
            ll_baoming=itemView.findViewById(R.id.ll_baoming);

            iv_touxiang=itemView.findViewById(R.id.iv_touxiang);
            iv_renzheng=itemView.findViewById(R.id.iv_renzheng);

            ll_phone=itemView.findViewById(R.id.ll_phone);
            iv_phone=itemView.findViewById(R.id.iv_phone);

            tv_name=itemView.findViewById(R.id.tv_name);

            tv_jianjei=itemView.findViewById(R.id.tv_jianjei);
            tv_phone=itemView.findViewById(R.id.tv_phone);
            tv_qq=itemView.findViewById(R.id.tv_qq);
            tv_emali=itemView.findViewById(R.id.tv_emali);

        }
    }

}
    //打电话
    public void callPhone(String phoneNum) {
        //意图隐式跳转到打电话界面去
        Intent intent = new Intent(Intent.ACTION_DIAL);
        //传入一个uri
        Uri data = Uri.parse("tel:" + phoneNum);
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user, so no call permission is needed.
        intent.setData(data);
        startActivity(intent);

    }
    //判断activity是否销毁
    public static boolean isDestroy(Activity mActivity) {
        // isDestroyed exists only from API 17, so older systems rely on isFinishing alone. A null
        // activity counts as destroyed.
        if (mActivity == null || mActivity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed())) {
            return true;
        } else {
            return false;
        }
    }
}
