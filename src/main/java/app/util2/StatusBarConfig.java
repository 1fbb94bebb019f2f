/*
 * Holds status bar styling options as public fields; the Builder fills them with one fixed set of
 * defaults.
 */
package app.util2;

import android.graphics.Color;

/**
 * How a page styles its status bar. The pages use the defaults of the Builder: the content
 * draws behind a transparent status bar with dark icons.
 */
public class StatusBarConfig {

    public boolean enabled;
    public boolean lightStatusBar;
    public boolean darkStatusBar;
    public boolean lightMode;
    public boolean transparent;
    public boolean colorOnly;
    public int statusBarColor;
    public int color;

    public static class Builder {

        /**
         * Each build returns a new instance, so a page may change its fields without affecting
         * other pages.
         */
        public StatusBarConfig build() {
            StatusBarConfig config = new StatusBarConfig();
            config.enabled = true;
            config.lightStatusBar = true;
            config.darkStatusBar = false;
            config.lightMode = true;
            config.transparent = true;
            config.colorOnly = false;
            // Both colour fields start transparent, which matches transparent being true.
            config.statusBarColor = Color.TRANSPARENT;
            config.color = Color.TRANSPARENT;
            return config;
        }
    }
}
