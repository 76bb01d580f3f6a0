/*
 * Wraps an IndexedCollection as a Chainable. getResult hands back the wrapped collection.
 * getParent returns a clone whose collection is replaced by the wrapped one's reverse(), leaving
 * this instance unchanged; with no collection the clone also holds null.
 */
package app.layout2;

final class CopyableDelegate implements Chainable, Cloneable {
    private IndexedCollection delegate;

    CopyableDelegate() {
    }

    CopyableDelegate(IndexedCollection h) {
        this.delegate = h;
    }

    private Object cloneObject() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public final Chainable getParent() {
        CopyableDelegate cd = (CopyableDelegate) cloneObject();
        IndexedCollection helper = this.delegate;
        if (helper != null) {
            cd.delegate = helper.reverse();
        }
        return cd;
    }

    @Override
    public final IndexedCollection getResult() {
        return this.delegate;
    }
}
