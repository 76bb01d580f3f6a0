package app.layout;

import java.nio.charset.StandardCharsets;

/**
 * Reads the records of a pivot cache from its binary (XLSB) PivotCache Records part ([MS-XLSB]
 * 2.1.7.39): BrtBeginPivotCacheRecords (type 193), per cache record either a BrtPCRRecord (33)
 * -- one value or shared-item index per cache field -- or a BrtPCRRecordDt (34) followed by one
 * cache item record per field (20 missing, 21 number, 22 boolean, 23 error, 24 string, 25 date-time,
 * 26 shared-item index), future records (skipped), BrtEndPivotCacheRecords (194). Each record is
 * framed by its type (1 or 2 bytes of 7 bits, low group first, the top bit set while more follow)
 * and its size (1 to 4 such bytes).
 * <p>
 * The records go into the same ListHolder PivotCacheRecordsReader fills from the XML part: the
 * holder becomes the part's header, each record an Object[] of the field count prefilled from the
 * holder's items, in source order; numbers are Doubles, texts Strings, booleans Booleans, dates
 * CalendarDates, a missing value null, a shared-item index a Double with the field's flag set.
 * An error value keeps the prefilled value, as the XML reader does.
 */
class PivotRecordsParser {
    private static final int PCDI_MISSING = 20;
    private static final int PCDI_NUMBER = 21;
    private static final int PCDI_BOOLEAN = 22;
    private static final int PCDI_ERROR = 23;
    private static final int PCDI_STRING = 24;
    private static final int PCDI_DATETIME = 25;
    private static final int PCDI_INDEX = 26;
    private static final int PCR_RECORD = 33;
    private static final int PCR_RECORD_DT = 34;
    private static final int END_PIVOT_CACHE_RECORDS = 194;

    private final AbstractPart part;
    private final ListHolder holder;
    private int fieldCount;
    private byte[] data;
    private int pos;

    /** Also installs the records holder as the part's header. */
    PivotRecordsParser(AbstractPart part) {
        this.part = part;
        this.holder = new ListHolder(part);
        part.header = this.holder;
    }

    /** Reads the records of raw (the whole part) into the part's records holder. */
    void parse(byte[] raw, int direction) {
        this.fieldCount = this.part.getFieldCount();
        this.holder.setup(direction, this.fieldCount);
        this.data = raw;
        this.pos = 0;
        Object[] current = null;
        int field = 0;
        while (this.pos < this.data.length) {
            int type = readVarint(2);
            int size = readVarint(4);
            if (type < 0 || size < 0 || this.pos + size > this.data.length) {
                break;
            }
            int start = this.pos;
            switch (type) {
                case PCR_RECORD: {
                    Object[] record = newRecord();
                    readValues(record, start, start + size);
                    ListUtil.add(this.holder.entries, record);
                    current = null;
                    break;
                }
                case PCR_RECORD_DT:
                    current = newRecord();
                    ListUtil.add(this.holder.entries, current);
                    field = 0;
                    break;
                case PCDI_MISSING:
                case PCDI_NUMBER:
                case PCDI_BOOLEAN:
                case PCDI_ERROR:
                case PCDI_STRING:
                case PCDI_DATETIME:
                case PCDI_INDEX:
                    if (current != null && field < this.fieldCount) {
                        readItem(type, current, field, start, start + size);
                        field++;
                    }
                    break;
                case END_PIVOT_CACHE_RECORDS:
                    return;
                default:
                    // BrtBeginPivotCacheRecords and future records carry nothing the cache keeps
                    break;
            }
            this.pos = start + size;
        }
    }

    /** A record of the field count, every field starting from the holder's value for it. */
    private Object[] newRecord() {
        Object[] record = new Object[this.fieldCount];
        ListUtil.copyInto(this.holder.items, record);
        return record;
    }

    /**
     * BrtPCRRecord's values: per field a 4-byte shared-item index when the cache field has items,
     * else an 8-byte number for a numeric field, a date-time for a date-only field, otherwise a
     * string.
     */
    private void readValues(Object[] record, int from, int end) {
        int p = from;
        for (int i = 0; i < this.fieldCount && p < end; i++) {
            ColumnInfo info = i < this.part.items.size() && this.part.items.get(i) instanceof ColumnInfo
                    ? (ColumnInfo) this.part.items.get(i) : null;
            if (info == null || info.hasItems) {
                if (p + 4 > end) {
                    return;
                }
                record[i] = Double.valueOf(readInt(p) & 0xFFFFFFFFL);
                markIndex(i);
                p += 4;
            } else if (info.isNumber()) {
                if (p + 8 > end) {
                    return;
                }
                record[i] = number(Double.longBitsToDouble(readLong(p)));
                p += 8;
            } else if (info.isDate() && !info.isText()) {
                if (p + 8 > end) {
                    return;
                }
                record[i] = readDateTime(p);
                p += 8;
            } else {
                int[] next = new int[1];
                String s = readWideString(p, end, next);
                if (s == null) {
                    return;
                }
                record[i] = s;
                p = next[0];
            }
        }
    }

    /** One cache item record of a BrtPCRRecordDt record's field. */
    private void readItem(int type, Object[] record, int field, int from, int end) {
        switch (type) {
            case PCDI_MISSING:
                record[field] = null;
                break;
            case PCDI_NUMBER:
                if (from + 8 <= end) {
                    record[field] = number(Double.longBitsToDouble(readLong(from)));
                }
                break;
            case PCDI_BOOLEAN:
                if (from < end) {
                    record[field] = Boolean.valueOf(this.data[from] != 0);
                }
                break;
            case PCDI_STRING: {
                String s = readWideString(from, end, new int[1]);
                if (s != null) {
                    record[field] = s;
                }
                break;
            }
            case PCDI_DATETIME:
                if (from + 8 <= end) {
                    record[field] = readDateTime(from);
                }
                break;
            case PCDI_INDEX:
                if (from + 4 <= end) {
                    record[field] = Double.valueOf(readInt(from) & 0xFFFFFFFFL);
                    markIndex(field);
                }
                break;
            default:
                // an error value keeps the prefilled value
                break;
        }
    }

    private void markIndex(int field) {
        if (this.holder.flags != null && field < this.holder.flags.length) {
            this.holder.flags[field] = true;
        }
    }

    /** Zero is the shared zero value, as the XML reader stores it. */
    private static Object number(double value) {
        return value == 0.0 ? FlagValue.zeroValue : Double.valueOf(value);
    }

    /** PCDIDateTime: year (2 bytes), month (2), day (1), hour (1), minute (1), second (1). */
    private CalendarDate readDateTime(int p) {
        int year = (this.data[p] & 0xFF) | (this.data[p + 1] & 0xFF) << 8;
        int month = (this.data[p + 2] & 0xFF) | (this.data[p + 3] & 0xFF) << 8;
        int day = this.data[p + 4] & 0xFF;
        int hour = this.data[p + 5] & 0xFF;
        int minute = this.data[p + 6] & 0xFF;
        int second = this.data[p + 7] & 0xFF;
        return new CalendarDate(Math.max(1, year), Math.max(1, Math.min(12, month)), Math.max(1, day), hour, minute, second);
    }

    /** XLWideString: a 4-byte character count and that many UTF-16LE characters; null when cut short. */
    private String readWideString(int p, int end, int[] next) {
        if (p + 4 > end) {
            return null;
        }
        long count = readInt(p) & 0xFFFFFFFFL;
        int bytes = (int) Math.min(count * 2, Integer.MAX_VALUE);
        if (p + 4L + bytes > end) {
            return null;
        }
        next[0] = p + 4 + bytes;
        return new String(this.data, p + 4, bytes, StandardCharsets.UTF_16LE);
    }

    private int readInt(int p) {
        return (this.data[p] & 0xFF) | (this.data[p + 1] & 0xFF) << 8 | (this.data[p + 2] & 0xFF) << 16
                | (this.data[p + 3] & 0xFF) << 24;
    }

    private long readLong(int p) {
        return (readInt(p) & 0xFFFFFFFFL) | ((long) readInt(p + 4)) << 32;
    }

    /** A record header number of at most maxBytes bytes of 7 bits; -1 when the data ends inside it. */
    private int readVarint(int maxBytes) {
        int value = 0;
        for (int i = 0; i < maxBytes; i++) {
            if (this.pos >= this.data.length) {
                return -1;
            }
            int b = this.data[this.pos++] & 0xFF;
            value |= (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) {
                break;
            }
        }
        return value;
    }
}
