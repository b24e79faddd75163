/*
 * Collects the details of a lecture (title, fee, phone, e-mail, seat limit, content, start and
 * deadline times, online or offline type and up to four images) and posts them as one multipart
 * form to the publish endpoint. onCreate reads the saved user id and token, then setView binds the
 * widgets and wires the click handlers. The submit handler checks the fields in a fixed order and
 * calls publish only when all of them pass. Image choice runs through getPermission, the gallery
 * picker and onActivityResult, which fill the shared NewImageChoseBeanList that both the
 * Tp_Adapter grid and publish read.
 */
package com.example.lessonbike.Actviity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.lessonbike.Bean.NewImageChoseBean;
import com.example.lessonbike.R;
import com.example.lessonbike.ServerApi;
import com.example.lessonbike.Tool.ButtomDialogView1;
import com.example.lessonbike.Tool.CustomRoundAngleImageView;
import com.example.lessonbike.Tool.Glide4Engine;
import com.example.lessonbike.Tool.TimeSelector;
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
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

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

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

public class PublishLecturesActivity extends AppCompatActivity {
    private RecyclerView recycle_sppl;
    private ArrayList<NewImageChoseBean> NewImageChoseBeanList = new ArrayList<NewImageChoseBean>();
    private Tp_Adapter tp_adpter;
    /**
     * Upper limit on gallery picks; getPermission sets it to four minus the images already chosen
     * before opening the picker.
     */
    private int iamge = 4;
    /**
     * Cached item count for the grid; getItemCount overwrites it on each call and returns it.
     */
    private int size;
    private List<String> URL;
    /**
     * Comma-joined image paths, rebuilt by listToString on every grid bind.
     */
    private String filetj;
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    private File files;
    private EditText et_xiangmuname;
    private EditText et_zhiweiname;
    private EditText et_dianhua;
    private EditText et_minge;
    private EditText et_baoming;
    private EditText et_centey;
    private TextView et_buzhu;
    private TextView tv_kaishidian;
    private LinearLayout ll_fannshi;
    private TextView tv_time_chose;
    private EditText et_youxiang;
    private Button bt_lijifabu;
    private ImageView iv_fanhui;
    private String token;
    private String id;
    private TimeSelector timeSelector;
    private String starttime;
    private String closetime;
    private RelativeLayout loading_rl;
    private AVLoadingIndicatorView avi;
    /**
     * Lecture type sent as the "type" form field: "1" or "2" once an option is tapped in the
     * bottom dialog, otherwise the empty string.
     */
    private String zpTYPE = "";
    /**
     * Records which time label opened a picker, 1 for the start time and 2 for the deadline, so
     * the shared date callback knows which label to fill.
     */
    private int timetype;
    private TextView tv_zhaopin;
    private TextView tv_shixi;
    private ButtomDialogView1 dialogView1;
    private ImageView iv_manjian1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_lectures);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // Today's date seeds the deadline DatePickerDialog, so it opens on the current day until
        // the user picks another date.
        Calendar ca = Calendar.getInstance();
        mYear = ca.get(Calendar.YEAR);
        mMonth = ca.get(Calendar.MONTH);
        mDay = ca.get(Calendar.DAY_OF_MONTH);
        SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
        // An empty stored id becomes "0", so the userId form field is never blank even when no one
        // is logged in.
        id = sp.getString("id", "");
        if (id.equals("")) {
            id = "0";
        }
        token = sp.getString("token", "");
        setView();
    }

    /**
     * Sends the form asynchronously on an OkHttp thread. All UI changes are posted back through
     * runOnUiThread. The caller must already have shown the loading overlay, because each outcome
     * except success hides it here.
     */
    private void publish() {
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
        multipartBodyBuilder.setType(MultipartBody.FORM);
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userId", id);
        paramsMap.put("fee", et_baoming.getText().toString());
        paramsMap.put("type", zpTYPE);
        paramsMap.put("num", et_minge.getText().toString());
        paramsMap.put("content", et_centey.getText().toString());
        paramsMap.put("title", et_zhiweiname.getText().toString());
        paramsMap.put("tel", et_dianhua.getText().toString());
        paramsMap.put("email", et_youxiang.getText().toString());
        paramsMap.put("startTime", starttime);
        paramsMap.put("endTime", closetime);

        // HashMap iteration order decides the order of the text parts, not the order of the put
        // calls above.
        for (String key : paramsMap.keySet()) {
            multipartBodyBuilder.addFormDataPart(key, paramsMap.get(key));
        }
        if (NewImageChoseBeanList.size() != 0) {
            // Each chosen image goes in as a separate part under the same "file" name, always
            // labelled image/png whatever the real format is.
            for (int i = 0; i < NewImageChoseBeanList.size(); i++) {
                files = new File(NewImageChoseBeanList.get(i).getUrl());
                multipartBodyBuilder.addFormDataPart("file", files.getName(), RequestBody.create(MEDIA_TYPE_PNG, files));
            }
        }
        RequestBody requestBody = multipartBodyBuilder.build();
        Request.Builder RequestBuilder = new Request.Builder();
        RequestBuilder.url(ServerApi.jiagpublish);
        RequestBuilder.post(requestBody);
        RequestBuilder.addHeader("token", token);
        Request request = RequestBuilder.build();
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request).enqueue(new Callback() {
            // code and message belong to this callback object, so each request has its own.
            // message starts as the network-error text and is only replaced if the JSON parse
            // reaches it.
            private String code;
            private String message = getString(R.string.network_error);

            @Override
            public void onFailure(Call call, IOException e) {
                // Cancelling the failed call is harmless; the user only sees the overlay hidden
                // and a network-error toast.
                call.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        Toast.makeText(PublishLecturesActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully on the OkHttp worker thread, before any UI work is
                // posted.
                String str = response.body().string();
                try {
                    code = new JSONObject(str).getString("statusCode");
                    message = new JSONObject(str).getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Success closes the screen straight away, so the loading overlay is not hidden
                // first.
                if ("200".equals(code)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PublishLecturesActivity.this, message, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                } else if ("403".equals(code)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading_rl.setVisibility(View.GONE);
                            avi.hide();
                            Intent it = new Intent(PublishLecturesActivity.this, LoginActivity.class);
                            startActivity(it);
                            SharedPreferences preferences = getSharedPreferences("logInfo", MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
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
                            Toast.makeText(PublishLecturesActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    private void setView() {
        loading_rl = findViewById(R.id.loading_rl);
        avi = findViewById(R.id.avi);
        tv_kaishidian = findViewById(R.id.tv_kaishidian);
        et_centey = findViewById(R.id.et_centey);
        ll_fannshi = findViewById(R.id.ll_fannshi);
        tv_time_chose = findViewById(R.id.tv_time_chose);
        et_zhiweiname = findViewById(R.id.et_zhiweiname);
        et_baoming = findViewById(R.id.et_baoming);
        et_buzhu = findViewById(R.id.et_buzhu);
        recycle_sppl = findViewById(R.id.recycle_sppl);
        et_xiangmuname = findViewById(R.id.et_xiangmuname);
        et_dianhua = findViewById(R.id.et_dianhua);
        iv_fanhui = findViewById(R.id.iv_fanhui);
        et_youxiang = findViewById(R.id.et_youxiang);
        et_minge = findViewById(R.id.et_minge);
        bt_lijifabu = findViewById(R.id.bt_lijifabu);
        ll_fannshi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShareTableYh2();
            }
        });
        iv_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Checks run in a fixed order and only the first failing field is reported. The two time
        // labels count as unset while they still show their original prompt text. The type choice
        // is not checked, so the form can be sent with an empty type.
        bt_lijifabu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_zhiweiname.getText().toString().equals("")) {
                    Toast.makeText(PublishLecturesActivity.this, "请输入讲座名称", Toast.LENGTH_SHORT).show();
                } else if (et_baoming.getText().toString().equals("")) {
                    Toast.makeText(PublishLecturesActivity.this, "请输入报名费用", Toast.LENGTH_SHORT).show();
                } else if (et_dianhua.getText().toString().equals("")) {
                    Toast.makeText(PublishLecturesActivity.this, "请输入联系电话", Toast.LENGTH_SHORT).show();
                } else if (et_youxiang.getText().toString().equals("")) {
                    Toast.makeText(PublishLecturesActivity.this, "请输入E-mail", Toast.LENGTH_SHORT).show();
                } else if (tv_kaishidian.getText().toString().equals("请选择讲座时间"))
                {
                    Toast.makeText(PublishLecturesActivity.this, "请选择讲座时间", Toast.LENGTH_SHORT).show();
                } else if (tv_time_chose.getText().toString().equals("请选择截止时间"))
                {
                    Toast.makeText(PublishLecturesActivity.this, "请选择截止时间", Toast.LENGTH_SHORT).show();
                } else if (et_minge.getText().toString().equals("")) {
                    Toast.makeText(PublishLecturesActivity.this, "请输入名额限制", Toast.LENGTH_SHORT).show();
                } else if (et_centey.getText().toString().equals("")) {
                    Toast.makeText(PublishLecturesActivity.this, "请输入讲座内容", Toast.LENGTH_SHORT).show();
                } else {
                    loading_rl.setVisibility(View.VISIBLE);
                    avi.show();
                    publish();
                }
            }
        });

        // Horizontal scrolling is switched off. At most four cells are shown, each sized to a
        // quarter of the screen width in onBindViewHolder, so the row fits without scrolling.
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        recycle_sppl.setLayoutManager(layoutManager2);
        tp_adpter = new Tp_Adapter();
        recycle_sppl.setAdapter(tp_adpter);
        // Start time uses the TimeSelector date-and-time picker, limited to the two bound strings.
        // The handler stores the chosen string in starttime, which publish sends unchanged as
        // startTime.
        tv_kaishidian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timetype = 1;
                timeSelector = new TimeSelector(PublishLecturesActivity.this, new TimeSelector.ResultHandler() {
                    @Override
                    public void handle(String time) {
                        starttime = time;
                        tv_kaishidian.setText(time);
                    }
                }, "2021-01-30 00:00", "2033-12-31 00:00");
                timeSelector.show();
            }
        });
        // Deadline uses the plain date dialog; onDateSetListener handles the result because
        // timetype is set to 2 first.
        tv_time_chose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timetype = 2;
                new DatePickerDialog(PublishLecturesActivity.this, onDateSetListener
                        // 设置初始日期
                        , mYear, mMonth, mDay).show();
            }
        });
    }

    /**
     * Inflates and shows a fresh bottom dialog on every tap. Choosing either option sets zpTYPE,
     * writes the matching label into et_buzhu and dismisses the dialog; the close icon dismisses
     * it without changing anything.
     */
    private void showShareTableYh2() {
        View view = LayoutInflater.from(this).inflate(R.layout.item_jianngzuo, null);
        dialogView1 = new ButtomDialogView1(this, view, false, false);
        dialogView1.show1();
        tv_zhaopin = view.findViewById(R.id.tv_zhaopin);
        tv_shixi = view.findViewById(R.id.tv_shixi);
        iv_manjian1 = view.findViewById(R.id.iv_manjian);
        iv_manjian1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogView1.dismiss();
            }
        });
        tv_zhaopin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zpTYPE = "1";
                dialogView1.dismiss();
                et_buzhu.setText("线上");
            }
        });
        tv_shixi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zpTYPE = "2";
                dialogView1.dismiss();
                et_buzhu.setText("线下");
            }
        });
    }

    /**
     * The last picked date, reused as the initial date the next time the deadline dialog opens.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    DateFormat format = DateFormat.getDateTimeInstance();
    /**
     * Holds only the hour and minute set from the time dialog; updateTimeShow logs it.
     */
    Calendar calendar = Calendar.getInstance(Locale.CHINA);
    /**
     * Turns the picked date into a zero-padded year-month-day string. The month from DatePicker
     * counts from zero, so one is added before padding: month index 2 with day 5 gives "-03-05"
     * after the year. With timetype 2 the string becomes closetime and the deadline label, so the
     * deadline is sent as a date with no time of day.
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            String days;
            // The four branches cover each combination of a one-digit or two-digit month and day,
            // adding a leading "0" only to the one-digit parts.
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
            // In this branch the time dialog's show() returns at once, so updateTimeShow logs the
            // calendar before any time is picked. The start label gets only the date, and
            // starttime is not changed here.
            if (timetype == 1) {
                new TimePickerDialog(PublishLecturesActivity.this,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                /**
                                 * 此处得到选择的时间，可以进行你想要的操作
                                 */
                                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                calendar.set(Calendar.MINUTE, minute);
                            }
                        }
                        // 设置初始时间
                        , calendar.get(Calendar.HOUR_OF_DAY)
                        , calendar.get(Calendar.MINUTE)
                        // true表示采用24小时制
                        , true).show();
                updateTimeShow();
                tv_kaishidian.setText(days);
            } else {
                closetime = days;
                tv_time_chose.setText(days);
            }
        }
    };

    private void updateTimeShow() {
        Log.d("DASDASDASDAS", format.format(calendar.getTime()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the forResult(0) call in getPermission. The new paths are
        // appended after any images already chosen, and the grid is refreshed once after the loop.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                URL = Matisse.obtainPathResult(data);
                for (int u = 0; u < URL.size(); u++) {
                    NewImageChoseBeanList.add(new NewImageChoseBean(URL.get(u)));
                    Log.d("dsadasdas", NewImageChoseBeanList.get(u).getUrl());
                }
                tp_adpter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String[] PERMISSIONS_STORAGE = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // If write-storage access is still missing after any permission result, the storage
        // permissions are requested again with request code 1. Otherwise the result is passed on
        // to EasyPermissions.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, 1);
        } else {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    /**
     * Asks for camera and storage permissions, then opens the image-only gallery picker. The
     * selection cap is the number of free slots out of four: with one image already chosen, at
     * most three more can be picked. A refusal does nothing, so the picker simply does not open.
     */
    private void getPermission() {
        SoulPermission.getInstance().checkAndRequestPermissions(
                Permissions.build(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                , new CheckRequestPermissionsListener() {
                    @Override
                    public void onAllPermissionOk(Permission[] allPermissions) {
                        iamge = 4 - NewImageChoseBeanList.size();
                        Matisse.from(PublishLecturesActivity.this)
                                .choose(MimeType.ofImage())//仅图片
                                .countable(true)
                                .maxSelectable(iamge)//选择照片的最大数
                                .capture(false)
                                .captureStrategy(new CaptureStrategy(true, "com.example.lessonbike.fileprovider"))
                                .restrictOrientation(SCREEN_ORIENTATION_UNSPECIFIED)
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
     * Shows one cell per chosen image plus a trailing "add" cell until four images exist. Tapping
     * a cell's remove icon deletes that image; tapping the add cell starts getPermission.
     */
    private class Tp_Adapter extends RecyclerView.Adapter<Tp_Adapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_product_tupian, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // Cell side is (screen width minus 65) divided by 4 in pixels, using integer division.
            // A 1080-pixel-wide screen gives 1015 / 4 = 253.
            WindowManager wm1 = getWindowManager();
            int width1 = wm1.getDefaultDisplay().getWidth();
            ViewGroup.LayoutParams layoutParams =  holder.rl_item.getLayoutParams();
            layoutParams.width = (width1-65)/4;
            layoutParams.height = (width1-65)/4;
            holder.rl_item.setLayoutParams(layoutParams);
            ViewGroup.LayoutParams layoutParams1 =  holder.rl_image_item.getLayoutParams();
            layoutParams1.width = (width1-65)/4;
            layoutParams1.height = (width1-65)/4;
            holder.rl_image_item.setLayoutParams(layoutParams1);

            // With no images the only cell is the add button. With four, every position shows an
            // image and there is no add cell. Otherwise the position equal to the list size is the
            // add cell and earlier positions show images.
            if (NewImageChoseBeanList.size() == 0) {
                holder.rl_add_image.setVisibility(View.VISIBLE);
                holder.item_iv_pl_showing.setVisibility(View.GONE);
                holder.rl_new_product_cha.setVisibility(View.GONE);
            } else if (NewImageChoseBeanList.size() == 4) {
                holder.rl_add_image.setVisibility(View.GONE);
                holder.item_iv_pl_showing.setVisibility(View.VISIBLE);
                holder.rl_new_product_cha.setVisibility(View.VISIBLE);
                Picasso.with(PublishLecturesActivity.this)
                        .load(String.valueOf(Uri.fromFile(new File(NewImageChoseBeanList.get(position).getUrl()))))
                        .into(holder.item_iv_pl_showing);
            } else if (position == NewImageChoseBeanList.size()) {
                holder.rl_add_image.setVisibility(View.VISIBLE);
                holder.item_iv_pl_showing.setVisibility(View.GONE);
                holder.rl_new_product_cha.setVisibility(View.GONE);
            } else {
                holder.item_iv_pl_showing.setVisibility(View.VISIBLE);
                holder.rl_new_product_cha.setVisibility(View.VISIBLE);
                holder.rl_add_image.setVisibility(View.GONE);
                Picasso.with(PublishLecturesActivity.this)
                        .load(String.valueOf(Uri.fromFile(new File(NewImageChoseBeanList.get(position).getUrl()))))
                        .into(holder.item_iv_pl_showing);
            }
            filetj = listToString(NewImageChoseBeanList);
            // The removal click uses the position captured at bind time. notifyDataSetChanged then
            // rebinds every cell, so the captured positions line up with the list again.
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
                    getPermission();
                }
            });

        }

        /**
         * Maps the image count to the cell count: 0 gives 1, 1 to 3 give count + 1 for the add
         * cell, and 4 gives 4.
         */
        @Override
        public int getItemCount() {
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
            private final RelativeLayout rl_image_item;
            private final RelativeLayout rl_item;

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
     * Joins the image paths with commas and no trailing separator. Two paths "a" and "b" give
     * "a,b"; an empty list gives the empty string. The flag skips the comma only before the first
     * entry.
     */
    public String listToString(ArrayList<NewImageChoseBean> NewImageChoseBeanList) {
        ArrayList<String> stringList = new ArrayList<>();
        for (int aa = 0; aa < NewImageChoseBeanList.size(); aa++) {
            stringList.add(NewImageChoseBeanList.get(aa).getUrl());
        }
        StringBuilder result = new StringBuilder();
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
}
