package app.core;

/**
 * Both getters always throw NullPointerException through throw null and never return a value.
 * It stands for the PDF encryptor, which this build leaves out: no DocumentSettings ever holds one,
 * and its two steps throw the same way.
 */
public final class UnsupportedInfo {
    public final int getCode() {
        throw null;
    }

    public final String getName() {
        throw null;
    }

    /** Checks the encryption against PDF/UA; encryption is left out, so this throws. */
    public final void checkUaCompliance() {
        throw null;
    }

    /** Prepares the encryption keys; encryption is left out, so this throws. */
    public final void prepare() {
        throw null;
    }
}
