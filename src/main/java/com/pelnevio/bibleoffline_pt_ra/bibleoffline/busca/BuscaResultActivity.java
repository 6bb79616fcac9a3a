/*
 * Turns the stored query into one SQL filter over the bible table, narrows it by book and, for
 * whole words, by regular expressions run on the cleaned verse text. search runs before the
 * adapter is bound and fills rows and references in step, so the count line and the list show the
 * same hits. A tap takes the reference at the tapped position, and openVerse writes it to the
 * "Options" preferences before starting one of the two homes.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca;

import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import app.bible.ui.AppUtils;
import database.BibleDatabaseHelper;

/**
 * Results of the search NewBuscaActivity stored in the "Options" preferences: the words in
 * "textpesq", searched in the verses of the installed Bible. "pconf" picks where: 0 the whole
 * Bible, 1 the Old Testament, 2 the New Testament, 3 the book "plivro". "switchincompletos" lets a
 * word match inside a longer one (else only whole words); "switchinorder" asks for the words in
 * the order typed (else each anywhere in the verse). A tap opens the verse on the main screen.
 */
public class BuscaResultActivity extends AppCompatActivity {

    /**
     * Each map holds one hit under "ref" and "texto", the keys SimpleAdapter shows as its two text
     * lines. Entry i here and entry i of references always describe the same verse, so a list
     * position indexes both.
     */
    private final List<Map<String, String>> rows = new ArrayList<>();
    private final List<String[]> references = new ArrayList<>();
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("Options", MODE_PRIVATE);
        int mode = preferences.getInt("modo", 0);
        if (mode >= 1) {
            setTheme(AppUtils.getThemeResId(mode, true));
        }
        setContentView(R.layout.side_busca_result);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        String query = preferences.getString("textpesq", "");
        setTitle(query);
        // The search runs here, on the main thread, before the adapter exists, so rows is complete
        // when its size goes into the count line below.
        search(query);

        ((TextView) findViewById(R.id.buscaResultCount)).setText(
                getString(R.string.side_busca_resultados, rows.size(), query));
        ListView list = findViewById(R.id.buscaResultList);
        list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"ref", "texto"}, new int[]{android.R.id.text1, android.R.id.text2}));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openVerse(references.get(position));
            }
        });
    }

    private void search(String query) {
        // The query is trimmed, lowered with the device locale and split on runs of whitespace.
        // For example, "  Deus  Amor " gives ["deus", "amor"].
        String[] words = query.trim().toLowerCase(Locale.getDefault()).split("\\s+");
        // A blank query runs no SQL and leaves both lists empty, so the count shows zero. It also
        // means every query that does run has a non-empty where.
        if (query.trim().isEmpty()) {
            return;
        }
        boolean partial = preferences.getBoolean("switchincompletos", true);
        boolean inOrder = preferences.getBoolean("switchinorder", true);

        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        // In order, one pattern joins the words with wildcards, so "deus amor" gives
        // "%deus%amor%", which needs "deus" before "amor". Otherwise each word gets its own LIKE,
        // joined by AND, as "%deus%" and "%amor%" in any order.
        if (inOrder) {
            StringBuilder pattern = new StringBuilder("%");
            for (String word : words) {
                pattern.append(word).append('%');
            }
            where.append("texto LIKE ?");
            args.add(pattern.toString());
        } else {
            for (String word : words) {
                if (where.length() > 0) where.append(" AND ");
                where.append("texto LIKE ?");
                args.add("%" + word + "%");
            }
        }
        // Book codes such as the default "01O" end in O or N, so "%O" keeps one testament and "%N"
        // the other. Case 3 compares against the single code in "plivro", and 0 or any other value
        // adds no book condition.
        switch (preferences.getInt("pconf", 0)) {
            case 1:
                where.append(" AND livro LIKE ?");
                args.add("%O");
                break;
            case 2:
                where.append(" AND livro LIKE ?");
                args.add("%N");
                break;
            case 3:
                where.append(" AND livro = ?");
                args.add(preferences.getString("plivro", "01O"));
                break;
            default:
                break;
        }

        // Whole words: the text must hold each word between non-letters.
        List<Pattern> wholeWords = new ArrayList<>();
        // LIKE matches substrings, so whole-word search checks the SQL hits again in Java. Each
        // word is quoted so its characters are literal, and no letter or digit may touch it on
        // either side: "amor" finds "o amor," but not "amores".
        if (!partial) {
            for (String word : words) {
                wholeWords.add(Pattern.compile("(?<![\\p{L}\\p{N}])" + Pattern.quote(word) + "(?![\\p{L}\\p{N}])",
                        Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
            }
        }

        String[] bookNames = AppUtils.langlivros(preferences.getString("versaob", getString(R.string.versaob)), this);
        BibleDatabaseHelper dbHelper = new BibleDatabaseHelper(this);
        // Any exception is printed and the search ends with the hits gathered so far; the helper
        // is closed in finally either way.
        try {
            dbHelper.createDatabase();
            dbHelper.openDatabase();
            Cursor cursor = dbHelper.getWritableDatabase().query("bible",
                    new String[]{"livro", "capitulo", "versiculo", "texto"}, where.toString(),
                    args.toArray(new String[0]), null, null, "livro, capitulo, versiculo");
            while (cursor.moveToNext()) {
                // The same cleaned text is matched and shown. U+FFFD becomes "à", "{~}" markers
                // go, whatever lies between <n> and </n> is removed, and Html.fromHtml drops the
                // tags.
                String text = Html.fromHtml(cursor.getString(3)
                        .replace("\ufffd", "\u00e0")
                        .replace("{~}", "")
                        .replaceAll("(?<=<n>).*?(?=</n>)", "")).toString();
                boolean matches = true;
                // A verse stays only if every whole-word pattern finds it. When partial matches
                // are allowed the list is empty, so every SQL hit stays.
                for (Pattern p : wholeWords) {
                    if (!p.matcher(text).find()) {
                        matches = false;
                        break;
                    }
                }
                if (!matches) continue;
                String book = cursor.getString(0);
                Map<String, String> row = new HashMap<>();
                row.put("ref", bookNames[AppUtils.bookIndex(book)] + " " + cursor.getString(1) + ":" + cursor.getString(2));
                row.put("texto", text);
                rows.add(row);
                references.add(new String[]{book, cursor.getString(1), cursor.getString(2)});
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Chapter and verse are parsed from the cursor strings to ints. commit writes them
     * synchronously, before the home is started.
     */
    private void openVerse(String[] reference) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("livro", reference[0]);
        editor.putInt("cap", Integer.parseInt(reference[1]));
        editor.putInt("ver", Integer.parseInt(reference[2]));
        editor.commit();
        new BackupManager(this).dataChanged();
        Intent intent = new Intent(this, YourAppMainActivity.class);
        // "escolheumenu" 1, also the default, picks the drawer home; any other value keeps
        // YourAppMainActivity.
        if (preferences.getInt("escolheumenu", 1) == 1) {
            intent = new Intent(this, YourAppMainActivityDrawer.class);
        }
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
