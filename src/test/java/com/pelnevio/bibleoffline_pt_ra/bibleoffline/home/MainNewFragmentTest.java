/*
 * Shared helpers for the reader tests plus tests of opening the stored chapter and stepping
 * chapters. open builds the drawer home as a returning user sees it and settles; reader takes the
 * fragment from the nav host; rows and collect gather the visible texts of the laid-out verse
 * rows. Preferences in "Options" (livro, cap, ver, font and mode keys) are written before open,
 * because the reader reads them when it shows the chapter.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.sqlite.*;
import android.graphics.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import androidx.appcompat.app.*;
import androidx.fragment.app.*;
import androidx.recyclerview.widget.*;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import java.util.*;
import app.category.ui.*;
import database.*;

/** The reader: opening the stored chapter, chapter steps (FABs, swipe, book ends). */
@RunWith(RobolectricTestRunner.class)
public class MainNewFragmentTest {

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0);
    }

    /** The drawer home as Splash opens it for a returning user; the reader is its start destination. */
    public static AppCompatActivity open() throws Exception {
        com.pelnevio.bibleoffline_pt_ra.bibleoffline.GeoSteps.forgetSnackbars();
        // Marks the menu as chosen and sets news2_800, so the home opens directly as for a
        // returning user.
        prefs().edit().putBoolean("menufirst", true).putInt("news2_800", 1).commit();
        AppCompatActivity a = Robolectric.buildActivity(YourAppMainActivityDrawer.class).setup().get();
        settle();
        return a;
    }

    public static void settle() throws InterruptedException {
        // Pumps the main looper 25 times with 20 ms of wall time between rounds, about half a
        // second, so results posted from worker threads get run; unlike waitFor it checks no
        // condition.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static MainNewFragment reader(AppCompatActivity a) {
        Fragment host = a.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The reader is the nav host's primary navigation fragment, the one currently shown.
        return (MainNewFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    public static RecyclerView list(MainNewFragment f) {
        return f.requireView().findViewById(R.id.recyclerverses);
    }

    /** The shown texts of the verse list, row by row. */
    public static List<String> rows(MainNewFragment f) {
        RecyclerView list = list(f);
        List<String> out = new ArrayList<>();
        // Only attached children are read, so the list holds the rows laid out on screen, not the
        // whole chapter.
        for (int i = 0; i < list.getChildCount(); i++) collect(list.getChildAt(i), out);
        return out;
    }

    static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        // Invisible subtrees are skipped, and non-breaking spaces become plain spaces so tests can
        // compare with ordinary strings.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString().replace('\u00a0', ' ').trim());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    static String toolbarButton(AppCompatActivity a, int item, int button) {
        // The chapter and version items carry an action view; both use a button with the same id,
        // found inside each item's view.
        return ((Button) ((androidx.appcompat.widget.Toolbar) a.findViewById(R.id.toolbar)).getMenu()
                .findItem(item).getActionView().findViewById(button)).getText().toString();
    }

    @Test
    public void opensStoredChapterWithHeadingsFontAndTheme() throws Exception {
        // Psalms 23 at verse 1, font size 22 with font type 3 and mode 1; the test expects 22 sp
        // serif verses, a 25 sp title and white text.
        prefs().edit().putString("livro", "19O").putInt("cap", 23).putInt("ver", 1)
                .putFloat("fonte", 22f).putInt("fonte_tipo", 3).putInt("modo", 1).commit();
        AppCompatActivity a = open();
        MainNewFragment f = reader(a);

        List<String> rows = rows(f);
        // Row 0 gathers both the heading texts and the first verse; rows are per visible text, so
        // the verse follows as entry 1.
        assertTrue(rows.toString(), rows.get(0).startsWith("O Senhor é o meu pastor"));
        assertTrue(rows.get(0).contains("Salmo de Davi."));
        assertTrue(rows.get(1), rows.get(1).startsWith("1 O Senhor é o meu pastor; nada me faltará."));
        assertEquals("23", toolbarButton(a, R.id.bible_cap, R.id.bible_mode_cap));
        assertEquals("ACF", toolbarButton(a, R.id.bible_lang, R.id.bible_mode_cap));

        BibleCardAdapter.CardViewHolder row = (BibleCardAdapter.CardViewHolder) list(f).findViewHolderForAdapterPosition(0);
        TextView verse = row.verseText;
        TextView title = row.titleText;
        // getTextSize is in pixels, so the expected 22 sp is 22 times scaledDensity.
        float sp = a.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(22f * sp, verse.getTextSize(), 0.01);
        assertEquals(25f * sp, title.getTextSize(), 0.01);
        assertSame(Typeface.SERIF, verse.getTypeface());
        // night mode: light text
        assertEquals(Color.WHITE, verse.getCurrentTextColor());
        assertEquals(Color.WHITE, title.getCurrentTextColor());
    }

    @Test
    public void fabsAndSwipeStepChaptersFromTheStoredVerse() throws Exception {
        // Only the verse is stored, so the reader opens Genesis 1 by default, scrolled to verse
        // 20.
        prefs().edit().putInt("ver", 20).commit();
        AppCompatActivity a = open();
        MainNewFragment f = reader(a);
        // default Genesis 1, scrolled to the stored verse
        assertTrue(rows(f).toString(), rows(f).get(0).startsWith("20 E disse Deus"));
        // Each verse takes one row, so verse 20 sits at adapter position 19.
        assertEquals(19, ((LinearLayoutManager) list(f).getLayoutManager()).findFirstVisibleItemPosition());

        // Stepping forward moves to the next chapter and resets the stored verse to 1.
        f.requireView().findViewById(R.id.fabava).performClick();
        settle();
        // The fragment is looked up again after each step, so the checks read the one now shown.
        f = reader(a);
        assertEquals("01O", prefs().getString("livro", null));
        assertEquals(2, prefs().getInt("cap", 0));
        assertEquals(1, prefs().getInt("ver", 0));
        assertTrue(rows(f).toString(), rows(f).get(0).startsWith("O descanso do sétimo dia"));

        // a right swipe on a verse goes back a chapter
        swipe(list(f).getChildAt(2), 40, 300);
        settle();
        f = reader(a);
        assertEquals(1, prefs().getInt("cap", 0));
        assertTrue(rows(f).toString(), rows(f).get(0).startsWith("A criação do mundo"));

        // a left swipe goes forward again
        swipe(list(f).getChildAt(2), 300, 40);
        settle();
        assertEquals(2, prefs().getInt("cap", 0));
        assertTrue(rows(reader(a)).get(0).startsWith("O descanso do sétimo dia"));
    }

    @Test
    public void bookEndsMalachiToMatthewAndBack() throws Exception {
        // The sample holds only Malachi 4: give the book its first three chapters, so that it ends at 4.
        BibleDatabaseHelper helper = new BibleDatabaseHelper(RuntimeEnvironment.getApplication());
        // The helper's database is made first so the three rows are added to the same bible table
        // the reader reads.
        helper.createDatabase();
        SQLiteDatabase db = helper.getWritableDatabase();
        for (int cap = 1; cap <= 3; cap++) {
            ContentValues row = new ContentValues();
            row.put("livro", "39O");
            row.put("capitulo", cap);
            row.put("versiculo", 1);
            row.put("texto", "Malaquias " + cap);
            db.insert("bible", null, row);
        }
        helper.close();
        prefs().edit().putString("livro", "39O").putInt("cap", 4).commit();
        AppCompatActivity a = open();

        // Forward from Malachi's last chapter crosses the book end into Matthew 1.
        reader(a).requireView().findViewById(R.id.fabava).performClick();
        settle();
        assertEquals("40N", prefs().getString("livro", null));
        assertEquals(1, prefs().getInt("cap", 0));
        assertTrue(rows(reader(a)).get(0).startsWith("A genealogia de Jesus Cristo"));

        // Back from Matthew 1 returns to Malachi's last chapter, 4, which is why chapters 1 to 3
        // were added.
        reader(a).requireView().findViewById(R.id.fabvol).performClick();
        settle();
        assertEquals("39O", prefs().getString("livro", null));
        assertEquals(4, prefs().getInt("cap", 0));
        assertTrue(rows(reader(a)).get(0).startsWith("O dia do Senhor"));
    }

    /** A quick horizontal fling over a verse row, as a finger makes it. */
    static void swipe(View row, float fromX, float toX) {
        // All events share the down time t. The four moves come 10 ms apart at a quarter step
        // each, so 40 to 300 moves through 105, 170, 235 and 300, and the up event ends it at
        // t+50.
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        for (int i = 1; i <= 4; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, 50, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 50, 0));
    }
}
