/*
 * Posts the stored account ID, the typed password and an amount to the server script
 * requete_tranfert_solde_parainage.php in one step, with no recipient field and no confirmation
 * dialog. The button calls transfert(), which validates the inputs with Toast messages, sets the
 * clickonly gate and sends the POST through requete_tranfert with the WebView. The reply callbacks
 * go to apres_requete, which shows the server's box_message, reopens the gate and passes the reply
 * to supp_donne. Setup order in onCreate matches transfert_activity: preferences and views first,
 * then dialogs and the listener.
 */
package galtatro.blancs.cmr.examen.payement_monetbill;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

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

public class transfert_solde_parainnage extends AppCompatActivity {
    /**
     * The same preferences file name as transfert_activity, so both screens share the stored ID.
     */
    public static final String MES_PREFERENCES = "MesPrefer" ;
    private static  String urlID="";

    private LoadingDialog loadingDialog;

    private WebView webView;

    private String lien1,lien2;
    private EditText E_somme;
    private PasswordInputView E_pass_word;
    private Button B_envoyer;



    /**
     * dialoEchec_chargement reports network failures and closes the screen from its negative
     * button; dialo_transfert shows the server reply.
     */
    private  DialogeShowMessage2 dialoEchec_chargement, dialo_transfert;

    private requete_web requete_tranfert;

    private String postID="",ID="",pass_word="", reponseRequette="",url="";

    private  int Etat=0;



    private String  id1="" ,pass_word1="", id2="";
    private int somme=0;

    private ArrayList<ArrayList<String>> QCM = new ArrayList<ArrayList<String>>();
    private ArrayList<LinearLayout> Lin = new ArrayList<LinearLayout>();

    /**
     * The gate works as in transfert_activity: 1 while a request is pending, reset by
     * apres_requete or fermeture_boite_diologue_uniquenement.
     */
    private int clickonly=0;
    private String url1="",url2="";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_transfert_solde_parainnage);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // init must run before evenement, because the click listener is attached to B_envoyer,
        // which init looks up.
        InitUrl();
        init();
        initID();
        init2_requete_dialogue();
        evenement();
        supp_heur();
        veroullage_ecran_au_demarrage();
    }

    /**
     * Keeps the starting orientation while allowing sensor flips within it; a non-landscape start
     * locks to portrait.
     */
    private void veroullage_ecran_au_demarrage(){
        int orientation = getResources().getConfiguration().orientation;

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

    private void supp_heur(){
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

    }

    private void InitUrl(){
        // recuperation des liens du serveur
        SharedPreferences sharedpreferences = getSharedPreferences(MES_PREFERENCES, Context.MODE_PRIVATE);


        lien1=sharedpreferences.getString("lien1", "");
        lien2=sharedpreferences.getString("lien2", "");

        url1 = lien1;
        url2 = lien2;

        // A missing key and a stored blank value both fall back to urlurl.urlServeur.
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

        // finish() does not stop this method or onCreate, so setup continues when no ID is stored.
        if(ID.equals("")){finish();}
        pass_word=sharedpreferences.getString("pass_word", "");

    }

    private void init(){
        loadingDialog= new LoadingDialog(this);
        B_envoyer= findViewById(R.id.trans2B_envoyer);
        webView=findViewById(R.id.trans2webView);
        E_somme=findViewById(R.id.trans2Somme);

        E_pass_word = findViewById(R.id.trans2_pass_word);

    }


    private void init2_requete_dialogue(){

        dialoEchec_chargement= new DialogeShowMessage2(this) {
            @Override
            protected void negatif_fonction() {

                finish();
            }
            @Override
            protected void positif_fonction() {


            }
        };

        // Both buttons close the screen, so seeing the reply ends this screen whatever the
        // outcome.
        dialo_transfert= new DialogeShowMessage2(this) {

            @Override
            protected void positif_fonction() {

               finish();
            }
            @Override
            protected void negatif_fonction() {
                finish();
            }
        };

        // Both callback paths go to apres_requete, so the reply is handled the same way either
        // way.
        requete_tranfert=new requete_web(this) {
            @Override
            protected void apres_requete_fonction_webView(String reponse2) {
                apres_requete(reponse2);
            }

            @Override
            protected void apres_requete_fonction_auto(String reponse2) {
                apres_requete(reponse2);
            }

            @Override
            protected void echec_de_chargement_de_la_page() {
                dialoEchec_chargement.showDialog_b2(
                        "   <box_message>\n" +
                                "        <layout>message</layout>\n" +
                                "        <box>box1</box>\n" +
                                "        <title_message>erreur</title_message>\n" +
                                "        <body_message>verifiez votre connexion internet et reéssayez</body_message>\n" +
                                "        </box_message>"
                );
            }


            // Releases the loader and the gate without showing a message.
            @Override
            protected void fermer_la_boite_de_dialoge() {
                fermeture_boite_diologue_uniquenement();
            }
        };


    }

    private void evenement(){
        B_envoyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transfert();
            }
        });
    }









    /**
     * Reads the password and clears it before validation, so it must be retyped after any failed
     * check; the amount field is left as typed.
     */
    public void transfert(){
        id1= ID;
        pass_word1 = E_pass_word.getText_to_string();
        E_pass_word.clearText();
        try {
            // Text that is not an int, for example "" or "12a", leaves somme at 0, which fails the
            // minimum check, and the field is reset to "50".
            somme = Integer.valueOf(E_somme.getText().toString());
        }catch(Exception e){
            somme=0;
            E_somme.setText("50");
        }

        // The amount is checked first: amount 30 with an empty password shows only the
        // minimum-amount Toast.
        if( id1.equals("") || pass_word1.equals("") || somme< 50){


            if(somme< 50){
                Toast.makeText(this, "le plus petit montant pour effectuer un transfert est 50 XAF !!!", Toast.LENGTH_LONG).show();

            }else {
                // Both empty-input cases show the same Toast.
                if (id1.equals("")) {
                    Toast.makeText(this, "remplissez tous les champs  de saisir", Toast.LENGTH_LONG).show();
                } else if (pass_word1.equals("")) {
                    Toast.makeText(this, "remplissez tous les champs  de saisir", Toast.LENGTH_LONG).show();
                }
            }

        }else{
            // Taps made while a request is pending do nothing.
            if(clickonly==0) {
                clickonly=1;
                loadingDialog.show();

                url = urlurl.urlServeur+"/mathexoProjet2/gestion/comptes/requete_tranfert_solde_parainage.php";
                // Only the password is percent-encoded; the stored ID is appended as is, and somme
                // is an int.
                String donnees = "id=" + ID +
                        "&pass_word=" + Uri.encode(pass_word1) +
                        "&somme="+somme;


                requete_tranfert.requete_webview_post(webView, this, url, donnees.getBytes(StandardCharsets.UTF_8));

            }
        }

    }


    /**
     * Picks the dialog variant from the box value: "box2" uses showDialog_b2, "box3" shows
     * nothing, and "box1" or any other non-empty block uses showDialog_b1. It then dismisses the
     * loader, reopens the gate, and passes the whole reply with the preferences to supp_donne.
     */
    private void apres_requete(String reponse ){


        String dialog_box = traitementDeDonnee2.extraction(reponse,"<box_message>", "</box_message>");
        String box = traitementDeDonnee2.extraction(dialog_box,"<box>", "</box>");

        if(box.equals ("box1")){
            dialo_transfert.showDialog_b1(dialog_box);

        }else if(box.equals ("box2")){
            dialo_transfert.showDialog_b2(dialog_box);

        }else if(box.equals ("box3")){
            // true: ne fait rien ici car sera géré dans la boite de dialogue personnalisee.

        }else if(!dialog_box.equals("")) {
            dialo_transfert.showDialog_b1(dialog_box);
        }



        // Any exception from dismiss is swallowed, so the gate is still reset.
        try {
            loadingDialog.dismiss();
        }catch (Exception e){
        }
        clickonly =0;
        supp_donne.supp_supp_controle(this,getSharedPreferences(MES_PREFERENCES, Context.MODE_PRIVATE),reponse);



    }

    private void fermeture_boite_diologue_uniquenement(){
        try {
            loadingDialog.dismiss();
        }catch (Exception e){
        }
        clickonly = 0;
    }





}
