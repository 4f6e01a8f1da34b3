package galtatro.blancs.cmr.examen.video_aide.controle;

import android.content.Context;
import android.content.SharedPreferences;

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
        for (String fichier : ordre.split("<fichier>")) {
            if (fichier.contains("</fichier>")) {
                String nom = fichier.substring(0, fichier.indexOf("</fichier>")).trim();
                if (!nom.isEmpty()) save_read_file.fichier_dossier_principal(context, nom).delete();
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        for (String cle : ordre.split("<cle>")) {
            if (cle.contains("</cle>")) editor.remove(cle.substring(0, cle.indexOf("</cle>")).trim());
        }
        editor.apply();
    }
}
