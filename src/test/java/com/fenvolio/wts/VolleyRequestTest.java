/*
 * Tests VolleyRequest end to end against an in-process com.sun HttpServer bound to a loopback port
 * that the OS picks. The server has one handler that routes by path. /echo wraps the posted body
 * and its Content-Type in JSON, /file returns the 5000-byte pattern, /slow holds its answer on the
 * release latch, and any other path answers 503 with no body. Every callback goes through record
 * into results as "id status content", and next() hands the results out in arrival order. served
 * counts the exchanges that reach the server, so a test can wait for a request to arrive or prove
 * that none was sent.
 */
package com.fenvolio.wts;

import static com.fenvolio.wts.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvolio.wts.app.WTSApplication;
import com.fenvolio.wts.http.ResponseStatus;
import com.fenvolio.wts.http.VolleyRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The app's request helper against a local server the test starts. */
@RunWith(RobolectricTestRunner.class)
public class VolleyRequestTest {

    private WTSApplication app;
    private HttpServer server;
    private String base;
    /**
     * Incremented once per exchange, whatever the path, including the 503 branch.
     */
    private final AtomicInteger served = new AtomicInteger();
    /**
     * One-shot gate for /slow answers, counted down by stopCancelsByTag or by tearDown.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Filled in setUp with (byte) i, so the pattern wraps every 256 bytes (index 256 holds 0), and
     * the download check can compare byte for byte.
     */
    private final byte[] file = new byte[5000];
    /** What came back: "requestId status content" each. */
    private final List<String> results = new ArrayList<>();

    /**
     * For the 503 answer body.length is 0, which this API takes as a chunked body of any length.
     * Closing the stream right after ends that body with nothing written.
     */
    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Before
    public void setUp() throws IOException {
        app = TestSupport.freshApp();
        for (int i = 0; i < file.length; i++) {
            file[i] = (byte) i;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Without an executor the handler runs on the server's own dispatcher thread, so a /slow
        // exchange blocked on the latch would stall every other request.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            served.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            // The request body is read in full before any answer, whatever the path.
            byte[] body = exchange.getRequestBody().readAllBytes();
            try {
                if (path.equals("/echo")) {
                    // The posted body is pasted in raw as the value of "got", so the reply only
                    // parses when the client sent valid JSON; "type" lets the test check the
                    // header.
                    answer(exchange, 200, ("{\"got\":" + new String(body, StandardCharsets.UTF_8)
                            + ",\"type\":\"" + exchange.getRequestHeaders().getFirst("Content-Type") + "\"}")
                            .getBytes(StandardCharsets.UTF_8));
                } else if (path.equals("/file")) {
                    answer(exchange, 200, file);
                } else if (path.equals("/slow")) {
                    // The result of await is ignored, so after 5 seconds /slow answers anyway even
                    // if the latch was never released.
                    release.await(5, TimeUnit.SECONDS);
                    answer(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
                } else {
                    answer(exchange, 503, new byte[0]);
                }
            } catch (InterruptedException e) {
                // The lambda may only throw IOException, so the interrupt is wrapped in one.
                throw new IOException(e);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // The latch is released before the stop, so any /slow handler still waiting returns
        // instead of holding its pool thread.
        release.countDown();
        server.stop(0);
    }

    private void record(int requestId, int status, String content) {
        results.add(requestId + " " + status + " " + content);
    }

    /**
     * Index of the first result that next() has not yet handed out.
     */
    private int read;

    /** The next answer that came back. */
    private String next() {
        waitFor("an answer", () -> results.size() > read);
        return results.get(read++);
    }

    @Test
    public void postSendsJsonAndHandsBackTheAnswer() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("shop", "S01");
        new VolleyRequest(app).doPost(3, this::record, base + "/echo", params);
        String answer = next();
        assertTrue(answer, answer.startsWith("3 200 "));
        // substring(6) skips the six characters of "3 200 ". This only works for a one-digit id
        // and a three-digit status.
        JSONObject json = new JSONObject(answer.substring(6));
        assertEquals("S01", json.getJSONObject("got").getString("shop"));
        assertTrue(json.getString("type").startsWith("application/json"));

        // The params map is reused, so "shop" is still sent, and the non-ASCII value checks that
        // the body survives the UTF-8 round trip.
        params.put("item", "发蜡");
        new VolleyRequest(app).doPostString(4, this::record, base.substring("http://".length()) + "/echo", params, 5);
        answer = next();
        assertTrue(answer, answer.startsWith("4 200 "));
        json = new JSONObject(answer.substring(6));
        assertEquals("发蜡", json.getJSONObject("got").getString("item"));
        assertEquals("S01", json.getJSONObject("got").getString("shop"));
        assertTrue(json.getString("type").startsWith("application/json"));
    }

    @Test
    public void downloadReportsStartProgressSuccessAndWritesTheFile() throws Exception {
        File target = new File(app.getCacheDir(), "down/f.bin");
        new VolleyRequest(app).downloadFile(5, this::record, base + "/file", target.getPath());
        // The earlier entries are start and progress reports, so the test waits until the last
        // entry is the success status.
        waitFor("the download", () -> !results.isEmpty()
                && results.get(results.size() - 1).startsWith("5 " + ResponseStatus.STATUS_DOWNLOAD_SUCCESS));
        assertEquals("5 " + ResponseStatus.STATUS_DOWNLOAD_START + " 开始下载", results.get(0));
        // The exact progress content string is taken as given.
        assertTrue(results.contains("5 " + ResponseStatus.STATUS_DOWNLOAD_ING + " 4=4"));
        assertArrayEquals(file, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void stopCancelsByTag() throws Exception {
        VolleyRequest request = new VolleyRequest(app);
        request.doPost(7, this::record, base + "/slow", null);
        // Waiting until the server holds the request makes the cancel happen while it is in
        // flight, not before it was sent.
        waitFor("the request at the server", () -> served.get() == 1);
        request.stopVolleyRequest(7);
        // The server now answers, so a reply does reach the client after the cancel.
        release.countDown();
        // The sleep and the idle give any delivery the chance to run before the check that nothing
        // was recorded.
        Thread.sleep(500);
        TestSupport.idle();
        assertTrue(results.toString(), results.isEmpty());
    }

    @Test
    public void failuresComeBackWithTheirCodesAndMessages() throws Exception {
        // /slow stays blocked because this test never releases the latch, so the short last
        // argument must end in STATUS_TIMEOUT.
        new VolleyRequest(app).doPost(8, this::record, base + "/slow", null, 1);
        assertEquals("8 " + ResponseStatus.STATUS_TIMEOUT + " 请求超时", next());
        // "/broken" matches no route and falls through to the 503 branch.
        new VolleyRequest(app).doPost(9, this::record, base + "/broken", null);
        assertEquals("9 503 服务器错误", next());
        int closed;
        // The port is taken and then freed at once, so nothing listens there and the connection is
        // refused, which gives STATUS_NO_CONNECTION_ERR.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        new VolleyRequest(app).doPostString(10, this::record, "http://127.0.0.1:" + closed + "/x", null, 5);
        assertEquals("10 " + ResponseStatus.STATUS_NO_CONNECTION_ERR + " 您的网络异常，请检查您的网络是否正常！", next());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's shadow now reports a disconnected Wi-Fi network as the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, false));
        int before = served.get();
        new VolleyRequest(app).doPost(11, this::record, base + "/echo", null);
        assertEquals("11 " + ResponseStatus.STATUS_NETWORK_ERR + " 无可用网络，请检查您的网络是否正常", next());
        new VolleyRequest(app).downloadFile(12, this::record, base + "/file", new File(app.getCacheDir(), "g").getPath());
        assertEquals("12 " + ResponseStatus.STATUS_NETWORK_ERR + " 无可用网络，请检查您的网络是否正常", next());
        assertEquals(before, served.get());
    }
}
