/*
 * A MessageReceiver with nothing of its own; the action it hears comes from its registration.
 */
package com.cylezo.musictube.receiver;

public class StatusReceiver extends MessageReceiver {

    public StatusReceiver(ReceiverCallback callback) {
        super(callback);
    }
}
