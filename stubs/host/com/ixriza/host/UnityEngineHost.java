package com.ixriza.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Stands in for the Unity engine's start on a device: runs EngineSession (the game's start and the
 * engine's calls, under Robolectric) through JUnit's runner. Not a test.
 *
 * Usage: UnityEngineHost [callsFile]   (or -Dunity.calls=FILE; standard input when neither is given)
 */
public class UnityEngineHost {

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("unity.calls", args[0]);
        }
        // Robolectric instruments android-all itself (the pre-instrumented jars are not on the class path).
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // No traffic leaves this machine: web requests to any other host go to the stand-in server as
        // a proxy, which refuses them (the same settings as the tests' in pom.xml).
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(StandInServer.PORT));
        }
        Result result = JUnitCore.runClasses(EngineSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("host: failed: " + failure.getMessage());
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
