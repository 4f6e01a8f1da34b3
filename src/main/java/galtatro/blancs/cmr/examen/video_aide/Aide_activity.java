/*
 * Help screen that only displays the activity_aide layout when it is created.
 */
package galtatro.blancs.cmr.examen.video_aide;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import galtatro.blancs.cmr.R;

public class Aide_activity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aide);
    }
}
