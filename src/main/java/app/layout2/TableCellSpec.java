/*
 * Holds three integer codes for a table cell: a width type, a value type and a unit type, which
 * start as 1, 0 and 1. equals and hashCode compare all three codes. copyTo copies the three codes
 * into another spec. toProperties checks each code against its allowed range and writes it into a
 * new TypeInfo.
 */
package app.layout2;

import app.core.Preconditions;
import app.core.TypeInfo;

abstract class TableCellSpec
{
    private int widthType;
    private int valueType;
    private int unitType;
    
    TableCellSpec() {
        this.widthType = 1;
        this.valueType = 0;
        this.unitType = 1;
    }
    
    /**
     * Returns the code unchanged for 0 to 2 and throws for anything else, so a unit type of 3
     * fails here.
     */
    private static int toUnitCode(final int size) {
        switch (size) {
            case 0: {
                return 0;
            }
            case 1: {
                return 1;
            }
            case 2: {
                return 2;
            }
            default: {
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: size");
            }
        }
    }
    
    private static int toWidthCode(final int size) {
        switch (size) {
            case 0: {
                return 0;
            }
            case 1: {
                return 1;
            }
            case 2: {
                return 2;
            }
            default: {
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: size");
            }
        }
    }
    
    /**
     * Accepts value types 0 to 5; any other code, such as 6, throws IllegalArgumentException.
     */
    private static int toValueCode(final int type) {
        switch (type) {
            case 0: {
                return 0;
            }
            case 1: {
                return 1;
            }
            case 2: {
                return 2;
            }
            case 3: {
                return 3;
            }
            case 4: {
                return 4;
            }
            case 5: {
                return 5;
            }
            default: {
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: type");
            }
        }
    }
    
    final int getWidthType() {
        return this.widthType;
    }
    
    final int getValueType() {
        return this.valueType;
    }
    
    final int getUnitType() {
        return this.unitType;
    }
    
    /**
     * The setters do not check the range, so a bad code is only caught later, when toProperties
     * runs.
     */
    final void setWidthType(final int value) {
        this.widthType = value;
    }
    
    final void setValueType(final int value) {
        this.valueType = value;
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // If the shared helper check fails, the method returns false before the cast below, so the
        // cast only runs after that check passes.
        if (!Preconditions.sameHashAndClass(this, obj)) {
            return false;
        }
        final TableCellSpec other = (TableCellSpec)obj;
        return other.valueType == this.valueType && other.widthType == this.widthType && other.unitType == this.unitType;
    }
    
    final void setUnitType(final int value) {
        this.unitType = value;
    }
    
    @Override
    public int hashCode() {
        // XOR of the three codes, so the defaults give 0 ^ 1 ^ 1 = 0; specs that are equal share
        // all three codes and so hash the same.
        return this.valueType ^ this.widthType ^ this.unitType;
    }
    
    /**
     * Writes the target's private fields directly, which works for any subclass instance because
     * the fields belong to this class.
     */
    protected final void copyTo(final TableCellSpec target) {
        target.widthType = this.widthType;
        target.unitType = this.unitType;
        target.valueType = this.valueType;
    }
    
    protected final TypeInfo toProperties() {
        final TypeInfo tableProperties = new TypeInfo();
        // The value type goes into the type slot, the width type into the length slot and the unit
        // type into the width slot; any code out of range throws before the TypeInfo is returned.
        tableProperties.setType(toValueCode(this.valueType));
        tableProperties.setLength(toWidthCode(this.widthType));
        tableProperties.setWidth(toUnitCode(this.unitType));
        return tableProperties;
    }
}
