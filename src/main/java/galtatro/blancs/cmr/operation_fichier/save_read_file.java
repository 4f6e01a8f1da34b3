/*
 * Maps names to files in the app's private files folder and writes or reads them as UTF-8 text. A
 * null or empty name makes a write do nothing and a read return "". A missing file or a failed
 * read also gives "", and a failed write is only printed.
 */
package galtatro.blancs.cmr.operation_fichier;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Text files in the app's main folder, such as the pages kept for reading offline. */
public class save_read_file {
    public static File fichier_dossier_principal(Context context, String nom) {
        return new File(context.getFilesDir(), nom);
    }

    public static void sauvegarderFichierTexte_plus_dossier_principal(Context context, String nom, String texte) {
        if (nom == null || nom.isEmpty()) return;
        File fichier = fichier_dossier_principal(context, nom);
        try {
            // A name may contain subfolders, so the parent folders are created before writing.
            fichier.getParentFile().mkdirs();
            Files.write(fichier.toPath(), texte.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String lireFichierTexte_plus_dossier_principal(Context context, String nom) {
        if (nom == null || nom.isEmpty()) return "";
        File fichier = fichier_dossier_principal(context, nom);
        try {
            return fichier.isFile() ? new String(Files.readAllBytes(fichier.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            return "";
        }
    }
}
