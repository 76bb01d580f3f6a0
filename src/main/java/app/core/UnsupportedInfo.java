package app.core;

/**
 * Both getters always throw NullPointerException through throw null and never return a value.
 */
public final class UnsupportedInfo {
    public final int getCode() {
        throw null;
    }

    public final String getName() {
        throw null;
    }
}
