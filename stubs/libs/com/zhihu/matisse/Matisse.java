/*
 * Keeps the application context and the last limit in static fields, so obtainPathResult reads
 * whatever from() and forResult() last set in this process.
 */
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the image picker library: forResult() opens the system's picker for the caller's
 * request code; obtainPathResult() turns its answer into at most maxSelectable file paths
 * (content is copied into the cache dir).
 */
public final class Matisse {
    private static Context context;
    private static int lastMax = Integer.MAX_VALUE;
    private final Activity activity;
    private String mimeType;
    private int maxSelectable = 1;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        context = activity.getApplicationContext();
        return new Matisse(activity);
    }

    public Matisse choose(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    /**
     * Returns this unchanged, as do capture through imageEngine; the library applies these
     * settings to its own gallery screen.
     */
    public Matisse countable(boolean countable) {
        return this;
    }

    public Matisse maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public Matisse capture(boolean enable) {
        return this;
    }

    public Matisse captureStrategy(CaptureStrategy strategy) {
        return this;
    }

    public Matisse restrictOrientation(int orientation) {
        return this;
    }

    public Matisse thumbnailScale(float scale) {
        return this;
    }

    public Matisse theme(int themeId) {
        return this;
    }

    public Matisse imageEngine(ImageEngine engine) {
        return this;
    }

    public void forResult(int requestCode) {
        lastMax = maxSelectable;
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType(mimeType)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1), requestCode);
    }

    public static List<String> obtainPathResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            String path = path(uri);
            // The library stops the user at the limit while picking; here surplus picks are
            // dropped afterwards.
            if (path != null && paths.size() < lastMax) {
                paths.add(path);
            }
        }
        return paths;
    }

    private static String path(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        File file = new File(context.getCacheDir(), "pick_" + System.nanoTime() + "." + (ext == null ? "jpg" : ext));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }
}
