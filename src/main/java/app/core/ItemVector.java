package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;

/**
 * A SET (universal tag 17, constructed), written in DER form. A set built from a list is sorted by
 * the elements' DER encodings, as DER requires; a parsed set keeps the order it was read in.
 */
public class ItemVector extends SetOfValue {

    public ItemVector() {
    }

    /** The list's entries, sorted by encoding. */
    public ItemVector(ItemList4 list) {
        super(list);
        sort();
    }

    /** The entries, sorted by encoding when doSort is set, else in the given order. */
    ItemVector(ItemList4 list, boolean doSort) {
        super(list);
        if (doSort) {
            sort();
        }
    }

    /**
     * The value as a set: the value itself, or the primitive form of an encodable that is one;
     * null stays null.
     */
    public static ItemVector getInstance(Object obj) {
        if (obj == null || obj instanceof ItemVector) {
            return (ItemVector) obj;
        }
        if (obj instanceof ResultFactory) {
            Asn1Primitive primitive = ((ResultFactory) obj).create();
            if (primitive instanceof ItemVector) {
                return (ItemVector) primitive;
            }
        }
        throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
    }

    public final ResultFactory getObjectAt(int index) {
        return this.elements.elementAt(index);
    }

    /** Insertion sort on the DER encodings, compared as unsigned bytes, shorter first on a tie. */
    private void sort() {
        int count = this.elements.size();
        byte[][] encodings = new byte[count][];
        for (int i = 0; i < count; i++) {
            encodings[i] = encode(this.elements.elementAt(i));
        }
        for (int i = 1; i < count; i++) {
            byte[] key = encodings[i];
            ResultFactory element = this.elements.elementAt(i);
            int j = i - 1;
            while (j >= 0 && lessThan(key, encodings[j])) {
                encodings[j + 1] = encodings[j];
                this.elements.setElementAt(this.elements.elementAt(j), j + 1);
                j--;
            }
            encodings[j + 1] = key;
            this.elements.setElementAt(element, j + 1);
        }
    }

    private static byte[] encode(ResultFactory element) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new DerOutputStream(out).writeDerObject(element);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot encode object added to SET", e);
        }
    }

    private static boolean lessThan(byte[] a, byte[] b) {
        int length = Math.min(a.length, b.length);
        for (int i = 0; i < length; i++) {
            int x = a[i] & 0xff;
            int y = b[i] & 0xff;
            if (x != y) {
                return x < y;
            }
        }
        return a.length < b.length;
    }

    private int bodyLength() {
        int total = 0;
        for (Enumeration e = getObjects(); e.hasMoreElements(); ) {
            total += ((ResultFactory) e.nextElement()).create().toDerObject().encodedLength();
        }
        return total;
    }

    @Override
    int encodedLength() {
        int body = bodyLength();
        return 1 + ByteSizes.integerByteCount(body) + body;
    }

    @Override
    void writeValue(DerOutputStream out) throws IOException {
        DerOutputStream derOut = out.constructedStream();
        out.writeByte(0x31);
        out.writeLength(bodyLength());
        for (Enumeration e = getObjects(); e.hasMoreElements(); ) {
            derOut.writeDerObject((ResultFactory) e.nextElement());
        }
    }
}
