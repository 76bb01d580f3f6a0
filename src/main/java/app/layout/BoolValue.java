/*
 * Wraps a boolean as an indexed value with the fixed index 1. The two shared constants TRUE and
 * FALSE are built once in the static initializer.
 */
package app.layout;

class BoolValue extends IndexedValue2
{
    public static final BoolValue TRUE;
    public static final BoolValue FALSE;
    boolean value;
    
    BoolValue(final boolean value) {
        super();
        this.value = value;
    }
    
    @Override
    int getIndex() {
        return 1;
    }
    
    @Override
    Object getValue() {
        return this.value;
    }
    
    static {
        TRUE = new BoolValue(true);
        FALSE = new BoolValue(false);
    }
}
