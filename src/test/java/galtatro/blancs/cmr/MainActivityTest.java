/*
 * Checks that each of the six launcher entries starts its matching activity: it clicks them in
 * order and reads back the intent each click started.
 */
package galtatro.blancs.cmr;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import galtatro.blancs.cmr.examen.MainActivity15;
import galtatro.blancs.cmr.examen.payement_monetbill.connexion;
import galtatro.blancs.cmr.examen.payement_monetbill.payement_depot;
import galtatro.blancs.cmr.examen.payement_monetbill.resultatsActivity;
import galtatro.blancs.cmr.examen.payement_monetbill.transfertMainActivity;
import galtatro.blancs.cmr.examen.startActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    @SuppressWarnings("unchecked")
    public void chaqueEntreeOuvreSonActivite() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // ids and activites are paired by index, so both orders must follow MainActivity's wiring.
        int[] ids = {R.id.A0T1, R.id.A0T2, R.id.A0T3, R.id.A0T4, R.id.A0T5, R.id.A0T6};
        Class<?>[] activites = {startActivity.class, connexion.class, payement_depot.class,
                transfertMainActivity.class, resultatsActivity.class, MainActivity15.class};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            // Each click queues one intent, and getNextStartedActivity removes it, so the next
            // pass reads the next click's intent.
            Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
            assertEquals(activites[i].getName(), intent.getComponent().getClassName());
            // Also sets up the started activity with that intent, so a target that fails while
            // being created or resumed fails the test.
            Robolectric.buildActivity((Class<android.app.Activity>) activites[i], intent).setup();
        }
    }
}
