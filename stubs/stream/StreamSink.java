// Stand-in for Flutter's event-channel sink.
package stream;

/**
 * Receives the events of a stream.
 */
public interface StreamSink {
    void endOfStream();
}
