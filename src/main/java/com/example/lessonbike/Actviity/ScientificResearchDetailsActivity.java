/*
 * Shows the detail screen for one research project, identified by the "id" extra of the launching
 * intent. It reads the stored login id and token from the "logInfo" preferences, then posts id and
 * userId to ServerApi.xiangmDetail each time the screen starts. The reply fills the text views,
 * avatar, verified badge and picture strip. The parsed reply is kept in getDetailBeanList, and its
 * first element is read by the click handlers and by the inner picture adapter; the handlers
 * return early while it is empty, and the button listener and adapter are attached only after a
 * 200 reply. A 403 status blanks the stored id and token and opens the login screen.
 */
package com.example.lessonbike.Actviity;

import android.app.Activity;
import android.content.Context;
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

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.example.lessonbike.Bean.ProjectDetailBean;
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

//学术研究详情
public class ScientificResearchDetailsActivity extends AppCompatActivity {

    private ImageView iv_fanhui;
    /**
     * Project id from the intent's "id" extra, read once in onCreate and sent as the "id"
     * parameter on every getDetail call.
     */
    private String id;
    private TextView text_xm_name;
    private TextView tv_shuju;
    private TextView tv_miaoshu;
    private Button bt_lijifabu;
    private TextView text_money;
    private TextView tv_qyjianjei;
    private RecyclerView recycle_xiangqing;
    private ImageView iv_touxiang;
    private TextView tv_name;
    private ImageView iv_renzheng;
    /**
     * Holds the parsed reply and is replaced with a fresh list on each 200 response; element 0 is
     * what every handler and the adapter read. It stays empty until the first successful load,
     * which is why the tap handlers check its size.
     */
    private ArrayList<ProjectDetailBean> getDetailBeanList = new ArrayList<>();
    private TextView tv_jeizhi;
    private TextView tv_shuoming;
    private TextView tv_qq;
    private TextView tv_phone;
    private TextView tv_xinchou;
    private TextView tv_address;
    private Button bt_guanzhu;
    private LinearLayout ll_keyan;
    /**
     * Stored login id, or "0" when none is stored. It is compared with the project's owner id to
     * pick the button mode, and the sign-up handler checks it against "0".
     */
    private String userId;
    private RelativeLayout rl_nickname;
    private View view_zhiwei1;
    private RelativeLayout loading_rl;
    private AVLoadingIndicatorView avi;
    private String token;

    /**
     * Reads the stored login values, takes the project id and binds the views; the request itself
     * is sent from onStart, which runs after this on each launch.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scientific_research_details);
        //初始化
        ZoomMediaLoader.getInstance().init(new TestImageLoader());
        //浅色状态栏（深色图标）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = this.getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        SharedPreferences sp = getSharedPreferences("logInfo", Context.MODE_PRIVATE);
        userId = sp.getString("id","");
        // An empty stored id becomes "0", the value the sign-up handler treats as not logged in.
        if (userId.equals("")){
            userId="0";
        }
        token = sp.getString("token", "");
        Intent intent=getIntent();
        id=intent.getStringExtra("id");

        setView();

    }


    /**
     * Re-reads the login id and token before each load, so a return from the login screen this
     * activity opens makes the next request and button choice use the new id. The request is sent
     * on every start, so the screen refreshes after coming back from the sign-up or notice
     * screens.
     */
    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences sp = getSharedPreferences("logInfo", Context.MODE_PRIVATE);
        userId = sp.getString("id","");
        if (userId.equals("")){
            userId="0";
        }
        token = sp.getString("token", "");
        getDetail();
    }

    /**
     * Binds each view and wires the two taps that need loaded data; the loading overlay shown here
     * stays up until getDetail's callback hides it on success or error.
     */
    private void setView() {
        tv_qyjianjei = findViewById(R.id.tv_qyjianjei);
        loading_rl = findViewById(R.id.loading_rl);
        view_zhiwei1 = findViewById(R.id.view_zhiwei1);
        avi = findViewById(R.id.avi);
        loading_rl.setVisibility(View.VISIBLE);
        avi.show();
        rl_nickname = findViewById(R.id.rl_nickname);
        text_xm_name = findViewById(R.id.text_xm_name);
        ll_keyan = findViewById(R.id.ll_keyan);
        bt_lijifabu = findViewById(R.id.bt_lijifabu);
        text_money = findViewById(R.id.text_money);
        tv_shuju = findViewById(R.id.tv_shuju);
        tv_miaoshu = findViewById(R.id.tv_miaoshu);
        recycle_xiangqing = findViewById(R.id.recycle_sppl);
        iv_fanhui = findViewById(R.id.iv_fanhui);
        iv_touxiang = findViewById(R.id.iv_touxiang);
        tv_name = findViewById(R.id.tv_name);
        iv_renzheng = findViewById(R.id.iv_renzheng);
        bt_guanzhu = findViewById(R.id.bt_guanzhu);
        tv_jeizhi = findViewById(R.id.tv_jeizhi);
        tv_phone = findViewById(R.id.tv_phone);
        tv_qq = findViewById(R.id.tv_qq);
        tv_xinchou = findViewById(R.id.tv_xinchou);
        tv_shuoming = findViewById(R.id.tv_shuoming);
        tv_address = findViewById(R.id.tv_address);
        iv_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        rl_nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap before the detail has loaded does nothing, since no owner id is known yet.
                if (getDetailBeanList.size() == 0) {
                    return;
                }
                Intent intent = new Intent(ScientificResearchDetailsActivity.this, UserDataActivity.class);
                // The owner's numeric userid is passed as a string under the "userid" extra.
                intent.putExtra("userid", String.valueOf(getDetailBeanList.get(0).getData().getUserid()));
                startActivity(intent);
            }
        });

        //点击打开拨号界面
        ll_keyan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getDetailBeanList.size() == 0) {
                    return;
                }
                // Dials the same tel value that is shown in tv_phone.
                callPhone(getDetailBeanList.get(0).getData().getTel());
            }
        });
    }
    //打开拨号界面并填入号码
    public void callPhone(String phoneNum){
        // ACTION_DIAL only opens the dialer with the number filled in and places no call; for
        // example "123" becomes the URI tel:123.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }

    private void getDetail() {
        OkHttpUtils.post().url(ServerApi.xiangmDetail)
                .addParams("id",id)
                .addParams("userId",userId)
                .build()
                .execute(new StringCallback() {
                    // code starts null and message starts as the network-error string. If the body
                    // is not valid JSON both keep those values, code matches no branch, and the
                    // network-error text is toasted. If statusCode parses but message is absent,
                    // the default text is kept.
                    private String code;
                    private String message = getString(R.string.network_error);
                    private Xq_Adpter xqadpter;
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        Toast.makeText(ScientificResearchDetailsActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            code=jsonObject.getString("statusCode");
                            message=jsonObject.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The overlay is hidden before branching, so it disappears whatever the
                        // status.
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        if ("200".equals(code)) {
                            ArrayList<String> listgoods = new ArrayList<>();
                            getDetailBeanList=new ArrayList<>();
                            // String.valueOf of a one-item list yields "[" + response + "]", so
                            // Gson parses a JSON array holding the single reply object.
                            listgoods.add(response);
                            Gson gson=new Gson();
                            ArrayList<ProjectDetailBean> outline =
                                    gson.fromJson(String.valueOf(listgoods), new TypeToken<ArrayList<ProjectDetailBean>>() {
                                    }.getType());
                            // Copies each parsed bean through the three-argument constructor; with
                            // the one-item array above this leaves exactly one element.
                            for (int j=0;j<outline.size();j++) {
                                ProjectDetailBean bean = outline.get(j);
                                getDetailBeanList.add(new ProjectDetailBean(bean.getStatusCode(),bean.getMessage(),
                                        bean.getData()));
                            }
                            // The owner is found by comparing ids as strings; for example stored
                            // "57" matches userid 57, and the button then becomes a notify action
                            // labelled with getNowNum.
                            if (userId.equals(String.valueOf(getDetailBeanList.get(0).getData().getUserid()))){
                                bt_lijifabu.setVisibility(View.VISIBLE);
                                bt_lijifabu.setText(String.valueOf("向参与者发送通知（已报名"+getDetailBeanList.get(0).getData().getNowNum()+"人)"));
                                bt_lijifabu.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent=new Intent(ScientificResearchDetailsActivity.this,NoticeContentActivity.class);
                                        intent.putExtra("id",String.valueOf(getDetailBeanList.get(0).getData().getId()));
                                        // Passes the project id together with type "2" to
                                        // NoticeContentActivity.
                                        intent.putExtra("type","2");
                                        startActivity(intent);
                                    }
                                });
                            }else {
                                bt_lijifabu.setVisibility(View.VISIBLE);
                                // A joinStatus of 1 shows the signed-up state with the shape_ybm
                                // background, and the null listener makes taps do nothing.
                                if (getDetailBeanList.get(0).getData().getJoinStatus()==1){
                                    bt_lijifabu.setText(String.valueOf("已报名"));
                                    bt_lijifabu.setBackgroundResource(R.drawable.shape_ybm);
                                    bt_lijifabu.setOnClickListener(null);
                                }else {
                                    bt_lijifabu.setText(String.valueOf("立即报名（已报名"+getDetailBeanList.get(0).getData().getNowNum()+"人)"));
                                    // Any other status sets shape_fabu1 again, so a background
                                    // left by an earlier load does not persist.
                                    bt_lijifabu.setBackgroundResource(R.drawable.shape_fabu1);
                                    bt_lijifabu.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // A "0" id means no login is stored, so the tap opens
                                            // login instead; onStart reloads with the new id when
                                            // the user returns.
                                            if (userId.equals("0")){
                                                Intent it=new Intent(ScientificResearchDetailsActivity.this,LoginActivity.class);
                                                startActivity(it);
                                            }else {
                                                Intent intent = new Intent(ScientificResearchDetailsActivity.this, ProjectRegistrationActivity.class);
                                                // The project id goes under "id11" and the fee under
                                                // "num", both as strings.
                                                intent.putExtra("id11", String.valueOf(getDetailBeanList.get(0).getData().getId()));
                                                intent.putExtra("num", String.valueOf(getDetailBeanList.get(0).getData().getVipFee()));
                                                startActivity(intent);
                                            }
                                        }
                                    });
                                }
                            }
                            text_xm_name.setText(String.valueOf(getDetailBeanList.get(0).getData().getName()));
                            tv_qyjianjei.setText(String.valueOf(getDetailBeanList.get(0).getData().getProjectIntroduction()));
                            // City, education and experience are joined with runs of spaces into
                            // one line.
                            tv_shuju.setText(String.valueOf(getDetailBeanList.get(0).getData().getCity()+"    "+getDetailBeanList.get(0).getData().getEducation()+
                                    "   "+getDetailBeanList.get(0).getData().getExperience()));
                            // Prefixing "" turns a null field into the text null instead of a null
                            // argument.
                            tv_miaoshu.setText(String.valueOf(""+getDetailBeanList.get(0).getData().getProjectName()));
                            text_money.setText(String.valueOf(getDetailBeanList.get(0).getData().getVipFee()+" 小蘑菇"));
                            tv_xinchou.setText(String.valueOf("补助："+getDetailBeanList.get(0).getData().getSalary()));
                            tv_shuoming.setText(String.valueOf(""+getDetailBeanList.get(0).getData().getPositionIntroduction()));
                            tv_name.setText(String.valueOf(""+getDetailBeanList.get(0).getData().getNickName()));
                            tv_phone.setText(String.valueOf("联系电话："+getDetailBeanList.get(0).getData().getTel()));
                            tv_qq.setText(String.valueOf("E-mail："+getDetailBeanList.get(0).getData().getEmail()));
                            tv_address.setText(String.valueOf(""+getDetailBeanList.get(0).getData().getAddress()));
                            tv_jeizhi.setText(String.valueOf(""+getDetailBeanList.get(0).getData().getEndTime()));
                            // With no head URL the bundled my_txiang drawable is loaded instead;
                            // both paths crop the avatar to a circle.
                            if (getDetailBeanList.get(0).getData().getHead() == null) {
                                // The reply can arrive after the user has left, and Glide.with
                                // rejects a destroyed activity, so the load is skipped once the
                                // activity is finishing or destroyed.
                                if (!isDestroy(ScientificResearchDetailsActivity.this)) {
                                    Glide.with(ScientificResearchDetailsActivity.this)
                                            .load(R.drawable.my_txiang)
                                            .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                            .into(iv_touxiang);
                                }
                            } else {
                                if (!isDestroy(ScientificResearchDetailsActivity.this)) {
                                    Glide.with(ScientificResearchDetailsActivity.this)
                                            .load(getDetailBeanList.get(0).getData().getHead())
                                            .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                            .into(iv_touxiang);
                                }
                            }
                            // Only verifiedStatus 1 shows the badge; GONE is set otherwise so a
                            // badge from an earlier load is also hidden.
                            if (getDetailBeanList.get(0).getData().getVerifiedStatus()==1){
                                iv_renzheng.setVisibility(View.VISIBLE);
                            }else {
                                iv_renzheng.setVisibility(View.GONE);
                            }
                            // An empty picture list hides both the divider and the strip.
                            // Otherwise a new adapter is attached on each load so it counts the
                            // freshly parsed list.
                            if (getDetailBeanList.get(0).getData().getPics().size()==0){
                                view_zhiwei1.setVisibility(View.GONE);
                                recycle_xiangqing.setVisibility(View.GONE);
                            }else {
                                view_zhiwei1.setVisibility(View.VISIBLE);
                                recycle_xiangqing.setVisibility(View.VISIBLE);
                                //横向单行、禁止竖直滚动的GridLayoutManager
                                GridLayoutManager layoutManager2 = new GridLayoutManager(ScientificResearchDetailsActivity.this, 1) {
                                    @Override
                                    public boolean canScrollVertically() {
                                        return false;
                                    }
                                };
                                // Span count 1 with HORIZONTAL orientation makes the grid a single
                                // sideways-scrolling row, and canScrollVertically returning false
                                // keeps it from scrolling vertically.
                                layoutManager2.setOrientation(OrientationHelper.HORIZONTAL);
                                recycle_xiangqing.setLayoutManager(layoutManager2);
                                xqadpter = new Xq_Adpter();
                                recycle_xiangqing.setAdapter(xqadpter);
                            }
                        }else if ("403".equals(code)){
                            // The login screen is opened and the stored id and token are blanked
                            // with a synchronous commit, so the next onStart reads "0" for userId.
                            Intent it=new Intent(ScientificResearchDetailsActivity.this, LoginActivity.class);
                            startActivity(it);
                            SharedPreferences.Editor editor = getSharedPreferences("logInfo", Context.MODE_PRIVATE).edit();
                            editor.putString("id", "");
                            editor.putString("token", "");
                            editor.commit();
                        }else {
                            // Any other status shows the server's message, or the network-error
                            // default if none was parsed.
                            Toast.makeText(ScientificResearchDetailsActivity.this,message,Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Shows the project's picture URLs from element 0 of getDetailBeanList as square thumbnails;
     * it is attached only after a 200 reply, when that element exists.
     */
    private class Xq_Adpter extends RecyclerView.Adapter<Xq_Adpter.ViewHolder>{

        @Override
        public Xq_Adpter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the item view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xq_tp, parent, false);
            Xq_Adpter.ViewHolder holder = new Xq_Adpter.ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // A tap previews only the tapped picture, as a one-item list opened at index 0 rather
            // than the whole set.
            holder.rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<UserViewInfo> stringList = new ArrayList<>();
                    stringList.add(new UserViewInfo(getDetailBeanList.get(0).getData().getPics().get(position)));
                    GPreviewBuilder.from(ScientificResearchDetailsActivity.this)
                            .setData(stringList)
                            .setCurrentIndex(0)
                            .setSingleFling(true)
                            .setDrag(true)
                            .setType(GPreviewBuilder.IndicatorType.Number)
                            .start();
                }
            });
            //按屏幕宽度设置图片大小
            WindowManager wm1 = ScientificResearchDetailsActivity.this.getWindowManager();
            // Each thumbnail side is (screen width - 65) / 3 pixels; for example a width of 1080
            // gives 1015 / 3 = 338 with integer division, so about three fit across. The outer and
            // inner layouts get the same size.
            int width1 = wm1.getDefaultDisplay().getWidth();
            ViewGroup.LayoutParams layoutParams = holder.rl_item.getLayoutParams();
            layoutParams.width = (width1-65)/3;
            layoutParams.height=(width1-65)/3;
            holder.rl_item.setLayoutParams(layoutParams);
            ViewGroup.LayoutParams layoutParams1=holder.rl_image_item.getLayoutParams();
            layoutParams1.width=(width1-65)/3;
            layoutParams1.height=(width1-65)/3;
            holder.rl_image_item.setLayoutParams(layoutParams1);
            // fit() scales the image to the ImageView's measured size, so the load waits until the
            // resized layout is measured.
            Picasso.with(ScientificResearchDetailsActivity.this)
                    .load(String.valueOf(getDetailBeanList.get(0).getData().getPics().get(position)))
                    .fit()
                    .into(holder.item_iv_pl_showing);
        }

        @Override
        public int getItemCount() {
            // The count is the size of the picture list in the loaded data.
            return getDetailBeanList.get(0).getData().getPics().size();
        }

        /**
         * Caches the image view and the two layouts that the binder resizes on each bind.
         */
        class ViewHolder extends RecyclerView.ViewHolder{

            private final ImageView item_iv_pl_showing;
            private final RelativeLayout rl_item;
            private final RelativeLayout rl_image_item;

            public ViewHolder(final View itemView) {
                super(itemView);
                item_iv_pl_showing = itemView.findViewById(R.id.item_iv_pl_showing);
                rl_item = itemView.findViewById(R.id.rl_item);
                rl_image_item = itemView.findViewById(R.id.rl_image_item);
            }
        }
    }

    /**
     * Activity是否已经销毁
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isDestroy(Activity mActivity) {
        // Returns true for null, for a finishing activity, or on API 17 and up for a destroyed
        // one; the version check keeps isDestroyed from being called where it does not exist.
        return mActivity == null || mActivity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && mActivity.isDestroyed());
    }
}
