package app.core;

/**
 * Describes a field by its value range and an integer type code.
 */
public abstract class FieldDescriptor
{
    public abstract CalendarField getFieldRange();
    public abstract int getTypeCode();

    /** Called when a decoder starts over with this descriptor; this one keeps no state. */
    public void reset() {
    }
}
