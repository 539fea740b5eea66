/*
 * Drives the app's web pages under Robolectric and checks where each navigation leads: addresses
 * with #new open the numbered level screens, tel: links start the dialer, main-tab addresses
 * return to the main screen, load errors bring up the bundled error page, page codes 100 and 30
 * step back, a returning connection reloads, and a pull reloads. setUp gives every test a fresh
 * application and a launched main screen, and its first tab's WebView is where most steps begin.
 * Addresses go straight to the WebViewClient the app installed, and started screens are read from
 * the shadows. Within a test the steps must run in order, because each level is opened from the
 * one before.
 */
package com.fenvolio.wts;

import static com.fenvolio.wts.TestSupport.launchMain;
import static com.fenvolio.wts.TestSupport.loaded;
import static com.fenvolio.wts.TestSupport.nextLevel;
import static com.fenvolio.wts.TestSupport.page;
import static com.fenvolio.wts.TestSupport.tab;
import static com.fenvolio.wts.TestSupport.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.fenvolio.wts.activity.MainActivity;
import com.fenvolio.wts.activity.TestFiveActivity;
import com.fenvolio.wts.activity.TestFourthActivity;
import com.fenvolio.wts.activity.TestThirdActivity;
import com.fenvolio.wts.activity.TestTwoActivity;
import com.fenvolio.wts.app.WTSApplication;
import com.fenvolio.wts.view.PullToRefreshLayout;

import com.fenvolio.wts.fragment.BaseFragment;
import com.fenvolio.wts.observer.ListenerManagerAFS;
import com.fenvolio.wts.observer.ListenerManagerBFS;
import com.fenvolio.wts.observer.ListenerManagerHomeYY;
import com.fenvolio.wts.observer.ListenerManagerLoIn;
import com.fenvolio.wts.observer.ListenerManagerOne;
import com.fenvolio.wts.observer.ListenerManagerTwo;
import com.fenvolio.wts.observer.ListenerManagerTwoFinish;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Where the pages lead: next levels, dialer, back to the tabs, error page, back codes, network, pull. */
@RunWith(RobolectricTestRunner.class)
public class PageNavigationTest {

    /**
     * The bundled asset the app loads after a load error; tests compare a WebView's last loaded
     * address with it.
     */
    private static final String ERROR_PAGE = "file:///android_asset/error_page.html";

    private WTSApplication app;
    private MainActivity main;
    private WebView home;

    /**
     * All three fields are made again before every test, so no screen or queued start carries over
     * from one test to the next.
     */
    @Before
    public void setUp() {
        app = TestSupport.freshApp();
        main = launchMain();
        // Tab 0's WebView is the home page, the parent of every level opened below.
        home = tab(main, 0).webLayout.getWebView();
    }

    /**
     * Hands an address to the app's own WebViewClient as a link tap would. True means the app took
     * it over (a new screen, the dialer or the tabs); false lets the WebView load it in place.
     */
    private static boolean follow(WebView web, String address) {
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, address);
    }

    @Test
    public void newAddressesOpenTheNextLevelsOtherAddressesStay() {
        // Without #new the address stays in the same WebView: the client returns false and no
        // screen is started.
        assertFalse(follow(home, "https://app.example/Cust/Detail?id=3"));
        assertNull(shadowOf(main).getNextStartedActivity());
        // Each #new address opens the next class in turn, two to five, and the new screen loads
        // that address itself. Text after #new, as in #new/2 or #new/, does not change this.
        TestTwoActivity two = nextLevel(main, home, "https://app.example/Cust#new", TestTwoActivity.class);
        assertEquals("https://app.example/Cust#new", loaded(web(two)));
        TestThirdActivity three = nextLevel(two, web(two), "https://app.example/a#new/2", TestThirdActivity.class);
        TestFourthActivity four = nextLevel(three, web(three), "https://app.example/b#new/", TestFourthActivity.class);
        TestFiveActivity five = nextLevel(four, web(four), "https://app.example/c#new", TestFiveActivity.class);
        assertEquals("https://app.example/c#new", loaded(web(five)));
        assertFalse(follow(web(five), "https://app.example/d#new"));  // the last level opens no other
        assertNull(shadowOf(five).getNextStartedActivity());
    }

    @Test
    public void telOpensTheDialerFromATabAndASubPage() {
        // A tel: address is taken over and becomes an ACTION_DIAL intent with the same URI, so the
        // number is put into the dialer and not called.
        assertTrue(follow(home, "tel:10086"));
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        // The same rule holds on a sub-level's own WebViewClient.
        TestTwoActivity two = nextLevel(main, home, "https://app.example/Cust#new", TestTwoActivity.class);
        assertTrue(follow(web(two), "tel:95555"));
        assertEquals("tel:95555", shadowOf(two).getNextStartedActivity().getDataString());
    }

    /** The app went back to the main screen: the tab it asks for. */
    private int backToMainOnTab() {
        // The first start must be the main screen; later starts are read only for their PageNo.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        int pageNo = next.getIntExtra("PageNo", -1);
        // Reading until null also empties the queue for later checks; -1 marks an intent without
        // PageNo.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            pageNo = next.getIntExtra("PageNo", -1);  // the last start wins
        }
        return pageNo;
    }

    @Test
    public void mainTabAddressGoesBackToThatTab() {
        TestTwoActivity two = nextLevel(main, home, "https://app.example/Cust#new", TestTwoActivity.class);
        // /Reserve is a main-tab address: from level two it returns to the main screen on tab 2
        // and finishes level two.
        assertTrue(follow(web(two), "https://app.example/Reserve"));
        assertEquals(2, backToMainOnTab());
        assertTrue(two.isFinishing());
    }

    @Test
    public void loadErrorShowsTheErrorPage() {
        // The error callback is called directly. The app answers by loading the error asset in the
        // same WebView, on a tab and on a sub-level alike.
        shadowOf(home).getWebViewClient().onReceivedError(home, -2, "no host", "https://app.example/Home");
        assertEquals(ERROR_PAGE, loaded(home));
        TestTwoActivity two = nextLevel(main, home, "https://app.example/Cust#new", TestTwoActivity.class);
        shadowOf(web(two)).getWebViewClient().onReceivedError(web(two), -2, "no host", "https://app.example/Cust#new");
        assertEquals(ERROR_PAGE, loaded(web(two)));
    }

    @Test
    public void code100GoesBackAPageOrClosesTheLevel() {
        TestTwoActivity two = nextLevel(main, home, "https://app.example/Cust#new", TestTwoActivity.class);
        // Code 100 steps back in the WebView's own history while it has one. Once canGoBack is
        // false, the same code finishes the level instead.
        shadowOf(web(two)).setCanGoBack(true);
        page(web(two), 100, "");
        assertEquals(1, shadowOf(web(two)).getGoBackInvocations());
        assertFalse(two.isFinishing());
        shadowOf(web(two)).setCanGoBack(false);
        page(web(two), 100, "");
        assertTrue(two.isFinishing());
    }

    @Test
    public void code30GoesBackLevelsToATabAndRefreshes() {
        TestTwoActivity two = nextLevel(main, home, "https://app.example/Cust#new", TestTwoActivity.class);
        TestThirdActivity three = nextLevel(two, web(two), "https://app.example/a#new", TestThirdActivity.class);
        TestFourthActivity four = nextLevel(three, web(three), "https://app.example/b#new", TestFourthActivity.class);
        page(web(four), 30, "{\"l\":1,\"r\":1}");  // one level back, that level refreshed
        assertTrue(four.isFinishing());
        // Only the level returned to is reloaded, and only once.
        assertEquals(1, shadowOf(web(three)).getReloadInvocations());

        page(web(three), 30, "{\"l\":2,\"r\":1}");  // two levels back to the tab, the tabs refreshed
        assertTrue(three.isFinishing());
        assertTrue(two.isFinishing());
        // Going back to the tabs reloads the home WebView once.
        assertEquals(1, shadowOf(home).getReloadInvocations());

        page(home, 30, "{\"i\":3}");  // from a tab to another tab
        assertEquals(3, backToMainOnTab());
        // The earlier levels are closed, so a new level two is opened from home; code 30 with only
        // i, sent from a sub-level, also lands on that tab.
        TestTwoActivity again = nextLevel(main, home, "https://app.example/Cust#new", TestTwoActivity.class);
        page(web(again), 30, "{\"i\":1}");
        assertEquals(1, backToMainOnTab());
        assertTrue(((List<?>) ReflectionHelpers.getField(app, "activities")).isEmpty());  // all closed, none kept
    }

    /**
     * Reads a manager's private list by reflection, so the tests depend on the field name
     * iListenerList.
     */
    private static List<?> listeners(Object manager) {
        return ReflectionHelpers.getField(manager, "iListenerList");
    }

    @Test
    public void closedScreensAreDroppedByTheListenerManagers() {
        // Controllers are used here instead of the helpers so both screens can be destroyed below.
        ActivityController<TestTwoActivity> level = Robolectric.buildActivity(TestTwoActivity.class,
                new Intent(app, TestTwoActivity.class).putExtra("URL", "https://app.example/Cust#new")).setup();
        TestTwoActivity two = level.get();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        BaseFragment tab = tab(screen.get(), 0);
        Object[] bars = {two.findViewById(R.id.title_bar), tab.getView().findViewById(R.id.title_bar)};
        // The title bars of the level and of the tab must be registered before the destroy calls;
        // otherwise the checks after them would prove nothing.
        assertTrue(listeners(ListenerManagerHomeYY.getInstance()).containsAll(Arrays.asList(bars)));

        level.destroy();
        screen.destroy();
        // After destroy, every screen, fragment and title bar must be gone from all seven
        // managers. The manager's class name is the failure message, so a failure names the list
        // that kept a screen.
        for (Object manager : new Object[]{ListenerManagerAFS.getInstance(), ListenerManagerTwo.getInstance(),
                ListenerManagerTwoFinish.getInstance(), ListenerManagerLoIn.getInstance(),
                ListenerManagerBFS.getInstance(), ListenerManagerOne.getInstance(), ListenerManagerHomeYY.getInstance()}) {
            for (Object closed : new Object[]{two, screen.get(), tab, bars[0], bars[1]}) {
                assertFalse(manager.getClass().getSimpleName(), listeners(manager).contains(closed));
            }
        }
    }

    private void network(boolean connected) {
        // Sets the network the ConnectivityManager reports and broadcasts CONNECTIVITY_ACTION as
        // the platform does on a change. It then idles so the receivers have acted before the test
        // checks.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The last argument is the connected flag, and the detailed state is kept in step with it.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.idle();
    }

    @Test
    public void pageShownIsLoadedAgainWhenTheConnectionComesBack() {
        TestTwoActivity two = nextLevel(main, home, "https://app.example/Cust#new", TestTwoActivity.class);
        network(false);
        // Both WebViews fail while offline; the sub-level then shows the error page.
        shadowOf(home).getWebViewClient().onReceivedError(home, -2, "offline", "https://app.example/Home");
        shadowOf(web(two)).getWebViewClient().onReceivedError(web(two), -2, "offline", "https://app.example/Cust#new");
        assertEquals(ERROR_PAGE, loaded(web(two)));
        // When the connection is back, each WebView reloads the address that failed, not the error
        // page.
        network(true);
        assertEquals("https://app.example/Home", loaded(home));
        assertEquals("https://app.example/Cust#new", loaded(web(two)));

        web(two).loadUrl("https://app.example/Cust/Detail?id=3");  // the user goes on; the network drops again
        network(false);
        // A reconnect with no error in between still reloads what each WebView shows, which is now
        // the detail address the user went to.
        network(true);
        assertEquals("https://app.example/Home", loaded(home));
        assertEquals("https://app.example/Cust/Detail?id=3", loaded(web(two)));
        assertNull(loaded(tab(main, 1).webLayout.getWebView()));  // a tab not shown yet stays unloaded
    }

    /** A finger drags down the page from near its top. */
    private static void pullDown(PullToRefreshLayout layout) {
        // All events share the down time t, and each event time is t plus its y, so the events are
        // in order. The drag goes from y 10 to 640 in 40-pixel steps (16 moves). The second pull
        // in the test shows that this is long enough to start a refresh.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 640; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 640, 0));
        // the spinner's animation ends (the host draws no frames to run it)
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            // The WebView is skipped. Any other child with an animation gets View's protected
            // onAnimationEnd through reflection, and this is what ends the refresh here.
            if (!(child instanceof WebView) && child.getAnimation() != null) {
                try {
                    Method end = View.class.getDeclaredMethod("onAnimationEnd");
                    end.setAccessible(true);
                    end.invoke(child);
                } catch (ReflectiveOperationException e) {
                    // A reflection failure fails the test instead of letting the pull pass without
                    // a refresh.
                    throw new AssertionError(e);
                }
            }
        }
        // Idles so the work posted when the animation ends runs before the reload count is read.
        TestSupport.idle();
    }

    @Test
    public void pullDownReloadsWhileTheTitleCommandAllowsIt() {
        PullToRefreshLayout layout = tab(main, 0).webLayout.getRefreshLayout();
        // Code 200 with ir 0 switches pull-to-refresh off, so a full pull reloads nothing. ir 1
        // switches it on again, and one pull gives exactly one reload.
        page(home, 200, "{\"ir\":0}");
        pullDown(layout);
        assertEquals(0, shadowOf(home).getReloadInvocations());
        page(home, 200, "{\"ir\":1}");
        pullDown(layout);
        assertEquals(1, shadowOf(home).getReloadInvocations());
    }
}
