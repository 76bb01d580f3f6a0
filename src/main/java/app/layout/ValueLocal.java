package app.layout;

/**
 * A thread-local value that starts as null on each thread.
 */
final class ValueLocal extends ThreadLocal {
    protected Object createValue() {
        return null;
    }
    
    @Override
    protected Object initialValue() {
        return this.createValue();
    }
}
