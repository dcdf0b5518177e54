/*
 * Drives the seller's screens under Robolectric against StandInServer and checks both what the
 * screens show and what ends up in StandInServer.store(). Each test logs in, opens an activity,
 * follows the screens it starts, and then compares the store's maps with what was typed or picked.
 * The static helpers carry most of the work: texts and view walk a view tree, row renders adapter
 * positions to find a row by its text, tab switches the ViewPager and finds the fragment's list,
 * and records, record and mine read the store's collections as lists of maps. Tests that change
 * shared records or the staged lot put them back in a finally block, so later tests see the
 * original data.
 */
package com.elnovik.gpxzwz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.StandInServer;
import com.elnovik.gpxzwz.Ui;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.common.MyInfo;
import com.elnovik.gpxzwz.fragment.MyChangci_daifabuFragment;
import com.elnovik.gpxzwz.fragment.MyChangci_daishoukuanFragment;
import com.elnovik.gpxzwz.fragment.MyChangci_daitihuoFragment;
import com.elnovik.gpxzwz.fragment.MyChangci_jingjia_chenggongFragment;
import com.elnovik.gpxzwz.fragment.MyChangci_jingjiazhongFragment;
import com.elnovik.gpxzwz.fragment.MyChangci_yifabuFragment;
import com.elnovik.gpxzwz.fragment.MyProductDaishenheFragment;
import com.elnovik.gpxzwz.fragment.MyProductWeitongguoFragment;
import com.elnovik.gpxzwz.fragment.MyProductYishenheFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The seller's jobs: products by review state, adding and editing them, single and combined sessions. */
@RunWith(RobolectricTestRunner.class)
public class SellerJobsTest {

    /**
     * Runs before every test method, ahead of any login or activity the test opens.
     */
    @Before
    public void startServer() {
        StandInServer.start();
    }

    /**
     * Joins the text of every TextView in the tree, depth first, each followed by a newline, so
     * callers can search for a whole label with contains(label + "\n"); for example, a layout
     * holding TextViews "A" and "B" gives "A\nB\n".
     */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        // The instanceof test sits in the loop condition, so a leaf view skips the loop, and the
        // cast is evaluated only after that test has passed.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /**
     * A missing id gives a NullPointerException and a view that is not a TextView gives a
     * ClassCastException; either one fails the calling test.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first view under root showing exactly the text. */
    static View view(View root, String text) {
        // A TextView is checked before its children, so the search is depth first in child order;
        // only the whole text matches, and any other text does not.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = view(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        // Null means no match; dialogButton relies on this in its wait condition, while tap on a
        // null result would throw.
        return null;
    }

    /**
     * After the click, every task queued on the main looper is run, so work that the click posted
     * has finished before the test reads the screen.
     */
    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list's row (as its adapter makes it) that shows the text, or null. */
    static View row(ListView list, String text) {
        // Asks the adapter for a new view at each position with no convertView, so each result is
        // a detached view built from the adapter's current data; tapping a button in it runs
        // whatever listener the adapter attached. A list with no adapter yet counts as having no
        // rows.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Searching for text plus a newline means the text must end some TextView's content;
            // for example, "X" matches a label "X" or "Price: X" but not "X2".
            if (texts(row).contains(text + "\n")) {
                return row;
            }
        }
        return null;
    }

    static View waitRow(ListView list, String text) {
        // The row is built once inside the condition and again for the returned value, so the view
        // handed back is made after the condition last held.
        Ui.until(() -> row(list, text) != null);
        return row(list, text);
    }

    /** The list of the tab's fragment, after showing the tab. */
    static ListView tab(FragmentActivity activity, int index, Class<? extends Fragment> type) {
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(index);
        // Idling lets the pager create and attach the selected page's fragment before the fragment
        // manager is searched.
        shadowOf(Looper.getMainLooper()).idle();
        // Fragments are matched by class, not by position, because the pager also keeps
        // neighbouring pages attached; the first fragment of the type wins.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                // Relies on the fragment's view already existing; each fragment's layout is
                // expected to hold its list under R.id.listView.
                return (ListView) fragment.getView().findViewById(R.id.listView);
            }
        }
        // Reaching this line means no fragment of the type is attached, and the test fails with
        // the class name.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Picks the time a date picker offers first. */
    static String pick(Activity activity, int layout, int field) {
        // After Ui.click on the layout, the latest dialog's "确定" button is tapped with nothing
        // changed, so the field gets the picker's initial value; the returned text lets callers
        // compare it with what the store later holds.
        Ui.click(activity, layout);
        tap(view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        return text(activity, field);
    }

    /** Taps the button of the dialog shown last, once it shows. */
    static void dialogButton(String text) {
        // The condition requires a latest dialog, that it is still showing, and that the button
        // text is inside its window; without the showing check, a dialog that was already
        // dismissed could be tapped again.
        Ui.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        tap(view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    /** Hands the result that from set back to the screen that started it. */
    static void back(Activity from, Activity to) {
        // receiveResult finds the request code from the intent that to started, so
        // from.getIntent() must be that same intent; the result code and data are whatever from
        // set before finishing.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        // Idling afterwards lets work posted by onActivityResult run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only Integer and String values become extras; any other non-null type throws
     * ClassCastException, and a null value adds no extra, as when PinPanJingJiaActivity is opened
     * bare.
     */
    static <T extends Activity> ActivityController<T> open(Class<T> type, String extra, Object value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (value instanceof Integer) {
            intent.putExtra(extra, (Integer) value);
        } else if (value != null) {
            intent.putExtra(extra, (String) value);
        }
        // setup() takes the activity through create, start and resume and makes it visible, so
        // tests can then pause, resume or destroy it through the returned controller.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Unchecked cast, because the store holds each collection as a list of maps; tests remove
     * planted rows from this list and put deleted rows back into it.
     */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> records(String collection) {
        return (List<Map<String, Object>>) StandInServer.store().get(collection);
    }

    /**
     * Comparing through String.valueOf lets a number-valued field match its text, and a missing
     * field reads as "null"; the first match is returned, or null if none. A null value throws.
     */
    static Map<String, Object> record(String collection, String field, String value) {
        for (Map<String, Object> record : records(collection)) {
            if (value.equals(String.valueOf(record.get(field)))) {
                return record;
            }
        }
        return null;
    }

    static String staged() {
        // Reads the "list" entry of MyApplication.PinPanDate, with the empty string as the
        // default; tests search it for the names of staged products.
        return MyApplication.PinPanDate.getString("list", "");
    }

    @Test
    public void productTabsShowEachReviewStateWithTheReasonAndTheSaleToggle() {
        Ui.login("13800000002", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Bottom tab 3 is selected and the looper idled before txtWeiTongGuo is clicked on the
        // main screen.
        MainActivity.mNavigateTabBar.setCurrentSelectedTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        Ui.click(main, R.id.txtWeiTongGuo);
        MyProductActivity products = Ui.next(main, MyProductActivity.class);

        // Tab 2 lists refused products; button2 of a refused row opens its feedback screen with
        // the reason the store gives for it, and a product still awaiting review must not be on
        // this tab.
        ListView refused = tab(products, 2, MyProductWeitongguoFragment.class);
        tap(waitRow(refused, "报废异步电机").findViewById(R.id.button2));
        MyProcuctWeitongguoFeedbackActivity reason = Ui.next(products, MyProcuctWeitongguoFeedbackActivity.class);
        Ui.until(() -> text(reason, R.id.reasonTV).equals("图片不清晰，请重新上传"));
        assertEquals("未通过", text(reason, R.id.statusTV));
        assertNull(row(refused, "旧干式变压器"));

        ListView waiting = tab(products, 0, MyProductDaishenheFragment.class);
        waitRow(waiting, "旧干式变压器");
        assertNull(row(waiting, "报废异步电机"));

        ListView passed = tab(products, 1, MyProductYishenheFragment.class);
        View row = waitRow(passed, "库存螺纹钢");
        assertTrue(texts(row).contains("产品状态：已下架"));
        tap(row.findViewById(R.id.btnSell));
        Ui.toast("寄售成功");
        // The same btnSell button turns sale on and off; piSj in the store goes from "0" to "1"
        // and then back to "0".
        assertEquals("1", record("products", "piId", "502").get("piSj"));
        // The row is rebuilt at each check because row() makes new views, so the earlier reference
        // would still show the old state.
        Ui.until(() -> texts(row(passed, "库存螺纹钢")).contains("产品状态：已寄售"));
        View onSale = row(passed, "库存螺纹钢");
        // A product on sale has its edit button hidden.
        assertEquals(View.GONE, onSale.findViewById(R.id.btnEdit).getVisibility());
        tap(onSale.findViewById(R.id.btnSell));
        Ui.toast("下架成功");
        assertEquals("0", record("products", "piId", "502").get("piSj"));
    }

    @Test
    public void aNewProductWithPictureCategoryAndUnitWaitsForReview() throws Exception {
        Ui.login("13800000003", "123456");
        AddProductActivity add = Robolectric.buildActivity(AddProductActivity.class).setup().get();
        Ui.click(add, R.id.txtPics);
        // The picture button starts a picker; its intent is captured here and answered directly
        // with one file path under "select_result".
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        File picture = File.createTempFile("pic", ".png");
        // Writes a few bytes so the upload finds a real file at the path.
        Files.write(picture.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(picture.getPath()))));
        Ui.until(() -> text(add, R.id.txtPics).equals("已上传 1 张图片"));

        Ui.click(add, R.id.txtCategory);
        ProductCategoryActivity category = Ui.next(add, ProductCategoryActivity.class);
        // The first category tab gets its click listener only once the categories have loaded, so
        // the test waits for it before reading the label and clicking.
        Ui.until(() -> category.findViewById(R.id.main_tab1).hasOnClickListeners());
        assertEquals("金属材料", text(category, R.id.main_tab1));
        Ui.click(category, R.id.main_tab1);
        // The first item of the right-hand list in the popup is chosen; back() returns it to the
        // add screen, and the store later shows its category id as 111.
        ListView third = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.pop_listview_right);
        third.performItemClick(null, 0, 0);
        back(category, add);
        assertEquals("螺纹钢", text(add, R.id.txtCategory));

        Ui.click(add, R.id.txtUnit);
        NumUnitActivity unit = Ui.next(add, NumUnitActivity.class);
        ((ListView) unit.findViewById(R.id.listView)).performItemClick(null, 1, 1);
        // Position 1 of the unit list gives "吨".
        back(unit, add);
        assertEquals("吨", text(add, R.id.txtUnit));

        // A suffix of nanoTime mod 10000, from 0 to 9999, keeps the name apart from earlier runs,
        // since record() returns the first record with that name.
        String name = "库存盘条" + System.nanoTime() % 10000;
        Ui.type(add, R.id.piName, name);
        Ui.type(add, R.id.piNumber, "20");
        Ui.type(add, R.id.piProvince, "河北");
        Ui.type(add, R.id.piCpcd, "首钢");
        Ui.click(add, R.id.nextBtn);
        AddProduct1Activity add1 = Ui.next(add, AddProduct1Activity.class);
        Ui.type(add1, R.id.piWarehouse, "三号库");
        Ui.click(add1, R.id.button);
        Ui.toast("添加成功");

        // The record is owned by userId 1003, has piStatus "0" (the waiting tab), no production
        // date, and exactly one picture URL.
        Map<String, Object> product = record("products", "piName", name);
        assertEquals("1003", product.get("userId"));
        assertEquals("0", product.get("piStatus"));
        assertEquals("111", product.get("piCategoryId"));
        assertEquals("吨", product.get("piUnit"));
        assertEquals("三号库", product.get("piWarehouse"));
        assertEquals("", product.get("piScDate"));
        assertEquals(1, ((List<?>) product.get("picUrls")).size());
        // Closing the post-save dialog with "下次再说" leads to the product list, where the waiting
        // tab shows the quantity and unit joined as "数量：20吨".
        dialogButton("下次再说");
        MyProductActivity products = Ui.next(add1, MyProductActivity.class);
        assertTrue(texts(waitRow(tab(products, 0, MyProductDaishenheFragment.class), name)).contains("数量：20吨"));
    }

    @Test
    public void editingARefusedProductSendsItBackToReviewOnce() {
        Ui.login("13800000003", "123456");
        // Extra "item" 2 opens the products screen; the test still selects tab 2 itself.
        ActivityController<MyProductActivity> controller = open(MyProductActivity.class, "item", 2);
        MyProductActivity products = controller.get();
        tap(waitRow(tab(products, 2, MyProductWeitongguoFragment.class), "闲置叉车").findViewById(R.id.button3));
        EditProductActivity edit = Ui.next(products, EditProductActivity.class);
        Ui.until(() -> text(edit, R.id.piName).equals("闲置叉车"));
        assertEquals("已上传 1 张图片", text(edit, R.id.txtPics));
        assertEquals("起重设备", text(edit, R.id.txtCategory));
        Ui.type(edit, R.id.piName, "闲置叉车（补出厂日期）");
        Ui.click(edit, R.id.nextBtn);
        EditProduct1Activity edit1 = Ui.next(edit, EditProduct1Activity.class);
        assertEquals("二号库", text(edit1, R.id.piWarehouse));
        Ui.click(edit1, R.id.button);
        Ui.toast("修改成功");

        Map<String, Object> product = record("products", "piId", "530");
        assertEquals("闲置叉车（补出厂日期）", product.get("piName"));
        // Saving the edit sets piStatus back to "0" and keeps the one existing picture URL,
        // because no new picture was chosen.
        assertEquals("0", product.get("piStatus"));
        assertEquals("", product.get("piScDate"));
        assertEquals(Arrays.asList("p501b.png"), product.get("picUrls"));
        // Results are passed back through both edit screens before products is paused and resumed;
        // after that the pager sits on tab 0, where the renamed product now waits.
        back(edit1, edit);
        back(edit, products);
        controller.pause().resume();
        ViewPager pager = (ViewPager) products.findViewById(R.id.viewPager);
        assertEquals(0, pager.getCurrentItem());
        waitRow(tab(products, 0, MyProductDaishenheFragment.class), "闲置叉车（补出厂日期）");

        // A second pause and resume with no new result keeps the tab the user chose, so the jump
        // to tab 0 happens once per edit.
        pager.setCurrentItem(2);
        controller.pause().resume();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void aSingleProductSessionIsCreatedEditedAndDeleted() {
        Ui.login("13800000003", "123456");
        MyProductActivity products = open(MyProductActivity.class, "item", 1).get();
        tap(waitRow(tab(products, 1, MyProductYishenheFragment.class), "二手铣床").findViewById(R.id.btnJiangJia));
        DanPinJingJiaActivity single = Ui.next(products, DanPinJingJiaActivity.class);
        // The single-session form starts with the product's quantity 3 and unit "台".
        assertEquals("3", text(single, R.id.editNum));
        assertEquals("台", text(single, R.id.txtDanWei));
        Ui.type(single, R.id.editChangCiName, "二手铣床专场");
        String notice = pick(single, R.id.linearLayoutSelectGongGao, R.id.txtGongGaoDate);
        String start = pick(single, R.id.linearLayoutSelectStarTime, R.id.txtStartDate);
        pick(single, R.id.linearLayoutSelectEndTime, R.id.txtEndDate);
        Ui.type(single, R.id.editQiShi, "10000");
        Ui.type(single, R.id.editChuShou, "12000");
        Ui.type(single, R.id.editAddMoney, "200");
        // Counted before creating, so the later check can show that the edit changed the same
        // record and did not add another.
        int sessions = records("tradeSites").size();
        Ui.click(single, R.id.txtCreateChangCi);
        Ui.until(() -> record("tradeSites", "tsName", "二手铣床专场") != null);

        Map<String, Object> site = record("tradeSites", "tsName", "二手铣床专场");
        assertEquals("0", site.get("tsSiteType"));
        assertEquals("0", site.get("tsProcess"));
        // The store keeps the start time as the field text plus ":00", and the notice date as the
        // part of the field before its first space.
        assertEquals(start + ":00", site.get("tsStartTime"));
        assertEquals(notice.split(" ")[0], site.get("tsNoticeDate"));
        assertEquals(Arrays.asList("531"), site.get("piIds"));
        dialogButton("下次再说");
        MyChangciActivity changci = Ui.next(single, MyChangciActivity.class);
        ListView waiting = tab(changci, 0, MyChangci_daifabuFragment.class);
        tap(waitRow(waiting, "二手铣床专场").findViewById(R.id.txtEdit));

        DanPinJingJiaActivity edit = Ui.next(changci, DanPinJingJiaActivity.class);
        Ui.until(() -> text(edit, R.id.editChangCiName).equals("二手铣床专场"));
        assertEquals(start, text(edit, R.id.txtStartDate));
        assertEquals("3", text(edit, R.id.editNum));
        Ui.type(edit, R.id.editChangCiName, "二手铣床两台");
        Ui.type(edit, R.id.editNum, "2");
        Ui.click(edit, R.id.txtCreateChangCi);
        // site is the map found before the edit; this wait relies on the save updating that same
        // map.
        Ui.until(() -> "二手铣床两台".equals(site.get("tsName")));
        assertEquals("2", site.get("tsNum"));
        assertEquals(sessions + 1, records("tradeSites").size());

        // The row is found by trade number because the name has just changed; deleting must remove
        // both the row and the record.
        String tradeNo = site.get("tsTradeNo").toString();
        tap(waitRow(waiting, tradeNo).findViewById(R.id.imgDelete));
        Ui.until(() -> row(waiting, tradeNo) == null);
        assertNull(record("tradeSites", "tsTradeNo", tradeNo));
    }

    @Test
    public void aStagedLotBecomesACombinedSessionAndIsEditedWithItsProducts() {
        Ui.login("13800000003", "123456");
        ActivityController<MyProductActivity> controller = open(MyProductActivity.class, "item", 1);
        MyProductActivity products = controller.get();
        ListView passed = tab(products, 1, MyProductYishenheFragment.class);
        // Each of the three products is staged and its dialog confirmed; staging one that is
        // already in the lot only gives the toast.
        for (String name : new String[] {"二手铣床", "废旧铜线", "库存铝板"}) {
            tap(waitRow(passed, name).findViewById(R.id.btnAddPinPan));
            dialogButton("确定");
        }
        tap(row(passed, "废旧铜线").findViewById(R.id.btnAddPinPan));
        Ui.toast("此产品已在拼盘中");

        Ui.click(products, R.id.txtLookPinPan);
        LookPinPanActivity look = Ui.next(products, LookPinPanActivity.class);
        // Deleting a product on the look screen updates the count text and removes the product
        // from the staged string at once.
        assertEquals("（共3种产品）", text(look, R.id.txtProductNum));
        tap(row((ListView) look.findViewById(R.id.listViewPinPan), "二手铣床").findViewById(R.id.imgDelete));
        assertEquals("（共2种产品）", text(look, R.id.txtProductNum));
        assertFalse(staged().contains("二手铣床"));
        Ui.click(look, R.id.txtShengChengPinPan);

        // The lot screen is built from the intent that txtShengChengPinPan's click started, so it
        // sees what that intent carries.
        ActivityController<PinPanJingJiaActivity> lotController = Robolectric.buildActivity(PinPanJingJiaActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        PinPanJingJiaActivity lot = lotController.get();
        assertEquals(2, ((ListView) lot.findViewById(R.id.listViewProduct)).getAdapter().getCount());
        Ui.type(lot, R.id.editChangCiName, "铜铝拼盘");
        pick(lot, R.id.linearLayoutSelectGongGao, R.id.txtGongGaoDate);
        pick(lot, R.id.linearLayoutSelectStarTime, R.id.txtStartDate);
        pick(lot, R.id.linearLayoutSelectEndTime, R.id.txtEndDate);
        Ui.click(lot, R.id.txtNext);
        PinPanJingJiaNextActivity next = Ui.next(lot, PinPanJingJiaNextActivity.class);
        Ui.click(next, R.id.txtDanJia);
        Ui.click(next, R.id.txtHeavy);
        Ui.type(next, R.id.editStartNum, "300000");
        Ui.type(next, R.id.editAddNum, "1000");
        Ui.click(next, R.id.txtCreateChangCi);
        Ui.until(() -> record("tradeSites", "tsName", "铜铝拼盘") != null);

        // The combined session has tsSiteType "1" and holds the two products left after the
        // deletion.
        Map<String, Object> site = record("tradeSites", "tsName", "铜铝拼盘");
        assertEquals("1", site.get("tsSiteType"));
        assertEquals("0", site.get("tsTradeType"));
        assertEquals("0", site.get("tsJjfs"));
        assertEquals(Arrays.asList("532", "533"), site.get("piIds"));
        Ui.until(() -> staged().isEmpty());
        dialogButton("继续添加产品");
        // After "继续添加产品", pausing and resuming makes this lot screen finish, while a newly opened
        // one does not, so the finish is tied to that one instance.
        lotController.pause().resume();
        assertTrue(lot.isFinishing());
        assertFalse(open(PinPanJingJiaActivity.class, null, null).get().isFinishing());

        MyChangciActivity changci = open(MyChangciActivity.class, "item", 0).get();
        tap(waitRow(tab(changci, 0, MyChangci_daifabuFragment.class), "铜铝拼盘").findViewById(R.id.txtEdit));
        PinPanJingJiaActivity edit = Ui.next(changci, PinPanJingJiaActivity.class);
        Ui.until(() -> text(edit, R.id.editChangCiName).equals("铜铝拼盘"));
        assertEquals(2, ((ListView) edit.findViewById(R.id.listViewProduct)).getAdapter().getCount());
        Ui.click(edit, R.id.txtNext);
        PinPanJingJiaNextActivity editNext = Ui.next(edit, PinPanJingJiaNextActivity.class);
        // The edit screens reload the saved start price; changing it rewrites tsMinPrice while the
        // product ids stay the same.
        assertEquals("300000", text(editNext, R.id.editStartNum));
        Ui.type(editNext, R.id.editStartNum, "280000");
        Ui.click(editNext, R.id.txtCreateChangCi);
        Ui.until(() -> "280000".equals(site.get("tsMinPrice")));
        assertEquals(Arrays.asList("532", "533"), site.get("piIds"));
    }

    @Test
    public void mySessionTabsListTheSessionsByProcessState() {
        Ui.login("13800000002", "123456");
        MyChangciActivity changci = open(MyChangciActivity.class, "item", 0).get();
        List<Class<? extends Fragment>> tabs = Arrays.asList(MyChangci_daifabuFragment.class, MyChangci_yifabuFragment.class,
                MyChangci_jingjiazhongFragment.class, MyChangci_daishoukuanFragment.class, MyChangci_daitihuoFragment.class,
                MyChangci_jingjia_chenggongFragment.class);
        // names[i] belongs only to tab i; each tab must show its own name and none of the others,
        // and "电机配件" appears on no tab.
        String[] names = {"螺纹钢拼盘", "变压器三台", "数控车床配件", "异步电机五台", "异步电机三台", "异步电机两台"};
        for (int i = 0; i < tabs.size(); i++) {
            ListView list = tab(changci, i, tabs.get(i));
            waitRow(list, names[i]);
            for (int other = 0; other < names.length; other++) {
                assertTrue(other == i || row(list, names[other]) == null);
            }
            assertNull(row(list, "电机配件"));
        }
        // Tab 3 also shows "铣床一台", so one state can list several sessions.
        waitRow(tab(changci, 3, tabs.get(3)), "铣床一台");

        // btnChuJia passes the session id 703 under "id"; resultBtn below passes tsId 704 and type
        // "1" to the result screen.
        tap(row(tab(changci, 2, tabs.get(2)), "数控车床配件").findViewById(R.id.btnChuJia));
        Intent bids = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChaKanChuJiaActivity.class.getName(), bids.getComponent().getClassName());
        assertEquals("703", bids.getStringExtra("id"));
        tap(row(tab(changci, 3, tabs.get(3)), "异步电机五台").findViewById(R.id.resultBtn));
        Intent result = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChengjiaoResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("704", result.getStringExtra("tsId"));
        assertEquals("1", result.getStringExtra("type"));
    }

    @Test
    public void aDecimalQuantityOpensTheSingleSessionWithWholePieces() {
        Ui.login("13800000003", "123456");
        Map<String, Object> copper = record("products", "piId", "532");
        // The quantity is set to 7.5 in the store before opening; the form shows 7, so the
        // fraction is cut off, not rounded to 8, and a toast says why. The finally puts back "8".
        copper.put("piNumber", "7.5");
        try {
            MyProductActivity products = open(MyProductActivity.class, "item", 1).get();
            tap(waitRow(tab(products, 1, MyProductYishenheFragment.class), "废旧铜线").findViewById(R.id.btnJiangJia));
            DanPinJingJiaActivity single = Ui.next(products, DanPinJingJiaActivity.class);
            assertEquals("7", text(single, R.id.editNum));
            assertEquals("数量不能为小数", ShadowToast.getTextOfLatestToast());
        } finally {
            copper.put("piNumber", "8");
        }
    }

    @Test
    public void aPageWithAnIncompleteRowIsReportedAsFailedAndLoadsAgainWithoutRepeats() throws Exception {
        Ui.login("13800000002", "123456");
        // planted collects every row added on either screen, so the finally removes them all from
        // both collections; removeAll leaves a collection alone when it holds none of them.
        List<Map<String, Object>> planted = new ArrayList<>();
        try {
            pages(MyChangciActivity.class, Arrays.asList(MyChangci_daifabuFragment.class, MyChangci_yifabuFragment.class,
                    MyChangci_jingjiazhongFragment.class, MyChangci_daishoukuanFragment.class, MyChangci_daitihuoFragment.class,
                    MyChangci_jingjia_chenggongFragment.class), planted, "tradeSites", "tsProcess", "tsCreTime", "tsSiteType", "tsName", "tsId");
            pages(MyProductActivity.class, Arrays.asList(MyProductDaishenheFragment.class, MyProductYishenheFragment.class,
                    MyProductWeitongguoFragment.class), planted, "products", "piStatus", "piModtime", "piUnit", "piName", "piId");
        } finally {
            records("tradeSites").removeAll(planted);
            records("products").removeAll(planted);
            // The staged lot is reset because pages stages a product on the passed tab.
            MyApplication.editor.putString("list", "").commit();
        }
    }

    /**
     * On each tab (tab i lists state i, filled up to two pages with copies of the member's rows): a
     * next page that stops at an incomplete row, the same page again once the row is whole, then a
     * refresh whose second row is incomplete.
     */
    static void pages(Class<? extends FragmentActivity> type, List<Class<? extends Fragment>> tabs, List<Map<String, Object>> planted,
                      String collection, String state, String time, String required, String name, String id) throws Exception {
        for (int i = 0; i < tabs.size(); i++) {
            // State value i is the tab index as text, so tab i is expected to list the records
            // whose state field equals i.
            List<Map<String, Object>> rows = mine(collection, state, "" + i, time);
            // Tops each tab up to seven rows; for example, with 2 real rows k runs from 2 to 6 and
            // five copies are planted, with ids "99" + i + k and times ending in the digit k.
            for (int k = rows.size(); k < 7; k++) {
                // A tab with no rows for member 1002 copies that member's first record in the
                // collection.
                planted.add(HomeJobsTest.plant(collection, -1, rows.isEmpty() ? record(collection, "userId", "1002") : rows.get(0),
                        state, "" + i, id, "99" + i + k, name, "补充" + i + k, time, "2001-01-01 00:00:0" + k));
            }
        }
        FragmentActivity activity = open(type, "item", 0).get();
        for (int i = 0; i < tabs.size(); i++) {
            ListView list = tab(activity, i, tabs.get(i));
            // The list's parent is taken as the pull layout, with the head text at child 1 and the
            // foot text at child 2.
            View layout = (View) list.getParent();
            TextView head = (TextView) ((ViewGroup) layout).getChildAt(1);
            TextView foot = (TextView) ((ViewGroup) layout).getChildAt(2);
            // the store is changed only while no tab (this one or the one the pager keeps beside it) is loading
            Ui.until(() -> !texts(activity.getWindow().getDecorView()).contains("正在刷新...\n"));
            // Index 5 is the sixth newest row; its copy is planted with the required field set to
            // null.
            Map<String, Object> sixth = mine(collection, state, "" + i, time).get(5);
            Map<String, Object> row = HomeJobsTest.plant(collection, -1, sixth, id, "98" + i, name, "残缺" + i, required, null);
            planted.add(row);
            // Taken before the drag, so the failed load can be shown to add nothing, both to the
            // adapter and to the list.
            int count = list.getAdapter().getCount();
            // A drag of -400 pulls up for the next page; a drag of 400 further down pulls for a
            // refresh.
            HomeJobsTest.drag(layout, list, -400);
            // A foot text starting with "加载" marks the end of a load either way, and "加载失败" is the
            // failed case.
            Ui.until(() -> foot.getText().toString().startsWith("加载"));
            assertEquals("加载失败", foot.getText().toString());
            assertEquals(count, list.getAdapter().getCount());
            assertEquals(count, list.getCount());

            // Copying the sixth row's value into the required field completes the row, so the same
            // page can be loaded again.
            row.put(required, sixth.get(required));
            HomeJobsTest.drag(layout, list, -400);
            Ui.until(() -> foot.getText().toString().startsWith("加载"));
            List<String> titles = new ArrayList<>();
            for (int k = 0; k < list.getAdapter().getCount(); k++) {
                titles.add(((TextView) list.getAdapter().getView(k, null, list).findViewById(R.id.titleTV)).getText().toString());
            }
            assertTrue(titles.contains("残缺" + i));
            // A HashSet of the same size as the title list proves that no title shows twice after
            // the retry.
            assertEquals(titles.size(), new java.util.HashSet<>(titles).size());

            Map<String, Object> second = HomeJobsTest.plant(collection, -1, mine(collection, state, "" + i, time).get(0), id, "97" + i, name, "残缺次行" + i, required, null);
            planted.add(second);
            // Scrolling to the top first makes the downward drag a pull to refresh.
            list.setSelection(0);
            HomeJobsTest.drag(layout, list, 400);
            Ui.until(() -> head.getText().toString().startsWith("刷新"));
            assertEquals("刷新失败", head.getText().toString());
            // After the failed refresh, the adapter and the list agree on the row count.
            assertEquals(list.getAdapter().getCount(), list.getCount());
            if (tabs.get(i) == MyProductYishenheFragment.class) {
                // a row shown after the failed refresh stages its own product into the lot
                second.put(required, sixth.get(required));
                HomeJobsTest.drag(layout, list, -400);
                Ui.until(() -> foot.getText().toString().startsWith("加载"));
                // The lot is reset before the tap, so the check below sees only the product that
                // the tap staged.
                MyApplication.editor.putString("list", "").commit();
                tap(waitRow(list, "残缺次行" + i).findViewById(R.id.btnAddPinPan));
                assertTrue(staged().contains("残缺次行" + i));
            }
        }
    }

    /** Member 1002's records in the state, in the stand-in's order: newest first by the time. */
    static List<Map<String, Object>> mine(String collection, String state, String value, String time) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : records(collection)) {
            if ("1002".equals(String.valueOf(row.get("userId"))) && value.equals(String.valueOf(row.get(state)))) {
                rows.add(row);
            }
        }
        // Time fields are compared as strings, newest first; this holds for times written at the
        // same width, so a planted time ending in 6 sorts before one ending in 5.
        rows.sort((a, b) -> String.valueOf(b.get(time)).compareTo(String.valueOf(a.get(time))));
        return rows;
    }

    @Test
    public void leavingTheProductsBeforeTheSaleAnswerStillShowsIt() {
        Ui.login("13800000002", "123456");
        ActivityController<MyProductActivity> controller = open(MyProductActivity.class, "item", 1);
        View sell = waitRow(tab(controller.get(), 1, MyProductYishenheFragment.class), "库存螺纹钢").findViewById(R.id.btnSell);
        try {
            sell.performClick();
            // The activity is torn down right after the click, before the answer arrives; the
            // toast and the store change must still happen.
            controller.pause().stop().destroy();
            Ui.toast("寄售成功");
            assertEquals("1", record("products", "piId", "502").get("piSj"));
        } finally {
            // piSj is set back to "0" whatever happened.
            record("products", "piId", "502").put("piSj", "0");
        }
    }

    @Test
    public void aCombinedSessionSentAgainCarriesEachProductOnceAndItsEditKeepsTheStagedLot() {
        Ui.login("13800000003", "123456");
        MyProductActivity products = open(MyProductActivity.class, "item", 1).get();
        ListView passed = tab(products, 1, MyProductYishenheFragment.class);
        tap(waitRow(passed, "库存铝板").findViewById(R.id.btnAddPinPan));
        dialogButton("确定");
        Ui.click(products, R.id.txtCreatePinPan);
        PinPanJingJiaActivity lot = Ui.next(products, PinPanJingJiaActivity.class);
        Ui.type(lot, R.id.editChangCiName, "铝板重新提交");
        pick(lot, R.id.linearLayoutSelectGongGao, R.id.txtGongGaoDate);
        pick(lot, R.id.linearLayoutSelectStarTime, R.id.txtStartDate);
        pick(lot, R.id.linearLayoutSelectEndTime, R.id.txtEndDate);
        Ui.click(lot, R.id.txtNext);
        PinPanJingJiaNextActivity next = Ui.next(lot, PinPanJingJiaNextActivity.class);
        Ui.click(next, R.id.txtDanJia);
        Ui.click(next, R.id.txtHeavy);
        Ui.type(next, R.id.editStartNum, "100000");
        Ui.type(next, R.id.editAddNum, "500");
        ((Map<?, ?>) StandInServer.store().get("tokens")).remove(MyInfo.token);
        Ui.click(next, R.id.txtCreateChangCi);
        Ui.toast("操作失败");
        Ui.login("13800000003", "123456");
        Ui.click(next, R.id.txtCreateChangCi);
        dialogButton("继续添加产品");
        Map<String, Object> site = record("tradeSites", "tsName", "铝板重新提交");
        try {
            assertEquals(Arrays.asList("533"), site.get("piIds"));

            // A product staged after the session exists must survive editing that session: the
            // edit rewrites tsMinPrice and the staged string still holds the product.
            tap(waitRow(passed, "二手铣床").findViewById(R.id.btnAddPinPan));
            dialogButton("确定");
            MyChangciActivity changci = open(MyChangciActivity.class, "item", 0).get();
            tap(waitRow(tab(changci, 0, MyChangci_daifabuFragment.class), "铝板重新提交").findViewById(R.id.txtEdit));
            PinPanJingJiaActivity edit = Ui.next(changci, PinPanJingJiaActivity.class);
            Ui.until(() -> text(edit, R.id.editChangCiName).equals("铝板重新提交"));
            Ui.click(edit, R.id.txtNext);
            PinPanJingJiaNextActivity editNext = Ui.next(edit, PinPanJingJiaNextActivity.class);
            Ui.type(editNext, R.id.editStartNum, "90000");
            Ui.click(editNext, R.id.txtCreateChangCi);
            dialogButton("下次再说");
            assertEquals("90000", site.get("tsMinPrice"));
            assertTrue(staged().contains("二手铣床"));
        } finally {
            records("tradeSites").remove(site);
        }
    }

    @Test
    public void deletingASessionTwiceAndLeavingShowsTheRefusal() {
        Ui.login("13800000002", "123456");
        ActivityController<MyChangciActivity> controller = open(MyChangciActivity.class, "item", 0);
        Map<String, Object> site = record("tradeSites", "tsId", "701");
        // The index is kept so the finally can put the record back at its old position if the
        // deletion went through.
        int at = records("tradeSites").indexOf(site);
        View delete = waitRow(tab(controller.get(), 0, MyChangci_daifabuFragment.class), "螺纹钢拼盘").findViewById(R.id.imgDelete);
        try {
            // Two clicks in a row, then the screen is destroyed; the refusal toast is still shown
            // and the record is gone.
            delete.performClick();
            delete.performClick();
            controller.pause().stop().destroy();
            Ui.toast("网络连接失败请重试");
            assertNull(record("tradeSites", "tsId", "701"));
        } finally {
            if (record("tradeSites", "tsId", "701") == null) {
                records("tradeSites").add(at, site);
            }
        }
    }
}
