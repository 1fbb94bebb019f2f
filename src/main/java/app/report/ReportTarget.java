/*
 * Contract for objects that report clicks, events with parameters, showing and dismissal;
 * ReportHelper uses only the implementing class's simple name.
 */
package app.report;

import java.util.Map;

public interface ReportTarget {

    void reportClick(String category, String event);

    void reportEventWithParams(String category, String event, Map<String, String> params);

    void reportShown();

    void reportDismissed();
}
