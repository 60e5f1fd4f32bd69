/*
 * Runs a countdown in a bound service and sends it out through Messengers. A client binds, gets
 * the Messenger from onBind, and sends what 1 with a replyTo to register or 2 to leave. From
 * onCreate on, tick runs on the same handler every second: it lowers the static time by one and
 * sends the new value to each client as what 3. onDestroy removes the tick.
 */
package com.cylezo.musictube.tictoe;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Counts down from time, one tick a second, and sends each count to its clients: message 3 with
 * the count in arg1. A client registers its replyTo messenger with message 1 and leaves with 2.
 */
public class ServiceMusic extends Service {

    /**
     * Static, so it is set before the service starts. Each tick lowers it by one: 60 becomes 59
     * after the first second.
     */
    public static int time;
    /**
     * Set in onCreate and cleared in onDestroy, so isRunning tells whether a service instance is
     * alive.
     */
    private static boolean running = false;

    private final ArrayList<Messenger> clients = new ArrayList<Messenger>();
    /**
     * Built with no looper argument, so it runs on the thread that creates the service. The client
     * list and the ticks are only touched there.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A client that registers twice is kept once.
                    if (!clients.contains(msg.replyTo))
                        clients.add(msg.replyTo);
                    break;
                case 2:
                    clients.remove(msg.replyTo);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };
    private final Messenger messenger = new Messenger(handler);

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            time--;
            // Walks backward so that removing a client whose process has gone does not shift the
            // clients still to visit.
            for (int i = clients.size() - 1; i >= 0; i--) {
                try {
                    // arg1 carries the count, and arg2 is 0.
                    clients.get(i).send(Message.obtain(null, 3, time, 0));
                } catch (RemoteException e) {
                    clients.remove(i);
                }
            }
            // Reschedules itself, which keeps the one-second rhythm until onDestroy removes it.
            handler.postDelayed(this, 1000);
        }
    };

    public static boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        running = true;
        // The first tick comes one second after creation.
        handler.postDelayed(tick, 1000);
    }

    @Override
    public void onDestroy() {
        running = false;
        handler.removeCallbacks(tick);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
