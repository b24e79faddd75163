/*
 * Shows the details of one lecture, fetched from the server by the id passed in the launching
 * Intent's "id" extra. onCreate reads that id, binds the views and shows a loading overlay. Each
 * onStart re-reads the login info from the "logInfo" preferences and calls getDetail. On a 200
 * status code, the response callback parses the reply into getDetailBeanList and fills the views.
 * It then sets the action button by whether the viewer owns the lecture or has already signed up,
 * and builds a horizontal photo strip through the inner adapter. The click listeners and the
 * adapter all read entry 0 of that shared list.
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
import android.view.WindowManager;
import android.widget.Button;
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
import com.example.lessonbike.Bean.LectureDetailsBean;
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
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LectureDetailsActivity extends AppCompatActivity {
    private ImageView iv_fanhui;
    private TextView text_money;
    private TextView tv_qq;
    private TextView tv_miaoshu;
    private RelativeLayout rl_nickname;
    /**
     * Empty until the first successful response. After that it holds the beans parsed from one
     * response wrapped in a one-element array, and every reader uses index 0, so the click
     * handlers check for size zero first.
     */
    private ArrayList<LectureDetailsBean>getDetailBeanList=new ArrayList<>();
    /**
     * Set in onStart from the stored login id; "0" stands for no logged-in viewer and is what the
     * sign-up click checks.
     */
    private  String userId;
    private  String token;
    private TextView text_xm_name;
    private TextView tv_shuju;
    private TextView tv_name;
    private TextView tv_kaishi;
    private TextView tv_phone;
    private TextView tv_shuoming;
    private ImageView iv_touxiang;
    private Button bt_guanzhu,bt_lijifabu;
    private ImageView iv_renzheng;
    /**
     * Lecture id from the Intent's "id" extra, sent to the server as the "id" parameter.
     */
    private  String id;
    private  RecyclerView recycle_xiangqing;
    private  TextView tv_address;
    private LinearLayout ll_PHONE;
    private TextView tv_jeizhi;
    private TextView tv_xinchou;
    private View view_zhiwei1;
    private RelativeLayout loading_rl;
    private AVLoadingIndicatorView avi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lecture_details);
        //初始化加载控件
        ZoomMediaLoader.getInstance().init(new TestImageLoader());
       /*** 设置白底黑字状态栏的关键代码*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            View decorView = getWindow().getDecorView();
            //ps：这个FLAG_LIGHT_STATUS_BAR 就代表白底黑字，此枚举值是API 23加入的
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Read here, before onStart runs, so getDetail always has the lecture id to post.
        id =getIntent().getStringExtra("id");
        setView();
    }
    @Override
    public  void onStart() {
        super.onStart();

        // Because onStart runs whenever the screen becomes visible again, returning from the login
        // screen re-reads these values and reloads the details with the new user id.
        SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
        userId = sp.getString("id", "");
        // A missing or cleared id becomes "0". For example, after a 403 clears "id" to "", the
        // next onStart posts userId=0.
        if(userId.equals("")){
            userId="0";
        }
        token = sp.getString("token", "");

        // Runs on every onStart, so the details, sign-up count and join status are fetched again
        // each time the screen comes back.
        getDetail();
    }
    /**
     * Binds every view and wires the listeners that do not depend on the response. The loading
     * overlay shown here stays up until getDetail's callback hides it on error or on response.
     */
    private void setView() {
        loading_rl = findViewById(R.id.loading_rl);
        tv_kaishi = findViewById(R.id.tv_kaishi);
        view_zhiwei1 = findViewById(R.id.view_zhiwei1);
        avi = findViewById(R.id.avi);
        loading_rl.setVisibility(View.VISIBLE);
        avi.show();
        rl_nickname=this.findViewById(R.id.rl_nickname);
        text_xm_name=this.findViewById(R.id.text_xm_name);
        ll_PHONE=this.findViewById(R.id.ll_PHONE);
        bt_lijifabu=this.findViewById(R.id.bt_lijifabu);
        text_money=this.findViewById(R.id.text_money);
        tv_shuju=this.findViewById(R.id.tv_shuju);
        tv_miaoshu=this.findViewById(R.id.tv_miaoshu);
        recycle_xiangqing=this.findViewById(R.id.recycle_sppl);
        iv_fanhui=this.findViewById(R.id.iv_fanhui);

        iv_touxiang=this.findViewById(R.id.iv_touxiang);
        tv_name=this.findViewById(R.id.tv_name);
        iv_renzheng=this.findViewById(R.id.iv_renzheng);
        bt_guanzhu=this.findViewById(R.id.bt_guanzhu);
        tv_jeizhi=this.findViewById(R.id.tv_jeizhi);
        tv_qq=this.findViewById(R.id.tv_qq);
        tv_xinchou=this.findViewById(R.id.tv_xinchou);
        tv_shuoming=this.findViewById(R.id.tv_shuoming);
        tv_phone=this.findViewById(R.id.tv_phone);
        tv_address=this.findViewById(R.id.tv_address);

        //头像
        rl_nickname.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Taps before a successful load do nothing, since there is no bean yet to read the
                // publisher's id from.
                if(getDetailBeanList.size()==0){
                    return;
                }
                Intent intent = new Intent(LectureDetailsActivity.this, UserDataActivity.class);
                // The publisher's user id is passed as a string under the "userid" key.
                intent.putExtra("userid", String.valueOf(getDetailBeanList.get(0).getData().getUserId()));
                startActivity(intent);
            }
        });
        //拨号
        ll_PHONE.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Same guard as the avatar tap: no dialing until details are loaded.
                if(getDetailBeanList.size()==0){
                    return;
                }
                callPhone(getDetailBeanList.get(0).getData().getTel());
            }
        });
        iv_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still places the call.
     */
    public void callPhone(String phoneNum){
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // String concatenation turns a null number into the text "tel:null".
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }

    //详情：
    private void getDetail(){
        // Posts the lecture id and viewer id. The callback branches on the JSON "statusCode"
        // string: "200" fills the screen, "403" forces a new login, and anything else shows the
        // server's message.
        OkHttpUtils.post()//
                .url(ServerApi.jiaggetDetail)//
                .addParams("id",id)
                .addParams("userId",userId)
                .build()//
                .execute(new StringCallback() {
                    // Stays null if the reply has no readable "statusCode", which sends the reply
                    // to the final toast branch.
                    private  String code;
                    // Defaults to the network-error text, so a reply whose "message" cannot be
                    // read still produces a meaningful toast.
                    private String message = getString(R.string.network_error);
                    private com.example.lessonbike.Actviity.LectureDetailsActivity.Xq_Adpter xqadpter;
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        Toast.makeText(LectureDetailsActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // If "statusCode" is missing or the text is not JSON, the exception
                            // skips the message line too, leaving both defaults in place.
                            code= new JSONObject(response).getString("statusCode");
                            message= new JSONObject(response).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Hidden before branching, so every status code ends with the overlay
                        // gone.
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        if("200".equals(code)){
                            // The raw reply is put in a list and turned into text, which yields a
                            // JSON array. For example, {"statusCode":"200",...} becomes
                            // [{"statusCode":"200",...}], so Gson can parse it as an ArrayList of
                            // beans.
                            ArrayList listgoods=new ArrayList();
                            // A fresh list replaces the old one on each successful load. The
                            // listeners and the adapter read the field at click or bind time, so
                            // they see the newest data.
                            getDetailBeanList=new ArrayList<LectureDetailsBean>();
                            listgoods.add(response);
                            Gson gson = new Gson();
                            ArrayList<LectureDetailsBean> outline = gson.fromJson(String.valueOf(listgoods), new TypeToken<ArrayList<LectureDetailsBean>>() {}.getType());
                            for(int i=0;i<outline.size();i++){
                                LectureDetailsBean bean=outline.get(i);
                                // Each parsed bean is copied through the three-argument
                                // constructor, carrying only statusCode, message and data.
                                getDetailBeanList.add(new LectureDetailsBean(
                                        bean.getStatusCode(),
                                        bean.getMessage(),
                                        bean.getData()
                                ));
                            }
                            //标题
                            text_xm_name.setText(String.valueOf(getDetailBeanList.get(0).getData().getTitle()));
                            // Type 1 is shown as an online lecture; any other value is shown as
                            // offline.
                            if(getDetailBeanList.get(0).getData().getType()==1){
                                tv_miaoshu.setText(String.valueOf("讲座方式：线上"));
                            }else {
                                tv_miaoshu.setText(String.valueOf("讲座方式：线下"));
                            }
                            // The viewer is the publisher when the stored id, as text, equals the
                            // lecture's userId. The publisher gets a notify-participants button
                            // showing the current sign-up count instead of a sign-up button.
                            if(userId.equals(String.valueOf(getDetailBeanList.get(0).getData().getUserId()))) {
                                bt_lijifabu.setVisibility(View.VISIBLE);
                                bt_lijifabu.setText(String.valueOf("向参与者发送通知（已报名"+getDetailBeanList.get(0).getData().getNowNum()+"人)"));
                                bt_lijifabu.setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                            // The notice screen gets the lecture id and type "1".
                                            Intent intent = new Intent(LectureDetailsActivity.this, NoticeContentActivity.class);
                                            intent.putExtra("id", String.valueOf(getDetailBeanList.get(0).getData().getId()));
                                            intent.putExtra("type","1");
                                            startActivity(intent);

                                    }
                                });
                            }else {
                                bt_lijifabu.setVisibility(View.VISIBLE);
                                // A joinStatus of 1 means the viewer has already signed up. This
                                // branch changes the label and background and removes the
                                // sign-up click listener.
                                if(getDetailBeanList.get(0).getData().getJoinStatus()==1) {
                                    bt_lijifabu.setText(String.valueOf("已报名"));
                                    bt_lijifabu.setBackgroundResource(R.drawable.shape_ybm);
                                    bt_lijifabu.setOnClickListener(null);
                                }else {
                                    // Not yet signed up: the label shows the count, for example
                                    // "立即报名（已报名5人)" when nowNum is 5.
                                    bt_lijifabu.setText(String.valueOf("立即报名（已报名"+getDetailBeanList.get(0).getData().getNowNum()+"人)"));
                                    bt_lijifabu.setBackgroundResource(R.drawable.shape_fabu1);
                                    bt_lijifabu.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // userId is read when the button is tapped, so a login
                                            // done since the last onStart applies only after that
                                            // onStart refreshes the field.
                                            if(userId.equals("0")){
                                                Intent it = new Intent(LectureDetailsActivity.this,
                                                        LoginActivity.class);
                                                startActivity(it);
                                            }else {
                                                // The registration screen receives the lecture id
                                                // under "id111" and the fee under "num", both as
                                                // strings.
                                                Intent intent = new Intent(LectureDetailsActivity.this, LectureRegistration2Activity.class);
                                                intent.putExtra("id111", String.valueOf(getDetailBeanList.get(0).getData().getId()));
                                                intent.putExtra("num", String.valueOf(getDetailBeanList.get(0).getData().getVipFee()));
                                                startActivity(intent);
                                            }
                                        }
                                    });
                                }
                            }

                            // Prefixing "" makes a null field display as the text "null" instead
                            // of throwing.
                            tv_shuoming.setText(String.valueOf(""+getDetailBeanList.get(0).getData().getContent()));
                            tv_kaishi.setText(String.valueOf(""+getDetailBeanList.get(0).getData().getStartTime()));
                            //价格
                            text_money.setText(String.valueOf(getDetailBeanList.get(0).getData().getVipFee()+" 小蘑菇"));
                            //用户信息
                            tv_name.setText(String.valueOf(""+getDetailBeanList.get(0).getData().getNickName()));
                            tv_phone.setText(String.valueOf("联系电话："+getDetailBeanList.get(0).getData().getTel()));
                            tv_qq.setText(String.valueOf("E-mail："+getDetailBeanList.get(0).getData().getEmail()));
                            tv_jeizhi.setText(String.valueOf(""+getDetailBeanList.get(0).getData().getEndTime()));

                            //头像
                            if(getDetailBeanList.get(0).getData().getHead()==null){
                                // The reply can arrive after the activity has finished, and Glide
                                // rejects loads for a destroyed activity, so the load is skipped
                                // then.
                                if(!isDestroy(LectureDetailsActivity.this)) {
                                    Glide.with(LectureDetailsActivity.this).load(
                                            R.drawable.my_txiang)
                                            .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(iv_touxiang);
                                }
                            }else {
                                if(!isDestroy(LectureDetailsActivity.this)) {
                                    Glide.with(LectureDetailsActivity.this).load(
                                            getDetailBeanList.get(0).getData().getHead())
                                            .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(iv_touxiang);
                                }
                            }
                            //认证
                            if(getDetailBeanList.get(0).getData().getVerifiedStatus()==1){
                                iv_renzheng.setVisibility(View.VISIBLE);
                            }else {
                                iv_renzheng.setVisibility(View.GONE);
                            }
                            //相册
                            if(getDetailBeanList.get(0).getData().getPics().size()==0){
                                view_zhiwei1.setVisibility(View.GONE);
                                recycle_xiangqing.setVisibility(View.GONE);
                            }else {
                                view_zhiwei1.setVisibility(View.VISIBLE);
                                recycle_xiangqing.setVisibility(View.VISIBLE);
                                GridLayoutManager layoutManager2;
                                // Span count 1 with horizontal orientation gives a single
                                // scrolling row. Disabling vertical scrolling leaves vertical
                                // drags to the surrounding layout.
                                layoutManager2 = new GridLayoutManager(LectureDetailsActivity.this, 1) {
                                    @Override
                                    public boolean canScrollVertically() {
                                        return false;
                                    }
                                };
                                layoutManager2.setOrientation(RecyclerView.HORIZONTAL);
                                recycle_xiangqing.setLayoutManager(layoutManager2);
                                // A new adapter is attached on every successful load, so the strip
                                // always reflects the latest picture list.
                                xqadpter = new LectureDetailsActivity.Xq_Adpter();
                                recycle_xiangqing.setAdapter(xqadpter);
                                view_zhiwei1.setVisibility(View.VISIBLE);
                                recycle_xiangqing.setVisibility(View.VISIBLE);
                            }
                        }else if ("403".equals(code)){
                            // A 403 opens the login screen and clears the stored id and token.
                            // commit writes synchronously, so the next onStart already reads the
                            // cleared values and uses userId "0".
                            Intent it = new Intent(LectureDetailsActivity.this, LoginActivity.class);
                            startActivity(it);
                            SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("id", "");
                            editor.putString("token", "");
                            editor.commit();
                        }else {
                            // Any other status, or an unreadable reply, shows the server message
                            // or the network-error default.
                            Toast.makeText(LectureDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 方法描述：判断某一Activity 是否关闭了
     * @param mActivity
     * @return true:已销毁 false:未销毁
     */
    public static boolean isDestroy(Activity mActivity) {
            // Returns true for a null activity or one that is finishing. The isDestroyed check is
            // only made on API 17 and above, where that method exists.
            if (mActivity== null|| mActivity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1&& mActivity.isDestroyed())) {
                return true;
            } else {
                return false;
            } }
    /**
     * One square cell per picture URL of the loaded lecture. Tapping a cell opens that picture in
     * the zoomable preview.
     */
    private class Xq_Adpter extends RecyclerView.Adapter<Xq_Adpter.ViewHolder>{
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xq_tp, parent, false);
            ViewHolder holder= new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(Xq_Adpter.ViewHolder holder, int position) {
            // The bind-time position is captured for the click listener below.
            final int position1=position;
            //点击放大查看图片
            holder.rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the tapped picture goes into the preview list, so the preview opens at
                    // index 0 and cannot swipe to the other photos.
                    List<UserViewInfo> stringList = new ArrayList<>();
                    stringList.add(new UserViewInfo(getDetailBeanList.get(0).getData().getPics().get(position1)));
                    GPreviewBuilder.from(LectureDetailsActivity.this)
                            .setData(stringList)
                            .setCurrentIndex(0)
                            .setSingleFling(true)//是否在黑屏区域点击返回
                            .setDrag(true)
                            .setType(GPreviewBuilder.IndicatorType.Number)//指示器类型
                            .start();//启动
                }
            });
            // Each cell is a square one third of the screen width after subtracting 65 pixels. For
            // example, on a 1080-pixel-wide screen, (1080 - 65) / 3 = 338 pixels.
            WindowManager wm1 = LectureDetailsActivity.this.getWindowManager();
            int width1 = wm1.getDefaultDisplay().getWidth();
            ViewGroup.LayoutParams layoutParams = holder.rl_item.getLayoutParams();
            layoutParams.width = (width1- 65)/3;
            layoutParams.height = (width1- 65)/3;
            holder.rl_item.setLayoutParams(layoutParams);
            ViewGroup.LayoutParams layoutParams1 = holder.rl_image_item.getLayoutParams();
            layoutParams1.width = (width1- 65)/3;
            layoutParams1.height = (width1- 65)/3;
            holder.rl_image_item.setLayoutParams(layoutParams1);
            // fit() scales the image to the ImageView's measured size, which was just set from the
            // computed cell size.
            Picasso.with(LectureDetailsActivity.this)
                    .load(String.valueOf(getDetailBeanList.get(0).getData().getPics().get(position)))
                    .fit()
                    .into(holder.item_iv_pl_showing);
        }

        @Override
        public int getItemCount() {
            // Counts the pictures of entry 0. It is safe to call only because the adapter is
            // attached after the list has been filled.
            return getDetailBeanList.get(0).getData().getPics().size();
        }

        /**
         * Holds the image view and its two containers, so binding does not repeat the view
         * lookups.
         */
        class ViewHolder extends  RecyclerView.ViewHolder{

            private final ImageView item_iv_pl_showing;
            private final RelativeLayout rl_item;
            private final RelativeLayout rl_image_item;

            public ViewHolder(View itemView) {
                super(itemView);
                item_iv_pl_showing = itemView.findViewById(R.id.item_iv_pl_showing);
                rl_item = itemView.findViewById(R.id.rl_item);
                rl_image_item = itemView.findViewById(R.id.rl_image_item);
            }

        }
    }
}
