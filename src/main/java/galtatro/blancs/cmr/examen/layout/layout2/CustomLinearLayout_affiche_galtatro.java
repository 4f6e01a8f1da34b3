/*
 * Builds one exam card as a vertical LinearLayout from a tagged text. It pulls out the
 * description, countdown seconds, subscription flag, price, QCM and grade URLs and the exam name,
 * then creates the card views, wires two buttons and starts two background countdown threads. The
 * first countdown shows the remaining time on the card. At zero, it lets a subscribed user open
 * the exam activity through the passed Intent. The second countdown runs silently, and its value
 * is forwarded to that activity. Both countdowns write their remaining seconds into Times at this
 * card's index each second, so a card rebuilt with save_state 1 resumes from them. The subscribe
 * button sends an authenticated request through requete_web in the given WebView, and
 * apres_requete turns the reply into a dialog and the subscribed state.
 */
package galtatro.blancs.cmr.examen.layout.layout2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import galtatro.blancs.cmr.LoadingDialog;
import galtatro.blancs.cmr.R;
import galtatro.blancs.cmr.examen.Times;
import galtatro.blancs.cmr.examen.boite_de_dilogue.DialogeShowMessage2;
import galtatro.blancs.cmr.examen.methodemathexo.traitementDeDonnee2;
import galtatro.blancs.cmr.examen.pageweb.urlurl;
import galtatro.blancs.cmr.examen.payement_monetbill.text_html;
import galtatro.blancs.cmr.requete.requete_web;

//ce code permet de configurer un layout qui permet d'afficher un galtatro
public class CustomLinearLayout_affiche_galtatro extends LinearLayout {
    /**
     * url_charge_QCM, url_envoie_note, nom_galtatro and somme_abonnement are extracted in initView
     * and reused later by the competir intent and the subscription request.
     */
    private String url = "", url_charge_QCM,url_envoie_note, nom_galtatro,somme_abonnement;

    /**
     * temps and temps2 are countdown lengths in seconds; temps_restant mirrors the seconds last
     * shown on screen, written on the main thread and read by the competir click.
     */
    private long temps = 0,temps2=0, temps_restant;
    private TextView T_aff1,T_temps,T_souscript,T_competir;

    /**
     * Background countdown threads, kept in fields so onDetachedFromWindow can interrupt them.
     */
    private Thread Thread_times1,Thread_times2;

    //intent----------
    private Intent intent;


    private Context context;
    private Activity activity;

    //webView
    private WebView webView;

    //requete_web
     private requete_web requete_abonnement;


    //dialoge
    private DialogeShowMessage2 dialoEchec_chargement,dialo_comminication,dialo_abonnement;

    // Layout principal du composant
    private LinearLayout  parentLayout;

    // État de l'abonnement
    private int abonnee_Int;

    // Préférences partagées
    public static final String MES_PREFERENCES = "MesPrefer";
    private SharedPreferences prefs;

    //LoadingDialog
    private LoadingDialog loadingDialog;

    //index

    private int index,save_state;



    // Variables d'authentification
    private String reponseRequete = "", postID = "", ID = "", pass_word = "", code_abonnement = "";
    /**
     * Guard against duplicate subscription requests: 1 while a request is pending, reset to 0 by
     * apres_requete or when requete_web closes its dialog.
     */
    private int clickonly = 0;

    /**
     * Constructeur par défaut.
     */
    public CustomLinearLayout_affiche_galtatro(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructeur avec style par défaut.
     */
    public CustomLinearLayout_affiche_galtatro(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Constructeur programmatique.
     */
    public CustomLinearLayout_affiche_galtatro(Context context, Activity activity,SharedPreferences prefs,WebView webView,Intent intent,String text,int index ,int save_state) {
        super(context);
        this.index = index;
        this.save_state = save_state;
        // prefs and webView must be stored before init runs, since initID reads prefs and the
        // subscription request later loads into webView.
        this.prefs = prefs;
        this.webView = webView;
        init(context,activity,intent, text);
    }

    private void init(Context context,Activity activity,Intent intent,String text) {

        this.context = context;
        this.activity = activity;
        this.intent = intent;

        // Dialogs and the request object are created before initView so the click listeners wired
        // there already have them; they rely on context having been set just above.
        init2_requete_dialogue();

        // Credentials are read once here; later changes in the preferences are not seen by this
        // card.
        initID();

        loadingDialog = new LoadingDialog(activity);
        initView(context,text);
    }


    //initialisation des ID, password,de l'abonnement.
    private void  initID(){
        // Each key defaults to an empty string when absent, which is then sent encoded as an empty
        // parameter in the subscription URL.
        postID =prefs.getString("postID","");
        ID = prefs.getString("ID","");
        pass_word = prefs.getString("pass_word","");
        code_abonnement =  prefs.getString("code_abonnement","");
    }


    /**
     * Construit la vue d'affichage du galtatro.
     */
    private void initView(Context context,String text) {

        setOrientation(LinearLayout.VERTICAL);
        setAlpha(1f);// transparence
        setPadding(6, 40, 6,2);


        /**initialisation de l'interface graphique*/
        LinearLayout layout_galtatro = layout_galtatro(context);
        // layout_galtatro has just created T_aff1, T_temps, T_competir and T_souscript; everything
        // below fills or wires them, so this order must be kept.
        LinearLayout layout_espace = layout_espace(context);

        addView(layout_galtatro);
        addView(layout_espace);


        /**configuration de sous interface graphique à partir du texte qui sera passer en paramettre*/
        //.........................
        String text1 = traitementDeDonnee2.extraction(text,"<text1>","</text1>");

        // Countdown lengths as text, in seconds; they are parsed into temps and temps2 further
        // down.
        String times = traitementDeDonnee2.extraction(text,"<times>","</times>");
        String times2 = traitementDeDonnee2.extraction(text,"<times2>","</times2>");

        // Subscription flag: 1 means subscribed, while 0 or -1 makes competir ask the user to
        // subscribe.
        String abonnee = traitementDeDonnee2.extraction(text,"<abonnee>","</abonnee>");
        //somme d'abonnee
         somme_abonnement= traitementDeDonnee2.extraction(text,"<somme>","</somme>");



        //le bouton url_charge_QCM est tèle que lorsqu'on clique dessu  on obtient le QCM web.
        //......................................
        url_charge_QCM = traitementDeDonnee2.extraction(text,"<url_charge_QCM_app>","</url_charge_QCM_app>");

        /**url d'envoi automatique de la note
         * --------------------*/
        url_envoie_note = traitementDeDonnee2.extraction(text,"<url_envoie_note>","</url_envoie_note>");
        //---------------------------------------------------------------------


        nom_galtatro = traitementDeDonnee2.extraction(text,"<nom_galtatro>","</nom_galtatro>");

        //message de debogage.........................................
        Log.d("customLinearLayout_affiche_galtatro---------------","-------------------\n--------------\n"+url_charge_QCM);
        //..........................................................


        // Définir le texte personnalisé
        text_html.setText_Style(T_aff1,text1);
        // The price label gets its currency suffix before cocheTextView may prefix it, so a price
        // of 5000 for a subscribed user ends up as "✅ 5000 XAF".
        text_html.setText_Style(T_souscript, somme_abonnement+" XAF");


        //convertissons les valeurs
        try { abonnee_Int =  Integer.valueOf(abonnee);}  catch (Exception e){ abonnee_Int = 0;}
        // A missing or non-numeric value falls back to 0; a zero temps makes the first countdown
        // finish at once and unlocks competir for subscribers.
        try { temps = Long.valueOf(times);}                        catch (Exception e){ temps = 0 ;}
        try { temps2 = Long.valueOf(times2);}                      catch (Exception e){ temps2 = 0 ;}



        //marquage du bouton souscript si déjà abonné
        if(abonnee_Int ==1){cocheTextView(T_souscript);}
        // Configuration du décompte



        //restauration des valeurs sauvegardées
        if(save_state ==1) {
            // Saved seconds from an earlier card at the same index replace the parsed values, so
            // the countdowns resume where they stopped instead of restarting from the text.
            temps = Times.times_save1.get(index);
            temps2 = Times.times_save2.get(index);
        }


        // Listeners are wired before the countdown threads start.
        evenement();
        decompteur(T_temps, temps);

        decompteur2( temps2);
    }


    //initialisation de la requete web et la boite de dialoge.
    private void init2_requete_dialogue(){



        // The three dialogs have empty button callbacks; they only display messages built from
        // box_message markup.
        dialoEchec_chargement = new DialogeShowMessage2(context){

            @Override
            protected void positif_fonction() { }

            @Override
            protected void negatif_fonction() {  }
        };


        //dialo_comminication
        dialo_comminication = new DialogeShowMessage2(context){

            @Override
            protected void positif_fonction() { }

            @Override
            protected void negatif_fonction() {  }
        };

        dialo_abonnement = new DialogeShowMessage2(context){

            @Override
            protected void positif_fonction() { }

            @Override
            protected void negatif_fonction() {  }
        };



        // Both success callbacks lead to apres_requete, so the reply is handled the same way
        // whichever path delivers it. A load failure shows a connection error dialog, and the
        // close callback frees the subscribe button again.
        requete_abonnement = new requete_web(context) {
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
                dialoEchec_chargement.showDialog_b1("   <box_message>\n        <layout>message</layout>\n        <box>box1</box>\n        <title_message>erreur</title_message>\n        <body_message>verifiez votre connexion internet et re\u00e9ssayez</body_message>\n        </box_message>");
            }

            @Override
            protected void fermer_la_boite_de_dialoge() {
                fermeture_boite_diologue_uniquenement();
            }
        };

    }

    //Définir des événement si on clic sur un bouton
    // par exemple clic sur abonnee(pour abonnee).
    private void evenement() {
        // Subscribing is offered only while abonnee_Int is not 1; once it is set, further clicks
        // just show the already-subscribed message.
        T_souscript.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (abonnee_Int == 1) {// Si déjà abonné
                    dialo_comminication.showDialog_b1("   <box_message>\n        <layout>message</layout>\n        <box>box1</box>\n        <title_message>\ud83d\udcb5</title_message>\n        <body_message><b>vous avez deja souscript \u00e0 ce galtatro.</b></body_message>\n        </box_message>");

                } else {// Lancer la procédure d'abonnement
                    gestion();
                }
            }
        });


        T_competir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local temps shadows the field and reads temps_restant, the seconds last
                // displayed by decompteur.
                long temps = temps_restant;
                long currentTimeMillis = System.currentTimeMillis();
                // There are three outcomes. A subscribed user with at most 1 s left opens the
                // exam. An unsubscribed user (0 or -1) is asked to subscribe. Otherwise a wait
                // message appears only above 2 s, so a subscribed user clicking at exactly 2 s
                // gets no dialog.
                if (abonnee_Int == 1 && temps <=1) {
                    intent.putExtra("url_charge_QCM",url_charge_QCM );
                    intent.putExtra("url_envoie_note",url_envoie_note );
                    intent.putExtra("nom_galtatro",nom_galtatro );
                    intent.putExtra("temps2",temps2 );
                    // The click time travels with temps2 in the intent, and the result comes back
                    // to the activity under request code 101.
                    intent.putExtra("currentTimeMillis_1", currentTimeMillis);
                    activity.startActivityForResult(intent, 101);

                } else if (abonnee_Int == 0 || abonnee_Int==-1) {
                    dialo_comminication.showDialog_b1("   <box_message>\n        <layout>message</layout>\n        <box>box1</box>\n        <title_message>\ud83d\udcb5</title_message>\n        <body_message><b>veillez souscript \u00e0 ce galtatro!!!</b></body_message>\n        </box_message>");
                } else {
                    // Afficher un message d'attente si le galtatro n'a pas commencé
                    if (temps > 2) {
                        dialo_comminication.showDialog_b1("   <box_message>\n        <layout>message</layout>\n        <box>box1</box>\n        <title_message>\u23f2\ufe0f</title_message>\n        <body_message><b>Veillez partientez l'heure de la composition!!!<br>Ou que le decompteur soit \u00e0 00:00:00. </b></body_message>\n        </box_message>");
                    }
                }
                Log.d("CustomLinearLayout", "temps: " + temps +"abonnee: " + abonnee_Int);

            }
        });


    }


    /**
     * retourner un Drawable muter.
     */
    private Drawable getMutatedDrawable(Context context, int drawableRes) {
        // mutate gives each view its own drawable state, so altering one card's background
        // drawable does not change other views built from the same resource; a missing resource
        // yields null and no background.
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable != null) {
            drawable = drawable.mutate();
        }
        return drawable;
    }

    // Crée et configure le layout principal du texte à afficher
    public LinearLayout layout_galtatro(Context context) {
        // Création du conteneur principal
        LinearLayout layout = new LinearLayout(context);
        // Card body: description, countdown label, then a row holding the competir and subscribe
        // buttons.
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,  // Largeur pleine
                LinearLayout.LayoutParams.WRAP_CONTENT)); // Hauteur adaptative

        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setAlpha(1f); // Opacité complète

        // Application des marges intérieures
        layout.setPadding((int) context.getResources().getDimension(R.dimen.dim10),
                (int) context.getResources().getDimension(R.dimen.dim10),
                (int) context.getResources().getDimension(R.dimen.dim10),
                (int) context.getResources().getDimension(R.dimen.dim10));


        //Drawable de fond
        Drawable backgroundDrawable = getMutatedDrawable(context, R.drawable.rectangle2e4);
            layout.setBackground(backgroundDrawable);

        // Ajout des éléments à la vue
        T_aff1 = new TextView(context);// Création de la vue TextView
        T_aff1.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        T_aff1.setText("GALTATRO BLANC D'IDE \n" +
                "Date:12/07/2026 à 12:30:00 \n" +
                "Matieres: Physiques, Chimies, Biologie, Methematiques,culture general, langues\n" +
                "Nombre d'heurs: 4h \n" +
                "Nombre de canditats actuellement inscrit pour le galtatro: 1100 ");


        //par defaut
        Typeface typeface2 = TypefaceCache.get(context, R.font.aka_posse);
        T_aff1.setTypeface(typeface2);

        T_aff1.setTextSize(22.0f); // Taille du texte
        T_aff1.setTextColor(ContextCompat.getColor(context, R.color.black));// Couleur du texte
        layout.addView(T_aff1);

        T_temps= new TextView(context);
        LinearLayout.LayoutParams paramsTemps = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        paramsTemps.topMargin = (int) context.getResources().getDimension(R.dimen.dim10);
        T_temps.setLayoutParams(paramsTemps);

        Drawable backgroundDrawableT_temps = getMutatedDrawable(context, R.drawable.rectangle2e13);
        T_temps.setBackground(backgroundDrawableT_temps);

        T_temps.setText("TEMPS RESTANT:");
        Typeface typeface3 = TypefaceCache.get(context, R.font.axeraround);
        T_temps.setTypeface(typeface3);
        T_temps.setTextColor(ContextCompat.getColor(context, R.color.red));
        layout.addView(T_temps);


        LinearLayout layout_T_competir_abonnee = new LinearLayout(context);
        LinearLayout.LayoutParams paramsLinear = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        paramsLinear.topMargin = (int) context.getResources().getDimension(R.dimen.dim10);
        layout_T_competir_abonnee.setLayoutParams(paramsLinear);

        layout_T_competir_abonnee.setOrientation(LinearLayout.HORIZONTAL);

        T_competir = new TextView(context);
        // Width 0 with weight 1 on both buttons splits the row into two equal halves.
        LinearLayout.LayoutParams paramsCompetir = new LinearLayout.LayoutParams(
                0, // Largeur nulle pour laisser la place au poids
                LinearLayout.LayoutParams.WRAP_CONTENT,           // Hauteur adaptée au contenu
                1.0f);                // Poids pour la distribution horizontale
        T_competir.setLayoutParams(paramsCompetir);
        Drawable backgroundDrawable_T_competir = getMutatedDrawable(context, R.drawable.rectangle5);
        T_competir.setBackground(backgroundDrawable_T_competir);
        Typeface typeface_T_competir = TypefaceCache.get(context, R.font.excalibur);
        T_competir.setTypeface(typeface_T_competir);
        T_competir.setText("competir");
        T_competir.setGravity(Gravity.CENTER); // Centrage du texte
        T_competir.setTextColor(ContextCompat.getColor(context, R.color.black));
        layout_T_competir_abonnee.addView(T_competir);


        T_souscript = new TextView(context);
        LinearLayout.LayoutParams paramssouscirt = new LinearLayout.LayoutParams(
                0, // Largeur nulle pour laisser la place au poids
                LinearLayout.LayoutParams.WRAP_CONTENT,           // Hauteur adaptée au contenu
                1.0f);                // Poids pour la distribution horizontale
        T_souscript.setLayoutParams(paramssouscirt);
        Drawable backgroundDrawable_T_souscript = getMutatedDrawable(context, R.drawable.rectangle5);
        T_souscript.setBackground(backgroundDrawable_T_souscript);
        Typeface typeface_T_souscript= TypefaceCache.get(context, R.font.frankfrt);
        T_souscript.setTypeface(typeface_T_souscript);
        T_souscript.setGravity(Gravity.CENTER); // Centrage du texte
        T_souscript.setTextColor(ContextCompat.getColor(context, R.color.black));
        layout_T_competir_abonnee.addView(T_souscript);

        layout.addView(layout_T_competir_abonnee);

        // Kept so the countdown can change the whole card's background when it reaches zero.
        parentLayout = layout;
        return layout;
    }

    /**
     * Empty padded block placed under the card to space it from whatever follows.
     */
    public LinearLayout layout_espace(Context context) {
        // Création du conteneur principal
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,  // Largeur pleine
                LinearLayout.LayoutParams.WRAP_CONTENT)); // Hauteur adaptative

        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setAlpha(1f); // Opacité complète

        // Application des marges intérieures
        layout.setPadding((int) context.getResources().getDimension(R.dimen.dim20),
                (int) context.getResources().getDimension(R.dimen.dim20),
                (int) context.getResources().getDimension(R.dimen.dim20),
                (int) context.getResources().getDimension(R.dimen.dim20));


        return layout;
    }



    // Les decompteurs s'arretent quand la carte quitte l'ecran; le temps restant reste dans Times
    @Override
    protected void onDetachedFromWindow() {
        // Interrupting ends both loops. The seconds already written to Times stay there for a card
        // rebuilt with save_state 1, and decompteur skips its zero-time update.
        super.onDetachedFromWindow();
        if (Thread_times1 != null) { Thread_times1.interrupt(); }
        if (Thread_times2 != null) { Thread_times2.interrupt(); }
    }

    // Méthode pour afficher un timer décroissant
    private void  decompteur(TextView T_aff2_temps, long temps){
        // The thread may not touch views directly, so every display change is posted to the main
        // looper through this handler.
        final Handler handler = new Handler(Looper.getMainLooper());

        Thread_times1 = new Thread(() -> {

            // Counts down by one each second from temps: with temps 3 the screen shows 3, 2 and 1,
            // then the final zero update.
            long secondes_restantes = temps;
            while(temps > 0 && secondes_restantes > 0) {
                long secondes_affichees=secondes_restantes;
                // A final copy of the counter is captured because the posted lambda cannot use the
                // changing loop variable.
                handler.post(() -> {
                    temps_restant =  secondes_affichees;
                    T_aff2_temps.setText("Temps Restant:"+conversion(secondes_affichees));
                });
                try {
                    Thread.sleep(1000);// Délai d'une seconde
                    if(temps>0){secondes_restantes--;}
                    else{secondes_restantes++;}
                                     } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                    // Saved after each tick, so an interrupted countdown can be resumed from Times
                    // at this index.
                    Times.times_save1.set(index,secondes_restantes);
            }
            // Reached only when the loop ends normally, including at once when temps is 0 or
            // negative. It shows zero, switches the card background and sets temps_restant to 0,
            // which unlocks competir.
            handler.post(() -> {
                // Code exécuté après la fin de la boucle
                T_aff2_temps.setText("Temps Restant:"+conversion(0));
                parentLayout.setBackgroundResource(R.drawable.rectangle3);
                Times.times_save1.set(index,0L);
                temps_restant =0;
            });

        });

        // Vérifier si le thread est actif avant de le démarrer
        if (Thread_times1.isAlive()) {
            Log.d("ThreadEtat", "Le thread est actif");
        } else {
            Log.d("ThreadEtat", "Le thread est terminé");
            // The thread was created just above, so isAlive() is false here and this branch starts
            // it.
            Thread_times1.start();
        }
    }

    /**
     * Formats seconds as days plus hours, minutes and seconds: 90061 gives "1 jours 01h 01min 01s"
     * and 59 gives "00h 00min 59s". A negative value gets a leading minus.
     */
    private String conversion( long times){
        boolean estNegatif = times < 0;
        long remaining = Math.abs(times);

        long jours = remaining / 86400;
        remaining %= 86400;
        long heures = remaining / 3600;
        remaining %= 3600;
        long minutes = remaining / 60;
        long secondes = remaining % 60;

        StringBuilder result = new StringBuilder();
        if (estNegatif) result.append("-");

        // The day part appears only when at least one full day remains.
        if (jours > 0) {
            result.append(jours).append(" jours ");
        }

        result.append(String.format(
                "%02dh %02dmin %02ds",
                heures,
                minutes,
                secondes));

        return result.toString();

    }

    /**
     * Same per-second countdown as decompteur, applied to temps2 but with no display; its only
     * output is Times.times_save2 at this index.
     */
    private void  decompteur2(long temps){
        final Handler handler = new Handler(Looper.getMainLooper());

        Thread_times2 = new Thread(() -> {

            long secondes_restantes = temps;
            while(temps > 0 && secondes_restantes > 0) {
                try {
                    Thread.sleep(1000);// Délai d'une seconde
                    if(temps>0){secondes_restantes--;}
                    else{secondes_restantes++;}
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // break leaves the loop on interruption, ending the thread with the last saved
                    // value in place.
                    break;
                }
               Times.times_save2.set(index,secondes_restantes);
            }

        });

        // Vérifier si le thread est actif avant de le démarrer
        if (Thread_times2.isAlive()) {
            Log.d("ThreadEtat", "Le thread est actif");
        } else {
            Log.d("ThreadEtat", "Le thread est terminé");
            Thread_times2.start();
        }
    }



    /**
     * Sends the subscription request once per pending attempt. clickonly stays 1 until
     * apres_requete or the close callback resets it, so repeated taps are ignored meanwhile.
     */
    private void gestion(){
        if(clickonly==0) {
            clickonly=1;
            loadingDialog.show();
            String pass_word_param = encodeParam(pass_word);
            // Every parameter value is URL-encoded; the exam name and price come from the tagged
            // text, and bord_ou_galtatro is fixed to galtatro.
            String url_mathexo = urlurl.urlServeur + "/mathexoProjet2/gestion/comptes/requete_souscrire_abonnement.php?id=" + encodeParam(ID) + "&pass_word=" + pass_word_param + "&code_abonnement=" + encodeParam(code_abonnement)+ "&nom_examen=" + encodeParam(nom_galtatro) +"&bord_ou_galtatro=galtatro"+"&prix="+encodeParam(somme_abonnement);

            // The password value is replaced by *** before the URL is logged.
            Log.d("customLinearLayout------", url_mathexo.replace("&pass_word=" + pass_word_param, "&pass_word=***"));

            // The reply arrives asynchronously through the requete_web callbacks set up in
            // init2_requete_dialogue.
            requete_abonnement.requete_webview(webView, activity, url_mathexo);


        }
    }

    /**
     * Encodes as UTF-8 form data, so "a b&c" becomes "a+b%26c". String.valueOf turns null into the
     * text null, and an encoding failure yields an empty string.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Handles the subscription reply. A box_message block is shown as is and its result decides
     * the subscribed state; a reply without that block gets a generic error dialog.
     */
    public void apres_requete(String reponse){
        Log.d("reponseRequete_abonement",""+reponse);

        String reponse_dialo_abonnement = traitementDeDonnee2.extraction(reponse,"<box_message>","</box_message>");

        if(!reponse_dialo_abonnement.equals("")) {

            //faire d'afficher la boite de dialoge.
            dialo_abonnement.showDialog_b1(
                    reponse_dialo_abonnement
            );

            // Only the exact result okay marks the card subscribed and adds the check mark to the
            // price button; any other result sets the flag to 0.
            String result = traitementDeDonnee2.extraction(reponse_dialo_abonnement,"<result>","</result>");

            //si la requete passe........................................
            if(result.equals("okay")) {
               abonnee_Int =1;
               cocheTextView(T_souscript);

            }
            else {
                abonnee_Int = 0;
            }
        }

        else{
            //le cas où il'y'a des erreurs.
            dialo_abonnement.showDialog_b1("   <box_message>\n        <layout>message</layout>\n        <box>box1</box>\n        <title_message>\ud83d\udcb5</title_message>\n        <body_message><b>error error.</b></body_message>\n        </box_message>");

        }


        // Dismiss errors are ignored so that clickonly is still reset and the button works again.
        try {
            loadingDialog.dismiss();
        } catch (Exception e){}
        clickonly=0;
    }




    //fermer le chargement et autoriser un nouveau clic
    private void fermeture_boite_diologue_uniquenement() {

        // Called when requete_web closes its dialog; it releases the loading dialog and the click
        // guard without touching the subscription state.
        try {
            loadingDialog.dismiss();
        } catch (Exception e){}
        clickonly=0;
    }


    /**
     * Prefixes the current text with a check mark and a space; each call adds another prefix.
     */
    private void cocheTextView(TextView view) {
        // Récupère le texte actuel
        String currentText = view.getText().toString();
        // Ajoute le symbole au début
        String newText = "✅ " + currentText;
        view.setText(newText);
    }



}
