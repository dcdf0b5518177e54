/*
 * Robolectric tests that drive the home tab, the search screens and the product category screens
 * against StandInServer's in-memory store. The tests read that store, and some plant rows into it,
 * which finally blocks remove again. Shared helpers read the store (stored, row, plant), read rows
 * off a list (titles, shows) and imitate finger drags on the pull layout (drag, pulled, loadMore).
 * The tests then wait with Ui.until for the list to change or for the layout to show its verdict
 * text. MemberTest reuses stored, row, plant and pulled.
 */
package com.elnovik.gpxzwz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The home tab, the search and the product categories. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Runs before every test. The server starts first, so the store exists before any activity
     * sends a request. The static MyInfo.isLogin is reset so a login from an earlier test does not
     * carry over.
     */
    @Before
    public void startServer() {
        StandInServer.start();
        MyInfo.isLogin = false;
    }

    /**
     * Callers add rows to and remove rows from the returned list and expect later server answers
     * to follow. The unchecked cast assumes the entry under the name is a list of row maps.
     */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> stored(String name) {
        return (List<Map<String, Object>>) StandInServer.store().get(name);
    }

    /** The titles the list's rows show. */
    static List<String> titles(ListView list) {
        // Each row view is built afresh with getView and no convert view, so every adapter item is
        // read, not only the rows on screen. A null adapter gives an empty list.
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.titleTV)).getText().toString());
        }
        return titles;
    }

    /** A finger drags the pull layout: down (dy > 0) refreshes, up at the list's end loads more. */
    static void drag(View layout, ListView list, float dy) {
        // Loading more only starts from the list's end, so for an upward drag the last row is
        // selected first. For dy > 0 the position is left to the caller; pulled scrolls to row 0.
        if (dy < 0) {
            list.setSelection(list.getCount() - 1);
        }
        // Advances the main looper by one simulated second, so work posted by the selection runs
        // before the gesture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long t = SystemClock.uptimeMillis();
        // The gesture starts at the layout's centre and moves straight by dy. For example, dy =
        // -300 on a 600-pixel-high layout goes from y 300 to y 0.
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() / 2f;
        // Down, one move and up, 50 ms apart. All three share down time t, so the layout treats
        // them as one gesture.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Runs what the release posted, such as the refresh or load request, before the caller
        // starts waiting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches the view tree depth first for a TextView whose text is exactly the given text.
     * Visibility is not checked, so a hidden TextView with the text also counts.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Loads the next page and waits for the answer: the row count grows or 没有更多信息 shows. */
    static void loadMore(View layout, ListView list) {
        // The wait ends either when the adapter grows past this count or when the no-more toast
        // shows. That way a last page with no rows still ends the wait.
        int before = list.getAdapter().getCount();
        // Clears recorded toasts, so a 没有更多信息 toast from an earlier step cannot end the wait at
        // once.
        ShadowToast.reset();
        drag(layout, list, -300);
        Ui.until(() -> list.getAdapter().getCount() > before || "没有更多信息".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The screen the activity started last, which must be of the type. */
    static Intent started(Class<? extends Activity> type) {
        // Takes one entry off the application's queue of started activities, so consecutive calls
        // check consecutive starts in order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Hands the finished screen's result back to the screen that started it. */
    static void result(Activity caller, Activity done) {
        // Gives the caller the finished screen's result code and result intent, with done's own
        // starting intent as the request. It then idles the main looper so the caller's handling
        // runs before any assertions.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theHomeTabTurnsTheAdsListsTheLatestNoticesAndLeadsOn() {
        // Each test builds a fresh MainActivity and reaches the home fragment through its tag.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = main.getSupportFragmentManager().findFragmentByTag("首页").getView();
        ListView list = home.findViewById(R.id.listView);
        // The banner's ViewPager is taken as the first child of the convenientBanner view.
        ViewPager banner = (ViewPager) ((ViewGroup) home.findViewById(R.id.convenientBanner)).getChildAt(0);
        // Waits for five notice rows and a banner adapter. The banner count must then equal the
        // number of stored ads.
        Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5 && banner.getAdapter() != null);
        assertEquals(stored("ads").size(), banner.getAdapter().getCount());
        // After five simulated seconds with no input, the banner is expected to have turned from
        // item 0 to item 1 by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, banner.getCurrentItem());

        // Rows are found by title, not by position, so these checks hold whatever order the
        // notices arrive in.
        View row = list.getAdapter().getView(titles(list).indexOf("开关柜竞价公告"), null, list);
        assertEquals("数量：6面", ((TextView) row.findViewById(R.id.numTV)).getText().toString());
        assertEquals("¥2000", ((TextView) row.findViewById(R.id.baozhengjinTV)).getText().toString());
        // getCreatedFromResId compares the status icon by the resource it was loaded from. The two
        // notices show different status resources.
        assertEquals(R.mipmap.list_item_jijiangkaishi, shadowOf(((ImageView) row.findViewById(R.id.statusIV)).getDrawable()).getCreatedFromResId());
        row = list.getAdapter().getView(titles(list).indexOf("装载机竞价公告"), null, list);
        assertEquals(R.mipmap.list_item_zhengzaijinxing, shadowOf(((ImageView) row.findViewById(R.id.statusIV)).getDrawable()).getCreatedFromResId());

        // A 300-pixel downward drag refreshes. The wait ends once the layout shows 刷新成功 somewhere
        // in its tree.
        drag(home.findViewById(R.id.refresh_view), list, 300);
        Ui.until(() -> shows(home.findViewById(R.id.refresh_view), "刷新成功"));

        // The position is looked up again after the refresh instead of being reused from before
        // it.
        int position = titles(list).indexOf("装载机竞价公告");
        // With a null view, performItemClick passes the position as both the position and the id.
        list.performItemClick(null, position, position);
        assertEquals("612", started(AuctionDetailActivity.class).getStringExtra("tnId"));
        // The two announcement tiles open GonggaoActivity with its tab in the "item" extra, 1 and
        // 2. The extra is read with default 0.
        Ui.click(main, R.id.jiaoyiyugaoLL);
        assertEquals(1, started(GonggaoActivity.class).getIntExtra("item", 0));
        Ui.click(main, R.id.chengjiaoanliLL);
        assertEquals(2, started(GonggaoActivity.class).getIntExtra("item", 0));
        Ui.click(main, R.id.chanpinfeileiLL);
        started(ProductCategory1Activity.class);
        Ui.click(main, R.id.qiugouxinxiLL);
        started(QiugouInfoActivity.class);
        Ui.click(main, R.id.searchView);
        started(SearchActivity.class);
        // moreTV and xianzhiwuziLL switch fragments inside MainActivity instead of starting a
        // screen, so the test checks which tagged fragment is visible.
        Ui.click(main, R.id.moreTV);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("竞价专区").isVisible());
        home.findViewById(R.id.xianzhiwuziLL).performClick();
        // Idles the main looper so the fragment change runs before the visibility check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("闲置物资").isVisible());
    }

    @Test
    public void theSearchPagesProductsThenSearchesTheTypedTextInTheChosenType() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Spinner position 2 searches products. The detail screens opened later show the other
        // positions: 0 for bidding notices (AuctionDetailActivity), 1 for trade previews
        // (JiaoyiYugaoDetailActivity) and 3 for requirements (QiugouInfoDetailActivity).
        Ui.type(search, R.id.editSearch, "挖掘机");
        ((Spinner) search.findViewById(R.id.spSearch)).setSelection(2);
        Ui.click(search, R.id.txtSave);
        // The typed keyword sits first in the static searchList history.
        assertEquals("挖掘机", SearchActivity.searchList.get(0));
        DeviceSearchResultActivity result = Ui.next(search, DeviceSearchResultActivity.class);
        ListView list = result.findViewById(R.id.listView);
        // The first page has 5 rows. loadMore brings a sixth, and every title must contain the
        // keyword.
        Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        loadMore(result.findViewById(R.id.refresh_view), list);
        assertEquals(6, list.getAdapter().getCount());
        for (String title : titles(list)) {
            assertTrue(title, title.contains("挖掘机"));
        }
        int position = titles(list).indexOf("挖掘机液压泵");
        list.performItemClick(null, position, position);
        Intent detail = started(DeviceDetailActivity.class);
        // The product detail receives both the product id and the owner's userId.
        assertEquals(Arrays.asList("519", "1003"), Arrays.asList(detail.getStringExtra("piId"), detail.getStringExtra("userId")));

        ((Spinner) result.findViewById(R.id.spSearch)).setSelection(0);
        // Later searches run on the result screen itself, through editText and searchBtn. They
        // replace the list's contents instead of opening another screen.
        Ui.type(result, R.id.editText, "装载机");
        Ui.click(result, R.id.searchBtn);
        Ui.until(() -> titles(list).equals(Arrays.asList("装载机竞价公告")));
        list.performItemClick(null, 0, 0);
        assertEquals("612", started(AuctionDetailActivity.class).getStringExtra("tnId"));

        ((Spinner) result.findViewById(R.id.spSearch)).setSelection(1);
        Ui.type(result, R.id.editText, "钢材");
        Ui.click(result, R.id.searchBtn);
        Ui.until(() -> titles(list).equals(Arrays.asList("七月废旧钢材交易预告")));
        list.performItemClick(null, 0, 0);
        assertEquals("801", started(JiaoyiYugaoDetailActivity.class).getStringExtra("tnId"));

        ((Spinner) result.findViewById(R.id.spSearch)).setSelection(3);
        Ui.type(result, R.id.editText, "装载机");
        Ui.click(result, R.id.searchBtn);
        Ui.until(() -> titles(list).equals(Arrays.asList("求购二手装载机")));
        list.performItemClick(null, 0, 0);
        assertEquals("803", started(QiugouInfoDetailActivity.class).getStringExtra("riId"));
    }

    @Test
    public void aSearchWithNoHitSaysSo() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        Ui.type(search, R.id.editSearch, "没有这种产品");
        ((Spinner) search.findViewById(R.id.spSearch)).setSelection(2);
        Ui.click(search, R.id.txtSave);
        DeviceSearchResultActivity result = Ui.next(search, DeviceSearchResultActivity.class);
        // The no-hit search ends with the toast, and the list has an adapter with zero rows.
        Ui.toast("没有更多信息");
        assertEquals(0, ((ListView) result.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void aCategoryTileListsItsProductsAndTheFilterNarrowsThem() {
        // Tile 0 opens DeviceListActivity titled 工程设备.
        ProductCategory1Activity tiles = Robolectric.buildActivity(ProductCategory1Activity.class).setup().get();
        ((GridView) tiles.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        DeviceListActivity devices = Ui.next(tiles, DeviceListActivity.class);
        assertEquals("工程设备", ((TextView) devices.findViewById(R.id.txtTitle)).getText().toString());
        ListView list = devices.findViewById(R.id.listView);
        // The first page holds more than 5 rows. Loading more then finds nothing further, toasts
        // 没有更多信息 and leaves the titles unchanged.
        Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 5);
        List<String> first = titles(list);
        assertTrue(first.containsAll(Arrays.asList("二手挖掘机", "轮式装载机", "挖掘机破碎锤")));
        loadMore(devices.findViewById(R.id.refresh_view), list);
        assertEquals("没有更多信息", ShadowToast.getTextOfLatestToast());
        assertEquals(first, titles(list));

        Ui.click(devices, R.id.txtSave);
        // The filter screen lists two child categories of the tile, and position 1 is 装载机.
        // Clicking it ends the filter screen with a result.
        DeviceFilterActivity filter = Ui.next(devices, DeviceFilterActivity.class);
        ListView childs = filter.findViewById(R.id.listView);
        Ui.until(() -> childs.getAdapter().getCount() == 2);
        assertEquals("装载机", childs.getAdapter().getItem(1));
        childs.performItemClick(null, 1, 1);
        // result() passes the filter's choice back to the device list, which reloads with the
        // child category: three rows, with 装载机 as the title.
        result(devices, filter);
        Ui.until(() -> list.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("报废装载机", "装载机", "轮式装载机"), titles(list));
        assertEquals("装载机", ((TextView) devices.findViewById(R.id.txtTitle)).getText().toString());
        list.performItemClick(null, 2, 2);
        assertEquals("515", started(DeviceDetailActivity.class).getStringExtra("piId"));
    }

    /** The stored row whose key holds the value. */
    static Map<String, Object> row(String name, String key, String value) {
        // Returns the first stored row whose value under the key equals the value.
        // findFirst().get() throws NoSuchElementException when no row matches, which ends the
        // test.
        return stored(name).stream().filter(r -> value.equals(r.get(key))).findFirst().get();
    }

    /**
     * Puts into the stand-in's collection, at the index (-1: at its end), a copy of the row of the
     * store's own row type, changed by key and value pairs; a null value leaves the key out.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> plant(String name, int at, Map<String, Object> like, Object... changes) throws Exception {
        // getConstructor needs a public no-argument constructor on the row's class. putAll then
        // copies the entries, so later changes to the copy leave like untouched; nested values
        // stay shared.
        Map<String, Object> row = like.getClass().getConstructor().newInstance();
        row.putAll(like);
        // changes is read as key and value pairs. For example, ("piId", "941", "piAddress", null)
        // sets piId to 941 and drops piAddress. An odd count throws ArrayIndexOutOfBoundsException
        // at the last key.
        for (int i = 0; i < changes.length; i += 2) {
            if (changes[i + 1] == null) {
                row.remove(changes[i]);
            } else {
                row.put((String) changes[i], changes[i + 1]);
            }
        }
        // A negative index becomes the list's size, so -1 on a list of 10 rows adds the row at
        // index 10. The returned row is what callers later pass to remove.
        stored(name).add(at < 0 ? stored(name).size() : at, row);
        return row;
    }

    /** Pulls the list down (dy > 0) to refresh or up to load more; the verdict the layout then shows. */
    static String pulled(View layout, ListView list, float dy) {
        // A refresh only starts from the top, so the list is scrolled to row 0 first. drag itself
        // moves to the last row when dy < 0.
        if (dy > 0) {
            list.setSelection(0);
        }
        drag(layout, list, dy);
        // Each direction has a success text and a failure text. The wait ends when either shows,
        // and the first one shown in list order is returned, so success wins if both are on
        // screen.
        List<String> verdicts = dy > 0 ? Arrays.asList("刷新成功", "刷新失败") : Arrays.asList("加载成功", "加载失败");
        Ui.until(() -> verdicts.stream().anyMatch(v -> shows(layout, v)));
        return verdicts.stream().filter(v -> shows(layout, v)).findFirst().get();
    }

    /**
     * Opens a fresh search screen and searches the keyword in the spinner type given. The tests
     * pass 2 for products and 1 for trade previews. Returns the result screen.
     */
    private static DeviceSearchResultActivity searched(String keyword, int type) {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        Ui.type(search, R.id.editSearch, keyword);
        ((Spinner) search.findViewById(R.id.spSearch)).setSelection(type);
        Ui.click(search, R.id.txtSave);
        return Ui.next(search, DeviceSearchResultActivity.class);
    }

    @Test
    public void searchRowsOpenTheirOwnDetailAndABrokenRowFailsItsPage() throws Exception {
        DeviceSearchResultActivity result = searched("挖掘机", 2);
        View layout = result.findViewById(R.id.refresh_view);
        ListView list = result.findViewById(R.id.listView);
        Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        Spinner types = result.findViewById(R.id.spSearch);
        // Selecting type 0 without pressing searchBtn leaves the product rows in place. Row 0
        // still opens DeviceDetailActivity with piId 519.
        types.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(null, 0, 0);
        assertEquals("519", started(DeviceDetailActivity.class).getStringExtra("piId"));

        // Plants a copy of product 511 as 941, with an earlier piModtime and no piAddress. The
        // next page then ends in 加载失败, and both the ListView and its adapter stay at 5 rows.
        Map<String, Object> broken = plant("products", -1, row("products", "piId", "511"),
                "piId", "941", "piName", "挖掘机旧泵", "piModtime", "2025-05-01 09:00:00", "piAddress", null);
        try {
            assertEquals("加载失败", pulled(layout, list, -300));
            assertEquals(Arrays.asList(5, 5), Arrays.asList(list.getCount(), list.getAdapter().getCount()));
        } finally {
            // The row is removed in finally, so the store is restored even when an assertion
            // fails. The same pull then loads the sixth row.
            stored("products").remove(broken);
        }
        assertEquals("加载成功", pulled(layout, list, -300));
        assertEquals(Arrays.asList(6, 6), Arrays.asList(list.getCount(), list.getAdapter().getCount()));

        List<Map<String, Object>> requirements = stored("requirements");
        // The index is size - 1, computed before the insert. The broken 942, without riCretime,
        // therefore goes just before the original last requirement, which stays at the end.
        broken = plant("requirements", requirements.size() - 1, requirements.get(requirements.size() - 1), "riId", "942", "riCretime", null);
        try {
            types.setSelection(3);
            Ui.type(result, R.id.editText, "变压器");
            Ui.click(result, R.id.searchBtn);
            // The search's refresh ends in 刷新失败, yet one row stays listed. Clicking it opens the
            // original last requirement, read through the same size - 1 index.
            Ui.until(() -> shows(layout, "刷新成功") || shows(layout, "刷新失败"));
            assertTrue(shows(layout, "刷新失败"));
            assertEquals(Arrays.asList(1, 1), Arrays.asList(list.getCount(), list.getAdapter().getCount()));
            list.performItemClick(null, 0, 0);
            assertEquals(requirements.get(requirements.size() - 1).get("riId"), started(QiugouInfoDetailActivity.class).getStringExtra("riId"));
        } finally {
            requirements.remove(broken);
        }
    }

    @Test
    public void anAddressWhoseOnlyCommaEndsItShowsInBrackets() throws Exception {
        // The planted preview and product carry 2099 dates, and both are checked as row 0 of their
        // lists. Each planted address ends in its only comma.
        Map<String, Object> preview = plant("advanceNotices", -1, row("advanceNotices", "tnId", "801"),
                "tnId", "951", "tnAddress", "辽宁沈阳,", "tnCretime", "2099-01-01 09:00:00");
        Map<String, Object> requirement = plant("requirements", -1, row("requirements", "riId", "801"), "riId", "952", "riAddress", "河北,");
        Map<String, Object> product = plant("products", -1, row("products", "piId", "516"),
                "piId", "953", "piAddress", "王五货场,", "piModtime", "2099-01-01 09:00:00");
        try {
            DeviceSearchResultActivity result = searched("预告", 1);
            ListView list = result.findViewById(R.id.listView);
            Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
            // The trailing comma shows as a space inside brackets: 辽宁沈阳, becomes [辽宁沈阳 ].
            assertEquals("[辽宁沈阳 ]", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.areaTV)).getText().toString());
            ((Spinner) result.findViewById(R.id.spSearch)).setSelection(3);
            Ui.type(result, R.id.editText, "叉车");
            Ui.click(result, R.id.searchBtn);
            // The 叉车 requirement search has two hits, and the planted 河北, row is row 0.
            Ui.until(() -> titles(list).size() == 2);
            assertEquals("[河北 ]", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.areaTV)).getText().toString());

            ProductCategory1Activity tiles = Robolectric.buildActivity(ProductCategory1Activity.class).setup().get();
            ((GridView) tiles.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
            // The product address goes to addressTV on the device list, not to areaTV, but follows
            // the same bracket form.
            ListView devices = Ui.next(tiles, DeviceListActivity.class).findViewById(R.id.listView);
            Ui.until(() -> devices.getAdapter() != null && devices.getAdapter().getCount() > 0);
            assertEquals("[王五货场 ]", ((TextView) devices.getAdapter().getView(0, null, devices).findViewById(R.id.addressTV)).getText().toString());
        } finally {
            // Each of the three planted rows is removed from its own collection, whatever the
            // assertions did.
            stored("advanceNotices").remove(preview);
            stored("requirements").remove(requirement);
            stored("products").remove(product);
        }
    }

    @Test
    public void aCategoryPageWithABrokenRowFailsAndIsAskedForAgain() throws Exception {
        List<Map<String, Object>> planted = new ArrayList<>();
        // "96" + i and "2099-01-0" + i give ids 961 to 963, dated 2099-01-01 to 2099-01-03, all
        // copied from product 516.
        for (int i = 1; i <= 3; i++) {
            planted.add(plant("products", -1, row("products", "piId", "516"), "piId", "96" + i, "piModtime", "2099-01-0" + i + " 09:00:00"));
        }
        // 964 is copied from 511 with an earlier date and without piAddress.
        Map<String, Object> broken = plant("products", -1, row("products", "piId", "511"), "piId", "964", "piModtime", "2025-05-01 09:00:00", "piAddress", null);
        try {
            ProductCategory1Activity tiles = Robolectric.buildActivity(ProductCategory1Activity.class).setup().get();
            ((GridView) tiles.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
            DeviceListActivity devices = Ui.next(tiles, DeviceListActivity.class);
            View layout = devices.findViewById(R.id.refresh_view);
            ListView list = devices.findViewById(R.id.listView);
            // The first page shows 10 rows. The next pull fails, and both counts stay at 10.
            Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
            assertEquals("加载失败", pulled(layout, list, -300));
            assertEquals(Arrays.asList(10, 10), Arrays.asList(list.getCount(), list.getAdapter().getCount()));
            // Once 964 is gone from the store, the same upward pull loads one more row, making 11.
            stored("products").remove(broken);
            assertEquals("加载成功", pulled(layout, list, -300));
            assertEquals(Arrays.asList(11, 11), Arrays.asList(list.getCount(), list.getAdapter().getCount()));

            // The second broken row, 965, is dated among the planted 2099 rows. A refresh then
            // ends in 刷新失败 with 1 row left listed.
            broken = plant("products", -1, row("products", "piId", "516"), "piId", "965", "piModtime", "2099-01-02 12:00:00", "piAddress", null);
            assertEquals("刷新失败", pulled(layout, list, 300));
            assertEquals(Arrays.asList(1, 1), Arrays.asList(list.getCount(), list.getAdapter().getCount()));
        } finally {
            // broken now refers to 965, since 964 was already removed, so both planted groups
            // leave the store here.
            stored("products").removeAll(planted);
            stored("products").remove(broken);
        }
    }

    @Test
    public void aRefreshThatFailsSaysSoAndAnEmptyListAfterLeavingCrashesNothing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = main.getSupportFragmentManager().findFragmentByTag("首页").getView();
        View layout = home.findViewById(R.id.refresh_view);
        ListView list = home.findViewById(R.id.listView);
        Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        List<String> first = titles(list);
        Map<String, Object> second = row("tradeNotices", "tnTitle", first.get(1));
        // Taking tnType out of the second listed notice makes the next refresh report 刷新失败.
        // Putting it back in finally lets the following refresh succeed with the same titles.
        Object type = second.remove("tnType");
        try {
            drag(layout, list, 300);
            Ui.until(() -> shows(layout, "刷新失败"));
            // After the failed refresh, the ListView's count still matches its adapter's.
            assertEquals(list.getAdapter().getCount(), list.getCount());
        } finally {
            second.put("tnType", type);
        }
        drag(layout, list, 300);
        Ui.until(() -> shows(layout, "刷新成功"));
        assertEquals(first, titles(list));

        // The member leaves at once, before the empty list arrives.
        List<Map<String, Object>> notices = stored("tradeNotices");
        List<Map<String, Object>> kept = new ArrayList<>(notices);
        // Stopping the shared Volley queue holds the notices request back while a second
        // MainActivity is built and destroyed. Restarting it in finally lets the empty answer
        // arrive after that activity is gone.
        RequestQueue queue = ((MyApplication) RuntimeEnvironment.getApplication()).getQueue();
        notices.clear();
        queue.stop();
        try {
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
            // Clears toasts from the destroyed activity's lifetime, so the wait below sees only
            // what follows the restart.
            ShadowToast.reset();
        } finally {
            queue.start();
        }
        try {
            // The empty answer must still bring 没有更多信息 without a crash. The saved notices are put
            // back in finally either way.
            Ui.toast("没有更多信息");
        } finally {
            notices.addAll(kept);
        }
    }
}
