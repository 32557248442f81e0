/*
 * Stand-in for com.github.ppamorim.dragger.DraggerCallback (the Dragger library), which is not
 * served here; only the members this app calls.
 */
package com.github.ppamorim.dragger;

/**
 * Told by a DraggerView how far its content is dragged and whether it settled open or closed.
 */
public interface DraggerCallback {

    /**
     * @param progress how far the content is dragged away from its edge, 0 (open) to 1
     */
    void onProgress(double progress);

    void notifyOpen();

    void notifyClose();
}
