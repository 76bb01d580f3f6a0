package app.layout2;

import java.util.ArrayList;

/**
 * The table nesting state of an RTF load, shared by the DocumentStateMachine and the table control
 * words. The paragraph properties (\intbl, \itap) set the level the text asks for (setLevel); the
 * state machine opens tables until the number of open tables reaches that level (hasPendingTable,
 * resetRowProperties) and closes them while more are open (hasTableToClose, leaveLevel).
 * <p>
 * Each open table has its own row properties (\trowd ... \cellx); level 0 holds the ones read
 * before any table is open. A story inside the document (header, footer, footnote, comment)
 * starts its own nesting (resetCounters) and gives the outer one back when it ends (leaveLevel).
 */
final class TableState {
    /**
     * The open levels, innermost last. The bottom frame is the document's level 0 and is never
     * removed.
     */
    private ArrayList<Frame> frames = new ArrayList<Frame>();
    /**
     * The table level the current paragraph asks for (0 outside tables).
     */
    private int level;
    /**
     * The group depth the state machine last synced to; a table opened now records it.
     */
    private int depth;
    /**
     * Set when the level drops below the number of open tables: the tables above it are closed
     * before more content goes in.
     */
    private boolean closingTables;
    /**
     * A \cell has ended a cell whose container has not been left yet; leaving it makes it the
     * current cell.
     */
    private boolean cellPending;
    /**
     * A \row has ended the current row; cleared when the next cell count is recorded.
     */
    private boolean rowComplete;
    /**
     * The number of cells the current row has got so far.
     */
    private int cellCount;
    private PropertyElement currentCell;
    /**
     * The paragraph's table words: the level \intbl asks for (0 after \pard), the \itap level
     * (-1 when none was given), and whether they take effect as they are read.
     */
    private int requestedLevel;
    private int nestingLevel = -1;
    private boolean active;

    TableState() {
        this.frames.add(new Frame(false, 0, 0));
    }

    private Frame top() {
        return this.frames.get(this.frames.size() - 1);
    }

    /**
     * The index of the innermost story frame (the bottom frame when no story is open).
     */
    private int storyStart() {
        for (int i = this.frames.size() - 1; i > 0; i--) {
            if (this.frames.get(i).story) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The number of tables open in the current story.
     */
    final int getOpenCount() {
        return this.frames.size() - 1 - storyStart();
    }

    final int getLevel() {
        return this.level;
    }

    /**
     * The level the current paragraph asks for. A level below the number of open tables marks
     * the tables above it for closing.
     */
    final void setLevel(int level) {
        this.level = Math.max(0, level);
        this.closingTables = this.level < getOpenCount();
    }

    final boolean isInTable() {
        return this.level > 0;
    }

    final boolean isInNestedTable() {
        return this.level > 1;
    }

    /**
     * The paragraph asks for more tables than are open.
     */
    final boolean hasPendingTable() {
        return this.level > getOpenCount();
    }

    /**
     * More tables are open than the paragraph asks for.
     */
    final boolean hasTableToClose() {
        return getOpenCount() > this.level;
    }

    final boolean isClosingTables() {
        return this.closingTables;
    }

    /**
     * The row properties of the innermost open table (of level 0 when none is open).
     */
    final ParseContext getRowProperties() {
        return top().rowProperties;
    }

    /**
     * A table opens one level deeper: its row properties start empty.
     */
    final void resetRowProperties() {
        this.frames.add(new Frame(false, this.depth, this.level));
        this.cellCount = 0;
        this.rowComplete = false;
    }

    /**
     * The innermost level ends: a table closes, or a story gives the outer nesting back. The
     * document's level 0 stays.
     */
    final void leaveLevel() {
        if (this.frames.size() <= 1) {
            return;
        }
        Frame frame = this.frames.remove(this.frames.size() - 1);
        if (frame.story) {
            this.level = frame.outerLevel;
            this.cellCount = frame.outerCellCount;
        }
        this.closingTables = this.level < getOpenCount();
    }

    /**
     * A story starts: no table is open in it and its text is outside tables until its paragraph
     * properties say otherwise.
     */
    final void resetCounters() {
        Frame frame = new Frame(true, this.depth, this.level);
        frame.outerCellCount = this.cellCount;
        this.frames.add(frame);
        this.level = 0;
        this.cellCount = 0;
        this.closingTables = false;
        this.cellPending = false;
        this.rowComplete = false;
    }

    /**
     * The state machine is at this group depth.
     */
    final void syncDepth(int depth) {
        this.depth = depth;
    }

    /**
     * Tables of the current story opened in groups deeper than the given depth are forgotten
     * (their groups have ended), and the level asked for is cut back with them.
     */
    final void truncateTo(int depth) {
        this.depth = depth;
        int start = storyStart();
        while (this.frames.size() - 1 > start && top().depth > depth) {
            this.frames.remove(this.frames.size() - 1);
        }
        this.level = Math.min(this.level, getOpenCount());
        this.closingTables = false;
    }

    /**
     * The row properties of a level of the current story, 0 being the ones outside tables; a level
     * beyond the innermost open one gives the innermost.
     */
    final ParseContext getPropertiesAt(int level) {
        int start = storyStart();
        int index = start + Math.max(0, Math.min(level, getOpenCount()));
        return this.frames.get(index).rowProperties;
    }

    /**
     * The deepest level with row properties: the number of open tables.
     */
    final int getMaxLevel() {
        return getOpenCount();
    }

    final boolean isCellPending() {
        return this.cellPending;
    }

    final void setCellPending(boolean cellPending) {
        this.cellPending = cellPending;
    }

    final PropertyElement getCurrentCell() {
        return this.currentCell;
    }

    final void setCurrentCell(PropertyElement currentCell) {
        this.currentCell = currentCell;
    }

    final int getCellCount() {
        return this.cellCount;
    }

    /**
     * The cell count of the current row after a \cell; the row is open again.
     */
    final void setCellCount(int cellCount) {
        this.cellCount = cellCount;
        this.rowComplete = false;
    }

    final boolean isRowComplete() {
        return this.rowComplete;
    }

    /**
     * A \row or \nestrow ends the current row. The cell count stays until the row is finished
     * (the state machine pads the cell formats to it); the next row's first \cell sets it anew.
     */
    final void completeRow() {
        this.rowComplete = true;
    }

    /**
     * \pard, or \intbl0: the paragraph is outside tables until its table words say otherwise.
     */
    final void reset() {
        this.requestedLevel = 0;
        this.nestingLevel = -1;
        if (this.active) {
            setLevel(0);
        }
    }

    /**
     * \intbl: the paragraph is in a table, at the given level unless \itap names another.
     */
    final void setCurrentSection(int level) {
        this.requestedLevel = level;
        if (this.active) {
            applyRequest();
        }
    }

    /**
     * \itap: the nesting level of the paragraph (0 the main text, 1 a table cell, 2 a nested
     * cell...).
     */
    final void setSectionValue(int nestingLevel) {
        this.nestingLevel = nestingLevel;
        if (this.active) {
            applyRequest();
        }
    }

    /**
     * Once active, the table words of the paragraph set the level as they are read.
     */
    final void setActive(boolean active) {
        this.active = active;
        if (active) {
            applyRequest();
        }
    }

    private void applyRequest() {
        setLevel(this.nestingLevel >= 0 ? this.nestingLevel : this.requestedLevel);
    }

    final boolean isNestedRow() {
        return isInNestedTable();
    }

    /**
     * No \cell has ended the current cell yet.
     */
    final boolean isCellOpen() {
        return !this.cellPending;
    }

    final void setCellClosed(boolean closed) {
        this.cellPending = closed;
    }

    /**
     * One open level: a table with its row properties, or the start of a story with the nesting
     * it interrupts.
     */
    private static final class Frame {
        final boolean story;
        final int depth;
        final int outerLevel;
        int outerCellCount;
        final ParseContext rowProperties = new ParseContext();

        Frame(boolean story, int depth, int outerLevel) {
            this.story = story;
            this.depth = depth;
            this.outerLevel = outerLevel;
        }
    }
}
