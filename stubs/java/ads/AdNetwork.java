/*
 * Stand-in for the ad network's SDK, which SyncHelper calls. It fetches nothing: an ad is a plain
 * placeholder dialog, and it counts what it was asked.
 */
package ads;

import android.app.Activity;
import android.app.AlertDialog;

public class AdNetwork {

    public static int initialized = 0;
    public static int shown = 0;
    public static int released = 0;

    public static void init(Activity activity) {
        initialized++;
    }

    public static void show(Activity activity) {
        shown++;
        new AlertDialog.Builder(activity).setMessage("Ad").setPositiveButton(android.R.string.ok, null).show();
    }

    public static void release(Activity activity) {
        released++;
    }
}
