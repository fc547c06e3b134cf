// Stand-in for AndroidX core's fetched font info.
package fonts;

import java.io.File;

/**
 * The outcome of a font fetch: its status (0 when found) and the font file.
 */
public class FontResult {
    public final int statusCode;
    public final File source;

    public FontResult(final int statusCode, final File source) {
        this.statusCode = statusCode;
        this.source = source;
    }
}
