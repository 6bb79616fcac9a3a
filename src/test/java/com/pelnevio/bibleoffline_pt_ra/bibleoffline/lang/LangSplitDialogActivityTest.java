/*
 * Checks the split-view dialog that the home's changeVer menu item opens, using open, prefs,
 * reader and rows from MainNewFragmentTest. Pressing OK with the switch off only finishes the
 * dialog, starting nothing and storing no split key. With the switch on it stores split as true
 * and restarts the home with CLEAR_TOP, and the home then opens on the split reader destination
 * with the text loaded.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.MainNewFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import androidx.appcompat.app.*;
import androidx.appcompat.widget.*;
import androidx.navigation.fragment.*;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

/** The reader's split switch: stored, and the home reopens in split mode. */
@RunWith(RobolectricTestRunner.class)
public class LangSplitDialogActivityTest {

    @Test
    public void splitSwitchReopensHomeInSplitModeAndOkAloneOnlyCloses() throws Exception {
        AppCompatActivity home = open();
        shadowOf(home).clickMenuItem(R.id.changeVer);
        Intent split = shadowOf(home).getNextStartedActivity();
        assertEquals(LangSplitDialogActivity.class.getName(), split.getComponent().getClassName());

        // Each dialog is built fresh from the same intent, so the second run starts with the
        // switch unchecked.
        LangSplitDialogActivity dialog = Robolectric.buildActivity(LangSplitDialogActivity.class, split).setup().get();
        dialog.findViewById(R.id.rd_split_ok).performClick();
        assertTrue(dialog.isFinishing());
        assertNull(shadowOf(dialog).getNextStartedActivity());
        assertFalse(prefs().contains("split"));

        dialog = Robolectric.buildActivity(LangSplitDialogActivity.class, split).setup().get();
        SwitchCompat toggle = dialog.findViewById(R.id.rd_split_switch);
        assertFalse(toggle.isChecked());
        toggle.setChecked(true);
        dialog.findViewById(R.id.rd_split_ok).performClick();
        assertTrue(prefs().getBoolean("split", false));
        Intent reopen = shadowOf(dialog).getNextStartedActivity();
        assertEquals(YourAppMainActivityDrawer.class.getName(), reopen.getComponent().getClassName());
        // CLEAR_TOP brings the home back by clearing what sits above it instead of stacking a new
        // copy.
        assertTrue((reopen.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        AppCompatActivity splitHome = Robolectric.buildActivity(YourAppMainActivityDrawer.class, reopen).setup().get();
        settle();
        assertEquals(R.id.biblia_split,
                NavHostFragment.findNavController(reader(splitHome)).getCurrentDestination().getId());
        // The first row's text shows the split reader loaded the chapter, not only reached the
        // destination.
        assertTrue(rows(reader(splitHome)).get(0).startsWith("A criação do mundo"));
    }
}
