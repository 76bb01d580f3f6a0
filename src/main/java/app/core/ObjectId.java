package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

/**
 * An ASN.1 OBJECT IDENTIFIER (universal tag 6). The contents are the arcs in base 128, seven
 * bits a byte with the high bit set on all but an arc's last byte; the first two arcs share one
 * number, 40 * first + second.
 */
public final class ObjectId extends Asn1Primitive {
    private final String identifier;
    private byte[] contents;

    /**
     * @throws IllegalArgumentException when identifier is not a dotted OID such as 1.2.840.10045
     */
    public ObjectId(String identifier) {
        // ObjectIdentifier checks the dotted form.
        this.identifier = new ObjectIdentifier(identifier).getId();
    }

    public ObjectId(ObjectIdentifier identifier) {
        this.identifier = identifier.getId();
    }

    /** Decodes the contents octets of an OBJECT IDENTIFIER. */
    public static ObjectId fromContents(byte[] contents) {
        StringBuilder id = new StringBuilder();
        BigInteger arc = BigInteger.ZERO;
        boolean first = true;
        for (int i = 0; i < contents.length; i++) {
            int b = contents[i] & 0xff;
            arc = arc.shiftLeft(7).or(BigInteger.valueOf(b & 0x7f));
            if ((b & 0x80) != 0) {
                if (i == contents.length - 1) {
                    throw new IllegalArgumentException("truncated object identifier");
                }
                continue;
            }
            if (first) {
                // 0.x and 1.x take 40 values each; 2.x takes the rest.
                int top = arc.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : arc.intValue() / 40;
                id.append(top).append('.').append(arc.subtract(BigInteger.valueOf(40L * top)));
                first = false;
            } else {
                id.append('.').append(arc);
            }
            arc = BigInteger.ZERO;
        }
        ObjectId oid = new ObjectId(id.toString());
        oid.contents = ArrayClear.copy(contents);
        return oid;
    }

    /**
     * The object itself when it is an ObjectId, the primitive of an encodable that is one, an
     * ObjectIdentifier converted; null stays null.
     */
    public static ObjectId getInstance(Object obj) {
        if (obj == null || obj instanceof ObjectId) {
            return (ObjectId) obj;
        }
        if (obj instanceof ObjectIdentifier) {
            return new ObjectId((ObjectIdentifier) obj);
        }
        if (obj instanceof ResultFactory) {
            Asn1Primitive primitive = ((ResultFactory) obj).create();
            if (primitive instanceof ObjectId) {
                return (ObjectId) primitive;
            }
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    /** The dotted form, e.g. "1.2.840.10045.1.1". */
    public String getId() {
        return identifier;
    }

    /** The identifier below this one, made by appending "." and branchId. */
    public ObjectId branch(String branchId) {
        return new ObjectId(identifier + "." + branchId);
    }

    /** The same identifier as a plain ObjectIdentifier value. */
    public ObjectIdentifier toIdentifier() {
        return new ObjectIdentifier(identifier);
    }

    /** Whether this identifier lies below stem (is stem followed by more arcs). */
    public boolean on(ObjectId stem) {
        String id = stem.getId();
        return identifier.length() > id.length() && identifier.charAt(id.length()) == '.'
                && identifier.startsWith(id);
    }

    private synchronized byte[] getContents() {
        if (contents == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            String[] arcs = identifier.split("\\.");
            BigInteger head = new BigInteger(arcs[0]).multiply(BigInteger.valueOf(40)).add(new BigInteger(arcs[1]));
            writeArc(out, head);
            for (int i = 2; i < arcs.length; i++) {
                writeArc(out, new BigInteger(arcs[i]));
            }
            contents = out.toByteArray();
        }
        return contents;
    }

    private static void writeArc(ByteArrayOutputStream out, BigInteger arc) {
        int groups = (arc.bitLength() + 6) / 7;
        if (groups == 0) {
            out.write(0);
            return;
        }
        for (int i = groups - 1; i >= 0; i--) {
            int bits = arc.shiftRight(i * 7).intValue() & 0x7f;
            out.write(i > 0 ? bits | 0x80 : bits);
        }
    }

    @Override
    final int encodedLength() {
        int length = getContents().length;
        return 1 + ByteSizes.integerByteCount(length) + length;
    }

    @Override
    final boolean isConstructed() {
        return false;
    }

    @Override
    final void writeValue(DerOutputStream out) throws IOException {
        out.writeEncoded(6, getContents());
    }

    @Override
    final boolean asn1Equals(Asn1Primitive other) {
        return other instanceof ObjectId && ((ObjectId) other).identifier.equals(identifier);
    }

    @Override
    public final int hashCode() {
        return identifier.hashCode();
    }

    @Override
    public String toString() {
        return identifier;
    }
}
