// Stand-in for a Google Play services task, as the remote-config stand-in returns it: already
// complete, so a listener added to it runs at once.
package com.google.android.gms.e;

public class Task<T> {

    public Task<T> a(e<T> listener) {
        listener.a(this);
        return this;
    }
}
