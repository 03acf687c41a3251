/*
 * Walks the app's screens one after another. Each screen first settles for twenty 100 ms clock
 * steps, then its visible text and drawn window are recorded. The next screen is built from the
 * intent that the screen or its application started. The walk stops after eight screens or when no
 * intent with a component is waiting.
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youdao.cet.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import stubs.server.StubServer;

/**
 * The host's part of the program's start (Robolectric stands in for the phone): with the server
 * replacement up, it launches the launcher activity, lets time pass, follows each screen the app
 * opens, prints the text each shows and saves a screenshot of it to target/screens. It clicks
 * nothing. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final int MAX_SCREENS = 8;

    @Test
    public void start() throws Exception {
        StubServer.start();
        File dir = new File("target/screens");
        dir.mkdirs();
        Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int n = 1; current != null && n <= MAX_SCREENS; n++) {
            settle();
            show(n, current, dir);
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(current.getApplication()).getNextStartedActivity();
            }
            if (next == null || next.getComponent() == null) {
                break;
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(type, next).setup().get();
        }
    }

    /** Lets the splash's delay and the app's network answers pass. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static void show(int n, Activity activity, File dir) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        System.out.println("== screen " + n + ": " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.println(text.length() == 0 ? "   (no text)" : text.toString());
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file.getPath());
    }

    private static void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence s = ((TextView) view).getText();
            if (s != null && s.toString().trim().length() > 0) {
                text.append("   ").append(s.toString().trim().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), text);
            }
        }
    }
}
