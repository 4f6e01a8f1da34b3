/*
 * Lets the user register a name and password with a server through a WebView, then keeps the
 * returned identifier and password in the "MesPrefer" shared preferences. requette posts a form in
 * the WebView and, once the page finishes loading, injects JavaScript that passes the page's body
 * text to processHTML through the "Android" bridge. processHTML reads the <id> and <pass_word>
 * tags from that text, saves them, closes the loading dialog and re-enables the button. Before
 * this, onCreate loads the stored postID, ID and password through initID. When no postID is stored
 * yet, a random one is generated and saved.
 */
package galtatro.blancs.cmr.examen;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import galtatro.blancs.cmr.LoadingDialog;
import galtatro.blancs.cmr.R;
import galtatro.blancs.cmr.examen.methodemathexo.traitementDeDonnee2;
import galtatro.blancs.cmr.examen.pageweb.urlurl;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Random;

public class MainActivity15 extends AppCompatActivity {

    public static final String MES_PREFERENCES = "MesPrefer";

    //url
    private static String urlID = "";
    private static String urlID1 = "";

    //public
    private String postID = "";
    private String ID = "";
    private String pass_word = "";
    /**
     * Counts how many times this screen was created while an ID was already stored. initID
     * increments and saves it, and onCreate prints the credentials only once it exceeds 5.
     */
    int index=0;



    //layout
    private LinearLayout LI1;
    private LinearLayout LI2;
    private WebView webView;
    private Button B1;
    private EditText E1;
    private EditText E2;
    private TextView T1;

    //String
    private String reponseRequette = "";

    //requette
    private int Etat = 0;
    private ArrayList<ArrayList<String>> QCM = new ArrayList< ArrayList<String>>();
    private ArrayList<LinearLayout> Lin = new ArrayList<>();

    //FrontPage
    private static String nom = "";
    private String lien1;
    private String lien2;
    private String url1="";
    private String url2="";

    /**
     * Set to 1 while a registration request is pending, so that repeated taps send only one
     * request. processHTML sets it back to 0 when the response arrives.
     */
    private int clickonly = 0;

    //dialogue
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exactivity_main15);
        LI1 = findViewById(R.id.exA15LI1);
        webView = findViewById(R.id.exA15webView);
        B1 = findViewById(R.id.exA15B1);
        E1 = findViewById(R.id.exA15E1);
        E2 = findViewById(R.id.exA15E2);

        InitUrl();
        //requette
        urlID1 = urlurl.urlServeur + "/mathexoProjet2/chargementQCM/chargementQCM.php?postID=" + postID + "&nom=" + nom+ "&pass_word=" + pass_word;
        T1 = findViewById(R.id.exA15T1);

        this.loadingDialog = new LoadingDialog(this);

        evenement();
        // Reloads the stored values and bumps the counter when an ID exists, so the check below
        // sees the updated index. For example, a stored index of 5 becomes 6 and the credentials
        // are shown.
        initID();
        if (!ID.equals("")) {
            if(index>5){
                T1.setText("votre identifiant est:"+ID+"et votre mot de passe est:"+pass_word);
            }

        }else{
            // With no stored ID, this makes sure a postID exists before the user registers.
            demandeID();
        }

    }



    /**
     * url1 and url2 each fall back to the server base URL when their preference is missing or
     * empty.
     */
    private void InitUrl() {
        SharedPreferences settings1 = getSharedPreferences(MES_PREFERENCES, MODE_PRIVATE);
        lien1 = settings1.getString("lien1", "");
        lien2 = settings1.getString("lien2", "");
        url1 = lien1;
        if (lien1.equals("")) {
            url1 = urlurl.urlServeur;
        }
        url2 = lien2;
        if (lien2.equals("")) {
            url2 = urlurl.urlServeur;
        }

    }

    private void evenement() {
        B1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ID.equals("")) {
                    if (clickonly == 0) {
                        clickonly = 1;

                        loadingDialog.show();
                        nom = E1.getText().toString();
                        pass_word = E2.getText().toString();
                        // The fields are percent-encoded with Uri.encode, so characters such as &
                        // or = in the name or password cannot split the form body into extra
                        // parameters.
                        urlID1 = urlurl.urlServeur + "/mathexoProjet2/creerCompte/apiID.php";
                        requette(urlID1, "postID=" + Uri.encode(postID) + "&nom=" + Uri.encode(nom) + "&pass_word=" + Uri.encode(pass_word));
                    }

                } else {
                    T1.setText("votre identifiant est:"+ID+"et votre mot de passe est:"+pass_word);
                }


            }
        });
    }

    private void requette(String lien, String donnees) {
        // JavaScript must be enabled for the call injected in onPageFinished to run. The bridge
        // object is exposed to page scripts as window.Android.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new MainActivity15.MyJavaScriptInterface(MainActivity15.this), "Android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page load in this WebView and passes the page's visible text,
                // not its markup, to processHTML.
                webView.loadUrl("javascript:window.Android.processHTML(document.body" +
                        ".innerText);");
            }
        });
        // postUrl sends the form string as the raw POST body, encoded as UTF-8 bytes.
        webView.postUrl(lien, donnees.getBytes(StandardCharsets.UTF_8));
    }


    class MyJavaScriptInterface {

        private Activity activity;

        public MyJavaScriptInterface(Activity activity) {
            this.activity = activity;
        }

        // Receives the text content of the loaded page
        @JavascriptInterface
        public void processHTML(String html) {

            // JavascriptInterface methods are called on a WebView background thread, so every
            // field and view access is moved to the UI thread here.
            activity.runOnUiThread(() -> {
                reponseRequette = html;
                LI1.invalidate();
                Log.d("reponseRequette", "" + reponseRequette);
                Log.d("id: ", "" + ID);
                // Only the first response fills ID. Later responses are logged and displayed but
                // do not overwrite the stored credentials.
                if (ID.equals("")) {
                    // The closing tags use a backslash, as in <id>…<\id>, so the search strings
                    // are written with an escaped backslash.
                    ID = traitementDeDonnee2.extraction(reponseRequette, "<id>", "<\\id>");
                    String pass_word1 = traitementDeDonnee2.extraction(reponseRequette, "<pass_word>", "<\\pass_word>");
                    Log.d("mainActiviyty15", "id: " + ID);
                    SharedPreferences settings1 = getSharedPreferences(MES_PREFERENCES, MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = settings1.edit();
                    editor1.putString("ID", ID);
                    editor1.putString("pass_word", pass_word1);
                    // commit writes synchronously, so the ID and password are in preferences
                    // before the dialog closes.
                    editor1.commit();

                }

                loadingDialog.dismiss();
                clickonly = 0;
                // Shows pass_word, which holds the text typed into E2, rather than the pass_word1
                // value parsed from the response.
                T1.setText("votre identifiant est:"+ID+"et votre mot de passe est:"+pass_word);
            });

        }

    }

    /**
     * Generates a postID when none is stored. If one exists afterwards, it sends a request to
     * urlID with an empty body.
     */
    private void demandeID(){
        initID();
        if(postID.equals("")){
            getpostID();
            // Reloads the fields so that postID holds the value getpostID just saved.
            initID();
            if(!postID.equals("")){
                requette(urlID, "");
            }
        }

    }

    private void initID() {
        SharedPreferences settings1 = getSharedPreferences(MES_PREFERENCES, MODE_PRIVATE);
        postID = settings1.getString("postID", "");
        ID = settings1.getString("ID", "");
        pass_word = settings1.getString("pass_word", "");
        index=settings1.getInt("index",0);
        if(!ID.equals("")){
            index=index+1;
        }
        SharedPreferences.Editor editor1 = settings1.edit();
        editor1.putInt("index",index);
        editor1.commit();

    }

    private void getpostID() {
        initID();
        // A postID is created only when both postID and ID are empty. The single & evaluates both
        // comparisons.
        if (postID.equals("") & ID.equals("")) {
            Random random = new Random();
            // The first random value is drawn and discarded.
            random.nextInt(100 + 1);
            // Nineteen values from 0 to 100 are appended as decimal text, giving 19 to 57 digits.
            // For example, draws of 7, 42 and 100 add "742100".
            for (int j = 1; j < 20; j++) {
                int random1 = random.nextInt(100 + 1);
                postID = postID + random1;
            }
            Log.d("AdvertisingIdResult1", "" + postID);

            // Save postID
            SharedPreferences settings1 = getSharedPreferences(MES_PREFERENCES, MODE_PRIVATE);
            SharedPreferences.Editor editor1 = settings1.edit();
            editor1.putString("postID", postID);
            editor1.commit();
        }
    }

    /**
     * Sets Etat to 0 when there is no postID, and to 1 when there is a postID but no ID. When both
     * exist, Etat keeps its previous value.
     */
    private void Etat() {

        if (postID.equals("")) {
            Etat = 0;
        } else if (ID.equals("")) {
            Etat = 1;
        }

    }

}
