package database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnevio.bibleoffline_ko.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/**
 * The Bible database of the chosen version: one SQLite file, databases/&lt;db_name&gt;, shared by
 * every version (installing a version overwrites it). On first use it is copied from the bundled
 * gzip asset &lt;db_name&gt;, or, when the version in prefs "Options" "versaob" was downloaded, from
 * its file versions/&lt;code&gt;.jpg (gzip too), as the version list installs them.
 */
public class BibleDatabaseHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;

    protected final Context myContext;
    protected final String dbName;
    private SQLiteDatabase myDataBase;

    public BibleDatabaseHelper(Context context) {
        this(context, context.getString(R.string.db_name));
    }

    protected BibleDatabaseHelper(Context context, String name) {
        super(context, name, null, DB_VERSION);
        this.myContext = context;
        this.dbName = name;
    }

    /** Copies the database into databases/ unless it is there already. */
    public void createDatabase() throws IOException {
        if (!checkDatabase()) {
            copyDatabase();
        }
    }

    public void createDataBase() throws IOException {
        createDatabase();
    }

    /** True when the database file is installed. */
    public boolean checkDatabase() {
        return getDatabaseFile().exists();
    }

    /** Copies the database from its source again, over the installed file. */
    public void copyDatabase() throws IOException {
        File outFile = getDatabaseFile();
        File parent = outFile.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        InputStream myInput = openSource();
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

    /** The stream the database is copied from, already uncompressed. */
    protected InputStream openSource() throws IOException {
        SharedPreferences prefs = myContext.getSharedPreferences("Options", Context.MODE_PRIVATE);
        String version = prefs.getString("versaob", "acf");
        File external = myContext.getExternalFilesDir(null);
        if (external != null) {
            File downloaded = new File(external.getPath() + "/" + myContext.getPackageName() + "/versions/" + version + ".jpg");
            if (downloaded.exists()) {
                return new GZIPInputStream(new FileInputStream(downloaded));
            }
        }
        return new GZIPInputStream(myContext.getAssets().open(dbName));
    }

    public void openDatabase() throws SQLException {
        myDataBase = SQLiteDatabase.openDatabase(getDatabaseFile().getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    public void openDataBase() throws SQLException {
        openDatabase();
    }

    protected File getDatabaseFile() {
        return myContext.getDatabasePath(dbName);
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
