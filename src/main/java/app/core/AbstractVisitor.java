package app.core;

/**
 * A BitsRect or PackBitsRect record of a PICT picture (opcodes 0x90, 0x91, 0x98 and 0x99): an
 * indexed pixel map, drawn like the direct pixel maps of {@link StateHolder2}, with the colour table
 * its pixel values index.
 */
class AbstractVisitor extends StateHolder2 {
    private IndexedObjectMap colorTable;

    /** The colour table read before the bounds; readPixmapData resolves the pixels through it. */
    final IndexedObjectMap getColorTable() {
        return this.colorTable;
    }

    final void setColorTable(IndexedObjectMap colorTable) {
        this.colorTable = colorTable;
    }
}
