/*
 * Shared steps for the Robolectric tests of the reader's side screens. Waiting is done by sleeping
 * 20 ms and then idling the main looper, so work on other threads can post results that the idle
 * then runs. started drains the whole record of started activities on each call, so every call
 * sees only the screens started since the previous call. Several view helpers call settle before
 * they read views. contentServer and stop must be paired, because the server's address is held in
 * a JVM-wide system property.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

/** Steps shared by the tests of the reader's side screens. */
public final class SideScreens {

    private SideScreens() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Mode 0 is MODE_PRIVATE; this is the same Options file that reader() writes and place()
     * reads.
     */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0);
    }

    /**
     * The check never holds, so all 15 rounds always run, about 300 ms of sleeping with an idle
     * after each.
     */
    public static void settle() throws InterruptedException {
        loop(15, () -> false);
    }

    /** Runs the main looper until check holds (at most about 5 s). */
    public static void waitFor(BooleanSupplier check) throws InterruptedException {
        // This returns quietly even if check never holds, so callers must assert afterwards; a
        // check that already holds returns at once without idling.
        loop(250, check);
    }

    private static void loop(int rounds, BooleanSupplier check) throws InterruptedException {
        // check is tested before every round, including the first.
        for (int i = 0; i < rounds && !check.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The first screen of class cls started since the previous call (with cls null: the last one). */
    public static Intent started(Class<?> cls) throws InterruptedException {
        // Settling first lets activities started by already posted work reach the record before it
        // is drained.
        settle();
        Intent found = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // && binds tighter than ||: with cls null every intent overwrites found, leaving the
            // last; otherwise the found == null guard keeps the first match. The loop still drains
            // everything after a match.
            if (cls == null || found == null && i.getComponent().getClassName().equals(cls.getName())) found = i;
        }
        return found;
    }

    public static Intent next() throws InterruptedException {
        return started(null);
    }

    public static String nextScreen() throws InterruptedException {
        Intent intent = next();
        // null when no screen was started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The reader (drawer home) was started since the previous call. */
    public static boolean readerOpened() throws InterruptedException {
        // Calling equals on the constant keeps a null from nextScreen as false. This also consumes
        // the started record.
        return YourAppMainActivityDrawer.class.getName().equals(nextScreen());
    }

    /** The reading place stored for the reader: "book chapter:verse". */
    public static String place() {
        // Missing keys fall back to the defaults; for example livro "01O", cap 1 and ver 1 give
        // "01O 1:1".
        return prefs().getString("livro", "") + " " + prefs().getInt("cap", 0) + ":" + prefs().getInt("ver", 0);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        GeoSteps.forgetSnackbars();
        // The intent needs an explicit component naming an Activity subclass; asSubclass throws
        // ClassCastException otherwise.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start and resume before settling.
        T activity = (T) Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** The reader on the drawer home (the default), past its first-run screens. */
    public static YourAppMainActivityDrawer reader() throws Exception {
        // commit() writes synchronously, so the flag is stored before the activity below reads
        // preferences during setup.
        prefs().edit().putBoolean("menufirst", true).commit();
        YourAppMainActivityDrawer reader = Robolectric.buildActivity(YourAppMainActivityDrawer.class).setup().get();
        // Drains what setup started, so later started or next calls see only what the test
        // triggers.
        next();
        return reader;
    }

    /** A button of the reader's toolbar (book, chapter, version). */
    public static View readerButton(Activity reader, int itemId) {
        // Throws NullPointerException if the toolbar or the item is missing.
        return ((Toolbar) reader.findViewById(R.id.toolbar)).getMenu().findItem(itemId).getActionView();
    }

    /** The menu of a screen's own toolbar, or of the window's action bar. */
    public static Menu menu(Activity screen) throws InterruptedException {
        settle();
        Toolbar bar = screen.findViewById(R.id.toolbar);
        // The layout's own toolbar is preferred, and the appcompat action-bar view is the
        // fallback.
        return (bar != null ? bar : (Toolbar) screen.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    /** The row at position, scrolled into place. */
    public static View row(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        layout(list);
        settle();
        // Without the forced layout the holder can be unbound, and
        // findViewHolderForAdapterPosition returns null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void layout(View view) {
        // Measures and lays out the view again at its current size, so it gets a pass without
        // waiting for a frame; a list of 720x1280 stays 720x1280.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /** Opens the spinner's drop-down and taps the row at position. */
    public static void pick(Spinner spinner, int position) throws InterruptedException {
        spinner.performClick();
        settle();
        // The click opens a popup, and its content view is the drop-down list.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        list.setSelection(position);
        layout(list);
        // Children are indexed from the first visible row: position 12 with first visible 10 taps
        // child 2.
        list.getChildAt(position - list.getFirstVisiblePosition()).performClick();
        settle();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Dialog> T dialog() {
        // The unchecked cast fails only at the caller's assignment if the dialog has another type;
        // it is null when no dialog was shown.
        return (T) ShadowDialog.getLatestDialog();
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE ...) of the latest alert dialog. */
    public static void answer(int which) throws InterruptedException {
        ((AlertDialog) dialog()).getButton(which).performClick();
        settle();
    }

    public static String snackbar(Activity screen) throws InterruptedException {
        settle();
        // Throws NullPointerException when no snackbar is on the screen.
        return ((TextView) screen.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    /** Texts shown under view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not visible hides its whole subtree, because children are never visited.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        // Pre-order depth-first walk with trimmed, non-blank texts; a visible "A" beside a gone
        // "B" gives ["A"].
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** A gzip SQLite file, as the content server hands databases out, made by the given SQL. */
    public static byte[] gzipDatabase(String... sql) throws IOException {
        File file = File.createTempFile("side", ".db");
        // The empty temp file is removed so openOrCreateDatabase creates the database at that path
        // itself.
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Statements run in the given order, one per string.
        for (String statement : sql) db.execSQL(statement);
        // Closing before the read puts all writes into the file.
        db.close();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the gzip stream, writing its trailer, before toByteArray.
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(Files.readAllBytes(file.toPath()));
        }
        file.delete();
        return bytes.toByteArray();
    }

    /** A content server on this machine serving files by path, named by bible.content.url; stop() ends it. */
    public static HttpServer contentServer(Map<String, byte[]> files) throws IOException {
        // Port 0 lets the system pick a free port; backlog 0 uses the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The lookup uses only the path, without the query, so keys must start with "/", for
            // example "/x.db".
            byte[] body = files.get(exchange.getRequestURI().getPath());
            // Length -1 sends a 404 with no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("bible.content.url", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    public static void stop(HttpServer server) {
        // Null is accepted, so a teardown may call this when no server was started; the property
        // is cleared either way.
        if (server != null) server.stop(0);
        System.clearProperty("bible.content.url");
    }
}
