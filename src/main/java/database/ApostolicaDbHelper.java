package database;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The Apostolica database, databases/apostolica.split. The subscriber pack brings it as
 * unzipFolder/files/bancodedados/apostolica.sql (plain SQLite); it is copied from there.
 */
public class ApostolicaDbHelper extends BibleDatabaseHelper {

    public static final String DB_NAME = "apostolica.split";

    public ApostolicaDbHelper(Context context) {
        super(context, DB_NAME);
    }

    @Override
    protected InputStream openSource() throws IOException {
        return new FileInputStream(new File(myContext.getFilesDir().toString() + "/unzipFolder/files/bancodedados/apostolica.sql"));
    }
}
