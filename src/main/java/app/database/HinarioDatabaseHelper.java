package app.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The hymnal database: databases/hinario.db, copied on first use from the bundled asset of the
 * same name. One table per hymnal code (prefs "Options" "hino": cc, nc, hcc, adv, hc, ccb), each
 * with the columns id (1..N, in order), titulo and texto.
 */
public class HinarioDatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "hinario.db";
    private static final int DB_VERSION = 1;

    private final Context myContext;
    private SQLiteDatabase myDataBase;

    public HinarioDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.myContext = context;
    }

    /** Copies the database into databases/ unless it is there already. */
    public void createDataBase() throws IOException {
        File outFile = myContext.getDatabasePath(DB_NAME);
        if (outFile.exists()) {
            return;
        }
        File parent = outFile.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        InputStream myInput = myContext.getAssets().open(DB_NAME);
        try {
            OutputStream myOutput = new FileOutputStream(outFile);
            try {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }
                myOutput.flush();
            } finally {
                myOutput.close();
            }
        } finally {
            myInput.close();
        }
    }

    public void openDataBase() throws SQLException {
        myDataBase = SQLiteDatabase.openDatabase(myContext.getDatabasePath(DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public synchronized void close() {
        if (myDataBase != null) {
            myDataBase.close();
        }
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
