/*
 * Shared singleton indexed value with index 0 and no value.
 */
package app.layout;

class EmptyValue2 extends IndexedValue2 {
    public static final EmptyValue2 EMPTY;
    
    static {
        EMPTY = new EmptyValue2();
    }

    @Override
    int getIndex() {
        return 0;
    }

    @Override
    Object getValue() {
        return null;
    }
}
