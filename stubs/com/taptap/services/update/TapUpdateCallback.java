/*
 * Holds the one cancel hook.
 */
package com.taptap.services.update;

/**
 * Stand-in for TapTap's update SDK callback.
 */
public interface TapUpdateCallback {
    void onCancel();
}
