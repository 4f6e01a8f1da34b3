package galtatro.blancs.cmr.examen.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import galtatro.blancs.cmr.R;
import galtatro.blancs.cmr.examen.methodemathexo.traitementDeDonnee2;

public class WebviewLayout extends LinearLayout {


    private WebView web;

    public WebviewLayout(Context context, String content) {
        super(context);
        init(context,content);
    }

    public WebviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebviewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init(Context context, String enonce) {
        setOrientation(LinearLayout.VERTICAL);
        setBackground(getResources().getDrawable(R.drawable.rectangle5));
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflate webviewlayout
        View vue = inflater.inflate(R.layout.webviewlayout, this, false);

        web = vue.findViewById(R.id.web2);

        initView(enonce);

        addView(web);

    }

    private void initView(String enonce) {
        String html = traitementDeDonnee2.extraction(enonce,"<web>","</web>");
        html = traiterHtmlRecu(html);
        html = cleanHtmlString(html);

        web.getSettings().setJavaScriptEnabled(true); // Active JavaScript si nécessaire

        web.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
    }

    public String traiterHtmlRecu(String donnee) {
        // Étape 1 : Supprimer les guillemets d'ouverture et de fermeture s'ils existent
        donnee = donnee.replaceAll("^\"|\"$", ""); // Supprimer les guillemets au début et à la fin

        // Étape 2 : Remplacer les caractères échappés
        donnee = donnee.replace("\\\\", "\0"); // Mettre de côté les backslashes échappés
        donnee = donnee.replace("\\n", "\n"); // Remplacer les sauts de ligne échappés
        donnee = donnee.replace("\\\"", "\""); // Remplacer les guillemets échappés
        donnee = donnee.replace("\0", "\\"); // Remplacer les backslashes échappés

        return donnee; // Retourner le contenu HTML traité
    }

    public static String cleanHtmlString(String htmlString) {
        if (htmlString == null) {
            return null;
        }

        // Remplacer les espaces insécables ainsi que d'autres espaces invisibles
        htmlString = htmlString.replaceAll("[\u00A0\u2000-\u200A\u202F\u205F\u3000]", " ");

        // Remplacer les multiples espaces en un seul espace
        htmlString = htmlString.replaceAll(" +", " ");

        // Remplacer les apostrophes du texte, hors balises et scripts
        htmlString = htmlString.replaceAll("'(?=[^<>]*(?:<(?!/script)|$))", "&#39;");

        // Supprimer les caractères de contrôle indésirables
        htmlString = htmlString.replaceAll("[\\p{Cntrl}&&[^\r\n\t]]", "");

        // Supprimer les espaces en début et fin de chaîne
        htmlString = htmlString.trim();

        return htmlString;
    }
}
