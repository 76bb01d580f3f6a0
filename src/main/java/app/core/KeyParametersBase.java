package app.core;

import java.math.BigInteger;

/**
 * Base of an asymmetric key: the algorithm it is for and its public value (the modulus or the
 * group element). A key belongs to the mode (approved-only or not) of the thread that made it;
 * {@link #checkAccess()} refuses it to a thread in the other mode.
 */
abstract class KeyParametersBase implements MarkerType {
    private final boolean approvedMode;
    private KeyParameters parameters;
    private BigInteger value;

    protected KeyParametersBase(KeyParameters parameters, BigInteger value) {
        this.approvedMode = KeyUtil.isApprovedThread();
        this.parameters = parameters;
        this.value = value;
    }

    /** The algorithm the key is for. */
    @Override
    public final KeyParameters getContext() {
        checkAccess();
        return parameters;
    }

    /** The algorithm the key is for (subclasses add their checks). */
    public KeyParameters getParameters() {
        return parameters;
    }

    /** The key's public value. */
    public BigInteger getValue() {
        return value;
    }

    /** Refuses the key to a thread whose approved-only mode differs from the one it was made in. */
    protected final void checkAccess() {
        if (approvedMode != KeyUtil.isApprovedThread()) {
            throw new ApprovalException("No access to key in current thread.");
        }
    }

    /** Forgets the algorithm and the value (when the key is destroyed). */
    protected final void clearKey() {
        this.parameters = null;
        this.value = null;
    }
}
