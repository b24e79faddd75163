/*
 * A form screen that sends an education text and up to six chosen images to the server as one
 * multipart POST. onCreate reads the saved user id and token, binds the views, and then wires the
 * submit button, the image grid and the back arrow. The image grid's adapter, the picker result
 * handler and the submit handler all read or change NewImageChoseBeanList. An add tile in the grid
 * calls getPermission, which opens the Matisse picker with request code 0. onActivityResult
 * appends the picked paths and refreshes the grid. On submit, status 200 closes the screen and 403
 * clears the saved login and opens LoginActivity.
 */
package com.example.lessonbike.ZKActyivity;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AcademicCertificationActivity extends AppCompatActivity {

    private ImageView iv_fanhui;
    private EditText et_update_xueli;
    private RecyclerView recycle_xueli;
    private Button bt_updata_renzheng;
    private RelativeLayout loading_rl;
    private AVLoadingIndicatorView avi;
    /**
     * User id read from the "logInfo" preferences; an empty stored value is replaced by "0" before
     * it is sent.
     */
    private String id;
    private String token;
    private List<String> URL;
    private ArrayList URqq = new ArrayList<>();
    /**
     * Reused on each pass of the submit loop; it holds only the last attached file afterwards.
     */
    private File files;
    /**
     * Last count computed by getItemCount, which returns it.
     */
    private int size;
    private renzheng_Adapter renzhengadapter;
    /**
     * Local paths of the chosen images, in the order they were picked; the adapter shows them, the
     * picker result appends to them and submit uploads them.
     */
    private ArrayList<NewImageChoseBean> NewImageChoseBeanList = new ArrayList<NewImageChoseBean>();
    /**
     * Largest number of images the next picker launch may return; getPermission resets it to six
     * minus the images already chosen.
     */
    private int iamge = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_academic_certification);
        ActivityCollector.addActivity(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Both values come from the same private preferences file that the 403 branch below
        // clears.
        SharedPreferences sp = getSharedPreferences("logInfo", MODE_PRIVATE);
        id = sp.getString("id", "");
        if (id.equals("")) {
            id = "0";
        }
        token = sp.getString("token", "");
        // setView must run first, because initView attaches listeners and the adapter to the
        // fields it fills.
        setView();
        initView();
    }

    private void initView() {
        bt_updata_renzheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading overlay stays up until one of the two callbacks below hides it.
                avi.show();
                loading_rl.setVisibility(View.VISIBLE);
                PostFormBuilder builder = OkHttpUtils.post();
                builder.url(ServerApi.education);
                builder.addHeader("token", token)
                        .addParams("userId", id)
                        .addParams("education", et_update_xueli.getText().toString());

                // A file part is added only when at least one image is chosen: each chosen image
                // is attached under "file".
                if (NewImageChoseBeanList.size() != 0) {
                    for (int i = 0; i < NewImageChoseBeanList.size(); i++) {
                        files = new File(NewImageChoseBeanList.get(i).getUrl());
                        String filename = files.getName();
                        builder.addFile("file", filename, files);
                    }
                }
                // The request runs asynchronously, and the listener returns right after queuing
                // it.
                builder.build().execute(new StringCallback() {
                    // If the response is not JSON with both keys, these stay null or partly set.
                    // The null-tolerant "200".equals checks then fall through to the last branch.
                    private String code;
                    private String message;

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request only removes the overlay; no message is shown and the
                        // screen stays open.
                        avi.hide();
                        loading_rl.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            code = new JSONObject(response).getString("statusCode");
                            message = new JSONObject(response).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        avi.hide();
                        loading_rl.setVisibility(View.GONE);
                        if ("200".equals(code)) {
                            Toast.makeText(AcademicCertificationActivity.this, message, Toast.LENGTH_SHORT).show();
                            finish();
                        } else if ("403".equals(code)) {
                            Intent it = new Intent(AcademicCertificationActivity.this, LoginActivity.class);
                            startActivity(it);
                            SharedPreferences.Editor editor = getSharedPreferences("logInfo", MODE_PRIVATE).edit();
                            editor.putString("id", "");
                            editor.putString("token", "");
                            editor.commit();
                        } else {

                            Toast.makeText(AcademicCertificationActivity.this, message, Toast.LENGTH_SHORT).show();

                        }
                    }
                });
            }
        });
        // Horizontal row with scrolling turned off, so the tiles stay in place. At most seven
        // tiles can appear: six images plus the add tile.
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
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setView() {
        iv_fanhui = findViewById(R.id.iv_fanhui);
        et_update_xueli = findViewById(R.id.et_update_xueli);
        recycle_xueli = findViewById(R.id.recycle_xueli);
        bt_updata_renzheng = findViewById(R.id.bt_updata_renzheng);
        loading_rl = findViewById(R.id.loading_rl);
        avi = findViewById(R.id.avi);
    }

    /**
     * Asks for camera and storage access together. The picker opens only when all three are
     * granted; a refusal does nothing.
     */
    private void getPermission() {
        SoulPermission.getInstance().checkAndRequestPermissions(
                Permissions.build(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                new CheckRequestPermissionsListener() {
                    @Override
                    public void onAllPermissionOk(Permission[] allPermissions) {
                        // Example: with 2 images already chosen, size is 4, so the picker accepts
                        // at most 4 more and the total stays at six.
                        int size = 6 - NewImageChoseBeanList.size();
                        iamge = size;
                        Matisse.from(AcademicCertificationActivity.this)
                                .choose(MimeType.ofImage())
                                .countable(true)
                                .maxSelectable(iamge)
                                .capture(false)
                                .captureStrategy(
                                        new CaptureStrategy(true, "com.example.lessonbike.fileprovider"))
                                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                .thumbnailScale(0.7f)
                                .theme(R.style.Matisse_Dracula)
                                .imageEngine(new Glide4Engine())
                                .forResult(0);
                    }

                    @Override
                    public void onPermissionDenied(Permission[] refusedPermissions) {

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelling the picker returns a result other than RESULT_OK, so the list is left as it
        // was.
        if (resultCode == RESULT_OK && requestCode == 0) {
            // New paths are added after the existing ones, and the full adapter refresh moves the
            // add tile to the new end.
            URL = Matisse.obtainPathResult(data);
            for (int u = 0; u < URL.size(); u++) {
                NewImageChoseBeanList.add(new NewImageChoseBean(URL.get(u)));
            }
            renzhengadapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows one tile for each chosen image. While fewer than six are chosen, it also shows a
     * trailing tile that opens the picker.
     */
    private class renzheng_Adapter extends RecyclerView.Adapter<renzheng_Adapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_product_tupian, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // Each tile is a square of a third of the screen width minus 65 px. For example, a
            // 1080 px wide screen gives (1080 − 65) / 3 = 338 px per side.
            WindowManager wm1 = getWindowManager();
            int width1 = wm1.getDefaultDisplay().getWidth();
            ViewGroup.LayoutParams layoutParams = holder.rl_item.getLayoutParams();
            layoutParams.width = (width1 - 65) / 3;
            layoutParams.height = (width1 - 65) / 3;
            holder.rl_item.setLayoutParams(layoutParams);
            ViewGroup.LayoutParams layoutParams1 = holder.rl_image_item.getLayoutParams();
            layoutParams1.width = (width1 - 65) / 3;
            layoutParams1.height = (width1 - 65) / 3;
            holder.rl_image_item.setLayoutParams(layoutParams1);
            // Tile state is picked in this order. With an empty list, the single tile is the add
            // tile. With six images, every position is an image with a delete icon. Otherwise the
            // position equal to the list size is the trailing add tile, and the rest show images.
            if (NewImageChoseBeanList.size() == 0) {
                holder.rl_add_image.setVisibility(View.VISIBLE);
                holder.item_iv_pl_showing.setVisibility(View.GONE);
                holder.rl_new_product_cha.setVisibility(View.GONE);
            } else if (NewImageChoseBeanList.size() == 6) {
                holder.rl_add_image.setVisibility(View.GONE);
                holder.item_iv_pl_showing.setVisibility(View.VISIBLE);
                holder.rl_new_product_cha.setVisibility(View.VISIBLE);
                // The local path is turned into a file URI string so Picasso loads it from disk,
                // scaled to fit the tile.
                Picasso.with(AcademicCertificationActivity.this).load(String.valueOf(Uri.fromFile(new File(NewImageChoseBeanList.get(position).getUrl())))).fit().into(holder.item_iv_pl_showing);
            } else if (position == NewImageChoseBeanList.size()) {
                holder.rl_add_image.setVisibility(View.VISIBLE);
                holder.item_iv_pl_showing.setVisibility(View.GONE);
                holder.rl_new_product_cha.setVisibility(View.GONE);
            } else {
                holder.item_iv_pl_showing.setVisibility(View.VISIBLE);
                holder.rl_new_product_cha.setVisibility(View.VISIBLE);
                holder.rl_add_image.setVisibility(View.GONE);
                Picasso.with(AcademicCertificationActivity.this).load(String.valueOf(Uri.fromFile(new File(NewImageChoseBeanList.get(position).getUrl())))).fit().into(holder.item_iv_pl_showing);
            }
            holder.rl_new_product_cha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the image at the position captured when this tile was bound. The
                    // full refresh that follows rebinds every tile, so each delete listener gets
                    // its new position.
                    NewImageChoseBeanList.remove(NewImageChoseBeanList.get(position));
                    renzhengadapter.notifyDataSetChanged();
                }
            });
            // Only the visible add tile can take the tap, since this view is hidden on image
            // tiles.
            holder.rl_add_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPermission();
                }
            });
        }

        /**
         * Holds the add tile, the image preview, the delete icon and the two containers that
         * onBindViewHolder resizes.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            private final RelativeLayout rl_add_image;
            private final CustomRoundAngleImageView item_iv_pl_showing;
            private final ImageView rl_new_product_cha;
            private final RelativeLayout rl_image_item;
            private final RelativeLayout rl_item;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                rl_add_image = itemView.findViewById(R.id.rl_add_image);
                item_iv_pl_showing = itemView.findViewById(R.id.item_iv_pl_showing);
                rl_new_product_cha = itemView.findViewById(R.id.rl_new_product_cha);
                rl_image_item = itemView.findViewById(R.id.rl_image_item);
                rl_item = itemView.findViewById(R.id.rl_item);
            }
        }

        @Override
        public int getItemCount() {
            // One extra slot for the "add image" tile until six images are chosen
            if (NewImageChoseBeanList.size() == 0) {
                size = 1;
            } else if (NewImageChoseBeanList.size() != 0 && NewImageChoseBeanList.size() < 6) {
                // Example: 3 chosen images give 4 items, and position 3 becomes the add tile.
                size = NewImageChoseBeanList.size() + 1;
            } else if (NewImageChoseBeanList.size() == 6) {
                // At six the add tile is dropped. A count above six matches no branch, so the
                // previous size is returned.
                size = NewImageChoseBeanList.size();
            }
            return size;
        }
    }
}
