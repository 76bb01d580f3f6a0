/*
 * Holds the name and URL of a resource that is loaded from a location, along with a flag that
 * records whether it has been loaded. Subclasses supply the validity and closed checks and the
 * processing step.
 */
package app.core;

import java.net.URL;

public abstract class UrlResource extends ResourceBase {
    final String name;
    final URL url;
    /**
     * Starts false; markLoaded sets it and isLoaded reports it.
     */
    protected boolean initialized = false;

    public abstract boolean isClosed();

    public abstract boolean isValid();

    public abstract FontInput process(FontInput input, ScriptEvaluator scriptEvaluator, ReaderConfig config, int flags);

    public UrlResource(FontMetrics baseFontMetrics, String name, URL url) {
        super(baseFontMetrics);
        this.name = name;
        this.url = url;
    }

    @Override
    public final FontMetrics getSource() {
        return this.source;
    }

    @Override
    public final String getLocation() {
        // The location string is produced from the URL each time it is requested.
        return this.url.toExternalForm();
    }

    @Override
    public final String getName() {
        return this.name;
    }

    public final boolean isLoaded() {
        return this.initialized;
    }

    public final void markLoaded() {
        this.initialized = true;
    }
}
