/*
 * Lets the user write a discussion post with a title, a body and up to four picked images, then
 * sends it to the server as a multipart form. onCreate reads the stored user id and token, and
 * setView wires the views. The publish button calls publish once a title is entered. The image
 * strip is drawn by the inner adapter from NewImageChoseBeanList. That list grows in
 * onActivityResult after the Matisse picker started by getPermission returns with request code 0,
 * and shrinks when an image's remove icon is tapped. The statusCode in the server's JSON reply
 * decides whether the screen closes, hands over to the login screen, or shows the server message.
 */
package com.example.lessonbike.Actviity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.lessonbike.Bean.NewImageChoseBean;
import com.example.lessonbike.R;
import com.example.lessonbike.ServerApi;
import com.example.lessonbike.Tool.CustomRoundAngleImageView;
import com.example.lessonbike.Tool.Glide4Engine;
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

import pub.devrel.easypermissions.EasyPermissions;

public class ReleaseRoundTableActivity extends AppCompatActivity {

    /**
     * Content type given to every attached file part, whatever the format of the picked image.
     */
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

    private Button bt_lijifabu;
    private EditText et_zhiweiname, et_centey;
    private ImageView iv_fanhui;
    private RecyclerView recycle_sppl;
    /**
     * Paths from the most recent picker result; replaced on each result, while the chosen images
     * themselves accumulate in NewImageChoseBeanList.
     */
    private List<String> URL;
    /**
     * Picked images in display and upload order. Both the adapter and publish read it, and the
     * picker limit keeps it at four entries or fewer.
     */
    private ArrayList<NewImageChoseBean> NewImageChoseBeanList = new ArrayList<>();
    /**
     * How many more images the picker may return; recomputed as 4 minus the current count just
     * before each launch.
     */
    private int iamge = 4;
    /**
     * Item count last computed by getItemCount, kept between calls.
     */
    private int size;
    private String token;
    private String id;
    private Tp_Adapter tp_adpter;
    private AVLoadingIndicatorView avi;
    private RelativeLayout loading_rl;
    /**
     * Comma-joined image paths, refreshed on every bind; nothing else in this class reads it.
     */
    private String filetj;
    /**
     * File of the image most recently added to the upload form.
     */
    private File files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_round_table);
        // Dark status bar icons are requested only from API 23 on, where this flag exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Login data is kept under "logInfo"; the same preferences are cleared when the server
        // answers with 403.
        SharedPreferences sp = getSharedPreferences("logInfo", Context.MODE_PRIVATE);
        id = sp.getString("id", "");
        // A missing id is sent to the server as "0" in the userId field.
        if (id.equals("")) {
            id = "0";
        }
        token = sp.getString("token", "");

        setView();
    }

    private void setView() {
        loading_rl = findViewById(R.id.loading_rl);
        avi = findViewById(R.id.avi);
        recycle_sppl = findViewById(R.id.recycle_sppl);
        iv_fanhui = findViewById(R.id.iv_fanhui);
        et_zhiweiname = findViewById(R.id.et_zhiweiname);
        et_centey = findViewById(R.id.et_centey);
        bt_lijifabu = findViewById(R.id.bt_lijifabu);

        iv_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReleaseRoundTableActivity.this.finish();
            }
        });
        // Horizontal layout with scrolling disabled, so only the cells that fit across the screen
        // are shown; the adapter sizes each cell to about a quarter of the width so that four fit.
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        bt_lijifabu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the title is required; an empty body is sent as an empty content field.
                if (et_zhiweiname.getText().toString().equals("")) {
                    Toast.makeText(ReleaseRoundTableActivity.this, "请输入讨论标题", Toast.LENGTH_SHORT).show();
                }else{
                    // The loading overlay stays up until the request callback hides it, except on
                    // success, where the activity finishes instead.
                    loading_rl.setVisibility(View.VISIBLE);
                    avi.show();
                    publish();
                }
            }
        });
        recycle_sppl.setLayoutManager(layoutManager2);
        tp_adpter = new Tp_Adapter();
        recycle_sppl.setAdapter(tp_adpter);
    }

    /**
     * Builds the multipart request and enqueues it, returning at once; the callback later switches
     * to the main thread for every UI change.
     */
    private void publish() {

        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();

        multipartBodyBuilder.setType(MultipartBody.FORM);
        HashMap<String, String> paramsMap = new HashMap<>();

        paramsMap.put("userId", id);
        paramsMap.put("title", et_zhiweiname.getText().toString());
        paramsMap.put("content", et_centey.getText().toString());


        // Text fields are added first, in HashMap iteration order, and the image parts follow.
        for (String key : paramsMap.keySet()) {

            multipartBodyBuilder.addFormDataPart(key, paramsMap.get(key));

        }
        if (NewImageChoseBeanList.size() != 0) {

            // Each image becomes its own part under the same "file" field name, with the file's
            // name as the filename; for example, two picked images produce two "file" parts.
            for (int i = 0; i < NewImageChoseBeanList.size(); i++) {
                files = new File(NewImageChoseBeanList.get(i).getUrl());
                multipartBodyBuilder.addFormDataPart("file", files.getName(), RequestBody.create(MEDIA_TYPE_PNG, files));
            }
        }
        RequestBody requestBody = multipartBodyBuilder.build();

        Request.Builder RequestBuilder = new Request.Builder();

        RequestBuilder.url(ServerApi.tlpublish);
        RequestBuilder.post(requestBody);
        // The token read in onCreate goes in a header; a 403 reply later clears the stored copy.
        RequestBuilder.addHeader("token", token);

        Request request = RequestBuilder.build();

        // A new client is created for each publish.
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request).enqueue(new Callback() {
            private String code;
            // Starts as the network error text, so if the reply cannot be parsed as JSON the toast
            // shows that text rather than null.
            private String message = getString(R.string.network_error);

            @Override
            public void onFailure(Call call, IOException e) {
                // On failure the overlay is hidden and the screen stays open, so the user can
                // press publish again.
                call.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading_rl.setVisibility(View.GONE);
                        avi.hide();
                        Toast.makeText(ReleaseRoundTableActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept as a string and parsed for each
                // field below.
                String str = response.body().string();
                try {
                    // The outcome comes from the JSON statusCode, not the HTTP status; if parsing
                    // fails, code stays null and the last branch runs.
                    code = new JSONObject(str).getString("statusCode");
                    message = new JSONObject(str).getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if ("200".equals(code)) {
                    // onResponse runs on an OkHttp worker thread, so the reply is shown from the
                    // main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ReleaseRoundTableActivity.this, message, Toast.LENGTH_SHORT).show();
                            // The screen closes after showing the server message; the overlay is
                            // left as is because the activity is going away.
                            finish();
                        }
                    });
                } else if ("403".equals(code)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading_rl.setVisibility(View.GONE);
                            avi.hide();
                            // The login screen opens on top while this screen stays in the back
                            // stack.
                            Intent it = new Intent(ReleaseRoundTableActivity.this, LoginActivity.class);
                            startActivity(it);
                            // Stored id and token are emptied, so later reads of "logInfo" see a
                            // logged-out user.
                            SharedPreferences sp = getSharedPreferences("logInfo", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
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
                            Toast.makeText(ReleaseRoundTableActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with request code 0, from the picker started in getPermission,
        // is handled; new paths are appended after the images already chosen.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                URL = Matisse.obtainPathResult(data);
                for (int u = 0; u < URL.size(); u++) {
                    NewImageChoseBeanList.add(new NewImageChoseBean(URL.get(u)));
                    Log.d("dsadasdas", NewImageChoseBeanList.get(u).getUrl());
                }
                // A full refresh is needed because the item count and the add cell's position both
                // depend on the new list size.
                tp_adpter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both storage permissions are requested together with code 1.
        String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // While write storage access is still missing the request is repeated with code 1, unless
        // this is the answer to that request (a refusal is not asked again); otherwise the result
        // is handed to EasyPermissions.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && requestCode != 1) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, 1);
        } else {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }

    }

    /**
     * Asks for camera and both storage permissions through SoulPermission, and opens the image
     * picker only when all are granted; a refusal does nothing.
     */
    private void getPermission() {
        SoulPermission.getInstance().checkAndRequestPermissions(
                Permissions.build(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                new CheckRequestPermissionsListener() {
                    @Override
                    public void onAllPermissionOk(Permission[] allPermissions) {
                        //权限通过后的回调
                        iamge = 4 - NewImageChoseBeanList.size();
                        // maxSelectable is set to the remaining slots, so with one image already
                        // chosen the picker accepts up to three more. capture(false) hides the
                        // camera option, and the paths come back through onActivityResult with
                        // request code 0.
                        Matisse.from(ReleaseRoundTableActivity.this)
                                .choose(MimeType.ofImage())
                                .countable(true)
                                .maxSelectable(iamge)
                                .capture(false)
                                .captureStrategy(
                                        new CaptureStrategy(true, "com.example.lessonbike.fileprovider"))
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
     * Joins the image paths with commas and no trailing separator; for example, paths a and b give
     * "a,b", and an empty list gives "".
     */
    public String listToString(ArrayList<NewImageChoseBean> newImageChoseBeanList) {
        ArrayList<String> stringList = new ArrayList<>();
        for (int aa = 0; aa < newImageChoseBeanList.size(); aa++) {
            stringList.add(newImageChoseBeanList.get(aa).getUrl());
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

    /**
     * Draws one square cell per chosen image plus a trailing add cell, until four images are
     * chosen and the add cell disappears.
     */
    private class Tp_Adapter extends RecyclerView.Adapter<Tp_Adapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_product_tupian, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            //获取屏幕宽
            WindowManager wm1 = ReleaseRoundTableActivity.this.getWindowManager();
            // Cell side is (screen width minus 65) divided by 4 pixels; for example, a width of
            // 1080 gives 1015 / 4 = 253 with integer division.
            int width1 = wm1.getDefaultDisplay().getWidth();
            //设置每个图片或者+号的宽
            ViewGroup.LayoutParams layoutParams = holder.rl_item.getLayoutParams();
            layoutParams.width = (width1 - 65) / 4;
            layoutParams.height = (width1 - 65) / 4;
            holder.rl_item.setLayoutParams(layoutParams);
            ViewGroup.LayoutParams layoutParams1 = holder.rl_image_item.getLayoutParams();
            layoutParams1.width = (width1 - 65) / 4;
            layoutParams1.height = (width1 - 65) / 4;
            holder.rl_image_item.setLayoutParams(layoutParams1);


            // With no images the single cell is the add button.
            if (NewImageChoseBeanList.size() == 0) {
                holder.rl_add_image.setVisibility(View.VISIBLE);
                holder.item_iv_pl_showing.setVisibility(View.GONE);
                holder.rl_new_product_cha.setVisibility(View.GONE);
            } else if (NewImageChoseBeanList.size() == 4) {

                // With four images every cell shows a picture and its remove icon, and no add cell
                // exists.
                holder.rl_add_image.setVisibility(View.GONE);
                holder.item_iv_pl_showing.setVisibility(View.VISIBLE);
                holder.rl_new_product_cha.setVisibility(View.VISIBLE);
                Picasso.with(ReleaseRoundTableActivity.this)
                        .load(String.valueOf(Uri.fromFile(new File(NewImageChoseBeanList.get(position).getUrl()))))
                        .into(holder.item_iv_pl_showing);
            } else if (position == NewImageChoseBeanList.size()) {
                // The position just past the last image is the trailing add cell.
                holder.rl_add_image.setVisibility(View.VISIBLE);
                holder.item_iv_pl_showing.setVisibility(View.GONE);
                holder.rl_new_product_cha.setVisibility(View.GONE);
            } else {
                // Any other position shows the image at that index, loaded from its local file
                // path, with its remove icon.
                holder.item_iv_pl_showing.setVisibility(View.VISIBLE);
                holder.rl_new_product_cha.setVisibility(View.VISIBLE);
                holder.rl_add_image.setVisibility(View.GONE);
                Picasso.with(ReleaseRoundTableActivity.this)
                        .load(String.valueOf(Uri.fromFile(new File(NewImageChoseBeanList.get(position).getUrl()))))
                        .into(holder.item_iv_pl_showing);
            }
            //数组变字符串
            filetj = listToString(NewImageChoseBeanList);
            holder.rl_new_product_cha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the image bound to this cell, then redraws the whole strip so the
                    // add cell reappears and the count drops.
                    NewImageChoseBeanList.remove(NewImageChoseBeanList.get(position));
                    tp_adpter.notifyDataSetChanged();
                }
            });
            //添加一个图片
            holder.rl_add_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //判断有没有打开相册或相机的权限，
                    getPermission();
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count follows the list size: 0 images give 1 cell, 1 to 3 images give n + 1
            // cells, and 4 images give 4; any other size returns the previous value unchanged.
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

            /**
             * Views inside item_new_product_tupian, looked up once when each holder is created.
             */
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
}
