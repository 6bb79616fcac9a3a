package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingStandIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Test support for the apostolica tests: a tiny subscriber pack, a local content server, clean-up. */
public final class ApostolicaContent {

    public static final String SKU = "com.pelnevio.bibleoffline_ko.item.apostolica";

    private ApostolicaContent() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The pack's files, by path inside the zip, in the layout the screens read. */
    public static Map<String, byte[]> pack() throws Exception {
        String[] text = {"introducao/introducao.html", "<html><style>p{}</style><p>Intro apostolica</p></html>",
                "capitulos/01O.html", "<p>Sobre Genesis</p>", "estudosapostolicos/2.html", "<p>Estudo dois</p>",
                "ofertas/3.html", "<p>Oferta tres</p>", "personagens/1.html", "<p>Personagem um</p>",
                "dicionario/dicionario.json", "[{\"termo\":\"Abel\",\"texto\":\"Filho de Adao\"},"
                + "{\"termo\":\"Adao\",\"texto\":\"O primeiro homem\"},{\"termo\":\"Babel\",\"texto\":\"A torre\"}]",
                "hash/hash.txt", "bee2b62a26f5b2aad6b1e42a2e4aa1e8"};
        Map<String, byte[]> files = new LinkedHashMap<>();
        for (int i = 0; i < text.length; i += 2) files.put(text[i], text[i + 1].getBytes(StandardCharsets.UTF_8));
        files.put("bancodedados/apostolica.sql", database());
        return files;
    }

    /** A one-verse SQLite Bible, as bytes. */
    private static byte[] database() throws Exception {
        File file = new File(app().getCacheDir(), "apo-test.sql");
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE bible (livro TEXT, capitulo INTEGER, versiculo INTEGER, texto TEXT)");
        db.execSQL("INSERT INTO bible VALUES ('01O', 1, 1, 'No principio (apostolica)')");
        db.close();
        return Files.readAllBytes(file.toPath());
    }

    /** The pack as the content server serves it. */
    public static byte[] packZip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> e : pack().entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** Serves each path's bytes on 127.0.0.1 (404 for the rest) and points the app at it. */
    public static HttpServer serve(Map<String, byte[]> paths) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = paths.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("bible.content.url", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    /** Runs background work and the main looper until the condition holds (at most ~10 s). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    public static void idleFor(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static SharedPreferences prefs() {
        return app().getSharedPreferences("Options", 0);
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A granted install as the app makes it: a test purchase restored on the paywall, which installs the pack. */
    public static HttpServer grantedInstall(Map<String, byte[]> extra) throws Exception {
        Map<String, byte[]> paths = new HashMap<>(extra);
        paths.put("/tapostolica/apostolica.zip", packZip());
        HttpServer server = serve(paths);
        BillingStandIn.addPurchaseForTest(app().getPackageName(), "subs", SKU);
        Activity paywall = Robolectric.buildActivity(SubApostolicaActivity.class).setup().get();
        idleFor(100);
        paywall.findViewById(R.id.restore_mode_niv).performClick();
        idleUntil(() -> "apostolica".equals(prefs().getString("versaob", null)));
        while (nextStarted() != null) ;
        return server;
    }

    /** Lays the list out tall enough for every row and returns the rows' titles. */
    public static List<String> titles(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 40000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            titles.add(title == null ? null : title.getText().toString());
        }
        return titles;
    }

    /** Taps row n of the list and returns the intent the tap started. */
    public static Intent tapRow(RecyclerView list, int n) {
        titles(list);
        list.findViewHolderForAdapterPosition(n).itemView.performClick();
        return nextStarted();
    }

    /** The granted apostolica menu, tapped at row n: the intent of the screen it starts. */
    public static Intent openFromMenu(int n) {
        ApostolicaMainActivity menu = Robolectric.buildActivity(ApostolicaMainActivity.class).setup().get();
        return tapRow(menu.findViewById(R.id.apostolicaMenu), n);
    }

    /** Types into the screen's action-bar search (expanding it first); "" closes it again. */
    public static void search(Activity screen, String query) {
        Toolbar bar = screen.findViewById(androidx.appcompat.R.id.action_bar);
        MenuItem item = bar.getMenu().findItem(R.id.action_search);
        if (query.isEmpty()) {
            item.collapseActionView();
        } else {
            item.expandActionView();
            ((SearchView) item.getActionView()).setQuery(query, false);
        }
    }

    /** The value stored at ref in the database stand-in. */
    public static Object value(DatabaseReference ref) throws InterruptedException {
        Object[] out = {null, null};
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) { out[0] = snapshot.getValue(); out[1] = true; }
            public void onCancelled(DatabaseError error) { out[1] = true; }
        });
        idleUntil(() -> out[1] != null);
        return out[0];
    }

    /** Whether a view under root shows exactly this text (e.g. a snackbar's message). */
    public static boolean shows(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Undoes what a test set: prefs, purchases, database tree, sign-in, server setting, started screens. */
    public static void reset(HttpServer server) {
        if (server != null) server.stop(0);
        System.clearProperty("bible.content.url");
        BillingStandIn.clearPurchasesForTest();
        FirebaseDatabase.resetToSeed();
        FirebaseAuth.getInstance().signOut();
        prefs().edit().clear().commit();
        while (nextStarted() != null) ;
    }
}
