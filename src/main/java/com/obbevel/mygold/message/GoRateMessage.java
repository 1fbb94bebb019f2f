/*
 * Four public strings with no logic; nothing here requires any of them to be set.
 */
package com.obbevel.mygold.message;

/**
 * Asks the user to rate the app: a title and up to three answers (read from the reward report's
 * goRate JSON).
 */
public class GoRateMessage {
    public String title;
    public String option0;
    public String option1;
    public String option2;
}
