/*
 * Caches typefaces in a static map keyed by font resource id, so each font is loaded through
 * ResourcesCompat once and then reused by every caller; a null result is stored but retried on the
 * next call.
 */
package galtatro.blancs.cmr.examen.layout.layout2;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import java.util.HashMap;
import java.util.Map;

public class TypefaceCache {
    private static final Map<Integer, Typeface> cache = new HashMap<>();

    public static Typeface get(Context context, int fontResId) {
        Typeface typeface = cache.get(fontResId);
        if (typeface == null) {
            typeface = ResourcesCompat.getFont(context, fontResId);
            cache.put(fontResId, typeface);
        }
        return typeface;
    }
}
