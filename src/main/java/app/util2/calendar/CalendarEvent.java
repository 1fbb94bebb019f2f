/*
 * Carries the fields that CalendarHelper copies into a calendar event and its single reminder.
 */
package app.util2.calendar;

/**
 * One event for the system calendar. Times are epoch milliseconds; rule is an RRULE string or
 * empty for a single event.
 */
public class CalendarEvent {
    public String title;
    public String description;
    public String location;
    /**
     * The start and end are absolute instants; the event is stored with the device's default time
     * zone.
     */
    public long startMillis;
    public long endMillis;
    /**
     * Minutes before the start at which the reminder fires; 0 reminds at the start.
     */
    public int reminderMinutes;
    /**
     * A non-empty rule makes CalendarHelper store a duration of endMillis − startMillis instead of
     * an end time. Null and empty both mean a single event.
     */
    public String rule;

    public CalendarEvent(String title, String description, String location, long startMillis, long endMillis, int reminderMinutes, String rule) {
        this.title = title;
        this.description = description;
        this.location = location;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.reminderMinutes = reminderMinutes;
        this.rule = rule;
    }
}
