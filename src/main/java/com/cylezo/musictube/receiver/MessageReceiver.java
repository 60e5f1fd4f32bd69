package com.cylezo.musictube.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The app's broadcasts carry one string, the data, under VALUE; a receiver hands it to its
 * callback. The action a receiver hears is the one it is registered with.
 */
public class MessageReceiver extends BroadcastReceiver {

    public static final String VALUE = "com.cylezo.musictube.broadcast.VALUE";

    private final ReceiverCallback callback;

    public MessageReceiver(ReceiverCallback callback) {
        this.callback = callback;
    }

    public static void send(Context context, String action, String data) {
        context.sendBroadcast(new Intent(action).putExtra(VALUE, data));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        callback.onMessage(intent.getStringExtra(VALUE));
    }
}
