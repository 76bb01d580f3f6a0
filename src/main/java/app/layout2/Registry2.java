/*
 * Holds the formatting of a numbering change: the author and date kept by NamedValueRef, bold and
 * italic flags, a family name and three nine-entry arrays. The array getters return the live
 * arrays, so callers fill them in place. next() returns a copy with its own arrays, and hashCode
 * mixes every field, multiplying by 397 before each one is XORed in.
 */
package app.layout2;

import app.core.CalendarDate;
import app.core.NumberFormatter;

final class Registry2 extends NamedValueRef implements Navigable, Cloneable {
    private byte[] styleBytes = new byte[9];
    private int[] sizeArray = new int[9];
    private int[] weightArray = new int[9];
    private boolean boldFlag;
    private boolean italicFlag;
    private String familyName = "";

    Registry2() {
        super("", CalendarDate.EMPTY);
    }

    /**
     * clone alone would share the arrays between copy and original; cloning each one lets either
     * be edited without touching the other, while the family name String is shared. The checked
     * exception is rethrown unchecked.
     */
    private Object copyState() {
        try {
            Registry2 copy = (Registry2) this.clone();
            copy.styleBytes = this.styleBytes.clone();
            copy.sizeArray = this.sizeArray.clone();
            copy.weightArray = this.weightArray.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    final String getFamilyName() {
        return this.familyName;
    }

    /** The author of the numbering change (same as {@link #getName()}). */
    final String getAuthor() {
        return getName();
    }

    final void setAuthor(String author) {
        setName(author);
    }

    /** The date of the numbering change (same as {@link #getValue()}). */
    final CalendarDate getDateTime() {
        return getValue();
    }

    /** Same as {@link #getDateTime()}. */
    final CalendarDate getDate() {
        return getValue();
    }

    final void setDateTime(CalendarDate date) {
        setValue(date);
    }

    /**
     * True when bold is set or, for an italic entry, any size differs from 23.
     */
    final boolean isStyled() {
        return this.boldFlag || this.hasCustomSizes();
    }

    @Override
    public final int hashCode() {
        int hash = NumberFormatter.booleanHash(this.boldFlag) * 397 ^ NumberFormatter.booleanHash(this.italicFlag);
        byte[] bytes = this.styleBytes;
        int length = bytes.length;

        int index;
        for (index = 0; index < length; ++index) {
            byte value = bytes[index];
            hash = hash * 397 ^ value;
        }

        int[] values = this.sizeArray;
        length = values.length;

        for (index = 0; index < length; ++index) {
            int size = values[index];
            hash = hash * 397 ^ size;
        }

        values = this.weightArray;
        length = values.length;

        for (index = 0; index < length; ++index) {
            int weight = values[index];
            hash = hash * 397 ^ weight;
        }

        // setFamilyName accepts null, so the name is only hashed when present.
        if (this.familyName != null) {
            hash = hash * 397 ^ this.familyName.hashCode();
        }

        return hash;
    }

    final void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    final void setItalicFlag(boolean italic) {
        this.italicFlag = italic;
    }

    final void setBoldFlag(boolean bold) {
        this.boldFlag = bold;
    }

    final int[] getWeightArray() {
        return this.weightArray;
    }

    final int[] getSizeArray() {
        return this.sizeArray;
    }

    final byte[] getStyleBytes() {
        return this.styleBytes;
    }

    /**
     * Always reports no next element, even though next() still returns a copy.
     */
    @Override
    @Deprecated
    public final boolean hasNext() {
        return false;
    }

    final boolean isItalic() {
        return this.italicFlag;
    }

    final boolean isBold() {
        return this.boldFlag;
    }

    /**
     * Only consulted when italic is set: then a single size other than 23 is enough, so eight
     * entries of 23 and one of 24 give true, while all entries at 23 give false; with italic off
     * the answer is false whatever the sizes.
     */
    final boolean hasCustomSizes() {
        if (this.italicFlag) {
            int[] sizes = this.sizeArray;
            int length = sizes.length;

            for (int index = 0; index < length; ++index) {
                int size = sizes[index];
                if (size != 23) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public final Navigable next() {
        return (Registry2) this.copyState();
    }
}
