package galtatro.blancs.cmr.examen.layout;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class kusa_layout {
    public static String decryptAES(String encryptedText) {
        try {
            // Clé et IV codées en Base64
            String keyB64 = "YXE1cXE4bmM5cTFxZHFlcXEycTBmcXF1ZXFhcXFPbXE=";
            String ivB64 = "c3NxNDhxMHFwa3Nld2pvYQ==";

            // Décoder la clé et l'IV depuis Base64
            byte[] key = Base64.decode(keyB64, Base64.DEFAULT);
            byte[] iv = Base64.decode(ivB64, Base64.DEFAULT);

            // Décoder le texte chiffré depuis Base64
            byte[] encryptedBytes = Base64.decode(encryptedText, Base64.DEFAULT);

            // Construire l'algorithme AES en mode CBC avec padding PKCS5
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            // Initialiser la clé secrète et l'IV
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            // Initialiser le déchiffreur
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

            // Décrypter le texte
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);

            // Retourner le texte décrypté sous forme de chaîne
            return new String(decryptedBytes);
        } catch (Exception e) {
            e.printStackTrace();
            return ""; // Retourner une chaîne vide en cas d'exception
        }
    }
    public static String encryptAES(String texte) {
        try {
            // Clé et IV codées en Base64
            String keyB64 = "YXE1cXE4bmM5cTFxZHFlcXEycTBmcXF1ZXFhcXFPbXE=";
            String ivB64 = "c3NxNDhxMHFwa3Nld2pvYQ==";

            // Décoder la clé et l'IV depuis Base64
            byte[] key = Base64.decode(keyB64, Base64.DEFAULT);
            byte[] iv = Base64.decode(ivB64, Base64.DEFAULT);

            // Construire l'algorithme AES en mode CBC avec padding PKCS5
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            // Initialiser la clé secrète et l'IV
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            // Initialiser le chiffreur
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

            // Encrypter le texte
            byte[] encryptedBytes = cipher.doFinal(texte.getBytes("UTF-8"));

            // Retourner le texte encrypté en Base64
            return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return ""; // Retourner une chaîne vide en cas d'exception
        }
    }
}
