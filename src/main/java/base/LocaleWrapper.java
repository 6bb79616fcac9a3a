/*
 * setLocale copies the resources' configuration, puts Locale.getDefault() on the copy and writes
 * it back with updateConfiguration. It returns the same context it was given, with its resources
 * updated.
 */
package base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the device's current locale to a context's resources, so strings follow it.
 */
public final class LocaleWrapper {

    private LocaleWrapper() {
    }

    @SuppressWarnings("deprecation")
    public static Context setLocale(Context context) {
        Locale locale = Locale.getDefault();
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}
