/*
 * Writes a tree of JSON-like values onto a sheet as a header block followed by data. layout first
 * turns the value tree into a PlacementNode tree, merging list entries with the same key into one
 * column and recording the deepest level in maxRow. The placement methods then write one header
 * cell per node, merge spans and store each node's column in the source values' index field.
 * Finally writeNode walks the original values and writes each one into its assigned column, moving
 * down rows for items of groups.
 */
package app.layout;


import java.util.ArrayList;
import java.util.Iterator;

class GridLayoutBuilder {
    CellFactory sheet;
    /**
     * Top-left anchor of the output; placement of the root restarts the cursor here.
     */
    int startRow;
    int startCol;
    /**
     * Placement cursor: the cell the next header goes into.
     */
    private int currentRow;
    private int currentCol;
    /**
     * After createRoot, maxRow is the last header row and leaves are merged down to it; maxCol
     * tracks the rightmost header column written.
     */
    private int maxRow;
    private int maxCol;
    JsonImportOptions options;

    GridLayoutBuilder(CellFactory sheet, int row, int col, JsonImportOptions options) {
        this.sheet = sheet;
        startRow = row;
        startCol = col;
        maxRow = row;
        maxCol = col;
        this.options = options;
    }

    /**
     * Writes a string, parsing it as typed input when options.isPrinted() holds. Like the other
     * writers it skips columns outside 0..16383 and returns row + 1 when nested, else row, even
     * when nothing is written.
     */
    private int writeLeaf(IndexedValue2 cv, int row, int col, boolean nested) {
        if (col > 16383) {
            if (nested) {
                row++;
            }
            return row;
        }
        if (col < 0) {
            if (nested) {
                row++;
            }
            return row;
        }
        String text = (String) cv.getValue();
        if (!options.isPrinted()) {
            Cell c = sheet.getOrCreateCell(row, col);
            c.setText(text);
            if (nested) {
                return row + 1;
            }
            return row;
        }
        // Parsing uses the workbook's locale; text that does not parse is kept as plain text.
        NumberFormat3 parsed = CellInputParser.parse(text, sheet.getWorkbook().getSettings().getOptions().getLocale());
        if (parsed == null) {
            Cell c = sheet.getOrCreateCell(row, col);
            c.setText(text);
            if (nested) {
                return row + 1;
            }
            return row;
        }
        switch (parsed.getKind()) {
            case 0:
                Cell c = sheet.getOrCreateCell(row, col);
                c.setValue(((Boolean) parsed.getValue()));
                if (nested) {
                    return row + 1;
                }
                return row;
            // For parsed kinds 1 and 4, a non-empty label or name from the options replaces the
            // format produced by parsing.
            case 1:
                return writeValue(parsed.getValue(),
                        StringUtil.isEmpty(options.getLabel()) ? parsed.getFormatted() : options.getLabel(), row, col, nested);
            case 2:
            case 3:
                c = sheet.getOrCreateCell(row, col);
                c.setText(text);
                if (nested) {
                    return row + 1;
                }
                return row;
            case 4:
                return writeValue(parsed.getValue(),
                        StringUtil.isEmpty(options.getName()) ? parsed.getFormatted() : options.getName(), row, col, nested);
            default:
                c = sheet.getOrCreateCell(row, col);
                c.setText(text);
                if (nested) {
                    return row + 1;
                }
                return row;
        }
    }

    /**
     * getIndex() selects the kind of value, while the index field holds the column that placement
     * assigned. Kinds 0 and 1 are written raw, while 2 and 4 are written with a format from their
     * own text or else the options. Kind 3 goes through parsing, and lists (5) and groups (6)
     * recurse. An unknown kind returns -1.
     */
    private int writeNode(IndexedValue2 cv, int row, boolean nested) {
        String name;
        switch (cv.getIndex()) {
            case 0:
            case 1:
                return writeCell(cv, row, nested);
            case 2:
                JsonNumber number = (JsonNumber) cv;
                name = StringUtil.isEmpty(number.text) ? options.getName() : number.text;
                return writeValue(number.value, name, row, cv.index, nested);
            case 3:
                return writeLeaf(cv, row, cv.index, nested);
            case 4:
                JsonDate date = (JsonDate) cv;
                name = StringUtil.isEmpty(date.text) ? options.getLabel() : date.text;
                return writeValue(date.value, name, row, cv.index, nested);
            case 5:
                return writeList((NamedValueList) cv, row, cv.index, nested);
            case 6:
                return writeGroup((GroupNode) cv, row, cv.index, nested);
            default:
                return -1;
        }
    }

    /**
     * Returns the row reported by the last entry, plus one when nested; an empty list returns
     * start. Only entries that are groups are written nested.
     */
    private int writeList(NamedValueList list, int start, int col, boolean nested) {
        int row = start;
        for (Iterator it = list.entries.iterator(); it.hasNext(); ) {
            NamedEntry entry = (NamedEntry) it.next();
            IndexedValue2 cv = entry.value;
            // every entry of the list is written starting from the same row
            row = writeNode(cv, start, cv.getIndex() == 6 ? true : false);
            if (nested) {
                row++;
            }
        }

        return row;
    }

    /**
     * Stacks group items downward: each child starts at the row the previous one returned, and
     * when nested one extra row is added between items but not after the last. Example: a nested
     * group of three plain objects at row 5 fills rows 5, 6 and 7 and returns 7.
     */
    private int writeGroup(GroupNode group, int start, int col, boolean nested) {
        int row = start;
        int size = group.children.size();
        int seq = 0;
        for (Iterator it = group.children.iterator(); it.hasNext(); ) {
            IndexedValue2 cv = (IndexedValue2) it.next();
            boolean atEnd = cv.getIndex() == 6;
            // With options.isDirty() set inside a nested group, kind 0 values and blank lists are
            // skipped and take no row.
            boolean skip = (nested && options.isDirty() && (cv.getIndex() == 0 || (cv.getIndex() == 5 && ((NamedValueList) cv).isBlank())));
            if (!skip) {
                row = writeNode(cv, row, atEnd);
                if (nested && seq < size - 1) {
                    row++;
                }
            }
            seq++;
        }

        return row;
    }

    /**
     * Writes a typed value and, when fmt is non-empty, sets it as the number format on the cell's
     * style, which is then set back on the cell.
     */
    private int writeValue(Object value, String fmt, int row, int col, boolean nested) {
        if (col > 16383) {
            if (nested) {
                row++;
            }
            return row;
        }
        if (col < 0) {
            if (nested) {
                row++;
            }
            return row;
        }
        Cell cell = sheet.getOrCreateCell(row, col);
        cell.setValue(value);
        if (!StringUtil.isEmpty(fmt)) {
            CellStyle2 s = cell.getStyle();
            s.setNumberFormat(fmt);
            cell.setStyle(s);
        }
        if (nested) {
            return row + 1;
        }
        return row;
    }

    /**
     * Sets both alignments to code 1802, turns on text wrapping in the cell's style, then writes
     * that style to the whole range.
     */
    private void writeBreak(ObjectData counter, Cell c) {
        CellStyle2 style = c.getStyle();
        style.setHorizontalAlignment(1802);
        style.setVerticalAlignment(1802);
        style.setWrapText(true);
        counter.write(style);
    }

    /**
     * The root resets the cursor to the anchor and places its children left to right; any other
     * node is placed at the current cursor. After a branch, currentRow is stepped back because
     * placeTree leaves it one row lower. A branch covering more than one column has its header
     * merged across them.
     */
    private void placeNode(PlacementNode node) {
        if (node.getKind() == 0) {
            currentRow = startRow;
            currentCol = startCol;
            node.source.index = currentCol;
            ArrayList<PlacementNode> children = node.getChildren();
            if (children.size() == 0) {
                return;
            }
            for (PlacementNode child : children) {
                if (child.getKind() == 2) {
                    int colStart = currentCol;
                    placeTree(child);
                    currentRow--;
                    if (currentCol - colStart > 1) {
                        sheet.mergeRange(currentRow, colStart, 1, currentCol - colStart);
                        ObjectData range = sheet.createRange(currentRow, colStart, 1, currentCol - colStart);
                        Cell c = sheet.getOrCreateCell(currentRow, colStart);
                        writeBreak(range, c);
                    }
                } else {
                    placeLeaf(child);
                }
            }

        } else {
            if (node.getKind() == 2) {
                int colStart = currentCol;
                placeTree(node);
                currentRow--;
                if (currentCol - colStart > 1) {
                    sheet.mergeRange(currentRow, colStart, 1, currentCol - colStart);
                    ObjectData range = sheet.createRange(currentRow, colStart, 1, currentCol - colStart);
                    Cell c = sheet.getOrCreateCell(currentRow, colStart);
                    writeBreak(range, c);
                }
            } else {
                placeLeaf(node);
            }
        }
        if (maxRow <= currentRow) {
            maxRow = currentRow;
        }
    }

    /**
     * Turns a list's named entries into children of parent. A key already present reuses that
     * child, so equal keys from several list items share one column. Scalars add their value,
     * while lists or groups promote a leaf child to a branch and descend into it. Entries of other
     * kinds are ignored.
     */
    private void collectChildren(NamedValueList list, PlacementNode parent) {
        for (NamedEntry pair : (ArrayList<NamedEntry>) list.entries) {
            String key = pair.name;
            IndexedValue2 value = pair.value;
            switch (value.getIndex()) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    PlacementNode node;
                    if (!parent.hasKey(key)) {
                        node = new PlacementNode(1);
                        node.setKey(key);
                        node.source = value;
                        node.depth = parent.depth + 1;
                        // maxRow is raised to the row of the deepest node seen.
                        if (startRow + node.depth > maxRow) {
                            maxRow = startRow + node.depth;
                        }
                        node.addValue(value);
                        parent.removeKey(key);
                        parent.addChild(node);
                    } else {
                        node = parent.getChild(key);
                        if (node != null) {
                            node.addValue(value);
                        }
                    }
                    break;
                case 5:
                    if (!parent.hasKey(key)) {
                        node = new PlacementNode(2);
                        node.setKey(key);
                        node.source = value;
                        node.depth = parent.depth + 1;
                        if (startRow + node.depth > maxRow) {
                            maxRow = startRow + node.depth;
                        }
                        parent.removeKey(key);
                        parent.addChild(node);
                        collectChildren((NamedValueList) value, node);
                    } else {
                        node = parent.getChild(key);
                        if (node != null) {
                            if (node.getKind() == 1) {
                                node.setKind(2);
                            }
                            collectChildren((NamedValueList) value, node);
                        }
                    }
                    break;
                case 6:
                    if (!parent.hasKey(key)) {
                        node = new PlacementNode(2);
                        node.setKey(key);
                        node.source = value;
                        node.depth = parent.depth + 1;
                        if (startRow + node.depth > maxRow) {
                            maxRow = startRow + node.depth;
                        }
                        parent.removeKey(key);
                        parent.addChild(node);
                        collectGroup((GroupNode) value, node);
                    } else {
                        node = parent.getChild(key);
                        if (node != null) {
                            if (node.getKind() == 1) {
                                node.setKind(2);
                            }
                            collectGroup((GroupNode) value, node);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Flattens a group into parent: scalars become parent's values, lists add their keys as
     * children, and nested groups recurse into the same parent. A branch parent turns back into a
     * leaf when the group holds only scalars, so a list of plain values takes one column.
     */
    private void collectGroup(GroupNode group, PlacementNode parent) {
        for (IndexedValue2 cv : (ArrayList<IndexedValue2>) group.children) {
            if (isSimple(cv)) {
                if (parent.getKind() == 2 && allowsInline(group)) {
                    parent.setKind(1);
                }
                parent.addValue(cv);
            } else {
                if (cv.getIndex() == 5) {
                    collectChildren((NamedValueList) cv, parent);
                } else if (cv.getIndex() == 6) {
                    collectGroup((GroupNode) cv, parent);
                }
            }
        }
        // A leaf that ended up with both values and children becomes a branch so its children get
        // columns.
        if (parent.getKind() == 1
                && parent.getValues().size() > 0
                && parent.getChildren().size() > 0) {
            parent.setKind(2);
        }
    }

    /**
     * True when no child is a list or group; an empty group also gives true.
     */
    private static boolean allowsInline(GroupNode group) {
        for (IndexedValue2 cv : (ArrayList<IndexedValue2>) group.children) {
            if (cv.getIndex() == 6) {
                return false;
            }
            if (cv.getIndex() == 5) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes cv's raw value into the column held in its index field, with the same range rule and
     * row result as the other writers.
     */
    private int writeCell(IndexedValue2 cv, int row, boolean nested) {
        if (cv.index > 16383) {
            if (nested) {
                row++;
            }
            return row;
        }
        if (cv.index < 0) {
            if (nested) {
                row++;
            }
            return row;
        }
        if (cv.index >= 0) {
            sheet.getOrCreateCell(row, cv.index).setValue(cv.getValue());
        }
        if (nested) {
            return row + 1;
        }
        return row;
    }

    /**
     * Root is kind 0 with an empty key and depth 0; a scalar source simply becomes the root's
     * value.
     */
    private PlacementNode createRoot(IndexedValue2 src) {
        PlacementNode r = new PlacementNode(0);
        r.setKey("");
        r.source = src;
        r.depth = 0;
        if (src.getIndex() == 6) {
            collectGroup((GroupNode) src, r);
        } else if (src.getIndex() == 5) {
            collectChildren((NamedValueList) src, r);
        } else {
            r.addValue(src);
        }
        // Depth-1 children sit on startRow, so maxRow, which collection raised to startRow plus
        // the deepest depth, is lowered by one to name the last header row. Example: for {a:1,
        // b:{c:2, d:3}} at startRow 0 the deepest depth is 2, so maxRow becomes 1.
        maxRow--;
        return r;
    }

    /**
     * Writes a branch header at the cursor and its subtree below it. A node without children is
     * handled like a leaf: it is merged down to maxRow and given its own column. After writing,
     * currentRow moves down one for the children and is left there for the caller to step back.
     */
    private void placeTree(PlacementNode node) {
        if (currentCol > 16383) {
            return;
        }
        Cell c = sheet.getOrCreateCell(currentRow, currentCol);
        c.setText(node.getContent());
        node.source.index = currentCol;
        for (IndexedValue2 cv : node.getValues()) {
            cv.index = currentCol;
        }
        if (options.getStyle() != null) {
            c.setStyle(options.getStyle());
        }
        ArrayList<PlacementNode> children = node.getChildren();
        if (children.size() == 0) {
            if (maxRow - currentRow > 0) {
                sheet.mergeRange(currentRow, currentCol, maxRow - currentRow + 1, 1);
                ObjectData range = sheet.createRange(currentRow, currentCol, maxRow - currentRow + 1, 1);
                writeBreak(range, c);
            }
            if (currentCol > maxCol) {
                maxCol = currentCol;
            }
            currentCol++;
        }
        currentRow++;
        for (PlacementNode child : children) {
            if (child.getKind() == 2) {
                int colStart = currentCol;
                if (currentCol > 16383) {
                    continue;
                }
                placeTree(child);
                currentRow--;
                if (currentCol - colStart > 1) {
                    sheet.mergeRange(currentRow, colStart, 1, currentCol - colStart);
                    ObjectData range = sheet.createRange(currentRow, colStart, 1, currentCol - colStart);
                    c = sheet.getOrCreateCell(currentRow, colStart);
                    writeBreak(range, c);
                }
            } else {
                placeLeaf(child);
            }
        }
    }

    /**
     * Writes a leaf header at the cursor, merges it down to maxRow and moves one column right.
     * Columns are assigned to the node and its values before the limit check, so values past
     * column 16383 are later skipped by the writers' range checks.
     */
    private void placeLeaf(PlacementNode node) {
        node.source.index = currentCol;
        for (IndexedValue2 cv : node.getValues()) {
            cv.index = currentCol;
        }
        if (currentCol > 16383) {
            return;
        }
        Cell c = sheet.getOrCreateCell(currentRow, currentCol);
        c.setText(node.getContent());
        if (options.getStyle() != null) {
            c.setStyle(options.getStyle());
        }
        if (currentCol > maxCol) {
            maxCol = currentCol;
        }
        if (maxRow - currentRow > 0) {
            sheet.mergeRange(currentRow, currentCol, maxRow - currentRow + 1, 1);
            ObjectData range = sheet.createRange(currentRow, currentCol, maxRow - currentRow + 1, 1);
            writeBreak(range, c);
        }
        currentCol++;
    }

    private boolean isSimple(IndexedValue2 value) {
        switch (value.getIndex()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return true;
        }
        return false;
    }

    /**
     * Returns the cursor: the row where data writing began and the column after the last header.
     * Example: {a:1, b:{c:2, d:3}} at (0,0) puts a at (0,0) merged down rows 0–1 and b at (0,1)
     * merged across columns 1–2. c and d go to (1,1) and (1,2). Data then goes to row 2 in columns
     * 0–2, and the result is {2, 3}.
     */
    int[] layout(IndexedValue2 source) {
        PlacementNode root = createRoot(source);
        placeNode(root);
        // When options.isReadOnly() holds, the header rows are grouped and data writing uses the
        // row placement left in currentRow. Otherwise data starts below the header block.
        if (options.isReadOnly()) {
            sheet.groupRows(startRow, maxRow - startRow + 1);
        } else {
            currentRow = maxRow + 1;
        }
        // Only a group source is written nested, so its items stack downward.
        boolean atEnd = source.getIndex() == 6;
        writeNode(source, currentRow, atEnd);
        sheet.markDirty();
        return new int[]{currentRow, currentCol};
    }
}
