/*
 * Tests the notice lists on the auction tab and on the GonggaoActivity tabs, covering paging,
 * filters and failed loads, plus the auction detail screen and its countdown. Shared helpers find
 * fragments and views, read ListView rows through the adapter and drive the pull-to-refresh
 * layout. That layout's head bar and load-more bar report success or failure as text, which the
 * tests wait for. Failure cases edit StandInServer store rows, mostly by removing one field, and
 * put them back in finally.
 */
package com.elnovik.gpxzwz.activity;

import static com.elnovik.gpxzwz.activity.HomeJobsTest.drag;
import static com.elnovik.gpxzwz.activity.HomeJobsTest.row;
import static com.elnovik.gpxzwz.activity.HomeJobsTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.StandInServer;
import com.elnovik.gpxzwz.Ui;
import com.elnovik.gpxzwz.base.BaseContents;
import com.elnovik.gpxzwz.common.MyInfo;
import com.elnovik.gpxzwz.fragment.ChengjiaoAnliFragment;
import com.elnovik.gpxzwz.fragment.JiaoyiYugaoFragment;
import com.elnovik.gpxzwz.fragment.JingJiaZhuanChangFragment;
import com.elnovik.gpxzwz.fragment.JingjiaGonggaoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** The auction notices with their filter, the previews, the deal cases and the auction detail. */
@RunWith(RobolectricTestRunner.class)
public class AuctionZoneTest {

    @Before
    public void startServer() {
        StandInServer.start();
        MyInfo.isLogin = false;
    }

    static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // leiBieList is static. Three entries mean the categories have loaded before any tab or
        // filter is used.
        Ui.until(() -> MainActivity.leiBieList.size() == 3);
        return main;
    }

    /** The next started screen, shown (laid out) as Android shows it. */
    static <T extends Activity> T shown(Class<T> type) {
        // Robolectric records started intents instead of opening them. This asserts the target
        // class, then builds that activity from the same intent so its extras arrive.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    static View fragmentView(FragmentActivity activity, Class<? extends Fragment> type) {
        // Returns the view of the first attached fragment of the given type, and fails the test if
        // there is none.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Waits until the pull-to-refresh bar (1 the head, 2 the load-more bar) reports success. */
    static void loaded(View root, int bar, String done) {
        // Child 1 of the refresh layout is the head bar and child 2 is the load-more bar, as the
        // callers pass them.
        ViewGroup ptrl = root.findViewById(R.id.refresh_view);
        Ui.until(() -> done.equals(((TextView) ptrl.getChildAt(bar)).getText().toString()));
    }

    static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        // Each row is built fresh through the adapter with no view to reuse, so rows that are off
        // screen are read too. A missing adapter yields an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    static PopupWindow filter(View root) {
        // Opening the filter shows a PopupWindow, which Robolectric reports as the latest one.
        root.findViewById(R.id.txtShaiXuan).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Clears the filter, then checks the box and applies it; the rows' titles. */
    static List<String> filtered(View root, int box) {
        // Clearing first makes each call test one criterion alone instead of adding it to earlier
        // choices. The clear itself refreshes the list, so that refresh is awaited before the
        // popup is reopened.
        filter(root).getContentView().findViewById(R.id.txtClean).performClick();
        loaded(root, 1, "刷新成功");
        PopupWindow popup = filter(root);
        popup.getContentView().findViewById(box).performClick();
        // The start-time box opens a date dialog, and confirming it with its preset date sets the
        // time criterion.
        if (box == R.id.txtStartTime) {
            find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        }
        popup.getContentView().findViewById(R.id.txtQueDing).performClick();
        loaded(root, 1, "刷新成功");
        return texts(root.findViewById(R.id.listView), R.id.titleTV);
    }

    static View find(View view, String text) {
        // Depth-first search that returns the first TextView whose text equals the given text, or
        // null.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void pullUp(View view) {
        // Touches down at y=300, moves to y=100 and lifts, 50 ms apart: a 200-pixel upward drag,
        // which the callers use to load the next page.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /** MainActivity's 竞价专区 tab, its first page loaded. */
    static View auctionTab(MainActivity main) {
        // The tab bar is a static field. Idling the looper lets the tab's fragment attach before
        // its view is looked up.
        MainActivity.mNavigateTabBar.setCurrentSelectedTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        View root = fragmentView(main, JingjiaGonggaoFragment.class);
        loaded(root, 1, "刷新成功");
        return root;
    }

    @Test
    public void theAuctionTabListsTheNoticesPageByPageAndARowOpensItsDetail() {
        MainActivity main = main();
        View root = auctionTab(main);
        ListView list = root.findViewById(R.id.listView);
        // The first page holds five notices.
        assertEquals(5, list.getAdapter().getCount());

        // Scrolls to the last row before dragging up, so the drag reaches the load-more bar.
        list.setSelection(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        pullUp(root.findViewById(R.id.refresh_view));
        loaded(root, 2, "加载成功");
        List<String> titles = texts(list, R.id.titleTV);
        // After the second page loads, the list holds both running and upcoming notices but no
        // deal notices.
        assertTrue(titles.size() > 5);
        assertTrue(titles.contains("数控车床竞价公告"));
        assertTrue(titles.contains("螺纹钢拼盘竞价公告"));
        assertFalse(titles.contains("电机设备成交公告"));

        int row = titles.indexOf("异步电机竞价公告");
        assertEquals("数量：4台", texts(list, R.id.numTV).get(row));
        // Clicking a row opens the detail of that notice, whose title and trade number then load.
        list.performItemClick(null, row, row);
        AuctionDetailActivity detail = Ui.next(main, AuctionDetailActivity.class);
        Ui.until(() -> "异步电机竞价公告".equals(text(detail, R.id.titleTV)));
        assertEquals("场次编号： TS20250702001", text(detail, R.id.changciIdTV));
    }

    @Test
    public void eachFilterNarrowsTheNotices() {
        View root = auctionTab(main());

        // Each pair of asserts names one notice the criterion must keep and one it must drop.
        List<String> going = filtered(root, R.id.rbJinXing);
        assertTrue(going.contains("数控车床竞价公告"));
        assertFalse(going.contains("螺纹钢拼盘竞价公告"));

        List<String> upcoming = filtered(root, R.id.rbKiaShi);
        assertTrue(upcoming.contains("螺纹钢拼盘竞价公告"));
        assertFalse(upcoming.contains("数控车床竞价公告"));

        List<String> metals = filtered(root, R.id.rbTypeOne);
        assertTrue(metals.contains("钢板总价竞价公告"));
        assertFalse(metals.contains("数控车床竞价公告"));

        List<String> combined = filtered(root, R.id.rbTypePinPan);
        assertTrue(combined.contains("螺纹钢拼盘竞价公告"));
        assertFalse(combined.contains("钢板总价竞价公告"));

        List<String> startingFromNow = filtered(root, R.id.txtStartTime);
        assertTrue(startingFromNow.contains("机床配件竞价公告"));
        assertFalse(startingFromNow.contains("异步电机竞价公告"));
    }

    @Test
    public void thePreviewsListOpensAPreviewWhoseJoiningAsksForLoginThenGivesTheHotline() {
        MainActivity main = main();
        // The previews entry opens GonggaoActivity, which holds the auction notices fragment as
        // well as the previews fragment.
        main.findViewById(R.id.jiaoyiyugaoLL).performClick();
        GonggaoActivity notices = shown(GonggaoActivity.class);
        View first = fragmentView(notices, JingjiaGonggaoFragment.class);
        loaded(first, 1, "刷新成功");
        assertTrue(texts(first.findViewById(R.id.listView), R.id.titleTV).contains("数控车床竞价公告"));
        View root = fragmentView(notices, JiaoyiYugaoFragment.class);
        loaded(root, 1, "刷新成功");
        ListView list = root.findViewById(R.id.listView);
        List<String> titles = texts(list, R.id.titleTV);
        assertEquals("闲置机床交易预告", titles.get(0));
        assertTrue(titles.contains("七月废旧钢材交易预告"));

        list.performItemClick(null, 0, 0);
        JiaoyiYugaoDetailActivity detail = Ui.next(notices, JiaoyiYugaoDetailActivity.class);
        Ui.until(() -> "闲置机床交易预告".equals(text(detail, R.id.titleTV)));
        assertEquals("辽宁沈阳恒达仓库", text(detail, R.id.kanhuoDidianTV));
        assertEquals("2025-07-10 至 2025-07-12", text(detail, R.id.kanhuoTimeTV));

        // Joining a preview while logged out sends the user to login. After login, the same button
        // shows a dialog containing the hotline.
        Ui.click(detail, R.id.joinBtn);
        Ui.next(detail, LoginActivity.class);
        Ui.login("13800000001", "123456");
        Ui.click(detail, R.id.joinBtn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("客服热线 000-0000000"));
    }

    @Test
    public void theDealCasesListConcludedDealsNarrowedByTheBuyerTypeAndOpenOne() {
        MainActivity main = main();
        // The deal cases tab lists only concluded deals. Its filter reuses the same box ids, and
        // here rbKiaShi narrows the deals by buyer type.
        main.findViewById(R.id.chengjiaoanliLL).performClick();
        GonggaoActivity notices = shown(GonggaoActivity.class);
        View root = fragmentView(notices, ChengjiaoAnliFragment.class);
        loaded(root, 1, "刷新成功");
        ListView list = root.findViewById(R.id.listView);
        List<String> titles = texts(list, R.id.titleTV);
        assertTrue(titles.contains("电机设备成交公告"));
        assertFalse(titles.contains("数控车床竞价公告"));
        assertEquals("¥1900", texts(list, R.id.priceTV).get(titles.indexOf("电机设备成交公告")));

        List<String> persons = filtered(root, R.id.rbKiaShi);
        assertTrue(persons.contains("异步电机三台成交公告"));
        assertFalse(persons.contains("电机设备成交公告"));
        int row = persons.indexOf("异步电机三台成交公告");
        assertEquals("场次编号：TS20250501003", texts(list, R.id.idTV).get(row));

        list.performItemClick(null, row, row);
        ChengjiaoAnliDetailActivity detail = Ui.next(notices, ChengjiaoAnliDetailActivity.class);
        Ui.until(() -> "成交价格： 2800元".equals(text(detail, R.id.txtTsEndPrice)));
        assertEquals("异步电机三台成交公告", text(detail, R.id.txtTnTitle));
    }

    static AuctionDetailActivity detail(String tnId, String title) {
        // Opens the detail directly with its notice id and title as extras, then waits until the
        // title view shows that title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuctionDetailActivity.class)
                .putExtra("tnId", tnId).putExtra("tnTitle", title);
        AuctionDetailActivity detail = Robolectric.buildActivity(AuctionDetailActivity.class, intent).setup().get();
        Ui.until(() -> title.equals(text(detail, R.id.titleTV)));
        return detail;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theDetailCountsDownToTheStartOrTheEndAndOpensTheDocuments() {
        AuctionDetailActivity upcoming = detail("604", "铜材拼盘竞价公告");
        assertEquals("即将开始", text(upcoming, R.id.stateTV));
        AuctionDetailActivity going = detail("607", "钢板总价竞价公告");
        assertEquals("正在进行", text(going, R.id.stateTV));
        // One simulated second lets each countdown tick before its text is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The upcoming session starts within two days (0 or 1 day left), and the running one ends
        // within the hour (0 days, 0 hours).
        assertTrue(text(upcoming, R.id.countdownTV), text(upcoming, R.id.countdownTV).matches("[01]天\\d+时\\d+分\\d+秒"));
        assertTrue(text(going, R.id.countdownTV), text(going, R.id.countdownTV).matches("0天0时\\d+分\\d+秒"));
        List<String> lot = texts(going.findViewById(R.id.pinpanInfoListView), R.id.textView);
        assertTrue(lot.contains("报盘方式： 总价报盘"));
        assertTrue(lot.contains("起拍价： 105000元"));
        assertTrue(texts(going.findViewById(R.id.productInfoListView), R.id.textView).contains("品名： 库存螺纹钢"));

        going.findViewById(R.id.fuwuxieyiView).performClick();
        WebView service = Ui.next(going, JingjiaFuwuXieyiActivity.class).findViewById(R.id.webFuWu);
        // Each document link opens its own screen, whose WebView loads BaseContents.detail with a
        // different numeric suffix.
        assertEquals(BaseContents.detail + "3", shadowOf(service).getLastLoadedUrl());
        going.findViewById(R.id.xiacimianzeshengmingView).performClick();
        WebView defects = Ui.next(going, XiacimianzeActivity.class).findViewById(R.id.webXiaCi);
        assertEquals(BaseContents.detail + "4", shadowOf(defects).getLastLoadedUrl());
        going.findViewById(R.id.paimaiguizeView).performClick();
        WebView rules = Ui.next(going, PaimaiguizeActivity.class).findViewById(R.id.webPaiMai);
        assertEquals(BaseContents.detail + "2", shadowOf(rules).getLastLoadedUrl());
        going.findViewById(R.id.jingjiagonggaoView).performClick();
        assertEquals("竞价公告", text(Ui.next(going, JingjiagonggaoActivity.class), R.id.txtTitle));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void joiningIsRefusedToNonTradingMembersTheSellerThoseAlreadyInAndEndedSessions() {
        AuctionDetailActivity detail = detail("601", "数控车床竞价公告");
        // The first press without login opens login. After that, each account in turn gets one
        // refusal toast: not a trading member, the seller, and already signed up.
        Ui.click(detail, R.id.joinBtn);
        Ui.next(detail, LoginActivity.class);
        Ui.login("13800000001", "123456");
        Ui.click(detail, R.id.joinBtn);
        Ui.toast("该用户不是交易会员");
        Ui.login("13800000002", "123456");
        Ui.click(detail, R.id.joinBtn);
        Ui.toast("当前用户是该场次的卖家");
        Ui.login("13800000003", "123456");
        Ui.click(detail, R.id.joinBtn);
        Ui.toast("当前用户已经报名参加该场次");

        AuctionDetailActivity later = detail("608", "变压器拼盘竞价公告");
        Map<String, Object> site = null;
        // Finds trade site 742. The loop has no break, so it keeps the last match.
        for (Object o : (List<Object>) StandInServer.store().get("tradeSites")) {
            site = "742".equals(((Map<String, Object>) o).get("tsId")) ? (Map<String, Object>) o : site;
        }
        // An end time in the past makes the session invalid for joining. The old value is put back
        // in finally.
        Object end = site.put("tsEndTime", "2025-01-01 00:00:00");
        try {
            Ui.click(later, R.id.joinBtn);
            Ui.toast("当前报名的场次是无效的场次");
        } finally {
            site.put("tsEndTime", end);
        }
    }

    @Test
    public void leavingTheDetailStopsItsCountdown() {
        // Notice 604 is upcoming and 607 is running, so both countdown modes are checked.
        for (String tnId : new String[] {"604", "607"}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuctionDetailActivity.class).putExtra("tnId", tnId);
            var controller = Robolectric.buildActivity(AuctionDetailActivity.class, intent).setup();
            AuctionDetailActivity detail = controller.get();
            Ui.until(() -> !text(detail, R.id.stateTV).isEmpty());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // After finish and the lifecycle down to destroy, three more simulated seconds must
            // not change the countdown.
            detail.finish();
            controller.pause().stop().destroy();
            String left = text(detail, R.id.countdownTV);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(left, text(detail, R.id.countdownTV));
        }
    }

    @Test
    public void theFiltersOfferTheCategoriesThereAreAndTheDealCasesTakePastTimesAndAFailedRefreshSaysSo() {
        List<Map<String, Object>> categories = stored("categories");
        // Removes this category before MainActivity starts, so only two load. The category goes
        // back at the same index right after loading.
        Map<String, Object> third = row("categories", "categoryName", "电气设备");
        int at = categories.indexOf(third);
        categories.remove(at);
        MainActivity main;
        try {
            main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
            Ui.until(() -> MainActivity.leiBieList.size() == 2);
        } finally {
            categories.add(at, third);
        }
        PopupWindow popup = filter(auctionTab(main));
        // With two categories, the second type box shows the second name and the third box is
        // hidden.
        assertEquals("机械设备", ((TextView) popup.getContentView().findViewById(R.id.rbTypeTwo)).getText().toString());
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.rbTypeThree).getVisibility());
        popup.dismiss();

        main.findViewById(R.id.chengjiaoanliLL).performClick();
        GonggaoActivity notices = shown(GonggaoActivity.class);
        View root = fragmentView(notices, ChengjiaoAnliFragment.class);
        loaded(root, 1, "刷新成功");
        ListView list = root.findViewById(R.id.listView);
        List<String> deals = texts(list, R.id.titleTV);
        View box = filter(root).getContentView();
        assertEquals(View.GONE, box.findViewById(R.id.rbTypeThree).getVisibility());
        box.findViewById(R.id.txtStartTime).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Sets the dialog's year picker, the first NumberPicker found, to its minimum. The label
        // must then start with 2017, and filtering from that date leaves the deal list unchanged.
        NumberPicker year = first(picker, NumberPicker.class);
        year.setValue(year.getMinValue());
        find(picker, "确定").performClick();
        assertTrue(((TextView) box.findViewById(R.id.txtStartTime)).getText().toString().startsWith("2017-"));
        box.findViewById(R.id.txtQueDing).performClick();
        loaded(root, 1, "刷新成功");
        assertEquals(deals, texts(list, R.id.titleTV));

        // Removing tnType from a listed deal must make the pull-down refresh fail.
        Map<String, Object> second = row("tradeNotices", "tnTitle", deals.get(1));
        Object type = second.remove("tnType");
        try {
            drag(root.findViewById(R.id.refresh_view), list, 300);
            loaded(root, 1, "刷新失败");
            // Equal counts mean the adapter did not change without the ListView being told; a
            // ListView throws on layout when that happens.
            assertEquals(list.getAdapter().getCount(), list.getCount());
        } finally {
            second.put("tnType", type);
        }
        // With the field back, a new refresh restores the same rows.
        drag(root.findViewById(R.id.refresh_view), list, 300);
        loaded(root, 1, "刷新成功");
        assertEquals(deals, texts(list, R.id.titleTV));
    }

    @Test
    public void anIncompleteNoticeFailsTheAuctionTabsRefreshOrLoadAndTheListStaysInStep() {
        View root = auctionTab(main());
        View layout = root.findViewById(R.id.refresh_view);
        ListView list = root.findViewById(R.id.listView);
        // A negative drag pulls up to load the next page, and two pages give ten notices.
        drag(layout, list, -300);
        loaded(root, 2, "加载成功");
        List<String> all = texts(list, R.id.titleTV);
        assertEquals(10, all.size());

        // A bad row on the first page fails the refresh, pulled down from the top after
        // setSelection(0).
        Map<String, Object> second = row("tradeNotices", "tnTitle", all.get(1));
        Object type = second.remove("tnType");
        try {
            list.setSelection(0);
            drag(layout, list, 300);
            loaded(root, 1, "刷新失败");
            assertEquals(list.getAdapter().getCount(), list.getCount());
        } finally {
            second.put("tnType", type);
        }
        drag(layout, list, 300);
        loaded(root, 1, "刷新成功");
        // A bad row at index 6, on the second page, fails the load, and the list keeps only the
        // first five rows.
        Map<String, Object> seventh = row("tradeNotices", "tnTitle", all.get(6));
        type = seventh.remove("tnType");
        try {
            drag(layout, list, -300);
            loaded(root, 2, "加载失败");
            assertEquals(all.subList(0, 5), texts(list, R.id.titleTV));
            assertEquals(5, list.getCount());
        } finally {
            seventh.put("tnType", type);
        }
        // Once the row is restored, loading fetches the second page again, and the list ends with
        // all ten rows in their original order.
        drag(layout, list, -300);
        loaded(root, 2, "加载成功");
        assertEquals(all, texts(list, R.id.titleTV));
    }

    @Test
    public void anIncompleteDealCaseFailsTheLoadAndTheNextLoadAsksForThatPageAgain() throws Exception {
        List<Map<String, Object>> notices = stored("tradeNotices");
        List<Map<String, Object>> planted = new ArrayList<>();
        // Plants six copies of an existing deal, each with a new id, title and creation time.
        for (int i = 0; i < 6; i++) {
            planted.add(HomeJobsTest.plant("tradeNotices", -1, row("tradeNotices", "tnTitle", "电机设备成交公告"),
                    "tnId", "69" + i, "tnTitle", "电机设备成交公告" + i, "tnCreTime", "2025-04-2" + (i + 1) + " 10:00:00"));
        }
        // The last copy loses tnType and gets the oldest creation time. That keeps it off the
        // first page: the first refresh succeeds and the next load fails.
        Map<String, Object> bad = planted.get(5);
        bad.remove("tnType");
        bad.put("tnCreTime", "2000-01-01 10:00:00");
        try {
            main().findViewById(R.id.chengjiaoanliLL).performClick();
            View root = fragmentView(shown(GonggaoActivity.class), ChengjiaoAnliFragment.class);
            loaded(root, 1, "刷新成功");
            View layout = root.findViewById(R.id.refresh_view);
            ListView list = root.findViewById(R.id.listView);
            List<String> first = texts(list, R.id.titleTV);
            drag(layout, list, -300);
            loaded(root, 2, "加载失败");
            // A failed load must not change the rows already shown.
            assertEquals(first, texts(list, R.id.titleTV));
            assertEquals(5, list.getCount());

            // Once the bad row is gone, the next load must fetch that same page again, so no title
            // appears twice.
            notices.remove(bad);
            drag(layout, list, -300);
            loaded(root, 2, "加载成功");
            List<String> all = texts(list, R.id.titleTV);
            assertEquals(all.size(), new HashSet<>(all).size());
            assertTrue(all.containsAll(Arrays.asList("电机设备成交公告", "异步电机三台成交公告")));
        } finally {
            // Removes the planted rows even when an assertion fails.
            notices.removeAll(planted);
        }
    }

    @Test
    public void thePreviewsShowAnAddressEndingInACommaAndAnIncompletePreviewFailsTheLoadOrRefresh() throws Exception {
        List<Map<String, Object>> previews = stored("advanceNotices");
        List<Map<String, Object>> planted = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            planted.add(HomeJobsTest.plant("advanceNotices", -1, previews.get(0),
                    "tnId", "89" + i, "tnTitle", "废旧电缆交易预告" + i, "tnCretime", "2025-06-2" + i + " 09:00:00"));
        }
        // The first planted preview gets an address ending in a comma, and the last one loses its
        // address.
        planted.get(0).put("tnAddress", "河北唐山,");
        Map<String, Object> bad = planted.get(4);
        bad.remove("tnAddress");
        bad.put("tnCretime", "2025-06-01 09:00:00");
        try {
            main().findViewById(R.id.jiaoyiyugaoLL).performClick();
            View root = fragmentView(shown(GonggaoActivity.class), JiaoyiYugaoFragment.class);
            loaded(root, 1, "刷新成功");
            View layout = root.findViewById(R.id.refresh_view);
            ListView list = root.findViewById(R.id.listView);
            List<String> first = texts(list, R.id.titleTV);
            // The trailing comma of the address is shown as a space inside brackets.
            assertEquals("[河北唐山 ]", texts(list, R.id.areaTV).get(first.indexOf("废旧电缆交易预告0")));

            drag(layout, list, -300);
            loaded(root, 2, "加载失败");
            assertEquals(first, texts(list, R.id.titleTV));
            assertEquals(5, list.getCount());

            // Moving the bad preview to a newer time puts it on the first page, so now the refresh
            // fails instead of the load.
            bad.put("tnCretime", "2025-06-19 09:00:00");
            list.setSelection(0);
            drag(layout, list, 300);
            loaded(root, 1, "刷新失败");
            assertEquals(list.getAdapter().getCount(), list.getCount());

            previews.remove(bad);
            drag(layout, list, 300);
            loaded(root, 1, "刷新成功");
            drag(layout, list, -300);
            loaded(root, 2, "加载成功");
            // After removing it, the two pages hold the first page plus the one older preview
            // already stored.
            List<String> all = new ArrayList<>(first);
            all.add("七月废旧钢材交易预告");
            assertEquals(all, texts(list, R.id.titleTV));
        } finally {
            previews.removeAll(planted);
        }
    }

    @Test
    public void theZoneTabsBelongToTheZoneAndLeaveWithIt() {
        // Hosts the zone fragment in a plain FragmentActivity, so its tabs can be checked without
        // MainActivity.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentManager manager = host.get().getSupportFragmentManager();
        manager.beginTransaction().add(android.R.id.content, new JingJiaZhuanChangFragment()).commitNow();
        View zone = manager.getFragments().get(0).getView();
        // Picking rbDanPin must show that tab's list.
        zone.findViewById(R.id.rbDanPin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(zone.findViewById(R.id.listViewJingJiaZhuanChang).isShown());

        // After the zone is replaced, the activity's manager holds only the replacement, so the
        // zone's tab fragments were not added there. Recreating the activity must not bring them
        // back.
        manager.beginTransaction().replace(android.R.id.content, new Fragment()).commitNow();
        assertEquals(1, manager.getFragments().size());
        host.recreate();
        assertEquals(1, host.get().getSupportFragmentManager().getFragments().size());
    }

    static <T extends View> T first(View view, Class<T> type) {
        // Depth-first search for the first view of the given type, starting with the view itself;
        // returns null when there is none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
