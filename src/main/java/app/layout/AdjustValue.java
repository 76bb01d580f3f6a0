package app.layout;

/**
 * One adjust value of a preset shape: the shape property id (327 for the first adjust value up
 * to 334 for the eighth) and its value, in the shape's coordinate units.
 */
class AdjustValue {

    /**
     * Property flags as stored with the value.
     */
    private final int flags;

    private final int id;

    private final int value;

    /**
     * Size of the complex data that goes with the property; 0 for a plain value.
     */
    private final int dataSize;

    AdjustValue(int flags, int id, int value, int dataSize) {
        this.flags = flags;
        this.id = id;
        this.value = value;
        this.dataSize = dataSize;
    }

    int getId() {
        return id;
    }

    int getValue() {
        return value;
    }
}
