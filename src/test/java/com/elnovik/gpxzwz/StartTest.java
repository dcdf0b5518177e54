/*
 * Robolectric tests that start the app's launcher activity from the package manager's launch
 * intent and check the main screen, with the server from StandInServer started before each test.
 * One test waits for the categories to load, saves the window as target/start.png and prints every
 * visible text. The others switch tabs through the static MainActivity.mNavigateTabBar and tap the
 * publish icon, first logged out and then with the static MyInfo.isLogin set. Results of server
 * calls are awaited with Ui.until, and fragment changes are applied by idling the main looper.
 */
package com.elnovik.gpxzwz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnovik.gpxzwz.activity.LoginActivity;
import com.elnovik.gpxzwz.activity.MainActivity;
import com.elnovik.gpxzwz.common.MyInfo;
import com.elnovik.gpxzwz.fragment.HomeFragment;
import com.elnovik.gpxzwz.fragment.JingjiaGonggaoFragment;
import com.elnovik.gpxzwz.fragment.MessageFragment;
import com.elnovik.gpxzwz.fragment.MyInfoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the manifest's launcher activity as Android starts it, with the stand-in running.
 * Writes target/start.png and prints the texts the first screen shows (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Before
    public void startServer() {
        // Runs before every test so the screens' network calls have a server to answer them.
        StandInServer.start();
    }

    private FragmentActivity launch() {
        // This is the same intent the launcher icon uses, so the test follows the manifest's
        // launcher entry instead of naming an activity.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start and resume and makes it visible, so
            // its views are measured before tests draw or click them.
            return (FragmentActivity) Robolectric.buildActivity(launcher, intent).setup().visible().get();
        } catch (ClassNotFoundException e) {
            // A launcher class that cannot be loaded fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first walk that appends each visible non-empty text on its own line in child order; a
     * view that is not VISIBLE hides its whole subtree because the walk stops there.
     */
    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void startsOnTheHomeTabWithTheTabBarAndTheCategories() throws Exception {
        // Cleared first so the wait below sees the list filled by this launch and not one left
        // from earlier; the server data is expected to give exactly 3 categories.
        MainActivity.leiBieList.clear();
        FragmentActivity main = launch();
        // Pumps the main looper until the categories arrive, failing after 15 seconds.
        Ui.until(() -> MainActivity.leiBieList.size() == 3);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("首页") instanceof HomeFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("首页").isVisible());
        assertNotNull(main.findViewById(R.id.mainTabBar));

        // The decor view covers the whole window, so both the picture and the text walk include
        // the tab bar as well as the fragment.
        View root = main.getWindow().getDecorView();
        // The root must already have a non-zero size, which launch provides; NATIVE graphics mode
        // makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must exist under the working directory, otherwise FileOutputStream
        // throws.
        try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder shown = new StringBuilder();
        texts(root, shown);
        System.out.println("[start] target/start.png; the first screen shows:\n" + shown);
        // Both strings are the tags of tabs 1 and 3 in the next test, so finding them shows the
        // tab titles were drawn.
        assertTrue(shown.toString().contains("竞价专区"));
        assertTrue(shown.toString().contains("会员中心"));
    }

    @Test
    public void eachTabOpensItsFragment() {
        FragmentActivity main = launch();
        MainActivity.mNavigateTabBar.setCurrentSelectedTab(1);
        // Idling runs the queued fragment transaction so the lookup below finds the new fragment.
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("竞价专区") instanceof JingjiaGonggaoFragment);
        MainActivity.mNavigateTabBar.setCurrentSelectedTab(2);
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("闲置物资") instanceof MessageFragment);
        MainActivity.mNavigateTabBar.setCurrentSelectedTab(3);
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("会员中心").isVisible());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("会员中心") instanceof MyInfoFragment);
        // With nobody logged in, the member tab shows the login prompt in txtName.
        assertEquals("登录/注册", ((TextView) main.findViewById(R.id.txtName)).getText().toString());
    }

    @Test
    public void thePublishButtonAsksForLoginThenOffersThePublishChoices() {
        FragmentActivity main = launch();
        main.findViewById(R.id.tab_post_icon).performClick();
        // Robolectric records the started intent instead of running the activity, so the test only
        // checks its target class.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());

        // The static flag is set directly instead of logging in, so the second tap takes the
        // logged-in path.
        MyInfo.isLogin = true;
        main.findViewById(R.id.tab_post_icon).performClick();
        // Returns the popup shown most recently, here the publish choices opened by the second
        // tap.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertNotNull(popup.getContentView().findViewById(R.id.txtAddProduct));
    }
}
