/*
 * Builds one multiple-choice question as a vertical layout. A LaTeX view holds the bold statement
 * and every choice, numbered after a seeded shuffle, followed by rows of check boxes numbered the
 * same way, one box per choice. The item list holds the statement at index 0, the right answer's
 * text at 1 and the choices from 2 on. getNote grades the ticked boxes against that text, and
 * getCheci and setCheci read and restore the ticks as lists of 0 and 1 in box order.
 */
package galtatro.blancs.cmr.examen.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import galtatro.blancs.cmr.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import ru.noties.jlatexmath.JLatexMathView;

public class CustomLinearLayout3 extends LinearLayout {
    private static final String TAG = "CustomLinearLayout";
    private JLatexMathView math1;
    private ImageView image;
    private JLatexMathView math2;
    private LinearLayout currentRow;
    private String QCM="";
    private String Correction="";
    private Random random = new Random();
    private String chaine="";
    private int note=0;
    /**
     * Set to 1 by test on any wrong tick, so a later right tick in the same getNote cannot bring
     * the grade back to 1.
     */
    private int noteverou = 0;
    private ArrayList<CheckBox>checkboxA = new ArrayList<CheckBox>();
    private int Minheight = 10;
    private String enoncee;
    private String enoncee1;
    private String firstChoice;
    private String correctChoice;
    private String secondChoice;
    private String thirdChoice;
    private String fourthChoice;
    private String fifthChoice;
    private String sixthChoice;
    private String correct;
    /**
     * The choices from index 2 on, after the shuffle; box z stands for chh.get(z).
     */
    ArrayList<String> chh;
    String affichee;
    String ddate1;
    String id_2;
    String likee;
    String matiere;
    /**
     * Only this constructor builds content. The two XML constructors leave the layout empty, so
     * getNote returns 0 and getCheci returns an empty list.
     */
    public CustomLinearLayout3(Context context, ArrayList<String> ensembleItem1,int graine) {
        super(context);
        init(context, ensembleItem1, graine, "");
    }

    public CustomLinearLayout3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLinearLayout3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    private void init(Context context,ArrayList<String> ensembleItem1, final int graine, String imageUrl) {
        setOrientation(LinearLayout.VERTICAL);
        setBackground(getResources().getDrawable(R.drawable.rectangle2));
        LayoutInflater inflater = LayoutInflater.from(context);
        setPadding(0,0,0,10);
        View view = inflater.inflate(R.layout.jlatexmathview1, this, false);
        math1 = view.findViewById(R.id.A0jlatex1);
        math2 = inflater.inflate(R.layout.jlatexmathview1, this, false).findViewById(R.id.A0jlatex1);
        // Inflate layout_image.xml
        View imageLayout = LayoutInflater.from(context).inflate(R.layout.layout_image, this, false);
        // Trouve l'id de l'ImageView unique
        image = imageLayout.findViewById(R.id.AAimage);


        initView(ensembleItem1,graine);

            loadImage(imageUrl, context);



        addView(math1);

        addView(image);//image
        addView(math2);

        // CheckBox
        int nombre = ensembleItem1.size();
        // The first two items are the statement and the right answer, so 5 items give 3 boxes.
        int nombreCheckBox = nombre-2;

        currentRow = null;
        int nombreElementLigne;
        // A row holds 8 boxes, or 9 when the count is one more than a multiple of 8. So 9 boxes
        // fill a single row instead of leaving box 9 alone, and 17 boxes give rows of 9 and 8.
        if (nombreCheckBox%8==1){
            nombreElementLigne=9;
        }
        else{
            nombreElementLigne=8;
        }

        for (int i = 0; i < nombreCheckBox; i++) {

                // A row opens at i = 0 and at each multiple of the width. The full row before it
                // is added first, except at 0, where there is none.
                if (i == 0||(i % nombreElementLigne)==0) {
                    if (((i % nombreElementLigne) == 0)&&(i!=0)){
                        addView(currentRow);
                    }
                    View viewLigne = inflater.inflate(R.layout.layout1, this, false);
                    currentRow = viewLigne.findViewById(R.id.ALLI1);
                }
                    // Ajouter le nouveau CheckBox à la ligne actuelle
                    View viewCheck = inflater.inflate(R.layout.checkbox_layout, this, false);
                    CheckBox checkBox = viewCheck.findViewById(R.id.template_chexckbox);
                    int j = i+1;
                    checkBox.setText("" + j);
                    currentRow.addView(checkBox);
                    checkboxA.add(checkBox);
                // Adds the row still open after the last box. With the width chosen above, the
                // last index is not a multiple of the width once there are 2 or more boxes; for
                // example, 9 boxes end at index 8.
                if (i==(nombreCheckBox-1)) {
                    if((i%nombreElementLigne)!=0){
                        addView(currentRow);
                    }
                }

            }
        this.setMinimumHeight(20);
    }
    private void loadImage(String urlString,Context context) {

    }
    private void initView(ArrayList<String> ensembleItem1,int graine) {
        enoncee=ensembleItem1.get(0);
        correctChoice=ensembleItem1.get(1);
        chaine=enoncee;
        chh = new ArrayList<>();
        int nombreCheckBox = ensembleItem1.size();
        if (nombreCheckBox>=2) {
            for (int i = 2; i < ensembleItem1.size(); i++) chh.add(ensembleItem1.get(i));
            // Mélange déterministe selon graine
            Collections.shuffle(chh, new Random(graine));
            for (int i = 0; i < chh.size(); i++) {

                String creuse = lesBares(chh.get(i));
                // Each choice is a one-row array. The left cell holds the bold number and the
                // bars; the right cell holds the text plus the marker aaaaaa and its number, which
                // replacee removes before rendering.
                chaine += "\\\\ \\[\\begin{array}{*{20}{c}}\n" +
                        "{ \\textbf{" + (i + 1) + ")" + creuse + " } }&{" + chh.get(i) + " aaaaaa" + (i + 1) + "}\\end{array}\\] \\\\ \\\\ \\\\";

            }
        }
        chaine ="\\textbf{"+chaine+"}";
        String chaine2 =replacee(chaine);
        math1.setLatex(chaine2);
    }



    /**
     * Removes markers from aaaaaa10 down to aaaaaa1. The downward order matters: removing aaaaaa1
     * first would cut the front of aaaaaa10 and leave a stray 0. Only markers 1 to 10 are removed.
     */
    private String replacee(String entier) {

        for (int i=10;i>0;i--)entier=entier.replace("aaaaaa"+i,"");
        return entier;
    }

/**
 * Each ticked box runs test in order, and note keeps the last result. The grade is 1 only if some
 * ticked box is right and none is wrong, so no tick gives 0, and one right plus one wrong tick
 * give 0 in either order.
 */
public int getNote(){
      noteverou=0;
      note=0;
     for ( int z=0; z<checkboxA.size();z++) if ( checkboxA.get(z).isChecked()) note=test(z);
    return note;
 }
    public ArrayList<Integer> getCheci(){
        ArrayList<Integer>checci= new ArrayList<>();
        for ( int z=0; z<checkboxA.size();z++) {
            if (checkboxA.get(z).isChecked()) checci.add(1);
            else checci.add(0);
        }
        return checci;
    }

    /**
     * Entry i sets box i, which is ticked only for the value 1; a list longer than the box count
     * throws.
     */
    public void setCheci(ArrayList<Integer> item){
        Log.d("checci-checci",""+item);
        for (int i=0;i<item.size();i++){
            if(item.get(i)==1) this.checkboxA.get(i).setChecked(true);
            else this.checkboxA.get(i).setChecked(false);
            System.out.println("i-------------i"+item.get(i));
        }

    }
    private int test(int z) {
        if (chh.get(z).equals(correctChoice)){
            if(noteverou==0) note=1;
        }
        else{
            noteverou=1;
            note=0;

        }
        return note ;
    }

    /**
     * Counts pairs of backslashes, searching again after each pair, so three backslashes in a row
     * count once.
     */
    private static int compteDoubleBare(String chaine) {
        int count = 0;
        int indexOfDoubleBackSlash;

        while ((indexOfDoubleBackSlash = chaine.indexOf("\\\\")) >= 0) {
            count++;
            // Mettre à jour la chaîne en supprimant la première occurrence de "\\\\"
            chaine = chaine.substring(indexOfDoubleBackSlash + 2, chaine.length());
        }

        return count;
    }
    /**
     * Adds one \\ | for each pair of backslashes, but a pair that ends the text stops the loop
     * uncounted: x\\y gives one, x\\ gives none.
     */
    private static String lesBares(String chaine) {
        String bares="";
        int obares;
        while ((obares = chaine.indexOf("\\\\")) >= 0) {
            // Mettre à jour la chaîne en supprimant la première occurrence de "\\\\"
            if (obares+2>=chaine.length()) break;
            chaine = chaine.substring(obares + 2, chaine.length());
            bares=bares+"\\\\ |";
        }
        return bares;
    }
}
