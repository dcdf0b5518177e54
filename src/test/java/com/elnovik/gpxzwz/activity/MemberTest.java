/*
 * Robolectric tests, in native graphics mode, that run the member's screens against StandInServer:
 * password recovery and change, phone change, login and logout, the member centre, avatar upload,
 * messages, requirement publishing, account opening and settings. Tests log in through Ui.login,
 * read SMS codes with StandInServer.code, and check both the toasts and the rows in the server's
 * store. A listener on the shared Volley queue counts finished photo uploads, so tests can wait
 * until a picked photo has been sent.
 */
package com.elnovik.gpxzwz.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** The member's jobs: password and phone, member centre, profile, messages, requirements, account opening, settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemberTest {
    /**
     * Counts finished requests whose URL ends in /upload/pic.json. The tests wait on exact totals,
     * 1 after one pick and 2 after two.
     */
    private final int[] uploads = {0};

    /**
     * Resets the static login state, isLogin false and an empty token, so no login carries into
     * the next test. Then it hooks the upload counter onto the application's queue.
     */
    @Before
    public void startServer() {
        StandInServer.start();
        MyInfo.isLogin = false;
        MyInfo.token = "";
        RequestQueue queue = ((MyApplication) RuntimeEnvironment.getApplication()).getQueue();
        // Volley calls this listener when a request finishes, including on error. The count
        // therefore shows that an upload went out, not that it succeeded.
        queue.addRequestFinishedListener(request -> {
            if (request.getUrl().endsWith("/upload/pic.json")) {
                uploads[0]++;
            }
        });
    }

    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks and waits for the toast that the click brings, not an earlier one. */
    private static void clickFor(Activity activity, int id, String toast) {
        // ShadowToast.reset empties the recorded toasts, so Ui.toast can only match a toast shown
        // after this click.
        ShadowToast.reset();
        Ui.click(activity, id);
        Ui.toast(toast);
    }

    private static void startedAny() {
        // Peeks without taking, so the start is still there for the following Ui.next.
        Ui.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    private static ActivityController<MainActivity> memberCentre() {
        // Switches to tab 3 through the static mNavigateTabBar and idles so its fragment shows.
        // The controller is returned so a test can pause and resume the activity.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity.mNavigateTabBar.setCurrentSelectedTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> user(String codeId) {
        // Returns the map held in the store's users list, so its values reflect what the server
        // has since changed. An unknown codeId fails with "no user".
        for (Object o : (List<Object>) StandInServer.store().get("users")) {
            if (codeId.equals(((Map<String, Object>) o).get("codeId"))) {
                return (Map<String, Object>) o;
            }
        }
        throw new AssertionError("no user " + codeId);
    }

    private static String photo(String name) throws Exception {
        // Writes a 64 by 48 solid-colour PNG into the app's cache under the name and returns its
        // path. A later test compares these same bytes with what the image host serves.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Answers the picker that the activity started for a result with the photo, as SelectPicActivity does. */
    private static void pick(Activity activity, int id, String photo) {
        Ui.click(activity, id);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectPicActivity.class.getName(), started.intent.getComponent().getClassName());
        // Answers with RESULT_OK and the file path under the photo_path extra.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("photo_path", photo));
    }

    private static void popup(int id) {
        // Needs a popup to have been shown first. It clicks the view with the id inside the latest
        // one.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    private static ListView listed(Activity activity, int count) {
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // Waits for an exact row count, unlike listedAtLeastOne, so a test can see that a page
        // added exactly one row.
        Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    private static void listedAtLeastOne(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.listView);
        Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    }

    private static String title(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // The row view is built afresh, so it can read any position, including ones off screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.titleTV)).getText().toString();
    }

    /** Pulls the list up past its end, as a finger does, to load the next page. */
    private static void pullUp(Activity activity) {
        View layout = activity.findViewById(R.id.refresh_view);
        long t = SystemClock.uptimeMillis();
        // Presses at y 460 and moves up in 10-pixel steps from 450 to 0, 46 moves in all, then
        // releases at the top. Unlike HomeJobsTest.drag, it neither selects the last row nor idles
        // the looper.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 460, 0));
        for (int y = 450; y >= 0; y -= 10) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 0, 0));
    }

    @Test
    public void forgotPasswordSetsANewOneWithTheSmsCode() {
        LoginActivity start = open(LoginActivity.class);
        Ui.click(start, R.id.forgetPwdBtn);
        ForgetPwdActivity forget = Ui.next(start, ForgetPwdActivity.class);
        Ui.type(forget, R.id.phoneET, "13800000093");
        clickFor(forget, R.id.getCodeBtn, "短信发送成功");
        // Each flow reads its code under its own second argument: "1" here, "2" and "3" in the
        // phone change, and "4" in account opening.
        Ui.type(forget, R.id.codeET, StandInServer.code("13800000093", "1"));
        Ui.type(forget, R.id.pwdET, "newpass93");
        Ui.type(forget, R.id.repeatPwdET, "newpass93");
        clickFor(forget, R.id.changePwdBtn, "密码修改成功");
        assertTrue(forget.isFinishing());

        LoginActivity login = open(LoginActivity.class);
        Ui.type(login, R.id.phoneET, "13800000093");
        Ui.type(login, R.id.pwdET, "123456");
        // The old password 123456 is now refused, and the new one logs in as codeId 1093.
        clickFor(login, R.id.loginBtn, "账号或密码不正确");
        Ui.login("13800000093", "newpass93");
        assertEquals("1093", MyInfo.codeId);
    }

    @Test
    public void changingThePasswordLogsOutAndOpensLogin() {
        Ui.login("13800000094", "123456");
        SettingActivity setting = open(SettingActivity.class);
        Ui.click(setting, R.id.changePwdView);
        ChangePwdActivity change = Ui.next(setting, ChangePwdActivity.class);
        // ChangePwdActivity's fields are reused: phoneET takes the old password, codeET the new
        // one and confirmPwdET its repeat.
        Ui.type(change, R.id.phoneET, "123456");
        Ui.type(change, R.id.codeET, "newpass94");
        Ui.type(change, R.id.confirmPwdET, "newpass94");
        clickFor(change, R.id.txtSave, "修改成功");
        // Saving logs the member out and opens LoginActivity. The preferences keep an empty token,
        // and the store keeps the new password.
        Ui.next(change, LoginActivity.class);
        assertFalse(MyInfo.isLogin);
        assertEquals("", MyApplication.mySharedPreferences.getString("token", null));
        assertEquals("newpass94", user("1094").get("password"));
        Ui.login("13800000094", "newpass94");
        assertTrue(MyInfo.isLogin);
    }

    @Test
    public void changePasswordRefusesAWrongOldOneTwoDifferentNewOnesAndTheOldOneAgain() {
        Ui.login("13800000001", "123456");
        ChangePwdActivity change = open(ChangePwdActivity.class);
        // Three refusals in order: a wrong old password, a new password and repeat that differ,
        // and a new password equal to the old. None of them logs out or changes the stored
        // password.
        Ui.type(change, R.id.phoneET, "wrong00");
        Ui.type(change, R.id.codeET, "abc12345");
        Ui.type(change, R.id.confirmPwdET, "abc12345");
        clickFor(change, R.id.txtSave, "旧密码输入错误");
        Ui.type(change, R.id.phoneET, "123456");
        Ui.type(change, R.id.confirmPwdET, "abc12346");
        clickFor(change, R.id.txtSave, "两次输入密码不一致");
        Ui.type(change, R.id.codeET, "123456");
        Ui.type(change, R.id.confirmPwdET, "123456");
        clickFor(change, R.id.txtSave, "新密码不能和原密码一样");
        assertTrue(MyInfo.isLogin);
        assertEquals("123456", user("1001").get("password"));
    }

    @Test
    public void changingThePhoneWithBothCodesLetsTheNewPhoneLogIn() {
        Ui.login("13800000095", "123456");
        SettingActivity setting = open(SettingActivity.class);
        Ui.click(setting, R.id.changePhoneView);
        ChangePhoneActivity check = Ui.next(setting, ChangePhoneActivity.class);
        Ui.type(check, R.id.phoneET, "13800000095");
        clickFor(check, R.id.getCodeBtn, "短信发送成功");
        Ui.type(check, R.id.codeET, StandInServer.code("13800000095", "2"));
        Ui.click(check, R.id.button);
        // The check screen starts the next screen only after the click has been answered, so the
        // test waits for any start before Ui.next takes it.
        startedAny();
        ChangePhone1Activity change = Ui.next(check, ChangePhone1Activity.class);
        // Builds an 11-digit number from 136 and nanoTime. For example, nanoTime % 80000000 = 5
        // gives 13610000005.
        String phone = "136" + (10000000 + System.nanoTime() % 80000000);
        Ui.type(change, R.id.phoneET, phone);
        clickFor(change, R.id.getCodeBtn, "短信发送成功");
        Ui.type(change, R.id.codeET, StandInServer.code(phone, "3"));
        clickFor(change, R.id.button, "修改成功");
        // The store now holds the new number under mobil, and the member logs in with it as codeId
        // 1095.
        assertEquals(phone, user("1095").get("mobil"));

        Ui.login(phone, "123456");
        assertEquals("1095", MyInfo.codeId);
    }

    @Test
    public void aWrongOrStaleCodeACodeForAnotherPhoneAndATakenPhoneAreRefused() {
        ForgetPwdActivity forget = open(ForgetPwdActivity.class);
        Ui.type(forget, R.id.phoneET, "13800000093");
        clickFor(forget, R.id.getCodeBtn, "短信发送成功");
        // The first code is read before a second one is requested. That stale code is then
        // refused, and the password stays as it was.
        String stale = StandInServer.code("13800000093", "1");
        clickFor(forget, R.id.getCodeBtn, "短信发送成功");
        Ui.type(forget, R.id.pwdET, "another93");
        Ui.type(forget, R.id.repeatPwdET, "another93");
        Ui.type(forget, R.id.codeET, stale);
        clickFor(forget, R.id.changePwdBtn, "验证码输入错误");
        assertNotEquals("another93", user("1093").get("password"));

        Ui.login("13800000001", "123456");
        ChangePhoneActivity check = open(ChangePhoneActivity.class);
        // A code sent to 13800000003 does not pass the check for the logged-in member 13800000001.
        Ui.type(check, R.id.phoneET, "13800000003");
        clickFor(check, R.id.getCodeBtn, "短信发送成功");
        Ui.type(check, R.id.codeET, StandInServer.code("13800000003", "2"));
        clickFor(check, R.id.button, "验证码错误");

        ChangePhone1Activity change = open(ChangePhone1Activity.class);
        Ui.type(change, R.id.phoneET, "13800000002");
        // 13800000002 is bound to another account, so no code is sent and StandInServer.code
        // returns null for it.
        clickFor(change, R.id.getCodeBtn, "手机号已绑定其它帐号");
        assertNull(StandInServer.code("13800000002", "3"));
    }

    @Test
    public void logoutClearsTheMemberAndItsTokenNoLongerCounts() {
        Ui.login("13800000002", "123456");
        String token = MyInfo.token;
        MainActivity main = memberCentre().get();
        assertEquals("恒达机械有限公司", text(main, R.id.txtName));
        Ui.click(main, R.id.settingView);
        SettingActivity setting = Ui.next(main, SettingActivity.class);
        clickFor(setting, R.id.logoutBtn, "退出成功");
        assertTrue(setting.isFinishing());
        assertEquals("登录/注册", text(main, R.id.txtName));
        assertFalse(MyApplication.mySharedPreferences.getBoolean("isLogin", true));
        assertEquals("", MyApplication.mySharedPreferences.getString("token", null));
        assertEquals("", MyApplication.mySharedPreferences.getString("facUserid", null));
        // The server's tokens map no longer holds the old token, not just the client's copy.
        assertFalse(((Map<?, ?>) StandInServer.store().get("tokens")).containsKey(token));

        // Setting the old token back into MyInfo and opening the notices shows the server
        // answering it as expired.
        MyInfo.token = token;
        open(MyTongzhiActivity.class);
        Ui.toast("登录过期，请重新登录");
    }

    @Test
    public void theMemberCentreAsksForLoginThenShowsTheMemberAndOpensEachTab() {
        ActivityController<MainActivity> controller = memberCentre();
        MainActivity main = controller.get();
        assertEquals("登录/注册", text(main, R.id.txtName));
        Ui.click(main, R.id.txtName);
        LoginActivity login = Ui.next(main, LoginActivity.class);
        Ui.type(login, R.id.phoneET, "13800000002");
        Ui.type(login, R.id.pwdET, "123456");
        Ui.click(login, R.id.loginBtn);
        Ui.until(login::isFinishing);
        // Pausing and resuming the controller lets the member centre pick up the login before its
        // texts are read.
        controller.pause().resume();
        assertEquals("恒达机械有限公司", text(main, R.id.txtName));
        assertEquals("账号：13800000002", text(main, R.id.txtAccount));

        // Tiles ll_0 to ll_3 open MyJingjia1Activity on pages 0 to 3 in turn.
        int[] tiles = {R.id.ll_0, R.id.ll_1, R.id.ll_2, R.id.ll_3};
        for (int i = 0; i < tiles.length; i++) {
            Ui.click(main, tiles[i]);
            assertEquals(i, ((ViewPager) Ui.next(main, MyJingjia1Activity.class).findViewById(R.id.viewPager)).getCurrentItem());
        }
        // txtWeiTongGuo opens MyProductActivity on page 2, and txtDaiShouKuan opens
        // MyChangciActivity on page 3.
        Ui.click(main, R.id.txtWeiTongGuo);
        assertEquals(2, ((ViewPager) Ui.next(main, MyProductActivity.class).findViewById(R.id.viewPager)).getCurrentItem());
        Ui.click(main, R.id.txtDaiShouKuan);
        assertEquals(3, ((ViewPager) Ui.next(main, MyChangciActivity.class).findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void theProfileShowsTheCompanyAndUploadsAPickedAvatar() throws Exception {
        Ui.login("13800000091", "123456");
        MainActivity main = memberCentre().get();
        Ui.click(main, R.id.myInfoView);
        MyInfoActivity info = Ui.next(main, MyInfoActivity.class);
        assertEquals("企业账号", text(info, R.id.accountTypeTV));
        assertEquals("鑫源物资有限公司", text(info, R.id.companyTV));
        assertEquals("xinyuan", text(info, R.id.accountTV));
        assertEquals("13800000091", text(info, R.id.phoneTV));

        // The storage permission is granted first, so the avatar click goes straight to the
        // multi-image selector.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Ui.click(info, R.id.changePicView);
        ShadowActivity.IntentForResult picker = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        String photo = photo("avatar.png");
        // The selector answers with a string list under EXTRA_RESULT that holds the one PNG path.
        shadowOf(info).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, new ArrayList<>(Collections.singletonList(photo))));
        clickFor(info, R.id.txtSave, "修改成功");
        // After saving, the new file name is in MyInfo, the store and the preferences alike.
        assertEquals(MyInfo.facHeadPic, user("1091").get("facHeadPic"));
        assertEquals(MyInfo.facHeadPic, MyApplication.mySharedPreferences.getString("facHeadPic", null));
        // The avatar is fetched back from the image host by that file name and must match the
        // PNG's bytes exactly.
        try (InputStream served = new URL("http://img.auction.example/Upload/" + MyInfo.facHeadPic).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(photo).toPath()), served.readAllBytes());
        }
    }

    @Test
    public void theMessageCentreCountsAndOpensTheNoticesAndTheRequirements() {
        Ui.login("13800000001", "123456");
        MainActivity main = memberCentre().get();
        Ui.click(main, R.id.messageView);
        MessageCenterActivity centre = Ui.next(main, MessageCenterActivity.class);
        // Six notices are counted. The requirement count is checked against the store by counting
        // rows whose userId is 1001.
        Ui.until(() -> "6".equals(text(centre, R.id.tongzhiNumTV)));
        int mine = 0;
        for (Object o : (List<?>) StandInServer.store().get("requirements")) {
            mine += "1001".equals(((Map<?, ?>) o).get("userId")) ? 1 : 0;
        }
        assertEquals(String.valueOf(mine), text(centre, R.id.xuqiuNumTV));
        Ui.click(centre, R.id.xuqiuView);
        MyXuqiuActivity requirements = Ui.next(centre, MyXuqiuActivity.class);
        listedAtLeastOne(requirements);
        String newest = title(requirements, 0);
        ListView list = (ListView) requirements.findViewById(R.id.listView);
        // A real row view is passed here, and the detail must show the newest requirement's title.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        MyXuqiuDetailActivity detail = Ui.next(requirements, MyXuqiuDetailActivity.class);
        Ui.until(() -> newest.equals(text(detail, R.id.titleTV)));

        Ui.click(centre, R.id.tongzhiView);
        MyTongzhiActivity notices = Ui.next(centre, MyTongzhiActivity.class);
        // The notices list 5 rows with 交易预告 first. Pulling up adds a sixth, 注册成功, at the end.
        listed(notices, 5);
        assertEquals("交易预告", title(notices, 0));
        pullUp(notices);
        listed(notices, 6);
        assertEquals("注册成功", title(notices, 5));
    }

    @Test
    public void aPublishedRequirementIsListedAsTheMembersAndForAll() {
        Ui.login("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.click(main, R.id.tab_post_icon);
        // The post tab opens a popup whose txtFaBuXiuQiu item leads to PublishRequireActivity.
        popup(R.id.txtFaBuXiuQiu);
        PublishRequireActivity publish = Ui.next(main, PublishRequireActivity.class);
        // The title is suffixed with nanoTime % 10000. It must then be row 0 of both the member's
        // own list and the public list.
        String title = "求购旧变压器" + System.nanoTime() % 10000;
        Ui.type(publish, R.id.editTitle, title);
        Ui.type(publish, R.id.editKeyword, "变压器");
        Ui.type(publish, R.id.editPerson, "张三");
        Ui.type(publish, R.id.editCompanyName, "张三五金");
        Ui.type(publish, R.id.editAddress, "辽宁,沈阳,和平区");
        Ui.type(publish, R.id.editContent, "求购500kVA干式变压器一台。");
        clickFor(publish, R.id.txtSave, "发布成功");
        assertTrue(publish.isFinishing());

        MyXuqiuActivity mine = open(MyXuqiuActivity.class);
        listedAtLeastOne(mine);
        assertEquals(title, title(mine, 0));
        QiugouInfoActivity all = open(QiugouInfoActivity.class);
        listedAtLeastOne(all);
        assertEquals(title, title(all, 0));
    }

    @Test
    public void aCompanyOpensAnAccountAndTheFormLocksUnderReview() throws Exception {
        Ui.login("13800000091", "123456");
        KaiHuShenQingActivity form = open(KaiHuShenQingActivity.class);
        // The form first reports the unverified state in txtTiShi.
        Ui.until(() -> "未认证（请尽快提交资质认证资料）".equals(text(form, R.id.txtTiShi)));
        Ui.click(form, R.id.txtSelectQiYeType);
        popup(R.id.txtSanZhengHeYi);
        Ui.type(form, R.id.editGongSiQunCheng, "鑫源物资有限公司");
        Ui.type(form, R.id.editGongSiJianJie, "鑫源物资");
        Ui.type(form, R.id.editCaiWuPerson, "赵会计");
        Ui.type(form, R.id.editShouJiHao, "13800000091");
        Ui.click(form, R.id.txtZhengJianLeiXing);
        popup(R.id.txtSanZhengHeYi);
        // Picking a photo uploads it straight away. The test waits for one finished upload before
        // asking for the SMS code.
        pick(form, R.id.imgYingYie, photo("yyzz.png"));
        Ui.until(() -> uploads[0] == 1);
        clickFor(form, R.id.txtSendYanZhengMa, "发送成功");
        Ui.type(form, R.id.editYanZhengMa, StandInServer.code("13800000091", "4"));
        clickFor(form, R.id.txtShenQingKaiHu, "提交成功，请等待审核");
        assertTrue(form.isFinishing());
        Map<String, Object> user = user("1091");
        // After submitting, user 1091 holds facIsTrade "3", facCountryType "0", infoSzhyStatus "1"
        // and the finance contact's name.
        assertEquals("3", user.get("facIsTrade"));
        assertEquals("0", user.get("facCountryType"));
        assertEquals("1", user.get("infoSzhyStatus"));
        assertEquals("赵会计", user.get("facPayName"));

        KaiHuShenQingActivity again = open(KaiHuShenQingActivity.class);
        // Reopened under review, the form keeps its values and hides the submit button. A photo
        // click only toasts and starts no picker.
        Ui.until(() -> text(again, R.id.txtTiShi).startsWith("审核中"));
        assertEquals("鑫源物资有限公司", text(again, R.id.editGongSiQunCheng));
        assertEquals("三证合一", text(again, R.id.txtZhengJianLeiXing));
        assertEquals(View.GONE, again.findViewById(R.id.txtShenQingKaiHu).getVisibility());
        clickFor(again, R.id.imgYingYie, "账号审核中不能更改");
        assertNull(shadowOf(again).getNextStartedActivityForResult());
    }

    @Test
    public void aRejectedPersonResubmitsWithTheIdAndTheAuthorisationLetter() throws Exception {
        Ui.login("13800000092", "123456");
        KaiHuShenQingActivity form = open(KaiHuShenQingActivity.class);
        // User 1092 starts rejected, with the name and id number filled in from the store.
        Ui.until(() -> text(form, R.id.txtTiShi).startsWith("未通过"));
        assertEquals("孙七", text(form, R.id.editGongName));
        assertEquals("210102198505051234", text(form, R.id.editShenFenZhengNum));
        pick(form, R.id.imgShenFenZheng, photo("id.png"));
        pick(form, R.id.imgShouQuan, photo("letter.png"));
        // Two picked photos mean two finished uploads.
        Ui.until(() -> uploads[0] == 2);
        // A 7-digit phone number is refused with 请输入正确的手机号 before the code is looked at.
        Ui.type(form, R.id.editShouJiHao, "1380000");
        Ui.type(form, R.id.editYanZhengMa, "123456");
        clickFor(form, R.id.txtShenQingKaiHu, "请输入正确的手机号");

        Ui.type(form, R.id.editShouJiHao, "13800000092");
        clickFor(form, R.id.txtSendYanZhengMa, "发送成功");
        String code = StandInServer.code("13800000092", "4");
        // Picks a code sure to differ from the real one: 111111 when the real code is 000000,
        // otherwise 000000.
        Ui.type(form, R.id.editYanZhengMa, code.equals("000000") ? "111111" : "000000");
        clickFor(form, R.id.txtShenQingKaiHu, "验证码输入错误");
        Ui.type(form, R.id.editYanZhengMa, code);
        clickFor(form, R.id.txtShenQingKaiHu, "提交成功，请等待审核");
        Map<String, Object> user = user("1092");
        assertEquals("3", user.get("facIsTrade"));
        // The id file must no longer be ssz.png, and the letter file must now be a non-empty name.
        assertNotEquals("ssz.png", user.get("infoSszFile"));
        assertTrue(((String) user.get("infoSqwtsFile")).length() > 0);
    }

    @Test
    public void anApprovedAccountShowsItsPapersAndCannotChangeThem() {
        Ui.login("13800000002", "123456");
        KaiHuShenQingActivity form = open(KaiHuShenQingActivity.class);
        Ui.until(() -> text(form, R.id.txtTiShi).startsWith("已开户"));
        assertEquals("恒达机械有限公司", text(form, R.id.editGongSiQunCheng));
        assertEquals("非三证合一", text(form, R.id.txtZhengJianLeiXing));
        // The approved form masks the middle of the phone: 13800000002 shows as 138****0002.
        assertEquals("138****0002", text(form, R.id.editShouJiHao));
        // Clicking a paper image only toasts, and no picker is started.
        clickFor(form, R.id.imgShuiWu, "认证通过，信息不能更改");
        assertNull(shadowOf(form).getNextStartedActivityForResult());
    }

    @Test
    public void theSettingsShowThePhoneAboutInviteAndRate() {
        Ui.login("13800000001", "123456");
        MainActivity main = memberCentre().get();
        Ui.click(main, R.id.settingView);
        SettingActivity setting = Ui.next(main, SettingActivity.class);
        assertEquals("13800000001", text(setting, R.id.accountTypeTV));

        Ui.click(setting, R.id.aboutView);
        AboutActivity about = Ui.next(setting, AboutActivity.class);
        assertEquals("工业闲置物资 v1.0", text(about, R.id.txtVersion));
        Ui.click(about, R.id.gongzhonghaoView);
        assertEquals("公众号", text(Ui.next(about, GongzhonghaoActivity.class), R.id.txtTitle));

        // Invite wraps an ACTION_SEND text in a chooser. The text carries the same market link
        // that the rate view opens with ACTION_VIEW.
        Ui.click(setting, R.id.yaoqingView);
        YaoqingActivity invite = Ui.next(setting, YaoqingActivity.class);
        Ui.click(invite, R.id.txtYaoqing);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("market://details?id=com.elnovik.gpxzwz"));

        Ui.click(setting, R.id.likeView);
        Intent rate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.elnovik.gpxzwz", rate.getDataString());
    }

    @Test
    public void myRequirementsPageOnOverRowsWithoutContentAndFailAPageWithABrokenRow() throws Exception {
        Ui.login("13800000001", "123456");
        List<Map<String, Object>> requirements = HomeJobsTest.stored("requirements");
        Map<String, Object> like = HomeJobsTest.row("requirements", "riId", "801");
        List<Map<String, Object>> planted = new ArrayList<>();
        // Requirement 971, without riContent and riModtime, goes first in the store. The loop adds
        // 972 to 975 at the end.
        planted.add(HomeJobsTest.plant("requirements", 0, like, "riId", "971", "riTitle", "求购旧水泵", "riContent", null, "riModtime", null));
        for (int i = 2; i <= 5; i++) {
            planted.add(HomeJobsTest.plant("requirements", -1, like, "riId", "97" + i));
        }
        try {
            MyXuqiuActivity mine = open(MyXuqiuActivity.class);
            View layout = mine.findViewById(R.id.refresh_view);
            ListView list = listed(mine, 5);
            // The first page has 5 rows, and the next one loads. Its last row is 971, which shows
            // 暂无 where the content is missing.
            assertEquals("加载成功", HomeJobsTest.pulled(layout, list, -300));
            int last = list.getAdapter().getCount() - 1;
            assertEquals("求购旧水泵", title(mine, last));
            assertEquals("暂无", ((TextView) list.getAdapter().getView(last, null, list).findViewById(R.id.contentTV)).getText().toString());

            // 976, without riTitle, goes to the front. A refresh still succeeds, but the following
            // page fails and leaves 5 rows.
            planted.add(HomeJobsTest.plant("requirements", 0, like, "riId", "976", "riTitle", null));
            assertEquals("刷新成功", HomeJobsTest.pulled(layout, list, 300));
            assertEquals("加载失败", HomeJobsTest.pulled(layout, list, -300));
            assertEquals(5, list.getCount());
            assertEquals(5, list.getAdapter().getCount());

            // 977, without riTitle, at the end makes a refresh report 刷新失败, with the ListView's
            // count still matching its adapter's.
            planted.add(HomeJobsTest.plant("requirements", -1, like, "riId", "977", "riTitle", null));
            assertEquals("刷新失败", HomeJobsTest.pulled(layout, list, 300));
            assertEquals(list.getAdapter().getCount(), list.getCount());
        } finally {
            // Every planted row leaves the store here, whatever the assertions did.
            requirements.removeAll(planted);
        }
    }
}
