package com.pelnevio.bibleoffline_pt_ra.bibleoffline;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.splash.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as its users do: the launcher's Splash, then every screen the app itself starts
 * from there, under Robolectric. For each screen it prints the visible texts and saves a PNG under
 * target/screens/. Optional system properties: start.uri (a deep link / app link handed to Splash
 * as its data), start.classw (the push extra "classw"), start.returning=true (the first-run home
 * choice was already made, so Splash goes straight to the home), start.menu=2 (the bottom
 * navigation home instead of the drawer home).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    static final int MAX_SCREENS = 6;

    @Test
    public void startFromSplash() throws Exception {
        Activity app = null;
        if (Boolean.getBoolean("start.returning") || System.getProperty("start.menu") != null) {
            RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0).edit()
                    .putBoolean("menufirst", true)
                    .putInt("escolheumenu", Integer.parseInt(System.getProperty("start.menu", "1")))
                    .commit();
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        if (System.getProperty("start.uri") != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("start.uri")));
        }
        if (System.getProperty("start.classw") != null) {
            intent.putExtra("classw", System.getProperty("start.classw"));
        }
        intent.setClass(RuntimeEnvironment.getApplication(), Splash.class);

        List<String> screens = new ArrayList<>();
        for (int n = 0; intent != null && n < MAX_SCREENS; n++) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            Intent next = settle();
            show(n, activity);
            screens.add(screen.getSimpleName());
            intent = next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(activity.getPackageName()) ? next : null;
        }
        System.out.println("[start] screens: " + screens);
        assertTrue("Splash starts another screen", screens.size() > 1);
    }

    /** Lets background work and the main looper run until the screen is quiet; returns the next screen it started. */
    static Intent settle() throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) next = started;
        }
        return next;
    }

    static void show(int n, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("[start] screen " + n + ": " + activity.getClass().getName());
        for (String text : texts) System.out.println("[start]   " + text);
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            File file = new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[start]   (picture: " + file.getPath() + ")");
        }
    }

    static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
