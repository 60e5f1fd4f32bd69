/*
 * A MessageReceiver with nothing of its own; the action it hears comes from its registration.
 */
package com.cylezo.musictube.receiver;

public class HelpUsReceiver extends MessageReceiver {

    public HelpUsReceiver(ReceiverCallback callback) {
        super(callback);
    }
}
