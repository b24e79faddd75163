/*
 * Starts the backend replacement on the port of the lessonbike.server URL, then builds the app's
 * launcher activity under Robolectric and prints the texts of its consent dialog (if one is
 * showing), its first page and its bottom bar. It asserts nothing, so it serves as a runnable
 * start rather than a check.
 */
package com.example.lessonbike;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.example.lessonbike.Actviity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;

import lessonbike.server.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: the backend replacement on the port that -Dlessonbike.server names, then the
 * launcher activity in Robolectric, printing what its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        // With no property set, the built-in default URL is used.
        String server = System.getProperty("lessonbike.server", "http://127.0.0.1:8080/");
        // Writing the value back means any later reader of the property sees the same URL,
        // including when the default was taken.
        System.setProperty("lessonbike.server", server);
        // Only the port of the URL is used; a URL with no explicit port gives getPort() -1.
        Backend backend = Backend.start(URI.create(server).getPort());
        System.out.println("Backend replacement at " + backend.url());

        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Idles the main looper 40 times with 50 ms sleeps, about two seconds, so replies that
        // arrive on other threads can be posted and handled before the screens are read.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // This is null when no dialog was shown at all, and a dismissed dialog is skipped, so only
        // a consent dialog still on screen is printed.
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) {
            System.out.println("== Dialog ==\n" + JobTest.texts(consent.getWindow().getDecorView()));
        }
        MainActivity m = (MainActivity) main;
        System.out.println("== " + main.getClass().getSimpleName() + ", first page ==\n"
                + JobTest.texts(m.getSupportFragmentManager().getFragments().get(0).getView()));
        // The parent of ll_main_sy is printed, so every sibling of that tab is included.
        System.out.println("== Bottom bar ==\n" + JobTest.texts((View) main.findViewById(R.id.ll_main_sy).getParent()));
        // The backend is stopped only when every step above completed without throwing.
        backend.stop();
    }
}
