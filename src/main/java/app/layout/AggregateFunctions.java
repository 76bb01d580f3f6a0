package app.layout;

/**
 * The aggregate worksheet functions (SUM, COUNT, MIN, MAX, AVERAGE, VAR, PRODUCT, MODE ...): the
 * arguments are fed, value by value, to the function's Aggregator, which keeps the running
 * result.
 */
final class AggregateFunctions {

    private AggregateFunctions() {
    }

    /**
     * Feeds the arguments to agg and gives its result. A reference or array argument is walked
     * cell by cell (its values are "visited": the aggregator skips the texts and booleans that a
     * range holds); an argument given directly is applied as one value, so that a boolean or a
     * number written as text counts. The first error or stop signal an aggregator returns ends
     * the aggregation and is the result. options: further option bits of the call (none are
     * defined; the callers pass 0).
     */
    static Operand aggregate(Aggregator agg, Operand[] args, EvalContext ctx, int options) {
        if (args != null) {
            for (Operand arg : args) {
                Operand signal;
                if (arg.isScalar()) {
                    signal = agg.apply(arg, ctx, false);
                } else {
                    Grid values = arg.getFactor(ctx, 64);
                    signal = SpanFactory.findMatchingElement(values, agg, ctx, true, true);
                    values.setFlag(true);
                }
                if (signal != null && signal.isModified()) {
                    return signal;
                }
            }
        }
        return agg.getDefault();
    }

    /**
     * CONCATENATE(text1, ...): each argument evaluated to one value (a reference gives the value
     * its implicit intersection gives) and joined as text; the first error is the result.
     */
    static Operand concatenate(Operand[] args, EvalContext ctx) {
        StringBuilder text = new StringBuilder();
        for (Operand arg : args) {
            Operand value = arg.inverse(ctx);
            if (value.isError()) {
                return value;
            }
            EmptyValue part = value.toText(ctx);
            if (part == null) {
                return ErrorValue.VALUE;
            }
            text.append(part.getValue());
        }
        return new EmptyValue(text.toString());
    }

    /**
     * SUBTOTAL(function_num, ref1, ...): the references aggregated by the function the number
     * names -- 1 AVERAGE, 2 COUNT, 3 COUNTA, 4 MAX, 5 MIN, 6 PRODUCT, 7 STDEV, 8 STDEVP, 9 SUM,
     * 10 VAR, 11 VARP, and 101 to 111 the same. Not done here: leaving out the cells that hold
     * SUBTOTAL themselves and, for 101 to 111, the hidden rows. Other numbers give VALUE.
     */
    static Operand subtotal(Operand[] args, EvalContext ctx) {
        double[] number = new double[1];
        ErrorValue error = ArgumentHelper.collectNumbers(args, ctx, 0, number, 7);
        if (error != null) {
            return error;
        }
        Aggregator agg;
        switch ((int) number[0] % 100) {
            case 1:
                agg = new RunningMean(false, false);
                break;
            case 2:
                agg = new CountAccumulator(false);
                break;
            case 3:
                agg = new CountAccumulator(true);
                break;
            case 4:
                agg = new MaxTracker(false, false);
                break;
            case 5:
                agg = new MinValueTracker(false, false);
                break;
            case 6:
                agg = new ProductAccumulator(false);
                break;
            case 7:
                agg = new StatisticAccumulator(12);
                break;
            case 8:
                agg = new StatisticAccumulator(193);
                break;
            case 9:
                agg = new SumAggregator(false);
                break;
            case 10:
                agg = new VarianceAccumulator(false, false, false);
                break;
            case 11:
                agg = new VarianceAccumulator(true, false, false);
                break;
            default:
                return ErrorValue.VALUE;
        }
        if ((int) number[0] > 111 || ((int) number[0] > 11 && (int) number[0] < 101)) {
            return ErrorValue.VALUE;
        }
        Operand[] refs = java.util.Arrays.copyOfRange(args, 1, args.length);
        return aggregate(agg, refs, ctx, 0);
    }

    /**
     * NPV(rate, value1, ...): the values discounted by (1 + rate)^k for the k-th value, summed by
     * WeightedSumAccumulator; a rate of -1 gives DIV/0.
     */
    static Operand npv(Operand[] args, EvalContext ctx) {
        double[] rate = new double[1];
        ErrorValue error = ArgumentHelper.collectNumbers(args, ctx, 0, rate, 7);
        if (error != null) {
            return error;
        }
        if (rate[0] == -1.0) {
            return ErrorValue.DIV_ZERO;
        }
        Operand[] values = java.util.Arrays.copyOfRange(args, 1, args.length);
        return aggregate(new WeightedSumAccumulator(false, rate[0]), values, ctx, 0);
    }

    /**
     * SUMPRODUCT(array1, [array2], ...): the sum of the products of the arrays' corresponding
     * elements. The arrays must all have the same rows and columns (else #VALUE!); an element
     * that is no number counts as 0; an error element is the result.
     */
    static Operand sumProduct(Operand[] args, EvalContext ctx) {
        int count = args.length;
        Grid[] grids = new Grid[count];
        try {
            int rows = -1;
            int columns = -1;
            for (int i = 0; i < count; i++) {
                Grid grid = args[i].getFactor(ctx, 64);
                grids[i] = grid;
                int r = grid.size() == 4 ? 1 : grid.depth();
                int c = grid.size() == 4 ? 1 : grid.length2();
                if (i == 0) {
                    rows = r;
                    columns = c;
                } else if (r != rows || c != columns) {
                    return ErrorValue.VALUE;
                }
            }
            double sum = 0.0;
            for (int row = 0; row < rows; row++) {
                for (int column = 0; column < columns; column++) {
                    double product = 1.0;
                    for (int i = 0; i < count; i++) {
                        Operand value = grids[i].valueAt(row, column);
                        if (value.isError()) {
                            return value;
                        }
                        product *= value.size() == 1 ? ((NumberValue2) value).doubleValue() : 0.0;
                    }
                    sum += product;
                }
            }
            return new NumberValue2(sum);
        } finally {
            for (Grid grid : grids) {
                if (grid != null) {
                    grid.setFlag(true);
                }
            }
        }
    }

    /**
     * AGGREGATE (488): AGGREGATE(function_num, options, ref1, ...) for the functions 1 AVERAGE, 2
     * COUNT, 3 COUNTA, 4 MAX, 5 MIN, 6 PRODUCT, 7 STDEV.S, 8 STDEV.P, 9 SUM, 10 VAR.S, 11 VAR.P, 12
     * MEDIAN, 13 MODE.SNGL, and AGGREGATE(function_num, options, array, k) for 14 LARGE, 15 SMALL,
     * 16 PERCENTILE.INC, 17 QUARTILE.INC, 18 PERCENTILE.EXC, 19 QUARTILE.EXC. Options 2, 3, 6 and
     * 7 leave error values out (otherwise the first one is the result). Not done here: leaving
     * out hidden rows and the cells that hold SUBTOTAL or AGGREGATE themselves (as SUBTOTAL).
     */
    static Operand evaluate488(Operand[] args, EvalContext ctx) {
        if (args == null || args.length < 3) {
            return ErrorValue.VALUE;
        }
        double[] head = new double[2];
        ErrorValue error = ArgumentHelper.collectNumbers(args, ctx, 0, head, 7);
        if (error != null) {
            return error;
        }
        int function = (int) head[0];
        int options = (int) head[1];
        if (function < 1 || function > 19 || options < 0 || options > 7) {
            return ErrorValue.VALUE;
        }
        boolean skipErrors = options == 2 || options == 3 || options == 6 || options == 7;
        boolean arrayForm = function >= 14;
        if (arrayForm && args.length < 4) {
            return ErrorValue.VALUE;
        }
        java.util.ArrayList<Double> numbers = new java.util.ArrayList<Double>();
        int[] present = {0};
        int last = arrayForm ? 3 : args.length;
        for (int i = 2; i < last; i++) {
            Operand failure = collectValues(args[i], ctx, skipErrors, numbers, present);
            if (failure != null) {
                return failure;
            }
        }
        int n = numbers.size();
        double[] v = new double[n];
        for (int i = 0; i < n; i++) {
            v[i] = numbers.get(i);
        }
        double k = 0;
        if (arrayForm) {
            double[] kk = new double[1];
            error = ArgumentHelper.collectNumbers(args, ctx, 3, kk, 7);
            if (error != null) {
                return error;
            }
            k = kk[0];
        }
        double sum = 0;
        for (double x : v) {
            sum += x;
        }
        switch (function) {
            case 1:
                return n == 0 ? ErrorValue.DIV_ZERO : ArgumentHelper.numberOf(sum / n);
            case 2:
                return ArgumentHelper.numberOfInt(n);
            case 3:
                return ArgumentHelper.numberOfInt(present[0]);
            case 4:
            case 5: {
                if (n == 0) {
                    return NumberValue2.ZERO;
                }
                double best = v[0];
                for (double x : v) {
                    best = function == 4 ? Math.max(best, x) : Math.min(best, x);
                }
                return ArgumentHelper.numberOf(best);
            }
            case 6: {
                if (n == 0) {
                    return NumberValue2.ZERO;
                }
                double product = 1;
                for (double x : v) {
                    product *= x;
                }
                return ArgumentHelper.numberOf(product);
            }
            case 7:
            case 8:
            case 10:
            case 11: {
                boolean sample = function == 7 || function == 10;
                if (n < (sample ? 2 : 1)) {
                    return ErrorValue.DIV_ZERO;
                }
                double mean = sum / n;
                double squares = 0;
                for (double x : v) {
                    squares += (x - mean) * (x - mean);
                }
                double variance = squares / (sample ? n - 1 : n);
                return ArgumentHelper.numberOf(function <= 8 ? Math.sqrt(variance) : variance);
            }
            case 9:
                return ArgumentHelper.numberOf(sum);
            case 12:
                if (n == 0) {
                    return ErrorValue.NUM;
                }
                java.util.Arrays.sort(v);
                return ArgumentHelper.numberOf(n % 2 == 1 ? v[n / 2] : (v[n / 2 - 1] + v[n / 2]) / 2);
            case 13: {
                double mode = 0;
                int best = 1;
                for (int i = 0; i < n; i++) {
                    int count = 0;
                    for (int j = 0; j < n; j++) {
                        if (v[j] == v[i]) {
                            count++;
                        }
                    }
                    if (count > best) {
                        best = count;
                        mode = v[i];
                    }
                }
                return best > 1 ? ArgumentHelper.numberOf(mode) : ErrorValue.NA;
            }
            case 14:
            case 15: {
                int index = (int) Math.ceil(k);
                if (n == 0 || index < 1 || index > n) {
                    return ErrorValue.NUM;
                }
                java.util.Arrays.sort(v);
                return ArgumentHelper.numberOf(function == 14 ? v[n - index] : v[index - 1]);
            }
            case 16:
            case 17: {
                double p = function == 16 ? k : Math.floor(k) / 4;
                if (n == 0 || p < 0 || p > 1 || (function == 17 && (k < 0 || k >= 5))) {
                    return ErrorValue.NUM;
                }
                java.util.Arrays.sort(v);
                double rank = p * (n - 1);
                int low = (int) Math.floor(rank);
                double part = rank - low;
                return ArgumentHelper.numberOf(low + 1 < n ? v[low] + part * (v[low + 1] - v[low]) : v[low]);
            }
            default: {
                double p = function == 18 ? k : Math.floor(k) / 4;
                if (function == 19 && (k < 1 || k >= 4)) {
                    return ErrorValue.NUM;
                }
                double rank = p * (n + 1);
                if (n == 0 || p <= 0 || p >= 1 || rank < 1 || rank > n) {
                    return ErrorValue.NUM;
                }
                java.util.Arrays.sort(v);
                int low = (int) Math.floor(rank);
                double part = rank - low;
                return ArgumentHelper.numberOf(low < n ? v[low - 1] + part * (v[low] - v[low - 1]) : v[low - 1]);
            }
        }
    }

    /**
     * Adds the numbers of one AGGREGATE argument to numbers and counts its present values in
     * present[0]: a value given directly counts as a number (a logical as 1 or 0, a text that reads
     * as a number), a reference or array only by its numbers (texts and logicals in it are left
     * out but counted as present). Returns the error to give (an error value, unless skipped).
     */
    private static Operand collectValues(Operand arg, EvalContext ctx, boolean skipErrors,
            java.util.ArrayList<Double> numbers, int[] present) {
        if (arg.isScalar()) {
            Operand value = arg.inverse(ctx);
            if (value.isError()) {
                return skipErrors ? null : value;
            }
            if (value.isBlank() || value.isMissing()) {
                return null;
            }
            NumberValue2 number = value.getCoefficient(ctx, 7);
            if (number == null) {
                return ErrorValue.VALUE;
            }
            numbers.add(number.doubleValue());
            present[0]++;
            return null;
        }
        Grid values = arg.getFactor(ctx, 64);
        try {
            if (values.isLinear()) {
                return addValue(values.valueAt(0, 0), skipErrors, numbers, present);
            }
            values.reset();
            while (values.isEmptyRange()) {
                Operand failure = addValue(values.values(), skipErrors, numbers, present);
                if (failure != null) {
                    return failure;
                }
            }
            return null;
        } finally {
            values.setFlag(true);
        }
    }

    private static Operand addValue(Operand value, boolean skipErrors, java.util.ArrayList<Double> numbers, int[] present) {
        switch (value.size()) {
            case 1:
                numbers.add(((NumberValue2) value).doubleValue());
                present[0]++;
                return null;
            case 4:
                if (skipErrors) {
                    return null;
                }
                return value;
            case 5:
                return null;
            default:
                present[0]++;
                return null;
        }
    }

    /*
     * 549 to 552 are functions of the library's own numbering with no reading of their name
     * (fonttext's id table has none; 549 takes its arguments in pairs): they are not available
     * here, as an unknown function is not in a spreadsheet (#NAME?).
     */

    static Operand evaluate549(Operand[] args, EvalContext ctx) {
        return ErrorValue.NAME;
    }

    static Operand evaluate550(Operand[] args, EvalContext ctx) {
        return ErrorValue.NAME;
    }

    static Operand evaluate551(Operand[] args, EvalContext ctx) {
        return ErrorValue.NAME;
    }

    static Operand evaluate552(Operand[] args, EvalContext ctx) {
        return ErrorValue.NAME;
    }

    /**
     * GETPIVOTDATA(data_field, pivot_table, [field1, item1], ...): the summary the pivot table
     * that holds the pivot_table cell gives for its data field data_field (matched, ignoring case,
     * against the field's caption, its name or its source field's name) over the source records
     * of the table's cache whose items match every field/item pair. Records the table leaves out
     * (an item hidden on its row, column or page fields, or another item than the one a page field
     * selects) do not count; the records are summarized with the data field's function, as the
     * table's value cells are. #REF! when the cell holds no pivot table, the data field or a field
     * is not the table's, an item is hidden, no record matches, or the pairs are incomplete.
     */
    static Operand getPivotData(Operand[] args, EvalContext ctx) {
        if (args.length < 2 || (args.length & 1) != 0) {
            return ErrorValue.REF;
        }
        Object dataName = textArgument(args[0], ctx);
        if (dataName instanceof Operand) {
            return (Operand) dataName;
        }
        Operand ref = ArgumentHelper.toReference(args[1], ctx);
        if (ref.isError()) {
            return ErrorValue.REF;
        }
        Reference bounds = ((RangeValue) ref).getBounds();
        int row = bounds.getRow();
        int column = bounds.getColumn();
        Sheet sheet = ctx.sheet;
        TreeNode2 external = bounds.resolveValidExternal(ctx);
        if (external != null) {
            if (!ctx.workbook.hasSheet(external.index & 0xFFFF)) {
                return ErrorValue.REF;
            }
            sheet = ctx.workbook.get(external.row & 0xFFFF);
        }
        SheetModel table = null;
        java.util.ArrayList pivots = sheet == null ? null : sheet.getPivots();
        for (int i = 0; pivots != null && i < pivots.size() && table == null; i++) {
            SheetModel candidate = (SheetModel) pivots.get(i);
            if (row >= candidate.firstRow && row <= candidate.lastRow
                    && column >= candidate.firstCol && column <= candidate.lastCol) {
                table = candidate;
            }
        }
        AbstractPart cache = table == null ? null : table.part;
        PartHeader records = cache == null ? null : cache.getBinary();
        if (records == null || cache.items == null) {
            return ErrorValue.REF;
        }
        PivotField dataField = null;
        ElementSource dataFields = table.getDataFields();
        for (int i = 0; i < dataFields.getCount() && dataField == null; i++) {
            PivotField field = dataFields.get(i);
            if (((String) dataName).equalsIgnoreCase(field.getLabel()) || ((String) dataName).equalsIgnoreCase(field.getName())
                    || ((String) dataName).equalsIgnoreCase(field.getDefaultName())) {
                dataField = field;
            }
        }
        if (dataField == null) {
            return ErrorValue.REF;
        }
        int valueColumn = dataField.getCode() & 0xffff;
        // The cache field and the item (its value as the records hold it) of each pair.
        int pairs = (args.length - 2) / 2;
        int[] pairFields = new int[pairs];
        Object[] pairItems = new Object[pairs];
        for (int p = 0; p < pairs; p++) {
            Object fieldName = textArgument(args[2 + 2 * p], ctx);
            if (fieldName instanceof Operand) {
                return (Operand) fieldName;
            }
            Object itemName = textArgument(args[3 + 2 * p], ctx);
            if (itemName instanceof Operand) {
                return (Operand) itemName;
            }
            int fieldIndex = cache.findIndex((String) fieldName);
            if (fieldIndex < 0 || fieldIndex >= cache.items.size()) {
                return ErrorValue.REF;
            }
            ColumnInfo info = (ColumnInfo) cache.items.get(fieldIndex);
            int itemIndex = -1;
            for (int k = 0; info.grid != null && k < info.grid.size() && itemIndex < 0; k++) {
                if (sameItem(((Stream) info.grid.get(k)).value, (String) itemName)) {
                    itemIndex = k;
                }
            }
            if (itemIndex < 0 || isHiddenItem(table, fieldIndex, itemIndex)) {
                return ErrorValue.REF;
            }
            pairFields[p] = fieldIndex;
            pairItems[p] = ((Stream) info.grid.get(itemIndex)).value;
        }
        java.util.ArrayList values = new java.util.ArrayList();
        int count = 0;
        for (int i = 0; i < records.entries.size(); i++) {
            Object[] record = (Object[]) records.entries.get(i);
            if (!isShown(table, cache, records, record)) {
                continue;
            }
            boolean match = true;
            for (int p = 0; p < pairs && match; p++) {
                Object item = cacheValue(cache, records, record, pairFields[p]);
                match = item == null ? pairItems[p] == null : item.equals(pairItems[p]);
            }
            if (!match) {
                continue;
            }
            count++;
            Object value = cacheValue(cache, records, record, valueColumn);
            if (value != null) {
                values.add(value);
            }
        }
        if (count == 0) {
            return ErrorValue.REF;
        }
        return PivotAggregator.aggregate(dataField.getFunction(), count, values, false);
    }

    /** The text of a GETPIVOTDATA argument, or the Operand (error, #VALUE!) to return. */
    private static Object textArgument(Operand arg, EvalContext ctx) {
        Operand value = arg.inverse(ctx);
        if (value.isError()) {
            return value;
        }
        EmptyValue text = value.toText(ctx);
        if (text == null) {
            return ErrorValue.VALUE;
        }
        return text.getValue().trim();
    }

    /** Whether a cache item's value is the item named text (numbers compared as numbers, texts ignoring case). */
    private static boolean sameItem(Object value, String text) {
        if (value == null) {
            return text.isEmpty() || "(blank)".equalsIgnoreCase(text);
        }
        if (value instanceof Number) {
            try {
                return ((Number) value).doubleValue() == Double.parseDouble(text);
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return String.valueOf(value).equalsIgnoreCase(text);
    }

    /** Whether the table's field on cache field fieldIndex hides the cache item itemIndex. */
    private static boolean isHiddenItem(SheetModel table, int fieldIndex, int itemIndex) {
        ElementSource fields = table.getFields();
        if (fieldIndex >= fields.getCount()) {
            return false;
        }
        ChoiceList items = fields.get(fieldIndex).getItems();
        for (int k = 0; items != null && k < items.getCount(); k++) {
            Choice choice = items.get(k);
            if (choice.getIndex() == itemIndex && choice.isHidden()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the table shows a record: every field on its rows, columns or pages lets the
     * record's item through (the item is not hidden; a page field with a selected item lets only
     * that item through).
     */
    private static boolean isShown(SheetModel table, AbstractPart cache, PartHeader records, Object[] record) {
        ElementSource fields = table.getFields();
        for (int f = 0; f < fields.getCount() && f < record.length; f++) {
            PivotField field = fields.get(f);
            if (field.axis != 1 && field.axis != 2 && field.axis != 4) {
                continue;
            }
            if (!isShared(cache, records, record, f)) {
                continue;
            }
            int item = ((Integer) record[f]).intValue();
            if (field.axis == 4 && field.getSelectedIndex() >= 0) {
                ChoiceList items = field.getItems();
                int selected = field.getSelectedIndex();
                if (items != null && selected < items.getCount() && items.get(selected).getIndex() != item) {
                    return false;
                }
            }
            if (isHiddenItem(table, f, item)) {
                return false;
            }
        }
        return true;
    }

    /** The value of cache field column in a record: the shared item's value, or the value kept in the record. */
    private static Object cacheValue(AbstractPart cache, PartHeader records, Object[] record, int column) {
        Object item = column < record.length ? record[column] : null;
        if (isShared(cache, records, record, column)) {
            ColumnInfo info = (ColumnInfo) cache.items.get(column);
            int index = ((Integer) item).intValue();
            return info.grid != null && index >= 0 && index < info.grid.size() ? ((Stream) info.grid.get(index)).value : null;
        }
        return item;
    }

    /**
     * Whether a record keeps cache field column as a shared-item index: as the records' flags say;
     * where they are not known yet, an Integer in a field that has shared items.
     */
    private static boolean isShared(AbstractPart cache, PartHeader records, Object[] record, int column) {
        Object item = column < record.length ? record[column] : null;
        if (!(item instanceof Integer) || column >= cache.items.size()) {
            return false;
        }
        if (records.flags != null && column < records.flags.length) {
            return records.flags[column];
        }
        ColumnInfo info = (ColumnInfo) cache.items.get(column);
        return info.grid != null && !info.grid.isEmpty();
    }
}
