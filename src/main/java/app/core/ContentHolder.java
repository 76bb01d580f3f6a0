/*
 * Declares one accessor that returns the implementer's location as a FontMetrics value.
 */
package app.core;

public interface ContentHolder {
    FontMetrics getLocation();
}
