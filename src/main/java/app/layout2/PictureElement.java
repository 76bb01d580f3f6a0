/*
 * Holds an element's source, naming, size, data, child values and state flags behind plain
 * accessors, and passes itself to a visitor.
 */
package app.layout2;

final class PictureElement extends CopyableProperty
{

    private ClockTime source;

    private String name;

    private int size;

    private boolean hidden;

    private boolean readOnly;

    private boolean locked;

    private SizedValue[] children;

    private String label;

    private byte[] data;


    /**
     * The visitor's visit overload for PictureElement receives this object.
     */
    @Override
    final void applyValue(NodeVisitor7 visitor) {
        visitor.visit(this);
    }


    /**
     * Always 4, whatever the fields hold.
     */
    @Override
    final int getCount() {
        return 4;
    }


    final String getName() {
        return this.name;
    }


    final int getSize() {
        return this.size;
    }


    final void setSize(int size) {
        this.size = size;
    }


    final void setLabel(String label) {
        this.label = label;
    }


    final void setName(String name) {
        this.name = name;
    }


    final void setSource(ClockTime source) {
        this.source = source;
    }


    final void setLocked(boolean locked) {
        this.locked = locked;
    }


    final void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }


    final void setHidden(boolean hidden) {
        this.hidden = hidden;
    }


    /**
     * Stores the array reference as given. getData returns that same reference, so changes made
     * through either side are shared.
     */
    final void setData(byte[] data) {
        this.data = data;
    }


    final void setChildren(SizedValue[] children) {
        this.children = children;
    }


    final SizedValue[] getChildren() {
        return this.children;
    }


    final boolean isLocked() {
        return this.locked;
    }


    final boolean isReadOnly() {
        return this.readOnly;
    }


    final boolean isHidden() {
        return this.hidden;
    }


    final byte[] getData() {
        return this.data;
    }


    final String getLabel() {
        return this.label;
    }

    final ClockTime getSource() {
        return this.source;
    }
}
