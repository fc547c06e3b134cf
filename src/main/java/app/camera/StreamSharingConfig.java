package app.camera;

import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.ImageOutputConfig;
import androidx.camera.core.impl.OptionsBundle;
import androidx.camera.core.impl.UseCaseConfig;
import androidx.camera.core.internal.ThreadConfig;

import java.util.List;

/**
 * Stream sharing configuration backed by an options bundle.
 */
public final class StreamSharingConfig implements UseCaseConfig, ImageOutputConfig, ThreadConfig {
    /** Option holding the list of capture types that share the stream. */
    public static final Config.Option<List> captureTypesKey = Config.Option.create(
            "camerax.core.streamSharing.captureTypes", List.class, null);

    /**
     * The bundle passed in is stored and returned by getConfig as the same instance. No copy is
     * made here.
     */
    public final OptionsBundle config;

    public StreamSharingConfig(final OptionsBundle config) {
        this.config = config;
    }

    @Override
    public Config getConfig() {
        return this.config;
    }
}
