package app.database;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import database.BibleDatabaseHelper;

/**
 * The hymnal database: databases/hinario.db, copied on first use from the bundled asset of the
 * same name (plain SQLite). One table per hymnal code (prefs "Options" "hino": cc, nc, hcc, adv,
 * hc, ccb), each with the columns id (1..N, in order), titulo and texto.
 */
public class HinarioDatabaseHelper extends BibleDatabaseHelper {

    private static final String DB_NAME = "hinario.db";

    public HinarioDatabaseHelper(Context context) {
        super(context, DB_NAME);
    }

    @Override
    protected InputStream openSource() throws IOException {
        return myContext.getAssets().open(DB_NAME);
    }
}
