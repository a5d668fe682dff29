/*
 * Starts the map and compare servers on loopback once per JVM and publishes their addresses as the
 * system properties airport.server and the compare URL. Code that starts up later reads those
 * properties.
 */
package com.example.sz_airport;

import com.webank.facelight.server.CompareServer;
import com.webank.facelight.ui.fragment.ReflectVerifyFragment;

/** Starts, once, the stand-in servers on loopback that the app talks to. */
final class StandServers {
    private static boolean started;

    private StandServers() {
    }

    static synchronized void start() {
        // The method is synchronized and the flag is set first, so repeated boots never start the
        // servers twice.
        if (started) return;
        started = true;
        String mapServer = standin.server.MapServer.start();
        System.setProperty("airport.server", mapServer);
        System.setProperty(ReflectVerifyFragment.COMPARE_URL, CompareServer.start());
    }
}
