/*
 * Shows the question-and-answer thread for one demand, whose id arrives as the intent's "id"
 * extra, and lets the user page through it. onCreate binds the views; then every onStart reads the
 * user id and token from the "logInfo" preferences and reloads page 1 from the server, 10 rows per
 * page. Each successful response is parsed with Gson, and its rows are appended to one shared list
 * that backs Answer_Adpter. Each row nests a Tupian_Adapter whose pictures open a full-screen
 * preview. Pull-to-refresh restarts at page 1, load-more appends the next page, and a 403 status
 * clears the stored login and opens LoginActivity.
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.example.lessonbike.R;
import com.example.lessonbike.ServerApi;
import com.example.lessonbike.Tool.ActivityCollector;
import com.example.lessonbike.Tool.TestImageLoader;
import com.example.lessonbike.Tool.UserViewInfo;
import com.example.lessonbike.ZKBean.GetDemandInfoBean;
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
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerActivity extends AppCompatActivity {

    /**
     * Sent as the "token" header on every request; re-read from preferences in each onStart, so a
     * login made elsewhere is picked up on return.
     */
    private String token;
    private  ImageView fanhui;
    private SmartRefreshLayout page_RefreshLayout;
    private RecyclerView recycle_huida;
    /**
     * One-based page number sent as the "offset" parameter; onStart and refresh reset it to 1,
     * load-more raises it, and a failed request lowers it again.
     */
    private int page=1;
    /**
     * Logged-in user id from preferences, sent as "userId"; it is "0" when nothing is stored.
     */
    private String id;
    /**
     * Demand id taken from the launching intent and sent as "guideDemandId"; it is also passed on
     * to AnswerActivity's reply screen.
     */
    private  String xuqiuid;
    /**
     * Holds the parsed response of the latest request only; it is emptied before each request, so
     * element 0 is always the page just received.
     */
    private ArrayList<GetDemandInfoBean> GetDemandInfoBeanList = new ArrayList<>();
    /**
     * Rows accumulated over all loaded pages; the adapter keeps this same list object, so
     * appending to it and notifying shows the added rows.
     */
    private ArrayList<GetDemandInfoBean.DataBean.ListBean> GetDemandInfoZIBeanList = new ArrayList<>();
    private Answer_Adpter answadpter;
    private RelativeLayout rl_huida;
    private TextView tv_huida;
    private RelativeLayout loading_rl;
    private AVLoadingIndicatorView avi;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer);
        ActivityCollector.addActivity(this);
        // The preview library needs an image loader before GPreviewBuilder can show pictures, so
        // one is installed before any picture can be tapped.
        ZoomMediaLoader.getInstance().init(new TestImageLoader());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//改变状态栏颜色
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Read once here, because later requests in onStart and the refresh listeners all reuse
        // this value.
        xuqiuid=getIntent().getStringExtra("id");
        // Binds the views before onStart runs, since the request callbacks touch
        // page_RefreshLayout, loading_rl and avi.
        setView();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each return to the screen, for example after posting a reply, so the thread is
        // reloaded from page 1 with fresh rows.
        SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
        id = sp.getString("id", "");
        if (id.equals("")){
            id="0";
        }
        token = sp.getString("token", "");
        page=1;
        GetDemandInfoBeanList = new ArrayList<>();
        GetDemandInfoZIBeanList = new ArrayList<>();
        GetDemandInfoList();
    }

    /**
     * Posts one page request and handles the reply on the callback; both outcomes stop the refresh
     * or load-more spinner and hide the loading overlay.
     */
    private void GetDemandInfoList() {
        OkHttpUtils
                .post()
                .url(ServerApi.getDemandInfoList)
                .addHeader("token", token)
                .addParams("guideDemandId", xuqiuid)
                .addParams("userId", id)
                .addParams("offset", String.valueOf(page))
                .addParams("limit", String.valueOf(10))
                .build()
                .execute(new StringCallback() {
                    // Defaults to the network error text, so a reply whose JSON cannot be read
                    // (code stays null) ends in the final else branch and shows this message.
                    private String message = getString(R.string.network_error);
                    private String code;
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        page_RefreshLayout.finishRefresh();
                        page_RefreshLayout.finishLoadMore();
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        // Undoes the increment made by load-more, so the next attempt asks for the
                        // same page again; for example, a failed page 3 returns page to 2, and the
                        // next load-more requests 3 again.
                        if (page > 1) {
                            page--;
                        }
                        Toast.makeText(AnswerActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        page_RefreshLayout.finishRefresh();
                        page_RefreshLayout.finishLoadMore();
                        try {
                            // Both fields are read before any branch; if parsing throws, code
                            // keeps its previous value, which is null on the first call.
                            code = new JSONObject(response).getString("statusCode");
                            message = new JSONObject(response).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        if ("200".equals(code)) {
                            // Wrapping the raw reply in a one-element list makes String.valueOf
                            // produce "[reply]", a JSON array, so Gson can read it as a list of
                            // GetDemandInfoBean with a single element.
                            ArrayList<String> listgoods = new ArrayList<>();
                            listgoods.add(response);
                            Gson gson = new Gson();
                            ArrayList<GetDemandInfoBean> outline = gson.fromJson(String.valueOf(listgoods), new TypeToken<ArrayList<GetDemandInfoBean>>() {
                            }.getType());
                            for (int i = 0; i < outline.size(); i++) {
                                GetDemandInfoBean getDemandInfoBean = outline.get(i);
                                GetDemandInfoBeanList.add(new GetDemandInfoBean(getDemandInfoBean.getStatusCode(), getDemandInfoBean.getMessage(), getDemandInfoBean.getData()));
                            }
                            // Copies each row of the page into a new ListBean and appends it after
                            // the rows of earlier pages; an empty page adds nothing, but the
                            // adapter is still set or notified.
                            for (int i = 0; i < GetDemandInfoBeanList.get(0).getData().getList().size(); i++) {
                                GetDemandInfoZIBeanList.add(new GetDemandInfoBean.DataBean.ListBean(GetDemandInfoBeanList.get(0).getData().getList().get(i).getContent(),
                                        GetDemandInfoBeanList.get(0).getData().getList().get(i).getId(),
                                        GetDemandInfoBeanList.get(0).getData().getList().get(i).getTime(),
                                        GetDemandInfoBeanList.get(0).getData().getList().get(i).getType(),
                                        GetDemandInfoBeanList.get(0).getData().getList().get(i).getNickName(),
                                        GetDemandInfoBeanList.get(0).getData().getList().get(i).getUserId(),
                                        GetDemandInfoBeanList.get(0).getData().getList().get(i).getHead(),
                                        GetDemandInfoBeanList.get(0).getData().getList().get(i).getPics()));
                            }

                            // Page 1 (start or refresh, which replace the row list) sets the
                            // manager and an adapter on that list; later pages notify it.
                            if (recycle_huida.getAdapter() == null || page == 1) {
                                LinearLayoutManager layoutManager2 = new LinearLayoutManager(AnswerActivity.this);
                                layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
                                recycle_huida.setLayoutManager(layoutManager2);
                                answadpter = new Answer_Adpter(GetDemandInfoZIBeanList);
                                recycle_huida.setAdapter(answadpter);
                            } else {
                                recycle_huida.getAdapter().notifyDataSetChanged();
                            }
                            // Runs after every successful page, so the listeners and header are
                            // set again each time, and the bottom button follows the userStatus of
                            // the latest page.
                            initView();
                        } else if ("403".equals(code)) {
                            // Opens the login screen and blanks the stored id and token, so the
                            // next onStart sends userId "0" and an empty token until the user logs
                            // in again.
                            Intent it = new Intent(AnswerActivity.this, LoginActivity.class);
                            startActivity(it);
                            SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("id", "");
                            editor.putString("token", "");
                            editor.commit();
                        } else {
                            Toast.makeText(AnswerActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Configures pull-to-refresh and load-more, the back button, and the bottom answer button; it
     * reads GetDemandInfoBeanList.get(0), so it must only run after a successful parse has filled
     * that list.
     */
    private void initView() {
        page_RefreshLayout.setRefreshHeader(new ClassicsHeader(AnswerActivity.this));
        page_RefreshLayout.setRefreshFooter(new ClassicsFooter(AnswerActivity.this).setSpinnerStyle(SpinnerStyle.Scale));
        page_RefreshLayout.setEnableLoadMore(true);
        page_RefreshLayout.setEnableRefresh(true);
        page_RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                page++;
                // Load more clears only the outer list. GetDemandInfoZIBeanList is kept, so the
                // new page's rows are appended after the earlier ones, and the adapter notified on
                // success shows the whole accumulated list.
                GetDemandInfoBeanList = new ArrayList<>();
                GetDemandInfoList();
            }
        });
        page_RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh replaces both lists, so the success handler sees page 1 and builds a new
                // adapter over the new row list.
                page =1;
                GetDemandInfoBeanList = new ArrayList<>();
                GetDemandInfoZIBeanList = new ArrayList<>();
                GetDemandInfoList();
            }
        });
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // userStatus selects the bottom button: 1 shows it labelled "继续追问", 2 shows it labelled
        // "写回答", and 3 hides it. Any other value leaves its visibility and text as they were.
        if (GetDemandInfoBeanList.get(0).getData().getUserStatus() == 1) {
            rl_huida.setVisibility(View.VISIBLE);
            tv_huida.setText("继续追问");
            rl_huida.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both branches pass the demand id and the current status as strings, so the
                    // reply screen gets the same status that picked the label.
                    Intent intent = new Intent(AnswerActivity.this, AnswerQuestionsActivity.class);
                    intent.putExtra("id", String.valueOf(xuqiuid));
                    intent.putExtra("stats", String.valueOf(GetDemandInfoBeanList.get(0).getData().getUserStatus()));
                    startActivity(intent);
                }
            });
        } else if (GetDemandInfoBeanList.get(0).getData().getUserStatus() == 2) {
            rl_huida.setVisibility(View.VISIBLE);
            tv_huida.setText("写回答");
            rl_huida.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AnswerActivity.this, AnswerQuestionsActivity.class);
                    intent.putExtra("id", String.valueOf(xuqiuid));
                    intent.putExtra("stats", String.valueOf(GetDemandInfoBeanList.get(0).getData().getUserStatus()));
                    startActivity(intent);
                }
            });
        } else if (GetDemandInfoBeanList.get(0).getData().getUserStatus() == 3) {
            rl_huida.setVisibility(View.GONE);
        }

    }

    /**
     * Looks up every view used by the callbacks and shows the loading overlay until the first
     * response, success or error, hides it.
     */
    private void setView() {
        fanhui=findViewById(R.id.fanhui);
        page_RefreshLayout=findViewById(R.id.page_RefreshLayout);
        recycle_huida=findViewById(R.id.recycle_huida);
        rl_huida=findViewById(R.id.rl_huida);
        tv_huida=findViewById(R.id.tv_huida);
        loading_rl=findViewById(R.id.loading_rl);
        avi=findViewById(R.id.avi);
        loading_rl.setVisibility(View.VISIBLE);
        avi.show();
    }

    /**
     * Binds one row per ListBean in the list it was given; it keeps that list object as its data.
     */
    private class Answer_Adpter extends RecyclerView.Adapter<Answer_Adpter.ViewHolder> {
        private ArrayList<GetDemandInfoBean.DataBean.ListBean> getDemandInfoZIBeanList1;
        private Tupian_Adapter tupianadapter;

        public Answer_Adpter(ArrayList<GetDemandInfoBean.DataBean.ListBean> getDemandInfoZIBeanList) {
            getDemandInfoZIBeanList1 = getDemandInfoZIBeanList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_huidalist,parent,false);
            ViewHolder holder=new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // A row with no pictures hides its picture strip. Otherwise the strip gets a
            // horizontal manager that refuses horizontal scrolling, so the pictures stay in place
            // inside the vertical list.
            if (getDemandInfoZIBeanList1.get(position).getPics().size() == 0) {
                holder.recycle_tupian.setVisibility(View.GONE);
            } else {
                holder.recycle_tupian.setVisibility(View.VISIBLE);
                LinearLayoutManager layoutManager2 = new LinearLayoutManager(AnswerActivity.this, LinearLayoutManager.HORIZONTAL, false) {
                    @Override
                    public boolean canScrollHorizontally() {
                        return false;
                    }
                };
                holder.recycle_tupian.setLayoutManager(layoutManager2);
                // A new picture adapter is built on every bind, so a recycled row always shows the
                // pictures of its current position; the field only holds the last one built.
                tupianadapter = new Tupian_Adapter(position, getDemandInfoZIBeanList1.get(position).getPics());
                holder.recycle_tupian.setAdapter(tupianadapter);
            }
            holder.tv_xiangqing_nickname.setText(String.valueOf(getDemandInfoZIBeanList1.get(position).getNickName()));
            holder.tv_context.setText(String.valueOf(getDemandInfoZIBeanList1.get(position).getContent()));
            holder.tv_huida_date.setText(String.valueOf(getDemandInfoZIBeanList1.get(position).getTime()));
            // Type 1 marks a question and type 2 an answer; with any other type the label keeps
            // whatever text the recycled view had.
            if (getDemandInfoZIBeanList1.get(position).getType() == 1) {
                holder.item_da_zhuangtai.setText("问：");
            } else if (getDemandInfoZIBeanList1.get(position).getType() == 2) {
                holder.item_da_zhuangtai.setText("答：");
            }
            // A null head falls back to the bundled avatar; both branches crop to a circle and
            // skip the Glide load once the activity is finishing or destroyed.
            if (getDemandInfoZIBeanList1.get(position).getHead()==null){
                if (!isDestroy(AnswerActivity.this)){
                    Glide.with(AnswerActivity.this).load(R.drawable.my_txiang).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.iv_huida_head);
                }
            }else {
                if (!isDestroy(AnswerActivity.this)){
                    Glide.with(AnswerActivity.this).load(String.valueOf(getDemandInfoZIBeanList1.get(position).getHead())).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.iv_huida_head);
                }
            }

        }

        @Override
        public int getItemCount() {
            return getDemandInfoZIBeanList1.size();
        }

         class ViewHolder extends RecyclerView.ViewHolder {
             private final ImageView iv_huida_head;
             private final TextView tv_xiangqing_nickname;
             private final TextView item_da_zhuangtai;
             private final TextView tv_context;
             private final RecyclerView recycle_tupian;
             private final TextView tv_huida_date;

             public ViewHolder(@NonNull View itemView) {
                super(itemView);
                iv_huida_head=itemView.findViewById(R.id.iv_huida_head);
                tv_xiangqing_nickname=itemView.findViewById(R.id.tv_xiangqing_nickname);
                item_da_zhuangtai=itemView.findViewById(R.id.item_da_zhuangtai);
                tv_context=itemView.findViewById(R.id.tv_context);
                recycle_tupian=itemView.findViewById(R.id.recycle_tupian);
                tv_huida_date=itemView.findViewById(R.id.tv_huida_date);
            }
        }
    }

    /**
     * Shows the pictures of one row as equal square tiles; a tapped tile opens the full-screen
     * previewer.
     */
    private class Tupian_Adapter extends RecyclerView.Adapter<Tupian_Adapter.ViewHolder> {

        private final int pos;
        private List<String> pics1;

        public Tupian_Adapter(int position, List<String> pics) {
            pos=position;
            pics1=pics;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xq_tp,parent,false);
            ViewHolder holder=new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder,final int position) {
            holder.rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        // The preview gets a list holding only the tapped picture, so the index is
                        // 0 and the number indicator shows a single image.
                        List<UserViewInfo> stringList = new ArrayList<>();
                        stringList.add(new UserViewInfo(pics1.get(position )));
                        GPreviewBuilder.from(AnswerActivity.this).setData(stringList).setCurrentIndex(0).setSingleFling(true).setDrag(true).setType(GPreviewBuilder.IndicatorType.Number).start();

                }
            });
            // Each tile side is (screen width − 65) / 3 pixels, with integer division; on a
            // 1080-pixel-wide screen that is 1015 / 3 = 338. Both the outer and inner layouts get
            // this size, so three tiles fit across the row.
            WindowManager wm1 = AnswerActivity.this.getWindowManager();
            int width1 = wm1.getDefaultDisplay().getWidth();
            ViewGroup.LayoutParams layoutParams = holder.rl_item.getLayoutParams();
            layoutParams.width = (width1 - 65) / 3;
            layoutParams.height = (width1 - 65) / 3;
            holder.rl_item.setLayoutParams(layoutParams);
            ViewGroup.LayoutParams layoutParams1 = holder.rl_image_item.getLayoutParams();
            layoutParams1.width = (width1 - 65) / 3;
            layoutParams1.height = (width1 - 65) / 3;
            holder.rl_image_item.setLayoutParams(layoutParams1);
            // fit() makes Picasso scale the image to the tile's measured size.
            Picasso.with(AnswerActivity.this).load(String.valueOf(pics1.get(position))).fit().into(holder.item_iv_pl_showing);
        }

        @Override
        public int getItemCount() {
            return pics1.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private final ImageView item_iv_pl_showing;
            private final RelativeLayout rl_item;
            private final RelativeLayout rl_image_item;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                item_iv_pl_showing=itemView.findViewById(R.id.item_iv_pl_showing);
                rl_item=itemView.findViewById(R.id.rl_item);
                rl_image_item=itemView.findViewById(R.id.rl_image_item);
            }
        }
    }

    /**
     * Returns true when there is no activity, it is finishing, or on API 17 and above it is
     * already destroyed; callers use it to skip image loads that would start after the screen is
     * closed.
     */
    public static boolean isDestroy(Activity mActivity) {
        if (mActivity == null || mActivity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed())) {
            return true;
        } else {
            return false;
        }
    }
}
