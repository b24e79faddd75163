/*
 * Covers the privacy consent dialog on first launch and the bottom bar's page switching. launch
 * starts whatever activity the manifest names as launcher, so each test and the other test classes
 * calling StartTest.launch go through the same entry as the system. The yinsi preferences decide
 * whether the dialog appears, and both consent tests clear them first. Login prompts are detected
 * through started intents.
 */
package com.example.lessonbike;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lessonbike.Actviity.MainActivity;
import com.example.lessonbike.Tool.XViewPager;
import com.example.lessonbike.ZKActyivity.ImportantClauseActivity;
import com.example.lessonbike.ZKActyivity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends JobTest {

    /** The manifest's launcher entry, as the system starts it. */
    static Activity launch() throws Exception {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The class is taken from the launch intent's component, not named in code, so the test
        // follows the manifest's launcher entry.
        Class<? extends Activity> c = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, resume and makes the activity visible before it is returned.
        return Robolectric.buildActivity(c, launcher).setup().get();
    }

    @Test
    public void consentOnFirstLaunchIsKept() throws Exception {
        // Clearing yinsi makes this a first launch, so the dialog must appear.
        prefs("yinsi").edit().clear().commit();
        Activity main = launch();
        assertTrue(main instanceof MainActivity);
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // Back leaves the dialog showing, so consent cannot be skipped that way.
        consent.onBackPressed();
        assertTrue(consent.isShowing());
        assertTrue(consent.findViewById(R.id.del_tongyi).performClick());
        // Agreeing stores type "1" and dismisses the dialog.
        assertEquals("1", prefs("yinsi").getString("type", ""));
        assertFalse(consent.isShowing());
        // After the reset, getLatestDialog stays null unless the second launch shows a dialog,
        // which it must not now that consent is stored.
        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void consentLinksOpenTheStatementAndRefusalEndsTheApp() throws Exception {
        prefs("yinsi").edit().clear().commit();
        Activity main = launch();
        Dialog consent = ShadowDialog.getLatestDialog();
        TextView links = consent.findViewById(R.id.tv_yinsi);
        Spanned text = (Spanned) links.getText();
        // Every clickable span must start ImportantClauseActivity, and the linked text must
        // contain 课比科.
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            link.onClick(links);
            Intent page = started(main);
            assertEquals(ImportantClauseActivity.class.getName(), page.getComponent().getClassName());
            assertTrue(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString().contains("课比科"));
        }
        // There must be exactly two links.
        assertEquals(2, text.getSpans(0, text.length(), ClickableSpan.class).length);
        // Refusing finishes the main activity and stores no consent.
        assertTrue(consent.findViewById(R.id.del_notongyi).performClick());
        assertTrue(main.isFinishing());
        assertEquals("", prefs("yinsi").getString("type", ""));
    }

    @Test
    public void bottomBarSwitchesPagesAndAsksForLogin() throws Exception {
        Activity main = launch();
        int[] tabs = {R.id.ll_main_sy, R.id.ll_main_fx, R.id.ll_main_huiyuan, R.id.ll_main_xiaoxi, R.id.ll_main_wd};
        int[] icons = {R.id.main_sy, R.id.main_fx, R.id.main_huiyuan, R.id.main_xiaoxi, R.id.main_wd};
        int[] labels = {R.id.main_tv_sy, R.id.main_tv_fx, R.id.main_tv_huiyuan, R.id.main_tv_xiaoxi, R.id.main_tv_wd};
        int[] on = {R.drawable.icon_sy02, R.drawable.icon_fx_02, R.drawable.icon_huiyuan2, R.drawable.icon_message02, R.drawable.icon_my02};
        int[] off = {R.drawable.icon_sy01, R.drawable.icon_fx_01, R.drawable.icon_huiyuan1, R.drawable.icon_message01, R.drawable.icon_my01};
        // The order 1, 2, 3, 4, 0 makes every click change the page, ending on page 0, where
        // launch began.
        for (int t : new int[]{1, 2, 3, 4, 0}) {
            click(main, tabs[t]);
            assertEquals(t, ((XViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
            for (int i = 0; i < 5; i++) {
                ImageView icon = main.findViewById(icons[i]);
                // Only the selected tab shows its on icon; the check compares the resource id each
                // drawable was created from.
                assertEquals(i == t ? on[i] : off[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
                // Colours are ARGB: the selected label is 0xFFDD1A1A and every other label
                // 0xFF929292.
                assertEquals(i == t ? 0xFFDD1A1A : 0xFF929292, ((TextView) main.findViewById(labels[i])).getCurrentTextColor());
            }
            Intent login = started(main);
            // Logged out, tabs 3 and 4 (ll_main_xiaoxi and ll_main_wd) also start the login
            // screen; the other tabs start nothing.
            if (t == 3 || t == 4) {
                assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            } else {
                assertNull(login);
            }
        }
    }
}
