/*
 * Robolectric tests drive the buyer's bid screens against StandInServer, clicking rows and buttons
 * and then checking both the screen each click starts and the records left in the server's store.
 * The static helpers work in layers: find and balance read the store, bids builds the bids screen
 * with a tab index, list and row wait through Ui.until until a tab's fragment has a view and a row
 * with the given title, and started checks the next launched intent. Each test logs in first,
 * because the screens load data for the logged-in member. FundAccountTest imports balance, find,
 * rows and text from here.
 */
package com.elnovik.gpxzwz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.StandInServer;
import com.elnovik.gpxzwz.Ui;
import com.elnovik.gpxzwz.pulltorefresh.PullToRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The buyer's jobs: my bids by tab, paying for goods and pick-up. */
@RunWith(RobolectricTestRunner.class)
public class BuyerJobsTest {

    @Before
    public void startServer() {
        // Runs before every test, so the server is answering before any screen is built.
        StandInServer.start();
    }

    /** The last record of the collection whose field has the value. */
    static Map<?, ?> find(String collection, String field, String value) {
        // Every record is scanned and found is overwritten on each match, so with duplicates the
        // last one wins; with no match null is returned and callers such as balance then throw a
        // NullPointerException.
        Map<?, ?> found = null;
        // The cast assumes the collection is stored as a List of Maps; an unknown collection name
        // makes the loop throw.
        for (Object o : (List<?>) StandInServer.store().get(collection)) {
            // Calling equals on the given value means records lacking the field simply fail to
            // match, but value itself must not be null.
            if (value.equals(((Map<?, ?>) o).get(field))) {
                found = (Map<?, ?>) o;
            }
        }
        return found;
    }

    static BigDecimal balance(String fbaId) {
        // Balances are stored as strings and parsed with their scale, which matters for
        // assertEquals: new BigDecimal("1000.00") equals only another 1000.00, not new
        // BigDecimal("1000").
        return new BigDecimal((String) find("accounts", "fbaId", fbaId).get("fbaBalance"));
    }

    static String text(View view, int id) {
        // An id missing under the view gives a NullPointerException, and a view that is not a
        // TextView gives a ClassCastException.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        // Searching the decor view finds ids anywhere in the activity's window.
        return text(activity.getWindow().getDecorView(), id);
    }

    static void started(Class<?> type, String extra, String value) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so successive calls
        // check launches in order; with nothing launched it returns null and the next line throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getStringExtra(extra));
    }

    static ActivityController<MyJingjia1Activity> bids(int item) {
        // setup runs the activity through create, start, resume and visible, so the screen is live
        // when the controller is returned; the tab index travels as the int extra "item".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyJingjia1Activity.class).putExtra("item", item);
        return Robolectric.buildActivity(MyJingjia1Activity.class, intent).setup();
    }

    static ListView list(MyJingjia1Activity bids, int tab) {
        // The tab is selected first so its fragment gets created, and the wait then blocks until
        // that fragment has inflated its view, since getView is null before that.
        bids.viewPager.setCurrentItem(tab);
        Ui.until(() -> bids.adapter.getItem(tab).getView() != null);
        return (ListView) bids.adapter.getItem(tab).getView().findViewById(R.id.listView);
    }

    /** The text of the view id in each row of the list. */
    static List<String> rows(ListView list, int id) {
        List<String> rows = new ArrayList<>();
        // Rows are built with getView and no convertView, so each row is a fresh detached view and
        // the text comes from the adapter's data, not from what is drawn on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(text(list.getAdapter().getView(i, null, list), id));
        }
        return rows;
    }

    static List<String> titles(MyJingjia1Activity bids, int tab) {
        return rows(list(bids, tab), R.id.titleTV);
    }

    /** The tab's row of the session, once listed. */
    static View row(MyJingjia1Activity bids, int tab, String tsName) {
        // Loading is asynchronous, so titles is re-read on every poll until the session appears;
        // the index then comes from a second titles call, so a title listed twice yields its first
        // row.
        Ui.until(() -> titles(bids, tab).contains(tsName));
        ListView list = list(bids, tab);
        // The returned row is detached from the list, yet the tests below rely on clicks on it
        // reaching the adapter's listeners.
        return list.getAdapter().getView(titles(bids, tab).indexOf(tsName), null, list);
    }

    @Test
    public void myBidsOpenOnTheTabAskedForAndEachTabLeadsOn() {
        Ui.login("13800000003", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 3 of the navigate bar is the member centre, whose ll_2 entry is waited for because
        // that fragment builds its view after the activity is set up.
        MainActivity.mNavigateTabBar.setCurrentSelectedTab(3);
        Ui.until(() -> main.findViewById(R.id.ll_2) != null);
        Ui.click(main, R.id.ll_2);
        MyJingjia1Activity bids = Ui.next(main, MyJingjia1Activity.class);
        // Entering through the member centre opens the bids screen on tab 2.
        assertEquals(2, bids.viewPager.getCurrentItem());

        // In a tab 2 row, txtZhiFuHuoKuan opens ChujiajiluActivity and resultBtn opens
        // AuctionActivity; both carry session 703, but under different extra keys.
        View bidding = row(bids, 2, "数控车床配件");
        bidding.findViewById(R.id.txtZhiFuHuoKuan).performClick();
        started(ChujiajiluActivity.class, "id", "703");
        bidding.findViewById(R.id.resultBtn).performClick();
        started(AuctionActivity.class, "tsId", "703");

        View signedUp = row(bids, 0, "螺纹钢短料");
        // 螺纹钢余料 belongs to tab 1, as the check further down shows, not tab 0.
        assertFalse(titles(bids, 0).contains("螺纹钢余料"));
        signedUp.findViewById(R.id.txtBaoZhengJin).performClick();
        started(QueRenJingJiaActivity.class, "tsId", "708");
        // txtKaiHuo opens a popup rather than an activity, so the latest popup window is read and
        // then dismissed so it does not sit over later steps.
        signedUp.findViewById(R.id.txtKaiHuo).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(text(popup.getContentView(), R.id.txtTiaoKuan).contains("客服热线"));
        popup.dismiss();

        // Rows in tab 1 hide their whole button bar.
        assertEquals(View.GONE, row(bids, 1, "螺纹钢余料").findViewById(R.id.linearLayoutBtn).getVisibility());
        row(bids, 5, "异步电机两台").findViewById(R.id.resultBtn).performClick();
        started(ChengjiaoResultActivity.class, "tsId", "706");
        // Waiting for 电机配件 first makes sure tab 6 has loaded; without it the absence check below
        // could pass against a still-empty list.
        row(bids, 6, "电机配件");
        assertFalse(titles(bids, 6).contains("异步电机两台"));
    }

    @Test
    public void payingForGoodsTakesTheBalanceAndMovesTheSessionToPickUp() {
        Ui.login("13800000003", "123456");
        // The controller is kept so the screen can be paused and resumed after paying, which makes
        // it reload its tabs.
        ActivityController<MyJingjia1Activity> controller = bids(3);
        MyJingjia1Activity bids = controller.get();
        // Read before paying so the deduction is checked as a difference: a balance B must become
        // B minus 4200.
        BigDecimal before = balance("3003");
        row(bids, 3, "异步电机五台").findViewById(R.id.txtZhiFuHuoKuan).performClick();
        ZhiFuHuoKuanActivity pay = Ui.next(bids, ZhiFuHuoKuanActivity.class);
        // The pay screen fills in after a server reply, so the session name is waited for before
        // the other fields are read.
        Ui.until(() -> "异步电机五台".equals(text(pay, R.id.txtChangCiName)));
        assertEquals("恒达机械有限公司", text(pay, R.id.txtMaiJiaName));
        assertEquals("¥400", text(pay, R.id.txtBaoZhengJinMoney));
        assertEquals("¥4200", text(pay, R.id.txtYinFuMoney));
        ListView products = pay.findViewById(R.id.listViewJingJiaChangCi);
        assertEquals("报废异步电机", text(products.getAdapter().getView(0, null, products), R.id.txtChangCiName));

        Ui.click(pay, R.id.txtQuRenFuKuan);
        // Confirming opens a separate bottom-sheet activity where the SMS code is entered.
        ZhiFuHuoKuanBottomActivity sheet = Ui.next(pay, ZhiFuHuoKuanBottomActivity.class);
        Ui.click(sheet, R.id.txtSendYanZhengMa);
        Ui.toast("发送成功");
        // StandInServer.code gives the code last sent to that phone for the given kind; the
        // pick-up popup below uses the same kind "6", withdrawal in FundAccountTest uses "5".
        Ui.type(sheet, R.id.editYanZhengMa, StandInServer.code("13800000003", "6"));
        Ui.click(sheet, R.id.txtQuRenFuKuan);
        Ui.toast("支付成功");
        // isFinishing shows the sheet closed itself once payment succeeded.
        assertTrue(sheet.isFinishing());
        // subtract keeps the larger scale, so this equality also requires the stored balance to
        // keep as many decimals as before.
        assertEquals(before.subtract(new BigDecimal("4200")), balance("3003"));
        // The server marks compact 1201 paid and writes a transaction record for session 704 with
        // a signed, two-decimal amount.
        assertEquals("1", find("compacts", "cpId", "1201").get("hasMoney"));
        Map<?, ?> record = find("records", "tsId", "704");
        assertEquals("买家支付尾款", record.get("trType"));
        assertEquals("-4200.00", record.get("trMoney"));

        // After resume the session must leave tab 3 and show up in tab 4, the pick-up tab.
        controller.pause().resume();
        Ui.until(() -> !titles(bids, 3).contains("异步电机五台"));
        row(bids, 4, "异步电机五台");
    }

    @Test
    public void pickUpWithTheSmsCodeConcludesTheSessionAndLoadingMoreRepeatsNoRow() {
        Ui.login("13800000003", "123456");
        MyJingjia1Activity bids = bids(4).get();
        View row = row(bids, 4, "异步电机三台");
        ListView list = list(bids, 4);
        // The count is taken before load-more so the test can show that no row was repeated.
        int count = list.getAdapter().getCount();
        // The list's parent is the pull-to-refresh layout, whose child 2 is the load-more bar read
        // by the wait below.
        PullToRefreshLayout layout = (PullToRefreshLayout) list.getParent();
        // One second of main-looper time passes before dragging, so delayed work queued by the
        // first load has already run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long now = SystemClock.uptimeMillis();
        // Three events at x 100 move from y 400 to y 0, an upward drag of 400 pixels taken as a
        // pull-up for more; all share one timestamp.
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 0, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 0, 0));
        Ui.until(() -> "加载成功".equals(((TextView) layout.getChildAt(2)).getText().toString()));
        // An unchanged count after 加载成功 shows the extra page added nothing, in particular no copy
        // of the rows already listed.
        assertEquals(count, list.getAdapter().getCount());

        row.findViewById(R.id.resultBtn).performClick();
        started(ChengjiaoResultActivity.class, "tsId", "705");
        BigDecimal seller = balance("3002");
        // On the pick-up tab txtZhiFuHuoKuan opens a popup, not the pay screen; it shows the
        // member's phone with the middle digits masked.
        row.findViewById(R.id.txtZhiFuHuoKuan).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("138****0003", text(popup, R.id.txtPhone));
        popup.findViewById(R.id.txtSendYanZhengMa).performClick();
        Ui.toast("发送成功");
        ((TextView) popup.findViewById(R.id.editYanZhengMa)).setText(StandInServer.code("13800000003", "6"));
        // txtTiHuo submits the pick-up with the code typed above.
        popup.findViewById(R.id.txtTiHuo).performClick();
        Ui.until(() -> !titles(bids, 4).contains("异步电机三台"));
        // Pick-up sets hasGoods on compact 1202, moves session 705's tsProcess to 5 and credits
        // 2800 to the seller account 3002.
        assertEquals("1", find("compacts", "cpId", "1202").get("hasGoods"));
        assertEquals("5", find("tradeSites", "tsId", "705").get("tsProcess"));
        assertEquals(seller.add(new BigDecimal("2800")), balance("3002"));
        // A fresh bids screen shows the concluded session on tab 5.
        row(bids(5).get(), 5, "异步电机三台");
    }

    @Test
    public void aWrongCodeOrAPaymentOverTheBalanceIsRefused() {
        Ui.login("13800000004", "123456");
        MyJingjia1Activity bids = bids(3).get();
        row(bids, 3, "电机底座").findViewById(R.id.txtZhiFuHuoKuan).performClick();
        ZhiFuHuoKuanActivity pay = Ui.next(bids, ZhiFuHuoKuanActivity.class);
        Ui.until(() -> "¥3000".equals(text(pay, R.id.txtYinFuMoney)));
        Ui.click(pay, R.id.txtQuRenFuKuan);
        ZhiFuHuoKuanBottomActivity sheet = Ui.next(pay, ZhiFuHuoKuanBottomActivity.class);
        // The sheet shows 1000.00 available against 3000 due, so even a correct code must be
        // refused.
        assertEquals("¥1000.00", text(sheet, R.id.txtKeYongYuEr));
        Ui.click(sheet, R.id.txtSendYanZhengMa);
        Ui.toast("发送成功");
        String code = StandInServer.code("13800000004", "6");
        // The wrong code can never equal the real one: 000000 is typed unless the real code is
        // 000000, in which case 111111 is typed.
        Ui.type(sheet, R.id.editYanZhengMa, code.equals("000000") ? "111111" : "000000");
        Ui.click(sheet, R.id.txtQuRenFuKuan);
        // The wrong code is refused first; only after the right code is typed does the request
        // reach the balance check.
        Ui.toast("验证码输入错误");
        Ui.type(sheet, R.id.editYanZhengMa, code);
        Ui.click(sheet, R.id.txtQuRenFuKuan);
        Ui.toast("可用余额不足");
        // After both refusals the sheet stays open, the balance is unchanged at scale 2, and
        // compact 1204 is still unpaid.
        assertFalse(sheet.isFinishing());
        assertEquals(new BigDecimal("1000.00"), balance("3004"));
        assertEquals("0", find("compacts", "cpId", "1204").get("hasMoney"));
    }

    @Test
    public void thePaySheetsHintShowsTheSubAccountToPayInto() {
        Ui.login("13800000004", "123456");
        MyJingjia1Activity bids = bids(3).get();
        row(bids, 3, "电机底座").findViewById(R.id.txtZhiFuHuoKuan).performClick();
        ZhiFuHuoKuanActivity pay = Ui.next(bids, ZhiFuHuoKuanActivity.class);
        Ui.until(() -> "¥3000".equals(text(pay, R.id.txtYinFuMoney)));
        Ui.click(pay, R.id.txtQuRenFuKuan);
        ZhiFuHuoKuanBottomActivity sheet = Ui.next(pay, ZhiFuHuoKuanBottomActivity.class);
        // imgTiShi opens a dialog, not a popup, so it is read through ShadowDialog's latest
        // dialog.
        Ui.click(sheet, R.id.imgTiShi);
        View hint = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The number matches the txtBianHao that FundAccountTest expects for the same member's
        // fund account.
        assertEquals("3110710000000004", text(hint, R.id.txtZiZhangHao));
    }

    /** The text of the pull-to-refresh layout's head (1) or load-more bar (2). */
    static String bar(View layout, int bar) {
        // Children are reached by index and cast to TextView, so this depends on the layout
        // keeping its head and bar at indexes 1 and 2.
        return ((TextView) ((android.view.ViewGroup) layout).getChildAt(bar)).getText().toString();
    }

    /** Each tab: the member pulls up for more and leaves the screen before the answer comes. */
    @Test
    public void anAnswerThatComesAfterLeavingMyBidsIsTakenAsItCame() {
        Ui.login("13800000003", "123456");
        // The same steps run for tabs 0 to 6, building a new screen each time.
        for (int tab = 0; tab < 7; tab++) {
            ActivityController<MyJingjia1Activity> controller = bids(tab);
            ListView list = list(controller.get(), tab);
            View layout = (View) list.getParent();
            // Every fragment that has a view must show a head text ending in 成功 before the pull,
            // so no first refresh is still running; fragments without a view are skipped.
            Ui.until(() -> {
                for (android.support.v4.app.Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
                    if (f.getView() != null && !bar(f.getView().findViewById(R.id.refresh_view), 1).endsWith("成功")) {
                        return false;
                    }
                }
                return true;
            });
            // Selecting the last item puts the list at its bottom, so the pull is taken as a
            // load-more.
            list.setSelection(list.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Toasts are cleared so the one checked at the end can only come from this load-more.
            org.robolectric.shadows.ShadowToast.reset();
            AuctionZoneTest.pullUp(layout);
            // The screen is destroyed before the reply comes, so the reply reaches a destroyed
            // activity.
            controller.pause().stop().destroy();
            Ui.until(() -> !"正在加载...".equals(bar(layout, 2)));
            // The reply is still applied to the layout it was asked for: the bar reads 加载成功 and
            // the no-more toast is shown.
            assertEquals("tab " + tab, "加载成功", bar(layout, 2));
            assertEquals("tab " + tab, "没有更多信息", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
    }

    /** Six sign-ups fill more than a page; a load-more refused while the login has expired is asked again after logging in. */
    @SuppressWarnings("unchecked")
    @Test
    public void aLoadMoreThatFailsAsksForTheSamePageNextTime() {
        Ui.login("13800000004", "123456");
        List<Object> deposits = (List<Object>) StandInServer.store().get("deposits");
        // The size is recorded so the finally block removes only the sign-ups added here, leaving
        // earlier deposits in place.
        int before = deposits.size();
        try {
            String[][] notices = {{"601", "数控车床竞价公告"}, {"611", "挖掘机竞价公告"}, {"612", "装载机竞价公告"},
                    {"613", "发电机组竞价公告"}, {"614", "破碎机竞价公告"}, {"604", "铜材拼盘竞价公告"}};
            for (String[] notice : notices) {
                AuctionDetailActivity detail = AuctionZoneTest.detail(notice[0], notice[1]);
                // Cleared before each join so the toast checked next belongs to this join.
                org.robolectric.shadows.ShadowToast.reset();
                Ui.click(detail, R.id.joinBtn);
                Ui.toast("报名成功");
            }
            MyJingjia1Activity bids = bids(0).get();
            // The first page shows five rows, so the sixth sign-up can only arrive through
            // load-more.
            Ui.until(() -> titles(bids, 0).size() == 5);
            ListView list = list(bids, 0);
            View layout = (View) list.getParent();
            // Selecting the fifth row puts the list at its end for the pull-up.
            list.setSelection(4);
            ((Map<?, ?>) StandInServer.store().get("tokens")).remove(com.elnovik.gpxzwz.common.MyInfo.token);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            AuctionZoneTest.pullUp(layout);
            Ui.until(() -> "加载失败".equals(bar(layout, 2)));
            // Logging in again gives a working token; the next pull must ask for the same second
            // page, so the list grows to exactly six rows, none skipped or repeated.
            Ui.login("13800000004", "123456");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            AuctionZoneTest.pullUp(layout);
            Ui.until(() -> !"正在加载...".equals(bar(layout, 2)));
            assertEquals(6, list.getAdapter().getCount());
            assertEquals("二手挖掘机一台", titles(bids, 0).get(5));
        } finally {
            // subList().clear() removes the appended deposits even when an assertion above has
            // failed.
            deposits.subList(before, deposits.size()).clear();
        }
    }

    @Test
    public void myBidsReportARefreshAndALoadingMoreWhoseReplyLacksTheListAsFailed() {
        Ui.login("13800000003", "123456");
        // This is MyJingjiaActivity, not MyJingjia1Activity; its reply lacks the list, so both the
        // refresh and the load-more must end as failed.
        MyJingjiaActivity bids = Robolectric.buildActivity(MyJingjiaActivity.class).setup().get();
        PullToRefreshLayout layout = bids.findViewById(R.id.refresh_view);
        TextView head = (TextView) layout.getChildAt(1);
        TextView foot = (TextView) layout.getChildAt(2);
        // Head and bar texts start with 正在 while working, so the wait ends at whichever result
        // text replaces them.
        Ui.until(() -> !head.getText().toString().startsWith("正在"));
        assertEquals("刷新失败", head.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AuctionZoneTest.pullUp(layout);
        Ui.until(() -> !foot.getText().toString().startsWith("正在"));
        assertEquals("加载失败", foot.getText().toString());
    }
}
