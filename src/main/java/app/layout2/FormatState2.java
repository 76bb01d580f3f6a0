/*
 * Bundles five optional property objects with the item list inherited from ListHolder into one
 * format state that can be copied, compared and checked for emptiness. The first two parts are
 * created on demand by their getters, while the OrNull getters and the remaining getters return
 * whatever is stored. copy makes a shallow clone and then replaces each present part. equals and
 * hashCode cover all five parts, and isEmpty checks only the first, second and fifth.
 */
package app.layout2;

import app.core.Preconditions;

final class FormatState2 extends ListHolder implements Cloneable {
    private ChartProperties secondProps;

    private GraphicsState3 thirdProps;

    private StyleCollection2 fifthProps;

    private StyleSnapshot fourthProps;

    private LayoutBox3 firstProps;

    /**
     * The class implements Cloneable, so clone is expected to succeed; the checked exception is
     * rethrown as an unchecked one.
     */
    private Object cloneOrThrow() {
        try {
            return clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    final LayoutBox3 getFirstProps() {
        LayoutBox3 existing = firstProps;
        if (existing != null) {
            return existing;
        }
        // A missing first part is created as a PathCommand and stored, so this getter never
        // returns null.
        existing = new PathCommand();
        firstProps = existing;
        return existing;
    }

    final ChartProperties getSecondProps() {
        ChartProperties existing = secondProps;
        if (existing != null) {
            return existing;
        }
        existing = new ChartProperties();
        secondProps = existing;
        return existing;
    }

    final void setFirstProps(LayoutBox3 value) {
        firstProps = value;
    }

    final void setSecondProps(ChartProperties value) {
        secondProps = value;
    }

    final void setThirdProps(GraphicsState3 value) {
        thirdProps = value;
    }

    final void setFourthProps(StyleSnapshot value) {
        fourthProps = value;
    }

    final void setFifthProps(StyleCollection2 value) {
        fifthProps = value;
    }

    final GraphicsState3 getThirdProps() {
        return thirdProps;
    }

    final StyleSnapshot getFourthProps() {
        return fourthProps;
    }

    final ChartProperties getSecondPropsOrNull() {
        return secondProps;
    }

    final LayoutBox3 getFirstPropsOrNull() {
        return firstProps;
    }

    final FormatState2 copy() {
        FormatState2 copy = (FormatState2) cloneOrThrow();
        LayoutBox3 props = firstProps;
        if (props != null) {
            // The first part is replaced by its container rather than by a copy. Each other
            // present part gets its own copy, so the clone does not share it with this object.
            copy.firstProps = props.getContainer();
        }

        ChartProperties secondProps = this.secondProps;
        if (secondProps != null) {
            copy.secondProps = secondProps.copy();
        }

        StyleCollection2 fifthProps = this.fifthProps;
        if (fifthProps != null) {
            copy.fifthProps = fifthProps.copy();
        }

        StyleSnapshot fourthProps = this.fourthProps;
        if (fourthProps != null) {
            copy.fourthProps = fourthProps.copy();
        }

        GraphicsState3 thirdProps = this.thirdProps;
        if (thirdProps != null) {
            copy.thirdProps = thirdProps.copy();
        }

        // The list is passed to setItems as is; this step makes no copy of it.
        copy.setItems(getItems());
        return copy;
    }

    final StyleCollection2 getFifthProps() {
        return fifthProps;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!Preconditions.sameHashAndClass(this, obj)) {
            return false;
        }
        FormatState2 other = (FormatState2) obj;
        // Going through getFirstProps and getSecondProps creates any missing first or second part
        // on both objects, so a comparison can change them.
        if (!(getFirstProps().equals(other.getFirstProps()))
                || !(getSecondProps().equals(other.getSecondProps()))) {
            return false;
        }

        // For the remaining three parts, both null counts as equal. One null and one present, or
        // unequal values, makes the objects differ.
        if (!(Preconditions.bothNull(fourthProps, other.fourthProps))) {
            StyleSnapshot attrs = this.fourthProps;
            if (attrs == null || !(attrs.equals(other.fourthProps))) {
                return false;
            }
        }

        if (!(Preconditions.bothNull(thirdProps, other.thirdProps))) {
            GraphicsState3 txPr = this.thirdProps;
            if (txPr == null || !(txPr.equals(other.thirdProps))) {
                return false;
            }
        }

        if (!(Preconditions.bothNull(fifthProps, other.fifthProps))) {
            StyleCollection2 props = this.fifthProps;
            if (props == null || !(props.equals(other.fifthProps))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = 0;
        // The parts are combined with XOR, so their order does not matter. As in equals, this
        // creates the first two parts if they are absent.
        result ^= getFirstProps().hashCode();
        result ^= getSecondProps().hashCode();
        StyleSnapshot attrs = this.fourthProps;
        if (attrs != null) {
            result ^= attrs.hashCode();
        }
        GraphicsState3 txPr = this.thirdProps;
        if (txPr != null) {
            result ^= txPr.hashCode();
        }

        StyleCollection2 props = this.fifthProps;
        if (props != null) {
            result ^= props.hashCode();
        }
        return result;
    }

    final boolean isEmpty() {
        LayoutBox3 firstProps = this.firstProps;
        // A first part of type 6 counts as empty, just like a missing one. The third and fourth
        // parts are not checked, and the lazy getters are avoided so nothing is created.
        if (!(firstProps == null || firstProps.getType() == 6)) {
            return false;
        }

        ChartProperties secondProps = this.secondProps;
        if (!(secondProps == null || secondProps.getEntryCount() == 0)) {
            return false;
        }

        StyleCollection2 fifthProps = this.fifthProps;
        return fifthProps == null || fifthProps.getCount() == 0;
    }
}
