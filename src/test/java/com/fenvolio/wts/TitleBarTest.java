/*
 * Sends title-bar commands from the Control tab's page and from the sub-page levels, and checks
 * the bar's views: colours, alignment, pull-down, the right buttons, the second title and the two
 * search boxes. A click is judged by the javascript: call loaded into the page or by the intent it
 * starts. setUp writes a small PNG into the cache directory, so picture commands have a local file
 * to load.
 */
package com.fenvolio.wts;

import static com.fenvolio.wts.TestSupport.launchMain;
import static com.fenvolio.wts.TestSupport.loaded;
import static com.fenvolio.wts.TestSupport.nextLevel;
import static com.fenvolio.wts.TestSupport.page;
import static com.fenvolio.wts.TestSupport.tab;
import static com.fenvolio.wts.TestSupport.waitFor;
import static com.fenvolio.wts.TestSupport.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolio.wts.activity.MainActivity;
import com.fenvolio.wts.activity.TestFiveActivity;
import com.fenvolio.wts.activity.TestFourthActivity;
import com.fenvolio.wts.activity.TestThirdActivity;
import com.fenvolio.wts.activity.TestTwoActivity;
import com.fenvolio.wts.view.PullableWebView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page's title bar commands, from a tab and from the sub-page levels. */
@RunWith(RobolectricTestRunner.class)
public class TitleBarTest {

    private MainActivity main;
    private View bar;       // the Control tab's title bar
    private WebView control; // and its page
    /**
     * The file: address of the PNG written in setUp; every command that names a picture uses it.
     */
    private String picture;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        main = launchMain();
        bar = tab(main, 1).getView().findViewById(R.id.title_bar);
        control = tab(main, 1).webLayout.getWebView();
        File file = new File(main.getCacheDir(), "icon.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        picture = "file://" + file.getAbsolutePath();
    }

    /**
     * Generic, so callers get the view type they assign to without a cast.
     */
    private static <T extends View> T in(View bar, int id) {
        return bar.findViewById(id);
    }

    private void waitForPicture(ImageView view) {
        // The picture loads asynchronously, so the test polls until a drawable is present.
        waitFor("the picture", () -> view.getDrawable() != null);
    }

    @Test
    public void changeTitleSetsColoursAlignmentPullAndButtons() {
        // In this command, bc is the background colour, c the title colour (b black, w white), ta
        // the alignment (l left, m centre), and ir turns pull-down off at 0 and on at 1. b, b2 and
        // b3 set the right, second right and left2 buttons.
        page(control, 200, "{\"bc\":\"#ff8800\",\"c\":\"b\",\"ta\":\"l\",\"ir\":0,"
                + "\"b\":{\"type\":1,\"d\":\"https://app.example/Order#new\",\"p\":\"" + picture + "\"},"
                + "\"b2\":{\"type\":2,\"d\":\"share()\"},\"b3\":{\"type\":3,\"d\":\"filter()\"}}");
        assertEquals(0xffff8800, ((ColorDrawable) in(bar, R.id.center_title_layout).getBackground()).getColor());
        TextView title = in(bar, R.id.title);
        assertEquals(0xff000000, title.getCurrentTextColor());
        // The mask keeps only the horizontal part of the gravity, so vertical bits do not affect
        // the check.
        assertEquals(Gravity.LEFT, title.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertFalse(((PullableWebView) control).canPullDown());

        ImageView right = in(bar, R.id.im_right);
        assertEquals(View.VISIBLE, right.getVisibility());
        waitForPicture(right);
        // A type-1 button opens the next level with d in the URL extra, while types 2 and 3 run d
        // as a script in the page.
        right.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TestTwoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://app.example/Order#new", next.getStringExtra("URL"));

        in(bar, R.id.im_right_two).performClick();
        assertEquals("javascript:share()", loaded(control));
        in(bar, R.id.title_left2).performClick();
        assertEquals("javascript:filter()", loaded(control));

        // This command has no b, so the right button is hidden; it is not carried over from the
        // earlier command.
        page(control, 200, "{\"c\":\"w\",\"ta\":\"m\",\"ir\":1}");
        assertEquals(0xffffffff, title.getCurrentTextColor());
        assertEquals(Gravity.CENTER_HORIZONTAL, title.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertTrue(((PullableWebView) control).canPullDown());
        assertEquals(View.GONE, right.getVisibility());

        page(control, 200, "{\"bc\":\"#ff8800\"}");
        // The orange set just before is replaced by the default, not kept, when the second colour
        // cannot be used.
        page(control, 200, "{\"bc\":\"#ff88\"}");  // no colour: the default one
        assertEquals(main.getResources().getColor(R.color.title_bg),
                ((ColorDrawable) in(bar, R.id.center_title_layout).getBackground()).getColor());
    }

    /** A type-1 right button on a screen opens the next level on d. */
    private static Intent rightButtonOpens(Activity screen) {
        page(web(screen), 200, "{\"b\":{\"type\":1,\"d\":\"https://app.example/Next\"}}");
        screen.findViewById(R.id.im_right).performClick();
        // Returns null when the screen starts nothing, as on the last level.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void typeOneButtonOpensTheNextLevelFromEachLevelThatHasOne() {
        // Four levels are opened in order, each from the web view of the one before it.
        TestTwoActivity two = nextLevel(main, control, "https://app.example/CK/List#new", TestTwoActivity.class);
        TestThirdActivity three = nextLevel(two, web(two), "https://app.example/a#new", TestThirdActivity.class);
        TestFourthActivity four = nextLevel(three, web(three), "https://app.example/b#new", TestFourthActivity.class);
        TestFiveActivity five = nextLevel(four, web(four), "https://app.example/c#new", TestFiveActivity.class);
        Activity[] from = {two, three, four};
        Class<?>[] opens = {TestThirdActivity.class, TestFourthActivity.class, TestFiveActivity.class};
        // Each level's button opens the level after it, with d as the URL extra. The fifth level
        // has no level after it, so its button starts nothing.
        for (int i = 0; i < from.length; i++) {
            Intent next = rightButtonOpens(from[i]);
            assertEquals(opens[i].getName(), next.getComponent().getClassName());
            assertEquals("https://app.example/Next", next.getStringExtra("URL"));
        }
        assertNull(rightButtonOpens(five));
    }

    @Test
    public void changeTitleNewShowsTheSecondTitleThatRunsItsScript() {
        // Code 36 replaces the plain title with a second title showing t, and a click on it runs c
        // as a script.
        page(control, 36, "{\"t\":\"全部门店\",\"c\":\"pickShop()\"}");
        assertEquals(View.GONE, in(bar, R.id.title).getVisibility());
        assertEquals(View.VISIBLE, in(bar, R.id.title_new).getVisibility());
        assertEquals("全部门店", ((TextView) in(bar, R.id.title_new2)).getText().toString());
        in(bar, R.id.title_new).performClick();
        assertEquals("javascript:pickShop()", loaded(control));
    }

    @Test
    public void changePictureLoadsTheRightButtonPicture() {
        // Code 32's data is a JSON string, hence the quotes added around the address.
        page(control, 32, "\"" + picture + "\"");
        waitForPicture(in(bar, R.id.im_right));
    }

    @Test
    public void searchBoxesShowHideAndReachThePage() {
        EditText tabBox = in(bar, R.id.ck_input);
        // h set to 1 shows the tab's search box, and h set to 0 hides it.
        page(control, 39, "{\"h\":1}");
        assertEquals(View.VISIBLE, tabBox.getVisibility());
        page(control, 200, "");  // the title command arms the tab search box
        tabBox.setText("洗发水");
        // Typing alone sends the text to callback 33; no click is needed.
        assertEquals("javascript:$.Raw.CallBack(33,'洗发水')", loaded(control));
        page(control, 39, "{\"h\":0}");
        assertEquals(View.GONE, tabBox.getVisibility());

        EditText box = in(bar, R.id.input);
        // Code 42 sets p as the hint. With i at 1, a click sends the escaped text to callback 33
        // and clears the box; with i at 0, a click calls callback 37 with no argument.
        page(control, 42, "{\"p\":\"会员手机号\",\"i\":1}");
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals("会员手机号", box.getHint().toString());
        box.setText("138'00");
        box.performClick();
        assertEquals("javascript:$.Raw.CallBack(33,'138\\'00')", loaded(control));
        assertEquals("", box.getText().toString());
        page(control, 42, "{\"p\":\"搜索\",\"i\":0}");
        box.performClick();
        assertEquals("javascript:$.Raw.CallBack(37)", loaded(control));
    }

    @Test
    public void subPageSearchBoxAndLoginStatus() {
        TestTwoActivity two = nextLevel(main, control, "https://app.example/CK/List#new", TestTwoActivity.class);
        page(web(two), 42, "{\"p\":\"搜索客户\",\"i\":1}");
        EditText box = two.findViewById(R.id.input);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals("搜索客户", box.getHint().toString());
        box.setText("李");
        box.performClick();
        assertEquals("javascript:$.Raw.CallBack(33,'李')", loaded(web(two)));

        // The second title and the tab search box are set up first, so code 41 sent from the
        // sub-page can be seen to reset them on the tab.
        page(control, 36, "{\"t\":\"x\",\"c\":\"y()\"}");
        page(control, 39, "{\"h\":1}");
        page(web(two), 41, "");  // logged in on a sub-page: the tabs get their plain title back
        assertEquals(View.VISIBLE, in(bar, R.id.title).getVisibility());
        assertEquals(View.GONE, in(bar, R.id.title_new).getVisibility());
        assertEquals(View.GONE, in(bar, R.id.ck_input).getVisibility());
    }
}
