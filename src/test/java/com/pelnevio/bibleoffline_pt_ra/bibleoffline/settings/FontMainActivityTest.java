/*
 * Tests the reader's font screen, reached from the changeFont menu of the home. The screen's
 * switch, seek bar and typeface buttons only take effect on OK, which stores them and starts the
 * drawer home again; Cancel finishes without storing or starting anything. The first test then
 * reopens the home to check that the reader applies the stored size, typeface and night colour.
 * The second test checks that turning night mode off restores the mode saved under "modo2".
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.MainNewFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.*;
import android.preference.*;
import android.widget.*;
import androidx.appcompat.app.*;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.*;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import app.category.ui.*;

/** The reader's font screen: night mode, size and typeface, stored and applied by the reader. */
@RunWith(RobolectricTestRunner.class)
public class FontMainActivityTest {

    /**
     * Opens the home with MainNewFragmentTest.open, picks the menu item, checks that the started
     * intent targets FontMainActivity, and builds the screen with that same intent.
     */
    static FontMainActivity fromReader() throws Exception {
        AppCompatActivity home = open();
        shadowOf(home).clickMenuItem(R.id.changeFont);
        Intent font = shadowOf(home).getNextStartedActivity();
        assertEquals(FontMainActivity.class.getName(), font.getComponent().getClassName());
        return Robolectric.buildActivity(FontMainActivity.class, font).setup().get();
    }

    @Test
    public void choicesAreStoredAndTheReaderShowsThem() throws Exception {
        FontMainActivity screen = fromReader();
        // With nothing stored, night mode starts unchecked.
        assertFalse(((Switch) screen.findViewById(R.id.noturnoSwitch)).isChecked());
        ((Switch) screen.findViewById(R.id.noturnoSwitch)).setChecked(true);
        ((SeekBar) screen.findViewById(R.id.seekBarFonte)).setProgress(26);
        // The label shows the seek bar's size; progress 26 reads "26" here, while progress 4 reads
        // "10" in the cancel test.
        assertEquals("26", ((TextView) screen.findViewById(R.id.textFonte)).getText().toString());
        // Serif is stored twice: as the int 3 under "fonte_tipo" in prefs(), and as the string "3"
        // under "NEW_fonte_tipo" in the default preferences.
        screen.findViewById(R.id.buttonSerif).performClick();
        screen.findViewById(R.id.buttonOk).performClick();

        // A "modo" of 1 is what the night switch stores when it is on.
        assertEquals(1, prefs().getInt("modo", 0));
        assertEquals(26f, prefs().getFloat("fonte", 0), 0);
        assertEquals(3, prefs().getInt("fonte_tipo", 0));
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("NEW_fonte_tipo", null));
        // OK finishes the font screen and starts the drawer home.
        assertTrue(screen.isFinishing());

        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(YourAppMainActivityDrawer.class.getName(), home.getComponent().getClassName());
        // The home is rebuilt from the intent OK started, and the looper is settled so the reader
        // can load its verses.
        AppCompatActivity reopened = Robolectric.buildActivity(YourAppMainActivityDrawer.class, home).setup().get();
        settle();
        MainNewFragment reader = reader(reopened);
        TextView verse = ((BibleCardAdapter.CardViewHolder) list(reader).findViewHolderForAdapterPosition(0)).verseText;
        // Text size is in pixels, so 26 sp becomes 26 × scaledDensity; the 0.01 tolerance absorbs
        // float rounding.
        assertEquals(26f * reopened.getResources().getDisplayMetrics().scaledDensity, verse.getTextSize(), 0.01);
        assertSame(Typeface.SERIF, verse.getTypeface());
        // Night mode draws verses in white.
        assertEquals(Color.WHITE, verse.getCurrentTextColor());
    }

    @Test
    public void cancelKeepsEverythingAndNightOffReturnsToColourMode() throws Exception {
        // Night mode is on (1), 5 is kept under "modo2" as the mode to return to, and the size is
        // 20.
        prefs().edit().putInt("modo", 1).putInt("modo2", 5).putFloat("fonte", 20f).commit();
        FontMainActivity screen = fromReader();
        Switch night = screen.findViewById(R.id.noturnoSwitch);
        // The switch shows the stored night mode.
        assertTrue(night.isChecked());
        night.setChecked(false);
        ((SeekBar) screen.findViewById(R.id.seekBarFonte)).setProgress(4);
        // Progress 4 is shown as size 10.
        assertEquals("10", ((TextView) screen.findViewById(R.id.textFonte)).getText().toString());
        // Cancel must keep "modo" 1 and size 20 and start no screen.
        screen.findViewById(R.id.buttonCancel).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(1, prefs().getInt("modo", 0));
        assertEquals(20f, prefs().getFloat("fonte", 0), 0);
        assertNull(shadowOf(screen).getNextStartedActivity());

        // This screen is built without an intent; its OK with night off sets "modo" to 5, the
        // "modo2" value, and stores size 10.
        screen = Robolectric.buildActivity(FontMainActivity.class).setup().get();
        ((Switch) screen.findViewById(R.id.noturnoSwitch)).setChecked(false);
        ((SeekBar) screen.findViewById(R.id.seekBarFonte)).setProgress(4);
        screen.findViewById(R.id.buttonOk).performClick();
        assertEquals(5, prefs().getInt("modo", 0));
        assertEquals(10f, prefs().getFloat("fonte", 0), 0);
    }
}
