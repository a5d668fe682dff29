package com.example.sz_airport;

/** The start's steps that play the device's part (sensors, radios, location) through Robolectric's shadows. */
final class DeviceSteps {
    private DeviceSteps() {
    }

    /** Runs the step; false when it is not a device step. */
    static boolean run(AppDriver app, String step, String args) throws Exception {
        switch (step) {
            default:
                return false;
        }
    }
}
