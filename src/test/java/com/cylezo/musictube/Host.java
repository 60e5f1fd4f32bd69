package com.cylezo.musictube;

import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.cylezo.musictube.config.AppConfig;
import com.cylezo.musictube.tictoe.ServiceMusic;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import server.SongServer;

import static org.robolectric.Shadows.shadowOf;

/** What a device and its network give the app: the song server, a signed package, time passing. */
public class Host {

    private static int port;

    /**
     * Starts the song server stand-in once, signs the app's package as an installed app is, and
     * runs ServiceMusic for whoever binds to it.
     */
    public static ServiceMusic start() throws IOException {
        if (port == 0)
            port = SongServer.start(0, new File("stubs/server")).getAddress().getPort();
        AppConfig.serverUrl = "http://localhost:" + port + "/";
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.signatures = new Signature[]{new Signature("0102")};
        ServiceMusic service = Robolectric.buildService(ServiceMusic.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ServiceMusic.class), service.onBind(null));
        return service;
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
