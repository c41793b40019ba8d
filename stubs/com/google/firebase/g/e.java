// Stand-in for Firebase Remote Config's settings, under the short names the app calls.
package com.google.firebase.g;

public class e {

    public static class a_2 {

        /** Developer mode: nothing here depends on it. */
        public a_2 a(boolean developerModeEnabled) {
            return this;
        }

        public e a() {
            return new e();
        }
    }
}
