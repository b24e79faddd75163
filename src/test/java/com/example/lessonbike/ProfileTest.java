/*
 * Robolectric tests cover the profile edit screen reached from the mine tab and the screens its
 * rows open: name, company, school, introduction, avatar, academic and real-name certification.
 * edit() reaches the screen with details loaded and keeps its controller, so back(c, id, shows)
 * can resume it and wait for the reloaded value. Server state is set or read directly on the
 * backend's User object, and sentAs reads the backend's stored uploads through reflection. Each
 * action is tried against a null body, an HTML body or a 403 reply before the healed success path.
 */
package com.example.lessonbike;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.donkingliang.imageselector.PickImageActivity;
import com.example.lessonbike.Fragment.MyFragment;
import com.example.lessonbike.ZKActyivity.AcademicCertificationActivity;
import com.example.lessonbike.ZKActyivity.EditMyDataActivity;
import com.example.lessonbike.ZKActyivity.RealNameAuthenticationActivity;
import com.example.lessonbike.ZKActyivity.UpdataNickNameActivity;
import com.example.lessonbike.ZKActyivity.UpdateCompanyActivity;
import com.example.lessonbike.ZKActyivity.UpdateIntroductionActivity;
import com.example.lessonbike.ZKActyivity.UpdateSchoolActivity;
import com.qw.soul.permission.PermissionRequestActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import lessonbike.server.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends JobTest {
    /** The edit screen, reached from the launcher through the mine tab, with its details shown. */
    private static ActivityController<EditMyDataActivity> edit() throws Exception {
        Activity main = StartTest.launch();
        assertTrue(tab(main, R.id.ll_main_wd, MyFragment.class).findViewById(R.id.ll_my_ziliao).performClick());
        // followKept keeps the controller so callers can later resume the edit screen.
        ActivityController<EditMyDataActivity> c = followKept(main);
        // A non-empty username means the details request has answered and the fields are filled.
        waitFor(() -> !text(c.get(), R.id.tv_edit_username).isEmpty());
        return c;
    }

    /** Comes back to the edit screen after the screen on top has closed; it reloads the details. */
    private static void back(ActivityController<EditMyDataActivity> c, int id, String shows) {
        // Resuming makes the edit screen fetch its details again, so the wait ends only once the
        // reloaded field shows the expected value.
        back(c);
        waitFor(() -> text(c.get(), id).equals(shows));
    }

    /** The file name the app sent with an upload that the backend replacement keeps under this URL. */
    private static String sentAs(String url) throws Exception {
        // Reads private state through reflection: the backend's field d, then its map files, keyed
        // by the last path segment of the URL. For ".../files/x.png" the key is "x.png". The
        // entry's fileName is returned, and a URL with no stored entry ends in a
        // NullPointerException.
        Field d = backend.getClass().getDeclaredField("d");
        d.setAccessible(true);
        Object data = d.get(backend);
        Field files = data.getClass().getDeclaredField("files");
        files.setAccessible(true);
        Object upload = ((Map<?, ?>) files.get(data)).get(url.substring(url.lastIndexOf('/') + 1));
        Field name = upload.getClass().getDeclaredField("fileName");
        name.setAccessible(true);
        return (String) name.get(upload);
    }

    /** The tiles of the image grid: I an image, + the add tile. */
    private static String tiles(ViewGroup grid) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // A tile whose rl_add_image is visible is the add tile. "IIII+" means four images
            // followed by the add tile.
            b.append(grid.getChildAt(i).findViewById(R.id.rl_add_image).getVisibility() == View.VISIBLE ? "+" : "I");
        }
        return b.toString();
    }

    @Test
    public void editScreenShowsTheProfileAndOpensItsRows() throws Exception {
        User u = backend.user(login()[0]);
        // Fields are written straight onto the backend's User before the screen loads them;
        // verifiedStatus 1 is expected to read "已认证".
        u.verifiedStatus = 1;
        u.introduction = "爱好骑行";
        u.education = "本科";
        u.school = "北方大学";
        u.company = "晨光科技";
        u.head = backend.url() + "files/ad1.png";
        ActivityController<EditMyDataActivity> c = edit();
        EditMyDataActivity edit = c.get();
        // Parallel arrays: view shown[i] must display texts[i].
        int[] shown = {R.id.tv_edit_username, R.id.tv_edit_renzheng, R.id.tv_edit_jianjie, R.id.tv_edit_xueli,
                R.id.tv_edit_school, R.id.tv_edit_gongsi};
        String[] texts = {u.nickName, "已认证", "爱好骑行", "本科", "北方大学", "晨光科技"};
        for (int i = 0; i < shown.length; i++) {
            assertEquals(texts[i], text(edit, shown[i]));
        }
        ImageView avatar = edit.findViewById(R.id.iv_update_touxiang);
        // shown(avatar) has to report the head URL, so the image must actually have been loaded
        // into the view.
        waitFor(() -> u.head.equals(shown(avatar)));
        int[] rows = {R.id.rl_upadate_username, R.id.rl_update_renzheng, R.id.rl_upadate_introduction,
                R.id.rl_upadate_xueli, R.id.rl_update_school, R.id.rl_update_company};
        Class<?>[] screens = {UpdataNickNameActivity.class, RealNameAuthenticationActivity.class,
                UpdateIntroductionActivity.class, AcademicCertificationActivity.class, UpdateSchoolActivity.class,
                UpdateCompanyActivity.class};
        // Each row starts its own update screen, checked through the intent it sends without
        // opening the screen.
        for (int i = 0; i < rows.length; i++) {
            click(edit, rows[i]);
            assertEquals(screens[i].getName(), started(edit).getComponent().getClassName());
        }
        // The edit screen reloads on resume; both failure bodies must be reported. For the HTML
        // body the loading overlay must also be hidden again.
        backend.fail("cmg/user/getUserDetail", null);
        back(c);
        toldFailure(edit.getWindow().getDecorView());
        ShadowToast.reset();
        backend.fail("cmg/user/getUserDetail", "<html>502</html>");
        back(c);
        waitFor(() -> edit.findViewById(R.id.loading_rl).getVisibility() == View.GONE);
        toldFailure(edit.getWindow().getDecorView());
    }

    @Test
    public void updateScreensSendTheirFields() throws Exception {
        String[] u = login();
        ActivityController<EditMyDataActivity> c = edit();
        EditMyDataActivity edit = c.get();
        // Defaults for a fresh user: not certified, no introduction, and three fields not filled
        // in.
        assertEquals("未认证 暂无简介 未填写 未填写 未填写", text(edit, R.id.tv_edit_renzheng) + " " + text(edit, R.id.tv_edit_jianjie)
                + " " + text(edit, R.id.tv_edit_xueli) + " " + text(edit, R.id.tv_edit_school) + " " + text(edit, R.id.tv_edit_gongsi));
        // Per screen: the row on the edit screen, the input field, the submit button, and the
        // edit-screen field that must show the new value.
        int[][] screens = {
                {R.id.rl_upadate_username, R.id.et_update_name, R.id.bt_updata_username, R.id.tv_edit_username},
                {R.id.rl_update_company, R.id.et_update_company, R.id.bt_update_company, R.id.tv_edit_gongsi},
                {R.id.rl_update_school, R.id.et_update_school, R.id.bt_update_school, R.id.tv_edit_school},
                {R.id.rl_upadate_introduction, R.id.et_update_introduction, R.id.bt_updata_introducation, R.id.tv_edit_jianjie}};
        String[] values = {"骑行的猫", "晨光科技", "北方大学", "周末常去山里骑车"};
        String[] paths = {"updateName", "updateCompany", "updateSchool", "updateIntroduction"};
        for (int i = 0; i < screens.length; i++) {
            click(edit, screens[i][0]);
            Activity update = follow(edit);
            View overlay = update.findViewById(R.id.loading_rl);
            assertEquals(View.GONE, overlay.getVisibility());
            backend.fail("cmg/user/" + paths[i], null);
            click(update, screens[i][2]);
            toldFailure(update.getWindow().getDecorView());
            // A JSON reply with statusCode "403" must clear the stored token in the logInfo
            // preferences and hide the loading overlay.
            backend.fail("cmg/user/" + paths[i], "{\"statusCode\":\"403\",\"message\":\"请重新登录\"}");
            click(update, screens[i][2]);
            waitFor(() -> prefs("logInfo").getString("token", "").isEmpty());
            assertEquals(View.GONE, overlay.getVisibility());
            // Puts id and token back with commit, which writes at once, so the next submit is sent
            // as the logged-in user again.
            prefs("logInfo").edit().putString("id", u[0]).putString("token", u[1]).commit();
            backend.heal();
            type(update, screens[i][1], values[i]);
            click(update, screens[i][2]);
            // Success finishes the update screen and shows "修改成功"; back(...) then confirms the
            // edit screen reloaded the new value.
            waitFor(update::isFinishing);
            assertEquals("修改成功", toast());
            back(c, screens[i][3], values[i]);
        }
    }

    @Test
    public void avatarIsPickedUploadedAndShown() throws Exception {
        User u = backend.user(login()[0]);
        ActivityController<EditMyDataActivity> c = edit();
        EditMyDataActivity edit = c.get();
        // The avatar row first starts the permission request screen. Permissions are granted, and
        // that screen gets result code 1 with an array of zeros, each
        // PackageManager.PERMISSION_GRANTED.
        click(edit, R.id.rl_upadate_touxiang);
        Intent ask = started(edit);
        assertEquals(PermissionRequestActivity.class.getName(), ask.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        start(PermissionRequestActivity.class, ask).onRequestPermissionsResult(1, PERMISSIONS, new int[3]);
        ShadowActivity.IntentForResult req = shadowOf(edit).getNextStartedActivityForResult();
        // The picker must be started for a result with request code 17. Joining class name and
        // code checks both in one assertion.
        assertEquals(PickImageActivity.class.getName() + 17, req.intent.getComponent().getClassName() + req.requestCode);
        ArrayList<String> picked = new ArrayList<>(Arrays.asList(picture("face").getPath()));
        backend.fail("cmg/user/updateHead", null);
        // Feeds back the picker's answer, the picked path under "select_result", as if the picker
        // had finished.
        shadowOf(edit).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        toldFailure(edit.getWindow().getDecorView());
        ShadowToast.reset();
        backend.fail("cmg/user/updateHead", "<html>502</html>");
        shadowOf(edit).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        // Waits until the single toast exists before checking it for the HTML failure.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        toldFailure(edit.getWindow().getDecorView());
        backend.heal();
        shadowOf(edit).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        waitFor(() -> "修改成功".equals(toast()));
        ImageView avatar = edit.findViewById(R.id.iv_update_touxiang);
        // A successful upload sets u.head on the backend, and the avatar view must then show that
        // URL.
        waitFor(() -> u.head != null && u.head.equals(shown(avatar)));
    }

    @Test
    public void academicCertificationUploadsEveryPickedImage() throws Exception {
        User u = backend.user(login()[0]);
        // Permissions are granted before the screens open, unlike the avatar test, which goes
        // through the permission request screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ActivityController<EditMyDataActivity> c = edit();
        click(c.get(), R.id.rl_upadate_xueli);
        AcademicCertificationActivity cert = follow(c.get());
        type(cert, R.id.et_update_xueli, "硕士研究生");
        ViewGroup grid = cert.findViewById(R.id.recycle_xueli);
        assertEquals("+", tiles(grid));
        assertEquals(0, addPictures(cert, R.id.recycle_xueli, "p1", "p2", "p3", "p4"));
        assertEquals("IIII+", tiles(grid));
        // Four plus three picks give seven images, but the grid holds six images and drops its add
        // tile, so it is full at six.
        assertEquals(0, addPictures(cert, R.id.recycle_xueli, "p5", "p6", "p7"));
        assertEquals("IIIIII", tiles(grid));
        // Removing the third image through its rl_new_product_cha brings the add tile back:
        // "IIIII+".
        assertTrue(grid.getChildAt(2).findViewById(R.id.rl_new_product_cha).performClick());
        settle();
        assertEquals("IIIII+", tiles(grid));
        click(cert, R.id.bt_updata_renzheng);
        waitFor(cert::isFinishing);
        assertEquals("提交成功", toast());
        // One paper is stored per image left in the grid: five.
        assertEquals(5, u.papers.size());
        back(c, R.id.tv_edit_xueli, "硕士研究生");
    }

    @Test
    public void realNameSendsNameAndBothPhotos() throws Exception {
        User u = backend.user(login()[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ActivityController<EditMyDataActivity> c = edit();
        click(c.get(), R.id.rl_update_renzheng);
        RealNameAuthenticationActivity real = follow(c.get());
        type(real, R.id.et_real_name, "李明");
        click(real, R.id.bt_submit);
        // A name alone is refused before any request, with a prompt to upload both sides of the ID
        // card.
        assertEquals("请上传身份证正反面照片", toast());
        click(real, R.id.rl_real_name_zheng);
        click(real, R.id.rl_real_name_zheng);
        assertEquals(0, pickPictures(real, "front"));
        assertEquals(0, pickPictures(real, "front2"));
        click(real, R.id.rl_real_name_fan);
        // The front side is tapped twice and picked twice before the back side is picked; the
        // later front pick is the one kept.
        assertEquals(1, pickPictures(real, "back"));
        // Per side: the placeholder tile id, then the image view id. Once picked, the placeholder
        // is hidden and the image shown.
        for (int[] side : new int[][]{{R.id.rl_real_name_zheng, R.id.iv_real_name_zheng}, {R.id.rl_real_name_fan, R.id.iv_real_name_fan}}) {
            assertEquals(View.GONE, real.findViewById(side[0]).getVisibility());
            assertEquals(View.VISIBLE, real.findViewById(side[1]).getVisibility());
        }
        backend.fail("cmg/user/verified", null);
        click(real, R.id.bt_submit);
        toldFailure(real.getWindow().getDecorView());
        ShadowToast.reset();
        backend.fail("cmg/user/verified", "<html>502</html>");
        click(real, R.id.bt_submit);
        waitFor(() -> real.findViewById(R.id.loading_rl).getVisibility() == View.GONE);
        toldFailure(real.getWindow().getDecorView());
        backend.heal();
        click(real, R.id.bt_submit);
        waitFor(real::isFinishing);
        assertEquals("提交成功，请等待审核", toast());
        // Two papers, front then back. The first carries the file name of the later front pick,
        // front2.png, so that pick replaced the earlier one.
        assertEquals("李明 2 front2.png", u.realName + " " + u.papers.size() + " " + sentAs(u.papers.get(0)));
        // After submitting, the certification row reads "审核中".
        back(c, R.id.tv_edit_renzheng, "审核中");
    }
}
