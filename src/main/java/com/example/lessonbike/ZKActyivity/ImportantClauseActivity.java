/*
 * Shows a fixed statement page in a WebView with JavaScript enabled and closes when the back arrow
 * is tapped. onCreate binds the two views in setView before initView uses them.
 */
package com.example.lessonbike.ZKActyivity;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.lessonbike.R;
import com.example.lessonbike.Tool.ActivityCollector;

public class ImportantClauseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_important_clause);
        ActivityCollector.addActivity(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setView();
        initView();
    }

    private ImageView iv_fanhui;

    private WebView webview;

    /**
     * Starts loading the page, turns on JavaScript, installs the page clients and hooks up the
     * back arrow.
     */
    private void initView() {
        webview.loadUrl("http://www.statement-host.example/statement.html");
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webview.setWebViewClient(new WebViewClient() {
            // This client handles certificate errors for the page and any links it follows.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();  // 证书错误时不继续加载
            }
        });

        // The back arrow closes this screen.
        iv_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Binds the back arrow and the WebView from activity_important_clause.
     */
    private void setView() {
        iv_fanhui=findViewById(R.id.iv_fanhui);
        webview=findViewById(R.id.webview);
    }
}
