package support;

import android.content.Context;

/**
 * Install step run from attachBaseContext, in the form of MultiDex.install: the app is built as one
 * dex and ships no split APKs, so there is nothing to install.
 */
public final class ContextInstaller {

    private ContextInstaller() {
    }

    public static void install(Context context) {
    }
}
