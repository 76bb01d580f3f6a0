/*
 * Reads pivotCacheRecords XML into the ListHolder that the constructor creates and attaches to the
 * part as its header. read sizes each record to the part's field count and checks the root
 * element. It then turns every r child into an Object array that starts as a copy of the holder's
 * items, with each typed child up to the field count overwriting the slot at its position.
 * Children other than r are skipped.
 */
package app.layout;

import app.core.TokenReader;

import app.text.codec.DateTimeUtils;

class PivotCacheRecordsReader {
    private ListHolder recordsHandler;
    private AbstractPart cacheDefinition;
    /**
     * Set from the cache definition at the start of each read, so rows always match the current
     * field count.
     */
    private int depth = 0; // 源目字段数

    PivotCacheRecordsReader(AbstractPart dwtt) {
        this.cacheDefinition = dwtt;
        // The holder is stored in the part's header field, so records read here are reached from
        // the part.
        this.recordsHandler = new ListHolder(dwtt); dwtt.header = this.recordsHandler;
    }

    private void readRecord(TokenReader reader) {
        Object[] data = new Object[depth];
        ListUtil.copyInto(recordsHandler.items, data); // 以 list 里面的值填充

        // An empty r element still adds a row, holding only the copied defaults.
        if (reader.isEmptyElement())
            reader.skipElement();
        else {
            reader.enterElement(); // 第 1 个 v 元素
            // The child's position, not any attribute, picks the slot, since i counts children;
            // children beyond depth are stepped over without being read.
            for (int i = 0; ElementUtils.hasNextChild(reader); reader.skipElement(), ++i) {
                if (i < depth) {
                    AttributeValue kw = new AttributeValue(reader.getAttribute("v", null));
                    double value;
                    // The first letter of the element name chooses the type; an unknown letter
                    // leaves the copied default in place.
                    switch (reader.getLocalName().charAt(0)) {
                        case 'n': // 双精度
                            value = kw.asDouble(0);
                            // A numeric zero is stored as the shared FlagValue.zeroValue rather
                            // than a new Double: v="0" gives zeroValue, and v="2.5" gives 2.5.
                            data[i] = (value == 0.0) ? FlagValue.zeroValue : Double.valueOf(value);
                            break;
                        // A missing value clears the slot even when items supplied a default.
                        case 'm':
                            data[i] = null;
                            break;
                        case 's':
                            data[i] = kw.asString();
                            break;
                        case 'b':
                            data[i] = kw.asBoolean(false);
                            break;
                        case 'd':
                            data[i] = DateTimeUtils.parseDateTime(kw.asString());
                            break;
                        case 'x':
                            // Stored as a double, so a shared-item index of 3 arrives as 3.0.
                            data[i] = kw.asDouble(0);
                            // The field holds shared-item indexes.
                            if (recordsHandler.flags != null && i < recordsHandler.flags.length)
                                recordsHandler.flags[i] = true;
                            break;
                    }
                }
            }
        }
        // Every record is kept, read or empty, in source order.
        ListUtil.add(recordsHandler.entries, data);
    }

    /**
     * Moves to the first tag and requires it to be pivotCacheRecords at depth 1; anything else
     * raises FormatException with code 6.
     */
    private void readRoot(TokenReader reader) {
        reader.nextTag();
        if (reader.getDepth() != 1 || !"pivotCacheRecords".equals(reader.getLocalName()))
            throw new FormatException(6, "pivotCacheRecords root element eror");
    }

    /**
     * direction is passed only to the holder's setup, together with the field count.
     */
    void read(TokenReader reader, int direction) {
        depth = cacheDefinition.getFieldCount();
        if (recordsHandler != null) {
            recordsHandler.setup(direction, depth);
        }
        try {
            readRoot(reader);
            if (reader.isEmptyElement())
                return;

            reader.enterElement();
            while (ElementUtils.hasNextChild(reader)) {
                reader.nextTag();
                if ("r".equals(reader.getLocalName())) {
                    readRecord(reader);
                } else
                    reader.skipElement();
            }

        } catch (Exception ex) {
        }
    }
}
