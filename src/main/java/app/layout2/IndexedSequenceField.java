/*
 * A value list node created with kind 3 whose numeric value is its primary rank plus one, so it is
 * never treated as zero.
 */
package app.layout2;

final class IndexedSequenceField extends ValueListNode
{
    IndexedSequenceField(final int value) {
        super(value, 3);
    }
    
    @Override
    final NumericValue2 forIndex(final int n) {
        // An index that is in range and holds a non-null entry gives that string as a TextValue.
        // Anything else gives a NumericValue of rank plus one, so rank 0 yields 1.
        if (n >= 0 && n < this.getValues().size() && this.getValues().get(n) != null) {
            return new TextValue(this.getPrimaryRank(), (String)this.getValues().get(n));
        }
        return new NumericValue(this.getPrimaryRank(), this.getPrimaryRank() + 1);
    }
    
    @Override
    final double asDouble() {
        return this.getPrimaryRank() + 1;
    }
    
    @Override
    final float asFloat() {
        return this.getPrimaryRank() + 1;
    }
    
    @Override
    final boolean isZero() {
        return false;
    }
}
