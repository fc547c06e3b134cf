// Stand-in for AndroidX emoji's callback of a metadata load.
package support;

import emojimeta.MetadataRepository;

/**
 * Keeps what a metadata load ended in.
 */
public class LoadCallback {
    public MetadataRepository loaded;
    public Throwable failure;

    public void onLoaded(final MetadataRepository repository) {
        this.loaded = repository;
    }

    public void onFailed(final Throwable throwable) {
        this.failure = throwable;
    }
}
