package app.layout;

import java.util.ArrayList;

/**
 * A conditional format of a pivot table (BrtBeginSXCondFmt, record 558, and its newer form 1147):
 * the part of the table it applies to (scope: 0 the selected areas, 1 the data field, 2 the
 * field), its type (0 none, 1 all values, 2 row group, 3 column group), its priority, and the
 * pivot areas (CellFormat4) it covers. The conditional format itself is the sheet's pivot format
 * whose rule has the same priority.
 */
class ClassBuilder {
    /** The pivot table the format belongs to. */
    final SheetModel owner;

    /** The scope of the format (sxcondfmtScope). */
    int area;

    /** The type of the format (sxcondfmtType). */
    int kind;

    /** The priority of the format (ipriority): that of its rule in the sheet's conditional formats. */
    int value;

    /** The pivot areas the format covers (CellFormat4), in record order. */
    final ArrayList formats = new ArrayList();

    ClassBuilder(SheetModel owner) {
        this.owner = owner;
    }

    /**
     * The sheet's conditional format of the pivot table that holds the rule with this format's
     * priority; null when the sheet has none.
     */
    ConditionalFormat getRow() {
        Sheet sheet = this.owner == null ? null : this.owner.getSheet();
        if (sheet == null) {
            return null;
        }
        ConditionalFormatList list = sheet.getConditionalFormats();
        for (int i = 0; i < list.getCount(); i++) {
            ConditionalFormat format = list.get(i);
            if (!format.pivot) {
                continue;
            }
            for (int j = 0; j < format.getRuleCount(); j++) {
                if (format.getRule(j).priority == this.value) {
                    return format;
                }
            }
        }
        return null;
    }
}
