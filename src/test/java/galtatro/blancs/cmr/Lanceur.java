/*
 * Runs the app under Robolectric as a program. It starts the stub server, launches MainActivity
 * and prints every text on its screen. It then lays the screen out at 720 by 1280 pixels and saves
 * it as a PNG.
 */
package galtatro.blancs.cmr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** Starts the program (README): the stubs/ server, then the launcher, whose texts it prints and whose screen it saves. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Lanceur {
    @Test
    public void lancer() throws Exception {
        Outils.serveur();
        MainActivity activite = Robolectric.setupActivity(MainActivity.class);
        View ecran = activite.getWindow().getDecorView();
        System.out.println(Outils.textes(ecran));
        // With no real display, the decor view must be measured and laid out by hand before
        // drawing, and exact specs match it to the bitmap's size.
        ecran.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        ecran.layout(0, 0, 720, 1280);
        Bitmap image = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        ecran.draw(new Canvas(image));
        try (FileOutputStream sortie = new FileOutputStream("target/lanceur.png")) {
            image.compress(Bitmap.CompressFormat.PNG, 100, sortie);
        }
        System.out.println("écran enregistré dans target/lanceur.png");
    }
}
