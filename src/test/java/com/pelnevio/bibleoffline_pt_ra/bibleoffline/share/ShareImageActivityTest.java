/*
 * Tests ShareImageActivity, which draws verses into a bitmap and shares it as a PNG through the
 * chooser. The first test selects verses 3 and 4 in the reader and takes the image entry of the
 * share dialog; the screen then shows a 1080-pixel-wide preview and writes shared/verse.png under
 * the cache dir. A FileProvider URI for that file is shared with the reference as text. The second
 * test starts the screen with book, chapter and verse numbers and no selection, and checks the
 * reference.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.share;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.MainNewFragmentTest.*;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.MainNewFragmentVersesTest.select;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.*;
import android.widget.*;
import androidx.appcompat.app.*;
import androidx.core.content.*;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.io.*;
import java.lang.reflect.*;
import java.util.*;

/** Sharing chosen verses as an image, from the reader's share dialog. */
@RunWith(RobolectricTestRunner.class)
public class ShareImageActivityTest {

    /** FileProvider keeps each authority's folders in a static cache; every test has new folders. */
    @Before
    public void forgetProviderFolders() throws Exception {
        // sCache is a private static field, so setAccessible is needed and get(null) reads it
        // without an instance.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void readerSelectionIsDrawnAndSharedAsPng() throws Exception {
        AppCompatActivity home = open();
        MainNewFragment reader = reader(home);
        // Verses 3 and 4 are selected in the chapter the reader first shows, which the reference
        // below gives as Gênesis 1.
        select(reader, 3, 4);
        reader.requireView().findViewById(R.id.sharebutton).performClick();
        settle();
        // Item 2 of the share dialog is the image option.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);
        settle();
        // The home starts the image screen, which is built with that same intent so it receives
        // the selection.
        Intent image = shadowOf(home).getNextStartedActivity();
        ShareImageActivity screen = Robolectric.buildActivity(ShareImageActivity.class, image).setup().get();

        // The preview bitmap is drawn 1080 pixels wide.
        Bitmap drawn = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.shareImagePreview)).getDrawable()).getBitmap();
        assertEquals(1080, drawn.getWidth());
        screen.findViewById(R.id.shareImageButton).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        // Selecting verses 3 and 4 gives the range "1:3-4" followed by the version.
        assertEquals("Gênesis 1:3-4 (ACF)", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri png = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI authority is the package name plus ".shareimage", which is the FileProvider
        // authority.
        assertEquals(screen.getPackageName() + ".shareimage", png.getAuthority());
        // The PNG must exist and be non-empty in the cache dir.
        assertTrue(new File(screen.getCacheDir(), "shared/verse.png").length() > 0);
    }

    @Test
    public void oneVerseByNumbersWithoutSelection() throws Exception {
        // as the verse of the day and the notes list start it: numbers, no "sver"
        Intent intent = new Intent().putExtra("livrod", "43N").putExtra("capd", 3).putExtra("verd", 16);
        // Only the number extras are given, and the screen must build the reference "João 3:16
        // (ACF)" from them alone.
        ShareImageActivity screen = Robolectric.buildActivity(ShareImageActivity.class, intent).setup().get();
        screen.findViewById(R.id.shareImageButton).performClick();
        // The sent intent is the one wrapped in the chooser's EXTRA_INTENT.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("João 3:16 (ACF)", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
