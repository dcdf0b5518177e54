/*
 * Exercises the buyer's auction flow end to end. It joins a session, pays the deposit offline with
 * a photo proof or online from the fund account, bids live over a socket against a second client,
 * and then reads the result, the records and the deal. Assertions read the screens' TextViews and
 * also the StandInServer store, whose collections are lists of maps searched by record, balance
 * and bids. Tests wait with Ui.until because server replies and socket messages arrive
 * asynchronously. The test that edits a stored value puts the old one back in finally.
 */
package com.elnovik.gpxzwz.activity;

import static com.elnovik.gpxzwz.activity.AuctionZoneTest.text;
import static com.elnovik.gpxzwz.activity.AuctionZoneTest.texts;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.StandInServer;
import com.elnovik.gpxzwz.Ui;
import com.elnovik.gpxzwz.application.MyApplication;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.imageio.ImageIO;

/** Signing up and paying the deposit, live bidding, the bid records and the result. */
@RunWith(RobolectricTestRunner.class)
public class AuctionBiddingTest {

    @Before
    public void startServer() {
        StandInServer.start();
    }

    /**
     * Returns the first map in the named store list whose field equals value and, when userId is
     * non-null, whose userId also matches. It returns null when nothing matches, so callers that
     * dereference the result fail at once on a missing record.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> record(String collection, String field, String value, String userId) {
        for (Object o : (List<Object>) StandInServer.store().get(collection)) {
            Map<String, Object> record = (Map<String, Object>) o;
            if (value.equals(record.get(field)) && (userId == null || userId.equals(record.get("userId")))) {
                return record;
            }
        }
        return null;
    }

    static double balance(String fbaId) {
        // Balances are kept in the store as strings, so the value is parsed to a double before
        // callers do arithmetic with it.
        return Double.parseDouble((String) record("accounts", "fbaId", fbaId, null).get("fbaBalance"));
    }

    @SuppressWarnings("unchecked")
    static long bids(String tsId) {
        // Counts every bid row stored for the session; tests compare counts before and after
        // sending bids to see which bids were kept.
        return ((List<Object>) StandInServer.store().get("bids")).stream().filter(o -> tsId.equals(((Map<String, Object>) o).get("tsId"))).count();
    }

    @Test
    public void signsUpAndPaysTheDepositOfflineWithAPhotoOfTheProof() throws Exception {
        Ui.login("13800000005", "123456");
        AuctionDetailActivity detail = AuctionZoneTest.detail("606", "机床配件竞价公告");
        Ui.click(detail, R.id.joinBtn);
        Ui.toast("报名成功");
        QueRenJingJiaActivity confirm = Ui.next(detail, QueRenJingJiaActivity.class);
        assertEquals("机床配件一批", text(confirm, R.id.txtTsName));
        Ui.click(confirm, R.id.txtQueRen);
        Ui.toast("请先同意保证金协议");
        Ui.click(confirm, R.id.checkXieYi);
        Ui.click(confirm, R.id.txtQueRen);
        DanChangBaoZhengJinActivity deposit = Ui.next(confirm, DanChangBaoZhengJinActivity.class);
        // The amount arrives from the server after the screen opens, so the test waits for it
        // instead of reading it at once.
        Ui.until(() -> "¥500".equals(text(deposit, R.id.txtYinFuMoney)));
        Ui.click(deposit, R.id.cbXianXia);
        Ui.click(deposit, R.id.txtQuRenFuKuan);

        XianXiaZhiFuActivity offline = Ui.next(deposit, XianXiaZhiFuActivity.class);
        Ui.until(() -> "¥500".equals(text(offline, R.id.txtBaoZHengJin)));
        assertEquals("3110710000000005", text(offline, R.id.txtZhangHao));
        Ui.click(offline, R.id.imgPingZheng);
        // Clicking the proof image starts SelectPicActivity. Robolectric records the intent
        // instead of launching it, so the test supplies the result itself.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SelectPicActivity.class.getName(), pick.getComponent().getClassName());
        File photo = File.createTempFile("proof", ".jpg");
        // A real 64x48 JPEG is written to a temp file, so the screen gets a decodable image at the
        // returned photo_path.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(offline).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photo_path", photo.getAbsolutePath()));
        // Each round clears the toasts, presses confirm and stops once a press shows no toast. Any
        // refusal toast makes Ui.until try again.
        Ui.until(() -> {
            ShadowToast.reset();
            Ui.click(offline, R.id.txtQuRenFuKuan);
            return ShadowToast.shownToastCount() == 0;
        });
        Ui.until(offline::isFinishing);
        // The deposit row for session 740 and user 1005 must now hold the uploaded .jpg proof and
        // the check state 2.
        Map<String, Object> paid = record("deposits", "tsId", "740", "1005");
        assertEquals("2", paid.get("diIsCheck"));
        assertTrue(((String) paid.get("payProof")).endsWith(".jpg"));
    }

    @Test
    public void paysWhatIsStillOwedOnlineFromTheFundAccountWithTheSmsCode() {
        Ui.login("13800000005", "123456");
        // Opens the confirm screen directly, with the extras a signed-up session carries, skipping
        // the detail screen.
        Intent signedUp = new Intent(RuntimeEnvironment.getApplication(), QueRenJingJiaActivity.class).putExtra("tsTradeNo", "TS20250705001")
                .putExtra("tsName", "变压器三台").putExtra("tsId", "742").putExtra("tnTradeDate", "").putExtra("from", "xianxiazhifu");
        QueRenJingJiaActivity confirm = Robolectric.buildActivity(QueRenJingJiaActivity.class, signedUp).setup().get();
        Ui.click(confirm, R.id.checkXieYi);
        Ui.click(confirm, R.id.txtQueRen);
        // The deposit screen is built from the recorded intent by hand, not through Ui.next, so
        // the test keeps its controller and can pause and resume it at the end.
        ActivityController<DanChangBaoZhengJinActivity> depositScreen = Robolectric.buildActivity(DanChangBaoZhengJinActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        DanChangBaoZhengJinActivity deposit = depositScreen.get();
        Ui.until(() -> "¥2000".equals(text(deposit, R.id.txtYinFuMoney)));
        Ui.click(deposit, R.id.txtQuRenFuKuan);

        XianShangZhiFuActivity online = Ui.next(deposit, XianShangZhiFuActivity.class);
        // The online screen shows the amount with a decimal part, so its text differs from the
        // deposit screen's ¥2000.
        Ui.until(() -> "¥2000.0".equals(text(online, R.id.txtBaoZhengJinMoney)));
        double before = balance("3005");
        // The shown available balance must equal the account's stored string exactly, with a yen
        // sign in front.
        assertEquals("¥" + record("accounts", "fbaId", "3005", null).get("fbaBalance"), text(online, R.id.txtKeYongYuEr));
        assertEquals("138****0005", text(online, R.id.txtPhone));
        Ui.click(online, R.id.txtSendYanZhengMa);
        Ui.toast("发送成功");
        String code = StandInServer.code("13800000005", "6");
        // First sends a code that cannot be the issued one, chosen as in the registration test, to
        // see the refusal; then it sends the right code.
        Ui.type(online, R.id.editYanZhengMa, code.equals("000000") ? "111111" : "000000");
        Ui.click(online, R.id.txtQuRenFuKuan);
        Ui.toast("验证码输入错误");
        Ui.type(online, R.id.editYanZhengMa, code);
        Ui.click(online, R.id.txtQuRenFuKuan);
        Ui.toast("支付成功");
        assertTrue(online.isFinishing());
        Map<String, Object> paid = record("deposits", "tsId", "742", "1005");
        assertEquals("3000", paid.get("diHasPay"));
        assertEquals("1", paid.get("diIsCheck"));
        // The payment takes the full 2000 from the fund account. The difference is compared with a
        // small tolerance because the balances are parsed as doubles.
        assertEquals(before - 2000, balance("3005"), 0.001);
        // Pausing and resuming the deposit screen after the payment must make it close itself.
        depositScreen.pause().resume();
        assertTrue(deposit.isFinishing());
    }

    /**
     * Logs in over HTTP as a second user by posting the form-encoded phone and password. It
     * returns the token from the JSON reply, which gives the second socket client its session.
     */
    static String token(String phone) throws Exception {
        HttpURLConnection login = (HttpURLConnection) new URL("https://app.tradehub.example/xy/user/login.json").openConnection();
        login.setDoOutput(true);
        login.getOutputStream().write(("mobil=" + phone + "&password=123456").getBytes(UTF_8));
        return new JSONObject(new String(login.getInputStream().readAllBytes(), UTF_8)).getString("token");
    }

    static void bid(Socket socket, String token, String tsId, int price) throws Exception {
        // A bid is one socket message carrying the session id, the caller's token as sessionId and
        // the price as content.
        socket.emit("message", new JSONObject().put("tsId", tsId).put("sessionId", token).put("content", price));
    }

    static boolean heard(Queue<JSONObject> heard, String userid, int price) {
        // True when any message heard so far came from that user id with exactly that price.
        return heard.stream().anyMatch(o -> userid.equals(o.optString("userid")) && o.optInt("content") == price);
    }

    @Test
    public void twoBiddersInOneSessionSeeEachOthersBidsAndLowOrLateBidsAreRefused() throws Exception {
        Ui.login("13800000003", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuctionActivity.class).putExtra("tsId", "739");
        ActivityController<AuctionActivity> controller = Robolectric.buildActivity(AuctionActivity.class, intent).setup();
        AuctionActivity screen = controller.get();
        // The trade number appears once the session has loaded, and the socket must be connected
        // before the first bid is sent.
        Ui.until(() -> "TS20250702001".equals(text(screen, R.id.changciIdTV)));
        assertEquals("恒达机械有限公司", text(screen, R.id.maifangdanweiTV));
        Ui.until(((MyApplication) screen.getApplication()).getSocket()::connected);
        // The first bid is whatever amount the screen pre-fills, so every later price is built
        // relative to it.
        int first = Integer.parseInt(text(screen, R.id.chujiajineET));
        Ui.click(screen, R.id.chujiaBtn);
        Ui.toast("您已出价" + first + "元");
        assertEquals(String.valueOf(first), text(screen, R.id.zuigaochujiaTV));

        String token = token("13800000005");
        // A concurrent queue is used because the socket callback adds messages while Ui.until
        // reads them.
        Queue<JSONObject> heard = new ConcurrentLinkedQueue<>();
        Socket other = IO.socket("https://socket.tradehub.example");
        // The listener is attached before connect, so no broadcast is missed.
        other.on("message", args -> heard.add((JSONObject) args[0]));
        other.connect();
        other.emit("login", new JSONObject().put("userid", "qianqi").put("username", "钱七").put("changci", "TS20250702001"));
        try {
            // The other client's bid of first+200 must reach this screen as the new highest price.
            bid(other, token, "739", first + 200);
            Ui.until(() -> String.valueOf(first + 200).equals(text(screen, R.id.zuigaochujiaTV)));
            // Raising the amount and bidding again must be broadcast as this screen's user bidding
            // first+400.
            Ui.click(screen, R.id.jiajiaBtn);
            Ui.click(screen, R.id.chujiaBtn);
            Ui.until(() -> heard(heard, "wangwu", first + 400));

            // Of the bids first+500 and first+600 on session 739, only one new row may be stored,
            // and first+600 must be heard back. The bid on session 744 must leave its two rows
            // unchanged.
            long before = bids("739");
            bid(other, token, "739", first + 500);
            bid(other, token, "744", 99999);
            bid(other, token, "739", first + 600);
            Ui.until(() -> heard(heard, "qianqi", first + 600));
            assertEquals(before + 1, bids("739"));
            assertEquals(2, bids("744"));
            Ui.until(() -> String.valueOf(first + 600).equals(text(screen, R.id.zuigaochujiaTV)));
        } finally {
            // Disconnects the extra client and destroys the screen even when an assertion fails,
            // so neither outlives the test.
            other.disconnect();
            controller.destroy();
        }
    }

    @Test
    public void afterTheEndTheScreenShowsTheResultAndTheRecordsAndDealCanBeSeen() {
        Ui.login("13800000003", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuctionActivity.class).putExtra("tsId", "744");
        ActivityController<AuctionActivity> controller = Robolectric.buildActivity(AuctionActivity.class, intent).setup();
        AuctionActivity screen = controller.get();
        // Session 744 has already ended at 31000, and the screen first shows that price.
        Ui.until(() -> "31000".equals(text(screen, R.id.zuigaochujiaTV)));
        // Advances the main looper by one simulated second, so the screen's timer runs and the
        // result dialog can appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Ui.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("钱七以31000元竞拍成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The server must have recorded the final price on the trade site.
        assertEquals("31000", record("tradeSites", "tsId", "744", null).get("tsEndPrice"));
        // Bidding after the end must be refused with a toast.
        Ui.click(screen, R.id.chujiaBtn);
        Ui.toast("竞价已结束");
        controller.destroy();

        ChujiajiluActivity records = Robolectric.buildActivity(ChujiajiluActivity.class,
                new Intent().putExtra("id", "744")).setup().get();
        // The records screen lists two bids, highest first, and labels the current user's own bid
        // as self instead of by its code.
        Ui.until(() -> "出价记录（2）次".equals(text(records, R.id.txtChuJiaNum)));
        assertEquals(List.of("B002", "自己"), texts(records.findViewById(R.id.listView), R.id.idTV));
        assertEquals(List.of("¥31000", "¥30500"), texts(records.findViewById(R.id.listView), R.id.priceTV));

        ChengjiaoResultActivity result = Robolectric.buildActivity(ChengjiaoResultActivity.class,
                new Intent().putExtra("tsId", "744").putExtra("type", "0")).setup().get();
        Ui.until(() -> "31000".equals(text(result, R.id.ChenngjiaoPriceTV)));
        assertEquals("铣床一台", text(result, R.id.changciNameTV));
        assertEquals("恒达机械有限公司", text(result, R.id.MaifangNameTV));
        assertEquals("未支付", text(result, R.id.zhifuStatusTV));
        BuyerJobsTest.row(BuyerJobsTest.bids(6).get(), 6, "铣床一台");

        Ui.login("13800000002", "123456");
        // The same session seen by another logged-in user, through the screen that lists the bids
        // with the starting price.
        ChaKanChuJiaActivity seller = Robolectric.buildActivity(ChaKanChuJiaActivity.class,
                new Intent().putExtra("id", "744")).setup().get();
        Ui.until(() -> "TS20250706001".equals(text(seller, R.id.txtChangCiName)));
        assertEquals("30000", text(seller, R.id.txtQiPaiJia));
        // The first adapter item of this list is a heading row, followed by the bidder codes,
        // highest bid first.
        assertEquals(List.of("出价方", "B002", "B001"), texts(seller.findViewById(R.id.listViewChuJIa), R.id.txtChuJiaFang));

        Ui.login("13800000005", "123456");
        // A third user opens its bids list and pays for the won lot from its row, which opens the
        // goods payment screen.
        MyJingjia1Activity won = BuyerJobsTest.bids(3).get();
        BuyerJobsTest.row(won, 3, "铣床一台").findViewById(R.id.txtZhiFuHuoKuan).performClick();
        ZhiFuHuoKuanActivity pay = Ui.next(won, ZhiFuHuoKuanActivity.class);
        Ui.until(() -> "¥28000".equals(text(pay, R.id.txtYinFuMoney)));
    }

    /**
     * Opens the bidding screen for a session and waits until its trade number appears. It returns
     * the controller so callers can drive its lifecycle and destroy it.
     */
    static ActivityController<AuctionActivity> bidding(String tsId, String tsTradeNo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuctionActivity.class).putExtra("tsId", tsId);
        ActivityController<AuctionActivity> controller = Robolectric.buildActivity(AuctionActivity.class, intent).setup();
        Ui.until(() -> tsTradeNo.equals(text(controller.get(), R.id.changciIdTV)));
        return controller;
    }

    @Test
    public void leavingTheBiddingScreenStopsItsCountdownAndItsAskingForTheResult() {
        Ui.login("13800000003", "123456");
        Map<Integer, Integer> events = new java.util.concurrent.ConcurrentHashMap<>();
        ((MyApplication) RuntimeEnvironment.getApplication()).getQueue()
                .addRequestEventListener((request, event) -> events.merge(event, 1, Integer::sum));
        Map<String, Object> site = record("tradeSites", "tsId", "703", null);
        // Moves the session's end to five minutes after now, so the screen counts down. put
        // returns the old value, which is restored in finally.
        Object end = site.put("tsEndTime", java.time.LocalDateTime.now().plusMinutes(5)
                .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        try {
            ActivityController<AuctionActivity> counting = bidding("703", "TS20250610002");
            // finish followed by pause, stop and destroy mirrors leaving the screen. The countdown
            // text must then stay frozen through three simulated seconds.
            counting.get().finish();
            counting.pause().stop().destroy();
            String left = text(counting.get(), R.id.secondTV);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(left, text(counting.get(), R.id.secondTV));

            ActivityController<AuctionActivity> polling = bidding("703", "TS20250610002");
            // Six simulated minutes pass the end time set above, after which the screen keeps
            // asking the server for the result.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
            int finished = com.android.volley.RequestQueue.RequestEvent.REQUEST_FINISHED;
            int queued = com.android.volley.RequestQueue.RequestEvent.REQUEST_QUEUED;
            // At least three finished requests show that the polling is under way before the
            // screen is left.
            Ui.until(() -> events.getOrDefault(finished, 0) >= 3);
            polling.get().finish();
            polling.pause().stop().destroy();
            // The queued count is taken once the screen is gone. After the requests already in
            // flight finish and three more seconds pass, no new request may be queued.
            int asked = events.get(queued);
            Ui.until(() -> events.get(finished).equals(events.get(queued)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(Integer.valueOf(asked), events.get(queued));
        } finally {
            site.put("tsEndTime", end);
        }
    }

    @Test
    public void aBidOfTenDigitsIsTooHigh() {
        Ui.login("13800000003", "123456");
        ActivityController<AuctionActivity> controller = bidding("703", "TS20250610002");
        AuctionActivity screen = controller.get();
        // 9999999999 has ten digits and is larger than the largest int, 2147483647. Both bidding
        // and raising must refuse it with the too-high toast and leave the field unchanged.
        Ui.type(screen, R.id.chujiajineET, "9999999999");
        Ui.click(screen, R.id.chujiaBtn);
        Ui.toast("出价过高");
        // Clears the first toast, so the toast checked next comes from the raise button.
        ShadowToast.reset();
        Ui.click(screen, R.id.jiajiaBtn);
        Ui.toast("出价过高");
        assertEquals("9999999999", text(screen, R.id.chujiajineET));
        controller.destroy();
    }

    @Test
    public void theDepositLinksOpenTheExplanationAndThePaymentNotes() {
        ZhuanChangBaoZhengJinActivity deposit = Robolectric.buildActivity(ZhuanChangBaoZhengJinActivity.class).setup().get();
        // Parallel arrays: the link at index i must open a popup showing the title at the same
        // index.
        int[] links = {R.id.txtBaoZhengJinShuoMing, R.id.txtFuKuanShiXiang};
        String[] titles = {"保证金说明", "付款注意事项"};
        for (int i = 0; i < links.length; i++) {
            Ui.click(deposit, links[i]);
            android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(titles[i], popup != null && popup.isShowing() && AuctionZoneTest.find(popup.getContentView(), titles[i]) != null);
            // The popup's own close image must dismiss it before the next link is tried.
            popup.getContentView().findViewById(R.id.imgPopupClose).performClick();
            assertEquals(false, popup.isShowing());
        }
    }
}
