/*
 * Drives the login screen, the ll_main_wd tab page, its wallet row, the settings screen and the
 * feedback form against the shared backend replacement. Each test sets up server data directly,
 * through backend.user, call and followUser, then acts on real views and reads the saved login
 * from the logInfo preferences. Failures are injected per path with backend.fail and removed with
 * backend.heal, so every failure must be set before the click that sends the request. Network
 * completion is awaited with replied or waitFor rather than fixed sleeps.
 */
package com.example.lessonbike;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lessonbike.Actviity.MainActivity;
import com.example.lessonbike.Fragment.MyFragment;
import com.example.lessonbike.ZKActyivity.EditMyDataActivity;
import com.example.lessonbike.ZKActyivity.HelpFeedbackActivity;
import com.example.lessonbike.ZKActyivity.ImportantClauseActivity;
import com.example.lessonbike.ZKActyivity.LoginActivity;
import com.example.lessonbike.ZKActyivity.MemberManagementActivity;
import com.example.lessonbike.ZKActyivity.MushroomCoinBillActivity;
import com.example.lessonbike.ZKActyivity.MyAttentionActivity;
import com.example.lessonbike.ZKActyivity.MyAudienceActivity;
import com.example.lessonbike.ZKActyivity.MyFanListActivity;
import com.example.lessonbike.ZKActyivity.MyHelpActivity;
import com.example.lessonbike.ZKActyivity.MyParticipationActivity;
import com.example.lessonbike.ZKActyivity.MyReleaseActivity;
import com.example.lessonbike.ZKActyivity.MyWalletActivity;
import com.example.lessonbike.ZKActyivity.SetUpActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

import lessonbike.server.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartLoginTest extends JobTest {

    /** Waits until every request sent has been answered and its answer handled on the main thread. */
    private static void replied() {
        // runningCallsCount counts calls OkHttp's dispatcher is executing, so zero means no
        // request is in flight; queued calls are counted separately and are not included here.
        waitFor(() -> OkHttpUtils.CLIENT.dispatcher().runningCallsCount() == 0);
    }

    private static String name(Intent i) {
        // The intent must name an explicit component; getComponent() is null otherwise and this
        // throws NullPointerException.
        return i.getComponent().getClassName();
    }

    private static SetUpActivity settings() throws Exception {
        // Settings is reached as a user would reach it: the ll_main_wd tab's fragment, then its
        // rl_my_setup row.
        return fromTab(R.id.ll_main_wd, MyFragment.class, R.id.rl_my_setup);
    }

    @Test
    public void loginWithSmsCode() throws Exception {
        Activity main = StartTest.launch();
        click(main, R.id.ll_main_wd);
        LoginActivity login = follow(main);
        type(login, R.id.et_phone, newPhone());
        click(login, R.id.tv_huoqu);
        // The countdown text and the disabled button appear as soon as the button is clicked,
        // before any reply arrives.
        assertEquals("60秒后可重新发送", text(login, R.id.tv_huoqu));
        assertFalse(login.findViewById(R.id.tv_huoqu).isClickable());
        replied();
        // After 30 idle seconds the countdown is still running; 31 more seconds, 61 in all, pass
        // the 60-second mark, so the button is reset and clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(text(login, R.id.tv_huoqu).endsWith("秒后可重新发送"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("重新获取验证码", text(login, R.id.tv_huoqu));
        assertTrue(login.findViewById(R.id.tv_huoqu).isClickable());
        // A second, fresh phone, so the code the backend holds for it comes only from the request
        // sent next.
        String phone = newPhone();
        type(login, R.id.et_phone, phone);
        click(login, R.id.tv_huoqu);
        replied();
        type(login, R.id.et_passoword, backend.smsCode(phone));
        click(login, R.id.bt_denglu);
        // Login is accepted only when the screen finishes.
        waitFor(login::isFinishing);
        // The saved id and token must work against the backend: getUserDetail for that id, with
        // that token, returns the phone that logged in.
        String id = prefs("logInfo").getString("id", ""), token = prefs("logInfo").getString("token", "");
        assertEquals(phone, call("cmg/user/getUserDetail", token, "userId", id).getString("phone"));
    }

    @Test
    public void loginChecksItsFieldsAndShowsTheServersRefusal() throws Exception {
        Activity main = StartTest.launch();
        click(main, R.id.ll_main_xiaoxi);
        LoginActivity login = follow(main);
        // An empty phone, then an empty code, are each refused with a toast.
        click(login, R.id.bt_denglu);
        assertEquals("请输入手机号", toast());
        String phone = newPhone();
        type(login, R.id.et_phone, phone);
        click(login, R.id.bt_denglu);
        assertEquals("请输入验证码", toast());
        type(login, R.id.et_passoword, "123456");
        click(login, R.id.bt_denglu);
        // Two failure shapes are tried for the code request, the null form and an HTML body, and
        // each must be reported on the screen.
        backend.fail("cmg/user/getIdentityCode", null);
        click(login, R.id.tv_huoqu);
        toldFailure(login.getWindow().getDecorView());
        // Clearing Robolectric's recorded toasts keeps the first failure's toast from counting for
        // the second check.
        org.robolectric.shadows.ShadowToast.reset();
        backend.fail("cmg/user/getIdentityCode", "<html>502</html>");
        click(login, R.id.tv_huoqu);
        toldFailure(login.getWindow().getDecorView());
        // The failed clicks started the countdown too, so 61 seconds must pass before the button
        // is clickable for the healed request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        backend.heal();
        click(login, R.id.tv_huoqu);
        replied();
        // Chooses a code that always differs from the real one: 654321 if the issued code is
        // 123456, otherwise 123456.
        type(login, R.id.et_passoword, backend.smsCode(phone).equals("123456") ? "654321" : "123456");
        click(login, R.id.bt_denglu);
        waitFor(() -> "验证码错误".equals(toast()));
        // The login request itself is then failed in both shapes.
        backend.fail("cmg/user/phoneLogin", null);
        click(login, R.id.bt_denglu);
        toldFailure(login.getWindow().getDecorView());
        backend.fail("cmg/user/phoneLogin", "<html>502</html>");
        click(login, R.id.bt_denglu);
        replied();
        // After the failed login the loading overlay is gone, the screen stays open and no token
        // is saved.
        assertEquals(View.GONE, login.findViewById(R.id.loading_rl).getVisibility());
        assertFalse(login.isFinishing());
        assertEquals("", prefs("logInfo").getString("token", ""));
        click(login, R.id.tv_xieyi);
        assertEquals(ImportantClauseActivity.class.getName(), name(started(login)));
    }

    @Test
    public void mineTabShowsTheUserAndOpensEachRow() throws Exception {
        // login() returns the user id in me[0] and the token in me[1], as every call below uses
        // them.
        String[] me = login();
        // Fields are set on the backend's User object with no request, and the tab must show them
        // once it loads.
        User u = backend.user(me[0]);
        u.coins = 7;
        u.money = 12;
        u.introduction = "喜欢骑车";
        u.head = backend.url() + "files/ad2.png";
        // Two users follow me and only the first is followed back, giving 1 follow and 2 fans: the
        // "1" and "2" in the expected text below.
        for (int i = 0; i < 2; i++) {
            String[] fan = person();
            followUser(fan, me);
            if (i == 0) {
                followUser(me, fan);
            }
        }
        Activity main = StartTest.launch();
        View tab = tab(main, R.id.ll_main_wd, MyFragment.class);
        // Being logged in, opening the tab starts no login screen.
        assertNull(started(main));
        // The detail arrives asynchronously, so the nickname is awaited before any field is read.
        waitFor(() -> ((TextView) tab.findViewById(R.id.tv_username)).getText().toString().equals(u.nickName));
        // Four fields joined with newlines are compared in one assertion: coins 7, follows 1, fans
        // 2, then the introduction.
        assertEquals("7\n1\n2\n喜欢骑车\n", ((TextView) tab.findViewById(R.id.tv_mogubi)).getText() + "\n"
                + ((TextView) tab.findViewById(R.id.tv_guanzhu)).getText() + "\n"
                + ((TextView) tab.findViewById(R.id.tv_fensi)).getText() + "\n"
                + ((TextView) tab.findViewById(R.id.tv_my_jianjie)).getText() + "\n");
        ImageView avatar = tab.findViewById(R.id.iv_my_tx);
        waitFor(() -> u.head.equals(shown(avatar)));
        // rows and screens are parallel arrays: a click on rows[i] must start screens[i].
        int[] rows = {R.id.rl_my_setup, R.id.rl_my_mogubi, R.id.rl_my_qianbao, R.id.ll_my_ziliao, R.id.rl_my_qiuzhu,
                R.id.rl_my_canyu, R.id.rl_my_fabu, R.id.rl_my_pangting, R.id.rl_my_fensi, R.id.rl_my_guanzhu};
        Class<?>[] screens = {SetUpActivity.class, MushroomCoinBillActivity.class, MyWalletActivity.class,
                EditMyDataActivity.class, MyHelpActivity.class, MyParticipationActivity.class, MyReleaseActivity.class,
                MyAudienceActivity.class, MyFanListActivity.class, MyAttentionActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertTrue(tab.findViewById(rows[i]).performClick());
            Intent next = started(main);
            assertEquals(screens[i].getName(), name(next));
            // Only the wallet row carries data: money 12 becomes the string extra yue.
            if (screens[i] == MyWalletActivity.class) {
                assertEquals("12", next.getStringExtra("yue"));
            }
        }
    }

    @Test
    public void walletWaitsForTheDetailAndAnExpiredLoginIsClearedAfterLeaving() throws Exception {
        login();
        backend.fail("cmg/user/getUserDetail", null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        replied();
        assertTrue(tab(main.get(), R.id.ll_main_wd, MyFragment.class).findViewById(R.id.rl_my_qianbao).performClick());
        assertNull(started(main.get()));
        // Both requests now return a 403 reply; the restart during the lifecycle walk below sends
        // requests that get it.
        backend.fail("cmg/user/getUserDetail", "{\"statusCode\":\"403\",\"message\":\"请先登录\"}");
        backend.fail("cmg/vip/signDetail", "{\"statusCode\":\"403\",\"message\":\"请先登录\"}");
        main.pause().stop().restart().stop().destroy();
        replied();
        // The default "x" makes the check strict: the token key must be present and empty, not
        // just missing.
        assertEquals("", prefs("logInfo").getString("token", "x"));
    }

    @Test
    public void settingsClearCacheOpenRowsAndLogOut() throws Exception {
        login();
        // setLength makes a 3 × 1024 × 1024-byte file, which the screen must show as "3.0M", that
        // is, bytes divided by 1024 twice.
        File big = new File(app().getCacheDir(), "big");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            f.setLength(3 * 1024 * 1024);
        }
        SetUpActivity set = settings();
        assertEquals("3.0M", text(set, R.id.tv_cache));
        click(set, R.id.rl_setup_clearcache);
        assertEquals("清理缓存成功", toast());
        assertEquals("0.0M", text(set, R.id.tv_cache));
        assertFalse(big.exists());
        // Each settings row, clicked in turn, must start its matching screen.
        int[] rows = {R.id.rl_setup_member, R.id.rl_setup_about, R.id.rl_setup_help};
        Class<?>[] screens = {MemberManagementActivity.class, ImportantClauseActivity.class, HelpFeedbackActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(set, rows[i]);
            assertEquals(screens[i].getName(), name(started(set)));
        }
        // The help screen is opened and kept, so logout can be checked to finish it along with
        // settings.
        click(set, R.id.rl_setup_help);
        Activity help = follow(set);
        click(set, R.id.bt_set_up_outuser);
        waitFor(() -> "已退出登录".equals(toast()));
        // Id and token are concatenated with default "x", so the check passes only if both keys
        // are present and empty.
        assertEquals("", prefs("logInfo").getString("token", "x") + prefs("logInfo").getString("id", "x"));
        assertTrue(set.isFinishing() && help.isFinishing());
        assertEquals(LoginActivity.class.getName(), name(started(set)));
    }

    @Test
    public void feedbackNeedsContentAndIsKept() throws Exception {
        String[] me = login();
        SetUpActivity set = settings();
        click(set, R.id.rl_setup_help);
        HelpFeedbackActivity help = follow(set);
        // Submitting with empty content is refused with a toast.
        click(help, R.id.bt_help_submit);
        assertEquals("请输入内容", toast());
        type(help, R.id.et_help_neirong, "列表加载太慢");
        type(help, R.id.et_help_phone, "13900001111");
        // failsTold checks the submit's failure handling for the feedback path before the real
        // submit below.
        failsTold(help, "cmg/user/feedback", () -> click(help, R.id.bt_help_submit));
        click(help, R.id.bt_help_submit);
        waitFor(help::isFinishing);
        assertEquals("提交成功", toast());
        // Feedback leaves a type 11 message at the head of my messages.
        JSONObject note = messages(me).getJSONObject(0);
        assertEquals(11, note.getInt("type"));
        // Fetching that message by its messageId returns the stored content, prefixed to the typed
        // text.
        JSONObject kept = call("cmg/user/systemMessage", me[1], "userId", me[0], "id", note.getString("messageId"));
        assertEquals("感谢您的反馈：列表加载太慢", kept.getString("content"));
    }
}
