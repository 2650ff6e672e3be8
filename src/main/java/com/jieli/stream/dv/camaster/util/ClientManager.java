/*
 * One DeviceClient, created when the class loads, is shared by every caller for commands,
 * notifications and the camera's address.
 */
package com.jieli.stream.dv.camaster.util;

import com.jieli.lib.dv.control.DeviceClient;

/**
 * Holds the one control client of the app.
 */
public class ClientManager {
    private static final DeviceClient client = new DeviceClient();

    public static DeviceClient getClient() {
        return client;
    }
}
