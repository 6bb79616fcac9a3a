package database;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * The Bible dictionary database (table dicionario: termo, descricao) of the versions that are not
 * Portuguese. DicionarioActivity downloads it from the content server
 * (getBaseUrl()/dicionario/libplayservices.jpg) to filesDir/libplayservices.jpg; it is installed
 * from there as databases/dicionario.db (gunzipped when the file is gzip).
 */
public class DatabaseHelper extends BibleDatabaseHelper {

    /** Where DicionarioActivity puts the downloaded file, under filesDir. */
    public static final String DOWNLOADED_FILE = "libplayservices.jpg";
    private static final String DB_NAME = "dicionario.db";

    public DatabaseHelper(Context context) {
        super(context, DB_NAME);
    }

    /** Installs the downloaded dictionary into databases/ unless it is there already. */
    @Override
    public void createDatabase() throws IOException {
        if (!getDatabaseFile().exists()) {
            copyDatabase();
        }
    }

    /** True when the dictionary is installed or has been downloaded, so it can be installed. */
    @Override
    public boolean checkDatabase() {
        return super.checkDatabase() || getDownloadedFile().exists();
    }

    @Override
    protected InputStream openSource() throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(getDownloadedFile()));
        in.mark(2);
        int b1 = in.read();
        int b2 = in.read();
        in.reset();
        if (b1 == 0x1f && b2 == 0x8b) {
            return new GZIPInputStream(in);
        }
        return in;
    }

    private File getDownloadedFile() {
        return new File(myContext.getFilesDir(), DOWNLOADED_FILE);
    }
}
