// Stand-in for the Kochava SDK (com.kochava.base): not served; the member this project calls.
package com.kochava.base;

import java.util.UUID;

public class Tracker {
    private static final String DEVICE_ID = "KA" + UUID.randomUUID().toString().replace("-", "");

    public static String getDeviceId() {
        return DEVICE_ID;
    }
}
