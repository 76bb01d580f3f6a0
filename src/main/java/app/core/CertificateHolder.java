/*
 * Wraps a parsed ASN.1 certificate structure, built from the structure itself, from encoded bytes,
 * or from a JDK certificate's encoding, and keeps its subject public key info beside it. Every
 * constructor ends in setCertificate, the only place both transient fields are set. Serialization
 * writes the encoding after the default fields and readObject reparses it, so the two must keep
 * the same order.
 */
package app.core;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

public class CertificateHolder implements Serializable {

	private transient Certificate certificate;
	private transient SubjectPublicKeyInfo keyInfo;

	public CertificateHolder(Certificate certificate) {
		setCertificate(certificate);
	}

	public CertificateHolder(byte[] certBytes) throws IOException {
		this(parseCertificate(certBytes));
	}

	/** Holds the ASN.1 structure of a JDK certificate. */
	public CertificateHolder(X509Certificate certificate) throws CertificateEncodingException, IOException {
		this(certificate.getEncoded());
	}

	private static Certificate parseCertificate(byte[] certBytes) throws IOException {
		try {
			// Malformed input surfaces from fromByteArray or getInstance as ClassCastException or
			// IllegalArgumentException; both are rethrown as FontIoException with the cause kept.
			return Certificate.getInstance(ASN1Primitive.fromByteArray(certBytes));
		} catch (ClassCastException e) {
			throw new FontIoException("malformed data: " + e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			throw new FontIoException("malformed data: " + e.getMessage(), e);
		}
	}

	private void setCertificate(Certificate certificate) {
		this.certificate = certificate;

		// The key info is cached once here, so getIssuer returns it without walking the structure
		// again; a null certificate fails at this dereference.
		this.keyInfo = certificate.getTBSCertificate().getSubjectPublicKeyInfo();
	}

	public final byte[] getEncoded() throws IOException {
		return certificate.getEncoded();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// defaultWriteObject skips the transient structure, so its encoding follows as one
		// byte-array object.
		out.writeObject(getEncoded());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Reads back the byte array written by writeObject and reparses it, restoring both
		// transient fields.
		setCertificate(parseCertificate((byte[]) in.readObject()));
	}

	public final Date getNotAfter() {
		return certificate.getEndDate().getDate();
	}

	public final Certificate getCertificate() {
		return certificate;
	}

	/** The algorithm the certificate is signed with. */
	public final AlgorithmIdentifier getSubject() {
		return certificate.getSignatureAlgorithm();
	}

	/** The subject's public key and its algorithm. */
	public final SubjectPublicKeyInfo getIssuer() {
		return keyInfo;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof CertificateHolder))
			return false;

		CertificateHolder other = (CertificateHolder) o;
		// Compares the wrapped structures, not identity; hashCode uses the same field, so equal
		// holders hash equally.
		return certificate.equals(other.certificate);
	}

	/** The subject's distinguished name. */
	public final X500Name getExtensions() {
		return certificate.getSubject();
	}

	@Override
	public int hashCode() {
		return certificate.hashCode();
	}
}
