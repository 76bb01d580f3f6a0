package app.layout2;

import app.core.CalendarDate;

abstract class NamedEntry extends Node2 implements Dimensional {
    private int index;
    private String title;
    private String name;
    private CalendarDate dataType;
    private int depth;
    /**
	 * Most significant bit is the flag indicating the initialization of parent
	 * level field. The next 7 bits act as parent level field. The least
	 * significant 7 bits act as level field. Parent level field value is 1 more
	 * than the actual parent level.
	 */
    private int packedFlags;

    protected NamedEntry(DocumentNode2 parent, int index, String title, String name, CalendarDate dataType,
            int depth) {
        super(parent);

        this.index = index;
        this.title = title;
        this.name = name;
        this.dataType = dataType;
        this.depth = depth;
    }

    @Override
    public int getSize() {
        return index;
    }

    final int getLevel() {
        // Last 7 bits from right
        return packedFlags & 0x7F;
    }

    final int getRawIndex() {
        return index;
    }

    /**
	 * Sets the name.
	 *
	 * @param value
	 *            The name.
	 */
    final void setName(String value) {
        name = value;
    }

    /**
     * A parent level that was never set reads as -1, because the stored value is one more than the
     * level. Bit 7 is never used.
     */
    final int getParentLevel() {
        // Next 7 bits
        return ((packedFlags & 0x7F00) >> 8) - 1;
    }

    final boolean isLevelSet() {
        // Most significant bit
        return (packedFlags & 0x8000) == 0x8000;
    }

    @Override
    public void setSize(int value) {
    }

    final void setTitle(String value) {
        title = value;
    }

    final void setRawIndex(int value) {
        index = value;
    }

    /**
     * Parent level 2 stores 3 in bits 8 to 14 and sets bit 15. The +1 value is cut to 7 bits, so
     * the readable range is -1 to 126.
     */
    final void setParentLevel(int value) {
        // Last 7 bits are the level bits, the next 7 bits are
        // parent level bits
        packedFlags = (packedFlags & ~0x7F00) | (((value + 1) & 0x7F) << 8) | 0x8000; // Most
        // significant
        // bit
    }

    /**
     * The level is cut to 7 bits (0 to 127). Both setters set bit 15, so isLevelSet cannot tell
     * which one ran.
     */
    final void setLevel(int value) {
        // Last 7 bits are the level bits, the next 7 bits are the
        // parent level bits
        packedFlags = (packedFlags & ~0x7F) | (value & 0x7F) | 0x8000; // Most
        // significant
        // bit
    }

    final void setDataType(CalendarDate value) {
        dataType = value;
    }

    final CalendarDate getDataType() {
        return dataType;
    }

    public void setDepth(int value) {
        depth = value;
    }

    /**
	 * Gets the name.
	 *
	 * @return The name.
	 */
    final String getName() {
        return name;
    }

    @Override
    public int getOffset() {
        return -1;
    }

    public int getDepth() {
        return depth;
    }

    @Override
    public void setOffset(int value) {
        index = value;
    }

    final String getTitle() {
        return title;
    }
}
