/*
 * A mutable pair of ints that compares by value and acts as a single-element Navigable whose
 * next() returns a shallow clone of itself.
 */
package app.layout2;

final class IntPair4 implements Navigable, Cloneable {

    private int first;
    private int second;

    IntPair4(int first, int second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Since the class implements Cloneable, the catch only wraps the checked exception and is not
     * reached in practice.
     */
    private Object cloneObject() {
        try {
            return this.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
    private boolean sameAs(IntPair4 other) {
        return this.first == other.first && this.second == other.second;
    }

    final int getSecond() {
        return second;
    }

    final int getFirst() {
        return first;
    }

    final void setSecond(int second) {
        this.second = second;
    }

    final void setFirst(int first) {
        this.first = first;
    }

    /**
     * Requires the exact IntPair4 class, so null or any other type is unequal.
     */
    @Override
    public final boolean equals(Object obj) {
        Class cls;
        if (obj != null) {
            cls = obj.getClass();
            return IntPair4.class == cls ? this.sameAs((IntPair4)obj) : false;
        }
        return false;
    }
    /**
     * XOR of both fields, for example (3,5) gives 6, as does (5,3), so swapped pairs collide but
     * equal pairs always hash alike.
     */
    @Override
    public final int hashCode() {
        return this.first ^ this.second;
    }

    /**
     * Never reports a next element.
     */
    @Override
    public final boolean hasNext() {
        return false;
    }

    @Override
    public final Navigable next() {
        return (IntPair4)this.cloneObject();
    }
}
