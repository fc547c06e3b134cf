// Stand-in for AndroidX core's typeface compat.
package typeface;

import android.content.Context;
import android.graphics.Typeface;

import fonts.FontResult;

/**
 * Makes typefaces from fetched fonts.
 */
public class TypefaceHelper {
    public static final TypefaceHelper impl = new TypefaceHelper();

    public Typeface createTypeface(final Context context, final FontResult[] fonts, final int style) {
        return Typeface.create(Typeface.createFromFile(fonts[0].source), style);
    }
}
