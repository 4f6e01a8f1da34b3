/*
 * Static helpers converting between HTML strings and the styled text of TextView and EditText
 * widgets, through android.text.Html.
 */
package galtatro.blancs.cmr.examen.payement_monetbill;

import android.text.Html;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

public class text_html {
    public static void setText_Style(TextView t, String s) {
        // A null s makes normaliserEspaces return null, so this call then throws
        // NullPointerException.
        String new_s = normaliserEspaces(s).replace("  ", " ");
        Log.d("______text_html html_string________", new_s);
        t.setText(Html.fromHtml(new_s, Html.FROM_HTML_MODE_LEGACY));
    }
    public static String getText_html(EditText t) {
        // Line breaks added by Html.toHtml are stripped, giving single-line HTML.
        String new_s = Html.toHtml(t.getText(),Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE).replace("\n", "").replace("\r", "");
        Log.d("_________________text_html html_____________",new_s);
        Log.d("_________________text_html html_____________",new_s);
        return new_s;
    }
    public static String normaliserEspaces(String s) {
        if (s == null) return null;
        // Remplace chaque suite d'espaces blancs par un seul espace
        return s.replaceAll("\\s+", " ");
    }

}
