/*
 * Launcher screen with six entries, and tapping an entry opens one activity. The first entry also
 * passes the programme page's address, built on the server base, as the "url" extra.
 */
package galtatro.blancs.cmr;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import galtatro.blancs.cmr.examen.MainActivity15;
import galtatro.blancs.cmr.examen.pageweb.urlurl;
import galtatro.blancs.cmr.examen.payement_monetbill.connexion;
import galtatro.blancs.cmr.examen.payement_monetbill.payement_depot;
import galtatro.blancs.cmr.examen.payement_monetbill.resultatsActivity;
import galtatro.blancs.cmr.examen.payement_monetbill.transfertMainActivity;
import galtatro.blancs.cmr.examen.startActivity;

/** The launcher: one entry per part of the app. */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // This entry is wired by hand and not through ouvre, because its intent carries the "url"
        // extra and ouvre adds no extras.
        findViewById(R.id.A0T1).setOnClickListener(v -> startActivity(new Intent(this, startActivity.class)
                .putExtra("url", urlurl.urlServeur + "/mathexoProjet2/programme/programme.php")));
        ouvre(R.id.A0T2, connexion.class);
        ouvre(R.id.A0T3, payement_depot.class);
        ouvre(R.id.A0T4, transfertMainActivity.class);
        ouvre(R.id.A0T5, resultatsActivity.class);
        ouvre(R.id.A0T6, MainActivity15.class);
    }

    /**
     * Starts the given activity with no extras when the view with that id is clicked. The id must
     * exist in activity_main, because findViewById returns null for a missing id.
     */
    private void ouvre(int id, Class<?> activite) {
        findViewById(id).setOnClickListener(v -> startActivity(new Intent(this, activite)));
    }
}
