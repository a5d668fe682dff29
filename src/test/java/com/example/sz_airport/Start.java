/*
 * Runs the app as a command: main hands the class to JUnitCore so the Robolectric runner boots the
 * app, prints each failure's trace and exits with 0 on success, 1 otherwise. The single test
 * reports the start screen, then echoes and runs each newline-separated step from START_STEPS.
 */
package com.example.sz_airport;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: boots the app under Robolectric and runs the steps given as arguments (the
 * START_STEPS environment variable, one step a line), printing one line per result.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(Start.class);
        r.getFailures().forEach(f -> System.out.println("failed: " + f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        AppDriver app = new AppDriver(System.out::println);
        // Screenshots taken by the driver go under target/screens, relative to the working
        // directory.
        app.screens = new java.io.File("target/screens");
        app.boot();
        app.report("start");
        String steps = System.getenv("START_STEPS");
        // Without the variable, the run only boots the app and reports it.
        if (steps == null) return;
        for (String step : steps.split("\n")) {
            System.out.println("> " + step);
            // A step that throws fails the test, which ends the loop; main then prints the
            // failure.
            app.step(step);
        }
    }
}
