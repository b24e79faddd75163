package com.donkingliang.imageselector;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Part of the image selector library stand-in: opens the system's picker and answers the picked
 * image paths under "select_result" (content is copied into the cache dir); nothing on cancel.
 */
public class PickImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // The system picker opens here, where the library shows its own image grid, so the
            // builder's other options have no effect.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !getIntent().getBooleanExtra("single", false)), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ArrayList<String> paths = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
                add(paths, clip.getItemAt(i).getUri());
            }
            if (clip == null && data.getData() != null) {
                add(paths, data.getData());
            }
        }
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            // is_camera_image is always false, as this stub offers no camera.
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths)
                    .putExtra("is_camera_image", false));
        }
        finish();
    }

    private void add(ArrayList<String> paths, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            paths.add(uri.getPath());
            return;
        }
        File file = new File(getCacheDir(), "pick_" + System.nanoTime() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            paths.add(file.getPath());
        } catch (IOException e) {
            // An unreadable pick is left out.
        }
    }
}
