package app.core;

public final class DefaultSequence extends ObjectList<VfCollection> {
    public DefaultSequence() {
        // implicit super call to ObjectList()
    }

    /**
     * The argument is ignored; 1 is always passed to the superclass.
     */
    public DefaultSequence(byte sentinelOrFlag) {
        super(1);
    }
}
