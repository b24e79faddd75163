package com.qw.soul.permission;

import android.app.Activity;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

/** Part of the permission library stand-in: a see-through screen that asks for the missing permissions. */
public class PermissionRequestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra("names"), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (SoulPermission.pending != null) {
            SoulPermission.report(this, getIntent().getStringArrayExtra("names"), SoulPermission.pending);
            SoulPermission.pending = null;
        }
        finish();
    }
}
