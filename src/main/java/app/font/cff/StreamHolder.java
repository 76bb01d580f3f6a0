/*
 * Base for objects that supply a byte stream; subclasses report whether data is present, and a
 * ready flag, false at first, is kept here.
 */
package app.font.cff;

import app.layout.ByteStream;

public abstract class StreamHolder {
    private boolean ready = false;

    public abstract boolean hasData();

    public abstract ByteStream getStream();

    public boolean isReady() {
        return this.ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
