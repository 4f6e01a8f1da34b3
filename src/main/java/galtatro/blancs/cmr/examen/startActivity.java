/*
 * Shows a document fetched from the URL passed in the launching Intent, building a view for each
 * tagged block of the response. onCreate runs init, InitUrl, initID, init2_requete_dialogue and
 * restoration in that order, because restoration needs the Intent extras, the loading dialog and
 * the requete_web object those steps create. Responses reach apres_requete through the requete_web
 * callbacks. It decrypts text that has none of the known tags, renames the <exam> and <galtatro>
 * tags to <QCM>, builds the views once through initView, and caches the text in the file named by
 * src_local. When loading fails, apres_lecture_memoire rebuilds the screen from that file. The
 * last response is also kept in the saved instance state, so a recreated activity rebuilds without
 * a new request.
 */
package galtatro.blancs.cmr.examen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import galtatro.blancs.cmr.LoadingDialog;
import galtatro.blancs.cmr.R;
import galtatro.blancs.cmr.examen.boite_de_dilogue.DialogeShowMessage2;
import galtatro.blancs.cmr.examen.layout.CustomLinearLayout3;
import galtatro.blancs.cmr.examen.layout.TextViewLayout;
import galtatro.blancs.cmr.examen.layout.TextViewLayout3;
import galtatro.blancs.cmr.examen.layout.WebviewLayout;
import galtatro.blancs.cmr.examen.layout.kusa_layout;
import galtatro.blancs.cmr.examen.layout.layout2.CustomLinearLayout_affiche_bords;
import galtatro.blancs.cmr.examen.layout.layout2.CustomLinearLayout_affiche_galtatro;
import galtatro.blancs.cmr.examen.methodemathexo.traitementDeDonnee2;
import galtatro.blancs.cmr.examen.video_aide.controle.supp_donne;
import galtatro.blancs.cmr.operation_fichier.save_read_file;
import galtatro.blancs.cmr.requete.requete_web;

import java.util.ArrayList;

public class startActivity extends AppCompatActivity {

    public static final String MES_PREFERENCES = "MesPrefer";

    //dialogue
    private DialogeShowMessage2 dialoEchec_programme_examen;
    private DialogeShowMessage2 dialoMot_programme_examen;

    //url
    private String url1;
    private String url2;
    private String url3;
    private SharedPreferences prefs;
    private String linkprincipal = "";
    /**
     * Becomes 1 when the activity is recreated from saved state and 0 when it sends a fresh
     * request. initView passes it to each galtatro card.
     */
    private int save_state = 0;

    //progamme examen
    private requete_web requete_programme_examen;
    private String reponseRequete = "";
    private String reponseRequete2 = "";
    private ArrayList<ArrayList<String>> QCM = new ArrayList< ArrayList<String>>();
    ArrayList<CustomLinearLayout3> LLI = new ArrayList<CustomLinearLayout3>();
    private ArrayList<ArrayList<Integer>> chec = new ArrayList< ArrayList<Integer>>();
    private ArrayList<ArrayList<Integer>> EtatchechBox = new ArrayList< ArrayList<Integer>>();



    //start
    private LinearLayout LI1;
    private LinearLayout LI2;
    private WebView webView;

    //requette
    private String postID = "";
    private String ID = "";
    private String pass_word = "";
    int index=0;

    private int clickonly = 0;
    private int clickonly1 = 0;
    private int clickonly2 = 0;
    private String url = "";
    /**
     * Nexamen and Nmatiere keep these starting values unless a response has a non-empty <QCM1>
     * tag.
     */
    private int Nexamen = -2;
    private int Nmatiere = -1;
    private int Note = 0;

    private EditText E1;
    private String nom = "";
    private String lien1 = "";
    private String lien2 = "";
    private String lien3 = "";

    //dialogue
    private LoadingDialog loadingDialog;

    private int icheckbox = 0;

    private String lien="";

    private WebView web1;

    private Intent I;
    private Intent intent0, intent, intent1;
    private Intent intention_galtatro;
    /**
     * Set to 1 at the end of onCreate, so the first onResume after creation skips the restart.
     * onResume resets it to 0, so any later onResume may restart the activity.
     */
    private int consdition_reStactActivity=0;
    private String type_requete ="";
    private String type_document ="";

    /**
     * Stays true until the first response containing <QCM> is rendered. This keeps initView from
     * adding the same views twice if a callback fires again.
     */
    boolean webView_non_vide= true;

    //memoire
    private String src_local ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.exactivity_start);

        
        // Must come before restoration, which shows the loadingDialog created in init.
        init();

        InitUrl();

        //requette
        initID();
        // Creates the requete_web object and its callbacks. restoration, called next, uses this
        // object to start the request, so the two calls cannot be swapped.
        init2_requete_dialogue();
        restoration(savedInstanceState);

        evenement();



        // Immersive mode and the orientation lock are applied after the content has been set up.
        supp_heur();

        veroullage_ecran_au_demarrage();
        // Marks the activity as freshly created for the onResume check that follows.
        consdition_reStactActivity=1;

    }

    @Override
    protected void onStart() {
        super.onStart();

    }


    @Override
    public void onResume() {
        super.onResume();
        // For example, after onCreate the flag is 1, so the first onResume only clears it.
        // Returning later from another activity finds 0 and, for a galtatro document, rebuilds the
        // whole screen.
        if(consdition_reStactActivity==0){
            if(type_document.equals("galtatro")){
                restartActivityNoAnimation();
            }
        }
        consdition_reStactActivity=0;
    }

    /**
     * Finishes the activity and relaunches the same Intent with every transition set to none. API
     * 34 and later use overrideActivityTransition, while older versions call
     * overridePendingTransition around startActivity.
     */
    public void restartActivityNoAnimation() {
        // Get the current Intent that started this activity
        Intent intent = getIntent();

        // Add FLAG_ACTIVITY_NO_ANIMATION to disable the activity transition animation
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // Destroy the current activity
        finish();

        // Start the activity again (same as current) without transition animations
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, 0, 0);
            startActivity(intent);

            overrideActivityTransition(Activity.OVERRIDE_TRANSITION_OPEN, 0, 0);
        } else {
            overridePendingTransition(0, 0);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Locks the screen to the orientation the device has at start, while still letting the sensor
     * flip between the two landscape or the two portrait directions. Any value other than
     * landscape, including undefined, locks to portrait.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private void veroullage_ecran_au_demarrage() {
        // Check the current orientation of the device
        int currentOrientation = getResources().getConfiguration().orientation;


        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }


    /**
     * Hides the status and navigation bars. With IMMERSIVE_STICKY, a swipe shows the bars briefly
     * and they hide again without these flags being cleared.
     */
    private void supp_heur() {
        View decorView = getWindow().getDecorView();

        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        decorView.setSystemUiVisibility(uiOptions);
    }

    private void init() {
        prefs = getSharedPreferences(MES_PREFERENCES, MODE_PRIVATE);
        //layout
        LI1 = findViewById(R.id.exA22LI1);
        webView = findViewById(R.id.exA22webView);

        //activity
        intent0 = new Intent(this, startActivity.class);
        // intent1 opens BordActivity. intent0, created just above, targets this same activity, so
        // A0 buttons and bords cards open another instance of it.
        intent1 = new Intent(this, BordActivity.class);
        intention_galtatro= new Intent(this,Galtatro_Activity.class);

        this.loadingDialog = new LoadingDialog(this);
    }

    private void InitUrl() {
        // Extras are optional. Without them, url, type_requete, type_document and src_local all
        // stay empty.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            url = extras.getString("url", "");
            // An empty value or "webView" loads the page through the WebView. Any other value uses
            // requete_auto.
            type_requete =extras.getString("type_requete", "");
            type_document =extras.getString("type_document", "");
            //memoire
            src_local =extras.getString("src_local", "");
        }

        SharedPreferences settings1 = getSharedPreferences(MES_PREFERENCES, MODE_PRIVATE);
        linkprincipal = settings1.getString("linkprincipal", "");


    }

    private void init2_requete_dialogue() {

        // Both button handlers of the failure dialog are empty.
        dialoEchec_programme_examen = new DialogeShowMessage2(this) {
            @Override
            protected void positif_fonction() {

            }

            @Override
            protected void negatif_fonction() {

            }
        };


        // Either button of this dialog finishes the activity.
        dialoMot_programme_examen = new DialogeShowMessage2(this) {
            @Override
            protected void positif_fonction() {
                startActivity.this.finish();

            }

            @Override
            protected void negatif_fonction() {
                startActivity.this.finish();
            }
        };

        requete_programme_examen = new requete_web(this) {
            @Override
            protected void fermer_la_boite_de_dialoge() {

            }
            // Both callbacks go to apres_requete, so a response is handled the same way whether it
            // came through the WebView or through requete_auto.
            @Override
            protected void apres_requete_fonction_webView(String reponse) {
                startActivity.this.apres_requete(reponse);
            }

            @Override
            protected void apres_requete_fonction_auto(String reponse) {
                startActivity.this.apres_requete(reponse);
            }

            // On a failed load, the cached copy in src_local is used only if its <result_local>
            // tag reads okay. Otherwise an error message box is shown.
            @Override
            protected void echec_de_chargement_de_la_page() {
                // The loading dialog is closed before either the cache or the error message is
                // shown.
                startActivity.this.fermeture_boite_diologue_uniquenement();
                String reponse =save_read_file.lireFichierTexte_plus_dossier_principal(startActivity.this, src_local);
                String resultat_local =traitementDeDonnee2.extraction(reponse, "<result_local>", "</result_local>");

                if(resultat_local.equals("okay")){
                    startActivity.this.apres_lecture_memoire(reponse);

                }else{
                    String xml =
                            "   <box_message>\n" +
                            "        <layout>message</layout>\n" +
                            "        <box>box1</box>\n" +
                            "        <title_message>erreur</title_message>\n" +
                            "        <body_message>verifiez votre connexion internet et re\u00e9ssayez</body_message>\n" +
                            "        </box_message>";
                    // showDialog_b1 receives the message as XML with layout, box, title and body
                    // tags.
                    dialoEchec_programme_examen.showDialog_b1(xml);
                }
            }
        };

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the raw response text is saved. restoration rebuilds every view from it.
        outState.putString("reponseRequete", reponseRequete);

        Log.d("startActivity-----",Times.times_save1+"\n"+Times.times_save2);
    }

    private void restoration(@Nullable Bundle savedInstanceState) {
        // A bundle that has the key but an empty value, for example after a failed decryption left
        // reponseRequete empty, falls through to a fresh request with save_state reset to 0.
        if (savedInstanceState != null && savedInstanceState.containsKey("reponseRequete")) {
            reponseRequete = savedInstanceState.getString("reponseRequete", "");
            Log.d("restoration_reponserquete", reponseRequete);
            save_state = 1;
            if (!reponseRequete.equals("")) {
                // Create and display views using the saved data and layout
                initView(reponseRequete);
            } else {
                save_state = 0;
                clickonly1 = 1;
                loadingDialog.show();
                if(type_requete.equals("")||type_requete.equals("webView")) {
                    requete_programme_examen.requete_webview(webView, startActivity.this, url);
                }else{
                    requete_programme_examen.requete_auto(url);
                }
            }
        } else {
            // No saved data: load the content
            clickonly1 = 1;
            // On a fresh start, the loading dialog stays visible until a response containing <QCM>
            // dismisses it.
            loadingDialog.show();

            if(type_requete.equals("")||type_requete.equals("webView")) {
                requete_programme_examen.requete_webview(webView, startActivity.this, url);
            }else{
                requete_programme_examen.requete_auto(url);
            }
        }
    }

    private void initID() {
        SharedPreferences settings1 = getSharedPreferences(MES_PREFERENCES, MODE_PRIVATE);
        postID = settings1.getString("postID", "");
        ID = settings1.getString("ID", "");
        pass_word = settings1.getString("pass_word", "");
    }


    public void initView(final String reponse) {
        // QCMgeneral1e splits the response into blocks. For block i, the <layout> tag chooses the
        // view type, and QCMgeneral2es supplies that block's content.
        QCM = traitementDeDonnee2.QCMgeneral1e(reponse);
        // j counts only text_galtatro blocks. With layouts text, text_galtatro, LinLa1,
        // text_galtatro, the two cards get 0 and 1.
        int j=0;
        for (int i = 0; i < QCM.size(); i++) {
            ArrayList<String> QCM1 = QCM.get(i);

            String layout = traitementDeDonnee2.QCMgeneral1es(reponse, i, "<layout>", "</layout>");
            // An empty or LinLa1 layout builds a CustomLinearLayout3 from the block's string list.
            // Text2 and any layout not listed below add nothing.
            if (!layout.equals("") && !layout.equals("LinLa1")) {
                if (layout.equals("text")) {
                    String textViewXml = traitementDeDonnee2.QCMgeneral2es(reponse, i);
                    TextViewLayout SecondTextView1 = new TextViewLayout(startActivity.this, textViewXml);
                    LI1.addView(SecondTextView1);
                } else {
                    if (layout.equals("Text2")) {

                    } else {
                        if (layout.equals("web")) {
                            // If building a web block throws, that block is skipped and the
                            // remaining blocks still render.
                            try {
                                String contenu_web = traitementDeDonnee2.QCMgeneral2es(reponse, i);
                                WebviewLayout web = new WebviewLayout(startActivity.this, contenu_web);
                                LI1.addView(web);
                            }catch (Exception e){

                            }


                        } else {
                            if (layout.equals("box")) {
                                String XML = traitementDeDonnee2.QCMgeneral2es(reponse, i);
                                // A box block opens a dialog instead of adding a view to LI1.
                                showDialogAdd(XML);

                            } else {
                                if (layout.equals("boutonText")) {
                                    String textViewXml = traitementDeDonnee2.QCMgeneral2es(reponse, i);
                                    // Spaces are removed before the comparison, so " A 0 " also
                                    // selects this activity, and every other value opens
                                    // BordActivity. The same two Intent instances are handed to
                                    // every button.
                                    String bord1 =traitementDeDonnee2.extraction(textViewXml, "<activity>", "</activity>").replace(" ", "");

                                    if (bord1.equals("A0")) {
                                        intent = intent0;
                                    } else {
                                        intent = intent1;
                                    }
                                    TextViewLayout3 thirdTextView = new TextViewLayout3(startActivity.this, prefs, intent, textViewXml);
                                    LI1.addView(thirdTextView);
                                } else {
                                    if (layout.equals("text_bords")) {
                                        String textViewXml = traitementDeDonnee2.QCMgeneral2es(reponse, i);
                                        CustomLinearLayout_affiche_bords carte_bord = new CustomLinearLayout_affiche_bords(startActivity.this,startActivity.this, prefs, webView, intent0, textViewXml);
                                        LI1.addView(carte_bord);
                                    } else {
                                        if (layout.equals("text_galtatro")) {
                                            String textViewXml = traitementDeDonnee2.QCMgeneral2es(reponse, i);
                                            CustomLinearLayout_affiche_galtatro carte_galtatro = new CustomLinearLayout_affiche_galtatro(startActivity.this,startActivity.this, prefs, webView, intention_galtatro, textViewXml, j, save_state);
                                            LI1.addView(carte_galtatro);
                                            j=j+1;
                                        }


                                    }

                                }

                            }

                        }
                    }

                }
            } else {
                try {
                    CustomLinearLayout3 LI5 = new CustomLinearLayout3(startActivity.this, QCM1, 0);
                    LI1.addView(LI5);
                    // LLI keeps the question blocks in the order they were displayed.
                    LLI.add(LI5);
                }catch (Exception e){

                }
            }
        }


    }

    public void apres_requete(String reponse) {
        // Extraction of various tags from the response to check if the content is already in its plain text format
        int QCMIndex = -1;
        int Tag1 = -1;
        int Tag2 = -1;
        int Tag3 = -1;


        // If decryption throws, reponse becomes an empty string. No views are built, the loading
        // dialog stays open, and reponseRequete is stored empty.
        try {
            // Search for specific tags in the response
            QCMIndex = reponse.indexOf("<QCM>");
            Tag1 = reponse.indexOf("<galtatro>");
            Tag2 = reponse.indexOf("<layout>");
            Tag3 = reponse.indexOf("<exam>");
            // If none of the tags are found, it means the response might be encrypted
            if (QCMIndex == -1 && Tag1 == -1 && Tag2 == -1 && Tag3 == -1) {
                // Attempt to decrypt the response, assuming it's encrypted
               reponse = kusa_layout.decryptAES(reponse);

                // Convert specific tags back to their normal format for easier processing
                reponse = reponse.replace("<\\", "</");
            }
        } catch (Exception e) {
            // If an exception occurs during processing, set reponse as an empty string
            reponse = "";
        }

        // Convert <exam> </exam> and <galtatro> </galtatro> tags to <QCM> </QCM> for uniformity
        reponse = reponse.replace("<exam>", "<QCM>");
        reponse = reponse.replace("</exam>", "</QCM>");
        reponse = reponse.replace("<galtatro>", "<QCM>");
        reponse = reponse.replace("</galtatro>", "</QCM>");
        // Log the decrypted response for debugging purposes (should be the plain text after decryption)
        Log.d("A22", "" + reponse);

        // Spaces are stripped before the emptiness test, so a <QCM1> tag holding only spaces
        // leaves Nexamen and Nmatiere unchanged.
        String QCM1 = traitementDeDonnee2.extraction(reponse, "<QCM1>", "</QCM1>").replace(" ", "");
        if (!QCM1.equals("")) {
            try {
                Nexamen = Integer.parseInt(traitementDeDonnee2.extraction(reponse,"<Nexamen>", "</Nexamen>"));
                Nmatiere = Integer.parseInt(traitementDeDonnee2.extraction(reponse,"<Nmatiere>", "</Nmatiere>"));
            } catch (Exception e) {
                // A missing or non-numeric <Nexamen> or <Nmatiere> sets both fields to these fixed
                // values, even when only the second one fails to parse.
                Nexamen = 10000000;
                Nmatiere = 1000000000;
            }
        }
        // Only the first response containing <QCM> is rendered and written to src_local. Later
        // calls still update reponseRequete and still call supp_donne.
        if (webView_non_vide&&reponse.indexOf("<QCM>") != -1) {
            webView_non_vide=false;
            initView(reponse);
            LI1.invalidate();
        //sauvegarde
            save_read_file.sauvegarderFichierTexte_plus_dossier_principal(startActivity.this,src_local,reponse);


        }

        //supprimer les donnees temporaires
        supp_donne.supp_supp_controle(this,getSharedPreferences(MES_PREFERENCES, MODE_PRIVATE), reponse);

        // Stored even when the response is empty or was not rendered, and then saved by
        // onSaveInstanceState.
        reponseRequete = reponse;
        Log.d("reponseRequette", "" + reponse);

        // When the response has no <QCM>, the loading dialog is left open.
        if (reponse.indexOf("<QCM>") != -1) {
            try {
                loadingDialog.dismiss();

            }catch (Exception e){

            }
        }

    }

    /**
     * Does the same decoding and rendering as apres_requete, for text read from the local cache.
     * It does not rewrite the file or call supp_donne.
     */
    public void apres_lecture_memoire(String reponse) {
        // Extraction of various tags from the response to check if the content is already in its plain text format
        int QCMIndex = -1;
        int Tag1 = -1;
        int Tag2 = -1;
        int Tag3 = -1;


        try {
            // Search for specific tags in the response
            QCMIndex = reponse.indexOf("<QCM>");
            Tag1 = reponse.indexOf("<galtatro>");
            Tag2 = reponse.indexOf("<layout>");
            Tag3 = reponse.indexOf("<exam>");
            // If none of the tags are found, it means the response might be encrypted
            if (QCMIndex == -1 && Tag1 == -1 && Tag2 == -1 && Tag3 == -1) {
                // Attempt to decrypt the response, assuming it's encrypted
                reponse = kusa_layout.decryptAES(reponse);

                // Convert specific tags back to their normal format for easier processing
                reponse = reponse.replace("<\\", "</");
            }
        } catch (Exception e) {
            // If an exception occurs during processing, set reponse as an empty string
            reponse = "";
        }

        // Convert <exam> </exam> and <galtatro> </galtatro> tags to <QCM> </QCM> for uniformity
        reponse = reponse.replace("<exam>", "<QCM>");
        reponse = reponse.replace("</exam>", "</QCM>");
        reponse = reponse.replace("<galtatro>", "<QCM>");
        reponse = reponse.replace("</galtatro>", "</QCM>");
        // Log the decrypted response for debugging purposes (should be the plain text after decryption)
        Log.d("A22", "" + reponse);

        String QCM1 = traitementDeDonnee2.extraction(reponse, "<QCM1>", "</QCM1>").replace(" ", "");
        if (!QCM1.equals("")) {
            try {
                Nexamen = Integer.parseInt(traitementDeDonnee2.extraction(reponse, "<Nexamen>", "</Nexamen>"));
                Nmatiere = Integer.parseInt(traitementDeDonnee2.extraction(reponse, "<Nmatiere>", "</Nmatiere>"));
            } catch (Exception e) {
                Nexamen = 10000000;
                Nmatiere = 1000000000;
            }
        }
        if (webView_non_vide && reponse.indexOf("<QCM>") != -1) {
            webView_non_vide = false;
            initView(reponse);
            LI1.invalidate();
        }




        reponseRequete = reponse;

        Log.d("reponseRequette", "" + reponse);

        if (reponse.indexOf("<QCM>") != -1) {
            try {
                loadingDialog.dismiss();

            } catch (Exception e) {

            }
        }

    }

    /**
     * Closes the loading dialog, ignoring any exception, and clears clickonly.
     */
    private void fermeture_boite_diologue_uniquenement() {
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {

        }
        clickonly = 0;
    }
    
    private void showDialogAdd(String message_xml) {
        // Each replace call halves every run of spaces, rounding up. Three passes turn 8 spaces
        // into 1 and 9 spaces into 2.
        String message = traitementDeDonnee2.extraction(message_xml, "<box>", "</box>").replace("  "," ").replace("  "," ").replace("  "," ");

        // Gonfler le layout personnalisé
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent, because the AlertDialog provides the window.
        View dialogView = inflater.inflate(R.layout.dialog2, null);

        // Créer un AlertDialog Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Définir le layout personnalisé dans le Builder
        builder.setView(dialogView);

        // Obtenez des références aux vues du layout personnalisé
        TextView titleTextView = dialogView.findViewById(R.id.dialogT2);
        Button positiveButton = dialogView.findViewById(R.id.dialogB2);
        ImageView ImageTV = dialogView.findViewById(R.id.dialogIM1);


        titleTextView.setText(message);


        final AlertDialog dialog = builder.create();

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fermer la boîte de dialogue lorsque le bouton est cliqué
                dialog.dismiss();
            }
        });

        // A transparent window background lets the custom layout's own background show instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Afficher la boîte de dialogue
        dialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shares plain text with WhatsApp only. If no matching app is found, a toast is shown and
     * Telegram is tried next.
     */
    private void PartageWhatsApp(String message) {
        Intent whatsappIntent = new Intent();
        whatsappIntent.setAction(Intent.ACTION_SEND);
        whatsappIntent.putExtra(Intent.EXTRA_TEXT, message);
        whatsappIntent.setType("text/plain");
        whatsappIntent.setPackage("com.whatsapp");
        try {
            // The result arrives in onActivityResult, which only calls super.
            startActivityForResult(whatsappIntent, REQUEST_CODE_SHARE);

        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "erreur d'envoie", Toast.LENGTH_SHORT).show();
            PartageTelegram(message);
        }
    }

    private static final int REQUEST_CODE_SHARE = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shares the same plain text but restricted to Telegram. If that fails, only a toast is shown.
     */
    private void PartageTelegram(String message) {

        // Créer un Intent pour partager via Telegram
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setType("text/plain");
        intent.setPackage("org.telegram.messenger");
        try {
            // Lancer l'Intent pour partager via Telegram
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "erreur d'envoie", Toast.LENGTH_SHORT).show();

        }
    }




    /**
     * Has an empty body, though onCreate still calls it after restoration.
     */
    private void evenement() {
        
    }

}
