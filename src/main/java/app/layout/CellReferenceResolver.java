/*
 * Maps item names of one column to indexes in entries and turns those indexes back into reference
 * text. The column is document.items at index selection, and its grid holds the item values. Each
 * PointList2 in entries points at a grid item through the low 16 bits of its first item's value.
 * findColumnIndex looks a name up, or registers it; formatReference and appendReference render the
 * stored index as quoted, optionally table-prefixed, text.
 */
package app.layout;

import java.util.ArrayList;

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
     * The "(blank)" start value is replaced by the workbook's configured label in the constructor.
     */
    private String blankLabel = "(blank)";

    CellReferenceResolver(ArrayUtil2 host) {
        this.document = host;
        this.formatter = new CellFormat4();
        this.entries = new PointListCollection();
        AxisItem rule = new AxisItem();
        this.formatter.items.setItem(rule);
        // selection has not been set yet, so this is 1024 | 0. A later setSelection does not
        // change it.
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

    int findColumnIndex(String s) {
        // The match is case-insensitive because both sides are upper-cased. A trailing bracket
        // part is taken alone, so "Sales[Q1]" becomes "Q1". s must be non-empty, or charAt fails.
        String upperCase = s.toUpperCase();
        int indexOf = upperCase.lastIndexOf(91);
        if (upperCase.charAt(upperCase.length() - 1) == ']' && indexOf != -1) {
            upperCase = upperCase.substring(indexOf + 1, upperCase.length() - 1);
        }
        // A leading quote drops the first and last characters, so "'Q 1'" becomes "Q 1".
        if (upperCase.charAt(0) == '\'') {
            upperCase = upperCase.substring(1, upperCase.length() - 1);
        }
        int found = -1;
        ArrayUtil2 itemRef = this.document;
        PointListCollection entries = this.entries;
        ColumnInfo columnInfo = (ColumnInfo) itemRef.items.get(getSelection());
        // A missing column gives -1.
        if (columnInfo != null) {
            ArrayList arrayList = columnInfo.grid;
            int itemIndex = 0;
            while (true) {
                if (itemIndex >= arrayList.size()) {
                    break;
                }
                // A null grid value is compared against the blank label, so a reference to
                // "(blank)" finds empty items.
                if ((((Stream) arrayList.get(itemIndex)).value != null ? BuilderResults.asString(((Stream) arrayList.get(itemIndex)).value) : this.blankLabel).toUpperCase().equals(upperCase)) {
                    found = -1;
                    // Only the first grid item whose name matches is used; later duplicates are
                    // never reached.
                    int listIndex = 0;
                    while (true) {
                        // An existing list is reused when any of its items, not just the first,
                        // has the matching grid index in its low 16 bits.
                        if (listIndex < entries.getCount()) {
                            PointList2 pointList = entries.getItem(listIndex);
                            int pointIndex = 0;
                            while (true) {
                                if (pointIndex >= pointList.requireItems().getCount()) {
                                    break;
                                } else if ((pointList.requireItems().get(pointIndex).value & 65535) == itemIndex) {
                                    found = listIndex;
                                    break;
                                } else {
                                    pointIndex++;
                                }
                            }
                            if (found != -1) {
                                break;
                            }
                            listIndex++;
                        } else {
                            break;
                        }
                    }
                    // When no list matches, a new one is appended and its index is the count
                    // before the add. With 2 lists and no match, the method returns 2.
                    if (found == -1) {
                        found = entries.getCount();
                        entries.addItem(new PointList2(getSelection(), itemIndex));
                    }
                    break;
                } else {
                    itemIndex++;
                }
            }
        }
        return found;
    }

    /**
     * Uses the first item of list listIndex. When referenceStyle is 1, a table "Sales" and item "Q1" give "Sales[Q1]".
     * Names needing quotes are wrapped in single quotes.
     */
    String formatReference(int listIndex, int referenceStyle) {
        ColumnInfo columnInfo = (ColumnInfo) this.document.items.get(getSelection());
        PointList2 pointList = this.entries.getItem(listIndex);
        // Only the first item of the list is read. Its low 16 bits are the grid index, so 0x10003
        // selects grid item 3.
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
        // Any other style returns the item name alone.
        if (referenceStyle == 1) {
            String tableName = columnInfo.name;
            text = (SheetNameRules.needsQuoting(tableName) ? "'" + tableName + "'" : tableName) + "[" + text + "]";
        }
        return text;
    }

    void setSelection(int selection) {
        this.selection = selection;
    }

    /**
     * Same output as formatReference, but written into sb and quoted by SheetNameRules. withTable adds the
     * table prefix.
     */
    void appendReference(StringBuilder sb, int listIndex, boolean withTable) {
        // listIndex must name an existing list in entries.
        ColumnInfo columnInfo = (ColumnInfo) this.document.items.get(getSelection());
        PointList2 pointList = this.entries.getItem(listIndex);
        Stream stream = (Stream) columnInfo.grid.get(pointList.requireItems().get(0).value & 65535);
        if (withTable) {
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
        // Table name, blank label and item name are each quoted on their own test, matching
        // formatReference.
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
        if (withTable) {
            sb.append(']');
        }
    }

    String getTag() {
        return this.tag;
    }

    void setTag(String tag) {
        this.tag = tag;
    }
}
