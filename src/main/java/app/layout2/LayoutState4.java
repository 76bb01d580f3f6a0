/*
 * Carries the state of one text-writing pass: a character buffer, the tables built alongside it, a
 * nesting level and a length limit. markPosition links the buffer to two of those tables, and
 * writeTo serialises the buffer as two-byte characters.
 */
package app.layout2;

import app.core.PrimitiveWriter;

final class LayoutState4
{
    private int level;
    private IndexedListHolder fonts;
    private ZeroIndexSlot images;
    private PlcfStructure positions;
    private FontTable frames;
    private BookmarkTable lines;
    private FactoidData borders;
    private ListLabels tabStops;
    private StringBuilder buffer;
    /**
     * Stored at construction and only returned by getLimit.
     */
    private int limit;
    private int totalLength;
    
    LayoutState4(final int limit) {
        this.fonts = new IndexedListHolder();
        this.images = new ZeroIndexSlot();
        this.positions = new PlcfStructure(2);
        this.frames = new FontTable();
        this.lines = new BookmarkTable();
        this.borders = new FactoidData();
        this.tabStops = new ListLabels();
        this.buffer = new StringBuilder();
        this.limit = limit;
    }
    
    final int getLength() {
        return this.buffer.length();
    }
    
    /**
     * The total text length of all segments of the document (set when the segments are laid out).
     */
    final void setLength(final int totalLength) {
        this.totalLength = totalLength;
    }
    
    final int getTotalLength() {
        return this.totalLength;
    }
    
    /**
     * Writes each char low byte first, so 'A' (0x0041) becomes 0x41 then 0x00. The return value
     * counts characters, so the number of bytes written is twice that.
     */
    final int writeTo(final PrimitiveWriter writer) {
        int i = 0;
        while (i < this.buffer.length()) {
            final char ch = this.buffer.charAt(i);
            writer.writeByte((byte)ch);
            writer.writeByte((byte)(ch >> 8));
            ++i;
        }
        return this.buffer.length();
    }
    
    final int getLevel() {
        return this.level;
    }
    
    final StringBuilder getBuffer() {
        return this.buffer;
    }
    
    final ListLabels getTabStops() {
        return this.tabStops;
    }
    
    final FactoidData getBorders() {
        return this.borders;
    }
    
    final BookmarkTable getLines() {
        return this.lines;
    }
    
    final FontTable getFrames() {
        return this.frames;
    }
    
    final PlcfStructure getPositions() {
        return this.positions;
    }
    
    final void enterLevel() {
        ++this.level;
    }
    
    /**
     * The level is not bounded at zero, so each exitLevel call must pair with an earlier
     * enterLevel.
     */
    final void exitLevel() {
        --this.level;
    }
    
    final ZeroIndexSlot getImages() {
        return this.images;
    }
    
    final IndexedListHolder getFonts() {
        return this.fonts;
    }
    
    final int getLimit() {
        return this.limit;
    }
    
    final void markPosition(final int endPos) {
        // Appends the current buffer length to the font index list and endPos at the next fixed
        // slot of positions, so entry k of each list belongs to the k-th call.
        this.fonts.addIndex(this.buffer.length());
        int count = this.positions.getFixedCount();
        this.positions.setFixedCount(count + 1);
        this.positions.setFixedValue(count, endPos);
    }
}
