/*
 * Exercises the stock-bill screens end to end. The Home tab's page sends a user, a bill type and a
 * shop list, and the app opens the bill list, which fetches records over HTTP from a local
 * StockServer loaded from a JSON file. The tests then drive the date pickers, the shop search
 * page, the detail screen and revoking. The wts.hosts property maps both stock host names onto the
 * server's port; it is set before any screen is built and cleared after each test. Lists fill
 * asynchronously, so every count is waited for before any row is read.
 */
package com.fenvolio.wts;

import static com.fenvolio.wts.TestSupport.openNext;
import static com.fenvolio.wts.TestSupport.page;
import static com.fenvolio.wts.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolio.wts.activity.BillStorageActivity;
import com.fenvolio.wts.activity.BillStorageDataActivity;
import com.fenvolio.wts.activity.BillStorageSearch;
import com.fenvolio.wts.activity.MainActivity;

import java.io.File;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stockserver.StockServer;

/** Stock bills through the real screens, the app's request queue and the stand-in stock server. */
@RunWith(RobolectricTestRunner.class)
public class StockBillsTest {

    /**
     * Sent with every request. The search page offers the names in this order, so picking item 1
     * chooses the second shop, code S02.
     */
    private static final String SHOPS = "[{\"name\":\"一号店\",\"code\":\"S01\"},{\"name\":\"二号店\",\"code\":\"S02\"}]";

    private StockServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        // Port 0 lets the server take any free port, which port() then reports. The data file path
        // is relative to the working directory of the test run.
        server = StockServer.start(new File("stubs/server/stockserver/stock-data.json"), 0);
        String base = "http://127.0.0.1:" + server.port();
        // The value is comma-separated name=base pairs, and both names point at the same server.
        System.setProperty("wts.hosts", "stock.example=" + base + ",stock-api.example=" + base);
    }

    @After
    public void tearDown() {
        // Stopping the server and clearing the property keeps one test's port out of the next
        // test.
        server.stop();
        System.clearProperty("wts.hosts");
    }

    /** The Home tab's page asks for the bills of a type (bridge code 21). */
    private BillStorageActivity openBills(String user, int type) {
        // Each call builds a new main screen, so one test can open several bill lists side by
        // side.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page(TestSupport.tab(main, 0).webLayout.getWebView(), 21,
                "{\"userid\":\"" + user + "\",\"type\":" + type + ",\"shops\":" + SHOPS + "}");
        return openNext(main, BillStorageActivity.class);
    }

    private static ListView list(BillStorageActivity bills) {
        return bills.findViewById(R.id.bill_list);
    }

    /** Waits for the list to show the given number of records and returns their numbers. */
    private static String numbers(BillStorageActivity bills, int count) {
        // The wait is for the exact count, not just for any data. A list still showing an older
        // answer keeps the loop going, which the date and search tests rely on after the range
        // changes.
        waitFor(count + " records", () -> list(bills).getAdapter() != null
                && list(bills).getAdapter().getCount() == count);
        StringBuilder numbers = new StringBuilder();
        ListAdapter adapter = list(bills).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are built straight from the adapter, not from laid-out views, so every record
            // is read even if the list would not show it on screen.
            View row = adapter.getView(i, null, list(bills));
            numbers.append(((TextView) row.findViewById(R.id.bill_number)).getText()).append(' ');
        }
        // trim drops the space after the last number, so three records give three numbers
        // separated by single spaces.
        return numbers.toString().trim();
    }

    private static String title(android.app.Activity activity) {
        // The title text sits inside the title bar view, so the search goes through the bar first.
        return ((TextView) activity.findViewById(R.id.title_bar).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void pageOpensTheBillsOfTheLast30Days() {
        // Each bill type gets its own title. Types 1 and 4 are also checked for their records;
        // types 2 and 3 only for their titles.
        BillStorageActivity bills = openBills("u1001", 1);
        assertEquals("入库单据", title(bills));
        assertEquals("RK20260001 RK20260002 RK20260003", numbers(bills, 3));
        assertEquals(View.GONE, bills.findViewById(R.id.no_content).getVisibility());

        assertEquals("出库单据", title(openBills("u1001", 2)));
        assertEquals("仓库盘点", title(openBills("u1001", 3)));
        BillStorageActivity transfers = openBills("u1001", 4);
        assertEquals("调拨详情", title(transfers));
        assertEquals("DB20260001 DB20260002", numbers(transfers, 2));
    }

    @Test
    public void pageWithoutAUserAsksToLogIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A null userid stops the app at a toast and starts no screen, so main's next started
        // activity is null.
        page(TestSupport.tab(main, 0).webLayout.getWebView(), 21, "{\"userid\":null,\"type\":1,\"shops\":" + SHOPS + "}");
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void answerWithoutRecordsShowsTheEmptyView() {
        // User u1003 has no type-2 records in the server data, so the list shows the empty view
        // and hides its container.
        BillStorageActivity bills = openBills("u1003", 2);
        waitFor("the empty view", () -> bills.findViewById(R.id.no_content).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, bills.findViewById(R.id.bill_list_rl).getVisibility());
    }

    /**
     * Clicks the given date field, sets the picker to today minus daysAgo and confirms. For
     * example, 50 on previous_time moves the start of the range back fifty days; Calendar.add
     * carries across month and year ends.
     */
    private static void pickDate(BillStorageActivity bills, int viewId, int daysAgo) {
        bills.findViewById(viewId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysAgo);
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void changingTheDatesListsTheNewRange() {
        BillStorageActivity bills = openBills("u1001", 1);
        // The first load must finish before a date changes, or the count check below could see the
        // first answer.
        numbers(bills, 3);
        pickDate(bills, R.id.previous_time, 50);
        // Moving the start back 50 days adds a fourth, older record after the three.
        assertEquals("RK20260001 RK20260002 RK20260003 RK20250004", numbers(bills, 4));
        pickDate(bills, R.id.after_time, 10);
        // Pulling the end in to 10 days ago drops the newer records and leaves two.
        assertEquals("RK20260003 RK20250004", numbers(bills, 2));
    }

    private static BillStorageSearch openSearch(BillStorageActivity bills) {
        // The search page is opened by the title bar's right image.
        bills.findViewById(R.id.title_bar).findViewById(R.id.im_right).performClick();
        return openNext(bills, BillStorageSearch.class);
    }

    /** Hands the search page's answer back to the bill list, as the platform does when it closes. */
    private static void returnResult(BillStorageActivity bills, BillStorageSearch search) {
        assertTrue(search.isFinishing());
        // getNextStartedActivityForResult takes the pending request off the queue, so each search
        // page can be returned only once.
        Intent request = shadowOf(bills).getNextStartedActivityForResult().intent;
        shadowOf(bills).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    @Test
    public void searchPageFiltersByTheShopPicked() {
        BillStorageActivity bills = openBills("u1001", 1);
        numbers(bills, 3);
        BillStorageSearch search = openSearch(bills);
        search.findViewById(R.id.shop_choice_tv).performClick();
        AlertDialog shops = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 is the second shop, and the choice field then shows its name.
        shadowOf(shops).clickOnItem(1);
        assertEquals("二号店", ((TextView) search.findViewById(R.id.shop_choice_tv)).getText().toString());
        search.findViewById(R.id.determine_bt).performClick();
        returnResult(bills, search);
        // With S02 chosen, only one of the three records remains.
        assertEquals("RK20260002", numbers(bills, 1));
    }

    @Test
    public void confirmingWithoutAShopWarnsAndStays() {
        BillStorageSearch search = openSearch(openBills("u1001", 1));
        search.findViewById(R.id.determine_bt).performClick();
        // The toast is waited for, and then the page must still be open: confirming without a shop
        // neither returns nor closes it.
        waitFor("the toast", () -> "请选择一个门店！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(search.isFinishing());
    }

    @Test
    public void leavingTheSearchPageSendsNoRequest() {
        BillStorageActivity bills = openBills("u1001", 1);
        numbers(bills, 3);
        // Opening the list costs two requests on the server, and that baseline is reached before
        // the search page opens.
        waitFor("the list requests", () -> server.requests.get() == 2);

        BillStorageSearch search = openSearch(bills);
        // Both ways out, the back key and the title bar's left button, are returned to the list
        // like a normal close.
        search.onBackPressed();
        returnResult(bills, search);
        search = openSearch(bills);
        search.findViewById(R.id.title_bar).findViewById(R.id.title_left).performClick();
        returnResult(bills, search);
        // idle runs whatever these results posted to the main thread before the total is checked,
        // and the total must still be 2.
        TestSupport.idle();
        assertEquals(2, server.requests.get());
    }

    private static BillStorageDataActivity openDetail(BillStorageActivity bills, int position) {
        ListView list = list(bills);
        // performItemClick needs a row view, and the position is also passed as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return openNext(bills, BillStorageDataActivity.class);
    }

    /**
     * The same exact-count wait as numbers, on the detail screen's own list.
     */
    private static ListAdapter rows(BillStorageDataActivity detail, int count) {
        waitFor(count + " detail rows", () -> {
            ListAdapter a = ((ListView) detail.findViewById(R.id.bill_list_data)).getAdapter();
            return a != null && a.getCount() == count;
        });
        return ((ListView) detail.findViewById(R.id.bill_list_data)).getAdapter();
    }

    private static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsRowsRunningTotalColumnsAndShops() {
        BillStorageActivity inStock = openBills("u1001", 1);
        numbers(inStock, 3);
        inStock.onResume();  // back on the list: the row is tapped while the list is asked for again
        BillStorageDataActivity detail = openDetail(inStock, 1);
        rows(detail, 3);
        // 28 is the total across the three rows of this bill.
        assertEquals("28", text(detail, R.id.Aggregate_amount));
        // This bill type uses the three-column header.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.the_three_column).getVisibility());

        BillStorageActivity inventory = openBills("u1001", 3);
        numbers(inventory, 2);
        detail = openDetail(inventory, 0);
        // For a stock-count bill, a row shows system stock 20, actual stock 18 and their
        // difference, 18 − 20 = −2.
        View row = rows(detail, 2).getView(0, null, null);
        assertEquals("洗发水 20 18 -2", text(row, R.id.commodity_name_item_four) + " "
                + text(row, R.id.systeminventory_itme) + " " + text(row, R.id.actualinventory_itme)
                + " " + text(row, R.id.inventorydifference_itme));
        // The count bill shows the four-column header and hides both the three-column header and
        // the content field.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.The_four_column).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.the_three_column).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.content).getVisibility());

        BillStorageActivity transfers = openBills("u1001", 4);
        numbers(transfers, 2);
        detail = openDetail(transfers, 0);
        rows(detail, 1);
        // A transfer detail shows the receiving and the sending shop by the names given in SHOPS,
        // not by their codes.
        assertEquals("二号店", text(detail, R.id.warehousing));
        assertEquals("一号店", text(detail, R.id.out_library));
        assertEquals("12", text(detail, R.id.Aggregate_amount));
    }

    @Test
    public void revokingAnOpenBillVoidsItAndCloses() {
        BillStorageActivity bills = openBills("u1001", 2);
        numbers(bills, 2);
        BillStorageDataActivity detail = openDetail(bills, 0);
        View revoke = detail.findViewById(R.id.bt_login_login);
        // An open bill shows the revoke button. Clicking it sends the request, and the detail
        // closes with a toast once the answer arrives.
        assertEquals(View.VISIBLE, revoke.getVisibility());
        revoke.performClick();
        waitFor("the detail to close", detail::isFinishing);
        assertEquals("作废成功", ShadowToast.getTextOfLatestToast());

        bills.onResume(); // back from the detail
        // After the list reloads, the first row shows its voided mark, and opening that bill again
        // hides the revoke button.
        waitFor("the bill shown voided", () -> list(bills).getAdapter().getView(0, null, list(bills))
                .findViewById(R.id.bill_state_zf).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, openDetail(bills, 0).findViewById(R.id.bt_login_login).getVisibility());
    }
}
