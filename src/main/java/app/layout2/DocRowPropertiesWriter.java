package app.layout2;

/**
 * Writes the table properties (TAP) of a table row for the binary DOC format: the row-level
 * properties of the row's ParseContext as table sprms, then the cell definitions of the row's
 * cells through TableWriter2. In DOC the TAP rides on the paragraph properties of the row-end
 * mark, so the sprms are appended to that mark's paragraph record.
 */
final class DocRowPropertiesWriter extends SheetWriter {
    private final TableWriter2 cellWriter = new TableWriter2();
    private NodeList4 cells;

    DocRowPropertiesWriter(WriterContext context) {
        super(context);
        this.cellWriter.setWriter(this.writer);
    }

    /**
     * The paragraph record of the row-end mark with the row's table sprms appended.
     */
    final ValueRecord createRowRecord(LayoutNode row, ValueRecord paragraphRecord) {
        this.cells = new NodeList4();
        for (Node2 node = row.getFirstCell(); node != null; node = node.getNextSibling()) {
            if (node instanceof PropertyElement) {
                this.cells.add(((PropertyElement) node).getProperties());
            }
        }

        this.cellWriter.setTable(this.cells);
        byte[] tap = this.serialize(row.getData());
        return paragraphRecord.append(new RecordPayload(tap));
    }

    /**
     * The table sprms of a table style's own table properties (the style's TAPX); a style has no
     * cells, so no cell definitions follow.
     */
    final byte[] serializeStyle(ParseContext tableProps) {
        this.cells = new NodeList4();
        this.cellWriter.setTable(this.cells);
        return this.serialize(tableProps);
    }

    @Override
    protected final void writeBody() {
        ParseContext row = (ParseContext) this.properties;
        // sprmTIstd: the table style.
        this.writeIntRef(0x563A, 4005);
        // sprmTJc90 and sprmTJc: 0 left, 1 center, 2 right.
        this.writeIntRef(0x5400, 4010);
        this.writeIntRef(0x548A, 4010);
        int leftMargin = (Integer) row.getOrDefault(4020);
        int indent = (Integer) row.getOrDefault(4340);
        // sprmTDxaLeft is the left edge of the first cell's text area, sprmTDxaGapHalf half the
        // space between two cells' text.
        this.writer.writeSprm(0x9601, indent - leftMargin);
        this.writer.writeSprm(0x9602, leftMargin);
        // sprmTFCantSplit and sprmTFCantSplit90: the row may not break across pages.
        this.writeNegatedBoolRef(0x3403, 4360);
        this.writeNegatedBoolRef(0x3466, 4360);
        // sprmTTableHeader: a heading row repeated on each page.
        this.writeBoolRef(0x3404, 4040);
        // sprmTFBiDi: right to left.
        Object bidi = row.get(4380);
        if (bidi != null) {
            this.writer.writeSprm(0x560B, (Boolean) bidi ? 1 : 0);
        }

        this.writeRowHeight((IntPair5) row.get(4120));
        // sprmTDxaFromText, sprmTDyaFromText, sprmTDxaFromTextRight, sprmTDyaFromTextBottom.
        this.writeIntRef(0x9410, 4210);
        this.writeIntRef(0x9411, 4220);
        this.writeIntRef(0x941E, 4270);
        this.writeIntRef(0x941F, 4280);
        // sprmTTableWidth, sprmTWidthBefore, sprmTWidthAfter.
        this.writeWidth(0xF614, row.get(4230));
        // sprmTFAutofit.
        this.writeBoolRef(0x3615, 4240);
        this.writeTableBorders(row);
        // sprmTDefTable: the cell boundaries with each cell's flags and borders.
        this.cellWriter.writeRowBoundaries(row.isBidi(), indent - leftMargin, indent - leftMargin, 0);
        if (this.cells.getCount() > 0) {
            // sprmTDefTableShd80 for older readers, then the 22-cell blocks of sprmTDefTableShd,
            // sprmTDefTableShd2nd and sprmTDefTableShd3rd.
            this.cellWriter.writeCellShading(0xD609);
            this.cellWriter.writeCellShading(0xD612);
            this.cellWriter.writeCellShading(0xD616);
            this.cellWriter.writeCellShading(0xD60C);
            this.cellWriter.writeVerticalMerges();
            this.cellWriter.writeHorizontalMerges();
            this.cellWriter.writeCellSprms();
            this.cellWriter.writeCellSpans(true);
        }
    }

    @Override
    protected final void writePending(int key) {
        // The row writer defers no keys.
    }

    /**
     * sprmTDyaRowHeight: positive for an "at least" height (mode 0), negative for an exact one
     * (mode 1), 0 for automatic (mode 2).
     */
    private void writeRowHeight(IntPair5 height) {
        if (height == null) {
            return;
        }

        int value = height.getValue();
        this.writer.writeSprm(0x9407, height.getMode() == 1 ? -value : value);
    }

    /**
     * A preferred width as its FTS type byte followed by the 16-bit value.
     */
    private void writeWidth(int sprm, Object value) {
        if (value instanceof PreferredWidth) {
            PreferredWidth width = (PreferredWidth) value;
            this.writer.writeSprm(sprm, (width.getRawType() & 0xFF) | ((width.getRawValue() & 0xFFFF) << 8));
        }
    }

    /**
     * sprmTTableBorders: the six table borders (top, left, bottom, right, inside horizontal,
     * inside vertical), each as an 8-byte border. Nothing is written when none is set.
     */
    private void writeTableBorders(ParseContext row) {
        boolean any = false;
        for (int key = 4050; key <= 4100; key += 10) {
            any |= row.get(key) != null;
        }

        if (!any) {
            return;
        }

        this.writer.writeShort((short) 0xD613);
        this.writer.writeByte((byte) (6 * StyleCodec.pointerSize(true)));
        for (int key = 4050; key <= 4100; key += 10) {
            StyleCodec.writeStyle((LineFormat) row.get(key), this.writer, true);
        }
    }
}
