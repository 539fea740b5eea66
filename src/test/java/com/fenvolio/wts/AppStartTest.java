/*
 * Robolectric check of the real start path. It resolves the launcher activity through the package
 * manager instead of naming it, builds it with the launch intent, and checks the tab bar and the
 * home tab's first load. It also draws the decor view into a bitmap and writes it as a PNG, which
 * is why native graphics mode and a fixed screen size are set.
 */
package com.fenvolio.wts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fenvolio.wts.activity.MainActivity;
import com.fenvolio.wts.app.WTSApplication;
import com.fenvolio.wts.fragment.HomeFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the host launches the app as its manifest declares (the application, then the launcher
 * activity), prints what the main screen shows and writes a picture of it to target/main-screen.png.
 * README: "Start the app".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void launcherShowsFourTabsAndHomeLoadsItsPage() throws Exception {
        WTSApplication app = (WTSApplication) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Going through the launch intent checks the manifest wiring; a different launcher class
        // fails the assertEquals below, while a non-Activity fails asSubclass.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        assertEquals(MainActivity.class, activity.getClass());

        RadioGroup tabs = activity.findViewById(R.id.tab_group);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            labels.add(((RadioButton) tabs.getChildAt(i)).getText().toString());
        }
        HomeFragment home = (HomeFragment) TestSupport.tab((MainActivity) activity, 0);
        // The shadow records the last URL passed to loadUrl; nothing else has been sent yet, so
        // this is the home page.
        String loaded = shadowOf(home.webLayout.getWebView()).getLastLoadedUrl();
        System.out.println("Main screen tabs: " + labels + ", Home tab loaded " + loaded);

        assertEquals(4, labels.size());
        assertTrue(((RadioButton) tabs.getChildAt(0)).isChecked());
        assertEquals("https://app.example/Home", loaded);

        View root = activity.getWindow().getDecorView();
        // Relies on setup() having laid out the decor view; its size comes from the
        // w360dp-h640dp-xhdpi qualifiers.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The screenshot.dir system property can set the output folder, which defaults to target.
        File file = new File(System.getProperty("screenshot.dir", "target"), "main-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + file.getAbsolutePath());
    }
}
