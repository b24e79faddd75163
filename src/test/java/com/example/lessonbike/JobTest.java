package com.example.lessonbike;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.request.SingleRequest;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import lessonbike.server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: one backend replacement for the whole run (ServerApi reads its
 * address once), consent already given, and the steps a person takes between screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    protected static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    protected static Backend backend;
    private static int phones;

    @Before
    public void setUpBackend() {
        if (backend == null) {
            backend = Backend.start(0);
            System.setProperty("lessonbike.server", backend.url());
        }
        prefs("yinsi").edit().putString("type", "1").commit();
    }

    @After
    public void healBackend() {
        backend.heal();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    protected static String newPhone() {
        return String.valueOf(13800000000L + (++phones) + 1000L * (System.nanoTime() % 1000));
    }

    /** Logs a new user in on the backend and stores what LoginActivity stores: {id, token}. */
    protected static String[] login() {
        String[] user = backend.login(newPhone());
        prefs("logInfo").edit().putString("id", user[0]).putString("token", user[1]).commit();
        return user;
    }

    /** Another person, logged in on the backend only (prefs untouched): {id, token}. */
    protected static String[] person() {
        return backend.login(newPhone());
    }

    /** Another person, as person(), under the given name. */
    protected static String[] other(String name) {
        String[] u = person();
        backend.user(u[0]).nickName = name;
        return u;
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Lets pending replies arrive for a moment, where nothing visible is awaited. */
    protected static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(app(), screen));
    }

    /** The screen that the last action started, or null. */
    protected static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Opens the screen that the last action on from started, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from) {
        Intent next = started(from);
        assertNotNull("no screen was started", next);
        try {
            return start((Class<T>) Class.forName(next.getComponent().getClassName()), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** After a failed request: the loading overlay under root is down and the failure was told. */
    protected static void toldFailure(View root) {
        View overlay = root.findViewById(R.id.loading_rl);
        waitFor(() -> OkHttpUtils.CLIENT.dispatcher().runningCallsCount() == 0
                && app().getString(R.string.network_error).equals(toast()));
        assertTrue(overlay == null || overlay.getVisibility() != View.VISIBLE);
    }

    /** Every text shown under a view, for finding a row by what it says. */
    protected static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    /** A drag with the finger, in fractions of the view's size; held before release (no fling). */
    protected static void drag(Activity a, View v, float fx0, float fy0, float fx1, float fy1) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x0 = at[0] + v.getWidth() * fx0, y0 = at[1] + v.getHeight() * fy0;
        float x1 = at[0] + v.getWidth() * fx1, y1 = at[1] + v.getHeight() * fy1;
        View d = a.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        d.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            d.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        d.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, x1, y1, 0));
        d.dispatchTouchEvent(MotionEvent.obtain(t, t + 410, MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls a list down from its top, as a person refreshes it. */
    protected static void pullDown(Activity a, View refreshLayout) {
        drag(a, refreshLayout, 0.5f, 0.05f, 0.5f, 0.9f);
    }

    /** Scrolls the list's page back to its top, then pulls it down, as a person refreshes a long list. */
    protected static void refreshFromTop(Activity a, View list) {
        View v = list;
        while (!(v instanceof NestedScrollView)) {
            v = (View) v.getParent();
        }
        v.scrollTo(0, 0);
        pullDown(a, (View) v.getParent());
    }

    /** The action's request to path gets no reply, as on a dead network: the screen tells the failure. */
    protected static void toldDead(Activity a, String path, Runnable action) {
        ShadowToast.reset();
        backend.fail(path, null);
        action.run();
        toldFailure(a.getWindow().getDecorView());
        backend.heal();
    }

    /** The path answers a body that is not JSON: the screen tells the failure and does not crash. */
    protected static void toldNotJson(Activity a, String path, Runnable action) {
        ShadowToast.reset();
        backend.fail(path, "<html>502</html>");
        action.run();
        toldFailure(a.getWindow().getDecorView());
        backend.heal();
    }

    /** The action's request to path fails as a dead network, then as a reply that is no JSON: each is told. */
    protected static void failsTold(Activity a, String path, Runnable action) {
        toldDead(a, path, action);
        toldNotJson(a, path, action);
    }

    /** A small picture file, as a camera or gallery would hand it over. */
    protected static File picture(String name) {
        try {
            File f = new File(app().getCacheDir(), name + ".png");
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
            return f;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** What another person's app sends: a form post to the backend; returns the reply's data. */
    protected static org.json.JSONObject call(String path, String token, String... params) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        Request.Builder r = new Request.Builder().url(backend.url() + path).post(form.build());
        if (token != null) {
            r.addHeader("token", token);
        }
        try {
            org.json.JSONObject reply = new org.json.JSONObject(new OkHttpClient().newCall(r.build()).execute().body().string());
            assertEquals(reply.optString("message"), 200, reply.getInt("statusCode"));
            return reply.optJSONObject("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** One user follows another, from the first one's app. */
    protected static void followUser(String[] who, String[] whom) {
        call("cmg/user/payAttention", who[1], "myUserId", who[0], "userId", whom[0]);
    }

    /** Publishes as the user (sub: project typeId or guide type) and returns the new item's id. */
    protected static String publish(String[] u, String kind, String title, String sub) throws Exception {
        if (kind.equals("guide")) {
            return call("cmg/guide/alipayPublish", u[1], "userId", u[0], "title", title, "content", "内容",
                    "reward", "10", "date", "3", "guideTypeId", sub, "audit", "1").getString("id");
        }
        call("cmg/" + kind + "/publish", u[1], "userId", u[0], "typeId", sub, "employTypeId", sub, "name", title, "title", title);
        return call("cmg/my/myPublish", null, "userId", u[0], "limit", "1").getJSONArray("list").getJSONObject(0).getString("id");
    }

    /** The user's messages as the backend keeps them, newest first. */
    protected static JSONArray messages(String[] u) {
        try {
            return call("cmg/message/getList", u[1], "userId", u[0], "limit", "50").getJSONArray("list");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Types into a field, as a person does. */
    protected static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** What Glide has loaded into an image view (its model), once the load is complete. */
    protected static Object shown(ImageView v) {
        Object tag = v.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        com.bumptech.glide.request.Request r = (com.bumptech.glide.request.Request) tag;
        try {
            Field model = SingleRequest.class.getDeclaredField("model");
            model.setAccessible(true);
            return r != null && r.isComplete() ? model.get(r) : null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The main screen's page that shows this fragment class. */
    protected static View page(Activity main, Class<? extends Fragment> type) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** Taps a button of the main screen's bottom bar; returns the page it shows. */
    protected static View tab(Activity main, int button, Class<? extends Fragment> type) {
        click(main, button);
        return page(main, type);
    }

    /** From the launcher: a bottom tab, then an entry on its page; returns the screen it opens. */
    protected static <T extends Activity> T fromTab(int button, Class<? extends Fragment> type, int entry) throws Exception {
        Activity main = StartTest.launch();
        assertTrue(tab(main, button, type).findViewById(entry).performClick());
        return follow(main);
    }

    /** The row of a list that shows this text, once it does. */
    protected static View row(View list, String text) {
        waitFor(() -> texts(list).contains(text));
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            if (texts(((ViewGroup) list).getChildAt(i)).contains(text)) {
                return ((ViewGroup) list).getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** Taps the view with this id in the row that shows this text. */
    protected static void tap(View list, String text, int id) {
        assertTrue(row(list, text).findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the list's page to its end (or drags up when it is shorter), as a person loads more. */
    protected static void loadMore(Activity a, View list) {
        View v = list;
        while (!(v instanceof NestedScrollView)) {
            v = (View) v.getParent();
        }
        NestedScrollView nsv = (NestedScrollView) v;
        if (nsv.canScrollVertically(1)) {
            nsv.scrollTo(0, nsv.getChildAt(0).getHeight());
        } else {
            drag(a, (View) nsv.getParent(), 0.5f, 0.8f, 0.5f, 0.3f);
        }
    }

    /** Opens the screen the last action started, keeping its controller for a later return. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> followKept(Activity from) throws Exception {
        Intent next = started(from);
        return Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup();
    }

    /** The kept screen comes to the front again when the one above it closes. */
    protected static void back(ActivityController<?> c) {
        c.pause().stop().restart().resume();
    }

    /** Back on a details screen after signing up: the button says so and does nothing. */
    protected static void signedUp(ActivityController<?> details) {
        back(details);
        View button = details.get().findViewById(R.id.bt_lijifabu);
        waitFor(() -> ((TextView) button).getText().toString().equals("已报名"));
        assertFalse(button.performClick());
    }

    /** Taps sign-up, then confirms the payment dialog; returns what the dialog said. */
    protected static String confirm(Activity reg) {
        click(reg, R.id.bt_lijifabu);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String said = ((TextView) dialog.findViewById(R.id.tv_tishi)).getText().toString();
        assertTrue(dialog.findViewById(R.id.rl_dialog_queding).performClick());
        return said;
    }

    /** Sets the open date dialog to this date (month from 0) and confirms it. */
    protected static void date(int year, int month, int day) {
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a form's city field, picks the city on the city screen, hands its answer back; returns its code. */
    protected static int pickCity(Activity form, int field, String city) {
        click(form, field);
        Activity cities = follow(form);
        ListView lv = cities.findViewById(R.id.lv_city);
        int i = Arrays.asList(cities.getResources().getStringArray(R.array.city)).indexOf(city);
        lv.performItemClick(lv.getChildAt(i), i, i);
        assertTrue(cities.isFinishing());
        int code = shadowOf(cities).getResultCode();
        shadowOf(form).receiveResult(cities.getIntent(), code, shadowOf(cities).getResultIntent());
        assertEquals(city, text(form, field));
        return code;
    }

    /** Answers the picture picker the screen opened with these pictures; returns its request code. */
    protected static int pickPictures(Activity a, String... names) {
        IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(picture(names[0])));
        for (int i = 1; i < names.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(picture(names[i]))));
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, picked);
        settle();
        return req.requestCode;
    }

    /** The add tile of a picture grid, the permissions allowed, and the picker's answer. */
    protected static int addPictures(Activity a, int gridId, String... names) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ViewGroup tiles = a.findViewById(gridId);
        assertTrue(tiles.getChildAt(tiles.getChildCount() - 1).findViewById(R.id.rl_add_image).performClick());
        return pickPictures(a, names);
    }
}
