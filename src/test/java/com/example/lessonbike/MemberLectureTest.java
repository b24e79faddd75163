/*
 * Exercises the member tab and the lecture screens end to end under Robolectric. Projects and
 * lectures are made directly through call as another person; the app is then driven to list and
 * page them, sign in daily, publish a lecture, sign up with coins and notify participants. Each
 * screen is first run against backend.fail modes (a null failure, an HTML body or a JSON error
 * status) and then healed, and the backend's stored users, coins and lists are checked. The
 * helpers lecture, lectures, openLecture and today give the tests their lecture ids, the lecture
 * list screen, a kept details controller and the current sign-in card.
 */
package com.example.lessonbike;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.lessonbike.Actviity.KnowledgeLectureActivity;
import com.example.lessonbike.Actviity.LectureDetailsActivity;
import com.example.lessonbike.Actviity.ProjectPracticeActivity;
import com.example.lessonbike.Actviity.RoundTableDiscussionActivity;
import com.example.lessonbike.Actviity.ScientificResearchPracticeActivity;
import com.example.lessonbike.Fragment.MemberFragment;
import com.example.lessonbike.ZKActyivity.MemberManagementActivity;
import com.example.lessonbike.ZKActyivity.MyMushroomCoinActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MemberLectureTest extends JobTest {
    /**
     * A per-instance tag used as city and title suffix, so this test's rows are told apart from
     * other data the backend holds.
     */
    private final String tag = "T" + System.nanoTime() % 1000000;

    @Test
    public void memberTabListsCityProjectsPagedAndOpensEntries() throws Exception {
        String[] other = person();
        for (int i = 1; i <= 11; i++) {
            // Eleven projects in the tag city, one more than the first page shows, so paging
            // brings exactly 项目1.
            call("cmg/project/publish", other[1], "userId", other[0], "typeId", "1", "city", tag, "name", "项目" + i, "quota", "3");
        }
        // A project in another city must stay out of the list.
        call("cmg/project/publish", other[1], "userId", other[0], "typeId", "1", "city", "别处", "name", "别处" + tag);
        prefs("cityInfo").edit().putString("city", tag).commit();
        Activity main = StartTest.launch();
        View tab = tab(main, R.id.ll_main_huiyuan, MemberFragment.class);
        RecyclerView rv = tab.findViewById(R.id.page_RecyclerView);
        waitFor(() -> texts(rv).contains("项目11(名额：3人)"));
        SwipeRefreshLayout refresh = tab.findViewById(R.id.page_RefreshLayout);
        // The pager's slide to the tab ends, as the frames a device draws would end it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.main_viewpager).computeScroll();
        // An HTML body on refresh must end the spinner and leave the list empty.
        backend.fail("cmg/vip/getList", "<html>502</html>");
        pullDown(main, refresh);
        waitFor(() -> !refresh.isRefreshing() && rv.getChildCount() == 0);
        backend.heal();
        pullDown(main, refresh);
        waitFor(() -> texts(rv).contains("项目11(名额：3人)"));
        // The "(" after the name keeps 项目1 from matching 项目10 or 项目11. Page one ends at 项目2 and
        // excludes the other city.
        assertTrue(texts(rv).contains("项目2(") && !texts(rv).contains("项目1(") && !texts(rv).contains("别处"));
        backend.fail("cmg/vip/getList", null);
        loadMore(main, rv);
        toldFailure(tab);
        backend.heal();
        loadMore(main, rv);
        // After healing, load-more brings 项目1, and 项目11 is still present, so rows were appended.
        waitFor(() -> texts(rv).contains("项目1("));
        assertTrue(texts(rv).contains("项目11("));
        // Entries and screens are paired by index: each entry must open the screen at the same
        // position.
        int[] entries = {R.id.ll_taolun, R.id.lL_jiangzuo, R.id.ll_keyan, R.id.ll_shijian};
        Class<?>[] lists = {RoundTableDiscussionActivity.class, KnowledgeLectureActivity.class,
                ScientificResearchPracticeActivity.class, ProjectPracticeActivity.class};
        for (int i = 0; i < 4; i++) {
            assertTrue(tab.findViewById(entries[i]).performClick());
            assertEquals(lists[i], follow(main).getClass());
        }
    }

    @Test
    public void dailySignInNeedsMembership() throws Exception {
        String[] me = login();
        backend.fail("cmg/vip/signDetail", "<html>502</html>");
        StartTest.launch();
        // Waits until no OkHttp call runs, so the first launch's request is done before the
        // failure mode changes.
        waitFor(() -> OkHttpUtils.CLIENT.dispatcher().runningCallsCount() == 0);
        backend.fail("cmg/vip/signDetail", null);
        // A fresh launch with the null failure must show a failure on the member page.
        toldFailure(page(StartTest.launch(), MemberFragment.class));
        backend.heal();
        Activity main = StartTest.launch();
        RecyclerView cards = tab(main, R.id.ll_main_huiyuan, MemberFragment.class).findViewById(R.id.rv_qiandao);
        // Seven day cards, one of them marked 今日.
        waitFor(() -> cards.getChildCount() == 7 && today(cards) != null);
        assertTrue(texts(cards).contains("周"));
        // A user without membership is offered a dialog whose confirm opens member management.
        today(cards).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.del_confirm).performClick());
        assertEquals(MemberManagementActivity.class.getName(), started(main).getComponent().getClassName());
        // Membership valid until one day (86400000 ms) from now, so signing in is allowed.
        backend.user(me[0]).vipUntil = System.currentTimeMillis() + 86400000L;
        backend.fail("cmg/vip/sign", "<html>502</html>");
        today(cards).performClick();
        waitFor(() -> OkHttpUtils.CLIENT.dispatcher().runningCallsCount() == 0);
        // Clears the toasts left by the HTML failure before the next failure check.
        ShadowToast.reset();
        backend.fail("cmg/vip/sign", null);
        today(cards).performClick();
        toldFailure(page(main, MemberFragment.class));
        backend.heal();
        today(cards).performClick();
        waitFor(() -> "签到成功".equals(toast()));
        waitFor(() -> today(cards).findViewById(R.id.tv_lingqv).getVisibility() == View.VISIBLE);
        // A successful sign-in shows the claim mark on today's card and adds exactly one coin.
        assertEquals(1, backend.user(me[0]).coins);
    }

    @Test
    public void lectureListIsPaged() throws Exception {
        String[] other = person();
        for (int i = 1; i <= 11; i++) {
            // Eleven free lectures, one more than the first page shows.
            lecture(other, "讲座" + i + tag, "0");
        }
        login();
        Activity list = lectures();
        RecyclerView rv = list.findViewById(R.id.rv_qiandao);
        waitFor(() -> texts(rv).contains("讲座11" + tag));
        SwipeRefreshLayout refresh = list.findViewById(R.id.page_RefreshLayout);
        toldDead(list, "cmg/vip/getList", () -> pullDown(list, refresh));
        // After a dead backend, the refresh ends with no rows.
        waitFor(() -> !refresh.isRefreshing() && rv.getChildCount() == 0);
        toldNotJson(list, "cmg/vip/getList", () -> pullDown(list, refresh));
        pullDown(list, refresh);
        waitFor(() -> texts(rv).contains("讲座11" + tag));
        // The "\n" after the tag keeps 讲座1 from matching 讲座10 or 讲座11.
        assertTrue(texts(rv).contains("讲座2" + tag) && !texts(rv).contains("讲座1" + tag + "\n"));
        ShadowToast.reset();
        backend.fail("cmg/vip/getList", null);
        loadMore(list, rv);
        toldFailure(list.getWindow().getDecorView());
        backend.heal();
        loadMore(list, rv);
        waitFor(() -> texts(rv).contains("讲座1" + tag + "\n"));
        assertTrue(texts(rv).contains("讲座11" + tag));
    }

    @Test
    public void publishLectureChecksEveryFieldThenSends() throws Exception {
        login();
        Activity list = lectures();
        click(list, R.id.ll_fabu);
        Activity pub = follow(list);
        // Rows of field id, expected toast and typed value, in the form's check order. A null
        // value marks the two picker fields, which are filled by dialogs instead.
        Object[][] steps = {{R.id.et_zhiweiname, "请输入讲座名称", "发布" + tag}, {R.id.et_baoming, "请输入报名费用", "5"},
                {R.id.et_dianhua, "请输入联系电话", "13900000000"}, {R.id.et_youxiang, "请输入E-mail", "a@b.cn"},
                {R.id.tv_kaishidian, "请选择讲座时间", null}, {R.id.tv_time_chose, "请选择截止时间", null},
                {R.id.et_minge, "请输入名额限制", "20"}, {R.id.et_centey, "请输入讲座内容", "内容"}};
        for (Object[] s : steps) {
            click(pub, R.id.bt_lijifabu);
            assertEquals(s[1], toast());
            if (s[2] != null) {
                type(pub, (Integer) s[0], (String) s[2]);
            }
            if (s[0].equals(R.id.tv_kaishidian)) {
                click(pub, R.id.tv_kaishidian);
                Dialog d = ShadowDialog.getLatestDialog();
                ((DatePicker) d.findViewById(R.id.dp_time_selector)).updateDate(2030, 4, 6);
                ((TimePicker) d.findViewById(R.id.tp_time_selector)).setHour(9);
                ((TimePicker) d.findViewById(R.id.tp_time_selector)).setMinute(30);
                d.findViewById(R.id.tv_time_selector_ok).performClick();
                assertEquals("2030-05-06 09:30", text(pub, R.id.tv_kaishidian));
            } else if (s[0].equals(R.id.tv_time_chose)) {
                click(pub, R.id.tv_time_chose);
                // Month 4 again means May, giving "2030-05-01".
                date(2030, 4, 1);
                assertEquals("2030-05-01", text(pub, R.id.tv_time_chose));
            }
        }
        click(pub, R.id.ll_fannshi);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_zhaopin).performClick();
        assertEquals("线上", text(pub, R.id.et_buzhu));
        RecyclerView tiles = pub.findViewById(R.id.recycle_sppl);
        addPictures(pub, R.id.recycle_sppl, "a", "b");
        // Two added pictures give three grid children, so one child is not a picture.
        assertEquals(3, tiles.getChildCount());
        backend.fail("cmg/lecture/publish", null);
        click(pub, R.id.bt_lijifabu);
        toldFailure(pub.getWindow().getDecorView());
        backend.fail("cmg/lecture/publish", "{\"statusCode\":\"500\",\"message\":\"服务器繁忙\"}");
        click(pub, R.id.bt_lijifabu);
        waitFor(() -> "服务器繁忙".equals(toast()));
        assertEquals(View.GONE, pub.findViewById(R.id.loading_rl).getVisibility());
        backend.fail("cmg/lecture/publish", "<html>502</html>");
        click(pub, R.id.bt_lijifabu);
        toldFailure(pub.getWindow().getDecorView());
        backend.heal();
        click(pub, R.id.bt_lijifabu);
        waitFor(pub::isFinishing);
        assertEquals("发布成功", toast());
        // Reads the newest lecture (type 3, offset 1, limit 1) to check what the healed publish
        // stored.
        JSONObject kept = call("cmg/vip/getList", null, "typeId", "3", "offset", "1", "limit", "1").getJSONArray("list").getJSONObject(0);
        assertEquals("发布" + tag, kept.getString("title"));
        // Start time, deadline, type 1, fee 5 and the 2 pictures joined with spaces.
        assertEquals("2030-05-06 09:30 2030-05-01 1 5 2", kept.getString("startTime") + " " + kept.getString("endTime") + " "
                + kept.getInt("type") + " " + kept.getInt("fee") + " " + kept.getJSONArray("pics").length());
    }

    @Test
    public void signUpPaysCoinsOrOffersRecharge() throws Exception {
        String[] owner = person();
        lecture(owner, "报名" + tag, "5");
        String[] me = login();
        backend.fail("cmg/lecture/getDetail", null);
        // The detail call fails on opening; the controller is kept so the screen can be brought
        // back.
        ActivityController<LectureDetailsActivity> shown = openLecture("报名" + tag);
        Activity details = shown.get();
        toldFailure(details.getWindow().getDecorView());
        click(details, R.id.ll_PHONE);
        click(details, R.id.rl_nickname);
        // With no details loaded, the phone and nickname taps start nothing.
        assertNull(started(details));
        ShadowToast.reset();
        backend.fail("cmg/lecture/getDetail", "<html>502</html>");
        // Bringing the kept screen back is expected to load the details again, failing here with
        // the HTML body.
        back(shown);
        toldFailure(details.getWindow().getDecorView());
        backend.heal();
        back(shown);
        waitFor(() -> text(details, R.id.bt_lijifabu).equals("立即报名（已报名0人)"));
        click(details, R.id.rl_nickname);
        // The nickname row opens a screen for the lecture owner's id.
        assertEquals(owner[0], started(details).getStringExtra("userid"));
        click(details, R.id.bt_lijifabu);
        Activity form = follow(details);
        click(form, R.id.bt_lijifabu);
        assertEquals("请输入手机号", toast());
        type(form, R.id.et_phone, "13900000001");
        click(form, R.id.bt_lijifabu);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("您将支付5小蘑菇进行报名", ((TextView) confirm.findViewById(R.id.tv_tishi)).getText().toString());
        confirm.findViewById(R.id.rl_dialog_queding).performClick();
        // Confirming payment without enough coins brings up a second dialog, whose confirm opens
        // the coin screen.
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_dialog_queding).performClick();
        assertEquals(MyMushroomCoinActivity.class.getName(), started(form).getComponent().getClassName());
        ShadowToast.reset();
        failsTold(form, "cmg/lecture/join", () -> confirm(form));
        // With 8 coins the 5-coin fee is paid, leaving 8 − 5 = 3.
        backend.user(me[0]).coins = 8;
        confirm(form);
        waitFor(form::isFinishing);
        assertEquals("报名成功", toast());
        assertEquals(3, backend.user(me[0]).coins);
        signedUp(shown);
        assertNull(started(details));
    }

    @Test
    public void ownerSendsNoticeToParticipants() throws Exception {
        String[] me = login();
        String id = lecture(me, "通知" + tag, "0");
        String[] joined = person();
        call("cmg/lecture/join", joined[1], "userId", joined[0], "id", id, "tel", "13900000002");
        Activity details = openLecture("通知" + tag).get();
        // The owner sees a notify button counting the one person who joined through call.
        waitFor(() -> text(details, R.id.bt_lijifabu).equals("向参与者发送通知（已报名1人)"));
        click(details, R.id.bt_lijifabu);
        Activity notice = follow(details);
        click(notice, R.id.bt_help_submit);
        assertEquals("请输入通知内容", toast());
        type(notice, R.id.et_pinglun, "明晚七点开始");
        failsTold(notice, "cmg/lecture/sendMessage", () -> click(notice, R.id.bt_help_submit));
        click(notice, R.id.bt_help_submit);
        waitFor(notice::isFinishing);
        assertEquals("发送通知成功", toast());
        // The participant's first message must carry the notice text.
        JSONObject msg = messages(joined).getJSONObject(0);
        assertTrue(msg.getString("content").contains("明晚七点开始"));
    }

    /** Publishes a lecture as another person's app would; returns its id. */
    private static String lecture(String[] by, String title, String fee) throws Exception {
        // Publishes a lecture through call as the given person, with by[0] as the user id and
        // by[1] as the sign-in. It then takes the first entry of the type 3 list, so the returned
        // id is only the new lecture's if that list puts the newest lecture first.
        call("cmg/lecture/publish", by[1], "userId", by[0], "title", title, "fee", fee, "type", "2", "content", "讲座内容",
                "startTime", "2030-01-01 10:00", "endTime", "2029-12-31");
        return call("cmg/vip/getList", null, "typeId", "3", "offset", "1", "limit", "1").getJSONArray("list").getJSONObject(0).getString("id");
    }

    private static Activity lectures() throws Exception {
        // Opens the lecture list from the member tab's lecture entry.
        return fromTab(R.id.ll_main_huiyuan, MemberFragment.class, R.id.lL_jiangzuo);
    }

    /** Taps the lecture's row; the details screen is kept by its controller, to come back to it. */
    private static ActivityController<LectureDetailsActivity> openLecture(String title) throws Exception {
        Activity list = lectures();
        RecyclerView rv = list.findViewById(R.id.rv_qiandao);
        waitFor(() -> texts(rv).contains(title));
        // The "\n" makes the tap hit the row whose title is exactly this one, not a longer title
        // starting with it.
        tap(rv, title + "\n", R.id.ll_item_sy);
        ActivityController<LectureDetailsActivity> c = followKept(list);
        assertEquals(LectureDetailsActivity.class, c.get().getClass());
        return c;
    }

    /** Today's sign-in card, or null. */
    private static View today(RecyclerView cards) {
        for (int i = 0; i < cards.getChildCount(); i++) {
            // Picks the card showing 今日 and returns its background view, which takes the taps.
            // Returns null while no card is bound yet, which the waits above rely on.
            if (texts(cards.getChildAt(i)).contains("今日")) {
                return cards.getChildAt(i).findViewById(R.id.ll_BG);
            }
        }
        return null;
    }
}
