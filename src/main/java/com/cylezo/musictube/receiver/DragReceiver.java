/*
 * A MessageReceiver with nothing of its own; the action it hears comes from its registration.
 */
package com.cylezo.musictube.receiver;

public class DragReceiver extends MessageReceiver {

    public DragReceiver(ReceiverCallback callback) {
        super(callback);
    }
}
