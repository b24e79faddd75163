/*
 * Collects a name and two identity photos and posts them as one multipart form to
 * ServerApi.verified. Tapping rl_real_name_zheng or rl_real_name_fan runs a permission check that
 * opens the Matisse picker with request code 0 or 1. onActivityResult stores the chosen path in
 * NewImageChoseBeanList or NewImageChoseBeanLista and shows a Picasso preview. The submit handler
 * reads index 0 of both lists, so both pickers must have returned a path before an upload can
 * start. The id and token read from the logInfo preferences in onCreate go into the request, and a
 * 403 reply blanks them and opens LoginActivity.
 */
package com.example.lessonbike.ZKActyivity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.lessonbike.Bean.NewImageChoseBean;
import com.example.lessonbike.R;
import com.example.lessonbike.ServerApi;
import com.example.lessonbike.Tool.ActivityCollector;
import com.example.lessonbike.Tool.Glide4Engine;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证页面
 *
 */
public class RealNameAuthenticationActivity extends AppCompatActivity {

    //获取缓存
    private String id, token;

    private ImageView iv__fanhui;
    private EditText et_real_name;
    /**
     * 拍照集合
     */
    private ArrayList URqq = new ArrayList<Uri>();
    private RelativeLayout rl_real_name_zheng, rl_real_name_fan;
    private Button bt_submit;
    /**
     * Paths returned by Matisse for request code 0. The list is replaced on each result, and the
     * picker caps the selection at one image.
     */
    private List<String> URL;

    /**
     * Overlay shown together with avi while the upload runs. onError and onResponse both hide it
     * again.
     */
    private RelativeLayout loading_rl;

    private AVLoadingIndicatorView avi;

    private ImageView iv_real_name_zheng, iv_real_name_fan;
    /**
     * Paths returned by Matisse for request code 1, mirroring URL.
     */
    private List<String> URLa;

    /**
     * 选择图片集合
     */
    private ArrayList<NewImageChoseBean> NewImageChoseBeanList = new ArrayList<>();
    /**
     * Holds the image chosen for request code 1, filled in onActivityResult. NewImageChoseBeanList
     * above holds the one for request code 0. Both are cleared before each refill, so a new pick
     * replaces the old one.
     */
    private ArrayList<NewImageChoseBean> NewImageChoseBeanLista = new ArrayList<>();

    /**
     * 图片集合
     */
    private ArrayList<NewImageChoseBean> filelist = new ArrayList<>();

    /**
     * Reused for both uploads in the submit loop, so after a submit it refers to the second image.
     */
    private File file;
    private ArrayList URaa = new ArrayList<Uri>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name_authentication);
        ActivityCollector.addActivity(this);
        //该界面运行时沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The light status bar flag makes status bar icons dark. It exists only from API 23
            // (M), hence the version guard.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        //读取缓存用户id
        SharedPreferences sp = getSharedPreferences("logInfo", Context.MODE_PRIVATE);
        id = sp.getString("id", "");
        // An empty stored id becomes "0", so userId is never sent empty. The token, however, may
        // still be an empty string.
        if (id.equals("")) id = "0";
        token = sp.getString("token", "");
        // setView must run before initView, because initView attaches listeners to the views that
        // setView looks up.
        setView();
        initView();
    }


    private void initView() {

        bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both lists must hold a path. If either is empty, a toast asks for both photos
                // and no request is built.
                if (NewImageChoseBeanList.size() == 0 || NewImageChoseBeanLista.size() == 0) {
                    Toast.makeText(RealNameAuthenticationActivity.this, "请上传身份证正反面照片", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The spinner and overlay stay visible until one of the two callbacks below hides
                // them.
                avi.show();
                loading_rl.setVisibility(View.VISIBLE);

                PostFormBuilder builder = OkHttpUtils.post();
                builder.url(ServerApi.verified);

                builder.addHeader("token", token)
                        .addParams("userId", id)
                        .addParams("name", et_real_name.getText().toString());
                //循环遍历添加图片值
                for (int i = 0; i < 2; i++) {
                    if (i == 0) {
                        file = new File(NewImageChoseBeanList.get(0).getUrl());
                        if (!file.exists()) {
                            Toast.makeText(RealNameAuthenticationActivity.this, "文件不存在，请修改文件路径", Toast.LENGTH_SHORT).show();
                        }
                        String filename = file.getName();
                        builder.addFile("file", filename, file);
                    } else if (i == 1) {
                        file = new File(NewImageChoseBeanLista.get(0).getUrl());
                        if (!file.exists()) {
                            Toast.makeText(RealNameAuthenticationActivity.this, "文件不存在，请修改文件路径", Toast.LENGTH_SHORT).show();
                        }
                        String filename = file.getName();
                        builder.addFile("file", filename, file);
                    }

                }
                builder
                        .build().execute(new StringCallback() {
                    // message defaults to the network error text. If the reply cannot be parsed,
                    // code stays null and the final else branch still shows readable text.
                    private String code, message = getString(R.string.network_error);

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        avi.hide();
                        loading_rl.setVisibility(View.GONE);
                        Toast.makeText(RealNameAuthenticationActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            code = new JSONObject(response).getString("statusCode");
                            message = new JSONObject(response).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        avi.hide();
                        loading_rl.setVisibility(View.GONE);
                        // A code of 200 shows the server message and closes the screen. A code of
                        // 403 opens LoginActivity and blanks the stored id and token. Any other
                        // code, including null after a parse failure, only shows message.
                        if ("200".equals(code)) {
                            Toast.makeText(RealNameAuthenticationActivity.this, message, Toast.LENGTH_SHORT).show();
                            finish();
                        } else if ("403".equals(code)) {
                            Intent it = new Intent(RealNameAuthenticationActivity.this, LoginActivity.class);
                            startActivity(it);

                            // commit writes synchronously, so the blanked credentials are saved
                            // before this callback returns.
                            SharedPreferences.Editor editor = getSharedPreferences("logInfo", MODE_PRIVATE).edit();
                            editor.putString("id", "");
                            editor.putString("token", "");
                            editor.commit();
                        } else {
                            Toast.makeText(RealNameAuthenticationActivity.this, message, Toast.LENGTH_SHORT).show();
                        }

                    }
                });

            }
        });

        //正面
        rl_real_name_zheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker with request code 0, whose result fills NewImageChoseBeanList.
                getPermission();
            }
        });

        //反面
        rl_real_name_fan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker with request code 1, whose result fills NewImageChoseBeanLista.
                getPermissiona();
            }
        });

        //返回
        iv__fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setView() {
        iv__fanhui = findViewById(R.id.iv__fanhui);
        et_real_name = findViewById(R.id.et_real_name);
        rl_real_name_zheng = findViewById(R.id.rl_real_name_zheng);
        rl_real_name_fan = findViewById(R.id.rl_real_name_fan);
        bt_submit = findViewById(R.id.bt_submit);
        iv_real_name_zheng = findViewById(R.id.iv_real_name_zheng);
        iv_real_name_fan = findViewById(R.id.iv_real_name_fan);
        loading_rl = findViewById(R.id.loading_rl);
        avi = findViewById(R.id.avi);

    }

    /**
     * Builds the same picker as getPermission but with request code 1, so the result lands in the
     * second branch of onActivityResult. Camera and storage permissions are requested together,
     * and the picker opens only from onAllPermissionOk. onPermissionDenied is empty, so a refusal
     * leaves the screen unchanged.
     */
    private void getPermissiona() {
        SoulPermission.getInstance().checkAndRequestPermissions(Permissions.build(
                //相机权限  用于拍照
                Manifest.permission.CAMERA,
                //允许程序从外部存储读取文件  用于打开相册选取图片
                Manifest.permission.READ_EXTERNAL_STORAGE,
                //允许程序向外部存储写文件  用于存拍照图片或裁剪过的图片
                Manifest.permission.WRITE_EXTERNAL_STORAGE),

                new CheckRequestPermissionsListener() {
                    @Override
                    public void onAllPermissionOk(Permission[] allPermissions) {
                        Matisse.from(RealNameAuthenticationActivity.this)
                                .choose(MimeType.ofImage())
                                .countable(true)
                                .maxSelectable(1)
                                .capture(true)//开启相机
                                .captureStrategy(new CaptureStrategy(true, "com.example.lessonbike.fileprovider"))//拍照的图片路径
                                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                .thumbnailScale(0.7f)
                                .theme(R.style.Matisse_Dracula)
                                .imageEngine(new Glide4Engine())    // for glide-V4
                                .forResult(1);

                    }

                    @Override
                    public void onPermissionDenied(Permission[] refusedPermissions) {
                    }
                });


    }

    /**
     * Opens the picker for the image stored under request code 0. It has the same permission set
     * and the same denial behaviour as getPermissiona.
     */
    private void getPermission() {
        SoulPermission.getInstance().checkAndRequestPermissions(Permissions.build(
                //相机权限  用于拍照
                Manifest.permission.CAMERA,
                //允许程序从外部存储读取文件  用于打开相册选取图片
                Manifest.permission.READ_EXTERNAL_STORAGE,
                //允许程序向外部存储写文件  用于存拍照图片或裁剪过的图片
                Manifest.permission.WRITE_EXTERNAL_STORAGE),
                new CheckRequestPermissionsListener() {
                    @Override
                    public void onAllPermissionOk(Permission[] allPermissions) {

                        Matisse.from(RealNameAuthenticationActivity.this)
                                .choose(MimeType.ofImage())
                                .countable(true)
                                .maxSelectable(1)
                                .capture(true)//开启相机
                                .captureStrategy(new CaptureStrategy(true, "com.example.lessonbike.fileprovider"))//拍照的图片路径
                                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                .thumbnailScale(0.7f)
                                .theme(R.style.Matisse_Dracula)
                                .imageEngine(new Glide4Engine())    // for glide-V4
                                .forResult(0);

                    }


                    @Override
                    public void onPermissionDenied(Permission[] refusedPermissions) {

                    }


                });
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK, such as a cancelled pick, are ignored, so the previous
        // selection and preview stay.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // Matisse returns file paths here rather than URIs. The list is cleared first
                    // so that a new pick replaces the old one instead of appending to it.
                    URL = Matisse.obtainPathResult(data);
                    NewImageChoseBeanList.clear();
                    for (int u = 0; u < URL.size(); u++) {
                        NewImageChoseBeanList.add(new NewImageChoseBean(URL.get(u)));
                    }
                    // An empty result shows the tap area again and hides the preview. A non-empty
                    // result swaps the two views.
                    if (NewImageChoseBeanList.size() == 0) {
                        rl_real_name_zheng.setVisibility(View.VISIBLE);
                        iv_real_name_zheng.setVisibility(View.GONE);
                    } else {
                        rl_real_name_zheng.setVisibility(View.GONE);
                        iv_real_name_zheng.setVisibility(View.VISIBLE);
                        Uri uri = Uri.fromFile(new File(NewImageChoseBeanList.get(0).getUrl()));

                        Picasso.with(this)
                                .load(String.valueOf(uri))
                                .fit()
                                .into(iv_real_name_zheng);


                    }

                    break;
                case 1:


                    // This branch mirrors case 0 for request code 1, filling
                    // NewImageChoseBeanLista and the iv_real_name_fan preview.
                    URLa = Matisse.obtainPathResult(data);
                    NewImageChoseBeanLista.clear();
                    for (int u = 0; u < URLa.size(); u++) {
                        NewImageChoseBeanLista.add(new NewImageChoseBean(URLa.get(u)));

                        // Logs each chosen path, using the index u that was just added.
                        Log.d("dsadasdas", NewImageChoseBeanLista.get(u).getUrl());
                    }

                    if (NewImageChoseBeanLista.size() == 0) {
                        rl_real_name_fan.setVisibility(View.VISIBLE);
                        iv_real_name_fan.setVisibility(View.GONE);
                    } else {
                        rl_real_name_fan.setVisibility(View.GONE);
                        iv_real_name_fan.setVisibility(View.VISIBLE);
                        Uri uri = Uri.fromFile(new File(NewImageChoseBeanLista.get(0).getUrl()));

                        Picasso.with(this)
                                .load(String.valueOf(uri))
                                .fit()
                                .into(iv_real_name_fan);

                    }

                    break;



            }
        }

    }
}
