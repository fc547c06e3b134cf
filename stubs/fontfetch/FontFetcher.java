// Stand-in for AndroidX emoji's font provider helper.
package fontfetch;

import android.content.Context;

import fonts.FontResult;

/**
 * Finds a font.
 */
public interface FontFetcher {
    FontResult fetch(Context context);
}
