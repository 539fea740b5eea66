/*
 * Checks the app's picture features under Robolectric: the full-screen viewer opened by page code
 * 20, picture upload by code 34 through the picker, the avatar by code 1 through camera or gallery
 * and then crop, the WebView file chooser, and the add-pictures screen PublishedActivity. Platform
 * screens are answered by taking the started intent from the shadow and handing back a result with
 * receiveResult. Picture files are real JPEGs written under the app's external files folder.
 * Gallery is registered under the media store authority, so the picker lists exactly the files a
 * test adds. The page receives a javascript CallBack with the code and a Base64 JPEG.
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
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvolio.wts.activity.MainActivity;
import com.fenvolio.wts.activity.PublishedActivity;
import com.fenvolio.wts.activity.ShowPictureAvtivity;
import com.fenvolio.wts.activity.TestTwoActivity;
import com.fenvolio.wts.content.Constants;
import com.fenvolio.wts.crop.CropHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obrovo.app.imagelib.entity.ImageBean;
import org.obrovo.app.imagelib.widget.PicSelectActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Pictures: the viewer, album upload, avatar, the web file chooser and the add-pictures screen. */
@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

    /** The device's picture library, as the platform's media provider answers. */
    public static class Gallery extends ContentProvider {
        /**
         * Static and shared by every query, so setUp clears it and each test adds its own files
         * before the picker lists them.
         */
        static final List<File> pictures = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row holds the path and then the name, in projection order. A projection of
            // another length makes addRow throw. Selection and sort order are ignored, so every
            // picture is listed in the order it was added.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File picture : pictures) {
                cursor.addRow(new Object[]{picture.getAbsolutePath(), picture.getName()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is reported as JPEG.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are refused: insert returns null, and delete and update change no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        // Empties the static list so files from an earlier test are not listed.
        Gallery.pictures.clear();
        main = launchMain();
    }

    /** A picture file the run makes (as the camera, the gallery or the crop screen would). */
    private static File picture(File file) throws IOException {
        // Writes a real 40 by 30 JPEG at quality 90, so decoders and the JPEG byte check see real
        // data. Missing parent folders, such as a camera or crop target's, are made first.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private File picture(String name) throws IOException {
        // Named pictures go under the app's external files folder.
        return picture(new File(main.getExternalFilesDir(null), name));
    }

    /**
     * Checks that the page got javascript:$.Raw.CallBack(code,'…') and that the quoted part
     * decodes from Base64 to data starting with the JPEG marker FF D8. For code 34 the prefix
     * javascript:$.Raw.CallBack(34,' and the closing ') are cut off before decoding.
     */
    private static void assertCallBackWithJpeg(int code, String js) {
        String prefix = "javascript:$.Raw.CallBack(" + code + ",'";
        assertTrue(js, js.startsWith(prefix) && js.endsWith("')"));
        byte[] jpeg = Base64.decode(js.substring(prefix.length(), js.length() - 2), Base64.DEFAULT);
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, new byte[]{jpeg[0], jpeg[1]});
    }

    // --- viewer ---

    private ShowPictureAvtivity viewer(WebView web, Activity from, String json) {
        // Page code 20 with a JSON list opens the viewer from the given screen.
        page(web, 20, json);
        return openNext(from, ShowPictureAvtivity.class);
    }

    private static String counter(ShowPictureAvtivity viewer) {
        return ((TextView) viewer.findViewById(R.id.pic_num)).getText().toString();
    }

    @Test
    public void viewerShowsCountsSwipesClosesOnTap() {
        // The empty entry between a and b is dropped, so three pictures remain. Index 1 shows the
        // second one, and the counter reads 2/3.
        ShowPictureAvtivity viewer = viewer(tab(main, 0).webLayout.getWebView(), main,
                "{\"pics\":\"https://img.example/a.jpg,,https://img.example/b.jpg,https://img.example/c.jpg\",\"index\":1,\"url\":1}");
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", counter(viewer));
        pager.setCurrentItem(2);
        assertEquals("3/3", counter(viewer));
        // url 1 shows the more button; url "0" below hides it.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.more_btn).getVisibility());
        ((ViewGroup) pager.getChildAt(0)).findViewById(R.id.touch_view).performClick();
        assertTrue(viewer.isFinishing());

        TestTwoActivity sub = nextLevel(main, tab(main, 0).webLayout.getWebView(), "https://app.example/x#new",
                TestTwoActivity.class);
        // A single local path with a trailing comma counts as 1/1; url given as the string "0"
        // acts like the number.
        ShowPictureAvtivity local = viewer(web(sub), sub, "{\"pics\":\"/sdcard/a.jpg,\",\"index\":0,\"url\":\"0\"}");
        assertEquals("1/1", counter(local));
        assertEquals(View.GONE, local.findViewById(R.id.more_btn).getVisibility());

        // Started with no JSON at all, the viewer finishes at once.
        assertTrue(Robolectric.buildActivity(ShowPictureAvtivity.class).setup().get().isFinishing());
    }

    @Test
    public void viewerSavesTheShownPictureToThePictureFolder() throws Exception {
        byte[] png = Files.readAllBytes(picture("served.jpg").toPath());
        // A local HTTP server on a free port (0) answers every path with the same JPEG bytes, so
        // the saved file can be compared byte for byte.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/pics/";
            ShowPictureAvtivity viewer = viewer(tab(main, 0).webLayout.getWebView(), main,
                    "{\"pics\":\"" + base + "one.jpg," + base + "two.jpg\",\"index\":1,\"url\":1}");
            viewer.findViewById(R.id.more_btn).performClick();
            Dialog sheet = ShadowDialog.getLatestDialog();
            // The sheet entry is found by its text and clicked.
            TestSupport.clickText(sheet.getWindow().getDecorView(), "保存到手机");
            File saved = new File(Constants.PIC_PATH, "two.jpg");
            // Saving finishes later, so the test polls for the toast naming the folder before
            // reading the file.
            waitFor("the saved picture", () -> ("图片已保存到" + Constants.PIC_PATH).equals(ShadowToast.getTextOfLatestToast()));
            assertArrayEquals(png, Files.readAllBytes(saved.toPath()));
        } finally {
            // Stopped even when an assertion fails, so the server does not outlive the test.
            server.stop(0);
        }
    }

    // --- album upload ---

    /** The picker lists the device's pictures; the user taps some of them and confirms. */
    private Intent pick(PicSelectActivity picker, int... positions) {
        // The grid fills later, so the helper first waits until it lists every Gallery picture.
        // Each tap uses a view built by the adapter for that position.
        GridView grid = picker.findViewById(R.id.pic_select_grid);
        waitFor("the pictures listed", () -> grid.getAdapter().getCount() == Gallery.pictures.size());
        for (int position : positions) {
            grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        }
        picker.findViewById(R.id.pic_select_done).performClick();
        assertTrue(picker.isFinishing());
        // The result the picker set when done was pressed.
        return shadowOf(picker).getResultIntent();
    }

    @Test
    public void albumUploadFromASubPageAndFromATab() throws IOException {
        // Registers Gallery for the media store authority so the picker reads the files below.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        for (String name : new String[]{"p1.jpg", "p2.jpg", "p3.jpg"}) {
            Gallery.pictures.add(picture(name));
        }
        TestTwoActivity sub = nextLevel(main, tab(main, 0).webLayout.getWebView(), "https://app.example/x#new",
                TestTwoActivity.class);
        // Code 34 with count 2 caps the selection at two pictures.
        page(web(sub), 34, "{\"count\":2}");
        // Peeked rather than taken, so the same start is still there for openNext and the request
        // can be answered later.
        Intent request = shadowOf(sub).peekNextStartedActivityForResult().intent;
        PicSelectActivity picker = openNext(sub, PicSelectActivity.class);
        Intent picked = pick(picker, 0, 2, 1);  // the third pick is one too many
        assertEquals("最多选择2张", ShadowToast.getTextOfLatestToast());
        // Only two images come back after three taps.
        assertEquals(2, ((List<?>) picked.getSerializableExtra("images")).size());
        shadowOf(sub).receiveResult(request, Activity.RESULT_OK, picked);
        // The pictures reach the page later, so the test polls for the CallBack before checking
        // it.
        waitFor("the pictures sent", () -> loaded(web(sub)).startsWith("javascript:$.Raw.CallBack(34,"));
        assertCallBackWithJpeg(34, loaded(web(sub)));

        WebView mine = tab(main, 3).webLayout.getWebView();
        // The main screen path is checked on tab index 3, with count 1 and a single pick.
        page(mine, 34, "{\"count\":1}");
        request = shadowOf(main).peekNextStartedActivityForResult().intent;
        picked = pick(openNext(main, PicSelectActivity.class), 1);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, picked);
        assertCallBackWithJpeg(34, loaded(mine));
    }

    // --- avatar ---

    private static void choose(String entry) {
        // Clicks the entry with this text in the latest dialog, the avatar source sheet.
        TestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), entry);
    }

    /** The platform's screen the app started last answers: it writes a picture where asked and returns. */
    private static Intent answer(Activity to, boolean writePicture, Uri data) throws IOException {
        // Takes the next for-result start. If writePicture is set, a real JPEG is written at the
        // EXTRA_OUTPUT path, as the camera or crop screen would. The request is answered with
        // RESULT_OK and either data as the intent's data or no intent at all, and it is returned
        // so the caller can check its action.
        Intent request = shadowOf(to).getNextStartedActivityForResult().intent;
        if (writePicture) {
            picture(new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        }
        shadowOf(to).receiveResult(request, Activity.RESULT_OK, data == null ? null : new Intent().setData(data));
        return request;
    }

    @Test
    public void avatarFromASubPageByCameraAndFromATabByGallery() throws IOException {
        TestTwoActivity sub = nextLevel(main, tab(main, 0).webLayout.getWebView(), "https://app.example/x#new",
                TestTwoActivity.class);
        // Code 1 opens the avatar sheet. The camera result leads to the crop screen, and the
        // cropped file is what reaches the page.
        page(web(sub), 1, "");
        choose("拍照");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answer(sub, true, null).getAction());
        assertEquals("com.android.camera.action.CROP", answer(sub, true, null).getAction());
        assertCallBackWithJpeg(1, loaded(web(sub)));

        // The fourth tab button is clicked first, so tab index 3 is the one asking.
        main.findViewById(R.id.tab_radio4).performClick();
        WebView mine = tab(main, 3).webLayout.getWebView();
        page(mine, 1, "");
        choose("从相册选择");
        // The gallery path: ACTION_PICK is answered with a file Uri, and then the crop screen
        // writes its output.
        assertEquals(Intent.ACTION_PICK, answer(main, false, Uri.fromFile(picture("me.jpg"))).getAction());
        answer(main, true, null);
        assertCallBackWithJpeg(1, loaded(mine));

        page(mine, 1, "");  // the camera then writes to its own file, not over the picture picked
        choose("拍照");
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        // The capture target must be CropHelper.buildUri() again.
        assertEquals(CropHelper.buildUri(), capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }

    @Test
    public void avatarCancelSaysSoAndSendsNothing() {
        TestTwoActivity sub = nextLevel(main, tab(main, 0).webLayout.getWebView(), "https://app.example/x#new",
                TestTwoActivity.class);
        // The last address before the request; if it is unchanged at the end, nothing reached the
        // page.
        String before = loaded(web(sub));
        page(web(sub), 1, "");
        choose("从相册选择");
        Intent request = shadowOf(sub).getNextStartedActivityForResult().intent;
        // A cancelled pick with no data gives the cancel toast and sends no CallBack.
        shadowOf(sub).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(before, loaded(web(sub)));
    }

    // --- the web file chooser ---

    @Test
    public void fileInputOfATabGetsThePickedFileOrNothing() {
        WebView home = tab(main, 0).webLayout.getWebView();
        // A one-slot array lets the lambda keep what the callback gets.
        Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> input = value -> got[0] = value;
        Uri file = Uri.parse("content://media/external/images/media/12");

        // Params are null here, and the app wraps its pick in ACTION_CHOOSER.
        shadowOf(home).getWebChromeClient().onShowFileChooser(home, input, null);
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        // The picked Uri comes back alone in an array.
        assertArrayEquals(new Uri[]{file}, got[0]);

        // got[0] still holds the earlier Uri, so the null below proves the callback ran again on
        // cancel.
        shadowOf(home).getWebChromeClient().onShowFileChooser(home, input, null);
        chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(got[0]);
    }

    // --- the add-pictures screen ---

    private static GridView grid(PublishedActivity screen) {
        return screen.findViewById(R.id.gridView);
    }

    private static View cell(PublishedActivity screen, int position) {
        // Builds a fresh cell for the position through the adapter, so clicks reach that cell's
        // own listeners.
        return grid(screen).getAdapter().getView(position, null, grid(screen));
    }

    /**
     * Builds the ImageBean list a picker result carries, with the path and display name of each
     * file.
     */
    private static ArrayList<ImageBean> beans(File... files) {
        ArrayList<ImageBean> beans = new ArrayList<>();
        for (File file : files) {
            ImageBean bean = new ImageBean();
            bean.path = file.getAbsolutePath();
            bean.displayName = file.getName();
            beans.add(bean);
        }
        return beans;
    }

    @Test
    public void addPicturesScreen() throws IOException {
        ActivityController<PublishedActivity> controller = Robolectric.buildActivity(PublishedActivity.class).setup();
        PublishedActivity screen = controller.get();
        // An empty screen has one cell, the add tile.
        assertEquals(1, grid(screen).getAdapter().getCount());
        cell(screen, 0).findViewById(R.id.item_img).performClick();  // the add tile
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PicSelectActivity.class.getName(), request.getComponent().getClassName());
        // With nothing added, the picker's limit is 9.
        assertEquals(9, org.obrovo.app.imagelib.tools.Config.getLimit());

        ShadowBitmapFactory.setAllowInvalidImageData(false);  // as on a device, a broken picture does not decode
        File broken = new File(main.getExternalFilesDir(null), "broken.jpg");
        // Text bytes under a .jpg name make the broken picture.
        Files.write(broken.toPath(), "no picture".getBytes());
        ArrayList<ImageBean> picked = beans(picture("a.jpg"), broken, picture("b.jpg"));
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("images", picked));
        waitFor("the thumbnails", () -> grid(screen).getAdapter().getCount() == 3);  // none for the broken one
        // After two thumbnails, position 2 is the add tile again, and its delete button is hidden.
        assertEquals(View.GONE, cell(screen, 2).findViewById(R.id.item_btn).getVisibility());
        cell(screen, 2).findViewById(R.id.item_img).performClick();  // the tile again: the room left
        // The start is dropped; only the limit matters here: 9 minus the 2 pictures shown gives 7.
        shadowOf(screen).getNextStartedActivity();
        assertEquals(7, org.obrovo.app.imagelib.tools.Config.getLimit());

        cell(screen, 1).findViewById(R.id.item_img).performClick();  // a thumbnail opens the viewer
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShowPictureAvtivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the shown paths joined with commas plus a trailing comma, the tapped
        // index and url 0 for local files; the broken file is not among them.
        assertEquals("{pics:\"" + picked.get(0).path + "," + picked.get(2).path + ",\",index:1,url:0}",
                viewer.getStringExtra("PICS_JSON"));

        cell(screen, 0).findViewById(R.id.item_btn).performClick();  // delete the first
        // Deleting the first picture leaves one thumbnail and the add tile.
        assertEquals(2, grid(screen).getAdapter().getCount());

        // Eight more on top of the one kept make nine, the cap: 9 thumbnails and the add tile give
        // 10 cells.
        File[] eight = new File[8];
        for (int i = 0; i < eight.length; i++) {
            eight[i] = picture("m" + i + ".jpg");
        }
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("images", beans(eight)));
        waitFor("nine thumbnails", () -> grid(screen).getAdapter().getCount() == 10);
        // Drains earlier starts so the final check sees only what the last tap starts.
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // what the screen started before
        }
        // With nine pictures, the add tile gives the limit toast and starts nothing.
        cell(screen, 9).findViewById(R.id.item_img).performClick();
        assertEquals("最多选择9张！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
