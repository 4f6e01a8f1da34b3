/*
 * Builds the card for one exam inside a vertical LinearLayout, fills it from a tagged message
 * string, and wires its two buttons to the subscription state. The constructor stores the
 * preferences and WebView, builds the dialogs and the subscription request, and reads the stored
 * credentials. It then builds the views, parses the message tags and attaches the click listeners.
 * The subscribe button sends a debounced web request whose response comes back through
 * apres_requete, which updates abonnee_Int. The open button uses abonnee_Int to decide whether to
 * launch the exam activity or show a prompt.
 */
package galtatro.blancs.cmr.examen.layout.layout2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import galtatro.blancs.cmr.LoadingDialog;
import galtatro.blancs.cmr.R;
import galtatro.blancs.cmr.examen.boite_de_dilogue.DialogeShowMessage2;
import galtatro.blancs.cmr.examen.methodemathexo.traitementDeDonnee2;
import galtatro.blancs.cmr.examen.pageweb.ReinitialiseWebView;
import galtatro.blancs.cmr.examen.pageweb.urlurl;
import galtatro.blancs.cmr.examen.payement_monetbill.text_html;
import galtatro.blancs.cmr.requete.requete_web;

public class CustomLinearLayout_affiche_bords extends LinearLayout {
private Context context;
private Activity activity;
    private WebView webView;
    private TextView T_aff1;
    private TextView T_competir;
    private TextView T_souscript;
    private TextView T_temps;
    private long temps=0;
    private long temps2=0;
  private int save_state;
 private String reponseRequete="";
  private  LinearLayout parentLayout;
  private int clickonly=0;
  private LoadingDialog loadingDialog;
 private DialogeShowMessage2 dialoEchec_chargement;
private requete_web requete_abonnement;
    /**
     * Subscription state from the message or the last request. 1 means subscribed, while 0 or -1
     * leads the open button to prompt for a subscription.
     */
    private       int abonnee_Int;
    private DialogeShowMessage2 dialo_comminication;
    private DialogeShowMessage2 dialo_abonnement;
    private  String url_charge_QCM,url_envoie_note,nom_galtatro;
    private String ID="";
    private String pass_word="";
    private String postID="";
    private String code_abonnement="";
    private String somme_abonnement;
    private Thread Thread_times1;
    private Thread Thread_times2;
    private int index;
    private Intent intent;
    private String src_local="";
    private static final long DELAI = 3000; // 3secondes
    /**
     * Time in milliseconds of the last accepted click. Starting at 0 lets the first click pass,
     * because the current time minus 0 is far above DELAI.
     */
    private long dernierClic = 0;
    private SharedPreferences prefs ;
    public static final String MES_PREFERENCES = "MesPrefer" ;

    private String url="";

         /**
          * prefs and webView are assigned before init because initID reads prefs and gestion later
          * passes webView to the request.
          */
         public CustomLinearLayout_affiche_bords(Context context, Activity activity, SharedPreferences prefs,WebView webView,Intent intent,String message) {
                 super(context);
            this.prefs=prefs;
            this.webView=webView;
                 init(context,activity,intent,message);
         }
    public CustomLinearLayout_affiche_bords(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLinearLayout_affiche_bords(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * Set to true before each subscription request so apres_requete clears the WebView once for
     * that attempt.
     */
    boolean webView_non_vide=true;

    /**
     * The dialogs and the request object are built before initView, because the listeners attached
     * at the end of initView call them.
     */
    private void init(Context context, Activity activity, Intent intent,String message) {
        this.context = context;
        this.activity = activity;
this.intent=intent;

        init2_requete_dialogue();
                initID();
        loadingDialog=new LoadingDialog(activity);

                initView(context,message);
            }
    /**
     * Shared debounce for both buttons, so a click on one button within three seconds of an
     * accepted click on the other is also ignored. Example: an accepted click at 10000 ms is
     * followed by one at 12000 ms, which is rejected (2000 < 3000) and leaves dernierClic
     * unchanged. A click at 13500 ms is then accepted.
     */
    private Boolean isenablebClick(){
        long tempsMaintenant= System.currentTimeMillis();
        if(tempsMaintenant-dernierClic<DELAI){  // Si trop rapide
            return false;
        }
        dernierClic=tempsMaintenant;
        return true;
    }
    /**
     * Each missing key falls back to an empty string, which is still encoded and sent in the
     * request URLs.
     */
    private void initID(){
        postID = prefs.getString("postID", "");
        ID = prefs.getString("ID", "");
        pass_word=prefs.getString("pass_word","");
        code_abonnement=prefs.getString("code_abonnement","");
    }
    private void init2_requete_dialogue() {


        // These three dialogs only show messages, so their positive and negative callbacks do
        // nothing.
        dialoEchec_chargement=new DialogeShowMessage2(context) {
            @Override
            protected void negatif_fonction() {

            }

            @Override
            protected void positif_fonction() {

            }

        };

        dialo_comminication=new DialogeShowMessage2(context) {
            @Override
            protected void negatif_fonction() {

            }

            @Override
            protected void positif_fonction() {

            }

        };
        dialo_abonnement=new DialogeShowMessage2(context) {
            @Override
            protected void negatif_fonction() {

            }

            @Override
            protected void positif_fonction() {

            }

        };
        //requete abonnement

     requete_abonnement=new requete_web(context) {
         // The WebView path and the automatic path both end in apres_requete, so the subscription
         // state is updated the same way either way.
         @Override
         protected void apres_requete_fonction_webView(String reponse) {
                  apres_requete(reponse);
         }

         @Override
         protected void apres_requete_fonction_auto(String reponse) {
               apres_requete(reponse);
         }

         // On a load failure only the error box is shown. abonnee_Int keeps its value and the
         // loading dialog is left to fermer_la_boite_de_dialoge.
         @Override
         protected void echec_de_chargement_de_la_page() {
             String box_message="   <box_message>\n" +
                     "        <layout>message</layout>\n" +
                     "        <box>box1</box>\n" +
                     "        <title_message>erreur</title_message>\n" +
                     "        <body_message>verifiez votre connexion internet et reéssayez</body_message>\n" +
                     "        </box_message>";
             dialoEchec_chargement.showDialog_b1(box_message);
         }

         @Override
         protected void fermer_la_boite_de_dialoge() {
           fermeture_boite_diologue_uniquenement();
         }

     };
    }
    private void evenement(){
        T_souscript.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            // An already subscribed user gets a message instead of a second request.
            if(abonnee_Int ==1) {
                    String box_message="   <box_message>\n" +
                            "        <layout>message</layout>\n" +
                            "        <box>box1</box>\n" +
                            "        <title_message>\uD83D\uDCB5</title_message>\n" +
                            "        <body_message><b>vous avez deja souscript à ce document.</b></body_message>\n" +
                            "        </box_message>";
                dialo_comminication.showDialog_b1(box_message);
            }else{
                webView_non_vide=true;
                gestion();
            }
            }



        });
        T_competir.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            if(abonnee_Int ==1) {
                if(isenablebClick()){
                    // Each credential is encoded with Uri.encode so that characters such as & or
                    // spaces in the values cannot split the query string.
                    String url_epreuve=url_charge_QCM+"&id="+Uri.encode(ID)+"&pass_word="+Uri.encode(pass_word)+"&code_abonnement="+Uri.encode(code_abonnement);

                    // The same Intent is reused on every click, so these extras overwrite the ones
                    // from any earlier launch.
                    intent.putExtra("url", url_epreuve);
                    intent.putExtra("type_requete","webView");
                    intent.putExtra("src_local", src_local);

                    // The exam opens for a result with request code 101, which the hosting
                    // activity receives.
                    activity.startActivityForResult(intent, 101);


                        }
            }else if(abonnee_Int ==0||abonnee_Int ==-1){
               String box_message= "   <box_message>\n" +
                        "        <layout>message</layout>\n" +
                        "        <box>box1</box>\n" +
                        "        <title_message>\uD83D\uDCB5</title_message>\n" +
                        "        <body_message><b>veillez souscript à ce document!!!</b></body_message>\n" +
                        "        </box_message>";
               dialo_comminication.showDialog_b1(box_message);

            }
                Log.d("CustomLinearLayout","temps: "+temps+"abonnee: "+abonnee_Int);
            }
        });

    }


    private void initView(Context context, String message) {

        // The child views are built before any message fields are read, because setText_Style
        // below writes into T_aff1 and T_souscript, which layout_galtatro creates.
        setOrientation(LinearLayout.VERTICAL);
        setPadding(6,40,6, 2);
      LinearLayout layout_galtatro=layout_galtatro(context);
        LinearLayout layout_espace=layout_espace(context);

        addView(layout_galtatro);
        addView(layout_espace);

        // Each field comes from the text between its opening and closing tag in the message passed
        // to the constructor.
        String texte=traitementDeDonnee2.extraction(message,"<text1>","</text1>");
        String abonnee = traitementDeDonnee2.extraction(message,"<abonnee>","</abonnee>");
        url_charge_QCM=traitementDeDonnee2.extraction(message,"<url_charge_QCM_app>","</url_charge_QCM_app>");
        url_envoie_note=traitementDeDonnee2.extraction(message,"<url_envoie_note>","</url_envoie_note>");
        nom_galtatro=traitementDeDonnee2.extraction(message,"<nom_galtatro>","</nom_galtatro>");
         somme_abonnement=traitementDeDonnee2.extraction(message,"<somme>","</somme>");
        src_local=traitementDeDonnee2.extraction(message,"<src_local>","</src_local>");

        Log.d("customLinearLayout_affiche_galtatro---------------","-------------------\n--------------\n"+url_charge_QCM);

        text_html.setText_Style(T_aff1,texte);
        // The subscribe button shows the price followed by the currency, for example "5000 XAF"
        // for a somme of 5000.
        text_html.setText_Style(T_souscript,somme_abonnement+" XAF");
//styler les textView

        try {
            // The tag text is parsed as a number. Any value that is not numeric, for example an
            // empty extraction, leaves the user treated as not subscribed (0).
            abonnee_Int =Integer.valueOf(abonnee);
        }catch (Exception e){
            abonnee_Int =0;
        }

        if(abonnee_Int ==1){
            cocheTextView(T_souscript);
        }


   // Listeners are attached last, once the views and the URLs they read exist.
   evenement();

    }
    /**
     * mutate() gives this view its own drawable state, so later changes to one button's background
     * do not spread to other views using the same resource. A null result from the lookup is
     * returned as is.
     */
    private Drawable getMutatedDrawable(Context context, int drawableResId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
        return drawable != null ? drawable.mutate() : drawable;
    }


    /**
     * Builds the bordered card: a text block, then a row with the open and subscribe buttons. Both
     * are stored in fields that initView and evenement use afterwards.
     */
    public LinearLayout layout_galtatro(Context context){


        LinearLayout layout1=new LinearLayout(context);
        layout1.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        layout1.setOrientation(LinearLayout.VERTICAL);
        layout1.setPadding((int) context.getResources().getDimension(R.dimen.dim10),(int) context.getResources().getDimension(R.dimen.dim10),(int) context.getResources().getDimension(R.dimen.dim10),(int) context.getResources().getDimension(R.dimen.dim10));
        layout1.setBackground(getMutatedDrawable(context,R.drawable.rectangle2e4));
        layout1.setAlpha(1f);

        TextView T_aff1=new TextView(context);
        T_aff1.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));
        // Initial text only. initView replaces it with the text1 content from the message.
        T_aff1.setText("GALTATRO BLANC D'IDE \n" +
                "Date:12/07/2026 à 12:30:00 \n" +
                "Matieres: Physiques, Chimies, Biologie, Methematiques,culture general, langues\n" +
                        "Nombre d'heurs: 4h \n" +
                        "Nombre de canditats actuellement inscrit pour le galtatro: 1100 ");
        T_aff1.setTypeface(TypefaceCache.get(context,R.font.aka_posse));
        T_aff1.setTextSize(22);
        T_aff1.setTextColor(ContextCompat.getColor(context, R.color.black));
        this.T_aff1 = T_aff1;
        layout1.addView(T_aff1);

        LinearLayout layout2=new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.topMargin=(int) context.getResources().getDimension(R.dimen.dim10);
        layout2.setLayoutParams(layoutParams);
        layout2.setOrientation(LinearLayout.HORIZONTAL);

        TextView T_competir=new TextView(context);
        // A width of 0 with weight 1 on both buttons splits the row into two equal halves.
        T_competir.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f
        ));
        T_competir.setBackground(getMutatedDrawable(context, R.drawable.rectangle5));
        T_competir.setTypeface(TypefaceCache.get(context,R.font.excalibur));
        T_competir.setText("ouvrir");
        T_competir.setGravity(Gravity.CENTER);
        T_competir.setTextColor(ContextCompat.getColor(context, R.color.black));
        this.T_competir = T_competir;
        layout2.addView(T_competir);

        // No text is set here. initView writes the price into this button after the layout exists.
        TextView T_souscript = new TextView(context);
        T_souscript.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f
        ));
        T_souscript.setBackground(getMutatedDrawable(context,R.drawable.rectangle5));
        T_souscript.setTypeface(TypefaceCache.get(context,R.font.frankfrt));
        T_souscript.setGravity(Gravity.CENTER);
        T_souscript.setTextColor(ContextCompat.getColor(context, R.color.black));
        this.T_souscript = T_souscript;
        layout2.addView(T_souscript);

        // Ajout du layout2 dans layout1
        layout1.addView(layout2);

        this.parentLayout=layout1;
        return layout1;
    }

    /**
     * An empty container whose padding adds space below the card.
     */
    public LinearLayout layout_espace(Context context){
                LinearLayout linearLayout = new LinearLayout(context);
                     linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
                     linearLayout.setAlpha(1f);
                     linearLayout.setOrientation(LinearLayout.VERTICAL);
             linearLayout.setPadding((int) context.getResources().getDimension(R.dimen.dim20),(int) context.getResources().getDimension(R.dimen.dim20),(int) context.getResources().getDimension(R.dimen.dim20),(int) context.getResources().getDimension(R.dimen.dim20));

        return linearLayout;
    }

/**
 * Debounced subscription request for this exam, sent with bord_ou_galtatro=bord and the price as
 * prix. The response comes back through apres_requete.
 */
private void gestion(){
        if(isenablebClick()) {
            // The loading dialog stays open until apres_requete or
            // fermeture_boite_diologue_uniquenement dismisses it.
            loadingDialog.show();
            String pass_word_encode = Uri.encode(pass_word);
            String url1 = urlurl.urlServeur + "/mathexoProjet2/gestion/comptes/requete_souscrire_abonnement.php?id=" + Uri.encode(ID) +
                    "&pass_word=" + pass_word_encode +
                    "&code_abonnement=" + Uri.encode(code_abonnement) +
                    "&nom_examen=" + Uri.encode(nom_galtatro) +
                    "&bord_ou_galtatro=bord&prix=" + Uri.encode(somme_abonnement);
            // le mot de passe est masque dans le journal
            Log.d("customLinearLayout------", url1.replace("&pass_word=" + pass_word_encode, "&pass_word=***"));

            // The request runs through the shared WebView, which apres_requete clears once the
            // response arrives.
            requete_abonnement.requete_webview(webView, activity, url1);
        }

}
/**
 * If the response has no box_message block, no dialog is shown and abonnee_Int keeps its current
 * value. Otherwise result "okay" marks the subscription as done, and any other result resets the
 * state to 0.
 */
public void apres_requete(String message){

        String message2=traitementDeDonnee2.extraction(message,"<box_message>","</box_message>");
       if(!message2.equals("")) {
           dialo_abonnement.showDialog_b1(message2);
           String result = traitementDeDonnee2.extraction(message2, "<result>", "</result>");
           if(result.equals("okay")) {
               abonnee_Int =1;
               // The check mark is added only on this success path, and the subscribe listener
               // blocks further requests once abonnee_Int is 1, so the mark is not doubled through
               // this path.
               cocheTextView(T_souscript);
           }else{
               abonnee_Int =0;
           }
       }
    // Any exception from dismissing the loading dialog is ignored, so the state updates below
    // still run.
    try {
        loadingDialog.dismiss();
    }catch (Exception e){}
    clickonly=0;
    // The flag is cleared before the WebView is emptied, so a second response for the same attempt
    // leaves the WebView alone.
    if(webView_non_vide){
        webView_non_vide=false;
        ReinitialiseWebView.viderWebView(webView);
    }

}
       /**
        * Used when the request reports that its dialog should close. It dismisses the loading
        * dialog without touching the subscription state.
        */
       private void fermeture_boite_diologue_uniquenement(){
           try {
               loadingDialog.dismiss();
           }catch (Exception e){}
           clickonly=0;
       }


    /**
     * Prefixes the current text with a check mark, so "5000 XAF" becomes "✅ 5000 XAF". Each call
     * adds another prefix.
     */
    private void cocheTextView(TextView textview){

        String text3=textview.getText().toString();
        text3="✅ "+text3;
        textview.setText(text3);

    }

}
