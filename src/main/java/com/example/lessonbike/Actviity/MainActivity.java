/*
 * Hosts the five-tab home screen and, until the user agrees, a modal consent dialog. onCreate
 * reads the "yinsi" preferences and shows the dialog from dialogueBoxdel if no agreement is
 * stored. It then binds views in setView and builds the fragment pager in initView, in that order
 * because initView uses views that setView looks up. onStart rereads the stored login id and token
 * each time the screen becomes visible, and onClick checks that token when the message or profile
 * tab is tapped. Each tab tap moves the pager to the matching page and repaints all five icons and
 * labels so only the chosen tab is highlighted.
 */
package com.example.lessonbike.Actviity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.example.lessonbike.Adapter.FragmentChangeAdapter;
import com.example.lessonbike.Fragment.FindFragment;
import com.example.lessonbike.Fragment.HomePageFragment;
import com.example.lessonbike.Fragment.MemberFragment;
import com.example.lessonbike.Fragment.MessageFragmet;
import com.example.lessonbike.Fragment.MyFragment;
import com.example.lessonbike.R;
import com.example.lessonbike.Tool.XViewPager;
import com.example.lessonbike.ZKActyivity.ImportantClauseActivity;
import com.example.lessonbike.ZKActyivity.LoginActivity;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Pager that shows the fragments in flist; onClick switches pages by index.
     */
    private XViewPager main_viewpager;
    private FragmentChangeAdapter fadapter;
    /**
     * List order fixes the page indices that onClick relies on, so it must match the
     * setCurrentItem calls.
     */
    private ArrayList<Fragment> flist;
    private LinearLayout ll_main_sy;
    private LinearLayout ll_main_fx;
    private LinearLayout ll_main_huiyuan;
    private LinearLayout ll_main_wd;
    private LinearLayout ll_main_xiaoxi;
    private ImageView main_sy;
    private ImageView main_fx;
    private ImageView main_huiyuan;
    private ImageView main_wd;
    private ImageView main_xiaoxi;
    private TextView main_tv_sy;
    private TextView main_tv_fx;
    private TextView main_tv_huiyuan;
    private TextView main_tv_wd;
    private TextView main_tv_xiaoxi;
    /**
     * Stored login id, or "0" when none is saved; refreshed in onStart.
     */
    private String id1;
    /**
     * Stored login token; an empty string is treated as not logged in by the message and profile
     * tabs.
     */
    private String token;
    private Button del_tongyi;
    private Button del_notongyi;
    private TextView tv_yinsi;
    private TextView tv_nierong1;
    private TextView tv_nrong2;
    private String id;
    private String type;
    /**
     * Stored consent flag; empty until the agree button saves "1".
     */
    private String typexieyi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // An empty "type" under "yinsi" means consent has not been given; the agree button writes
        // "1" there, so the dialog stops appearing on later launches.
        SharedPreferences typesp = getSharedPreferences("yinsi", MODE_PRIVATE);
        typexieyi = typesp.getString("type" , "");
        //尚未同意隐私协议时弹出协议弹窗
        if ( typexieyi.equals("") || typexieyi == null) {
            dialogueBoxdel();
        }
        // setView must run first: initView attaches listeners and the adapter to the views it
        // finds.
        setView();
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();

        //账号的判断
        SharedPreferences sp = getSharedPreferences("logInfo" , MODE_PRIVATE);
        // Reading here rather than in onCreate means that coming back from LoginActivity picks up
        // a fresh token before any tab tap is handled.
        id1 = sp.getString("id" , "");
        if (id1.equals("")) {
            id1 = "0";
        }
        token = sp.getString("token" , "");
    }

    //隐私协议的弹窗
    private void dialogueBoxdel() {
        final android.app.Dialog dialog = new Dialog(MainActivity.this, R.style.common_dialog_style1);
        // Not cancelable, so Back or an outside tap cannot close the dialog; the only ways out are
        // the two buttons.
        dialog.setCancelable(false);
        View view = View.inflate(MainActivity.this, R.layout.dialog_yinsi, null);
        dialog.setContentView(view);

        tv_yinsi = view.findViewById(R.id.tv_yinsi);
        tv_nrong2 = view.findViewById(R.id.tv_nrong2);
        tv_nierong1 = view.findViewById(R.id.tv_nierong1);
        del_notongyi = view.findViewById(R.id.del_notongyi);
        del_tongyi = view.findViewById(R.id.del_tongyi);
        del_notongyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Refusing closes the activity, and since nothing is stored the dialog appears
                // again on the next launch.
                finish();
            }
        });
        //点击同意时的判断
        del_tongyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sp = getSharedPreferences("yinsi", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("type","1");
                // commit writes synchronously, so the flag is saved before the dialog closes.
                editor.commit();
                dialog.dismiss();
            }
        });
        String input = "点击同意即表示您已阅读并同意《课比科用户协议》与《课比科隐私协议》";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(input);
        ForegroundColorSpan buleSpan = new ForegroundColorSpan(Color.parseColor("#2B2B2B"));
        ForegroundColorSpan buleSpan7 = new ForegroundColorSpan(Color.parseColor("#2B2B2B"));
        // Span offsets count characters in input: 0–14 is the lead-in phrase, 14–23 the first
        // bracketed title including its brackets, 23–24 the joining character, and 24–33 the
        // second bracketed title, 33 being the string's length. Editing the text means recomputing
        // every offset.
        spannableStringBuilder.setSpan(buleSpan7, 0, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        ClickableSpan clickableSpanProtocol2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {

                Intent intent = new Intent(MainActivity.this, ImportantClauseActivity.class);
                // The first link passes type "1902" with the user-agreement name and an empty
                // webViewUrl; the second link passes "1903".
                intent.putExtra("type", "1902");
                intent.putExtra("name", "用户协议");
                intent.putExtra("webViewUrl", "");
                startActivity(intent);
            }


            @Override
            public void updateDrawState(@NonNull TextPaint ds1) {
                super.updateDrawState(ds1);
                // Overrides the default link look with a white background, blue underlined text
                // and no shadow, so the link stands apart from the dark grey text around it.
                ds1.bgColor = Color.parseColor("#ffffff");
                ds1.setColor(Color.parseColor("#4B83D7"));
                ds1.setUnderlineText(true);
                ds1.clearShadowLayer();
            }
        };
        spannableStringBuilder.setSpan(clickableSpanProtocol2, 14, 23, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(buleSpan, 23, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        ClickableSpan clickableSpanProtocol = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {

                // Both links open the statement page, ImportantClauseActivity.
                Intent intent = new Intent(MainActivity.this, ImportantClauseActivity.class);
                intent.putExtra("type", "1903");
                intent.putExtra("name", "隐私政策");
                intent.putExtra("webViewUrl", "");
                startActivity(intent);
            }


            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Same styling as the first link, so both titles look alike.
                ds.bgColor = Color.parseColor("#ffffff");
                ds.setColor(Color.parseColor("#4B83D7"));
                ds.setUnderlineText(true);
                ds.clearShadowLayer();
            }
        };
        spannableStringBuilder.setSpan(clickableSpanProtocol, 24, 33, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tv_yinsi.setText(spannableStringBuilder);
        //使链接可点击
        tv_yinsi.setMovementMethod(LinkMovementMethod.getInstance());
        dialog.show();
    }

    //    初始化
    private void initView() {
        // Page indices follow insertion order: HomePageFragment 0, FindFragment 1, MemberFragment
        // 2, MessageFragmet 3, MyFragment 4.
        flist = new ArrayList<>();
        flist.add(new HomePageFragment());
        flist.add(new FindFragment());
        flist.add(new MemberFragment());
        flist.add(new MessageFragmet());
        flist.add(new MyFragment());
        ll_main_sy.setOnClickListener(this);
        ll_main_fx.setOnClickListener(this);
        ll_main_huiyuan.setOnClickListener(this);
        ll_main_wd.setOnClickListener(this);
        ll_main_xiaoxi.setOnClickListener(this);
        fadapter = new FragmentChangeAdapter(getSupportFragmentManager(), flist);
        main_viewpager.setAdapter(fadapter);
        // A limit of 5 with only 5 pages keeps every fragment alive once created, so switching
        // tabs does not rebuild them.
        main_viewpager.setOffscreenPageLimit(5);//预加载

    }

    //    注册
    private void setView() {
        main_viewpager = findViewById(R.id.main_viewpager);
        ll_main_sy = findViewById(R.id.ll_main_sy);
        ll_main_fx = findViewById(R.id.ll_main_fx);
        ll_main_huiyuan = findViewById(R.id.ll_main_huiyuan);
        ll_main_xiaoxi = findViewById(R.id.ll_main_xiaoxi);
        ll_main_wd = findViewById(R.id.ll_main_wd);

        main_sy = findViewById(R.id.main_sy);
        main_fx = findViewById(R.id.main_fx);
        main_huiyuan = findViewById(R.id.main_huiyuan);
        main_xiaoxi = findViewById(R.id.main_xiaoxi);
        main_wd = findViewById(R.id.main_wd);

        main_tv_sy = findViewById(R.id.main_tv_sy);
        main_tv_fx = findViewById(R.id.main_tv_fx);
        main_tv_huiyuan = findViewById(R.id.main_tv_huiyuan);
        main_tv_xiaoxi = findViewById(R.id.main_tv_xiaoxi);
        main_tv_wd = findViewById(R.id.main_tv_wd);
        //默认显示内容
        main_viewpager.setCurrentItem(0);
        //默认图片
        main_sy.setImageResource((R.drawable.icon_sy02));
        main_fx.setImageResource((R.drawable.icon_fx_01));
        main_huiyuan.setImageResource((R.drawable.icon_huiyuan1));
        main_xiaoxi.setImageResource((R.drawable.icon_message01));
        main_wd.setImageResource((R.drawable.icon_my01));
        //默认字体颜色
        main_tv_sy.setTextColor(Color.parseColor("#DD1A1A"));
        main_tv_fx.setTextColor(Color.parseColor("#929292"));
        main_tv_huiyuan.setTextColor(Color.parseColor("#929292"));
        main_tv_xiaoxi.setTextColor(Color.parseColor("#929292"));
        main_tv_wd.setTextColor(Color.parseColor("#929292"));
    }

    //    点击事件
    @Override
    public void onClick(View v) {
        // Every case sets all five icons and labels, not just the changed pair, so the result does
        // not depend on which tab was shown before.
        switch (v.getId()) {
            case R.id.ll_main_sy:
                main_viewpager.setCurrentItem(0);
                main_sy.setImageResource((R.drawable.icon_sy02));
                main_fx.setImageResource((R.drawable.icon_fx_01));
                main_huiyuan.setImageResource((R.drawable.icon_huiyuan1));
                main_xiaoxi.setImageResource((R.drawable.icon_message01));
                main_wd.setImageResource((R.drawable.icon_my01));
                main_tv_sy.setTextColor(Color.parseColor("#DD1A1A"));
                main_tv_fx.setTextColor(Color.parseColor("#929292"));
                main_tv_huiyuan.setTextColor(Color.parseColor("#929292"));
                main_tv_xiaoxi.setTextColor(Color.parseColor("#929292"));
                main_tv_wd.setTextColor(Color.parseColor("#929292"));
                break;
            case R.id.ll_main_fx:
                main_viewpager.setCurrentItem(1);
                main_sy.setImageResource((R.drawable.icon_sy01));
                main_fx.setImageResource((R.drawable.icon_fx_02));
                main_huiyuan.setImageResource((R.drawable.icon_huiyuan1));
                main_xiaoxi.setImageResource((R.drawable.icon_message01));
                main_wd.setImageResource((R.drawable.icon_my01));
                main_tv_sy.setTextColor(Color.parseColor("#929292"));
                main_tv_fx.setTextColor(Color.parseColor("#DD1A1A"));
                main_tv_huiyuan.setTextColor(Color.parseColor("#929292"));
                main_tv_xiaoxi.setTextColor(Color.parseColor("#929292"));
                main_tv_wd.setTextColor(Color.parseColor("#929292"));
                break;
            case R.id.ll_main_huiyuan:
                main_viewpager.setCurrentItem(2);
                main_sy.setImageResource((R.drawable.icon_sy01));
                main_fx.setImageResource((R.drawable.icon_fx_01));
                main_huiyuan.setImageResource((R.drawable.icon_huiyuan2));
                main_xiaoxi.setImageResource((R.drawable.icon_message01));
                main_wd.setImageResource((R.drawable.icon_my01));
                main_tv_sy.setTextColor(Color.parseColor("#929292"));
                main_tv_fx.setTextColor(Color.parseColor("#929292"));
                main_tv_huiyuan.setTextColor(Color.parseColor("#DD1A1A"));
                main_tv_xiaoxi.setTextColor(Color.parseColor("#929292"));
                main_tv_wd.setTextColor(Color.parseColor("#929292"));
                break;
            case R.id.ll_main_xiaoxi:
                // Without a token, LoginActivity opens on top, but the pager still moves to page 3
                // underneath it, so the message tab is what shows after returning.
                if (token.equals("")){
                    Intent it = new Intent(this , LoginActivity.class);
                    startActivity(it);
                }
                main_viewpager.setCurrentItem(3);
                main_sy.setImageResource((R.drawable.icon_sy01));
                main_fx.setImageResource((R.drawable.icon_fx_01));
                main_huiyuan.setImageResource((R.drawable.icon_huiyuan1));
                main_xiaoxi.setImageResource((R.drawable.icon_message02));
                main_wd.setImageResource((R.drawable.icon_my01));
                main_tv_sy.setTextColor(Color.parseColor("#929292"));
                main_tv_fx.setTextColor(Color.parseColor("#929292"));
                main_tv_huiyuan.setTextColor(Color.parseColor("#929292"));
                main_tv_xiaoxi.setTextColor(Color.parseColor("#DD1A1A"));
                main_tv_wd.setTextColor(Color.parseColor("#929292"));
                break;
            case R.id.ll_main_wd:
                // Same login check as the message tab; the pager still switches to page 4 under
                // the login screen.
                if (token.equals("")){
                    Intent it = new Intent(this , LoginActivity.class);
                    startActivity(it);
                }
                main_viewpager.setCurrentItem(4);
                main_sy.setImageResource((R.drawable.icon_sy01));
                main_fx.setImageResource((R.drawable.icon_fx_01));
                main_huiyuan.setImageResource((R.drawable.icon_huiyuan1));
                main_xiaoxi.setImageResource((R.drawable.icon_message01));
                main_wd.setImageResource((R.drawable.icon_my02));
                main_tv_sy.setTextColor(Color.parseColor("#929292"));
                main_tv_fx.setTextColor(Color.parseColor("#929292"));
                main_tv_huiyuan.setTextColor(Color.parseColor("#929292"));
                main_tv_xiaoxi.setTextColor(Color.parseColor("#929292"));
                main_tv_wd.setTextColor(Color.parseColor("#DD1A1A"));
                break;
        }
    }

}
