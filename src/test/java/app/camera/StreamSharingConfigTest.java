package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import androidx.camera.core.impl.P_2;

import java.util.List;

import org.junit.Test;

public class StreamSharingConfigTest {
    @Test
    public void givesBackItsBundleAndKey() {
        final P_2 bundle = new P_2();
        assertSame(bundle, new StreamSharingConfig(bundle).getConfig());
        assertEquals("camerax.core.streamSharing.captureTypes", StreamSharingConfig.captureTypesKey.id);
        assertEquals(List.class, StreamSharingConfig.captureTypesKey.valueClass);
    }
}
