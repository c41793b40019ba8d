// Stand-in for Firebase Remote Config, which is not served here, under the short names the app
// calls: it serves the defaults it was given, and a fetch completes at once with nothing new.
package com.google.firebase.g;

import com.google.android.gms.e.Task;

import java.util.HashMap;
import java.util.Map;

public class a_2 {

    private static final a_2 instance = new a_2();

    private final Map<String, Object> defaults = new HashMap<>();

    /** The shared instance. */
    public static a_2 a() {
        return instance;
    }

    /** Settings: nothing here depends on them. */
    public void a(e settings) {
    }

    /** Defaults, served for any key that no fetch has changed. */
    public void a(Map<String, Object> defaults) {
        this.defaults.clear();
        this.defaults.putAll(defaults);
    }

    /** Fetch: there is no server, so it completes at once with nothing new. */
    public Task<Void> a(long cacheExpirationSeconds) {
        return new Task<>();
    }

    /** Activate: false, as no fetched values wait to be applied. */
    public boolean b() {
        return false;
    }

    /** The value under key as text, "" when there is none. */
    public String a(String key) {
        Object value = defaults.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
