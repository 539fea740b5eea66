/*
 * Robolectric checks of MainActivity and its web bridge, each starting from
 * TestSupport.freshApp(). They launch the activity, act as the page through TestSupport.page(web,
 * code, payload), and check the javascript: URL the app then loads into the same WebView. They
 * also check which tab the ViewPager shows, the badges on tab buttons and the back-press exit
 * rule. nextLevel opens sub-page activities from hash URLs so behaviour can be checked across
 * levels.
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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenvolio.wts.activity.MainActivity;
import com.fenvolio.wts.activity.TestFiveActivity;
import com.fenvolio.wts.activity.TestFourthActivity;
import com.fenvolio.wts.activity.TestThirdActivity;
import com.fenvolio.wts.activity.TestTwoActivity;
import com.fenvolio.wts.app.WTSApplication;
import com.jauker.widget.BadgeView;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The main screen's tabs, the red dots and the page's queries through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Index i matches TAB_IDS[i] and the tab fragment at position i; each entry is the URL that
     * tab loads first.
     */
    private static final String[] TAB_URLS = {"https://app.example/Home", "https://app.example/CK",
            "https://app.example/Reserve", "https://app.example/Account/Index"};
    private static final int[] TAB_IDS = {R.id.tab_radio1, R.id.tab_radio2, R.id.tab_radio3, R.id.tab_radio4};

    private WTSApplication app;

    @Before
    public void setUp() {
        app = TestSupport.freshApp();
    }

    private static int shownTab(MainActivity main) {
        return ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem();
    }

    @Test
    public void tappingATabShowsItsPageAndLoadsItOnce() {
        MainActivity main = launchMain();
        assertEquals(TAB_URLS[0], loaded(tab(main, 0).webLayout.getWebView()));
        // Runs from the last tab down to the home tab, which was loaded at launch and must still
        // have its URL as the last load when tapped.
        for (int i = 3; i >= 0; i--) {
            WebView web = tab(main, i).webLayout.getWebView();
            main.findViewById(TAB_IDS[i]).performClick();
            assertEquals(i, shownTab(main));
            assertEquals(TAB_URLS[i], loaded(web));
            page(web, 31, "");  // something else in the page, then the tab again: no second load
            main.findViewById(TAB_IDS[i]).performClick();
            // After the bridge call the last load is the reply, so a value that differs from the
            // tab URL means the second tap did not reload.
            assertNotEquals(TAB_URLS[i], loaded(web));
        }
    }

    @Test
    public void pageNoExtraOpensThatTab() {
        // The "PageNo" extra chooses the starting tab; 2 opens the third tab and loads its URL.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("PageNo", 2)).setup().get();
        assertEquals(2, shownTab(main));
        assertEquals(TAB_URLS[2], loaded(tab(main, 2).webLayout.getWebView()));
    }

    @Test
    public void backShowsTheHintThenClosesWithin2Seconds() throws Exception {
        MainActivity main = launchMain();
        // The first press only shows the hint toast; a second press inside the window finishes the
        // activity.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        MainActivity again = launchMain();
        Thread.sleep(2200);  // the hint runs out
        again.onBackPressed();
        // Once the window has passed, the first press on this activity must again only show the
        // hint.
        assertFalse(again.isFinishing());
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    /** The badge over tab button i, or null; it fails when the tab shows more than one. */
    private static BadgeView badge(MainActivity main, int i) {
        // Tab button ids; the badge is found among the siblings in each button's parent cell, last
        // child first.
        int[] anchors = {R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4};
        ViewGroup cell = (ViewGroup) main.findViewById(anchors[i]).getParent();
        BadgeView badge = null;
        for (int c = cell.getChildCount() - 1; c >= 0; c--) {
            // Hidden badges are skipped, so a cleared badge reads as null instead of failing the
            // one-badge check.
            if (cell.getChildAt(c) instanceof BadgeView && cell.getChildAt(c).getVisibility() == View.VISIBLE) {
                assertNull("a second badge on tab " + i, badge);
                badge = (BadgeView) cell.getChildAt(c);
            }
        }
        return badge;
    }

    @Test
    public void redDotsFromATabAndFromASubPage() {
        MainActivity main = launchMain();
        WebView home = tab(main, 0).webLayout.getWebView();
        // As these calls use the payload, c is the count, d asks for a plain dot and i is the tab
        // index.
        page(home, 35, "{\"c\":5,\"i\":1}");
        page(home, 35, "{\"c\":7,\"i\":1}");  // a new count takes the old one's place
        assertEquals("7", badge(main, 1).getText().toString());
        page(home, 35, "{\"c\":0,\"d\":0,\"i\":1}");
        assertNull(badge(main, 1));
        page(home, 35, "{\"c\":99,\"i\":2}");
        // A count of 99 is shown as "99+".
        assertEquals("99+", badge(main, 2).getText().toString());

        // A sub-page opened from the home tab can still set badges on the main screen's tab
        // buttons; c 0 with d 1 gives a dot with empty text.
        TestTwoActivity sub = nextLevel(main, home, "https://app.example/Cust#new", TestTwoActivity.class);
        page(web(sub), 35, "{\"c\":0,\"d\":1,\"i\":3}");
        BadgeView dot = badge(main, 3);
        assertEquals("", dot.getText().toString());
        assertEquals(View.VISIBLE, dot.getVisibility());
        page(web(sub), 35, "{\"c\":0,\"d\":0,\"i\":3}");
        // The same BadgeView is hidden rather than removed, which is why it is checked through the
        // kept reference.
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void pageQueriesVersionDeviceIdLevelAndLoginIcon() {
        MainActivity main = launchMain();
        WebView control = tab(main, 1).webLayout.getWebView();
        page(control, 5, "");
        // The reply is a javascript: URL with the request code and a quoted value; code 5 answers
        // with the version name.
        assertEquals("javascript:$.Raw.CallBack(5,'1.0')", loaded(control));
        String id = JPushInterface.getRegistrationID(app);
        // The registration id must be non-empty, or the code 6 reply check would prove nothing.
        assertFalse(id.isEmpty());
        page(control, 6, "");
        assertEquals("javascript:$.Raw.CallBack(6,'" + id + "')", loaded(control));
        page(control, 31, "");
        // On a tab, code 31 answers level 1; each nested sub-page below answers one more.
        assertEquals("javascript:$.Raw.CallBack(31,'1')", loaded(control));
        page(control, 300, "");
        // Code 300 calls $.Call with a title, which differs between the main screen and the
        // deepest sub-page.
        assertEquals("javascript:$.Call('渥特思')", loaded(control));

        // Each nextLevel opens the next activity class from a hash URL in the current page, giving
        // a chain from two to five levels deep.
        TestTwoActivity two = nextLevel(main, control, "https://app.example/CK/Item#new", TestTwoActivity.class);
        TestThirdActivity three = nextLevel(two, web(two), "https://app.example/a#new/1", TestThirdActivity.class);
        TestFourthActivity four = nextLevel(three, web(three), "https://app.example/b#new", TestFourthActivity.class);
        TestFiveActivity five = nextLevel(four, web(four), "https://app.example/c#new/", TestFiveActivity.class);
        android.app.Activity[] levels = {two, three, four, five};
        for (int level = 0; level < levels.length; level++) {
            page(web(levels[level]), 31, "");
            // levels[0] is the second level, so level + 2 gives the expected answers 2 through 5.
            assertEquals("javascript:$.Raw.CallBack(31,'" + (level + 2) + "')", loaded(web(levels[level])));
        }
        page(web(five), 6, "");
        assertEquals("javascript:$.Raw.CallBack(6,'" + id + "')", loaded(web(five)));
        page(web(five), 300, "");
        assertEquals("javascript:$.Call('样例应用')", loaded(web(five)));
    }

    @Test
    public void homeReportsFirstInstallOnceThenVersionChanges() {
        MainActivity main = launchMain();
        WebView home = tab(main, 0).webLayout.getWebView();
        String id = JPushInterface.getRegistrationID(app);
        // On the home tab the first version query is answered with a code 11 report of type 1,
        // carrying the device id and version, instead of the plain code 5 reply.
        page(home, 5, "");
        assertEquals("javascript:$.Raw.CallBack(11,'{\"type\":1,\"phoneno\":\"" + id + "\",\"verno\":\"1.0\"}')",
                loaded(home));
        // A second query gets the plain reply, so the install report is sent only once.
        page(home, 5, "");
        assertEquals("javascript:$.Raw.CallBack(5,'1.0')", loaded(home));

        // Storing an older value under "VersionCode" in the same prefs file makes the next query
        // report type 2, a version change.
        app.getSharedPreferences("wts_prefs", 0).edit().putString("VersionCode", "0.9").commit();
        page(home, 5, "");
        assertEquals("javascript:$.Raw.CallBack(11,'{\"type\":2,\"phoneno\":\"" + id + "\",\"verno\":\"1.0\"}')",
                loaded(home));
        assertNotEquals(id, "");
    }
}
