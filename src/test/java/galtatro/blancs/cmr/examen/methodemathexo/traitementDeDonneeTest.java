/*
 * Tests that pin down how traitementDeDonnee2 and traitementDeDonnee3 read the app's tag format:
 * first-match extraction, QCM block splitting, lookup of the answer number and backslash closing
 * tags.
 */
package galtatro.blancs.cmr.examen.methodemathexo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class traitementDeDonneeTest {
    @Test
    public void extractionPrendLaPremiereOccurrenceEtRienQuandUneBaliseManque() {
        // Only the first A block counts; a missing closing tag and an empty pair both give "".
        assertEquals("xy", traitementDeDonnee2.extraction("<A>xy</A><A>z</A>", "<A>", "</A>"));
        assertEquals("", traitementDeDonnee2.extraction("<A>xy", "<A>", "</A>"));
        assertEquals("", traitementDeDonnee2.extraction("<A></A>", "<A>", "</A>"));
    }

    @Test
    public void lectQCMResserreLesBalisesEspaceesEtSepareLesBlocs() {
        // Spaces inside the tags are tolerated, and the blank between the two blocks is not a
        // block.
        List<String> blocs = traitementDeDonnee2.LectQCM("< QCM >un</QCM>  <QCM>deux<  /QCM  >");
        assertEquals(Arrays.asList("un", "deux"), blocs);
    }

    @Test
    public void laReponseJusteEstLaPropositionDeSonNumeroEtLesPropositionsVidesTombent() {
        List<String> qcm = traitementDeDonnee2.LectQCMElemet("<ENONCE>e</ENONCE><REPONSE> 3 </REPONSE><QCM1>a</QCM1><QCM2> </QCM2><QCM3>c</QCM3>");
        // Answer " 3 " picks QCM3, which is c, even though the blank QCM2 is dropped, so the
        // number follows the tag numbering, not the filtered list.
        assertEquals(Arrays.asList("e", "c", "a", "c"), qcm);
    }

    @Test
    public void lesBalisesFermantesAvecBarreInverse() {
        List<List<String>> qcm = (List) traitementDeDonnee2.LectQCMElemetN("<ENONCE>e<\\ENONCE><REPONSE>2<\\REPONSE><QCM1>a<\\QCM1><QCM2>b<\\QCM2>");
        assertEquals(Arrays.asList(Arrays.asList("e"), Arrays.asList("b"), Arrays.asList("a", "b")), qcm);
    }

    @Test
    public void sansQCM10LaReponse10DesigneQCM11EtLeChampWebSuit() {
        List<List<String>> qcm = (List) traitementDeDonnee3.QCMgeneral1e("<QCM><ENONCE>e</ENONCE><REPONSE>10</REPONSE><REPONSE2>1</REPONSE2>"
                + "<QCM1>a</QCM1><QCM10>jamais</QCM10><QCM11>k</QCM11><web><p>w</p></web></QCM>").get(0);
        // Expected: answer 10 gives k from QCM11 and REPONSE2 gives a; QCM10's text never appears;
        // the web HTML comes last, unchanged.
        assertEquals(Arrays.asList(Arrays.asList("e"), Arrays.asList("k", "a"), Arrays.asList("a", "k"), Arrays.asList("<p>w</p>")), qcm);
    }
}
