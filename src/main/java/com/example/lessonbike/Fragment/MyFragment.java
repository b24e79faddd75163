/*
 * Shows the signed-in user's profile page. onCreateView inflates the layout, and setView binds its
 * views and click handlers. Each onStart reads the saved id and token from the "logInfo"
 * preferences and posts them to the user-detail endpoint. A 200 reply is parsed into
 * GetUserDetailList: initView copies its first entry into the name, coin, follow, fan,
 * introduction and avatar views, and the wallet handler reads it later. A 403 reply clears the
 * stored login and writes nothing to the views. The other handlers only open the matching
 * activity.
 */
package com.example.lessonbike.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.example.lessonbike.R;
import com.example.lessonbike.ServerApi;
import com.example.lessonbike.ZKActyivity.EditMyDataActivity;
import com.example.lessonbike.ZKActyivity.MushroomCoinBillActivity;
import com.example.lessonbike.ZKActyivity.MyAttentionActivity;
import com.example.lessonbike.ZKActyivity.MyAudienceActivity;
import com.example.lessonbike.ZKActyivity.MyFanListActivity;
import com.example.lessonbike.ZKActyivity.MyHelpActivity;
import com.example.lessonbike.ZKActyivity.MyParticipationActivity;
import com.example.lessonbike.ZKActyivity.MyReleaseActivity;
import com.example.lessonbike.ZKActyivity.MyWalletActivity;
import com.example.lessonbike.ZKActyivity.SetUpActivity;
import com.example.lessonbike.ZKBean.GetUserDetail;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends Fragment {
    private TextView tv_mogubi, tv_username, tv_my_jianjie;
    private RelativeLayout rl_my_setup, rl_my_qiuzhu, rl_my_canyu, rl_my_fabu,
            rl_my_pangting, rl_my_fensi, rl_my_guanzhu, rl_my_mogubi, rl_my_qianbao;
    private TextView tv_guanzhu, tv_fensi;
    private LinearLayout ll_my_ziliao;
    private ImageView iv_my_tx;
    private View view_my;
    private String id;
    private String token;
    /**
     * Empty until the first 200 reply and replaced by a new list on each later one; it is only
     * ever read at index 0.
     */
    private ArrayList<GetUserDetail> GetUserDetailList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view_my = inflater.inflate(R.layout.activity_my, container, false);
        setView();
        return view_my;
    }

    /**
     * Loads on every start, so coming back from another screen such as the profile editor
     * refetches the shown data.
     */
    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences sp = getContext().getSharedPreferences("logInfo", Activity.MODE_PRIVATE);
        id = sp.getString("id", "");
        // A missing id is sent as "0" instead of an empty parameter; the token stays empty in that
        // case.
        if (id.equals("")){
            id = "0";
        }
        token = sp.getString("token", "");
        GetUserDetail();
    }

    private void GetUserDetail() {
        // Sends userId as a form parameter and the token as a request header.
        OkHttpUtils.post().url(ServerApi.UserDetail)
                .addParams("userId", id)
                .addHeader("token", token)
                .build().execute(new StringCallback() {
            String message;
            String code;

            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                // If the body is not JSON or lacks either field, code stays null and neither
                // branch below runs.
                try {
                    code = new JSONObject(response).getString("statusCode");
                    message = new JSONObject(response).getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if ("200".equals(code)) {
                    ArrayList listgoods = new ArrayList();
                    GetUserDetailList = new ArrayList<>();
                    // Wrapping the raw body in a list and taking String.valueOf gives "[" + body +
                    // "]", so Gson reads a one-element JSON array. For example, a body
                    // {"statusCode":...,"message":...,"data":{...}} becomes a list holding one
                    // GetUserDetail.
                    listgoods.add(response);
                    Gson gson = new Gson();
                    ArrayList<GetUserDetail> outline = gson.fromJson(String.valueOf(listgoods), new TypeToken<ArrayList<GetUserDetail>>() {
                    }.getType());
                    // Rebuilds each parsed entry from its status code, message and data; with the
                    // one-element array this leaves exactly one entry for initView to read.
                    for (int i = 0; i < outline.size(); i++) {
                        GetUserDetail getUserDetail = outline.get(i);
                        GetUserDetailList.add(new GetUserDetail(getUserDetail.getStatusCode(), getUserDetail.getMessage(), getUserDetail.getData()));
                    }
                    initView();
                } else if ("403".equals(code)) {
                    // Clears the saved id and token, so the next onStart sends id "0" and an empty
                    // token, and marks type "403". commit writes to storage before it returns.
                    SharedPreferences sp = view_my.getContext().getSharedPreferences("logInfo", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("id", "");
                    editor.putString("token", "");
                    editor.putString("type", "403");
                    editor.commit();
                }
            }
        });
    }

    /**
     * Runs only after a 200 reply has filled the list, so index 0 exists here. The numbers go
     * through String.valueOf, so they show as their text form.
     */
    private void initView() {
        tv_username.setText(String.valueOf(GetUserDetailList.get(0).getData().getNickName()));
        tv_mogubi.setText(String.valueOf(GetUserDetailList.get(0).getData().getCoinNum()));
        tv_guanzhu.setText(String.valueOf(GetUserDetailList.get(0).getData().getAttentionNum()));
        tv_fensi.setText(String.valueOf(GetUserDetailList.get(0).getData().getFansNum()));
        // A null introduction shows a fixed placeholder text instead.
        if (GetUserDetailList.get(0).getData().getIntroduction() == null) {
            tv_my_jianjie.setText("暂无简介");
        } else {
            tv_my_jianjie.setText(GetUserDetailList.get(0).getData().getIntroduction());
        }
        // With no head value the bundled default avatar is shown; otherwise the head value is
        // loaded as a URL string. Both cases are cropped to a circle.
        if (GetUserDetailList.get(0).getData().getHead() == null) {
            // Skips the image load when the hosting activity is gone or finishing, since the reply
            // can arrive after the user has left. The cast assumes the inflated view's context is
            // an Activity.
            if (!isDestroy((Activity) view_my.getContext())) {
                Glide.with(view_my.getContext()).load(R.drawable.my_txiang).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(iv_my_tx);
            }
        } else {
            if (!isDestroy((Activity) view_my.getContext())) {
                Glide.with(view_my.getContext()).load(String.valueOf(GetUserDetailList.get(0).getData().getHead())).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(iv_my_tx);
            }
        }
    }

    /**
     * Must run after view_my is inflated, because every lookup goes through it. It only binds
     * views and listeners; data arrives later through initView.
     */
    private void setView() {
        tv_mogubi = view_my.findViewById(R.id.tv_mogubi);
        tv_username = view_my.findViewById(R.id.tv_username);
        tv_my_jianjie = view_my.findViewById(R.id.tv_my_jianjie);
        tv_guanzhu = view_my.findViewById(R.id.tv_guanzhu);
        tv_fensi = view_my.findViewById(R.id.tv_fensi);

        ll_my_ziliao = view_my.findViewById(R.id.ll_my_ziliao);
        iv_my_tx = view_my.findViewById(R.id.iv_my_tx);
        rl_my_setup = view_my.findViewById(R.id.rl_my_setup);
        rl_my_qiuzhu = view_my.findViewById(R.id.rl_my_qiuzhu);
        rl_my_canyu = view_my.findViewById(R.id.rl_my_canyu);
        rl_my_fabu = view_my.findViewById(R.id.rl_my_fabu);
        rl_my_pangting = view_my.findViewById(R.id.rl_my_pangting);

        rl_my_pangting = view_my.findViewById(R.id.rl_my_pangting);
        rl_my_fensi = view_my.findViewById(R.id.rl_my_fensi);
        rl_my_guanzhu = view_my.findViewById(R.id.rl_my_guanzhu);
        rl_my_qianbao = view_my.findViewById(R.id.rl_my_qianbao);
        rl_my_mogubi = view_my.findViewById(R.id.rl_my_mogubi);

        rl_my_setup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), SetUpActivity.class);
                startActivity(intent);
            }
        });
        rl_my_mogubi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MushroomCoinBillActivity.class);
                startActivity(intent);
            }
        });
        rl_my_qianbao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GetUserDetailList.size() == 0) {
                    return;
                }
                Intent intent = new Intent(getContext(), MyWalletActivity.class);
                // The balance comes from the last loaded detail and is passed as the string extra
                // "yue"; before a detail has loaded the tap does nothing.
                intent.putExtra("yue", String.valueOf(GetUserDetailList.get(0).getData().getMoney()));
                startActivity(intent);
            }
        });
        ll_my_ziliao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), EditMyDataActivity.class);
                startActivity(intent);
            }
        });
        rl_my_qiuzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MyHelpActivity.class);
                startActivity(intent);
            }
        });
        rl_my_canyu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MyParticipationActivity.class);
                startActivity(intent);
            }
        });
        rl_my_fabu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MyReleaseActivity.class);
                startActivity(intent);
            }
        });
        rl_my_pangting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MyAudienceActivity.class);
                startActivity(intent);
            }
        });
        rl_my_fensi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MyFanListActivity.class);
                startActivity(intent);
            }
        });
        rl_my_guanzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MyAttentionActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Treats a null activity as destroyed. isDestroyed was added in API 17 (JELLY_BEAN_MR1), so on
     * older devices only null and isFinishing are checked.
     */
    public static boolean isDestroy(Activity mActivity) {
        if (mActivity == null || mActivity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed())) {
            return true;
        } else {
            return false;
        }
    }
}
