/*
 * Gets the string each broadcast carries, which is null when the broadcast has no such extra.
 */
package com.cylezo.musictube.receiver;

public interface ReceiverCallback {

    /** Called with the data the broadcast carries. */
    void onMessage(String message);
}
