/*
 * Feeds written bytes into a Digest. Before each write it calls
 * ThreadApprovalChecker.checkApproval with a check flag captured at construction and the digest's
 * algorithm name.
 */
package app.core;

public final class WrappingOutputStream
        extends OutputStreamBase {

    private final String sourceName;
    private final boolean checked;

    protected Digest delegate;

    public WrappingOutputStream(Digest delegate) {
        super();
        this.sourceName = delegate.getAlgorithmName();
        // Read once, so the flag stays fixed for the life of this stream.
        this.checked = KeyUtil.isCheckEnabled();
        this.delegate = delegate;
    }

    @Override
    public final void write(int b) {
        ThreadApprovalChecker.checkApproval(checked, sourceName);
        delegate.updateByte((byte) b);
    }

    @Override
    public final void write(byte[] buf, int off, int len) {
        ThreadApprovalChecker.checkApproval(checked, sourceName);
        delegate.update(buf, off, len);
    }
}
