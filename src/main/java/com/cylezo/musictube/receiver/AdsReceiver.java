/*
 * A MessageReceiver with nothing of its own; the action it hears comes from its registration.
 */
package com.cylezo.musictube.receiver;

public class AdsReceiver extends MessageReceiver {

    public AdsReceiver(ReceiverCallback callback) {
        super(callback);
    }
}
