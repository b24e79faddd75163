/*
 * Sizes and clears the two cache directories of the given Context by walking each tree
 * recursively. getTotalCacheSize sums the file lengths and formats the total. clearAllCache
 * deletes everything inside the directories but keeps the directories themselves.
 */
package com.example.lessonbike.Tool;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * The app's cache helper: measures and empties the app's internal and
 * external cache directories. Sizes read like "0.0M" (megabytes, one decimal).
 */
public class CacheDataManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        // Divides the byte count by 1048576 and keeps one decimal, using a US locale so the
        // separator is always a dot; for example, 3670016 bytes gives "3.5M".
        return String.format(Locale.US, "%.1fM", size / (1024.0 * 1024.0));
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteContents(child);
            // Each child is emptied first because File.delete removes a directory only when it is
            // empty.
            child.delete();
        }
    }
}
