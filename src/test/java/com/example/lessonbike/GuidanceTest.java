/*
 * Exercises guidance requests end to end under Robolectric. It covers the home feed with its type
 * labels, ad carousel and city picker; publishing and its field checks; details with pictures and
 * paged comments; taking a task; paying to listen in; answering; and the my-help and my-audience
 * lists. Requests are seeded straight through the publish endpoint with OkHttp, and coins are set
 * on backend.user, so each test starts from known numbers. Screens are reached by clicks and
 * followed with follow or started. back replays the lifecycle a screen sees when the one above it
 * closes, and the tests rely on this to trigger reloads. Failures are set per path with
 * backend.fail, cleared with backend.heal, and checked with toldFailure.
 */
package com.example.lessonbike;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.example.lessonbike.Actviity.RotationH5Activity;
import com.example.lessonbike.Fragment.HomePageFragment;
import com.example.lessonbike.Fragment.MyFragment;
import com.example.lessonbike.ZKActyivity.MyMushroomCoinActivity;
import com.example.lessonbike.ZKActyivity.TakeOverTheTaskActivity;
import com.previewlibrary.PreviewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: guidance requests, from the home feed to answers, audits and the my-lists. */
public class GuidanceTest extends JobTest {

    @Test
    public void homeFeedPagesFiltersAndRefreshes() throws Exception {
        // Six requests of type 2 and one of type 1 are seeded; the type-1 request is the newest,
        // so it heads the feed.
        String[] a = person();
        for (int i = 1; i <= 6; i++) {
            seed(a, "论文帖" + i, 2, "0");
        }
        seed(a, "学业帖", 1, "0");
        // Ads are set to fail from the start, so the first launch must report a failure while the
        // feed itself still fills.
        backend.fail("cmg/home/getAds", "<html>502</html>");
        Activity main = StartTest.launch();
        View home = page(main, HomePageFragment.class), labels = home.findViewById(R.id.RecyclerView_homepage_new);
        View srl = home.findViewById(R.id.page_RefreshLayout);
        RecyclerView list = home.findViewById(R.id.page_RecyclerView);
        waitFor(() -> texts(list).contains("学业帖\n"));
        // The feed pages five at a time: seven requests show five at first, and the oldest, 论文帖1,
        // appears only after a load-more.
        assertEquals(5, list.getChildCount());
        assertTrue(texts(labels).startsWith("全部\n学业辅导\n"));
        toldFailure(home);
        ShadowToast.reset();
        backend.fail("cmg/guide/getList", null);
        loadMore(main, list);
        toldFailure(home);
        backend.heal();
        loadMore(main, list);
        waitFor(() -> texts(list).contains("论文帖1\n"));
        // A refresh with a null reply must report failure and empty the list rather than keep
        // stale rows; one with an HTML reply must at least stop the spinner.
        backend.fail("cmg/guide/getList", null);
        ShadowToast.reset();
        refresh(main, srl);
        toldFailure(home);
        waitFor(() -> list.getChildCount() == 0);
        backend.fail("cmg/guide/getList", "<html>502</html>");
        ShadowToast.reset();
        refresh(main, srl);
        waitFor(() -> !((SwipeRefreshLayout) srl).isRefreshing());
        toldFailure(home);
        backend.heal();
        refresh(main, srl);
        waitFor(() -> list.getChildCount() == 5);
        backend.fail("cmg/guide/getList", null);
        ShadowToast.reset();
        // Label taps filter by type. A failure while on 学业辅导 empties the list, 论文写作 shows only the
        // six type-2 requests with the fifth row tagged 论文写作, and 留学申请 has none, which swaps the
        // list for the empty view.
        tap(labels, "学业辅导", R.id.ll_item);
        waitFor(() -> list.getChildCount() == 0);
        toldFailure(home);
        backend.heal();
        tap(labels, "论文写作", R.id.ll_item);
        waitFor(() -> texts(list).contains("论文帖6\n"));
        assertFalse(texts(list).contains("学业帖\n"));
        assertTrue(texts(list.getChildAt(4)).contains("论文写作\n"));
        tap(labels, "留学申请", R.id.ll_item);
        waitFor(() -> home.findViewById(R.id.gwc_null).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        // On a fresh launch, a failed type load must be reported and a null ads reply must show
        // the shared network_error text, while an HTML type reply only has to be survived.
        backend.fail("cmg/guide/getType", null);
        ShadowToast.reset();
        toldFailure(page(StartTest.launch(), HomePageFragment.class));
        backend.heal();
        backend.fail("cmg/home/getAds", null);
        ShadowToast.reset();
        StartTest.launch();
        waitFor(() -> app().getString(R.string.network_error).equals(toast()));
        backend.fail("cmg/guide/getType", "<html>502</html>");
        StartTest.launch();
        settle();
    }

    @Test
    public void homeCarouselTurnsOpensItsAdAndCityComesFromPicker() throws Exception {
        Activity main = StartTest.launch();
        View home = page(main, HomePageFragment.class);
        ViewPager pager = home.findViewById(R.id.Viewpager_sy1);
        waitFor(() -> pager.getVisibility() == View.VISIBLE);
        // The carousel frame holds three children, and after 3000 ms the pager has moved from item
        // 0 to item 1.
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.vp_layout)).getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(1, pager.getCurrentItem());
        // A drag that starts and ends at the same point acts as a tap on the current item 1, which
        // opens the web screen with ad2's address as Shop_id.
        drag(main, pager, 0.5f, 0.5f, 0.5f, 0.5f);
        Intent ad = started(main);
        assertEquals(RotationH5Activity.class.getName(), ad.getComponent().getClassName());
        assertEquals(backend.url() + "files/ad2.png", ad.getStringExtra("Shop_id"));
        // The address row opens the city picker with type 1; after 上海 is picked and the screen
        // comes back, tv_cuty must show it.
        assertTrue(home.findViewById(R.id.ll_address).performClick());
        Activity city = follow(main);
        assertEquals("1", city.getIntent().getStringExtra("type"));
        ListView cities = city.findViewById(R.id.lv_city);
        View shanghai = row(cities, "上海");
        cities.performItemClick(shanghai, cities.getPositionForView(shanghai), 0);
        back(main);
        assertEquals("上海", ((TextView) home.findViewById(R.id.tv_cuty)).getText().toString());
        FragmentManager fm = ((FragmentActivity) main).getSupportFragmentManager();
        Fragment f = fm.getFragments().stream().filter(x -> x instanceof HomePageFragment).findFirst().get();
        int at = pager.getCurrentItem();
        // While the fragment is detached for 6000 ms the pager must not move, so the auto-turn has
        // to stop with the view. After attaching, a new pager again turns to item 1 after 3000 ms.
        fm.beginTransaction().detach(f).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertEquals(at, pager.getCurrentItem());
        fm.beginTransaction().attach(f).commitNow();
        ViewPager again = page(main, HomePageFragment.class).findViewById(R.id.Viewpager_sy1);
        waitFor(() -> again.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(1, again.getCurrentItem());
    }

    @Test
    public void publishedRequestShowsOnHomeFeed() throws Exception {
        String[] me = login();
        // With 50 coins, publishing a 20-coin request leaves 30, even though the payment toast
        // reads as cancelled.
        backend.user(me[0]).coins = 50;
        Activity main = StartTest.launch();
        Activity a = release(main);
        // The audit reward, 5, must already be shown; release waits for this label before
        // returning.
        assertEquals("允许旁听您将获得5收益", text(a, R.id.tv_panngting));
        fill(a, "选题求助");
        // Ticking the listen-in option saves audit 1. One added picture gives the grid two
        // children and leaves one picture on the saved request.
        click(a, R.id.iv_panngting);
        addPictures(a, R.id.recycle_sppl, "r1");
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.recycle_sppl)).getChildCount());
        click(a, R.id.bt_lijifabu);
        waitFor(() -> "取消支付".equals(toast()));
        assertEquals(30, backend.user(me[0]).coins);
        JSONObject kept = call("cmg/my/demandList", me[1], "userId", me[0]).getJSONArray("list").getJSONObject(0);
        assertEquals(1, kept.getInt("audit"));
        assertEquals(1, kept.getJSONArray("pics").length());
        View home = page(main, HomePageFragment.class), list = home.findViewById(R.id.page_RecyclerView);
        refresh(main, home.findViewById(R.id.page_RefreshLayout));
        waitFor(() -> texts(list).contains("选题求助\n"));
        // The feed row shows the type name, the 3-day guidance time and the ¥20 reward in that
        // order.
        assertTrue(texts(row(list, "选题求助\n")).contains("论文写作\n指导时间3天\n¥20\n"));
    }

    @Test
    public void publishAsksForEachMissingField() throws Exception {
        login();
        Activity main = StartTest.launch(), a = release(main);
        // Each submit reports the first missing field, in this order. The loop fills that field
        // before the next click: it types 9 into the three text boxes and picks 3天 for the time,
        // and the type is picked after the loop.
        String[] asks = {"请输入标题", "请输入指导需求", "请输入咨询费", "请选择指导时间", "请选择指导类型"};
        int[] fields = {R.id.et_title, R.id.et_centey, R.id.et_NUM};
        for (int i = 0; i < asks.length; i++) {
            click(a, R.id.bt_lijifabu);
            assertEquals(asks[i], toast());
            if (i < 3) {
                type(a, fields[i], "9");
            } else if (i == 3) {
                click(a, R.id.tv_nametime);
                pick("3天");
            }
        }
        click(a, R.id.tv_nametype);
        pick("论文写作");
        backend.fail("cmg/guide/alipayPublish", "<html>502</html>");
        click(a, R.id.bt_lijifabu);
        toldFailure(a.getWindow().getDecorView());
        backend.fail("cmg/guide/alipayPublish", null);
        ShadowToast.reset();
        click(a, R.id.bt_lijifabu);
        toldFailure(a.getWindow().getDecorView());
        // A denied storage permission must not lead to another permission request.
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(a).getLastRequestedPermission());
        // With both the type load and the audit-reward load failing, the type picker must not open
        // and a failure must be reported. Each path then fails alone with a null reply and must
        // show network_error.
        backend.fail("cmg/guide/getType", "<html>502</html>");
        backend.fail("cmg/guide/getAuditReward", "<html>502</html>");
        ShadowToast.reset();
        assertTrue(page(main, HomePageFragment.class).findViewById(R.id.ll_fabu).performClick());
        Activity b = follow(main);
        settle();
        click(b, R.id.tv_nametype);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        toldFailure(b.getWindow().getDecorView());
        for (String path : new String[]{"cmg/guide/getType", "cmg/guide/getAuditReward"}) {
            backend.heal();
            backend.fail(path, null);
            ShadowToast.reset();
            assertTrue(page(main, HomePageFragment.class).findViewById(R.id.ll_fabu).performClick());
            follow(main);
            waitFor(() -> app().getString(R.string.network_error).equals(toast()));
        }
    }

    @Test
    public void tooFewCoinsOpenTheRechargeDialog() throws Exception {
        // Another user takes the listen-in request first, so its details offer listening instead
        // of taking. The logged-in user is given no coins, so both publishing for 20 and listening
        // must offer a recharge.
        String[] b = person();
        call("cmg/guide/receive", b[1], "userId", b[0], "id", seed(person(), "没币帖", 1, "1"));
        login();
        Activity a = release(StartTest.launch());
        fill(a, "没币发布");
        click(a, R.id.bt_lijifabu);
        rechargeOffered(a);
        Activity d = details("没币帖");
        click(d, R.id.rl_xiangqing_jierenwu);
        rechargeOffered(d);
    }

    @Test
    public void detailsShowFieldsPicturesAndPagedComments() throws Exception {
        String[] a = person(), c = person();
        // Type 3 shows as 求职就业 and the 10-coin reward as ￥10. Twelve comments page ten at a time,
        // newest first, so 评论12 leads and 评论1 ends up as row 12.
        String id = seed(a, "详情帖", 3, "0", picture("d1"), picture("d2"));
        for (int i = 1; i <= 12; i++) {
            call("cmg/guide/evaluate", c[1], "userId", c[0], "id", id, "content", "评论" + i);
        }
        login();
        Activity d = details("详情帖");
        assertEquals(backend.user(a[0]).nickName + "详情帖的内容求职就业指导时间3天￥10", text(d, R.id.tv_xiangqing_nickname)
                + text(d, R.id.tv_xiangqing_context) + text(d, R.id.tv_xiangqing_type) + text(d, R.id.tv_xiangqing_day)
                + text(d, R.id.tv_xiangqing_jinbi));
        assertEquals("接任务", text(d, R.id.tv_xiangqing_jierenwu));
        // bt_xiangqing_chakan is hidden for a viewer who has neither taken nor audited the
        // request; later tests show it appearing after those steps.
        assertEquals(View.GONE, d.findViewById(R.id.bt_xiangqing_chakan).getVisibility());
        ViewGroup pics = d.findViewById(R.id.recycle_xiangqing), comments = d.findViewById(R.id.recycle_pinglun);
        assertEquals(2, pics.getChildCount());
        // Tapping the second picture opens the previewer with that picture's URL as served by
        // getDetail.
        pics.getChildAt(1).findViewById(R.id.rl_image_item).performClick();
        Intent preview = started(d);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(call("cmg/guide/getDetail", null, "id", id).getJSONArray("pics").get(1), preview.getStringExtra("url"));
        waitFor(() -> comments.getChildCount() == 10);
        assertTrue(texts(comments.getChildAt(0)).contains("评论12\n"));
        backend.fail("cmg/guide/getEvaluates", null);
        loadMore(d, comments);
        toldFailure(d.getWindow().getDecorView());
        backend.heal();
        loadMore(d, comments);
        waitFor(() -> comments.getChildCount() == 12);
        assertTrue(texts(comments.getChildAt(11)).contains("评论1\n"));
        SwipeRefreshLayout srl = d.findViewById(R.id.page_RefreshLayout);
        // A pull-down with a null reply must clear the comments; one with an HTML reply must stop
        // refreshing and report failure.
        backend.fail("cmg/guide/getEvaluates", null);
        content(srl).scrollTo(0, 0);
        pullDown(d, srl);
        waitFor(() -> comments.getChildCount() == 0 && !srl.isRefreshing());
        backend.fail("cmg/guide/getEvaluates", "<html>502</html>");
        ShadowToast.reset();
        pullDown(d, srl);
        waitFor(() -> !srl.isRefreshing());
        toldFailure(d.getWindow().getDecorView());
        ShadowToast.reset();
        // Coming back to the details reloads them, so getDetail failures are checked through back.
        backend.fail("cmg/guide/getDetail", null);
        back(d);
        toldFailure(d.getWindow().getDecorView());
        backend.fail("cmg/guide/getDetail", "<html>502</html>");
        ShadowToast.reset();
        back(d);
        toldFailure(d.getWindow().getDecorView());
    }

    @Test
    public void commentShowsInDetails() throws Exception {
        seed(person(), "评论帖", 1, "0");
        login();
        Activity d = details("评论帖");
        // With no comments yet the empty view shows; after a successful comment, coming back must
        // reload the list and show it.
        waitFor(() -> d.findViewById(R.id.gwc_null).getVisibility() == View.VISIBLE);
        click(d, R.id.rl_xiangqing_pinglun);
        Activity w = follow(d);
        type(w, R.id.et_pinglun, "讲得清楚");
        backend.fail("cmg/guide/evaluate", "<html>502</html>");
        click(w, R.id.bt_help_submit);
        toldFailure(w.getWindow().getDecorView());
        ShadowToast.reset();
        backend.fail("cmg/guide/evaluate", null);
        click(w, R.id.bt_help_submit);
        toldFailure(w.getWindow().getDecorView());
        backend.heal();
        click(w, R.id.bt_help_submit);
        waitFor(w::isFinishing);
        assertEquals("评论成功", toast());
        back(d);
        waitFor(() -> texts(d.findViewById(R.id.recycle_pinglun)).contains("讲得清楚\n"));
    }

    @Test
    public void acceptingATaskShowsItTaken() throws Exception {
        String[] c = person();
        String id = seed(person(), "接单帖", 1, "0");
        for (int i = 1; i <= 11; i++) {
            call("cmg/guide/evaluate", c[1], "userId", c[0], "id", id, "content", "评论" + i);
        }
        login();
        Activity d = details("接单帖");
        ViewGroup comments = d.findViewById(R.id.recycle_pinglun);
        // Loading all 11 comments first lets the test see that taking the task reloads them back
        // to the first page of ten.
        waitFor(() -> comments.getChildCount() == 10);
        loadMore(d, comments);
        waitFor(() -> comments.getChildCount() == 11);
        // After the confirm dialog, both failing replies must be reported.
        for (String body : new String[]{null, "<html>502</html>"}) {
            ShadowToast.reset();
            backend.fail("cmg/guide/receive", body);
            click(d, R.id.rl_xiangqing_jierenwu);
            assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.rl_dialog_queding).performClick());
            toldFailure(d.getWindow().getDecorView());
        }
        backend.heal();
        click(d, R.id.rl_xiangqing_jierenwu);
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) tips.findViewById(R.id.tv_tishi)).getText().toString().startsWith("请您接任务后认真作答"));
        assertTrue(tips.findViewById(R.id.rl_dialog_queding).performClick());
        // Once taken, the button reads 已接单, the comments reset to ten with the newest, 评论11,
        // first, and the answer button shows 去回答.
        waitFor(() -> text(d, R.id.tv_xiangqing_jierenwu).equals("已接单") && comments.getChildCount() == 10);
        assertTrue(texts(comments.getChildAt(0)).contains("评论11\n"));
        assertEquals("接单成功", toast());
        assertEquals("去回答", text(d, R.id.bt_xiangqing_chakan));
        assertEquals(View.VISIBLE, d.findViewById(R.id.bt_xiangqing_chakan).getVisibility());
    }

    @Test
    public void auditTakesCoinsAndShowsListening() throws Exception {
        String[] b = person();
        call("cmg/guide/receive", b[1], "userId", b[0], "id", seed(person(), "旁听帖", 1, "1"));
        String[] me = login();
        // Listening costs 5 of the 8 coins, leaving 3 even though the payment toast reads as
        // cancelled.
        backend.user(me[0]).coins = 8;
        Activity d = details("旁听帖");
        assertEquals("我要旁听", text(d, R.id.tv_xiangqing_jierenwu));
        for (String body : new String[]{null, "<html>502</html>"}) {
            ShadowToast.reset();
            backend.fail("cmg/guide/alipayAudit", body);
            click(d, R.id.rl_xiangqing_jierenwu);
            toldFailure(d.getWindow().getDecorView());
        }
        backend.heal();
        click(d, R.id.rl_xiangqing_jierenwu);
        waitFor(() -> "取消支付".equals(toast()));
        assertEquals(3, backend.user(me[0]).coins);
        // 正在旁听 and 查看回答 appear only after back, so the new state comes from the reload.
        back(d);
        waitFor(() -> text(d, R.id.tv_xiangqing_jierenwu).equals("正在旁听"));
        assertEquals("查看回答", text(d, R.id.bt_xiangqing_chakan));
    }

    @Test
    public void answersWithPicturesShowInTheThread() throws Exception {
        String[] a = person();
        String id = seed(a, "回答帖", 1, "0");
        String[] me = login();
        // The logged-in user takes the request, so the thread's button reads 写回答.
        call("cmg/guide/receive", me[1], "userId", me[0], "id", id);
        Activity ans = answers("回答帖", "写回答");
        click(ans, R.id.rl_huida);
        Activity w = follow(ans);
        assertEquals("指导内容", text(w, R.id.tv_title));
        // Six pictures are added, and all six must reach the adapter.
        addPictures(w, R.id.recycle_xueli, "q1", "q2", "q3", "q4", "q5", "q6");
        assertEquals(6, ((RecyclerView) w.findViewById(R.id.recycle_xueli)).getAdapter().getItemCount());
        type(w, R.id.et_help_neirong, "先读综述");
        backend.fail("cmg/guide/answer", "<html>502</html>");
        click(w, R.id.bt_help_submit);
        toldFailure(w.getWindow().getDecorView());
        backend.fail("cmg/guide/answer", null);
        ShadowToast.reset();
        click(w, R.id.bt_help_submit);
        toldFailure(w.getWindow().getDecorView());
        backend.heal();
        click(w, R.id.bt_help_submit);
        waitFor(w::isFinishing);
        assertEquals("提交成功", toast());
        back(ans);
        waitFor(() -> texts(ans.findViewById(R.id.recycle_huida)).contains("先读综述\n"));
        // Ten more answers make 11 in the thread, and when the author views it the button reads
        // 继续追问.
        for (int i = 1; i <= 10; i++) {
            call("cmg/guide/answer", me[1], "userId", me[0], "guideDemandId", id, "content", "补充" + i);
        }
        // Swapping the logInfo id and token to the author's makes later screens act for the
        // author.
        prefs("logInfo").edit().putString("id", a[0]).putString("token", a[1]).commit();
        Activity thread = answers("回答帖", "继续追问");
        RecyclerView rv = thread.findViewById(R.id.recycle_huida);
        View answer = row(rv, "先读综述");
        assertTrue(texts(answer).contains("答：\n"));
        assertEquals(6, ((RecyclerView) answer.findViewById(R.id.recycle_tupian)).getAdapter().getItemCount());
        ShadowToast.reset();
        backend.fail("cmg/guide/getDemandInfoList", null);
        // Scrolling to the bottom requests the next page, so a null reply there must be reported.
        // After heal, an upward drag loads the rest, 11 items, and the list must have scrolled
        // past its first row.
        rv.scrollBy(0, 100000);
        toldFailure(thread.getWindow().getDecorView());
        backend.heal();
        drag(thread, rv, 0.5f, 0.8f, 0.5f, 0.3f);
        waitFor(() -> rv.getAdapter().getItemCount() == 11);
        assertTrue(((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        ShadowToast.reset();
        backend.fail("cmg/guide/getDemandInfoList", "<html>502</html>");
        // Back reloads the thread, so the HTML reply is checked there.
        back(thread);
        toldFailure(thread.getWindow().getDecorView());
    }

    @Test
    public void myHelpPagesAndDeletes() throws Exception {
        String[] me = login();
        for (int i = 1; i <= 12; i++) {
            seed(me, "求助" + i + "号", 1, "0");
        }
        // The list is set to fail before the page opens, so the first load reports failure; a
        // pull-down after heal shows the first ten of twelve.
        backend.fail("cmg/my/demandList", null);
        Activity h = fromTab(R.id.ll_main_wd, MyFragment.class, R.id.rl_my_qiuzhu);
        ViewGroup list = h.findViewById(R.id.recycle_qiuzhu);
        SwipeRefreshLayout srl = h.findViewById(R.id.page_RefreshLayout);
        toldFailure(h.getWindow().getDecorView());
        backend.heal();
        pullDown(h, srl);
        waitFor(() -> list.getChildCount() == 10);
        ShadowToast.reset();
        backend.fail("cmg/my/demandList", null);
        loadMore(h, list);
        toldFailure(h.getWindow().getDecorView());
        backend.heal();
        loadMore(h, list);
        waitFor(() -> list.getChildCount() == 12);
        // Deleting 求助12号 with an HTML reply and then a null reply must report failure both times,
        // the last toast being network_error.
        for (String body : new String[]{"<html>502</html>", null}) {
            ShadowToast.reset();
            backend.fail("cmg/my/delDemand", body);
            tap(list, "求助12号", R.id.item_tv_qiuzhu_delete);
            toldFailure(h.getWindow().getDecorView());
        }
        assertEquals(app().getString(R.string.network_error), toast());
        backend.heal();
        // A successful delete reloads from the top: ten rows starting with 求助11号. A load-more then
        // gives 11, the twelve minus the deleted one.
        tap(list, "求助12号", R.id.item_tv_qiuzhu_delete);
        waitFor(() -> "删除成功".equals(toast()) && list.getChildCount() == 10);
        assertTrue(texts(list).startsWith("求助11号\n"));
        loadMore(h, list);
        waitFor(() -> list.getChildCount() == 11);
        assertFalse(texts(list).contains("求助12号"));
        backend.fail("cmg/my/demandList", null);
        content(srl).scrollTo(0, 0);
        pullDown(h, srl);
        waitFor(() -> list.getChildCount() == 0 && !srl.isRefreshing());
        backend.fail("cmg/my/demandList", "<html>502</html>");
        ShadowToast.reset();
        pullDown(h, srl);
        waitFor(() -> !srl.isRefreshing());
        toldFailure(h.getWindow().getDecorView());
    }

    @Test
    public void myAudienceListsAuditsAndOpensDetails() throws Exception {
        String[] a = person(), b = person(), me = login();
        backend.user(me[0]).coins = 100;
        // Another user takes eleven listen-in requests and the logged-in user audits each, with
        // 100 coins covering the fees, so the audience list pages to 10 and then 11.
        for (int i = 1; i <= 11; i++) {
            String id = seed(a, "旁听" + i + "号", 1, "1");
            call("cmg/guide/receive", b[1], "userId", b[0], "id", id);
            call("cmg/guide/alipayAudit", me[1], "userId", me[0], "id", id);
        }
        Activity l = fromTab(R.id.ll_main_wd, MyFragment.class, R.id.rl_my_pangting);
        ViewGroup list = l.findViewById(R.id.recycle_pangting);
        waitFor(() -> list.getChildCount() == 10);
        backend.fail("cmg/my/auditList", null);
        loadMore(l, list);
        toldFailure(l.getWindow().getDecorView());
        backend.heal();
        loadMore(l, list);
        waitFor(() -> list.getChildCount() == 11);
        ShadowToast.reset();
        backend.fail("cmg/my/auditList", "<html>502</html>");
        loadMore(l, list);
        toldFailure(l.getWindow().getDecorView());
        backend.heal();
        // Opening a row must show its details already in the listening state.
        tap(list, "旁听1号", R.id.ll_panngting);
        Activity d = follow(l);
        waitFor(() -> text(d, R.id.tv_xiangqing_jierenwu).equals("正在旁听"));
        assertEquals("旁听1号", text(d, R.id.tv_xiangqing_title));
    }

    @Test
    public void takeOverTheTaskStartedWithIdReceivesOnce() throws Exception {
        // The id extra names a seeded request; the intent must resolve, which means the activity
        // is declared in the manifest.
        Intent it = new Intent(app(), TakeOverTheTaskActivity.class).putExtra("id", seed(person(), "接取帖", 1, "0"));
        assertNotNull(it.resolveActivity(app().getPackageManager()));
        login();
        Activity t = start(TakeOverTheTaskActivity.class, it);
        backend.fail("cmg/guide/receive", "<html>502</html>");
        click(t, R.id.bt_help_submit);
        toldFailure(t.getWindow().getDecorView());
        ShadowToast.reset();
        backend.fail("cmg/guide/receive", null);
        click(t, R.id.bt_help_submit);
        toldFailure(t.getWindow().getDecorView());
        backend.heal();
        click(t, R.id.bt_help_submit);
        waitFor(t::isFinishing);
        assertEquals("接单成功", toast());
        // A second start with the same intent tries to take a request that is already taken and
        // must be refused with 该需求已被接单.
        Activity again = start(TakeOverTheTaskActivity.class, it);
        click(again, R.id.bt_help_submit);
        waitFor(() -> "该需求已被接单".equals(toast()));
    }

    // ---- a person's steps ----

    /** A choice in the open bottom dialog. */
    private static void pick(String label) {
        // Taps the bt_lingqv child of the row labelled label in the latest dialog's list.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.listview_youhui), label, R.id.bt_lingqv);
    }

    /** Back to the top, then a pull below the ad banner (the banner keeps its touches). */
    private static void refresh(Activity a, View refreshLayout) {
        // The content must be at the top for a pull to count as a refresh. The drag starts at 45%
        // of the height and ends at the bottom edge.
        content(refreshLayout).scrollTo(0, 0);
        drag(a, refreshLayout, 0.5f, 0.45f, 0.5f, 1f);
    }

    private static NestedScrollView content(View refreshLayout) {
        // Expects the refresh layout to have a NestedScrollView child and returns the first such
        // child by index.
        for (int i = 0; ; i++) {
            if (((ViewGroup) refreshLayout).getChildAt(i) instanceof NestedScrollView) {
                return (NestedScrollView) ((ViewGroup) refreshLayout).getChildAt(i);
            }
        }
    }

    /** The screen comes to the front again when the one above it closes. */
    private static void back(Activity a) {
        // Stop, restart and start run in this order. The main looper then idles, so work posted by
        // onRestart or onStart, such as reloads, finishes before the caller checks the screen.
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnStop(a);
        in.callActivityOnRestart(a);
        in.callActivityOnStart(a);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the launcher, through the request's home feed row, to its details. */
    private static Activity details(String title) throws Exception {
        // The title is matched with a trailing newline, so a row whose title only begins with it
        // is not taken.
        Activity main = StartTest.launch();
        View list = page(main, HomePageFragment.class).findViewById(R.id.page_RecyclerView);
        waitFor(() -> texts(list).contains(title + "\n"));
        tap(list, title + "\n", R.id.ll_item_sy);
        Activity d = follow(main);
        waitFor(() -> text(d, R.id.tv_xiangqing_title).equals(title));
        return d;
    }

    /** From the details' button to the answer thread, whose bottom button reads this. */
    private static Activity answers(String title, String button) throws Exception {
        Activity d = details(title);
        click(d, R.id.bt_xiangqing_chakan);
        Activity ans = follow(d);
        // Waiting for the button text confirms that the thread has loaded and for which viewer.
        waitFor(() -> text(ans, R.id.tv_huida).equals(button));
        return ans;
    }

    private static Activity release(Activity main) {
        assertTrue(page(main, HomePageFragment.class).findViewById(R.id.ll_fabu).performClick());
        Activity a = follow(main);
        // The label ends in 收益 only once the audit reward has loaded; settle then lets the other
        // startup loads finish.
        waitFor(() -> text(a, R.id.tv_panngting).endsWith("收益"));
        settle();
        return a;
    }

    private static void fill(Activity a, String title) {
        type(a, R.id.et_title, title);
        type(a, R.id.et_centey, title + "的内容");
        // Reward 20, type 论文写作 and 3天 are the values publishedRequestShowsOnHomeFeed expects to
        // see in the feed row.
        type(a, R.id.et_NUM, "20");
        click(a, R.id.tv_nametype);
        pick("论文写作");
        click(a, R.id.tv_nametime);
        pick("3天");
    }

    /** The recharge dialog: confirm opens the coin page, cancel closes it. */
    private static void rechargeOffered(Activity a) {
        // Waits until the latest dialog is showing and has a confirm button, so an earlier dialog
        // is not mistaken for it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.rl_dialog_queding) != null);
        Dialog recharge = ShadowDialog.getLatestDialog();
        assertTrue(recharge.findViewById(R.id.rl_dialog_queding).performClick());
        // Confirm starts the coin page while the dialog stays open, so cancel on the same dialog
        // can still be clicked.
        assertEquals(MyMushroomCoinActivity.class.getName(), started(a).getComponent().getClassName());
        assertTrue(recharge.findViewById(R.id.rl_dialog_quxiao).performClick());
        waitFor(() -> !recharge.isShowing());
    }

    /** A request another person publishes (10 coins, 3 days), with pictures; returns its id. */
    private static String seed(String[] who, String title, int type, String audit, File... pics) throws Exception {
        // Ten coins are added first so the 10-coin reward can be charged to the seeding user.
        backend.user(who[0]).coins += 10;
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("userId", who[0])
                .addFormDataPart("title", title).addFormDataPart("content", title + "的内容").addFormDataPart("reward", "10")
                .addFormDataPart("date", "3").addFormDataPart("guideTypeId", "" + type).addFormDataPart("audit", audit);
        // Each file goes into a part named file, typed image/png.
        for (File f : pics) {
            form.addFormDataPart("file", f.getName(), RequestBody.create(MediaType.parse("image/png"), f));
        }
        Request r = new Request.Builder().url(backend.url() + "cmg/guide/alipayPublish").addHeader("token", who[1])
                .post(form.build()).build();
        // The returned id is read from data.id of the JSON reply.
        return new JSONObject(new OkHttpClient().newCall(r).execute().body().string()).getJSONObject("data").getString("id");
    }
}
