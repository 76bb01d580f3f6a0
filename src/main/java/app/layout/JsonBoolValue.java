package app.layout;

/**
 * Shared TRUE and FALSE instances. getIndex is 1 for either value.
 */
class JsonBoolValue extends IndexedValue2
{
    public static final JsonBoolValue TRUE;
    public static final JsonBoolValue FALSE;
    boolean value;
    
    JsonBoolValue(final boolean value) {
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
        TRUE = new JsonBoolValue(true);
        FALSE = new JsonBoolValue(false);
    }
}
