// Stand-in for the device-security SDK (net.security.device.api) SecurityDevice: every session answers the success code 10000.
package net.security.device.api;

import java.util.UUID;

public class SecurityDevice {
    private static final SecurityDevice INSTANCE = new SecurityDevice();
    private final String session = UUID.randomUUID().toString();

    public static SecurityDevice getInstance() { return INSTANCE; }

    public SecuritySession getSession() { return new SecuritySession(SecuritySession.SUCCESS, session); }
}
