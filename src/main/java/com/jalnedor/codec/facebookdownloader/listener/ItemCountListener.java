/*
 * Single-method callback; the count passed is the adapter's size after the change.
 */
package com.jalnedor.codec.facebookdownloader.listener;

/**
 * Told by an adapter how many rows it holds after they change.
 */
public interface ItemCountListener {
    void onItemCountChanged(int itemCount);
}
