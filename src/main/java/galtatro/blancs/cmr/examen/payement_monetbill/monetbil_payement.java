package galtatro.blancs.cmr.examen.payement_monetbill;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import org.json.JSONObject;

import galtatro.blancs.cmr.R;
import galtatro.blancs.cmr.examen.pageweb.urlurl;

public class monetbil_payement extends AppCompatActivity  {
    private WebView webView,webView2;
    //-----------------pour les données d'authentification------------
    private static final String MES_PREFERENCES = "MesPrefer";
    private String postID="", ID="",pass_word="";
    //***********************************************************************************************************************
    int index=0;
    private int somme=0;
    private TextView T_avance,T_retour;//les textes symbolisant avance et retour

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_monetbil_payement);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        init();//ajout de l'interface et des évenements sur la pages web
        supp_heur();
        veroullage_ecran_au_demarrage();
        evenement();
    }
    //----------------------------partie pour les événements-----------------------------
    private void veroullage_ecran_au_demarrage() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }
    @Override
    protected void onStart(){
        super.onStart();
    }

    private void supp_heur(){
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | // Mode immersif
                        View.SYSTEM_UI_FLAG_FULLSCREEN | // Cache la barre d'état
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Cache la barre de navigation
        );
    }
    //**********************************************************************
    private void init(){
        initID();
        somme=somme_extra();
        //---------------pour les requetes et orientions avec la page html--------------
        webView=findViewById(R.id.payementWebView);
        webView2=findViewById(R.id.payementWebView2);
        String url=urlurl.urlServeur+"/mathexoProjet2/gestion/payement2/initpayment2.php?id="+this.ID+"&somme="+this.somme;
        T_retour=findViewById(R.id.payement_retour);
        T_avance=findViewById(R.id.payement_avance);
        webView.getSettings().setJavaScriptEnabled(true);
        ajoute_interface_pour_personaliser_la_page(webView);
        ajoute_interface_pour_ecouter_les_evements_sur_la_page_web(webView);
        requete(webView,url);
    }
    //--------------les évenements-----------------------------------------
    private void evenement(){
        T_retour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        T_avance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });
    }
    //----------------------------partie pour récuperer la somme transmise par l'activité précédente---
    private int somme_extra() {
        // Récupérer les données supplémentaires
        Bundle extras = getIntent().getExtras();
        int somme_int = 50;
        if (extras != null) {
            somme_int = extras.getInt("somme", 50);
        }
        Log.d("montil_payement------------------------", somme_int + "");
        return somme_int;
    }
    //----------------------------partie pour récuperer l'identifiant son mot de passe et les autres---
    private void initID(){
        SharedPreferences preferences = getSharedPreferences(MES_PREFERENCES, Context.MODE_PRIVATE);
        this.postID = preferences.getString("postID", ""); // "" est la valeur par défaut si la clé n'existe pas
        this.ID = preferences.getString("ID", "");
        if(ID.equals("")){
            finish();
        }
        this.pass_word = preferences.getString("pass_word", "");
    }
    //--------------la partie pour requeter les pages par le serveur-----------------
    private void requete(WebView webView,String url){
        webView.loadUrl(url);
    }
    //-----Cette fonction permet d'ajouter l'interface web view pour personnaliser les pages web--------------
    private void ajoute_interface_pour_personaliser_la_page(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        // Accepter les cookies, y compris ceux des tiers
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        webSettings.setDomStorageEnabled(true);
        //supprimer cache et l'historique des pages web
        webView.clearCache(true);
        webView.clearHistory();
        //--------------pour charger un url et ouvrir la page web correspondant à cet url dans l'interface---------
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                String scheme = uri.getScheme();
                if (scheme == null) return false;
                // Gérer les schémas personnalisés
                switch (scheme) {
                    case "mailto":
                        monetbil_payement.this.startActivity(Intent.createChooser(
                                new Intent(Intent.ACTION_SENDTO, uri), "Envoyer un email..."));
                        return true;
                    case "geo":
                        monetbil_payement.this.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        return true;
                    case "market":
                        monetbil_payement.this.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        return true;
                    case "sms":
                        monetbil_payement.this.startActivity(new Intent(Intent.ACTION_SENDTO, uri));
                        return true;
                    case "tel":
                        monetbil_payement.this.startActivity(new Intent(Intent.ACTION_DIAL, uri));
                        return true;
                    case "http":
                    case "https":
                        // Laisser la WebView traiter les liens HTTP(S)
                        webView.loadUrl(uri.toString());
                        Log.d("url-----url",""+uri.toString());
                        return true;
                    default:
                        try {
                            monetbil_payement.this.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                }
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    // La page principale n'a pas pu être chargée
                    view.loadUrl("file:///android_asset/error.html"); // Chemin vers votre page d'erreur personnalisée
                }
            }
            //--------------pour que Javascript lise le document html------------------------------------
            @Override
            public void onPageFinished(WebView view, String url) {
                // Envoyer le texte de la page à Android
                view.loadUrl("javascript:window.Android.processHTML(document.body.innerText);");
            }
        });
    }
    //---------------Cette interface permet d'écouter sur les events comme les clicks d'un bouton sur une page web----------
    private void ajoute_interface_pour_ecouter_les_evements_sur_la_page_web(WebView wb){
        wb.addJavascriptInterface(new WebAppInterface(), "Android");
    }
    // La méthode pour envoyer une valeur de Java à JavaScript
    private void envoyer_de_java_vers_javaScript(WebView wb,String valeur) {
        String jsCode = "receiveFromJava(" + JSONObject.quote(valeur) + ")";
        wb.evaluateJavascript(jsCode, null); // Appeler la fonction JS
    }
    // Classe interne pour gérer les interactions entre JS et Java
    public class WebAppInterface {
        @JavascriptInterface
        public void showMessage(String message) {
            Log.d("WebAppInterface", "Message reçu depuis JS : " + message);
            Toast.makeText(monetbil_payement.this, "Message reçu : " + message, Toast.LENGTH_LONG).show();

        }
        @JavascriptInterface
        public void reessayez(){
            restartActivityNoAnimation();
        }
        @JavascriptInterface
        public void Retour() {
            finish();
        }
        @JavascriptInterface
        public void processHTML(String html) {
            // Utilisez runOnUiThread pour toute interaction avec l'UI
            runOnUiThread(() -> {
                Log.d("WebAppInterface", "HTML reçu : " + html);
            });
        }
    }
    public void restartActivityNoAnimation() {
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); // Pas d'animation au démarrage
        finish(); // Ferme l'activité actuelle
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, 0, 0); // Pas d'animation à la fermeture
            startActivity(intent); // Relance l'activité
            overrideActivityTransition(OVERRIDE_TRANSITION_OPEN, 0, 0); // Pas d'animation à l'ouverture
        } else {
            overridePendingTransition(0, 0);
            startActivity(intent); // Relance l'activité
            overridePendingTransition(0, 0); // Pas d'animation à l'ouverture
        }
    }

}
