/*
 * Helpers the tests share. freshApp resets the application's statics, page calls the page's
 * JavaScript bridge by reflection and then runs the main looper, openNext turns a screen's last
 * started intent into a set-up activity, and waitFor polls the main looper until a condition
 * holds. A test calls freshApp first, then builds its screens, then drives their pages and checks
 * loaded() or the started intents.
 */
package com.fenvolio.wts;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.fenvolio.wts.activity.MainActivity;
import com.fenvolio.wts.app.WTSApplication;
import com.fenvolio.wts.fragment.BaseFragment;
import com.fenvolio.wts.view.MyWebViewLayout;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: a fresh application, playing the page, waiting for the app's workers. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * The app keeps its application and request queue in statics, made once per process; the host
     * makes a new application for each test, so each test starts by pointing them at it.
     */
    public static WTSApplication freshApp() {
        // Both statics are cleared before set() runs on this test's application, so nothing from a
        // previous test's instance is left in them.
        WTSApplication.mInstance = null;
        WTSApplication.mQueue = null;
        WTSApplication app = (WTSApplication) RuntimeEnvironment.getApplication();
        app.set();
        return app;
    }

    /** The app's start: the launcher screen with its four tabs. */
    public static MainActivity launchMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Tab i (0 Home, 1 Control, 2 Reserve, 3 Mine) of the main screen. */
    public static BaseFragment tab(MainActivity main, int i) {
        // The fragment is found by the tag the pager adapter gives each page: "android:switcher:",
        // then the pager's id, a colon and the position.
        return (BaseFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i);
    }

    /** The web view of a sub-page screen. */
    public static WebView web(Activity screen) {
        return ((MyWebViewLayout) screen.findViewById(R.id.web_layout)).getWebView();
    }

    /** The page of a screen navigates to a "#new" address: the app opens the next level on it. */
    public static <T extends Activity> T nextLevel(Activity from, WebView web, String address, Class<T> level) {
        // Calls the page's WebViewClient directly, as if the page had navigated, so the app's
        // "#new" handling runs without loading anything.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, address);
        return openNext(from, level);
    }

    /** The page calls the bridge: InJavaScript.sendTo(code, data); the app handles it on the main thread. */
    public static void page(WebView webView, int code, String data) {
        // The bridge is looked up by the name it was registered under, and sendTo is found by
        // reflection; any reflection failure fails the test.
        Object bridge = shadowOf(webView).getJavascriptInterface("InJavaScript");
        try {
            bridge.getClass().getMethod("sendTo", int.class, String.class).invoke(bridge, code, data);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Idling afterwards runs what the bridge posted to the main thread, so callers can assert
        // right after.
        idle();
    }

    /** The last address (or javascript: call) the app loaded into the web view. */
    public static String loaded(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    public static void idle() {
        // Runs the tasks queued on the main looper that are due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds (the app's workers deliver there), at most 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Each round idles, checks the condition and then sleeps 20 ms so worker threads can make
        // progress, which gives roughly 500 rounds before the deadline. A condition that already
        // holds on the first round returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws, so this ends the loop.
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Clicks the button with the text somewhere under the view. */
    public static void clickText(View view, String text) {
        // A Button is never a ViewGroup, so the search goes on to the siblings after a match, and
        // every matching button under the view is clicked.
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Opens the screen the activity started last, as the platform would. */
    public static <T extends Activity> T openNext(Activity from, Class<T> expected) {
        // getNextStartedActivity takes the intent off the queue, so a second openNext on the same
        // screen needs a new start.
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails on a null intent or a different component. The started intent is passed to the new
        // activity so that its extras reach it.
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to be started, got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}
