/*
 * Shows a clickable TextView whose text, size and click target come from a tagged statement
 * string. intention first picks one of the two supplied Intents from the <activity> section.
 * initView then sets the <titre> text and the <text_size> size. It also wires a click that starts
 * the chosen Intent, adding the <url> section as the url extra when that section is not empty.
 */
package galtatro.blancs.cmr.examen.layout;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import galtatro.blancs.cmr.R;
import galtatro.blancs.cmr.examen.methodemathexo.traitementDeDonnee2;

public class TextViewLayout2 extends LinearLayout {

    TextView titleView;
    Intent intent;
    private String url ="";
    private String activity ="";

    public TextViewLayout2(Context context, Intent intent1,Intent intent2,String enonce) {
        super(context);
        init(context,intent1,intent2,enonce);
    }

    public TextViewLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init(Context context,Intent intent1,Intent intent2,String enonce) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflate textview_layout
        View vue = inflater.inflate(R.layout.textview_layout, this, false);
        titleView = vue.findViewById(R.id.text1);
        // intention must run before initView, because it sets this.intent, which initView receives
        // and the click listener captures.
        intention(enonce,intent1,intent2);
        initView(context,this.intent,enonce);

        addView(titleView);
    }

    private void intention(String enonce, Intent intent1, Intent intent2) {
        activity = traitementDeDonnee2.extraction(enonce,"<activity>","</activity>");
        // intent2 is the default, so any <activity> value other than A1 selects it; only A1
        // selects intent1.
        this.intent= intent2;
        if (activity.equals("A1")) this.intent=intent1;
        else if (activity.equals("A2")) this.intent=intent2;
    }

    private void initView(Context context, Intent intent,String enonce) {

        String texte = traitementDeDonnee2.extraction(enonce,"<titre>","</titre>");
        texte = texte.replace("__","\n");
        texte = texte.replace("_"," ");
        url= traitementDeDonnee2.extraction(enonce,"<url>","</url>");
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
                // The same Intent object is started on every click, so the url extra is written
                // again each time with the same value; with an empty <url> this view adds no url
                // extra.
                if (!url.equals("")) intent.putExtra("url",url);
                context.startActivity(intent);
            }
        });
    }


}
