/*
 * Shows a paged list of message rows that can be pulled to refresh, extended by load-more, swiped
 * away or tapped to open a related screen. The user id and token come from the logInfo preferences
 * and go with every request. onStart, pull-to-refresh and load-more all end in mesgetList, which
 * fetches ten rows for the current page and appends them to getListBeanList1, the list the adapter
 * reads. A reset must set page back to 1 and swap in empty lists before mesgetList runs, or rows
 * from earlier pages stay. A swipe calls delete and drops the row locally; a tap calls read, then
 * starts an activity chosen by the row's type.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.lessonbike.Actviity.DiscussionDetailsActivity;
import com.example.lessonbike.Actviity.LectureRegistrationActivity;
import com.example.lessonbike.Actviity.RegistrationInformationActivity;
import com.example.lessonbike.Actviity.SystemMessageActivity;
import com.example.lessonbike.Bean.mesgetListBean;
import com.example.lessonbike.R;
import com.example.lessonbike.ServerApi;
import com.example.lessonbike.ZKActyivity.GuidanceNeedsDetailsActivity;
import com.example.lessonbike.ZKActyivity.LoginActivity;
import com.example.lessonbike.ZKActyivity.UserDataActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragmet extends Fragment {
    /**
     * Root view inflated once in onCreateView; onStart and the request callbacks take their
     * Context from it, so it must exist before onStart runs, which the fragment lifecycle ensures.
     */
    private View view_Message;
    /**
     * User id from logInfo; the field id is shadowed by parameters named id in delete, read and
     * the callbacks, which is why those use this.id.
     */
    private String id;
    private String token;

    /**
     * Parsed response envelopes; emptied before each request so that index 0 in onResponse is the
     * envelope just received.
     */
    private ArrayList<mesgetListBean> mesgetListBeanList = new ArrayList<>();
    /**
     * Every row loaded since the last reset, in page order. The adapter, the swipe listener and
     * the click handlers all index into this field, so replacing it changes what all of them see.
     */
    private ArrayList<mesgetListBean.DataBean.ListBean> getListBeanList1 = new ArrayList<>();

    /**
     * Null until the first 200 response, which is why notifyDataSetChanged is guarded; each later
     * 200 response replaces it with a new instance.
     */
    private list_Adapter adaptertuijian2;


    private SwipeMenuRecyclerView page_RecyclerView;  //侧滑删除列表
    private SmartRefreshLayout page_RefreshLayout;
    private LinearLayout gwc_null; // 空的布局

    /**
     * Page counter sent as offset: 1 after any reset, raised by load-more and lowered again if
     * that request fails.
     */
    private int page=1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view_Message = inflater.inflate(R.layout.activity_message_fragmet, container, false);
        // onStart reads these keys again, so these values are replaced before the first request is
        // sent.
        SharedPreferences sp = view_Message.getContext().getSharedPreferences("logInfo", Context.MODE_PRIVATE);
        id = sp.getString("id", "");
        token = sp.getString("token", "");
        setView();
        return view_Message;
    }


    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences sp = view_Message.getContext().getSharedPreferences("logInfo", Context.MODE_PRIVATE);
        id = sp.getString("id", "");
        // An empty id, such as after a 403 response clears it, is sent to the server as "0".
        if(id.equals("")){
            id = "0";
        }
        token = sp.getString("token", "");
        page = 1;
        // New lists rather than clear() drop all earlier rows; since the adapter reads the field,
        // notifyDataSetChanged shows an empty list until the reply arrives.
        mesgetListBeanList = new ArrayList<>();
        getListBeanList1 = new ArrayList<>();
        if (adaptertuijian2 != null) {
            adaptertuijian2.notifyDataSetChanged();
        }
        // onStart also runs when the user returns from a screen opened by a row tap, so the list,
        // including each row's status, is fetched again.
        mesgetList();
    }


    private void setView() {
        gwc_null = view_Message.findViewById(R.id.gwc_null);

        page_RefreshLayout = view_Message.findViewById(R.id.page_RefreshLayout);
        //侧滑删除
        page_RecyclerView = view_Message.findViewById(R.id.page_RecyclerView);
        // Both objects are field initializers, so they already exist when setView attaches them.
        page_RecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        page_RecyclerView.setSwipeMenuItemClickListener(mMenuItemClickListener);

        //设置刷新的原头
        ClassicsHeader classicsHeader = new ClassicsHeader(getContext());
        page_RefreshLayout.setRefreshHeader(classicsHeader);
        //设置是加载的原头  并设置加载的原头的类型
        page_RefreshLayout.setRefreshFooter(new ClassicsFooter(getContext()).setSpinnerStyle(SpinnerStyle.Scale));
        //设置是否能加载
        page_RefreshLayout.setEnableLoadMore(true);
        //设置是否能够刷新
        page_RefreshLayout.setEnableRefresh(true);
        //设置刷新接口
        page_RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Same reset as onStart: page 1, fresh lists, an emptied display, then one
                // request.
                page = 1;
                mesgetListBeanList = new ArrayList<>();
                getListBeanList1 = new ArrayList<>();
                if (adaptertuijian2 != null) {
                    adaptertuijian2.notifyDataSetChanged();
                }
                mesgetList();
            }
        });

        //设置加载接口
        page_RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more moves to the next page and clears only the parsed envelopes. The
                // response then appends the rows of that request to getListBeanList1.
                page++;
                mesgetListBeanList = new ArrayList<>();
                mesgetList();
            }
        });
    }



    /**
     * 侧滑删除
     */
    SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        // Every row gets the same right-hand menu holding one red item with white text, width 200
        // and as tall as the row; no left-hand menu is added.
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            //右侧最后的菜单
            SwipeMenuItem deleteItem = new SwipeMenuItem(getContext())
                    .setBackgroundColor(Color.parseColor("#F70909"))
                    .setText("删除")
                    .setTextColor(Color.parseColor("#FFFFFF"))
                    .setTextSize(13)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setWidth(200);
            //右侧菜单增加创建的菜单
            swipeRightMenu.addMenuItem(deleteItem);

        }
    };
    /**
     * RecyclerView的Item的Menu点击监听。
     */
    SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
        // The right-hand menu has exactly one item, so every menu click deletes the row at
        // adapterPosition.
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            // 先关闭菜单
            menuBridge.closeMenu();
            // 左侧还是右侧菜单：
            int direction = menuBridge.getDirection();
            // 菜单在RecyclerView的Item中的Position。
            int adapterPosition = menuBridge.getAdapterPosition();
            // 菜单按钮在菜单中的位置。
            int menuPosition = menuBridge.getPosition();
            // The id must be read before remove() shifts later rows down. The row is removed
            // locally at once, whatever delete's reply turns out to be.
            delete(getListBeanList1.get(adapterPosition).getId());  //侧滑删除
            getListBeanList1.remove(adapterPosition);
            // A full notifyDataSetChanged rebinds every row, which also refreshes the positions
            // captured by the click listeners in onBindViewHolder.
            adaptertuijian2.notifyDataSetChanged();
        }
    };

    /**
     * 我的消息的文章列表
     */
    private void mesgetList() {
        // offset carries the page counter, not a row count: after a reset and two load-mores the
        // request sends offset=3 and limit=10.
        OkHttpUtils
                .post()
                .url(ServerApi.mesgetList)
                .addHeader("token", token)
                .addParams("userId", String.valueOf(id))
                .addParams("offset", String.valueOf(page))
                .addParams("limit", String.valueOf(10))
                .build()
                .execute(new StringCallback() {
                    // A new callback is built for each call, so code starts null every time.
                    private String code;
                    private String message;
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        page_RefreshLayout.finishRefresh();
                        page_RefreshLayout.finishLoadMore();
                        // Undoes the load-more step so the next attempt asks for the same page;
                        // e.g. a failed page 3 leaves page at 2, and the next load-more requests 3
                        // again. A failed page 1 stays at 1.
                        if (page > 1) {
                            page--;
                        }
                        Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        page_RefreshLayout.finishRefresh();
                        page_RefreshLayout.finishLoadMore();
                        // If the body is not JSON or lacks statusCode, code stays null, neither
                        // branch below runs and the list is left unchanged.
                        try {
                            JSONObject jsonObject_code = new JSONObject(response);
                            code = jsonObject_code.getString("statusCode");
                            JSONObject jsonObject_message = new JSONObject(response);
                            message = jsonObject_message.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if("200".equals(code)){
                            // Wrapping the body in a one-element list makes String.valueOf produce
                            // "[" + body + "]", a JSON array Gson can read as
                            // ArrayList<mesgetListBean>, so outline holds exactly one element.
                            ArrayList<String> listgoods = new ArrayList<>();
                            listgoods.add(response);
                            Gson gson = new Gson();
                            ArrayList<mesgetListBean> outline = gson.fromJson(String.valueOf(listgoods), new TypeToken<ArrayList<mesgetListBean>>() {}.getType());
                            for(int i=0;i<outline.size();i++){
                                mesgetListBean bean =  outline.get(i);
                                mesgetListBeanList.add(new mesgetListBean(bean.getStatusCode(),
                                        bean.getMessage(),
                                        bean.getData() ));
                            }

                            //解析数据
                            for(int i = 0;i<mesgetListBeanList.get(0).getData().getList().size();i++){
                                // Only index 0 is read; mesgetListBeanList was emptied before this
                                // request, so that is the envelope just parsed. Rows are appended,
                                // so page 2's ten rows follow page 1's ten.
                                getListBeanList1.add(new mesgetListBean.DataBean.ListBean(mesgetListBeanList.get(0).getData().getList().get(i).getId(),
                                        mesgetListBeanList.get(0).getData().getList().get(i).getContent(),
                                        mesgetListBeanList.get(0).getData().getList().get(i).getMessageId(),
                                        mesgetListBeanList.get(0).getData().getList().get(i).getStatus(),
                                        mesgetListBeanList.get(0).getData().getList().get(i).getType(),
                                        mesgetListBeanList.get(0).getData().getList().get(i).getTime()));
                            }


                            // The check is on the accumulated list, so an empty later page keeps
                            // the rows already loaded visible.
                            if(getListBeanList1.size()==0){
                                gwc_null.setVisibility(View.VISIBLE);
                                page_RecyclerView.setVisibility(View.GONE);
                            }else{
                                gwc_null.setVisibility(View.GONE);
                                page_RecyclerView.setVisibility(View.VISIBLE);
                            }



                            // A one-column grid serves as a vertical list; returning false from
                            // canScrollVertically stops the RecyclerView from scrolling on its
                            // own.
                            GridLayoutManager layoutManager2 = new GridLayoutManager(view_Message.getContext(),1){ //解决滑动冲突
                                @Override
                                public boolean canScrollVertically() {
                                    return false;
                                }
                            };
                            layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
                            page_RecyclerView.setLayoutManager(layoutManager2);
                            // A new adapter is attached on every 200 response; it reads
                            // getListBeanList1 directly, so it covers all pages loaded so far.
                            adaptertuijian2 = new list_Adapter();
                            page_RecyclerView.setAdapter(adaptertuijian2);
                        }else if("403".equals(code)){
                            // Unlike delete and read, this branch only clears the stored
                            // credentials and writes type "403"; it does not open LoginActivity.
                            // The next onStart then sends id "0" with an empty token.
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences("logInfo", Context.MODE_PRIVATE).edit();
                            editor.putString("id", "");
                            editor.putString("token", "");
                            editor.putString("type", "403");
                            // commit writes synchronously, so the cleared values are stored before
                            // onResponse returns.
                            editor.commit();
                        }

                    }


                });
    }


    /***
     * 侧滑删除
     */
    private void delete(int id) {
        // The parameter id is the row id and shadows the field, hence this.id for userId.
        OkHttpUtils
                .post()
                .url(ServerApi.delete)
                .addHeader("token", token)
                .addParams("userId", String.valueOf(this.id))
                .addParams("id", String.valueOf(id))
                .build()
                .execute(new StringCallback() {
                    private String code;
                    // Default text for the else branch: if the body cannot be parsed, code stays
                    // null and message keeps this value, so the toast shows the network error
                    // text.
                    private String message = getContext().getString(R.string.network_error);
                    private list_Adapter adaptertuijian2;

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Ends any refresh or load-more animation still running, as mesgetList's
                        // callback does.
                        page_RefreshLayout.finishRefresh();
                        page_RefreshLayout.finishLoadMore();
                        Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        page_RefreshLayout.finishRefresh();
                        page_RefreshLayout.finishLoadMore();
                        try {
                            JSONObject jsonObject_code = new JSONObject(response);
                            code = jsonObject_code.getString("statusCode");
                            JSONObject jsonObject_message = new JSONObject(response);
                            message = jsonObject_message.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Success needs no local step, since the swipe listener already removed
                        // the row.
                        if("200".equals(code)){

                        }else if("403".equals(code)){
                            // On 403 the login screen is started and then id and token are
                            // cleared; the rows already shown stay as they are.
                            Intent it = new Intent(getContext(), LoginActivity.class);
                            startActivity(it);
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences("logInfo", Context.MODE_PRIVATE).edit();
                            editor.putString("id", "");
                            editor.putString("token", "");
                            editor.commit();
                        }else{
                            Toast.makeText(getContext(),message,Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }

    /***
     * 消息已读
     */
    private void read(String id) {
        // Marks one row read on the server only; nothing local changes, so a row's status shows
        // the change only after the list is fetched again, for example in onStart. No refresh
        // animation is touched here.
        OkHttpUtils
                .post()
                .url(ServerApi.read)
                .addParams("userId", String.valueOf(this.id))
                .addHeader("token", String.valueOf(token))
                .addParams("id", String.valueOf(id))
                .build()
                .execute(new StringCallback() {
                    private String code;
                    // As in delete, this default is what the else branch shows when the body
                    // cannot be parsed.
                    private String message = getContext().getString(R.string.network_error);
                    private list_Adapter adaptertuijian2;

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject_code = new JSONObject(response);
                            code = jsonObject_code.getString("statusCode");
                            JSONObject jsonObject_message = new JSONObject(response);
                            message = jsonObject_message.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if("200".equals(code)){

                        }else if("403".equals(code)){
                            Intent it = new Intent(getContext(), LoginActivity.class);
                            startActivity(it);
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences("logInfo", Context.MODE_PRIVATE).edit();
                            editor.putString("id", "");
                            editor.putString("token", "");
                            editor.commit();
                        }else{
                            Toast.makeText(getContext(),message,Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }




    /**
     * 我的消息的文章列表
     */
    private class list_Adapter extends RecyclerView.Adapter<list_Adapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row inflates item_message; the ViewHolder caches its five views.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The listener captures the bind-time position. It stays valid because every change to
            // getListBeanList1 is followed by notifyDataSetChanged or a new adapter, which rebinds
            // all rows.
            holder.ll_item_sy.setOnClickListener(new View.OnClickListener() {
                // read is only sent here; the activity starts at once without waiting for its
                // reply.
                @Override
                public void onClick(View view) {
                    //把消息改成已读
                    read(String.valueOf(getListBeanList1.get(position).getId()));
                    //跳转
                    if(getListBeanList1.get(position).getType() == 1){ //跳转到个人主页
                        // Types 1 and 5 open UserDataActivity with the extra "userid"; every other
                        // handled type passes messageId under "id".
                        Intent intent = new Intent(getContext(), UserDataActivity.class);
                        intent.putExtra("userid",String.valueOf(getListBeanList1.get(position).getMessageId()));
                        startActivity(intent);
                    }else if(getListBeanList1.get(position).getType() == 2){  //跳转到报名信息
                        // Types 2 and 3 share RegistrationInformationActivity, and types 4, 6, 7
                        // and 8 share GuidanceNeedsDetailsActivity.
                        Intent intent = new Intent(getContext(), RegistrationInformationActivity.class);
                        intent.putExtra("id",String.valueOf(getListBeanList1.get(position).getMessageId()));
                        startActivity(intent);
                    }else if(getListBeanList1.get(position).getType() == 3){  //跳转到报名信息
                        Intent intent = new Intent(getContext(), RegistrationInformationActivity.class);
                        intent.putExtra("id",String.valueOf(getListBeanList1.get(position).getMessageId()));
                        startActivity(intent);
                    }else if(getListBeanList1.get(position).getType() == 4){  //跳转到指导需求详情
                        Intent intent = new Intent(getContext(), GuidanceNeedsDetailsActivity.class);
                        intent.putExtra("id",String.valueOf(getListBeanList1.get(position).getMessageId()));
                        startActivity(intent);
                    }else if(getListBeanList1.get(position).getType() == 5){  //跳转到个人主页
                        Intent intent = new Intent(getContext(), UserDataActivity.class);
                        intent.putExtra("userid",String.valueOf(getListBeanList1.get(position).getMessageId()));
                        startActivity(intent);
                    }else if(getListBeanList1.get(position).getType() == 6){  //跳转到指导需求详情
                        Intent intent = new Intent(getContext(), GuidanceNeedsDetailsActivity.class);
                        intent.putExtra("id",String.valueOf(getListBeanList1.get(position).getMessageId()));
                        startActivity(intent);
                    }else if(getListBeanList1.get(position).getType() == 7){  //跳转到指导需求详情
                        Intent intent = new Intent(getContext(), GuidanceNeedsDetailsActivity.class);
                        intent.putExtra("id",String.valueOf(getListBeanList1.get(position).getMessageId()));
                        startActivity(intent);
                    }else if(getListBeanList1.get(position).getType() == 8){  //跳转到指导需求详情
                        Intent intent = new Intent(getContext(), GuidanceNeedsDetailsActivity.class);
                        intent.putExtra("id",String.valueOf(getListBeanList1.get(position).getMessageId()));
                        startActivity(intent);
                    }else if(getListBeanList1.get(position).getType() == 9){
                        //跳转到讲座报名
                        Intent intent = new Intent(getContext(), LectureRegistrationActivity.class);
                        intent.putExtra("id",String.valueOf(getListBeanList1.get(position).getMessageId()));
                        startActivity(intent);
                    }else if(getListBeanList1.get(position).getType() == 10){
                        //跳转到讨论详情
                        Intent intent = new Intent(getContext(), DiscussionDetailsActivity.class);
                        intent.putExtra("id",String.valueOf(getListBeanList1.get(position).getMessageId()));
                        startActivity(intent);
                    }else if(getListBeanList1.get(position).getType() == 11){
                        //跳转到系统消息
                        Intent intent = new Intent(getContext(), SystemMessageActivity.class);
                        // Type 11 is the last branch: a row of any other type is still sent to
                        // read but starts no activity.
                        intent.putExtra("id",String.valueOf(getListBeanList1.get(position).getMessageId()));
                        startActivity(intent);
                    }
                }
            });

            // Icons pair up types: 2 and 3 share one, 4 and 5 share one, 6 and 7 share one, and
            // type 11 uses mes_titong. Types outside 1 to 11 set no background here.
            if(getListBeanList1.get(position).getType()==1){
                holder.iv_touxiang.setBackgroundResource(R.drawable.icon_message_1);
            }else if(getListBeanList1.get(position).getType()==2){
                holder.iv_touxiang.setBackgroundResource(R.drawable.icon_message_2);
            }else if(getListBeanList1.get(position).getType()==3){
                holder.iv_touxiang.setBackgroundResource(R.drawable.icon_message_2);
            }else if(getListBeanList1.get(position).getType()==4){
                holder.iv_touxiang.setBackgroundResource(R.drawable.icon_message_5);
            }else if(getListBeanList1.get(position).getType()==5){
                holder.iv_touxiang.setBackgroundResource(R.drawable.icon_message_5);
            }else if(getListBeanList1.get(position).getType()==6){
                holder.iv_touxiang.setBackgroundResource(R.drawable.icon_message_6);
            }else if(getListBeanList1.get(position).getType()==7){
                holder.iv_touxiang.setBackgroundResource(R.drawable.icon_message_6);
            }else if(getListBeanList1.get(position).getType()==8){
                holder.iv_touxiang.setBackgroundResource(R.drawable.icon_message_8);
            }else if(getListBeanList1.get(position).getType()==9){
                holder.iv_touxiang.setBackgroundResource(R.drawable.icon_message_9);
            }else if(getListBeanList1.get(position).getType()==10){
                holder.iv_touxiang.setBackgroundResource(R.drawable.icon_message_10);
            }else if(getListBeanList1.get(position).getType()==11){
                holder.iv_touxiang.setBackgroundResource(R.drawable.mes_titong);
            }


            // Status 0 shows iv_tixing and any other status hides it; both branches set
            // visibility, since a holder is reused for other rows.
            if(getListBeanList1.get(position).getStatus()==0){
            holder.iv_tixing.setVisibility(View.VISIBLE);
            }else{
            holder.iv_tixing.setVisibility(View.GONE);
            }

            holder.tv_title.setText(String.valueOf(getListBeanList1.get(position).getContent()));
            holder.tv_time.setText(String.valueOf(getListBeanList1.get(position).getTime()));
        }

        @Override
        public int getItemCount() {
            // Reads the field on each call, so after onStart or refresh swaps in an empty list,
            // the count drops to 0 on the next notify.
            return getListBeanList1.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private final LinearLayout ll_item_sy;
            private final ImageView iv_touxiang;
            private final ImageView iv_tixing;
            private final TextView tv_title;
            private final TextView tv_time;

            /**
             * Finds the five row views once, so onBindViewHolder does no lookups on each bind.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                ll_item_sy = itemView.findViewById(R.id.ll_item_sy);
                iv_touxiang = itemView.findViewById(R.id.iv_touxiang);

                iv_tixing = itemView.findViewById(R.id.iv_tixing);

                tv_title = itemView.findViewById(R.id.tv_title);
                tv_time = itemView.findViewById(R.id.tv_time);
            }
        }
    }


}
