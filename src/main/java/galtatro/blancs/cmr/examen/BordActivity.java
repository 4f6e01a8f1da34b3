/*
 * Shows a multiple-choice exam loaded from a local file or from the web, builds one view per block
 * on a background thread, and scores and corrects the answers. onCreate reads stored credentials
 * and intent extras. restoration then rebuilds from a saved bundle, or falls back to
 * lecture_bord_local_et_web, which tries the local file before sending a request through
 * requete_epreuve. Both load paths decrypt text that has none of the known tags, map exam and
 * galtatro tags to QCM, and hand the text to initView. The builder thread, the dialogs and state
 * saving share LLI, Modepermut, fin_mise_a_jour_mode0 and reponseRequete, and a mode change goes
 * through recreate.
 */
package galtatro.blancs.cmr.examen;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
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
import galtatro.blancs.cmr.examen.video_aide.controle.supp_donne;
import galtatro.blancs.cmr.operation_fichier.save_read_file;
import galtatro.blancs.cmr.requete.requete_web;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class BordActivity extends AppCompatActivity {
    private static final String TAG = "MyActivity";
    /**
     * Name of the private preferences file shared by initID, InitUrl, enregistrementID and the
     * supp_donne call, so all of them read and write the same keys.
     */
    public static final String MES_PREFERENCES = "MesPrefer" ;
    private LinearLayout LI1;
    private LinearLayout LI2;
    private Button btnShowInterstitial;
    private Button btnShowRewarded;

    private WebView webView;

    private ScrollView myScrollView;
    private CustomLinearLayout3c customLayout;
    private CustomLinearLayout4 customLayout2;
    private CustomLinearLayout3cB customLayout3;
    private TextView T2_note;

    private TextView T3;
    private CheckBox CH1;
    private EditText E1;
    public int ind1;
    /**
     * Reset to 0 at the start of each correction pass.
     */
    public int ind2;
    private LinearLayout adContainerView;
    private ArrayList<ArrayList<String>> donnes;
    // Your ad unit IDs
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000001";
    private static final String AD_UNIT_ID2 = "ca-app-pub-0000000000000000/0000000002";
    private LoadingDialog loadingDialog;

    public static final String TEST_DEVICE_HASHED_ID = "ABCDEF012345";
    TextViewLayout text;

    // Request code for sharing
    private static final int REQUEST_CODE_SHARE = 1;
    private DialogeShowMessage2 dialoEchec_chargement;
    private DialogeShowMessage2 dialo_damende_heure_echec;
    private DialogeShowMessage2 dialo_envoie_note;
    private DialogeShowMessage2 dialo_epreuve;
    /**
     * Read from preferences in InitUrl; empty when the key is absent.
     */
    private String linkprincipal="";
    /**
     * Filled from the "lienO" intent extra; stays empty when the activity starts without extras.
     */
    private String lienO="";
    /**
     * Chooses the load path in lecture_bord_local_et_web: only the exact value "webView" loads
     * through the WebView, and anything else, including empty, uses the direct request.
     */
    private String type_requete="";
    /**
     * Normalised exam text last shown. It is saved in the bundle so a recreate can rebuild the
     * screen without loading again, and enregistrementID reads its id and pass_word tags.
     */
    private String reponseRequete="";
    private String reponseRequeteOriginale = "";
    /**
     * Parsed blocks produced by traitementDeDonnee3.QCMgeneral1e on the builder thread; the block
     * at position i matches the i-th block read by QCMgeneral1es and QCMgeneral2es from the same
     * text.
     */
    private ArrayList<ArrayList<ArrayList<String>>> QCM=new ArrayList<>();
    /**
     * Only the scored questions built in mode 0, in display order. Scoring, checkbox saving and
     * correction all iterate this list, so position i here matches entry i of EtatchechBox and
     * question number i + 1.
     */
    public ArrayList<CustomLinearLayout3c> LLI=new ArrayList<>();

    /**
     * Text and web blocks added by initView; unlike LLI it is not cleared when the view is
     * rebuilt.
     */
    public ArrayList<LinearLayout> LLI0 = new ArrayList<>();
    /**
     * 0 shows the CH1 label "mode 1" and builds scored CustomLinearLayout3c questions; 1 shows
     * "mode 2" and builds CustomLinearLayout3cB questions that are neither scored nor corrected.
     */
    private int Modepermut=0;

    /**
     * 0 while initView's thread is still adding blocks, set to 1 on the UI thread after the final
     * count is shown; showDialogAdd uses it to refuse a grade and to hold back correction until
     * the build is done.
     */
    private int fin_mise_a_jour_mode0 = 0;

    private ArrayList<ArrayList<Integer>> chec =new ArrayList<ArrayList<Integer>>();
    /**
     * Per-question checkbox states, one list per LLI entry. It is refreshed from LLI before saving
     * and scoring and passed to initView so restored questions get their ticks back.
     */
    private ArrayList<ArrayList<Integer>> EtatchechBox=new ArrayList<ArrayList<Integer>>();
    private String postID="";
    private String ID="";

    private String pass_word="";
    int index=0;
    private int index2=0;
    /**
     * Reset to 0 whenever the loading dialog is closed.
     */
    private int clickonly=0;
    /**
     * Set to 1 when a network load starts, when a response has a non-blank QCM1 tag, or when it
     * has a non-blank recurecu tag; saved and restored with the bundle.
     */
    private int clickonly1=0;
    /**
     * Set only by verouillage2, when a response has a non-blank recurecu tag; saved and restored
     * with the bundle.
     */
    private int clickonly2=0;
    private requete_web requete_epreuve;
    private requete_web requete_damende_heure;
    private requete_web requete_envoie_note;
    private String url="";
    private int Nexamen= -2;
    private int Nmatiere= -1;
    private int Note=0;
    private String nom="";
    private int icheckbox=0;
    /**
     * Random value from 0 to 99 drawn in init and passed to every question layout; it is saved in
     * the bundle so a recreate rebuilds the questions with the same value.
     */
    private int nb_al=0;
    /**
     * Final question count written by the builder thread and read on the UI thread. It is a field
     * because the thread's local counter changes inside the loop and cannot be captured by the
     * anonymous Runnable.
     */
    public int index3 = 0;
    private Thread backgroundThread;
    private Thread Thread1;
    private Thread Thread2;
    private Thread Thread3;
    private Thread Thread4;
    /**
     * Each flag marks the matching thread as started so onDestroy knows which threads to
     * interrupt; isRunning2 also blocks a second start of the builder in initView.
     */
    private boolean isRunning=false;
    private boolean isRunning1=false;
    private boolean isRunning2=false;
    private boolean isRunning3=false;
    private boolean isRunning4=false;
    /**
     * True until the first web response containing <QCM> has been built. This keeps
     * apres_requete_epreuve from building and saving twice, and a load from the local file also
     * clears it.
     */
    boolean webView_non_vide = true;
    private WebView web1;
    /**
     * File name from the "src_local" intent extra, used both to read a stored copy of the exam and
     * to save a freshly downloaded one.
     */
    private String src_local = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exactivity_bord);
        // Order matters here. init must create the views, dialogs and requete_epreuve, and InitUrl
        // must set url, type_requete and src_local, before restoration can rebuild or start a
        // load. The log shows the newly drawn nb_al, which restoration may still replace with the
        // saved value.
        initID();
        init();
        Log.d("nb_al", "" + nb_al);
        InitUrl();
        evenement();
        restoration(savedInstanceState,url);
        // Runs after restoration has started loading, so the window goes immersive and secure
        // while the loading dialog is already showing.
        supp_heur();
        veroullage_ecran_au_demarrage();
        bloquer_la_capture_d_ecran();

    }
    private void bloquer_la_capture_d_ecran() {
        // FLAG_SECURE makes the system block screenshots and screen recording of this window and
        // hide its content in the recent-apps view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    private void veroullage_ecran_au_demarrage() {
        // Locks the activity to the orientation it started in. The sensor variants still allow a
        // 180-degree turn but not a switch between portrait and landscape, and any orientation
        // other than landscape is treated as portrait.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Si en mode paysage, rester en paysage (selon le capteur)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    private void supp_heur() {
        // Hides both the navigation bar and the status bar. With IMMERSIVE_STICKY, a swipe shows
        // the bars only briefly, and they hide again without any code here.
        int flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                getWindow().getDecorView().setSystemUiVisibility(flag);
    }


    private void init() {
        myScrollView = findViewById(R.id.exA23SC1);
        LI1 = findViewById(R.id.exA23LI1);
        webView = findViewById(R.id.exA23webView);
        webView.getSettings().setJavaScriptEnabled(true);
        T2_note = findViewById(R.id.exA23T2_note);
        CH1 = findViewById(R.id.exA23CH1);
        CH1.setText("  📖 mode 1  ");
        CH1.setTextSize(22.0f);
        CH1.setPadding(8,8,8,8);
        // T3 is inflated without attaching it to LI1 and then added by hand, so initView can clear
        // LI1 and put the same T3 back as its first child.
        LayoutInflater inflater = LayoutInflater.from(this);
// Inflate the layout
        View view1 = inflater.inflate(R.layout.textview_layout, LI1, false);
        T3 = view1.findViewById(R.id.text1);
        LI1.addView(T3);
        adContainerView = findViewById(R.id.A23Ebanner);
        loadingDialog = new LoadingDialog(this);
        Random random = new Random();
        // nextInt(100) gives 0 to 99; a restored bundle may later overwrite this value.
        nb_al = random.nextInt(100);
        init2_requete_dialogue();


    }

    private void init2_requete_dialogue() {
        // The load-failure dialog has no button actions; it only informs the user.
        dialoEchec_chargement=new DialogeShowMessage2(this) {
            @Override
            protected void positif_fonction() {
            }

            @Override
            protected void negatif_fonction() {
            }
        };
        // Either button of this dialog closes the activity.
        dialo_epreuve=new DialogeShowMessage2(this) {
            @Override
            protected void positif_fonction() {
                BordActivity.this.finish();
            }

            @Override
            protected void negatif_fonction() {
                BordActivity.this.finish();
            }
        };


        // Both the WebView callback and the direct-request callback go through
        // apres_requete_epreuve, so the decrypt, tag mapping and one-time build apply to either
        // load path.
        requete_epreuve = new requete_web(BordActivity.this) {
            @Override
            protected void apres_requete_fonction_webView(String resultat_requete) {
                apres_requete_epreuve(resultat_requete);

            }

            @Override
            protected void apres_requete_fonction_auto(String resultat_requete) {
                apres_requete_epreuve(resultat_requete);

            }

            @Override
            protected void echec_de_chargement_de_la_page() {
                // The message is given as tag markup: the layout, box, title and body tags pick
                // the dialog style and its text.
                dialoEchec_chargement.showDialog_b1("   <box_message>\n" +
                        "        <layout>message</layout>\n" +
                        "        <box>box1</box>\n" +
                        "        <title_message>erreur</title_message>\n" +
                        "        <body_message>verifiez votre connexion internet et reéssayez</body_message>\n" +
                        "        </box_message>");
                // Closes the loading dialog so the error stays visible and the screen does not
                // stay blocked.
                fermeture_boite_diologue_uniquenement();
            }
            @Override
            protected void fermer_la_boite_de_dialoge() {

            }
        };


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the current ticks from LLI at save time rather than using the last stored copy, so
        // answers given since the last score survive a rotation or a recreate.
        EtatchechBox=LireCkeckBoxA();
        Log.d("savedIntenceStated",""+EtatchechBox);
        outState.putSerializable("EtatchechBox", EtatchechBox);
        // Saving the normalised response lets restoration rebuild the screen offline; without it,
        // every recreate would load the exam again.
        outState.putString("reponseRequete",reponseRequete);
        outState.putInt("clickonly1",clickonly1);
        outState.putInt("clickonly2",clickonly2);
        outState.putInt("Modepermut",Modepermut);
        outState.putInt("nb_al", nb_al);


    }
    private void restoration(Bundle savedInstanceState,String liensave) {
        try{
            // The screen is rebuilt from the bundle only when both the checkbox states and a
            // non-empty response are present. A missing key, a null or empty response, or any
            // exception, such as a failed cast, falls back to a fresh load.
            if (savedInstanceState != null) {

                if(savedInstanceState.containsKey("EtatchechBox")){


                    EtatchechBox=(ArrayList<ArrayList<Integer>>) savedInstanceState.getSerializable("EtatchechBox");
                    reponseRequete=savedInstanceState.getString("reponseRequete");
                    clickonly1=savedInstanceState.getInt("clickonly1",0);

                    clickonly2=savedInstanceState.getInt("clickonly2",0);
                    Modepermut=savedInstanceState.getInt("Modepermut",0);
                    nb_al = savedInstanceState.getInt("nb_al", 0);
                    // Restores the CH1 label to match the saved mode, because init always sets the
                    // "mode 1" label.
                    if(Modepermut==1){
                        CH1.setText("  🙈 mode 2  ");
                    }else{
                        CH1.setText("  📖 mode 1  ");
                    }

                    // Restore value of members from saved state
                    if(EtatchechBox!=null&&reponseRequete!=null&&!reponseRequete.equals("")){

                        // Calls initView directly, without the decrypt and tag mapping, because
                        // the saved text was already normalised; after a mode switch from mode 1,
                        // EtatchechBox is an empty list, so every question starts unticked.
                        initView(reponseRequete,EtatchechBox);
                    }else{
                        lecture_bord_local_et_web();
                    }
                }else{
                    lecture_bord_local_et_web();
                }

            }else{
                lecture_bord_local_et_web();
            }

        }catch (Exception e){

            e.printStackTrace();
            Log.d("a23 restoration","erreur lors de l'intialisation");
            lecture_bord_local_et_web();
        }


    }

    private void lecture_bord_local_et_web() {
        String reponseRequete_local =save_read_file.lireFichierTexte_plus_dossier_principal(this,src_local);
        // The stored copy is used only when its result_local tag holds exactly "okay"; any other
        // content counts as no usable local copy.
        String verifi=traitementDeDonnee2.extraction( reponseRequete_local,"<result_local>","</result_local>");
        if(verifi.equals("okay")){
            apres_lecture_epreuve_memoire(reponseRequete_local);
        }else{
            // The loading dialog stays up until a response containing <QCM> arrives or the load
            // fails; both paths close it through fermeture_boite_diologue_uniquenement.
            clickonly1=1;
            loadingDialog.show();
            if(type_requete.equals("webView")){
                requete_epreuve.requete_webview(webView,BordActivity.this,url);
            }else{
                requete_epreuve.requete_auto(url);
            }
        }



    }

    private void initID() {
        // Missing keys give empty strings; enregistrementID relies on an empty ID to know that
        // credentials still need storing.
        SharedPreferences sharedPreferences = getSharedPreferences(MES_PREFERENCES, MODE_PRIVATE);

        postID = sharedPreferences.getString("postID", "");
        ID = sharedPreferences.getString("ID", "");
        pass_word = sharedPreferences.getString("pass_word", "");

    }
    private void InitUrl() {

        Intent intent = getIntent();

        Bundle data = intent.getExtras();
        // Without extras, url, lienO, type_requete and src_local stay empty, and the later load
        // runs with those empty values.
        if (data != null) {
            url = data.getString("url","");
            lienO = data.getString("lienO","");
            type_requete = data.getString("type_requete","");
            src_local = data.getString("src_local","");

        }
        SharedPreferences sharedPreferences = getSharedPreferences(MES_PREFERENCES, MODE_PRIVATE);

        linkprincipal = sharedPreferences.getString("linkprincipal", "");
    }

    public void initView(String reponseRequete ,ArrayList<ArrayList<Integer>> checkbox){
        // Resets the grade gate first, so a grade asked for during the rebuild gets the wait
        // notice instead of a partial score.
        fin_mise_a_jour_mode0=0;
        // Clears every block view but puts T3 back as the first child, and empties LLI so scoring
        // and saving only see the questions from this build.
        LI1.removeAllViews();

        LI1.addView(T3);
        this.reponseRequete=reponseRequete;
        LLI.clear();
        Runnable r = new Runnable() {
            public void run() {
                try{
                    isRunning2=true;

                    Log.d("a23","initview2");
                    // Parsing runs on this background thread, and every view change is posted back
                    // with runOnUiThread. The posts run in the order they were queued, so blocks
                    // appear in the same order as in the text.
                    QCM =traitementDeDonnee3.QCMgeneral1e(reponseRequete);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                // Shows an estimate before any block is built, for example "25 QCM
                                // environ" for 30 parsed blocks; it is replaced by the exact count
                                // when the loop ends.
                                T3.setText(QCM.size()-5+" QCM environ");//comme il reste 5
                            }catch (Exception e){
                                Log.d("a23_a23","erreur lors de la mise a jour du nombre de QCM err1");
                            }

                        }
                    });

                    // Counts question blocks without a correction, in both modes. It numbers the
                    // questions (index + 1) and picks the saved checkbox list for each one.
                    int index = 0;

                    String correction_general=traitementDeDonnee3.extraction(reponseRequete,"<correction>","</correction>");
                    for(int i=0;i<QCM.size();i++){
                        ArrayList<ArrayList<String>> donnes=QCM.get(i);
                        String correction2_local=traitementDeDonnee3.QCMgeneral1es(reponseRequete,i,"<correction2>","</correction2>");
                        String layout_local=traitementDeDonnee3.QCMgeneral1es(reponseRequete,i,"<layout>","</layout>");
                        // Blocks with an empty layout tag or "LinLa1" are questions. Otherwise
                        // "text" adds a text view, "Text2" adds nothing, "web" adds a web view,
                        // "box" opens a message dialog, and any other tag is skipped.
                        if(!layout_local.equals("")&&!layout_local.equals("LinLa1")){

                            if(layout_local.equals("text")){
                                String reponse2=traitementDeDonnee3.QCMgeneral2es(reponseRequete,i);
                                // The text view is built on this thread and only attached on the
                                // UI thread, while the web block below is created inside the
                                // posted Runnable because WebView objects must be created on the
                                // main thread.
                                TextViewLayout text=new TextViewLayout(BordActivity.this,reponse2);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            LI1.addView(text);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                            Log.d("A23_initView2","echec de mise a jour 3");
                                        }
                                    }
                                });
                                LLI0.add(text);
                            }else{
                                if( layout_local.equals("Text2")){
                                    // rien à afficher pour ce type de bloc
                                }else{
                                    if( layout_local.equals("web")){
                                        try{
                                            String reponse2=traitementDeDonnee3.QCMgeneral2es(reponseRequete,i);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    WebviewLayout webviewLayout=new WebviewLayout(BordActivity.this,reponse2);
                                                    try{

                                                        LI1.addView(webviewLayout);
                                                        LLI0.add(webviewLayout);
                                                    }catch (Exception e){
                                                        e.printStackTrace();

                                                        Log.d("A23_initView2","echec de mise a jour 4");
                                                    }
                                                }
                                            });

                                        }catch (Exception e){

                                        }
                                    }else{
                                        if(layout_local.equals("box")){
                                            String reponse2=traitementDeDonnee3.QCMgeneral2es(reponseRequete,i);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try{
                                                        // A box block shows its message as a dialog during
                                                        // the build; with note set to false, closing it
                                                        // never starts a correction.
                                                        showDialogAdd(reponse2, false);
                                                    }catch (Exception e){
                                                        e.printStackTrace();

                                                        Log.d("A23_initView2","echec de mise a jour 5");
                                                    }

                                                }
                                            });

                                        }
                                    }
                                }

                            }
                        }else{

                            try{
                                // A question with its own correction2 tag, or any question when
                                // the text has a global correction tag, is shown read-only with
                                // CustomLinearLayout4. It is not added to LLI and does not advance
                                // index, so it is neither scored nor numbered.
                                if(!correction2_local.equals("")||!correction_general.equals("")) {

                                    customLayout2 = new CustomLinearLayout4(BordActivity.this, donnes,nb_al);
                                    BordActivity.this.donnes=donnes;
                                    CustomLinearLayout4 finalCustomLayout2 = customLayout2;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try{
                                                LI1.addView(finalCustomLayout2);
                                            }catch (Exception e){
                                                e.printStackTrace();
                                                Log.d("A23_initView2","echec de mise a jour 2");
                                            }
                                        }
                                    });

                                }else {
                                    if (Modepermut == 0) {
                                        CustomLinearLayout3c customLayout1ex;
                                        // Saved states are matched by position: the n-th mode-0
                                        // question gets checkbox.get(n - 1). When the saved list
                                        // is shorter, for example after a switch from mode 1, the
                                        // question is built unticked.
                                        if (index < checkbox.size()) {

                                            customLayout1ex = new CustomLinearLayout3c(BordActivity.this, donnes, checkbox.get(index),nb_al, index + 1);
                                        } else {
                                            customLayout1ex = new CustomLinearLayout3c(BordActivity.this, donnes,nb_al, index + 1);
                                        }
                                        // Added to LLI on this thread right away, so scoring and
                                        // saving see the question even before its view is attached
                                        // on the UI thread.
                                        LLI.add(customLayout1ex);

                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                try{
                                                    // ajouteWebView adds WebView content, so it runs on
                                                    // the UI thread just before the layout is attached.
                                                    customLayout1ex.ajouteWebView(BordActivity.this, donnes);
                                                    LI1.addView(customLayout1ex);
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                    Log.d("A23_initView2","echec de mise a jour 1");
                                                }

                                            }
                                        });
                                    } else {
                                        CustomLinearLayout3cB customLayout3 = new CustomLinearLayout3cB(BordActivity.this, donnes,nb_al, index + 1);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try{
                                                    customLayout3.ajouteWebView(BordActivity.this, donnes);
                                                    LI1.addView(customLayout3);
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                    Log.d("A23_initView2","echec de mise a jour 1ex");
                                                }

                                            }
                                        });
                                    }
                                    index+=1;

                                }
                            }catch (Exception e){
                                index+=1;
                                Log.d("a23_a23_initView","erreur general sur le layout");
                            }

                        }

                        // Redraws after every fifth block and after the last one; with 12 blocks,
                        // this happens after blocks 5, 10 and 12.
                        if(i%5 == 4||i == QCM.size()-1) {
                            // Cette tâche est exécutée sur le thread principal

                            try{
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LI1.invalidate();
                                    }
                                });
                            }catch (Exception e){

                            }
                        }
                    }

                    index3=index;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                T3.setText(index3 +" QCM");
                                // The gate opens inside the final posted Runnable, so it is set
                                // only after every block queued before it has been added.
                                fin_mise_a_jour_mode0=1;
                            }catch (Exception e){
                                Log.d("a23_a23","erreur lors de la mise a jour du nombre de QCM err2");
                            }

                        }
                    });


                }catch (Exception e){
                    e.printStackTrace();
                }


            }
        };

        Thread2 = new Thread(r);
        // The build starts only when neither isRunning1 nor isRunning2 is set, and isRunning2 is
        // set by the thread itself once it runs.
        if(!isRunning1&&!isRunning2) {
            Thread2.start();
        }
    }

    private void correction() {

        Toast.makeText(this, "patientez, nous sommes entrain d'ajouter des reponses sur l'epreuve", Toast.LENGTH_LONG).show();




            // Each question is corrected in its own posted Runnable, and the closing Runnable is
            // queued after all of them. Because the UI thread runs posts in order, the "correction
            // terminée" toast appears only after every initView3 call.
            Runnable r4 = new Runnable() {
                public void run() {
                    try{

                        isRunning4=true;
                        ind2 = 0;
                        for (int i=0;i<LLI.size();i++){

                            Log.d("a23_a23_1",""+i);
                            int finalI = i;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        // Uses the same 1-based number that initView gave the
                                        // question; only the mode-0 questions in LLI are
                                        // corrected.
                                        LLI.get(finalI).initView3(finalI + 1);
                                        LLI.get(finalI).invalidate();
                                        Log.d("a23_a23",""+ finalI);
                                    }catch (Exception e){
                                       Log.d("a23","erreur lors de la correction");

                                    }

                                }
                            });


                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Cette tâche est exécutée sur le thread principal

                                try{
                                    LI1.invalidate();
                                }catch (Exception e){
                                    ;
                                }

                                try{
                                    LI1.invalidate();
                                    Toast.makeText(BordActivity.this, "correction terminée", Toast.LENGTH_LONG).show();

                                }catch (Exception e){
                                    ;
                                }
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }



                }
            };
            Thread4=new Thread(r4);
            Thread4.start();






    }



    /**
     * Sums getNote over LLI. As a side effect it refreshes EtatchechBox. In mode 1 LLI is empty,
     * so the sum is 0, but showDialogAdd then replaces that text with the mode notice.
     */
    private int calculePoints() {
        int result=0;
        EtatchechBox=LireCkeckBoxA();
        for(int i=0;i<LLI.size();i++){
            result=result+LLI.get(i).getNote();
        }
        return result;
    }

    /**
     * Returns one entry per LLI question, in display order, which is the shape that initView
     * expects when it restores ticks.
     */
    private ArrayList<ArrayList<Integer>> LireCkeckBoxA() {
        ArrayList<ArrayList<Integer>> etatsCheckBox=new ArrayList<ArrayList<Integer>>();
        for(int i=0;i<LLI.size();i++){
            etatsCheckBox.add(LLI.get(i).getCheci());
        }
        return etatsCheckBox;
    }

    private void evenement() {
        // These calls run before restoration, so they only see the initial empty reponseRequete;
        // the load paths run them again once real exam text arrives.
        verouillage1(reponseRequete);
        verouillage2(reponseRequete);

        T2_note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                   // Shows the current score; in mode 0, after the build has finished, closing
                   // that dialog also starts the correction.
                   boxnote();

            }
        });
        CH1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirmation dialog; only its second button actually switches the mode.
                showDialogAdd2("voulez vous changer de mode?");
            }
        });


    }

    /**
     * Packs month, day, 12-hour hour and minute into one number, each padded to two digits. For
     * example, March 7 at 9:05 gives "03070905", which Integer.valueOf turns into 3070905. The
     * largest value, 12311159, fits easily in an int.
     */
    private int calan() {
        int result=0;
        Calendar calendrier=Calendar.getInstance();
        int mois=calendrier.get(Calendar.MONTH);
        mois=mois+1;
        int jour=calendrier.get(Calendar.DAY_OF_MONTH);
        int heur=calendrier.get(Calendar.HOUR);
        int min=calendrier.get(Calendar.MINUTE);

        String c2=""+mois;
        String c3=""+jour;
        String c5=""+heur;
        String c6=""+min;

        if(mois<10){
            c2="0"+mois;
        }
        if(jour<10){
            c3="0"+jour;
        }
        if(heur<10){
            c5="0"+heur;
        }
        if(min<10){
            c6="0"+min;
        }
        String end=c2+c3+c5+c6;
        result=Integer.valueOf(end);
        return result;
    }

    /**
     * Plain GET with a 15-second connect timeout and a 10-second read timeout. Lines are joined
     * with "\n", so a non-empty body always ends with a newline. The reader is closed in finally,
     * and IO errors reach the caller.
     */
    private String DownloadText(String URL) throws IOException {
        BufferedReader in = null;
        String data=null;
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(URL).openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setReadTimeout(10000 /* milliseconds */);
            urlConnection.setConnectTimeout(15000 /* milliseconds */);
            urlConnection.connect();

            in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            StringBuffer sb = new StringBuffer();
            String line = "";

            while ((line = in.readLine()) != null) {
                sb.append(line).append("\n");
            }


            data=sb.toString();
        }
        finally {
            if (in != null) {
                in.close();
            }
        }
        return data;
    }

    @Override
    public void onPause() {
        super.onPause();


    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        // interrupt() only sets the thread's interrupt flag; a running loop stops only if it
        // checks that flag or is blocked in an interruptible call.
        if(backgroundThread!=null && isRunning) {
            backgroundThread.interrupt();
        }

        try{
            if(Thread1!=null && isRunning1) {
                Thread1.interrupt();
                isRunning1=false;
            }
        }catch (Exception e){
        }
        try{
            if(Thread2!=null && isRunning2) {
                Thread2.interrupt();
                isRunning2=false;
            }
        }catch (Exception e){

        }
        try{
            if(Thread3!=null && isRunning3) {
                Thread3.interrupt();
                isRunning3=false;
            }
        }catch (Exception e){

        }
        try{
            if(Thread4!=null && isRunning4) {
                Thread4.interrupt();
                isRunning4=false;
            }
        }catch (Exception e){

        }

        super.onDestroy();




    }

    private void boxnote() {
        // The score is wrapped in a box tag because showDialogAdd extracts its text from one; note
        // set to true enables the grade notices and the correction on close.
        showDialogAdd("<box>le nombre de point que vous aviez eu est: "+calculePoints()+"</box>", true);
    }



    /**
     * Shares plain text to the app package set on the intent. If no activity can take it, it shows
     * a toast and tries the second app through PartageTelegram.
     */
    private void PartageWhatsApp(String t2){
        Intent myIntent = new Intent();
        myIntent.setAction(Intent.ACTION_SEND);
        myIntent.putExtra(Intent.EXTRA_TEXT, t2);
        myIntent.setType("text/plain");
        myIntent.setPackage("com.whatsapp");
        try{
            startActivityForResult(myIntent,REQUEST_CODE_SHARE);
        }catch (ActivityNotFoundException e){
            Toast.makeText(BordActivity.this,"erreur d'envoie" ,Toast.LENGTH_SHORT).show();
            PartageTelegram(t2);
        }


    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The share result for REQUEST_CODE_SHARE is passed up without any handling.
        super.onActivityResult(requestCode, resultCode, data);
    }
    private void PartageTelegram(String t2){
        Intent myIntent = new Intent();
        myIntent.setAction(Intent.ACTION_SEND);
        myIntent.putExtra(Intent.EXTRA_TEXT, t2);
        myIntent.setType("text/plain");
        // The last fallback for sharing; if this package is missing too, only the error toast
        // appears.
        myIntent.setPackage("org.telegram.messenger");
        try{
            startActivity(myIntent);
        }catch (ActivityNotFoundException e){
            Toast.makeText(BordActivity.this,"erreur d'envoie" ,Toast.LENGTH_SHORT).show();
        }


    }



    private void apres_requete_epreuve(String reponseRequete) {
        try{
            // Text with none of the four known tags is treated as encrypted and decrypted. If
            // decryption throws, or the response is null and indexOf throws, the text becomes
            // empty, nothing is built, and the loading dialog stays open.
            int verif_encrypt1=reponseRequete.indexOf("<QCM>");
            int verif_encrypt2=reponseRequete.indexOf("<galtatro>");
            int verif_encrypt3=reponseRequete.indexOf("<layout>");
            int verif_encrypt4=reponseRequete.indexOf("<exam>");
            if(verif_encrypt1 == -1 && verif_encrypt2 == -1 && verif_encrypt3 == -1 && verif_encrypt4 == -1){
                reponseRequete=kusa_layout.decryptAES(reponseRequete);

            }
        }catch (Exception e){
            reponseRequete = "";
        }

        // Turns a backslash closing tag into a normal one; for example, <\QCM> becomes </QCM>.
        reponseRequete = reponseRequete.replace("<\\", "</");
        // exam and galtatro tags are mapped to QCM, so the later parsing only has to look for
        // <QCM>.
        reponseRequete = reponseRequete.replace("<exam>","<QCM>");
        reponseRequete = reponseRequete.replace("</exam>","</QCM>");
        reponseRequete = reponseRequete.replace("<galtatro>","<QCM>");
        reponseRequete = reponseRequete.replace("</galtatro>","</QCM>");
        // Builds only the first response that holds <QCM>. The order below matters:
        // this.reponseRequete must be set before enregistrementID, which reads the id and
        // pass_word tags from that field.
        if(webView_non_vide&&reponseRequete.indexOf("<QCM>")!=-1){
            webView_non_vide = false;

            initView(reponseRequete, EtatchechBox);
            LI1.invalidate();

            Log.d("reponseRequette",""+reponseRequete);
            verouillage1(reponseRequete);
            verouillage2(reponseRequete);
            supp_donne.supp_supp_controle(this,getSharedPreferences(MES_PREFERENCES, MODE_PRIVATE),reponseRequete);

            this.reponseRequete = reponseRequete;
            enregistrementID();
            // Keeps a copy of the normalised text under src_local. Whether a later
            // lecture_bord_local_et_web uses it depends on the result_local check there.
            save_read_file.sauvegarderFichierTexte_plus_dossier_principal(this,src_local,reponseRequete);

        }
        // Closes the loading dialog for any response that holds <QCM>, even one ignored by the
        // guard above.
        if(reponseRequete.indexOf("<QCM>")!=-1){
            fermeture_boite_diologue_uniquenement();
        }


    }
    /**
     * Same decrypt and tag mapping as apres_requete_epreuve for the stored copy, but with no
     * one-time guard, no credential storing and no saving back to the file. Clearing
     * webView_non_vide stops a later web response from building a second time.
     */
    private void apres_lecture_epreuve_memoire(String reponseRequete) {
        try{
            int verif_encrypt1=reponseRequete.indexOf("<QCM>");
            int verif_encrypt2=reponseRequete.indexOf("<galtatro>");
            int verif_encrypt3=reponseRequete.indexOf("<layout>");
            int verif_encrypt4=reponseRequete.indexOf("<exam>");
            if(verif_encrypt1 == -1 && verif_encrypt2 == -1 && verif_encrypt3 == -1 && verif_encrypt4 == -1){
                reponseRequete=kusa_layout.decryptAES(reponseRequete);

            }
        }catch (Exception e){
            reponseRequete = "";
        }

        reponseRequete = reponseRequete.replace("<\\", "</");
        reponseRequete = reponseRequete.replace("<exam>","<QCM>");
        reponseRequete = reponseRequete.replace("</exam>","</QCM>");
        reponseRequete = reponseRequete.replace("<galtatro>","<QCM>");
        reponseRequete = reponseRequete.replace("</galtatro>","</QCM>");
        if(reponseRequete.indexOf("<QCM>")!=-1){
            webView_non_vide = false;

            initView(reponseRequete, EtatchechBox);
            LI1.invalidate();

            Log.d("reponseRequette",""+reponseRequete);
            verouillage1(reponseRequete);
            verouillage2(reponseRequete);
            supp_donne.supp_supp_controle(this,getSharedPreferences(MES_PREFERENCES, MODE_PRIVATE),reponseRequete);

            this.reponseRequete=reponseRequete;

        }
        if(reponseRequete.indexOf("<QCM>")!=-1){
            fermeture_boite_diologue_uniquenement();
        }
    }

    /**
     * Any exception from dismiss is ignored; clickonly is reset either way.
     */
    private void fermeture_boite_diologue_uniquenement() {
        try{
            loadingDialog.dismiss();
        }catch (Exception e){

        }
        clickonly=0;

    }
    private void verouillage1(String reponseRequete) {
        String QCM1=traitementDeDonnee3.extraction(reponseRequete,"<QCM1>","</QCM1>");
        // Spaces are removed before the test, so "<QCM1> </QCM1>" leaves clickonly1 unchanged; the
        // flag is only ever set here, never cleared.
        QCM1=QCM1.replace(" ","");
        if(!QCM1.equals("")){
            clickonly1=1;
        }

    }
    private void verouillage2(String reponseRequete) {
        String recurecu=traitementDeDonnee3.extraction(reponseRequete,"<recurecu>","</recurecu>");
        recurecu =recurecu.replace(" ","");
        // A non-blank recurecu tag sets both flags, so it implies everything that a QCM1 tag sets.
        if(!recurecu.equals("")){
            clickonly2=1;
            clickonly1=1;
        }
    }

    private void enregistrementID() {

        // Credentials are stored only when no ID is known yet. If the response has no usable id
        // tag, ID stays empty and the next response tries again. commit writes synchronously, so
        // the values are on disk before the method returns.
        if(ID.equals("")){
            ID=traitementDeDonnee3.extraction(reponseRequete,"<id>","</id>");
            String pass_word_recu=traitementDeDonnee3.extraction(reponseRequete,"<pass_word>","</pass_word>");
            SharedPreferences sharedPreferences = getSharedPreferences(MES_PREFERENCES, MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putString("ID", ID);
            editor.putString("pass_word", pass_word_recu);
            editor.commit();
        }

    }

    private void showDialogAdd(String message_xml, boolean note) {
        // Only the text inside the box tag is shown. Each of the three passes replaces pairs of
        // spaces: 8 spaces become 4, then 2, then 1, while 9 spaces end as 2.
        String message = traitementDeDonnee3.extraction(message_xml,"<box>","</box>");
        message = message.replace("  "," ");
        message = message.replace("  "," ");
        message = message.replace("  "," ");
        // For a grade, in mode 1, and in mode 0 before the build finishes, the message is replaced
        // by a fixed notice. A content box keeps its own message.
        if(note && Modepermut == 1){
            message = "Les moyennes pour ce mode ne sont pas disponible passez mode examen pour avoir une note";
        }else if(note){
            if(fin_mise_a_jour_mode0 == 0){
                message = "attendez la fin du telechargment avant de demander une note.";
            }
        }
        View view = getLayoutInflater().inflate(R.layout.dialog2, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(BordActivity.this);
        builder.setView(view);
        TextView dialogT2 = view.findViewById(R.id.dialogT2);
        Button dialogB2 = view.findViewById(R.id.dialogB2);
        ImageView dialogIM1 = view.findViewById(R.id.dialogIM1);
        dialogT2.setText(message);

        final AlertDialog dialog = builder.create();

        dialogB2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Closing the grade dialog starts the correction only in mode 0 after the build has
                // finished. Closing a content box does not.
                if(note && Modepermut ==0 && fin_mise_a_jour_mode0 != 0){
                    correction();
                }
            }
        });

        // Removes the default window background so that only the inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }
    private void showDialogAdd2(String message) {

        // Uses the two-button layout: dialogB1 only closes the dialog, and dialogB2 switches the
        // mode.
        View view = getLayoutInflater().inflate(R.layout.dialog1, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(BordActivity.this);
        builder.setView(view);
        TextView dialogT2 = view.findViewById(R.id.dialogT2);
        Button dialogB1 = view.findViewById(R.id.dialogB1);
        Button dialogB2 = view.findViewById(R.id.dialogB2);
        ImageView dialogIM1 = view.findViewById(R.id.dialogIM1);
        dialogT2.setText(message);

        final AlertDialog dialog = builder.create();

        dialogB1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {dialog.dismiss();

            }
        });
        dialogB2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips between 0 and 1. recreate then saves state with the new mode, and
                // restoration rebuilds from the saved response with the other layout type instead
                // of loading again.
                if(Modepermut == 1){
                    Modepermut = 0;
                }   else Modepermut = 1;
                dialog.dismiss();
                recreate();
            }
        });
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }



}
