package app.layout2;

final class IndexedSequenceField extends ValueListNode
{
    IndexedSequenceField(final int value) {
        super(value, 3);
    }
    
    @Override
    final NumericValue2 forIndex(final int n) {
        if (n >= 0 && n < this.getValues().size() && this.getValues().get(n) != null) {
            return new TextValue(this.getIndex(), (String)this.getValues().get(n));
        }
        return new NumericValue(this.getIndex(), this.getIndex() + 1);
    }
    
    @Override
    final double asDouble() {
        return this.getIndex() + 1;
    }
    
    @Override
    final float asFloat() {
        return this.getIndex() + 1;
    }
    
    @Override
    final boolean isZero() {
        return false;
    }
}
