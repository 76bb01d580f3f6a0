/*
 * Duplicates a TitledCopyable: Object.clone makes the new instance, then copyStateTo carries this
 * object's state over onto it.
 */
package app.layout2;

final class CloneableCopy extends TitledCopyable implements Cloneable {
    CloneableCopy(Titled titled) {
        super(titled);
    }

    @Override
    protected final Object createClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            // Implementing Cloneable means clone does not throw here; the checked exception is
            // wrapped so callers need not handle it.
            throw new IllegalStateException(e);
        }
    }

    @Override
    final TitledCopyable duplicate() {
        CloneableCopy copy = (CloneableCopy) createClone();
        copyStateTo(copy);
        return copy;
    }
}
