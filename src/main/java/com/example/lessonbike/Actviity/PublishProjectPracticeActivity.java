/*
 * Collects a project-practice posting form, checks it, and sends it with up to four chosen images
 * as one multipart POST. onCreate seeds the date fields with today and calls setView, which binds
 * the views and wires every listener; onStart reloads the stored user id and token each time the
 * screen shows. Images flow from getPermission through the Matisse picker into onActivityResult,
 * which appends them to NewImageChoseBeanList. That list drives Tp_Adapter's cells, the picker's
 * remaining limit and the file parts in publish. The city comes back from SelectCityActivity
 * through the same onActivityResult.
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

public class PublishProjectPracticeActivity extends AppCompatActivity {
    private RelativeLayout loading_rl;
    private AVLoadingIndicatorView avi;
    private TextView tv_time_chose, tv_nametype,et_chengshi;
    /**
     * mYear, mMonth and mDay hold the date the picker dialog opens at. mMonth is zero-based, as in
     * Calendar.MONTH and DatePicker, so every printed month adds one.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Picked deadline as year-MM-dd text. Stays null until onDateSet runs and is sent as the
     * endTime form field.
     */
    private String endTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_project_practice);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Seeds the picker with today's date so the first dialog opens there and not at a zero
        // date.
        Calendar ca = Calendar.getInstance();//获取系统日期
        mYear = ca.get(Calendar.YEAR);//年
        mMonth = ca.get(Calendar.MONTH);//月
        mDay = ca.get(Calendar.DATE);//日
        // setView looks views up with findViewById, so it must run after setContentView.
        setView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again each time the screen returns to the front, so coming back from
        // LoginActivity picks up a new id and token. A missing or empty id becomes "0", the value
        // the publish click treats as logged out.
        SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
        id = sp.getString("id", "");
        if (id.equals("")) {
            id = "0";
        }
        // An empty token is still sent as the token header if the user has an id but no token.
        token = sp.getString("token", "");
    }
    /**
     * 改变日期返回日历日期
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

        // Zero-pads month and day to two digits through four branches on whether each is below
        // ten. For example, monthOfYear 2 and dayOfMonth 5 yield the year followed by -03-05, and
        // monthOfYear 10 with day 21 yields -11-21. The fields are updated first so the next
        // dialog reopens at this choice.
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            String days = "";
            // The check uses mMonth + 1 because the picker's month is zero-based: index 8 prints
            // as 09, index 9 as 10.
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
            // The label shows the chosen date, and endTime holds the same string for the endTime
            // field.
            tv_time_chose.setText(days);
            endTime = days;
        }
    };
    private ImageView iv_fanhui;
    /**
     * Form inputs read only by the publish click checks and by publish. et_baoming and et_centey
     * are sent but not checked, so they may go out empty.
     */
    private EditText et_zhiweiname, et_baoming, et_buzhu, et_xiangmuname, et_jianjei, et_dianhua, et_youxiang, et_didian, et_minge, et_xueli, et_jingyan, et_centey,et_renshu;
    private Button bt_lijifabu;
    /**
     * User id and auth token loaded in onStart. An id of "0" means no stored login.
     */
    private String id, token;

    /**
     * Binds every view, sets the back, city, date and publish listeners, and attaches the image
     * grid. The publish click is the only path to publish().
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
        et_chengshi=findViewById(R.id.et_chengshi);
        et_renshu=findViewById(R.id.et_renshu);
        et_jianjei = findViewById(R.id.et_jianjei);
        et_dianhua = findViewById(R.id.et_dianhua);
        et_youxiang = findViewById(R.id.et_youxiang);
        et_didian = findViewById(R.id.et_didian);
        et_xueli = findViewById(R.id.et_xueli);
        et_jingyan = findViewById(R.id.et_jingyan);
        et_centey = findViewById(R.id.et_centey);
        et_minge = findViewById(R.id.et_minge);
        bt_lijifabu = findViewById(R.id.bt_lijifabu);
        // 返回到上一页
        iv_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish closes the screen without saving anything typed.
                finish();
            }
        });
        et_chengshi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The city field acts as a button. Type "3" is passed to SelectCityActivity, and
                // request code 400 is matched in onActivityResult only when that screen returns
                // result code 300.
                Intent it = new Intent(PublishProjectPracticeActivity.this, SelectCityActivity.class);
                it.putExtra("type","3");
                startActivityForResult(it,400);
            }
        });
        tv_time_chose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog starts at mYear, mMonth and mDay, so it shows today at first and the
                // last pick afterwards.
                new DatePickerDialog(PublishProjectPracticeActivity.this, onDateSetListener, mYear, mMonth, mDay).show();
            }
        });
        // 点击事件
        bt_lijifabu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run top to bottom and stop at the first failure, which shows one toast.
                // The login check comes first, so a logged-out user is sent to LoginActivity
                // before any field is checked.
                if (id.equals("0")) {
                    Intent it = new Intent(PublishProjectPracticeActivity.this, LoginActivity.class);
                    startActivity(it);
                } else if (et_zhiweiname.getText().toString().equals("")) {
                    Toast.makeText(PublishProjectPracticeActivity.this, "请输入职位名称", Toast.LENGTH_SHORT).show();
                } else if (et_zhiweiname.getText().toString().equals("")) {
                    Toast.makeText(PublishProjectPracticeActivity.this, "请输入职位名称", Toast.LENGTH_SHORT).show();
                } else if (et_buzhu.getText().toString().equals("")) {
                    Toast.makeText(PublishProjectPracticeActivity.this, "请输入补助金额", Toast.LENGTH_SHORT).show();
                } else if (et_xiangmuname.getText().toString().equals("")) {
                    Toast.makeText(PublishProjectPracticeActivity.this, "请输入项目名称", Toast.LENGTH_SHORT).show();
                } else if (et_renshu.getText().toString().equals("")) {
                    Toast.makeText(PublishProjectPracticeActivity.this, "请输入项目名称", Toast.LENGTH_SHORT).show();
                }
                else if (et_jianjei.getText().toString().equals("")) {
                    Toast.makeText(PublishProjectPracticeActivity.this, "请输入项目简介", Toast.LENGTH_SHORT).show();
                } else if (et_dianhua.getText().toString().equals("")) {
                    Toast.makeText(PublishProjectPracticeActivity.this, "请输入联系电话", Toast.LENGTH_SHORT).show();
                } else if (et_youxiang.getText().toString().equals("")) {
                    Toast.makeText(PublishProjectPracticeActivity.this, "请输入邮箱", Toast.LENGTH_SHORT).show();
                } else if (et_didian.getText().toString().equals("")) {
                    Toast.makeText(PublishProjectPracticeActivity.this, "请输入工作地点", Toast.LENGTH_SHORT).show();
                } else if (et_xueli.getText().toString().equals("")) {
                    Toast.makeText(PublishProjectPracticeActivity.this, "请输入学历要求", Toast.LENGTH_SHORT).show();
                } else if (et_jingyan.getText().toString().equals("")) {
                    Toast.makeText(PublishProjectPracticeActivity.this, "请输入工作经验要求", Toast.LENGTH_SHORT).show();
                } else if (tv_time_chose.getText().toString().equals("请选择时间")) {
                    Toast.makeText(PublishProjectPracticeActivity.this, "请选择截止时间", Toast.LENGTH_SHORT).show();
                } else if (et_minge.getText().toString().equals("")) {
                    Toast.makeText(PublishProjectPracticeActivity.this, "请输入名额", Toast.LENGTH_SHORT).show();
                }else if (et_chengshi.getText().toString().equals("请选择所在城市")) {
                    Toast.makeText(PublishProjectPracticeActivity.this, "请选择所在城市", Toast.LENGTH_SHORT).show();
                } else {
                    // The loading overlay goes up before the request. Only the failure and non-200
                    // branches of the callback hide it again, because a 200 reply finishes the
                    // activity.
                    loading_rl.setVisibility(View.VISIBLE);
                    avi.show();
                    publish();
                }

            }
        });
        // Horizontal list with scrolling disabled. All cells must fit on screen, which
        // onBindViewHolder ensures by sizing each cell to a quarter of the width.
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(PublishProjectPracticeActivity.this, RecyclerView.HORIZONTAL, false) {
            /* 禁止滑动*/
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        recycle_sppl.setLayoutManager(layoutManager2);
        tp_adpter = new Tp_Adapter();
        recycle_sppl.setAdapter(tp_adpter);
        }
    private File files;
    private File file;
    /**
     * Every image part is labeled with this type whatever the picked file's real format.
     */
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    /**
     * Item count last computed by getItemCount.
     */
    private int size;
    /**
     * Builds a multipart form from the screen's fields and the chosen image files. It posts the
     * form to ServerApi.xiangmupublish with the token header and handles the reply on OkHttp's
     * callback. The enqueue call returns at once, so the caller only sees the overlay until the
     * callback runs.
     */
    private void publish() {
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
        multipartBodyBuilder.setType(MultipartBody.FORM);
        //遍历map中所有参数到builder
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userId", id);
        paramsMap.put("name", et_zhiweiname.getText().toString());
        // The category id is fixed at "1" for this screen, and city is whatever text the city
        // picker put into et_chengshi.
        paramsMap.put("typeId", "1");
        paramsMap.put("city", et_chengshi.getText().toString());
        paramsMap.put("salary", et_buzhu.getText().toString());
        paramsMap.put("coinNum", et_baoming.getText().toString());
        paramsMap.put("quota", et_minge.getText().toString());
        paramsMap.put("projectIntroduction",et_jianjei.getText().toString());
        paramsMap.put("projectName",et_xiangmuname.getText().toString());
        paramsMap.put("tel",et_dianhua.getText().toString());
        paramsMap.put("email",et_youxiang.getText().toString());
        paramsMap.put("address",et_didian.getText().toString());
        paramsMap.put("education", et_xueli.getText().toString());
        paramsMap.put("experience", et_jingyan.getText().toString());
        paramsMap.put("positionIntroduction", et_centey.getText().toString());
        // endTime is null until a date is picked. The placeholder check on tv_time_chose keeps
        // publish from running before that.
        paramsMap.put("endTime", endTime);
        paramsMap.put("peopleNum", et_renshu.getText().toString());

        // Parts are added in HashMap iteration order, not insertion order, so the order of text
        // fields in the body is not fixed.
        for (String key : paramsMap.keySet()) {
            multipartBodyBuilder.addFormDataPart(key, paramsMap.get(key));
        }
        // Each image becomes its own part, all named "file". With no images the form holds only
        // the text fields.
        if(NewImageChoseBeanList.size()!=0) {
            for (int i = 0; i < NewImageChoseBeanList.size(); i++) {
                files=new File(NewImageChoseBeanList.get(i).getUrl());
                multipartBodyBuilder.addFormDataPart("file",files.getName(),RequestBody.create(MEDIA_TYPE_PNG, files));
            }
        }
        RequestBody requestBody = multipartBodyBuilder.build();
        Request.Builder RequestBuilder = new Request.Builder();
        // The file contents are read from disk when OkHttp writes the body, so a picked file
        // deleted in the meantime surfaces as a failure in onFailure.
        RequestBuilder.url(ServerApi.xiangmupublish);
        RequestBuilder.post(requestBody);
        RequestBuilder.addHeader("token", token);
        Request request = RequestBuilder.build();
        // A new client is built for each publish call.
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request).enqueue(new Callback() {
            // code stays null if the reply isn't JSON or lacks statusCode. message starts as the
            // network-error text, so a body that can't be parsed falls to the last branch and
            // shows that text.
            private String code;
            private String message = getString(R.string.network_error);

            @Override
            public void onFailure(Call call, final IOException e) {
                // On a transport failure the overlay is hidden and a generic network-error toast
                // is shown. The form stays filled so the user can tap publish again.
                call.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        Toast.makeText(PublishProjectPracticeActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // onResponse runs on an OkHttp worker thread, not the main thread, so each branch
                // hands its screen work to the main thread with runOnUiThread.
                String str = response.body().string();
                Log.d("dsdsds", str);
                try {
                    // getString turns a numeric statusCode into its text, so a JSON 200 and "200"
                    // both match below. The body is parsed twice, once for each key. If parsing
                    // message throws after code was read, message keeps its default.
                    code = new JSONObject(str).getString("statusCode");
                    message = new JSONObject(str).getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Success shows the server's message and closes the screen. The overlay is left up
                // because the activity is going away.
                if ("200".equals(code)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PublishProjectPracticeActivity.this, message, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                } else if ("403".equals(code)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading_rl.setVisibility(View.GONE);
                            avi.hide();
                            Intent it = new Intent(PublishProjectPracticeActivity.this, LoginActivity.class);
                            startActivity(it);
                            SharedPreferences.Editor editor = getSharedPreferences("logInfo", MODE_PRIVATE).edit();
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
                            Toast.makeText(PublishProjectPracticeActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    private RecyclerView recycle_sppl;
    private Tp_Adapter tp_adpter;
    /**
     * Most images the picker may still add. It is set to 4 minus the current count just before
     * Matisse opens.
     */
    private int iamge = 4;
    /**
     * Paths returned by the last Matisse pick.
     */
    private List<String> URL;
    /**
     * Comma-joined paths of all chosen images, rebuilt on every bind.
     */
    private String filetj;
    /**
     * Chosen images in display order. The adapter, the picker limit and publish all read it, and
     * it holds at most four entries because the picker is capped at the remaining slots.
     */
    private ArrayList<NewImageChoseBean> NewImageChoseBeanList = new ArrayList<>();

    /**
     * Shows each chosen image followed by one trailing add cell. Once four images are chosen the
     * add cell disappears.
     */
    private class Tp_Adapter extends RecyclerView.Adapter<Tp_Adapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_product_tupian, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Each cell is a square of (screen width - 65) / 4 pixels using integer division. A
            // 1080-pixel-wide screen gives 1015 / 4 = 253.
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
            // Four cases by list size and position. An empty list gives the single add cell. A
            // full list of four gives image cells only. A position equal to the list size is the
            // trailing add cell. Any other position shows the image at that index with its delete
            // badge.
            if (NewImageChoseBeanList.size() == 0) {
                holder.rl_add_image.setVisibility(View.VISIBLE);
                holder.item_iv_pl_showing.setVisibility(View.GONE);
                holder.rl_new_product_cha.setVisibility(View.GONE);
            } else if (NewImageChoseBeanList.size() == 4) {
                holder.rl_add_image.setVisibility(View.GONE);
                holder.item_iv_pl_showing.setVisibility(View.VISIBLE);
                holder.rl_new_product_cha.setVisibility(View.VISIBLE);
                Picasso.with(PublishProjectPracticeActivity.this).load(String.valueOf(Uri.fromFile(new File(NewImageChoseBeanList.get(position).getUrl())))).into(holder.item_iv_pl_showing);
            } else if (position == NewImageChoseBeanList.size()) {
                holder.rl_add_image.setVisibility(View.VISIBLE);
                holder.item_iv_pl_showing.setVisibility(View.GONE);
                holder.rl_new_product_cha.setVisibility(View.GONE);
            } else {
                holder.item_iv_pl_showing.setVisibility(View.VISIBLE);
                holder.rl_new_product_cha.setVisibility(View.VISIBLE);
                holder.rl_add_image.setVisibility(View.GONE);
                Picasso.with(PublishProjectPracticeActivity.this).load(String.valueOf(Uri.fromFile(new File(NewImageChoseBeanList.get(position).getUrl())))).into(holder.item_iv_pl_showing);
            }
            filetj = listToString(NewImageChoseBeanList);
            // The delete badge removes the entry at the position captured at bind time.
            // notifyDataSetChanged then rebinds every cell, so later cells get fresh positions and
            // the add cell comes back if the list drops below four.
            holder.rl_new_product_cha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewImageChoseBeanList.remove(NewImageChoseBeanList.get(position));
                    tp_adpter.notifyDataSetChanged();
                }
            });
            holder.rl_add_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The add cell asks for camera and storage permissions first; the picker opens
                    // only when all three are granted.
                    getPermission();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Count is the list size plus the add cell, capped at four. For example, 0 images give
            // 1 cell, 2 give 3, and 4 give 4.
            if (NewImageChoseBeanList.size() == 0) {
                size = 1;
            } else if (NewImageChoseBeanList.size() != 0 && NewImageChoseBeanList.size() < 4) {
                size = NewImageChoseBeanList.size() + 1;
            } else if (NewImageChoseBeanList.size() == 4) {
                size = NewImageChoseBeanList.size();
            }
            return size;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private final RelativeLayout rl_add_image;
            private final CustomRoundAngleImageView item_iv_pl_showing;
            private final ImageView rl_new_product_cha;
            private final RelativeLayout rl_image_item, rl_item;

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
    /**
     * Handles two results. Request 0 with RESULT_OK carries the Matisse image pick. Request 400
     * with result code 300 carries the chosen city. Because RESULT_OK differs from 300, the city
     * branch is reached only through the else.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // onActivityResult and add NewImageChoseBeanList
            if (requestCode == 0) {
                // obtainPathResult returns file paths for the picked images. These are appended
                // after any images already chosen, and the grid is redrawn.
                URL = Matisse.obtainPathResult(data);
                for (int u = 0; u < URL.size(); u++) {
                    NewImageChoseBeanList.add(new NewImageChoseBean(URL.get(u)));
                    Log.d("dsadasdas", NewImageChoseBeanList.get(u).getUrl());
                }
                tp_adpter.notifyDataSetChanged();

            }
        }
        else if (requestCode==400&&resultCode==300){
            // The chosen city arrives in the "revalue" extra and replaces the placeholder that the
            // publish check looks for.
            String revalue = data.getStringExtra("revalue");
            et_chengshi.setText(revalue);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String[] PERMISSIONS_STORAGE = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //申请WRITE_EXTERNAL_STORAGE权限
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, 1);
        } else {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    // 选择图片方法
    private void getPermission() {
        // Requests camera, read-storage and write-storage together through SoulPermission. The
        // picker opens only when all three are granted; a refusal does nothing and shows no
        // message.
        SoulPermission.getInstance().checkAndRequestPermissions(Permissions.build(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                new CheckRequestPermissionsListener() {
                    @Override
                    public void onAllPermissionOk(Permission[] allPermissions) {
                        //这样是获取全部的申请的权限通过的返回值，如果只是申请一个权限就可以直接获取Permission.
                        // 同样，如果你有多个权限的申请，也可以根据granted（true/false）来自己判断具体每个权限的是否允许
                        iamge = 4 - NewImageChoseBeanList.size();
                        // forResult(0) pairs with the requestCode 0 branch in onActivityResult.
                        // countable(true) numbers the selections, and the capture strategy names
                        // this app's file provider authority for any photos taken.
                        Matisse.from(PublishProjectPracticeActivity.this)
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
    // listToString(List<Obj>)把获得的图片列表转成 "图片1url,图片2url,图片3url" 字符串
    public String listToString(ArrayList<NewImageChoseBean> newImageChoseBeanList) {
        ArrayList<String> stringList = new ArrayList<>();
        for (int aa = 0; aa < newImageChoseBeanList.size(); aa++) {
            stringList.add(newImageChoseBeanList.get(aa).getUrl());
        }
        StringBuilder result = new StringBuilder();
        boolean flag = false;
        for (String string : stringList) {
            if (flag) {
                result.append(",");  // ，号分隔
            } else {
                flag = true;
            }
            result.append(string);
        }
        return result.toString();
    }
}
