/*
 * Shows a form for posting a paid guidance request and uploads it with the images the user picked.
 * onCreate reads the stored user id and token, wires the views, and asks the server for guidance
 * types and for the audit reward text. initView builds a fixed list of day options locally. Bottom
 * dialogs set the type and day count, the audit icon toggles a flag, and the image grid opens a
 * picker after a permission check. After validation, publish posts a multipart form; a 200 reply
 * carries an order string that alipay passes to PayTask on a worker thread, and mHandler receives
 * the result on the main thread.
 */
package com.example.lessonbike.Actviity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.example.lessonbike.Bean.NewImageChoseBean;
import com.example.lessonbike.Bean.addgetTypeBean;
import com.example.lessonbike.Bean.getAuditRewardBean;
import com.example.lessonbike.Bean.getdatyBean;
import com.example.lessonbike.R;
import com.example.lessonbike.ServerApi;
import com.example.lessonbike.Tool.ButtomDialogView1;
import com.example.lessonbike.Tool.CustomRoundAngleImageView;
import com.example.lessonbike.Tool.Glide4Engine;
import com.example.lessonbike.Tool.PayResult;
import com.example.lessonbike.ZKActyivity.LoginActivity;
import com.example.lessonbike.ZKActyivity.MyMushroomCoinActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

 //----------------------------------------------------发布指导 中------------发布需求------------------------------------------------------
public class ReleaseRequirementsActivity extends AppCompatActivity {
    private ImageView iv_fanhui;
    private EditText et_title;
    private EditText et_centey;
    private RecyclerView recycle_sppl;
    private Tp_Adapter tp_adpter;
    /**
     * Paths of the picked images, in display order. The grid adapter shows them, publish uploads
     * them, and the grid shows at most four cells.
     */
    private ArrayList<NewImageChoseBean> NewImageChoseBeanList = new ArrayList<>();
    private List<String> URL;
    /**
     * Recomputed before each picker launch as 4 minus the number already picked, so it is the
     * number of images the picker still allows.
     */
    private int iamge = 4;
    private TextView dialog_gm_jia, dialog_gm_jian, dialog_gm_size;
    private ButtomDialogView1 dialogView1, dialogView2;
    private Button bt_lijifabu;
    private File file;
    /**
     * Read from the "logInfo" preferences in onCreate; id is sent as userId and token as the
     * request header. Both are cleared when any request returns 403.
     */
    private String id, token;
    private TextView tv_nametype, tv_nametime;
    /**
     * Tracks the audit icon state. Each tap flips it and sets chosestr to match.
     */
    private boolean choseflase = false;
    private ImageView iv_panngting;//旁听
    private TextView tv_panngting;
    private EditText et_NUM;
    private ListViewAdapter ListviewAdapter;
    /**
     * Filled by addgetType with a single parsed response bean. Element 0 holds the type list that
     * ListViewAdapter shows.
     */
    private ArrayList<addgetTypeBean> addgetTypeBeanList = new ArrayList<>();
    private ListView listview_youhui, listview_youhui1;
    /**
     * 100000 means no type is chosen yet; the publish button refuses to submit while it still
     * holds this value. A row tap in the type dialog replaces it with that row's guideTypeId.
     */
    private int Typeid = 100000;
    /**
     * Counter behind the plus and minus views. It starts at 1 and the minus handler never lets it
     * go below 1.
     */
    private int sizenum = 1;
    private ImageView iv_manjian, iv_manjian1;
    /**
     * Cached by Tp_Adapter.getItemCount; if a branch there matches no case, the previous value is
     * returned.
     */
    private  int size;
    /**
     * Holds one bean parsed in initView, whose type list carries the ten day options.
     */
    private ArrayList<getdatyBean> getdatyList = new ArrayList<>();
    /**
     * 10000000 marks that no day count is chosen, and publish is blocked until a row in the day
     * dialog sets it (1 to 10).
     */
    private int daty1 = 10000000;
    private ListViewtimeAdapter ListviewtimeAdapter;
    /**
     * Sent as the audit field. It is 0 until the icon is first tapped, then 1, then 2 and 1
     * alternately on each later tap.
     */
    private int chosestr=0;
    /**
     * Receives one bean per getAuditReward reply. The label reads element 0.
     */
    private ArrayList<getAuditRewardBean> getAuditRewardBeanList = new ArrayList<>();
    private RelativeLayout loading_rl;
    private AVLoadingIndicatorView avi;
    private int year,month,day;
    private DatePicker datePicker;
    /**
     * Message code that ties the payment thread's result to the matching case in mHandler.
     */
    private static final int SDK_PAY_FLAG = 1001;
    /**
     * Comma-joined image paths, rebuilt on every grid bind from NewImageChoseBeanList.
     */
    private String filetj;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_requirements);
        SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
        id = sp.getString("id", "");
        // An empty stored id is replaced by "0", so publish always sends some userId value.
        if (id.equals("")) {
            id = "0";
        }
        token = sp.getString("token", "");
        // setView must run first because initView attaches listeners to the views it looks up. The
        // two network calls then fill the type list and the audit reward text asynchronously.
        setView();
        // The two requests below run asynchronously. Until addgetType succeeds, the type picker
        // does nothing when tapped.
        initView();
        addgetType();
        getAuditReward();

        // On API 23 and later this sets the light status bar flag; older versions keep the default
        // style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Builds a multipart form from the text fields, the chosen type, day count and audit flag,
     * plus one "file" part per picked image. It posts the form with the token header and
     * dispatches on the returned statusCode. It is only reached from the publish button after all
     * checks pass, so Typeid and daty1 hold real choices here.
     */
    private void publish() {
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
        multipartBodyBuilder.setType(MultipartBody.FORM);
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userId", id);
        paramsMap.put("guideTypeId", String.valueOf(Typeid));
        paramsMap.put("title", et_title.getText().toString());
        paramsMap.put("content", et_centey.getText().toString());
        paramsMap.put("reward", et_NUM.getText().toString());
        paramsMap.put("date", String.valueOf(daty1));
        paramsMap.put("audit", String.valueOf(chosestr));
        // HashMap gives no fixed iteration order, so the order of these form parts can vary; each
        // key still appears exactly once.
        for (String key : paramsMap.keySet()) {
            multipartBodyBuilder.addFormDataPart(key, paramsMap.get(key));
        }
        if (NewImageChoseBeanList.size() != 0) {
            // Each image is added under the same part name "file" and is declared as image/png
            // whatever its real format, reusing the files field for each path.
            for (int i = 0; i < NewImageChoseBeanList.size(); i++) {
                files = new File(NewImageChoseBeanList.get(i).getUrl());
                multipartBodyBuilder.addFormDataPart("file", files.getName(), RequestBody.create(MEDIA_TYPE_PNG, files));
            }
        }
        RequestBody requestBody = multipartBodyBuilder.build();
        Request.Builder RequestBuilder = new Request.Builder();
        RequestBuilder.url(ServerApi.alipayPublish);
        RequestBuilder.post(requestBody);
        RequestBuilder.addHeader("token", token);
        Request request = RequestBuilder.build();
        // A new client is created for each publish, so no connection pool or settings are shared
        // with OkHttpUtils' calls.
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            private String code;
            // Shown in the fallback toast when the reply has no parsable message.
            private String message = getString(R.string.network_error);
            private String data;
            private String orderstr;

            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ReleaseRequirementsActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                   // The body can be read only once, so it is kept as a string and parsed again
                   // for each field.
                   String str=response.body().string();
                // Fields are parsed in order; if one lookup throws, the later ones keep their
                // prior values. For example, a reply without "data" still sets code and message,
                // but orderstr stays null.
                try {
                    code = new JSONObject(str).getString("statusCode");
                    message = new JSONObject(str).getString("message");
                    data = new JSONObject(str).getString("data");
                      orderstr = new JSONObject(data).getString("orderstr");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The JSON is parsed on the OkHttp callback thread, and this new thread then hands
                // the UI work of each branch to the main thread through runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // code is null when parsing failed, which falls through to the final
                        // message toast.
                        if ("200".equals(code)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    alipay(orderstr);
                                }
                            });
                        } else if ("403".equals(code)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent it=new Intent(ReleaseRequirementsActivity.this, LoginActivity.class);
                                    startActivity(it);
                                    SharedPreferences.Editor editor = getSharedPreferences("logInfo", MODE_PRIVATE).edit();
                                    editor.putString("id", "");  //存入数据
                                    editor.putString("token", "");
                                    editor.commit();
                                }
                            });
                        } else if ("503".equals(code)){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogTipsBox2();
                                }
                            });
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ReleaseRequirementsActivity.this,message,Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }).start();

            }
        });
    }



    /**
     * Runs the blocking payV2 call on a new thread, because it only returns once the payment flow
     * finishes, and then posts the result map to mHandler with what set to SDK_PAY_FLAG.
     */
    public void alipay(String orderInfo1) {
        final String orderInfo = orderInfo1;   // 订单信息
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(ReleaseRequirementsActivity.this);
                // The second argument asks the SDK to show its loading indicator while it works.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    /**
     * Builds a recharge prompt from item_chongzhi. Confirm opens MyMushroomCoinActivity but leaves
     * the dialog showing; only cancel dismisses it.
     */
    private void DialogTipsBox2() {
        final Dialog dialog = new Dialog(this, R.style.login_dialog_style);
        View layout = View.inflate(this, R.layout.item_chongzhi, null);
        dialog.setContentView(layout);
        rl_dialog_queding = layout.findViewById(R.id.rl_dialog_queding);
        rl_dialog_quxiao = layout.findViewById(R.id.rl_dialog_quxiao);
        rl_dialog_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReleaseRequirementsActivity.this, MyMushroomCoinActivity.class);
                startActivity(intent);
            }
        });
        rl_dialog_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    private RelativeLayout rl_dialog_queding, rl_dialog_quxiao;
    //todo 支付宝
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // obj is the Map returned by payV2 in alipay; PayResult reads resultStatus
                    // from it.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(ReleaseRequirementsActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                         // The screen closes only on a 9000 status. For 8000 nothing is shown and
                         // the form stays open.
                         finish();
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            if (TextUtils.equals(resultStatus, "6001")) {
                                Toast.makeText(ReleaseRequirementsActivity.this, "取消支付", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ReleaseRequirementsActivity.this, "支付失败" + payResult, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    //todo------getAuditReward 获取旁听信息---------------
    private void getAuditReward() {
        OkHttpUtils
                .post()
                .url(ServerApi.getAuditReward)
                .build()
                .execute(new StringCallback() {
                    private String code;
                    private String message = getString(R.string.network_error);

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(ReleaseRequirementsActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            code = new JSONObject(response).getString("statusCode");
                            message = new JSONObject(response).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if ("200".equals(code)) {
                            // Gson is given the whole reply wrapped in a list: String.valueOf on a
                            // one-element list yields "[" + response + "]", which parses into an
                            // ArrayList holding exactly one bean.
                            ArrayList listgoods = new ArrayList<>();
                            listgoods.add(response);
                            Gson gson = new Gson();
                            ArrayList<getAuditRewardBean> outline = gson.fromJson(String.valueOf(listgoods), new TypeToken<ArrayList<getAuditRewardBean>>() {
                            }.getType());

                            for (int i = 0; i < outline.size(); i++) {
                                getAuditRewardBean bean = outline.get(i);
                                getAuditRewardBeanList.add(new getAuditRewardBean(bean.getStatusCode(), bean.getMessage(), bean.getData()));
                            }
                            // Reads element 0, which is the bean appended by the first successful
                            // reply. A later call would append more beans without changing this
                            // label.
                            tv_panngting.setText(String.valueOf("允许旁听您将获得" + getAuditRewardBeanList.get(0).getData().getMoney() + "收益"));
                        } else if ("403".equals(code)) {
                            Intent it=new Intent(ReleaseRequirementsActivity.this, LoginActivity.class);
                            startActivity(it);
                            SharedPreferences.Editor editor = getSharedPreferences("logInfo", MODE_PRIVATE).edit();
                            editor.putString("id", "");  //存入数据
                            editor.putString("token", "");
                            editor.commit();
                        } else{
                            Toast.makeText(ReleaseRequirementsActivity.this,message,Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
    //todo 时间:
    private void initView() {
        //--------------时间---------------------------
        ArrayList listgoods = new ArrayList<>();
        // The day options are a fixed JSON literal with the same shape as a server reply, so the
        // day dialog shares the bean type and parsing used for server data.
        listgoods.add("{\"statusCode\":200,\"message\":\"提示语可直接输出此message\",\"data\":{\"typeList\":[{\"daty\":1},{\"daty\":2},{\"daty\":3},{\"daty\":4},{\"daty\":5},{\"daty\":6},{\"daty\":7},{\"daty\":8},{\"daty\":9},{\"daty\":10}]}}");
        Gson gson = new Gson();
        // Same list-wrapping trick as the network callbacks, which leaves getdatyList with one
        // bean whose type list has ten entries.
        ArrayList<getdatyBean> outline = gson.fromJson(String.valueOf(listgoods), new TypeToken<ArrayList<getdatyBean>>() {
        }.getType());

        for (int i = 0; i < outline.size(); i++) {
            getdatyBean bean = outline.get(i);
            getdatyList.add(new getdatyBean(bean.getStatusCode(), bean.getMessage(), bean.getData()));
        }
        iv_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Checks run in this order and only the first failure shows a toast. Empty title, empty
        // content, empty fee, no day, then no type; only when all pass is publish called.
        bt_lijifabu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ( et_title.getText().toString().equals("")) {
                    Toast.makeText(ReleaseRequirementsActivity.this,"请输入标题",Toast.LENGTH_SHORT).show();

                } else if(et_centey.getText().toString().equals("")){
                    Toast.makeText(ReleaseRequirementsActivity.this,"请输入指导需求",Toast.LENGTH_SHORT).show();
                }else if(et_NUM.getText().toString().equals("")){
                    Toast.makeText(ReleaseRequirementsActivity.this,"请输入咨询费",Toast.LENGTH_SHORT).show();
                }else if(daty1==10000000){
                    Toast.makeText(ReleaseRequirementsActivity.this,"请选择指导时间",Toast.LENGTH_SHORT).show();
                }else if(Typeid==100000){
                    Toast.makeText(ReleaseRequirementsActivity.this,"请选择指导类型",Toast.LENGTH_SHORT).show();
                }
                else {
                    publish();
                }
            }
        });
        iv_panngting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, the first tap sets the selected icon and chosestr 1, and a second
                // tap restores the unselected icon and sets chosestr 2.
                if (!choseflase) {
                    iv_panngting.setBackgroundResource(R.drawable.icon_home_yxxz);
                    choseflase = true;
                    chosestr=1;

                } else {
                    iv_panngting.setBackgroundResource(R.drawable.icon_home_yxwxz);
                    choseflase = false;
                    chosestr=2;
                }
            }
        });
        dialog_gm_jian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Keeps the counter at least 1; tapping minus at 1 only shows a toast.
                if (sizenum == 1) {
                    Toast.makeText(ReleaseRequirementsActivity.this, "不能再减少了", Toast.LENGTH_SHORT).show();
                } else {
                    sizenum = sizenum - 1;
                    dialog_gm_size.setText(String.valueOf(sizenum));
                }
            }
        });
        dialog_gm_jia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sizenum = sizenum + 1;
                dialog_gm_size.setText(String.valueOf(sizenum));
            }
        });
        tv_nametype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until addgetType has stored its reply the list is empty, and this early return
                // stops ListViewAdapter.getCount from reading element 0 of an empty list.
                if (addgetTypeBeanList.size() == 0) {
                    return;
                }
                showShareTableYh();
            }
        });
        tv_nametime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No guard is needed here because initView has already filled getdatyList.
                showShareTableYh2();
            }
        });


    }

    /**
     * Opens a bottom dialog listing the day options. It replaces dialogView1, so a row tap in
     * ListViewtimeAdapter dismisses this dialog.
     */
    private void showShareTableYh2() {
        View view = LayoutInflater.from(this).inflate(R.layout.item_time, null);
        dialogView1 = new ButtomDialogView1(this, view, false, false);
        dialogView1.show1();
        listview_youhui1 = view.findViewById(R.id.listview_youhui);
        iv_manjian1 = view.findViewById(R.id.iv_manjian);
        iv_manjian1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogView1.dismiss();
            }
        });
        // A fresh adapter is made on every open; it reads getdatyList directly and keeps no copy.
        ListviewtimeAdapter = new ListViewtimeAdapter();
        listview_youhui1.setAdapter(ListviewtimeAdapter);
    }

    /**
     * Requests the guidance type list. On 200 it appends the parsed bean to addgetTypeBeanList,
     * which enables the type dialog. 403 clears the stored login and opens LoginActivity, and any
     * other code shows the server message.
     */
    private void addgetType() {

        OkHttpUtils
                .post()
                .url(ServerApi.addgetType)
                .build()
                .execute(new StringCallback() {
                    private String code;
                    private String message = getString(R.string.network_error);

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(ReleaseRequirementsActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            code = new JSONObject(response).getString("statusCode");
                            message = new JSONObject(response).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if ("200".equals(code)) {
                            ArrayList listgoods = new ArrayList<>();
                            listgoods.add(response);
                            Gson gson = new Gson();
                            // The reply is wrapped in a one-element list before parsing, as in
                            // getAuditReward, so exactly one bean is appended per successful call.
                            ArrayList<addgetTypeBean> outline = gson.fromJson(String.valueOf(listgoods), new TypeToken<ArrayList<addgetTypeBean>>() {
                            }.getType());

                            for (int i = 0; i < outline.size(); i++) {
                                addgetTypeBean bean = outline.get(i);
                                addgetTypeBeanList.add(new addgetTypeBean(bean.getStatusCode(), bean.getMessage(), bean.getData()));
                            }
                        } else if ("403".equals(code)) {
                            Intent it=new Intent(ReleaseRequirementsActivity.this, LoginActivity.class);
                            startActivity(it);
                            SharedPreferences.Editor editor = getSharedPreferences("logInfo", MODE_PRIVATE).edit();
                            editor.putString("id", "");  //存入数据
                            editor.putString("token", "");
                            editor.commit();
                        } else{
                            Toast.makeText(ReleaseRequirementsActivity.this,message,Toast.LENGTH_SHORT).show();
                        }


                    }
                });


    }

    /**
     * Opens the bottom dialog listing the guidance types. Like showShareTableYh2 it reuses
     * dialogView1, which the row click in ListViewAdapter dismisses.
     */
    private void showShareTableYh() {
        View view = LayoutInflater.from(this).inflate(R.layout.item_listview_youhui, null);
        dialogView1 = new ButtomDialogView1(this, view, false, false);
        dialogView1.show1();
        listview_youhui = view.findViewById(R.id.listview_youhui);
        iv_manjian = view.findViewById(R.id.iv_manjian);
        iv_manjian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogView1.dismiss();
            }
        });
        ListviewAdapter = new ListViewAdapter();
        listview_youhui.setAdapter(ListviewAdapter);

    }

    /**
     * Looks up every view and attaches the image grid adapter. It must run before initView, which
     * sets listeners on these views.
     */
    private void setView() {
        loading_rl=findViewById(R.id.loading_rl);
        avi=findViewById(R.id.avi);
        et_title = findViewById(R.id.et_title);
        et_NUM=findViewById(R.id.et_NUM);
        iv_fanhui = findViewById(R.id.iv_fanhui);
        bt_lijifabu = findViewById(R.id.bt_lijifabu);
        et_centey = findViewById(R.id.et_centey);
        recycle_sppl = findViewById(R.id.recycle_sppl);
        tv_nametype = findViewById(R.id.tv_nametype);
        tv_nametime = findViewById(R.id.tv_nametime);
        iv_panngting = findViewById(R.id.iv_panngting);
        tv_panngting = findViewById(R.id.tv_panngting);
        dialog_gm_jia = findViewById(R.id.dialog_gm_jia);
        dialog_gm_jian = findViewById(R.id.dialog_gm_jian);
        dialog_gm_size = findViewById(R.id.dialog_gm_size);

        //图片处理
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                // Returning false stops the user from scrolling the horizontal image row, so all
                // cells stay in view as one fixed strip.
                return false;
            }
        };
        recycle_sppl.setLayoutManager(layoutManager2);
        tp_adpter = new Tp_Adapter();
        recycle_sppl.setAdapter(tp_adpter);
    }

    /**
     * Requests camera and storage access and, once all are granted, opens the Matisse picker for
     * images only, limited to the free slots. The result comes back to onActivityResult with
     * request code 0.
     */
    private void getPermission() {
        SoulPermission.getInstance().checkAndRequestPermissions(
                Permissions.build(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                new CheckRequestPermissionsListener() {
                    @Override
                    public void onAllPermissionOk(Permission[] allPermissions) {
                        // For example, with one image already picked, iamge becomes 3 and the
                        // picker lets the user choose up to three more.
                        iamge = 4 - NewImageChoseBeanList.size();
                        // 全部权限都申请通过.
                        Matisse.from(ReleaseRequirementsActivity.this)
                                .choose(MimeType.ofImage())
                                .countable(true)
                                .maxSelectable(iamge)
                                .capture(false)
                                .captureStrategy(new CaptureStrategy(true, "com.example.lessonbike.fileprovider"))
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
     * Scratch File reused by publish for each image part in turn.
     */
    private File files;
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");


    /**
     * Joins the picked paths with commas and no trailing separator. For example, paths "a" and "b"
     * give "a,b", and an empty list gives "".
     */
    public String listToString(ArrayList<NewImageChoseBean> newImageChoseBeanList) {
        ArrayList<String> stringList = new ArrayList<>();
        for (int aa = 0; aa < newImageChoseBeanList.size(); aa++) {
            stringList.add(newImageChoseBeanList.get(aa).getUrl());
        }
        StringBuilder result = new StringBuilder();
        // Stays false until the first path is written, so the comma is placed only between
        // entries.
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

    //todo 适配器
    private class Tp_Adapter extends RecyclerView.Adapter<Tp_Adapter.ViewHolder> {

        /**
         * Drives the image row: one cell per picked image plus a trailing add cell while fewer
         * than four are picked. Remove taps and new picks change NewImageChoseBeanList and then
         * refresh the whole grid.
         */
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_product_tupian, parent, false);
            final ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            WindowManager wm1 = ReleaseRequirementsActivity.this.getWindowManager();
            int width1 = wm1.getDefaultDisplay().getWidth();//获取手机屏幕宽度
            ViewGroup.LayoutParams layoutParams = holder.rl_item.getLayoutParams();
            // Each cell is a square a quarter of the screen width after taking 65 px off. For
            // example, a 1080 px wide screen gives (1080 - 65) / 4 = 253 px, using integer
            // division.
            layoutParams.width = (width1 - 65) / 4;
            layoutParams.height = (width1 - 65) / 4;
            holder.rl_item.setLayoutParams(layoutParams);
            ViewGroup.LayoutParams layoutParams1 = holder.rl_image_item.getLayoutParams();
            layoutParams1.width = (width1 - 65) / 4;
            layoutParams1.height = (width1 - 65) / 4;
            holder.rl_image_item.setLayoutParams(layoutParams1);
            // With no images the single cell is the add button. With four images every cell is a
            // thumbnail with a remove icon. Otherwise the cell right after the last image is the
            // add button.
            if (NewImageChoseBeanList.size() == 0) {
                holder.rl_add_image.setVisibility(View.VISIBLE);
                holder.item_iv_pl_showing.setVisibility(View.GONE);
                holder.rl_new_product_cha.setVisibility(View.GONE);
            } else if (NewImageChoseBeanList.size() == 4) {
                holder.rl_add_image.setVisibility(View.GONE);
                holder.item_iv_pl_showing.setVisibility(View.VISIBLE);
                holder.rl_new_product_cha.setVisibility(View.VISIBLE);
                Picasso.with(ReleaseRequirementsActivity.this).load(String.valueOf(Uri.fromFile(new File(NewImageChoseBeanList.get(position).getUrl())))).into(holder.item_iv_pl_showing);
            } else {
                // position equals the list size only for the extra add cell that getItemCount
                // reserves, for example position 2 when two images are picked.
                if (position == NewImageChoseBeanList.size()) {
                    holder.rl_add_image.setVisibility(View.VISIBLE);
                    holder.item_iv_pl_showing.setVisibility(View.GONE);
                    holder.rl_new_product_cha.setVisibility(View.GONE);
                } else {
                    holder.item_iv_pl_showing.setVisibility(View.VISIBLE);
                    holder.rl_new_product_cha.setVisibility(View.VISIBLE);
                    holder.rl_add_image.setVisibility(View.GONE);
                    Picasso.with(ReleaseRequirementsActivity.this).load(String.valueOf(Uri.fromFile(new File(NewImageChoseBeanList.get(position).getUrl())))).into(holder.item_iv_pl_showing);
                }

            }
            // Rebuilt on every bind, so after any refresh filetj matches the current list.
            filetj=listToString(NewImageChoseBeanList);
            holder.rl_new_product_cha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the image at the position captured when this cell was bound. The
                    // full refresh that follows rebinds every cell with fresh positions.
                    NewImageChoseBeanList.remove(NewImageChoseBeanList.get(position));
                    tp_adpter.notifyDataSetChanged();
                }
            });
            // Each add tap goes through the permission check, which then opens the picker.
            holder.rl_add_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPermission();
                }
            });

        }

        /**
         * Returns 1 for no images, the count plus 1 for one to three images (2 images give 3
         * cells), and 4 for four images.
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


        /**
         * Caches the add button, the rounded thumbnail, the remove icon and the two containers
         * that onBindViewHolder resizes.
         */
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results for the picker's request code 0 are handled; a cancelled picker
        // leaves the list unchanged.
        if (resultCode == RESULT_OK && requestCode == 0) {
            URL = Matisse.obtainPathResult(data);
            for (int u=0;u<URL.size();u++){
                // New paths are appended after the existing ones, so earlier picks keep their grid
                // positions.
                NewImageChoseBeanList.add(new NewImageChoseBean(URL.get(u)));
                Log.d("dsadasdas",NewImageChoseBeanList.get(u).getUrl());
            }
            // A full refresh is needed because adding images can also turn the add cell into a
            // thumbnail.
            tp_adpter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String[] PERMISSIONS_STORAGE = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        /**
         * 检测是否有写的权限
         */
        int permission_sd = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // If write access is still missing, storage permissions are requested again with request
        // code 1, unless this is the answer to that request (a denial is not asked again).
        // Otherwise the result is handed to EasyPermissions.
        if (permission_sd != PackageManager.PERMISSION_GRANTED && requestCode != 1) {
            // 没有写的权限，去申请写的权限，会弹出对话框
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, 1);
        } else {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, ReleaseRequirementsActivity.this);//表示调用有的权限已经申请成功可以使用
        }
    }

    /**
     * Converts pixels to density-independent pixels, rounding to nearest. For example, 100 px at
     * density 3.0 gives 33.33 + 0.5, truncated to 33.
     */
    public static int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Turns a string into a Uri that Picasso can load. Web addresses are parsed as they are; paths
     * to existing files become file or content URIs; anything else is parsed as it is.
     */
    public void showImage(Context context, ImageView imageView, String url) {
        Uri uri;
        // The prefix test also matches "https" addresses.
        if (url.startsWith("http")) {
            uri = Uri.parse(url);
        } else {
            if (url.startsWith("file://")) {
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N) {
                    url = Uri.parse(url).getPath();
                }
            }
            //url 可能是文件 也可能是一个资源id
            File file = new File(url);
            if (file.exists()) {
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N) {
                    // Above API 24 an existing file is exposed through the app's FileProvider as a
                    // content URI, using the package name plus ".fileprovider" as the authority.
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
            } else {
                // Used when no file exists at the path, for example a resource or other scheme
                // string.
                uri = Uri.parse(url);
            }
        }
        Picasso.with(this).load(uri).into(imageView);
    }

    public void saveBitmapFile(Bitmap bitmap) {
        // Always writes to the same fixed path, so each call replaces the previous image there.
        File file = new File("/mnt/sdcard/pic/01" + ".jpg");
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            // Quality 100 is the JPEG encoder's highest setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成图片解码参数,按 inSampleSize 缩小图片
     */
    private BitmapFactory.Options getBitmapOption(int inSampleSize) {
        System.gc();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        // An inSampleSize of 2 decodes at half the width and height, so the image needs a quarter
        // of the pixels.
        options.inSampleSize = inSampleSize;
        return options;
    }

    //--------------
    private class ListViewAdapter extends BaseAdapter {
        /**
         * Shared holder for the row that was bound most recently; each row's own holder is kept in
         * its view tag.
         */
        ViewHolder viewHolder;

        @Override
        public int getCount() {
            // This relies on addgetType having stored its response at index 0 before the type
            // dialog is opened.
            return addgetTypeBeanList.get(0).getData().getTypeList().size();
        }

        @Override
        public Object getItem(int position) {
            // Rows read the type list directly by position, so getItem and getItemId are not
            // needed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Rows are inflated once and reused through the tag, so a recycled row gets its text
            // and click listener reset below.
            if (convertView == null) {

                viewHolder = new ViewHolder();
                convertView = View.inflate(ReleaseRequirementsActivity.this, R.layout.item_youhui, null);

                viewHolder.tv_youhui_huodong = convertView.findViewById(R.id.tv_youhui_huodong);
                viewHolder.bt_lingqv = convertView.findViewById(R.id.bt_lingqv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The listener is replaced on every bind so that it always uses the position this row
            // now shows.
            viewHolder.bt_lingqv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores the chosen type id, which also clears the 100000 marker that blocks
                    // publishing, and shows the type name in the form.
                    Typeid = addgetTypeBeanList.get(0).getData().getTypeList().get(position).getGuideTypeId();
                    tv_nametype.setText(String.valueOf(addgetTypeBeanList.get(0).getData().getTypeList().get(position).getGuideTypeName()));
                    dialogView1.dismiss();
                }
            });

            // The trailing space is part of the displayed label text.
            viewHolder.tv_youhui_huodong.setText(addgetTypeBeanList.get(0).getData().getTypeList().get(position).getGuideTypeName()+" ");

            return convertView;
        }

        private class ViewHolder {
            public LinearLayout bt_lingqv;
            public TextView tv_youhui_huodong;
        }
    }
    /**
     * This lists the fixed 1 to 10 day options built in initView.
     */
    private class ListViewtimeAdapter extends BaseAdapter {
        /**
         * Same row holder scheme as ListViewAdapter, using the same item_youhui layout.
         */
        ViewHolder viewHolder;

        @Override
        public int getCount() {
            // Always 10 here, the number of entries in the literal parsed in initView.
            return getdatyList.get(0).getData().getTypeList().size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {

                viewHolder = new ViewHolder();
                convertView = View.inflate(ReleaseRequirementsActivity.this, R.layout.item_youhui, null);

                viewHolder.tv_youhui_huodong = convertView.findViewById(R.id.tv_youhui_huodong);
                viewHolder.bt_lingqv = convertView.findViewById(R.id.bt_lingqv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.bt_lingqv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores the day count that publish sends as "date"; for example, the third
                    // row sets 3 and shows "3天".
                    daty1 = getdatyList.get(0).getData().getTypeList().get(position).getDaty();
                    tv_nametime.setText(String.valueOf(getdatyList.get(0).getData().getTypeList().get(position).getDaty() + "天"));
                    dialogView1.dismiss();
                }
            });

            // The label adds the 天 suffix to the raw day number, matching the text written to
            // tv_nametime.
            viewHolder.tv_youhui_huodong.setText(getdatyList.get(0).getData().getTypeList().get(position).getDaty() + "天");

            return convertView;
        }

        private class ViewHolder {
            public LinearLayout bt_lingqv;
            public TextView tv_youhui_huodong;
        }
    }

}
