/*
 * Tests another user's page (profile, avatar preview, follow and unfollow), the own user page with
 * its two paged tabs, and the fans, follows, releases and participation lists. Data is created
 * through backend calls, and the lists show newest first, 10 rows per page, with loadMore bringing
 * the 11th. Most steps repeat one pattern: backend.fail before an action, toldFailure or
 * toldNotJson to see the failure reported, backend.heal, then the real action. failedReloadEmpties
 * ends most tests, checking that a failed refresh clears the rows.
 */
package com.example.lessonbike;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.example.lessonbike.Fragment.MyFragment;
import com.previewlibrary.PreviewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import lessonbike.server.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UserPageTest extends JobTest {
    /** Words in an item's title and the details screen its row must open. */
    private static final String[][] ROUTES = {{"求助", "GuidanceNeedsDetailsActivity"}, {"职位", "JobDetailsActivity"},
            {"企业", "ProjectDetailsActivity"}, {"科研", "ScientificResearchDetailsActivity"},
            {"讲座", "LectureDetailsActivity"}, {"圆桌", "DiscussionDetailsActivity"}};

    @Test
    public void userPageShowsTheProfileAndFollowsAndUnfollows() throws Exception {
        // other("乙") gives a second user as [id, token], nicknamed 乙.
        String[] me = login(), b = other("乙");
        User u = backend.user(b[0]);
        u.education = "硕士";
        u.introduction = "做科研";
        u.educationStatus = 1;
        u.head = backend.url() + "files/ad1.png";
        // B following me puts B first in my fans list, the row opened below.
        followUser(b, me);
        Activity page = open(R.id.rl_my_fensi, R.id.recycle_fensi, 0);
        waitFor(() -> text(page, R.id.tv_username).equals("乙"));
        // B has no fans yet and follows one user, me.
        assertEquals("0", text(page, R.id.tv_userdata_fensi));
        assertEquals("1", text(page, R.id.tv_userdata_guanzhu));
        assertEquals("学历:硕士", text(page, R.id.tv_userdata_xueli));
        assertEquals("简介:做科研", text(page, R.id.tv_userdata_jianjie));
        // educationStatus 1 is the value set above, and the page must show the
        // iv_userdata_renzheng badge for it.
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_userdata_renzheng).getVisibility());
        click(page, R.id.bt_my_tx);
        Intent preview = started(page);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(u.head, preview.getStringExtra("url"));
        assertEquals("+关注", text(page, R.id.bt_guanzhu));
        click(page, R.id.bt_guanzhu);
        waitFor(() -> text(page, R.id.tv_userdata_fensi).equals("1"));
        assertEquals("已关注", text(page, R.id.bt_guanzhu));
        assertEquals("关注成功", toast());
        // Following sends B a type 1 message whose messageId is my id.
        JSONObject m = messages(b).getJSONObject(0);
        assertEquals(1, m.getInt("type"));
        assertEquals(me[0], m.getString("messageId"));
        click(page, R.id.bt_guanzhu);
        waitFor(() -> text(page, R.id.tv_userdata_fensi).equals("0"));
        assertEquals("+关注", text(page, R.id.bt_guanzhu));
        assertEquals("已取消关注", toast());
        ShadowToast.reset();
        // A failed follow is reported, then healed; toldNotJson checks a non-JSON reply the same
        // way, and the follow state stays unchanged, as the next click still follows.
        backend.fail("cmg/user/payAttention", null);
        click(page, R.id.bt_guanzhu);
        toldFailure(page.getWindow().getDecorView());
        backend.heal();
        toldNotJson(page, "cmg/user/payAttention", () -> click(page, R.id.bt_guanzhu));
        click(page, R.id.bt_guanzhu);
        waitFor(() -> text(page, R.id.tv_userdata_fensi).equals("1"));
        assertEquals("已关注", text(page, R.id.bt_guanzhu));
        toldNotJson(page, "cmg/user/cancelAttention", () -> click(page, R.id.bt_guanzhu));
    }

    @Test
    public void ownPageHidesFollowAndItsTabsListItemsPagedOpeningTheirDetails() throws Exception {
        String[] me = login(), b = other("乙");
        // Every item gets a reply, a join or an evaluation from me, so my participation holds 11
        // items. Newest first: 乙的圆桌, 乙的科研, 圆桌9 down to 圆桌2 fill page one, and 乙的圆桌1 is the 11th.
        publishEleven(me);
        for (int i = 1; i <= 9; i++) {
            call("cmg/discuss/evaluate", me[1], "userId", me[0], "id", publish(b, "discuss", "乙的圆桌" + i, "1"), "content", "好");
        }
        call("cmg/project/join", me[1], "userId", me[0], "id", publish(b, "project", "乙的科研", "2"), "tel", "13911112222");
        call("cmg/discuss/evaluate", me[1], "userId", me[0], "id", publish(b, "discuss", "乙的圆桌", "1"), "content", "好");
        // My first release row is the newest, the guidance request, so its details title must be
        // 我的求助.
        Activity details = open(R.id.rl_my_fabu, R.id.recycle_fabu, 0);
        waitFor(() -> text(details, R.id.tv_xiangqing_title).equals("我的求助"));
        click(details, R.id.iv_xiangqing_head);
        // The user page is kept as a controller so it can be sent away and brought back later with
        // back(kept).
        ActivityController<Activity> kept = followKept(details);
        Activity page = kept.get();
        View root = page.getWindow().getDecorView();
        RecyclerView rv = page.findViewById(R.id.recycle_userdata);
        // My own page shows 10 release rows and hides the follow button.
        waitFor(() -> text(page, R.id.tv_username).length() > 0 && rv.getChildCount() == 10);
        assertEquals(View.GONE, page.findViewById(R.id.bt_guanzhu).getVisibility());
        rowsOpenTheirDetails(page, rv, 10);
        ShadowToast.reset();
        backend.fail("cmg/my/myPublish", null);
        loadMore(page, rv);
        toldFailure(root);
        backend.heal();
        loadMore(page, rv);
        waitFor(() -> rv.getChildCount() == 11);
        // The 11th release is the oldest one, the job posting.
        assertTrue(texts(rv.getChildAt(10)).startsWith("招聘职位\n"));
        rowsOpenTheirDetails(page, rv, 11);
        // A JSON reply with status 500 must show its message as a toast and hide the loading
        // overlay.
        backend.fail("cmg/my/myJoin", "{\"statusCode\":\"500\",\"message\":\"忙\"}");
        click(page, R.id.rl_canyu);
        waitFor(() -> "忙".equals(toast()) && page.findViewById(R.id.loading_rl).getVisibility() == View.GONE);
        backend.fail("cmg/my/myJoin", null);
        click(page, R.id.rl_canyu);
        toldFailure(root);
        backend.heal();
        toldNotJson(page, "cmg/my/myJoin", () -> click(page, R.id.rl_canyu));
        click(page, R.id.rl_canyu);
        waitFor(() -> rv.getChildCount() == 10);
        assertTrue(texts(rv).startsWith("乙的圆桌\n"));
        rowsOpenTheirDetails(page, rv, 10);
        ShadowToast.reset();
        backend.fail("cmg/user/getUserInfo", null);
        back(kept);
        toldFailure(root);
        backend.heal();
        toldNotJson(page, "cmg/user/getUserInfo", () -> back(kept));
        backend.user(me[0]).nickName = "甲";
        back(kept);
        waitFor(() -> text(page, R.id.tv_username).equals("甲"));
        // The participation tab stays selected after returning, so loadMore continues that list to
        // its 11th row.
        assertEquals(View.VISIBLE, page.findViewById(R.id.view_canyu).getVisibility());
        loadMore(page, rv);
        waitFor(() -> rv.getChildCount() == 11);
        assertTrue(texts(rv.getChildAt(10)).startsWith("乙的圆桌1\n"));
        rowsOpenTheirDetails(page, rv, 11);
        // Failed reloads are checked three ways: a tab tap on participation, then on releases, and
        // a pull-down.
        failedReloadEmpties(page, rv, "cmg/my/myJoin", R.id.rl_canyu);
        toldNotJson(page, "cmg/my/myPublish", () -> click(page, R.id.rl_fabu));
        click(page, R.id.rl_fabu);
        waitFor(() -> rv.getChildCount() == 10 && page.findViewById(R.id.loading_rl).getVisibility() == View.GONE);
        failedReloadEmpties(page, rv, "cmg/my/myPublish", R.id.page_RefreshLayout);
        click(page, R.id.rl_fabu);
        waitFor(() -> rv.getChildCount() == 10);
        failedReloadEmpties(page, rv, "cmg/my/myPublish", R.id.rl_fabu);
    }

    @Test
    public void myFansAndMyFollowsArePagedAndOpenTheUserPage() throws Exception {
        String[] me = login();
        // Eleven mutual follows fill both my fans list and my follows list with 11 users.
        for (int i = 1; i <= 11; i++) {
            String[] o = other("友" + i);
            followUser(o, me);
            followUser(me, o);
        }
        Activity main = StartTest.launch();
        click(main, R.id.ll_main_wd);
        int[][] lists = {{R.id.rl_my_fensi, R.id.recycle_fensi, R.id.item_ll_lanmu},
                {R.id.rl_my_guanzhu, R.id.recycle_guanzhu, R.id.item_ll_guanzhu_lanmu}};
        String[] paths = {"cmg/my/fans", "cmg/my/attention"};
        for (int k = 0; k < 2; k++) {
            int[] ids = lists[k];
            ShadowToast.reset();
            // The failure is set before the list opens, so the list's first load is the one that
            // fails.
            backend.fail(paths[k], null);
            click(main, ids[0]);
            Activity list = follow(main);
            RecyclerView rv = list.findViewById(ids[1]);
            toldFailure(list.getWindow().getDecorView());
            backend.heal();
            toldNotJson(list, paths[k], () -> pullDown(list, list.findViewById(R.id.page_RefreshLayout)));
            pullDown(list, list.findViewById(R.id.page_RefreshLayout));
            waitFor(() -> rv.getChildCount() == 10);
            // The newest, 友11, comes first, with no introduction set.
            assertTrue(texts(rv).startsWith("友11\n暂无简介\n"));
            ShadowToast.reset();
            backend.fail(paths[k], null);
            loadMore(list, rv);
            toldFailure(list.getWindow().getDecorView());
            backend.heal();
            loadMore(list, rv);
            waitFor(() -> rv.getChildCount() == 11);
            // The oldest, 友1, is the 11th row, and tapping its item opens its user page.
            assertTrue(texts(rv.getChildAt(10)).startsWith("友1\n"));
            assertTrue(rv.getChildAt(10).findViewById(ids[2]).performClick());
            Activity page = follow(list);
            waitFor(() -> text(page, R.id.tv_username).equals("友1"));
            failedReloadEmpties(list, rv, paths[k], R.id.page_RefreshLayout);
        }
    }

    @Test
    public void myReleasesArePagedOpenTheirDetailsAndDeleteOne() throws Exception {
        String[] me = login();
        // Twelve releases: publishEleven plus one more round table. Newest first, rows 0 to 7 are
        // 圆桌7, 我的求助, then 圆桌6 down to 圆桌1.
        publishEleven(me);
        publish(me, "discuss", "圆桌7", "1");
        backend.fail("cmg/my/myPublish", null);
        Activity list = fromTab(R.id.ll_main_wd, MyFragment.class, R.id.rl_my_fabu);
        RecyclerView rv = list.findViewById(R.id.recycle_fabu);
        toldFailure(list.getWindow().getDecorView());
        backend.heal();
        toldNotJson(list, "cmg/my/myPublish", () -> pullDown(list, list.findViewById(R.id.page_RefreshLayout)));
        pullDown(list, list.findViewById(R.id.page_RefreshLayout));
        waitFor(() -> rv.getChildCount() == 10);
        ShadowToast.reset();
        backend.fail("cmg/my/myPublish", null);
        loadMore(list, rv);
        toldFailure(list.getWindow().getDecorView());
        backend.heal();
        loadMore(list, rv);
        waitFor(() -> rv.getChildCount() == 12);
        View row = rv.getChildAt(7);
        assertTrue(texts(row).startsWith("圆桌1\n"));
        ShadowToast.reset();
        backend.fail("cmg/my/delMyPublish", null);
        assertTrue(row.findViewById(R.id.item_tv_release_delete).performClick());
        toldFailure(list.getWindow().getDecorView());
        backend.heal();
        toldNotJson(list, "cmg/my/delMyPublish", () -> row.findViewById(R.id.item_tv_release_delete).performClick());
        assertTrue(row.findViewById(R.id.item_tv_release_delete).performClick());
        waitFor(() -> texts(rv).contains("企业项目") && !texts(rv).contains("圆桌1\n"));
        assertEquals("删除成功", toast());
        // The backend holds 11 releases once one is deleted; limit 20 fetches them all in one
        // page.
        assertEquals(11, call("cmg/my/myPublish", null, "userId", me[0], "limit", "20").getJSONArray("list").length());
        assertFalse(texts(rv).contains("招聘职位"));
        loadMore(list, rv);
        waitFor(() -> rv.getChildCount() == 11);
        rowsOpenTheirDetails(list, rv, 11);
        failedReloadEmpties(list, rv, "cmg/my/myPublish", R.id.page_RefreshLayout);
    }

    @Test
    public void myParticipationIsPagedAndOpensTheDetails() throws Exception {
        String[] me = login(), b = other("乙");
        // B needs coins to publish the guidance request, as publishEleven arranges for me.
        backend.user(b[0]).coins = 100;
        call("cmg/guide/receive", me[1], "userId", me[0], "id", publish(b, "guide", "乙的求助", "1"));
        call("cmg/project/join", me[1], "userId", me[0], "id", publish(b, "project", "乙的科研", "2"), "tel", "13911113333");
        call("cmg/project/join", me[1], "userId", me[0], "id", publish(b, "project", "乙的企业", "1"), "tel", "13911113333");
        call("cmg/lecture/join", me[1], "userId", me[0], "id", publish(b, "lecture", "乙的讲座", "1"), "tel", "13911113333");
        for (int i = 1; i <= 7; i++) {
            call("cmg/discuss/evaluate", me[1], "userId", me[0], "id", publish(b, "discuss", "乙的圆桌" + i, "1"), "content", "好");
        }
        backend.fail("cmg/my/myJoin", null);
        Activity list = fromTab(R.id.ll_main_wd, MyFragment.class, R.id.rl_my_canyu);
        RecyclerView rv = list.findViewById(R.id.recycle_pangting);
        toldFailure(list.getWindow().getDecorView());
        backend.heal();
        toldNotJson(list, "cmg/my/myJoin", () -> pullDown(list, list.findViewById(R.id.page_RefreshLayout)));
        pullDown(list, list.findViewById(R.id.page_RefreshLayout));
        waitFor(() -> rv.getChildCount() == 10);
        assertEquals(View.GONE, list.findViewById(R.id.loading_rl).getVisibility());
        assertFalse(texts(rv).contains("乙的求助"));
        ShadowToast.reset();
        backend.fail("cmg/my/myJoin", null);
        loadMore(list, rv);
        toldFailure(list.getWindow().getDecorView());
        backend.heal();
        loadMore(list, rv);
        waitFor(() -> rv.getChildCount() == 11);
        rowsOpenTheirDetails(list, rv, 11);
        failedReloadEmpties(list, rv, "cmg/my/myJoin", R.id.page_RefreshLayout);
    }

    /** A refresh (pull, or a tap on the shown tab) that fails leaves no stale rows on the list. */
    private static void failedReloadEmpties(Activity a, RecyclerView rv, String path, int by) {
        ShadowToast.reset();
        backend.fail(path, null);
        // The enclosing NestedScrollView is scrolled back to the top before the reload is
        // triggered.
        scroller(rv).scrollTo(0, 0);
        if (by == R.id.page_RefreshLayout) {
            pullDown(a, a.findViewById(by));
        } else {
            click(a, by);
        }
        toldFailure(a.getWindow().getDecorView());
        // Once the failure is reported, the list must drop to zero rows, leaving none from the
        // earlier load.
        waitFor(() -> rv.getChildCount() == 0);
        backend.heal();
    }

    private static NestedScrollView scroller(View list) {
        View v = list;
        // Walks up the parents; if none is a NestedScrollView, the parent becomes null and the
        // loop throws NullPointerException.
        while (!(v instanceof NestedScrollView)) {
            v = (View) v.getParent();
        }
        return (NestedScrollView) v;
    }

    /** Oldest first: a job, two projects, a lecture, six round tables, a guidance request. */
    private static void publishEleven(String[] me) throws Exception {
        // Coins are set first, as some publish calls may need them.
        backend.user(me[0]).coins = 100;
        publish(me, "employ", "招聘职位", "1");
        publish(me, "project", "企业项目", "1");
        publish(me, "project", "科研项目", "2");
        publish(me, "lecture", "知识讲座", "1");
        for (int i = 1; i <= 6; i++) {
            publish(me, "discuss", "圆桌" + i, "1");
        }
        publish(me, "guide", "我的求助", "1");
    }

    /** From the launcher: 我的, then a list there, then its row at the given position. */
    private static Activity open(int entry, int listId, int position) throws Exception {
        Activity list = fromTab(R.id.ll_main_wd, MyFragment.class, entry);
        RecyclerView rv = list.findViewById(listId);
        // Rows load asynchronously, so the loop waits until the wanted position exists.
        waitFor(() -> rv.getChildCount() > position);
        assertTrue(rv.getChildAt(position).performClick());
        return follow(list);
    }

    /** Taps each row and checks that it starts the details screen its title calls for. */
    private static void rowsOpenTheirDetails(Activity a, RecyclerView rv, int rows) {
        assertEquals(rows, rv.getChildCount());
        for (int i = 0; i < rows; i++) {
            View row = rv.getChildAt(i);
            assertTrue(row.performClick());
            Intent next = started(a);
            String title = texts(row), screen = next.getComponent().getClassName();
            boolean known = false;
            for (String[] r : ROUTES) {
                if (title.contains(r[0])) {
                    // The screen's simple class name is compared, with the row's text as the
                    // assertion message.
                    assertEquals(title, r[1], screen.substring(screen.lastIndexOf('.') + 1));
                    known = true;
                }
            }
            // Each row must match at least one route and pass an id extra.
            assertTrue(title, known && next.getStringExtra("id") != null);
        }
    }
}
