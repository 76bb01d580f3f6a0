/*
 * Reads a list of items from a stream of records, each opened by a header carrying an id and a
 * length. At list level, id 1 starts an item and id 0 ends the list. Inside an item, id 1 is an
 * int count, id 2 is a FormulaRecord, and id 0 ends the item. Any other id has its length skipped,
 * so unknown records do not break the parse.
 */
package app.layout;


import java.util.ArrayList;

class ItemParser {
    static ArrayList readList(TokenReader r) {
        final ArrayList list = new ArrayList();
        r.begin();
        while (true) {
            final RecordHeader2 h = r.nextHeader();
            // Id 0 closes the current level; any records after it are left for the caller.
            if (h.id == 0) {
                break;
            }
            switch (h.id) {
                case 1: {
                    final ItemParser item = readItem(r);
                    list.add(item);
                    continue;
                }
                default: {
                    r.skip(h.length);
                    continue;
                }
            }
        }
        return list;
    }

    static ItemParser readItem(TokenReader r) {
        final ItemParser item = new ItemParser();
        r.begin();
        while (true) {
            final RecordHeader2 h = r.nextHeader();
            if (h.id == 0) {
                break;
            }
            switch (h.id) {
                case 1: {
                    item.count = r.readInt();
                    continue;
                }
                case 2: {
                    item.detail = FormulaRecord.read(r);
                    continue;
                }
                default: {
                    r.skip(h.length);
                    continue;
                }
            }
        }
        return item;
    }

    int count;
    FormulaRecord detail;
}
