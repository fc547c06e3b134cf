// Stand-in for AndroidX core's memory-mapping of font files.
package support;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;

/**
 * Maps files into memory.
 */
public final class MappedFiles {
    private MappedFiles() {
    }

    /**
     * Maps the file read-only, or gives null when it can't be opened.
     */
    public static MappedByteBuffer open(final Context context, final File file) {
        try (FileChannel channel = FileChannel.open(file.toPath(), StandardOpenOption.READ)) {
            return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
        } catch (final IOException e) {
            return null;
        }
    }
}
