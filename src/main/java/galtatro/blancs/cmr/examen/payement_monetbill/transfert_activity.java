/*
 * Sends an amount from the stored account to another account ID in two server round trips. The
 * Send button first posts the recipient ID and the password to a name-lookup script, and the reply
 * is shown in dialo_nom, whose positive button calls transfert() to post the transfer itself. Each
 * POST goes through a requete_web object with the WebView, and its callbacks pass the reply text
 * to apres_requete_nom or apres_requete_transfert. The clickonly flag is set before each request
 * and cleared by every reply or close callback, so a second tap cannot start another request while
 * one is pending. onCreate must bind views and read preferences before building the dialogs and
 * the click listener, which use them.
 */
package galtatro.blancs.cmr.examen.payement_monetbill;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import galtatro.blancs.cmr.LoadingDialog;
import galtatro.blancs.cmr.R;
import galtatro.blancs.cmr.examen.boite_de_dilogue.DialogeShowMessage2;
import galtatro.blancs.cmr.examen.layout.layout2.PasswordInputView;
import galtatro.blancs.cmr.examen.methodemathexo.traitementDeDonnee2;
import galtatro.blancs.cmr.examen.pageweb.urlurl;
import galtatro.blancs.cmr.examen.video_aide.controle.supp_donne;
import galtatro.blancs.cmr.requete.requete_web;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class transfert_activity extends  AppCompatActivity {
    /**
     * Name of the SharedPreferences file read by InitUrl and initID and handed to supp_donne after
     * a transfer; transfert_solde_parainnage uses the same name, so both screens read the same
     * stored account.
     */
    public static final String MES_PREFERENCES = "MesPrefer" ;
    private static  String urlID="";

    private LoadingDialog loadingDialog;

    private WebView webView;

    private String lien1,lien2;


    /**
     * dialoEchec_transfert shows validation errors and transfer load failures, and its negative
     * button closes the screen; dialoEchec_chargement_nom restarts the screen from its positive
     * button; dialo_nom's positive button starts the second step; dialo_transfert's negative
     * button closes the screen.
     */
    private DialogeShowMessage2 dialoEchec_transfert,dialoEchec_chargement_nom, dialo_transfert,dialo_nom;

    private requete_web requete_transfert,requete_lire_profil;

    /**
     * ID is the sender's account ID from preferences, and it is appended to the form bodies
     * without encoding.
     */
    private String postID="",ID="",pass_word="", reponseRequette="",url="";

    private  int Etat=0;

    private EditText E_id, E_somme;
    private PasswordInputView E_pass_word;
    private Button B1;

    /**
     * Refilled from the input fields on every Nom_destinataire or transfert call, so each step
     * validates what is on screen at that moment.
     */
    private String  id1="" ,pass_word1="", id2="";
    private int somme=0;

    private ArrayList<ArrayList<String>> QCM = new ArrayList<ArrayList<String>>();
    private ArrayList<LinearLayout> Lin = new ArrayList<LinearLayout>();

    /**
     * 0 means no request is in flight, 1 means one is pending; only the reply and close callbacks
     * set it back to 0.
     */
    private int clickonly=0;
    /**
     * Server links from preferences, each falling back to urlurl.urlServeur when its key is empty
     * or absent.
     */
    private String url1="",url2="";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_transfert);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // init must run before evenement, because the click listener is attached to B1, which init
        // looks up. initID may call finish(), but onCreate keeps going, so the remaining setup
        // still runs.
        InitUrl();
        init();
        initID();
        init2_requete_dialogue();
        evenement();
        supp_heur();
        veroullage_ecran_au_demarrage();
    }

    /**
     * Locks the screen to the orientation it starts in, while the sensor may still flip it to the
     * opposite side of that orientation; for example, a screen started in portrait stays portrait
     * when the device is turned.
     */
    private void veroullage_ecran_au_demarrage(){
        int orientation = getResources().getConfiguration().orientation;

        // Any value other than landscape, including an undefined orientation, takes the portrait
        // branch.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }


    }




    @Override
    protected void onStart() {
        super.onStart();


    }

    /**
     * Hides the status and navigation bars; with IMMERSIVE_STICKY, a swipe shows them only
     * briefly.
     */
    private void supp_heur(){
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

    }

    private void init(){
        loadingDialog= new LoadingDialog(this);
        webView=findViewById(R.id.transwebView);
        B1 = findViewById(R.id.transB_envoyer);
        E_id=findViewById(R.id.transID);
        E_somme=findViewById(R.id.transSomme);


        E_pass_word = findViewById(R.id.trans_pass_word);

    }

    private void InitUrl(){
        // recuperation des liens du serveur
        SharedPreferences sharedpreferences = getSharedPreferences(MES_PREFERENCES, Context.MODE_PRIVATE);

        lien1=sharedpreferences.getString("lien1", "");
        lien2=sharedpreferences.getString("lien2", "");

        url1 = lien1;
        url2 = lien2;

        // An empty string is both the getString default and a stored blank value, so either case
        // falls back to the built-in server address.
        if(lien1.equals("")){
            url1 = urlurl.urlServeur;
        }
        if(lien2.equals("")){
            url2 = urlurl.urlServeur;
        }

    }
    private void initID(){
        SharedPreferences sharedpreferences = getSharedPreferences(MES_PREFERENCES, Context.MODE_PRIVATE);
        postID=sharedpreferences.getString("postID", "");
        ID=sharedpreferences.getString("ID", "");

        // finish() does not return from this method, so pass_word is still read when ID is empty.
        if(ID.equals("")){finish();}
        pass_word=sharedpreferences.getString("pass_word", "");

    }


    private void init2_requete_dialogue(){

        // On a failed lookup, the positive button recreates the screen so the user can start over.
        dialoEchec_chargement_nom= new DialogeShowMessage2(this) {
            @Override
            protected void positif_fonction() {

                restartActivityNoAnimation();
            }
            @Override
            protected void negatif_fonction() {

            }
        };

        // Serves both the local input checks and network failures of the transfer request; only
        // the negative button acts, closing the screen.
        dialoEchec_transfert= new DialogeShowMessage2(this) {

            @Override
            protected void positif_fonction() {

            }
            @Override
            protected void negatif_fonction() {
                finish();
            }
        };

        // Shows the lookup reply; confirming it is the only path in this class that calls
        // transfert().
        dialo_nom= new DialogeShowMessage2(this) {
            @Override
            protected void positif_fonction() {
                transfert();
            }
            @Override
            protected void negatif_fonction() {

            }
        };

        dialo_transfert= new DialogeShowMessage2(this) {

            @Override
            protected void positif_fonction() {


            }
            @Override
            protected void negatif_fonction() {
                finish();
            }
        };

        // Both reply callbacks go to the same handler, so the reply is processed the same way
        // whichever path delivers it.
        requete_transfert=new requete_web(this) {
            @Override
            protected void apres_requete_fonction_webView(String reponse2) {
                apres_requete_transfert(reponse2);
            }

            @Override
            protected void apres_requete_fonction_auto(String reponse2) {
                apres_requete_transfert(reponse2);
            }

            @Override
            protected void echec_de_chargement_de_la_page() {
                // The error is written in the same box_message markup the server returns, so the
                // dialog parses it like a server reply.
                dialoEchec_transfert.showDialog_b2(
                        "   <box_message>\n" +
                                "        <layout>message</layout>\n" +
                                "        <box>box1</box>\n" +
                                "        <title_message>erreur</title_message>\n" +
                                "        <body_message>verifiez votre connexion internet et reéssayez</body_message>\n" +
                                "        </box_message>"
                );
            }


            // Releases the loader and the click gate without showing anything.
            @Override
            protected void fermer_la_boite_de_dialoge() {
                fermeture_boite_diologue_uniquenement();
            }
        };

        requete_lire_profil=new requete_web(this) {
            @Override
            protected void apres_requete_fonction_webView(String reponse2) {
                apres_requete_nom(reponse2);
            }

            @Override
            protected void apres_requete_fonction_auto(String reponse2) {
                apres_requete_nom(reponse2);
            }

            @Override
            protected void echec_de_chargement_de_la_page() {
                dialoEchec_chargement_nom.showDialog_b2(
                        "   <box_message>\n" +
                                "        <layout>message</layout>\n" +
                                "        <box>box1</box>\n" +
                                "        <title_message>erreur</title_message>\n" +
                                "        <body_message>verifiez votre connexion internet et reéssayez</body_message>\n" +
                                "        </box_message>"
                );
            }


            @Override
            protected void fermer_la_boite_de_dialoge() {
                fermeture_boite_diologue_uniquenement();
            }
        };


    }

    private void evenement(){
        B1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button starts only the recipient lookup; money moves only after the user
                // confirms in dialo_nom.
                Nom_destinataire();
            }
        });

    }


    /**
     * Validates the inputs, then posts the lookup. Unlike transfert, it leaves the fields filled,
     * so transfert can read them again after the user confirms.
     */
    public void Nom_destinataire(){

        id1= ID;
        id2= E_id.getText().toString();
        pass_word1 = E_pass_word.getText_to_string();

        try {
            // Empty, non-numeric or out-of-range text (for example "" or "3000000000") throws, so
            // somme becomes 0, which fails the minimum check below, and the field is reset to
            // "50".
            somme = Integer.valueOf(E_somme.getText().toString());
        }catch(Exception e){
            somme=0;
            E_somme.setText("50");
        }

        // The amount check comes first: with amount 20 and an empty recipient, only the
        // minimum-amount message is shown.
        if(id1.equals("") || pass_word1.equals("") || id2.equals("") || somme< 50){
            if(somme< 50){
                dialoEchec_transfert.showDialog_b1(
                        "   <box_message>\n" +
                                "        <layout>message</layout>\n" +
                                "        <box>box1</box>\n" +
                                "        <title_message>erreur</title_message>\n" +
                                "        <body_message>le plus petit montant pour effectuer un transfert est 50 XAF !!!</body_message>\n" +
                                "        </box_message>"
                );

            }else {
                if (id1.equals("")) {
                    dialoEchec_transfert.showDialog_b1(
                            "   <box_message>\n" +
                                    "        <layout>message</layout>\n" +
                                    "        <box>box1</box>\n" +
                                    "        <title_message>erreur</title_message>\n" +
                                    "        <body_message>vous avez par d'identifiant !!!</body_message>\n" +
                                    "        </box_message>"
                    );
                } else if (pass_word1.equals("")) {
                    dialoEchec_transfert.showDialog_b1(
                            "   <box_message>\n" +
                                    "        <layout>message</layout>\n" +
                                    "        <box>box1</box>\n" +
                                    "        <title_message>erreur</title_message>\n" +
                                    "        <body_message>entrez votre mot de passe !!!</body_message>\n" +
                                    "        </box_message>"
                    );
                } else if (id2.equals("")) {
                    dialoEchec_transfert.showDialog_b1(
                            "   <box_message>\n" +
                                    "        <layout>message</layout>\n" +
                                    "        <box>box1</box>\n" +
                                    "        <title_message>erreur</title_message>\n" +
                                    "        <body_message>entrez l'identifiant du destinataire !!!</body_message>\n" +
                                    "        </box_message>"
                    );
                }
            }

        }else{

            // Ignores taps while a request is pending; the gate is reopened in apres_requete_nom
            // or fermeture_boite_diologue_uniquenement.
            if(clickonly==0) {
                clickonly=1;

                loadingDialog.show();

                url = urlurl.urlServeur+"/mathexoProjet2/gestion/comptes/requete_demande_nom.php";
                // The recipient and password are percent-encoded so characters such as & or =
                // cannot split the form fields; for example, the password "a&b" is sent as
                // "a%26b".
                String donnees = "id=" + ID +
                        "&id_nom=" + Uri.encode(id2) +
                        "&pass_word=" + Uri.encode(pass_word1)
                ;


                // The form body is sent as UTF-8 bytes, so accented characters reach the server as
                // encoded UTF-8 sequences.
                requete_lire_profil.requete_webview_post(webView, this, url, donnees.getBytes(StandardCharsets.UTF_8));

            }

        }


    }






    /**
     * Runs from dialo_nom's positive button. It reads the fields again and then clears the
     * recipient and password before validating, so a failed check or a second transfer needs both
     * typed again; the amount field is kept.
     */
    public void transfert(){

        id1= ID;
        id2= E_id.getText().toString();
        E_id.getText().clear();
        pass_word1 = E_pass_word.getText_to_string();
        E_pass_word.clearText();

        try {
            somme = Integer.valueOf(E_somme.getText().toString());
        }catch(Exception e){
            somme=0;
            E_somme.setText("50");
        }

        if(id1.equals("") || pass_word1.equals("") || id2.equals("") || somme< 50){

            if(somme< 50){
                dialoEchec_transfert.showDialog_b1(
                        "   <box_message>\n" +
                                "        <layout>message</layout>\n" +
                                "        <box>box1</box>\n" +
                                "        <title_message>erreur</title_message>\n" +
                                "        <body_message>le plus petit montant pour effectuer un transfert est 50 XAF !!!</body_message>\n" +
                                "        </box_message>"
                );

            }else {
                if (id1.equals("")) {
                    dialoEchec_transfert.showDialog_b1(
                            "   <box_message>\n" +
                                    "        <layout>message</layout>\n" +
                                    "        <box>box1</box>\n" +
                                    "        <title_message>erreur</title_message>\n" +
                                    "        <body_message>vous avez par d'identifiant !!!</body_message>\n" +
                                    "        </box_message>"
                    );
                } else if (pass_word1.equals("")) {
                    dialoEchec_transfert.showDialog_b1(
                            "   <box_message>\n" +
                                    "        <layout>message</layout>\n" +
                                    "        <box>box1</box>\n" +
                                    "        <title_message>erreur</title_message>\n" +
                                    "        <body_message>entrez votre mot de passe !!!</body_message>\n" +
                                    "        </box_message>"
                    );
                } else if (id2.equals("")) {
                    dialoEchec_transfert.showDialog_b1(
                            "   <box_message>\n" +
                                    "        <layout>message</layout>\n" +
                                    "        <box>box1</box>\n" +
                                    "        <title_message>erreur</title_message>\n" +
                                    "        <body_message>entrez l'identifiant du destinataire !!!</body_message>\n" +
                                    "        </box_message>"
                    );
                }
            }

        }else{
            if(clickonly==0) {
                clickonly=1;
                loadingDialog.show();

                url = urlurl.urlServeur+"/mathexoProjet2/gestion/comptes/requete_transfert.php";
                // somme is an int, so it needs no encoding; the recipient and password are encoded
                // as in the lookup request.
                String donnees = "id_user_emetteur=" + ID +
                        "&id_user_destinataire=" + Uri.encode(id2) +
                        "&pass_word="+Uri.encode(pass_word1)+
                        "&somme="+somme;



                requete_transfert.requete_webview_post(webView, this, url, donnees.getBytes(StandardCharsets.UTF_8));

            }
        }

    }


    /**
     * Extracts the box_message block, and its box value picks the dialog variant: "box2" uses
     * showDialog_b2, "box3" shows nothing here, and "box1" or any other non-empty block uses
     * showDialog_b1. An empty block shows nothing. In every case, the loader is then dismissed and
     * the gate is reopened.
     */
    private void apres_requete_nom(String reponse ){


        String dialog_box = traitementDeDonnee2.extraction(reponse,"<box_message>", "</box_message>");
        String box = traitementDeDonnee2.extraction(dialog_box,"<box>", "</box>");

        if(box.equals ("box1")){
            dialo_nom.showDialog_b1(dialog_box);

        }else if(box.equals ("box2")){
            dialo_nom.showDialog_b2(dialog_box);

        }else if(box.equals ("box3")){
            // true: ne fait rien ici car sera géré dans la boite de dialogue personnalisee.

        }else if(!dialog_box.equals("")) {
            dialo_nom.showDialog_b1(dialog_box);
        }


        // Any exception from dismiss is swallowed, so clickonly is still reset on the next line.
        try {
            loadingDialog.dismiss();
        }catch (Exception e){

        }
        clickonly =0;



    }

    /**
     * Shows the transfer reply with showDialog_b2 whatever its box value, reopens the gate, then
     * passes the whole reply and the preferences to supp_donne.supp_supp_controle.
     */
    private void apres_requete_transfert(String reponse ){


        String dialog_box = traitementDeDonnee2.extraction(reponse,"<box_message>", "</box_message>");



        dialo_transfert.showDialog_b2(dialog_box);



        try {
            loadingDialog.dismiss();
        }catch (Exception e){
        }
        clickonly =0;
        supp_donne.supp_supp_controle(this,getSharedPreferences(MES_PREFERENCES, Context.MODE_PRIVATE),reponse);



    }


    /**
     * Called when requete_web closes its dialog; it undoes what the send step set up (the loader
     * and the clickonly flag).
     */
    private void fermeture_boite_diologue_uniquenement(){
        try {
            loadingDialog.dismiss();
        }catch (Exception e){
        }
        clickonly = 0;
    }


    /**
     * Builds a dialog that has no OK button, only the ❌ button, which just dismisses it.
     */
    public static void showDialog_box1(Context context,String dialog_message) {
        showDialog_box(context, dialog_message, null, null);
    }

    /**
     * OK calls transfert() on this instance, which is why this helper, unlike the other two, is
     * not static.
     */
    public  void showDialog_box2(Context context,String dialog_message) {
        showDialog_box(context, dialog_message, this::transfert, null);
    }

    /** The box_message dialog: OK runs positif when there is one, ❌ runs negatif when there is one. */
    public static void showDialog_box(Context context, String dialog_message, Runnable positif, Runnable negatif) {
        String title = traitementDeDonnee2.extraction(dialog_message,"<title_message>", "</title_message>");
        String  body_message= traitementDeDonnee2.extraction(dialog_message,"<body_message>", "</body_message>");

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);

        // Conteneur principal
        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout layout = new LinearLayout(context);
        // Holds a single TextView with the body, inside a ScrollView so a long message can scroll.
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(16, 16, 16, 16);

        TextView messge_corps = new TextView(context);
        text_html.setText_Style(messge_corps,body_message);
        layout.addView(messge_corps);


        scrollView.addView(layout);
        builder.setView(scrollView);

        // The OK button exists only when a positive action is given.
        if (positif != null) {
            builder.setPositiveButton("OK", (dialogInterface, which) -> positif.run());
        }
        // The ❌ button is always added; with a null listener, a click only dismisses the dialog.
        builder.setNegativeButton("❌", negatif == null ? null : (dialogInterface, which) -> negatif.run());
        builder.setIcon(R.drawable.layer7);
        AlertDialog dialog = builder.create();
        // Neither a touch outside nor the back key closes it, so the user must press a button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);


        // getWindow() can return null, so the background and animation are set only when a window
        // exists.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.rectangle2);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }

        dialog.show();


    }

    /**
     * Relaunches the same Intent, so its extras come back; NO_ANIMATION and the zero transitions
     * make the restart look instant.
     */
    public void restartActivityNoAnimation() {
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();


        // On API 34 and above, overrideActivityTransition sets both the close and open transitions
        // to none; older releases use overridePendingTransition around startActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Android 14+
            overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, 0, 0);
            startActivity(intent);
            overrideActivityTransition(OVERRIDE_TRANSITION_OPEN, 0, 0);
        } else {
            // Android 13 et versions antérieures
            overridePendingTransition(0, 0);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }

    }







}
