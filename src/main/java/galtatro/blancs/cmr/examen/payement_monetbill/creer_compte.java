/*
 * Account-creation screen that checks a name and password, fills defaults for empty optional
 * fields and posts the form through a WebView to the server at urlurl.urlServeur. onCreate hides
 * the system bars, binds views, builds the dialogs and request helper, starts the
 * subscription-code lookup, wires the listeners and locks the orientation. The reply goes to
 * apres_requete, which shows any server message in a dialog whose buttons finish this activity,
 * and on an "okay" result saves the profile to the shared "MesPrefer" preferences. Finishing
 * returns control to the caller, which can then read the saved ID.
 */
package galtatro.blancs.cmr.examen.payement_monetbill;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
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
import galtatro.blancs.cmr.examen.video_aide.Aide_activity;
import galtatro.blancs.cmr.examen.video_aide.controle.AdIdHelper;
import galtatro.blancs.cmr.requete.requete_web;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;

public class creer_compte extends AppCompatActivity {

    private EditText E_ID_parain,E_Nom,E_tel,E_email;
    private PasswordInputView E_pass_word;
    private WebView webView;

    private TextView T_envoyer,T_aide;

    /**
     * postID holds the identifier sent with the latest submission; code_abonnement is set by the
     * subscription-code callback.
     */
    private String postID="",code_abonnement="",reponseRequete="";

    /**
     * connexion declares the same file name, so the profile saved here is visible to it.
     */
    public static final String MES_PREFERENCES="MesPrefer";

    /**
     * Set to 1 when a valid form is posted, and back to 0 when the reply is handled or the dialog
     * is closed.
     */
    private int clickonly=0;

    private DialogeShowMessage2 dialoEchec_chargement,dialo_creer_compte;
    private LoadingDialog loadingDialog;

    private requete_web requete_creer_compte;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_creer_compte);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        supp_heur();
        init();
        init2_requete_dialogue();
        generecode_abonnement();

        envenement();
        veroullage_ecran_au_demarrage();
    }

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
     * Requests fullscreen with hidden navigation. The sticky immersive flag lets a swipe show the
     * bars briefly before they hide again. The flags are set once, at creation.
     */
    private void supp_heur(){
        View decorView = getWindow().getDecorView();
        int uiOption = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOption);
    }

    private void init(){
        loadingDialog=new LoadingDialog(this);

        webView=findViewById(R.id.creer_compte_webView);

        E_ID_parain=findViewById(R.id.creer_compte_id_parian);
        E_Nom=findViewById(R.id.creer_compte_Nom);
        E_pass_word=findViewById(R.id.creer_pass_word);
        E_tel=findViewById(R.id.creer_compte_tel);
        E_email=findViewById(R.id.creer_compte_email);
        T_envoyer=findViewById(R.id.creer_compte_envoyer);
        T_aide=findViewById(R.id.creer_compte_aide);
    }

    private void envenement(){
        T_envoyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gestion();
            }
        });
        T_aide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(creer_compte.this, Aide_activity.class);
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
        // Both buttons finish this screen, so any server message ends the creation flow and
        // returns to the caller.
        dialo_creer_compte=new DialogeShowMessage2(this) {
            @Override
            protected void positif_fonction() {
                creer_compte.this.finish();
            }

            @Override
            protected void negatif_fonction() {
                creer_compte.this.finish();
            }
        };

        requete_creer_compte=new requete_web(this) {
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

                dialoEchec_chargement.showDialog_b2(box);
            }

            @Override
            protected void fermer_la_boite_de_dialoge() {
                fermeture_boite_diologue_uniquenement();
            }
        };
    }
    /**
     * An empty sponsor ID is sent as "1", and empty phone and email fields are replaced by fixed
     * literal strings, so the server always gets all six fields. The name must have at least 3
     * characters and the password at least 7.
     */
    private void gestion(){
        String idParain=E_ID_parain.getText().toString();
        if (idParain.isEmpty()){
            idParain="1";
        }
        String nom=E_Nom.getText().toString();
        String pass_word=E_pass_word.getText_to_string();
        String tel=E_tel.getText().toString();

        if (tel.isEmpty()){
            tel="65......";
        }
        String email=E_email.getText().toString();
        if (email.isEmpty()){
            email="...@gmail.com";
        }

        // genereID runs on every tap, even when validation then fails, so each submission carries
        // a new PostID.
        postID=genereID();

        // For example, the name "Al" (2 characters) fails, and the name message appears even if
        // the password is also short, because the name is checked first.
        boolean verification= nom.length() >= 3 && pass_word.length() >= 7;

        if (verification){
            // The guard sits inside the valid branch only, so validation messages can still appear
            // while a request is pending.
            if (clickonly==0){
                clickonly=1;
                loadingDialog.show();

                String url=urlurl.urlServeur+"/mathexoProjet2/gestion/comptes/requete_creer_compte.php";
                // Every value is percent-encoded; the server parameter names differ from the
                // preference keys that save_information writes later.
                String donnees="PostID="+Uri.encode(postID)+"&nom_utilisateur="+Uri.encode(nom)+"&pass_word="+Uri.encode(pass_word)+"&parain_id="+Uri.encode(idParain)+"&numero_payement_mobile="+Uri.encode(tel)+"&email="+Uri.encode(email);
                requete_creer_compte.requete_webview_post(webView,this,url,donnees.getBytes(StandardCharsets.UTF_8));
            }

        }else {
            if (nom.length()<3){
                String box="       <box_message>\n" +
                        "        <layout>message</layout>\n" +
                        "        <box>box1</box>\n" +
                        "        <title_message>⚠️ erreur</title_message>\n" +
                        "        <body_message>nom insuffisant ajouter un surnom</body_message>\n" +
                        "        </box_message>";
                transfert_activity.showDialog_box1(this,box);
            }else if (pass_word.length()<7){
                String box="       <box_message>\n" +
                        "        <layout>message</layout>\n" +
                        "        <box>box1</box>\n" +
                        "        <title_message>⚠️ erreur</title_message>\n" +
                        "        <body_message>Longueur du mot de passe insuffisante ajouter encore quelques caractères le mot de passe doit comporter au moins 7 caractères</body_message>\n" +
                        "        </box_message>";
                transfert_activity.showDialog_box1(this,box);
            }
        }
    }

    /**
     * Uses the same format as generation_code_abonnemenet_en_cas_d_erreur: prefix, timestamp, then
     * 14 draws of 0 to 100. The new value goes into "postID" only if that key is empty, so the
     * stored value stays the first one, while the returned value is always new.
     */
    private String genereID() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
                .format(System.currentTimeMillis());

        String id_="";
        Random random=new SecureRandom();
        int r1=random.nextInt(101);

        for (int i=1;i<15;i++){
            int r2=random.nextInt(101);
            id_+=r2;
        }
        id_="galtatroBlancs"+timeStamp+id_;
        Log.d("AdvertisingIdResult1",""+id_);

        SharedPreferences sharedPreferences=getSharedPreferences(MES_PREFERENCES,MODE_PRIVATE);
        String valeur_enregistree=sharedPreferences.getString("postID","");
        if (valeur_enregistree.equals("")){
            SharedPreferences.Editor editor=sharedPreferences.edit();
            editor.putString("postID",id_);
            editor.apply();
        }
        return id_;
    }
    /**
     * ACTIVE stores the returned adId and the four other statuses store a generated code. Through
     * save_fonction, only the first code kept in preferences survives.
     */
    private void generecode_abonnement(){
        AdIdHelper.getAdvertisingId(this, result -> {
            switch (result.status) {
                case ACTIVE:
                    // ID exploitable
                    code_abonnement=result.adId;
                    save_fonction(code_abonnement);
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
    }
    /**
     * Write-once: a non-empty stored code is never replaced.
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
     * Each of the 14 draws adds 1 to 3 digits, so the random tail is 14 to 42 digits long; for
     * example, draws 5, 100, 63 add "510063".
     */
    private String generation_code_abonnemenet_en_cas_d_erreur() {

        String id_="";
        Random random=new SecureRandom();
        int r1=random.nextInt(101);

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
     * Logs only the reply length, using 0 for null. A server message opens dialo_creer_compte,
     * whose buttons end this screen. Separately, an "okay" result saves the profile and shows a
     * toast, and the loading dialog and guard are cleared for every reply.
     */
    private void apres_requete(String reponse){
        Log.d("reponseRequette","longueur "+(reponse==null?0:reponse.length()));
        String box_mess=traitementDeDonnee2.extraction(reponse,"<box_message>","</box_message>");

        if (!box_mess.equals("")){
            dialo_creer_compte.showDialog_b1(box_mess);
        }

        String profil_info=traitementDeDonnee2.extraction(reponse,"<profil_info>","</profil_info>");
        String result=traitementDeDonnee2.extraction(profil_info,"<result>","</result>");

        if (result.equals("okay")){
            save_information(profil_info);

            Toast.makeText(creer_compte.this,"informations enregistrées",Toast.LENGTH_LONG).show();
        }
        // Wrapped so that a failed dismiss cannot skip resetting clickonly.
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

    /**
     * Writes the server's profile under the keys connexion uses, including "ID", which the
     * caller's onActivityResult checks. Here "postID" is always overwritten, unlike the write-once
     * save in genereID, and apply makes the values readable at once in memory.
     */
    private void save_information(String profil_info){
        String ID=traitementDeDonnee2.extraction(profil_info,"<id>","</id>");
        String ID_parain=traitementDeDonnee2.extraction(profil_info,"<id_parain>","</id_parain>");
        String postID=traitementDeDonnee2.extraction(profil_info,"<postID>","</postID>");
        String pass_word=traitementDeDonnee2.extraction(profil_info,"<pass_word>","</pass_word>");
        String tel=traitementDeDonnee2.extraction(profil_info,"<tel>","</tel>");
        String email=traitementDeDonnee2.extraction(profil_info,"<email>","</email>");
        String nom=traitementDeDonnee2.extraction(profil_info,"<nom>","</nom>");

        SharedPreferences sharedPreferences=getSharedPreferences(MES_PREFERENCES,MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString("ID",ID);
        editor.putString("Id_parain",ID_parain);
        editor.putString("postID",postID);
        editor.putString("pass_word",pass_word);
        editor.putString("tel",tel);
        editor.putString("email",email);
        editor.putString("nom",nom);
        editor.apply();
    }
}
