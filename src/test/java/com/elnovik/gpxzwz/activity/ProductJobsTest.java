/*
 * Robolectric tests drive the idle goods tab of MainActivity, the standalone DeviceList1Activity,
 * product detail and the requirement screens against StandInServer. They check list titles and
 * counts, toasts, the pull layout's status text and the rows that sending an intention adds to the
 * server's stored tables. Most list and server helpers come from HomeJobsTest. Within a test,
 * idleGoods has to run before pick, because pick works on the tab view that idleGoods returns.
 */
package com.elnovik.gpxzwz.activity;

import static com.elnovik.gpxzwz.activity.HomeJobsTest.drag;
import static com.elnovik.gpxzwz.activity.HomeJobsTest.loadMore;
import static com.elnovik.gpxzwz.activity.HomeJobsTest.result;
import static com.elnovik.gpxzwz.activity.HomeJobsTest.row;
import static com.elnovik.gpxzwz.activity.HomeJobsTest.shows;
import static com.elnovik.gpxzwz.activity.HomeJobsTest.started;
import static com.elnovik.gpxzwz.activity.HomeJobsTest.stored;
import static com.elnovik.gpxzwz.activity.HomeJobsTest.titles;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.StandInServer;
import com.elnovik.gpxzwz.Ui;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.common.MyInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Product detail and purchase intention, the idle goods tab, purchase requirements. */
@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {

    @Before
    public void startServer() {
        // Runs before every test; clearing MyInfo.isLogin keeps a login from an earlier test from
        // carrying over, so only tests that call Ui.login act as a member.
        StandInServer.start();
        MyInfo.isLogin = false;
    }

    /** The idle goods tab, opened from the home tab's 闲置物资, with its first page. */
    private static View idleGoods(MainActivity main) {
        Ui.click(main, R.id.xianzhiwuziLL);
        View tab = main.getSupportFragmentManager().findFragmentByTag("闲置物资").getView();
        ListView list = tab.findViewById(R.id.listView);
        // The first page holds five rows, so one further load in the tests below brings the list
        // to 10.
        Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        return tab;
    }

    /** Opens a filter of the idle goods tab and picks a row of its popup. */
    private static void pick(View tab, int label, int choices, int row) {
        tab.findViewById(label).performClick();
        // The popup is the latest one the application has shown, so the label click must come
        // first; the row index is passed as both position and id.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView().findViewById(choices)).performItemClick(null, row, row);
    }

    @Test
    public void aProductShowsItsDetailAndTakesAPurchaseIntentionExceptFromItsOwner() {
        Ui.login("13800000002", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = idleGoods(main).findViewById(R.id.listView);
        // Positions are looked up by title, so the test does not depend on the order of the stored
        // rows.
        int position = titles(list).indexOf("不锈钢板");
        list.performItemClick(null, position, position);
        DeviceDetailActivity detail = Ui.next(main, DeviceDetailActivity.class);
        ListView fields = detail.findViewById(R.id.myListView);
        Ui.until(() -> fields.getAdapter() != null);
        assertEquals("¥16000元", ((TextView) detail.findViewById(R.id.txtMoney)).getText().toString());
        assertEquals("304", ((TextView) fields.getAdapter().getView(0, null, fields).findViewById(R.id.textView)).getText().toString());
        ViewPager pictures = (ViewPager) ((ViewGroup) detail.findViewById(R.id.convenientBanner)).getChildAt(0);
        assertEquals(1, pictures.getAdapter().getCount());
        // The send button is visible here because the logged-in member is not this product's
        // owner.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.txtSend).getVisibility());

        Ui.click(detail, R.id.txtSend);
        SendBuyInterestActivity send = Ui.next(detail, SendBuyInterestActivity.class);
        // The stored list's size is taken before sending, so the new message is expected at index
        // before.
        List<Map<String, Object>> messages = stored("messages");
        int before = messages.size();
        Ui.type(send, R.id.editSend, "想买两吨，请联系");
        Ui.click(send, R.id.txtSendGongYing);
        // The wait needs both the new stored row and a dialog before the row is read.
        Ui.until(() -> messages.size() == before + 1 && ShadowDialog.getLatestDialog() != null);
        Map<String, Object> message = messages.get(before);
        // The riId "526" is the product's id, and "1002" is the id of the member who logged in
        // above.
        assertEquals(Arrays.asList("526", "不锈钢板", "想买两吨，请联系", "1002"),
                Arrays.asList(message.get("riId"), message.get("lmTitle"), message.get("lmContent"), message.get("userId")));

        // This product belongs to the logged-in member, so its detail hides the send button.
        position = titles(list).indexOf("皮带输送机");
        list.performItemClick(null, position, position);
        DeviceDetailActivity own = Ui.next(main, DeviceDetailActivity.class);
        assertEquals(View.GONE, own.findViewById(R.id.txtSend).getVisibility());
    }

    @Test
    public void theIdleGoodsTabPagesAndEachFilterNarrowsIt() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View tab = idleGoods(main);
        View layout = tab.findViewById(R.id.refresh_view);
        ListView list = tab.findViewById(R.id.listView);
        loadMore(layout, list);
        // Ten rows are the two pages of five.
        assertEquals(10, list.getAdapter().getCount());

        // Row 4 of the status popup leaves just two products.
        pick(tab, R.id.txtZhuangTai, R.id.listViewZhuangTai, 4);
        Ui.until(() -> titles(list).equals(Arrays.asList("不锈钢板", "螺杆空压机")));
        // A load on the filtered two-row list brings a "没有更多信息" toast and adds nothing.
        loadMore(layout, list);
        assertEquals("没有更多信息", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getCount());
        // The category popup reads the static MainActivity.leiBieList, so its three entries must
        // be in place before a row is picked.
        Ui.until(() -> MainActivity.leiBieList.size() == 3);
        pick(tab, R.id.txtLeiBie, R.id.listViewLeiBie, 1);
        Ui.until(() -> titles(list).equals(Arrays.asList("不锈钢板")));
        list.performItemClick(null, 0, 0);
        // The detail screen gets the clicked product's id as the "piId" extra.
        assertEquals("526", started(DeviceDetailActivity.class).getStringExtra("piId"));

        Ui.click(main, R.id.txtKeyword);
        KeyworkActivity keyword = Ui.next(main, KeyworkActivity.class);
        Ui.type(keyword, R.id.editKeyword, "空压机");
        Ui.click(keyword, R.id.txtQueDing);
        // Resetting the toasts here means the later "没有更多信息" check refers to this search and not
        // to the earlier load.
        ShadowToast.reset();
        result(main, keyword);
        // After the keyword result is delivered, a pause and resume cycle follows, as a return
        // from KeyworkActivity would.
        controller.pause().resume();
        Ui.toast("没有更多信息");
        assertEquals("空压机", ((TextView) tab.findViewById(R.id.txtKeyword)).getText().toString());
        // The keyword shows in the tab's box and the search ends with an empty list.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aRequirementShowsItsDetailAndTakesASupplyIntentionOnceLoggedIn() {
        QiugouInfoActivity qiugou = Robolectric.buildActivity(QiugouInfoActivity.class).setup().get();
        ListView list = qiugou.findViewById(R.id.listView);
        // Every stored requirement must be listed before the next load, which then only brings the
        // "没有更多信息" toast.
        Ui.until(() -> list.getAdapter().getCount() == stored("requirements").size());
        loadMore(qiugou.findViewById(R.id.refresh_view), list);
        assertEquals("没有更多信息", ShadowToast.getTextOfLatestToast());
        int position = titles(list).indexOf("求购二手装载机");
        list.performItemClick(null, position, position);
        QiugouInfoDetailActivity detail = Ui.next(qiugou, QiugouInfoDetailActivity.class);
        TextView company = detail.findViewById(R.id.companyTV);
        // The detail fields are filled in later, so the company text is awaited before the other
        // fields are read.
        Ui.until(() -> "王五货场".equals(company.getText().toString()));
        assertEquals("装载机", ((TextView) detail.findViewById(R.id.keywordTV)).getText().toString());
        assertEquals("求购5吨装载机一台，要求手续齐全。", ((TextView) detail.findViewById(R.id.jianjieTV)).getText().toString());

        // Without a login, the supply button opens LoginActivity; after logging in, the same
        // button opens the send screen.
        Ui.click(detail, R.id.txtGongYing);
        started(LoginActivity.class);
        Ui.login("13800000001", "123456");
        Ui.click(detail, R.id.txtGongYing);
        SendGongYingYiYuanActivity send = Ui.next(detail, SendGongYingYiYuanActivity.class);
        List<Map<String, Object>> messages = stored("messages");
        int before = messages.size();
        Ui.type(send, R.id.editSend, "有现车两台");
        Ui.click(send, R.id.txtSendGongYing);
        Ui.until(() -> messages.size() == before + 1);
        // "803" is the requirement's id, and "1001" is the member who logged in.
        assertEquals(Arrays.asList("803", "有现车两台", "1001"),
                Arrays.asList(messages.get(before).get("riId"), messages.get(before).get("lmContent"), messages.get(before).get("userId")));
    }

    @Test
    public void theIdleGoodsScreenTakesTheKeywordBackAndItsTabOpensAgain() {
        ActivityController<DeviceList1Activity> controller = Robolectric.buildActivity(DeviceList1Activity.class).setup();
        DeviceList1Activity goods = controller.get();
        ListView list = goods.findViewById(R.id.listView);
        // The standalone screen shows the same five-row first page as the tab.
        Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        Ui.click(goods, R.id.txtKeyword);
        KeyworkActivity keyword = Ui.next(goods, KeyworkActivity.class);
        Ui.type(keyword, R.id.editKeyword, "装载机");
        Ui.click(keyword, R.id.txtQueDing);
        result(goods, keyword);
        controller.pause().resume();
        Ui.until(() -> titles(list).equals(Arrays.asList("报废装载机", "装载机", "轮式装载机")));
        assertEquals("装载机", ((TextView) goods.findViewById(R.id.txtKeyword)).getText().toString());
        // After a search, the keyword box still opens KeyworkActivity again.
        Ui.click(goods, R.id.txtKeyword);
        Ui.next(goods, KeyworkActivity.class);
    }

    @Test
    public void theIdleGoodsScreenFailsAPageWithABrokenRowAndAsksForItAgain() throws Exception {
        DeviceList1Activity goods = Robolectric.buildActivity(DeviceList1Activity.class).setup().get();
        View layout = goods.findViewById(R.id.refresh_view);
        ListView list = goods.findViewById(R.id.listView);
        Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        Map<String, Object> like = HomeJobsTest.row("products", "piId", "521");
        // The planted copy of row 521 differs in id and modification time and has a null "piUnit",
        // which makes the page that carries it fail.
        Map<String, Object> broken = HomeJobsTest.plant("products", -1, like, "piId", "966", "piModtime", "2025-06-10 12:00:00", "piUnit", null);
        try {
            // A negative distance pulls up to load; a failed load leaves both the list and its
            // adapter at five rows.
            assertEquals("加载失败", HomeJobsTest.pulled(layout, list, -300));
            assertEquals(Arrays.asList(5, 5), Arrays.asList(list.getCount(), list.getAdapter().getCount()));
            // With the broken row gone, the same load succeeds, and ten distinct titles show that
            // the retry added no duplicates.
            stored("products").remove(broken);
            assertEquals("加载成功", HomeJobsTest.pulled(layout, list, -300));
            assertEquals(10, titles(list).stream().distinct().count());

            // The second planted row has a null "piNumber" instead, and a positive pull asks for a
            // refresh that must fail.
            broken = HomeJobsTest.plant("products", -1, like, "piId", "967", "piModtime", "2099-01-01 09:00:00", "piNumber", null);
            assertEquals("刷新失败", HomeJobsTest.pulled(layout, list, 300));
            assertEquals(list.getAdapter().getCount(), list.getCount());
        } finally {
            // Removing the last planted row here keeps the stored products as they were for later
            // tests, even when an assertion fails.
            stored("products").remove(broken);
        }
    }

    @Test
    public void anIncompleteProductFailsTheIdleGoodsRefreshOrLoadAndTheListStaysInStep() {
        View tab = idleGoods(Robolectric.buildActivity(MainActivity.class).setup().get());
        View layout = tab.findViewById(R.id.refresh_view);
        ListView list = tab.findViewById(R.id.listView);
        loadMore(layout, list);
        List<String> all = titles(list);
        assertEquals(10, all.size());

        Map<String, Object> second = row("products", "piName", all.get(1));
        // The field is taken out of the live stored row and put back in the finally block, so
        // later steps see the complete row.
        Object unit = second.remove("piUnit");
        try {
            // Scrolling to the top first lets the downward drag count as a refresh.
            list.setSelection(0);
            drag(layout, list, 300);
            Ui.until(() -> shows(layout, "刷新失败"));
            assertEquals(list.getAdapter().getCount(), list.getCount());
        } finally {
            second.put("piUnit", unit);
        }
        drag(layout, list, 300);
        Ui.until(() -> shows(layout, "刷新成功"));
        Map<String, Object> seventh = row("products", "piName", all.get(6));
        unit = seventh.remove("piUnit");
        try {
            drag(layout, list, -300);
            Ui.until(() -> shows(layout, "加载失败"));
            // The failed load keeps exactly the first page's titles.
            assertEquals(all.subList(0, 5), titles(list));
            assertEquals(5, list.getCount());
        } finally {
            seventh.put("piUnit", unit);
        }
        loadMore(layout, list);
        // Once the row is whole again, a load restores all ten titles in their first order.
        assertEquals(all, titles(list));
    }

    @Test
    public void theIdleGoodsListFollowsTheFilterAfterItsViewIsMadeAgainAndAnEmptyPageAfterLeavingCrashesNothing() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idleGoods(main);
        FragmentManager manager = main.getSupportFragmentManager();
        Fragment goods = manager.findFragmentByTag("闲置物资");
        // Detaching and attaching makes the fragment build a new view, so the tab and its list are
        // read only after the attach.
        manager.beginTransaction().detach(goods).commitNow();
        manager.beginTransaction().attach(goods).commitNow();
        View tab = goods.getView();
        ListView list = tab.findViewById(R.id.listView);
        // The new view gets its own successful refresh before a filter is picked.
        Ui.until(() -> shows(tab.findViewById(R.id.refresh_view), "刷新成功"));
        pick(tab, R.id.txtZhuangTai, R.id.listViewZhuangTai, 4);
        Ui.until(() -> titles(list).equals(Arrays.asList("不锈钢板", "螺杆空压机")));
        assertEquals(2, list.getCount());

        // A keyword without hits, and the member leaves before its empty page arrives.
        Ui.click(main, R.id.txtKeyword);
        KeyworkActivity keyword = Ui.next(main, KeyworkActivity.class);
        Ui.type(keyword, R.id.editKeyword, "没有这种产品");
        Ui.click(keyword, R.id.txtQueDing);
        result(main, keyword);
        RequestQueue queue = ((MyApplication) RuntimeEnvironment.getApplication()).getQueue();
        // Stopping the queue holds the keyword request back, so its empty page cannot arrive
        // before the activity is destroyed.
        queue.stop();
        try {
            controller.pause().resume();
            // Pending main-thread work runs while no reply can come in.
            shadowOf(Looper.getMainLooper()).idle();
            controller.pause().stop().destroy();
            ShadowToast.reset();
        } finally {
            // Restarting the queue in finally keeps it running for later tests, whatever happens
            // above.
            queue.start();
        }
        // The empty page for the keyword without hits comes after the activity is gone; its
        // "没有更多信息" toast still shows, and nothing crashes.
        Ui.toast("没有更多信息");
    }
}
