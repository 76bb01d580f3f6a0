package app.layout2;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The digital signatures found in a loaded document, in the order they were read. Each entry is
 * the result of verifying one signature.
 */
public final class ItemListHolder implements Iterable<Environment2> {
    private final ArrayList<Environment2> signatures = new ArrayList<>();

    final void add(Environment2 signature) {
        this.signatures.add(signature);
    }

    /**
     * The signature whose signature line setup id, written as "{...}" in upper case, is the given
     * text; null when none is.
     */
    final Environment2 find(String setupId) {
        for (Environment2 signature : this.signatures) {
            if (signature.getSetupId() != null && signature.getSetupId().format("B").toUpperCase().equals(setupId)) {
                return signature;
            }
        }
        return null;
    }

    @Override
    public Iterator<Environment2> iterator() {
        return this.signatures.iterator();
    }
}
