/*
 * Shows a home screen with an ad carousel, a row of guidance-type labels and a paged list of
 * guidance requests, each filled from a server POST. onCreateView wires the views and starts
 * getType and getAds together. getType's success selects the 全部 label, calls getList and binds the
 * label row. getAds's success builds the carousel dots, the pager and a three-second auto-advance
 * loop. Tapping a label, pulling to refresh or loading more changes the shared typeid and page
 * fields and calls getList again, which appends to getListBeanList1, the list the item adapter
 * reads.
 */
package com.example.lessonbike.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.example.lessonbike.Actviity.ReleaseRequirementsActivity;
import com.example.lessonbike.Actviity.RotationH5Activity;
import com.example.lessonbike.Actviity.SelectCityActivity;
import com.example.lessonbike.Adapter.LauncherViewPagerSYNewAdapter;
import com.example.lessonbike.Bean.etAdsBean;
import com.example.lessonbike.Bean.getListBean;
import com.example.lessonbike.Bean.getTypeBean;
import com.example.lessonbike.R;
import com.example.lessonbike.ServerApi;
import com.example.lessonbike.ZKActyivity.GuidanceNeedsDetailsActivity;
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

public class HomePageFragment extends Fragment {
    private String token;
    private View view_Home;
    /**
     * Loading overlay and its spinner: shown in setView, hidden when getType fails or when getList
     * succeeds or fails.
     */
    private AVLoadingIndicatorView avi;
    private LinearLayout ll_address;
    private TextView tv_cuty;
    private String city;
    private LinearLayout ll_fabu;
    private LinearLayout vp_layout;
    private LinearLayout gwc_null;
    private RecyclerView RecyclerView_homepage_new;
    private RecyclerView page_RecyclerView;
    private lable_Adapter adaptertuijian1;
    private list_Adapter adaptertuijian2;
    private SmartRefreshLayout page_RefreshLayout;
    /**
     * Saved user id read in onStart. An empty stored value becomes "0", which the publish button
     * treats as not logged in.
     */
    private String id;
    private RelativeLayout loading_rl;
    private int typeid;//选中的标签id
    /**
     * Parsed type responses. Only element 0 is read, and getTypeList is built from its type list
     * with an extra leading 全部 entry.
     */
    private ArrayList<getTypeBean> getTypeBeanlList = new ArrayList<>();
    private ArrayList<getTypeBean.DataBean.TypeListBean> getTypeList = new ArrayList<>();
    /**
     * Per-response wrapper list for getList. It is replaced before each request so that its
     * element 0 is the newest response.
     */
    private ArrayList<getListBean> getListBeanList = new ArrayList<>();
    /**
     * Items accumulated across pages. list_Adapter reads this field directly for its row count and
     * row contents.
     */
    private ArrayList<getListBean.DataBean.ListBean> getListBeanList1 = new ArrayList<>();
    /**
     * Parsed ads responses. init and initViewPager read only element 0.
     */
    private ArrayList<etAdsBean> etAdsBeanList = new ArrayList<>();

    private ViewPager Viewpager_sy;
    /**
     * The what value of the auto-advance message; the handler acts only on this value.
     */
    private static final int SET_VIEWPAGER_ITEM = 0x00;
    private LauncherViewPagerSYNewAdapter mViewPagerAdapter;
    /**
     * Number of ads, set by init. It is the dot count and the modulo used in
     * PageChangeListenerImpl.
     */
    private int viewPagerItemSize = 0;
    private PageChangeListenerImpl mPageChangeListenerImpl;
    private Context mContext;
    private Handler mHandler;
    /**
     * One ImageView per ad, created by initDots and restyled by setdotImageViews.
     */
    private ImageView[] dotImageViews;
    /**
     * Delay in milliseconds between automatic carousel advances.
     */
    private final int INTERVAL = 3000;
    private Runnable mRunnable;
    /**
     * One-based page number sent as offset. It is reset to 1 on refresh or label change and
     * incremented on load more.
     */
    private int page = 1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setView looks up every view that the request callbacks touch, so it runs before getType
        // and getAds start.
        view_Home = inflater.inflate(R.layout.activity_home_page_fragment, container, false);
        setView();
        getType();//获取所有标签数据
        // Runs alongside getType. The two responses may arrive in either order because they fill
        // separate views.
        getAds();
        return view_Home;
    }

    @Override
    public void onStart() {
        super.onStart();
        //获取登录保存信息
        SharedPreferences sp1 = getActivity().getSharedPreferences("logInfo", Context.MODE_PRIVATE);
        // Read on every start, so a login or logout stored in logInfo is picked up each time the
        // fragment starts again.
        id = sp1.getString("id", "");
        if (id.equals("")) {
            id = "0";
        }
        token = sp1.getString("token", "");

        SharedPreferences cityInfo = getContext().getSharedPreferences("cityInfo", Context.MODE_PRIVATE);
        // The header text is set only here. With no saved city it shows 全国.
        city = cityInfo.getString("city", "");

        tv_cuty = view_Home.findViewById(R.id.tv_cuty);
        if (city.equals("")) {
            city = "全国";
        }
        tv_cuty.setText(city);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The carousel tick is posted again by getAds when onCreateView builds the view again.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    /**
     * Finds the views, shows the loading overlay and attaches the city, publish, refresh and
     * load-more listeners.
     */
    private void setView() {
        gwc_null = view_Home.findViewById(R.id.gwc_null);
        loading_rl = view_Home.findViewById(R.id.loading_rl);
        avi = view_Home.findViewById(R.id.avi);
        loading_rl.setVisibility(View.VISIBLE);
        avi.show();

        ll_address = view_Home.findViewById(R.id.ll_address);
        RecyclerView_homepage_new = view_Home.findViewById(R.id.RecyclerView_homepage_new);
        ll_fabu = view_Home.findViewById(R.id.ll_fabu);
        Viewpager_sy = view_Home.findViewById(R.id.Viewpager_sy1);
        vp_layout = view_Home.findViewById(R.id.vp_layout);
        page_RefreshLayout = view_Home.findViewById(R.id.page_RefreshLayout);
        page_RecyclerView = view_Home.findViewById(R.id.page_RecyclerView);

        // The header drives pull-to-refresh and the footer drives load-more. Both are enabled
        // below and both lead to getList.
        page_RefreshLayout.setRefreshHeader(new ClassicsHeader(view_Home.getContext()));
        //上拉加载时的模式
        page_RefreshLayout.setRefreshFooter(new ClassicsFooter(view_Home.getContext()).setSpinnerStyle(SpinnerStyle.Scale));
        page_RefreshLayout.setEnableLoadMore(true);
        page_RefreshLayout.setEnableRefresh(true);

        ll_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens city selection with type "1" and request code 100. The header shows
                // whatever onStart next reads from cityInfo.
                Intent it = new Intent(getContext(), SelectCityActivity.class);
                it.putExtra("type", "1");
                startActivityForResult(it, 100);
            }
        });

        ll_fabu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "0" is the not-logged-in value set in onStart, so publishing first sends the
                // user to login.
                if (id.equals("0")) {
                    Intent it = new Intent(getContext(), LoginActivity.class);
                    startActivity(it);
                } else {
                    Intent intent = new Intent(view_Home.getContext(), ReleaseRequirementsActivity.class);
                    startActivity(intent);
                }

            }
        });

        //页面刷新
        page_RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh restarts at page 1 with fresh lists. Notifying while getListBeanList1 is
                // empty clears the rows at once, before the new page arrives.
                page = 1;
                getListBeanList = new ArrayList<>();
                getListBeanList1 = new ArrayList<>();
                if (page_RecyclerView.getAdapter() != null) {
                    page_RecyclerView.getAdapter().notifyDataSetChanged();
                }
                getList();
            }
        });
        //页面加载更多
        page_RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // page is raised before the request, and getList's error path lowers it again, so
                // a failed load-more retries the same page. Only the wrapper list is replaced
                // here: getList reads its element 0, so keeping the old one would copy the
                // previous page's items a second time. getListBeanList1 must keep the earlier
                // pages.
                page++;

                getListBeanList = new ArrayList<>();
                getList();
            }
        });
    }

    /**
     * Fetches the carousel ads. On status 200 it stores the parsed response, builds the carousel
     * through init, then shows the pager and the dot row.
     */
    private void getAds() {
        OkHttpUtils.post()
                .url(ServerApi.getAds)
                .build()
                .execute(new StringCallback() {

                    private String code;
                    // Text for the error toast. It stays at this default if the body cannot be
                    // parsed or has no message.
                    private String message = getString(R.string.network_error);

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // A JSONException leaves code null, which fails the "200" test and falls
                        // through to the toast branch.
                        try {
                            code = new JSONObject(response).getString("statusCode");
                            message = new JSONObject(response).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if ("200".equals(code)) {
                            // Wrapping the raw body in a list and taking String.valueOf gives "["
                            // + body + "]", a one-element JSON array. For example,
                            // {"statusCode":"200",...} becomes [{"statusCode":"200",...}], so Gson
                            // returns a list holding one parsed response.
                            ArrayList listgoods = new ArrayList();
                            listgoods.add(response);
                            Gson gson = new Gson();
                            ArrayList<etAdsBean> outline = gson.fromJson(String.valueOf(listgoods), new TypeToken<ArrayList<etAdsBean>>() {
                            }.getType());
                            for (int i = 0; i < outline.size(); i++) {
                                etAdsBean bean = outline.get(i);
                                etAdsBeanList.add(new etAdsBean(bean.getStatusCode(), bean.getMessage(), bean.getData()));
                            }
                            init();
                            vp_layout.setVisibility(View.VISIBLE);
                            Viewpager_sy.setVisibility(View.VISIBLE);
                        } else if ("403".equals(code)) {
                            Intent it = new Intent(getContext(), LoginActivity.class);
                            startActivity(it);
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences("logInfo", Context.MODE_PRIVATE).edit();
                            editor.putString("id", "");
                            editor.putString("token", "");
                            editor.commit();
                        } else {
                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }

    /**
     * Fetches the guidance types and builds getTypeList with 全部 in front. It selects that entry,
     * then starts the first list request and binds the label row.
     */
    private void getType() {
        OkHttpUtils.post()
                .url(ServerApi.getType)
                .build()
                .execute(new StringCallback() {

                    private String code;
                    private String message;

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The overlay is hidden here because getList, which normally hides it,
                        // will not run after a failure.
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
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
                            ArrayList listgoods = new ArrayList();
                            listgoods.add(response);
                            Gson gson = new Gson();
                            ArrayList<getTypeBean> outline = gson.fromJson(String.valueOf(listgoods), new TypeToken<ArrayList<getTypeBean>>() {
                            }.getType());
                            for (int i = 0; i < outline.size(); i++) {
                                getTypeBean bean = outline.get(i);
                                getTypeBeanlList.add(new getTypeBean(bean.getStatusCode(), bean.getMessage(), bean.getData()));
                            }

                            //数据初始化完成加载
                            for (int i = 0; i < getTypeBeanlList.get(0).getData().getTypeList().size(); i++) {
                                // Each type from element 0 is copied into a fresh TypeListBean
                                // with its id and name.
                                getTypeList.add(new getTypeBean.DataBean.TypeListBean(getTypeBeanlList.get(0).getData().getTypeList().get(i).getGuideTypeId(), getTypeBeanlList.get(0).getData().getTypeList().get(i).getGuideTypeName()));
                            }
                            //加入全部选项默认选中
                            getTypeList.add(0, new getTypeBean.DataBean.TypeListBean(0, "全部"));
                            // Clears every flag, including the one on the new 全部 entry, before a
                            // single flag is set below.
                            for (int i = 0; i < getTypeList.size(); i++) {
                                getTypeList.get(i).setChose(false);
                            }
                            // Exactly one label is chosen. typeid must be set from it before
                            // getList, which sends typeid.
                            getTypeList.get(0).setChose(true);
                            // 全部 is first with id 0, so the first list request sends
                            // guideTypeId=0.
                            typeid = getTypeList.get(0).getGuideTypeId();
                            getList();
                            // Runs after getTypeList is complete, so the label adapter counts the
                            // full list including 全部.
                            initView();
                        } else if ("403".equals(code)) {
                            // A 403 here only clears id and token and stores type "403" under
                            // logInfo. This request opens no login screen.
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
     * Requests one page of items for the selected type and appends them to getListBeanList1.
     * offset carries the page number, not an item index, and limit is 5: page 3 sends offset=3 and
     * limit=5.
     */
    private void getList() {
        OkHttpUtils.post()
                .url(ServerApi.getList)
                .addParams("guideTypeId", String.valueOf(typeid))
                .addParams("offset", String.valueOf(page))
                .addParams("limit", String.valueOf(5))
                .build()
                .execute(new StringCallback() {

                    private String code;
                    private String message = getString(R.string.network_error);

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Ends both the refresh and the load-more spinners, since the callback
                        // does not record which gesture started the request.
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        page_RefreshLayout.finishRefresh();
                        page_RefreshLayout.finishLoadMore();
                        // Undoes the load-more increment. A failed request for page 3 sets page
                        // back to 2, so the next load-more asks for page 3 again. Page 1 is never
                        // lowered.
                        if (page > 1) {
                            page--;
                        }
                        Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        //请求完成，关闭加载状态
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        page_RefreshLayout.finishRefresh();
                        page_RefreshLayout.finishLoadMore();
                        try {
                            code = new JSONObject(response).getString("statusCode");
                            message = new JSONObject(response).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if ("200".equals(code)) {

                            // Uses the same one-element array wrapping as getAds to parse the
                            // body.
                            ArrayList listgoods = new ArrayList();
                            listgoods.add(response);
                            Gson gson = new Gson();
                            ArrayList<getListBean> outline = gson.fromJson(String.valueOf(listgoods), new TypeToken<ArrayList<getListBean>>() {
                            }.getType());
                            for (int i = 0; i < outline.size(); i++) {
                                getListBean bean = outline.get(i);
                                getListBeanList.add(new getListBean(bean.getStatusCode(), bean.getMessage(), bean.getData()));
                            }
                            //数据初始化完成加载
                            for (int i = 0; i < getListBeanList.get(0).getData().getList().size(); i++) {
                                // Element 0 is expected to be this response, since callers replace
                                // getListBeanList before requesting. All twelve fields of each
                                // item are copied into a new ListBean appended after the earlier
                                // pages.
                                getListBeanList1.add(new getListBean.DataBean.ListBean(getListBeanList.get(0).getData().getList().get(i).getDate(), getListBeanList.get(0).getData().getList().get(i).getGuideTypeId(), getListBeanList.get(0).getData().getList().get(i).getGuideTypeName(), getListBeanList.get(0).getData().getList().get(i).getId(), getListBeanList.get(0).getData().getList().get(i).getTime(), getListBeanList.get(0).getData().getList().get(i).getTitle(), getListBeanList.get(0).getData().getList().get(i).getUserId(), getListBeanList.get(0).getData().getList().get(i).getNickName(), getListBeanList.get(0).getData().getList().get(i).getHead(), getListBeanList.get(0).getData().getList().get(i).getReward(),
                                        getListBeanList.get(0).getData().getList().get(i).getStatus(), getListBeanList.get(0).getData().getList().get(i).getContent()));
                            }
                            // The empty placeholder depends on the accumulated total, so a later
                            // page with no items still leaves earlier rows showing.
                            if (getListBeanList1.size() == 0) {
                                gwc_null.setVisibility(View.VISIBLE);
                                page_RecyclerView.setVisibility(View.GONE);
                            } else {
                                gwc_null.setVisibility(View.GONE);
                                page_RecyclerView.setVisibility(View.VISIBLE);
                            }
                            // A non-scrolling single-column manager and the adapter are set on the
                            // first response; later ones notify that adapter. The adapter reads
                            // getListBeanList1 directly, so it shows the whole accumulated list.
                            if (page_RecyclerView.getAdapter() == null) {
                                // One span with vertical orientation lays the rows out as a plain
                                // list, and vertical scrolling is turned off for this
                                // RecyclerView.
                                GridLayoutManager layoutManager2 = new GridLayoutManager(view_Home.getContext(), 1) {
                                    @Override
                                    public boolean canScrollVertically() {
                                        return false;
                                    }
                                };
                                layoutManager2.setOrientation(GridLayoutManager.VERTICAL);
                                page_RecyclerView.setLayoutManager(layoutManager2);
                                adaptertuijian2 = new list_Adapter();
                                page_RecyclerView.setAdapter(adaptertuijian2);
                            } else {
                                page_RecyclerView.getAdapter().notifyDataSetChanged();
                            }
                        } else if ("403".equals(code)) {
                            Intent it = new Intent(getContext(), LoginActivity.class);
                            startActivity(it);
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences("logInfo", Context.MODE_PRIVATE).edit();
                            editor.putString("id", "");
                            editor.putString("token", "");
                            editor.commit();
                        } else {
                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }

    /**
     * Binds the label row with one span in horizontal orientation, so the labels sit in a single
     * row in getTypeList order.
     */
    private void initView() {

        GridLayoutManager layoutManager2 = new GridLayoutManager(view_Home.getContext(), 1) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager2.setOrientation(GridLayoutManager.HORIZONTAL);
        RecyclerView_homepage_new.setLayoutManager(layoutManager2);
        adaptertuijian1 = new lable_Adapter();
        RecyclerView_homepage_new.setAdapter(adaptertuijian1);

    }

    //轮播部分
    private void init() {
        //初始化上下文
        mContext = view_Home.getContext();
        //获取viewpager item的子view 的count 的size值
        viewPagerItemSize = etAdsBeanList.get(0).getData().getAdList().size();
        // With no ads nothing is built. mHandler then stays null, which onDestroyView checks for,
        // and PageChangeListenerImpl, which takes a modulo by viewPagerItemSize, is never
        // attached.
        if (viewPagerItemSize > 0) {
            //根据size值确认点数
            initDots();
            //初始化viewpager
            initViewPager();
            //给viewpager设置监听=自动滚动
            setAutoChangeViewPager();
        }
    }

    /**
     * Creates one dot per ad with the first highlighted, each wrapped in its own LinearLayout and
     * appended to vp_layout. The array keeps the ImageViews so setdotImageViews can restyle them.
     */
    private void initDots() {
        dotImageViews = new ImageView[viewPagerItemSize];
        for (int i = 0; i < dotImageViews.length; i++) {
            LinearLayout layout = new LinearLayout(mContext);
            ImageView imageView = new ImageView(mContext);
            // These 20x20 params are replaced a few lines down by 15x15 LinearLayout params with
            // left, top, right and bottom margins of 10, 7, 7 and 7, all in pixels.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.dot_focus);
            } else {
                imageView.setBackgroundResource(R.drawable.dot_normal);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
            params.setMargins(10, 7, 7, 7);
            imageView.setLayoutParams(params);
            dotImageViews[i] = imageView;
            layout.addView(imageView);
            vp_layout.addView(layout);
        }
    }

    /**
     * Starts the auto-advance loop. mRunnable reposts itself every INTERVAL ms, and each run sends
     * a SET_VIEWPAGER_ITEM message that the handler turns into a page change.
     */
    private void setAutoChangeViewPager() {
        //1.监听ViewPager是否改变了
        mPageChangeListenerImpl = new PageChangeListenerImpl();
        // The listener keeps the dots in step with both swipes and automatic moves.
        Viewpager_sy.setOnPageChangeListener(mPageChangeListenerImpl);

        //2.定时 设置viewpager要显示的页码
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case SET_VIEWPAGER_ITEM:
                        // Skips the tick when the pager or its adapter is missing.
                        if (Viewpager_sy != null && mViewPagerAdapter != null) {
                            //1.获取当前item页面
                            int currentItemIndex = Viewpager_sy.getCurrentItem();
                            //2.获取ViewPagerAdapter的 最大页面数
                            int itemsCount = mViewPagerAdapter.getCount();
                            int nextItemIndex = 0;
                            // Advances with animation, or at the last page jumps to page 0 without
                            // animation. With 3 pages and current page 2, 2 + 1 = 3 is not below
                            // 3, so the pager jumps to 0.
                            if (currentItemIndex + 1 < itemsCount) {
                                nextItemIndex = currentItemIndex + 1;
                                Viewpager_sy.setCurrentItem(nextItemIndex, true);
                            } else {
                                nextItemIndex = 0;
                                Viewpager_sy.setCurrentItem(nextItemIndex, false);
                            }

                        }
                        break;
                }
            }
        };
        // Each run removes any pending copy of itself before reposting, so one tick stays queued
        // on this handler. onDestroyView removes it to stop the loop.
        mRunnable = new Runnable() {

            @Override
            public void run() {

                Message msg = mHandler.obtainMessage();
                msg.what = SET_VIEWPAGER_ITEM;
                mHandler.sendMessage(msg);
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(this, INTERVAL);
            }
        };
        //发送定时信息 使用mRunnable接口来定时发送信息
        mHandler.postDelayed(mRunnable, INTERVAL);
    }

    /**
     * Maps the selected page to a dot; only onPageSelected acts.
     */
    private class PageChangeListenerImpl implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The modulo keeps the dot index inside the dot array if the adapter reports more
            // pages than ads. With 3 ads, page 7 selects dot 1.
            setdotImageViews(position % viewPagerItemSize);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Adapter for the label row. It reads getTypeList directly, and each entry's chosen flag sets
     * the label's colour and underline.
     */
    private class lable_Adapter extends RecyclerView.Adapter<lable_Adapter.ViewHolder> {

        @NonNull
        @Override
        public lable_Adapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_sy, viewGroup, false);//此处填写getContext()
            lable_Adapter.ViewHolder holder = new lable_Adapter.ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The click handler is set again on every bind and captures this bind's position.
            holder.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks only the tapped label as chosen and switches typeid to it. It then
                    // restarts the list at page 1 with cleared lists, as pull-to-refresh does, and
                    // redraws the labels to move the highlight.
                    for (int i = 0; i < getTypeList.size(); i++) {
                        getTypeList.get(i).setChose(false);
                    }
                    getTypeList.get(position).setChose(true);
                    typeid = getTypeList.get(position).getGuideTypeId();
                    page = 1;
                    getListBeanList = new ArrayList<>();
                    getListBeanList1 = new ArrayList<>();
                    if (page_RecyclerView.getAdapter() != null) {
                        page_RecyclerView.getAdapter().notifyDataSetChanged();
                    }
                    getList();
                    adaptertuijian1.notifyDataSetChanged();
                }
            });

            holder.text_top.setText(String.valueOf(getTypeList.get(position).getGuideTypeName()));
            // A chosen label gets red text with its bottom view shown; the others get grey text
            // with it gone. Both branches set both properties, so recycled holders keep no old
            // style.
            if (getTypeList.get(position).isChose()) {
                holder.text_top.setTextColor(Color.parseColor("#DD1A1A"));
                holder.view_botton.setVisibility(View.VISIBLE);
            } else {
                holder.text_top.setTextColor(Color.parseColor("#81838F"));
                holder.view_botton.setVisibility(View.GONE);
            }


        }

        @Override
        public int getItemCount() {
            return getTypeList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView text_top;
            private final View view_botton;
            private final LinearLayout ll_item;

            public ViewHolder(View itemView) {
                super(itemView);
                ll_item = itemView.findViewById(R.id.ll_item);
                text_top = itemView.findViewById(R.id.text_top);
                view_botton = itemView.findViewById(R.id.view_botton);

            }
        }
    }

    //列表adapter
    private class list_Adapter extends RecyclerView.Adapter<list_Adapter.ViewHolder> {

        /**
         * Inflates item rows. Binding reads getListBeanList1 by position.
         */
        @NonNull
        @Override
        public list_Adapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item, viewGroup, false);//此处填写getContext()
            list_Adapter.ViewHolder holder = new list_Adapter.ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Opens the detail screen, passing the item id as the string extra "id".
            holder.ll_item_sy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), GuidanceNeedsDetailsActivity.class);
                    intent.putExtra("id", String.valueOf(getListBeanList1.get(position).getId()));
                    startActivity(intent);
                }
            });
            // A null head loads the bundled default avatar; otherwise the head value is loaded as
            // a URL string. Both are circle-cropped.
            if (getListBeanList1.get(position).getHead() == null) {
                // Glide refuses to start a load for a destroyed activity, so isDestroy is checked
                // before each load.
                if (!isDestroy((Activity) view_Home.getContext())) {
                    Glide.with(view_Home.getContext()).load(R.drawable.my_txiang).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.text_nick);
                }
            } else {
                if (!isDestroy((Activity) view_Home.getContext())) {
                    Glide.with(view_Home.getContext()).load(String.valueOf(getListBeanList1.get(position).getHead())).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.text_nick);
                }

            }
            holder.text_name.setText(String.valueOf(getListBeanList1.get(position).getTitle()));
            holder.text_user.setText(String.valueOf(getListBeanList1.get(position).getNickName()));
            // Status 0 shows the 待解答 tag and any other status hides it, so a recycled row never
            // carries the tag over.
            if (getListBeanList1.get(position).getStatus() == 0) {
                holder.text_type.setVisibility(View.VISIBLE);
                holder.text_type.setText("待解答");
            } else {
                holder.text_type.setVisibility(View.GONE);
            }

            holder.text_content.setText(String.valueOf(getListBeanList1.get(position).getContent()));
            holder.text_type_lab.setText(String.valueOf(getListBeanList1.get(position).getGuideTypeName()));
            // Text is built by concatenation. A date of 7 shows 指导时间7天, a reward of 50 shows ¥50,
            // and the time is followed by 发布.
            holder.text_zd_time.setText(String.valueOf("指导时间" + getListBeanList1.get(position).getDate() + "天"));
            holder.text_money.setText(String.valueOf("¥" + getListBeanList1.get(position).getReward()));
            holder.tv_fb_time.setText(String.valueOf(getListBeanList1.get(position).getTime() + "发布"));

        }

        @Override
        public int getItemCount() {
            return getListBeanList1.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private final LinearLayout ll_item_sy;
            private final TextView tv_fb_time;
            private final TextView text_name;
            private final ImageView text_nick;
            private final TextView text_user;
            private final TextView text_type;
            private final TextView text_content;
            private final TextView text_type_lab;
            private final TextView text_zd_time;
            private final TextView text_money;

            public ViewHolder(View itemView) {
                super(itemView);
                ll_item_sy = itemView.findViewById(R.id.ll_item_sy);
                text_nick = itemView.findViewById(R.id.text_nick);
                text_name = itemView.findViewById(R.id.text_name);
                text_user = itemView.findViewById(R.id.text_user);
                text_type = itemView.findViewById(R.id.text_type);
                text_content = itemView.findViewById(R.id.text_content);
                text_type_lab = itemView.findViewById(R.id.text_type_lab);
                text_zd_time = itemView.findViewById(R.id.text_zd_time);
                text_money = itemView.findViewById(R.id.text_money);
                tv_fb_time = itemView.findViewById(R.id.tv_fb_time);
            }
        }
    }


    //viewPager改变每个item时，点阵相应变化
    private void setdotImageViews(int position) {
        // Highlights dotImageViews[position] and resets every other dot; position must be in
        // 0..length-1. With 3 dots and position 1, dot 1 is focused and dots 0 and 2 are normal.
        for (int i = 0; i < dotImageViews.length; i++) {
            dotImageViews[position].setBackgroundResource(R.drawable.dot_focus);
            if (position != i) {
                dotImageViews[i].setBackgroundResource(R.drawable.dot_normal);
            }
        }
    }

    /**
     * Gives the adapter the ad list from element 0, shows page 0 and highlights the matching dot.
     * It then installs a touch listener that turns short taps into opening the ad's link.
     */
    private void initViewPager() {
        //2.创建mViewPagerAdapter
        mViewPagerAdapter = new LauncherViewPagerSYNewAdapter(view_Home.getContext());
        //3.为mViewPagerAdapter提供数据集
        mViewPagerAdapter.setAdapterData(etAdsBeanList.get(0).getData().getAdList());
        Viewpager_sy.setAdapter(mViewPagerAdapter);
        // startPosition is the largest multiple of viewPagerItemSize not above Integer.MAX_VALUE /
        // 2, so startPosition % viewPagerItemSize is always 0 and dot 0 matches item 0. With 4
        // ads, 1073741823 % 4 = 3, so the start is 1073741820 and 1073741820 % 4 = 0.
        int itemIndexMiddle = (Integer.MAX_VALUE) / 2;
        int startPosition = itemIndexMiddle - itemIndexMiddle % viewPagerItemSize;
        //4.设置viewpager默认条目为第一页
        Viewpager_sy.setCurrentItem(0);
        setdotImageViews(startPosition % viewPagerItemSize);
        Viewpager_sy.setOnTouchListener(new View.OnTouchListener() {

            private int downX;
            private long downTime;

            @Override

            public boolean onTouch(View v, MotionEvent event) {
                // Stops ancestor views from intercepting the gesture, so horizontal swipes stay
                // with the pager.
                Viewpager_sy.requestDisallowInterceptTouchEvent(true);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.e("TAG", "==========用户滑动item");
                        // The down position and time are kept to classify the matching up event.
                        downX = (int) event.getX();
                        downTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        int item = Viewpager_sy.getCurrentItem();

                        // A tap is an up within 500 ms of the down with under 30 px of horizontal
                        // travel. 200 ms and 12 px opens the ad; 200 ms and 80 px counts as a
                        // swipe.
                        if (System.currentTimeMillis() - downTime < 500 && Math.abs(downX - event.getX()) < 30) {
                            //点击时跳转轮播对应的链接页面
                            Log.e("TAG", "==============item=" + item);
                            Intent intent = new Intent(getContext(), RotationH5Activity.class);

                            // The current item indexes the ad list directly, so it must be below
                            // the number of ads. The ad's url is sent under the key Shop_id.
                            intent.putExtra("Shop_id", String.valueOf(etAdsBeanList.get(0).getData().getAdList().get(item).getUrl()));
                            startActivity(intent);

                        }
                        break;

                }
                // Returning false lets the ViewPager still handle the event, so swipes keep
                // working.
                return false;
            }

        });
    }

    /**
     * Returns true when the activity is null, finishing, or already destroyed. The destroyed check
     * runs only on API 17 and above, where isDestroyed exists. list_Adapter uses this to skip
     * Glide loads.
     */
    public static boolean isDestroy(Activity mActivity) {
        if (mActivity == null || mActivity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed())) {
            return true;
        } else {
            return false;
        }
    }
}
