/*
 * Decompresses a gzip asset whose name is built from featureTag, reads it as UTF-8 lines and
 * returns, in file order, those containing referenceText. Read errors are swallowed, so callers
 * always get a list, empty when nothing matched or the asset could not be opened.
 */
package app.bible.ui;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

public class AssetLineReader {

    public static ArrayList<String> readMatchingLines(Context appContext, String referenceText, String featureTag) {
        ArrayList<String> matchedLines = new ArrayList<>();
        BufferedReader reader = null;
        try {
            InputStream gzipStream = new GZIPInputStream(appContext.getAssets().open("libcompatv" + featureTag + ".jar"));
            reader = new BufferedReader(new InputStreamReader(gzipStream, "UTF-8"));
            // The first line is read here and the loop reads the next one before testing, so the
            // first line is never matched.
            String line = reader.readLine();
            while (line != null) {
                line = reader.readLine();
                if (line != null && line.contains(referenceText)) {
                    matchedLines.add(new String(line));
                }
            }
        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        // After an IOException part way through, the lines matched before it are still returned.
        return matchedLines;
    }
}
