/*
 * Drives the job and internship screens end to end under Robolectric. Posts are made directly
 * through call as another person; the app is then launched through StartTest with a stored city,
 * and the 发现 tab is used to list, page, refresh, open, report and publish them. Before each healed
 * call succeeds, backend.fail switches an endpoint to a null failure, an HTML body or a JSON error
 * status, so every test also checks how the screens react to those failures. findTab must run
 * before any view is touched, because it stores the city and launches the activity.
 */
package com.example.lessonbike;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.example.lessonbike.Actviity.JobDetailsActivity;
import com.example.lessonbike.Actviity.ReleasePositionActivity;
import com.example.lessonbike.Actviity.ReportActivity;
import com.example.lessonbike.Fragment.FindFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Issue 10: the job and internship list, details, report and publishing, from the launcher. */
public class JobsTest extends JobTest {

    /** Another person's post of the given type in the given city. */
    private static void post(String[] by, String type, String city, String name) {
        // by holds the poster's id at index 0 and, at index 1, the value call sends for the
        // sign-in. The fixed fields are the texts the list and details assertions look for: salary
        // 8000元/月, company 星火科技, 5 people, 本科 and experience 3.
        call("cmg/employ/publish", by[1], "userId", by[0], "employTypeId", type, "name", name, "salary", "8000元/月",
                "projectName", "星火科技", "city", city, "peopleNum", "5", "companyIntroduction", "做教学软件",
                "tel", "13912345678", "email", "hr@xh.com", "address", "科技路1号", "education", "本科",
                "experience", "3", "positionIntroduction", "负责安卓开发", "endTime", "2030-06-30");
    }

    /**
     * Launches the app with the stored city and opens the 发现 tab; returns the tab's view. The
     * pager's slide to the tab is finished here (Robolectric draws no frames), so touches reach it.
     */
    private static View findTab(Activity[] main, String city) throws Exception {
        // commit writes synchronously, so the city is stored before the launch and the list query
        // uses it.
        prefs("cityInfo").edit().putString("city", city).commit();
        main[0] = StartTest.launch();
        View find = tab(main[0], R.id.ll_main_fx, FindFragment.class);
        ((View) find.getParent()).scrollTo(find.getLeft(), 0);
        return find;
    }

    @Test
    public void tabsListThePostsOfTheirTypeForTheStoredCityPaged() throws Exception {
        // The nanoTime suffix gives a city that no other post uses, so only this test's posts pass
        // the city filter.
        String city = "列表市" + System.nanoTime();
        String[] other = person();
        for (int i = 1; i <= 11; i++) {
            post(other, "1", city, "招聘" + i);
        }
        post(other, "2", city, "实习一");
        // A type 1 post in another city must stay out of the list.
        post(other, "1", "外地", "外地招聘");
        Activity[] main = new Activity[1];
        View find = findTab(main, city);
        RecyclerView list = find.findViewById(R.id.page_RecyclerView);
        waitFor(() -> list.getChildCount() == 10);
        String page1 = texts(list);
        // Rows come newest first, so 招聘11 leads. Each row reads: name, salary, "city  |  3年  |
        // 本科", company, people count, then the type label.
        assertTrue(page1, page1.startsWith("招聘11\n8000元/月\n" + city + "  |  3年  |  本科\n星火科技\n5人\n企业信息\n"));
        // The trailing newline keeps "招聘1" from matching 招聘10 or 招聘11. Page one is 招聘11 down to
        // 招聘2, with no internship and no other-city post.
        assertTrue(page1.contains("招聘2\n") && !page1.contains("招聘1\n") && !page1.contains("实习一") && !page1.contains("外地"));
        backend.fail("cmg/employ/getList", null);
        // A load-more against the failing list call must tell the user it failed.
        loadMore(main[0], list);
        toldFailure(find);
        backend.heal();
        loadMore(main[0], list);
        // After healing, the 11th child starts with 招聘1 while the first row is still 招聘11, so the
        // second page was appended, not swapped in.
        waitFor(() -> list.getChildCount() == 11 && texts(list.getChildAt(10)).startsWith("招聘1\n"));
        assertTrue(texts(list).startsWith("招聘11\n"));
        // Clears earlier toasts so the load-more failure cannot satisfy the next check.
        ShadowToast.reset();
        backend.fail("cmg/employ/getList", null);
        SwipeRefreshLayout refresh = find.findViewById(R.id.page_RefreshLayout);
        ((View) list.getParent().getParent()).scrollTo(0, 0);
        pullDown(main[0], refresh);
        toldFailure(find);
        // Even a failed refresh must stop the spinner.
        assertFalse(refresh.isRefreshing());
        for (int i = 0; i < list.getChildCount(); i++) {
            // performClick returns true only when a click listener ran, so every row must be
            // clickable.
            assertTrue(list.getChildAt(i).findViewById(R.id.ll_item_sy).performClick());
        }
        backend.fail("cmg/employ/getList", "<html>502</html>");
        pullDown(main[0], refresh);
        // With an HTML body, the only requirement is that the refresh ends.
        waitFor(() -> !refresh.isRefreshing());
        backend.heal();
        assertTrue(find.findViewById(R.id.ll_zhaopin).performClick());
        assertTrue(find.findViewById(R.id.ll_shixi).performClick());
        // Tapping 招聘 and then 实习 reloads by type; the lone type 2 post 实习一 must be shown.
        waitFor(() -> texts(list).startsWith("实习一\n"));
        // Lets late work finish, so the count of 1 is not read too early.
        settle();
        assertEquals(1, list.getChildCount());
        assertTrue(texts(list).contains("实习信息"));
        // The next 招聘 load answers 403 with a re-login message.
        backend.fail("cmg/employ/getList", "{\"statusCode\":\"403\",\"message\":\"请重新登录\"}");
        assertTrue(find.findViewById(R.id.ll_zhaopin).performClick());
        // The activity is paused, stopped and destroyed while that call may be running. The test
        // still expects "403" to end up under logInfo's type.
        Instrumentation leave = InstrumentationRegistry.getInstrumentation();
        leave.callActivityOnPause(main[0]);
        leave.callActivityOnStop(main[0]);
        leave.callActivityOnDestroy(main[0]);
        waitFor(() -> "403".equals(prefs("logInfo").getString("type", "")));
    }

    @Test
    public void detailsShowEveryFieldAndTheContactRowDials() throws Exception {
        String city = "详情市" + System.nanoTime();
        String[] other = person();
        post(other, "1", city, "安卓工程师");
        Activity[] main = new Activity[1];
        View list = findTab(main, city).findViewById(R.id.page_RecyclerView);
        // The detail call fails before the row is tapped, so the opened screen has no data.
        backend.fail("cmg/employ/getDetail", null);
        assertTrue(row(list, "安卓工程师").performClick());
        Activity failed = follow(main[0]);
        toldFailure(failed.getWindow().getDecorView());
        // With no details loaded, the info and phone rows must start no activity.
        click(failed, R.id.ll_xinxi);
        click(failed, R.id.ll_PHONE);
        assertNull(started(failed));
        backend.heal();
        // After healing, a second tap opens a new details screen that does load.
        assertTrue(row(list, "安卓工程师").performClick());
        Activity details = follow(main[0]);
        assertTrue(details instanceof JobDetailsActivity);
        // Waits for the title before gathering texts, so every field is already bound.
        waitFor(() -> text(details, R.id.text_xm_name).equals("安卓工程师"));
        String shown = texts(details.getWindow().getDecorView());
        for (String s : new String[]{"做教学软件", city + "   本科   3", "星火科技 （团队人数5人，做教学软件）", "薪酬：8000元/月",
                "负责安卓开发", backend.user(other[0]).nickName, "联系电话：13912345678", "E-mail：hr@xh.com", "科技路1号",
                "联系方式（报名截止日期2030-06-30）"}) {
            // Appending "\n" makes each expected string match up to the end of a view's text
            // rather than a longer text's prefix.
            assertTrue(s, shown.contains(s + "\n"));
        }
        click(details, R.id.ll_PHONE);
        Intent dial = started(details);
        // The phone row opens the dialer with the posted number as a tel: URI.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13912345678", dial.getDataString());
    }

    @Test
    public void reportNeedsAReasonThenIsKeptAndCloses() throws Exception {
        String city = "举报市" + System.nanoTime();
        String[] other = person();
        post(other, "2", city, "虚假实习");
        login();
        Activity[] main = new Activity[1];
        View find = findTab(main, city);
        RecyclerView list = find.findViewById(R.id.page_RecyclerView);
        assertTrue(find.findViewById(R.id.ll_shixi).performClick());
        // Taps the report button inside the row for 虚假实习, not the row itself.
        tap(list, "虚假实习", R.id.bt_jubao);
        Activity report = follow(main[0]);
        assertTrue(report instanceof ReportActivity);
        // An empty report is refused with a toast before any call is made.
        click(report, R.id.bt_tijiao);
        assertEquals("请输入举报内容", toast());
        type(report, R.id.id_et_content, "收取押金");
        backend.fail("cmg/employ/report", null);
        click(report, R.id.bt_tijiao);
        toldFailure(report.getWindow().getDecorView());
        ShadowToast.reset();
        backend.fail("cmg/employ/report", "<html>502</html>");
        click(report, R.id.bt_tijiao);
        // With the HTML body, the loading overlay must be hidden before the failure check.
        waitFor(() -> report.findViewById(R.id.loading_rl).getVisibility() == View.GONE);
        toldFailure(report.getWindow().getDecorView());
        backend.heal();
        click(report, R.id.bt_tijiao);
        waitFor(report::isFinishing);
        assertEquals("举报成功", toast());
        // Success finishes the screen, and the typed reason is stored among the backend's reports.
        assertTrue(kept("reports").contains("收取押金"));
    }

    @Test
    public void publishChecksEachFieldThenThePostShowsInItsList() throws Exception {
        String[] u = login();
        Activity[] main = new Activity[1];
        // 杭州 is also the city picked in the form, so the new post appears in this list.
        View find = findTab(main, "杭州");
        RecyclerView list = find.findViewById(R.id.page_RecyclerView);
        assertTrue(find.findViewById(R.id.ll_fabu).performClick());
        Activity form = follow(main[0]);
        assertTrue(form instanceof ReleasePositionActivity);
        click(form, R.id.bt_lijifabu);
        // The first check, before any text field, is that a type was chosen; 实习信息 is then picked
        // from the dialog.
        assertEquals("请选择指导类型", toast());
        click(form, R.id.tv_nametype);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_shixi).performClick());
        assertEquals("实习信息", text(form, R.id.tv_nametype));
        String name = "暑期实习" + System.nanoTime();
        // Triples of expected toast, field id and value. They follow the form's check order,
        // because each press of publish names the first empty field.
        Object[] steps = {"请输入职位名称", R.id.et_zhiweiname, name, "请输入薪资", R.id.et_xinzi, "3000",
                "请输入企业名称", R.id.et_qiye, "云帆教育", "请选择城市", R.id.et_chengshi1, "杭州",
                "请输入团队人数", R.id.et_renshu, "8", "请输入团队简介", R.id.et_jianjei, "在线教育",
                "请输入联系电话", R.id.et_dianhua, "13700001111", "请输入邮箱", R.id.et_youxiang, "a@yf.com",
                "请输入工作地点", R.id.et_didian, "西湖区", "请输入学历要求", R.id.et_xueli, "大专",
                "请输入工作经验要求", R.id.et_jingyan, "0", "请选择截止时间", R.id.tv_time_chose, "2031-02-05"};
        for (int i = 0; i < steps.length; i += 3) {
            click(form, R.id.bt_lijifabu);
            assertEquals(steps[i], toast());
            TextView field = form.findViewById((Integer) steps[i + 1]);
            if (field instanceof EditText) {
                field.setText((String) steps[i + 2]);
            } else if (field.getId() == R.id.et_chengshi1) {
                // The city field is filled by picking 杭州, not by typing.
                assertEquals(200, pickCity(form, R.id.et_chengshi1, "杭州"));
            } else {
                assertTrue(field.performClick());
                // DatePicker months start at 0, so (2031, 1, 5) shows as "2031-02-05".
                date(2031, 1, 5);
            }
            assertEquals(steps[i + 2], field.getText().toString());
        }
        backend.fail("cmg/employ/publish", null);
        click(form, R.id.bt_lijifabu);
        toldFailure(form.getWindow().getDecorView());
        backend.fail("cmg/employ/publish", "{\"statusCode\":\"500\",\"message\":\"服务器错误\"}");
        click(form, R.id.bt_lijifabu);
        // A JSON error status shows its message as a toast and hides the loading overlay.
        waitFor(() -> "服务器错误".equals(toast()));
        assertEquals(View.GONE, form.findViewById(R.id.loading_rl).getVisibility());
        backend.fail("cmg/employ/publish", "{\"statusCode\":\"403\",\"message\":\"请重新登录\"}");
        click(form, R.id.bt_lijifabu);
        // A 403 answer clears the stored token.
        waitFor(() -> prefs("logInfo").getString("token", "").isEmpty());
        assertEquals(View.GONE, form.findViewById(R.id.loading_rl).getVisibility());
        // Signs in again, so the healed publish is accepted.
        prefs("logInfo").edit().putString("id", u[0]).putString("token", u[1]).commit();
        backend.heal();
        click(form, R.id.bt_lijifabu);
        waitFor(form::isFinishing);
        assertEquals("发布成功", toast());
        assertTrue(find.findViewById(R.id.ll_shixi).performClick());
        // The new post's row shows what was entered: 3000, "杭州  |  0年  |  大专", 云帆教育, 8人 and the
        // 实习信息 label.
        assertTrue(texts(row(list, name)).contains("3000\n杭州  |  0年  |  大专\n云帆教育\n8人\n实习信息\n"));
    }

    /** What the backend replacement keeps in a list of its data, as text. */
    private static String kept(String field) throws Exception {
        // Reads the backend's private field d, then the named list inside it. Each entry must be
        // an Object[] and is rendered with Arrays.toString, so {"a","b"} adds "[a, b]"; a missing
        // field throws NoSuchFieldException.
        java.lang.reflect.Field d = backend.getClass().getDeclaredField("d");
        d.setAccessible(true);
        Object data = d.get(backend);
        java.lang.reflect.Field f = data.getClass().getDeclaredField(field);
        f.setAccessible(true);
        StringBuilder b = new StringBuilder();
        for (Object o : (List<?>) f.get(data)) {
            b.append(java.util.Arrays.toString((Object[]) o));
        }
        return b.toString();
    }
}
