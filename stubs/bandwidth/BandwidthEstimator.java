// Stand-in for the media library's bandwidth meter.
package bandwidth;

import android.content.Context;

import java.time.Clock;
import java.util.ArrayList;
import java.util.List;

/**
 * Estimates the bandwidth from transferred bytes and tells its listeners each sample.
 */
public class BandwidthEstimator {
    public final Context context;
    public final Clock clock = Clock.systemUTC();
    public final SampleWindow sampler = new SampleWindow();
    public final List<Listener> listeners = new ArrayList<>();
    public boolean resetOnNetworkChange;
    public int networkType;
    public String countryCode;
    public long bitrateEstimate;
    public int streamCount;
    public long sampleStartMs;
    public long sampleBytes;
    public long totalBytes;
    public long totalElapsedMs;

    public BandwidthEstimator(final Context context) {
        this.context = context;
    }

    /**
     * A starting estimate in bits per second for the network type: 2 wifi, 3 2G, 4 3G, 5 4G,
     * 7 ethernet, 9 and 10 5G; any other type is taken for a cellular network of unknown kind.
     */
    public long initialBitrate(final int networkType) {
        switch (networkType) {
            case 2:
                return 20_000_000L;
            case 3:
                return 100_000L;
            case 4:
                return 1_000_000L;
            case 5:
                return 10_000_000L;
            case 7:
            case 9:
            case 10:
                return 50_000_000L;
            default:
                return 2_000_000L;
        }
    }

    public void reportSample(final long bytes, final int elapsedMs, final long bitrate) {
        for (final Listener listener : this.listeners) {
            listener.onSample(bytes, elapsedMs, bitrate);
        }
    }

    /**
     * Told each bandwidth sample.
     */
    public interface Listener {
        void onSample(long bytes, int elapsedMs, long bitrate);
    }
}
