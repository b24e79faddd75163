package com.qw.soul.permission;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the permission library: checks the permissions, asks for missing ones through
 * PermissionRequestActivity, and reports the outcome to the listener on the main thread.
 */
public class SoulPermission {
    private static final SoulPermission INSTANCE = new SoulPermission();
    static CheckRequestPermissionsListener pending;

    public static SoulPermission getInstance() {
        return INSTANCE;
    }

    public void checkAndRequestPermissions(Permissions permissions, CheckRequestPermissionsListener listener) {
        Context app = application();
        for (String name : permissions.getNames()) {
            if (ContextCompat.checkSelfPermission(app, name) != PackageManager.PERMISSION_GRANTED) {
                pending = listener;
                app.startActivity(new Intent(app, PermissionRequestActivity.class)
                        .putExtra("names", permissions.getNames()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            }
        }
        report(app, permissions.getNames(), listener);
    }

    static void report(Context context, String[] names, CheckRequestPermissionsListener listener) {
        List<Permission> refused = new ArrayList<>();
        Permission[] all = new Permission[names.length];
        for (int i = 0; i < names.length; i++) {
            // Each entry holds only the name here, while the library's entry also gives the grant
            // result and whether to show a rationale.
            all[i] = new Permission(names[i]);
            if (ContextCompat.checkSelfPermission(context, names[i]) != PackageManager.PERMISSION_GRANTED) {
                refused.add(all[i]);
            }
        }
        if (refused.isEmpty()) {
            listener.onAllPermissionOk(all);
        } else {
            listener.onPermissionDenied(refused.toArray(new Permission[0]));
        }
    }

    // No init call exists in the app, so the running application is looked up from the framework.
    private static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
