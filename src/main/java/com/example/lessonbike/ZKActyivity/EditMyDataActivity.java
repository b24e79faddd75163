/*
 * Shows the signed-in user's profile for editing and uploads a new avatar. onCreate reads the
 * stored id and token and binds the views through setView. Each onStart shows the loader and calls
 * GetUserDetail, whose 200 reply is parsed into GetUserDetailList and then drawn, with the row
 * listeners wired, by initView. The avatar row asks for camera and storage permissions and opens
 * the image selector; onActivityResult keeps the picked path in NewImageChoseBeanList and
 * GetUpdateHead uploads it, and a 200 reply reloads the profile. Both requests treat status 403 as
 * a lost session: they blank the stored id and token and open LoginActivity.
 */
package com.example.lessonbike.ZKActyivity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.example.lessonbike.Bean.NewImageChoseBean;
import com.example.lessonbike.R;
import com.example.lessonbike.ServerApi;
import com.example.lessonbike.Tool.ActivityCollector;
import com.example.lessonbike.ZKBean.GetUserDetail;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;
import com.wang.avi.AVLoadingIndicatorView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class EditMyDataActivity extends AppCompatActivity {

    /**
     * Parsed profile reply; initView reads only element 0, so a successful load must fill it
     * before initView runs.
     */
    private ArrayList<GetUserDetail> GetUserDetailList=new ArrayList<>();
    private String id;
    private String token;
    private ArrayList urlList=new ArrayList();
    private List<String> URL;
    private RelativeLayout loading_rl;
    private AVLoadingIndicatorView avi;
    /**
     * The image file most recently sent by GetUpdateHead.
     */
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_my_data);
        ActivityCollector.addActivity(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // A missing id is sent as "0", so requests always carry a userId.
        SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
        id = sp.getString("id", "");
        if (id.equals("")){
            id="0";
        }
        token = sp.getString("token", "");
        setView();
       }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs again on return from any edit screen this activity opens, so the profile is
        // fetched anew and the labels show the edited values.
        GetUserDetailList=new ArrayList<>();
        // These two views are bound here, not in setView, and must exist before GetUserDetail's
        // callbacks hide them.
        loading_rl =findViewById(R.id.loading_rl);
        avi = findViewById(R.id.avi);
        // The loader stays up until the reply or the failure of the load hides it.
        avi.show();
        avi.setVisibility(View.VISIBLE);
        loading_rl.setVisibility(View.VISIBLE);

        GetUserDetail();
    }



    /**
     * Posts userId with the token header to ServerApi.UserDetail; on success it refills
     * GetUserDetailList and calls initView, and every branch hides the loader shown by onStart.
     */
    private void GetUserDetail() {
        OkHttpUtils.post()
                .url(ServerApi.UserDetail)
                .addParams( "userId",id)
                .addHeader( "token",token)
                .build()
                .execute(new StringCallback() {
                    private String code;
                    // Defaults to the network-error text so the fallback toast still has words
                    // when the reply lacks a "message" field.
                    private String message = getString(R.string.network_error);
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        avi.hide();
                        loading_rl.setVisibility(View.GONE);
                        Toast.makeText(EditMyDataActivity.this,R.string.network_error,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // If the reply is not JSON or lacks statusCode, code stays null and
                        // control falls to the last branch, which shows the default or parsed
                        // message.
                        try {
                            code=new JSONObject(response).getString("statusCode");
                            message=new JSONObject(response).getString("message");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if ("200".equals(code)){
                            // The whole reply is wrapped in a one-element list, and String.valueOf
                            // turns it into "[<reply>]", a JSON array that Gson reads as a list of
                            // GetUserDetail; for example {"statusCode":"200",...} becomes
                            // [{"statusCode":"200",...}], so outline normally holds one entry.
                            ArrayList listgoods = new ArrayList();
                            GetUserDetailList=new ArrayList<>();
                            listgoods.add(response);
                            Gson gson = new Gson();
                            ArrayList<GetUserDetail> outline = gson.fromJson(String.valueOf(listgoods),
                                    new TypeToken<ArrayList<GetUserDetail>>(){}.getType());
                            for(int i=0;i<outline.size();i++){
                                GetUserDetail getUserDetail = outline.get(i);

                                // Each parsed entry is copied into a new GetUserDetail built from
                                // its status code, message and data.
                                GetUserDetailList.add(new GetUserDetail(getUserDetail.getStatusCode(),getUserDetail.getMessage(),getUserDetail.getData()));

                            }

                                // initView comes after the list is filled because it reads element
                                // 0.
                                initView();
                                avi.hide();
                                loading_rl.setVisibility(View.GONE);


                        }else if ("403".equals(code)){
                            // Session rejected: the loader is cleared, the login screen opens, and
                            // the stored id and token are blanked, so the next onCreate sends
                            // userId "0"; commit writes synchronously.
                            avi.hide();
                            loading_rl.setVisibility(View.GONE);
                            Intent it=new Intent(EditMyDataActivity.this, LoginActivity.class);
                            startActivity(it);
                            SharedPreferences.Editor editor = getSharedPreferences("logInfo", Activity.MODE_PRIVATE).edit();
                            editor.putString("id", "");
                            editor.putString("token", "");
                            editor.commit();
                        }else {
                            // Any other status shows the server message, or the network-error
                            // default if none was parsed.
                            avi.hide();
                            loading_rl.setVisibility(View.GONE);
                            Toast.makeText(EditMyDataActivity.this,message,Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }


    /**
     * The rl_ fields are the tappable rows and the tv_/iv_ fields show the values; all are bound
     * once in setView.
     */
    private RelativeLayout rl_upadate_username;

    private RelativeLayout rl_upadate_touxiang;

    private ImageView iv_userdata_fanhui;

    private TextView tv_edit_gongsi;

    private TextView tv_edit_school;

    private TextView tv_edit_xueli;

    private TextView tv_edit_jianjie;

    private TextView tv_edit_renzheng;

    private RelativeLayout rl_upadate_xueli;

    private RelativeLayout rl_update_renzheng;

    private RelativeLayout rl_upadate_introduction;

    private RelativeLayout rl_update_company;

    private RelativeLayout rl_update_school;

    private ImageView iv_update_touxiang;

    private TextView tv_edit_username;

    /**
     * Runs after each successful load: it points every row at its edit screen and fills the labels
     * from element 0's data. Calling setOnClickListener again replaces the earlier listener, so
     * repeated loads do not stack handlers.
     */
    private void initView() {
        rl_upadate_xueli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditMyDataActivity.this,AcademicCertificationActivity.class);
                startActivity(intent);
            }
        });
        rl_update_renzheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EditMyDataActivity.this,RealNameAuthenticationActivity.class);
                startActivity(intent);
            }
        });
        // The avatar row opens no screen of its own; it asks for permissions, and the picked image
        // comes back through onActivityResult.
        rl_upadate_touxiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPermission();
            }
        });
        rl_update_company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EditMyDataActivity.this,UpdateCompanyActivity.class);
                startActivity(intent);
            }
        });
        rl_update_school.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EditMyDataActivity.this,UpdateSchoolActivity.class);
                startActivity(intent);
            }
        });
        rl_upadate_introduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EditMyDataActivity.this,UpdateIntroductionActivity.class);
                startActivity(intent);
            }
        });

        rl_upadate_username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EditMyDataActivity.this,UpdataNickNameActivity.class);
                startActivity(intent);
            }
        });

        // The back arrow closes this screen.
        iv_userdata_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        tv_edit_username.setText(GetUserDetailList.get(0).getData().getNickName());
        // Verification status 0 shows the unverified label, 1 the verified label, and any other
        // value the under-review label.
        if (GetUserDetailList.get(0).getData().getVerifiedStatus()==0){
            tv_edit_renzheng.setText("未认证");
        }else if (GetUserDetailList.get(0).getData().getVerifiedStatus()==1){
            tv_edit_renzheng.setText("已认证");
        }else {
            tv_edit_renzheng.setText("审核中");
        }

        // Each null profile field gets placeholder text rather than an empty label.
        if (GetUserDetailList.get(0).getData().getIntroduction()==null){
            tv_edit_jianjie.setText("暂无简介");
        }else {
            tv_edit_jianjie.setText(GetUserDetailList.get(0).getData().getIntroduction());
        }
        if (GetUserDetailList.get(0).getData().getEducation()==null){
            tv_edit_xueli.setText("未填写");
        }else {
            tv_edit_xueli.setText(GetUserDetailList.get(0).getData().getEducation());
        }
        if (GetUserDetailList.get(0).getData().getSchool()==null){
            tv_edit_school.setText("未填写");
        }else {
            tv_edit_school.setText(GetUserDetailList.get(0).getData().getSchool());
        }
        if (GetUserDetailList.get(0).getData().getCompany()==null){
            tv_edit_gongsi.setText("未填写");
        }else {
            tv_edit_gongsi.setText(GetUserDetailList.get(0).getData().getCompany());
        }
        if (GetUserDetailList.get(0).getData().getHead()==null){
            // The reply can arrive after the activity is finishing or destroyed; Glide rejects a
            // destroyed activity, so the load is skipped then.
            if (!isDestroy(EditMyDataActivity.this)){
                Glide.with(EditMyDataActivity.this)
                        .load(R.drawable.my_txiang)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(iv_update_touxiang);
            }

        }else {
            if (!isDestroy(EditMyDataActivity.this)){
                // The head value is passed to Glide as a string and cropped to a circle like the
                // default avatar.
                Glide.with(EditMyDataActivity.this)
                        .load(String.valueOf(GetUserDetailList.get(0).getData().getHead()))
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(iv_update_touxiang);
            }

        }



    }

    /**
     * Binds the views of activity_edit_my_data; it runs once in onCreate and must come before
     * initView, which uses every field set here.
     */
    private void setView() {
        tv_edit_username=findViewById(R.id.tv_edit_username);
        tv_edit_renzheng=findViewById(R.id.tv_edit_renzheng);
        tv_edit_jianjie=findViewById(R.id.tv_edit_jianjie);
        tv_edit_xueli=findViewById(R.id.tv_edit_xueli);
        tv_edit_school=findViewById(R.id.tv_edit_school);
        tv_edit_gongsi=findViewById(R.id.tv_edit_gongsi);

        iv_userdata_fanhui=findViewById(R.id.iv_userdata_fanhui);

        rl_upadate_username=findViewById(R.id.rl_upadate_username);

        iv_update_touxiang=findViewById(R.id.iv_update_touxiang);

        rl_upadate_introduction=findViewById(R.id.rl_upadate_introduction);

        rl_update_school=findViewById(R.id.rl_update_school);

        rl_update_company=findViewById(R.id.rl_update_company);

        rl_upadate_touxiang=findViewById(R.id.rl_upadate_touxiang);

        rl_update_renzheng=findViewById(R.id.rl_update_renzheng);
        rl_upadate_xueli=findViewById(R.id.rl_upadate_xueli);

    }


    /**
     * Request code that onActivityResult uses to recognise the image selector's result.
     */
    private static final int REQUEST_CODE =17;
    private static final int PERMISSION_WRITE_EXTERNAL_REQUEST_CODE=18;
    /**
     * Asks for camera, read-storage and write-storage together, and opens the selector only when
     * all three are granted. The selector takes one image, from the gallery or the camera, cropped
     * square (ratio 1.0); if any permission is refused, no selector opens.
     */
    private void getPermission(){
        SoulPermission.getInstance().checkAndRequestPermissions(Permissions.build(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), new CheckRequestPermissionsListener() {
            @Override
            public void onAllPermissionOk(Permission[] allPermissions) {
                ImageSelector.builder()
                        .useCamera(true) // 设置是否使用拍照
                        .setCrop(true)   //设置是否要裁剪图片
                        .setCropRatio(1.0f) //裁剪图片的宽高比例
                        .setSingle(true) //设置是否单选
                        .canPreview(true) //是否可以预览图片
                        .start(EditMyDataActivity.this, REQUEST_CODE); // 打开相册
            }

            @Override
            public void onPermissionDenied(Permission[] refusedPermissions) {

            }
        });
    }
    /**
     * Holds the picked image; it is cleared before each add, so GetUpdateHead's get(0) is always
     * the latest pick.
     */
    private ArrayList<NewImageChoseBean> NewImageChoseBeanList=new ArrayList<NewImageChoseBean>();
    /**
     * 返回上一个页面的回调方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for REQUEST_CODE that carry data are handled; the result code is not
        // checked.
        if (requestCode == REQUEST_CODE && data != null) {
            //获取选择器返回的数据
            ArrayList<String> images = data.getStringArrayListExtra(
                    "select_result");
            //是否是来自于相机拍照的图片
            boolean isCameraImage = data.getBooleanExtra("is_camera_image", false);
            Log.d("dsadasdasd", String.valueOf(images));
            NewImageChoseBeanList.clear();
            // Only the first path is kept, which matches single selection.
            NewImageChoseBeanList.add(new NewImageChoseBean(images.get(0)));

            GetUpdateHead();
        }
    }

    /**
     * Sends a multipart post to ServerApi.updateHead with the token header, the userId parameter
     * and the picked image under the form field "file", named after the file itself. On a 200
     * reply it shows the server message and calls GetUserDetail, so the new avatar is drawn.
     */
    private void GetUpdateHead() {
        PostFormBuilder builder = OkHttpUtils.post();
        builder.url(ServerApi.updateHead);   //设置地址
        builder.addHeader("token", token)
                .addParams("userId", id);
        file = new File(NewImageChoseBeanList.get(0).getUrl());

        if (!file.exists()) {
            Toast.makeText(EditMyDataActivity.this, "文件不存在，请修改文件路径", Toast.LENGTH_SHORT).show();
        }
        //获取文件名称的数据 ：
        String filename = file.getName();

        builder.addFile("file", filename, file);//"file"是文件参数的名字，file和filename 则是赋值给这个参数
        RequestCall requestCall = builder.build();
        //请求网络
        requestCall.execute(new StringCallback() {
            private String code;
            private String message = getString(R.string.network_error);
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(EditMyDataActivity.this,R.string.network_error,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    code=new JSONObject(response).getString("statusCode");
                    message=new JSONObject(response).getString("message");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if ("200".equals(code)){
                    Toast.makeText(EditMyDataActivity.this,message,Toast.LENGTH_SHORT).show();
                    GetUserDetail();
                }else if ("403".equals(code)){
                    Intent it=new Intent(EditMyDataActivity.this, LoginActivity.class);
                    startActivity(it);
                    SharedPreferences.Editor editor = getSharedPreferences("logInfo", Activity.MODE_PRIVATE).edit();
                    editor.putString("id", "");
                    editor.putString("token", "");
                    editor.commit();
                }else {
                    Toast.makeText(EditMyDataActivity.this,message,Toast.LENGTH_SHORT).show();
                }

            }
        });

    }
    /**
     * Returns true for a null activity, a finishing one, or, on API 17 and up where isDestroyed
     * exists, a destroyed one; the version check short-circuits first, so older versions rely on
     * isFinishing alone.
     */
    public static boolean isDestroy(Activity mActivity) {
        if (mActivity == null || mActivity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed())) {
            return  true;
        } else {
            return false;
        }
    }
}
