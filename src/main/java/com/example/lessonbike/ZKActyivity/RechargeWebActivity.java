/*
 * Shows a server-hosted order page in a WebView for the cached user id and the amount passed in
 * the "shu" extra. Every navigation the page starts goes through CommentWebViewClient to openApp.
 * URLs that do not start with http or ftp become system ACTION_VIEW intents. All other URLs keep
 * loading inside the WebView.
 */
package com.example.lessonbike.ZKActyivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.lessonbike.R;
import com.example.lessonbike.Tool.ActivityCollector;

/**
 * 立即充值页面
 *
 */
public class RechargeWebActivity extends AppCompatActivity {
    //获取缓存
    private String id, token;
    private ImageView fanhui;
    private WebView webview;
private String shu;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_web);
        ActivityCollector.addActivity(this);
        //该界面运行时沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        //读取缓存用户id
        SharedPreferences sp = getSharedPreferences("logInfo", Context.MODE_PRIVATE);
        id = sp.getString("id", "");
        // An empty stored id is sent as "0" in the page URL.
        if (id.equals("")) id = "0";
        token = sp.getString("token", "");
        shu = getIntent().getStringExtra("shu");
        setView();
        initView();
    }

    private void initView() {

        // The base comes from the lessonbike.server system property, with a fixed fallback. userId
        // and money are concatenated directly into the query string.
        webview.loadUrl(System.getProperty("lessonbike.server", "http://203.0.113.10/") + "cmg/alipay/order?userId=" + id + "&money=" + shu);
        WebSettings webSettings = webview.getSettings();
        //支持javascript
        webSettings.setJavaScriptEnabled(true);
        //允许访问文件
        webSettings.setAllowFileAccess(true);

        //设置可以支持缩放
        webSettings.setBuiltInZoomControls(true);
        //大部分网页需要触发 js 跳转或者自动获取地理位置，需要设置此参数为 true
        webview.getSettings().setGeolocationEnabled(true);
        //不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        // Routes each link the page follows through openApp before the WebView loads it.
        webview.setWebViewClient(new CommentWebViewClient());

        //返回
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setView() {
        fanhui = findViewById(R.id.fanhui);
        webview = findViewById(R.id.webview);
    }

    public class CommentWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView the app has handled the URL, so the WebView does
            // not load it. Returning false lets the WebView load the URL itself.
            if (openApp(url)) {
                return true;
            }
            return false;
        }
    }

    //检测当前的url判断哪个跳转
    private boolean openApp(String url) {
        if (TextUtils.isEmpty(url))
            return false;
        try {
            // A URL starting with https also matches "http", so http, https and ftp links stay in
            // the WebView. Any other scheme, for example a custom app scheme, is opened as an
            // ACTION_VIEW intent.
            if (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("ftp")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
