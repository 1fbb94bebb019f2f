/*
 * Holds a single on/off flag, set at construction and still writable through the public field.
 */
package app.report;

public class ReportSwitch {
    public boolean enabled;

    public ReportSwitch(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return this.enabled;
    }
}
