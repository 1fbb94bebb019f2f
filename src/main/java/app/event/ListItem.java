/*
 * Mutable data holder with five public text fields and two integer counters.
 */
package app.event;

public class ListItem {

    public String title;
    public String subtitle;
    public String content;
    public int count;
    public int total;
    public String footer;
    public String badge;
    
}
