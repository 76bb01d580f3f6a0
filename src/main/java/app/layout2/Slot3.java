/*
 * Exposes a readiness flag and a NamedValue buffer that can be read and replaced.
 */
package app.layout2;

interface Slot3 {

    boolean isReady();

    NamedValue getBuffer();

    void setBuffer(NamedValue value);
}
