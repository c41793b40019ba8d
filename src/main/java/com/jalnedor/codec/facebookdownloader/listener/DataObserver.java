/*
 * The list tabs implement this. MainActivity finds it with instanceof, so the browser tab ignores
 * these calls.
 */
package com.jalnedor.codec.facebookdownloader.listener;

/**
 * Selection and deletion requests that MainActivity's menu passes to the current list tab.
 */
public interface DataObserver {
    void setSelectionMode(boolean start);

    void deselectAll();

    void deleteSelected();

    void selectAll();
}
