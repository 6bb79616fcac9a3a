// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (no registry serves the Firebase SDK):
// the values come from the seed file firebase-seed.json ("remoteConfig" section, as strings, as
// the service delivers them); a key the seed lacks gives the static defaults ("", false, 0).
package com.google.firebase.remoteconfig;

import com.google.firebase.LocalFirebase;

import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {

    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static FirebaseRemoteConfig instance;

    private final Map<String, Object> values;

    private FirebaseRemoteConfig(Map<String, Object> values) {
        this.values = values;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig(LocalFirebase.seedSection("remoteConfig"));
        return instance;
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public boolean getBoolean(String key) {
        return TRUE.matcher(getString(key)).matches();
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
