/*
 * Robolectric tests drive the main screen's message tab and the sign-up and audit lists that open
 * from it, against a scripted backend. Each test first seeds server data through call(...) as the
 * logged-in user and as others. It then launches a screen, waits on RecyclerView children, and
 * checks row texts, started intents and toasts. Failures follow one pattern: backend.fail on an
 * endpoint, trigger the load, expect toldFailure, then heal and retry. The tests expect pages of
 * ten rows, so eleven seeded items exercise exactly one load-more.
 */
package com.example.lessonbike;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.lessonbike.Actviity.AuditListActivity;
import com.example.lessonbike.Actviity.DiscussionDetailsActivity;
import com.example.lessonbike.Actviity.LectureRegistrationActivity;
import com.example.lessonbike.Actviity.MainActivity;
import com.example.lessonbike.Actviity.RegistrationInformationActivity;
import com.example.lessonbike.Actviity.SystemMessageActivity;
import com.example.lessonbike.Fragment.MessageFragmet;
import com.example.lessonbike.ZKActyivity.GuidanceNeedsDetailsActivity;
import com.example.lessonbike.ZKActyivity.UserDataActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login, seeding, backend switching and the UI driving steps come from JobTest; launching from the
 * launcher comes from StartTest.
 */
public class MessagesTest extends JobTest {

    @Test
    public void messageListIsPagedWithUnreadDot() throws Exception {
        String[] me = login();
        // Eleven followers leave eleven "followed you" messages, one more than a first page of
        // ten, so one load-more must add exactly one row.
        for (int i = 1; i <= 11; i++) {
            followUser(other("粉丝" + i), me);
        }
        // Marks the first entry of messages(me) as read before the app starts. The assertions
        // below expect that entry to be the newest follower, 粉丝11, so row 0 has no unread dot and
        // row 1 still has one.
        call("cmg/message/read", me[1], "userId", me[0], "id", messages(me).getJSONObject(0).getString("id"));
        // Kept as a controller rather than just the activity so back(kept) can later bring this
        // screen back to the front, which makes the fragment load its list again.
        ActivityController<MainActivity> kept = Robolectric.buildActivity(MainActivity.class,
                app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())).setup();
        Activity main = kept.get();
        RecyclerView rv = messageList(main);
        // The first page arrives asynchronously; ten children is one full page.
        waitFor(() -> rv.getChildCount() == 10);
        assertTrue(texts(rv.getChildAt(0)).startsWith("粉丝11关注了你\n"));
        // iv_tixing is the unread marker: hidden for the message read during setup, shown for the
        // unread one beside it.
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.iv_tixing).getVisibility());
        assertEquals(View.VISIBLE, rv.getChildAt(1).findViewById(R.id.iv_tixing).getVisibility());
        // With getList failing, the load-more attempt must be reported and the ten rows kept.
        backend.fail("cmg/message/getList", null);
        loadMore(main, rv);
        toldFailure(page(main, MessageFragmet.class));
        backend.heal();
        // The same load-more after heal fetches page two: row 0 stays 粉丝11 and the oldest, 粉丝1, is
        // appended at index 10.
        loadMore(main, rv);
        waitFor(() -> rv.getChildCount() == 11);
        assertTrue(texts(rv.getChildAt(0)).startsWith("粉丝11关注了你\n"));
        assertTrue(texts(rv.getChildAt(10)).startsWith("粉丝1关注了你"));
        backend.fail("cmg/message/getList", null);
        // Clears the toasts recorded so far, so the next failure is checked against a fresh toast.
        ShadowToast.reset();
        SwipeRefreshLayout refresh = page(main, MessageFragmet.class).findViewById(R.id.page_RefreshLayout);
        // A failed refresh from the top does not keep the old rows: the list is expected to end
        // empty with the spinner stopped.
        refreshFromTop(main, rv);
        toldFailure(page(main, MessageFragmet.class));
        waitFor(() -> !refresh.isRefreshing() && rv.getChildCount() == 0);
        backend.heal();
        // With the backend healed, a pull-down gesture on the refresh layout restores the first
        // page of ten.
        pullDown(main, refresh);
        waitFor(() -> rv.getChildCount() == 10);
        backend.fail("cmg/message/getList", null);
        ShadowToast.reset();
        // Bringing the main screen back reloads the message page; with getList still failing that
        // reload is reported and leaves the list empty.
        back(kept);
        toldFailure(page(main, MessageFragmet.class));
        waitFor(() -> rv.getChildCount() == 0);
    }

    @Test
    public void openingAMessageMarksItReadAndShowsWhatItIsAbout() throws Exception {
        String[] me = login(), a = other("甲");
        // Both users start with 100 coins before the seeding calls below, several of which publish
        // or join items.
        backend.user(me[0]).coins = 100;
        backend.user(a[0]).coins = 100;
        followUser(a, me);
        // Taken together, these seeding calls leave eleven messages for me, one per entry of want.
        // Calls such as my own receive and lecture join only prepare the items the later messages
        // refer to.
        call("cmg/project/join", a[1], "userId", a[0], "id", publish(me, "project", "企业项目", "1"), "tel", "13911110002");
        call("cmg/project/join", a[1], "userId", a[0], "id", publish(me, "project", "科研项目", "2"), "tel", "13911110003");
        String mine = publish(me, "guide", "我的求助", "1"), theirs = publish(a, "guide", "甲的求助", "1");
        call("cmg/guide/receive", a[1], "userId", a[0], "id", mine);
        call("cmg/guide/receive", me[1], "userId", me[0], "id", theirs);
        String lecture = publish(a, "lecture", "甲的讲座", "1");
        call("cmg/lecture/join", me[1], "userId", me[0], "id", lecture, "tel", "13911110005");
        call("cmg/lecture/sendMessage", a[1], "userId", a[0], "id", lecture, "type", "1", "content", "明天开讲");
        call("cmg/guide/answer", a[1], "userId", a[0], "guideDemandId", mine, "content", "答案");
        call("cmg/guide/answer", a[1], "userId", a[0], "guideDemandId", theirs, "content", "追问");
        call("cmg/guide/evaluate", a[1], "userId", a[0], "id", mine, "content", "不错");
        call("cmg/lecture/join", a[1], "userId", a[0], "id", publish(me, "lecture", "我的讲座", "1"), "tel", "13911110009");
        call("cmg/discuss/evaluate", a[1], "userId", a[0], "id", publish(me, "discuss", "我的圆桌", "1"), "content", "同意");
        // Feedback is sent with a null second argument, where the other calls pass the caller's
        // token.
        call("cmg/user/feedback", null, "userId", me[0], "content", "建议");
        // Each entry holds a text fragment found in one message, the screen that tapping it must
        // start, and a whole line that screen must show.
        Object[][] want = {
                {"关注了你", UserDataActivity.class, "甲"},
                {"《企业项目》", RegistrationInformationActivity.class, "联系电话：13911110002"},
                {"《科研项目》", RegistrationInformationActivity.class, "联系电话：13911110003"},
                {"接了您的需求", GuidanceNeedsDetailsActivity.class, "我的求助"},
                {"通知：明天开讲", UserDataActivity.class, "甲"},
                {"回答了您的需求", GuidanceNeedsDetailsActivity.class, "我的求助"},
                {"追问了需求", GuidanceNeedsDetailsActivity.class, "甲的求助"},
                {"评论了您的需求", GuidanceNeedsDetailsActivity.class, "我的求助"},
                {"《我的讲座》", LectureRegistrationActivity.class, "联系电话：13911110009"},
                {"圆桌讨论", DiscussionDetailsActivity.class, "我的圆桌"},
                {"反馈已收到", SystemMessageActivity.class, "感谢您的反馈：建议"}};
        Activity main = StartTest.launch();
        RecyclerView rv = messageList(main);
        waitFor(() -> rv.getChildCount() == 10);
        // opened holds the fragments already matched. Set.add returns false for a repeat, so a
        // fragment is checked on at most one row, and the final size of 11 shows every entry
        // matched a row.
        Set<String> opened = new HashSet<>();
        for (int i = 0; i < 11; i++) {
            // The eleventh row exists only after page two has loaded.
            if (i == 10) {
                loadMore(main, rv);
                waitFor(() -> rv.getChildCount() == 11);
            }
            View row = rv.getChildAt(i);
            String about = texts(row);
            // ll_item_sy is the tappable body of a row; started(main) then returns the intent that
            // the tap sent.
            assertTrue(row.findViewById(R.id.ll_item_sy).performClick());
            Intent next = started(main);
            for (Object[] w : want) {
                if (about.contains((String) w[0]) && opened.add((String) w[0])) {
                    assertEquals(about, ((Class<?>) w[1]).getName(), next.getComponent().getClassName());
                    Activity screen = open(next);
                    // The added newlines make w[2] match a whole line of the screen's text, so "甲"
                    // cannot match inside "甲的求助".
                    waitFor(() -> ("\n" + texts(screen.getWindow().getDecorView())).contains("\n" + w[2] + "\n"));
                }
            }
        }
        assertEquals(11, opened.size());
        // Every tap also sent a read request, so on the server the number of messages with status
        // 0 must reach zero.
        waitFor(() -> unread(me) == 0);
        // Two failure forms of the read request: a null body, and an HTML page in place of JSON.
        // Each must be reported on the message page.
        backend.fail("cmg/message/read", null);
        assertTrue(rv.getChildAt(0).findViewById(R.id.ll_item_sy).performClick());
        toldFailure(page(main, MessageFragmet.class));
        backend.fail("cmg/message/read", "<html>502</html>");
        ShadowToast.reset();
        assertTrue(rv.getChildAt(0).findViewById(R.id.ll_item_sy).performClick());
        toldFailure(page(main, MessageFragmet.class));
    }

    @Test
    public void swipingARowAndTappingDeleteRemovesTheMessage() throws Exception {
        String[] me = login();
        // Two messages; 丙 follows last, so it is row 0 and is the one deleted first.
        followUser(other("乙"), me);
        followUser(other("丙"), me);
        Activity main = StartTest.launch();
        RecyclerView rv = messageList(main);
        waitFor(() -> rv.getChildCount() == 2);
        View row = rv.getChildAt(0);
        // Drags from 90% to 10% of the row width at mid-height, a right-to-left swipe. That
        // scrolls the row open (scrollX > 0) and brings its delete button into view.
        drag(main, row, 0.9f, 0.5f, 0.1f, 0.5f);
        assertTrue(row.getScrollX() > 0);
        ArrayList<View> found = new ArrayList<>();
        // The delete button is looked up by its text "删除" inside the swiped row.
        row.findViewsWithText(found, "删除", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.get(0).performClick());
        // The row must go from the screen and from the server alike, leaving only 乙's message.
        waitFor(() -> rv.getChildCount() == 1);
        assertTrue(texts(rv.getChildAt(0)).startsWith("乙关注了你"));
        waitFor(() -> messages(me).length() == 1);
        assertTrue(messages(me).getJSONObject(0).getString("content").startsWith("乙"));
        // With delete failing, the same swipe and tap on the remaining row must be reported.
        backend.fail("cmg/message/delete", null);
        drag(main, rv.getChildAt(0), 0.9f, 0.5f, 0.1f, 0.5f);
        found.clear();
        rv.getChildAt(0).findViewsWithText(found, "删除", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.get(0).performClick());
        toldFailure(page(main, MessageFragmet.class));
        backend.fail("cmg/message/delete", "<html>502</html>");
        ShadowToast.reset();
        // Reloading from the server still gives one row, so the failed delete removed nothing; the
        // row is then swiped again for the HTML-body case.
        refreshFromTop(main, rv);
        waitFor(() -> rv.getChildCount() == 1);
        drag(main, rv.getChildAt(0), 0.9f, 0.5f, 0.1f, 0.5f);
        found.clear();
        rv.getChildAt(0).findViewsWithText(found, "删除", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.get(0).performClick());
        toldFailure(page(main, MessageFragmet.class));
    }

    @Test
    public void projectSignUpsArePagedDialAndOpenTheUserPage() throws Exception {
        String[] me = login();
        String project = publish(me, "project", "实践项目", "1");
        // Project and lecture sign-ups differ only in the join endpoint, the screen opened from
        // the newest message, and the list endpoint that screen pages.
        signUpList(me, "cmg/project/join", project, RegistrationInformationActivity.class, "cmg/message/projectJoin");
    }

    @Test
    public void lectureSignUpsArePagedDialAndOpenTheUserPage() throws Exception {
        String[] me = login();
        String lecture = publish(me, "lecture", "公开讲座", "1");
        signUpList(me, "cmg/lecture/join", lecture, LectureRegistrationActivity.class, "cmg/message/lectureJoin");
    }

    @Test
    public void auditListStartedWithIdShowsTheAuditorsPaged() throws Exception {
        String[] me = login(), taker = other("接单人");
        // The owner gets 100 coins to publish the request and each auditor 10 before its audit
        // call.
        backend.user(me[0]).coins = 100;
        String request = publish(me, "guide", "可旁听的求助", "1");
        call("cmg/guide/receive", taker[1], "userId", taker[0], "id", request);
        for (int i = 1; i <= 11; i++) {
            String[] o = other("旁听" + i);
            backend.user(o[0]).coins = 10;
            call("cmg/guide/alipayAudit", o[1], "userId", o[0], "id", request);
        }
        // Opened directly with the request id as the "id" extra rather than from a message, so the
        // screen has only that extra to go on.
        Activity list = start(AuditListActivity.class, new Intent(app(), AuditListActivity.class).putExtra("id", request));
        RecyclerView rv = list.findViewById(R.id.rv_qiandao);
        waitFor(() -> rv.getChildCount() == 10);
        // Auditors are listed newest first, so the last of the eleven, 旁听11, heads page one.
        assertTrue(texts(rv).startsWith("旁听11\n"));
        backend.fail("cmg/message/auditList", null);
        loadMore(list, rv);
        toldFailure(list.getWindow().getDecorView());
        backend.heal();
        loadMore(list, rv);
        waitFor(() -> rv.getChildCount() == 11);
        assertTrue(texts(rv).startsWith("旁听11\n"));
        assertTrue(texts(rv.getChildAt(10)).startsWith("旁听1\n"));
        backend.fail("cmg/message/auditList", "<html>502</html>");
        ShadowToast.reset();
        // A second screen started from the same intent checks that its first load also reports an
        // HTML reply.
        toldFailure(start(AuditListActivity.class, list.getIntent()).getWindow().getDecorView());
    }

    /** Eleven people sign up for my item; the list reached from the newest message pages, dials and links. */
    private static void signUpList(String[] me, String join, String item, Class<?> screen, String listPath) throws Exception {
        for (int i = 1; i <= 11; i++) {
            String[] o = other("报名" + i);
            // The phone for signer i is "1391111" followed by 1000 + i; for i = 11 that is
            // "13911111011", the number asserted and dialled below.
            call(join, o[1], "userId", o[0], "id", item, "tel", "1391111" + (1000 + i), "qq", "qq" + i);
        }
        Activity main = StartTest.launch();
        RecyclerView msgs = messageList(main);
        waitFor(() -> msgs.getChildCount() == 10);
        // Row 0 is the newest message, the one about the eleventh sign-up.
        assertTrue(msgs.getChildAt(0).findViewById(R.id.ll_item_sy).performClick());
        // The controller is kept so back(kept) can later resume the list screen and make it
        // reload.
        ActivityController<Activity> kept = followKept(main);
        Activity list = kept.get();
        assertEquals(screen, list.getClass());
        RecyclerView rv = list.findViewById(R.id.rv_qiandao);
        waitFor(() -> rv.getChildCount() == 10);
        View first = rv.getChildAt(0);
        // A row shows name, phone and qq on separate lines, newest signer first.
        assertTrue(texts(first).startsWith("报名11\n联系电话：13911111011\nqq：qq11\n"));
        // The phone area starts an ACTION_DIAL intent with a tel: URI; nothing is called directly.
        assertTrue(first.findViewById(R.id.ll_phone).performClick());
        Intent dial = started(list);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13911111011", dial.getDataString());
        // Tapping the row body opens a user page; its tv_username must show the signer's name.
        assertTrue(first.findViewById(R.id.ll_item_sy).performClick());
        Activity page = follow(list);
        waitFor(() -> text(page, R.id.tv_username).equals("报名11"));
        backend.fail(listPath, null);
        loadMore(list, rv);
        toldFailure(list.getWindow().getDecorView());
        backend.heal();
        loadMore(list, rv);
        waitFor(() -> rv.getChildCount() == 11);
        assertTrue(texts(rv).startsWith("报名11\n"));
        assertTrue(texts(rv.getChildAt(10)).startsWith("报名1\n"));
        // Refreshing against a failing list must be reported, and the list must end empty with the
        // spinner stopped.
        backend.fail(listPath, null);
        ShadowToast.reset();
        SwipeRefreshLayout refresh = list.findViewById(R.id.page_RefreshLayout);
        refreshFromTop(list, rv);
        toldFailure(list.getWindow().getDecorView());
        waitFor(() -> !refresh.isRefreshing() && rv.getChildCount() == 0);
        backend.heal();
        pullDown(list, refresh);
        waitFor(() -> rv.getChildCount() == 10);
        backend.fail(listPath, null);
        ShadowToast.reset();
        // Resuming the list screen reloads it; with the list path failing the list ends empty.
        back(kept);
        toldFailure(list.getWindow().getDecorView());
        waitFor(() -> rv.getChildCount() == 0);
        // Last case: an HTML body in place of JSON on a refresh from the top.
        backend.fail(listPath, "<html>502</html>");
        ShadowToast.reset();
        refreshFromTop(list, rv);
        toldFailure(list.getWindow().getDecorView());
    }

    /**
     * Counts messages whose "status" is 0. optInt also yields 0 when the field is missing, so such
     * entries count as unread too.
     */
    private static int unread(String[] u) {
        JSONArray l = messages(u);
        int n = 0;
        for (int i = 0; i < l.length(); i++) {
            n += l.optJSONObject(i).optInt("status") == 0 ? 1 : 0;
        }
        return n;
    }

    /** The message tab's list, after a tap on the tab and the frames that bring its page in. */
    private static RecyclerView messageList(Activity main) {
        click(main, R.id.ll_main_xiaoxi);
        View d = main.getWindow().getDecorView();
        // Each of three rounds advances the main looper by 500 ms and then draws the whole window
        // into an off-screen bitmap of its size. Posted work and drawing both run before the
        // page's list is looked up.
        Bitmap b = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            d.draw(new Canvas(b));
        }
        return page(main, MessageFragmet.class).findViewById(R.id.page_RecyclerView);
    }

    /** Opens the screen an action started, as the system would. */
    private static Activity open(Intent next) throws Exception {
        // Resolves the started component by class name; asSubclass throws ClassCastException if
        // that class is not an Activity.
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }
}
