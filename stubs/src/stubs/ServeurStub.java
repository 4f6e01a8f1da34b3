/*
 * Stand-in for the app's own server (urlurl.urlServeur + /mathexoProjet2/...), which can't be had
 * here: a small working replacement on the JDK's built-in HTTP server. It keeps accounts, balances,
 * subscriptions, recorded points and the competitions' schedule in memory, reads the mock exams
 * and competitions from the data files in stubs/donnees, and answers in the app's tag format.
 * The mobile-money payment is a billing service: its stand-in never credits anything.
 *
 * Start: java stubs/src/stubs/ServeurStub.java   (from the project's root; port 18090 on 127.0.0.1)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServeurStub {
    public static final int PORT = 18090;
    private static final String RACINE = "/mathexoProjet2/";
    /** Ends an answer that the app may read from its saved copy when the server can't be reached. */
    private static final String COPIE_LOCALE = "<result_local>okay</result_local>";

    public static class Compte {
        public String id, nom, pass_word, postID, tel, email, id_parain;
        public long solde, solde_parainage;
    }

    /** A mock exam ("bord") or a competition ("galtatro") of stubs/donnees/examens.txt. */
    static class Examen {
        String type, nom, titre, epreuves;
        long prix, debut, duree;
    }

    private final Path donnees;
    private final long demarrage = System.currentTimeMillis();
    private final Map<String, Compte> comptes = new LinkedHashMap<>();
    private final Set<String> abonnements = new HashSet<>();
    private final List<String[]> points = new ArrayList<>();
    private final Map<String, Examen> examens = new LinkedHashMap<>();
    private int prochainId = 1001;
    private HttpServer serveur;

    public ServeurStub(Path donnees) throws IOException {
        this.donnees = donnees;
        Matcher m = Pattern.compile("<(bord|galtatro)>(.*?)</\\1>", Pattern.DOTALL).matcher(lire("examens.txt"));
        while (m.find()) {
            Examen e = new Examen();
            e.type = m.group(1);
            e.nom = tag(m.group(2), "nom");
            e.titre = tag(m.group(2), "titre");
            e.prix = Long.parseLong(tag(m.group(2), "prix"));
            e.epreuves = tag(m.group(2), "epreuves");
            e.debut = e.type.equals("galtatro") ? Long.parseLong(tag(m.group(2), "debut")) : 0;
            e.duree = e.type.equals("galtatro") ? Long.parseLong(tag(m.group(2), "duree")) : 0;
            examens.put(e.nom, e);
        }
    }

    public static void main(String[] args) throws IOException {
        new ServeurStub(Path.of("stubs", "donnees")).demarrer();
        System.out.println("serveur de remplacement sur http://127.0.0.1:" + PORT + RACINE);
    }

    public synchronized ServeurStub demarrer() throws IOException {
        serveur = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        serveur.createContext(RACINE, this::repondre);
        serveur.start();
        return this;
    }

    public void arreter() {
        serveur.stop(0);
    }

    public synchronized Compte compte(String id) {
        return comptes.get(id);
    }

    public synchronized List<String[]> points() {
        return new ArrayList<>(points);
    }

    /** Moves a competition: it starts debut seconds from now (negative: already started) and lasts duree seconds. */
    public synchronized void programmer(String nom, long debut, long duree) {
        Examen e = examens.get(nom);
        e.debut = (System.currentTimeMillis() - demarrage) / 1000 + debut;
        e.duree = duree;
    }

    public synchronized boolean abonne(String id, String examen) {
        return abonnements.contains(id + "|" + examen);
    }

    private void repondre(HttpExchange echange) throws IOException {
        String chemin = echange.getRequestURI().getPath().substring(RACINE.length());
        Map<String, String> p = parametres(echange.getRequestURI().getRawQuery());
        p.putAll(parametres(new String(echange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String base = "http://" + echange.getRequestHeaders().getFirst("Host") + RACINE;
        String reponse;
        String type = "text/plain; charset=utf-8";
        synchronized (this) {
            switch (chemin) {
                case "programme/programme.php": reponse = lire("programme.txt").replace("{base}", base); break;
                case "programme/programme_examens.php": reponse = programme(p, base); break;
                case "bords/bord.php": reponse = bord(p, base); break;
                case "bords/epreuve.php": reponse = epreuve_bord(p); break;
                case "gestion/comptes/requete_connexion.php": reponse = connexion(p); break;
                case "gestion/comptes/requete_creer_compte.php": reponse = creer_compte(p); break;
                case "creerCompte/apiID.php": reponse = api_id(p); break;
                case "gestion/comptes/requete_souscrire_abonnement.php": reponse = souscrire(p); break;
                case "gestion/comptes/requete_demande_nom.php": reponse = demande_nom(p); break;
                case "gestion/comptes/requete_transfert.php": reponse = transfert(p); break;
                case "gestion/comptes/requete_tranfert_solde_parainage.php": reponse = transfert_parainage(p); break;
                case "gestion/Dates_examens/requete_lire_epreuve.php": reponse = epreuve_galtatro(p); break;
                case "gestion/Dates_examens/requete_lire_temps_restant.php": reponse = temps_restant(p); break;
                case "gestion/envoie_note/requete_envoie_note.php": reponse = envoie_note(p); break;
                case "gestion/resultat_examen/requete_resultats_lecture.php": reponse = resultats(p); type = "text/html; charset=utf-8"; break;
                case "gestion/payement2/initpayment2.php": reponse = paiement(p); type = "text/html; charset=utf-8"; break;
                default: reponse = null;
            }
        }
        byte[] corps = (reponse == null ? "introuvable" : reponse).getBytes(StandardCharsets.UTF_8);
        echange.getResponseHeaders().set("Content-Type", type);
        echange.sendResponseHeaders(reponse == null ? 404 : 200, corps.length);
        try (OutputStream sortie = echange.getResponseBody()) {
            sortie.write(corps);
        }
    }

    // ---------------------------------------------------------------- exams

    private String programme(Map<String, String> p, String base) {
        Compte c = authentifie(p);
        StringBuilder page = new StringBuilder();
        for (Examen e : examens.values()) {
            boolean abonne = c != null && abonne(c.id, e.nom);
            page.append("<QCM><layout>text_").append(e.type.equals("bord") ? "bords" : "galtatro").append("</layout>")
                .append("<text1>").append(e.titre).append("</text1><somme>").append(e.prix).append("</somme>")
                .append("<abonnee>").append(abonne ? 1 : 0).append("</abonnee><nom_galtatro>").append(e.nom).append("</nom_galtatro>")
                .append("<url_charge_QCM_app>").append(base).append(e.type.equals("bord") ? "bords/bord.php?nom=" : "gestion/Dates_examens/requete_lire_epreuve.php?type=galtatro&nom_galtatro=")
                .append(e.nom).append("</url_charge_QCM_app><src_local>").append(e.nom).append(".txt</src_local>");
            if (e.type.equals("galtatro")) {
                page.append("<times>").append(Math.max(0, avant_debut(e))).append("</times><times2>").append(Math.max(0, avant_fin(e))).append("</times2>");
            }
            page.append("</QCM>\n");
        }
        return page.append(COPIE_LOCALE).toString();
    }

    private String bord(Map<String, String> p, String base) {
        Compte c = authentifie(p);
        Examen e = examens.get(p.get("nom"));
        if (e == null || c == null || !abonne(c.id, e.nom)) {
            return "<QCM><layout>box</layout><box>Souscrivez a ce bord pour ouvrir ses epreuves.</box></QCM>";
        }
        StringBuilder page = new StringBuilder("<QCM><layout>text</layout><text>" + e.titre.replace(" ", "_").replace("<br>", "__") + "</text></QCM>\n");
        int numero = 1;
        for (String epreuve : e.epreuves.trim().split("\\s+")) {
            page.append("<QCM><layout>boutonText</layout><titre>Epreuve ").append(numero++).append("</titre><activity>A1</activity>")
                .append("<url>").append(base).append("bords/epreuve.php?nom=").append(e.nom).append("&epreuve=").append(epreuve).append("</url>")
                .append("<type_requete>auto</type_requete><src_local>").append(fichier_epreuve(e.nom, epreuve)).append("</src_local>")
                .append("<serveur_authentification>okay</serveur_authentification></QCM>\n");
        }
        return page.append(COPIE_LOCALE).toString();
    }

    private String epreuve_bord(Map<String, String> p) throws IOException {
        Compte c = authentifie(p);
        Examen e = examens.get(p.get("nom"));
        String epreuve = p.getOrDefault("epreuve", "");
        if (e == null || c == null || !abonne(c.id, e.nom) || !(" " + e.epreuves + " ").contains(" " + epreuve + " ")) {
            return "<QCM><layout>box</layout><box>Vous n'etes pas abonne a ce bord.</box></QCM>\n"
                    + "<supp_donne><fichier>" + fichier_epreuve(p.getOrDefault("nom", ""), epreuve) + "</fichier></supp_donne>";
        }
        return lire("epreuves/" + epreuve + ".txt") + COPIE_LOCALE;
    }

    private String epreuve_galtatro(Map<String, String> p) throws IOException {
        Compte c = authentifie(p);
        Examen e = examens.get(p.get("nom_galtatro"));
        if (c == null) return message("box1", "erreur", "identifiant ou mot de passe incorrect", false);
        if (e == null || !e.type.equals("galtatro")) return message("box1", "erreur", "galtatro inconnu", false);
        if (!abonne(c.id, e.nom)) return message("box1", "\uD83D\uDCB5", "veillez souscrire a ce galtatro", false);
        if (avant_debut(e) > 0) return message("box1", "\u23F2", "le galtatro n'a pas encore commence", false);
        if (avant_fin(e) <= 0) return message("box1", "\u23F2", "le galtatro est termine", false);
        return lire("epreuves/" + e.nom + ".txt") + "<times>" + avant_fin(e) + "</times>";
    }

    private String temps_restant(Map<String, String> p) {
        Examen e = examens.get(p.get("nom_galtatro"));
        if (e == null || !e.type.equals("galtatro")) return message("box1", "erreur", "galtatro inconnu", false);
        return "<times>" + Math.max(0, avant_debut(e)) + "</times><times2>" + Math.max(0, avant_fin(e)) + "</times2>";
    }

    private String souscrire(Map<String, String> p) {
        Compte c = authentifie(p);
        Examen e = examens.get(p.get("nom_examen"));
        if (c == null) return message("box1", "erreur", "identifiant ou mot de passe incorrect", false);
        if (e == null) return message("box1", "erreur", "examen inconnu", false);
        if (abonne(c.id, e.nom)) return message("box1", "\uD83D\uDCB5", "vous etes deja abonne a " + e.nom, true);
        if (c.solde < e.prix) {
            return message("box1", "\uD83D\uDCB5", "solde insuffisant: " + c.solde + " XAF pour un prix de " + e.prix + " XAF", false);
        }
        c.solde -= e.prix;
        abonnements.add(c.id + "|" + e.nom);
        return message("box1", "\uD83D\uDCB5", "abonnement a " + e.nom + " reussi, nouveau solde: " + c.solde + " XAF", true);
    }

    private String envoie_note(Map<String, String> p) {
        Compte c = authentifie(p);
        if (c == null) return message("box1", "erreur", "identifiant ou mot de passe incorrect", false);
        String note = p.getOrDefault("points_obtenu", "0");
        points.add(new String[]{c.id, p.getOrDefault("nom_examen", ""), note});
        return message("box1", "note", "votre note de " + note + " points a ete enregistree", true);
    }

    private String resultats(Map<String, String> p) {
        StringBuilder page = new StringBuilder("<html><body><h2>Resultats</h2><table>");
        int n = 0;
        for (String[] point : points) {
            if (point[0].equals(p.get("id"))) {
                page.append("<tr><td>").append(point[1]).append("</td><td>").append(point[2]).append(" points</td></tr>");
                n++;
            }
        }
        if (n == 0) page.append("<tr><td>aucun resultat</td></tr>");
        return page.append("</table></body></html>").toString();
    }

    private long avant_debut(Examen e) {
        return e.debut - (System.currentTimeMillis() - demarrage) / 1000;
    }

    private long avant_fin(Examen e) {
        return avant_debut(e) + e.duree;
    }

    private static String fichier_epreuve(String bord, String epreuve) {
        return bord + "_" + epreuve + ".txt";
    }

    // ---------------------------------------------------------------- accounts

    private String connexion(Map<String, String> p) {
        Compte c = authentifie(p);
        if (c == null) return message("box1", "erreur", "identifiant ou mot de passe incorrect", false);
        return message("box1", "bienvenue", "connexion reussie, " + c.nom, false) + profil(c);
    }

    private String creer_compte(Map<String, String> p) {
        Compte c = nouveau_compte(p.get("nom_utilisateur"), p.get("pass_word"), p.get("PostID"));
        c.id_parain = p.getOrDefault("parain_id", "");
        c.tel = p.getOrDefault("numero_payement_mobile", "");
        c.email = p.getOrDefault("email", "");
        return message("box1", "compte cree", "votre identifiant est " + c.id, false) + profil(c);
    }

    private String api_id(Map<String, String> p) {
        Compte c = nouveau_compte(p.get("nom"), p.get("pass_word"), p.get("postID"));
        return "<id>" + c.id + "<\\id><pass_word>" + c.pass_word + "<\\pass_word>";
    }

    private String demande_nom(Map<String, String> p) {
        Compte c = authentifie(p);
        Compte destinataire = comptes.get(p.get("id_nom"));
        if (c == null) return message("box1", "erreur", "mot de passe incorrect", false);
        if (destinataire == null) return message("box1", "erreur", "aucun compte ne porte l'identifiant " + p.get("id_nom"), false);
        return message("box2", "transfert", "confirmez-vous le transfert vers " + destinataire.nom + " ?", false);
    }

    private String transfert(Map<String, String> p) {
        Compte c = comptes.get(p.get("id_user_emetteur"));
        Compte destinataire = comptes.get(p.get("id_user_destinataire"));
        long somme = nombre(p.get("somme"));
        if (c == null || !c.pass_word.equals(p.get("pass_word"))) return message("box1", "erreur", "mot de passe incorrect", false);
        if (destinataire == null) return message("box1", "erreur", "destinataire inconnu", false);
        if (somme <= 0 || c.solde < somme) return message("box1", "erreur", "solde insuffisant: " + c.solde + " XAF", false);
        c.solde -= somme;
        destinataire.solde += somme;
        return message("box1", "transfert", somme + " XAF envoyes a " + destinataire.nom + ", nouveau solde: " + c.solde + " XAF", true);
    }

    private String transfert_parainage(Map<String, String> p) {
        Compte c = authentifie(p);
        long somme = nombre(p.get("somme"));
        if (c == null) return message("box1", "erreur", "mot de passe incorrect", false);
        if (somme <= 0 || c.solde_parainage < somme) {
            return message("box1", "erreur", "solde de parrainage insuffisant: " + c.solde_parainage + " XAF", false);
        }
        c.solde_parainage -= somme;
        c.solde += somme;
        return message("box1", "transfert", somme + " XAF passes dans votre solde: " + c.solde + " XAF", true);
    }

    private String paiement(Map<String, String> p) {
        return "<html><body><h2>Paiement non effectue</h2><p>Le paiement mobile de " + p.getOrDefault("somme", "")
                + " XAF pour le compte " + p.getOrDefault("id", "") + " n'a pas ete effectue: ce serveur de remplacement"
                + " n'est relie a aucun service de paiement, et votre solde reste le meme.</p>"
                + "<button onclick=\"Android.reessayez()\">reessayez</button> <button onclick=\"Android.Retour()\">Retour</button>"
                + "</body></html>";
    }

    private Compte nouveau_compte(String nom, String pass_word, String postID) {
        Compte c = new Compte();
        c.id = String.valueOf(prochainId++);
        c.nom = nom == null ? "" : nom;
        c.pass_word = pass_word == null ? "" : pass_word;
        c.postID = postID == null ? "" : postID;
        c.tel = c.email = c.id_parain = "";
        comptes.put(c.id, c);
        return c;
    }

    private Compte authentifie(Map<String, String> p) {
        Compte c = comptes.get(p.get("id"));
        return c != null && c.pass_word.equals(p.get("pass_word")) ? c : null;
    }

    private static String profil(Compte c) {
        return "<profil_info><result>okay</result><id>" + c.id + "</id><id_parain>" + c.id_parain + "</id_parain><postID>"
                + c.postID + "</postID><pass_word>" + c.pass_word + "</pass_word><tel>" + c.tel + "</tel><email>" + c.email
                + "</email><nom>" + c.nom + "</nom></profil_info>";
    }

    private static String message(String box, String titre, String corps, boolean okay) {
        return "<box_message><layout>message</layout><box>" + box + "</box><title_message>" + titre + "</title_message><body_message>"
                + corps + "</body_message>" + (okay ? "<result>okay</result>" : "") + "</box_message>";
    }

    // ---------------------------------------------------------------- text

    private String lire(String nom) throws IOException {
        return Files.readString(donnees.resolve(nom), StandardCharsets.UTF_8);
    }

    private static String tag(String texte, String nom) {
        Matcher m = Pattern.compile("<" + nom + ">(.*?)</" + nom + ">", Pattern.DOTALL).matcher(texte);
        return m.find() ? m.group(1).trim() : "";
    }

    private static long nombre(String texte) {
        try {
            return Long.parseLong(texte);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> parametres(String requete) {
        Map<String, String> p = new HashMap<>();
        if (requete == null) return p;
        for (String paire : requete.split("&")) {
            int egal = paire.indexOf('=');
            if (egal > 0) {
                p.put(URLDecoder.decode(paire.substring(0, egal), StandardCharsets.UTF_8),
                        URLDecoder.decode(paire.substring(egal + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }
}
