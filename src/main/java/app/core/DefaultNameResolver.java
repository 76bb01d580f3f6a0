/*
 * Maps an algorithm identifier to a printable algorithm name through a fixed table that is filled
 * once when the class loads and only read afterwards. Any identifier missing from the table falls
 * back to its dotted string, so a non-null identifier never resolves to null.
 */
package app.core;

import java.util.HashMap;
import java.util.Map;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

/**
 * Names signature and key algorithms by their object identifiers, in the usual "SHA256WITHRSA"
 * form; an unknown identifier is named by its dotted form.
 */
final class DefaultNameResolver implements NameResolver {
    /**
     * Keys compare by identifier value, so a library constant and an identifier built from the
     * same dotted string hit the same entry.
     */
    private static final Map<ASN1ObjectIdentifier, String> NAMES = new HashMap<>();

    static {
        // Plain key algorithms are named without a digest prefix, unlike the signature entries
        // below.
        NAMES.put(PKCSObjectIdentifiers.rsaEncryption, "RSA");
        NAMES.put(PKCSObjectIdentifiers.md2WithRSAEncryption, "MD2WITHRSA");
        NAMES.put(PKCSObjectIdentifiers.md5WithRSAEncryption, "MD5WITHRSA");
        NAMES.put(PKCSObjectIdentifiers.sha1WithRSAEncryption, "SHA1WITHRSA");
        NAMES.put(PKCSObjectIdentifiers.sha224WithRSAEncryption, "SHA224WITHRSA");
        NAMES.put(PKCSObjectIdentifiers.sha256WithRSAEncryption, "SHA256WITHRSA");
        NAMES.put(PKCSObjectIdentifiers.sha384WithRSAEncryption, "SHA384WITHRSA");
        NAMES.put(PKCSObjectIdentifiers.sha512WithRSAEncryption, "SHA512WITHRSA");
        NAMES.put(PKCSObjectIdentifiers.id_RSASSA_PSS, "RSAPSS");
        // Built from a dotted string rather than a library constant; it shares its name with
        // another entry, so two identifiers resolve to the same name.
        NAMES.put(new ASN1ObjectIdentifier("1.3.14.3.2.29"), "SHA1WITHRSA");
        NAMES.put(X9ObjectIdentifiers.id_dsa, "DSA");
        NAMES.put(X9ObjectIdentifiers.id_dsa_with_sha1, "SHA1WITHDSA");
        NAMES.put(new ASN1ObjectIdentifier("1.3.14.3.2.27"), "SHA1WITHDSA");
        NAMES.put(NISTObjectIdentifiers.dsa_with_sha224, "SHA224WITHDSA");
        NAMES.put(NISTObjectIdentifiers.dsa_with_sha256, "SHA256WITHDSA");
        NAMES.put(NISTObjectIdentifiers.dsa_with_sha384, "SHA384WITHDSA");
        NAMES.put(NISTObjectIdentifiers.dsa_with_sha512, "SHA512WITHDSA");
        NAMES.put(X9ObjectIdentifiers.id_ecPublicKey, "EC");
        NAMES.put(X9ObjectIdentifiers.ecdsa_with_SHA1, "SHA1WITHECDSA");
        NAMES.put(X9ObjectIdentifiers.ecdsa_with_SHA224, "SHA224WITHECDSA");
        NAMES.put(X9ObjectIdentifiers.ecdsa_with_SHA256, "SHA256WITHECDSA");
        NAMES.put(X9ObjectIdentifiers.ecdsa_with_SHA384, "SHA384WITHECDSA");
        NAMES.put(X9ObjectIdentifiers.ecdsa_with_SHA512, "SHA512WITHECDSA");
    }

    @Override
    public final String resolveName(AlgorithmIdentifier spec) {
        // Only the identifier is looked up and the parameters are ignored; a null spec throws a
        // NullPointerException here.
        String name = NAMES.get(spec.getAlgorithm());
        // For example, an identifier with no entry such as 1.2.3 comes back as "1.2.3".
        return name != null ? name : spec.getAlgorithm().getId();
    }
}
