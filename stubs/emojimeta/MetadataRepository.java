// Stand-in for AndroidX emoji's metadata repository.
package emojimeta;

import android.graphics.Typeface;

import java.util.List;

/**
 * The emoji typeface with the metadata read from its font.
 */
public class MetadataRepository {
    public final Typeface typeface;
    public final List<String> metadata;

    public MetadataRepository(final Typeface typeface, final List<String> metadata) {
        this.typeface = typeface;
        this.metadata = metadata;
    }
}
