/*
 * Loads a list of rows from the server's audit-list endpoint page by page and shows them in a
 * scrolling list; tapping a row opens a detail screen. onCreate reads the stored user id and
 * token, binds the views with the loading overlay showing, sends the first page request and then
 * wires load-more and the back button. Each successful response is parsed, and its rows are
 * appended to GetAuditListZIBeanList, which the inner adapter reads directly, so the list only
 * grows. page is raised before each load-more and lowered again when a request fails. A 403 status
 * blanks the stored login and opens the login screen.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.example.lessonbike.R;
import com.example.lessonbike.ServerApi;
import com.example.lessonbike.Tool.ActivityCollector;
import com.example.lessonbike.ZKBean.GetAuditListBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.wang.avi.AVLoadingIndicatorView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/*我的听众*/
public class MyAudienceActivity extends AppCompatActivity {

    //加载进度view
    private RelativeLayout loading_rl;
    private AVLoadingIndicatorView avi;

    //空页面
    private LinearLayout gwc_null;

    //返回按钮
    private ImageView fanhui;

    /**
     * 1-based page number sent as the offset parameter. onLoadMore raises it before each request
     * and onError lowers it again, so it names the page last asked for.
     */
    private int page = 1;
    private SmartRefreshLayout page_RefreshLayout;
    private RecyclerView recycle_pangting;
    /**
     * token goes in the request header and id as the userId parameter; both are read from the
     * "logInfo" preferences in onCreate.
     */
    private String token = "";
    private String id = "";

    /**
     * Holds the parsed response wrappers for the current request only. onLoadMore replaces it with
     * a new list before each request, so index 0 is the page just received.
     */
    private ArrayList<GetAuditListBean> GetAuditListBeanList = new ArrayList<>();

    /**
     * Accumulates the rows of every page loaded so far. The adapter binds from this list by
     * position, so rows must only be appended here, with the adapter notified afterwards.
     */
    private ArrayList<GetAuditListBean.DataBean.ListBean> GetAuditListZIBeanList = new ArrayList<>();
    private Pangting_Adpter pangtingadpter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_audience);
        ActivityCollector.addActivity(MyAudienceActivity.this);
        // On API 23 and later this flag draws dark status-bar icons over a light background; older
        // versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        //获取用户id和token
        SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
        id = sp.getString("id", "");
        // A missing id is sent as "0" rather than as an empty userId parameter.
        if (id.equals("")) {
            id = "0";
        }
        token = sp.getString("token", "");

        //获取控件
        setView();

        //请求旁听列表
        GetAuditList();

        //初始化控件
        initView();

    }


    //获取旁听列表
    private void GetAuditList() {

        // Asks for one page of at most 10 rows. The request is asynchronous, so initView in
        // onCreate runs before any response arrives.
        OkHttpUtils
                .post()
                .url(ServerApi.auditList)
                .addHeader("token", token)
                .addParams("userId", id)
                .addParams("offset", String.valueOf(page))
                .addParams("limit", String.valueOf(10))
                .build()
                .execute(new StringCallback() {
                    // code and message belong to this callback, so each request has its own.
                    // message starts as the network-error text, so a response that cannot be
                    // parsed still shows that text in the toast below.
                    private String code;
                    private String message = getString(R.string.network_error);

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Stops the load-more spinner (refresh is disabled in initView) and hides
                        // the first-load overlay, whatever the outcome.
                        page_RefreshLayout.finishRefresh();
                        page_RefreshLayout.finishLoadMore();
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        // Example: a load-more to page 3 fails and page goes back to 2, so the
                        // next pull raises it to 3 and retries that page instead of skipping it.
                        // Page 1 is never lowered.
                        if (page > 1) {
                            page--;
                        }
                        Toast.makeText(MyAudienceActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }


                    @Override
                    public void onResponse(String response, int id) {
                        page_RefreshLayout.finishRefresh();
                        page_RefreshLayout.finishLoadMore();
                        try {
                            // If the body is not JSON or lacks statusCode, code stays null and the
                            // flow falls to the final branch, which shows the toast with message.
                            code = new JSONObject(String.valueOf(response)).getString("statusCode");
                            message = new JSONObject(String.valueOf(response)).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        //隐藏加载进度
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        if ("200".equals(code)) {

                            //请求成功的结果
                            ArrayList listgoods = new ArrayList();
                            // Wrapping the raw response in a list and calling String.valueOf
                            // yields "[" + response + "]", a JSON array with one object, which
                            // Gson reads as a one-element ArrayList<GetAuditListBean>.
                            listgoods.add(response);
                            Gson gson = new Gson();
                            final ArrayList<GetAuditListBean> outline = gson.fromJson(String.valueOf(listgoods), new TypeToken<ArrayList<GetAuditListBean>>() {
                            }.getType());


                            for (int i = 0; i < outline.size(); i++) {
                                GetAuditListBean getAuditListBean = outline.get(i);
                                GetAuditListBeanList.add(new GetAuditListBean(getAuditListBean.getStatusCode(),
                                        getAuditListBean.getMessage(),
                                        getAuditListBean.getData()));
                            }


                            // Each row of the current page is copied field by field into a new
                            // ListBean and appended after the rows of earlier pages. For example,
                            // pages of 10 and 4 rows leave 14 entries.
                            for (int i = 0; i < GetAuditListBeanList.get(0).getData().getList().size(); i++) {
                                GetAuditListZIBeanList.add(new GetAuditListBean.DataBean.ListBean(
                                        GetAuditListBeanList.get(0).getData().getList().get(i).getContent(),
                                        GetAuditListBeanList.get(0).getData().getList().get(i).getDate(),
                                        GetAuditListBeanList.get(0).getData().getList().get(i).getGuideTypeId(),
                                        GetAuditListBeanList.get(0).getData().getList().get(i).getGuideTypeName(),
                                        GetAuditListBeanList.get(0).getData().getList().get(i).getId(),
                                        GetAuditListBeanList.get(0).getData().getList().get(i).getTime(),
                                        GetAuditListBeanList.get(0).getData().getList().get(i).getTitle(),
                                        GetAuditListBeanList.get(0).getData().getList().get(i).getUserId(),
                                        GetAuditListBeanList.get(0).getData().getList().get(i).getNickName(),
                                        GetAuditListBeanList.get(0).getData().getList().get(i).getHead(),
                                        GetAuditListBeanList.get(0).getData().getList().get(i).getReward(),
                                        GetAuditListBeanList.get(0).getData().getList().get(i).getVerifiedStatus()));
                            }

                            /*列表适配器*/
                            // The adapter is attached on the first successful page and notified on
                            // later ones. Because it reads the shared row list, it shows all
                            // accumulated pages, not just the latest one.
                            if (recycle_pangting.getAdapter() == null) {
                                LinearLayoutManager layoutManager2 = new LinearLayoutManager(MyAudienceActivity.this);  //创建布局管理
                                layoutManager2.setOrientation(OrientationHelper.VERTICAL);
                                recycle_pangting.setLayoutManager(layoutManager2);
                                pangtingadpter = new Pangting_Adpter();
                                recycle_pangting.setAdapter(pangtingadpter);
                            } else {
                                recycle_pangting.getAdapter().notifyDataSetChanged();
                            }

                            // The choice uses the total of accumulated rows, so once any page had
                            // rows, a later empty page keeps the list visible.
                            if(GetAuditListZIBeanList.size() == 0){
                                gwc_null.setVisibility(View.VISIBLE);
                                recycle_pangting.setVisibility(View.GONE);
                            }else{
                                gwc_null.setVisibility(View.GONE);
                                recycle_pangting.setVisibility(View.VISIBLE);
                            }

                            //初始化控件
                            initView();

                        } else if ("403".equals(code)) {
                            // The stored id and token are blanked with commit, which writes
                            // synchronously, so the next read of "logInfo" sees them cleared. This
                            // screen is not finished here.
                            Intent it = new Intent(MyAudienceActivity.this, LoginActivity.class);
                            startActivity(it);
                            SharedPreferences sp =getSharedPreferences("logInfo", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("id","");
                            editor.putString("token","");
                            editor.commit();
                        } else {

                            //获取失败
                            Toast.makeText(MyAudienceActivity.this, message, Toast.LENGTH_SHORT).show();

                        }
                    }
                });

    }

    private void initView() {
        // Pull-to-refresh is off, so only load-more triggers further requests.
        page_RefreshLayout.setEnableRefresh(false);
        page_RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                    // Raises page and empties the wrapper list before the request, so get(0) in
                    // onResponse is the new page. The row list is kept, so the new rows append to
                    // it.
                    page++;
                    GetAuditListBeanList = new ArrayList<>();
                    GetAuditList();
            }
        });

        //返回按钮
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    //获取控件
    private void setView() {
        //空布局
        gwc_null = findViewById(R.id.gwc_null);
        //返回按钮
        fanhui = findViewById(R.id.fanhui);
        //刷新控件
        page_RefreshLayout =findViewById(R.id.page_RefreshLayout);
        //适配器展示
        recycle_pangting =findViewById(R.id.recycle_pangting);

        // Overlay and spinner shown until the first response; both callbacks hide them.
        loading_rl = findViewById(R.id.loading_rl);
        avi = findViewById(R.id.avi);
        // The loading overlay stays visible until the first response or failure arrives.
        loading_rl.setVisibility(View.VISIBLE);
        avi.show();
    }




    /*旁听列表适配器*/
    private class Pangting_Adpter extends RecyclerView.Adapter<Pangting_Adpter.ViewHolder>{
        @NonNull
        @Override
        public Pangting_Adpter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates a row with the parent's layout params but without attaching it, since
            // RecyclerView attaches the view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mypangting, parent, false);
            Pangting_Adpter.ViewHolder holder = new Pangting_Adpter.ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

            // The listener reads the row at the position captured at bind time and passes that
            // row's id as the string extra "id" to the detail screen.
            holder.ll_panngting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent =new Intent(MyAudienceActivity.this,GuidanceNeedsDetailsActivity.class);
                    intent.putExtra("id",String.valueOf(GetAuditListZIBeanList.get(position).getId()));
                    startActivity(intent);
                }
            });

            holder.item_mypangting_title.setText(String.valueOf(GetAuditListZIBeanList.get(position).getTitle()));
            holder.item_mypangting_nickname.setText(String.valueOf(GetAuditListZIBeanList.get(position).getNickName()));
            holder.item_mypangting_context.setText(String.valueOf(GetAuditListZIBeanList.get(position).getContent()));
            holder.item_mypangting_type.setText(String.valueOf(GetAuditListZIBeanList.get(position).getGuideTypeName()));
            // The date is shown between a fixed prefix and a day suffix, the reward after a
            // currency sign, and the time before a fixed suffix.
            holder.item_mypangting_day.setText(String.valueOf("指导时间"+GetAuditListZIBeanList.get(position).getDate()+"天"));
            holder.item_mypangting_jinbi.setText(String.valueOf("￥"+GetAuditListZIBeanList.get(position).getReward()));
            holder.item_mypangting_date.setText(String.valueOf(GetAuditListZIBeanList.get(position).getTime()+"发布"));
            // A null head shows the bundled default picture; both branches crop the image to a
            // circle.
            if(GetAuditListZIBeanList.get(position).getHead() == null){

                // Skips the image load once the activity is finishing or destroyed, because Glide
                // rejects loads started for a destroyed activity.
                if (!isDestroy(MyAudienceActivity.this)) {
                    // 没有头像时加载默认图片
                    Glide.with(MyAudienceActivity.this)
                            .load(R.drawable.my_txiang)
                            .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                            .into(holder.item_mypangting_head);
                }
            }else {
                if (!isDestroy(MyAudienceActivity.this)) {
                    Glide.with(MyAudienceActivity.this)
                            .load(String.valueOf(GetAuditListZIBeanList.get(position).getHead()))
                            .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                            .into(holder.item_mypangting_head);
                }
            }



        }

        @Override
        public int getItemCount() {
            // The count comes from the accumulated row list, so notifyDataSetChanged after
            // appending shows all pages.
            return GetAuditListZIBeanList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder{

            private final LinearLayout ll_panngting;
            private final TextView item_mypangting_title;
            private final ImageView item_mypangting_head;
            private final TextView item_mypangting_nickname;
            private final TextView item_mypangting_context;
            private final TextView item_mypangting_type;
            private final TextView item_mypangting_day;
            private final TextView item_mypangting_jinbi;
            private final TextView item_mypangting_date;

            /**
             * Each view is looked up once per holder, so binding a recycled row reuses these
             * references instead of searching again.
             */
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                item_mypangting_title = itemView.findViewById(R.id.item_mypangting_title);
                ll_panngting = itemView.findViewById(R.id.ll_panngting);
                item_mypangting_head = itemView.findViewById(R.id.item_mypangting_head);
                item_mypangting_nickname = itemView.findViewById(R.id.item_mypangting_nickname);
                item_mypangting_context = itemView.findViewById(R.id.item_mypangting_context);
                item_mypangting_type = itemView.findViewById(R.id.item_mypangting_type);
                item_mypangting_day = itemView.findViewById(R.id.item_mypangting_day);
                item_mypangting_jinbi = itemView.findViewById(R.id.item_mypangting_jinbi);
                item_mypangting_date = itemView.findViewById(R.id.item_mypangting_date);
            }
        }


    }



    /*判断Activity是否已结束或销毁*/
    public static boolean isDestroy(Activity mActivity) {
        // isDestroyed exists only from API 17, so older devices are checked for null and
        // isFinishing alone. A null activity counts as destroyed, so callers skip the work.
        if (mActivity == null || mActivity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed())) {
            return true;
        } else {
            return false;
        }
    }

}
