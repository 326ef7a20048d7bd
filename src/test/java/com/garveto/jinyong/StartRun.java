package com.garveto.jinyong;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric as the app's host, the replacement server on a free loopback port, the
 * launcher activity from the manifest; prints the texts on screen and saves target/start.png where
 * Robolectric has native graphics for this machine (Linux x86_64; not Linux Arm).
 * Run it with: mvn test -Dtest=StartRun (a plain test run leaves it out).
 */
public class StartRun {
    static final boolean NATIVE = StartRun.class.getClassLoader().getResource("native/linux/"
            + System.getProperty("os.arch").replace("amd64", "x86_64") + "/librobolectric-nativeruntime.so") != null;

    @Test
    public void start() {
        System.setProperty("robolectric.graphicsMode", NATIVE ? "NATIVE" : "LEGACY");
        Result result = JUnitCore.runClasses(Screen.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        assertTrue(result.wasSuccessful());
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen {
        @BeforeClass
        public static void server() {
            System.out.println("server: " + AppTesting.SERVER.url());
        }

        @Test
        public void start() throws Exception {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launcher, 0);
            Class<? extends Activity> main = Class.forName(found.get(0).activityInfo.name)
                    .asSubclass(Activity.class);
            final Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
            final long until = System.currentTimeMillis() + 3000;
            AppTesting.waitFor(() -> System.currentTimeMillis() > until);
            View root = activity.getWindow().getDecorView();
            System.out.println("== " + main.getName() + " shows:");
            print(root);
            if (!NATIVE) {
                System.out.println("== no native graphics for this machine: no picture");
                return;
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Loaded images fade in over their placeholder (Glide's cross-fade) from the first draw
            // on; the host's clock stands still, so move it past the fade and draw again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== saved target/start.png");
        }

        private static void print(View view) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
