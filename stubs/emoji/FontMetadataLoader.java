// Stand-in for AndroidX emoji's loader of emoji metadata from a downloadable font.
package emoji;

import android.content.Context;

import fontfetch.FontFetcher;
import fonts.FontResult;
import support.LoadCallback;

/**
 * Fetches the emoji font and reports the loaded metadata to its callback.
 */
public class FontMetadataLoader {
    public final Object lock = new Object();
    public final Context context;
    public final FontFetcher fontFetcher;
    public LoadCallback callback;

    public FontMetadataLoader(final Context context, final FontFetcher fontFetcher, final LoadCallback callback) {
        this.context = context;
        this.fontFetcher = fontFetcher;
        this.callback = callback;
    }

    public FontResult fetchFont() {
        return this.fontFetcher.fetch(this.context);
    }

    public void cleanUp() {
        synchronized (this.lock) {
            this.callback = null;
        }
    }
}
