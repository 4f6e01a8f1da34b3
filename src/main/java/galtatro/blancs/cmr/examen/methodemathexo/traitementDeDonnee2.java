/*
 * Parses exam text in which every question lies between <QCM> and </QCM> and holds an ENONCE
 * statement, answer numbers in REPONSE..REPONSE9 and options in QCM1..QCM10. LectQCM cuts the text
 * into blocks, and LectQCMElemet or LectQCMElemetN reads one block. Both readers call extraction
 * for each tag and extraReponseJuste to turn an answer number into the text of that option.
 * QCMgeneral1e runs the flat reader over every block, while QCMgeneral1es and QCMgeneral2es
 * re-split the whole text and pick one block by zero-based index. All methods are static and share
 * no state.
 */
package galtatro.blancs.cmr.examen.methodemathexo;

import java.util.ArrayList;
import java.util.Arrays;

public class traitementDeDonnee2 {

    /**
     *
     * @param text texte contenant des blocs <QCM> ... </QCM>
     * @return pour chaque QCM : l'énoncé, la réponse juste puis les propositions non vides
     */

    public static ArrayList<ArrayList<String>> QCMgeneral1e( String text 	){
        // Each block comes back with '<QCM>' cut off and its inner tags intact, which is the form
        // LectQCMElemet reads.
        final ArrayList <String> ListQCM = LectQCM (text);
        final ArrayList<ArrayList<String>> ListQCMElement = new ArrayList<>();


        for (int i = 0 ; i<ListQCM.size() ; i++){

            // Block order is kept, and each entry is the statement, the correct option text, then
            // the non-blank options.
            ListQCMElement.add(LectQCMElemet (ListQCM.get(i)));
        }


        return ListQCMElement;
    }


    /**
     * Collects the contents of successive <QCM>...</QCM> pairs in order. The loop stops at the
     * first missing tag, so text without a pair gives an empty list and an unclosed last block is
     * dropped.
     */
    public static ArrayList<String> LectQCM  ( String text	){

        final ArrayList<String> liste = new ArrayList<>();
        // Tightens one to five spaces after '<' and one to four before '>' so spaced tags still
        // match. Because these are substring replacements, '< QCM1' inside a block is tightened
        // too, but '<QCM1 >' is not.
        text=text.replace("< QCM","<QCM");
        text=text.replace("<  QCM","<QCM");
        text=text.replace("<   QCM","<QCM");
        text=text.replace("<    QCM","<QCM");
        text=text.replace("<     QCM","<QCM");
        text=text.replace("QCM >","QCM>");
        text=text.replace("QCM  >","QCM>");
        text=text.replace("QCM   >","QCM>");
        text=text.replace("QCM    >","QCM>");
        text=text.replace("< /QCM","</QCM");
        text=text.replace("<  /QCM","</QCM");
        text=text.replace("<   /QCM","</QCM");
        text=text.replace("<    /QCM","</QCM");
        text=text.replace("<     /QCM","</QCM");
        text=text.replace("/QCM >","/QCM>");
        text=text.replace("/QCM  >","/QCM>");
        text=text.replace("/QCM   >","/QCM>");
        text=text.replace("/QCM    >","/QCM>");
        while (true){
            int i = text.indexOf("<QCM>");
            int indexOf = text.indexOf("</QCM>");
            boolean pourdebuter = i == -1 | indexOf == -1;
            if(pourdebuter  )break;

            // '</QCM>' never matches '</QCM1>' because '>' must follow directly. A stray '</QCM>'
            // placed before the next '<QCM>' makes substring throw
            // StringIndexOutOfBoundsException.
            liste.add(text.substring(i , indexOf ).replace("<QCM>",""));

            if( indexOf+5 >=text.length())break;
            // The rest of the text starts at the closing tag's last '>'. Example:
            // '<QCM>a</QCM><QCM>b</QCM>' finds the close at 6 and keeps 'a', leaving
            // '><QCM>b</QCM>'; it then finds open 1 and close 7 and keeps 'b'.
            text=text.substring(indexOf+5);
        }

        return liste;
    }


    /**
     * The first two slots are fixed: the statement, then the option named by <REPONSE>, each ''
     * when missing. Options QCM1..QCM10 follow in tag order with blank ones skipped, so each
     * skipped option shifts the later indexes down.
     */
    public static ArrayList<String> LectQCMElemet  ( String texte	){
        //<ENONCE>             </ENONCE>
        //<REPONSE>            </REPONSE>
        //<REPONSE2>            </REPONSE2>
        //<REPONSE3>            </REPONSE3>
        //<REPONSE4>            </REPONSE4>
        //<REPONSE5>            </REPONSE5>
        //<REPONSE6>            </REPONSE6>
        //<REPONSE7>            </REPONSE7>
        //<REPONSE8>            </REPONSE8>
        //<REPONSE9>            </REPONSE9>
        //<QCM1>            </QCM1>
        //<QCM2>            </QCM2>
        //<QCM3>            </QCM3>
        //<QCM4>            </QCM4>
        //<QCM5>            </QCM5>
        //<QCM6>            </QCM6>
        //<QCM7>            </QCM7>
        //<QCM8>            </QCM8>
        //<QCM9>            </QCM9>
        //<QCM10>            </QCM10>

        String enonce  = extraction(texte,"<ENONCE>","</ENONCE>");
        String reponse  = extraction(texte,"<REPONSE>","</REPONSE>");
        String reponse2 = extraction(texte,"<REPONSE2>","</REPONSE2>");
        String reponse3 = extraction(texte,"<REPONSE3>","</REPONSE3>");
        String reponse4 = extraction(texte,"<REPONSE4>","</REPONSE4>");
        String reponse5 = extraction(texte,"<REPONSE5>","</REPONSE5>");
        String reponse6 = extraction(texte,"<REPONSE6>","</REPONSE6>");
        String reponse7 = extraction(texte,"<REPONSE7>","</REPONSE7>");
        String reponse8 = extraction(texte,"<REPONSE8>","</REPONSE8>");
        String reponse9 = extraction(texte,"<REPONSE9>","</REPONSE9>");

        String qcm1     = extraction(texte,"<QCM1>","</QCM1>");
        String qcm2     = extraction(texte,"<QCM2>","</QCM2>");
        String qcm3     = extraction(texte,"<QCM3>","</QCM3>");
        String qcm4     = extraction(texte,"<QCM4>","</QCM4>");
        String qcm5     = extraction(texte,"<QCM5>","</QCM5>");
        String qcm6     = extraction(texte,"<QCM6>","</QCM6>");
        String qcm7     = extraction(texte,"<QCM7>","</QCM7>");
        String qcm8     = extraction(texte,"<QCM8>","</QCM8>");
        String qcm9     = extraction(texte,"<QCM9>","</QCM9>");
        String qcm10    = extraction(texte,"<QCM10>","</QCM10>");

        // Spaces are stripped, so ' 3 ' selects QCM3. A tab or line break is kept, so such an
        // answer matches no number and gives ''.
        String reponseJuste= extraReponseJuste(reponse.replace(" ",""),qcm1,qcm2,qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm10);
        extraReponseJuste(reponse2,qcm1,qcm2, qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm10);
        extraReponseJuste(reponse3,qcm1,qcm2, qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm10);
        extraReponseJuste(reponse4,qcm1,qcm2, qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm10);
        extraReponseJuste(reponse5,qcm1,qcm2, qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm10);
        extraReponseJuste(reponse6,qcm1,qcm2, qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm10);
        extraReponseJuste(reponse7,qcm1,qcm2, qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm10);
        extraReponseJuste(reponse8,qcm1,qcm2, qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm10);
        extraReponseJuste(reponse9,qcm1,qcm2, qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm10);
        ArrayList< String > elements = new ArrayList<>(Arrays.asList(enonce, reponseJuste));


        ArrayList<String>np=new ArrayList<>(Arrays.asList(qcm1,qcm2,qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm10));
        for (int i =0 ; i<np.size() ; i++){
            // Only spaces are removed for this test, so an option holding just a newline or tab is
            // kept.
            if(np.get(i).replace(" ","").equals(""))continue;
          elements.add(np.get(i) );
        }


        return  elements;
    }

    /**
     * Returns three lists: the statement alone, the option texts named by REPONSE..REPONSE9 with
     * blanks dropped and duplicates kept, and the non-blank options QCM1..QCM10. Correct answers
     * are therefore given as option text, not numbers.
     */
    public static ArrayList<ArrayList<String>> LectQCMElemetN  ( String texte	){
        // balises fermantes de la forme <\ENONCE>, <\REPONSE>, <\QCM1> ...

        final ArrayList<String>qutions=new ArrayList<>();
        final ArrayList<String>reponses= new ArrayList<>();
        final ArrayList<ArrayList<String>> tab=new ArrayList<>();

        String enonce  = extraction(texte,"<ENONCE>","<\\ENONCE>");
        String reponse  = extraction(texte,"<REPONSE>","<\\REPONSE>");
        String reponse2 = extraction(texte,"<REPONSE2>","<\\REPONSE2>");
        String reponse3 = extraction(texte,"<REPONSE3>","<\\REPONSE3>");
        String reponse4 = extraction(texte,"<REPONSE4>","<\\REPONSE4>");
        String reponse5 = extraction(texte,"<REPONSE5>","<\\REPONSE5>");
        String reponse6 = extraction(texte,"<REPONSE6>","<\\REPONSE6>");
        String reponse7 = extraction(texte,"<REPONSE7>","<\\REPONSE7>");
        String reponse8 = extraction(texte,"<REPONSE8>","<\\REPONSE8>");
        String reponse9 = extraction(texte,"<REPONSE9>","<\\REPONSE9>");

        String qcm1     = extraction(texte,"<QCM1>","<\\QCM1>");
        String qcm2     = extraction(texte,"<QCM2>","<\\QCM2>");
        String qcm3     = extraction(texte,"<QCM3>","<\\QCM3>");
        String qcm4     = extraction(texte,"<QCM4>","<\\QCM4>");
        String qcm5     = extraction(texte,"<QCM5>","<\\QCM5>");
        String qcm6     = extraction(texte,"<QCM6>","<\\QCM6>");
        String qcm7     = extraction(texte,"<QCM7>","<\\QCM7>");
        String qcm8     = extraction(texte,"<QCM8>","<\\QCM8>");
        String qcm9     = extraction(texte,"<QCM9>","<\\QCM9>");
        String qcm10    = extraction(texte,"<QCM10>","<\\QCM10>");

        String reponseJuste= extraReponseJuste(reponse.replace(" ",""),qcm1,qcm2,qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm10);
        String reponseJuste2= extraReponseJuste(reponse2.replace(" ",""),qcm1,qcm2, qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm10);
        String reponseJuste3= extraReponseJuste(reponse3.replace(" ",""),qcm1,qcm2, qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm10);
        String reponseJuste4= extraReponseJuste(reponse4.replace(" ",""),qcm1,qcm2, qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm10);
        String reponseJuste5= extraReponseJuste(reponse5.replace(" ",""),qcm1,qcm2, qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm10);
        String reponseJuste6= extraReponseJuste(reponse6.replace(" ",""),qcm1,qcm2, qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm10);
        String reponseJuste7= extraReponseJuste(reponse7.replace(" ",""),qcm1,qcm2, qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm10);
        String reponseJuste8= extraReponseJuste(reponse8.replace(" ",""),qcm1,qcm2, qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm10);
        String reponseJuste9= extraReponseJuste(reponse9.replace(" ",""),qcm1,qcm2, qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm10);
        // The statement list always has exactly one element, possibly ''.
        ArrayList<String>enonces=new ArrayList<>(Arrays.asList(enonce));
        ArrayList<String>np=new ArrayList<>(Arrays.asList(reponseJuste,reponseJuste2,reponseJuste3,reponseJuste4,reponseJuste5,reponseJuste6,reponseJuste7,reponseJuste8,reponseJuste9));
        ArrayList<String>alternaif=new ArrayList<>(Arrays.asList(qcm1,qcm2,qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm10));
        for (int i=0 ; i<np.size() ; i++){
            if(np.get(i).replace(" ","").equals(""))continue;
            reponses.add(np.get(i));

        }
        for (int i=0 ; i<alternaif.size() ; i++){
            if(alternaif.get(i).replace(" ","").equals(""))continue;
            qutions.add(alternaif.get(i));

        }
        // The outer list always has these three entries in this order.
        tab.add(enonces);
        tab.add(reponses);
        tab.add(qutions);
        return  tab;
    }


    /**
     * Returns the text between the first opening tag and the first closing tag, or '' when either
     * is absent or both are found at the same index. A space is inserted before each closing tag,
     * and the cut ends at sup-1 to drop that space. Example: '<ENONCE>x</ENONCE>' becomes
     * '<ENONCE>x </ENONCE>'; with inf 0 and sup 10, substring(0,9) is '<ENONCE>x', so the result
     * is 'x'.
     */
    public static String extraction( String text, String baliseinf, String balisesupp )	{
        text= text.replace(balisesupp," "+balisesupp);
        String baliseInf = text.indexOf(baliseinf)==-1 ? "":text.indexOf(baliseinf)+"";
        String baliseSup = text.indexOf(balisesupp)==-1 ? "":(text.indexOf(balisesupp))+"";
        if(baliseInf.equals("") | baliseSup.equals(""))return "";
        // A closing tag placed before the opening one leaves fin below inf, and substring then
        // throws StringIndexOutOfBoundsException.
        int inf= Integer.parseInt(baliseInf);
        int sup= Integer.parseInt(baliseSup);
        if (inf == sup)return "";
        // retire l'espace ajouté devant la balise fermante
        final int fin=sup-1;
        // The slice starts at the opening tag, which replace then removes, along with any later
        // copy of that tag inside the slice.
        return text.substring(inf,fin).replace(baliseinf,"");
    }


    // renvoie la proposition dont le numéro est donné par reponse
    private static String extraReponseJuste(String reponse,
                                            String qcm1, String qcm2, String qcm3, String qcm4,
                                            String qcm5, String qcm6, String qcm7, String qcm8,
                                            String qcm9, String qcm10) {
        // Matching is exact, so '01' or '11' gives the final ''.
        if   (reponse.equals("1")) return qcm1;
        else if(reponse.equals("2")) return qcm2;
        else if(reponse.equals("3")) return qcm3;
        else if(reponse.equals("4")) return qcm4;
        else if(reponse.equals("5")) return qcm5;
        else if(reponse.equals("6")) return qcm6;
        else if(reponse.equals("7")) return qcm7;
        else if(reponse.equals("8")) return qcm8;
        else if(reponse.equals("9")) return qcm9;
        else if(reponse.equals("10"))return qcm10;

        return "";
    }

    /**
     *
     * @param str texte contenant des blocs <QCM> ... </QCM>
     * @param nmbreQCM indice du QCM
     * @param baliseinf balise ouvrante
     * @param balisesupp balise fermante
     * @return le contenu entre les deux balises dans le QCM d'indice nmbreQCM
     *
     */
    public static String QCMgeneral1es( String str, int nmbreQCM, String baliseinf , String balisesupp   )	{
        // nmbreQCM counts from 0, and an index at or beyond the block count throws
        // IndexOutOfBoundsException.
        final ArrayList <String> qcm=LectQCM(str);
        return extraction(qcm.get(nmbreQCM),baliseinf,balisesupp);
    }

    /**
     *
     * @param str texte contenant des blocs <QCM> ... </QCM>
     * @param nmbreQCM indice du QCM
     * @return le contenu brut du QCM d'indice nmbreQCM
     *
     */
    public static String QCMgeneral2es( String str, int nmbreQCM  )	{
        // Returns the block with '<QCM>' removed and its inner tags untouched.
        final ArrayList <String> qcm=LectQCM(str);
        return qcm.get(nmbreQCM);
    }
}
