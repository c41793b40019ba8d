// Stand-in for Firebase Remote Config's settings, with the members the app calls.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    public static class Builder {

        /** Nothing here depends on developer mode. */
        public Builder setDeveloperModeEnabled(boolean developerModeEnabled) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
