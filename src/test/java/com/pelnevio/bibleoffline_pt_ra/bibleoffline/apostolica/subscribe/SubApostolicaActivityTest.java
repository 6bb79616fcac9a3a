/*
 * Tests the apostolica subscription screen: the paywall with no purchase, restoring from a record
 * in the Firebase database at apostolica/<uid>, restoring from a store purchase followed by
 * sign-in, and records or downloads that do not lead to an install. A successful restore sets
 * compra_apostolica, downloads the pack zip from the content server, unpacks it into the files
 * folder and the apostolica.split database, switches versaob to apostolica and starts the drawer
 * home. The versions screen reaches the paywall through its apostolica row.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ApostolicaContent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingStandIn;
import com.firebase.ui.auth.KickoffActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SubApostolicaActivityTest {

    private HttpServer server;

    @After
    public void tearDown() {
        reset(server);
    }

    /**
     * Builds the paywall with no intent and idles so its startup work can finish before the test
     * acts.
     */
    private SubApostolicaActivity paywall() throws Exception {
        SubApostolicaActivity activity = Robolectric.buildActivity(SubApostolicaActivity.class).setup().get();
        idleFor(100);
        return activity;
    }

    /**
     * Taps the restore button and gives the restore time to run; callers that need the download
     * then wait on versaob.
     */
    private void restore(Activity activity) throws Exception {
        activity.findViewById(R.id.restore_mode_niv).performClick();
        idleFor(300);
    }

    /** A snackbar waits for the one before it (also one left by an earlier test): time runs on until it shows. */
    private static boolean snackbarShows(Activity activity, int text) {
        // Up to 40 steps of 250 ms, so at most 10 seconds of main-looper time, stopping as soon as
        // the text is on screen.
        for (int i = 0; i < 40 && !shows(activity.getWindow().getDecorView(), activity.getString(text)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
        }
        // Checked once more so the result is right whether the loop ended by finding the text or
        // by running out of steps.
        return shows(activity.getWindow().getDecorView(), activity.getString(text));
    }

    private static DatabaseReference record(FirebaseUser user) {
        return FirebaseDatabase.getInstance().getReference().child("apostolica").child(user.getUid());
    }

    /**
     * Writes a whole record, replacing any earlier one, so each grant in a loop starts from a
     * fresh node.
     */
    private static void grant(FirebaseUser user, String tipo, boolean ativado, long daysPastExpiry) {
        Map<String, Object> grant = new HashMap<>();
        grant.put("tipo", tipo);
        grant.put("ativado", ativado);
        // daysPastExpiry is a long, so the product is computed in long: 500 days gives
        // 43,200,000,000 ms, beyond the int range.
        grant.put("expirationDateMs", System.currentTimeMillis() - daysPastExpiry * 24 * 60 * 60 * 1000);
        record(user).setValue(grant);
    }

    /** Taps the apostolica row of the versions screen; returns the intent it started. */
    private static Intent tapApostolicaVersion() {
        LangNewActivity versions = Robolectric.buildActivity(LangNewActivity.class).setup().get();
        RecyclerView rows = versions.findViewById(R.id.rd_lang_list);
        // The returned titles are dropped; the call comes before rows are read by position.
        titles(rows);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            // Rows are told apart by their tag, not their position, and the intent started by the
            // tap is returned.
            if ("apostolica".equals(row.getTag())) return tapRow(rows, i);
        }
        throw new AssertionError("no apostolica row");
    }

    @Test
    public void unpaidPaywallShowsPriceAndGrantsNothing() throws Exception {
        server = serve(Map.of());
        Intent intent = tapApostolicaVersion();
        assertEquals(SubApostolicaActivity.class.getName(), intent.getComponent().getClassName());
        // A first-time tap starts the paywall with no extras, unlike the copy intent in the
        // restore test.
        assertNull(intent.getExtras());

        // Clears snackbars queued by earlier tests so the ones below show in time.
        com.pelnevio.bibleoffline_pt_ra.bibleoffline.GeoSteps.forgetSnackbars();
        Activity activity = Robolectric.buildActivity(SubApostolicaActivity.class, intent).setup().get();
        idleFor(100);
        TextView price = activity.findViewById(R.id.apo_price);
        assertTrue(price.getText().toString().endsWith(activity.getString(R.string.apo_mes)));
        // The second button's label is apo_botao formatted with "30".
        assertEquals(activity.getString(R.string.apo_botao, "30"), ((TextView) activity.findViewById(R.id.btnSub2)).getText());

        activity.findViewById(R.id.btnSub).performClick();
        idleFor(300);
        // With no store purchase, buying ends in the failure snackbar.
        assertTrue(snackbarShows(activity, R.string.purchase_no_successful));
        restore(activity);
        // With no purchase and no database record, restoring reports that nothing is configured.
        assertTrue(snackbarShows(activity, R.string.restore_purchase_no_config));
        assertFalse(prefs().getBoolean("compra_apostolica", false));
        // Nothing was granted and no screen was started.
        assertNull(nextStarted());
    }

    @Test
    public void restoreFromTheDatabaseRecordInstallsThePackAndSwitchesTheVersion() throws Exception {
        // Only the pack zip is served, at the path the download reads.
        server = serve(Map.of("/tapostolica/apostolica.zip", packZip()));
        // An android record 500 days past its expiry still restores, unlike the ios and password
        // limits in the last test.
        grant(FirebaseAuth.signInLocally("Ana", "ana@example.com"), "android", true, 500);
        Activity activity = paywall();
        restore(activity);
        // The install finishes after the restore call returns, so the test waits for versaob to
        // change.
        idleUntil(() -> "apostolica".equals(prefs().getString("versaob", null)));
        assertTrue(prefs().getBoolean("compra_apostolica", false));
        assertEquals(YourAppMainActivityDrawer.class.getName(), nextStarted().getComponent().getClassName());
        File files = new File(activity.getFilesDir(), "unzipFolder/files");
        // The unpacked file has the same length as its entry in the pack.
        assertEquals(pack().get("dicionario/dicionario.json").length, new File(files, "dicionario/dicionario.json").length());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("apostolica.split").getPath(), null, 0);
        // The bible table of the installed apostolica.split database answers for book "01O";
        // try-with-resources closes the cursor before the database is closed.
        try (Cursor c = db.rawQuery("SELECT texto FROM bible WHERE livro = ?", new String[]{"01O"})) {
            assertTrue(c.moveToFirst());
            assertEquals("No principio (apostolica)", c.getString(0));
        }
        db.close();

        // The version screen switches back to the installed pack by copying it, without a download.
        prefs().edit().putString("versaob", "acf").commit();
        // With the server stopped, the switch below can only work without a download.
        server.stop(0);
        Intent copy = tapApostolicaVersion();
        // With the pack already installed, the versions screen marks its intent with copy=true.
        assertTrue(copy.getBooleanExtra("copy", false));
        // Just building the paywall with that intent sets versaob back.
        Robolectric.buildActivity(SubApostolicaActivity.class, copy).setup();
        assertEquals("apostolica", prefs().getString("versaob", null));
    }

    @Test
    public void restoreFromTheStorePurchaseAsksSignInThenRecordsTheSubscription() throws Exception {
        server = serve(Map.of("/tapostolica/apostolica.zip", packZip()));
        // Registers a store subscription for SKU; there is no database record, so the restore goes
        // by the purchase.
        BillingStandIn.addPurchaseForTest(app().getPackageName(), "subs", SKU);
        Activity activity = paywall();
        restore(activity);
        idleUntil(() -> "apostolica".equals(prefs().getString("versaob", null)));
        assertTrue(prefs().getBoolean("compra_apostolica", false));

        // With no one signed in, the restore asks for sign-in before writing the record.
        Intent signIn = nextStarted();
        assertEquals(KickoffActivity.class.getName(), signIn.getComponent().getClassName());
        KickoffActivity kickoff = Robolectric.buildActivity(KickoffActivity.class, signIn).setup().get();
        ((EditText) kickoff.getWindow().getDecorView().findViewWithTag(KickoffActivity.TAG_NAME)).setText("Bia");
        ((EditText) kickoff.getWindow().getDecorView().findViewWithTag(KickoffActivity.TAG_EMAIL)).setText("bia@example.com");
        kickoff.getWindow().getDecorView().findViewWithTag(KickoffActivity.TAG_SIGN_IN).performClick();
        // The sign-in result is handed back to the paywall by hand, as the framework would deliver
        // it.
        shadowOf(activity).receiveResult(signIn, shadowOf(kickoff).getResultCode(), shadowOf(kickoff).getResultIntent());
        idleFor(100);

        assertEquals(YourAppMainActivityDrawer.class.getName(), nextStarted().getComponent().getClassName());
        DatabaseReference saved = record(FirebaseAuth.getInstance().getCurrentUser());
        // The record stored under the new user holds the product, the active flag and the android
        // type.
        assertEquals(SKU, value(saved.child("productId")));
        assertEquals(Boolean.TRUE, value(saved.child("ativado")));
        assertEquals("android", value(saved.child("tipo")));
    }

    @Test
    public void recordsThatDoNotGrantAndAFailedDownload() throws Exception {
        server = serve(Map.of());
        FirebaseUser user = FirebaseAuth.signInLocally("Ana", "ana@example.com");
        Activity activity = paywall();
        // iOS grant 41 days past expiry (40 allowed), password grant 2 days past (1 allowed), switched off.
        for (Object[] r : new Object[][]{{"ios", true, 41}, {"senha: apple@1234", true, 2}, {"android", false, 0}}) {
            // Each record replaces the one before it, and then a restore is tried.
            grant(user, (String) r[0], (Boolean) r[1], (Integer) r[2]);
            restore(activity);
            // The record type is the failure message, naming which case granted.
            assertFalse(String.valueOf(r[0]), prefs().getBoolean("compra_apostolica", false));
        }
        // A store purchase of another product restores nothing either.
        BillingStandIn.addPurchaseForTest(activity.getPackageName(), "subs", SKU + ".other");
        // Restores against the store purchase of the other product.
        restore(activity);
        assertFalse(prefs().getBoolean("compra_apostolica", false));

        // A grant whose pack cannot be downloaded keeps the reader's version.
        grant(user, "ios", true, 2);
        // An ios record 2 days past expiry is within its 40 days, so this restore grants.
        restore(activity);
        idleFor(500);
        // The grant is kept even though the download fails.
        assertTrue(prefs().getBoolean("compra_apostolica", false));
        // With the zip missing, the version stays unset, no database is created and no screen
        // opens.
        assertNull(prefs().getString("versaob", null));
        assertFalse(activity.getDatabasePath("apostolica.split").exists());
        assertNull(nextStarted());
    }
}
