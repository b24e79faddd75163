/*
 * Robolectric tests cover enterprise projects, research projects and round tables, all entered
 * from the member tab. The tests seed projects and discussions through call(...), open the list,
 * detail, sign-up and publish screens, and check row text, dialogs, toasts and coin balances kept
 * on the backend's User objects. Every network step is tried against failing replies (null body,
 * HTML body, dead or non-JSON) before the healed success path. Shared steps (fromMemberTab,
 * seedProject, fillProject, avatar) keep the tests to the user's actions.
 */
package com.example.lessonbike;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.lessonbike.Actviity.DiscussionDetailsActivity;
import com.example.lessonbike.Fragment.MemberFragment;
import com.example.lessonbike.ZKActyivity.MyMushroomCoinActivity;
import com.example.lessonbike.ZKActyivity.UserDataActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Enterprise and research projects, and round tables, reached from the member tab. */
public class ProjectsRoundTableTest extends JobTest {

    @Test
    public void enterpriseProjectIsPublishedWithTheChosenCity() throws Exception {
        login();
        // fromMemberTab opens the member tab's entry with this id and returns the screen it leads
        // to.
        Activity list = fromMemberTab(R.id.ll_shijian);
        click(list, R.id.ll_fabu);
        Activity form = follow(list);
        fillProject(form, "前端实践");
        click(form, R.id.bt_lijifabu);
        // The city is checked before any request is sent.
        assertEquals("请选择所在城市", toast());
        pickCity(form, R.id.et_chengshi, "上海");
        // failsTold runs this publish click while the publish endpoint fails.
        failsTold(form, "cmg/project/publish", () -> click(form, R.id.bt_lijifabu));
        // A quota that is not a number, such as "五", gets "请输入正确的数字", and the loading overlay must
        // not stay visible.
        type(form, R.id.et_minge, "五");
        click(form, R.id.bt_lijifabu);
        waitFor(() -> "请输入正确的数字".equals(toast()) && form.findViewById(R.id.loading_rl).getVisibility() != View.VISIBLE);
        type(form, R.id.et_minge, "5");
        click(form, R.id.bt_lijifabu);
        waitFor(form::isFinishing);
        // The new row joins name and quota as "前端实践(名额：5人)" and city, experience and education as
        // "上海  |  一年  |  本科", from the fields filled in.
        pullDown(list, list.findViewById(R.id.page_RefreshLayout));
        RecyclerView rv = list.findViewById(R.id.rv_qiandao);
        waitFor(() -> texts(rv).contains("前端实践(名额：5人)"));
        assertTrue(texts(row(rv, "前端实践")).contains("上海  |  一年  |  本科"));
    }

    @Test
    public void enterpriseSignUpPaysCoinsOrOffersRecharge() throws Exception {
        String[] owner = person();
        // typeId "1" seeds an enterprise project, the kind listed under ll_shijian; "2" is used
        // for the research list.
        seedProject(owner, "1", "数据实践");
        String[] me = login();
        Activity list = fromMemberTab(R.id.ll_shijian);
        RecyclerView rv = list.findViewById(R.id.rv_qiandao);
        waitFor(() -> texts(rv).contains("数据实践"));
        backend.fail("cmg/project/getDetail", null);
        row(rv, "数据实践").performClick();
        ActivityController<Activity> details = followKept(list);
        Activity d = details.get();
        toldFailure(d.getWindow().getDecorView());
        // With the details failed, the nickname and phone rows are still tapped on the empty
        // screen.
        click(d, R.id.rl_nickname);
        click(d, R.id.ll_phone);
        ShadowToast.reset();
        backend.fail("cmg/project/getDetail", "<html>502</html>");
        back(details);
        toldFailure(d.getWindow().getDecorView());
        backend.heal();
        back(details);
        // Once loaded, the button carries the sign-up count, 0 for a new project.
        waitFor(() -> text(d, R.id.bt_lijifabu).equals("立即报名（已报名0人)"));
        assertEquals("数据实践", text(d, R.id.text_xm_name));
        click(d, R.id.bt_lijifabu);
        Activity reg = follow(d);
        click(reg, R.id.bt_lijifabu);
        assertEquals("请输入手机号", toast());
        type(reg, R.id.et_phone, "13911112222");
        // confirm returns the dialog's prompt; the 20 comes from the coinNum that seedProject
        // sets.
        assertEquals("您将支付20小蘑菇进行报名", confirm(reg));
        // Without enough coins, a second dialog with no tv_tishi appears, the recharge offer.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_tishi) == null);
        Dialog recharge = ShadowDialog.getLatestDialog();
        assertTrue(recharge.findViewById(R.id.rl_dialog_queding).performClick());
        // Accepting the offer opens the coin screen; it is then cancelled so the sign-up can be
        // retried.
        assertEquals(MyMushroomCoinActivity.class.getName(), started(reg).getComponent().getClassName());
        recharge.findViewById(R.id.rl_dialog_quxiao).performClick();
        // 25 coins less the 20 fee leaves the 5 asserted after success.
        backend.user(me[0]).coins = 25;
        confirm(reg);
        waitFor(reg::isFinishing);
        assertEquals("报名成功", toast());
        assertEquals(5, backend.user(me[0]).coins);
        signedUp(details);
    }

    @Test
    public void researchProjectIsPublishedWithTheChosenCity() throws Exception {
        login();
        Activity list = fromMemberTab(R.id.ll_keyan);
        click(list, R.id.ll_fabu);
        Activity form = follow(list);
        fillProject(form, "材料课题");
        pickCity(form, R.id.et_chengshi, "广州");
        failsTold(form, "cmg/project/publish", () -> click(form, R.id.bt_lijifabu));
        type(form, R.id.et_minge, "五");
        click(form, R.id.bt_lijifabu);
        waitFor(() -> "请输入正确的数字".equals(toast()) && form.findViewById(R.id.loading_rl).getVisibility() != View.VISIBLE);
        type(form, R.id.et_minge, "5");
        click(form, R.id.bt_lijifabu);
        waitFor(form::isFinishing);
        pullDown(list, list.findViewById(R.id.page_RefreshLayout));
        RecyclerView rv = list.findViewById(R.id.rv_qiandao);
        waitFor(() -> texts(rv).contains("材料课题(名额：5人)"));
        assertTrue(texts(row(rv, "材料课题")).contains("广州  |  一年  |  本科"));
    }

    @Test
    public void researchListPagesAndSignUpFromDetails() throws Exception {
        String[] owner = person();
        for (int i = 1; i <= 11; i++) {
            // Two-digit names, 科研-01 to 科研-11, keep contains("科研-1") style confusion out: "科研-01"
            // cannot match inside "科研-11".
            seedProject(owner, "2", String.format("科研-%02d", i));
        }
        String[] me = login();
        // 30 coins less the 20 fee leaves the 10 asserted after the sign-up.
        backend.user(me[0]).coins = 30;
        Activity main = StartTest.launch();
        assertTrue(tab(main, R.id.ll_main_huiyuan, MemberFragment.class).findViewById(R.id.ll_keyan).performClick());
        ActivityController<Activity> listShown = followKept(main);
        Activity list = listShown.get();
        RecyclerView rv = list.findViewById(R.id.rv_qiandao);
        waitFor(() -> texts(rv).contains("科研-11"));
        // Page one holds the ten newest; 科研-01 arrives only with page two.
        assertFalse(texts(rv).contains("科研-01"));
        SwipeRefreshLayout refresh = list.findViewById(R.id.page_RefreshLayout);
        backend.fail("cmg/vip/getList", "<html>502</html>");
        pullDown(list, refresh);
        toldFailure(list.getWindow().getDecorView());
        // After an HTML reply to the refresh, the spinner must be stopped, and the rows still on
        // screen are each tapped.
        assertFalse(refresh.isRefreshing());
        for (int i = 0; i < rv.getChildCount(); i++) {
            rv.getChildAt(i).performClick();
        }
        backend.heal();
        pullDown(list, refresh);
        waitFor(() -> texts(rv).contains("科研-11"));
        ShadowToast.reset();
        backend.fail("cmg/vip/getList", null);
        loadMore(list, rv);
        toldFailure(list.getWindow().getDecorView());
        backend.heal();
        loadMore(list, rv);
        waitFor(() -> texts(rv).contains("科研-01"));
        assertTrue(texts(rv).contains("科研-11"));
        ShadowToast.reset();
        backend.fail("cmg/project/getDetail", null);
        row(rv, "科研-01").performClick();
        ActivityController<Activity> details = followKept(list);
        Activity d = details.get();
        toldFailure(d.getWindow().getDecorView());
        click(d, R.id.rl_nickname);
        click(d, R.id.ll_keyan);
        ShadowToast.reset();
        backend.fail("cmg/project/getDetail", "<html>502</html>");
        back(details);
        toldFailure(d.getWindow().getDecorView());
        backend.heal();
        back(details);
        // Detail values come from seedProject: fee "20" and salary "2000".
        waitFor(() -> text(d, R.id.text_money).equals("20 小蘑菇"));
        assertEquals("补助：2000", text(d, R.id.tv_xinchou));
        click(d, R.id.bt_lijifabu);
        Activity reg = follow(d);
        type(reg, R.id.et_phone, "13911113333");
        backend.fail("cmg/project/join", null);
        ShadowToast.reset();
        confirm(reg);
        toldFailure(reg.getWindow().getDecorView());
        ShadowToast.reset();
        backend.fail("cmg/project/join", "<html>502</html>");
        confirm(reg);
        toldFailure(reg.getWindow().getDecorView());
        backend.heal();
        confirm(reg);
        waitFor(reg::isFinishing);
        assertEquals(10, backend.user(me[0]).coins);
        signedUp(details);
        // Resuming the list with getList failing must be reported; the rows are then tapped again.
        backend.fail("cmg/vip/getList", null);
        ShadowToast.reset();
        back(listShown);
        toldFailure(list.getWindow().getDecorView());
        for (int i = 0; i < rv.getChildCount(); i++) {
            rv.getChildAt(i).performClick();
        }
    }

    @Test
    public void enterpriseListPagesAndKeepsItsRows() throws Exception {
        // A city name unique to this run goes to all eleven projects and into the cityInfo
        // preferences before the list opens.
        String city = "实践市" + System.nanoTime();
        String[] owner = person();
        for (int i = 1; i <= 11; i++) {
            call("cmg/project/publish", owner[1], "userId", owner[0], "typeId", "1", "city", city, "name", String.format("实践-%02d", i));
        }
        prefs("cityInfo").edit().putString("city", city).commit();
        login();
        Activity list = fromMemberTab(R.id.ll_shijian);
        RecyclerView rv = list.findViewById(R.id.rv_qiandao);
        SwipeRefreshLayout refresh = list.findViewById(R.id.page_RefreshLayout);
        waitFor(() -> texts(rv).contains("实践-11"));
        backend.fail("cmg/vip/getList", null);
        pullDown(list, refresh);
        toldFailure(list.getWindow().getDecorView());
        assertFalse(refresh.isRefreshing());
        for (int i = 0; i < rv.getChildCount(); i++) {
            rv.getChildAt(i).performClick();
        }
        ShadowToast.reset();
        backend.fail("cmg/vip/getList", "<html>502</html>");
        pullDown(list, refresh);
        toldFailure(list.getWindow().getDecorView());
        backend.heal();
        pullDown(list, refresh);
        waitFor(() -> texts(rv).contains("实践-11"));
        backend.fail("cmg/vip/getList", null);
        ShadowToast.reset();
        loadMore(list, rv);
        toldFailure(list.getWindow().getDecorView());
        backend.heal();
        loadMore(list, rv);
        waitFor(() -> texts(rv).contains("实践-01"));
        assertTrue(texts(rv).contains("实践-11"));
        // One more load-more after the last page must leave a new adapter in place and still show
        // both 实践-11 and 实践-01.
        RecyclerView.Adapter<?> shown = rv.getAdapter();
        loadMore(list, rv);
        waitFor(() -> rv.getAdapter() != shown);
        assertTrue(texts(rv).contains("实践-11") && texts(rv).contains("实践-01"));
    }

    @Test
    public void roundTableListPagesShowsHeadsAndPublishes() throws Exception {
        String[] other = person();
        // Only the other user has a head image, so their rows and mine must show different
        // avatars.
        backend.user(other[0]).head = backend.url() + "files/ad1.png";
        for (int i = 1; i <= 11; i++) {
            call("cmg/discuss/publish", other[1], "userId", other[0], "title", String.format("圆桌-%02d", i), "content", "说说");
        }
        login();
        Activity main = StartTest.launch();
        assertTrue(tab(main, R.id.ll_main_huiyuan, MemberFragment.class).findViewById(R.id.ll_taolun).performClick());
        ActivityController<Activity> kept = followKept(main);
        Activity list = kept.get();
        RecyclerView rv = list.findViewById(R.id.rv_qiandao);
        waitFor(() -> texts(rv).contains("圆桌-11"));
        backend.fail("cmg/vip/getList", null);
        loadMore(list, rv);
        toldFailure(list.getWindow().getDecorView());
        backend.heal();
        loadMore(list, rv);
        waitFor(() -> texts(rv).contains("圆桌-01"));
        assertTrue(texts(rv).contains("圆桌-11"));
        click(list, R.id.ll_fabu);
        Activity form = follow(list);
        click(form, R.id.bt_lijifabu);
        assertEquals("请输入讨论标题", toast());
        // After a denied storage permission, the form must not ask again.
        form.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(form).getLastRequestedPermission());
        // A title of two spaces gets the same toast as an empty one, once the loading overlay is
        // hidden again.
        type(form, R.id.et_zhiweiname, "  ");
        click(form, R.id.bt_lijifabu);
        waitFor(() -> form.findViewById(R.id.loading_rl).getVisibility() == View.GONE);
        assertEquals("请输入讨论标题", toast());
        type(form, R.id.et_zhiweiname, "我的圆桌");
        type(form, R.id.et_centey, "一起聊聊");
        backend.fail("cmg/discuss/publish", null);
        click(form, R.id.bt_lijifabu);
        toldFailure(form.getWindow().getDecorView());
        backend.fail("cmg/discuss/publish", "<html>502</html>");
        ShadowToast.reset();
        click(form, R.id.bt_lijifabu);
        toldFailure(form.getWindow().getDecorView());
        backend.heal();
        click(form, R.id.bt_lijifabu);
        waitFor(form::isFinishing);
        backend.fail("cmg/vip/getList", null);
        ShadowToast.reset();
        // Resuming the list with getList failing leaves it empty; a healed pull-down then shows
        // the new discussion among the seeded ones.
        back(kept);
        toldFailure(list.getWindow().getDecorView());
        waitFor(() -> rv.getChildCount() == 0);
        backend.heal();
        pullDown(list, list.findViewById(R.id.page_RefreshLayout));
        waitFor(() -> texts(rv).contains("我的圆桌") && texts(rv).contains("圆桌-11"));
        assertTrue(texts(row(rv, "我的圆桌")).contains("一起聊聊"));
        assertNotEquals(avatar(row(rv, "我的圆桌")), avatar(row(rv, "圆桌-11")));
        SwipeRefreshLayout refresh = list.findViewById(R.id.page_RefreshLayout);
        // A dead reply, then a non-JSON reply, to a refresh from the top; the first must also
        // leave the list empty with the spinner stopped.
        toldDead(list, "cmg/vip/getList", () -> refreshFromTop(list, rv));
        waitFor(() -> !refresh.isRefreshing() && rv.getChildCount() == 0);
        toldNotJson(list, "cmg/vip/getList", () -> refreshFromTop(list, rv));
    }

    @Test
    public void discussionDetailsPageCommentsAndLinkTheOwner() throws Exception {
        String[] owner = person();
        call("cmg/discuss/publish", owner[1], "userId", owner[0], "title", "分页评论", "content", "内容");
        login();
        Activity list = fromMemberTab(R.id.ll_taolun);
        RecyclerView rv = list.findViewById(R.id.rv_qiandao);
        waitFor(() -> texts(rv).contains("分页评论"));
        row(rv, "分页评论").performClick();
        // The intent is taken rather than opened, so the details screen can be started several
        // times with the same extras. Its "id" extra names the discussion for seeding comments.
        Intent next = started(list);
        // Eleven comments: page one shows the ten newest, 评论-02 to 评论-11, and 评论-01 arrives with
        // page two.
        for (int i = 1; i <= 11; i++) {
            call("cmg/discuss/evaluate", owner[1], "userId", owner[0], "id", next.getStringExtra("id"),
                    "content", String.format("评论-%02d", i));
        }
        backend.fail("cmg/discuss/getDetail", null);
        Activity failed = start(DiscussionDetailsActivity.class, next);
        toldFailure(failed.getWindow().getDecorView());
        click(failed, R.id.rl_nickname);
        // With the details failed, tapping the nickname must start nothing.
        assertNull(started(failed));
        backend.fail("cmg/discuss/getDetail", "<html>502</html>");
        ShadowToast.reset();
        toldFailure(start(DiscussionDetailsActivity.class, next).getWindow().getDecorView());
        backend.heal();
        Activity d = start(DiscussionDetailsActivity.class, next);
        RecyclerView comments = d.findViewById(R.id.recycle_pinglun);
        waitFor(() -> texts(comments).contains("评论-02"));
        assertEquals("分页评论", text(d, R.id.tv_xiangqing_title));
        assertFalse(texts(comments).contains("评论-01"));
        backend.fail("cmg/discuss/getEvaluates", null);
        ShadowToast.reset();
        loadMore(d, comments);
        toldFailure(d.getWindow().getDecorView());
        backend.heal();
        loadMore(d, comments);
        waitFor(() -> texts(comments).contains("评论-01"));
        assertTrue(texts(comments).contains("评论-11"));
        click(d, R.id.rl_nickname);
        Intent user = started(d);
        assertEquals(UserDataActivity.class.getName(), user.getComponent().getClassName());
        // The user page is sent the owner's id under "userid".
        assertEquals(owner[0], user.getStringExtra("userid"));
        SwipeRefreshLayout refresh = d.findViewById(R.id.page_RefreshLayout);
        toldDead(d, "cmg/discuss/getEvaluates", () -> refreshFromTop(d, comments));
        waitFor(() -> !refresh.isRefreshing() && comments.getChildCount() == 0);
        toldNotJson(d, "cmg/discuss/getEvaluates", () -> refreshFromTop(d, comments));
    }

    @Test
    public void commentIsWrittenOnARoundTable() throws Exception {
        String[] owner = person();
        String id = publish(owner, "discuss", "可评论的讨论", "1");
        for (int i = 1; i <= 11; i++) {
            call("cmg/discuss/evaluate", owner[1], "userId", owner[0], "id", id, "content", String.format("评论-%02d", i));
        }
        login();
        Activity list = fromMemberTab(R.id.ll_taolun);
        RecyclerView rv = list.findViewById(R.id.rv_qiandao);
        waitFor(() -> texts(rv).contains("可评论的讨论"));
        row(rv, "可评论的讨论").performClick();
        ActivityController<Activity> details = followKept(list);
        Activity d = details.get();
        waitFor(() -> text(d, R.id.tv_xiangqing_title).equals("可评论的讨论"));
        RecyclerView comments = d.findViewById(R.id.recycle_pinglun);
        waitFor(() -> texts(comments).contains("评论-02"));
        loadMore(d, comments);
        waitFor(() -> texts(comments).contains("评论-01"));
        click(d, R.id.rl_xiangqing_pinglun);
        Activity write = follow(d);
        type(write, R.id.et_pinglun, "我的看法");
        backend.fail("cmg/discuss/evaluate", null);
        click(write, R.id.bt_help_submit);
        toldFailure(write.getWindow().getDecorView());
        backend.fail("cmg/discuss/evaluate", "<html>502</html>");
        ShadowToast.reset();
        click(write, R.id.bt_help_submit);
        toldFailure(write.getWindow().getDecorView());
        backend.heal();
        click(write, R.id.bt_help_submit);
        waitFor(write::isFinishing);
        assertEquals("评论成功", toast());
        backend.fail("cmg/discuss/getEvaluates", null);
        // Resuming the details screen reloads the comments; with getEvaluates failing the list
        // ends empty.
        back(details);
        toldFailure(d.getWindow().getDecorView());
        waitFor(() -> comments.getChildCount() == 0);
        backend.heal();
        refreshFromTop(d, comments);
        // There are now twelve comments, so page one holds 我的看法 and 评论-11 down to 评论-03, while
        // 评论-02 and 评论-01 move to page two.
        waitFor(() -> texts(comments).contains("我的看法") && texts(comments).contains("评论-03"));
    }

    // ---- steps a person takes ----

    private static Activity fromMemberTab(int entry) throws Exception {
        return fromTab(R.id.ll_main_huiyuan, MemberFragment.class, entry);
    }

    /**
     * The avatar sits in the row's text_nick view. The method waits for a bitmap and returns
     * Robolectric's description of how that bitmap was made, so rows loaded from different sources
     * compare unequal.
     */
    private static String avatar(View row) {
        ImageView iv = row.findViewById(R.id.text_nick);
        waitFor(() -> iv.getDrawable() instanceof BitmapDrawable);
        return shadowOf(((BitmapDrawable) iv.getDrawable()).getBitmap()).getDescription();
    }

    /**
     * Every seeded project charges 20 coins, offers 5 places, pays 2000 and is placed in 北京.
     */
    private static void seedProject(String[] owner, String typeId, String name) {
        call("cmg/project/publish", owner[1], "userId", owner[0], "typeId", typeId, "name", name, "coinNum", "20",
                "quota", "5", "city", "北京", "salary", "2000", "projectName", "课题组", "tel", "13800001111");
    }

    /** Every field of the project form but the city, with a date from the picker. */
    private static void fillProject(Activity form, String name) {
        // Parallel arrays: field ids[i] gets values[i]. The last, et_minge, is the quota that the
        // tests later overwrite.
        int[] ids = {R.id.et_zhiweiname, R.id.et_buzhu, R.id.et_baoming, R.id.et_xiangmuname, R.id.et_renshu,
                R.id.et_jianjei, R.id.et_dianhua, R.id.et_youxiang, R.id.et_didian, R.id.et_xueli, R.id.et_jingyan,
                R.id.et_centey, R.id.et_minge};
        String[] values = {name, "3000", "20", "云课堂", "8", "简介", "13900000000", "a@b.cn", "园区", "本科", "一年",
                "描述", "5"};
        for (int i = 0; i < ids.length; i++) {
            type(form, ids[i], values[i]);
        }
        click(form, R.id.tv_time_chose);
        // Month argument 5 shows as 06, so the picker counts months from zero.
        date(2030, 5, 1);
        assertEquals("2030-06-01", text(form, R.id.tv_time_chose));
    }
}
