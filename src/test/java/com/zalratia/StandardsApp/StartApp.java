/*
 * Boots MainActivity under Robolectric with native graphics, pumps the main looper for about five
 * seconds, prints the visible view tree as indented text and renders the window into a PNG. The
 * device system property picks the screen qualifiers before the activity is built, and
 * StubServer.start() runs first, so the server is up when start-up begins.
 */
package com.zalratia.StandardsApp;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalratia.StandardsApp.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as the README says (not a test: surefire runs it only when
 * named). -Ddevice=tablet starts it as a large tablet. It starts the local server stand-in, lets
 * the start-up finish, prints what the screen shows and saves target/screen-DEVICE.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String device = System.getProperty("device", "phone");
        // Qualifiers must be set before buildActivity, because resources are resolved when the
        // activity is created; any value other than tablet gives the phone screen.
        RuntimeEnvironment.setQualifiers(device.equals("tablet") ? "sw800dp-w1280dp-h800dp-land-mdpi" : "w360dp-h640dp-port-mdpi");
        StubServer.start();

        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fifty rounds of a 100 ms sleep followed by an idle give the background work about five
        // seconds, running whatever it posted to the main looper after each sleep.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getClass().getSimpleName() + " as a " + device + " ===");
        print(root, "");

        // A window that was never laid out reports a size of zero; 360x640 is used then, since
        // createBitmap rejects a zero dimension.
        int width = root.getWidth() > 0 ? root.getWidth() : 360;
        int height = root.getHeight() > 0 ? root.getHeight() : 640;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory; the target folder must already
        // exist, or opening the stream fails.
        File file = new File("target/screen-" + device + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value of 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            // An id with no resource entry, such as a generated one, makes the lookup throw
            // NotFoundException; it is swallowed so that the bare class name is printed.
            try {
                name += " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
            }
        }
        // Only non-empty text is appended, in quotes, so empty labels don't clutter the dump.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            name += " \"" + ((TextView) view).getText() + "\"";
        }
        System.out.println(indent + name);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first, two more spaces per level: a LinearLayout with id content holding a
            // TextView showing Hi prints LinearLayout #content, then the indented TextView "Hi"
            // line.
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
