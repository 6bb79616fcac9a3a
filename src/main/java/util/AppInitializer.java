package util;

import android.app.Application;

import com.squareup.picasso.Picasso;

/**
 * One-time initialisation of the outside SDKs at application start. Picasso gets its instance
 * here, from the application context (a host that installs no library manifest providers would
 * otherwise leave Picasso.get() without a context). The services the screens use from stubs/
 * (Firebase, billing, ads) set themselves up on first use.
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static void init(Application application) {
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(application).build());
        } catch (IllegalStateException alreadySet) {
            // The instance exists already (the provider or an earlier start made it).
        }
    }
}
