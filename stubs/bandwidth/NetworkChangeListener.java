// Stand-in for the media library's listener of network type changes.
package bandwidth;

/**
 * Passes network type changes to its bandwidth meter.
 */
public class NetworkChangeListener {
    public final BandwidthEstimator meter;

    public NetworkChangeListener(final BandwidthEstimator meter) {
        this.meter = meter;
    }
}
