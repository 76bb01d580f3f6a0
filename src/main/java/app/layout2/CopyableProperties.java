package app.layout2;

/**
 * Holds a format that is deep-copied together with the item list.
 */
final class CopyableProperties extends ListHolder implements Cloneable {
    private FormatState2 properties = new FormatState2();

    private Object cloneSelf() {
        try {
            return clone();
        } catch (CloneNotSupportedException ex) {
            // Cannot occur for this Cloneable class; rethrown unchecked for callers.
            throw new IllegalStateException(ex);
        }
    }

    final FormatState2 getProperties() {
        return properties;
    }

    /**
     * Creates a detached copy of the current state.
     */
    final CopyableProperties copy() {
        // The format and item list are replaced with copies so that edits to the copy do not reach
        // this instance. A null format stays null.
        var copy = (CopyableProperties) cloneSelf();
        if (properties != null) {
            copy.properties = properties.copy();
        }
        copy.setItems(copyOfItems());
        return copy;
    }
}
