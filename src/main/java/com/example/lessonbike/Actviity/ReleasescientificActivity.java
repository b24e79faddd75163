/*
 * Lets the user fill in a project posting form, attach up to four images and publish it as one
 * multipart POST. onStart reads the stored id and token from the logInfo preferences, and setView
 * binds the fields and wires the city picker (request 400), the date picker and the publish
 * button. The image strip is drawn by Tp_Adapter from NewImageChoseBeanList. onActivityResult
 * fills that list from the Matisse picker (request 0), which opens once getPermission gets its
 * grants. publish sends every field plus one file part per image, and its callback returns to the
 * main thread to close the screen, send the user to LoginActivity on 403, or show the server
 * message.
 */
package com.example.lessonbike.Actviity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.lessonbike.Bean.NewImageChoseBean;
import com.example.lessonbike.R;
import com.example.lessonbike.ServerApi;
import com.example.lessonbike.Tool.CustomRoundAngleImageView;
import com.example.lessonbike.Tool.Glide4Engine;
import com.example.lessonbike.ZKActyivity.LoginActivity;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

//发表科研项目
public class ReleasescientificActivity extends AppCompatActivity {

    /**
     * Seeded with today's date in onCreate and overwritten in onDateSet, so the dialog reopens on
     * the last picked date; the month is zero-based, as in Calendar and DatePicker.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private AVLoadingIndicatorView avi;
    private RelativeLayout loading_rl;
    private TextView tv_nametype;
    private ImageView iv_fanhui;
    private TextView tv_time_chose;
    private EditText et_zhiweiname;
    private EditText et_baoming;
    private EditText et_buzhu;
    private EditText et_xiangmuname;
    private RecyclerView recycle_sppl;
    private EditText et_renshu;
    private EditText et_jianjei;
    private EditText et_dianhua;
    private EditText et_youxiang;
    private EditText et_didian;
    private EditText et_xueli;
    private EditText et_jingyan;
    private EditText et_centey;
    private EditText et_minge;
    private Button bt_lijifabu;
    private Tp_Adapter tp_adpter;
    private TextView et_chengshi;
    /**
     * Paths from the latest Matisse result only; it is replaced on each pick, while the bean list
     * accumulates.
     */
    private List<String> URL;
    /**
     * Read in onStart and sent as the token header in publish; it is the empty string when nothing
     * is stored.
     */
    private String token;
    /**
     * Set to "0" in onStart when no id is stored, so the userId form part is never empty.
     */
    private String id;
    /**
     * Chosen image paths in pick order. Its size drives getItemCount, the tile layout in
     * onBindViewHolder and the picker limit in getPermission.
     */
    private ArrayList<NewImageChoseBean> NewImageChoseBeanList = new ArrayList<>();
    /**
     * Number of images the picker may still return, recomputed as 4 minus the chosen count before
     * each launch.
     */
    private int iamge = 4;
    /**
     * Holds the last value computed by getItemCount; as a field it keeps its previous value if
     * none of that method's branches match.
     */
    private int size;
    /**
     * Comma-joined image paths, refreshed by listToString on every tile bind.
     */
    private String filetj;
    /**
     * Zero-padded year-month-day text set in onDateSet; it stays null until a date is picked, and
     * the publish button checks the date text before calling publish.
     */
    private String endTime;
    private File file;
    private File files;
    /**
     * Content type given to each image file part in publish.
     */
    private final static MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    /**
     * Sets the layout, then seeds the date fields so the picker opens on today, then binds views;
     * setView needs setContentView to have run first, or every findViewById returns null.
     */
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_releasescientific);
        // 设置状态栏字体颜色为黑色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        Calendar ca = Calendar.getInstance();
        mYear = ca.get(Calendar.YEAR);
        mMonth = ca.get(Calendar.MONTH);
        mDay = ca.get(Calendar.DAY_OF_MONTH);

        setView();
    }

    @Override
    protected void onStart() {
        // Credentials are re-read on every start, so values written while this screen was stopped
        // are used by the next publish.
        super.onStart();

        SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
        id = sp.getString("id", "");
        if(id.equals("")){
            id = "0";
        }
        token = sp.getString("token", "");
    }


    /**
     * Looks up every view, then attaches the click handlers, then installs the image strip
     * adapter.
     */
    private void setView() {

        loading_rl = findViewById(R.id.loading_rl);
        avi = findViewById(R.id.avi);

        tv_nametype = findViewById(R.id.tv_nametype);
        iv_fanhui = findViewById(R.id.iv_fanhui);
        tv_time_chose = findViewById(R.id.tv_time_chose);

        et_zhiweiname = findViewById(R.id.et_zhiweiname);
        et_baoming = findViewById(R.id.et_baoming);
        et_buzhu = findViewById(R.id.et_buzhu);
        et_xiangmuname = findViewById(R.id.et_xiangmuname);
        recycle_sppl = findViewById(R.id.recycle_sppl);
        et_chengshi = findViewById(R.id.et_chengshi);
        et_renshu = findViewById(R.id.et_renshu);
        et_jianjei = findViewById(R.id.et_jianjei);
        et_dianhua = findViewById(R.id.et_dianhua);
        et_youxiang = findViewById(R.id.et_youxiang);
        et_didian = findViewById(R.id.et_didian);
        et_xueli = findViewById(R.id.et_xueli);
        et_jingyan = findViewById(R.id.et_jingyan);
        et_centey = findViewById(R.id.et_centey);
        et_minge = findViewById(R.id.et_minge);

        bt_lijifabu = findViewById(R.id.bt_lijifabu);


        //选择城市
        et_chengshi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the city list with type "4". onActivityResult matches request 400 together
                // with result code 400 to read the chosen city from the revalue extra.
                Intent it = new Intent(ReleasescientificActivity.this, SelectCityActivity.class);
                it.putExtra("type","4");
                startActivityForResult(it, 400);
            }
        });
        //返回
        iv_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //选择时间
        tv_time_chose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens on mYear, mMonth and mDay, and delivers the choice to onDateSetListener.
                new DatePickerDialog(ReleasescientificActivity.this, onDateSetListener, mYear, mMonth, mDay).show();

            }
        });

        //点击发表
        bt_lijifabu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run top to bottom and stop at the first missing value, so only one toast
                // appears per tap; the et_centey text is sent but never checked, so it may be
                // empty.
                if(et_zhiweiname.getText().toString().equals("")){  //职位名称
                    Toast.makeText(ReleasescientificActivity.this, "请输入职位名称", Toast.LENGTH_SHORT).show();
                }else if(et_baoming.getText().toString().equals("")){  //报名费用
                    Toast.makeText(ReleasescientificActivity.this, "请输入报名费用", Toast.LENGTH_SHORT).show();
                }else if(et_buzhu.getText().toString().equals("")){   //补助金额
                    Toast.makeText(ReleasescientificActivity.this, "请输入补助金额", Toast.LENGTH_SHORT).show();
                }else if(et_xiangmuname.getText().toString().equals("")){   //项目名称
                    Toast.makeText(ReleasescientificActivity.this, "请输入课题名称", Toast.LENGTH_SHORT).show();
                }else if(et_renshu.getText().toString().equals("")){  //团队人数
                    Toast.makeText(ReleasescientificActivity.this, "请输入团队人数", Toast.LENGTH_SHORT).show();
                }else if(et_jianjei.getText().toString().equals("")){  //项目简介
                    Toast.makeText(ReleasescientificActivity.this, "请输入项目简介", Toast.LENGTH_SHORT).show();
                }else if(et_dianhua.getText().toString().equals("")){  //联系电话
                    Toast.makeText(ReleasescientificActivity.this, "请输入联系电话", Toast.LENGTH_SHORT).show();
                }else if(et_youxiang.getText().toString().equals("")){  //邮箱
                    Toast.makeText(ReleasescientificActivity.this, "请输入邮箱", Toast.LENGTH_SHORT).show();
                }else if(et_didian.getText().toString().equals("")){  //地点
                    Toast.makeText(ReleasescientificActivity.this, "请输入工作地点", Toast.LENGTH_SHORT).show();
                }else if(et_xueli.getText().toString().equals("")){  //学历要求
                    Toast.makeText(ReleasescientificActivity.this, "请输入学历要求", Toast.LENGTH_SHORT).show();
                }else if(et_jingyan.getText().toString().equals("")){  //工作经验
                    Toast.makeText(ReleasescientificActivity.this, "请输入工作经验要求", Toast.LENGTH_SHORT).show();
                }else if(tv_time_chose.getText().toString().equals("请选择时间")){  //截至日期
                    Toast.makeText(ReleasescientificActivity.this, "请选择截止时间", Toast.LENGTH_SHORT).show();
                }else if(et_minge.getText().toString().equals("")){  //名额
                    Toast.makeText(ReleasescientificActivity.this, "请输入名额", Toast.LENGTH_SHORT).show();
                }else if(et_chengshi.getText().toString().equals("请选择所在城市")){  //所在城市
                    Toast.makeText(ReleasescientificActivity.this, "请选择所在城市", Toast.LENGTH_SHORT).show();
                }else {
                    // The overlay is shown before the request starts. The failure, 403 and
                    // other-status callbacks hide it again, while success finishes the screen
                    // instead.
                    loading_rl.setVisibility(View.VISIBLE);
                    avi.show();
                    publish();
                }

            }
        });


        //设置布局管理器
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };

        recycle_sppl.setLayoutManager(layoutManager2);
        tp_adpter = new Tp_Adapter();
        recycle_sppl.setAdapter(tp_adpter);
    }

    //发表
    private void publish() {
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
        //设置类型
        multipartBodyBuilder.setType(MultipartBody.FORM);

        // Text fields for the form. A HashMap is used, so the order of the parts in the body
        // follows hash order, not insertion order.
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userId",  id);
        paramsMap.put("name",  et_zhiweiname.getText().toString());  //职位名称
        // This screen always posts with type id "2".
        paramsMap.put("typeId", "2");                                   //类型
        paramsMap.put("city",   et_chengshi.getText().toString());     //城市
        paramsMap.put("salary",  et_buzhu.getText().toString());       //补助金额
        paramsMap.put("coinNum", et_baoming.getText().toString());     //报名费用
        paramsMap.put("quota", et_minge.getText().toString());        //名额
        paramsMap.put("projectIntroduction", et_jianjei.getText().toString());      //项目简介
        paramsMap.put("projectName", et_xiangmuname.getText().toString());          //项目名称
        paramsMap.put("tel", et_dianhua.getText().toString());                     //联系电话
        paramsMap.put("email", et_youxiang.getText().toString());                   //邮箱
        paramsMap.put("address", et_didian.getText().toString());                  //地点
        paramsMap.put("education", et_xueli.getText().toString());                  //学历要求
        paramsMap.put("experience", et_jingyan.getText().toString());               //工作经验
        paramsMap.put("positionIntroduction", et_centey.getText().toString());      //职位描述
        paramsMap.put("endTime", endTime);                                         //截止时间
        paramsMap.put("peopleNum", et_renshu.getText().toString());                 //团队人数


        // Each map entry becomes one plain text form part.
        for (String key : paramsMap.keySet()) {
            multipartBodyBuilder.addFormDataPart(key, paramsMap.get(key));
        }

        //判断是否有图片
        if (NewImageChoseBeanList.size() != 0) {
            for (int i = 0; i < NewImageChoseBeanList.size(); i++) {
                files = new File(NewImageChoseBeanList.get(i).getUrl());
                multipartBodyBuilder.addFormDataPart("file", files.getName(), RequestBody.create(MEDIA_TYPE_PNG, files));
            }
        }

        RequestBody requestBody = multipartBodyBuilder.build();
        Request.Builder RequestBuilder = new Request.Builder();
        RequestBuilder.url(ServerApi.xiangmupublish);
        RequestBuilder.post(requestBody);
        // Sent even when empty. A 403 reply is handled in onResponse by clearing the stored login.
        RequestBuilder.addHeader("token", token);

        Request request = RequestBuilder.build();
        // A new client is made for each publish; enqueue returns at once and the reply arrives on
        // a background callback.
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request).enqueue(new Callback() {
            // Filled from the reply. message starts as the network error text, so a body that is
            // not valid JSON leaves code null, falls to the last branch and shows that text.
            private String code;
            private String message = getString(R.string.network_error);

            @Override
            public void onFailure(Call call, IOException e) {
                // On transport failure the overlay is hidden on the main thread and the network
                // error toast is shown.
                call.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        Toast.makeText(ReleasescientificActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // This runs on an OkHttp worker thread, not the main thread, so each branch hands its
            // screen work to the main thread with runOnUiThread.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept as a string and parsed from there.
                String str = response.body().string();
                try {
                    code = new JSONObject(str).getString("statusCode");
                    message = new JSONObject(str).getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The comparisons are written as "200".equals(code) so that a null code from a
                // failed parse falls through to the else branch instead of throwing.
                if ("200".equals(code)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ReleasescientificActivity.this, message, Toast.LENGTH_SHORT).show();
                            // The screen closes on success, so the overlay is not hidden first.
                            finish();
                        }
                    });
                } else if ("403".equals(code)) {
                    // Hides the overlay, opens LoginActivity, then blanks the stored id and token;
                    // commit writes them at once. This screen is not finished, so it stays below
                    // the login screen.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading_rl.setVisibility(View.GONE);
                            avi.hide();
                            Intent it = new Intent(ReleasescientificActivity.this, LoginActivity.class);
                            startActivity(it);
                            SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("id", "");
                            editor.putString("token", "");
                            editor.commit();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading_rl.setVisibility(View.GONE);
                            avi.hide();
                            Toast.makeText(ReleasescientificActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

    }

    /**
     * 取值
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles two requests: 0 is the Matisse image picker and 400 is the city list.
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            // New paths are appended to the existing images, and then the whole strip is redrawn.
            if (requestCode == 0) {
                URL = Matisse.obtainPathResult(data);
                for (int u = 0; u < URL.size(); u++) {
                    NewImageChoseBeanList.add(new NewImageChoseBean(URL.get(u)));
                    Log.d("dsadasdas",NewImageChoseBeanList.get(u).getUrl());
                }
                tp_adpter.notifyDataSetChanged();
            }

        }else if(requestCode == 400 && resultCode == 400){
            String revalue = data.getStringExtra("revalue");
            et_chengshi.setText(revalue);
        }
    }

    //选择时间
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Stores the pick so the next dialog opens on it, then builds year-month-day with
            // two-digit month and day. For example, monthOfYear 2 and dayOfMonth 5 give "-03-05"
            // after the year.
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            String days;
            // monthOfYear is zero-based, so 1 is added before deciding whether a leading zero is
            // needed.
            if (mMonth + 1 < 10) {
                if (mDay < 10) {
                    days = new StringBuffer().append(mYear).append("-").append("0").append(mMonth + 1).append("-").append("0").append(mDay).append("").toString();
                } else {
                    days = new StringBuffer().append(mYear).append("-").append("0").append(mMonth + 1).append("-").append(mDay).append("").toString();
                }

            } else {
                if (mDay < 10) {
                    days = new StringBuffer().append(mYear).append("-").append(mMonth + 1).append("-").append("0").append(mDay).append("").toString();
                } else {
                    days = new StringBuffer().append(mYear).append("-").append(mMonth + 1).append("-").append(mDay).append("").toString();
                }
            }
            // The shown text also stops matching the prompt string, which lets the date check in
            // the publish handler pass.
            tv_time_chose.setText(days);
            endTime = days;
        }
    };


    /***
     * 权限
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // After passing the result to the base class, checks write storage again: if it is still
        // not granted, both storage permissions are requested with code 1; otherwise the result is
        // forwarded to EasyPermissions.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int i = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (i != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, 1);
        } else {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    /**
     * 申请权限后选择图片
     */
    private void getPermission() {
        // Asks for camera and both storage permissions through SoulPermission. Only when all are
        // granted does it open Matisse for images, with result code 0; a denial does nothing.
        SoulPermission.getInstance().checkAndRequestPermissions(Permissions.build(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ), new CheckRequestPermissionsListener() {
            @Override
            public void onAllPermissionOk(Permission[] allPermissions) {
                // For example, with three images already chosen, the picker allows one more.
                iamge = 4 - NewImageChoseBeanList.size();
                Matisse.from(ReleasescientificActivity.this)
                        .choose(MimeType.ofImage())
                        .countable(true)
                        .maxSelectable(iamge)
                        .capture(false)
                        .captureStrategy(
                                new CaptureStrategy(true, "com.example.lessonbike.fileprovider"))
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .thumbnailScale(0.85f)
                        .theme(R.style.Matisse_Zhihu)
                        .imageEngine(new Glide4Engine())
                        .forResult(0);
            }

            @Override
            public void onPermissionDenied(Permission[] refusedPermissions) {
            }
        });
    }

    /**
     * list转string
     */
    public String listToString(ArrayList<NewImageChoseBean> newImageChoseBeanList) {
        // Joins the image paths with commas and no trailing comma; two paths a and b give "a,b",
        // and an empty list gives an empty string.
        ArrayList<String> stringList = new ArrayList<>();
        for (int aa = 0; aa < newImageChoseBeanList.size(); aa++) {
            stringList.add(newImageChoseBeanList.get(aa).getUrl());
        }
        StringBuilder result = new StringBuilder();
        // Becomes true after the first path, so a comma goes before each later path but never
        // before the first.
        boolean flag = false;
        for (String string : stringList) {
            if (flag) {
                result.append(",");
            } else {
                flag = true;
            }
            result.append(string);
        }
        return result.toString();

    }

    //图片适配器
    private class Tp_Adapter extends RecyclerView.Adapter<Tp_Adapter.ViewHolder> {
        /**
         * Inflates one tile layout that serves both image tiles and the add tile; onBindViewHolder
         * decides which parts are shown.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_product_tupian, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Each tile is made square, with a side of (screen width in pixels minus 65) / 4. For
            // example, a width of 1080 gives 1015 / 4 = 253 after integer division.
            WindowManager wm1 = getWindowManager();
            int width1 = wm1.getDefaultDisplay().getWidth();

            ViewGroup.LayoutParams layoutParams = holder.rl_item.getLayoutParams();
            layoutParams.width = (width1 - 65) / 4;
            layoutParams.height = (width1 - 65) / 4;
            holder.rl_item.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams layoutParams1 = holder.rl_image_item.getLayoutParams();
            layoutParams1.width = (width1 - 65) / 4;
            layoutParams1.height = (width1 - 65) / 4;
            holder.rl_image_item.setLayoutParams(layoutParams1);

            // Empty list: the single tile is the add tile. Four images: every tile shows an image
            // with its delete icon. Otherwise the tile at position equal to the size is the
            // trailing add tile; with two images, positions 0 and 1 show images and position 2 is
            // the add tile.
            if (NewImageChoseBeanList.size() == 0) {
                holder.rl_add_image.setVisibility(View.VISIBLE);
                holder.item_iv_pl_showing.setVisibility(View.GONE);
                holder.rl_new_product_cha.setVisibility(View.GONE);
            } else if (NewImageChoseBeanList.size() == 4) {
                holder.rl_add_image.setVisibility(View.GONE);
                holder.item_iv_pl_showing.setVisibility(View.VISIBLE);
                holder.rl_new_product_cha.setVisibility(View.VISIBLE);
                File file = new File(NewImageChoseBeanList.get(position).getUrl());
                Uri imageUri = Uri.fromFile(file);
                Picasso.with(ReleasescientificActivity.this)
                        .load(String.valueOf(imageUri))
                        .into(holder.item_iv_pl_showing);
            } else {
                if (position == NewImageChoseBeanList.size()) {
                    holder.rl_add_image.setVisibility(View.VISIBLE);
                    holder.item_iv_pl_showing.setVisibility(View.GONE);
                    holder.rl_new_product_cha.setVisibility(View.GONE);
                } else {
                    holder.item_iv_pl_showing.setVisibility(View.VISIBLE);
                    holder.rl_new_product_cha.setVisibility(View.VISIBLE);
                    holder.rl_add_image.setVisibility(View.GONE);
                    File file = new File(NewImageChoseBeanList.get(position).getUrl());
                    Uri imageUri = Uri.fromFile(file);
                    Picasso.with(ReleasescientificActivity.this)
                            .load(String.valueOf(imageUri))
                            .into(holder.item_iv_pl_showing);
                }

            }

            filetj = listToString(NewImageChoseBeanList);

            // Removes the image at the position captured when this tile was bound.
            // notifyDataSetChanged then rebinds every tile, so each listener picks up its new
            // position.
            holder.rl_new_product_cha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewImageChoseBeanList.remove(NewImageChoseBeanList.get(position));
                    tp_adpter.notifyDataSetChanged();
                }
            });

            // Tapping the add tile goes through the permission check before the picker opens.
            holder.rl_add_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPermission();
                }
            });


        }

        @Override
        public int getItemCount() {
            // Counts one extra tile for the add tile until four images are chosen: 0 images gives
            // 1, 2 images give 3, and 4 images give 4.
            if (NewImageChoseBeanList.size() == 0) {
                size = 1;
            } else if (NewImageChoseBeanList.size() != 0 && NewImageChoseBeanList.size() < 4) {
                size = NewImageChoseBeanList.size() + 1;
            } else if (NewImageChoseBeanList.size() == 4) {
                size = NewImageChoseBeanList.size();
            }
            return size;
        }

        /**
         * Holds one tile's views: the add tile view, the image view, the delete icon, and the two
         * layouts resized in onBindViewHolder.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private final CustomRoundAngleImageView item_iv_pl_showing;
            private final RelativeLayout rl_add_image;
            private final RelativeLayout rl_item;
            private final RelativeLayout rl_image_item;
            private final ImageView rl_new_product_cha;

            /**
             * Looks each view up once per inflated tile, so binding does not repeat findViewById.
             */
            public ViewHolder(View itemView) {
                super(itemView);

                rl_add_image = itemView.findViewById(R.id.rl_add_image);
                item_iv_pl_showing = itemView.findViewById(R.id.item_iv_pl_showing);
                rl_new_product_cha = itemView.findViewById(R.id.rl_new_product_cha);
                rl_image_item = itemView.findViewById(R.id.rl_image_item);
                rl_item = itemView.findViewById(R.id.rl_item);
            }
        }
    }
}
