/*
 * Lets the user fill in a position listing and post it as a multipart form to ServerApi.zwpublish.
 * onCreate binds the views through setView, reads the saved login id and token, and seeds the date
 * picker with today's date. The user picks a type from a bottom dialog, a city from
 * SelectCityActivity and an end date from a DatePickerDialog; these fill zpTYPE, the city label
 * and endTime. The submit button checks the fields in a fixed order before publish() sends them
 * with the token header. A 200 reply closes the screen, a 403 clears the login and opens
 * LoginActivity, and any other reply shows the server message.
 */
package com.example.lessonbike.Actviity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.lessonbike.R;
import com.example.lessonbike.ServerApi;
import com.example.lessonbike.Tool.ButtomDialogView1;
import com.example.lessonbike.ZKActyivity.LoginActivity;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type dialog, the city picker and the date picker all write into fields of this activity, and
 * publish() reads those fields at send time.
 */
public class ReleasePositionActivity extends AppCompatActivity {
    private ImageView iv_fanhui;
    private TextView tv_zhaopin;
    private TextView tv_shixi;
    private EditText et_zhiweiname;
    private EditText et_xinzi;
    private EditText et_qiye;
    private TextView et_chengshi;
    private EditText et_renshu;
    private EditText et_jianjei;
    private EditText et_dianhua;
    private EditText et_youxiang;
    private EditText et_didian;
    private EditText et_xueli;
    private EditText et_jingyan;
    private ButtomDialogView1 dialogView1;
    private TextView tv_time_chose;
    private TextView tv_nametype;
    private ImageView iv_manjian1;
    private RelativeLayout loading_rl;
    private AVLoadingIndicatorView avi;
    private Button bt_lijifabu;
    private EditText et_centey;
    /**
     * Stays null until onDateSet runs. It is then always the same string shown in tv_time_chose.
     */
    private String endTime;
    /**
     * "0" means no type is chosen yet, and the submit handler refuses to send while it holds that
     * value. The type dialog sets it to "1" or "2", and it is sent as employTypeId.
     */
    private String zpTYPE = "0";  //1是招聘 2是实习
    /**
     * Both come from the "logInfo" preferences. onStart reloads them each time the activity
     * becomes visible.
     */
    private String id;
    private String token;
    //当前选择的年月日
    private int mYear;
    private int mMonth;
    private int mDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_position);
        setView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //设置状态栏字体黑色
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // onCreate keeps an empty id as it is. onStart runs right after and turns an empty id into
        // "0", so publish() sends "0" when no one is logged in.
        SharedPreferences sp = getSharedPreferences("logInfo",MODE_PRIVATE);
        id = sp.getString("id","");
        token = sp.getString("token","");
        //获取当前日期
        Calendar ca = Calendar.getInstance();
        mYear = ca.get(Calendar.YEAR);
        mMonth = ca.get(Calendar.MONTH);
        mDay = ca.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void onStart(){
        super.onStart();
        SharedPreferences sp = getSharedPreferences("logInfo",MODE_PRIVATE);
        id = sp.getString("id","");
        // Reloading here also picks up a login or logout that happened in another activity while
        // this one was stopped.
        if (id.equals("")) {
            id="0";
        }
        token = sp.getString("token","");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 matches the request code used when opening SelectCityActivity. The city is applied
        // only when that activity returns the custom result code 200 with a "revalue" extra.
        switch (requestCode) {
            case 100:
                if (resultCode == 200) {
                    String revalue = data.getStringExtra("revalue");
                    et_chengshi.setText(revalue);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each call inflates item_zhiwei again and builds a new ButtomDialogView1, then shows it with
     * show1. The option views are looked up in the inflated view, not in the activity layout.
     * Choosing an option sets zpTYPE, dismisses the dialog and relabels tv_nametype. The close
     * icon dismisses the dialog without changing the type.
     */
    private void showShareTableYh2() {
        // 填充底部弹出框布局
        View view = LayoutInflater.from(this).inflate(R.layout.item_zhiwei, null);
        // 新建底部弹出框实例
        dialogView1 = new ButtomDialogView1(ReleasePositionActivity.this, view, false, false);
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
                // "1" and "2" match the employTypeId values noted in publish().
                zpTYPE = "1";
                dialogView1.dismiss();
                tv_nametype.setText("企业信息");
            }
        });
        tv_shixi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zpTYPE = "2";
                dialogView1.dismiss();
                tv_nametype.setText("实习信息");

            }
        });
    }

    /**
     * Must run after setContentView, because every lookup here searches the activity layout. Each
     * listener that later reads these fields depends on them being bound first.
     */
    private void setView() {
        loading_rl = findViewById(R.id.loading_rl);
        avi = findViewById(R.id.avi);

        tv_time_chose = findViewById(R.id.tv_time_chose);
        tv_nametype = findViewById(R.id.tv_nametype);
        iv_fanhui = findViewById(R.id.iv_fanhui);
        bt_lijifabu = findViewById(R.id.bt_lijifabu);
        et_zhiweiname = findViewById(R.id.et_zhiweiname);
        et_xinzi = findViewById(R.id.et_xinzi);
        et_qiye = findViewById(R.id.et_qiye);
        // The city field is a TextView bound to et_chengshi1. It is filled only by
        // onActivityResult, not by typing.
        et_chengshi = findViewById(R.id.et_chengshi1);
        et_renshu = findViewById(R.id.et_renshu);
        et_jianjei = findViewById(R.id.et_jianjei);
        et_dianhua = findViewById(R.id.et_dianhua);
        et_youxiang = findViewById(R.id.et_youxiang);
        et_didian = findViewById(R.id.et_didian);
        et_xueli = findViewById(R.id.et_xueli);
        et_jingyan = findViewById(R.id.et_jingyan);
        et_centey = findViewById(R.id.et_centey);
        et_chengshi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到选择城市页面
                Intent it = new Intent(ReleasePositionActivity.this,SelectCityActivity.class);
                // The "type" extra is passed as "2". Its handling is inside SelectCityActivity.
                it.putExtra("type","2");
                // The result comes back through onActivityResult under request code 100.
                startActivityForResult(it,100);
            }
        });
        iv_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bt_lijifabu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Checks run in a fixed order: type, name, salary, company, city, head count,
                    // introduction, phone, email, address, education, experience and end date.
                    // Only the first failure shows a toast, so the user fixes one field at a time.
                    // Fields only have to be non-empty; no format is checked. et_centey is never
                    // checked, so an empty position description is sent as an empty string.
                    if (zpTYPE.equals("0")){
                        Toast.makeText(ReleasePositionActivity.this,"请选择指导类型",Toast.LENGTH_SHORT).show();
                    }else {
                        if (et_zhiweiname.getText().toString().equals("")) {
                            Toast.makeText(ReleasePositionActivity.this,"请输入职位名称",Toast.LENGTH_SHORT).show();
                        }else {
                            if (et_xinzi.getText().toString().equals("")) {
                                Toast.makeText(ReleasePositionActivity.this,"请输入薪资",Toast.LENGTH_SHORT).show();
                            }else {
                                if (et_qiye.getText().toString().equals("")) {
                                    Toast.makeText(ReleasePositionActivity.this,"请输入企业名称",Toast.LENGTH_SHORT).show();
                                }else {
                                    // The city counts as unset while its text still equals the
                                    // literal compared here. That holds until SelectCityActivity
                                    // has returned a value.
                                    if (et_chengshi.getText().toString().equals("请选择城市")) {
                                        Toast.makeText(ReleasePositionActivity.this,"请选择城市",Toast.LENGTH_SHORT).show();
                                    }else {
                                        if (et_renshu.getText().toString().equals("")) {
                                            Toast.makeText(ReleasePositionActivity.this,"请输入团队人数",Toast.LENGTH_SHORT).show();
                                        }else {
                                            if (et_jianjei.getText().toString().equals("")) {
                                                Toast.makeText(ReleasePositionActivity.this,"请输入团队简介",Toast.LENGTH_SHORT).show();
                                            }else {
                                                if (et_dianhua.getText().toString().equals("")) {
                                                    Toast.makeText(ReleasePositionActivity.this,"请输入联系电话",Toast.LENGTH_SHORT).show();
                                                }else {
                                                    if (et_youxiang.getText().toString().equals("")) {
                                                        Toast.makeText(ReleasePositionActivity.this,"请输入邮箱",Toast.LENGTH_SHORT).show();
                                                    }else {
                                                        if (et_didian.getText().toString().equals("")) {
                                                            Toast.makeText(ReleasePositionActivity.this,"请输入工作地点",Toast.LENGTH_SHORT).show();
                                                        }else {
                                                            if (et_xueli.getText().toString().equals("")) {
                                                                Toast.makeText(ReleasePositionActivity.this,"请输入学历要求",Toast.LENGTH_SHORT).show();
                                                            }else {
                                                                if (et_jingyan.getText().toString().equals("")) {
                                                                    Toast.makeText(ReleasePositionActivity.this,"请输入工作经验要求",Toast.LENGTH_SHORT).show();
                                                                }else {
                                                                    // The same placeholder rule applies: endTime is set
                                                                    // only once a date has been picked. Passing this
                                                                    // check means endTime is not null.
                                                                    if (tv_time_chose.getText().toString().equals("请选择时间")) {
                                                                        Toast.makeText(ReleasePositionActivity.this,"请选择截止时间",Toast.LENGTH_SHORT).show();
                                                                    }
                                                                    else {
                                                                        // The loading overlay is shown before the request
                                                                        // starts. It is hidden again in the failure callback
                                                                        // and in the 403 and non-200 branches; the 200
                                                                        // branch finishes the activity instead.
                                                                        loading_rl.setVisibility(View.VISIBLE);
                                                                        avi.show();
                                                                        publish();

                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
            }
        });

        tv_nametype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareTableYh2();
            }
        });
        tv_time_chose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker on the last chosen date, because onDateSet writes the choice
                // back into mYear, mMonth and mDay.
                new DatePickerDialog(ReleasePositionActivity.this, onDateSetListener,
                        mYear, mMonth, mDay).show();
            }
        });
    }
    //时间选择器
    private DatePickerDialog.OnDateSetListener onDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // monthOfYear is zero-based, so one is added before formatting. The month and
                    // day are each padded with a leading zero below 10. For example, monthOfYear 2
                    // and dayOfMonth 5 give "<year>-03-05", while monthOfYear 10 and dayOfMonth 21
                    // give "<year>-11-21".
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    String days;
                    if (mMonth + 1 < 10) {
                        //两位数月份时小于10在月份前补0，对月份进行了补0处理
                        if (mDay < 10) {
                            days = new StringBuffer().append(mYear).append("-").append("0").
                                    append(mMonth + 1).append("-").append("0").
                                    append(mDay).append("").toString();
                        } else {
                            days = new StringBuffer().append(mYear).append("-").append("0").
                                    append(mMonth + 1).append("-").
                                    append(mDay).append("").toString();
                        }
                    } else {
                        if (mDay < 10) {
                            days = new StringBuffer().append(mYear).append("-").
                                    append(mMonth + 1).append("-").append("0").
                                    append(mDay).append("").toString();
                        } else {
                            days = new StringBuffer().append(mYear).append("-").
                                    append(mMonth + 1).append("-").
                                    append(mDay).append("").toString();
                        }
                    }
                    // Replacing the placeholder text is what lets the end-date check in the submit
                    // handler pass.
                    tv_time_chose.setText(days);
                    endTime = days;
                }
            };

    /**
     * Called only after every check has passed, so zpTYPE is "1" or "2" and endTime is set. Each
     * value is read from the views at call time.
     */
    private void publish() {
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
        multipartBodyBuilder.setType(MultipartBody.FORM);
        //获得控件中用户上传的内容
        HashMap<String, String> paramsMap = new HashMap<String, String>();

        // The field names are the keys of the server form. All values are sent as text, including
        // peopleNum and salary, which are not parsed as numbers.
        paramsMap.put("userId",id);
        paramsMap.put("employTypeId",zpTYPE);  //招聘为1 实习为2
        paramsMap.put("salary",et_xinzi.getText().toString());
        paramsMap.put("name",et_zhiweiname.getText().toString());
        paramsMap.put("projectName",et_qiye.getText().toString());
        paramsMap.put("city",et_chengshi.getText().toString());
        paramsMap.put("companyIntroduction",et_jianjei.getText().toString());
        paramsMap.put("tel",et_dianhua.getText().toString());
        paramsMap.put("email",et_youxiang.getText().toString());
        paramsMap.put("address",et_didian.getText().toString());
        paramsMap.put("education",et_xueli.getText().toString());
        paramsMap.put("experience",et_jingyan.getText().toString());
        paramsMap.put("positionIntroduction",et_centey.getText().toString());
        paramsMap.put("endTime",endTime);
        paramsMap.put("peopleNum",et_renshu.getText().toString());

            // HashMap iteration order is unspecified, so the order of the form parts can vary, but
            // each key appears once.
            for (String key : paramsMap.keySet()) {
                multipartBodyBuilder.addFormDataPart(key, paramsMap.get(key));
            }


        RequestBody requestBody = multipartBodyBuilder.build();
            Request.Builder RequestBuilder = new Request.Builder();
            RequestBuilder.url(ServerApi.zwpublish);
            RequestBuilder.post(requestBody);
            // The token read in onStart is sent as a header. If it is empty, a 403 reply leads to
            // the login branch below.
            RequestBuilder.addHeader("token",token);
            Request request = RequestBuilder.build();
            // A new client is built for each publish call, so no connection pool is shared across
            // submissions.
            OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient.newCall(request).enqueue(new Callback() {
                // code stays null unless the reply parses. message starts as the network-error
                // text, so a reply without a message still shows something.
                private String code;
                private String message = getString(R.string.network_error);

                @Override
                public void onFailure(Call call, IOException e) {
                    // The failure path only restores the form and shows the network error. The
                    // user can press submit again.
                    call.cancel();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading_rl.setVisibility(View.GONE);
                            avi.hide();
                            Toast.makeText(ReleasePositionActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // string() reads the whole body on OkHttp's background thread. The body can
                    // only be consumed once, so the text is kept in str and parsed from there.
                    String str = response.body().string();
                    try {
                        // If the body is not JSON or lacks a key, code stays null and message keeps
                        // its default. The branch below then falls through to the last case.
                        code=new JSONObject(str).getString("statusCode");
                        // The body is parsed a second time to read the message. If this line
                        // throws, code may already be set while message keeps its default.
                        message=new JSONObject(str).getString("message");
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // OkHttp runs this callback on a background thread. A new thread is started
                    // and each branch hands its work to the main thread with runOnUiThread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //根据返回的状态码处理结果
                            if ("200".equals(code)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ReleasePositionActivity.this,message,Toast.LENGTH_SHORT).show();
                                        // Finishing closes the screen, so the overlay is left as
                                        // it is. The listing is not passed back to the caller.
                                        finish();
                                    }
                                });
                            }else if ("403".equals(code)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loading_rl.setVisibility(View.GONE);
                                        avi.hide();
                                        // The login screen opens on top of this activity, which
                                        // stays in the back stack with its entered data.
                                        Intent it = new Intent(ReleasePositionActivity.this, LoginActivity.class);
                                        startActivity(it);
                                        //清除保存的用户登录信息
                                        SharedPreferences.Editor editor = getSharedPreferences("logInfo",MODE_PRIVATE).edit();
                                        // The stored id and token are cleared with commit, which
                                        // writes synchronously. When the user returns, onStart
                                        // rereads them, giving id "0" and an empty token until a
                                        // new login saves fresh values.
                                        editor.putString("id","");
                                        editor.putString("token","");
                                        editor.commit();
                                    }
                                });
                            }
                            else {
                                // Covers every status other than 200 and 403, including a null
                                // code from an unparsable reply. The form stays open with its data
                                // so the user can resend.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loading_rl.setVisibility(View.GONE);
                                        avi.hide();
                                        Toast.makeText(ReleasePositionActivity.this,message,Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }).start();
                }
            });

    }
}
