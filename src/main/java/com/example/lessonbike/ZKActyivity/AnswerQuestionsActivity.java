/*
 * Lets the user type text, attach up to six images and post both as one multipart form to the
 * answer endpoint. onCreate reads the stored user id and token and the intent's target id and
 * mode, setView binds views and picks the title and hint, and initView wires the image strip and
 * the submit button. The adapter draws the chosen images plus an add tile; tapping that tile
 * requests permissions and opens the Matisse picker, whose result onActivityResult appends to
 * NewImageChoseBeanList. Submit reads that same list, and the server's statusCode decides whether
 * the screen closes, shows a message or sends the user to login.
 */
package com.example.lessonbike.ZKActyivity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.lessonbike.Bean.NewImageChoseBean;
import com.example.lessonbike.R;
import com.example.lessonbike.ServerApi;
import com.example.lessonbike.Tool.ActivityCollector;
import com.example.lessonbike.Tool.CustomRoundAngleImageView;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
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

//提交回答和指导建议
public class AnswerQuestionsActivity extends AppCompatActivity {
    /**
     * Item count cached by getItemCount and returned from it.
     */
    private int size;
    private ImageView iv_fanhui;
    private TextView tv_title;
    private RecyclerView recycle_xueli;
    private renzheng_Adapter renzhengadapter;
    private Button bt_help_submit;
    private EditText et_help_neirong;
    /**
     * xuqiuid is the target record id from the intent extra "id", while id is the user id from
     * preferences; stats "1" selects follow-up mode and token is sent as a request header.
     */
    private String xuqiuid, id, token,stats;
    /**
     * Paths returned by the most recent picker result.
     */
    private List<String> URL;
    private ArrayList URqq = new ArrayList<>();
    // 存放已选图片的集合
    private ArrayList<NewImageChoseBean> NewImageChoseBeanList = new ArrayList<>();
    /**
     * Recomputed before each picker launch as 6 minus the chosen count, so with 2 images chosen
     * the picker allows 4 more.
     */
    private int iamge = 6;//可选择照片的数量
    private File files;
    /**
     * Every file part is labelled image/png whatever the real image format is.
     */
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    private RelativeLayout loading_rl;//加载界面
    private AVLoadingIndicatorView avi;//加载
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_questions);
        ActivityCollector.addActivity(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 这个设置，仅作用于android6.0+系统，状态栏字体深色
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
        id = sp.getString("id", "");
        token = sp.getString("token", "");
        // A missing or empty stored id becomes "0", so the userId form field is never sent empty.
        if (id.equals("")) {
            id = "0";
        }
        Intent intent = getIntent();
        xuqiuid = intent.getStringExtra("id");
        // setView calls stats.equals, so the activity must be started with a "stats" extra or it
        // throws a NullPointerException.
        stats = intent.getStringExtra("stats");
        // setView has to run first because initView uses the views it binds.
        setView();
        initView();
    }

    private void initView() {
        //布局填充器
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        recycle_xueli.setLayoutManager(layoutManager2);
        renzhengadapter = new renzheng_Adapter();
        recycle_xueli.setAdapter(renzhengadapter);
        iv_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        bt_help_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //创建MultipartBody.Builder，用于添加请求的数据
                MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
                multipartBodyBuilder.setType(MultipartBody.FORM);//表单类型
                // HashMap iteration order is unspecified, so the order of these form fields in the
                // body is not fixed.
                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("userId",id);
                paramsMap.put("guideDemandId",xuqiuid);
                paramsMap.put("content",et_help_neirong.getText().toString());//输入框内容
                for (String key : paramsMap.keySet()) {//将数据存入键值对中
                    multipartBodyBuilder.addFormDataPart(key, paramsMap.get(key));
                }
                //创建RequestBody，用于封装构建RequestBody
                if (NewImageChoseBeanList.size()!=0) {
                    for (int i = 0; i < NewImageChoseBeanList.size(); i++) {
                        files = new File(NewImageChoseBeanList.get(i).getUrl());
                        RequestBody fileBody = RequestBody.create(MEDIA_TYPE_PNG, files);//创建RequestBody，用于封装file
                        multipartBodyBuilder.addFormDataPart("file", files.getName(), fileBody);
                    }
                }
                //创建RequestBody
                RequestBody requestBody = multipartBodyBuilder.build();
                Request.Builder RequestBuilder = new Request.Builder();
                RequestBuilder.url(ServerApi.answer);//接口地址
                RequestBuilder.post(requestBody);//加入请求体
                RequestBuilder.addHeader("token", token);//请求头（token 免输验证码登录）
                Request request = RequestBuilder.build();//请求类
                // A new client per tap; enqueue returns at once and the callback below runs on an
                // OkHttp worker thread.
                OkHttpClient okHttpClient = new OkHttpClient();
                okHttpClient.newCall(request).enqueue(new Callback() {
                    // message starts as the network error text and code starts null, so if the
                    // reply is not the expected JSON the else branch shows that text.
                    private String code, message = getString(R.string.network_error);

                    @Override
                    public void onFailure(Call call, final IOException e) {
                        // On a network failure the call is cancelled and the user is told.
                        call.cancel();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AnswerQuestionsActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body can be read only once, so it is kept as a string and parsed
                        // from there.
                        String str = response.body().string();//获取okhttp服务返回的json数据
                        try {
                            // If either key is missing, JSONException skips the rest; code may
                            // stay null, which falls through to the else branch.
                            code = new JSONObject(str).getString("statusCode");
                            message = new JSONObject(str).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // onResponse runs on an OkHttp worker thread. This helper thread hands the
                        // Toast and screen changes to the main thread through runOnUiThread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                //请求服务配置信息的返回码字段
                                if ("200".equals(code)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(AnswerQuestionsActivity.this, message, Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    });
                                } else if ("403".equals(code)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent it = new Intent(AnswerQuestionsActivity.this, LoginActivity.class);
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
                                            Toast.makeText(AnswerQuestionsActivity.this, message, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                });
            }
        });
    }

    private void setView() {
        iv_fanhui = findViewById(R.id.iv_fanhui);
        tv_title = findViewById(R.id.tv_title);
        bt_help_submit = findViewById(R.id.bt_help_submit);
        recycle_xueli = findViewById(R.id.recycle_xueli);
        et_help_neirong = findViewById(R.id.et_help_neirong);
        loading_rl = findViewById(R.id.loading_rl);
        avi = findViewById(R.id.avi);
        // "1" means a follow-up question and any other value means a guidance answer, which
        // changes only the title and the input hint.
        if (stats.equals("1")){//追问
            tv_title.setText("继续追问");
            et_help_neirong.setHint("请输入您的追问内容");
        }else {//回答
            tv_title.setText("指导内容");
            et_help_neirong.setHint("请输入您指导建议");
        }
    }

    //图片RecyclerView
    private class renzheng_Adapter extends RecyclerView.Adapter<renzheng_Adapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_zhidao_tupian, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            //获取屏幕的宽度
            WindowManager wm1 = AnswerQuestionsActivity.this.getWindowManager();
            // Each tile is square with side (width - 65) / 4 pixels using integer division, so on
            // a 1080-pixel screen the side is 1015 / 4 = 253.
            int width1 = wm1.getDefaultDisplay().getWidth();
            //条目父布局的参数
            ViewGroup.LayoutParams layoutParams = holder.rl_item.getLayoutParams();
            layoutParams.width = (width1 - 65) / 4;
            layoutParams.height = ((width1 - 65) / 4);
            holder.rl_item.setLayoutParams(layoutParams);
            //条目父布局的参数
            ViewGroup.LayoutParams layoutParams1 = holder.rl_image_item.getLayoutParams();
            layoutParams1.width = (width1 - 65) / 4;
            layoutParams1.height = ((width1 - 65) / 4);
            holder.rl_image_item.setLayoutParams(layoutParams1);

            //如果长度为0，那么展示添加图片按钮
            if (NewImageChoseBeanList.size() == 0) {
                holder.rl_add_image.setVisibility(View.VISIBLE);
                holder.item_iv_pl_showing.setVisibility(View.GONE);
                holder.rl_new_product_cha.setVisibility(View.GONE);
            } else if (NewImageChoseBeanList.size() == 6) {//如果图片个数已经等于最大可选数量，不展示添加图片按钮
                holder.rl_add_image.setVisibility(View.GONE);
                holder.item_iv_pl_showing.setVisibility(View.VISIBLE);
                holder.rl_new_product_cha.setVisibility(View.VISIBLE);
                // The local path is turned into a file URI string so Picasso loads from disk, and
                // fit() scales it to the tile size.
                Picasso.with(AnswerQuestionsActivity.this).load(String.valueOf(Uri.fromFile(new File(NewImageChoseBeanList.get(position).getUrl())))).fit().into(holder.item_iv_pl_showing);
            } else if (position == NewImageChoseBeanList.size()) {//展示添加图片按钮
                holder.rl_add_image.setVisibility(View.VISIBLE);
                holder.item_iv_pl_showing.setVisibility(View.GONE);
                holder.rl_new_product_cha.setVisibility(View.GONE);
            } else {
                holder.item_iv_pl_showing.setVisibility(View.VISIBLE);
                holder.rl_new_product_cha.setVisibility(View.VISIBLE);
                holder.rl_add_image.setVisibility(View.GONE);
                Picasso.with(AnswerQuestionsActivity.this).load(String.valueOf(Uri.fromFile(new File(NewImageChoseBeanList.get(position).getUrl())))).fit().into(holder.item_iv_pl_showing);
            }
            //点击删除按钮
            holder.rl_new_product_cha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 删除按钮，集合中删除这条数据
                    NewImageChoseBeanList.remove(NewImageChoseBeanList.get(position));
                    renzhengadapter.notifyDataSetChanged();
                }
            });
            // Only the visible add tile can be tapped, because the branches above hide it on image
            // tiles.
            holder.rl_add_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //从手机里获取图片
                    getPermission();
                }
            });
        }

        @Override
        public int getItemCount() {
            // For example 0 chosen gives 1 item, 3 chosen give 4 and 6 chosen give 6.
            if (NewImageChoseBeanList.size() == 0) {
                size = 1;
            } else if (NewImageChoseBeanList.size() != 0 && NewImageChoseBeanList.size() < 6) {
                size = NewImageChoseBeanList.size() + 1;
            } else if (NewImageChoseBeanList.size() == 6) {
                size = NewImageChoseBeanList.size();
            }
            return size;
        }

        /**
         * Caches the views of one tile: the add button, the image preview, the delete icon and the
         * two containers that get resized.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            private final RelativeLayout rl_add_image;
            private final CustomRoundAngleImageView item_iv_pl_showing;
            private final ImageView rl_new_product_cha;
            private final RelativeLayout rl_image_item;
            private final RelativeLayout rl_item;

            public ViewHolder(View itemView) {
                super(itemView);
                // Every id must exist in item_zhidao_tupian, or the resizing and visibility calls
                // in onBindViewHolder would fail on null.
                rl_add_image = itemView.findViewById(R.id.rl_add_image);
                item_iv_pl_showing = itemView.findViewById(R.id.item_iv_pl_showing);
                rl_new_product_cha = itemView.findViewById(R.id.rl_new_product_cha);
                rl_image_item = itemView.findViewById(R.id.rl_image_item);
                rl_item = itemView.findViewById(R.id.rl_item);
            }
        }
    }

    //设置Android6.0 运行时权限
    private void getPermission() {
        //进来先判断权限
        SoulPermission.getInstance().checkAndRequestPermissions(Permissions.build(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE), new CheckRequestPermissionsListener() {
            @Override
            public void onAllPermissionOk(Permission[] allPermissions) {//当全部通过的时候
                // The picker limit is the number of free slots, so the list cannot grow past six
                // through the picker.
                iamge = 6 - NewImageChoseBeanList.size();
                Matisse.from(AnswerQuestionsActivity.this)
                        .choose(MimeType.ofImage())
                        .countable(true)
                        .maxSelectable(iamge)
                        // 这两行要连用 是否在选择图片中展示照相 和适配安卓7.0 FileProvider
                        .capture(true)
                        .captureStrategy(new CaptureStrategy(true, "com.example.lessonbike" + ".fileprovider"))
                        // 选择方向
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        // 界面中缩略图的质量
                        .thumbnailScale(0.7f)
                        .theme(R.style.Matisse_Dracula)
                        // 使用的图片加载引擎
                        .imageEngine(new Glide4Engine())
                        // 设置作为标记的请求码
                        .forResult(0x00);
            }

            // A refusal does nothing, with no message and no picker.
            @Override
            public void onPermissionDenied(Permission[] refusedPermissions) {//当权限拒绝了的时候
            }
        });
    }

    //图片选择后的数据接收
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any other request code leaves the list unchanged.
        if (resultCode == RESULT_OK && 0x00 == requestCode) {
            // New paths are appended after the existing ones, and the refresh redraws the strip
            // with the add tile moved to the end or removed at six.
            URL = Matisse.obtainPathResult(data);
            for (int u = 0; u < URL.size(); u++) {
                NewImageChoseBeanList.add(new NewImageChoseBean(URL.get(u)));
            }
            renzhengadapter.notifyDataSetChanged();
        }
    }
}
