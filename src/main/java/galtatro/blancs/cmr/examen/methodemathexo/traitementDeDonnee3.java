/*
 * Parses exam text where every question lies between <QCM> and </QCM>. Each question holds an
 * ENONCE statement, answer numbers in REPONSE..REPONSE9, options in QCM1..QCM9 and QCM11..QCM20
 * with no QCM10, and a web section. LectQCM cuts the text into blocks, and QCMgeneral1e passes
 * every block to LectQCMElemetN, which builds four lists using extraction for every tag and
 * extraReponseJuste for each answer number. LectQCMElemet reads the same tags, minus web, into one
 * flat list. QCMgeneral1es and QCMgeneral2es re-split the whole text and pick one block by
 * zero-based index; all methods are static and share no state.
 */
package galtatro.blancs.cmr.examen.methodemathexo;

import java.util.ArrayList;
import java.util.Arrays;

public class traitementDeDonnee3 {

    /**
     *
     * @param text texte contenant des blocs <QCM> ... </QCM>
     * @return pour chaque QCM : l'énoncé, les réponses justes, les propositions non vides et le contenu web
     */

    public static ArrayList<ArrayList<ArrayList<String>>> QCMgeneral1e( String text 	){
        // Blocks come back with '<QCM>' cut off and inner tags intact, as LectQCMElemetN expects.
        final ArrayList<String>listQCM = LectQCM(text);
        final ArrayList<ArrayList<ArrayList<String>>> listElement= new ArrayList<>();


        for(int i=0 ; i<listQCM.size() ; i++){
            // Block order is kept, and each entry holds four lists: the statement, the correct
            // option texts, the non-blank options and the web text.
            listElement.add(LectQCMElemetN(listQCM.get(i)));
        }


        return listElement;
    }





    /**
     * Gathers the contents of consecutive <QCM>...</QCM> pairs. Because the loop stops at the
     * first missing tag, text with no pair yields an empty list and a last block lacking '</QCM>'
     * is lost.
     */
    public static ArrayList<String> LectQCM  ( String text	){

        final ArrayList<String> liste = new ArrayList<>();
        // Removes one to five spaces after '<' and one to four before '>' around QCM so loosely
        // typed tags still match. The same substrings also tighten '< QCM12' inside a block, while
        // '<QCM12 >' keeps its space.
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

            // '</QCM>' does not match '</QCM11>' because '>' must come right after. If a lone
            // '</QCM>' precedes the next '<QCM>', substring throws
            // StringIndexOutOfBoundsException.
            liste.add(text.substring(i , indexOf ).replace("<QCM>",""));

            if( indexOf+5 >=text.length())break;
            // Cutting at the closing tag's last '>' leaves that character at the front. Example:
            // '<QCM>a</QCM><QCM>b</QCM>' gives close 6 and block 'a', leaving '><QCM>b</QCM>';
            // then open 1 and close 7 give block 'b'.
            text=text.substring(indexOf+5);
        }

        return liste;
    }


    /**
     * Produces the statement, then the option named by <REPONSE> ('' when missing or unmatched),
     * then the non-blank options among QCM1..QCM9 and QCM11..QCM20 in that order. Only the first
     * two positions are fixed.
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
        //<QCM11> ... <QCM20>  (pas de QCM10)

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
        // '<QCM1>' and '<QCM11>' stay apart because extraction looks for the whole tag, '>'
        // included; the same holds for their closing tags.
        String qcm11    = extraction(texte,"<QCM11>","</QCM11>");
        String qcm12=extraction(texte,"<QCM12>","</QCM12>");
        String qcm13=extraction(texte,"<QCM13>","</QCM13>");
        String qcm14=extraction(texte,"<QCM14>","</QCM14>");
        String qcm15=extraction(texte,"<QCM15>","</QCM15>");
        String qcm16=extraction(texte,"<QCM16>","</QCM16>");
        String qcm17=extraction(texte,"<QCM17>","</QCM17>");
        String qcm18=extraction(texte,"<QCM18>","</QCM18>");
        String qcm19=extraction(texte,"<QCM19>","</QCM19>");
        String qcm20=extraction(texte,"<QCM20>","</QCM20>");

        // Options are passed by position, so an answer number names a slot rather than a tag: '9'
        // selects QCM9, '10' selects QCM11 and '19' selects QCM20. Spaces are stripped first, so '
        // 4 ' selects QCM4.
        String reponseJuste= extraReponseJuste(reponse.replace(" ",""),qcm1,qcm2,qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm11,qcm12,qcm13,qcm14,qcm15,qcm16,qcm17,qcm18,qcm19,qcm20);
        extraReponseJuste(reponse2,qcm1,qcm2,qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm11,qcm12,qcm13,qcm14,qcm15,qcm16,qcm17,qcm18,qcm19,qcm20);
        extraReponseJuste(reponse3,qcm1,qcm2,qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm11,qcm12,qcm13,qcm14,qcm15,qcm16,qcm17,qcm18,qcm19,qcm20);
        extraReponseJuste(reponse4,qcm1,qcm2,qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm11,qcm12,qcm13,qcm14,qcm15,qcm16,qcm17,qcm18,qcm19,qcm20);
        extraReponseJuste(reponse5,qcm1,qcm2,qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm11,qcm12,qcm13,qcm14,qcm15,qcm16,qcm17,qcm18,qcm19,qcm20);
        extraReponseJuste(reponse6,qcm1,qcm2,qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm11,qcm12,qcm13,qcm14,qcm15,qcm16,qcm17,qcm18,qcm19,qcm20);
        extraReponseJuste(reponse7,qcm1,qcm2,qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm11,qcm12,qcm13,qcm14,qcm15,qcm16,qcm17,qcm18,qcm19,qcm20);
        extraReponseJuste(reponse8,qcm1,qcm2,qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm11,qcm12,qcm13,qcm14,qcm15,qcm16,qcm17,qcm18,qcm19,qcm20);
        extraReponseJuste(reponse9,qcm1,qcm2,qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm11,qcm12,qcm13,qcm14,qcm15,qcm16,qcm17,qcm18,qcm19,qcm20);
        ArrayList< String > elements = new ArrayList<>(Arrays.asList(enonce, reponseJuste));


        ArrayList<String>np=new ArrayList<>(Arrays.asList(qcm1,qcm2,qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm11,qcm12,qcm13,qcm14,qcm15,qcm16,qcm17,qcm18,qcm19,qcm20));
        for (int i =0 ; i<np.size() ; i++){
            // Only spaces are removed for this test, so an option made of a newline or tab is
            // kept. Each skipped option shifts the later ones down.
            if(np.get(i).replace(" ","").equals(""))continue;
            elements.add(np.get(i) );
        }


        return  elements;
    }

    /**
     * Builds four lists: the statement alone, the option texts named by REPONSE..REPONSE9, the
     * non-blank options, and the web text alone. Correct answers are given as option text, which
     * is the same string that appears in the options list.
     */
    public static ArrayList<ArrayList<String>> LectQCMElemetN  ( String texte	){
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
        //<QCM11> ... <QCM20>  (pas de QCM10)
        //<web>            </web>

        final ArrayList<String>qutions=new ArrayList<>();
        final ArrayList<String>reponses= new ArrayList<>();
        final ArrayList<ArrayList<String>> tab=new ArrayList<>();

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
        String qcm11    = extraction(texte,"<QCM11>","</QCM11>");
        String qcm12=extraction(texte,"<QCM12>","</QCM12>");
        String qcm13=extraction(texte,"<QCM13>","</QCM13>");
        String qcm14=extraction(texte,"<QCM14>","</QCM14>");
        String qcm15=extraction(texte,"<QCM15>","</QCM15>");
        String qcm16=extraction(texte,"<QCM16>","</QCM16>");
        String qcm17=extraction(texte,"<QCM17>","</QCM17>");
        String qcm18=extraction(texte,"<QCM18>","</QCM18>");
        String qcm19=extraction(texte,"<QCM19>","</QCM19>");
        String qcm20=extraction(texte,"<QCM20>","</QCM20>");
        // Tags are matched case-sensitively, so only a lower-case '<web>'...'</web>' pair is read;
        // otherwise web is ''.
        String web= extraction(texte,"<web>","</web>");




        // Uses the same slot numbering as LectQCMElemet, applied to all nine answers, so '10'
        // names QCM11.
        String reponseJuste= extraReponseJuste(reponse.replace(" ",""),qcm1,qcm2,qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm11,qcm12,qcm13,qcm14,qcm15,qcm16,qcm17,qcm18,qcm19,qcm20);
        String reponseJuste2= extraReponseJuste(reponse2.replace(" ",""),qcm1,qcm2,qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm11,qcm12,qcm13,qcm14,qcm15,qcm16,qcm17,qcm18,qcm19,qcm20);
        String reponseJuste3= extraReponseJuste(reponse3.replace(" ",""),qcm1,qcm2,qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm11,qcm12,qcm13,qcm14,qcm15,qcm16,qcm17,qcm18,qcm19,qcm20);
        String reponseJuste4= extraReponseJuste(reponse4.replace(" ",""),qcm1,qcm2,qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm11,qcm12,qcm13,qcm14,qcm15,qcm16,qcm17,qcm18,qcm19,qcm20);
        String reponseJuste5= extraReponseJuste(reponse5.replace(" ",""),qcm1,qcm2,qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm11,qcm12,qcm13,qcm14,qcm15,qcm16,qcm17,qcm18,qcm19,qcm20);
        String reponseJuste6= extraReponseJuste(reponse6.replace(" ",""),qcm1,qcm2,qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm11,qcm12,qcm13,qcm14,qcm15,qcm16,qcm17,qcm18,qcm19,qcm20);
        String reponseJuste7= extraReponseJuste(reponse7.replace(" ",""),qcm1,qcm2,qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm11,qcm12,qcm13,qcm14,qcm15,qcm16,qcm17,qcm18,qcm19,qcm20);
        String reponseJuste8= extraReponseJuste(reponse8.replace(" ",""),qcm1,qcm2,qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm11,qcm12,qcm13,qcm14,qcm15,qcm16,qcm17,qcm18,qcm19,qcm20);
        String reponseJuste9= extraReponseJuste(reponse9.replace(" ",""),qcm1,qcm2,qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm11,qcm12,qcm13,qcm14,qcm15,qcm16,qcm17,qcm18,qcm19,qcm20);



        // The statement and web lists always hold exactly one element, possibly '', so the result
        // always has four entries in this order.
        ArrayList<String>enonces=new ArrayList<>(Arrays.asList(enonce));
        ArrayList<String>np=new ArrayList<>(Arrays.asList(reponseJuste,reponseJuste2,reponseJuste3,reponseJuste4,reponseJuste5,reponseJuste6,reponseJuste7,reponseJuste8,reponseJuste9));
        ArrayList<String>alternaif=new ArrayList<>(Arrays.asList(qcm1,qcm2,qcm3,qcm4,qcm5,qcm6,qcm7,qcm8,qcm9,qcm11,qcm12,qcm13,qcm14,qcm15,qcm16,qcm17,qcm18,qcm19,qcm20));
        ArrayList<String>webs=new ArrayList<>(Arrays.asList(web));
        for (int i=0 ; i<np.size() ; i++){
            // An answer that is missing, outside 1..19 or naming a blank option is '' and is
            // dropped. Two REPONSE tags with the same number add that option twice.
            if(np.get(i).replace(" ","").equals(""))continue;
            reponses.add(np.get(i));

        }
        for (int i=0 ; i<alternaif.size() ; i++){
            if(alternaif.get(i).replace(" ","").equals(""))continue;
            qutions.add(alternaif.get(i));

        }
        tab.add(enonces);
        tab.add(reponses);
        tab.add(qutions);
        tab.add(webs);
        return  tab;
    }

    /**
     * Returns the text between the first opening tag and the first closing tag, or '' when either
     * is absent or both are found at the same index. A space is inserted before each closing tag,
     * and the cut stops at sup-1 to drop it. Example: '<web>u</web>' becomes '<web>u </web>'; with
     * inf 0 and sup 7, substring(0,6) is '<web>u', so the result is 'u'.
     */
    public static String extraction( String text, String baliseinf, String balisesupp )	{
        text= text.replace(balisesupp," "+balisesupp);
        String baliseInf = text.indexOf(baliseinf)==-1 ? "":text.indexOf(baliseinf)+"";
        String baliseSup = text.indexOf(balisesupp)==-1 ? "":(text.indexOf(balisesupp))+"";
        // Positions travel as strings, with '' standing for not found, and are then parsed back to
        // int.
        if(baliseInf.equals("") | baliseSup.equals(""))return "";
        int inf= Integer.parseInt(baliseInf);
        int sup= Integer.parseInt(baliseSup);
        if (inf == sup)return "";
        // retire l'espace ajouté devant la balise fermante
        final int fin=sup-1;
        // The slice begins with the opening tag, which replace deletes along with any repeat of
        // it. A closing tag placed before the opening one makes fin smaller than inf, and
        // substring throws StringIndexOutOfBoundsException.
        return text.substring(inf,fin).replace(baliseinf,"");
    }


    // renvoie la proposition dont le numéro est donné par reponse
    private static String extraReponseJuste(String reponse,
                                            String qcm1, String qcm2, String qcm3, String qcm4,
                                            String qcm5, String qcm6, String qcm7, String qcm8,
                                            String qcm9, String qcm10,String qcm11,String qcm12,String qcm13,String qcm14,String qcm15,String qcm16,String qcm17,String qcm18,String qcm19) {
        // Matching is exact: '01', '20' or any other string falls through to ''.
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
        else if(reponse.equals("11"))return qcm11;
        else if(reponse.equals("12"))return qcm12;
        else if(reponse.equals("13"))return qcm13;
        else if(reponse.equals("14"))return qcm14;
        else if(reponse.equals("15"))return qcm15;
        else if(reponse.equals("16"))return qcm16;
        else if(reponse.equals("17"))return qcm17;
        else if(reponse.equals("18"))return qcm18;
        else if(reponse.equals("19"))return qcm19;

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
        // nmbreQCM is zero-based, and an index at or past the number of blocks throws
        // IndexOutOfBoundsException. The text is re-split on each call.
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
        // Gives the block with '<QCM>' removed and every inner tag kept.
        final ArrayList <String> qcm=LectQCM(str);
        return qcm.get(nmbreQCM);
    }
}
