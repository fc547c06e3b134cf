package app.camera;

import cameraconfig.ConfigExtension;

import androidx.camera.core.impl.A_2;
import androidx.camera.core.impl.H_2;
import androidx.camera.core.impl.P_2;
import androidx.camera.core.impl.c_2;
import androidx.camera.core.impl.i0_2;

import java.util.List;

/**
 * Stream sharing configuration backed by an options bundle.
 */
public final class StreamSharingConfig implements i0_2, H_2, ConfigExtension {
    /** Option holding the list of capture types that share the stream. */
    public static final c_2 captureTypesKey = new c_2("camerax.core.streamSharing.captureTypes",
            List.class, null);

    /**
     * The bundle passed in is stored and returned by getConfig as the same instance. No copy is
     * made here.
     */
    public final P_2 config;

    public StreamSharingConfig(final P_2 config) {
        this.config = config;
    }

    @Override
    public A_2 getConfig() {
        return this.config;
    }
}
