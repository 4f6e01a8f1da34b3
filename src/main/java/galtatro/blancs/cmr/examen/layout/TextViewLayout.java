/*
 * Shows one TextView inside this LinearLayout, filled from a tagged statement string: the <text>
 * section becomes the text and the <text_size> section sets the size.
 */
package galtatro.blancs.cmr.examen.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import galtatro.blancs.cmr.R;
import galtatro.blancs.cmr.examen.methodemathexo.traitementDeDonnee2;

public class TextViewLayout extends LinearLayout {

    TextView titleView;

    public TextViewLayout(Context context, String enonce) {
        super(context);
        init(context, enonce);
    }

    /**
     * This constructor and the next one skip init, so titleView stays null and no child is added.
     */
    public TextViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init(Context context, String enonce) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflate textview_layout
        View vue = inflater.inflate(R.layout.textview_layout, this, false);
        titleView = vue.findViewById(R.id.text1);
        initView(enonce);

        addView(titleView);
    }

    private void initView(String enonce) {

        String texte = traitementDeDonnee2.extraction(enonce,"<text>","</text>");
        // Double underscores must become line breaks before single ones become spaces: a__b_c
        // gives a, a newline, then b c, whereas the reverse order would give a, two spaces, b c.
        texte = texte.replace("__","\n");
        texte = texte.replace("_"," ");

        String taille = traitementDeDonnee2.extraction(enonce,"<text_size>","</text_size>");
        titleView.setText(texte);
        try {
            // An empty or non-numeric size makes Integer.valueOf throw; the error is logged and
            // the inflated text size stays.
            int taillei = Integer.valueOf(taille);
            titleView.setTextSize(taillei);
        } catch (Exception e) {
            Log.d("TextviewLayout","erreur lors du changement de la police");
            e.printStackTrace();
        }

    }
}
