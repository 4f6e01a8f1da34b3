/*
 * Sign-in screen that posts an identifier and password to the account server through a WebView and
 * stores the returned profile in the "MesPrefer" preferences. onCreate sets things up in order:
 * init (subscription code, views, server address), then the dialogs and request helper, then the
 * click listeners, then the orientation lock. The listeners and server replies depend on objects
 * the earlier steps create. Replies come back through the requete_web callbacks into
 * apres_requete, which shows any server message, saves the profile on an "okay" result and clears
 * the clickonly guard. A separate contact lookup fills urlurl.urlServeur when no usable server
 * address is stored, and the account-creation screen is started for a result so this screen can
 * close once an ID exists.
 */
package galtatro.blancs.cmr.examen.payement_monetbill;

import android.app.ComponentCaller;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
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
import galtatro.blancs.cmr.examen.methodemathexo.traitementDeDonnee3;
import galtatro.blancs.cmr.examen.pageweb.urlurl;
import galtatro.blancs.cmr.examen.video_aide.Aide_activity;
import galtatro.blancs.cmr.examen.video_aide.controle.AdIdHelper;
import galtatro.blancs.cmr.requete.requete_web;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;

public class connexion extends AppCompatActivity {

    private EditText E_id;
    private PasswordInputView E_pass_word;
    private TextView T_creer_compte,T_aide;
    private Button B_connecter;

    private WebView webView;

    private String postID="",reponseRequete="";

    private String ID;

    /**
     * Re-entry guard for the sign-in button. It is 1 while a request is in flight and goes back to
     * 0 in apres_requete, in the empty-field branch and in fermeture_boite_diologue_uniquenement,
     * so a double tap sends one request.
     */
    private int clickonly=0;

    private String code_abonnement="";
    /**
     * requete_connexion carries the sign-in POST and requete_url_numero the contact lookup.
     * requete_url_numero is built only by init2_requete_numero, which must run before
     * lancer_requete_url.
     */
    private requete_web requete_connexion,requete_url_numero;
    /**
     * dialoEchec_chargement only informs, since its buttons do nothing; both buttons of
     * dialo_connexion close this activity.
     */
    private DialogeShowMessage2 dialoEchec_chargement,dialo_connexion;
    private LoadingDialog loadingDialog;

    /**
     * creer_compte declares the same file name, so both screens read and write the same preference
     * keys.
     */
    public static final String MES_PREFERENCES="MesPrefer";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_connexion);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        init();
        init2_requete_dialogue();
        evenement();
        veroullage_ecran_au_demarrage();
    }
    /**
     * Locks the screen to the orientation it started in. The sensor variants still let the device
     * flip 180 degrees, but not switch between portrait and landscape.
     */
    private void veroullage_ecran_au_demarrage(){
        int orientation=getResources().getConfiguration().orientation;
        if (orientation==Configuration.ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Besides binding views, this starts the subscription-code lookup and may start the contact
     * lookup through actualise_urlServeur, all before the sign-in button is wired.
     */
    private void init(){
        generecode_abonnement();

        loadingDialog=new LoadingDialog(this);

        E_id=findViewById(R.id.connexion_id);
        E_pass_word=findViewById(R.id.connexion_mot_de_pass);
        B_connecter=findViewById(R.id.connexion_envoyer);
        T_creer_compte=findViewById(R.id.connexion_creer_compte);
        T_aide=findViewById(R.id.connexion_aide);

        webView=findViewById(R.id.connexion_webView);
        actualise_urlServeur();
    }
    /**
     * A stored address longer than 5 characters counts as usable and is copied into the shared
     * urlurl.urlServeur. Anything shorter, including the empty default, triggers the contact
     * lookup, which stores and applies the address when its reply arrives.
     */
    private void actualise_urlServeur(){
        SharedPreferences sharedPreferences=getSharedPreferences(MES_PREFERENCES,MODE_PRIVATE);
        String urlServeur=sharedPreferences.getString("urlServeur","");
        if (urlServeur.length()>5){
            urlurl.urlServeur=urlServeur;
        }else {
            init2_requete_numero();
            lancer_requete_url();
        }
    }
    private void evenement(){
        B_connecter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gestion_connexion();
            }
        });
        T_creer_compte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(connexion.this, creer_compte.class);
                // Request code 101 is the value onActivityResult checks to decide whether a new
                // account now exists.
                startActivityForResult(intent,101);
            }
        });
        T_aide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(connexion.this, Aide_activity.class);
                startActivity(intent);
            }
        });
    }

    private void init2_requete_dialogue(){

        dialoEchec_chargement=new DialogeShowMessage2(this) {
            @Override
            protected void positif_fonction() {

            }

            @Override
            protected void negatif_fonction() {

            }
        };

        dialo_connexion=new DialogeShowMessage2(this) {
            @Override
            protected void positif_fonction() {
                connexion.this.finish();
            }

            @Override
            protected void negatif_fonction() {
              connexion.this.finish();
            }
        };

        requete_connexion = new requete_web(this) {
            @Override
            protected void apres_requete_fonction_webView(String reponse) {
                apres_requete(reponse);
            }

            @Override
            protected void apres_requete_fonction_auto(String reponse) {
                apres_requete(reponse);
            }

            @Override
            protected void echec_de_chargement_de_la_page() {
                String box="   <box_message>\n" +
                        "        <layout>message</layout>\n" +
                        "        <box>box1</box>\n" +
                        "        <title_message>erreur</title_message>\n" +
                        "        <body_message>verifiez votre connexion internet et reéssayez</body_message>\n" +
                        "        </box_message>";
                dialoEchec_chargement.showDialog_b1(box);
            }

            @Override
            protected void fermer_la_boite_de_dialoge() {
                fermeture_boite_diologue_uniquenement();
            }
        };
    }
    /**
     * Runs only when no sign-in is pending. Empty fields show an error and release the guard at
     * once; otherwise the loading dialog stays up until apres_requete or
     * fermeture_boite_diologue_uniquenement dismisses it.
     */
    private void gestion_connexion(){
        if (clickonly==0){
            clickonly=1;
            String id=E_id.getText().toString();
            String pass_word=E_pass_word.getText_to_string();

            if (id.isEmpty()||pass_word.isEmpty()){
                String box="   <box_message>\n" +
                        "        <layout>message</layout>\n" +
                        "        <box>box1</box>\n" +
                        "        <title_message>erreur</title_message>\n" +
                        "        <body_message>Veillez remplir tous les champs et ressayez !!!</body_message>\n" +
                        "        </box_message>";
                dialoEchec_chargement.showDialog_b1(box);
                clickonly=0;
            }else {

                loadingDialog.show();

                String url1=urlurl.urlServeur+"/mathexoProjet2/gestion/comptes/requete_connexion.php";
                // Both values are percent-encoded so characters such as '&', '=' or spaces cannot
                // break the form body; for example, an id "a b&c" is sent as "a%20b%26c".
                String donnees="id="+Uri.encode(id)+"&pass_word="+Uri.encode(pass_word);
                // The body is sent as UTF-8 bytes, matching the UTF-8 that Uri.encode uses for
                // non-ASCII characters.
                requete_connexion.requete_webview_post(webView,this,url1,donnees.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * Copies seven tagged fields from the server's profile block into preferences under fixed
     * keys; the "ID" key written here is the one initID reads back.
     */
    private void save_information(String profil_info){
        String ID_=traitementDeDonnee2.extraction(profil_info,"<id>","</id>");
        String ID_parain=traitementDeDonnee2.extraction(profil_info,"<id_parain>","</id_parain>");
        String postID=traitementDeDonnee2.extraction(profil_info,"<postID>","</postID>");
        String pass_word=traitementDeDonnee2.extraction(profil_info,"<pass_word>","</pass_word>");
        String tel=traitementDeDonnee2.extraction(profil_info,"<tel>","</tel>");
        String email=traitementDeDonnee2.extraction(profil_info,"<email>","</email>");
        String nom=traitementDeDonnee2.extraction(profil_info,"<nom>","</nom>");

        SharedPreferences sharedPreferences=getSharedPreferences(MES_PREFERENCES,MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString("ID",ID_);
        editor.putString("Id_parain",ID_parain);
        editor.putString("postID",postID);
        editor.putString("pass_word",pass_word);
        editor.putString("tel",tel);
        editor.putString("email",email);
        editor.putString("nom",nom);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later read in this process sees the new values.
        editor.apply();
    }

    /**
     * ACTIVE uses the returned adId, and each of the other four statuses falls back to a locally
     * generated code. Either way, save_fonction keeps only the first code ever stored.
     */
    private void generecode_abonnement(){
        AdIdHelper.getAdvertisingId(this, result -> {
            switch (result.status) {
                case ACTIVE:
                    // ID exploitable
                    code_abonnement=result.adId;
                    save_fonction(code_abonnement);
                    Log.d("ADID", "ID exploitable : " + result.adId);
                    break;

                case LIMITED_BY_USER:
                    // Protection confidentialité activée
                    code_abonnement=generation_code_abonnemenet_en_cas_d_erreur();
                    save_fonction(code_abonnement);
                    break;

                case ZERO_ID:
                    // ID bloqué / remplacé
                    code_abonnement=generation_code_abonnemenet_en_cas_d_erreur();
                    save_fonction(code_abonnement);

                    break;

                case PLAY_SERVICES_MISSING:
                    // Services Google absents
                    code_abonnement=generation_code_abonnemenet_en_cas_d_erreur();
                    save_fonction(code_abonnement);


                    break;

                case ERROR:
                    // Erreur API
                    code_abonnement=generation_code_abonnemenet_en_cas_d_erreur();
                    save_fonction(code_abonnement);
                    break;
            }

        });
        Log.d("AdvertisingIdResult1",""+code_abonnement);
    }
    /**
     * Write-once: the code is stored only when the key is absent or empty, so later launches keep
     * the first code even if a new one differs.
     */
    private void save_fonction(String code){
        SharedPreferences sharedPreferences=getSharedPreferences(MES_PREFERENCES,MODE_PRIVATE);
        String valeur_enregistree=sharedPreferences.getString("code_abonnement","");
        if (valeur_enregistree.equals("")){
            SharedPreferences.Editor editor=sharedPreferences.edit();
            editor.putString("code_abonnement",code);
            editor.apply();
        }
    }

    /**
     * Builds "galtatroBlancs", then a yyyyMMdd_HHmmss timestamp in the US locale, then random
     * numbers from SecureRandom written back to back.
     */
    private String generation_code_abonnemenet_en_cas_d_erreur() {

        String id_="";
        Random random=new SecureRandom();
        int r1=random.nextInt(101);

        // i runs from 1 to 14, giving 14 draws of 0 to 100. Each draw adds 1 to 3 digits, so the
        // tail is 14 to 42 digits; for example, draws 7, 42, 100 contribute "742100".
        for (int i=1;i<15;i++){
            int r2=random.nextInt(101);
            id_+=r2;
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
                .format(System.currentTimeMillis());
        id_="galtatroBlancs"+timeStamp+id_;
        return id_;
    }


    /**
     * Handles every sign-in reply. A server message is shown in dialo_connexion, whose buttons
     * close the screen, while a reply with no message restarts the contact lookup to refresh the
     * server address. Separately, a profile whose result is "okay" is saved, and the busy state is
     * cleared in every case.
     */
    private void apres_requete(String reponse){
        String box_mess=traitementDeDonnee2.extraction(reponse,"<box_message>","</box_message>");

        if (!box_mess.equals("")){
            dialo_connexion.showDialog_b1(box_mess);
        }else {
            init2_requete_numero();
            lancer_requete_url();
        }

        String profil_info=traitementDeDonnee2.extraction(reponse,"<profil_info>","</profil_info>");
        String result=traitementDeDonnee2.extraction(profil_info,"<result>","</result>");

        if (result.equals("okay")){
           save_information(profil_info);
        }
        // dismiss is wrapped so that a failure while hiding the dialog, for example after the
        // activity is gone, cannot stop clickonly from being reset.
        try {
            loadingDialog.dismiss();
        }catch (Exception ex){

        }
        clickonly=0;

    }
    private void fermeture_boite_diologue_uniquenement(){
        try {
            loadingDialog.dismiss();
        }catch (Exception e){}
        clickonly=0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ComponentCaller caller) {
        super.onActivityResult(requestCode, resultCode, data, caller);
        if (requestCode == 101) {
            initID();
            if (!ID.equals("")){
                finish();
            }
        }
    }
    /**
     * Falls back to an empty string when no ID is saved, which is the value onActivityResult
     * compares against.
     */
    private void initID(){
        SharedPreferences sharedPreferences=getSharedPreferences(MES_PREFERENCES,MODE_PRIVATE);
        ID=sharedPreferences.getString("ID","");
    }


    /***** **** *** ** * protocolle de recherche de numero * ** *** **** *****/
    private void init2_requete_numero(){
        // A new helper is built each time the lookup is prepared, and its replies go to
        // apres_requete_url_numero. A load failure does nothing here, while closing the dialog
        // clears the same busy state as sign-in.
        requete_url_numero=new requete_web(this) {
            @Override
            protected void apres_requete_fonction_webView(String reponse) {
                apres_requete_url_numero(reponse);
            }

            @Override
            protected void apres_requete_fonction_auto(String reponse) {
                apres_requete_url_numero(reponse);
            }

            @Override
            protected void echec_de_chargement_de_la_page() {

            }

            @Override
            protected void fermer_la_boite_de_dialoge() {
                fermeture_boite_diologue_uniquenement();
            }
        };
    }
    private void lancer_requete_url(){

        String url_contact="https://contact.example/main/contact";

        // requete_auto fetches the fixed contact address without the WebView, and the reply
        // reaches apres_requete_url_numero.
        requete_url_numero.requete_auto(url_contact);
    }

    private void apres_requete_url_numero(String reponse){
        // This reply is parsed with traitementDeDonnee3, not traitementDeDonnee2. An empty contact
        // block leaves the stored values untouched.
        String contact=traitementDeDonnee3.extraction(reponse,"<contact>","</contact>");
        if (!contact.equals("")){
            save_url_contact(contact);
        }
    }
    /**
     * Stores the contact name, number and server address, and counts stored replies by
     * incrementing index_contact from 0. The address is saved even when it is 5 characters or
     * shorter, but only a longer one replaces urlurl.urlServeur; a short stored value makes
     * actualise_urlServeur repeat the lookup on the next launch.
     */
    private void save_url_contact(String contact){

        String nom=traitementDeDonnee3.extraction(contact,"<nom>","</nom>");
        String numero=traitementDeDonnee3.extraction(contact,"<numero>","</numero>");
        String urlServeur=traitementDeDonnee3.extraction(contact,"<urlServeur>","</urlServeur>");

        SharedPreferences sharedPreferences = getSharedPreferences(MES_PREFERENCES, MODE_PRIVATE);
        int index=sharedPreferences.getInt("index_contact",0);

        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString("contact_nom",nom);
        editor.putString("contact_numero",numero);
        editor.putString("urlServeur",urlServeur);
        editor.putInt("index_contact", index+1);
        editor.apply();
        if (urlServeur.length()>5){
            urlurl.urlServeur=urlServeur;
        }
    }
}
