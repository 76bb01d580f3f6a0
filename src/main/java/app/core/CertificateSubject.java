/*
 * Takes certificate bytes, keeps a private copy, turns them into PEM text and parses them with the
 * platform X.509 CertificateFactory, then wraps the result in a CertificateHolder. Parse failures
 * are logged and leave the certificate null, so getSubjectName returns null. The subject name
 * comes from the holder's X500Name formatted in reverse RDN order, falling back to the platform
 * subject DN with its separators and a few attribute names rewritten.
 */
package app.core;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;

public final class CertificateSubject {
	/**
	 * Computed decode table indexed by byte value: A-Z map to 0-25, a-z to 26-51, 0-9 to 52-61, +
	 * to 62 and / to 63, and every other entry holds -1.
	 */
	private static final byte[] BASE64_DECODE_TABLE = new byte[255];
	private static String KEY_VALUE_SEP = "=";
	private static String ENTRY_SEP = ",";
	private static String ENTRY_SEP_SPACED = ", ";
	private byte[] rawBytes;
	private X509Certificate certificate;
	private CertificateHolder certificateInfo;

	static {
		for (int i = 0; i < BASE64_DECODE_TABLE.length; i++) {
			BASE64_DECODE_TABLE[i] = -1;
		}

		for (int i = 'Z'; i >= 'A'; i--) {
			BASE64_DECODE_TABLE[i] = (byte) (i - 'A');
		}
		for (int i = 'z'; i >= 'a'; i--) {
			BASE64_DECODE_TABLE[i] = (byte) (26 + i - 'a');
		}
		for (int i = '9'; i >= '0'; i--) {
			BASE64_DECODE_TABLE[i] = (byte) (52 + i - '0');
		}
		BASE64_DECODE_TABLE['+'] = 62;
		BASE64_DECODE_TABLE['/'] = 63;
	}

	/**
	 * The padding character = is accepted although the table holds -1 for it.
	 */
	private static boolean isBase64Char(byte c) {
		return c == '=' || BASE64_DECODE_TABLE[c] != -1;
	}

	/**
	 * An empty string counts as Base64; an encoding failure is logged and gives false.
	 */
	private static boolean isBase64(String src) {
		try {
			byte[] srcBytes = src.getBytes("US-ASCII");
			int length = srcBytes.length;
			if (length == 0) {
				return true;
			}

			for (int i = 0; i < length; i++) {
				byte b = srcBytes[i];
				if (!isBase64Char(b)) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			LogConfig.logWarningError(e);
			return false;
		}
	}

	/**
	 * Null or empty input gives "". Separators are first collapsed to "," and then all expanded,
	 * so "CN=a,O=b, C=c" becomes "CN=a, O=b, C=c".
	 */
	private static String normalizeDn(String dn) {
		if (dn == null || "".equals(dn)) {
			return "";
		}
		String normalized = dn.replace("EMAILADDRESS=", "E=");
		normalized = normalized.replace("ST=", "S=");
		normalized = normalized.replace(ENTRY_SEP_SPACED, ENTRY_SEP).replace(ENTRY_SEP, ENTRY_SEP_SPACED);
		return normalized;
	}

	private static X509Certificate decodeCertificate(CertificateSubject holder) {
		try {
			byte[] rawBytes = holder.rawBytes;
			X509Certificate cert = parseX509(rawBytes);
			return cert;
		} catch (Exception e) {
			LogConfig.logWarningError(e);
			return null;
		}
	}

	/**
	 * Input that already contains both PEM marker lines is passed through unchanged. Otherwise the
	 * whitespace-free body is wrapped in the markers, and if that body is not Base64 the raw bytes
	 * are first encoded with Base64Codec2. Both the String conversion and getBytes use the
	 * platform default charset.
	 */
	private static byte[] normalizePem(byte[] bytes) {
		try {
			StringBuilder out = new StringBuilder();
			String original = new String(bytes);
			String body = original;
			body = body.replaceAll(" ", "");
			body = body.replaceAll("\r", "");
			body = body.replaceAll("\n", "");
			body = body.replaceAll("\t", "");
			boolean valid = true;
			String hdr, ftr;
			hdr = "-----BEGIN CERTIFICATE-----\n";
			ftr = "\n-----END CERTIFICATE-----";
			if (!((original.contains(hdr.trim())) && (original.contains(ftr.trim())))) {
				valid = false;
			}
			if (!valid && !isBase64(body)) {
				body = Base64Codec2.encode(bytes);
			}
			if (!valid) {
				out.append(hdr);
			}
			out.append(valid ? original : body);
			if (!valid) {
				out.append(ftr);
			}
			return out.toString().getBytes();
		} catch (Exception e) {
			LogConfig.logWarningError(e);
			return null;
		}
	}

	/**
	 * Null or empty input gives null without touching the factory.
	 */
	private static X509Certificate parseX509(byte[] bytes) throws IOException, CertificateException {
		if (bytes != null && bytes.length > 0) {
			ByteArrayInputStream bais = new ByteArrayInputStream(normalizePem(bytes));
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate) cf.generateCertificate(bais);
			bais.close();
			return cert;
		}
		return null;
	}

	/**
	 * The copy keeps later changes to the caller's array from reaching rawBytes; the fields are
	 * filled in order, because decodeCertificate reads rawBytes and wrapCertificate reads the
	 * parsed certificate.
	 */
	private void loadBytes(byte[] bytes) {
		if (!(bytes != null && bytes.length > 0)) {
			throw new IllegalArgumentException("Bytes array cannot be null or empty");
		}
		rawBytes = new byte[bytes.length];
		System.arraycopy(bytes, 0, rawBytes, 0, bytes.length);
		certificate = decodeCertificate(this);
		certificateInfo = wrapCertificate(certificate);
	}

	private static CertificateHolder wrapCertificate(X509Certificate certificate) {
		try {
			return new CertificateHolder(certificate);
		} catch (Exception e) {
			return null;
		}
	}

	private static String formatSubject(X500Name subject) {
		if (subject == null) {
			return null;
		}
		try {
			StringBuilder stringBuilder = new StringBuilder();
			RDN[] seq = subject.getRDNs();

			// RDNs are read from last to first, taking only the first attribute of each, so RDNs
			// C, O, CN give "CN=..., O=..., C=...".
			for (int i = seq.length - 1; i >= 0; i--) {
				AttributeTypeAndValue rdnPair = seq[i].getFirst();
				stringBuilder.append(BCStyle.INSTANCE.oidToDisplayName(rdnPair.getType()));
				stringBuilder.append(KEY_VALUE_SEP);
				stringBuilder.append(rdnPair.getValue());

				if (i != 0) {
					stringBuilder.append(ENTRY_SEP_SPACED);
				}
			}
			return stringBuilder.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public final String getSubjectName() {
		if (this.certificate == null) {
			return null;
		}
		// A formatting failure yields null, which falls through to the platform DN.
		if (this.certificateInfo != null) {
			X500Name subject = this.certificateInfo.getExtensions();
			String subjectNameParsed = formatSubject(subject);

			if (subjectNameParsed != null) {
				return subjectNameParsed;
			}
		}
		X509Certificate x509Cert = this.certificate;
		String subjectName = x509Cert.getSubjectDN().getName();

		return normalizeDn(subjectName);
	}

	public CertificateSubject(byte[] bytes) {
		loadBytes(bytes);
	}
}
