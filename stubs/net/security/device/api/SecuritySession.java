// Stand-in for the device-security SDK (net.security.device.api) SecuritySession: a result code and the session token.
package net.security.device.api;

public class SecuritySession {
    static final int SUCCESS = 10000;
    public final int code;
    public final String session;

    SecuritySession(int code, String session) { this.code = code; this.session = session; }
}
