/*
 * Builds and keeps the field and record cache behind a pivot table, read either from one worksheet
 * range whose first row holds the field names (source kind 1) or from a consolidation of several
 * ranges (kind 4). A build fills `items` with one ColumnInfo per field and `lr2` with one Object[]
 * per record, each slot holding an item index into that field's `grid`. The loading constructor
 * and refresh both dispatch on the kind. Before a single-range rebuild, the old field list is
 * moved to `links`. The new fields then take selected items, grouping and format from old fields,
 * and clearState and finish translate stored indexes from old field and item positions to new
 * ones. Mode bits live in `loadState`; applyMode changes them and isSet tests them.
 */
package app.layout;

import java.util.ArrayList;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pivot table cache: fields and records read from the source ranges.
 */
class ArrayUtil2 extends AbstractPart {
    /**
     * Starting value of loadState in the loading constructor.
     */
    static final int ACTIVE = 37;
    /**
     * Bit in loadState that setHidden sets or clears and that isReady tests.
     */
    static final int CONSISTENT = 4;
    /**
     * The cache's source as Codec.create makes it: a CommentNode for a worksheet range (kind 1), an
     * ExternalBookBlock for a consolidation of ranges (kind 4), a TagNode otherwise; null before
     * the source is read.
     */
    Codec source;
    /** The cache records read from the source (made when the fields are built); null before. */
    House lr2;
    /** The cache's extra chunks (the range entry addRangeEntry writes); made when the source is set. */
    ByteChunkList cfc;

    /**
     * Maps an item index of an old field to the matching item of the rebuilt field. It compares
     * Stream.value with ==, so only the identical value object matches. Returns -1 when the index
     * is past the old list, when the new list is null or when nothing matches; clearState then
     * leaves the stored index as it was.
     */
    private int findMatchingIndex(int target, ArrayList srcList, ArrayList destList) {
        if (srcList == null || target >= srcList.size()) {
            return -1;
        }
        if (destList != null) {
            Stream source = (Stream) srcList.get(target);
            int size = destList.size();
            for (int pass = 0; pass < size; pass++) {
                if (((Stream) destList.get(pass)).value == source.value) {
                    return pass;
                }
            }
        }
        return -1;
    }

    /**
     * Appends the fields that readEntries saved before the rebuild (filtered, blank, or grouped
     * without items) after the freshly read columns. relinkField first points each field's linked
     * grouping at the new position of its partner field.
     */
    private void reinsertFields(ArrayList list) {
        // add standard fields to result to keep match with fields of pivot table
        for (int pass = 0; pass < list.size(); pass++) {
            ColumnInfo entry = (ColumnInfo) list.get(pass);
            ColumnInfo[] cache = new ColumnInfo[]{entry};
            relinkField(cache);
            // relinkField only changes the grouping inside the same object, so the element added
            // next already carries the update.
            entry = cache[0];
            ListUtil.add(items, list.get(pass));
        }
    }

    /**
     * Caption used in place of a field name that is null, taken from the workbook options.
     */
    private String defaultFieldName() {
        return host.workbook.getOptions().getKeys().getBlankLabel();
    }

    /**
     * Sets hidden on the first non-blank field whose name differs from the old field at the same
     * position. Positions beyond the old list, null entries and a missing old list never count as
     * a change.
     */
    private void checkFieldsChanged() {
        for (int pass = 0; pass < items.size(); pass++) {
            ColumnInfo entry = (ColumnInfo) items.get(pass);
            if (entry == null || links == null) {
                continue;
            }
            if (entry.isBlank()) {
                continue;
            }
            if (pass < links.size()) {
                ColumnInfo source = (ColumnInfo) links.get(pass);
                if (!StringUtil.areEqual(entry.name, source.name)) {
                    // a field was renamed
                    hidden = true;
                    return;
                }
            }
        }
    }

    /**
     * Repoints grouping.minCol, which still holds an old field position, to the position of the
     * field with that old field's name in the new list. Example: old field 2 was "Region" and
     * "Region" is now at 4, so minCol goes from 2 to 4. If no field has that name, minCol stays
     * unchanged.
     */
    private void remapFieldIndexes() {
        // re-link borders to corresponding fields
        int size = items.size();
        for (int pass = 0; pass < size; pass++) {
            ColumnInfo empty = (ColumnInfo) items.get(pass);
            int min = empty.grouping == null ? -1 : empty.grouping.minCol;
            // -1 means no grouping. Indexes past the old list are left alone.
            if (min != -1 && min < links.size()) {
                String name = ((ColumnInfo) links.get(min)).name;
                for (int next = 0; next < size; next++) {
                    ColumnInfo full = (ColumnInfo) items.get(next);
                    if (!name.equals(full.name)) {
                        continue;
                    }
                    if (min != next) {
                        empty.grouping.minCol = next;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Translates a field index, taken from its low 16 bits, from the old field list to the new one
     * by name. When a match is found, the new position replaces the whole value. Without both
     * lists, with an out-of-range index or with no match, the input is returned untouched.
     */
    private int mapItemIndex(int index, ArrayList srcList, ArrayList destList) {
        // find located field
        if (srcList == null || (index & '\uffff') >= srcList.size() || destList == null) {
            return index;
        }
        ColumnInfo source = (ColumnInfo) srcList.get(index & '\uffff');
        int size = destList.size();
        for (int pass = 0; pass < size; pass++) {
            if (((ColumnInfo) destList.get(pass)).name.equals(source.name)) {
                return pass;
            }
        }
        return index;
    }

    /**
     * Returns the items of an old field marked selected, in grid order. The list is empty when the
     * field has no grid.
     */
    private ArrayList collectSelectedItems(ColumnInfo source) {
        ArrayList result = new ArrayList();
        if (source.grid != null) {
            for (int pass = 0; pass < source.grid.size(); pass++) {
                Stream record = (Stream) source.grid.get(pass);
                if (record != null && record.selected) {
                    ListUtil.add(result, record);
                }
            }
        }
        return result;
    }

    /**
     * Copies grouping and format from the old field with the same name onto the field just built
     * at position pos. cache is a one-element holder, so the caller reads the field back from it.
     * Nothing happens without old fields or when no old field has that name.
     */
    private void restoreFieldState(int pos, ColumnInfo[] cache) {
        if (links == null) {
            return;
        }
        int size = links.size();
        ColumnInfo saved = null;
        int previous = -1;
        for (int pass = 0; pass < size; pass++) {
            // No break: when old names repeat, the last matching old field wins.
            if (cache[0].name.equals(((ColumnInfo) links.get(pass)).name)) {
                saved = (ColumnInfo) links.get(pass);
                previous = pass;
            }
        }
        if (saved == null) {
            return;
        }
        // Split fields also get start and end names from the two parts splitNames returns.
        if (cache[0].isSplit()) {
            String[] names = cache[0].splitNames();
            cache[0].startName = names[0];
            cache[0].endName = names[1];
        }
        cache[0].grouping = saved.grouping;
        cache[0].format = saved.format;
        if (cache[0].grouping != null) {
            cache[0].setLinked(true);
            // A linked grouping keeps following this field when it has moved since the last build.
            if (pos != previous) {
                // update link according to new position
                cache[0].grouping.minRow = pos;
            }
        }
    }

    /**
     * Rebuilds the fields and records from one range: row `start` holds the names and each later
     * row is a record. First it saves the special fields (readEntries). Then it reads columns into
     * new fields, restores old state and appends the saved fields. Finally it fixes grouping links
     * and flags renames. If the range cannot be resolved it returns before touching items or
     * links.
     */
    private void buildFieldsFromSource(CommentNode node) {
        // read data
        ArrayList list = new ArrayList();
        if (items != null) {
            readEntries(list);
        }

        ObjectData result = node.getCounter();
        if (result == null) {
            return;
        }
        CellFactory source = result.cells;
        host.sheets.stringPool.intern("Values");
        int start = result.getFirstRow();
        int begin = result.getFirstColumn();
        int length = result.getColumnCount();
        // keep the previous fields
        links = items;
        items = new ArrayList(result.getColumnCount());
        // The record count is the range height minus the header, capped at the sheet's last used
        // row plus one, with at least one record. Example: a range with first row 0 and 10 rows
        // has stop 9. A sheet whose last row is 4 gives next 5, so rowCount is 5 and rows 1 to 5
        // are read. A sheet with no rows below the header gives rowCount 1.
        int stop = result.getFirstRow() + result.getRowCount() - 1;
        int next = Math.min(source.getLastRow() + 1, stop);
        int rowCount = (next <= result.getFirstRow() ? result.getFirstRow() + 1 : next) - result.getFirstRow();
        lr2 = new House(this, rowCount, length);

        // write names and find change
        Object[] buffer = new Object[2];
        HashMap names = new HashMap();
        // A column named "Values" in any case is therefore renamed, for example "values" becomes
        // "values2".
        names.put("Values".toLowerCase(), -1); // reserve the name of the values field
        for (int pass = 0; pass < result.getColumnCount(); pass++) {
            String name;
            int point = pass + begin;
            name = source.getCell(start, point, false).getText();
            // Names are compared without case. A repeat gets the smallest suffix from 2 that is
            // still free: headers "Qty", "qty", "Qty" become "Qty", "qty2", "Qty3".
            if (names.containsKey(name.toLowerCase())) {
                int iteration = 2;
                // add number to make name unique
                while (names.containsKey(name.toLowerCase() + iteration)) {
                    iteration++;
                }
                name = name + iteration;
                names.put(name.toLowerCase(), pass);
                ListUtil.add(items, new ColumnInfo(this, name, true));
            }
            else {
                names.put(name.toLowerCase(), pass);
                ListUtil.add(items, new ColumnInfo(this, name, true));
            }
            ColumnInfo create = (ColumnInfo) items.get(pass);

            // build
            HashMap hash = new HashMap();
            ArrayList output = new ArrayList();
            House data = lr2;
            data.flags[pass] = true;

            // write data
            int max = -1; // index of the empty item, -1 until one is added
            int offset = 0;
            for (int row = 1; row <= rowCount; row++) {
                Cell cell = source.getCell(row + start, point);
                classifyValue((cell == null ? null : cell.getValue()), create, hash, buffer);
                if (buffer[1] == null) {
                    // write empty field
                    int nullable = offset;
                    if (max == -1) {
                        Stream record = new Stream();
                        record.value = null;
                        ListUtil.add(output, record);
                        nullable++;
                        create.setHasEmpty(true);
                    }
                    else {
                        nullable = offset;
                        offset = max;
                    }
                    ((Object[]) data.items.get(row - 1))[pass] = offset;
                    max = offset;
                    offset = nullable;
                    continue;
                }

                // compile record from data
                Object load = hash.get(buffer[0]);
                if (load == null) {
                    // new value
                    ((Object[]) data.items.get(row - 1))[pass] = offset;

                    // add to list
                    hash.put(buffer[0], offset);
                    Stream record = new Stream();
                    record.value = buffer[1];
                    ListUtil.add(output, record);

                    offset++;
                }
                else {
                    ((Object[]) data.items.get(row - 1))[pass] = (Integer) load;
                }
            }

            // restore items
            if (links != null && pass < links.size()) {
                ColumnInfo fix = (ColumnInfo) links.get(pass);
                ArrayList found = collectSelectedItems(fix);

                // add the previously selected items to the field
                if (found.size() > 0) {
                    ListUtil.addAll(output, found);
                    create.setText(true);
                }
            }
            create.grid = output;

            // restore border and format
            ColumnInfo[] cache = new ColumnInfo[]{create};
            restoreFieldState(pass, cache);
            create = cache[0];
        }

        // The saved fields go in after every column, so their positions follow the range's
        // columns.
        reinsertFields(list);

        // re-link borders to corresponding fields
        remapFieldIndexes();
        checkFieldsChanged();
    }

    /**
     * Builds the consolidation cache. Its fields are "Row", "Column", "Value" and one "PageN" per
     * page item list. In each filter range the first row holds column labels and the first column
     * holds row labels. Every inner cell becomes one record: row item, column item, raw cell
     * value, then one page item index per page field. Row and column items are shared across all
     * ranges, and text and date labels are matched without case.
     */
    private void buildFieldsFromMultiSource(ExternalBookBlock source) {
        // set names
        int variety = (source.pageItems == null ? 0 : source.pageItems.length) + 3;
        items = new ArrayList(variety);
        ColumnInfo rowsItem = new ColumnInfo(this, "Row", true);
        ListUtil.add(items, rowsItem);
        ColumnInfo colsItem = new ColumnInfo(this, "Column", true);
        ListUtil.add(items, colsItem);
        ColumnInfo dataItem = new ColumnInfo(this, "Value", false);
        ListUtil.add(items, dataItem);

        if (source.pageItems != null) {
            for (int pass = 0; pass < source.pageItems.length; pass++) {
                ListUtil.add(items, new ColumnInfo(this, "Page" + (pass + 1), true));
                buildPageFieldItems(source, pass, (ColumnInfo) items.get(pass + 3));
            }
        }

        // count
        int recordCount = 0;
        for (int pass = 0; pass < source.filters.length; pass++) {
            ObjectData set = source.filters[pass].source.getCounter();
            // Each range adds (rows - 1) * (columns - 1) records; a 4 x 3 range gives 6.
            recordCount += (set.getRowCount() - 1) * (set.getColumnCount() - 1);
        }
        lr2 = new House(this, recordCount, variety);

        // collect fields from filters
        HashMap runits = new HashMap();
        ArrayList runtimes = new ArrayList();
        rowsItem.grid = runtimes;
        HashMap cunits = new HashMap();
        ArrayList columntimes = new ArrayList();
        colsItem.grid = columntimes;
        // convertValue resets both flags for every value, so they always describe the label just
        // converted.
        boolean isText = false, date = false;
        int cols = 0;
        // crEntity is the index of the shared empty column item and cols is the next free column
        // item index. crExtent and rows play the same parts for row items. -1 means no empty item
        // yet.
        int crEntity = -1;
        int rows = 0;
        int crExtent = -1;
        int value = 0;
        for (int pass = 0; pass < source.filters.length; pass++) {
            ObjectData iterator = source.filters[pass].source.getCounter();
            CellFactory grid = iterator.cells;
            int start = iterator.getFirstRow();
            int candidate = iterator.getRowCount() - 1;
            int number = iterator.getFirstColumn();
            int amount = iterator.getColumnCount() - 1;

            int[] positions = null;
            if (source.filters[pass].positions != null) {
                positions = new int[source.filters[pass].positions.length];
                for (int test = 0; test < positions.length; test++) {
                    // Non-negative indexes are copied unchanged. -1 takes the last item of that
                    // page field, which buildPageFieldItems makes the null item whenever any
                    // filter uses -1.
                    if (source.filters[pass].positions[test] == -1) {
                        // -1 refers to the last item
                        positions[test] = ((ColumnInfo) items.get(test + 3)).grid.size() - 1;
                    }
                    else {
                        positions[test] = source.filters[pass].positions[test];
                    }
                }
            }

            // additional[k] is the column item index for inner column k of this range, reused for
            // every data row.
            int[] additional = new int[amount];
            for (int row = 1; row <= amount; row++) {
                int offset; // next free column item index
                Cell place = grid.getCell(start, number + row, false);
                // The first empty label adds a null item at cols, and later ones swap cols to
                // crEntity for the assignment and back afterwards. Either way crEntity ends up
                // holding the empty item's index.
                if (place.getType() == 3) {
                    // reuse or add the empty item
                    if (crEntity == -1) {
                        Stream record = new Stream();
                        record.value = null;
                        ListUtil.add(columntimes, record);
                        offset = cols + 1;
                    }
                    else {
                        offset = cols;
                        cols = crEntity;
                    }
                    additional[row - 1] = cols;
                }
                else {
                    boolean[] textFlag = {isText};
                    boolean[] dateFlag = {date};
                    Object name = convertValue(place.getValue(), colsItem, textFlag, dateFlag);
                    isText = textFlag[0];
                    date = dateFlag[0];
                    if (name != null) {
                        // add to table
                        Object identity;
                        // Text and dates are looked up and stored by upper-cased text. Other
                        // values use themselves as the key.
                        if (isText) {
                            identity = cunits.get(((String) name).toUpperCase());
                        }
                        else if (!date) {
                            identity = cunits.get(name);
                        }
                        else {
                            identity = cunits.get(BuilderResults.asString(name).toUpperCase());
                        }
                        if (identity == null) {
                            // write number as id for unique value
                            if (isText) {
                                cunits.put(((String) name).toUpperCase(), cols);
                            }
                            else if (date) {
                                cunits.put(BuilderResults.asString(name).toUpperCase(), cols);
                            }
                            else {
                                cunits.put(name, cols);
                            }
                            offset = cols + 1;

                            Stream record = new Stream();
                            record.value = name;
                            ListUtil.add(columntimes, record);
                        }
                        else {
                            offset = cols;
                            cols = (Integer) identity;
                        }
                        // A label that is not empty skips the crEntity update below, so the empty
                        // item index is left untouched.
                        additional[row - 1] = cols;
                        cols = offset;
                        continue;
                    }
                    // Reached when convertValue returned null. The label is treated like an empty
                    // cell.
                    if (crEntity == -1) {
                        Stream record = new Stream();
                        record.value = null;
                        ListUtil.add(columntimes, record);
                        offset = cols + 1;
                    }
                    else {
                        offset = cols;
                        cols = crEntity;
                    }
                    additional[row - 1] = cols;
                }
                crEntity = cols;
                cols = offset;
            }
            for (int pass2 = 1; pass2 <= candidate; pass2++) {
                int rowIndex = pass2 + start;
                Cell rowPatch = grid.getCell(rowIndex, number, false);
                int offset; // row item index of this record
                int next; // next free row item index
                if (rowPatch.getType() == 3) {
                    // reuse or add the empty item
                    if (crExtent == -1) {
                        Stream record = new Stream();
                        record.value = null;
                        ListUtil.add(runtimes, record);
                        next = rows + 1;
                    }
                    else {
                        next = rows;
                        rows = crExtent;
                    }
                    offset = rows;
                }
                else {
                    boolean[] textFlag = {isText};
                    boolean[] dateFlag = {date};
                    Object key = convertValue(rowPatch.getValue(), rowsItem, textFlag, dateFlag);
                    isText = textFlag[0];
                    date = dateFlag[0];
                    if (key == null) {
                        // reuse or add the empty item
                        if (crExtent == -1) {
                            next = rows + 1;
                            Stream record = new Stream();
                            record.value = null;
                            ListUtil.add(runtimes, record);
                        }
                        else {
                            next = rows;
                            rows = crExtent;
                        }
                        offset = rows;
                    }
                    else {
                        // add to table
                        Object identity;
                        if (isText) {
                            identity = runits.get(((String) key).toUpperCase());
                        }
                        else if (!date) {
                            identity = runits.get(key);
                        }
                        else {
                            identity = runits.get(BuilderResults.asString(key).toUpperCase());
                        }
                        if (identity == null) {
                            // write number as id for unique value
                            if (isText) {
                                runits.put(((String) key).toUpperCase(), rows);
                            }
                            else if (date) {
                                runits.put(BuilderResults.asString(key).toUpperCase(), rows);
                            }
                            else {
                                runits.put(key, rows);
                            }
                            next = rows + 1;

                            Stream record = new Stream();
                            record.value = key;
                            ListUtil.add(runtimes, record);
                            offset = rows;
                        }
                        else {
                            offset = (Integer) identity;
                            next = rows;
                        }
                        // Setting rows to crExtent here makes the assignment after the record loop
                        // leave crExtent unchanged, while rows then takes next.
                        rows = crExtent;
                    }
                }

                // set location of columns
                for (int pass3 = 0; pass3 < amount; pass3++) {
                    // value counts records across all ranges, so each range writes the next run of
                    // lr2 rows.
                    Object[] order = (Object[]) lr2.items.get(value);
                    order[0] = offset;
                    order[1] = additional[pass3];
                    Cell row3 = grid.getCell(rowIndex, number + pass3 + 1);
                    // Slot 2 keeps the raw cell value, without conversion.
                    order[2] = (row3 == null ? null : row3.getValue());

                    // set location of fields
                    for (int pass4 = 0; positions != null && pass4 < positions.length; pass4++) {
                        // Page slots are set only when this range has positions, and each index is
                        // cut to its low 16 bits.
                        order[pass4 + 3] = (positions[pass4] & '\uffff');
                    }
                    value++;
                }
                crExtent = rows;
                rows = next;
            }
        }
    }

    /**
     * Fills page field `position` with the page items the filters refer to. The indexes used are
     * sorted ascending, each distinct non-negative index adds one item in that order, and a null
     * item goes last if any filter used -1. Example: indexes 2, -1, 0, 2 give pageItems[0],
     * pageItems[2], then the null item.
     */
    private void buildPageFieldItems(ExternalBookBlock source, int position, ColumnInfo wrapper) {
        // collect page items referenced by the filters
        HashMap hash = new HashMap();
        ArrayList createList = new ArrayList();
        int[] numbers = new int[source.filters.length];
        for (int pass = 0; pass < source.filters.length; pass++) {
            numbers[pass] = source.filters[pass].positions[position];
        }

        // sort numeric indexes
        int pass, step;
        boolean changed;
        for (pass = 0; pass < numbers.length; pass++) {
            changed = false;

            // order
            for (step = numbers.length - 2; step >= pass; step--) {
                if (numbers[step + 1] < numbers[step]) {
                    int replace = numbers[step + 1];
                    numbers[step + 1] = numbers[step];
                    numbers[step] = replace;
                    changed = true;
                }
            }

            if (!changed) {
                break;
            }
        }

        boolean noNull = true;
        int key = 0;
        for (pass = 0; pass < numbers.length; pass++) {
            int value = numbers[pass];
            // After sorting, -1 entries come first. They only record that a null item is needed.
            if (value == -1) {
                if (noNull) {
                    noNull = false;
                }
                continue;
            }

            // list in numeric order avoiding repetition
            for (step = 0; step < pass; step++) {
                if (value == numbers[step]) {
                    break;
                }
            }

            if (step == pass) {
                hash.put(source.pageItems[position][value], key);
                Stream record = new Stream();
                record.value = source.pageItems[position][value];
                ListUtil.add(createList, record);
                key++;
            }
        }

        if (!noNull) {
            Stream record = new Stream();
            record.value = null;
            ListUtil.add(createList, record);
        }

        // add to page field of pivot table
        wrapper.grid = createList;
        wrapper.setText(true);
    }

    /**
     * Produces the lookup key in values[0] and the stored item value in values[1] for one cell,
     * and updates the field's type flags. Both start as the raw value, so null and types without a
     * case here pass through unchanged.
     */
    private void classifyValue(Object source, ColumnInfo entry, HashMap cache, Object[] values) {
        values[0] = source;
        values[1] = source;
        if (source == null) {
            return;
        }

        switch (TypeCodes.typeCodeFor(source.getClass())) {
            case 14:
                // A Double that is already a key of the hash is used as it is, without
                // normalizing.
                if (cache.get(source) != null) {
                    // value presented
                    break;
                }

                double fix = ColorFormat.normalize(((Double) source).doubleValue());
                Number number;
                // Whole values in int range become Integer and other whole values in long range
                // become Long; both set the number flag. A fractional value stays Double and sets
                // the date flag. Examples: 3.0 gives 3, 3e10 gives a Long, 2.5 gives Double 2.5.
                if (Math.abs(fix) <= 0x7FFFFFFF && fix == (int) fix) {
                    if (!entry.isNumber()) {
                        entry.setNumber(true);
                    }
                    number = (int) fix;
                }
                else if (Math.abs(fix) <= 0x7FFFFFFFFFFFFFFFL && fix == (long) fix) {
                    if (!entry.isNumber()) {
                        entry.setNumber(true);
                    }
                    number = (long) fix;
                }
                else {
                    number = fix;
                }
                if (!entry.isDate() && number instanceof Double) {
                    entry.setDate(true);
                }
                values[0] = number;
                values[1] = number;
                break;

            case 18:
                // compare text in upper case
                String fix2 = (String) source;
                // cut or flag strings longer than 255 characters
                if (fix2.length() > 255) {
                    if (enabled) {
                        fix2 = fix2.substring(0, 255);
                    }
                    else {
                        entry.overflow = true;
                    }
                }
                if (!entry.isText()) {
                    entry.setText(true);
                }
                // The upper-cased key makes case variants share an item, while the stored value
                // keeps its case.
                values[0] = fix2.toUpperCase();
                values[1] = fix2;
                break;

            case 16:
                CalendarDate fix3 = (CalendarDate) source;

                // Milliseconds are rounded to the nearest second, with exactly 500 rounding down:
                // .600 adds 400, .500 subtracts 500.
                if (fix3.getMillisecond() != 0) {
                    int fix4 = (fix3.getMillisecond() > 500 ? 1000 - fix3.getMillisecond():-fix3.getMillisecond());
                    fix3 = fix3.plusMilliseconds(fix4);
                }
                if (!entry.isSplit()) {
                    entry.setAddress(true);
                }
                // The key joins the upper-cased text form with getState() divided by 10,000,000.
                values[0] = BuilderResults.asString(fix3).toUpperCase() + fix3.getState() / 10000000L;
                values[1] = fix3;
                break;

            case 9:
                if (!entry.isNumber()) {
                    entry.setNumber(true);
                }
                break;

            case 3:
                if (!entry.isText()) {
                    entry.setText(true);
                }
                break;
        }
    }

    /**
     * For a linked grouping, minRow holds an old field position. It is moved to the position in
     * the new list of the field with that old field's name. It stays unchanged when the name is
     * not found or the position is the same.
     */
    private void relinkField(ColumnInfo[] cache) {
        if (cache[0].grouping == null || !cache[0].isLinked()) {
            return;
        }
        int min = cache[0].grouping.minRow;
        String name = ((ColumnInfo) links.get(min)).name;
        for (int pass = 0, size = items.size(); pass < size; pass++) {
            ColumnInfo entry = (ColumnInfo) items.get(pass);
            if (name.equals(entry.name) && min != pass) {
                cache[0].grouping.minRow = pass;
                return;
            }
        }
    }

    /**
     * Creates a cache with no source. source and lr2 stay null until they are set elsewhere.
     */
    ArrayUtil2(Book parser) {
        this.host = parser;
        this.date = new CalendarDate();
        this.cfc = new ByteChunkList();
    }

    /**
     * Loads a cache from its source description and builds its fields at once. Kind 1 reads one
     * range and kind 4 reads a consolidation. Any other kind throws before cfc is created.
     */
    ArrayUtil2(Book parser, byte kind, String[] names, InputReader reader, boolean frames, int flags,
               Sheet owner) {
        this.host = parser;
        this.loadState = ACTIVE;
        this.currentIndex = flags;
        this.date = new CalendarDate();

        switch (kind) {
            case 1:
                CommentNode source = new CommentNode(this);
                // Names are resolved against the owner sheet when there is one, otherwise against
                // the workbook's sheets.
                ParseContext state = (owner == null ? new ParseContext(parser.sheets, 0, false) :
                        new ParseContext(owner, 0, false));
                state.begin();
                source.init(names, state);
                source.complete();
                this.source = source;
                buildFieldsFromSource(source);
                break;

            case 4:
                ExternalBookBlock block = new ExternalBookBlock(this, names, reader, frames);
                ParseContext ref = (owner == null ? new ParseContext(parser.sheets, 0, false) :
                        new ParseContext(owner, 0, false));
                ref.begin();
                block.init(names, ref);
                block.complete();
                this.source = block;
                buildFieldsFromMultiSource(block);
                break;

            default:
                throw new IllegalArgumentException("Unsupported PivotTable source type.");
        }
        // The range entry is added only after the fields have been built.
        this.cfc = new ByteChunkList();
        cfc.addRangeEntry(this);
    }

    @Override
    void clearState() {
        if (sections == null) {
            return;
        }
        // remap item indexes of the pivot tables that use this cache
        for (int pass = 0, count = sections.getCount(); pass < count; pass++) {
            CellFormat4 format = sections.get(pass).formatter;
            if (format == null || format.items == null) {
                continue;
            }
            ItemList5 collection = format.items;
            for (int pass2 = 0, size = collection.getCount(); pass2 < size; pass2++) {
                AxisItem item = collection.getItem(pass2);
                // This local list holds the axis item's indexes. The old fields are reached
                // through this.links.
                ArrayList links = item.values;
                for (int pass3 = 0, length = links.size(); pass3 < length; pass3++) {
                    int source = findMatchingIndex(
                            ((Integer) links.get(pass3)).intValue(),
                            ((ColumnInfo) this.links.get(item.getIndex() & '\uffff')).grid,
                            ((ColumnInfo) items.get(item.getIndex() & '\uffff')).grid);
                    if (source != -1) {
                        links.set(pass3, source);
                    }
                }
            }
        }
    }

    @Override
    void applyMode(boolean state, int mode) {
        // clear the bits, then set them if requested
        loadState &= ~mode;
        loadState |= (state ? mode & '\uffff' : 0);
    }

    @Override
    void refresh() {
        this.date = CalendarDate.now();
        this.scale = CellReferences.toSerial(this.date,
                host.workbook.getSettings().isDate1904());
        raw = null;
        byte ref = source.getKind();
        switch (ref) {
            case 1:
                buildFieldsFromSource((CommentNode) source);
                break;

            case 4:
                buildFieldsFromMultiSource((ExternalBookBlock) source);
                break;
        }
    }

    @Override
    boolean loadFrom(SheetModel format) {
        for (Sheet current : (Iterable<Sheet>) this.host.sheets) {
            if (current.pivots == null) {
                continue;
            }
            for (SheetModel format4 : (Iterable<SheetModel>) current.getPivots()) {
                if (format4 == format || format4.part != this) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    int findIndex(String name) {
        // get position in list of fields
        int position = -1;
        ArrayList fields = this.items;

        name = name.toUpperCase();
        // A quoted name loses its first and last characters.
        if (name != null && name.charAt(0) == '\'') {
            name = name.substring(1, name.length() - ("'").length());
        }

        // search existing field first
        for (int item2 = 0; item2 < this.scope.points.size(); item2++) {
            PointList2 item = (PointList2) this.scope.points.get(item2);
            if (((ColumnInfo) fields.get(item.high & '\uffff')).name.toUpperCase().equals(name)) {
                position = item2;
                break;
            }
        }

        // search field
        if (position == -1) {
            for (int item3 = 0; item3 < fields.size(); item3++) {
                ColumnInfo column = (ColumnInfo) fields.get(item3);
                if (column.name.toUpperCase().equals(name)) {
                    position = this.scope.points.size();
                    ListUtil.add(this.scope.points, new PointList2(item3));
                    break;
                }
            }
        }

        return position;
    }

    @Override
    boolean isReady() {
        return isSet(CONSISTENT);
    }

    @Override
    String[] readNames(FormulaPrinter ref) {
        // Null when no source has been read.
        return (source == null ? null : source.getNames(ref));
    }

    @Override
    void applyRange(int kind, int ref, Sheet parser) {
        source.write(kind, ref, parser);
    }

    @Override
    boolean isStreamed() {
        return (source == null ? false:source.isStandard());
    }

    @Override
    int getWidth() {
        if (items == null) {
            return 0;
        }
        int count = 0;
        for (ColumnInfo column : (Iterable<ColumnInfo>) items) {
            if (column.isBlank() || column.skipped) {
                continue;
            }
            count++;
        }
        return count;
    }

    @Override
    int getHeight() {
        if (raw != null) {
            return offset;
        }
        if (lr2 != null && lr2.items != null) {
            return lr2.items.size();
        }
        else if (source != null && source.getKind() == 1
                && ((CommentNode) source).getCounter() != null) {
            return ((CommentNode) source).getCounter().getRowCount() - 1;
        }
        return 0;
    }

    @Override
    byte getKind() {
        // The source must already be set.
        return this.source.getKind();
    }

    @Override
    void setHidden(boolean hidden) {
        // setHidden(true) sets the CONSISTENT bit, so isReady reports whatever was last passed
        // here.
        applyMode(hidden, CONSISTENT);
    }

    @Override
    String readString(int ref2) {
        if (scope == null) {
            return "";
        }

        PointList2 origin = (PointList2) scope.points.get(ref2);
        if ((origin.high & '\uffff') == '\uffff') {
            return "#NAME?";
        }
        ColumnInfo entry = (ColumnInfo) items.get(origin.high & '\uffff');
        String name = entry.name;
        name = (name == null ? defaultFieldName():name);
        if (SheetNameRules.needsQuoting(name)) {
            return "'" + name + "'";
        }
        return name;
    }

    @Override
    Object convertValue(Object source, ColumnInfo address, boolean[] values, boolean[] keepValues) {
        values[0] = false;
        keepValues[0] = false;

        if (source == null) {
            return null;
        }
        switch (TypeCodes.typeCodeFor(source.getClass())) {
            case 14:
                // Every Double sets the field's date flag before it is converted.
                if (!address.isDate()) {
                    address.setDate(true);
                }
                double value = (Double) source;
                // 7.0 returns Integer 7, a whole value past int range returns Long, and 7.25
                // returns Double 7.25. A fractional value clears the number flag when isDecimal
                // holds.
                if (Math.abs(value) <= 0x7FFFFFFF && value == (int) value) {
                    if (!address.isNumber()) {
                        address.setNumber(true);
                    }
                    return (int) value;
                }
                if (Math.abs(value) <= 0x7FFFFFFFFFFFFFFFL && value == (long) value) {
                    if (!address.isNumber()) {
                        address.setNumber(true);
                    }
                    return (long) value;
                }
                if (address.isDecimal()) {
                    address.setNumber(false);
                }
                return value;

            case 18:
                values[0] = true;
                // cut or flag strings longer than 255 characters
                String value2 = (String) source;
                // The same 255-character rule as classifyValue applies. Case is kept here, and
                // callers upper-case the text for their keys.
                if (value2.length() > 255) {
                    if (enabled) {
                        value2 = value2.substring(0, 255);
                    }
                    else {
                        address.overflow = true;
                    }
                }
                if (!address.isText()) {
                    address.setText(true);
                }
                return value2;

            case 16:
                keepValues[0] = true;
                CalendarDate value3 = (CalendarDate) source;
                // Rounded to the whole second as in classifyValue, with .500 rounding down.
                if (value3.getMillisecond() != 0) {
                    int value4 = (value3.getMillisecond() > 500 ? 1000 - value3.getMillisecond():-value3.getMillisecond());
                    value3 = value3.plusMilliseconds(value4);
                }
                if (!address.isSplit()) {
                    address.setAddress(true);
                }
                return value3;

            case 9:
                if (!address.isNumber()) {
                    address.setNumber(true);
                }
                break;

            case 3:
                if (!address.isText()) {
                    address.setText(true);
                }
                break;
        }
        return source;
    }

    @Override
    boolean isSet(int key) {
        // True when key shares any bit with the low 16 bits of loadState. Example: with loadState
        // 0b0110, isSet(4) is true and isSet(1) is false.
        return (key & (loadState & '\uffff')) != 0;
    }

    @Override
    void finish() {
        ArrayList left = new ArrayList();
        if (items != null) {
            readEntries(left);
        }
        for (int pass = 0; pass < left.size(); pass++) {
            ArrayList links = ((ColumnInfo) left.get(pass)).points;
            if (links == null) {
                continue;
            }
            for (int pass2 = 0; pass2 < links.size(); pass2++) {
                PointList2 item = (PointList2) links.get(pass2);
                item.high = mapItemIndex(item.high, this.links, items);
            }
        }
    }

    @Override
    void writeTo(ChunkFilter kind3) {
        if (source.getKind() == 1) {
            ((CommentNode) source).writeTo(kind3);
        }
        else if (source.getKind() == 4) {
            ExternalBookBlock source2 = (ExternalBookBlock) source;
            for (int pass = 0; pass < source2.filters.length; pass++) {
                source2.filters[pass].source.writeTo(kind3);
                if (kind3.isComplete()) {
                    break;
                }
            }
        }
    }

    @Override
    int countRecords() {
        int position = -1;
        for (int pass = 0; pass < host.getCount(); pass++) {
            if (host.getSheet(pass) == this) {
                position = pass;
                break;
            }
        }
        return position;
    }

    @Override
    void appendTo(StringBuilder data, int ref2) {
        if (scope == null) {
            return;
        }

        PointList2 origin = (PointList2) scope.points.get(ref2);
        int high = origin.high;
        if ((high & '\uffff') == '\uffff') {
            data.append("#NAME?");
            return;
        }
        ColumnInfo entry = (ColumnInfo) items.get(high & '\uffff');
        String name = entry.name;
        name = (name == null ? defaultFieldName():name);
        if (SheetNameRules.needsQuoting(name)) {
            data.append('\'');
            data.append(name);
            data.append('\'');
        }
        else {
            data.append(name);
        }
    }

    @Override
    void readEntries(ArrayList result) {
        // collect fields with a filter, blank fields and bordered fields without items
        for (int pass = 0; pass < items.size(); pass++) {
            ColumnInfo fix = (ColumnInfo) items.get(pass);
            if (fix.filter == null && !fix.isBlank()
                    && ((fix.grid == null || fix.grid.size() != 0) || fix.grouping == null)
                    && (fix.grid != null || fix.grouping == null)) {
                continue;
            }
            ListUtil.add(result, fix);
        }
    }

    @Override
    Codec getSource() {
        return this.source;
    }
}
