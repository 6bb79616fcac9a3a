package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelnevio.bibleoffline_ko.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Small helpers shared by the reading-plan tests. */
public final class PlanTests {

    public static SharedPreferences options() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0);
    }

    /** Lets the main looper and background work run for about a second. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static <T extends Activity> T show(Class<T> screen, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    public static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The last activity started for cls since the previous call (the others are dropped). */
    public static Intent started(Class<?> cls) {
        Intent found = null;
        for (Intent i = next(); i != null; i = next()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found = i;
        }
        return found;
    }

    /** The next activity background work starts, within three seconds. */
    public static Intent awaitStarted() throws InterruptedException {
        Intent intent = null;
        for (int i = 0; i < 150 && intent == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            intent = next();
        }
        return intent;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The visible texts under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }

    public static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The row of a RecyclerView under root that shows text (null when none). */
    public static View row(View root, String text) {
        View view = find(root, text);
        while (view != null && !(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /** The page of day of a plan screen's day pager. */
    public static View dayPage(Activity plan, int day) {
        ViewPager pager = plan.findViewById(R.id.tabanim_viewpager);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, day)).getView();
    }

    /** Taps the plan titled title in the catalogue's full list (PlanosNewActivity) and returns the intent it starts. */
    public static Intent openFromCatalogue(String title) throws InterruptedException {
        Activity host = show(PlanosNewActivity.class, null);
        started(Activity.class);
        row(host.findViewById(R.id.recTodos), title).performClick();
        Intent last = null;
        for (Intent i = next(); i != null; i = next()) last = i;
        return last;
    }

    /** FileProvider's static map of resolved paths outlives the test whose folders it names. */
    public static void forgetFileProviderPaths() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        synchronized (cache.get(null)) {
            ((Map<?, ?>) cache.get(null)).clear();
        }
    }
}
