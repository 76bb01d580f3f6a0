package app.layout;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The digital signatures of a document (StructElement each), in the order they were read or added:
 * what a signature check of a file finds (SignatureVerifierBase.getResults) and what the signature
 * builder signs with.
 */
class SignatureData implements Iterable<StructElement> {

    private final ArrayList<StructElement> signatures = new ArrayList<StructElement>();

    /** Adds a signature; returns its index. */
    int add(StructElement signature) {
        this.signatures.add(signature);
        return this.signatures.size() - 1;
    }

    StructElement get(int index) {
        return this.signatures.get(index);
    }

    int getCount() {
        return this.signatures.size();
    }

    /** Whether every signature of the list is valid (true for no signatures). */
    boolean isValid() {
        for (StructElement signature : this.signatures) {
            if (!signature.isValid()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Iterator<StructElement> iterator() {
        return this.signatures.iterator();
    }
}
