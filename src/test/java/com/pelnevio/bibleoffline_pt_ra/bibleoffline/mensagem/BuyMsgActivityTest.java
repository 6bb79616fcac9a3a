/*
 * Reaches the purchase screen for the message item through the language screen's msgpt entry,
 * unpaid. The price still shows, and both a buy and a restore end in their failure snackbar.
 * compra_msg stays false and no further screen starts.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.SideScreens.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuyMsgActivityTest {

    @Test
    public void unpaidTheMessageIsNeitherBoughtNorRestored() throws Exception {
        LangNewActivityTest.tap(start(new Intent(app(), LangNewActivity.class)), "msgpt");
        BuyMsgActivity buy = start(next());
        assertEquals("$0.99", ((TextView) buy.findViewById(R.id.itemprice)).getText().toString());
        buy.findViewById(R.id.fab).performClick();
        assertEquals(buy.getString(R.string.purchase_no_successful), snackbar(buy));
        // The restore control sits inside the restore menu item's action view, so it is clicked
        // there rather than through the menu.
        menu(buy).findItem(R.id.restore_menu).getActionView().findViewById(R.id.restore_mode_niv).performClick();
        assertEquals(buy.getString(R.string.restore_purchase_no_config), snackbar(buy));
        assertFalse(prefs().getBoolean("compra_msg", false));
        assertNull(next());
    }
}
