/*
 * Checks that StreamSharingConfig hands back the exact OptionsBundle it wraps, and that it reads
 * the captureTypes option from it. Also checks that the key has its CameraX id and a List value
 * class.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import androidx.camera.core.impl.MutableOptionsBundle;
import androidx.camera.core.impl.OptionsBundle;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StreamSharingConfigTest {
    @Test
    public void givesBackItsBundleAndKey() {
        final MutableOptionsBundle options = MutableOptionsBundle.create();
        final List<String> types = Arrays.asList("PREVIEW", "VIDEO_CAPTURE");
        options.insertOption(StreamSharingConfig.captureTypesKey, types);
        // The config must return this very bundle and the same list instance, not copies, as
        // assertSame checks.
        final OptionsBundle bundle = OptionsBundle.from(options);
        final StreamSharingConfig config = new StreamSharingConfig(bundle);
        assertSame(bundle, config.getConfig());
        assertSame(types, config.retrieveOption(StreamSharingConfig.captureTypesKey));
        assertEquals("camerax.core.streamSharing.captureTypes", StreamSharingConfig.captureTypesKey.getId());
        assertEquals(List.class, StreamSharingConfig.captureTypesKey.getValueClass());
    }
}
