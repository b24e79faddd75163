/*
 * Shows the signed-in user's own posts as a paged list with pull-to-refresh, load-more and delete.
 * onCreate reads the user id and token from the "logInfo" preferences, looks up the views,
 * attaches the listeners and requests page 1. Each successful reply is parsed with Gson, its rows
 * are appended to GetmyPublishZIBeanList, and a new Fabu_Adpter is built to read that list
 * directly. Refresh and a successful delete both reset page to 1 and empty the lists before
 * reloading, while load-more keeps the rows and advances page. Tapping a row opens a details
 * screen chosen by its typeId, and a 403 reply clears the stored login.
 */
package com.example.lessonbike.ZKActyivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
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

import com.example.lessonbike.Actviity.DiscussionDetailsActivity;
import com.example.lessonbike.Actviity.JobDetailsActivity;
import com.example.lessonbike.Actviity.LectureDetailsActivity;
import com.example.lessonbike.Actviity.ProjectDetailsActivity;
import com.example.lessonbike.Actviity.ScientificResearchDetailsActivity;
import com.example.lessonbike.R;
import com.example.lessonbike.ServerApi;
import com.example.lessonbike.Tool.ActivityCollector;
import com.example.lessonbike.ZKBean.GetmyPublishBean;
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

//  我的发布
public class MyReleaseActivity extends AppCompatActivity {

    private ImageView fanhui;


    /**
     * User id from preferences, sent as userId in both the list and delete requests; set to "0"
     * when none is stored.
     */
    private String id;
    /**
     * Login token from preferences; in this file it is sent only as the header of the delete
     * request.
     */
    private String token;

    /**
     * 1-based page number sent as the "offset" parameter. It rises by one on load-more, returns to
     * 1 on refresh or after a delete, and goes back down by one when a request fails.
     */
    private int page = 1;

    /**
     * Holds the parsed envelope of the latest reply only. Every path that starts a request, apart
     * from the first one in onCreate when it is already empty, replaces it with a new list, so
     * index 0 is always the reply being handled.
     */
    private ArrayList<GetmyPublishBean> GetmyPublishBeanList = new ArrayList<>();
    /**
     * Rows gathered across all loaded pages; the adapter reads this list directly for its count
     * and for every bound row.
     */
    private ArrayList<GetmyPublishBean.DataBean.ListBean> GetmyPublishZIBeanList = new ArrayList<>();
    /**
     * Created again after each successful list reply, and null until the first one arrives, which
     * is why the refresh listener checks it before notifying.
     */
    private Fabu_Adpter fabuadpter;
    private SmartRefreshLayout page_RefreshLayout;
    private RecyclerView recycle_fabu;
    private LinearLayout gwc_null;
    private RelativeLayout loading_rl;
    private AVLoadingIndicatorView avi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_release);
        ActivityCollector.addActivity(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
        id = sp.getString("id", "");
        // An empty id is replaced by "0" so the request still sends a userId value.
        if (id.equals("")) {
            id = "0";
        }
        token = sp.getString("token", "");
        // setView has to run first, because initView attaches listeners to the views that setView
        // looks up.
        setView();
        initView();
        GetmyPublish();
    }

    //「我的」发布记录
    private void GetmyPublish() {
        // Sends the page number as "offset" with a fixed limit of 10, so the third load sends
        // offset=3 and limit=10.
        OkHttpUtils.post()
                .url(ServerApi.myPublish)
                .addParams("userId", id)
                .addParams("offset", String.valueOf(page))
                .addParams("limit",String.valueOf(10))
                .build()
                .execute(new StringCallback() {
                    private String code;
                    // Starts as the network-error text, so that text is what the toast shows when
                    // the reply has no "message" field.
                    private String message = getString(R.string.network_error);

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Both finish calls are made because the request may have come from a
                        // pull-down or a pull-up, and only the active one needs closing.
                        page_RefreshLayout.finishRefresh();
                        page_RefreshLayout.finishLoadMore();
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        // Steps back from a failed load-more so the next pull-up asks for the same
                        // page again. For example, page 2 fails, page becomes 1, and the next
                        // pull-up sends 2 again.
                        if (page > 1) {
                            page--;
                        }
                        Toast.makeText(MyReleaseActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        page_RefreshLayout.finishRefresh();
                        page_RefreshLayout.finishLoadMore();
                        Log.d("release", response);
                        // If "statusCode" is missing or the body is not JSON, the exception leaves
                        // code null, and the reply falls through to the final else branch.
                        try {
                            code = new JSONObject(response).getString("statusCode");
                            message = new JSONObject(response).getString("message");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        // statusCode is compared as a string. "200" lists rows, "403" sends the
                        // user to log in, and anything else shows the server message (the
                        // network-error text when the body has none).
                        if ("200".equals(code)) {
                            //拿到返回的字符串格式的数据
                            ArrayList listgoods = new ArrayList<>();
                            // The raw body is placed in a one-element list, and String.valueOf
                            // then gives "[" + body + "]". That turns the object into a JSON
                            // array, which Gson reads as a list, so outline normally has size 1.
                            listgoods.add(response);
                            //用Gson转换将字符串转换成javabean类的对象

                            Gson gson = new Gson();
                            ArrayList<GetmyPublishBean> outline = gson.fromJson(
                                    String.valueOf(listgoods),
                                    new TypeToken<ArrayList<GetmyPublishBean>>() {
                                    }.getType());

                            // Copies each parsed envelope into GetmyPublishBeanList through the
                            // bean's three-argument constructor.
                            for (int i = 0; i < outline.size(); i++) {

                                //拿到多余一个实体类的对象
                                GetmyPublishBean getmyPublishBean = outline.get(i);
                                //拿到此实体类的一些属性数据
                                GetmyPublishBeanList.add(new GetmyPublishBean(
                                        getmyPublishBean.getStatusCode(), getmyPublishBean.getMessage(), getmyPublishBean.getData()
                                        ));

                            }
                            // Appends this page's rows to the running list. After page 1 gives 10
                            // rows and page 2 gives another 10, the list holds 20 entries, with
                            // the newest page at the end.
                            for (int i = 0; i< GetmyPublishBeanList.get(0).getData().getList().size(); i++) {
                                //拿到多余一个实体类的对象
                                //拿到此实体类的一些属性数据
                                GetmyPublishZIBeanList.add(new GetmyPublishBean.DataBean.ListBean(
                                        GetmyPublishBeanList.get(0).getData().getList().get(i).getTypeId(),
                                        GetmyPublishBeanList.get(0).getData().getList().get(i).getSubTypeId(),
                                        GetmyPublishBeanList.get(0).getData().getList().get(i).getTypeName(),
                                        GetmyPublishBeanList.get(0).getData().getList().get(i).getId(),
                                        GetmyPublishBeanList.get(0).getData().getList().get(i).getTime(),
                                        GetmyPublishBeanList.get(0).getData().getList().get(i).getTitle()

                                ));
                            }
                            // The layout manager and adapter are created anew on every successful
                            // load, and the new adapter shows the whole running list, not just the
                            // latest page.
                            LinearLayoutManager layoutManager2 = new LinearLayoutManager(MyReleaseActivity.this);
                            layoutManager2.setOrientation(RecyclerView.VERTICAL);
                            recycle_fabu.setLayoutManager(layoutManager2);
                            fabuadpter = new Fabu_Adpter();
                            recycle_fabu.setAdapter(fabuadpter);
                            // Shows the empty-state layout instead of the list when no rows have
                            // been loaded at all.
                            if (GetmyPublishZIBeanList.size() == 0) {//如果发布列表为空
                                gwc_null.setVisibility(View.VISIBLE);
                                recycle_fabu.setVisibility(View.GONE);
                            } else {
                                gwc_null.setVisibility(View.GONE);
                                recycle_fabu.setVisibility(View.VISIBLE);
                            }
                            // initView runs in onCreate and after every successful response, so
                            // the refresh, load-more and back listeners are set again each time.
                            initView();
                        } else if ("403".equals(code)) {
                            // On 403 the login screen is opened, and the stored id and token are
                            // overwritten with empty strings; commit writes them before returning.
                            Intent it = new Intent(MyReleaseActivity.this, LoginActivity.class);
                            startActivity(it);
                            SharedPreferences.Editor editor = MyReleaseActivity.this.getSharedPreferences("logInfo", MODE_PRIVATE).edit();
                            editor.putString("id","");
                            editor.putString("token", "");
                            editor.commit();
                        } else {
                            Toast.makeText(MyReleaseActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Sets up the header and footer, turns on refresh and load-more, and wires the listeners. It
     * runs in onCreate and again after each successful list reply.
     */
    private void initView() {
        //上拉加载下拉刷新
        page_RefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        page_RefreshLayout.setRefreshFooter(new ClassicsFooter(this).setSpinnerStyle(SpinnerStyle.Scale));
        page_RefreshLayout.setEnableLoadMore(true);
        page_RefreshLayout.setEnableRefresh(true);
        // Load-more keeps the gathered rows and clears only the envelope list, so the next page's
        // rows are added after the current ones.
        page_RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                page++;
                GetmyPublishBeanList = new ArrayList<>();
                GetmyPublish();
            }
        });

        // Refresh empties both lists and notifies the old adapter, so the screen clears at once,
        // then reloads from page 1.
        page_RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 1;
                GetmyPublishZIBeanList = new ArrayList<>();
                GetmyPublishBeanList = new ArrayList<>();
                if (fabuadpter != null) {
                    fabuadpter.notifyDataSetChanged();
                }
                GetmyPublish();
            }
        });

        // 返回
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyReleaseActivity.this.finish();
            }
        });
    }

    /**
     * Looks up the views and shows the loading overlay, which stays up until the first list
     * request replies or fails.
     */
    private void setView() {
        gwc_null = findViewById(R.id.gwc_null);
        fanhui = findViewById(R.id.fanhui);
        page_RefreshLayout = findViewById(R.id.page_RefreshLayout);
        recycle_fabu = findViewById(R.id.recycle_fabu);
        loading_rl = findViewById(R.id.loading_rl);
        avi = findViewById(R.id.avi);
        loading_rl.setVisibility(View.VISIBLE);
        avi.show();
    }

    /**
     * Adapter over GetmyPublishZIBeanList; each row shows a title, type name and time, opens
     * details when tapped and has a delete control.
     */
    private class Fabu_Adpter extends RecyclerView.Adapter<Fabu_Adpter.ViewHolder> {

        @Override
        public Fabu_Adpter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myrelease, parent, false);
            Fabu_Adpter.ViewHolder holder = new Fabu_Adpter.ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(Fabu_Adpter.ViewHolder holder, final int position) {


            // The click handler keeps the position from bind time and passes the row's id as a
            // string extra named "id" to whichever screen it opens.
            holder.ll_FABU.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Chooses the screen by typeId: 1 opens needs, 2 opens job, 3 opens an
                    // enterprise project when subTypeId is 1 and research otherwise, 4 opens
                    // lecture, and any other value opens discussion.
                    if(GetmyPublishZIBeanList.get(position).getTypeId()==1){
                        //需求
                        Intent intent = new Intent(MyReleaseActivity.this, GuidanceNeedsDetailsActivity.class);
                        intent.putExtra("id",String.valueOf(GetmyPublishZIBeanList.get(position).getId()));
                        startActivity(intent);

                    }else if(GetmyPublishZIBeanList.get(position).getTypeId()==2){
                        //招聘
                        Intent intent = new Intent(MyReleaseActivity.this, JobDetailsActivity.class);
                        intent.putExtra("id",String.valueOf(GetmyPublishZIBeanList.get(position).getId()));
                        startActivity(intent);

                    }else if(GetmyPublishZIBeanList.get(position).getTypeId()==3){
                        //项目
                        if(GetmyPublishZIBeanList.get(position).getSubTypeId()==1){
                            //企业项目
                            Intent intent = new Intent(MyReleaseActivity.this, ProjectDetailsActivity.class);
                            intent.putExtra("id",String.valueOf(GetmyPublishZIBeanList.get(position).getId()));
                            startActivity(intent);
                        }else{
                            //科研
                            Intent intent = new Intent(MyReleaseActivity.this, ScientificResearchDetailsActivity.class);
                            intent.putExtra("id",String.valueOf(GetmyPublishZIBeanList.get(position).getId()));
                            startActivity(intent);
                        }

                    }else if(GetmyPublishZIBeanList.get(position).getTypeId()==4){
                        //讲座
                        Intent intent = new Intent(MyReleaseActivity.this, LectureDetailsActivity.class);
                        intent.putExtra("id",String.valueOf(GetmyPublishZIBeanList.get(position).getId()));
                        startActivity(intent);
                    }else{
                        //讨论
                        Intent intent = new Intent(MyReleaseActivity.this, DiscussionDetailsActivity.class);
                        intent.putExtra("id",String.valueOf(GetmyPublishZIBeanList.get(position).getId()));
                        startActivity(intent);
                    }

                }
            });

            holder.item_tv_release_title.setText(String.valueOf(GetmyPublishZIBeanList.get(position).getTitle()));
            holder.item_tv_release_leixing.setText(String.valueOf(GetmyPublishZIBeanList.get(position).getTypeName()));
            // Adds the "发布" suffix straight after the time text returned by the server.
            holder.item_tv_release_date.setText(String.valueOf(GetmyPublishZIBeanList.get(position).getTime()+ "发布"));



            // Deletes this row on the server, sending the token as a header along with userId, the
            // row's typeId and its id.
            holder.item_tv_release_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //删除我的发布
                    OkHttpUtils
                            .post()
                            .url(ServerApi.delMyPublish)
                            .addHeader("token",token)
                            .addParams("userId", id)
                            .addParams("typeId", String.valueOf(GetmyPublishZIBeanList.get(position).getTypeId()))
                            .addParams("id", String.valueOf(GetmyPublishZIBeanList.get(position).getId()))
                            .build()
                            .execute(new StringCallback() {
                                private String code;
                                private String message = getString(R.string.network_error);

                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    // On a network failure only a toast is shown; the list and
                                    // page stay as they were.
                                    Toast.makeText(MyReleaseActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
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
                                        // After a delete both lists are emptied and the adapter is
                                        // notified, so the screen clears before the reload, which
                                        // starts again from page 1.
                                        page = 1;
                                        GetmyPublishBeanList = new ArrayList<>();
                                        GetmyPublishZIBeanList = new ArrayList<>();
                                        fabuadpter.notifyDataSetChanged();
                                        GetmyPublish();
                                        Toast.makeText(MyReleaseActivity.this, message, Toast.LENGTH_SHORT).show();
                                    } else if ("403".equals(code)) {
                                        Intent it = new Intent(MyReleaseActivity.this, LoginActivity.class);
                                        startActivity(it);
                                        SharedPreferences.Editor editor = MyReleaseActivity.this.getSharedPreferences("logInfo", MODE_PRIVATE).edit();
                                        editor.putString("id","");
                                        editor.putString("token", "");
                                        editor.commit();
                                    } else {
                                        Toast.makeText(MyReleaseActivity.this, message, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
            });

        }

        @Override
        public int getItemCount() {
            return GetmyPublishZIBeanList.size();
        }

        /**
         * Keeps the row's title, delete, type and date texts and its clickable container, looked
         * up once when the holder is created.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView item_tv_release_title;
            private final TextView item_tv_release_delete;
            private final TextView item_tv_release_leixing;
            private final TextView item_tv_release_date;
            private final LinearLayout ll_FABU;

            public ViewHolder(View itemView) {
                super(itemView);
                ll_FABU = itemView.findViewById(R.id.ll_FABU);
                item_tv_release_title = itemView.findViewById(R.id.item_tv_release_title);
                item_tv_release_delete = itemView.findViewById(R.id.item_tv_release_delete);
                item_tv_release_leixing = itemView.findViewById(R.id.item_tv_release_leixing);
                item_tv_release_date = itemView.findViewById(R.id.item_tv_release_date);


            }
        }
    }
}
