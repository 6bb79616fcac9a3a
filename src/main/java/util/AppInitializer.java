package util;

import android.app.Application;

/**
 * One-time initialisation of the outside SDKs at application start. The services the screens use
 * (the local Firebase, billing and ads stand-ins in stubs/) set themselves up on first use, so
 * nothing has to run here.
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static void init(Application application) {
    }
}
