package app.core;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

public class CertificateHolder implements Serializable {

	/**
	 * Both fields are transient, so default serialization writes neither of them.
	 */
	private transient CertificateStructure certificate;
	private transient SubjectKeyInfo keyInfo;

	public CertificateHolder(CertificateStructure certificate) {
		setCertificate(certificate);
	}

	public CertificateHolder(byte[] certBytes) throws IOException {
		this(parseCertificate(certBytes));
	}

	/**
	 * Type and argument errors raised while parsing are rethrown as FontIoException, keeping the
	 * original as the cause.
	 */
	private static CertificateStructure parseCertificate(byte[] certBytes) throws IOException {
		try {
			return CertificateStructure.getInstance(DerReader.read(certBytes));
		} catch (ClassCastException e) {
			throw new FontIoException("malformed data: " + e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			throw new FontIoException("malformed data: " + e.getMessage(), e);
		}
	}

	private void setCertificate(CertificateStructure certificate) {
		this.certificate = certificate;

		// The subject key info is cached once here. A null certificate fails at this line with
		// NullPointerException.
		this.keyInfo = certificate.getTbsCertificate().getSubjectPublicKeyInfo();
	}

	public final byte[] getEncoded() throws IOException {
		return certificate.getEncoded();
	}

	public final Date getNotAfter() {
		return certificate.getValidity().getNotAfter();
	}

	public final CertificateStructure getCertificate() {
		return certificate;
	}

	public final AlgorithmSpec getSubject() {
		return certificate.getSubject();
	}

	public final AlgorithmIdentifier getIssuer() {
		return certificate.getIssuer();
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof CertificateHolder))
			return false;

		CertificateHolder other = (CertificateHolder) o;
		// Equality and hashCode both delegate to the wrapped certificate, so they stay consistent.
		return certificate.equals(other.certificate);
	}

	public final DerPairSequence getExtensions() {
		return DerPairSequence.getInstance(certificate.getExtensions());
	}

	@Override
	public int hashCode() {
		return certificate.hashCode();
	}
}
