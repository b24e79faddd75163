/*
 * Shows a member screen with a horizontal weekly check-in row, a paged vertical list of member
 * projects and four tiles that open other activities. On each start the login id and token (from
 * "logInfo") and the city (from "cityInfo") are read again, the paging state is reset, and
 * getvipList and signDetail are both posted. Their callbacks parse the reply with Gson into beans
 * and install fresh adapters, which read the fragment's list fields directly. Pull-to-refresh
 * reloads page 1 and load-more appends the next page. Tapping a check-in day calls sign, which
 * reloads the check-in record on success, and a 403 status clears the stored credentials.
 */
package com.example.lessonbike.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.lessonbike.Actviity.KnowledgeLectureActivity;
import com.example.lessonbike.Actviity.ProjectDetailsActivity;
import com.example.lessonbike.Actviity.ProjectPracticeActivity;
import com.example.lessonbike.Actviity.RoundTableDiscussionActivity;
import com.example.lessonbike.Actviity.ScientificResearchPracticeActivity;
import com.example.lessonbike.Bean.getvipListBean;
import com.example.lessonbike.Bean.signDetailBena;
import com.example.lessonbike.R;
import com.example.lessonbike.ServerApi;
import com.example.lessonbike.ZKActyivity.LoginActivity;
import com.example.lessonbike.ZKActyivity.MemberManagementActivity;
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
 * onCreateView must run setView before onStart, because onStart and every network callback use the
 * views that setView looks up.
 */
public class MemberFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; its context is used for preferences, toasts and layout
     * managers.
     */
    private View view_menber;

    /**
     * Login user id, login token and city sent with the requests; onStart fills all three again
     * before any request is made.
     */
    private String id = "", token = "", city = "";

    /**
     * Parsed reply wrappers for the project list; only index 0 is read, so it must hold the latest
     * page when a reply is processed.
     */
    private ArrayList<getvipListBean> getvipListBeanList = new ArrayList<>();//会员项目Bean
    /**
     * Check-in reply wrapper; qiandao_Adapter reads element 0's sign statuses for both its item
     * count and its bindings.
     */
    private ArrayList<signDetailBena> signDetailBenaList = new ArrayList<>();//用户打卡记录Bean
    /**
     * Accumulated project items over all loaded pages; lable_Adapter reads this field directly, so
     * assigning a new list here changes what it shows.
     */
    private ArrayList<getvipListBean.DataBean.ListBean> getvipListBeanList1 = new ArrayList<>();//会员项目Bean

    private SmartRefreshLayout page_RefreshLayout;
    private RecyclerView page_RecyclerView;
    /**
     * One-based page number, sent to the server as "offset" together with a fixed limit of 10.
     */
    private int page = 1;
    private AVLoadingIndicatorView avi;
    private RelativeLayout loading_rl;

    /**
     * Tiles that each open a separate activity; click handlers are attached in setView.
     */
    private LinearLayout ll_taolun;
    private LinearLayout ll_shijian;
    private LinearLayout lL_jiangzuo;
    private LinearLayout ll_keyan;
    /**
     * Horizontal check-in row, filled by signDetail.
     */
    private RecyclerView rv_qiandao;
    /**
     * Empty-state view shown instead of the project list when no items have been loaded.
     */
    private LinearLayout gwc_null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view_menber = inflater.inflate(R.layout.activity_member_fragment, container, false);
        // A missing stored id is sent as "0" rather than as an empty string; the token stays empty
        // when absent.
        SharedPreferences sp = view_menber.getContext().getSharedPreferences("logInfo", Context.MODE_PRIVATE);
        id = sp.getString("id", "");
        if (id.equals("")) id = "0";
        token = sp.getString("token", "");
        setView();
        return view_menber;

    }

    @Override
    public void onStart() {
        super.onStart();
        // Credentials are read again on every start, so a login or a 403 logout that happened in
        // another screen is picked up on return.
        SharedPreferences sp = view_menber.getContext().getSharedPreferences("logInfo", Context.MODE_PRIVATE);
        id = sp.getString("id", "");
        if (id.equals("")) id = "0";
        token = sp.getString("token", "");

        // An unset city falls back to "全国" so the project request always carries a city value.
        SharedPreferences sp2 = getContext().getSharedPreferences("cityInfo", Context.MODE_PRIVATE);
        city = sp2.getString("city", "");
        if (city.equals("")) city = "全国";

        // Starting over at page 1 with empty lists means the reply to this start's request becomes
        // index 0 and the only page shown.
        page = 1;
        getvipListBeanList = new ArrayList<>();
        getvipListBeanList1 = new ArrayList<>();
        // The adapter reads the replaced empty list, so notifying it clears the old rows until the
        // reply arrives.
        if (page_RecyclerView.getAdapter() != null) {
            page_RecyclerView.getAdapter().notifyDataSetChanged();
        }
        // Both requests run in parallel; each callback stops the refresh indicators on its own.
        getvipList();
        signDetail();
    }

    /**
     * 用户打卡记录
     */
    private void signDetail() {
        // Posts the user id with the token header and rebuilds the check-in row from the reply.
        OkHttpUtils.post()//请求方式
                .url(ServerApi.signDetail)//请求地址
                .addHeader("token", token)
                .addParams("userId", id)///传递的参数
                .build()
                .execute(new StringCallback() {

                    // Held per callback instance, so each request starts with a null code; if
                    // parsing fails it stays null and no status branch runs.
                    private String code, message;

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Failures still end any pull or load-more animation so the refresh layout
                        // is not left spinning.
                        page_RefreshLayout.finishRefresh();   //结束刷新
                        page_RefreshLayout.finishLoadMore();  //结束加载更多
                        Toast.makeText(view_menber.getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    private qiandao_Adapter adaptertqiandao;

                    @Override
                    public void onResponse(String response, int id) {


                        // Indicators are stopped before parsing so they end whatever status comes
                        // back.
                        page_RefreshLayout.finishRefresh();   //结束刷新
                        page_RefreshLayout.finishLoadMore();  //结束加载更多

                        try {
                            code = (new JSONObject(response)).getString("statusCode");
                            message = (new JSONObject(response)).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Only "200" and "403" are handled here; any other status, or an
                        // unreadable reply, leaves the current row unchanged.
                        if ("200".equals(code)) {
                            ArrayList<Object> listgoods = new ArrayList<Object>();
                            // Replacing the list before filling it keeps exactly one element, the
                            // one qiandao_Adapter reads at index 0.
                            signDetailBenaList = new ArrayList<>();

                            // String.valueOf on a one-item list wraps the raw reply in brackets,
                            // e.g. {"statusCode":"200",...} becomes [{"statusCode":"200",...}], so
                            // Gson can read it as an array holding one bean.
                            listgoods.add(response);
                            Gson gson = new Gson();
                            ArrayList<signDetailBena> outline = gson.fromJson(String.valueOf(listgoods), new TypeToken<ArrayList<signDetailBena>>() {
                            }.getType());
                            // Each parsed bean is copied into a new one from its status, message
                            // and data.
                            for (int i = 0; i < outline.size(); i++) {
                                signDetailBena bean = outline.get(i);
                                signDetailBenaList.add(new signDetailBena(bean.getStatusCode(), bean.getMessage(), bean.getData()));
                            }

                            // Span count 1 with horizontal orientation puts every day in a single
                            // row; returning false stops vertical scrolling by the RecyclerView
                            // itself.
                            GridLayoutManager layoutManager2 = new GridLayoutManager(view_menber.getContext(), 1) {
                                @Override
                                public boolean canScrollVertically() {
                                    //Similarly you can customize "canScrollHorizontally()" for managing horizontal scroll
                                    return false;
                                }
                            };
                            layoutManager2.setOrientation(GridLayoutManager.HORIZONTAL);
                            rv_qiandao.setLayoutManager(layoutManager2);

                            // A new adapter is set on each successful reply; its item count comes
                            // from the sign statuses just stored.
                            adaptertqiandao = new qiandao_Adapter();
                            rv_qiandao.setAdapter(adaptertqiandao);

                        } else if ("403".equals(code)) {
                            // On 403 the stored id and token are cleared and the "type" key is set
                            // to "403"; unlike the other requests this path opens no login screen.
                            SharedPreferences.Editor editor = view_menber.getContext().getSharedPreferences("logInfo", Context.MODE_PRIVATE).edit();
                            editor.putString("id", "");
                            editor.putString("token", "");
                            editor.putString("type", "403");
                            editor.commit();

                        }


                    }
                });
    }

    /**
     * Looks up every view once and attaches the refresh, load-more and tile click handlers.
     */
    private void setView() {
        page_RefreshLayout = view_menber.findViewById(R.id.page_RefreshLayout);
        page_RecyclerView = view_menber.findViewById(R.id.page_RecyclerView);
        ll_taolun = view_menber.findViewById(R.id.ll_taolun);
        ll_shijian = view_menber.findViewById(R.id.ll_shijian);
        lL_jiangzuo = view_menber.findViewById(R.id.lL_jiangzuo);
        ll_keyan = view_menber.findViewById(R.id.ll_keyan);
        rv_qiandao = view_menber.findViewById(R.id.rv_qiandao);
        gwc_null = view_menber.findViewById(R.id.gwc_null);
        //刷新
        page_RefreshLayout.setRefreshHeader(new ClassicsHeader(view_menber.getContext()));//设置 Header 为经典 Header
        page_RefreshLayout.setRefreshFooter(new ClassicsFooter(view_menber.getContext()).setSpinnerStyle(SpinnerStyle.Scale));//设置 Footer 为经典 Footer  //loading  加载样式
        page_RefreshLayout.setEnableLoadMore(true);  //是否启用上拉加载功能   true为开启
        page_RefreshLayout.setEnableRefresh(true);  //是否启用下拉刷新功能   true为开启
        // Pull-to-refresh reloads only the project list; the check-in row is refreshed in onStart
        // and after a successful sign.
        page_RefreshLayout.setOnRefreshListener(new OnRefreshListener() {  //下拉刷新
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to page 1 and empty lists makes the reply become index 0 and the only
                // page shown.
                page = 1;
                getvipListBeanList = new ArrayList<>();
                getvipListBeanList1 = new ArrayList<>();
                if (page_RecyclerView.getAdapter() != null) {
                    page_RecyclerView.getAdapter().notifyDataSetChanged();
                }
                getvipList();
            }
        });

        page_RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {   //上拉加载更多
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Paired with the decrement in getvipList's onError: going from page 2 to 3 and
                // failing puts page back to 2, so the next pull asks for page 3 again.
                page++;
                // Load-more clears the parsed list before the next page is requested, so index 0
                // is the new page, which the response appends to the displayed list.
                getvipListBeanList = new ArrayList<>();
                getvipList();
            }
        });

        // Each tile starts its activity with a plain intent and no extras.
        ll_taolun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), RoundTableDiscussionActivity.class);
                startActivity(intent);
            }
        });

        lL_jiangzuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), KnowledgeLectureActivity.class);
                startActivity(intent);
            }
        });
        ll_keyan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ScientificResearchPracticeActivity.class);
                startActivity(intent);
            }
        });

        ll_shijian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ProjectPracticeActivity.class);
                startActivity(intent);
            }
        });


    }

    /**
     * 会员项目
     */
    private void getvipList() {
        // Requests one page of projects for typeId "1" in the current city, with offset set to the
        // page number and limit 10; the reply is appended to the items already shown.
        OkHttpUtils.post()//请求方式
                .url(ServerApi.getvipList)//请求地址
                .addParams("typeId", String.valueOf("1"))
                .addParams("city", city)
                .addParams("offset", String.valueOf(page))///传递的参数
                .addParams("limit", String.valueOf(10))///传递的参数
                .build()
                .execute(new StringCallback() {

                    private String code, message;

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Stopping both indicators covers either gesture, since this request
                        // serves both refresh and load-more.
                        page_RefreshLayout.finishRefresh();   //结束刷新
                        page_RefreshLayout.finishLoadMore();  //结束加载更多
                        // Only pages above 1 are stepped back, so page never drops below 1 after a
                        // failed first load.
                        if (page > 1) {
                            page--;
                        }
                        Toast.makeText(view_menber.getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    private lable_Adapter adaptertuijian2;

                    @Override
                    public void onResponse(String response, int id) {

                        page_RefreshLayout.finishRefresh();   //结束刷新
                        page_RefreshLayout.finishLoadMore();  //结束加载更多

                        try {
                            code = (new JSONObject(response)).getString("statusCode");
                            message = (new JSONObject(response)).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // A non-"200" reply, or one whose statusCode cannot be read, leaves the
                        // loaded items and the page number as they are.
                        if ("200".equals(code)) {
                            ArrayList<Object> listgoods = new ArrayList<Object>();

                            listgoods.add(response);
                            Gson gson = new Gson();
                            ArrayList<getvipListBean> outline = gson.fromJson(String.valueOf(listgoods), new TypeToken<ArrayList<getvipListBean>>() {
                            }.getType());
                            for (int i = 0; i < outline.size(); i++) {
                                getvipListBean bean = outline.get(i);
                                // Entries are appended; the caller has just emptied this list, so
                                // the reply lands at index 0.
                                getvipListBeanList.add(new getvipListBean(bean.getStatusCode(), bean.getMessage(), bean.getData()));
                            }
                            // The displayed items are copied field by field from the parsed
                            // response into getvipListBeanList1, which lable_Adapter reads.
                            for (int i = 0; i < getvipListBeanList.get(0).getData().getList().size(); i++) {
                                getvipListBeanList1.add(new getvipListBean.DataBean.ListBean(getvipListBeanList.get(0).getData().getList().get(i).getName(), getvipListBeanList.get(0).getData().getList().get(i).getQuota(), getvipListBeanList.get(0).getData().getList().get(i).getId(), getvipListBeanList.get(0).getData().getList().get(i).getCity(), getvipListBeanList.get(0).getData().getList().get(i).getExperience(), getvipListBeanList.get(0).getData().getList().get(i).getEducation(), getvipListBeanList.get(0).getData().getList().get(i).getCoinNum(), getvipListBeanList.get(0).getData().getList().get(i).getSalary(), getvipListBeanList.get(0).getData().getList().get(i).getType(), getvipListBeanList.get(0).getData().getList().get(i).getProjectName(), getvipListBeanList.get(0).getData().getList().get(i).getPeopleNum(), getvipListBeanList.get(0).getData().getList().get(i).getTypeId()));
                            }
                            // The empty state depends on the total of all loaded pages, so a later
                            // empty page keeps the earlier rows visible.
                            if (getvipListBeanList1.size() == 0) {
                                gwc_null.setVisibility(View.VISIBLE);
                                page_RecyclerView.setVisibility(View.GONE);
                            } else {
                                gwc_null.setVisibility(View.GONE);
                                page_RecyclerView.setVisibility(View.VISIBLE);
                            }

                            // Span count 1 with vertical orientation gives one project per row;
                            // returning false stops the RecyclerView from scrolling vertically
                            // itself.
                            GridLayoutManager layoutManager2 = new GridLayoutManager(view_menber.getContext(), 1) {
                                @Override
                                public boolean canScrollVertically() {
                                    //Similarly you can customize "canScrollHorizontally()" for managing horizontal scroll
                                    return false;
                                }
                            };
                            layoutManager2.setOrientation(GridLayoutManager.VERTICAL);
                            page_RecyclerView.setLayoutManager(layoutManager2);

                            // A new adapter is set after each page and it reads the whole
                            // accumulated list, so earlier pages stay visible.
                            adaptertuijian2 = new lable_Adapter();
                            page_RecyclerView.setAdapter(adaptertuijian2);

                        } else if ("403".equals(code)) {
                            // On 403 the login screen is opened and the stored id and token are
                            // cleared, with "type" set to "403".
                            Intent it = new Intent(getContext(), LoginActivity.class);
                            startActivity(it);
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences("logInfo", Context.MODE_PRIVATE).edit();
                            editor.putString("id", "");
                            editor.putString("token", "");
                            editor.putString("type", "403");
                            editor.commit();

                        }


                    }
                });
    }

    /**
     * 签到
     */
    private void sign(String day) {
        // Sends a check-in for the given day, using the user id and token read in onStart.
        OkHttpUtils.post()//请求方式
                .url(ServerApi.sign)///签到接口
                .addHeader("token", token)
                .addParams("userId", id)
                .addParams("day", day)///传递的参数
                .build()
                .execute(new StringCallback() {

                    private String code, message;

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network failures stop any refresh animation and show the generic network
                        // error.
                        page_RefreshLayout.finishRefresh();   //结束刷新
                        page_RefreshLayout.finishLoadMore();  //结束加载更多
                        Toast.makeText(view_menber.getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    private qiandao_Adapter adaptertqiandao;
                    private lable_Adapter adaptertuijian2;

                    @Override
                    public void onResponse(String response, int id) {

                        page_RefreshLayout.finishRefresh();   //结束刷新
                        page_RefreshLayout.finishLoadMore();  //结束加载更多

                        try {
                            code = (new JSONObject(response)).getString("statusCode");
                            message = (new JSONObject(response)).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // After a successful check-in the record is requested again, so the row
                        // shows the new status once that reply arrives.
                        if ("200".equals(code)) {
                            Toast.makeText(view_menber.getContext(), "签到成功", Toast.LENGTH_SHORT).show();
                            signDetail();
                        } else if ("403".equals(code)) {
                            // On 403 the login screen is opened, the credentials are cleared and
                            // the server's message is shown; "type" is not written here.
                            Intent it = new Intent(getContext(), LoginActivity.class);
                            startActivity(it);
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences("logInfo", Context.MODE_PRIVATE).edit();
                            editor.putString("id", "");
                            editor.putString("token", "");
                            editor.commit();
                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();

                        } else if ("506".equals(code)) {
                            // Status 506 opens the confirmation dialog that leads to member
                            // management instead of showing a toast.
                            dialogueBoxdel_2();
                        } else if ("507".equals(code)) {
                            // Status 507 only shows the server's message; any other status does
                            // nothing.
                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }


                    }
                });
    }

    /**
     * Buttons of the most recently shown dialog; each call of dialogueBoxdel_2 overwrites them.
     */
    private TextView mDialog_CameraButton;
    private TextView mDialog_GalleryButton;

    /**
     * Builds a two-button dialog from dialog_del: the cancel button only closes it, the confirm
     * button opens member management and then closes it.
     */
    private void dialogueBoxdel_2() {

        final Dialog dialog = new Dialog(getContext(), R.style.common_dialog_style);
        View layout = View.inflate(getContext(), R.layout.dialog_del, null);    //加载对话框布局
        dialog.setContentView(layout);
        mDialog_CameraButton = layout.findViewById(R.id.delcancel);    //链接控件
        mDialog_GalleryButton = layout.findViewById(R.id.del_confirm);    //链接控件
        mDialog_CameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        mDialog_GalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MemberManagementActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 签到
     */
    private class qiandao_Adapter extends RecyclerView.Adapter<qiandao_Adapter.ViewHolder> {

        /**
         * Caches the background, the "claimed" label, the count and the day label of one check-in
         * slot.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private final LinearLayout ll_BG;
            private final TextView tv_lingqv;
            private final TextView tv_num;
            private final TextView tv_tody;

            public ViewHolder(View itemView) {
                super(itemView);
                ll_BG = itemView.findViewById(R.id.ll_BG);
                tv_lingqv = itemView.findViewById(R.id.tv_lingqv);
                tv_num = itemView.findViewById(R.id.tv_num);
                tv_tody = itemView.findViewById(R.id.tv_tody);
            }
        }

        @Override
        public qiandao_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // LayoutInflater.from指定写法  //绑定item布局
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_qiandao, parent, false);
            final qiandao_Adapter.ViewHolder holder = new qiandao_Adapter.ViewHolder(view);
            // 设置控件的宽高
            int parentWidth = parent.getWidth();
            // The slot size is based on the parent's width, so the row is sized to the screen
            // rather than to fixed dimensions.
            ViewGroup.LayoutParams layoutParams = holder.ll_BG.getLayoutParams();

            // With a parent width of 1080, width = (int)(1080 / 8.5) = 127 pixels.
            layoutParams.width = (int) (parentWidth / 8.5);//控件的宽设为父控件宽的1/8.5
            // Integer division runs first: 1080 / 7 = 154, times 2 gives a height of 308 pixels.
            layoutParams.height = parentWidth / 7 * 2;//控件的高设为父控件宽的2/7
            return holder;
        }

        /**
         * Binds one check-in slot from element 0's sign statuses at the same position.
         */
        @Override
        public void onBindViewHolder(@NonNull qiandao_Adapter.ViewHolder holder, int position) {

            //点击每日签到
            holder.ll_BG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The slot's own day value is sent, so tapping any slot, not only today's,
                    // sends a check-in for that day.
                    sign(signDetailBenaList.get(0).getData().getSignStatus().get(position).getDay());
                }
            });

            // Status 1 shows the checked-in background and the claimed label; any other value
            // shows the unchecked background and hides the label.
            if (signDetailBenaList.get(0).getData().getSignStatus().get(position).getStatus() == 1) {//刷新领取状态
                holder.ll_BG.setBackgroundResource(R.drawable.shape_qiandao_true);
                holder.tv_lingqv.setVisibility(View.VISIBLE);//领取
            } else {
                holder.tv_lingqv.setVisibility(View.GONE);
                holder.ll_BG.setBackgroundResource(R.drawable.shape_qiandao_false);
            }


            // Weekend values 1 to 7 map to 周一 through 周日, and the slot whose today flag is 1 shows
            // 今日 instead of its weekday.
            if (signDetailBenaList.get(0).getData().getSignStatus().get(position).getWeekend() == 1) {//按星期显示，当天显示今日
                if (signDetailBenaList.get(0).getData().getSignStatus().get(position).getToday() != 1) {
                    holder.tv_tody.setText("周一");
                } else {
                    holder.tv_tody.setText("今日");
                }

            } else if (signDetailBenaList.get(0).getData().getSignStatus().get(position).getWeekend() == 2) {
                if (signDetailBenaList.get(0).getData().getSignStatus().get(position).getToday() != 1) {
                    holder.tv_tody.setText("周二");
                } else {
                    holder.tv_tody.setText("今日");
                }

            } else if (signDetailBenaList.get(0).getData().getSignStatus().get(position).getWeekend() == 3) {
                if (signDetailBenaList.get(0).getData().getSignStatus().get(position).getToday() != 1) {
                    holder.tv_tody.setText("周三");
                } else {
                    holder.tv_tody.setText("今日");
                }
            } else if (signDetailBenaList.get(0).getData().getSignStatus().get(position).getWeekend() == 4) {
                if (signDetailBenaList.get(0).getData().getSignStatus().get(position).getToday() != 1) {
                    holder.tv_tody.setText("周四");
                } else {
                    holder.tv_tody.setText("今日");
                }

            } else if (signDetailBenaList.get(0).getData().getSignStatus().get(position).getWeekend() == 5) {
                if (signDetailBenaList.get(0).getData().getSignStatus().get(position).getToday() != 1) {
                    holder.tv_tody.setText("周五");
                } else {
                    holder.tv_tody.setText("今日");
                }

            } else if (signDetailBenaList.get(0).getData().getSignStatus().get(position).getWeekend() == 6) {
                if (signDetailBenaList.get(0).getData().getSignStatus().get(position).getToday() != 1) {
                    holder.tv_tody.setText("周六");
                } else {
                    holder.tv_tody.setText("今日");
                }

            } else if (signDetailBenaList.get(0).getData().getSignStatus().get(position).getWeekend() == 7) {
                if (signDetailBenaList.get(0).getData().getSignStatus().get(position).getToday() != 1) {
                    holder.tv_tody.setText("周日");
                } else {
                    holder.tv_tody.setText("今日");
                }

            }


        }

        /**
         * The item count equals the number of sign statuses in the first reply element, which is
         * set before this adapter is attached.
         */
        @Override
        public int getItemCount() {
            return signDetailBenaList.get(0).getData().getSignStatus().size();
        }
    }

    /**
     * 会员项目
     */
    private class lable_Adapter extends RecyclerView.Adapter<lable_Adapter.ViewHolder> {

        /**
         * Inflates item_huiyuan for each project row; the view holder does the view lookups once.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // LayoutInflater.from指定写法  //绑定itemxml文件
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_huiyuan, parent, false);

            final ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        /**
         * Each row reads its project from the fragment's accumulated list at the bound position.
         */
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            holder.ll_item_sy.setOnClickListener(new View.OnClickListener() {  //点击跳转
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), ProjectDetailsActivity.class);
                    // The project id is passed as a string extra named "id" for the details
                    // screen.
                    intent.putExtra("id", String.valueOf(getvipListBeanList1.get(position).getId()));
                    startActivity(intent);
                }
            });
            // Shows the name followed by the quota, e.g. name "A" with quota 5 gives "A(名额：5人)".
            holder.text_xm_name.setText(String.valueOf(getvipListBeanList1.get(position).getName() + "(名额：" + getvipListBeanList1.get(position).getQuota() + "人)"));
            // City, experience and education are joined with "  |  " separators on one line.
            holder.text_shuju.setText(String.valueOf(getvipListBeanList1.get(position).getCity() + "  |  " + getvipListBeanList1.get(position).getExperience() + "  |  " + getvipListBeanList1.get(position).getEducation()));
            // The coin amount is shown after "需支付".
            holder.text_money.setText(String.valueOf("需支付" + getvipListBeanList1.get(position).getCoinNum()));
            holder.tv_gongsi.setText(String.valueOf(getvipListBeanList1.get(position).getProjectName()));
            // The people count is shown with the "人" suffix.
            holder.tv_num.setText(String.valueOf(getvipListBeanList1.get(position).getPeopleNum() + "人"));
        }

        /**
         * Counts every item loaded so far across all pages, not only the last page.
         */
        @Override
        public int getItemCount() {
            return getvipListBeanList1.size();
        }

        /**
         * Caches the clickable row container and the five text views that onBindViewHolder fills.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private final LinearLayout ll_item_sy;//会员项目跳转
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
