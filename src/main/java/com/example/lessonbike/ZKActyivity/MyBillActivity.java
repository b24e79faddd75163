/*
 * Shows the signed-in user's money record as a paged list with pull-to-refresh and load-more.
 * onCreate reads the user id and token from the logInfo preferences, binds the views, wires the
 * refresh layout and fetches the first page. Each successful response is parsed and its items are
 * appended to GetMoneyRecordZIBeanList, which the adapter reads to draw rows. The page counter is
 * shared by the request and the listeners: load-more raises it before fetching, refresh resets it
 * to 1 and swaps in empty lists, and a failed request steps it back. A 403 reply opens
 * LoginActivity and blanks the stored credentials.
 */
package com.example.lessonbike.ZKActyivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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

import com.example.lessonbike.R;
import com.example.lessonbike.ServerApi;
import com.example.lessonbike.Tool.ActivityCollector;
import com.example.lessonbike.ZKBean.GetMoneyRecordBean;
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

public class MyBillActivity extends AppCompatActivity {

    /**
     * One-based page number sent as the offset parameter next to a fixed limit of 10. It starts at
     * 1, is reset to 1 on refresh, is raised on load-more and is lowered on failure while above 1.
     */
    private int page =1;
    private String id;
    private String token;
    private SmartRefreshLayout page_RefreshLayout;
    private RecyclerView recycle_zhangdan;
    private Zhangdan_Adpter zhangdanadpter;
    /**
     * Holds parsed responses, but only index 0 is ever read. Load-more and refresh replace it with
     * an empty list before each request, so index 0 is always the page just fetched.
     */
    private ArrayList<GetMoneyRecordBean> GetMoneyRecordBeanList=new ArrayList<>();
    /**
     * Rows shown by the adapter. Each successful page is appended here, and the list is replaced
     * by an empty one only on refresh.
     */
    private ArrayList<GetMoneyRecordBean.DataBean.ListBean> GetMoneyRecordZIBeanList=new ArrayList<>();
    private ImageView fanhui;
    private LinearLayout gwc_null;
    private RelativeLayout loading_rl;
    private AVLoadingIndicatorView avi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bill);
        ActivityCollector.addActivity(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
        id = sp.getString("id", "");
        // An empty stored id is sent as "0", so the userId parameter is never blank.
        if(id.equals("")){
            id="0";
        }
        token = sp.getString("token", "");
        // setView must run before initView and the request, because both use the view fields it
        // assigns.
        setView();
        initView();
        GetMoneyRecord();
    }

    private void GetMoneyRecord() {
        OkHttpUtils.post()
                .url(ServerApi.moneyRecord)
                .addHeader("token",token)
                .addParams("userId",id)
                .addParams("offset",String.valueOf(page))
                .addParams("limit",String.valueOf(10))
                .build()
                .execute(new StringCallback() {
                    // These are fields of this callback instance, so every request starts with
                    // code null and message set to the network error text.
                    private String code;
                    private String message = getString(R.string.network_error);

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        page_RefreshLayout.finishRefresh();
                        page_RefreshLayout.finishLoadMore();
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        // Undoes the increment made by load-more so the next attempt asks for the
                        // same page. Page 1 is never lowered to 0.
                        if (page > 1) {
                            page--;
                        }
                        Toast.makeText(MyBillActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {


                        // Both spinners are stopped because the callback cannot tell whether
                        // refresh or load-more started the request.
                        page_RefreshLayout.finishRefresh();
                        page_RefreshLayout.finishLoadMore();

                        // If the body is not JSON or lacks statusCode, code stays null and message
                        // keeps the network error text. The final else branch then shows that
                        // text.
                        try {
                            code = new JSONObject(response).getString("statusCode");
                            message = new JSONObject(response).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        loading_rl.setVisibility(View.GONE);
                        avi.hide();

                        if("200".equals(code)){
                            // ArrayList.toString on a single element gives "[" + body + "]". This
                            // forms a one-element JSON array that Gson parses into a list of
                            // GetMoneyRecordBean.
                            ArrayList listgoods = new ArrayList();
                            listgoods.add(response);
                            Gson gson = new Gson();
                            ArrayList<GetMoneyRecordBean> outline =gson.fromJson(String.valueOf(listgoods),new TypeToken<ArrayList<GetMoneyRecordBean>>(){}.getType());
                            for (int i = 0; i < outline.size(); i++) {
                                GetMoneyRecordBean getMoneyRecordBean = outline.get(i);
                                // Stores a copy built from the parsed bean's status code, message
                                // and data.
                                GetMoneyRecordBeanList.add(new GetMoneyRecordBean(getMoneyRecordBean.getStatusCode(),getMoneyRecordBean.getMessage(),getMoneyRecordBean.getData()));
                            }

                            // Reads only the first stored bean, which is the current page for the
                            // reason given at the field. Each item is copied and appended, so page
                            // 2's ten rows follow page 1's ten.
                            for (int i = 0; i < GetMoneyRecordBeanList.get(0).getData().getList().size(); i++) {
                                    GetMoneyRecordZIBeanList.add(new GetMoneyRecordBean.DataBean.ListBean(GetMoneyRecordBeanList.get(0).getData().getList().get(i).getNum(),GetMoneyRecordBeanList.get(0).getData().getList().get(i).getTime(),GetMoneyRecordBeanList.get(0).getData().getList().get(i).getContent(),GetMoneyRecordBeanList.get(0).getData().getList().get(i).getStatus()));
                            }


                            /**
                             * 适配器
                             */
                            if (recycle_zhangdan.getAdapter() == null) {
                                LinearLayoutManager layoutManager2=new LinearLayoutManager(MyBillActivity.this);
                                layoutManager2.setOrientation(RecyclerView.VERTICAL);
                                recycle_zhangdan.setLayoutManager(layoutManager2);
                                // The adapter is set on the first successful response only. It reads
                                // the GetMoneyRecordZIBeanList field directly, so it also sees a list
                                // that was reassigned on refresh.
                                zhangdanadpter = new Zhangdan_Adpter();
                                recycle_zhangdan.setAdapter(zhangdanadpter);
                            } else {
                                recycle_zhangdan.getAdapter().notifyDataSetChanged();
                            }

                            // When the accumulated list is empty, the empty-state layout replaces
                            // the list. This can only happen on the first page or after a refresh.
                            if(GetMoneyRecordZIBeanList.size()==0){
                                gwc_null.setVisibility(View.VISIBLE);
                                recycle_zhangdan.setVisibility(View.GONE);
                            }else{
                                gwc_null.setVisibility(View.GONE);
                                recycle_zhangdan.setVisibility(View.VISIBLE);
                            }

                            // This runs in onCreate and again after every successful response.
                            initView();
                        }else if("403".equals(code)){
                            // The login screen is started without finishing this activity. The
                            // stored id and token are then blanked with a synchronous commit.
                            Intent it = new Intent(MyBillActivity.this, LoginActivity.class);
                            startActivity(it);
                            SharedPreferences sharedPreferences = getSharedPreferences("logInfo", MODE_PRIVATE); // 存入数据
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("id","");
                            editor.putString("token","");
                            editor.commit(); // 提交修改
                        }else{
                            // Any other status code shows the server's message, or the network
                            // error text if parsing failed.
                            Toast.makeText(MyBillActivity.this, message, Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }

    private void initView() {

        // Each call installs a new header, footer and pair of listeners, replacing the ones set by
        // the previous call.
        page_RefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        page_RefreshLayout.setRefreshFooter(new ClassicsFooter(this).setSpinnerStyle(SpinnerStyle.Scale));
        page_RefreshLayout.setEnableLoadMore(true);
        page_RefreshLayout.setEnableRefresh(true);
        page_RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Moves to the next page and empties the page holder so the response lands at
                // index 0. Existing rows are kept so the new ones append.
                page=page+1;
                GetMoneyRecordBeanList = new ArrayList<>();
                GetMoneyRecord();
            }
        });
        page_RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page=1;
                // New empty lists are assigned instead of clearing the old ones. The adapter reads
                // the field, so it sees the new list, but the old rows stay on screen until the
                // response calls notifyDataSetChanged.
                GetMoneyRecordZIBeanList = new ArrayList<>();
                GetMoneyRecordBeanList = new ArrayList<>();
                GetMoneyRecord();
            }
        });

        /**
         * 返回
         */
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and returns to the previous one.
                finish();
            }
        });
    }

    private void setView() {
        /**
         * 控件初始化
         */
        gwc_null = findViewById(R.id.gwc_null);
        fanhui = findViewById(R.id.fanhui);
        page_RefreshLayout = findViewById(R.id.page_RefreshLayout);
        recycle_zhangdan = findViewById(R.id.recycle_zhangdan);

        loading_rl = findViewById(R.id.loading_rl);
        avi = findViewById(R.id.avi);

        // The loading overlay stays visible until the first response is handled or the request fails.
        loading_rl.setVisibility(View.VISIBLE);
        avi.show();

    }

    private class Zhangdan_Adpter extends RecyclerView.Adapter<Zhangdan_Adpter.ViewHolder>{


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates one row without attaching it, because the RecyclerView attaches it itself.
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myzhangdan,parent,false);
            ViewHolder holder=new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Content and time go through String.valueOf, so a null value shows as the text "null"
            // instead of throwing.
            holder.item_tv_mayzhangdan_type.setText(String.valueOf(GetMoneyRecordZIBeanList.get(position).getContent()));
            holder.item_tv_myzhangdan_date.setText(String.valueOf(GetMoneyRecordZIBeanList.get(position).getTime()));

            // Status 1 is shown in red with a plus sign and status -1 in black with a minus sign.
            // For any other status, this method does not set the amount view's text or colour.
            if(GetMoneyRecordZIBeanList.get(position).getStatus()==1){
                holder.item_tv_myzhangdan_jinbi.setTextColor(Color.parseColor("#DE171D"));
                holder.item_tv_myzhangdan_jinbi.setText("+￥"+GetMoneyRecordZIBeanList.get(position).getNum());
            }else if(GetMoneyRecordZIBeanList.get(position).getStatus()==-1){
                holder.item_tv_myzhangdan_jinbi.setTextColor(Color.parseColor("#000000"));
                holder.item_tv_myzhangdan_jinbi.setText("-￥"+GetMoneyRecordZIBeanList.get(position).getNum());
            }

        }

        @Override
        public int getItemCount() {
            // Reads the field on every call, so the count follows the list after refresh replaces
            // it.
            return GetMoneyRecordZIBeanList.size();
        }


        /**
         * Caches the three text views of a row so binding does not repeat findViewById.
         */
        class ViewHolder extends RecyclerView.ViewHolder{

            private final TextView item_tv_mayzhangdan_type;
            private final TextView item_tv_myzhangdan_date;
            private final TextView item_tv_myzhangdan_jinbi;

            public ViewHolder(View itemView) {
                super(itemView);
                item_tv_mayzhangdan_type=itemView.findViewById(R.id.item_tv_mayzhangdan_type);
                item_tv_myzhangdan_date=itemView.findViewById(R.id.item_tv_myzhangdan_date);
                item_tv_myzhangdan_jinbi=itemView.findViewById(R.id.item_tv_myzhangdan_jinbi);
            }
        }

    }
}
