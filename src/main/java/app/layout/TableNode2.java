/*
 * Models a record with name, caption, description and label strings, plus nine boolean properties
 * packed into one short of bit flags. getIndex and setIndex use the inherited version field, and
 * the description is kept in the field named locked. getBuilder lazily creates one LabelList bound
 * to this record.
 */
package app.layout;

public class TableNode2 extends RecordBase {
    String name;

    String caption;

    /**
     * Holds the description text behind getDescription and setDescription; it is separate from the
     * isLocked flag bit.
     */
    String locked;

    LabelList labelList;

    String label;

    // Bit flags behind the boolean getters and setters below.
    short flags = (short)0;

    TableNode2(SheetOwner owner) {
        super(owner);
    }

    LabelList getBuilder() {
        // Creates the LabelList on the first call and returns the same one afterwards.
        if (this.labelList == null) {
            this.labelList = new LabelList(this);
        }

        return this.labelList;
    }

    public String getName() {
        return this.name;
    }

    public int getIndex() {
        // The index has no field of its own and reads the inherited version field.
        return this.version;
    }

    public String getDescription() {
        return this.locked;
    }

    public String getCaption() {
        return this.caption;
    }

    public boolean isHidden() {
        return (this.flags & 8) != 0;
    }

    public boolean isLocked() {
        // Bit 256 lies above the low byte, so flags needs the full short.
        return (this.flags & 256) != 0;
    }

    public boolean isReadOnly() {
        return (this.flags & 4) != 0;
    }

    public boolean isRequired() {
        return (this.flags & 16) != 0;
    }

    public boolean isEnabled() {
        return (this.flags & 64) != 0;
    }

    public boolean isVisible() {
        return (this.flags & 128) != 0;
    }

    public boolean isItalic() {
        return (this.flags & 32) != 0;
    }

    public boolean isDefault() {
        return (this.flags & 1) != 0;
    }

    public boolean isFixed() {
        return (this.flags & 2) != 0;
    }

    public void setHidden(boolean value) {
        // Each setter sets or clears one bit and keeps the others; clear masks such as -9 are the
        // complement of the bit.
        this.flags = (short)(value ? this.flags | 8 : this.flags & -9);
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setIndex(int value) {
        this.version = value;
    }

    public void setLocked(boolean value) {
        this.flags = (short)(value ? this.flags | 256 : this.flags & -257);
    }

    public void setReadOnly(boolean value) {
        this.flags = (short)(value ? this.flags | 4 : this.flags & -5);
    }

    public void setDescription(String value) {
        this.locked = value;
    }

    public void setRequired(boolean value) {
        this.flags = (short)(value ? this.flags | 16 : this.flags & -17);
    }

    public void setEnabled(boolean value) {
        this.flags = (short)(value ? this.flags | 64 : this.flags & -65);
    }

    public void setCaption(String value) {
        this.caption = value;
    }

    public void setVisible(boolean value) {
        this.flags = (short)(value ? this.flags | 128 : this.flags & -129);
    }

    public void setItalic(boolean value) {
        this.flags = (short)(value ? this.flags | 32 : this.flags & -33);
    }

    public void setDefault(boolean value) {
        this.flags = (short)(value ? this.flags | 1 : this.flags & -2);
    }

    public void setFixed(boolean value) {
        this.flags = (short)(value ? this.flags | 2 : this.flags & -3);
    }
}
