/*
 * Shows a transfer menu of two tappable texts: one opens transfert_activity, the other opens
 * transfert_solde_parainnage, each started with a plain intent and without finishing this screen,
 * so Back returns here. onCreate looks up the two texts, attaches their click listeners, then
 * locks the orientation to the one the screen had at launch.
 */
package galtatro.blancs.cmr.examen.payement_monetbill;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import galtatro.blancs.cmr.R;

public class transfertMainActivity extends AppCompatActivity {
    private TextView transfert_vers_autre_compte,transfert_parainnage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_transfert_main);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // init must come before evenement, since the listeners are attached to the fields it
        // fills.
        init();
        evenement();
        veroullage_ecran_au_demarrage();
    }
    private void veroullage_ecran_au_demarrage() {
        // Locks to the starting orientation family: a landscape start keeps sensor landscape, and
        // any other value, including undefined, falls into sensor portrait.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }
    @Override
    protected void onStart(){
        super.onStart();
    }
    private void init(){
        transfert_vers_autre_compte=findViewById(R.id.maintransfetT1);
        transfert_parainnage=findViewById(R.id.maintransfetT2);
    }
    private void evenement(){
        transfert_vers_autre_compte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras are added, so the target gets only its component name.
                Intent intent=new Intent(transfertMainActivity.this,transfert_activity.class);
                transfertMainActivity.this.startActivity(intent);
            }
        });
        transfert_parainnage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(transfertMainActivity.this,transfert_solde_parainnage.class);
                transfertMainActivity.this.startActivity(intent);
            }
        });
    }

}
