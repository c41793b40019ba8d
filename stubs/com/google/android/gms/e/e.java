// Stand-in for the Google Play services task completion listener, under the short name the app calls.
package com.google.android.gms.e;

public interface e<T> {
    void a(Task<T> task);
}
