// Stand-in for Firebase Remote Config, which is not served here, with the members the app calls:
// it serves the defaults it was given, and a fetch completes at once with nothing new.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private final Map<String, Object> defaults = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /** Nothing here depends on the settings. */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    /** Defaults, served for any key that no fetch has changed. */
    public void setDefaults(Map<String, Object> defaults) {
        this.defaults.clear();
        this.defaults.putAll(defaults);
    }

    /** There is no server, so the fetch completes at once with nothing new. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forResult(null);
    }

    /** False, as no fetched values wait to be applied. */
    public boolean activateFetched() {
        return false;
    }

    /** The value under key as text, "" when there is none. */
    public String getString(String key) {
        Object value = defaults.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
