/*
 * Shows a server box_message through transfert_activity.showDialog_box, and subclasses supply the
 * two actions. showDialog_b1 passes null as the positive action and only the negative one.
 */
package galtatro.blancs.cmr.examen.boite_de_dilogue;

import android.content.Context;

import galtatro.blancs.cmr.examen.payement_monetbill.transfert_activity;

/** Shows a server's box_message: b1 with its ❌ button, b2 with OK and ❌. */
public abstract class DialogeShowMessage2 {
    private final Context context;

    public DialogeShowMessage2(Context context) {
        this.context = context;
    }

    /**
     * Passed as the positive action only by showDialog_b2.
     */
    protected abstract void positif_fonction();

    protected abstract void negatif_fonction();

    public void showDialog_b1(String box_message) {
        transfert_activity.showDialog_box(context, box_message, null, this::negatif_fonction);
    }

    public void showDialog_b2(String box_message) {
        transfert_activity.showDialog_box(context, box_message, this::positif_fonction, this::negatif_fonction);
    }
}
