package com.sollezo.permissions;

/**
 * Listener class for getting informed of permission updates for a certain fragment.
 */

public interface ContentPermissionsUpdateListener {
    /**
     * A callback function, which is called on permission updates of the implementing fragment.
     */
    void updateFragment();
}
