/*
 * Builds a vertical card that shows one multiple-choice question as a single LaTeX formula in a
 * JLatexMathView: the statement, then each numbered choice in a two-column array, in an order
 * shuffled in place from graine. The data list is read by position: index 0 statement, 1 correct
 * answers, 2 choices and 3 an HTML fragment that ajouteWebView can show in a WebView below. The
 * checkbox helpers, padding and HTML cleaning repeat those of CustomLinearLayout3cw, but getNote
 * compares ticked choices with ch1c rather than with the answer list.
 */
package galtatro.blancs.cmr.examen.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import galtatro.blancs.cmr.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import ru.noties.jlatexmath.JLatexMathView;

public class CustomLinearLayout4 extends LinearLayout {
    private static final String TAG = "CustomLinearLayout";
    String likee;
    String id_2;
    String ddate1;
    String matiere;
    String affichee;
    private LinearLayout LLI1;

    private String QCM="";
    private String Correction="";

    private String  enoncee , enoncee1,ch1,ch2,ch3,ch4,ch5,ch6, correct,ch1c;
    private Random random = new Random();
    private String chaine ="";

    private int note =0;
    private int noteverou =0;

    private WebView web;
    private JLatexMathView math;

    /**
     * Read by index in getNote, getCheci and setCheci; with no boxes getNote returns 0 and
     * getCheci an empty list.
     */
    private ArrayList<CheckBox> checkboxA = new ArrayList<CheckBox>();
    private ArrayList<String> chh, chhc;
    private int Minheight =10;
    private String web_image;
    public CustomLinearLayout4(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);



    }
    public CustomLinearLayout4(Context context, AttributeSet attrs) {
        super(context, attrs);



    }

    /**
     * The choices are shuffled in place inside _donnee, seeded by graine.
     */
    public CustomLinearLayout4(Context context , ArrayList<ArrayList<String>> _donnee , int graine) {
        super(context);
        init(context , _donnee , graine);

    }

    /**
     * math is inflated before initView because initView writes the LaTeX into it, and it is
     * attached only afterwards.
     */
    private void init(Context context, ArrayList<ArrayList<String>> _donnee , int graine) {
        setOrientation(LinearLayout.VERTICAL);
        setBackground(getResources().getDrawable(R.drawable.rectangle2));


        LayoutInflater inflater;


        inflater = LayoutInflater.from(context);
        setPadding(0, 0, 0, 10);


            View vue = inflater.inflate(R.layout.jlatexmathview1, this, false);
            math = vue.findViewById(R.id.A0jlatex1);
        initView(_donnee,graine);
            addView(math);

        setMinimumHeight(20);
    }



    /**
     * Unlike the WebView card, the statement keeps its double backslashes, and donnee must have
     * index 3 or get(3) throws.
     */
    private  void initView(ArrayList<ArrayList<String>> _donnee , int graine) {

        enoncee = _donnee.get(0).get(0);
        chhc = _donnee.get(1);
        chh = _donnee.get(2);
        web_image = _donnee.get(3).get(0);


        chaine = enoncee;


        // The same graine gives the same choice order. The shuffle reorders the list held by
        // _donnee.
        Random random = new Random(graine);
        Collections.shuffle(chh, random);
        int i_cb = 0;
        while (i_cb < chh.size()) {
            String ch_bar = lesBares(chh.get(i_cb));
            // Each choice is preceded by one LaTeX line break and followed by three; its number is
            // padded by lesBares, and its text carries a marker such as aaaaaa2 that replacee
            // strips.
            chaine = chaine + "\\\\ " + "\\[\\begin{array}{*{20}{c}}\n" +
                    "{ \\textbf{" + (i_cb + 1) + ")" + ch_bar + " } }&" +
                    "{" + chh.get(i_cb) + " aaaaaa" + (i_cb + 1)+"}\\end{array}\\] \\\\ \\\\ \\\\";
            i_cb++;
        }
        chaine = "\\textbf{" + chaine + "}";
        String lat = replacee(chaine);
        math.setLatex(lat);
    }

    /**
     * The markers are removed longest first, from the last choice's number down to 1.
     */
    private String replacee(String chaine){
        for(int j=chh.size();j>0;j--){
            chaine = chaine.replace("aaaaaa"+j,"");
        }
        return chaine;
    }

    /**
     * The result is 1 only when at least one box is ticked and every ticked choice equals ch1c;
     * any other ticked choice, before or after, leaves 0.
     */
    public int getNote(){

        note =0;
        noteverou =0;
        for (int i = 0; i < checkboxA.size(); i++) {
            if (checkboxA.get(i).isChecked()) {
                note = test(i);
            }
        }
        return note;
    }
    public ArrayList<Integer> getCheci(){
        ArrayList<Integer> checci = new ArrayList<>();
        for (int i = 0; i < checkboxA.size(); i++) {
            if (checkboxA.get(i).isChecked()) {
                checci.add(1);
            } else {
                checci.add(0);
            }
        }
        return checci;
    }
    public void setCheci(ArrayList<Integer> checci){
        Log.d("checci-checci", "" + checci);

        for (int i = 0; i < checci.size(); i++) {
            if (checci.get(i) == 1) {
                checkboxA.get(i).setChecked(true);
            } else {
                checkboxA.get(i).setChecked(false);
            }
            System.out.println("i-------------i" + String.valueOf(checci.get(i)));
        }
    }
    /**
     * note is not reset here: once noteverou is 1, note has been set to 0 and a later matching
     * choice leaves it at 0.
     */
    private int test(int i){
        if(chh.get(i).equals(ch1c)) {
                if (noteverou==0)
                     note =1;
        }else {
                noteverou =1;
                note =0;
        }
        return note;
    }
    /**
     * Counts all double backslashes, including a trailing one.
     */
    private static int compteDoubleBare(String spath) {

        int i=0,cpt=0;
        String bare ="\\\\";

        while( (i=spath.indexOf(bare))>= 0){
            cpt++;
            spath = spath.substring(i+bare.length(), spath.length());
        }
        return cpt;
    }

    /**
     * One LaTeX break plus | per double backslash in the choice, not counting one that ends the
     * text; a\\b\\c gives two.
     */
    private static String lesBares(String spath) {

        String chaine=  "";
        int i=0;
        String bare ="\\\\";
        while( (i=spath.indexOf(bare))>= 0){
            if (i+bare.length()>=spath.length())
                break;
            spath = spath.substring(i+bare.length(), spath.length());
            chaine = chaine+"\\\\ |";
        }
        return chaine;
    }



    /**
     * Shows donnee index 3 in a WebView only when it is not blank after removing spaces; a missing
     * entry makes get(3) throw.
     */
    public void ajouteWebView(Context context , ArrayList<ArrayList<String>> _donnee ){
        LayoutInflater inflater = LayoutInflater.from(context);
        View vue = inflater.inflate(R.layout.webviewlayout, this, false);
        web = vue.findViewById(R.id.web2);
        String  web_image_1 = _donnee.get(3).get(0);
        if (!web_image_1.replace(" ","").equals("") ) {
            initViewWeb(web_image_1);
            addView(web);
        }
    }

    /**
     * Exceptions from unescaping, settings or loading are logged and dropped, leaving the WebView
     * as it was.
     */
    private void initViewWeb( String wbimage){
        try {
            String wbimage_image = traiterHtmlRecu(wbimage);
            wbimage_image = cleanHtmlString(wbimage_image);
            WebSettings settings = web.getSettings();
            settings.setJavaScriptEnabled(true);

            web.loadDataWithBaseURL("file:///android_asset/", wbimage_image, "text/html", "UTF-8", null);

        }catch (Exception e){
            Log.d("customLayout3c","webView");
        }
    }
    /**
     * Strips one quote at each end, then turns backslash-n into a newline and backslash-quote into
     * a quote, with escaped backslashes parked as \0 so that a\\nb keeps a literal backslash
     * before n.
     */
    public String traiterHtmlRecu(String htmlRecu) {
        String html = htmlRecu;

        // Étape 1 : Supprimer les guillemets en début et fin (si présents)
        html = html.replaceAll("^\"|\"$", "");

        // Étape 2 : Remplacer les caractères d'échappement
        html = html.replace("\\\\", "\0");  // Mettre de côté les \\ avant les autres échappements
        html = html.replace("\\n", "\n");   // Remplacer \n par un vrai retour à la ligne
        html = html.replace("\\\"", "\"");  // Remplacer \" par "

        html = html.replace("\0", "\\");  // Remplacer \\ par \

        return html;
    }
    /**
     * Returns null for null; the apostrophe step escapes quotes in text but keeps those inside
     * tags and scripts.
     */
    public static String cleanHtmlString(String input) {
        if (input == null) return null;

        // 1. Remplacer les espaces insécables et autres espaces spéciaux
        String cleaned = input.replaceAll("[\u00A0\u2000-\u200A\u202F\u205F\u3000]", " ");

        // 2. Supprimer les espaces multiples
        cleaned = cleaned.replaceAll(" +", " ");

        // 3. Échapper les apostrophes du texte, hors balises et scripts
        cleaned = cleaned.replaceAll("'(?=[^<>]*(?:<(?!/script)|$))", "&#39;");

        // 4. Supprimer les caractères de contrôle non imprimables
        cleaned = cleaned.replaceAll("[\\p{Cntrl}&&[^\r\n\t]]", "");

        // 5. Trim les espaces en début/fin
        cleaned = cleaned.trim();

        return cleaned;
    }
}
