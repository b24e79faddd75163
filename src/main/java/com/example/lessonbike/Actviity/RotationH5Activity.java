/*
 * Displays a web page chosen by the launching screen. onCreate sets the layout, registers the
 * activity with ActivityCollector, looks up the back icon and the WebView in setView, then
 * initView makes the icon call finish() and loads the address from the Intent with JavaScript
 * enabled.
 */
package com.example.lessonbike.Actviity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.lessonbike.R;
import com.example.lessonbike.Tool.ActivityCollector;

/**
 * The app's ad page: shows the carousel ad's address (extra "Shop_id")
 * in a WebView.
 */
public class RotationH5Activity extends AppCompatActivity {

    private ImageView iv_fanhui;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rotation_h5);
        ActivityCollector.addActivity(this);
        // The light-status-bar flag exists from API 23 (M), so older devices keep the default bar
        // style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // setView must run before initView, because initView calls methods on the views setView
        // finds; in the other order those fields would still be null.
        setView();
        initView();
    }

    private void initView() {
        iv_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        // getStringExtra returns null when the caller set no "Shop_id" extra.
        webView.loadUrl(getIntent().getStringExtra("Shop_id"));
    }

    private void setView() {
        iv_fanhui = findViewById(R.id.iv_fanhui);
        webView = findViewById(R.id.webview_h5);
    }
}
