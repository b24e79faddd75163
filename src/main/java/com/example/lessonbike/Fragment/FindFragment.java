/*
 * Shows a paged list of job postings filtered by one of two types and by the stored city, with
 * pull-to-refresh and load-more. onStart, the two tab clicks and pull-to-refresh all reset to page
 * 1 with empty lists and call getfindList. Load-more instead advances the page and keeps the rows
 * already shown. Each successful response is parsed with Gson, and its rows are appended to
 * getListBeanList1, which the inner list_Adapter reads directly. A 403 status clears the stored
 * login data.
 */
package com.example.lessonbike.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.example.lessonbike.Actviity.JobDetailsActivity;
import com.example.lessonbike.Actviity.ReleasePositionActivity;
import com.example.lessonbike.Actviity.ReportActivity;
import com.example.lessonbike.Bean.getfindListBean;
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
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class FindFragment extends Fragment {
    private View view_Find;
    /**
     * city comes from the "cityInfo" preferences and falls back to "全国"; id is the stored user id,
     * with "0" meaning no one is logged in.
     */
    private String city, id;
    private String token;

    private SmartRefreshLayout page_RefreshLayout;
    private RecyclerView page_RecyclerView;

    /**
     * Page number sent as the "offset" parameter with a limit of 10. It starts at 1, and onError
     * steps it back after a failed load-more.
     */
    private int page = 1;
    /**
     * Holds the parsed response of the current request only. A new list is assigned before each
     * request, and its identity marks which request is current.
     */
    private ArrayList<getfindListBean> getfindListBeanList = new ArrayList<>();

    /**
     * All rows shown so far; the adapter reads this field for its count and for every bind.
     */
    private ArrayList<getfindListBean.DataBean.ListBean> getListBeanList1 = new ArrayList<>();
    /**
     * Rebuilt on each successful response; null until the first one arrives.
     */
    private list_Adapter adaptertuijian2;
    private LinearLayout gwc_null;
    private LinearLayout ll_zhaopin, ll_fabu, ll_shixi;
    private TextView tv_shixi, tv_zhaopin;
    private View view_zhaopin, view_shixi;

    /**
     * Tab filter sent with the request: "1" or "2". The initial tab styling in setView matches
     * "1".
     */
    private String employTypeId = "1";//默认查询招聘

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view_Find = inflater.inflate(R.layout.activity_find_fragment, container, false);
        setView();
        initView();
        return view_Find;
    }

    /**
     * Runs each time the fragment starts, so the list reloads from page 1 with the current login
     * and city values.
     */
    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences sp = getActivity().getSharedPreferences("logInfo", Context.MODE_PRIVATE);
        id = sp.getString("id", "");
        if (id.equals("")) {
            id = "0";
        }
        token = sp.getString("token", "");

        SharedPreferences sp1 = getContext().getSharedPreferences("cityInfo", Context.MODE_PRIVATE);
        city = sp1.getString("city", "");
        if (city.equals("")) {
            city = "全国";
        }

        // The adapter reads the field rather than a captured list, so replacing the list and then
        // notifying clears the rows on screen until the new response arrives.
        page = 1;
        getfindListBeanList = new ArrayList<>();
        getListBeanList1 = new ArrayList<>();
        if (adaptertuijian2 != null) {
            adaptertuijian2.notifyDataSetChanged();
        }
        getfindList();
    }

    private void getfindList() {
        // Posts employTypeId, offset = page, limit = 10 and city; for example, a second load-more
        // on tab "2" sends employTypeId=2, offset=3, limit=10.
        OkHttpUtils.post().url(ServerApi.getfindList).addParams("employTypeId", String.valueOf(employTypeId)).addParams("offset", String.valueOf(page)).addParams("limit", String.valueOf(10)).addParams("city", city).build().execute(new StringCallback() {
            private String message;
            private String code;
            // Every request starts with a new getfindListBeanList, so a reply whose list is no
            // longer the field's belongs to an earlier tab, refresh or page and is dropped.
            private ArrayList<getfindListBean> sent = getfindListBeanList;

            @Override
            public void onError(Call call, Exception e, int id) {
                // Both spinners are stopped because either a refresh or a load-more may have
                // started this request.
                page_RefreshLayout.finishRefresh();
                page_RefreshLayout.finishLoadMore();
                // Rolls back a failed load-more so the next one asks for the same page again; for
                // example, page 3 fails, page becomes 2, and the next load-more requests 3. Page 1
                // stays 1.
                if (page > 1) {
                    page--;
                }
                Toast.makeText(view_Find.getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                if (sent != getfindListBeanList) {
                    return;
                }
                // Both finish calls run on every response not dropped above, so the refresh or
                // load-more spinner that started the current request always stops.
                page_RefreshLayout.finishRefresh();
                page_RefreshLayout.finishLoadMore();
                try {
                    // If the body is not JSON with a statusCode, code stays null, neither branch
                    // runs and the shown rows are left as they were.
                    code = new JSONObject(response).getString("statusCode");
                    message = new JSONObject(response).getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if ("200".equals(code)) {
                    // ArrayList.toString wraps its elements in brackets, so the one response
                    // object becomes a JSON array such as "[{...}]", which Gson parses into a
                    // one-element list.
                    ArrayList listgoods = new ArrayList();
                    listgoods.add(response);
                    Gson gson = new Gson();
                    ArrayList<getfindListBean> outline = gson.fromJson(String.valueOf(listgoods), new TypeToken<ArrayList<getfindListBean>>() {
                    }.getType());
                    for (int i = 0; i < outline.size(); i++) {
                        getfindListBean bean = outline.get(i);
                        // Copies each parsed bean through its constructor into the per-response
                        // list.
                        getfindListBeanList.add(new getfindListBean(bean.getStatusCode(), bean.getMessage(), bean.getData()));
                    }
                    // getfindListBeanList was emptied before this request, so index 0 is this
                    // response. getListBeanList1 keeps the rows shown, so load more appends.
                    for (int i = 0; i < getfindListBeanList.get(0).getData().getList().size(); i++) {
                        // Each row is rebuilt field by field from the response's data list and
                        // appended after the rows of earlier pages.
                        getListBeanList1.add(new getfindListBean.DataBean.ListBean(getfindListBeanList.get(0).getData().getList().get(i).getName(),
                                getfindListBeanList.get(0).getData().getList().get(i).getEmployTypeId(),
                                getfindListBeanList.get(0).getData().getList().get(i).getProjectName(),
                                getfindListBeanList.get(0).getData().getList().get(i).getId(),
                                getfindListBeanList.get(0).getData().getList().get(i).getEducation(),
                                getfindListBeanList.get(0).getData().getList().get(i).getExperience(),
                                getfindListBeanList.get(0).getData().getList().get(i).getCity(),
                                getfindListBeanList.get(0).getData().getList().get(i).getSalary(),
                                getfindListBeanList.get(0).getData().getList().get(i).getPeopleNum()
                        ));
                    }


                    // One span in vertical orientation gives a single-column list. Returning false
                    // from canScrollVertically stops the RecyclerView from scrolling by itself.
                    GridLayoutManager layoutManager2 = new GridLayoutManager(view_Find.getContext(), 1) {
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    };
                    // 设置方向
                    layoutManager2.setOrientation(OrientationHelper.VERTICAL);
                    // 关联布局管理器
                    page_RecyclerView.setLayoutManager(layoutManager2);
                    // A fresh adapter is attached on every success; because it reads
                    // getListBeanList1, it shows every accumulated page.
                    adaptertuijian2 = new list_Adapter();
                    page_RecyclerView.setAdapter(adaptertuijian2);


                    // The empty view replaces the list only when no rows have accumulated, for
                    // example when page 1 of a tab returns an empty list.
                    if (getListBeanList1.size() == 0) {
                        gwc_null.setVisibility(View.VISIBLE);
                        page_RecyclerView.setVisibility(View.GONE);
                    } else {
                        gwc_null.setVisibility(View.GONE);
                        page_RecyclerView.setVisibility(View.VISIBLE);
                    }

                } else if ("403".equals(code)) {
                    // Clears id and token and stores "type" = "403" in logInfo. The fragment's own
                    // id field keeps its old value until onStart reads the preferences again.
                    SharedPreferences sp = view_Find.getContext().getSharedPreferences("logInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("id", "");
                    editor.putString("token", "");
                    editor.putString("type", "403");
                    editor.commit();
                }

            }
        });
    }

    private void initView() {

        // 发布职位或实习
        ll_fabu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // id is "0" only when no user id was stored, so publishing leads to the login
                // screen first.
                if (id.equals("0")) {
                    Intent it = new Intent(getContext(), LoginActivity.class);
                    startActivity(it);
                } else {
                    // 发布职位或实习
                    Intent intent = new Intent(view_Find.getContext(), ReleasePositionActivity.class);
                    startActivity(intent);
                }
            }
        });

        // 招聘
        ll_zhaopin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected tab is drawn red with its underline shown; the other is grey with
                // its underline hidden.
                tv_zhaopin.setTextColor(Color.parseColor("#DD1A1A"));
                tv_shixi.setTextColor(Color.parseColor("#81838F"));
                view_zhaopin.setVisibility(View.VISIBLE);
                view_shixi.setVisibility(View.GONE);
                // Performs the same reset as onStart, and employTypeId is set before getfindList
                // because the request reads it.
                page = 1;
                getfindListBeanList = new ArrayList<>();
                getListBeanList1 = new ArrayList<>();
                if (adaptertuijian2 != null) {
                    adaptertuijian2.notifyDataSetChanged();
                }
                employTypeId = "1";
                getfindList();
            }
        });

        // 实习
        ll_shixi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_zhaopin.setTextColor(Color.parseColor("#81838F"));
                tv_shixi.setTextColor(Color.parseColor("#DD1A1A"));
                view_zhaopin.setVisibility(View.GONE);
                view_shixi.setVisibility(View.VISIBLE);
                // Same reset as the other tab, but it requests type "2".
                page = 1;
                getfindListBeanList = new ArrayList<>();
                getListBeanList1 = new ArrayList<>();
                if (adaptertuijian2 != null) {
                    adaptertuijian2.notifyDataSetChanged();
                }
                employTypeId = "2";
                getfindList();
            }
        });


    }

    private void setView() {
        ll_zhaopin = view_Find.findViewById(R.id.ll_zhaopin);
        gwc_null = view_Find.findViewById(R.id.gwc_null);
        ll_fabu = view_Find.findViewById(R.id.ll_fabu);
        ll_shixi = view_Find.findViewById(R.id.ll_shixi);
        tv_shixi = view_Find.findViewById(R.id.tv_shixi);
        tv_zhaopin = view_Find.findViewById(R.id.tv_zhaopin);
        view_zhaopin = view_Find.findViewById(R.id.view_zhaopin);
        view_shixi = view_Find.findViewById(R.id.view_shixi);
        // The starting styling marks the first tab as selected, matching the default employTypeId
        // of "1".
        tv_zhaopin.setTextColor(Color.parseColor("#DD1A1A"));
        tv_shixi.setTextColor(Color.parseColor("#81838F"));
        view_zhaopin.setVisibility(View.VISIBLE);
        view_shixi.setVisibility(View.GONE);


        page_RefreshLayout = view_Find.findViewById(R.id.page_RefreshLayout);
        page_RecyclerView = view_Find.findViewById(R.id.page_RecyclerView);

        page_RefreshLayout.setRefreshHeader(new ClassicsHeader(view_Find.getContext()));
        // The footer provides the load-more spinner that finishLoadMore stops.
        page_RefreshLayout.setRefreshFooter(new ClassicsFooter(view_Find.getContext()).setSpinnerStyle(SpinnerStyle.Scale));//指定为经典Footer
        page_RefreshLayout.setEnableLoadMore(true);
        page_RefreshLayout.setEnableRefresh(true);

        page_RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull-to-refresh discards all shown rows and starts again from page 1 of the
                // current tab and city.
                page = 1;
                getfindListBeanList = new ArrayList<>();
                getListBeanList1 = new ArrayList<>();
                if (adaptertuijian2 != null) {
                    adaptertuijian2.notifyDataSetChanged();
                }
                getfindList();
            }
        });
        page_RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load more advances the page and empties only the per-response list, so the new
                // page is appended to the rows shown.
                page++;
                getfindListBeanList = new ArrayList<>();
                getfindList();

            }
        });
    }

    /**
     * Binds rows from getListBeanList1. It holds no list of its own, so changes to that field show
     * after a notify or a new adapter.
     */
    private class list_Adapter extends RecyclerView.Adapter<list_Adapter.ViewHolder> {


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_find_zi, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            // 点击查看职位详情
            holder.ll_item_sy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), JobDetailsActivity.class);
                    intent.putExtra("id", String.valueOf(getListBeanList1.get(position).getId()));
                    startActivity(intent);
                }
            });

            holder.text_name.setText(String.valueOf(getListBeanList1.get(position).getName()));
            // An employTypeId of 1 is labelled "企业信息"; any other value is labelled "实习信息".
            if (getListBeanList1.get(position).getEmployTypeId() == 1){
                holder.text_type.setText("企业信息");
            }else{
                holder.text_type.setText("实习信息");
            }

            holder.bt_jubao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 举报
                    Intent intent = new Intent(getContext(), ReportActivity.class);
                    // The report screen receives the row id under the "employInfoId" extra.
                    intent.putExtra("employInfoId", String.valueOf(getListBeanList1.get(position).getId()));
                    startActivity(intent);
                }
            });

            holder.text_money.setText(String.valueOf(getListBeanList1.get(position).getSalary()));
            holder.tv_gongsi.setText(String.valueOf(getListBeanList1.get(position).getProjectName()));
            // The people count is shown with "人" appended, for example 5 becomes "5人".
            holder.tv_num.setText(String.valueOf(getListBeanList1.get(position).getPeopleNum() + "人"));

            // Joins city, experience and education as one line, for example "city  |  3年  |
            // education".
            holder.text_shuju.setText(String.valueOf(getListBeanList1.get(position).getCity() + "  |  " +
                    getListBeanList1.get(position).getExperience() + "年  |  " +
                    getListBeanList1.get(position).getEducation()));



        }

        @Override
        public int getItemCount() {
            return getListBeanList1.size();
        }

        /**
         * Looks up each row's views once, so binding only sets text and listeners.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private final LinearLayout ll_item_sy;
            private final Button bt_jubao;
            private final TextView text_shuju, text_name, text_type, text_money, tv_gongsi, tv_num;

            public ViewHolder(View itemView) {
                super(itemView);
                ll_item_sy = itemView.findViewById(R.id.ll_item_sy);
                text_name = itemView.findViewById(R.id.text_name);
                text_type = itemView.findViewById(R.id.text_type);
                text_money = itemView.findViewById(R.id.text_money);
                text_shuju = itemView.findViewById(R.id.text_shuju);
                tv_gongsi = itemView.findViewById(R.id.tv_gongsi);
                tv_num = itemView.findViewById(R.id.tv_num);
                bt_jubao = itemView.findViewById(R.id.bt_jubao);
            }
        }
    }
}
