/*
 * Runs the app once under Robolectric and reports what its first screen shows. A single test
 * method picks the start activity from system properties and adds any extras and data URI from
 * further properties. It then builds the activity and lets the main looper run before it reads the
 * window. The texts of visible views are printed depth-first, and the decor view is drawn into a
 * bitmap that is saved as a PNG named after the start value.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.billa.service.BackendTest;
import at.billa.service.activity.MainActivity;
import at.billa.service.utils.RouterConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Does what the device does for the app (BackendTest starts the backend stand-in): creates the app, opens the
 * launcher screen, or the activity class or inapp/... route given as -Dapp.start, prints the
 * texts on the screen and saves a screenshot to target/screenshots/. See the README.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost extends BackendTest {

    @Test
    public void start() throws Exception {
        // An empty value selects MainActivity below; any other value is either an in-app route or
        // a fully qualified activity class name.
        String start = System.getProperty("app.start", "");
        Intent intent;
        if (start.startsWith("inapp/")) {
            // The route goes through the router, and the intent that the router started is read
            // back from the application's shadow, so the extras and data below are added to that
            // intent.
            RouterConfig.getInstance().open(RuntimeEnvironment.getApplication(), start);
            intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } else {
            // Class.forName throws ClassNotFoundException for an unknown name, which fails the
            // run.
            Class<?> activity = start.isEmpty() ? MainActivity.class : Class.forName(start);
            intent = new Intent(RuntimeEnvironment.getApplication(), activity);
        }
        // -Dapp.extra.NAME=value and -Dapp.data=uri; {{BASE}} stands for the stand-in's base URL.
        for (String name : System.getProperties().stringPropertyNames()) {
            // For example, -Dapp.extra.id=7 puts a String extra named id with value 7; every extra
            // added here is a String.
            if (name.startsWith("app.extra.")) {
                intent.putExtra(name.substring("app.extra.".length()), withBase(System.getProperty(name)));
            }
        }
        if (System.getProperty("app.data") != null) {
            intent.setData(Uri.parse(withBase(System.getProperty("app.data"))));
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Twenty rounds of a 100 ms real sleep plus 100 ms of looper time give background work
        // about two seconds to post its results before the screen is read.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }

        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen " + type.getSimpleName() + ":");
        printTexts(screen);
        // The size follows the @Config qualifiers; 360dp at xhdpi gives a 720 px wide bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Each run of characters other than letters and digits becomes one underscore, so
        // inapp/foo/bar saves as inapp_foo_bar.png.
        File file = new File("target/screenshots/" + (start.isEmpty() ? "launcher" : start.replaceAll("[^A-Za-z0-9]+", "_")) + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static String withBase(String value) {
        return value.replace("{{BASE}}", backend.baseUrl());
    }

    /**
     * Skips an invisible or gone view together with its whole subtree, prints each non-empty
     * TextView indented, and recurses into groups in child order.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
