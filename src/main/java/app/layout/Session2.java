package app.layout;

import app.core.Buffer2;

/**
 * Holds the context information for storing or processing the current file.
 */
public class Session2 {

    /**
     * The current profile object.
     */
    private Profile context;

    /**
     * False until setReady(true) is called.
     */
    private boolean ready;

    /**
     * Each session owns one buffer. getBuffer always returns this same instance.
     */
    private Buffer2 buffer = new Buffer2();

    /**
     * Default is false.
     */
    private boolean enabled;

    /**
     * The owner is not stored.
     */
    Session2(final Owner2 owner) {}

    void setContext(final Profile context) { this.context = context; }

    void setReady(final boolean ready) { this.ready = ready; }
    boolean isReady() { return this.ready; }

    Profile getContext() { return context; }

    public boolean isEnabled() { return enabled; }

    public Buffer2 getBuffer() { return buffer; }

    public void setEnabled(final boolean enabled) { this.enabled = enabled; }
}
