/*
 * Sends and receives one-string broadcasts. send builds the extra's key by replacing ".ACTION_"
 * with ".VALUE_" in the action. onReceive applies the same replacement to the action it receives,
 * so both sides agree on the key without a table.
 */
package com.cylezo.musictube.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The app's broadcasts carry one string, the data; an action ACTION_X carries it as VALUE_X. A
 * receiver hands it to its callback. The action a receiver hears is the one it is registered with.
 */
public class MessageReceiver extends BroadcastReceiver {

    private final ReceiverCallback callback;

    public MessageReceiver(ReceiverCallback callback) {
        this.callback = callback;
    }

    public static void send(Context context, String action, String data) {
        // For example, action a.ACTION_STATUS carries its data under a.VALUE_STATUS. An action
        // without ".ACTION_" is its own key.
        context.sendBroadcast(new Intent(action).putExtra(action.replace(".ACTION_", ".VALUE_"), data));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        callback.onMessage(intent.getStringExtra(intent.getAction().replace(".ACTION_", ".VALUE_")));
    }
}
