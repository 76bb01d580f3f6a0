package app.layout;

import java.util.ArrayList;

/**
 * A formula of a chart series or title: the values, categories, bubble sizes or title text of a
 * series as written ("=Sheet1!$B$2:$B$9", "=(Sheet1!$A$1,Sheet1!$C$1)", "={1,2,3}") or a plain
 * title text, and the values last read for it. getType tells the forms apart: 1 references to
 * cells, 2 literal values, 0 text. A title may instead be a picture (rawData, with its file
 * extension in the items).
 */
class FormulaRef {
    static final int TEXT = 0;
    static final int REFERENCES = 1;
    static final int VALUES = 2;

    private final ChartModel owner;
    /** The formula or title as written; null for none. */
    private String text;
    private int type = TEXT;
    private Reference[] references;
    /** The literal values (type 2) or the values last read from the references. */
    private ArrayList values;
    private ArrayList<Object> items;
    /** The picture of a picture title (null for none). */
    byte[] rawData;

    FormulaRef(ChartModel owner) {
        this.owner = owner;
    }

    /** A formula of the given text; the previous formula of the same slot lends its values until they are read again. */
    FormulaRef(ChartModel owner, String text, FormulaRef previous) {
        this(owner);
        this.setFormulaText(text);
        if (previous != null && this.values == null && previous.values != null
                && this.text != null && this.text.equals(previous.text)) {
            this.values = new ArrayList(previous.values);
        }
    }

    /** A formula that takes over the cached values and picture of the previous one (copyFrom sets the rest). */
    FormulaRef(ChartModel owner, FormulaRef previous) {
        this(owner);
        if (previous != null) {
            this.values = previous.values == null ? null : new ArrayList(previous.values);
            this.rawData = previous.rawData;
            this.items = previous.items;
        }
    }

    /** The form: 1 references, 2 literal values, 0 text. */
    int getType() {
        return this.type;
    }

    /** The cell ranges of a type 1 formula, null otherwise. */
    Reference[] getReferences() {
        return this.references;
    }

    /** The literal values (type 2) or the values last read; null when none are known. */
    ArrayList getValues() {
        return this.values;
    }

    void setValues(ArrayList values) {
        this.values = values;
    }

    ArrayList<Object> getItems() {
        return this.items;
    }

    void setItems(ArrayList<Object> items) {
        this.items = items;
    }

    String getFormulaText() {
        return this.text;
    }

    /** A plain text (a title): kept as written, not read as a formula. */
    void setText(String text) {
        this.text = text;
        this.type = TEXT;
        this.references = null;
    }

    /**
     * Sets the formula: "={...}" gives literal values, a list of ranges (optionally with sheet
     * names, optionally in parentheses) gives references, anything else stays text.
     */
    void setFormulaText(String formula) {
        this.text = formula;
        this.type = TEXT;
        this.references = null;
        if (formula == null) {
            return;
        }
        String body = formula.trim();
        if (body.startsWith("=")) {
            body = body.substring(1).trim();
        }
        if (body.startsWith("{") && body.endsWith("}")) {
            this.values = parseValues(body.substring(1, body.length() - 1));
            this.type = VALUES;
            return;
        }
        Reference[] refs = this.parseReferences(body);
        if (refs != null) {
            this.references = refs;
            this.type = REFERENCES;
        }
    }

    /** Whether there is nothing: no text, values or picture. */
    boolean isEmpty() {
        return (this.text == null || this.text.length() == 0) && this.rawData == null
                && (this.values == null || this.values.isEmpty()) && this.references == null;
    }

    /** The number of values: those known, else the cells the references cover. */
    int getCount() {
        if (this.values != null) {
            return this.values.size();
        }
        int count = 0;
        if (this.references != null) {
            for (Reference ref : this.references) {
                count += ref.getRowCount() * ref.getColumnCount();
            }
        }
        return count;
    }

    /** Whether the values come with labels of their own to show (cells or literal values). */
    boolean hasLabel() {
        return this.type != TEXT;
    }

    /**
     * The text to show: a text as written; for values and references the values last read (joined
     * by spaces), or the formula as written while none are known. chartType is the chart's type.
     */
    String format(boolean useValues, int chartType) {
        if (this.type == TEXT) {
            return this.text;
        }
        if (useValues && this.values != null && !this.values.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < this.values.size(); i++) {
                if (i > 0) {
                    sb.append(' ');
                }
                Object value = this.values.get(i);
                sb.append(value == null ? "" : value.toString());
            }
            return sb.toString();
        }
        return this.text;
    }

    /** The text of the categories or title for a chart of the given type. */
    String getDisplayText(int chartType) {
        return this.format(true, chartType);
    }

    /** Takes over another formula of the same workbook. */
    void copyFrom(FormulaRef source) {
        this.text = source.text;
        this.type = source.type;
        this.references = source.references == null ? null : source.references.clone();
        this.values = source.values == null ? null : new ArrayList(source.values);
        this.items = source.items == null ? null : new ArrayList<Object>(source.items);
        this.rawData = source.rawData;
    }

    /**
     * Takes over a formula of another chart, possibly of another workbook: its sheet names are
     * looked up again in this chart's workbook (a copied chart refers to the sheets of the same
     * names), its values and picture are copied.
     */
    void copyFrom(FormulaRef source, Workbook2 workbook, ReferenceMapper mapper, int chartType) {
        this.copyFrom(source);
        if (source.type == REFERENCES && source.owner != null && source.owner.getWorkbook() != this.owner.getWorkbook()) {
            ArrayList values = this.values;
            this.setFormulaText(source.text);
            this.values = values;
        }
    }

    /**
     * The sheet at sheetIndex is gone: references to it become references to no sheet (#REF!),
     * those to later sheets move one down.
     */
    void updateSheetIndex(int sheetIndex) {
        if (this.references == null) {
            return;
        }
        int self = this.owner.getWorkbook().getSelfIndex();
        for (int i = 0; i < this.references.length; i++) {
            Reference ref = this.references[i];
            TreeNode2 sheet = ref.getExternalSheet();
            if (sheet == null || (sheet.index & 0xFFFF) != self) {
                continue;
            }
            int first = sheet.row & 0xFFFF;
            int last = sheet.column & 0xFFFF;
            if (first == 0xFFFF) {
                continue;
            }
            if (first == sheetIndex && last == sheetIndex) {
                first = 0xFFFF;
                last = 0xFFFF;
            } else {
                if (first > sheetIndex) {
                    first--;
                }
                if (last >= sheetIndex && last > first) {
                    last--;
                }
            }
            this.references[i] = Reference.newExternalArea(new TreeNode2(self, first, last),
                    ref.getRow(), ref.getColumn(), ref.getLastRow(), ref.getLastColumn());
        }
    }

    /**
     * The values of the formula, one per point: its literal values, or the cells its references
     * cover (row by row within each range; a missing cell is a blank). With readCells false the
     * values last read are returned when there are any. With asText every value is its text.
     * failed[0] is set when a reference reads no cells (its sheet or book is not there): the
     * callers then fall back (CellValueFormat shows no value, a title takes an earlier series').
     * allCells asks for hidden cells too; the cell store keeps no hidden flags here, so every cell
     * is read. The values read are kept for the next call.
     */
    java.util.ArrayList<CellReference2> collect(boolean readCells, boolean asText, boolean[] failed, boolean allCells) {
        java.util.ArrayList<CellReference2> items = new java.util.ArrayList<>();
        ArrayList read = new ArrayList();
        if (this.type == REFERENCES && (readCells || this.values == null) && this.owner != null) {
            Workbook2 workbook = this.owner.getWorkbook();
            int sheetIndex = this.owner.getSheet() == null ? -1 : this.owner.getSheet().getIndex();
            for (Reference ref : this.references) {
                ObjectData area = ObjectDecoder.resolveObject(workbook, ref, sheetIndex);
                if (area == null) {
                    if (failed != null && failed.length > 0) {
                        failed[0] = true;
                    }
                    continue;
                }
                for (int row = area.getFirstRow(); row <= area.getLastRow(); row++) {
                    for (int column = area.getFirstColumn(); column <= area.getLastColumn(); column++) {
                        CellReference2 item = itemOf(area.cells.getCell(row, column), asText);
                        items.add(item);
                        read.add(item.value);
                    }
                }
            }
        } else if (this.values != null) {
            for (Object value : this.values) {
                CellReference2 item = itemOf(value, asText);
                items.add(item);
                read.add(item.value);
            }
        }
        if (this.type == REFERENCES) {
            this.values = read;
        }
        return items;
    }

    /** The text of an item collect gave: the text its cell shows, else its value. */
    String formatItem(CellReference2 item) {
        if (item.text != null) {
            return item.text;
        }
        return item.value == null ? "" : item.value.toString();
    }

    /** The text of the value at index (as collect reads it); "" past the end. */
    String getItemText(int index) {
        java.util.ArrayList<CellReference2> items = this.collect(false, false, null, true);
        return index >= 0 && index < items.size() ? this.formatItem(items.get(index)) : "";
    }

    /** The item of one cell: kind 1 number, 2 logical, 3 error, 4 blank, 5 text, 6 other. */
    private static CellReference2 itemOf(Cell cell, boolean asText) {
        if (cell == null || cell.isEmpty()) {
            return new CellReference2(null, 4, "");
        }
        String text = cell.getText();
        if (asText) {
            return new CellReference2(text, 5, text);
        }
        switch (cell.getType()) {
            case 0:
                return new CellReference2(cell.getValue(), 2, text);
            case 2:
                return new CellReference2(text, 3, text);
            case 3:
                return new CellReference2(null, 4, "");
            case 4:
                return new CellReference2(cell.getValue(), 1, text);
            case 5:
                return new CellReference2(cell.getValue(), 5, text);
            default:
                return new CellReference2(cell.getValue(), 6, text);
        }
    }

    /** The item of a literal value (Double, Boolean or text). */
    private static CellReference2 itemOf(Object value, boolean asText) {
        String text = value == null ? "" : value.toString();
        if (value == null) {
            return new CellReference2(null, 4, "");
        }
        if (asText) {
            return new CellReference2(text, 5, text);
        }
        if (value instanceof Double) {
            return new CellReference2(value, 1, text);
        }
        if (value instanceof Boolean) {
            return new CellReference2(value, 2, text.toUpperCase());
        }
        return new CellReference2(value, 5, text);
    }

    // ---- reading the formula text ----

    /** The items of an array constant: numbers as Double, quoted texts as String, TRUE/FALSE as Boolean. */
    private static ArrayList parseValues(String body) {
        ArrayList result = new ArrayList();
        for (String part : splitTopLevel(body)) {
            String item = part.trim();
            if (item.length() >= 2 && item.startsWith("\"") && item.endsWith("\"")) {
                result.add(item.substring(1, item.length() - 1).replace("\"\"", "\""));
            } else if (item.equalsIgnoreCase("TRUE") || item.equalsIgnoreCase("FALSE")) {
                result.add(Boolean.valueOf(item));
            } else {
                try {
                    result.add(Double.valueOf(item));
                } catch (NumberFormatException e) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /** Splits at ',' and ';' outside quotes and parentheses. */
    private static ArrayList<String> splitTopLevel(String body) {
        ArrayList<String> parts = new ArrayList<>();
        int depth = 0;
        boolean inQuotes = false;
        char quote = 0;
        int start = 0;
        for (int i = 0; i < body.length(); i++) {
            char c = body.charAt(i);
            if (inQuotes) {
                if (c == quote) {
                    inQuotes = false;
                }
            } else if (c == '"' || c == '\'') {
                inQuotes = true;
                quote = c;
            } else if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if ((c == ',' || c == ';') && depth == 0) {
                parts.add(body.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(body.substring(start));
        return parts;
    }

    /** The ranges of a reference list, or null when the text is not one. */
    private Reference[] parseReferences(String body) {
        String list = body;
        while (list.length() >= 2 && list.startsWith("(") && list.endsWith(")")) {
            list = list.substring(1, list.length() - 1).trim();
        }
        if (list.isEmpty()) {
            return null;
        }
        ArrayList<String> parts = splitTopLevel(list);
        Reference[] refs = new Reference[parts.size()];
        for (int i = 0; i < refs.length; i++) {
            refs[i] = this.parseRange(parts.get(i).trim());
            if (refs[i] == null) {
                return null;
            }
        }
        return refs;
    }

    /** "[Sheet!]A1[:B2]" with the sheet name quoted where needed; the sheet is the chart's own when left out. */
    private Reference parseRange(String part) {
        int bang = part.lastIndexOf('!');
        Workbook2 workbook = this.owner == null ? null : this.owner.getWorkbook();
        if (workbook == null) {
            return null;
        }
        int sheetIndex;
        String cells = part;
        if (bang >= 0) {
            String name = part.substring(0, bang).trim();
            if (name.length() >= 2 && name.startsWith("'") && name.endsWith("'")) {
                name = name.substring(1, name.length() - 1).replace("''", "'");
            }
            Sheet sheet = workbook.findSheet(name);
            if (sheet == null) {
                return null;
            }
            sheetIndex = sheet.getIndex();
            cells = part.substring(bang + 1).trim();
        } else {
            if (this.owner.getSheet() == null) {
                return null;
            }
            sheetIndex = this.owner.getSheet().getIndex();
        }
        int colon = cells.indexOf(':');
        int[] first = parseCell(colon < 0 ? cells : cells.substring(0, colon));
        int[] last = colon < 0 ? first : parseCell(cells.substring(colon + 1));
        if (first == null || last == null) {
            return null;
        }
        TreeNode2 sheetRef = new TreeNode2(workbook.getSelfIndex(), sheetIndex, sheetIndex);
        return Reference.newExternalArea(sheetRef, Math.min(first[0], last[0]), Math.min(first[1], last[1]),
                Math.max(first[0], last[0]), Math.max(first[1], last[1]));
    }

    /** {row, column} from 0 of "$A$1" / "A1", or null. */
    private static int[] parseCell(String cell) {
        String s = cell.trim().replace("$", "");
        int i = 0;
        int column = 0;
        while (i < s.length() && Character.isLetter(s.charAt(i))) {
            column = column * 26 + (Character.toUpperCase(s.charAt(i)) - 'A' + 1);
            i++;
        }
        if (i == 0 || i == s.length() || column > 16384) {
            return null;
        }
        int row;
        try {
            row = Integer.parseInt(s.substring(i));
        } catch (NumberFormatException e) {
            return null;
        }
        if (row < 1 || row > 1048576) {
            return null;
        }
        return new int[] {row - 1, column - 1};
    }

    /** The formula or plain text as set (getFormulaText); null when none is. */
    String getText() {
        return this.getFormulaText();
    }

    /** Makes the reference a plain label (setText): PivotLayout's series names and category titles. */
    void setLabel(String label) {
        this.setText(label);
    }
}
