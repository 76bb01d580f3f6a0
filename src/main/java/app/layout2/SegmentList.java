package app.layout2;

import app.core.Lists;
import app.core.ReverseStack;
import app.core.StringBuilders;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A list of layout segments with a stack of the currently active segment.
 */
@SuppressWarnings("serial")
final class SegmentList extends ArrayList<LayoutState4> {
    /**
     * The stack of active segments.
     */
    private ReverseStack<LayoutState4> segmentStack = new ReverseStack<>();

    /**
     * The table merged from the frames of all segments.
     */
    private FontTable offsetTable = new FontTable();

    /**
     * The table merged from the lines of all segments.
     */
    private BookmarkTable spanTable = new BookmarkTable();

    /**
     * The table merged from the borders of all segments.
     */
    private FactoidData styleTable = new FactoidData();

    /**
     * The table merged from the tab stops of all segments.
     */
    private ListLabels indexTable = new ListLabels();

    /**
     * Creates a new unit list with the seven segments initialized.
     */
    SegmentList() {
        // Adds seven segments at indices 0 to 6; pushSegment and getSegment use these indices.
        for (int i = 0; i <= 6; i++) {
            Lists.addAndGetIndex(this, new LayoutState4(i));
        }
    }

    /**
     * Computes the offset of the units, always starting at 2048.
     * @param pOffset the starting offset (not used).
     */
    private void setBaseOffsets(final int pOffset) {
        // Always starts at 2048, ignoring pOffset; each unit advances by twice its buffer length.
        // Lengths 10 and 5 give bases 2048 and 2068.
        Iterator<LayoutState4> iter = iterator();
        LayoutState4 unit;
        int off = 2048;

        while (iter.hasNext()) {
            unit = iter.next();
            unit.getFonts().setBaseOffset(off);
            unit.getImages().setBaseOffset(off);
            off += (unit.getBuffer().length() * 2);
        }
    }

    /**
     * Returns the current top level unit.
     * @return the current top level unit.
     */
    private LayoutState4 peekCurrent() {
        // Every method using the current segment needs a prior pushSegment.
        return segmentStack.peek();
    }

    /**
     * Builds the index table.
     */
    private void buildIndexTable() {
        Iterator<LayoutState4> iter = iterator();
        LayoutState4 unit;

        // Each unit's entries are shifted by the summed buffer lengths before it: lengths 4, 0, 3
        // give offsets 0, 4, 4.
        int offset = 0;
        while (iter.hasNext()) {
            unit = iter.next();
            indexTable.appendLabels(unit.getTabStops(), offset);
            offset += unit.getBuffer().length();
        }

        // The label at the very end of all text is dropped after merging.
        indexTable.removeLabel(totalLength());
    }

    /**
     * Builds the style table.
     */
    private void buildStyleTable() {
        Iterator<LayoutState4> iter = iterator();
        LayoutState4 unit;

        int offset = 0;
        while (iter.hasNext()) {
            unit = iter.next();
            styleTable.merge(unit.getBorders(), offset);
            offset += unit.getBuffer().length();
        }

        // Links are recalculated against the total length once all units are merged.
        styleTable.recalculateLinks(totalLength());
    }

    /**
     * Builds the span table.
     */
    private void buildSpanTable() {
        int endOffset = 0;
        int startOffset = 0;
        LayoutState4 unit;

        Iterator<LayoutState4> iter = iterator();
        while (iter.hasNext()) {
            unit = iter.next();

            // The start returned by one merge is passed into the next unit's merge.
            startOffset = spanTable.mergeFrom(unit.getLines(), endOffset, startOffset);
            endOffset += unit.getBuffer().length();
        }
    }

    /**
     * Builds the offset table.
     */
    private void buildOffsetTable() {
        LayoutState4 unit;
        int off;

        Iterator<LayoutState4> iter = iterator();
        off = 0;
        while (iter.hasNext()) {
            unit = iter.next();
            offsetTable.mergeFrom(unit.getFrames(), off);
            off += unit.getBuffer().length();
        }
    }

    /**
     * Sets the total length on all units.
     */
    private void setSegmentLengths() {
        int length = totalLength();
        Iterator<LayoutState4> iter = iterator();

        while (iter.hasNext()) {
            iter.next().setLength(length);
        }
    }

    /**
     * Adds a style to the current text segment.
     * @param pStart the starting bound.
     * @param pLength the ending bound.
     * @param pData the style
     */
    final void applyStyle(final int pStart, final int pLength, final BinaryBlob2 pData) {
        peekCurrent().getImages().addRange(pStart, pLength, pData);
    }

    /**
     * Adds a position entry at the current length.
     * @param pDeco the decoration object.
     */
    final void addPath(final TextFlags pDeco) {
        // Entries are positioned at the current segment's current length, not the total length.
        // A field character takes one position.
        peekCurrent().getPositions().add(peekCurrent().getLength(), peekCurrent().getLength() + 1, pDeco);
    }

    /**
     * Adds a text to the current level.
     * @param pString the string.
     * @param pTemplate a cached template to use.
     */
    final void addText(final String pString, final int pTemplate) {
        peekCurrent().getFrames().addFont(peekCurrent().getLength(), pString, pTemplate);
    }

    /**
     * Returns the limit of the current segment.
     * @return the limit.
     */
    final int currentOffset() {
        return peekCurrent().getLimit();
    }

    /**
     * Pops the current segment.
     */
    final void popSegment() {
        segmentStack.pop();
    }

    /**
     * Returns the unit for the given index.
     * @param pIndex the index.
     * @return the unit.
     */
    final LayoutState4 getSegment(final int pIndex) {
        return super.get(pIndex);
    }

    /**
     * Appends a text to the buffer of the current level.
     * @param pText the text.
     */
    final void setName(final String pText) {
        StringBuilders.appendIfNotNull(peekCurrent().getBuffer(), pText);
    }

    /**
     * Sets an identifier at the current length of the current unit.
     * @param pName the new identifier.
     */
    final void setId(final String pName) {
        peekCurrent().getFrames().addAltName(peekCurrent().getLength(), pName);
    }

    /**
     * Pushes a new segment onto the stack.
     * @param pSegment the segment to push.
     */
    final void pushSegment(final int pSegment) {
        segmentStack.push(getSegment(pSegment));
    }

    /**
     * Adds a styling element to the current unit's borders.
     * @param pStyle the styling element.
     */
    final void addClip(final XmlElement pStyle) {
        peekCurrent().getBorders().addSmartTag(peekCurrent().getLength(), pStyle);
    }

    /**
     * Adds a styling element to the current unit's borders.
     * @param pStyle the styling element.
     */
    final void addMask(final XmlElement pStyle) {
        peekCurrent().getBorders().attachSmartTag(peekCurrent().getLength(), pStyle);
    }

    /**
     * Adds properties to the current unit's fonts.
     * @param pProps the properties to add.
     */
    final void addPattern(final ValueRecord pProps) {
        // Called when a paragraph ends (after its mark): run i covers offsetAt(i) to offsetAt(i + 1),
        // so the unit's first paragraph needs its start (0) before the first end.
        if (peekCurrent().getFonts().size() == 0) {
            peekCurrent().getFonts().addIndex(0);
        }
        peekCurrent().getFonts().addIndex(peekCurrent().getLength());
        peekCurrent().getFonts().add(pProps);
    }

    /**
     * Adds an entry to the current unit's lines.
     * @param pExpression the entry to add.
     */
    final void addShape(final DocumentStyle pExpression) {
        peekCurrent().getLines().putOverride(peekCurrent().getLength(), pExpression);
    }

    /**
     * Adds an entry to the current unit's lines.
     * @param pExpression the entry to add.
     */
    final void addImage(final TextSpan2 pExpression) {
        peekCurrent().getLines().putListEntry(peekCurrent().getLength(), pExpression);
    }

    /**
     * Adds a label to the current unit's label table (LayoutState4.getTabStops, a ListLabels), at
     * the unit's current length.
     * @param pEffect the label.
     */
    final void addEffect(final LabelItem pEffect) {
        peekCurrent().getTabStops().insertItem(peekCurrent().getLength(), pEffect);
    }

    /**
     * Returns the summed buffer length of all units.
     * @return the total length.
     */
    final int totalLength() {
        Iterator<LayoutState4> iter = iterator();
        int size = 0;

        while (iter.hasNext()) {
            size += iter.next().getBuffer().length();
        }

        return size;
    }

    /**
     * Returns the length of the current unit.
     * @return the length of the current unit.
     */
    final int currentId() {
        return peekCurrent().getLength();
    }

    /**
     * Layouts all units and prepares them for usage.
     */
    final void layoutAll() {
        // Lengths and base offsets are set before the tables merge; all of them read buffer
        // lengths, so text should be complete by now.
        setSegmentLengths();
        setBaseOffsets(2048);

        buildOffsetTable();
        buildSpanTable();
        buildStyleTable();
        buildIndexTable();
    }

    /**
     * Returns the level of the current unit.
     * @return the level.
     */
    final int currentCount() {
        return peekCurrent().getLevel();
    }

    /**
     * Returns the index table.
     * @return the index table.
     */
    final ListLabels getIndexTable() {
        return indexTable;
    }

    /**
     * Returns the style table.
     * @return the style table.
     */
    final FactoidData getStyleTable() {
        return styleTable;
    }

    /**
     * Returns the working span table.
     * @return the working span table.
     */
    final BookmarkTable getSpanTable() {
        return spanTable;
    }

    /**
     * Returns the working offset table.
     * @return the working offset table.
     */
    final FontTable getOffsetTable() {
        return offsetTable;
    }

    /**
     * Enters a new level in the current unit.
     */
    final void begin() {
        peekCurrent().enterLevel();
    }

    /**
     * Leaves the current level in the current unit.
     */
    final void finish() {
        peekCurrent().exitLevel();
    }
}
