/*
 * Shows a clickable TextView that launches a given Intent with request details taken from a tagged
 * statement string. The constructor stores the SharedPreferences, and initID copies the saved
 * credentials from them. init then builds the view, so the credentials are loaded before initView
 * uses them. initView reads the <titre>, <url>, <lienO>, <type_requete>,
 * <serveur_authentification> and <src_local> sections into fields. The click listener copies those
 * fields into the Intent as extras before starting it.
 */
package galtatro.blancs.cmr.examen.layout;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import galtatro.blancs.cmr.R;
import galtatro.blancs.cmr.examen.methodemathexo.traitementDeDonnee2;

public class TextViewLayout3 extends LinearLayout {

    TextView titleView;
    Intent intent;
    private String url ="";
    private String activity ="";
    private String lienO="";
    private String type_requete = "";
    private String serveur_authentification = "";
    private String src_local = "";

    private String ID = "";
    private String pass_word = "";
    private String postID = "";
    private String code_abonnement = "";
    private SharedPreferences prefs;

    public TextViewLayout3(Context context,SharedPreferences prefs ,Intent intent2,String enonce) {
        super(context);
        this.prefs = prefs;
        // initID must come before init: initView appends ID, pass_word and code_abonnement to the
        // url, and if called earlier they would still be empty strings.
        initID();
        init(context,intent2,enonce);
    }

    public TextViewLayout3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewLayout3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private void initID(){
        // Each key missing from the preferences yields an empty string.
        postID = this.prefs.getString("postID", "");
        ID = this.prefs.getString("ID", "");
        pass_word = this.prefs.getString("pass_word", "");
        code_abonnement = this.prefs.getString("code_abonnement", "");
    }
    private void init(Context context,Intent intent2,String enonce) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflate textview_layout
        View vue = inflater.inflate(R.layout.textview_layout, this, false);
        titleView = vue.findViewById(R.id.text1);
        initView(context,intent2,enonce);

        addView(titleView);
    }


    private void initView(Context context, Intent intent,String enonce) {

        String texte = traitementDeDonnee2.extraction(enonce,"<titre>","</titre>");
        texte = texte.replace("__","\n");
        texte = texte.replace("_"," ");
        url= traitementDeDonnee2.extraction(enonce,"<url>","</url>");
        lienO = traitementDeDonnee2.extraction(enonce,"<lienO>","</lienO>");
        type_requete = traitementDeDonnee2.extraction(enonce,"<type_requete>","</type_requete>");
        serveur_authentification = traitementDeDonnee2.extraction(enonce,"<serveur_authentification>","</serveur_authentification>");
        src_local = traitementDeDonnee2.extraction(enonce,"<src_local>","</src_local>");

        // An empty <type_requete> is replaced by auto, so the type_requete extra sent on click is
        // not empty.
        if (type_requete.equals("")) type_requete="auto";
        if (serveur_authentification.equals("okay")) {
            // When serveur_authentification equals okay, the credentials are appended as query
            // parameters. For example, url page?x=1 with ID u, pass_word p and code_abonnement c
            // becomes page?x=1&id=u&pass_word=p&code_abonnement=c. An empty url becomes just that
            // suffix and is then sent as the url extra.
            url=url +"&id="+ID+"&pass_word="+pass_word+"&code_abonnement="+code_abonnement;
        }

        titleView.setText(texte);
        String taille = traitementDeDonnee2.extraction(enonce,"<text_size>","</text_size>");
        try {
            int taillei = Integer.valueOf(taille);
            titleView.setTextSize(taillei);
        } catch (Exception e) {
            Log.d("TextviewLayout","erreur lors du changement de la police");
            e.printStackTrace();
        }
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!url.equals("")) intent.putExtra("url",url);
                // Unlike url, the lienO, type_requete and src_local extras are put on every click,
                // even when empty.
                intent.putExtra("lienO",lienO);
                intent.putExtra("type_requete",type_requete);
                intent.putExtra("src_local",src_local);
                context.startActivity(intent);
            }
        });
    }


}
