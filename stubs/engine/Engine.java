// Stand-in for Flutter's engine: its messenger and the system channel that the back callback reaches.
package engine;

import common.BackGestureChannel;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * An engine's messenger and back-gesture channel.
 */
public class Engine {
    public final BinaryMessenger messenger = new BinaryMessenger();
    public final BackGestureChannel backGestureChannel = new BackGestureChannel(this.messenger);
}
