/*
 * Limits how often ads may be shown, using an interval in minutes that starts at 2. A
 * remote-config value can replace it once a fetch started in the constructor completes. The next
 * allowed time is kept in the "content_" preferences file, so every instance shares it and it
 * survives restarts.
 */
package com.jalnedor.codec.facebookdownloader.media;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class AdRequestThrottle {
    private Context context;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
    private int intervalMinutes = 2;

    public AdRequestThrottle(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("content_", Context.MODE_PRIVATE);
        editor = preferences.edit();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(configSettings);

        HashMap<String, Object> defaults = new HashMap<>();
        defaults.put("OnPageChangeAds", 2);
        remoteConfig.setDefaults(defaults);

        // The fetch uses zero cache expiry. The listener runs on completion even when the fetch
        // fails, and an unparsable value leaves the interval unchanged.
        remoteConfig.fetch(0L).addOnCompleteListener(task -> {
            remoteConfig.activateFetched();
            try {
                int pageChangeInterval = Integer.parseInt(remoteConfig.getString("OnPageChangeAds"));
                // Zero is rejected; any other integer, negative ones included, is taken.
                if (pageChangeInterval != 0) {
                    intervalMinutes = pageChangeInterval;
                }
            }catch (Exception e)
            {

            }
        });
    }

    private long nowSeconds(){
        return System.currentTimeMillis()/1000;

    }

    // Allows at most one ad per interval; the next allowed time is stored in preferences.
    public boolean shouldShowAd(){
        if(nowSeconds()>preferences.getLong("lastReq",0)){
            // Example: at 1000 s with an interval of 2, this stores 1120, and calls return false
            // until the clock passes 1120.
            editor.putLong("lastReq",nowSeconds()+ TimeUnit.MINUTES.toSeconds(intervalMinutes)).commit();
            return true;
        }
        return false;
    }
}
