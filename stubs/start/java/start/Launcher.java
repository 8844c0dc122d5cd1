// Stand-in for a device (the host): runs the app under Robolectric from the manifest's launcher activity to Home.
package start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnolin.yinyuehui.TestBackend;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in in-process (TestBackend), launches the manifest's launcher activity, taps
 * "同意" on the consent dialog, follows the started intent to Home, then prints Home's visible texts and
 * draws it to a PNG (argument 1, default target/home.png) when native graphics can.
 * Run with: mvn -B test-compile antrun:run@start
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("start.png", args[0]);
        }
        // native graphics draws the PNG; where its library can't load, run again without it (texts only)
        System.setProperty("robolectric.graphicsMode", System.getProperty("robolectric.graphicsMode", "NATIVE"));
        Result result = JUnitCore.runClasses(Launcher.class);
        if (!result.wasSuccessful() && "NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            System.out.println("failed with native graphics (" + result.getFailures().get(0).getMessage() + "), again without");
            System.setProperty("robolectric.graphicsMode", "LEGACY");
            result = JUnitCore.runClasses(Launcher.class);
        }
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        TestBackend.reset();
        System.out.println("backend stand-in: " + TestBackend.SERVER);
        // the device has been up for a while
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity welcome = open(launch);

        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) {
            View root = consent.getWindow().getDecorView();
            System.out.println("consent dialog: " + texts(root, new LinkedHashSet<>()));
            // Unlike a device, where the consent dialog waits for the user's choice, this always
            // taps 同意 at once.
            withText(root, "同意").performClick();
        }
        Intent next = shadowOf(welcome).getNextStartedActivity();
        Activity home = open(next);
        // Unlike a device, which keeps running, this waits a fixed 40 rounds of 50 ms (about 2 s
        // plus the idling). Answers that arrive later are missing from the printed texts and the
        // PNG.
        for (int i = 0; i < 40; i++) {
            // let the first pages' network answers land
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View screen = home.getWindow().getDecorView();
        System.out.println(home.getClass().getSimpleName() + " shows:");
        for (String s : texts(screen, new LinkedHashSet<>())) {
            System.out.println("  " + s);
        }
        File png = new File(System.getProperty("start.png", "target/home.png"));
        if (!"LEGACY".equals(System.getProperty("robolectric.graphicsMode"))) {
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            png.getAbsoluteFile().getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen drawn to " + png.getAbsolutePath());
        }
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        System.out.println("start " + intent.getComponent().getClassName());
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static Set<String> texts(View v, Set<String> out) {
        if (!v.isShown()) {
            return out;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.getGlobalVisibleRect(new Rect())) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
