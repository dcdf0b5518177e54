/*
 * Test helpers that drive Robolectric screens. until polls a condition while idling the main
 * looper, and toast and login build on it to wait for the results of server calls handled there.
 * click performs a click and idles once without waiting further. next opens the activity last
 * started by intent, so a flow can continue on the next screen.
 */
package com.elnovik.gpxzwz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Drives screens in tests: the main looper is idled until the stand-in's answer is handled. */
public class Ui {

    public static void until(Callable<Boolean> done) {
        // The deadline is 15 seconds from the call; the timeout message includes the latest toast
        // text.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!done.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
                }
                // Idling runs work posted to the main thread, such as responses delivered there,
                // and the sleep gives background threads time to produce them.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Checked exceptions from the condition or the sleep are wrapped so callers need no
            // throws clause; AssertionError is an Error, not an Exception, so a timeout passes
            // through unchanged.
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        }
    }

    public static void toast(final String text) {
        // Matches the latest toast exactly, so an earlier toast with the same text satisfies it at
        // once.
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through LoginActivity, as a member does. */
    public static void login(String phone, String password) {
        com.elnovik.gpxzwz.activity.LoginActivity login =
                Robolectric.buildActivity(com.elnovik.gpxzwz.activity.LoginActivity.class).setup().get();
        type(login, R.id.phoneET, phone);
        type(login, R.id.pwdET, password);
        click(login, R.id.loginBtn);
        // Login counts as done once the activity has called finish; if it never does, until times
        // out.
        until(login::isFinishing);
    }

    /** The screen that the activity started last, opened the way Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Only the next recorded intent is checked, and getNextStartedActivity removes it, so a
        // second call sees the one after it.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", started " + intent);
        }
        // The recorded intent is passed on so the new screen receives its extras.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
