package com.example.lessonbike;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.example.lessonbike.Actviity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends JobTest {

    /** The manifest's launcher entry, as the system starts it. */
    static Activity launch() throws Exception {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> c = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, launcher).setup().get();
    }

    @Test
    public void consentOnFirstLaunchIsKept() throws Exception {
        prefs("yinsi").edit().clear().commit();
        Activity main = launch();
        assertTrue(main instanceof MainActivity);
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertTrue(consent.findViewById(R.id.del_tongyi).performClick());
        assertEquals("1", prefs("yinsi").getString("type", ""));
        settle();
        System.out.println(texts(main.getWindow().getDecorView()));
    }
}
