/*
 * Drives the coin, recharge, wallet, withdrawal and membership screens end to end under
 * Robolectric, against the backend object from JobTest. Balances are set directly on backend.user
 * and read back after each flow. Most tests reach their screen by real clicks from the launcher or
 * a tab. Before backend.heal lets a server call through, they set backend.fail on that path with
 * an HTML body and with a null body, then check through toldFailure or settle that the screen
 * copes. Payment orders end in a cancelled-payment toast, so the tests check which balances change
 * and which stay put.
 */
package com.example.lessonbike;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.lessonbike.Fragment.MemberFragment;
import com.example.lessonbike.Fragment.MyFragment;
import com.example.lessonbike.ZKActyivity.MemberManagementActivity;
import com.example.lessonbike.ZKActyivity.MushroomCoinBillActivity;
import com.example.lessonbike.ZKActyivity.MyBillActivity;
import com.example.lessonbike.ZKActyivity.MyMushroomCoinActivity;
import com.example.lessonbike.ZKActyivity.MyWalletActivity;
import com.example.lessonbike.ZKActyivity.MyWithdrawalActivity;
import com.example.lessonbike.ZKActyivity.RechargeActivity;
import com.example.lessonbike.ZKActyivity.RechargeWebActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 13: coins, recharge, wallet, withdrawal and membership, from the launcher. */
public class CoinsWalletTest extends JobTest {

    /** The 我的 tab, once it shows the logged-in user. */
    private static View myTab(Activity[] main, String id) throws Exception {
        // main is an out parameter: the launched activity goes into main[0] so callers can open
        // screens from it, while the tab view is what gets returned.
        main[0] = StartTest.launch();
        View my = tab(main[0], R.id.ll_main_wd, MyFragment.class);
        // Waiting for the nickname ensures the tab has loaded the profile of user id before any of
        // its rows are clicked.
        waitFor(() -> texts(my).contains(backend.user(id).nickName));
        return my;
    }

    private static Activity open(Activity from, View v) {
        // performClick returns true only when a click listener is set, so this also asserts that
        // the view is wired.
        assertTrue(v.performClick());
        return follow(from);
    }

    @Test
    public void coinBalanceAndRechargeThatStaysUnpaid() throws Exception {
        // A city name unique to each run keeps the practice list down to the single project
        // published below, which is why exactly one row is awaited.
        String city = "蘑菇市" + System.nanoTime();
        String[] other = person();
        call("cmg/project/publish", other[1], "userId", other[0], "typeId", "1", "name", "山区支教", "coinNum", "5", "city", city);
        String[] me = login();
        // Three coins are fewer than the project's coinNum of 5. After the sign-up form is
        // confirmed, the test expects a dialog whose OK button opens the coin page showing 3小蘑菇.
        backend.user(me[0]).coins = 3;
        prefs("cityInfo").edit().putString("city", city).commit();
        Activity[] main = {StartTest.launch()};
        View members = tab(main[0], R.id.ll_main_huiyuan, MemberFragment.class);
        Activity practice = open(main[0], members.findViewById(R.id.ll_shijian));
        RecyclerView rows = practice.findViewById(R.id.rv_qiandao);
        waitFor(() -> rows.getChildCount() == 1);
        Activity details = open(practice, rows.getChildAt(0));
        waitFor(() -> text(details, R.id.bt_lijifabu).startsWith("立即报名"));
        Activity signUp = open(details, details.findViewById(R.id.bt_lijifabu));
        type(signUp, R.id.et_phone, "13600001234");
        confirm(signUp);
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        Activity coins = open(signUp, ShadowDialog.getLatestDialog().findViewById(R.id.rl_dialog_queding));
        assertTrue(coins instanceof MyMushroomCoinActivity);
        waitFor(() -> text(coins, R.id.tv_mogubi_yue).equals("3小蘑菇"));
        // With the HTML body the screen only has to survive, so there is settle and no assertion;
        // the null-body case that follows must also report a failure.
        backend.fail("cmg/user/getUserDetail", "<html>502</html>");
        start(MyMushroomCoinActivity.class);
        settle();
        backend.fail("cmg/user/getUserDetail", null);
        toldFailure(start(MyMushroomCoinActivity.class).getWindow().getDecorView());
        backend.heal();
        Activity recharge = open(coins, coins.findViewById(R.id.bt_mogubi_chongzhi));
        assertTrue(recharge instanceof RechargeActivity);
        // Submitting with an empty amount must stop with a prompt before any order is requested.
        click(recharge, R.id.bt_recharge_cz);
        assertEquals("请输入充值金额", toast());
        type(recharge, R.id.et_recharge_je, "50");
        backend.fail("cmg/alipay/createOrder", "<html>502</html>");
        click(recharge, R.id.bt_recharge_cz);
        settle();
        backend.fail("cmg/alipay/createOrder", null);
        click(recharge, R.id.bt_recharge_cz);
        toldFailure(recharge.getWindow().getDecorView());
        backend.heal();
        // Once the order call is healed, the flow ends in the cancel-payment toast; the page stays
        // open and the balance is still 3, since no payment completed.
        click(recharge, R.id.bt_recharge_cz);
        waitFor(() -> "取消支付".equals(toast()));
        assertFalse(recharge.isFinishing());
        assertEquals(3, backend.user(me[0]).coins);
    }

    @Test
    public void coinBillShowsPagedRecordsRedForIncome() throws Exception {
        String[] me = login();
        // vipUntil one day ahead makes the user a member before the sign-in call. With 100 coins,
        // the ten requests then charge rewards of 1 to 10, 55 in all.
        backend.user(me[0]).vipUntil = System.currentTimeMillis() + 86400000L;
        backend.user(me[0]).coins = 100;
        call("cmg/vip/sign", me[1], "userId", me[0]);
        for (int i = 1; i <= 10; i++) {
            call("cmg/guide/alipayPublish", me[1], "userId", me[0], "title", "需求" + i, "content", "求指导",
                    "reward", String.valueOf(i), "date", "3", "guideTypeId", "1");
        }
        Activity[] main = new Activity[1];
        View my = myTab(main, me[0]);
        // Setting the bill path to fail before the page opens makes the very first load fail, and
        // the back button must still have a listener.
        backend.fail("cmg/money/bill", null);
        Activity bill = open(main[0], my.findViewById(R.id.rl_my_mogubi));
        assertTrue(bill instanceof MushroomCoinBillActivity);
        toldFailure(bill.getWindow().getDecorView());
        assertTrue(bill.findViewById(R.id.fanhui).hasOnClickListeners());
        ShadowToast.reset();
        backend.fail("cmg/money/bill", "<html>502</html>");
        pullDown(bill, bill.findViewById(R.id.page_RefreshLayout));
        toldFailure(bill.getWindow().getDecorView());
        backend.heal();
        RecyclerView list = bill.findViewById(R.id.recycle_zhangdan);
        pullDown(bill, bill.findViewById(R.id.page_RefreshLayout));
        // The first page has ten rows, newest first. The 10-coin request tops it as -￥10 in black,
        // while the sign-in, the oldest record, only arrives with the next page as row 11, shown
        // as +￥1 in red #DE171D.
        waitFor(() -> list.getChildCount() == 10);
        assertTrue(texts(list.getChildAt(0)).startsWith("发布需求《需求10》\n"));
        TextView minus = list.getChildAt(0).findViewById(R.id.item_tv_myzhangdan_jinbi);
        assertEquals("-￥10", minus.getText().toString());
        assertEquals(Color.BLACK, minus.getCurrentTextColor());
        ShadowToast.reset();
        backend.fail("cmg/money/bill", null);
        // A failed load-more must be reported; the retry after heal then appends exactly one row.
        loadMore(bill, list);
        toldFailure(bill.getWindow().getDecorView());
        backend.heal();
        loadMore(bill, list);
        waitFor(() -> list.getChildCount() == 11);
        TextView plus = list.getChildAt(10).findViewById(R.id.item_tv_myzhangdan_jinbi);
        assertEquals("+￥1", plus.getText().toString());
        assertEquals(Color.parseColor("#DE171D"), plus.getCurrentTextColor());
        assertTrue(texts(list.getChildAt(10)).startsWith("每日签到\n"));
    }

    @Test
    public void rechargePageAddressComesFromTheServerSetting() throws Exception {
        String[] me = login();
        // The amount travels as the string extra shu. The expected address is built from the
        // backend base URL, the logged-in id and that amount.
        Activity web = start(RechargeWebActivity.class, new Intent(app(), RechargeWebActivity.class).putExtra("shu", "30"));
        String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(backend.url() + "cmg/alipay/order?userId=" + me[0] + "&money=30", url);
        // Fetching the same address directly checks that the server page echoes the amount, here
        // 30.
        String page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        assertTrue(page, page.contains("金额：￥30"));
    }

    @Test
    public void walletShowsTheMoneyAndThePagedBill() throws Exception {
        String[] me = login();
        // Eleven withdrawals of 1 to 11 take 66 from 500, so the wallet must read ￥434; each
        // withdrawal needs a fresh code fetched just before it.
        backend.user(me[0]).money = 500;
        for (int i = 1; i <= 11; i++) {
            call("cmg/money/getCode", me[1], "userId", me[0]);
            call("cmg/alipay/withdraw", me[1], "userId", me[0], "money", String.valueOf(i), "account", "zfb@qq.com",
                    "name", "张三", "code", backend.withdrawCode(me[0]));
        }
        Activity[] main = new Activity[1];
        View my = myTab(main, me[0]);
        // With an HTML reply the page only has to end its loading state, which is seen through
        // loading_rl; a null reply must produce a failure message.
        backend.fail("cmg/user/getUserDetail", "<html>502</html>");
        Activity garbled = open(main[0], my.findViewById(R.id.rl_my_qianbao));
        waitFor(() -> garbled.findViewById(R.id.loading_rl).getVisibility() != View.VISIBLE);
        backend.fail("cmg/user/getUserDetail", null);
        toldFailure(open(main[0], my.findViewById(R.id.rl_my_qianbao)).getWindow().getDecorView());
        backend.heal();
        Activity wallet = open(main[0], my.findViewById(R.id.rl_my_qianbao));
        assertTrue(wallet instanceof MyWalletActivity);
        waitFor(() -> text(wallet, R.id.tv_wallet_jinqian).equals("￥434"));
        ShadowToast.reset();
        backend.fail("cmg/money/moneyRecord", null);
        Activity bill = open(wallet, wallet.findViewById(R.id.rl_wallet_zhangdan));
        assertTrue(bill instanceof MyBillActivity);
        toldFailure(bill.getWindow().getDecorView());
        assertTrue(bill.findViewById(R.id.fanhui).hasOnClickListeners());
        ShadowToast.reset();
        backend.fail("cmg/money/moneyRecord", "<html>502</html>");
        pullDown(bill, bill.findViewById(R.id.page_RefreshLayout));
        toldFailure(bill.getWindow().getDecorView());
        backend.heal();
        RecyclerView list = bill.findViewById(R.id.recycle_zhangdan);
        pullDown(bill, bill.findViewById(R.id.page_RefreshLayout));
        // Records come ten per page, newest first, so the 11 withdrawal leads as -￥11. The 1
        // withdrawal is row 11: its text starts with the account, the name and the 0.01 fee and
        // ends with -￥1.
        waitFor(() -> list.getChildCount() == 10);
        assertTrue(texts(list.getChildAt(0)).contains("-￥11\n"));
        ShadowToast.reset();
        backend.fail("cmg/money/moneyRecord", null);
        loadMore(bill, list);
        toldFailure(bill.getWindow().getDecorView());
        backend.heal();
        loadMore(bill, list);
        waitFor(() -> list.getChildCount() == 11);
        assertTrue(texts(list.getChildAt(10)).startsWith("提现到支付宝zfb@qq.com（张三，手续费0.01元）\n"));
        assertTrue(texts(list.getChildAt(10)).endsWith("-￥1\n"));
    }

    @Test
    public void withdrawalChecksSendsACodeAndLowersTheBalance() throws Exception {
        String[] me = login();
        backend.user(me[0]).money = 100;
        Activity[] main = new Activity[1];
        View my = myTab(main, me[0]);
        Activity wallet = open(main[0], my.findViewById(R.id.rl_my_qianbao));
        // The fee rate is fetched as the withdrawal page opens, so its failures are checked on
        // open; after a null reply the back button must still finish the page.
        backend.fail("cmg/money/feeRate", "<html>502</html>");
        toldFailure(open(wallet, wallet.findViewById(R.id.bt_wallet_tixian)).getWindow().getDecorView());
        ShadowToast.reset();
        backend.fail("cmg/money/feeRate", null);
        Activity failed = open(wallet, wallet.findViewById(R.id.bt_wallet_tixian));
        toldFailure(failed.getWindow().getDecorView());
        click(failed, R.id.fanhui);
        assertTrue(failed.isFinishing());
        backend.heal();
        Activity w = open(wallet, wallet.findViewById(R.id.bt_wallet_tixian));
        assertTrue(w instanceof MyWithdrawalActivity);
        // 0.01 is the fee the backend reports, and the three preset buttons must read 20元, 50元 and
        // 100元.
        waitFor(() -> text(w, R.id.tv_tixian_shouxufei).equals("0.01"));
        assertEquals("20元 50元 100元", text(w, R.id.bt_tixian_20) + " " + text(w, R.id.bt_tixian_50) + " " + text(w, R.id.bt_tixian_100));
        // Asking for a code first checks the name and then the account, each with its own prompt.
        click(w, R.id.tv_tixian_huoquyanzhengma);
        assertEquals("请输入收款人姓名", toast());
        type(w, R.id.et_tixian_name, "李四");
        click(w, R.id.tv_tixian_huoquyanzhengma);
        assertEquals("请输入账号", toast());
        type(w, R.id.et_tixian_zfb, "lisi@qq.com");
        backend.fail("cmg/money/getCode", "<html>502</html>");
        click(w, R.id.tv_tixian_huoquyanzhengma);
        toldFailure(w.getWindow().getDecorView());
        ShadowToast.reset();
        backend.fail("cmg/money/getCode", null);
        click(w, R.id.tv_tixian_huoquyanzhengma);
        toldFailure(w.getWindow().getDecorView());
        backend.heal();
        click(w, R.id.tv_tixian_huoquyanzhengma);
        // The button turns into a countdown right after the click, before the sent toast appears,
        // so the label is checked first.
        assertTrue(text(w, R.id.tv_tixian_huoquyanzhengma).endsWith("秒后可重新发送"));
        waitFor(() -> "验证码已发送".equals(toast()));
        click(w, R.id.bt_tixian_sumbmit);
        assertEquals("请输入验证码", toast());
        // The 50 preset sets the amount. With the code from backend.withdrawCode, a healed submit
        // finishes the page and leaves 100 - 50 = 50.
        click(w, R.id.bt_tixian_50);
        type(w, R.id.et_tixian_yanzhengma, backend.withdrawCode(me[0]));
        backend.fail("cmg/alipay/withdraw", "<html>502</html>");
        click(w, R.id.bt_tixian_sumbmit);
        toldFailure(w.getWindow().getDecorView());
        ShadowToast.reset();
        backend.fail("cmg/alipay/withdraw", null);
        click(w, R.id.bt_tixian_sumbmit);
        toldFailure(w.getWindow().getDecorView());
        assertFalse(w.isFinishing());
        backend.heal();
        click(w, R.id.bt_tixian_sumbmit);
        waitFor(w::isFinishing);
        assertEquals("提现申请已提交", toast());
        assertEquals(50, backend.user(me[0]).money);
        // The newest money record must be this withdrawal: num 50 with status -1.
        JSONObject record = call("cmg/money/moneyRecord", me[1], "userId", me[0]).getJSONArray("list").getJSONObject(0);
        assertEquals(50, record.getInt("num"));
        assertEquals(-1, record.getInt("status"));
    }

    @Test
    public void membershipShowsItsStateAndOrderingStaysUnpaid() throws Exception {
        String[] me = login();
        Activity[] main = new Activity[1];
        View my = myTab(main, me[0]);
        // Membership is reached through the settings row. getInfo failures are checked as the page
        // opens, and the back icon must close the page after a null reply.
        Activity setUp = open(main[0], my.findViewById(R.id.rl_my_setup));
        backend.fail("cmg/vip/getInfo", "<html>502</html>");
        toldFailure(open(setUp, setUp.findViewById(R.id.rl_setup_member)).getWindow().getDecorView());
        ShadowToast.reset();
        backend.fail("cmg/vip/getInfo", null);
        Activity failed = open(setUp, setUp.findViewById(R.id.rl_setup_member));
        toldFailure(failed.getWindow().getDecorView());
        click(failed, R.id.iv_userdata_fanhui);
        assertTrue(failed.isFinishing());
        backend.heal();
        Activity member = open(setUp, setUp.findViewById(R.id.rl_setup_member));
        assertTrue(member instanceof MemberManagementActivity);
        waitFor(() -> text(member, R.id.tv_member_tishi).equals("您还不是会员"));
        ShadowToast.reset();
        backend.fail("cmg/alipay/createVipOrder", "<html>502</html>");
        click(member, R.id.bt_member_banli);
        toldFailure(member.getWindow().getDecorView());
        ShadowToast.reset();
        backend.fail("cmg/alipay/createVipOrder", null);
        click(member, R.id.bt_member_banli);
        toldFailure(member.getWindow().getDecorView());
        backend.heal();
        // Ordering ends in a cancelled payment, so the user is still not a member afterwards.
        click(member, R.id.bt_member_banli);
        waitFor(() -> "取消支付".equals(toast()));
        assertFalse(backend.user(me[0]).isVip());
        // The expected text means that 9 days 23 hours 59 minutes left must read as 10 days.
        backend.user(me[0]).vipUntil = System.currentTimeMillis() + 10 * 86400000L - 60000;
        Activity again = open(setUp, setUp.findViewById(R.id.rl_setup_member));
        waitFor(() -> text(again, R.id.tv_member_tishi).equals("您的会员还有10天到期"));
    }
}
