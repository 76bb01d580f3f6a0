/*
 * Writes the RTF row definition for table rows: row index, last-row flag, left edge and each
 * cell's right edge. An IntStack of left offsets, whose depth tells outer rows from nested ones,
 * supplies the left edge. For an outer row, beginRow writes the definition into a buffer and emits
 * it at once, and endRow or flushPending later emits the same buffered text again. Nested rows
 * write their controls directly in endRow. start pushes the document's left offset and
 * markRowStart pops one level.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.IntStack;

final class TableRowWriter3 {

    private boolean pendingEnd;

    private TableRowWriter2 propertyWriter;

    private CellWriter cellWriter;

    private ConversionContext context;

    private IntStack stack = new IntStack();

    private int rowNumber;

    private LayoutNode row;

    private int savedRowNumber;

    private Buffer2 buffer;

    private TextEmitter emitter;

    private void flushBuffered() {

        context.getFontMapper().flush();

        context.getFontMapper().getListHandler().writeRun(buffer);
    }

    private void captureRow() {

        // The buffer is emptied and rewound so the capture holds only this row's definition.
        buffer.reset(0L);

        buffer.rewind(0L);

        // Flushed before redirecting so pending output still reaches the real destination, and
        // flushed again after writing so every row control lands in the buffer before output is
        // restored.
        context.getFontMapper().flush();

        TextEmitter saved = context.getFontMapper().getListHandler();

        RtfWriter2 mapper = context.getFontMapper();

        mapper.setOutput(emitter);

        writeRowControls(row);

        context.getFontMapper().flush();

        mapper.setOutput(saved);

        context.getFontMapper().getListHandler().writeRun(buffer);
    }

    private void writeRowControls(LayoutNode row) {

        RtfWriter2 mapper = context.getFontMapper();

        mapper.writeControl("\\trowd");

        mapper.writeInt("\\irow", rowNumber);

        mapper.writeInt("\\irowband", rowNumber);

        mapper.writeFlag("\\lastrow", row.isRootFlagged());

        ParseContext rowData = row.getData();

        propertyWriter.writeRowProperties(rowData, false);

        // Edges are cumulative: a top offset of 100, an indent of 20 and cell widths of 1000 and
        // 1500 give \trleft 120, then \cellx 1120 and 2620.
        int i = stack.peek() + rowData.getIndent();

        mapper.writeInt("\\trleft", i);

        PropertyElement cell = row.getPrevSibling();

        for (; cell != null; cell = (PropertyElement) cell.getNextSibling()) {

            cellWriter.writeCell(cell.buildProperties(false));

            i += cell.getProperties().getStyleH();

            context.getFontMapper().writeInt("\\cellx", i);
        }
    }

    final void start(DocumentContext3 docContext) {

        stack.push(docContext.getLeftOffset());

        this.rowNumber = 0;

        this.pendingEnd = false;
    }

    final void markRowStart() {

        stack.pop();

        this.rowNumber = savedRowNumber;

        // Restores the row number saved by beginRow; pendingEnd is set only when one level remains
        // after the pop.
        this.pendingEnd = stack.size() == 1;
    }

    TableRowWriter3(ConversionContext context) {

        this.context = context;

        this.propertyWriter = new TableRowWriter2(this.context);

        this.cellWriter = new CellWriter(this.context);

        this.buffer = new Buffer2();

        this.emitter = new BufferedTextWriter(buffer);
    }

    final int getCellCount() {

        return stack.size();
    }

    final boolean hasMultipleCells() {

        return stack.size() > 1;
    }

    final void flushPending() {

        if (pendingEnd) {

            flushBuffered();

            pendingEnd = false;
        }
    }

    final void endRow(LayoutNode rowNode) {

        if (hasMultipleCells())

            writeRowControls(rowNode);

        else if (!context.getStyleSheet().isLayoutOnly())

            flushBuffered();

        // rowNumber advances for every row, nested or not.
        rowNumber++;
    }

    final void beginRow(LayoutNode rowNode) {

        if (hasMultipleCells())

            return;

        row = rowNode;

        savedRowNumber = rowNumber;

        captureRow();
    }
}
