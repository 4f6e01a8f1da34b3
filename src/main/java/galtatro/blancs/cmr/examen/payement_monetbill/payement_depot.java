/*
 * Lets the user pick a deposit amount and opens monetbil_payement with it. Six buttons send fixed
 * amounts from 100 to 10000, and a seventh sends the amount typed in the text field, raised to 100
 * if it is lower or unreadable. Every button puts the amount as an int extra named "somme", which
 * monetbil_payement reads back with a default of 50. onCreate hides the system bars, looks up the
 * views, attaches the listeners, then locks the orientation; the lookup must come before the
 * listeners because they use the view fields.
 */
package galtatro.blancs.cmr.examen.payement_monetbill;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import galtatro.blancs.cmr.R;

public class payement_depot extends AppCompatActivity {
    /**
     * B1 sends the amount typed in E_SOMME; each other button sends the fixed number in its name.
     */
    private Button B1,B100F,B500F,B1000F,B2000F,B5000F,B10000F;
    private EditText E_SOMME;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_payement_depot);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        supp_heur();
        // Must stay before evenement: the listeners are set on these fields, which stay null until
        // init finds them.
        init();
        evenement();
        veroullage_ecran_au_demarrage();
    }
    //----------------------------partie pour les événements-----------------------------
    private void veroullage_ecran_au_demarrage() {
        // Reads the orientation the screen has when the activity starts; the sensor variants then
        // let the device flip 180 degrees but never switch between portrait and landscape.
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
    private void supp_heur(){
        // These flags hide the status and navigation bars; in sticky immersive mode a swipe shows
        // them briefly and they hide again.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | // Mode immersif
                        View.SYSTEM_UI_FLAG_FULLSCREEN | // Cache la barre d'état
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Cache la barre de navigation
        );
    }
    private void init(){
        B1=findViewById(R.id.payementB1);
        B100F=findViewById(R.id.payementB100F);
        B500F=findViewById(R.id.payementB500F);
        B1000F=findViewById(R.id.payementB1000F);
        B2000F=findViewById(R.id.payementB2000F);
        B5000F=findViewById(R.id.payementB5000F);
        B10000F=findViewById(R.id.payementB10000F);
        E_SOMME=findViewById(R.id.payementE_SOMME);
    }
    private void evenement(){
        B1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fallback used when parsing fails: empty text, letters, decimals or a number
                // beyond the int range all throw, the exception is swallowed and 100 remains.
                int somme=100;
                try{
                    somme=Integer.parseInt(E_SOMME.getText().toString());
                }catch(Exception e){}
                // Floor of 100: a typed "40" or "-3" becomes 100, while "2500" passes through
                // unchanged.
                if(somme<100){
                    somme=100;
                }
                Intent intent=new Intent(payement_depot.this,monetbil_payement.class);
                // The key and the int type must match monetbil_payement's getInt("somme", 50); a
                // different key or a String value would make it fall back to 50.
                intent.putExtra("somme",somme);
                payement_depot.this.startActivity(intent);
            }
        });
        B100F.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fixed-amount buttons do not read the text field, so whatever is typed there is
                // ignored.
                Intent intent=new Intent(payement_depot.this,monetbil_payement.class);
                intent.putExtra("somme",100);
                payement_depot.this.startActivity(intent);
            }
        });
        B500F.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(payement_depot.this,monetbil_payement.class);
                intent.putExtra("somme",500);
                payement_depot.this.startActivity(intent);
            }
        });
        B1000F.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(payement_depot.this,monetbil_payement.class);
                intent.putExtra("somme",1000);
                payement_depot.this.startActivity(intent);
            }
        });
        B2000F.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(payement_depot.this,monetbil_payement.class);
                intent.putExtra("somme",2000);
                payement_depot.this.startActivity(intent);
            }
        });
        B5000F.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(payement_depot.this,monetbil_payement.class);
                intent.putExtra("somme",5000);
                payement_depot.this.startActivity(intent);
            }
        });
        B10000F.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(payement_depot.this,monetbil_payement.class);
                intent.putExtra("somme",10000);
                payement_depot.this.startActivity(intent);
            }
        });
    }

}
