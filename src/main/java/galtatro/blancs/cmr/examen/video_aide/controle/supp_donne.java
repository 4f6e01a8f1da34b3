package galtatro.blancs.cmr.examen.video_aide.controle;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import galtatro.blancs.cmr.examen.methodemathexo.traitementDeDonnee2;
import galtatro.blancs.cmr.operation_fichier.save_read_file;

/**
 * Deletes the local data that the server orders deleted: in its answer,
 * <supp_donne><fichier>page kept by save_read_file</fichier><cle>preference key</cle></supp_donne>,
 * each tag as many times as needed.
 */
public class supp_donne {
    public static void supp_supp_controle(Context context, SharedPreferences prefs, String reponse) {
        String ordre = traitementDeDonnee2.extraction(reponse, "<supp_donne>", "</supp_donne>");
        if (ordre.isEmpty()) return;
        for (String nom : valeurs(ordre, "fichier")) {
            if (!nom.isEmpty()) save_read_file.fichier_dossier_principal(context, nom).delete();
        }
        SharedPreferences.Editor editor = prefs.edit();
        for (String cle : valeurs(ordre, "cle")) editor.remove(cle);
        editor.apply();
    }

    /** The content of every <balise>…</balise> of the order, trimmed. */
    private static List<String> valeurs(String ordre, String balise) {
        List<String> valeurs = new ArrayList<>();
        for (String morceau : ordre.split("<" + balise + ">")) {
            int fin = morceau.indexOf("</" + balise + ">");
            if (fin >= 0) valeurs.add(morceau.substring(0, fin).trim());
        }
        return valeurs;
    }
}
