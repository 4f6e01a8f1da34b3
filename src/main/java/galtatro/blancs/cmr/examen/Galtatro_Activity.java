/*
 * Runs one timed multiple-choice exam screen. On creation it reads stored credentials, builds the
 * exam URL from them and an intent extra, and wires three `requete_web` requests (exam, score
 * submission, remaining time) to their callbacks and dialogs. It then either rebuilds the
 * questions from saved state or downloads the exam. The reply is decrypted when needed,
 * normalised, and parsed on a background thread into layouts that are added to `LI1` on the UI
 * thread. A countdown thread shows the remaining time each second and submits the summed score
 * near zero. The static `dernierClic` throttle is shared by the buttons and `onResume`.
 */
package galtatro.blancs.cmr.examen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import galtatro.blancs.cmr.LoadingDialog;
import galtatro.blancs.cmr.R;
import galtatro.blancs.cmr.examen.boite_de_dilogue.DialogeShowMessage2;
import galtatro.blancs.cmr.examen.layout.CustomLinearLayout3c;
import galtatro.blancs.cmr.examen.layout.CustomLinearLayout3cB;
import galtatro.blancs.cmr.examen.layout.CustomLinearLayout4;
import galtatro.blancs.cmr.examen.layout.TextViewLayout;
import galtatro.blancs.cmr.examen.layout.WebviewLayout;
import galtatro.blancs.cmr.examen.layout.kusa_layout;
import galtatro.blancs.cmr.examen.methodemathexo.traitementDeDonnee2;
import galtatro.blancs.cmr.examen.methodemathexo.traitementDeDonnee3;
import galtatro.blancs.cmr.examen.pageweb.urlurl;
import galtatro.blancs.cmr.requete.requete_web;

import java.util.ArrayList;
import java.util.Random;

public class Galtatro_Activity extends AppCompatActivity {

    //*******************************************AdMob_****************************************************//
    private LinearLayout adContainerView;
    private static final  String AD_UNIT_ID2="YOUR_AD_UNIT_ID2";
    private static final String AD_UNIT_ID="YOUR_AD_UNIT_ID";
    /**
     * Minimum gap, in milliseconds (20 seconds), between two actions accepted by `isenablebClick`.
     */
    private static final long DELAI=20000;
    /**
     * Static, so the throttle is shared by every instance of this activity and carries over when
     * the activity is recreated within the same process, for example on rotation.
     */
    private static long dernierClic=0;
    private LoadingDialog loadingDialog;
    private Button btnShowInterstitial, btnShowRewarded;
    /**
     * `FLAG_SECURE` keeps the window content out of screenshots and screen recordings; it is
     * applied at the end of `onCreate`.
     */
    private void bloquer_la_capture_d_ecran() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
    }
    /**
     * Accepts an action only if at least `DELAI` ms have passed since the last accepted one, and
     * records the time only on acceptance. Example: accepted at 100000, a call at 115000 gives
     * 15000 < 20000, so false and nothing changes; a call at 121000 returns true and stores
     * 121000.
     */
    private Boolean isenablebClick(){ long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - dernierClic < DELAI){return false;}dernierClic=currentTimeMillis;return true; }
    private LinearLayout LI1;
    private LinearLayout LI2;
    private String linkprincipal="";
    private String lienO="";
    private WebView web1;
    private String reponseRequette="";
    private String reponseRequetteOriginale="";
    /**
     * Parsed questions from `traitementDeDonnee3.QCMgeneral1e`, one entry per block of the reply,
     * filled on the `initView` thread.
     */
    private ArrayList<ArrayList<ArrayList<String>>> QCM=new ArrayList<ArrayList<ArrayList<String>>>();
    /**
     * Checkbox question layouts in display order; position N here matches position N in
     * `EtatchechBox`, which is used for restoring answers and for `calculePoints`.
     */
    public ArrayList<CustomLinearLayout3c> LLI = new ArrayList<>();
    /**
     * Non-scored text and web blocks added beside the questions.
     */
    public ArrayList<LinearLayout> LLI0= new ArrayList<>();
    private CustomLinearLayout4 customLayout2;
    private CustomLinearLayout3cB customLayout3;
    private CustomLinearLayout3c customLayout;
    private int Modepermut=0;
    /**
     * 0 while `initView` is building the page; set to 1 on the UI thread after the final question
     * count is shown.
     */
    private int fin_mise_a_jour_mode0=0;
    private boolean isRunning=false;
    private static boolean isRunning2;
    private static boolean isRunning1;
    private static boolean isRunning3;
    private static boolean isRunning4;

    private static Thread backgroundThread;
    private static Thread Thread1;
    private static Thread Thread2;
    private static Thread Thread3;
    private static Thread Thread4;

    private TextView T1,T2,T3,T_temps,T3e,T_actualise_temps;
    private WebView webView;
    private CheckBox CH1;
    private ArrayList<ArrayList<Integer>> chec=new ArrayList<ArrayList<Integer>>();
    /**
     * Per-question checkbox states, read from `LLI` when state is saved and passed to `initView`
     * so answers are re-ticked after recreation.
     */
    private ArrayList<ArrayList<Integer>> EtatchechBox=new ArrayList<ArrayList<Integer>>();
    public static final String MES_PREFERENCES = "MesPrefer";
    private String postID="";
    private String ID="";
    private String pass_word="";
    int index = 0;
    private int index2 = 0;
    /**
     * `clickonly1` becomes 1 once the exam has been requested or the reply carries `QCM1` or
     * `recurecu`; `clickonly2` only for `recurecu`. Both travel through the saved-state bundle.
     */
    private int clickonly=0;
    private int clickonly1=0;
    private int clickonly2=0;
    private String url="";
    private int Nexamen=-2;
    private int Nmatiere=-1;
    private int Note=0;
    private String nom="";
    private int icheckbox=0;
    /**
     * Passed to every question layout constructor; in this class it is only set from the saved
     * bundle.
     */
    private int nb_al=0;
    public int ind1;
    private long diffTimeMillis;
    public int ind2;
    public int index3 = 0;
    private String NonExamen;
    private String code_abonnement="";
    private ArrayList<ArrayList<String>> donnes;
    private ScrollView myScrollView;
    private Thread Thread_times;
    public static final String TEST_DEVICE_HASHED_ID = "ABCDEF012345";
    private static final int REQUEST_CODE_SHARE = 1;
    private static final String TAG = "MyActivity";
    private String url_charge_QCM="";
    private String url_envoie_note="";
    private String url_demande_heure="";
    //*****************requete*******************************************
    private requete_web requete_epreuve;
    private requete_web requete_envoie_note;
    private requete_web requete_damende_heure;
    private DialogeShowMessage2 dialo_epreuve;
    private DialogeShowMessage2 dialo_envoie_note;
    private DialogeShowMessage2 dialoEchec_chargement;
    private DialogeShowMessage2 dialo_damende_heure_echec;
    //***********************dialog y compris****************************
    private long temps2=0;
    private String lien1="";
    private String lien2="";
    private String lien3="";
    Random random = new Random();
    TextViewLayout text;
    /**
     * Set to 1 at the end of `onCreate` so the `onResume` that immediately follows creation skips
     * the time refresh.
     */
    private int condition_actualisation_du_temps=0;
    private long currentTimeMillis_1,currentTimeMillis_2;
    /**
     * Lets `apres_requete_epreuve` build the page only once, even if both success callbacks
     * deliver a valid exam.
     */
    boolean webView_non_vide = true;
    /**
     * Last normalised exam reply, kept so a recreated activity can rebuild the questions without a
     * new request.
     */
    private String reponseRequete = "";

    /**
     * Remaining seconds, rewritten by the countdown thread after every tick and saved with the
     * instance state.
     */
    private long temps21;

    /**
     * Call order matters. `initID` must come before `InitUrl`, because the URL embeds ID, password
     * and subscription code. `init` and `init2_requete_dialogue` must come before `restoration`,
     * which uses `T_temps`, `loadingDialog` and `requete_epreuve`. `reponseRequete` is still empty
     * when `evenement` runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exactivity_galtatro);
        veroullage_ecran_au_demarrage();
        initID();
        init();
        InitUrl();
        init2_requete_dialogue();
        evenement();
        condition_actualisation_du_temps=1;
        restoration(savedInstanceState,url_charge_QCM);
        supp_heur();
        bloquer_la_capture_d_ecran();
    }
    /**
     * Locks the screen to the orientation the activity started in, while still letting the sensor
     * flip within it (portrait and reversed portrait, or both landscapes). Any orientation other
     * than landscape falls to portrait.
     */
    private void veroullage_ecran_au_demarrage() {
        Configuration configuration=getResources().getConfiguration();

        switch(configuration.orientation){
            case Configuration.ORIENTATION_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT); break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Coming back to the screen asks the server for the remaining time, unless this is the first
     * resume after creation or the 20-second throttle refuses.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (condition_actualisation_du_temps==0&&isenablebClick()) {
            actualise_temps();
        }
        // Reset so that every later resume is eligible for a refresh.
        condition_actualisation_du_temps=0;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Interrupting the countdown thread makes its `sleep` throw, which breaks its loop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
          if(Thread_times != null && Thread_times.isAlive()){Thread_times.interrupt();}
    }

    /**
     * Immersive sticky mode hides the status and navigation bars; a swipe shows them only briefly.
     */
    private void supp_heur() {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|
                View.SYSTEM_UI_FLAG_FULLSCREEN|
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
    }
    /**
     * Binds the views and creates the loading dialog. JavaScript is enabled on `webView` because
     * every request passes it to `requete_web.requete_webview`. The inflated `E1` field is added
     * to `LI1` only when no ID is stored, since `initID` has already run. `getpostID` then makes
     * sure a post identifier exists.
     */
    private void init() {
                LI1 = findViewById(R.id.exA14LI1);
                webView = findViewById(R.id.exA14webView);
                webView.getSettings().setJavaScriptEnabled(true);
                T1 = findViewById(R.id.exA14T1);
                T2 = findViewById(R.id.exA14T2);
                T3 = findViewById(R.id.exA14T3);
                T_temps = findViewById(R.id.exA14Times);
                T_actualise_temps = findViewById(R.id.exA14TActualiseur);
                adContainerView = findViewById(R.id.exA14banner);
                loadingDialog = new LoadingDialog(this);

                View viewE1 = LayoutInflater.from(this).inflate(R.layout.edit_text_layout, LI1, false);
                E1 = viewE1.findViewById(R.id.ed1);
                if (ID.equals("")) {
                    LI1.addView(E1);
                }
                getpostID();

    }

    /**
     * Builds the four message dialogs and the three request objects. Each request subclass sends
     * both success paths (WebView and auto) to one handler, so the reply is processed the same way
     * whichever path delivers it.
     */
    private void init2_requete_dialogue() {
        // Generic failure dialog whose buttons add no extra action.
        dialoEchec_chargement=new DialogeShowMessage2(Galtatro_Activity.this) {
            @Override
            protected void positif_fonction() {
            }

            @Override
            protected void negatif_fonction() {
            }
        };
        // Closes the activity from either button.
        dialo_epreuve=new DialogeShowMessage2(Galtatro_Activity.this) {
            @Override
            protected void positif_fonction() {
                Galtatro_Activity.this.finish();
            }

            @Override
            protected void negatif_fonction() {
                Galtatro_Activity.this.finish();
            }
        };
        // Shown after a score submission; either button finishes the activity, ending the exam
        // screen.
        dialo_envoie_note=new DialogeShowMessage2(Galtatro_Activity.this) {
            @Override
            protected void positif_fonction() {
                Galtatro_Activity.this.finish();
            }

            @Override
            protected void negatif_fonction() {
                Galtatro_Activity.this.finish();
            }
        };
        // The positive button retries the remaining-time request with ID, password and exam name;
        // the negative one adds no action.
        dialo_damende_heure_echec=new DialogeShowMessage2(Galtatro_Activity.this) {
            @Override
            protected void positif_fonction() {
                String lien_demande_heure=urlurl.urlServeur+"/mathexoProjet2/gestion/Dates_examens/requete_lire_temps_restant.php"+"?id="+ID+"&pass_word="+pass_word+"&type=concours&"+"nom_galtatro="+NonExamen;
                requete_damende_heure.requete_webview(webView,Galtatro_Activity.this,lien_demande_heure);
            }

            @Override
            protected void negatif_fonction() {
            }
        };

        requete_epreuve=new requete_web(this) {

            @Override
            protected void apres_requete_fonction_webView(String reponseRequete) {
               apres_requete_epreuve(reponseRequete);
            }

            @Override
            protected void apres_requete_fonction_auto(String reponseRequete) {
               apres_requete_epreuve(reponseRequete);
            }

            // On a load failure, shows the connection error and dismisses the loading dialog so
            // the screen is not left blocked.
            @Override
            protected void echec_de_chargement_de_la_page() {
                dialoEchec_chargement.showDialog_b1("   <box_message>\n" +
                        "        <layout>message</layout>\n" +
                        "        <box>box1</box>\n" +
                        "        <title_message>erreur</title_message>\n" +
                        "        <body_message>verifiez votre connexion internet et reéssayez</body_message>\n" +
                        "        </box_message>");
                fermeture_boite_diologue_uniquenement();
            }

            @Override
            protected void fermer_la_boite_de_dialoge() {

            }
        } ;
        requete_envoie_note=new requete_web(this) {

            @Override
            protected void apres_requete_fonction_webView(String reponseRequete) {
                apres_requete_envoie_note(reponseRequete);
            }

            @Override
            protected void apres_requete_fonction_auto(String reponseRequete) {
                apres_requete_envoie_note(reponseRequete);
            }

            @Override
            protected void echec_de_chargement_de_la_page() {
                dialoEchec_chargement.showDialog_b1("   <box_message>\n" +
                        "        <layout>message</layout>\n" +
                        "        <box>box1</box>\n" +
                        "        <title_message>erreur</title_message>\n" +
                        "        <body_message>verifiez votre connexion internet et reéssayez</body_message>\n" +
                        "        </box_message>");
            }

            @Override
            protected void fermer_la_boite_de_dialoge() {
                fermeture_boite_diologue_uniquenement();
            }
        } ;
        // Time request: success goes to `apres_requete_demande_temps`; on failure, shows the
        // warning and re-enables the refresh label.
        requete_damende_heure=new requete_web(this) {

            @Override
            protected void apres_requete_fonction_webView(String reponseRequete) {
                apres_requete_demande_temps(reponseRequete);
            }

            @Override
            protected void apres_requete_fonction_auto(String reponseRequete) {
                apres_requete_demande_temps(reponseRequete);
            }

            @Override
            protected void echec_de_chargement_de_la_page() {
                dialo_damende_heure_echec.showDialog_b2("   <box_message>\n" +
                        "        <layout>message</layout>\n" +
                        "        <box>box1</box>\n" +
                        "        <title_message>erreur</title_message>\n" +
                        "        <body_message>veillez actualisez le temps retants!!!si non vous risquez d'envoyez votre copie aprés le temps réglementaire  </body_message>\n" +
                        "</box_message>");
                T_actualise_temps.setEnabled(true);
            }

            @Override
            protected void fermer_la_boite_de_dialoge() {
                fermeture_boite_diologue_uniquenement();
            }
        } ;
    }

    /**
     * Takes a snapshot of the current checkbox states from `LLI`, plus the exam reply, the flags,
     * `nb_al` and the remaining seconds, so that `restoration` can rebuild everything without the
     * network.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Toast.makeText(this, "CycleVie:   onCreate appelé", Toast.LENGTH_LONG).show();
        EtatchechBox=LireCkeckBoxA();
        Log.d("savedIntenceStated",""+EtatchechBox);
        outState.putSerializable("EtatchechBox",EtatchechBox);
        outState.putString("reponseRequete", reponseRequete);
        outState.putInt("clickonly1", clickonly1);
        outState.putInt("clickonly2", clickonly2);
        outState.putInt("nb_al", nb_al);
        outState.putLong("temps21",temps21);
    }
    /**
     * With a saved bundle that has checkbox states and a non-empty reply, it restarts the
     * countdown from `temps21` and rebuilds the page locally. In every other case it marks the
     * exam as requested, shows the loading dialog and downloads the exam.
     */
    private void restoration(Bundle savedInstanceState,String url_epreuve) {

        if (savedInstanceState != null && savedInstanceState.containsKey("EtatchechBox")) {
            // Restaurer les données de la liste depuis le Bundle
            EtatchechBox = (ArrayList<ArrayList<Integer>>) savedInstanceState.getSerializable("EtatchechBox");
            reponseRequete = savedInstanceState.getString("reponseRequete");
            clickonly1 = savedInstanceState.getInt("clickonly1", 0);
            clickonly2 = savedInstanceState.getInt("clickonly2", 0);
            nb_al = savedInstanceState.getInt("nb_al", 0);
            temps21=savedInstanceState.getLong("temps21",0);
            // Resumes from the last recorded tick; time spent during recreation is not subtracted.
            decompteur(T_temps,temps21);
            if (EtatchechBox != null && reponseRequete != null && !reponseRequete.equals("")) {
                Log.d("RestoreState", "Liste restaurée avec " + EtatchechBox.size() + " sous-listes");
                Log.d("restoration",""+EtatchechBox);
                initView(reponseRequete, EtatchechBox);
            }else {clickonly1=1;
                loadingDialog.show();
                url_charge_QCM=urlurl.urlServeur+"/mathexoProjet2/gestion/Dates_examens/requete_lire_epreuve.php?id="+ID+"&pass_word="+pass_word+"&code_abonnement="+code_abonnement+"&type=galtatro&nom_galtatro="+NonExamen;
                Log.d("activity_galtatro url______________","nom_galtatro="+NonExamen);
                requete_epreuve.requete_webview(webView,this,url_charge_QCM);
            }
        } else{clickonly1=1;
            loadingDialog.show();
            url_charge_QCM=urlurl.urlServeur+"/mathexoProjet2/gestion/Dates_examens/requete_lire_epreuve.php?id="+ID+"&pass_word="+pass_word+"&code_abonnement="+code_abonnement+"&type=galtatro&nom_galtatro="+NonExamen;
            Log.d("activity_galtatro url______________","nom_galtatro="+NonExamen);
            requete_epreuve.requete_webview(webView,this,url_charge_QCM);
        }
    }
    /**
     * Loads the stored identifiers; each one becomes an empty string when absent, and later code
     * tests them against "".
     */
    private void initID() {
        SharedPreferences sharedPreferences = getSharedPreferences(MES_PREFERENCES, Context.MODE_PRIVATE);
        postID = sharedPreferences.getString("postID","");
        ID = sharedPreferences.getString("ID", "");
        pass_word = sharedPreferences.getString("pass_word", "");
        code_abonnement=  sharedPreferences.getString("code_abonnement", "");
    }

    /**
     * Only `nom_galtatro` from the extras has lasting effect here: the `url_charge_QCM` extra is
     * replaced right away by a URL built from the server base, the stored credentials and that
     * exam name.
     */
    private void InitUrl() {
        Intent donnees = getIntent();
        Bundle bundle = donnees.getExtras();
        if (bundle != null) {
            url_charge_QCM=bundle.getString("url_charge_QCM","");
            NonExamen=bundle.getString("nom_galtatro","");
            url_charge_QCM=urlurl.urlServeur+"/mathexoProjet2/gestion/Dates_examens/requete_lire_epreuve.php?id="+ID+"&pass_word="+pass_word+"&code_abonnement="+code_abonnement+"&type=galtatro&nom_galtatro="+NonExamen;
        }
    }
    /**
     * Parses and lays out the exam on a new thread. Layout objects are built off the UI thread,
     * and each `addView` is posted with `runOnUiThread`, so views appear progressively in reply
     * order. Only checkbox questions advance `t2`, so saved state N restores the Nth checkbox
     * question whatever text or web blocks sit between them.
     */
    public void initView(String reponseRequette,ArrayList<ArrayList<Integer>> checkbox) {
        fin_mise_a_jour_mode0=0;
        this.reponseRequette=reponseRequette;
        Thread2= new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    isRunning2 = true;
                    Log.d("a23", "initview2");
                    QCM = traitementDeDonnee3.QCMgeneral1e(reponseRequette); // Initialiser les questions de QCM
                    Galtatro_Activity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Provisional count shown while parsing: the number of parsed
                                // blocks minus five. It is replaced by the exact count `index3` at
                                // the end.
                                T3.setText("" + (QCM.size() - 5) + " QCM environ");//affect nombre de QCM
                            }catch (Exception e){
                                Log.d("a23_a23","erreur lors de la mise a jour du nombre de QCM err1");
                            }
                        }
                    });
                    int i = 0; // Initialiser l'index de la boucle
                    // Exam-wide correction; when it or the per-block correction is non-empty, the
                    // block is shown as a `CustomLinearLayout4`, which is not added to `LLI` and
                    // so is not scored.
                    String correction = traitementDeDonnee3.extraction(reponseRequette, "<correction>", "</correction>");
                    String correction2;
                    String layout = "";
                    int t2 = 0;

                    while (i < QCM.size()) {

                        final ArrayList<ArrayList<String>> donnees2 = QCM.get(i);
                        correction2 = traitementDeDonnee3.QCMgeneral1es(reponseRequette, i, "<correction2>", "</correction2>");
                        layout = traitementDeDonnee3.QCMgeneral1es(reponseRequette, i, "<layout>", "</layout>");
                        Log.d("courcours------------", " layout: " + layout);
                        // An empty or `LinLa1` layout tag means a question block; `text`, `web`
                        // and `box` are the other handled kinds, and `Text2` or unknown tags add
                        // nothing.
                        if (layout.equals("") || layout.equals("LinLa1")) {
                            try {
                                if (correction.equals("") && correction2.equals("")) {
                                    final CustomLinearLayout3c layout3c;
                                    // On a first load `EtatchechBox` is empty, so the constructor
                                    // without saved states is used; after recreation, question
                                    // `t2` gets its saved states. Example: `t2`=2 uses
                                    // `checkbox.get(2)` and numbers the question 3.
                                    if (t2 < checkbox.size()) {
                                        layout3c = new CustomLinearLayout3c(Galtatro_Activity.this, donnees2, checkbox.get(t2), nb_al, t2 + 1);
                                    } else {
                                        layout3c = new CustomLinearLayout3c(Galtatro_Activity.this, donnees2, nb_al, t2 + 1);
                                    }
                                    // Added to `LLI` on the parsing thread, before the UI post, so
                                    // the index in `LLI` matches `t2`.
                                    LLI.add(layout3c);
                                    t2 = t2 + 1;
                                    Galtatro_Activity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                               // The question's WebView content is attached on the
                                               // UI thread, just before the layout is inserted.
                                               layout3c.ajouteWebView(Galtatro_Activity.this,donnees2);
                                               LI1.addView(layout3c);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Log.d("A23_initView2","echec de mise a jour 1");
                                            }
                                        }
                                    });



                                } else {
                                    customLayout2 = new CustomLinearLayout4(Galtatro_Activity.this, donnees2, nb_al);
                                    donnes = donnees2;
                                    final CustomLinearLayout4 layout4 = customLayout2;
                                    Galtatro_Activity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                LI1.addView(layout4);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Log.d("A23_initView2","echec de mise a jour 2");
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {
                               // `t2` still advances after a failure, so later questions keep
                               // their numbering and their saved-state index.
                               t2 = t2 + 1;
                               Log.d("a23_a23_initView","erreur general sur le layout");
                            }
                        } else if (layout.equals("text")) {
                            // A text block receives its own slice of the reply, extracted by block
                            // index `i`.
                            String reponseRequette2 = traitementDeDonnee3.QCMgeneral2es(reponseRequette, i);
                            final TextViewLayout text = new TextViewLayout(Galtatro_Activity.this,reponseRequette2);
                            Galtatro_Activity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        LI1.addView(text);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.d("A23_initView2","echec de mise a jour 3");
                                    }
                                }
                            });
                            LLI0.add(text);
                        } else if (layout.equals("Text2")) {

                        }else if (layout.equals("web")) {
                            try {
                                final String donnee = traitementDeDonnee3.QCMgeneral2es(reponseRequette, i);
                                Galtatro_Activity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        WebviewLayout webview=new WebviewLayout(Galtatro_Activity.this,donnee);
                                        try {
                                            LI1.addView(webview);
                                            LLI0.add(webview);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Log.d("A23_initView2","echec de mise a jour 4");
                                        }

                                    }
                                });
                            } catch (Exception e) {
                            }
                        }else if (layout.equals("box")) {
                            final String donnee = traitementDeDonnee3.QCMgeneral2es(reponseRequette, i);
                            Galtatro_Activity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        showDialogAdd(donnee);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.d("A23_initView2","echec de mise a jour 5");
                                    }

                                }
                            });

                        }
                        // Redraws the container after every fifth block (i = 4, 9, 14, ...) and
                        // after the last one.
                        if (i % 5 == 4 || i == QCM.size() - 1) {
                            try {
                                Galtatro_Activity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LI1.invalidate();
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }

                        i++;
                    }
                    // Final number of checkbox questions counted during parsing.
                    index3=t2;
                    Galtatro_Activity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                T3.setText("" + (index3) + " QCM");

                                fin_mise_a_jour_mode0=1;

                            }catch (Exception e){
                                Log.d("a23_a23","erreur lors de la mise a jour du nombre de QCM err2");
                            }
                        }
                    });
                }catch (Exception e1){e1.printStackTrace();}
            }

        });
        Thread2.start();
    }

    /**
     * The score is the sum of `getNote()` over the checkbox layouts in `LLI`; correction layouts
     * and text or web blocks add nothing, and an empty list scores 0.
     */
    private int calculePoints() {
        int r=0;
        for(int i=0;i<LLI.size();i++){
            r=r+LLI.get(i).getNote();
        }
        return r;
    }
    /**
     * Returns one state list per entry of `LLI`, in the same order, matching the index `initView`
     * uses when restoring.
     */
    private ArrayList<ArrayList<Integer>> LireCkeckBoxA() {
        ArrayList<ArrayList<Integer>> etatsCheckBox=new ArrayList<ArrayList<Integer>>();
        for(int i=0;i<LLI.size();i++){
            etatsCheckBox.add(LLI.get(i).getCheci());
        }
        return etatsCheckBox;

    }
    /**
     * Runs the lock checks, then attaches the click handlers. Score submission and time refresh
     * share the 20-second throttle in `isenablebClick`, so a click on one can make the other
     * refuse for 20 seconds.
     */
    private void evenement() {

        //chargement de l'epreuve
        verouillage1(reponseRequete);
        verouillage2(reponseRequete);

        T1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("A14","lickOnly "+clickonly1);
                // An accepted click only takes up a throttle slot; a refused one shows the
                // "already loaded" message.
                if (isenablebClick()) {

                } else {
                    Toast.makeText(Galtatro_Activity.this, "l'epreuve a déjà été chargée", Toast.LENGTH_LONG).show();
                }
            }
        });
        //Envoie note
        T2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isenablebClick()) {
                  envoie_note();
                } else {
                    Toast.makeText(Galtatro_Activity.this, "veillez  ressayez après 20 secondes", Toast.LENGTH_LONG).show();
                }


            }
        });
        //actualisation du temps
        T_actualise_temps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isenablebClick()) {
                    // The label stays disabled until the time request's success or failure
                    // callback re-enables it.
                    T_actualise_temps.setEnabled(false);
                   actualise_temps();

                } else {
                    Toast.makeText(Galtatro_Activity.this, "veillez  ressayez après 20 secondes", Toast.LENGTH_LONG).show();
                }
            }
        });


    }
    /**
     * Submission needs a stored ID. If computing the score throws, the previous `Note` is sent (0
     * before any earlier computation). The loading dialog is shown before the request.
     */
    private void envoie_note() {

        if (!ID.equals("")) {
            loadingDialog.show();
            try {
                Note = calculePoints();
            } catch (Exception e) {
            }
            String url_envoie_note=urlurl.urlServeur+"/mathexoProjet2/gestion/envoie_note/requete_envoie_note.php?id=" + ID + "&pass_word=" + pass_word + "&nom_examen=" + NonExamen + "&points_obtenu=" + Note+"&code_abonnement="+code_abonnement+"&type=galtatro";
            requete_envoie_note.requete_webview(webView, Galtatro_Activity.this, url_envoie_note);
        } else {
            Toast.makeText(Galtatro_Activity.this, "Connetez vous à votre compte et reesayer ", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Asks the server for the remaining time and disables the refresh label until a reply or a
     * failure arrives.
     */
    private void actualise_temps() {
        T_actualise_temps.setEnabled(false);
        String url_demande_heure = urlurl.urlServeur + "/mathexoProjet2/gestion/Dates_examens/requete_lire_temps_restant.php" + "?id=" + ID + "&pass_word=" + pass_word + "&type=concours&" +"nom_galtatro="+NonExamen+"&code_abonnement="+code_abonnement;
        requete_damende_heure.requete_webview(webView, Galtatro_Activity.this, url_demande_heure);
    }
    //verifiez si c'est l'epreuve
    private void verouillage1(String reponseRequette) {   // clickonly1 verifie si vous avez déjà charge l'epreuve
        String QCM1 = traitementDeDonnee2.extraction(reponseRequette, "<QCM1>", "</QCM1>").replace(" ", "");
        if (!QCM1.equals("")) {
            clickonly1 = 1;
        }
    }
    /**
     * A non-empty `recurecu` tag sets both flags.
     */
    private void verouillage2(String reponseRequette) {
        String recurecu = traitementDeDonnee2.extraction(reponseRequette, "<recurecu>", "</recurecu>").replace(" ", "");
        if (!recurecu.equals("")) {
            clickonly2 = 1;
            clickonly1 = 1;
        }
    }
    /**
     * Only when no ID is stored: takes `id` and `pass_word` from the stored exam reply and saves
     * them with `commit`, which writes synchronously. It therefore depends on `reponseRequete`
     * being assigned first.
     */
    private void enregistrementID() {
        if (ID.equals("")) {
            ID = traitementDeDonnee2.extraction(reponseRequete, "<id>", "</id>");
            pass_word = traitementDeDonnee2.extraction(reponseRequete, "<pass_word>", "</pass_word>");
            Log.d("mainActiviyty14", "id: " + ID);
            SharedPreferences sharedPreferences = getSharedPreferences(MES_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("ID", ID);
            editor.putString("pass_word", pass_word);
            editor.commit();
        }
    }
    /**
     * When neither a post ID nor an ID is stored, builds one by concatenating 19 random numbers
     * from 0 to 100; the first `nextInt` result is overwritten before use. The result is 19 to 57
     * digits long, and it is saved so later starts reuse it.
     */
    private void getpostID() {
        String resultat = "";
        initID();

        if (postID.equals("") & ID.equals("")) {
            Random aleat = new Random();
            int t = aleat.nextInt(101);
            for (int i = 1; i < 20; i++) {
                t = aleat.nextInt(101);
                resultat = resultat + t;
            }
            postID = resultat;

            Log.d("AdvertisingIdResult1", resultat);
            SharedPreferences sharedPreferences = getSharedPreferences(MES_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("postID", postID);
            editor.commit();
        }
    }
    /**
     * Shows the popup for a `box` block with only the text between `<box>` tags. Three passes of
     * replacing double spaces with single ones shrink a run of 8 spaces to 4, then 2, then 1. The
     * transparent window background lets the custom dialog layout show its own shape.
     */
    private void showDialogAdd(String body_box) {
        body_box=traitementDeDonnee2.extraction(body_box,"<box>","</box>");
        body_box=body_box.replace("  "," ").replace("  "," ").replace("  "," ");
        View dialogView = getLayoutInflater().inflate(R.layout.dialog2, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        TextView message = dialogView.findViewById(R.id.dialogT2);
        Button closeButton = dialogView.findViewById(R.id.dialogB2);
        ImageView iconeAcceuil=dialogView.findViewById(R.id.dialogIM1);
        message.setText(body_box);
        final AlertDialog dialog = builder.create();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }
    private EditText E1;
    /**
     * If none of the four known tags appears, the reply is treated as encrypted and passed to
     * `kusa_layout.decryptAES`; any exception leaves an empty reply, so nothing is built. `<\` is
     * then rewritten as `</`, and `exam` and `galtatro` tags are renamed, so
     * `<galtatro>..</galtatro>` becomes `<QCM>..</QCM>` for the parsers.
     */
    private void apres_requete_epreuve(String reponseRequete) {
        String reponse = reponseRequete;
        try {
            int c1 = reponse.indexOf("<QCM>");
            int c2 = reponse.indexOf("<galtatro>");
            int c3 = reponse.indexOf("<layout>");
            int c4 = reponse.indexOf("<exam>");
            if (c1 == -1 && c2 == -1 && c3 == -1 && c4 == -1) {
                reponse = kusa_layout.decryptAES(reponse);
            }
        } catch (Exception e) {
            reponse = "";
        }
        reponse = reponse.replace("<\\", "</").replace("<exam>", "<QCM>").replace("</exam>", "</QCM>").replace("<galtatro>", "<QCM>").replace("</galtatro>", "</QCM>");

        // Only the first reply containing `<QCM>` builds the page, restores the lock flags, saves
        // credentials and starts the countdown.
        if (webView_non_vide && reponse.indexOf("<QCM>")!=-1) {
            webView_non_vide = false;
            initView(reponse,EtatchechBox);
            LI1.invalidate();
            Log.d("reponseRequette", "" + reponse);

            verouillage1(reponse);
            verouillage2(reponse);
            // Assigned before `enregistrementID`, which reads this field.
            this.reponseRequete=reponse;
            enregistrementID();
            String times=traitementDeDonnee2.extraction(reponse,"<times>","</times>");
            try {
                // `<times>` is in seconds; a missing or non-numeric value gives a 30-second
                // countdown.
                temps2 =Long.parseLong(times);
            }catch (Exception e){
                temps2 =30;
            }
            decompteur(T_temps, temps2);
        }


         // Any valid exam reply dismisses the loading dialog, including a repeated one.
         if (reponse.indexOf("<QCM>")!=-1){
            fermeture_boite_diologue_uniquenement();
        }
    }
    /**
     * Shows the server's message in the dialog whose buttons close the activity; a reply without
     * `<box_message>` shows nothing.
     */
    private void apres_requete_envoie_note(String reponseRequete) {
        Log.d("reponseRequete", "" + reponseRequete);
        String message_reponse = traitementDeDonnee2.extraction(reponseRequete, "<box_message>", "</box_message>");
        if (!message_reponse.equals("")) {
            dialo_envoie_note.showDialog_b1(message_reponse);
        }
    }
    /**
     * A reply counts as success only if `<times>` is non-empty, yet the new value is read from
     * `<times2>`, defaulting to 40 seconds. The running countdown is interrupted before a new one
     * is started on `T_temps`. A reply without `<times>` brings up the retry dialog.
     */
    private void apres_requete_demande_temps(String reponseRequete) {
        Log.d("reponseRequete", "" + reponseRequete);
        T_actualise_temps.setEnabled(true);
        if(!traitementDeDonnee2.extraction(reponseRequete,"<times>","</times>").equals("")){
            String times2=traitementDeDonnee2.extraction(reponseRequete,"<times2>","</times2>");
            try {
                temps2 =Long.parseLong(times2);
            }catch (Exception e){
                temps2 =40;
            }
            if(Thread_times != null && Thread_times.isAlive()){Thread_times.interrupt();} //arreter le Thraed courant s il es active
            decompteur(T_temps, temps2);
            Toast.makeText(this, "Temps:   temps Actualisé", Toast.LENGTH_LONG).show();

        }else{ dialo_damende_heure_echec.showDialog_b2("   <box_message>\n" +
                "        <layout>message</layout>\n" +
                "        <box>box1</box>\n" +
                "        <title_message>erreur</title_message>\n" +
                "        <body_message>veillez actualisez le temps retants!!!si non vous risquez d'envoyez votre copie aprés le temps réglementaire  </body_message>\n" +
                "        </box_message>");

        }
        T_actualise_temps.setEnabled(true);
    }
    private void fermeture_boite_diologue_uniquenement() {
                    try {
                        loadingDialog.dismiss();
                    }catch (Exception e){}
                    clickonly=0;
    }
    /**
     * A background thread ticks once per second and posts the label text to the main thread. The
     * background turns red under 300 seconds (5 minutes), the score is submitted on the tick
     * showing 1, and a second submission is posted 0 to 6000 ms after the tick showing 2. Example
     * with 3: shows 3, 2, 1, then the final "0" after the loop. A start of zero or less skips the
     * loop and shows 0 directly.
     */
    private void decompteur(TextView T_temps, long temps2) {
        Handler handler = new Handler(Looper.getMainLooper());
         Thread_times=new Thread(() -> {
            long temps=temps2;
            long compteur = temps2; // Temps initial en secondes
            while (temps > 0 && compteur > 0) {
                long finalCompteur = compteur;
                handler.post(() -> {
                    String texte="Temps Restant:" + conversion(finalCompteur);
                    T_temps.setText(texte);
                    if(finalCompteur<300 ){ T_temps.setBackground(this.getDrawable(R.drawable.rectangle_rouge)); }
                    if(finalCompteur==1){envoie_note();}

                });
                int t=generateRandomNumber(6000);
                handler.postDelayed(() -> {
                if(finalCompteur==2){envoie_note();}
                }, t);

                try {
                    Thread.sleep(1000);// Attendre 1 secondes
                    if (temps > 0) { compteur = compteur - 1; } else { compteur = compteur + 1; }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
                // Written after each decrement, so saved state holds the next value to display.
                temps21=compteur;
            }
            handler.post(() -> {

                T_temps.setText("Temps Restant:" + conversion(0));
            });
        });
         // A freshly created thread reports not alive, so this branch starts it.
         if(Thread_times.isAlive()){Log.d("ThreadEtat", "Le thread est actif");}
         else {Log.d("ThreadEtat", "Le thread est terminé");
               Thread_times.start();}
    }
    /**
     * `nextInt(limite + 1)` makes the upper bound inclusive: 6000 gives 0 to 6000.
     */
    public static int generateRandomNumber(int limite) {
        Random random = new Random();
        return random.nextInt(limite + 1);
    }
    /**
     * Formats seconds as optional days, then zero-padded hours, minutes and seconds. Example:
     * 90061 is 1 day, remainder 3661 gives 1 h, 61 gives 1 min 1 s, so "1 jours 01h 01min 01s";
     * 3725 gives "01h 02min 05s". Negative values get a leading "-".
     */
    private String conversion(long secondesTotal) {
        boolean estNegatif = secondesTotal < 0;
        long secondesTotalAbs = Math.abs(secondesTotal);
        long jours = secondesTotalAbs / (24 * 3600);
        long secondesTotalRestant = secondesTotalAbs % (24 * 3600);
        long heures = secondesTotalRestant / 3600;
        long secondesTotalRestant2 = secondesTotalRestant % 3600;
        long minutes = secondesTotalRestant2 / 60;
        long secondes = secondesTotalRestant2 % 60;

        StringBuilder result = new StringBuilder();
        if (estNegatif) {
            result.append("-");
        }
        if (jours > 0) {
            result.append(jours).append(" jours ");
        }
        result.append(String.format("%02dh", heures));
        result.append(String.format(" %02dmin", minutes));
        result.append(String.format(" %02ds", secondes));
        return result.toString();
    }
    /**
     * Counts a positive start down, or a negative start up, toward zero, one step per second on
     * its own thread. It updates no view and no field, and it stops early when interrupted.
     */
    private void decompteur2(long temps) {
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            long compteur = temps; // Temps initial en secondes
            while ((temps > 0 && compteur > 0) || (temps < 0 && compteur < 0)) {
                try {
                    // Attendre une seconde
                    Thread.sleep(1000);
                    // Décrémenter le compteur

                    if (temps > 0) {
                        compteur = compteur - 1;
                    } else {
                        compteur = compteur + 1;
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }).start();
    }
}
