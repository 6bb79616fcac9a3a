/*
 * Tests the reader's features that depend on purchase flags in the "Options" preferences:
 * apostolica notes and study buttons, the daily check of the store's subscriptions, and the ad
 * container. apostolicaPack writes an unzipped pack (a SQLite bible table and a Genesis notes
 * JSON) and selects that version. The test billing helper holds purchases that stay from one test
 * to the next, so tearDown clears them. A flag set during one opening of the home is read on a
 * later opening, so tests reopen the activity after each change.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.MainNewFragmentTest.*;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.MainNewFragmentVersesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.database.sqlite.*;
import android.view.*;
import android.widget.*;
import androidx.appcompat.app.*;
import androidx.appcompat.app.AlertDialog;
import com.android.billingclient.api.*;
import com.android.vending.billing.*;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos.*;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.io.*;

/** What the reader keeps behind purchases: apostolica notes and buttons, ads. */
@RunWith(RobolectricTestRunner.class)
public class MainNewFragmentPurchaseTest {

    @After
    public void tearDown() {
        // Purchases added by a test would otherwise still be held by the store when the next test
        // runs.
        BillingStandIn.clearPurchasesForTest();
    }

    /** The subscriber pack as it lands unzipped: its Bible database and the notes of Genesis. */
    static void apostolicaPack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The reader looks for the pack under filesDir/unzipFolder/files, with bancodedados and
        // notas subfolders.
        File dir = new File(app.getFilesDir(), "unzipFolder/files");
        new File(dir, "bancodedados").mkdirs();
        new File(dir, "notas").mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "bancodedados/apostolica.sql"), null);
        db.execSQL("create table bible (livro TEXT, capitulo INTEGER, versiculo INTEGER, texto TEXT)");
        // Two verses of Genesis 1, enough for the first row to exist and for a note covering
        // verses 1 to 2.
        db.execSQL("insert into bible values ('01O', 1, 1, 'No princípio Deus criou'), ('01O', 1, 2, 'A terra era sem forma')");
        db.close();
        try (FileWriter notes = new FileWriter(new File(dir, "notas/01O.json"))) {
            // One note on chapter 1, verses 1 to 2; unlocked, the reader shows it as "1-2 : O
            // princípio de tudo".
            notes.write("[{\"cap\":\"1\",\"veri\":\"1\",\"verf\":\"2\",\"texto\":\"O princípio de tudo\"}]");
        }
        prefs().edit().putString("versaob", "apostolica").commit();
    }

    static Button estudosButton(MainNewFragment f) {
        // row scrolls to and lays out the first verse; its apostolica strip must be visible before
        // the button inside it is taken.
        ViewGroup row = row(f, 0).apostolicLayout;
        assertEquals(View.VISIBLE, row.getVisibility());
        return (Button) ((ViewGroup) row.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void apostolicaNotesAndButtonsStayBehindSubscription() throws Exception {
        apostolicaPack();
        AppCompatActivity a = open();
        MainNewFragment f = reader(a);
        select(f, 1);
        View page = f.requireView();
        String note = ((TextView) page.findViewById(R.id.textnotas)).getText().toString();
        // Without the subscription the notes area holds the buy text and the copy-note button
        // stays hidden.
        assertEquals(a.getString(R.string.apobuydialogtext), note.trim());
        assertEquals(View.VISIBLE, page.findViewById(R.id.fabbuy).getVisibility());
        assertNotEquals(View.VISIBLE, page.findViewById(R.id.fabcopiarnota).getVisibility());

        // the study button of Genesis 1 offers the subscription instead
        Button estudos = estudosButton(f);
        assertEquals("A criação", estudos.getText().toString());
        estudos.performClick();
        settle();
        AlertDialog buy = (AlertDialog) ShadowDialog.getLatestDialog();
        buy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Intent subscribe = shadowOf(a).getNextStartedActivity();
        assertEquals(SubApostolicaActivity.class.getName(), subscribe.getComponent().getClassName());
        // Only the subscription screen was started; nothing else, such as the studies screen, was
        // opened.
        assertNull(shadowOf(a).getNextStartedActivity());
        // Confirming the dialog only opens the subscription screen; it sets no flag.
        assertFalse(prefs().getBoolean("compra_apostolica", false));

        // a subscription the store holds is restored there; the reader then opens notes and studies
        BillingStandIn.addPurchaseForTest(a.getPackageName(), "subs", "com.pelnevio.bibleoffline_ko.item.apostolica");
        Activity sub = Robolectric.buildActivity(SubApostolicaActivity.class, subscribe).setup().get();
        settle();
        // The restore button sits inside the restore menu item's action view, so it is reached
        // through getActionView.
        shadowOf(sub).getOptionsMenu().findItem(R.id.restore_menu).getActionView()
                .findViewById(R.id.restore_mode_niv).performClick();
        settle();
        assertTrue(prefs().getBoolean("compra_apostolica", false));

        // A fresh opening reads the new flag; the reader from before the restore would still show
        // the locked state.
        a = open();
        f = reader(a);
        select(f, 1);
        assertEquals("1-2 : O princípio de tudo", ((TextView) f.requireView().findViewById(R.id.textnotas)).getText().toString());
        assertEquals(View.VISIBLE, f.requireView().findViewById(R.id.fabcopiarnota).getVisibility());
        estudosButton(f).performClick();
        // The studies screen is started from the application context, so it is read from the
        // application's shadow, not the activity's.
        Intent study = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EstudosInsideActivity.class.getName(), study.getComponent().getClassName());
        assertEquals("1", study.getStringExtra("item"));
    }

    /** The device's Play store: its billing service answers with the billing stand-in. */
    static void playStore() {
        Application app = RuntimeEnvironment.getApplication();
        // Creates the test billing service and registers its binder for the store's billing bind
        // intent, package included, so the app's bind resolves to it.
        IBinder billing = Robolectric.buildService(InAppBillingStandInService.class).create().get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
    }

    @Test
    public void dailyCheckRevokesSubscriptionTheStoreNoLongerHolds() throws Exception {
        apostolicaPack();
        playStore();

        BillingStandIn.addPurchaseForTest(RuntimeEnvironment.getApplication().getPackageName(), "subs",
                "com.pelnevio.bibleoffline_ko.item.apostolica");
        // granted earlier, checked on an earlier day
        prefs().edit().putBoolean("compra_apostolica", true).putString("lastday", "2020/01/01").commit();
        open();
        // The store still holds the subscription, so the check keeps the flag.
        assertTrue(prefs().getBoolean("compra_apostolica", false));

        BillingStandIn.clearPurchasesForTest();
        open();
        // Same day: the check is skipped, so the flag survives even though the store no longer
        // holds the purchase.
        assertTrue("checked once a day", prefs().getBoolean("compra_apostolica", false));
        // Setting the last day back again forces a new check, which now revokes the flag and moves
        // the version back to acf.
        prefs().edit().putString("lastday", "2020/01/01").commit();
        open();
        assertFalse(prefs().getBoolean("compra_apostolica", true));
        assertEquals("acf", prefs().getString("versaob", null));
    }

    @Test
    public void adsStayOffWithNoAdsPurchase() throws Exception {
        AppCompatActivity a = open();
        View ads = reader(a).requireView().findViewById(R.id.adcontainer);
        assertEquals(View.VISIBLE, ads.getVisibility());
        // Before any purchase the flag key is absent, not merely false.
        assertFalse(prefs().contains("compra_noads"));

        BillingStandIn.addPurchaseForTest(a.getPackageName(), "inapp", "com.pelnevio.bibleoffline_ko.item.noads");
        // This opening records the purchase in compra_noads; the ad container is checked on the
        // next opening, which reads the stored flag.
        a = open();
        assertTrue(prefs().getBoolean("compra_noads", false));
        a = open();
        assertEquals(View.GONE, reader(a).requireView().findViewById(R.id.adcontainer).getVisibility());
    }
}
