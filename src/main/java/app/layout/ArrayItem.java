package app.layout;

/**
 * One criterion of a custom filter (BrtCustomFilter / AUTOFILTER DOPER, XLSX customFilter): an
 * operator and the value the cell is compared with. Operators as Bytes.toOperator gives them:
 * 1 less than, 2 equal, 3 less or equal, 4 greater than, 5 not equal, 6 greater or equal, 0 none.
 * The kind says what the value is: 1 a number (Double), 4 a text (String, may hold the wildcards
 * '*' and '?').
 */
class ArrayItem {
    /** The filter column the criterion belongs to. */
    private final FormulaCell owner;

    private int operator;

    private int kind;

    private Object value;

    ArrayItem(FormulaCell owner) {
        this.owner = owner;
    }

    FormulaCell getOwner() {
        return this.owner;
    }

    /** Sets the operator, the value kind (1 number, 4 text) and the value. */
    void set(int operator, int kind, Object value) {
        this.operator = operator;
        this.kind = kind;
        this.value = value;
    }

    /** Copies operator, kind and value (not the owner). */
    void copyFrom(ArrayItem source) {
        this.set(source.operator, source.kind, source.value);
    }

    int getOperator() {
        return this.operator;
    }

    int getKind() {
        return this.kind;
    }

    Object getValue() {
        return this.value;
    }

    /**
     * Whether a cell value passes this criterion. Numbers compare with numbers, texts with texts
     * without regard to case (equal and not equal honour the wildcards); a value of the other sort
     * passes only 'not equal'. An empty cell (null) counts as the empty text.
     */
    boolean matchesValue(Object cellValue, boolean ignored) {
        if (this.operator == 0 || this.value == null) {
            return true;
        }
        int cmp;
        if (this.value instanceof Number) {
            if (!(cellValue instanceof Number)) {
                return this.operator == 5;
            }
            cmp = Double.compare(((Number) cellValue).doubleValue(), ((Number) this.value).doubleValue());
        } else {
            String pattern = this.value.toString();
            String text = cellValue == null ? "" : cellValue.toString();
            if (cellValue instanceof Number) {
                return this.operator == 5;
            }
            if (this.operator == 2 || this.operator == 5) {
                boolean equal = wildcardMatch(text.toLowerCase(), 0, pattern.toLowerCase(), 0);
                return this.operator == 2 ? equal : !equal;
            }
            cmp = text.compareToIgnoreCase(pattern);
        }
        switch (this.operator) {
        case 1:
            return cmp < 0;
        case 2:
            return cmp == 0;
        case 3:
            return cmp <= 0;
        case 4:
            return cmp > 0;
        case 5:
            return cmp != 0;
        case 6:
            return cmp >= 0;
        default:
            return true;
        }
    }

    /**
     * Whether the cell at position reference of reader (a row of currentCell's grid) passes this
     * criterion: its value is read into context and compared as matchesValue compares it (a
     * formula compares its cached result, a rich text its text).
     */
    boolean matches(Grid currentCell, ChunkReader reader, int reference, CellValue3 context) {
        CellValue3 cell = reader == null ? null : reader.cellAt(reference, context, 7);
        return this.matchesValue(cell == null ? null : plainValue(cell.type, cell.value), false);
    }

    /** A cell value as a Number, a String or null (blank), by the cell value's type tag. */
    private static Object plainValue(int type, Object value) {
        switch (type) {
        case 0:
            return null;
        case 4:
            return value instanceof FormulaToken2 ? ((FormulaToken2) value).name : value;
        case 6:
            return NumberCodec.decodeNumber((Integer) value);
        case 5:
            ArrayValue2 formula = (ArrayValue2) value;
            return plainValue(formula.type, formula.value);
        default:
            return value;
        }
    }

    /** '*' any run of characters, '?' one character, '~' takes the next character literally. */
    private static boolean wildcardMatch(String text, int t, String pattern, int p) {
        while (p < pattern.length()) {
            char c = pattern.charAt(p);
            if (c == '*') {
                for (int k = t; k <= text.length(); k++) {
                    if (wildcardMatch(text, k, pattern, p + 1)) {
                        return true;
                    }
                }
                return false;
            }
            if (t >= text.length()) {
                return false;
            }
            if (c == '~' && p + 1 < pattern.length()) {
                p++;
                c = pattern.charAt(p);
                if (text.charAt(t) != c) {
                    return false;
                }
            } else if (c != '?' && text.charAt(t) != c) {
                return false;
            }
            p++;
            t++;
        }
        return t == text.length();
    }
}
