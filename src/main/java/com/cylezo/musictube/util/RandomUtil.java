/*
 * Holds a shared Random and checks connectivity. isOnline asks the ConnectivityManager for the
 * active network and is false when there is none or it is not connected. init replaces the Random
 * with a new one, and nextInt draws from whichever is current.
 */
package com.cylezo.musictube.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Random;

public class RandomUtil {

    private static Random random = new Random();

    public static boolean isOnline(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static void init(Context context) {
        random = new Random();
    }

    /** A number from 0 to bound - 1. */
    public static int nextInt(int bound) {
        // bound must be positive, or Random.nextInt throws IllegalArgumentException.
        return random.nextInt(bound);
    }
}
