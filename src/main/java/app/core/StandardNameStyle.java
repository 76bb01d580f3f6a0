/*
 * Hashes, compares and prints distinguished names held as sequences of RDNs, each RDN holding one
 * or more attribute type and value pairs. calculateHashCode XORs one hash per attribute, so the
 * result does not depend on the order of the RDNs or of the attributes inside one. areEqual pairs
 * the RDNs by position, or from the other end when the first RDN types differ. toString prints
 * through the shared SYMBOLS table, and the single instance keeps no per-call state.
 */
package app.core;

import java.util.Hashtable;

/**
 * The default name style: attribute values compare after normalization (case, escaped and
 * repeated spaces, hex forms of strings), RDNs compare in order or, failing that, in reverse
 * order, and names print with the usual short attribute names, RDNs in sequence order joined by
 * commas.
 */
public final class StandardNameStyle implements NameStyle {

    public static final NameStyle INSTANCE = new StandardNameStyle();

    /** Short names of the common attribute types. */
    private static final Hashtable<ObjectId, String> SYMBOLS = new Hashtable<ObjectId, String>();

    static {
        // Keyed by attribute type OID; types missing here get no short name from this table.
        SYMBOLS.put(new ObjectId("2.5.4.6"), "C");
        SYMBOLS.put(new ObjectId("2.5.4.10"), "O");
        SYMBOLS.put(new ObjectId("2.5.4.11"), "OU");
        SYMBOLS.put(new ObjectId("2.5.4.3"), "CN");
        SYMBOLS.put(new ObjectId("2.5.4.7"), "L");
        SYMBOLS.put(new ObjectId("2.5.4.8"), "ST");
        SYMBOLS.put(new ObjectId("2.5.4.9"), "STREET");
        SYMBOLS.put(new ObjectId("2.5.4.5"), "SERIALNUMBER");
        SYMBOLS.put(new ObjectId("2.5.4.12"), "T");
        SYMBOLS.put(new ObjectId("2.5.4.4"), "SURNAME");
        SYMBOLS.put(new ObjectId("2.5.4.42"), "GIVENNAME");
        SYMBOLS.put(new ObjectId("2.5.4.43"), "INITIALS");
        SYMBOLS.put(new ObjectId("2.5.4.44"), "GENERATION");
        SYMBOLS.put(new ObjectId("2.5.4.17"), "POSTALCODE");
        SYMBOLS.put(new ObjectId("2.5.4.46"), "DN");
        SYMBOLS.put(new ObjectId("2.5.4.65"), "PSEUDONYM");
        SYMBOLS.put(new ObjectId("2.5.4.97"), "ORGANIZATIONIDENTIFIER");
        SYMBOLS.put(new ObjectId("1.2.840.113549.1.9.1"), "E");
        SYMBOLS.put(new ObjectId("0.9.2342.19200300.100.1.25"), "DC");
        SYMBOLS.put(new ObjectId("0.9.2342.19200300.100.1.1"), "UID");
    }

    private StandardNameStyle() {
    }

    @Override
    public int calculateHashCode(DerPairSequence name) {
        int hash = 0;
        // XOR ignores order, so two names with the same attributes in reversed RDN order hash
        // alike, which areEqual's reverse case needs.
        for (RepeatSpan rdn : name.getElements()) {
            if (rdn.hasMultipleItems()) {
                for (OidAndParams attribute : rdn.getItems()) {
                    hash ^= attributeHash(attribute);
                }
            } else if (rdn.getFirstItem() != null) {
                hash ^= attributeHash(rdn.getFirstItem());
            }
        }
        return hash;
    }

    private static int attributeHash(OidAndParams attribute) {
        // The type's hash XOR the hash of the value after escapeValue and then normalizeString.
        int hash = attribute.getOid().hashCode();
        return hash ^ DistinguishedNameUtil.normalizeString(
                DistinguishedNameUtil.escapeValue(attribute.getParameters())).hashCode();
    }

    @Override
    public boolean areEqual(DerPairSequence first, DerPairSequence second) {
        RepeatSpan[] a = first.getElements();
        RepeatSpan[] b = second.getElements();
        // Names with different RDN counts never match, and no RDN is compared.
        if (a.length != b.length) {
            return false;
        }
        // Names are sometimes written in the reverse order; a differing first RDN type means
        // comparing from the other end.
        boolean reverse = false;
        // With a = CN=x,O=y and b = O=y,CN=x, the first types CN and O differ, so a[0] is compared
        // with b[1] and a[1] with b[0]. When either first RDN has no first item, the order is
        // kept.
        if (a.length > 0 && a[0].getFirstItem() != null && b[0].getFirstItem() != null) {
            reverse = !a[0].getFirstItem().getOid().equals(b[0].getFirstItem().getOid());
        }
        // Two empty names compare nothing and are equal.
        for (int i = 0; i != a.length; i++) {
            RepeatSpan other = reverse ? b[b.length - 1 - i] : b[i];
            if (!DistinguishedNameUtil.equalRdns(a[i], other)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString(DerPairSequence name) {
        StringBuffer sb = new StringBuffer();
        boolean first = true;
        // RDNs print in sequence order, with a comma before each one except the first.
        for (RepeatSpan rdn : name.getElements()) {
            if (!first) {
                sb.append(',');
            }
            first = false;
            DistinguishedNameUtil.appendRdn(sb, rdn, SYMBOLS);
        }
        return sb.toString();
    }
}
