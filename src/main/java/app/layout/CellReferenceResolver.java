package app.layout;

import java.util.ArrayList;

/**
 * Matches names against the entries of the selected ColumnInfo and keeps one PointList2 per
 * matched entry. Returned indexes point into entries.
 */
class CellReferenceResolver {
    String label;
    byte[] data;
    PointListCollection entries;
    String name;
    private int selection;
    private String tag;
    ArrayUtil2 document;
    CellFormat4 formatter;
    int index = -1;

    /**
     * The constructor replaces this with the globalization blank label.
     */
    private String blankLabel = "(blank)";

    CellReferenceResolver(ArrayUtil2 host) {
        this.document = host;
        this.formatter = new CellFormat4();
        this.entries = new PointListCollection();
        AxisItem rule = new AxisItem();
        this.formatter.items.setItem(rule);
        // selection is still 0 here, so the value is 1024.
        rule.value = 1024 | getSelection();
        rule.setType(1);
        this.blankLabel = defaultName();
    }

    private String defaultName() {
        return this.document.host.workbook.getOptions().getKeys().getBlankLabel();
    }

    int getSelection() {
        return this.selection;
    }

    /**
     * For example, "T['My Col']" is upper-cased and trimmed to "MY COL". s must be non-empty. A
     * leading quote drops the last character as well.
     */
    int findColumnIndex(String s) {
        String upperCase = s.toUpperCase();
        // 91 is '[', so only the last bracket pair counts.
        int indexOf = upperCase.lastIndexOf(91);
        if (upperCase.charAt(upperCase.length() - 1) == ']' && indexOf != -1) {
            upperCase = upperCase.substring(indexOf + 1, upperCase.length() - 1);
        }
        if (upperCase.charAt(0) == '\'') {
            upperCase = upperCase.substring(1, upperCase.length() - 1);
        }
        int i = -1;
        ArrayUtil2 itemRef = this.document;
        PointListCollection entries = this.entries;
        ColumnInfo columnInfo = (ColumnInfo) itemRef.items.get(getSelection());
        if (columnInfo != null) {
            ArrayList arrayList = columnInfo.grid;
            int i2 = 0;
            while (true) {
                if (i2 >= arrayList.size()) {
                    break;
                }
                // Matching ignores case, and an entry with a null name matches the blank label.
                if ((((Stream) arrayList.get(i2)).value != null ? BuilderResults.asString(((Stream) arrayList.get(i2)).value) : this.blankLabel).toUpperCase().equals(upperCase)) {
                    i = -1;
                    int i3 = 0;
                    while (true) {
                        if (i3 < entries.getCount()) {
                            PointList2 pointList = entries.getItem(i3);
                            int i4 = 0;
                            while (true) {
                                if (i4 >= pointList.requireItems().getCount()) {
                                    break;
                                } else if ((pointList.requireItems().get(i4).value & 65535) == i2) {
                                    i = i3;
                                    break;
                                } else {
                                    i4++;
                                }
                            }
                            if (i != -1) {
                                break;
                            }
                            i3++;
                        } else {
                            break;
                        }
                    }
                    // Adds a list only when none references this entry, so repeated lookups return
                    // the same index.
                    if (i == -1) {
                        i = entries.getCount();
                        entries.addItem(new PointList2(getSelection(), i2));
                    }
                    break;
                } else {
                    i2++;
                }
            }
        }
        // Returns -1 when no ColumnInfo is selected or no name matches.
        return i;
    }

    /**
     * Uses the first item of list i. When i2 is 1, a table "Sales" and item "Q1" give "Sales[Q1]".
     * Names needing quotes are wrapped in single quotes.
     */
    String formatReference(int i, int i2) {
        ColumnInfo columnInfo = (ColumnInfo) this.document.items.get(getSelection());
        PointList2 pointList = this.entries.getItem(i);
        Object value = ((Stream) columnInfo.grid.get(pointList.requireItems().get(0).value & 65535)).value;
        String text;
        if (value == null) {
            text = this.blankLabel;
        } else {
            text = BuilderResults.asString(value);
        }
        if (SheetNameRules.needsQuoting(text)) {
            text = "'" + text + "'";
        }
        if (i2 == 1) {
            String tableName = columnInfo.name;
            text = (SheetNameRules.needsQuoting(tableName) ? "'" + tableName + "'" : tableName) + "[" + text + "]";
        }
        return text;
    }

    void setSelection(int i) {
        this.selection = i;
    }

    /**
     * Same output as formatReference, but written into sb and quoted by SheetNameRules. z adds the
     * table prefix.
     */
    void appendReference(StringBuilder sb, int i, boolean z) {
        ColumnInfo columnInfo = (ColumnInfo) this.document.items.get(getSelection());
        PointList2 pointList = this.entries.getItem(i);
        Stream stream = (Stream) columnInfo.grid.get(pointList.requireItems().get(0).value & 65535);
        if (z) {
            String tableName = columnInfo.name;
            if (SheetNameRules.needsQuoting(tableName)) {
                sb.append('\'');
                sb.append(tableName);
                sb.append('\'');
            } else {
                sb.append(tableName);
            }
            sb.append('[');
        }
        if (stream.value == null) {
            String blank = this.blankLabel;
            if (SheetNameRules.needsQuoting(blank)) {
                sb.append('\'');
                sb.append(blank);
                sb.append('\'');
            } else {
                sb.append(blank);
            }
        } else {
            String itemName = BuilderResults.asString(stream.value);
            if (SheetNameRules.needsQuoting(itemName)) {
                sb.append('\'');
                sb.append(itemName);
                sb.append('\'');
            } else {
                sb.append(itemName);
            }
        }
        if (z) {
            sb.append(']');
        }
    }

    String getTag() {
        return this.tag;
    }

    void setTag(String str) {
        this.tag = str;
    }
}
