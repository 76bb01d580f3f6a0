package app.core;

/**
 * The objects an EMF playback creates, looked up by their object-table index.
 */
interface SizedSlotTable
{
    /** The object at the index, or null for an empty slot. */
    SizedSlot getObject(int index);
}
