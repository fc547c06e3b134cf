// Stand-in for AndroidX emoji's reader of a font's emoji metadata.
package support;

import java.nio.MappedByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads what a font file holds.
 */
public final class MetadataReader {
    private MetadataReader() {
    }

    /**
     * The tags of the tables listed in the font's table directory.
     */
    public static List<String> read(final MappedByteBuffer buffer) {
        final int count = buffer.getShort(4) & 0xffff;
        final List<String> tags = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            final byte[] tag = new byte[4];
            buffer.get(12 + 16 * i, tag);
            tags.add(new String(tag, StandardCharsets.US_ASCII));
        }
        return tags;
    }
}
