/*
 * Parses in the legacy HTML mode, treating null as empty, and puts LinkMovementMethod on a
 * TextView so taps on links are handled; the caller still has to set the returned text on the
 * view.
 */
package app.shared.base.util;

import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

/**
 * HTML to styled text whose links stay as URLSpans; a TextView target is made clickable.
 */
public class LinkTextParser {

    public static Spanned parse(String html, View view) {
        Spanned spanned = Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
        if (view instanceof TextView) {
            ((TextView) view).setMovementMethod(LinkMovementMethod.getInstance());
        }
        return spanned;
    }
}
