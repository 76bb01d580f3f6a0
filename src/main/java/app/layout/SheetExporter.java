/*
 * Writes workbook sheets as XML on onData, or hands the whole job to XmlWriter when the options
 * carry a label. Each chosen sheet becomes a worksheet element covering its used range, or the
 * configured bounds clipped to it. In flat mode each row becomes a Row element with one child per
 * cell, named by its column header. In locked mode header rows build chains of LinkedName parents,
 * and each cell is written inside nested elements that follow its chain. The range fields,
 * worksheet, writer and headers are set by onData and writeSheet before the row writers read them.
 */
package app.layout;

import app.core.IntFormat;

class SheetExporter implements LayoutListener {
    private Context2 document;
    private SeriesOptions options;
    private int firstRow;
    private int firstCol;
    private int lastRow;
    private int lastCol;
    /**
     * Used in locked mode only: the header open at each nesting level, with the leaf level last.
     */
    private LinkedName[] headers;
    private CellFactory worksheet;
    private XmlWriter2 writer;
    private String rowLabel;

    SheetExporter(Context2 document, Config system) {
        this.document = document;
        options = findOptions(system);
    }

    private boolean hasGap(LinkedName[] headers) {
        for (int i = 0; i < headers.length; i++) {
            if (headers[i] != null) continue;
            return true;
        }
        return false;
    }

    /**
     * Flat mode. With options enabled, the range's first row names the columns and is not written
     * as data. Example: firstCol 3 to lastCol 5 gives three names, Column1 to Column3 by default,
     * and a cell in column 4 goes under the second.
     */
    private void writeRows() {
        int number;
        int n = lastCol - firstCol + 1;
        String[] headers = new String[n];
        number = firstRow;
        if (options.isEnabled()) {
            Cell cell;
            CellRef csv = worksheet.getRowSet().getRow(number, true, false, false);
            if (csv != null) {
                for (int i = 1; i <= n; ++i) {
                    cell = csv.getCellOrCreate(firstCol + i - 1);
                    // Only type 5 cells give a name; other cells, a missing row, or a name that
                    // sanitises to empty use the default.
                    headers[i - 1] = cell == null || cell.getType() != 5 ? "Column" + i : SheetExporter.sanitizeName(cell.getText());
                    if (!StringUtil.isEmpty(headers[i - 1])) continue;
                    headers[i - 1] = "Column" + i;
                }
            } else {
                for (int i = 1; i <= n; ++i) {
                    headers[i - 1] = "Column" + i;
                }
            }
            // If the header row was the last one, a single empty element per column is written
            // instead of rows.
            if (++number > lastRow) {
                for (int i = 1; i <= n; ++i) {
                    writer.writeElementString(headers[i - 1], null);
                }
                return;
            }
        } else {
            for (int i = 1; i <= n; ++i) {
                headers[i - 1] = "Column" + i;
            }
        }
        RowSet blocks = worksheet.getRowSet();
        // The loop stops at the first row past lastRow and at the first cell past lastCol, so rows
        // and cells must both come in ascending order.
        for (int i = 0; i < blocks.getCount(); ++i) {
            CellRef cto = blocks.getRowAt(i);
            if (cto.getRowNumber() > lastRow) break;
            if (cto.getRowNumber() < number) continue;
            writer.startElement(rowLabel);
            writer.attribute("index", IntFormat.format(cto.getRowNumber()));
            for (Cell cell : (Iterable<Cell>) cto) {
                if (cell.getColumn() < firstCol) continue;
                if (cell.getColumn() > lastCol) break;
                writer.writeElementString(headers[cell.getColumn() - firstCol], cell.getText());
            }
            writer.endElement();
        }
    }

    /**
     * Keeps letters, digits, '-', '.', '_' and characters above code 256, then prefixes '_' to a
     * leading digit: "1st Qty%" becomes "_1stQty".
     */
    private static String sanitizeName(String name) {
        StringBuilder sb = new StringBuilder();
        for (char ch : name.toCharArray()) {
            if (ch <= 256 && !Character.isLetterOrDigit(ch) && ch != '-' && ch != '.' && ch != '_')
                continue;
            sb.append(ch);
        }
        if (sb.length() > 0 && Character.isDigit(sb.charAt(0))) {
            sb.insert(0, '_');
        }
        return BuilderResults.asString(sb);
    }

    /**
     * Starting at level i, closes each recorded header that differs from the cell's ancestor at
     * that level and clears its flag. It moves up a level only after a mismatch.
     */
    private void writeHeaderChain(LinkedName header, XmlWriter2 xmlWriter2, int i) {
        if (!(i < 0 || header == null)) {
            if (headers[i] != null && headers[i] != header) {
                writeHeaderChain(header.next, xmlWriter2, i - 1);
                xmlWriter2.endElement();
                headers[i].flag = false;
            }
        }
    }

    private void writeSheet(int in) {
        Sheet sheet = document.getSheets().get(in);
        writer.startElement("worksheet");
        writer.attribute("name", sheet.getName());
        worksheet = sheet.getCells();
        lastCol = -1;
        lastRow = -1;
        int c1 = worksheet.getFirstColumn();
        int r1 = worksheet.getFirstRow();
        int r2 = worksheet.getLastRow();
        int c2 = worksheet.getLastColumn();
        // Configured bounds are clipped to the used area. With a negative last row or column no
        // rows are written, though the worksheet element still is.
        if (options.getFormat().isWholeSheet()) {
            firstCol = c1;
            firstRow = r1;
            lastRow = r2;
            lastCol = c2;
        } else {
            if ((firstCol = options.getFormat().firstColumn) < c1) {
                firstCol = c1;
            }
            if ((firstRow = options.getFormat().firstRow) < r1) {
                firstRow = r1;
            }
            if ((lastRow = options.getFormat().lastRow) > r2) {
                lastRow = r2;
            }
            if ((lastCol = options.getFormat().lastColumn) > c2) {
                lastCol = c2;
            }
        }
        if ((lastRow < 0 || lastCol < 0) == false) {
            rowLabel = "Row";
            if (options.locked) {
                writeRecords(in);
            } else {
                writeRows();
            }
        }
        writer.endElement();
    }

    /**
     * Locked mode. Header rows are read from firstRow until every column is named, with the
     * sanitised sheet name as the outermost name. Each new name nests under the name at the start
     * of its gap, and headerIndex ends at the first data row.
     */
    private void writeRecords(int in) {
        Sheet sheet = document.getSheets().get(in);
        RowSet cellBlockList = sheet.getCells().getRowSet();
        LinkedName[] headers2 = new LinkedName[lastCol - firstCol + 1];
        int i = 0;
        LinkedName sheetName = new LinkedName(SheetExporter.sanitizeName(sheet.getName()), null);
        headers2[0] = sheetName;
        int headerIndex = firstRow;
        while (hasGap(headers2)) {
            CellRef csv = cellBlockList.getRow(headerIndex, true, false, false);
            fillHeaders(headers2, csv);
            ++headerIndex;
        }
        headers = new LinkedName[headerIndex - firstRow + 1];
        while (i < cellBlockList.getCount()) {
            CellRef cto = cellBlockList.getRowAt(i);
            if (cto.getRowNumber() > lastRow) break;
            if (cto.getRowNumber() >= headerIndex) {
                for (Cell csvCell : (Iterable<Cell>) cto) {
                    if (csvCell.getColumn() < firstCol) continue;
                    if (csvCell.getColumn() > lastCol) break;
                    if (csvCell.getType() == 3) continue;
                    // Example: sheet Data, two columns, header row Qty, Cost gives chains Qty to
                    // Data and Cost to Data, with headers of length 2. Column A opens Data and
                    // Qty, column B finds Data open and opens only Cost, and closeRows then closes
                    // Data, so each row becomes one Data element holding Qty and Cost.
                    writeHeaderChain(headers2[csvCell.getColumn() - firstCol].next, writer, headers.length - 2);
                    writeHeaderCell(headers2[csvCell.getColumn() - firstCol], writer, headers.length - 1);
                    writer.writeText(csvCell.getText());
                    writer.endElement();
                }
                // Every row ends by closing the ancestor elements that are still open.
                closeRows(writer);
            }
            ++i;
        }
    }

    private SeriesOptions findOptions(Config system) {
        SeriesOptions result = ObjectLookup.castOrNull(system, SeriesOptions.class);
        if (result == null) {
            result = new SeriesOptions();
            result.copyFrom(system);
        }
        return result;
    }

    /**
     * Names columns i to count from one header row, each new name taking the name at i as its
     * parent. If the span has no type 5 cell, every position gets Column plus its 1-based place
     * from firstCol. Otherwise only text cells and position i are named, leaving the rest for a
     * later row.
     */
    private void buildHeaders(CellRef csv, LinkedName[] headers, int i, int count) {
        LinkedName branchName = headers[i];
        Cell[] cells = new Cell[count - i + 1];
        int nTextCells = 0;
        for (int k = i; k <= count; ++k) {
            Cell cell = csv == null ? null : csv.getCellOrCreate(firstCol + k);
            if (cell != null && cell.getType() == 5) {
                ++nTextCells;
            }
            cells[k - i] = cell;
        }
        if (nTextCells == 0) {
            for (int k = i; k <= count; ++k) {
                headers[k] = new LinkedName("Column" + (k + 1), branchName);
            }
            return;
        }
        for (int k = i; k <= count; ++k) {
            Cell cell = cells[k - i];
            if (cell != null && cell.getType() == 5) {
                headers[k] = new LinkedName(SheetExporter.sanitizeName(cell.getText()), branchName);
                if (!StringUtil.isEmpty(headers[k].name)) continue;
                headers[k].name = "Column" + (k + 1);
                continue;
            }
            if (k != i) continue;
            headers[k] = new LinkedName("Column" + (k + 1), branchName);
        }
    }

    /**
     * Opens, outermost first, each closed ancestor up to the first open one, then this header.
     * Each is recorded at its level, counting down from i.
     */
    private void writeHeaderCell(LinkedName header, XmlWriter2 xmlWriter2, int i) {
        if (header.next != null && !header.next.flag) {
            writeHeaderCell(header.next, xmlWriter2, i - 1);
        }
        xmlWriter2.startElement(header.name);
        header.flag = true;
        headers[i] = header;
    }

    private void closeRows(XmlWriter2 xmlWriter2) {
        // The leaf level is skipped because each cell's element is closed right after its text.
        for (int i = headers.length - 2; i >= 0; --i) {
            if (headers[i] != null && headers[i].flag) {
                xmlWriter2.endElement();
                headers[i].flag = false;
            }
            headers[i] = null;
        }
    }

    private void fillHeaders(LinkedName[] headers, CellRef csv) {
        // Each named column followed by gaps gets the span up to the next named column, built from
        // this row.
        for (int i = 0; i < headers.length; ++i) {
            if (headers[i] == null) continue;
            if (i + 1 >= headers.length) continue;
            if (headers[i + 1] != null) continue;
            int j = i + 2;
            while (j < headers.length && headers[j] == null) {
                ++j;
            }
            --j;
            buildHeaders(csv, headers, i, j);
        }
    }

    @Override
    public void onData(ByteStream source) {
        int i;
        if (options.getLabel() != null) {
            XmlWriter exporter = new XmlWriter(document, options.getLabel(), source);
            exporter.write();
            return;
        }
        // Without a configured list, every sheet is written in order.
        int[] ref = options.getValues();
        if (ref == null) {
            ref = new int[document.getSheets().getCount()];
            for (i = 0; i < ref.length; ++i) {
                ref[i] = i;
            }
        }
        writer = new XmlWriter2(source, TextDecoder.getDefault());
        writer.startDocument();
        writer.startElement("root");
        for (i = 0; i < ref.length; ++i) {
            Sheet sheet = document.getSheets().get(i);
            CellFactory worksheet = sheet.getCells();
            writeSheet(ref[i]);
        }
        writer.endElement();
        writer.endDocument();
        writer.close();
    }

    @Override
    public void onDone() {
        document = null;
        options = null;
    }
}
