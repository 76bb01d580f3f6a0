/*
 * Copies a changed property into the sender when the sender lacks that id, with a special default
 * for id 1160.
 */
package app.layout2;

final class PropertySetter implements ChangeListener2 {
    private DocumentProperties target;
    private DocumentProperties fallback;

    PropertySetter(DocumentProperties target, DocumentProperties fallback) {
        this.target = target;
        this.fallback = fallback;
    }

    @Override
    public final void changed(PropertySet4 sender, int id, Object value) {
        // When id 1160 is missing from target, a fallback value of 720 deletes it from the sender;
        // any other fallback value sets 720.
        if (sender.containsKey(id)) {
            return;
        }
        Object propValue = value;
        if (id == 1160 && !this.target.containsKey(id)) {
            if (((Integer) this.fallback.get(1160)).intValue() == 720) {
                sender.delete(id);
                return;
            }
            propValue = 720;
        }
        sender.setValue(id, propValue);
    }
}
