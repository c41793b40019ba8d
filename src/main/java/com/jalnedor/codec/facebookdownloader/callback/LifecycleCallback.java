/*
 * Declares two parameterless start and stop hooks for implementers to supply.
 */
package com.jalnedor.codec.facebookdownloader.callback;

public interface LifecycleCallback {
    void onStart();
    void onStop();
}
