/*
 * Forwards report events for a ReportTarget to Reporter and identifies the target only by the
 * simple name of its runtime class, so an anonymous implementation reports an empty name. The
 * other leading arguments are always an empty string and two zeros. Show and dismiss use an empty
 * category and fixed event names, and show also writes a log line.
 */
package app.report;

import com.obbevel.mygold.utils.Reporter;

import app.util2.Logger;

import java.util.Map;

final public class ReportHelper {

    public static void report(ReportTarget target, String category, String event) {
        reportWithParams(target, category, event, null);
    }


    public static void reportWithParams(ReportTarget target, String category, String event, Map<String, String> params) {
        Reporter.report(target.getClass().getSimpleName(), "", 0, 0, category, event, params);
    }

    public static void reportDismissed(ReportTarget target) {
        Reporter.report(target.getClass().getSimpleName(), "", 0, 0, "", "onDismiss", null);
    }

    public static void reportShown(ReportTarget target) {
        Logger.info("xxq", "showReport: " + target.getClass().getSimpleName());
        Reporter.report(target.getClass().getSimpleName(), "", 0, 0, "", "onShow", null);
    }

}
