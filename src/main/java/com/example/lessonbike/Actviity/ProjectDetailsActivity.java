/*
 * Shows one project's details, fetched from the server by the project id passed in the launching
 * Intent. onCreate reads the saved login and binds the views through setView, and onStart reloads
 * the login and calls getDetail, so the page refetches each time it becomes visible. getDetail's
 * callback fills getDetailBeanList with a single bean, and every click listener, the action button
 * and the Xq_Adpter image strip read from index 0 of that list. The action button changes with the
 * viewer: the owner gets a notify-participants button, a joined viewer gets a disabled label, and
 * anyone else gets a sign-up button that sends guests to login.
 */
package com.example.lessonbike.Actviity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.example.lessonbike.Bean.ProjectDetailBean;
import com.example.lessonbike.R;
import com.example.lessonbike.ServerApi;
import com.example.lessonbike.Tool.TestImageLoader;
import com.example.lessonbike.Tool.UserViewInfo;
import com.example.lessonbike.ZKActyivity.LoginActivity;
import com.example.lessonbike.ZKActyivity.MyMushroomCoinActivity;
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

public class ProjectDetailsActivity extends AppCompatActivity {
    private RecyclerView recycle_xiangqing;
    /**
     * Holds at most one bean, the parsed response. getDetail replaces it with a new list on each
     * 200 response, and listeners and the adapter read its element 0 on every call, so they always
     * see the latest fetch.
     */
    private ArrayList<ProjectDetailBean> getDetailBeanList=new ArrayList<>();
    private TextView tv_name;
    private TextView tv_xinchou;
    private TextView tv_shuoming;
    private TextView text_xm_name;
    private TextView tv_shuju;
    private TextView tv_miaoshu;
    private TextView tv_phone;
    private TextView tv_qq;
    private TextView tv_jeizhi;
    private TextView tv_address;
    private TextView tv_qyjianjei;
    private TextView text_money;
    private TextView tv_tishi;
    private RelativeLayout rl_nickname;
    private RelativeLayout rl_dialog_quxiao;
    private RelativeLayout rl_dialog_queding;
    private RelativeLayout rl_dialog_quxiao1;
    private RelativeLayout rl_dialog_queding1;
    private LinearLayout ll_phone;
    private Button bt_guanzhu;
    private Button bt_lijifabu;
    private ImageView iv_touxiang,iv_fanhui;
    private ImageView iv_renzheng;
    /**
     * Project id taken from the launching Intent's "id" extra and posted as the "id" parameter by
     * getDetail.
     */
    private String id;
    /**
     * Saved login id, with "0" standing for a guest. Both the owner check and the guest check in
     * getDetail compare against this value.
     */
    private String userId;
    private String token;
    private RelativeLayout loading_rl;
    private AVLoadingIndicatorView avi;
    private View view_zhiwei1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_details);

        // The preview library loads images through this loader. It is set up here, before any
        // thumbnail tap can call GPreviewBuilder.
        ZoomMediaLoader.getInstance().init(new TestImageLoader());
        // The light status bar flag asks for dark status bar icons. It exists only from API 23,
        // hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
        userId = sp.getString("id","");
        // A missing login id is stored as "0" so later code can compare strings without a null or
        // empty case.
        if (userId.equals("")){
            userId="0";
        }
        token = sp.getString("token","");

        Intent intent = getIntent();
        id = intent.getStringExtra("id");

        // setView must run before onStart's getDetail, because the callback writes to the views it
        // binds.
        setView();


    }

    /**
     * Runs after onCreate and again whenever the activity comes back to the front. This re-reads
     * login state, which may have changed on the login or registration screen, and then reloads
     * the details.
     */
    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
        userId = sp.getString("id","");
        if (userId.equals("")){
            userId="0";
        }
        token = sp.getString("token","");

        getDetail();
    }
    /**
     * Builds and shows a dialog. Confirm opens MyMushroomCoinActivity and leaves the dialog open;
     * cancel dismisses it. The dialog's views are stored in the rl_dialog_*1 fields each time it
     * is built.
     */
    private void DialogTipsBox2() {

        final Dialog dialog =new Dialog(ProjectDetailsActivity.this,R.style.login_dialog_style);
        View layout= View.inflate(ProjectDetailsActivity.this, R.layout.item_chongzhi,null);
        dialog.setContentView(layout);
        rl_dialog_queding1 = layout.findViewById(R.id.rl_dialog_queding);
        rl_dialog_quxiao1 = layout.findViewById(R.id.rl_dialog_quxiao);

        rl_dialog_queding1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ProjectDetailsActivity.this, MyMushroomCoinActivity.class);
                startActivity(intent);
            }
        });
        rl_dialog_quxiao1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Binds the views and attaches listeners that do not depend on the response. The loading
     * overlay is shown here and stays up until getDetail's callback hides it.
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
        ll_phone = findViewById(R.id.ll_phone);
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
        rl_nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is empty until the first 200 response, so an early tap is ignored
                // instead of reading a missing element.
                if (getDetailBeanList.size() == 0) {
                    return;
                }
                Intent intent = new Intent(ProjectDetailsActivity.this, UserDataActivity.class);
                // This reads the first bean, which exists only after a 200 response has filled the
                // list. Until then the list is empty and the tap does nothing.
                intent.putExtra("userid",String.valueOf(getDetailBeanList.get(0).getData().getUserid()));
                startActivity(intent);
            }
        });
        ll_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as the nickname row: without loaded data there is no phone number to
                // dial.
                if (getDetailBeanList.size() == 0) {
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
     * ACTION_DIAL only opens the dialer with the number filled in, and the user must still press
     * call. For "123" the data URI is "tel:123".
     */
    public void callPhone(String phoneNum){
        Intent intent=new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:"+phoneNum);
        intent.setData(data);
        startActivity(intent);
    }
    /**
     * Posts the project id and the viewer's userId to the detail endpoint. The callback routes on
     * the response's statusCode: 200 fills the page, 403 logs out, and anything else shows the
     * server's message.
     */
    private void getDetail() {
        OkHttpUtils.post()
                .url(ServerApi.xiangmDetail)
                .addParams("id", id)
                .addParams("userId", userId)
                .build()
                .execute(new StringCallback() {
                    // Callback state. message starts as the network error text, so if the JSON
                    // cannot be parsed the final else branch shows that text instead of a server
                    // message.
                    private String code;
                    private String message = getString(R.string.network_error);
                    private Xq_Adpter xqadpter;

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        Toast.makeText(ProjectDetailsActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // If parsing fails here, code stays null and none of the status
                            // branches below match except the last, which toasts the default
                            // message.
                            code = new JSONObject(response).getString("statusCode");
                            message = new JSONObject(response).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The loading overlay is hidden for every parsed response, whatever its
                        // status, and by onError.
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        if ("200".equals(code)) {
                            // The single JSON object is put in a list and turned into a string.
                            // String.valueOf on that list yields "[" + response + "]", so Gson
                            // parses it as a one-element array. For example,
                            // {"statusCode":"200",...} becomes [{"statusCode":"200",...}].
                            final ArrayList listgoods = new ArrayList();
                            getDetailBeanList = new ArrayList<>();
                            ///json数组
                            listgoods.add(response);
                            Gson gson = new Gson();
                            ArrayList<ProjectDetailBean> outline
                                    = gson.fromJson(String.valueOf(listgoods), new TypeToken<ArrayList<ProjectDetailBean>>() {
                            }.getType());
                            // Each parsed bean is copied through the three-argument constructor
                            // into the fresh list; with the wrapping above there is exactly one.
                            for (int i = 0; i < outline.size(); i++) {
                                final ProjectDetailBean bean = outline.get(i);
                                getDetailBeanList.add(new ProjectDetailBean(bean.getStatusCode(),
                                        bean.getMessage(),bean.getData()));
                            }

                            // Here userId holds the saved login id, or "0" for a guest. Only when it
                            // matches the project owner's user id does the button become the
                            // notify-participants action.
                            if (userId.equals(String.valueOf(getDetailBeanList.get(0).getData().getUserid()))){
                                bt_lijifabu.setVisibility(View.VISIBLE);
                                // Shows the current sign-up count. For a nowNum of 5 the label
                                // reads "向参与者发送通知（已报名5人)".
                                bt_lijifabu.setText(String.valueOf("向参与者发送通知（已报名"+getDetailBeanList.get(0).getData().getNowNum()+"人)"));
                                bt_lijifabu.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Type "2" is passed with the project id to
                                        // NoticeContentActivity.
                                        Intent intent = new Intent(ProjectDetailsActivity.this, NoticeContentActivity.class);
                                        intent.putExtra("id",String.valueOf(getDetailBeanList.get(0).getData().getId()));
                                        intent.putExtra("type","2");
                                        startActivity(intent);
                                    }
                                });
                            }else {

                                // Shown to every viewer who is not the owner, guests included. Its
                                // label and click depend on joinStatus.
                                bt_lijifabu.setVisibility(View.VISIBLE);
                                // A joinStatus of 1 shows the joined label and background, and
                                // this branch removes the sign-up click listener.
                                if (getDetailBeanList.get(0).getData().getJoinStatus()==1){
                                    bt_lijifabu.setText(String.valueOf("已报名"));
                                    bt_lijifabu.setBackgroundResource(R.drawable.shape_ybm);
                                    bt_lijifabu.setOnClickListener(null);
                                }else {
                                    // A viewer who has not joined sees the sign-up label with the
                                    // count, e.g. nowNum 5 gives "立即报名（已报名5人)". The background is
                                    // reset because an earlier response may have set the joined
                                    // one.
                                    bt_lijifabu.setText(String.valueOf("立即报名（已报名"+getDetailBeanList.get(0).getData().getNowNum()+"人)"));
                                    bt_lijifabu.setBackgroundResource(R.drawable.shape_fabu1);
                                    bt_lijifabu.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // userId is read when the button is tapped. A guest,
                                            // stored as "0", is sent to login; after that login,
                                            // onStart refetches and rebuilds this button.
                                            if (userId.equals("0")){
                                                Intent it=new Intent(ProjectDetailsActivity.this, LoginActivity.class);
                                                startActivity(it);
                                            }else {
                                                Intent intent = new Intent(ProjectDetailsActivity.this, ProjectRegistrationActivity.class);
                                                // The registration screen receives the project id
                                                // under the "id11" key and the vipFee as "num".
                                                intent.putExtra("id11",String.valueOf(getDetailBeanList.get(0).getData().getId()));
                                                intent.putExtra("num",String.valueOf(getDetailBeanList.get(0).getData().getVipFee()));
                                                startActivity(intent);}
                                        }

                                    });
                                }}


                            // The remaining fields are copied from the first bean into the views.
                            // String.valueOf and the "" prefixes turn null fields into the text
                            // "null" and not an exception.
                            text_xm_name.setText(String.valueOf(getDetailBeanList.get(0).getData().getName()));
                            tv_qyjianjei.setText(String.valueOf(getDetailBeanList.get(0).getData().getProjectIntroduction()));
                            tv_shuju.setText(String.valueOf(getDetailBeanList.get(0).getData().getCity() + "   "
                                    + getDetailBeanList.get(0).getData().getEducation() + "   "+ getDetailBeanList.get(0).getData().getExperience()));
                            tv_miaoshu.setText(String.valueOf("" + getDetailBeanList.get(0).getData().getProjectName()));
                            // The fee is shown with the unit suffix appended, e.g. vipFee 10 gives
                            // "10小蘑菇".
                            text_money.setText(String.valueOf(getDetailBeanList.get(0).getData().getVipFee() + "小蘑菇"));
                            tv_xinchou.setText(String.valueOf("薪酬："+getDetailBeanList.get(0).getData().getSalary()));
                            tv_shuoming.setText(String.valueOf("" + getDetailBeanList.get(0).getData().getPositionIntroduction()));
                            tv_name.setText(String.valueOf("" + getDetailBeanList.get(0).getData().getNickName()));
                            tv_phone.setText(String.valueOf("联系电话："+getDetailBeanList.get(0).getData().getTel()));
                            tv_qq.setText(String.valueOf("E-mail："+getDetailBeanList.get(0).getData().getEmail()));
                            tv_address.setText(String.valueOf("" + getDetailBeanList.get(0).getData().getAddress()));
                            tv_jeizhi.setText(String.valueOf(""+getDetailBeanList.get(0).getData().getEndTime()));
                            // Without a head image URL, the bundled default avatar is loaded; both
                            // paths crop the image to a circle.
                            if (getDetailBeanList.get(0).getData().getHead()==null){
                                // isDestroy stops the load when the activity is finishing or gone,
                                // since the response can arrive after the user has left, and Glide
                                // rejects loads for a destroyed activity.
                                if(!isDestroy(ProjectDetailsActivity.this)){Glide.with(ProjectDetailsActivity.this).load(R.drawable.my_txiang).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(iv_touxiang);}
                            }else {
                                if(!isDestroy(ProjectDetailsActivity.this)){Glide.with(ProjectDetailsActivity.this).load(getDetailBeanList.get(0).getData().getHead()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(iv_touxiang);}
                            }
                            // Only verifiedStatus 1 shows the verified badge; any other value
                            // hides it, which also clears a badge left by an earlier response.
                            if (getDetailBeanList.get(0).getData().getVerifiedStatus()==1){
                                iv_renzheng.setVisibility(View.VISIBLE);
                            }else {
                                iv_renzheng.setVisibility(View.GONE);
                            }
                            // With no pictures, the divider and the strip are hidden, so the
                            // adapter, whose count reads getPics(), is only created when there is
                            // at least one picture.
                            if (getDetailBeanList.get(0).getData().getPics().size()==0){
                                view_zhiwei1.setVisibility(View.GONE);
                                recycle_xiangqing.setVisibility(View.GONE);
                            }else {
                                view_zhiwei1.setVisibility(View.VISIBLE);
                                recycle_xiangqing.setVisibility(View.VISIBLE);
                                // A span count of 1 with horizontal orientation lays the pictures
                                // out in a single row. Turning off vertical scrolling keeps the
                                // row from taking vertical swipes meant for the page.
                                GridLayoutManager layoutManager2 = new GridLayoutManager(ProjectDetailsActivity.this,1){
                                    @Override
                                    public boolean canScrollVertically() {
                                        return false;
                                    }
                                };
                                //设置为横向排列
                                layoutManager2.setOrientation(RecyclerView.HORIZONTAL);
                                recycle_xiangqing.setLayoutManager(layoutManager2);
                                //设置适配器
                                xqadpter = new Xq_Adpter();
                                recycle_xiangqing.setAdapter(xqadpter);
                            }
                        } else if ("403".equals(code)) {
                            // A 403 means the session is no longer accepted. The login screen
                            // opens and the saved id and token are cleared, so the next onStart
                            // reads userId as "0".
                            Intent it=new Intent(ProjectDetailsActivity.this, LoginActivity.class);
                            startActivity(it);
                            SharedPreferences.Editor editor=getSharedPreferences("logInfo",MODE_PRIVATE).edit();
                            editor.putString("id","");
                            editor.putString("token","");
                            // commit writes the preferences synchronously, so the cleared values
                            // are in place before this activity runs onStart again.
                            editor.commit();
                        } else {
                            Toast.makeText(ProjectDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /*
        判断当前的activity是否是要被销毁的状态
     */
    public static boolean isDestroy(Activity mActivity) {

        // Returns true for a null activity, one that is finishing, or, from API 17 where
        // isDestroyed exists, one already destroyed. Below API 17 only the first two checks apply.
        if (mActivity == null || mActivity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Feeds the horizontal picture strip from the pics list of the first bean. It is only attached
     * after a 200 response with at least one picture, so getItemCount always has element 0 to
     * read.
     */
    private class Xq_Adpter extends RecyclerView.Adapter<Xq_Adpter.ViewHolder>{

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_xq_tp, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // A tap previews only the tapped picture. The one-element list is why the starting
            // index is always 0, and the preview shows no way to swipe to neighbours.
            holder.rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<UserViewInfo> stringList = new ArrayList<>();
                    stringList.add(new UserViewInfo(getDetailBeanList.get(0).getData().getPics().get(position)));
                    GPreviewBuilder.from(ProjectDetailsActivity.this)
                            .setData(stringList)
                            .setCurrentIndex(0)
                            .setSingleFling(true)
                            .setDrag(true)
                            .setType(GPreviewBuilder.IndicatorType.Number)
                            .start();
                }
            });

            // Both the cell and its inner image container are sized to a third of the screen width
            // minus 65 pixels, so three cells fill one screen. For a 1080 pixel wide display,
            // (1080 - 65) / 3 = 338 pixels per side, with integer division dropping the remainder.
            WindowManager wm1 = getWindowManager();
            int width1 = wm1.getDefaultDisplay().getWidth();
            ViewGroup.LayoutParams layoutParams = holder.rl_item.getLayoutParams();
            layoutParams.width = (width1 - 65) / 3;
            layoutParams.height = (width1 - 65) / 3 ;
            holder.rl_item.setLayoutParams(layoutParams);
            ViewGroup.LayoutParams layoutParams1 = holder.rl_image_item.getLayoutParams();
            layoutParams1.width = (width1 - 65) / 3;
            layoutParams1.height = (width1 - 65) / 3 ;
            holder.rl_image_item.setLayoutParams(layoutParams1);
            // fit makes Picasso resize the image to the view's measured bounds, which the layout
            // parameters set just above.
            Picasso.with(ProjectDetailsActivity.this).load(String.valueOf(getDetailBeanList.get(0).getData().getPics().get(position))).fit().into(holder.item_iv_pl_showing);


        }

        @Override
        public int getItemCount() {
            // Reads the live list on each call, so the count follows whichever bean the latest 200
            // response stored.
            return getDetailBeanList.get(0).getData().getPics().size();
        }


        /**
         * Caches the tapped cell, its inner image container and the image view, so
         * onBindViewHolder can resize and fill them without looking them up again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView item_iv_pl_showing;
            private final RelativeLayout rl_item;
            private final RelativeLayout rl_image_item;

            public ViewHolder(View itemView) {
                super(itemView);
                //通过布局文件来获取控件
                item_iv_pl_showing = itemView.findViewById(R.id.item_iv_pl_showing);
                rl_item = itemView.findViewById(R.id.rl_item);
                rl_image_item = itemView.findViewById(R.id.rl_image_item);
            }
        }
    }
}
