package com.pelnevio.bibleoffline_pt_ra.bibleoffline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/** Shared steps of the reader side screens' tests: the reader as the app opens it, and user actions. */
public final class SideScreens {

    private SideScreens() {
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0);
    }

    /** Lets background work and the main looper run for a while. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the looper until check holds (bounded), for downloads and other background work. */
    public static void waitFor(java.util.function.BooleanSupplier check) throws InterruptedException {
        for (int i = 0; i < 250 && !check.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The last screen started since the previous call (null when none). */
    public static Intent next() throws InterruptedException {
        settle();
        Intent last = null;
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            last = started;
        }
        return last;
    }

    /** The screen of class cls among those started since the previous call (null when none). */
    public static Intent started(Class<?> cls) throws InterruptedException {
        settle();
        Intent found = null;
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (found == null && started.getComponent() != null && started.getComponent().getClassName().equals(cls.getName())) {
                found = started;
            }
        }
        return found;
    }

    /** Starts the screen an intent names, as the system would. */
    public static <T extends Activity> T start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        @SuppressWarnings("unchecked")
        T activity = (T) Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** The reader on the drawer home (the default menu), past its first-run screens. */
    public static YourAppMainActivityDrawer reader() throws Exception {
        prefs().edit().putBoolean("menufirst", true).putInt("escolheumenu", 1).commit();
        YourAppMainActivityDrawer reader = Robolectric.buildActivity(YourAppMainActivityDrawer.class).setup().get();
        next();
        return reader;
    }

    /** The menu of a screen's action bar (its own toolbar R.id.toolbar, or the window's). */
    public static android.view.Menu menu(Activity screen) throws InterruptedException {
        settle();
        Toolbar bar = screen.findViewById(R.id.toolbar);
        if (bar == null) bar = screen.findViewById(androidx.appcompat.R.id.action_bar);
        return bar.getMenu();
    }

    /** The text of the snackbar a screen shows. */
    public static String snackbar(Activity screen) throws InterruptedException {
        settle();
        TextView text = screen.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** A button of the reader's toolbar (book, chapter, version). */
    public static View readerButton(Activity reader, int itemId, int buttonId) {
        Toolbar toolbar = reader.findViewById(R.id.toolbar);
        return toolbar.getMenu().findItem(itemId).getActionView().findViewById(buttonId);
    }

    /** The row view at position, scrolled into place. */
    public static View row(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth() > 0 ? list.getWidth() : 720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight() > 0 ? list.getHeight() : 1200, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + list.getMeasuredWidth(), list.getTop() + list.getMeasuredHeight());
        settle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Opens the spinner's drop-down and taps the row at position. */
    public static void pick(Spinner spinner, int position) throws InterruptedException {
        spinner.performClick();
        settle();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        list.getChildAt(position - list.getFirstVisiblePosition()).performClick();
        settle();
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE ...) of the latest alert dialog. */
    public static void answer(int which) throws InterruptedException {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        settle();
    }

    public static <T extends Dialog> T dialog() {
        @SuppressWarnings("unchecked")
        T latest = (T) ShadowDialog.getLatestDialog();
        return latest;
    }

    /** A gzip-compressed SQLite file, as the content server hands databases out, filled by sql. */
    public static byte[] gzipDatabase(String... sql) throws IOException {
        File file = File.createTempFile("side", ".db");
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String statement : sql) db.execSQL(statement);
        db.close();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(Files.readAllBytes(file.toPath()));
        }
        file.delete();
        return bytes.toByteArray();
    }

    /** A content server on this machine serving files by path; bible.content.url points at it. Stop it when done. */
    public static HttpServer contentServer(Map<String, byte[]> files) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        System.setProperty("bible.content.url", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    public static void stop(HttpServer server) {
        if (server != null) server.stop(0);
        System.clearProperty("bible.content.url");
    }

    /** Texts shown under view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
