// Stand-in for the media library's sliding window of bandwidth samples.
package bandwidth;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent bandwidth samples and their weights.
 */
public class SampleWindow {
    public final List<Object> samples = new ArrayList<>();
    public int sortOrder = -1;
    public int nextIndex;
    public int totalWeight;
}
