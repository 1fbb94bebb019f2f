// Stand-in for the QM ad SDK (com.priteno.advlib.core) AppInformation: the app info of a download ad (none here).
package com.priteno.advlib.core;

public class AppInformation {
    public String getAppVersion() { return ""; }
    public String getDevelopers() { return ""; }
    public String getPermissionProtocolUrl() { return ""; }
    public String getPrivacyProtocolUrl() { return ""; }
}
