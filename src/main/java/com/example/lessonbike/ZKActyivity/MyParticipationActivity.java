/*
 * Shows the signed-in user's participation records as a paged, pull-to-refresh list and opens a
 * detail screen when a row is tapped. onCreate reads the user id from the logInfo preferences,
 * binds the views, installs the refresh listeners and requests page 1. Each POST response is
 * parsed with Gson. Its list items are appended to GetMyJoinBeanZIList, which the inner adapter
 * reads directly for its rows, and the empty-state view is toggled. The page counter and both
 * lists are shared by the network callback and the refresh and load-more listeners: a refresh
 * resets all three before refetching, while load-more advances the page and keeps the rows so the
 * new page is appended.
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
import com.example.lessonbike.ZKBean.GetMyJoinBean;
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

public class MyParticipationActivity extends AppCompatActivity {

    private ImageView fanhui;
    private SmartRefreshLayout page_RefreshLayout;
    /**
     * Page number sent as the offset parameter. It starts at 1, grows by one per load-more, goes
     * back to 1 on refresh and steps back after a failed load-more.
     */
    private int page = 1;
    private RecyclerView recycle_pangting;
    private Canyu_Adpter canyuadapter;
    /**
     * Holds the parsed response wrappers for the request in flight. It is emptied before every
     * load-more and refresh, so index 0 is always the current page's response.
     */
    private ArrayList<GetMyJoinBean> GetMyJoinBeanList = new ArrayList<>();
    /**
     * Rows shown by the adapter, accumulated across pages. The adapter reads this field on each
     * call, so replacing it on refresh takes effect once the adapter is notified.
     */
    private ArrayList<GetMyJoinBean.DataBean.ListBean> GetMyJoinBeanZIList = new ArrayList<>();
    private LinearLayout gwc_null;
    /**
     * User id sent with each request; it is "0" when none is stored.
     */
    private String id;
    private String token;
    private RelativeLayout loading_rl;
    private AVLoadingIndicatorView avi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_participation);
        ActivityCollector.addActivity(this);
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }


        SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
        id = sp.getString("id", "");
        // An absent or empty stored id becomes "0", so the request still carries a userId value.
        if (id.equals("")) {
            id = "0";
        }
        token = sp.getString("token", "");

        // setView must run first: initView and the request callbacks use the views it looks up,
        // and it shows the loading overlay that the callbacks later hide.
        setView();
        initView();
        GetMyJoin();
    }

    private void GetMyJoin() {
        // Requests one page of at most 10 items, sending the page number (not an item offset) in
        // the offset field.
        OkHttpUtils
                .post()
                .url(ServerApi.myJoin)
                .addParams("userId", id)
                .addParams("offset", String.valueOf(page))
                .addParams("limit", String.valueOf(10))
                .build()
                .execute(new StringCallback() {
                    private String code;
                    // Starts as the network error text, so a body without a readable message still
                    // yields that text in the toast.
                    private String message = getString(R.string.network_error);

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Both finish calls are made so the spinner of whichever gesture started
                        // the request stops.
                        page_RefreshLayout.finishRefresh();
                        page_RefreshLayout.finishLoadMore();
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        // A failed load-more undoes its page++, so the next pull asks for the same
                        // page again; page 1 is never decremented.
                        if (page > 1) {
                            page--;
                        }
                        Toast.makeText(MyParticipationActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        page_RefreshLayout.finishRefresh();
                        page_RefreshLayout.finishLoadMore();
                        // If parsing throws, code stays null, so neither the 200 nor the 403
                        // branch matches and the toast shows whatever message was read, or the
                        // default network error text.
                        try {
                            code = new JSONObject(response).getString("statusCode");
                            message = new JSONObject(response).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        if ("200".equals(code)) {
                            // the response is wrapped in a JSON array so Gson can parse it as a list
                            ArrayList listgoods = new ArrayList();
                            listgoods.add(response);
                            Gson gson = new Gson();
                            ArrayList<GetMyJoinBean> outline = gson.fromJson(String.valueOf(listgoods), new TypeToken<ArrayList<GetMyJoinBean>>() {
                            }.getType());
                            for (int i = 0; i < outline.size(); i++) {
                                GetMyJoinBean getMyJoinBean = outline.get(i);
                                GetMyJoinBeanList.add(new GetMyJoinBean(getMyJoinBean.getStatusCode(), getMyJoinBean.getMessage(), getMyJoinBean.getData()));
                            }
                            // Only the first wrapper is read. Because GetMyJoinBeanList was
                            // emptied before this request, or is still empty on the first load,
                            // index 0 is this response. Each item is copied and appended, so a
                            // page 2 of 10 items after a full page 1 leaves 20 rows.
                            for (int i = 0; i < GetMyJoinBeanList.get(0).getData().getList().size(); i++) {
                                GetMyJoinBeanZIList.add(new GetMyJoinBean.DataBean.ListBean(GetMyJoinBeanList.get(0).getData().getList().get(i).getTypeId(), GetMyJoinBeanList.get(0).getData().getList().get(i).getSubTypeId(),
                                        GetMyJoinBeanList.get(0).getData().getList().get(i).getTypeName(), GetMyJoinBeanList.get(0).getData().getList().get(i).getId(),
                                        GetMyJoinBeanList.get(0).getData().getList().get(i).getTime(), GetMyJoinBeanList.get(0).getData().getList().get(i).getTitle()));
                            }
                            // The layout manager and adapter are created once, on the first
                            // successful response; later pages only notify the existing adapter.
                            if (recycle_pangting.getAdapter() == null) {
                                LinearLayoutManager layoutManager2 = new LinearLayoutManager(MyParticipationActivity.this);
                                layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
                                recycle_pangting.setLayoutManager(layoutManager2);
                                canyuadapter = new Canyu_Adpter();
                                recycle_pangting.setAdapter(canyuadapter);
                            } else {
                                recycle_pangting.getAdapter().notifyDataSetChanged();
                            }
                            // The empty-state view appears only when no rows have accumulated
                            // across all pages loaded so far.
                            if (GetMyJoinBeanZIList.size() == 0) {
                                gwc_null.setVisibility(View.VISIBLE);
                                recycle_pangting.setVisibility(View.GONE);
                            } else {
                                gwc_null.setVisibility(View.GONE);
                                recycle_pangting.setVisibility(View.VISIBLE);
                            }
                            // Refresh and load-more listeners are installed in onCreate and again
                            // here, after each 200 response.
                            initView();
                        } else if ("403".equals(code)) {
                            // A 403 opens the login screen and clears the stored id and token;
                            // commit writes them synchronously.
                            Intent it = new Intent(MyParticipationActivity.this, LoginActivity.class);
                            startActivity(it);
                            SharedPreferences.Editor editor = getSharedPreferences("logInfo", MODE_PRIVATE).edit();
                            editor.putString("id", "");
                            editor.putString("token", "");
                            editor.commit();
                        } else {
                            Toast.makeText(MyParticipationActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void initView() {
        // These setters replace the previous header, footer and listeners, so reapplying them
        // after a response does not stack duplicate listeners.
        page_RefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        page_RefreshLayout.setRefreshFooter(new ClassicsFooter(this).setSpinnerStyle(SpinnerStyle.Scale));
        page_RefreshLayout.setEnableLoadMore(true);
        page_RefreshLayout.setEnableRefresh(true);
        page_RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Advances the page and empties only the response wrappers, keeping the shown rows
                // so the new page is appended after them.
                page++;
                GetMyJoinBeanList = new ArrayList<>();
                GetMyJoin();
            }
        });
        page_RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resets to page 1 and empties both lists. Notifying the adapter clears the rows
                // on screen before the reload arrives.
                page = 1;
                GetMyJoinBeanZIList = new ArrayList<>();
                GetMyJoinBeanList = new ArrayList<>();
                if (canyuadapter != null) {
                    canyuadapter.notifyDataSetChanged();
                }
                GetMyJoin();
            }
        });

        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setView() {
        fanhui = findViewById(R.id.fanhui);
        page_RefreshLayout = findViewById(R.id.page_RefreshLayout);
        recycle_pangting = findViewById(R.id.recycle_pangting);
        gwc_null = findViewById(R.id.gwc_null);
        loading_rl = findViewById(R.id.loading_rl);
        avi = findViewById(R.id.avi);
        // The loading overlay stays visible until the first request either succeeds or fails.
        loading_rl.setVisibility(View.VISIBLE);
        avi.show();
    }

    private class Canyu_Adpter extends RecyclerView.Adapter<Canyu_Adpter.ViewHolder> {
        @Override
        public Canyu_Adpter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with attachToRoot false, because RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mycanyu, parent, false);
            Canyu_Adpter.ViewHolder holder = new Canyu_Adpter.ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // A new listener is set on every bind, replacing the one left over from the view's
            // previous row.
            holder.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // typeId picks the detail screen: 1 guidance needs, 2 job, 3 project (subTypeId
                    // 1 enterprise, any other value research), 4 lecture, and any other value the
                    // discussion screen. Each receives the item id as a string extra "id".
                    if (GetMyJoinBeanZIList.get(position).getTypeId() == 1) {
                        Intent it = new Intent(MyParticipationActivity.this, GuidanceNeedsDetailsActivity.class);
                        it.putExtra("id", String.valueOf(GetMyJoinBeanZIList.get(position).getId()));
                        startActivity(it);
                    } else if (GetMyJoinBeanZIList.get(position).getTypeId() == 2) {
                        Intent it = new Intent(MyParticipationActivity.this, JobDetailsActivity.class);
                        it.putExtra("id", String.valueOf(GetMyJoinBeanZIList.get(position).getId()));
                        startActivity(it);
                    } else if (GetMyJoinBeanZIList.get(position).getTypeId() == 3) {
                        Intent it = new Intent(MyParticipationActivity.this, GetMyJoinBeanZIList.get(position).getSubTypeId() == 1
                                ? ProjectDetailsActivity.class : ScientificResearchDetailsActivity.class);
                        it.putExtra("id", String.valueOf(GetMyJoinBeanZIList.get(position).getId()));
                        startActivity(it);
                    } else if (GetMyJoinBeanZIList.get(position).getTypeId() == 4) {
                        Intent it = new Intent(MyParticipationActivity.this, LectureDetailsActivity.class);
                        it.putExtra("id", String.valueOf(GetMyJoinBeanZIList.get(position).getId()));
                        startActivity(it);
                    } else {
                        Intent it = new Intent(MyParticipationActivity.this, DiscussionDetailsActivity.class);
                        it.putExtra("id", String.valueOf(GetMyJoinBeanZIList.get(position).getId()));
                        startActivity(it);
                    }
                }
            });
            holder.item_tv_canyu_title.setText(String.valueOf(GetMyJoinBeanZIList.get(position).getTitle()));


            holder.item_tv_canyu_leixing.setText(String.valueOf(GetMyJoinBeanZIList.get(position).getTypeName()));
            // The time is shown with a fixed suffix appended.
            holder.item_tv_canyu_date.setText(String.valueOf(GetMyJoinBeanZIList.get(position).getTime() + "发布"));
        }

        @Override
        public int getItemCount() {
            // Reads the field on every call, so the count follows GetMyJoinBeanZIList even after a
            // refresh replaces it.
            return GetMyJoinBeanZIList.size();
        }

        /**
         * Holds the three text views and the clickable row container, looked up once when the row
         * view is inflated.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView item_tv_canyu_title;
            private final TextView item_tv_canyu_leixing;
            private final TextView item_tv_canyu_date;
            private final LinearLayout ll_item;

            public ViewHolder(View itemView) {
                super(itemView);
                item_tv_canyu_title = itemView.findViewById(R.id.item_tv_canyu_title);
                ll_item = itemView.findViewById(R.id.ll_item);
                item_tv_canyu_leixing = itemView.findViewById(R.id.item_tv_canyu_leixing);
                item_tv_canyu_date = itemView.findViewById(R.id.item_tv_canyu_date);
            }
        }
    }

}
