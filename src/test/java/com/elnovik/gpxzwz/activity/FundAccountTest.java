/*
 * Robolectric tests walk a member through the fund account screens: balances, binding a card,
 * withdrawing with an SMS code, and filtering transaction records, checking both screen text and
 * the StandInServer store. fundAccount logs in, opens the member centre tab of MainActivity and
 * clicks the fund entry; next then builds whichever activity was launched, from its own intent, so
 * each screen runs with the extras it was started with. views collects widgets of a type from a
 * view tree, which pick uses to set the number pickers of the latest dialog and press its 确定 text.
 */
package com.elnovik.gpxzwz.activity;

import static com.elnovik.gpxzwz.activity.BuyerJobsTest.balance;
import static com.elnovik.gpxzwz.activity.BuyerJobsTest.find;
import static com.elnovik.gpxzwz.activity.BuyerJobsTest.rows;
import static com.elnovik.gpxzwz.activity.BuyerJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.StandInServer;
import com.elnovik.gpxzwz.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** The fund account: balances, card binding, withdrawal and its records, transaction records. */
@RunWith(RobolectricTestRunner.class)
public class FundAccountTest {

    @Before
    public void startServer() {
        StandInServer.start();
    }

    /** The screen started last, with its controller. */
    static <T extends Activity> ActivityController<T> next(Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, and Robolectric does not launch
        // it, so the activity is built here from that same intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The member centre's 资金管理, as a logged-in member opens it. */
    static ActivityController<ZiJinGuanLiActivity> fundAccount(String phone) {
        Ui.login(phone, "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.mNavigateTabBar.setCurrentSelectedTab(3);
        // The member centre fragment builds its view after setup, so the fund entry is waited for
        // before clicking.
        Ui.until(() -> main.findViewById(R.id.ziJinView) != null);
        Ui.click(main, R.id.ziJinView);
        return next(ZiJinGuanLiActivity.class);
    }

    static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
        // A match is added without searching inside it, so the children of a matching group are
        // never visited; otherwise the walk is depth-first in child order, which fixes the picker
        // order pick relies on.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /** Picks the time in the date picker that opened last. */
    static void pick(int... time) {
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<NumberPicker> pickers = views(dialog, NumberPicker.class, new ArrayList<>());
        // Only as many pickers are set as values are given; with none, the dialog's preset time is
        // confirmed unchanged.
        for (int i = 0; i < time.length; i++) {
            pickers.get(i).setValue(time[i]);
        }
        // Every TextView reading 确定 is clicked; Button extends TextView, so a button with that
        // text is found too.
        for (TextView view : views(dialog, TextView.class, new ArrayList<>())) {
            if ("确定".equals(view.getText().toString())) {
                view.performClick();
            }
        }
    }

    @Test
    public void theFundAccountShowsItsBalancesAndWithdrawsNoMoreThanTheAvailableBalance() {
        ActivityController<ZiJinGuanLiActivity> controller = fundAccount("13800000003");
        ZiJinGuanLiActivity fund = controller.get();
        // The sub-account number appears only after the account has loaded, so the balance is read
        // after this wait.
        Ui.until(() -> "3110710000000003".equals(text(fund, R.id.txtBianHao)));
        BigDecimal before = balance("3003");
        assertEquals("王五", text(fund, R.id.txtZhangHuName));
        // toPlainString keeps trailing zeros, so the screen must show the balance at its stored
        // scale, e.g. 1000.00 as ¥1000.00.
        assertEquals("¥" + before.toPlainString(), text(fund, R.id.txtKeYongYuEr));
        assertEquals("6217000000000003", text(fund, R.id.txtBangDingZhangHu));
        ListView draws = fund.findViewById(R.id.listViewLiuShui);
        assertTrue(rows(draws, R.id.txtYiWuType).contains("已通过"));

        Ui.click(fund, R.id.txtChuJin);
        ChuJinActivity draw = next(ChuJinActivity.class).get();
        assertEquals("中国建设银行", text(draw, R.id.txtChuJinYinHang));
        // One more than the whole balance is asked for; the server refuses with 请求失败 and the
        // balance is unchanged.
        Ui.type(draw, R.id.editChuJinMoney, before.add(BigDecimal.ONE).toPlainString());
        Ui.click(draw, R.id.txtSendYanZhengMa);
        Ui.toast("发送成功");
        Ui.type(draw, R.id.editYanZhengMa, StandInServer.code("13800000003", "5"));
        Ui.click(draw, R.id.txtChuJin);
        Ui.toast("请求失败");
        assertEquals(before, balance("3003"));

        // A new code is sent for the second attempt instead of reusing the first.
        Ui.type(draw, R.id.editChuJinMoney, "100");
        Ui.click(draw, R.id.txtSendYanZhengMa);
        Ui.toast("发送成功");
        Ui.type(draw, R.id.editYanZhengMa, StandInServer.code("13800000003", "5"));
        Ui.click(draw, R.id.txtChuJin);
        Ui.until(draw::isFinishing);
        assertEquals(before.subtract(new BigDecimal("100")), balance("3003"));

        // After resume the new withdrawal is the first row, at -100.00 and still 待审核.
        controller.pause().resume();
        Ui.until(() -> rows(draws, R.id.txtLiuShuiMoney).get(0).equals("-100.00"));
        assertEquals("待审核", rows(draws, R.id.txtYiWuType).get(0));
        Ui.click(fund, R.id.txtMore);
        ListView all = next(ChuJInShenQingActivity.class).get().findViewById(R.id.listViewChuJin);
        // The list loads asynchronously, so the count is checked before row 0 is read.
        Ui.until(() -> all.getAdapter().getCount() > 0 && rows(all, R.id.txtLiuShuiMoney).get(0).equals("-100.00"));
        Ui.click(fund, R.id.txtJiangYiLiuShui);
        ListView records = next(JiaoYiLiuShuiActivity.class).get().findViewById(R.id.listViewLiuShui);
        Ui.until(() -> records.getAdapter().getCount() > 0);
        // The transaction record lists the withdrawal first, as 出金 with the same signed amount.
        assertEquals("出金", rows(records, R.id.txtYiWuType).get(0));
        assertEquals("-100.00", rows(records, R.id.txtLiuShuiMoney).get(0));
    }

    @Test
    public void withoutAnAccountItLeadsToOpeningOneAndWithoutACardToBindingOne() {
        ZiJinGuanLiActivity none = fundAccount("13800000001").get();
        // A member without an account sees linearLayoutWeiKaiHu, and txtKaiHu starts
        // KaiHuShenQingActivity, which is checked by class only and not built.
        Ui.until(() -> none.findViewById(R.id.linearLayoutWeiKaiHu).getVisibility() == View.VISIBLE);
        Ui.click(none, R.id.txtKaiHu);
        assertEquals(KaiHuShenQingActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        ActivityController<ZiJinGuanLiActivity> controller = fundAccount("13800000004");
        ZiJinGuanLiActivity fund = controller.get();
        Ui.until(() -> "3110710000000004".equals(text(fund, R.id.txtBianHao)));
        // This member has an account but no bound card, so linearLayoutWeiBangDing is visible.
        assertEquals(View.VISIBLE, fund.findViewById(R.id.linearLayoutWeiBangDing).getVisibility());
        // With no card bound, txtChuJin opens a popup instead of the withdrawal screen; its
        // txtBangDing leads to binding.
        Ui.click(fund, R.id.txtChuJin);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.txtBangDing).performClick();
        BangDingChuJinActivity bind = next(BangDingChuJinActivity.class).get();
        Ui.type(bind, R.id.editZhangHao, "6228480000000004");
        Ui.type(bind, R.id.editZhuangHuName, "赵六");
        Ui.type(bind, R.id.editYinHangMing, "中国农业银行");
        Ui.type(bind, R.id.editYinHangHao, "103100000026");
        Ui.click(bind, R.id.txtYiHangBiaoShi);
        // The bank flag is chosen from a popup; after choosing txtFeiSanZhengHeYi the store check
        // below expects fbaBankBs "1".
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.txtFeiSanZhengHeYi).performClick();
        Ui.click(bind, R.id.txtBangDing);
        Ui.toast("绑定成功");
        assertEquals("6228480000000004", find("accounts", "fbaId", "3004").get("fbaBankNo"));
        assertEquals("1", find("accounts", "fbaId", "3004").get("fbaBankBs"));

        // After resume the bound-card section replaces the unbound one and shows the new holder
        // name.
        controller.pause().resume();
        Ui.until(() -> fund.findViewById(R.id.linearLayoutYiBangDing).getVisibility() == View.VISIBLE);
        assertEquals("赵六", text(fund, R.id.txtBangDingName));
    }

    @Test
    public void theRecordFiltersNarrowTheListAndItsTotals() {
        Ui.login("13800000003", "123456");
        JiaoYiLiuShuiActivity records = Robolectric.buildActivity(JiaoYiLiuShuiActivity.class).setup().get();
        ListView list = records.findViewById(R.id.listViewLiuShui);
        Ui.until(() -> rows(list, R.id.txtYiWuType).contains("买家支付尾款"));

        Ui.click(records, R.id.relativeLayoutFaShengTime);
        View range = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        range.findViewById(R.id.txtStartTime).performClick();
        // The start picker is confirmed with its preset values, while the end picker gets explicit
        // values, assigned in picker order.
        pick();
        range.findViewById(R.id.txtEndTime).performClick();
        pick(2025, 5, 1, 23, 59);
        Ui.until(() -> list.getAdapter().getCount() == 2);
        // The totals use the full-width ￥ sign, unlike the ¥ on the other screens, and show
        // spending and income separately for the two records in range.
        assertEquals("￥2200.00", text(records, R.id.txtZhiChuAllMoney));
        assertEquals("￥0.00", text(records, R.id.txtShouRuAllMoney));

        Ui.click(records, R.id.relativeLayoutYeWuType);
        GridView types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gridViewYeWu);
        // Choosing the first type narrows the list to a single -200.00 row.
        types.getAdapter().getView(0, null, types).findViewById(R.id.txtYeWu).performClick();
        Ui.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("-200.00", rows(list, R.id.txtLiuShuiMoney).get(0));
        // performItemClick is given a detached row view; the item listener still starts the detail
        // screen for position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        JiaoYiLiuShuiDetailActivity detail = next(JiaoYiLiuShuiDetailActivity.class).get();
        assertEquals("保证金", text(detail, R.id.txtLiuShuiJiaoYi));

        Ui.click(records, R.id.relativeLayoutKeyword);
        KeyworkActivity keyword = next(KeyworkActivity.class).get();
        Ui.type(keyword, R.id.editKeyword, "货款");
        Ui.click(keyword, R.id.txtQueDing);
        // Robolectric does not deliver activity results by itself, so the keyword screen's result
        // intent is handed back to records together with the original request.
        shadowOf(records).receiveResult(shadowOf(records).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(keyword).getResultIntent());
        // After the keyword is applied the list is empty and txtKeyword shows the keyword.
        Ui.until(() -> list.getAdapter().getCount() == 0);
        assertEquals("货款", text(records, R.id.txtKeyword));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aTypeAfterLoadingMoreListsItsFirstPageAndAFailedPullCanBeRepeated() {
        Ui.login("13800000003", "123456");
        JiaoYiLiuShuiActivity records = Robolectric.buildActivity(JiaoYiLiuShuiActivity.class).setup().get();
        ListView list = records.findViewById(R.id.listViewLiuShui);
        ViewGroup layout = records.findViewById(R.id.refresh_view);
        Ui.until(() -> list.getAdapter().getCount() > 0);
        // Child 0 is scrolled to a large offset so the list counts as at its bottom before the
        // upward drag.
        layout.getChildAt(0).scrollTo(0, 100000);
        HomeJobsTest.drag(layout, list, -300);
        Ui.until(() -> "加载成功".equals(((TextView) layout.getChildAt(2)).getText().toString()));
        Ui.click(records, R.id.relativeLayoutYeWuType);
        GridView types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gridViewYeWu);
        types.getAdapter().getView(0, null, types).findViewById(R.id.txtYeWu).performClick();
        // A type chosen after load-more must list that type's first page, so every row reads
        // 支付保证金.
        Ui.until(() -> list.getAdapter().getCount() > 0 && rows(list, R.id.txtYiWuType).stream().allMatch("支付保证金"::equals));

        // The login has expired on the server: the pull fails, and the next one is taken again.
        java.util.Map<String, Object> tokens = (java.util.Map<String, Object>) StandInServer.store().get("tokens");
        // remove returns the stored entry so the finally block can put the same one back.
        Object user = tokens.remove(com.elnovik.gpxzwz.common.MyInfo.token);
        // Scrolling back to the top makes the downward drag a refresh rather than a load-more.
        layout.getChildAt(0).scrollTo(0, 0);
        try {
            HomeJobsTest.drag(layout, list, 300);
            Ui.toast("请求失败");
        } finally {
            // Restored in finally so the token is valid again even when the toast check fails.
            tokens.put(com.elnovik.gpxzwz.common.MyInfo.token, user);
        }
        TextView head = (TextView) layout.getChildAt(1);
        // The failed pull leaves the head at 刷新失败, and the next pull with the restored token
        // reaches 刷新成功, so a failure does not block a repeat.
        Ui.until(() -> "刷新失败".equals(head.getText().toString()));
        HomeJobsTest.drag(layout, list, 300);
        Ui.until(() -> "刷新成功".equals(head.getText().toString()));
    }
}
