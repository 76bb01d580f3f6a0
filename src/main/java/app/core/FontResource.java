/*
 * Pairs a CertificateHolder with the CertificateSubject parsed from it; only setSource writes
 * either field, so resolved stays null until it runs.
 */
package app.core;

public final class FontResource {
    private CertificateSubject resolved;
    private CertificateHolder source;

    FontResource() {
    }

    public static FontResource create() {
        return new FontResource();
    }

    public final CertificateSubject getResolved() {
        return this.resolved;
    }

    public final CertificateHolder getSource() {
        return this.source;
    }

    public final void setSource(CertificateHolder source) {
        this.source = source;
        this.resolved = CryptoUtil.parseKeyInfo(source);
    }
}
