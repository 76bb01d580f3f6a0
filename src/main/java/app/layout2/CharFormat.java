/*
 * Plain set of character formatting fields that can be duplicated with copy.
 */
package app.layout2;

final class CharFormat implements Cloneable {
    int fontSize;
    boolean bold;
    int colorIndex;
    boolean underline;
    ChangeListener3 shading;
    float scale;
    boolean hidden;
    boolean smallCaps;

    private Object cloneObject() {
        try {
            return this.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Uses Object.clone, so the copy is shallow and both instances share the same shading object.
     */
    final CharFormat copy() {
        return (CharFormat) this.cloneObject();
    }
}
