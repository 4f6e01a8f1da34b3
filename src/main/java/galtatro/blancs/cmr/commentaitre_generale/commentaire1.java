/*
 * Declares an empty public class with no fields or methods.
 */
package galtatro.blancs.cmr.commentaitre_generale;

public class commentaire1 {
}
