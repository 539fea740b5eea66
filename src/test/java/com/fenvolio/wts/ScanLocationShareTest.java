/*
 * Drives the scan, location and share bridge codes from the Control tab's page and from a
 * second-level page opened from it. Each test checks either the javascript: call the app loads
 * back into that web view or the intent it starts. The geocoder shadow makes every reverse lookup
 * return one fixed address, so the location answer can be matched exactly. setUp makes a fresh
 * application, launches the main screen and opens the sub-page once, and every test then reuses
 * both levels.
 */
package com.fenvolio.wts;

import static com.fenvolio.wts.TestSupport.launchMain;
import static com.fenvolio.wts.TestSupport.loaded;
import static com.fenvolio.wts.TestSupport.nextLevel;
import static com.fenvolio.wts.TestSupport.openNext;
import static com.fenvolio.wts.TestSupport.page;
import static com.fenvolio.wts.TestSupport.tab;
import static com.fenvolio.wts.TestSupport.waitFor;
import static com.fenvolio.wts.TestSupport.web;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.fenvolio.wts.activity.MainActivity;
import com.fenvolio.wts.activity.TestTwoActivity;
import com.fenvolio.wts.app.WTSApplication;
import com.zbar.lib.CaptureActivity;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Scanning, location and sharing asked for by a page, from a tab and from a sub-page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanLocationShareTest.StreetGeocoder.class)
public class ScanLocationShareTest {

    /** The platform's geocoder, as it answers for the fix of the run. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, "上海市黄浦区人民大道200号");
            address.setLocality("上海市");
            return Collections.singletonList(address);
        }
    }

    /**
     * Set anew by setUp for each test; the location test grants permissions on it and reads its
     * location service.
     */
    private WTSApplication app;
    private MainActivity main;
    /**
     * The Control tab's web view, tab 1. Its page is the first level, and sub is the screen that
     * its "#new" navigation opens.
     */
    private WebView control;
    private TestTwoActivity sub;

    @Before
    public void setUp() {
        app = TestSupport.freshApp();
        main = launchMain();
        control = tab(main, 1).webLayout.getWebView();
        // Opening the sub-page here takes the main screen's started intent off the queue, so later
        // checks on main only see what the tests themselves start.
        sub = nextLevel(main, control, "https://app.example/CK/Scan#new", TestTwoActivity.class);
    }

    /** The page asks for a scan; the user scans (types) the code on the scanner screen. */
    private static void scan(Activity from, WebView web, String code) {
        // Code 40 makes the app start the scanner for a result. Peeking leaves that intent queued,
        // so openNext can still take it and build the scanner from it.
        page(web, 40, "1");
        Intent request = shadowOf(from).peekNextStartedActivityForResult().intent;
        CaptureActivity scanner = openNext(from, CaptureActivity.class);
        // The scanner's code field is found by walking its view tree rather than by id.
        EditText input = findEditText(scanner.getWindow().getDecorView());
        input.setText(code);
        // The confirm button sets the scanner's result, and receiveResult hands it to the
        // requesting screen as the platform would on close; that is what makes the app call the
        // page back.
        TestSupport.clickText(scanner.getWindow().getDecorView(), "确定");
        shadowOf(from).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null if the tree has
     * none; a null would make scan fail with a NullPointerException at setText.
     */
    private static EditText findEditText(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void scanResultReachesThePageEscaped() {
        // The quote and the newline must arrive escaped inside the single-quoted JavaScript
        // string: 6901234'567 plus a newline plus 89 reaches the page as 6901234\'567\n89.
        scan(main, control, "6901234'567\n89");
        assertEquals("javascript:$.Raw.CallBack(40,'6901234\\'567\\n89')", loaded(control));
        // The sub-page takes the same path. A backslash is doubled and the quote is escaped, so
        // A\B'C reaches the page as A\\B\'C.
        scan(sub, web(sub), "A\\B'C");
        assertEquals("javascript:$.Raw.CallBack(40,'A\\\\B\\'C')", loaded(web(sub)));
    }

    @Test
    public void locationSendsTheAddressAndCoordinatesOfOneFix() {
        // The permission, an enabled GPS provider and a last known location are all in place
        // before the page asks, so the answer can only carry these coordinates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // The expected answer puts the geocoder's first address line and the location's latitude
        // and longitude into one JSON string, passed to callback code 10.
        String expected = "javascript:$.Raw.CallBack(10,'{\"address\":\"上海市黄浦区人民大道200号\",\"lat\":31.2304,\"lon\":121.4737}')";

        page(control, 10, "");
        // The answer is waited for rather than asserted at once, because it may only arrive after
        // further main-thread work.
        waitFor("the location in the tab", () -> expected.equals(loaded(control)));
        page(web(sub), 10, "");
        waitFor("the location in the sub-page", () -> expected.equals(loaded(web(sub))));
    }

    @Test
    public void shareOpensTheShareSheetWithTheTitleTextAndLink() {
        // Code 9 carries the share JSON: t becomes the chooser title and the subject, and d and u
        // are joined with a newline as the text; p is not among the extras checked.
        page(web(sub), 9, "{\"t\":\"春季促销\",\"d\":\"全场八折\",\"p\":\"https://img.example/p.jpg\",\"u\":\"https://app.example/Promo/1\"}");
        Intent chooser = shadowOf(sub).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("春季促销", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The send intent itself travels inside the chooser as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("春季促销", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("全场八折\nhttps://app.example/Promo/1", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
