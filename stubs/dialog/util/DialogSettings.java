// Stand-in for the dialog library's settings (DialogV3 DialogSettings), written from the callers.
package dialog.util;

public class DialogSettings {
    public enum STYLE {
        STYLE_IOS
    }
}
