/*
 * Keeps the smart tag (factoid) data of a document: factoid ids, two position tables of links,
 * factoid types, a shared string pool and one key/value PairTable per smart tag. The reading
 * constructor fills these from the stream sections named in the file information block.
 * addSmartTag, attachSmartTag and merge extend the data in memory. readFileInfo writes every
 * section back and records each start position and length in the block. Strings are interned
 * through stringIndex, and before writing sortStrings reorders the pool and remaps every table
 * index into it.
 */
package app.layout2;

import app.core.DataReader;
import app.core.IntDictionary;
import app.core.IntKeyDictionary;
import app.core.IntList;
import app.core.Lists;
import app.core.MapUtil;
import app.core.MapUtils;
import app.core.PrimitiveWriter;
import app.core.StringIndexMap;
import app.core.StringUtils2;
import java.util.ArrayList;
import java.util.HashMap;

final class FactoidData {
    static boolean logEnabled;

    /**
     * One id per smart tag, in smart tag order; readSmartTags uses its size as the number of
     * tables to read.
     */
    private IntList factoidIds = IntList.create();
    private ShapeListCollection smartTagLinks = new ShapeListCollection();
    private ElementPool factoidLinks = new ElementPool();
    private IntKeyDictionary<DownloadItem> factoidTypes = new IntKeyDictionary<>();
    private ArrayList<String> strings = new ArrayList<>();
    private ArrayList<PairTable> smartTags = new ArrayList<>();
    private IntDictionary<XmlElement> smartTagData = new IntDictionary<>();
    private HashMap<String, DownloadItem> factoidsByKey = new HashMap<>();
    /**
     * Maps each pooled string to its index in strings; it must be rebuilt whenever strings is
     * reordered, as sortStrings does.
     */
    private StringIndexMap stringIndex = new StringIndexMap();
    private EventHandler context;

    FactoidData() {
    }

    FactoidData(FileInformationBlock fileInfo, DataReader stream, EventHandler context) {
        IntPair factoidInfoRange = fileInfo.bookmarkInfo.factoidInfos;
        // When the info section is empty, nothing else is read and context stays null.
        if (factoidInfoRange.second == 0) {
            return;
        }
        this.context = context;
        // Factoid ids are read before the tables because readSmartTags reads one table per id
        // already collected.
        readFactoidInfos(stream, factoidInfoRange);
        smartTagLinks.writeTo(stream, fileInfo.bookmarkInfo.smartTagLinks);
        smartTagLinks.size();
        factoidLinks.writeTo(stream, fileInfo.bookmarkInfo.factoidLinks);
        factoidLinks.size();
        readTables(stream, fileInfo.bookmarkInfo.factoidTables);
    }

    private int mapFactoid(int factoid0) {
        return factoidIds.get(factoid0);
    }

    /**
     * Equal strings share one index: interning "a", "b" and then "a" gives 0, 1 and 0.
     */
    private int internString(String s) {
        int index = stringIndex.getIndex(s);
        if (!StringIndexMap.isMissing(index)) {
            return index;
        }

        Lists.addAndGetIndex(strings, s);
        index = strings.size() - 1;
        stringIndex.add(s, index);
        return index;
    }

    private void writeSmartTags(PrimitiveWriter w) {
        for (PairTable table : smartTags) {
            table.write(w);
        }
    }

    private void writeStrings(PrimitiveWriter w) {
        // Writes the header words, a zero where readStrings reads cFactoid, then the count and
        // each string, matching the layout readStrings consumes.
        w.writeShort((short) 0x0c);
        w.writeShort((short) 0x100);
        w.writeLittleEndianInt(0);
        w.writeLittleEndianInt(strings.size());

        for (String s : strings) {
            StringCodec.write(w, s);
        }
    }

    private void writeFactoidTypes(PrimitiveWriter w) {
        w.writeLittleEndianInt(factoidTypes.getCount());
        for (DownloadItem f : factoidTypes.getValues()) {
            f.writeTo(w);
        }
    }

    /**
     * Returns 0 and writes nothing when there are no factoid types. Otherwise the order types,
     * strings, smart tags matches readTables, and the result is the number of bytes written.
     */
    private int writeFactoids(PrimitiveWriter w) {
        if (factoidTypes.getCount() == 0) {
            return 0;
        }

        int startPos = (int) w.getStream().getPosition();
        writeFactoidTypes(w);
        // Sorting has to happen before both writeStrings and writeSmartTags, because it rewrites
        // the table indexes to match the sorted pool.
        sortStrings();
        writeStrings(w);
        writeSmartTags(w);
        return (int) w.getStream().getPosition() - startPos;
    }

    /**
     * Produces the layout readFactoidInfos reads: a header with the record count, then one record
     * per id holding the id with zero flags and zero position.
     */
    private int writeFactoidData(PrimitiveWriter w) {
        if (factoidIds.size() == 0) {
            return 0;
        }

        int startPos = (int) w.getStream().getPosition();
        w.writeShort((short) -1);
        w.writeLittleEndianShort((short) factoidIds.size());
        w.writeLittleEndianShort((short) 0);

        for (int i = 0; i < factoidIds.size(); i++) {
            w.writeLittleEndianShort((short) 6);
            w.writeLittleEndianInt(factoidIds.get(i));
            w.writeLittleEndianInt(0);
            w.writeLittleEndianInt(0);
        }

        return (int) w.getStream().getPosition() - startPos;
    }

    /**
     * Seeks to the start of the tables section and then reads in the fixed order types, strings,
     * smart tags.
     */
    private void readTables(DataReader stream, IntPair range) {
        if (range.second == 0) {
            return;
        }
        stream.getStream().seek(range.first);
        readFactoidTypes(stream);
        readStrings(stream);
        readSmartTags(stream);
    }

    private void readFactoidInfos(DataReader stream, IntPair range) {
        if (range.second == 0) {
            return;
        }

        stream.getStream().seek(range.first);
        // The leading word is skipped; cData gives the record count and cbExtra is only logged.
        stream.readUShort();
        short cData = stream.readInt16();
        short cbExtra = stream.readInt16();
        if (logEnabled) {
            StringUtils2.format("Reading FACTOIDINFOs. Length:{0}, cData:{1}, cbExtra:{2}", range.second, (int) cData, (int) cbExtra);
        }

        // Only the id of each record is kept; flags and position are read just to advance the
        // stream.
        for (int i = 0; i < cData; i++) {
            stream.readInt16();
            int id = stream.readInt32();
            factoidIds.add(id);
            int flags = stream.readInt32();
            int fpb = stream.readInt32();
            if (logEnabled) {
                StringUtils2.format("    FACTOIDINFO id:{0}, flags:{1:X8}, pfpb:{2}",
                        id, flags, fpb);
            }
        }
    }

    /**
     * For each factoid link, yOffset becomes the number of non-empty ranges that contain its
     * position. Range j pairs the j-th smart tag link position (start) with the j-th factoid link
     * position (end). The early break relies on range starts being in ascending order.
     */
    private void countFactoidLinks() {
        int count = factoidLinks.size();

        for (int i = 0; i < count; i++) {
            int key = factoidLinks.getFixedValue(i);
            ShortPairRecord pair = factoidLinks.get(i);
            pair.yOffset = 0;

            for (int j = 0; j < count; j++) {
                Interval r = new Interval(smartTagLinks.getFixedValue(j), factoidLinks.getFixedValue(j));
                if (!r.isEmpty() && r.contains(key)) {
                    pair.yOffset++;
                }
                // found a subsequent range, no point to check for more
                if (r.getStart() > key) {
                    break;
                }
            }
        }
    }

    /**
     * Resets and recounts size for every smart tag link, counting ranges that contain the key or
     * are empty at it; it iterates over the smart tag link count.
     */
    private void countSmartTagLinks() {
        int count = smartTagLinks.size();
        for (int i = 0; i < count; i++) {
            int key = smartTagLinks.getFixedValue(i);
            BorderRecord br = smartTagLinks.get(i);
            br.size = 0;

            for (int j = 0; j < count; j++) {
                Interval r = new Interval(smartTagLinks.getFixedValue(j), factoidLinks.getFixedValue(j));

                // Example: for key 5, a range starting at 5 and ending at 5 is empty but counts
                // because its start equals the key, while a range from 0 to 10 counts when
                // contains(5) holds.
                if ((r.isEmpty() && r.getStart() == key) || r.contains(key)) {
                    br.size++;
                }
                // found a subsequent range, no point to check for more
                if (r.getStart() > key) {
                    break;
                }
            }
        }
    }

    /**
     * Remaps each table through the sorted copy before replacing the pool; indexOf returns the
     * first match, so all equal strings resolve to one index. With strings ["b","a"], a key index
     * of 0 ("b") becomes 1, and a value index of 1 ("a") becomes 0.
     */
    private void sortStrings() {
        ArrayList<String> sorted = Lists.newArrayList(strings);
        java.util.Collections.sort(sorted);

        for (PairTable table : smartTags) {
            for (int i = 0; i < table.keys.length; i++) {
                String key = strings.get(table.keys[i]);
                String value = strings.get(table.values[i]);
                int iKey = sorted.indexOf(key);
                int iValue = sorted.indexOf(value);
                table.keys[i] = iKey;
                table.values[i] = iValue;
            }
        }

        // stringIndex is rebuilt from scratch so that later interning returns positions in the
        // sorted order.
        strings = sorted;
        stringIndex = new StringIndexMap();
        for (int i = 0; i < strings.size(); i++) {
            stringIndex.add(strings.get(i), i);
        }
    }

    /**
     * The lookup key is uri and tag concatenated. New ids are the current type count plus one, so
     * types added only here are numbered 1, 2, 3 and so on.
     */
    private DownloadItem getOrAddFactoid(String uri, String tag) {
        String key = uri + tag;
        DownloadItem f = MapUtils.mapGetOrNull(factoidsByKey, key);
        if (f == null) {
            int id = factoidTypes.getCount() + 1;
            f = new DownloadItem(id, uri, tag);
            factoidTypes.add(f.id, f);
            MapUtil.add(factoidsByKey, key, f);
        }
        return f;
    }

    private void readSmartTags(DataReader stream) {
        // Reads one table per factoid id collected earlier, so this must run after
        // readFactoidInfos.
        int count = factoidIds.size();
        for (int i = 0; i < count; i++) {
            Lists.addAndGetIndex(smartTags, new PairTable(stream));
        }
    }

    private void readStrings(DataReader stream) {
        stream.readUShort();
        stream.readUShort();
        int cFactoid = stream.readInt32();
        int cste = stream.readInt32();
        if (logEnabled) {
            StringUtils2.format("Reading strings. cFactoid:{0}, cste:{1}", cFactoid, cste);
        }

        for (int i = 0; i < cste; i++) {
            Lists.addAndGetIndex(strings, StringCodec.read(stream));
        }
    }

    private void readFactoidTypes(DataReader stream) {
        int count = stream.readInt32();
        if (logEnabled) {
            StringUtils2.format("Reading factoid types. Count:{0}", count);
        }

        for (int i = 0; i < count; i++) {
            DownloadItem f = new DownloadItem(stream);
            // Types are stored under their own id, so a repeated id overwrites the earlier type.
            factoidTypes.set(f.id, f);
        }
    }

    final String getString(int index) {
        // An index outside the pool gives an empty string instead of an exception.
        if (index < 0 || index >= strings.size()) {
            return "";
        }
        return strings.get(index);
    }

    final DownloadItem getFactoid(int id) {
        return factoidTypes.get(id);
    }

    final PairTable getSmartTag(int index) {
        // An index at or past the end is logged through context and yields null, which callers
        // have to handle.
        if (index >= smartTags.size()) {
            DiagnosticLog.logError(context, 10, "Invalid smart tag at index {0}, removed.", index);
            return null;
        }
        return smartTags.get(index);
    }

    final void recalculateLinks(int cp) {
        // With no factoids there are no links to recount.
        if (factoidIds.size() == 0) {
            return;
        }
        // The text length closes both position tables (their last position).
        smartTagLinks.setLimit(cp);
        factoidLinks.setLimit(cp);
        countSmartTagLinks();
        countFactoidLinks();
    }

    final void attachSmartTag(int cp, XmlElement smartTag) {
        // The element must have gone through addSmartTag first, since that is what records it in
        // smartTagData; otherwise this throws.
        int index = smartTagData.getValue(smartTag);
        if (IntDictionary.isMissing(index)) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: smartTag");
        }

        ShortPairRecord key = new ShortPairRecord();
        key.xOffset = index;
        // The factoid link stores the smart tag's index as xOffset, and the value put returns is
        // stored back as the row of that smart tag link.
        int groupSize = this.factoidLinks.put(cp, key);

        BorderRecord value = smartTagLinks.get(index);
        value.row = groupSize;
    }

    final void addSmartTag(int cp, XmlElement smartTag) {
        // Ids are the current count plus 1001, so the first smart tag added gets 1001 and the
        // second 1002.
        factoidIds.add(factoidIds.size() + 1001);
        BorderRecord key = new BorderRecord();
        int groupSize = smartTagLinks.put(cp, key);
        smartTagData.set(smartTag, groupSize);

        DownloadItem f = getOrAddFactoid(smartTag.getUri(), smartTag.getElementName());
        // The table's count field holds the factoid type id, and its key and value arrays hold one
        // interned string index per attribute.
        PairTable table = new PairTable(f.id, smartTag.getAttributes().getCount());
        Lists.addAndGetIndex(smartTags, table);

        int i = 0;
        for (SmartTagEntry attribute : smartTag.getAttributes()) {
            table.keys[i] = internString(attribute.getKey());
            table.values[i] = internString(attribute.getValue());
            i++;
        }
    }

    /**
     * Appends the other instance's smart tags and links to this one. Each position is shifted by
     * offset, and ids, rows and xOffset are shifted by this instance's factoid count from before
     * the merge. Factoid types are remapped by uri and tag, and the strings are re-interned into
     * this pool.
     */
    final void merge(FactoidData from, int offset) {
        int count = factoidIds.size();
        for (int i = 0; i < from.smartTagLinks.size(); i++) {
            // Example: when this instance already has 3 ids and the other's first id is 1001, the
            // merged id is 1004.
            factoidIds.add(from.mapFactoid(i) + count);
            BorderRecord key = from.smartTagLinks.get(i);
            key.row += count;
            int elementKey = from.smartTagLinks.getFixedValue(i) + offset;
            smartTagLinks.put(elementKey, key);

            PairTable table = from.getSmartTag(i);
            // The table's count is read as the other instance's type id and then replaced by the
            // matching id in this instance.
            DownloadItem f = from.getFactoid(table.count);
            table.count = getOrAddFactoid(f.uri, f.tag).id;
            Lists.addAndGetIndex(smartTags, table);

            for (int j = 0; j < table.keys.length; j++) {
                String key2 = from.getString(table.keys[j]);
                table.keys[j] = internString(key2);
                String value = from.getString(table.values[j]);
                table.values[j] = internString(value);
            }
        }

        for (int i = 0; i < from.factoidLinks.size(); i++) {
            ShortPairRecord key = from.factoidLinks.get(i);
            // xOffset indexes smart tags, so it gets the same shift as the appended smart tags.
            key.xOffset += count;
            int elementKey = from.factoidLinks.getFixedValue(i) + offset;
            factoidLinks.put(elementKey, key);
        }
    }

    // write
    final void readFileInfo(FileInformationBlock fileInfo, PrimitiveWriter w) {
        // Each section's start is taken from the stream position just before it is written and its
        // length from what the writer returns, so the four sections are written in this order with
        // nothing between them.
        fileInfo.bookmarkInfo.factoidInfos.first = (int) w.getStream().getPosition();
        fileInfo.bookmarkInfo.factoidInfos.second = writeFactoidData(w);

        fileInfo.bookmarkInfo.smartTagLinks.first = (int) w.getStream().getPosition();
        fileInfo.bookmarkInfo.smartTagLinks.second = smartTagLinks.writePlcf(w);

        fileInfo.bookmarkInfo.factoidLinks.first = (int) w.getStream().getPosition();
        fileInfo.bookmarkInfo.factoidLinks.second = factoidLinks.writePlcf(w);

        fileInfo.bookmarkInfo.factoidTables.first = (int) w.getStream().getPosition();
        fileInfo.bookmarkInfo.factoidTables.second = writeFactoids(w);
    }

    /**
     * Returns the live collection, so changes made through it also change this instance.
     */
    final ElementPool getFactoidLinks() {
        return factoidLinks;
    }

    final ShapeListCollection getSmartTagLinks() {
        return smartTagLinks;
    }
}
