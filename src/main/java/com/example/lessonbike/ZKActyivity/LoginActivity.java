/*
 * Signs a user in with a phone number and a one-time code. Tapping the fetch link posts the number
 * to the code endpoint, keeps the parsed reply (whose data carries a token) and starts a countdown
 * on the link. Tapping the login button then posts the number and the code, with that token as a
 * header. A 200 login reply stores the returned user id and the code reply's token under the
 * "logInfo" preferences, which MemberManagementActivity reads, and closes the screen. The code
 * request must succeed first, because GetLogin reads element 0 of the code list and returns at
 * once while that list is empty.
 */
package com.example.lessonbike.ZKActyivity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.lessonbike.R;
import com.example.lessonbike.ServerApi;
import com.example.lessonbike.Tool.CountDownTimerUtils;
import com.example.lessonbike.ZKBean.GetLoginBean;
import com.example.lessonbike.ZKBean.GetPhoneCodeBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wang.avi.AVLoadingIndicatorView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private ImageView login_close;
    private EditText et_phone;
    /**
     * Holds the verification code the user types; its text is sent as identityCode, not as a
     * password.
     */
    private EditText et_passoword;
    /**
     * Tapping it requests a code; it is also the label the countdown timer writes to.
     */
    private TextView tv_huoqu;
    private Button bt_denglu;
    private TextView tv_xieyi;


    /**
     * First child of the content frame, looked up once by setFitSystemWindow and then reused.
     */
    private View contentViewGroup;

    private AVLoadingIndicatorView avi;
    private RelativeLayout loading_rl;



    /**
     * Holds the parsed code reply; its first element's token is both the login request header and
     * the token saved after login.
     */
    private ArrayList<GetPhoneCodeBean> getPhoneCodeBeanList = new ArrayList<>();
    /**
     * Collects parsed login replies; only element 0 is read when deciding whether to save the
     * login.
     */
    private ArrayList<GetLoginBean> GetLoginBeanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //23 是浅色主题 状态栏黑色字体
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // setView must run before initView, because the listeners are attached to the views that
        // setView looks up; in the other order they would be null.
        setView();
        initView();
    }

    private void initView() {
        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_huoqu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetPhoneCode();
                // The timer gets the label, 60000 ms in total and a 1000 ms interval, so 60 ticks.
                // It starts as soon as the request is queued, not when the reply arrives, so it
                // runs even if the request fails.
                CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(tv_huoqu, 60000, 1000);
                mCountDownTimerUtils.start();
            }
        });
        bt_denglu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The fields are checked in order: the phone number first, then the code. Only
                // when both are non-empty does the login request go out.
                if (et_phone.getText().toString().equals("")) {
                    Toast.makeText(LoginActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (et_passoword.getText().toString().equals("")) {
                    Toast.makeText(LoginActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    GetLogin();
                }

            }
        });

        tv_xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, ImportantClauseActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * 获取验证码
     */
    private void GetPhoneCode() {
        // Posts the number as "tel". The reply is handled in the callback, where statusCode and
        // message are read as strings from the top-level JSON object.
        OkHttpUtils
                .post()
                .addParams("tel", et_phone.getText().toString())
                .url(ServerApi.phonecode)
                .build()
                .execute(new StringCallback() {
                    private String code;
                    // If the reply is not valid JSON, code stays null and message keeps this
                    // default, so the else branch shows the network error text.
                    private String message = getString(R.string.network_error);
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("usecode",String.valueOf(call.request()));
                        Toast.makeText(LoginActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            code = new JSONObject(response).getString("statusCode");
                            message = new JSONObject(response).getString("message");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                       // Putting the constant first makes a null code fall through to the else
                       // branch instead of throwing.
                       if ("200".equals(code)){
                            ArrayList<Object> listgoods = new ArrayList<>();
                            listgoods.add(response);
                            Gson gson = new Gson();
                            // The raw reply is wrapped in a one-element list, and String.valueOf
                            // turns it into "[" + response + "]". Gson therefore parses a JSON
                            // array holding exactly that one object, and the loop below runs once.
                            ArrayList<GetPhoneCodeBean> outline = gson.fromJson(String.valueOf(listgoods), new TypeToken<ArrayList<GetPhoneCodeBean>>() {
                            }.getType());

                            for (int i = 0; i < outline.size(); i++) {
                                GetPhoneCodeBean getPhoneCodeBean = outline.get(i);

                                // The list is replaced per reply, so index 0 is the latest
                                // successful code response, and that is the one login uses.
                                getPhoneCodeBeanList = new ArrayList<>();
                                getPhoneCodeBeanList.add(new GetPhoneCodeBean(getPhoneCodeBean.getStatusCode(), getPhoneCodeBean.getMessage(), getPhoneCodeBean.getData()));

                            }
                        }else {
                           Toast.makeText(LoginActivity.this,message,Toast.LENGTH_SHORT).show();
                       }
                    }
                });
    }

    /**
     * 获取用户登录
     */
    private void GetLogin() {
        // Login depends on the token from an earlier successful code request; with no code reply
        // stored, the tap does nothing and shows no message.
        if (getPhoneCodeBeanList.size() == 0) {
            return;
        }
        if (et_phone.getText().toString().equals("")) {
            Toast.makeText(LoginActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
        } else {
            // The overlay shows before the request and is hidden in onResponse or onError.
            loading_rl.setVisibility(View.VISIBLE);
            avi.show();
            OkHttpUtils
                    .post()
                    .addParams("tel", et_phone.getText().toString())
                    .addParams("identityCode", et_passoword.getText().toString())
                    .url(ServerApi.login)
                    .addHeader("token",getPhoneCodeBeanList.get(0).getData().getToken())
                    .build()
                    .execute(new StringCallback() {
                        private String code;
                        private String message;
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // The overlay is hidden on both the error path and the response path,
                            // so it never stays up after a reply or a failure.
                            loading_rl.setVisibility(View.GONE);
                            avi.hide();
                            Toast.makeText(LoginActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            loading_rl.setVisibility(View.GONE);
                            avi.hide();
                            try {
                                code = new JSONObject(response).getString("statusCode");
                                message = new JSONObject(response).getString("message");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Only a 200 parses the reply and closes the screen. A 500 shows the
                            // server message. Any other code, or a reply that is not JSON, only
                            // hides the overlay.
                            if ("200".equals(code)){
                                ArrayList<Object> listgoods = new ArrayList<>();
                                listgoods.add(response);
                                Gson gson = new Gson();
                                ArrayList<GetLoginBean> outline = gson.fromJson(String.valueOf(listgoods), new TypeToken<ArrayList<GetLoginBean>>() {
                                }.getType());

                                for (int i = 0; i < outline.size(); i++) {
                                    GetLoginBean getLoginBean = outline.get(i);

                                    GetLoginBeanList.add(new GetLoginBean(getLoginBean.getStatusCode(), getLoginBean.getMessage(), getLoginBean.getData()));

                                }
                                // This compares the parsed bean's statusCode as an int, after the
                                // string check above has already passed.
                                if (GetLoginBeanList.get(0).getStatusCode()==200){
                                    SharedPreferences.Editor editor = getSharedPreferences("logInfo", MODE_PRIVATE).edit();
                                    editor.putString("id", String.valueOf(GetLoginBeanList.get(0).getData().getId()));
                                    // The saved token is the one from the code reply, not a field
                                    // of the login reply.
                                    editor.putString("token", String.valueOf(getPhoneCodeBeanList.get(0).getData().getToken()));
                                    // commit writes synchronously, so the id and token are stored
                                    // before finish returns control to the previous screen.
                                    editor.commit();
                                }
                                // Runs on every 200 reply, so the screen closes even when the int
                                // status check above does not pass.
                                finish();
                            }else if ("500".equals(code)){
                                Toast.makeText(LoginActivity.this,message,Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
        }
    }


    /**
     * 设置控件
     */
    private void setView() {
        loading_rl = findViewById(R.id.loading_rl);
        avi = findViewById(R.id.avi);
        login_close = findViewById(R.id.login_close);
        et_phone = findViewById(R.id.et_phone);
        et_passoword = findViewById(R.id.et_passoword);
        tv_huoqu = findViewById(R.id.tv_huoqu);
        bt_denglu = findViewById(R.id.bt_denglu);
        tv_xieyi = findViewById(R.id.tv_xieyi);

    }

    /**
     * On API 19 and 20 this only sets the translucent status flag, so the bar is translucent there
     * rather than fully transparent.
     */
    private void setStatusBarFullTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//21表示5.0
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // On API 21 and up, the content is laid out behind the status bar and the bar color is
            // fully transparent.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//19表示4.4
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
    /**
     * Passing true makes that view apply the system bar insets as padding; false lets it draw
     * under the bars.
     */
    protected void setFitSystemWindow(boolean fitSystemWindow) {
        if (contentViewGroup == null) {contentViewGroup = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        }
        contentViewGroup.setFitsSystemWindows(fitSystemWindow);
    }


    private long mExitTime;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event finishes the activity and consumes the key. Repeat events from
        // a held key go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;}
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Two-press exit. mExitTime starts at 0, so the first call shows the hint and records the
     * time. A second call within 2000 ms finishes and kills the processes. Example: calls at t=0
     * and t=1500 ms exit, while calls at t=0 and t=2500 ms show the hint twice.
     */
    public void exit(){
        if(System.currentTimeMillis()-mExitTime>2000){
            Toast.makeText(this, "再按一次退出app", Toast.LENGTH_SHORT).show();
            mExitTime=System.currentTimeMillis();
        }else {
            finish();
            killAppProcess();
            System.exit(0);
        }
    }

    public  void killAppProcess() {
        //注意：不能先杀掉主进程，否则逻辑代码无法继续执行，需先杀掉相关进程最后杀掉主进程
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Each listed process whose pid differs from this one is killed inside the loop, and this
        // process is killed only after the loop ends.
        List<ActivityManager.RunningAppProcessInfo> mList = mActivityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : mList) {
            if (runningAppProcessInfo.pid != android.os.Process.myPid()) {
                android.os.Process.killProcess(runningAppProcessInfo.pid);
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

}
