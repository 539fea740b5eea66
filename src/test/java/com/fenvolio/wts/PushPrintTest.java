/*
 * Sends push broadcasts to the app's own package, in the form the push library uses, and checks
 * what follows: the registration id returned to a page by code 6, speech and a Bluetooth receipt
 * print for a received notification, the screen started for an opened notification, and printing
 * from a page through PrinterSettingActivity with code 51. Printing is checked byte by byte. The
 * RFCOMM socket to the paired printer is fetched again through the shadow, and its output sink
 * must start with ESC @ and then hold the GBK-encoded receipt text. setUp grants BLUETOOTH_CONNECT
 * on a fresh app so the print paths can reach the adapter.
 */
package com.fenvolio.wts;

import static com.fenvolio.wts.TestSupport.launchMain;
import static com.fenvolio.wts.TestSupport.page;
import static com.fenvolio.wts.TestSupport.tab;
import static com.fenvolio.wts.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolio.wts.activity.MainActivity;
import com.fenvolio.wts.activity.WebActivity;
import com.fenvolio.wts.app.WTSApplication;
import com.fenvolio.wts.print.PrinterSettingActivity;

import cn.jpush.android.api.JPushInterface;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** Push notifications (sent as the push service would), speech and Bluetooth receipt printing. */
@RunWith(RobolectricTestRunner.class)
public class PushPrintTest {

    /**
     * A Bluetooth hardware address, in the form getRemoteDevice takes.
     */
    private static final String PRINTER = "00:11:22:33:44:55";
    /**
     * The JSON the app receives. RECEIPT_TEXT is the text it must print from it: one labelled line
     * per field in the order ShopName, PName, Time, PayType, then three line feeds.
     */
    private static final String RECEIPT = "{\"ShopName\":\"一号店\",\"PName\":\"洗发水\",\"Time\":\"2026-12-15 10:00\",\"PayType\":\"微信\"}";
    private static final String RECEIPT_TEXT = "门店：一号店\n商品：洗发水\n时间：2026-12-15 10:00\n支付方式：微信\n\n\n";

    private WTSApplication app;

    @Before
    public void setUp() {
        app = TestSupport.freshApp();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
    }

    /**
     * Adds a fixed notification id, title and alert, and the payload under EXTRA only when it is
     * not null. It idles so the receiver has run before returning.
     */
    private Intent push(String action, String extra) {
        Intent intent = new Intent(action).setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.NOTIFICATION_ID", 7)
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "新订单")
                .putExtra("cn.jpush.android.ALERT", "您有一笔新订单");
        if (extra != null) {
            intent.putExtra("cn.jpush.android.EXTRA", extra);
        }
        app.sendBroadcast(intent);
        TestSupport.idle();
        return intent;
    }

    /** The paired printer; the socket the app opens to it is the one it prints into. */
    private BluetoothDevice pairedPrinter() {
        // Turns the default adapter on and makes the printer the only bonded device, named POS-58.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice(PRINTER);
        shadowOf(printer).setName("POS-58");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        return printer;
    }

    /**
     * Waits until the sink has bytes, then reads all of them at once, checks the ESC @ reset and
     * decodes the rest as GBK. Offset 2 skips the two reset bytes.
     */
    private static String printed(BluetoothDevice printer) throws IOException {
        ShadowBluetoothSocket socket = shadowOf(printer.createRfcommSocketToServiceRecord(null));
        InputStream sink = socket.getOutputStreamSink();
        waitFor("the receipt", () -> {
            try {
                return sink.available() > 0;
            } catch (IOException e) {
                return false;
            }
        });
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        assertEquals(0x1B, bytes[0]);  // ESC @ first
        assertEquals(0x40, bytes[1]);
        return new String(bytes, 2, bytes.length - 2, Charset.forName("GBK"));
    }

    @Test
    public void startRegistersTheInstallAndThePageReadsItsId() {
        TestSupport.idle();  // the registration broadcast is delivered
        String id = JPushInterface.getRegistrationID(app);
        // The id must not be empty, and the receiver must have logged it under the tag
        // JpushReceiver.
        assertFalse(id.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("JpushReceiver").stream()
                .anyMatch(log -> log.msg.equals("接收Registration Id : " + id)));
        MainActivity main = launchMain();
        // Code 6 from tab 2 returns the id in a CallBack.
        page(tab(main, 2).webLayout.getWebView(), 6, "");
        assertEquals("javascript:$.Raw.CallBack(6,'" + id + "')",
                TestSupport.loaded(tab(main, 2).webLayout.getWebView()));
    }

    @Test
    public void receivedNotificationSpeaksAndPrintsOnTheLastPrinter() throws IOException {
        BluetoothDevice printer = pairedPrinter();
        // The address saved under PRINTER_ADDRESS in wts_prefs is the last printer, and a received
        // notification prints on it without asking.
        app.getSharedPreferences("wts_prefs", Context.MODE_PRIVATE).edit().putString("PRINTER_ADDRESS", PRINTER).commit();
        push("cn.jpush.android.intent.NOTIFICATION_RECEIVED",
                "{\"issound\":1,\"isPrin\":1,\"data\":" + org.json.JSONObject.quote(RECEIPT) + "}");

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);  // the engine is ready
        TestSupport.idle();
        // The spoken text is the title and the alert joined by a full-width comma.
        assertEquals("新订单，您有一笔新订单", shadowOf(tts).getLastSpokenText());
        assertEquals(RECEIPT_TEXT, printed(printer));
    }

    @Test
    public void receivedNotificationWithoutExtraNeitherSpeaksNorPrints() throws Exception {
        BluetoothDevice printer = pairedPrinter();
        app.getSharedPreferences("wts_prefs", Context.MODE_PRIVATE).edit().putString("PRINTER_ADDRESS", PRINTER).commit();
        push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", null);
        // Without a payload, no speech engine is created.
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        Thread.sleep(300);  // a print would be on its way by now
        // After the wait the socket's sink must still be empty.
        assertEquals(0, shadowOf(printer.createRfcommSocketToServiceRecord(null)).getOutputStreamSink().available());
    }

    /**
     * Sets the running task list: the top activity belongs to this package when in front, and to a
     * launcher package otherwise. The tests below show this choice decides ISTOP.
     */
    private void appInFront(boolean inFront) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(inFront ? app.getPackageName() : "com.android.launcher",
                "Top");
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    @Test
    public void openedNotificationOpensItsPageOrTheRightTab() {
        appInFront(true);
        // In front, a url payload opens WebActivity with that URL, FROM Jpush and ISTOP true.
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", "{\"url\":\"https://app.example/app/Home/SalesDetail?orderId=1\"}");
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://app.example/app/Home/SalesDetail?orderId=1", web.getStringExtra("URL"));
        assertEquals("Jpush", web.getStringExtra("FROM"));
        assertTrue(web.getBooleanExtra("ISTOP", false));

        push("cn.jpush.android.intent.NOTIFICATION_OPENED", "{\"url\":\"https://app.example/Account/Index\"}");
        // A main-tab address opens the main screen on tab 3 instead, and a payload without url
        // gives tab 0.
        assertEquals(3, shadowOf(app).getNextStartedActivity().getIntExtra("PageNo", -1));
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", "{\"issound\":0}");
        assertEquals(0, shadowOf(app).getNextStartedActivity().getIntExtra("PageNo", -1));

        // the process was started again for the tap: no task runs yet
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", "{\"url\":\"https://app.example/Order/2\"}");
        // With no running task, ISTOP is false, the same as when the app is behind.
        assertFalse(shadowOf(app).getNextStartedActivity().getBooleanExtra("ISTOP", true));
    }

    @Test
    public void backFromAPushPageOpenedBehindReturnsToTheMainScreen() {
        appInFront(false);
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", "{\"url\":\"https://app.example/Order/1\"}");
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Opened behind, the page has ISTOP false; back then finishes it and starts the main
        // screen.
        assertFalse(intent.getBooleanExtra("ISTOP", true));
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private PrinterSettingActivity printFromPage(String data) {
        MainActivity main = launchMain();
        // Code 51 with the data to print opens the printer screen from tab 0.
        page(tab(main, 0).webLayout.getWebView(), 51, data);
        return TestSupport.openNext(main, PrinterSettingActivity.class);
    }

    private static String tip(PrinterSettingActivity screen) {
        return ((TextView) screen.findViewById(R.id.printer_tip)).getText().toString();
    }

    @Test
    public void pagePrintsOnThePrinterTapped() throws IOException {
        BluetoothDevice printer = pairedPrinter();
        PrinterSettingActivity screen = printFromPage(RECEIPT);
        ListView list = screen.findViewById(R.id.printer_list);
        // One paired printer gives one row. Tapping it prints the receipt JSON in the same format
        // a notification uses.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(RECEIPT_TEXT, printed(printer));
        // The tip changes after the print, so the test polls for it before checking the success
        // toast.
        waitFor("the tip", () -> tip(screen).equals("打印成功"));
        assertEquals("打印成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noPairedPrinterOrAFailedConnectionIsSaid() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // With the adapter on and nothing bonded, the tip says so right away.
        assertEquals("没有已配对的打印机", tip(printFromPage("plain text")));

        BluetoothDevice printer = pairedPrinter();
        PrinterSettingActivity screen = printFromPage("plain text");
        try {
            printer.createRfcommSocketToServiceRecord(null).close();  // the printer is off: no connection
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        ((ListView) screen.findViewById(R.id.printer_list)).performItemClick(null, 0, 0);
        waitFor("the tip", () -> tip(screen).equals("连接打印机失败"));
    }
}
