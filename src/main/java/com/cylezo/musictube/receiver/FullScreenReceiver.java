/*
 * A MessageReceiver with nothing of its own; the action it hears comes from its registration.
 */
package com.cylezo.musictube.receiver;

public class FullScreenReceiver extends MessageReceiver {

    public FullScreenReceiver(ReceiverCallback callback) {
        super(callback);
    }
}
