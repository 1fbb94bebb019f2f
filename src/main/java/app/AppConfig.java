/*
 * Process-wide settings kept in static fields that other code reads and writes directly, with no
 * locking; only DEFAULT_KS_DRAMA_ID is a constant.
 */
package app;

/**
 * Fixed settings of this build of the app.
 */
public class AppConfig {

    /**
     * The Kuaishou drama shown when the server config names none.
     */
    public static final long DEFAULT_KS_DRAMA_ID = 1001L;

    /**
     * Hides the line under the WeChat login button.
     */
    public static boolean hideWxLoginDesc = false;

    /**
     * Boxed, so it can hold null, which unboxing into a boolean would reject with a
     * NullPointerException.
     */
    public static Boolean loginRequired = Boolean.FALSE;

    public static Boolean testMode = Boolean.FALSE;

    /**
     * Whether the sample-task guide has been shown to a user who is not logged in.
     */
    public static boolean sampleTasksShown = false;

    /**
     * Stops the reading timer from sending page changes.
     */
    public static boolean timerDisabled = false;
}
