/*
 * Shows the people registered for one lecture, identified by the launching intent's id extra, as a
 * paged list where a row opens that person's profile, enlarges their avatar or dials their number.
 * Every start, pull-to-refresh and load-more goes through lectureJoin, which posts the stored user
 * id, token, lecture id and page with a page size of 10. On a 200 status the reply's rows are
 * appended to the list the inner adapter reads, and a new layout manager and adapter are set. A
 * 403 opens the login screen and clears the stored id and token. The page counter and the two
 * lists are fields shared by the lifecycle callbacks, the refresh listeners, the network callback
 * and the adapter, so each first-page request is preceded by resetting them.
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

/**
 * 主讲人报名人
 */
public class LectureRegistrationActivity extends AppCompatActivity {

    /**
     * Login token read from the logInfo preferences and sent as the token header on each request;
     * onStart reads it again.
     */
    private String token;
    /**
     * User id from the same preferences; onStart turns an empty value into "0" before it is posted
     * as userId.
     */
    private String id;
    private ImageView iv_fanhui;
    private RelativeLayout loading_rl;
    private AVLoadingIndicatorView avi;
    private LinearLayout gwc_null;
    /**
     * Lecture id from the intent's id extra, posted as the id parameter; if the extra is absent it
     * stays null and String.valueOf sends the text null.
     */
    private String xqid;
    private SmartRefreshLayout page_RefreshLayout;
    private RecyclerView page_RecyclerView;
    /**
     * 1-based page number posted as offset; load-more raises it, and a failed request lowers it
     * again unless it is already 1.
     */
    private int page=1;
    /**
     * Parsed response wrappers; all three callers of lectureJoin replace this list first, so index
     * 0 normally holds the newest reply.
     */
    private ArrayList<projectJoinBean> getvipListBeanList=new ArrayList<projectJoinBean>();
    /**
     * Rows shown by list_Adapter, which reads this field directly; it grows across load-more pages
     * and is emptied only in onStart and on refresh.
     */
    private ArrayList<projectJoinBean.DataBean.ListBean> getvipListBeanList1=new ArrayList<projectJoinBean.DataBean.ListBean>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lecture_registration);
        // Registers TestImageLoader as the loader the preview library uses when an avatar preview
        // is opened from a row.
        ZoomMediaLoader.getInstance().init(new TestImageLoader());
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which gives dark status-bar icons, exists only from API
        // 23, hence the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
        id = sp.getString("id", "");
        token = sp.getString("token", "");
        Intent intent=getIntent();
        xqid=intent.getStringExtra("id");
        setView();


    }
    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
        id = sp.getString("id", "");
        // An empty id means nothing is stored from a login; it becomes "0" so the userId parameter
        // still carries a value.
        if(id.equals("")){
            id="0";
        }
        token = sp.getString("token", "");
        page=1;
        // Starting over from page 1 on every start, for example after coming back from a profile,
        // keeps the reply from being appended after rows already shown.
        getvipListBeanList=new ArrayList<>();
        getvipListBeanList1=new ArrayList<>();
        // The adapter reads getvipListBeanList1 itself, so notifying it now shows the new empty
        // list until the reply arrives; on the first start no adapter is set yet.
        if (page_RecyclerView.getAdapter() != null) {
            page_RecyclerView.getAdapter().notifyDataSetChanged();
        }
        // The first load happens here rather than in onCreate, because onStart always follows
        // onCreate.
        lectureJoin();
    }
    /**
     * Finds the views, shows the loading overlay until lectureJoin's callback hides it, and wires
     * the refresh, load-more and back handlers.
     */
    private void setView() {
        loading_rl=findViewById(R.id.loading_rl);
        avi=findViewById(R.id.avi);
        loading_rl.setVisibility(View.VISIBLE);
        avi.show();
        gwc_null=findViewById(R.id.gwc_null);
        page_RefreshLayout=findViewById(R.id.page_RefreshLayout);
        page_RecyclerView= findViewById(R.id.rv_qiandao);
        //刷新
        page_RefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        // Both pull-down refresh and pull-up load-more are enabled; their spinners stop only when
        // lectureJoin's callback calls finishRefresh and finishLoadMore, which it does on success
        // and on error.
        page_RefreshLayout.setRefreshFooter(new ClassicsFooter(this).setSpinnerStyle(SpinnerStyle.Scale));
        page_RefreshLayout.setEnableLoadMore(true);
        page_RefreshLayout.setEnableRefresh(true);
        page_RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Same reset as onStart, so the reply replaces the rows instead of adding to them.
                page = 1;
                getvipListBeanList=new ArrayList<>();
                getvipListBeanList1=new ArrayList<>();
                if (page_RecyclerView.getAdapter() != null) {
                    page_RecyclerView.getAdapter().notifyDataSetChanged();
                }
                lectureJoin();
            }
        });
        //加载
        page_RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // For example, with page 1 shown this requests offset 2; if that request fails,
                // onError sets page back to 1 so the next pull asks for page 2 again.
                page++;
                // Only the parsed list is replaced here, so the rows copied from the next response
                // are appended after the rows already shown.
                getvipListBeanList=new ArrayList<>();
                lectureJoin();
            }
        });
        iv_fanhui=findViewById(R.id.iv_fanhui);
        iv_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Posts one page request with userId, the token header, the lecture id, offset equal to the
     * current page and limit 10; the callback below stops the spinners and hides the overlay
     * whatever the outcome.
     */
    private void  lectureJoin(){
        OkHttpUtils
                .post()
                .url(ServerApi.lectureJoin)
                .addParams("userId",String.valueOf(id))
                .addHeader("token",String.valueOf(token))
                .addParams("id",String.valueOf(xqid))
                .addParams("offset",String.valueOf(page))
                .addParams("limit",String.valueOf(10))
                .build()
                .execute(new StringCallback()
                {
                    // Filled from the reply's statusCode; stays null when the reply cannot be
                    // parsed as JSON.
                    private String code;
                    // Default text for the last branch, kept when the server's message cannot be
                    // read.
                    private String message = getString(R.string.network_error);
                    private list_Adapter adaptertuijian2;

                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        page_RefreshLayout.finishRefresh();
                        page_RefreshLayout.finishLoadMore();
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        // Undoes the load-more increment so the failed page is asked for again;
                        // page 1 is never lowered.
                        if (page > 1) {
                            page--;
                        }
                        Toast.makeText(LectureRegistrationActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();

                    }
                    @Override
                    public void onResponse(String response, int id)
                    {
                        page_RefreshLayout.finishRefresh();
                        page_RefreshLayout.finishLoadMore();
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        try {
                            // The reply is parsed once per field; if statusCode is missing the
                            // exception also skips reading message.
                            code =new JSONObject(response).getString("statusCode");
                            message =new JSONObject(response).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // If statusCode cannot be read, code stays null and the response falls
                        // through to the last branch, where message keeps its network_error default.
                        if("200".equals(code)){
                            // Gson receives the list's string form, which wraps the reply in
                            // brackets: a reply {"statusCode":"200",...} becomes
                            // [{"statusCode":"200",...}], a one-element array, so outline holds
                            // one bean.
                            ArrayList listgoods=new ArrayList();
                            listgoods.add(response);
                            Gson gson = new Gson();
                            ArrayList<projectJoinBean> outline = gson.fromJson(String.valueOf(listgoods), new TypeToken<ArrayList<projectJoinBean>>() {}.getType());
                            for (int i=0;i<outline.size();i++){
                                projectJoinBean bean=outline.get(i);
                                getvipListBeanList.add(new projectJoinBean(bean.getStatusCode(),bean.getMessage(),bean.getData()));
                            }
                            // Rows are copied from index 0, which is the first response added
                            // since getvipListBeanList was last replaced (refresh and load-more
                            // replace it).
                            for (int i=0;i<getvipListBeanList.get(0).getData().getList().size();i++){
                                getvipListBeanList1.add(new projectJoinBean.DataBean.ListBean(getvipListBeanList.get(0).getData().getList().get(i).getUserId(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getNickName(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getHead(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getIntroduction(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getVerifiedStatus(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getTel(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getQq(),
                                        getvipListBeanList.get(0).getData().getList().get(i).getEmail()
                                ));
                            }
                            // A single-column grid whose canScrollVertically returns false, so the
                            // RecyclerView does not scroll its own rows.
                            GridLayoutManager layoutManager2 =new GridLayoutManager(LectureRegistrationActivity.this,1)
                            {
                                @Override
                                public boolean canScrollVertically() {//禁止滑动
                                    return false;
                                }
                            };
                            layoutManager2.setOrientation(RecyclerView.VERTICAL);
                            page_RecyclerView.setLayoutManager(layoutManager2);
                            // A new adapter is set on each successful reply instead of notifying
                            // the old one; it binds the whole of getvipListBeanList1.
                            adaptertuijian2 =new list_Adapter();
                            page_RecyclerView.setAdapter(adaptertuijian2);
                            // The empty view depends on all accumulated rows, so a load-more page
                            // with no rows keeps the earlier rows visible.
                            if(getvipListBeanList1.size()==0){
                                gwc_null.setVisibility(View.VISIBLE);
                                page_RecyclerView.setVisibility(View.GONE);
                            }else{
                                gwc_null.setVisibility(View.GONE);
                                page_RecyclerView.setVisibility(View.VISIBLE);
                            }
                        }else if("403".equals(code)){
                            // Opens the login screen and blanks the stored id and token; commit
                            // writes them synchronously, and the next onStart then sends userId
                            // "0".
                            Intent  it=new Intent(LectureRegistrationActivity.this, LoginActivity.class);
                            startActivity(it);
                            //表内数据清空
                            SharedPreferences.Editor  editor= getSharedPreferences("logInfo", MODE_PRIVATE).edit();
                            editor.putString("id", "");
                            editor.putString("token", "");
                            editor.commit();
                        }else{
                            // Any other status, or one that could not be read, shows the server
                            // message or the network_error default.
                            Toast.makeText(LectureRegistrationActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
    /**
     * Binds one item_baoming row per entry of getvipListBeanList1; getItemCount reads the same
     * field, so replacing that field and notifying changes what is shown.
     */
    private  class list_Adapter extends RecyclerView.Adapter<list_Adapter.ViewHolder>{
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_baoming, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // Tapping the row opens the person's profile, passing the user id as a string under
            // the userid extra; position is the index captured at bind time.
            holder.ll_item_sy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(LectureRegistrationActivity.this, UserDataActivity.class);
                    intent.putExtra("userid", String.valueOf(getvipListBeanList1.get(position).getUserId()));
                    startActivity(intent);
                }
            });
            holder.iv_touxiang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preview gets a one-element list holding only this avatar, opened at
                    // index 0 with a number indicator.
                    List<UserViewInfo> stringList = new ArrayList<>();
                    stringList.add(new UserViewInfo(getvipListBeanList1.get(position).getHead()));
                    GPreviewBuilder.from(LectureRegistrationActivity.this)
                            .setData(stringList)
                            .setCurrentIndex(0)
                            .setSingleFling(true)
                            .setDrag(true)
                            .setType(GPreviewBuilder.IndicatorType.Number)
                            .start();
                }
            });
            holder.ll_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callPhone(getvipListBeanList1.get(position).getTel());

                }
            });
            // Only a verifiedStatus of exactly 1 shows the verified badge; each branch sets
            // visibility because a recycled row may still show the previous row's state.
            if(getvipListBeanList1.get(position).getVerifiedStatus()==1){
                holder.iv_renzheng.setVisibility(View.VISIBLE);
            }else{
                holder.iv_renzheng.setVisibility(View.GONE);
            }
            // A null head loads the bundled my_txiang image, otherwise the URL; both are cropped
            // to a circle and skipped when isDestroy reports the activity finishing or destroyed,
            // since Glide.with rejects a destroyed activity.
            if(getvipListBeanList1.get(position).getHead()==null){
                if(!LectureRegistrationActivity.isDestroy(LectureRegistrationActivity.this)) {
                    Glide.with(LectureRegistrationActivity.this).load(R.drawable.my_txiang).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.iv_touxiang);
                }
            }else{
                if(!LectureRegistrationActivity.isDestroy(LectureRegistrationActivity.this)) {
                    Glide.with(LectureRegistrationActivity.this).load(String.valueOf(getvipListBeanList1.get(position).getHead())).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.iv_touxiang);
                }
            }
            holder.tv_name.setText(String.valueOf(getvipListBeanList1.get(position).getNickName()));
            holder.tv_name.setText(String.valueOf(getvipListBeanList1.get(position).getNickName()));
            // Introduction, QQ and email lines are hidden when the value is null or empty; the
            // phone line below is hidden only when it is null.
            if(getvipListBeanList1.get(position).getIntroduction()==null || getvipListBeanList1.get(position).getIntroduction().equals("")){
                holder.tv_jianjei.setVisibility(View.GONE);
            }else{
                holder.tv_jianjei.setVisibility(View.VISIBLE);
                holder.tv_jianjei.setText(String.valueOf("简介："+getvipListBeanList1.get(position).getIntroduction()));
            }
            if(getvipListBeanList1.get(position).getTel()==null){
                holder.tv_phone.setVisibility(View.GONE);
            }else{
                holder.tv_phone.setVisibility(View.VISIBLE);
                holder.tv_phone.setText(String.valueOf("联系电话："+getvipListBeanList1.get(position).getTel()));
            }
            if(getvipListBeanList1.get(position).getQq()==null || getvipListBeanList1.get(position).getQq().equals("")){
                holder.tv_qq.setVisibility(View.GONE);
            }else{
                holder.tv_qq.setVisibility(View.VISIBLE);
                holder.tv_qq.setText(String.valueOf("qq："+getvipListBeanList1.get(position).getQq()));
            }
            if(getvipListBeanList1.get(position).getEmail()==null || getvipListBeanList1.get(position).getEmail().equals("")){
                holder.tv_emali.setVisibility(View.GONE);
            }else{
                holder.tv_emali.setVisibility(View.VISIBLE);
                holder.tv_emali.setText(String.valueOf("email："+getvipListBeanList1.get(position).getEmail()));
            }
        }
        @Override
        public int getItemCount() {
            return getvipListBeanList1.size();
        }
        /**
         * Looks up each row's views once when the holder is created, so binding does not search
         * the view tree again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            private final LinearLayout ll_item_sy;
            private final LinearLayout ll_phone;
            private final LinearLayout ll_baoming;
            private final ImageView iv_touxiang;
            private final ImageView iv_renzheng;
            private final ImageView iv_phone;
            private final TextView tv_name;
            private final TextView tv_jianjei;
            private final TextView tv_phone;
            private final TextView tv_qq;
            private final TextView tv_emali;

            public ViewHolder(View itemView) {
                super(itemView);
                ll_item_sy=itemView.findViewById(R.id.ll_item_sy);
                ll_phone=itemView.findViewById(R.id.ll_phone);
                ll_baoming=itemView.findViewById(R.id.ll_baoming);
                iv_touxiang=itemView.findViewById(R.id.iv_touxiang);
                iv_renzheng=itemView.findViewById(R.id.iv_renzheng);
                iv_phone=itemView.findViewById(R.id.iv_phone);
                tv_name=itemView.findViewById(R.id.tv_name);
                tv_jianjei=itemView.findViewById(R.id.tv_jianjei);
                tv_phone=itemView.findViewById(R.id.tv_phone);
                tv_qq=itemView.findViewById(R.id.tv_qq);
                tv_emali=itemView.findViewById(R.id.tv_emali);
            }
        }
    }
    /**
     * 调用拨号功能
     * @param phone 电话号码
     */
    public void callPhone(String phone){
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user; for example 123 becomes the URI tel:123.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        startActivity(intent);
    }
    /**
     * Tells whether the activity can no longer take UI work: true for null, for an activity that
     * is finishing, or from API 17 up for one already destroyed.
     */
    public static boolean isDestroy(Activity mActivity) {

        // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older versions rely on
        // isFinishing alone.
        if (mActivity == null || mActivity.isFinishing() ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed())) {

            return true;

        } else {

            return false;

        }
    }
}
