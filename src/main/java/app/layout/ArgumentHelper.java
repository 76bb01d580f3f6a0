/*
 * Static helpers that formula evaluation uses to turn raw values into operands, follow operand
 * chains, read cells of the current book or of linked books, and gather function arguments into
 * typed arrays. Raw values come in as a type code with a boxed object, or as a CellValue3, and the
 * from* methods map each code to a shared constant where there is one (zero, one, empty,
 * TRUE/FALSE) and to a new operand otherwise. The resolve* methods call Operand.resolve over and
 * over until it returns the same operand, a frozen one, or one of a kind they stop on. The build*
 * methods pack a row of operands into an int, double or bit array when every entry has one kind,
 * and into an operand array when not. The collect* methods fill an array the caller sized, stop at
 * the first error and return it, and return null when every slot was filled.
 */
package app.layout;

import java.util.ArrayList;

/**
 * Abstract and made only of static methods, so callers reach everything through the class name.
 */
abstract class ArgumentHelper {

    /**
     * A null array and an empty array count as equal to each other and to no non-empty array.
     * Otherwise the lengths must match and each pair must agree. For example null against new
     * Operand[0] gives true, and {null} against {x} gives false.
     */
    public static boolean equalArrays(Operand[] a1, Operand[] a2) {
        if (a1 == null || a1.length < 1) {
            if (a2 == null || a2.length < 1) {
                return true;
            }
            return false;
        }
        if (a2 == null || a2.length < 1) {
            return false;
        }
        if (a1.length != a2.length) {
            return false;
        }
        for (int i = 0; i < a1.length; i++) {
            // A null entry matches only a null entry. A non-null entry of a1 is compared with
            // isEqualTo, so a null in a2 at that place is handed to that method to decide.
            if (a1[i] == null) {
                if (a2[i] != null) {
                    return false;
                }
            }
            else if (!a1[i].isEqualTo(a2[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gathers the leaves of both sides of the composite into a new array, with every leaf of the
     * left side before those of the right. flattenInto does the walking into a list, which is then
     * copied into an array of exactly its size.
     */
    public static Operand[] flatten(CompositePath op) {
        ArrayList temp = new ArrayList();
        flattenInto(temp, op.getLeft());
        flattenInto(temp, op.getRight());
        int size = temp.size();
        Operand[] result = new Operand[size];
        for (int i = 0; i < size; i++) {
            result[i] = (Operand)temp.get(i);
        }
        return result;
    }

    /**
     * Type 16 splits into a left and a right part, and type 21 is unwrapped to the operand it
     * holds. Any other type is a leaf and is added to temp through ListUtil.add. Left parts are
     * handled by recursion, right parts by the loop, so leaves come out in left-to-right order.
     */
    public static void flattenInto(ArrayList temp, Operand item) {
        CompositePath pair;
        while (true) {
            switch (item.getType()) {
            case 16:
                pair = (CompositePath)item;
                flattenInto(temp, pair.getLeft());
                // Going on with the right part in the loop, rather than recursing, keeps the call
                // depth tied only to how deeply left parts nest.
                item = pair.getRight();
                break;
            case 21:
                OperatorNode operatorNode = (OperatorNode)item;
                item = operatorNode.getOperand();
                break;
            default:
                ListUtil.add(temp, item);
                return;
            }
        }
    }

    /**
     * Copies values[start, end) only when that is not the whole array. With start 0 and end
     * values.length the caller's own array is used, so the fill loop below then writes fill into
     * the caller's null slots as well.
     */
    public static ArrayValue buildArrayWith(Operand[] values, int start,
            int end, Operand fill) {
        Operand[] opArray;
        if (start > 0 || end < values.length) {
            opArray = new Operand[end - start];
            System.arraycopy(values, start, opArray, 0, opArray.length);
        } else {
            opArray = values;
        }
        // When fill is null, null entries stay null in the segment.
        if (fill != null) {
            for (int j = 0; j < opArray.length; j++) {
                if (opArray[j] == null) {
                    opArray[j] = fill;
                }
            }
        }
        return new LinkedSegment(opArray);
    }

    /**
     * NaN and both infinities become the #NUM error rather than a number operand.
     */
    public static Operand numberValue(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return ErrorValue.NUM;
        }
        return new NumberValue2(value);
    }

    /**
     * Only the low byte of flags is tested, because of the byte cast. For example 0x101 has flag 1
     * set and 0x100 does not. hasFlag2 and hasFlag4 work the same way on bits 1 and 2.
     */
    public static boolean hasFlag1(int flags) {
        byte bf = (byte)flags;
        return (bf & 1) != 0;
    }

    public static boolean hasFlag2(int flags) {
        byte bf = (byte)flags;
        return (bf & 2) != 0;
    }

    public static boolean hasFlag4(int flags) {
        byte bf = (byte)flags;
        return (bf & 4) != 0;
    }

    /**
     * Keeps only the two bits of mask 0x60 of the byte, read as unsigned. For example opcode 0x41
     * gives 0x40 and 0x3F gives 0x20.
     */
    public static int extractKind(byte opcode) {
        return (opcode & 0xff) & 0x60;
    }

    /**
     * Reads value by its code: 1 a Double, 2 a Boolean, 3 a Byte error code, 4 a String, 6 an
     * Integer. Code 0 gives the empty operand and ignores value. Any other code, 5 included, turns
     * value into text through BuilderResults.asString.
     */
    public static Operand fromTypedObject(int code, Object value) {
        switch (code) {
        case 0:
            return EmptyValue3.EMPTY;
        case 1:
            double num = ((Double)value).doubleValue();
            // The test is also true for -0.0, so a negative zero becomes the shared ZERO as well.
            if (num == 0.0) {
                return NumberValue2.ZERO;
            }
            return new NumberValue2(num);
        case 2:
            return ((Boolean)value).booleanValue() ?
                    BooleanValue.TRUE_INSTANCE: BooleanValue.FALSE_INSTANCE;
        case 3:
            return ErrorValue.fromCode(((Byte)value).byteValue());
        case 4:
            String strValue = (String)value;
            // An empty string maps to the shared EMPTY_STRING instead of a new text operand.
            if (strValue.length() < 1) {
                return EmptyValue.EMPTY_STRING;
            }
            return new EmptyValue(strValue);
        case 6:
            int intValue = ((Integer)value).intValue();
            if (intValue == 0) {
                return NumberValue2.ZERO;
            }
            return new NumberValue2(intValue);
        }
        return new EmptyValue(BuilderResults.asString(value));
    }

    /**
     * Maps the same codes as fromTypedObject into FormulaToken form. Here zero numbers are left to
     * NumberValue.ofDouble and ofInt, and code 5 is unwrapped.
     */
    public static FormulaToken toTypedValue(int code,
            Object value) {
        switch (code) {
        case 0:
            return NullValue.INSTANCE;
        case 1:
            double num = ((Double)value).doubleValue();
            return NumberValue.ofDouble(num);
        case 2:
            return ((Boolean)value).booleanValue() ?
                    BooleanValue.TRUE_INSTANCE: BooleanValue.FALSE_INSTANCE;
        case 3:
            return ErrorValue.fromCode(((Byte)value).byteValue());
        case 4:
            return StringFactory.create((String)value);
        case 5:
            // Code 5 holds an ArrayValue2. Its own type and value are converted by recursion,
            // which goes on for as long as the inner type is 5 again.
            ArrayValue2 array = (ArrayValue2)value;
            return toTypedValue(array.type, array.value);
        case 6:
            return NumberValue.ofInt(((Integer)value).intValue());
        }
        return StringFactory.create(BuilderResults.asString(value));
    }

    /**
     * Like fromTypedObject, with three differences. Code 4 holds a FormulaToken2 whose name
     * becomes the text, code 5 holds an ArrayValue2 turned into its operand, and code 6 holds an
     * Integer passed through NumberCodec.decodeNumber instead of being read as it is.
     */
    public static Operand fromTypeCode(int code, Object value) {
        switch (code) {
        case 0:
            return EmptyValue3.EMPTY;
        case 1:
            double num = ((Double)value).doubleValue();
            if (num == 0.0) {
                return NumberValue2.ZERO;
            }
            return new NumberValue2(num);
        case 2:
            return ((Boolean)value).booleanValue() ?
                    BooleanValue.TRUE_INSTANCE: BooleanValue.FALSE_INSTANCE;
        case 3:
            return ErrorValue.fromCode(((Byte)value).byteValue());
        case 4:
            return new EmptyValue(((FormulaToken2)value).name);
        case 5:
            return ((ArrayValue2)value).toOperand();
        case 6:
            // The decoded double, not the raw Integer, decides whether the shared ZERO is used.
            double temp = NumberCodec.decodeNumber(((Integer)value).intValue());
            if (temp == 0.0) {
                return NumberValue2.ZERO;
            }
            return new NumberValue2(temp);
        }
        return new EmptyValue(BuilderResults.asString(value));
    }

    /**
     * An empty literal gives the empty operand. The first character picks what is tried first: an
     * error name for '#', false or true spelled in any mix of cases, and then a number through
     * parseNumber. Whatever passes none of these stays as text. For example "TRUE" gives
     * TRUE_INSTANCE, "12" a number, and "#X" the text "#X" when ErrorValue.fromString gives null
     * and the parse fails.
     */
    public static Operand parseLiteral(String lit, EvalContext ec) {
        if (lit.length() < 1) {
            return EmptyValue3.EMPTY;
        }
        switch (lit.charAt(0)) {
        case '#':
            ErrorValue error = ErrorValue.fromString(lit);
            if (error != null) {
                return error;
            }
            break;
        case 'f':
        case 'F':
            // The length test comes first, so "falsey" or "fal" are rejected before any charAt.
            // OR-ing 32 lowers an ASCII capital, so "FaLsE" matches.
            if (lit.length() == 5 &&
                    ((lit.charAt(1) | 32) == 'a') &&
                    ((lit.charAt(2) | 32) == 'l') &&
                    ((lit.charAt(3) | 32) == 's') &&
                    ((lit.charAt(4) | 32) == 'e'))
                return BooleanValue.FALSE_INSTANCE;
            break;
        case 't':
        case 'T':
            if (lit.length() == 4 &&
                    ((lit.charAt(1) | 32) == 'r') &&
                    ((lit.charAt(2) | 32) == 'u') &&
                    ((lit.charAt(3) | 32) == 'e'))
                return BooleanValue.TRUE_INSTANCE;
            break;
        }
        // Reached when the first character matched none of the cases, or matched one but the rest
        // of the literal did not.
        NumberValue2 numValue = parseNumber(lit, ec);
        if (numValue != null) {
            return numValue;
        }
        return new EmptyValue(lit);
    }

    /**
     * Parses a string into a number or a cell address value.
     */
    public static NumberValue2 parseNumber(final String token,
            final EvalContext ec) {
        // Parsing uses the render context's info. Kind 4 carries a Double that becomes a number,
        // and kind 1 carries a CalendarDate that ec.dateValue converts. A null parse or any other
        // kind returns null, which parseLiteral turns into text.
        NumberFormat3 parsed = CellInputParser.parse(token, ec.renderContext.info);
        if (parsed != null) {
            switch (parsed.getKind()) {
            case 4:
                return new NumberValue2(((Double)parsed.getValue()).doubleValue());
            case 1:
                return (NumberValue2) ec.dateValue((CalendarDate)parsed.getValue());
            }
        }
        return null;
    }

    /**
     * Converts one element of an array result. A CellRef becomes a reference operand of type 32.
     * An ObjectData becomes an area over its first row and column and its row and column counts. A
     * ColumnRange becomes a Key with -1. Anything else is classed by CellValue3.setObject.
     */
    private static Operand fromRawObject(Object obj, EvalContext context) {
        if (obj instanceof CellRef) {
            return new RangeValue(32, ((CellRef)obj).toReference());
        }
        if (obj instanceof ObjectData) {
            ObjectData objectData = (ObjectData)obj;
            CellFactory cells = objectData.cells;
            if (cells != null) {
                // The last row is firstRow + rowCount - 1. For example first row 2, first column
                // 3, 4 rows and 2 columns give rows 2..5 and columns 3..4. With cells the area
                // names that sheet through pieceAt; the branch below gives the same area without a
                // sheet.
                return new RangeValue(32, Reference.newExternalArea(
                        context.renderContext.pieceAt(cells.sheet.getIndex()),
                        objectData.getFirstRow(), objectData.getFirstColumn(), objectData.getFirstRow() + objectData.getRowCount() - 1,
                        objectData.getFirstColumn() + objectData.getColumnCount() - 1));
            }
            return new RangeValue(32, Reference.newArea(objectData.getFirstRow(),
                    objectData.getFirstColumn(), objectData.getFirstRow() + objectData.getRowCount() - 1,
                    objectData.getFirstColumn() + objectData.getColumnCount() - 1));
        }
        if (obj instanceof ColumnRange) {
            return new Key(32, (ColumnRange)obj, -1);
        }
        final CellValue3 cellValue = new CellValue3();
        // When setObject returns false, code 1 is treated as a CalendarDate converted by the
        // context, and code 4 as text, with "" sharing EMPTY_STRING. Every other outcome goes
        // through fromTypeCode.
        if (!cellValue.setObject(obj, false)) {
            if (cellValue.code == 1) {
                return context.dateValue((CalendarDate)cellValue.value);
            }
            if (cellValue.code == 4) {
                String strValue = (String)cellValue.value;
                if ("".equals(strValue)) {
                    return EmptyValue.EMPTY_STRING;
                }
                return new EmptyValue(strValue);
            }
        }
        return fromTypeCode(cellValue.code, cellValue.value);
    }

    /**
     * Maps a looked-up cell value by its code, like fromTypeCode. The differences are that code 4
     * reads a String directly and code 6 takes its Integer as it is, without decoding.
     */
    public static Operand fromLookupResult(CellValue3 cellValue, EvalContext ec) {
        switch (cellValue.code) {
        case 0:
            return EmptyValue3.EMPTY;
        case 1:
            double num = ((Double)cellValue.value).doubleValue();
            if (num == 0.0) {
                return NumberValue2.ZERO;
            }
            return new NumberValue2(num);
        case 2:
            return ((Boolean)cellValue.value).booleanValue() ?
                    BooleanValue.TRUE_INSTANCE: BooleanValue.FALSE_INSTANCE;
        case 3:
            return ErrorValue.fromCode(((Byte)cellValue.value).byteValue());
        case 4:
            return new EmptyValue((String)cellValue.value);
        case 5:
            return ((ArrayValue2)cellValue.value).toOperand();
        case 6:
            int i = ((Integer)cellValue.value).intValue();
            if (i == 0) {
                return NumberValue2.ZERO;
            }
            return new NumberValue2(i);
        }
        return new EmptyValue(BuilderResults.asString(cellValue.value));
    }

    /**
     * Converts a value from outside the evaluator. Null gives the empty operand. Two-dimensional
     * primitive arrays become matrix results, and one-dimensional ones become range views. Object
     * arrays are converted element by element, and an ObjectData becomes a reference to its range.
     * Anything else goes through fromRawObject.
     */
    public static Operand fromObject(Object obj, EvalContext ec) {
        if (obj == null) {
            return EmptyValue3.EMPTY;
        }
        if (obj instanceof double[][]) {
            return new MatrixResult(new DoubleMatrixView((double[][])obj));
        }
        if (obj instanceof int[][]) {
            return new MatrixResult(new IntGridView((int[][])obj));
        }
        if (obj instanceof boolean[][]) {
            return new MatrixResult(new BooleanColumn((boolean[][])obj));
        }
        if (obj instanceof double[]) {
            return new CellRangeView(new NumberArrayValues((double[])obj), false);
        }
        if (obj instanceof int[]) {
            return new CellRangeView(new IntArrayData((int[])obj), false);
        }
        if (obj instanceof boolean[]) {
            return new CellRangeView(new PropertyEntry((boolean[])obj), false);
        }
        if (obj instanceof Object[][]) {
            Object[][] temp = (Object[][])obj;
            Operand[][] opMatrix = new Operand[temp.length][];
            for (int i = 0; i < temp.length; i++) {
                // A null row of an Object[][] stays null in the operand matrix.
                if (temp[i] != null) {
                    Operand[] row = new Operand[temp[i].length];
                    for (int j = 0; j < row.length; j++) {
                        row[j] = fromRawObject(temp[i][j], ec);
                    }
                    opMatrix[i] = row;
                }
            }
            return new MatrixResult(new OperandMatrix(opMatrix));
        }
        // An Object[] is a single row until its first nested Object[] turns it into a matrix of
        // rows. From then on each scalar, before or after, becomes a one-element row. For example
        // {1, {2,3}, 4} gives the rows {1}, {2,3} and {4}. Without any nested array the result is
        // one row holding every converted item.
        if (obj instanceof Object[]) {
            Operand[][] opArray = null;
            Object[] mixArray = (Object[])obj;
            Operand[] temp = new Operand[mixArray.length];
            for (int i = 0; i < temp.length; i++) {
                int j;
                // A null element counts as a scalar here, so it never starts the matrix form.
                if (mixArray[i] == null || !(mixArray[i] instanceof Object[])) {
                    if (opArray != null) {
                        opArray[i] = new Operand[] {
                                fromRawObject(mixArray[i], ec) };
                    } else {
                        temp[i] = fromRawObject(mixArray[i], ec);
                    }
                }
                else {
                    // When the nested array is the first element there is nothing to move over, so
                    // only the row array is created.
                    if (i > 0) {
                        if (opArray == null) {
                            opArray = new Operand[mixArray.length][];
                            for (j = 0; j < i; j++) {
                                opArray[j] = new Operand[] { temp[j] };
                            }
                        }
                    } else {
                        opArray = new Operand[mixArray.length][];
                    }
                    Object[] nested = (Object[])mixArray[i];
                    Operand[] row = new Operand[nested.length];
                    for (j = 0; j < row.length; j++) {
                        row[j] = fromRawObject(nested[j], ec);
                    }
                    opArray[i] = row;
                }
            }
            if (opArray != null) {
                return new MatrixResult(new OperandMatrix(opArray));
            }
            return new MatrixResult(new OperandMatrix(
                    new Operand[][] { temp }));
        }
        // Reached only for a top-level ObjectData. A one-cell range gives a cell reference, and a
        // larger one an area from the range's bounds. Both name the object's sheet through
        // pieceAt, unlike the ObjectData case inside fromRawObject.
        if (obj instanceof ObjectData) {
            ObjectData objectData = (ObjectData)obj;
            CellRange range = objectData.getRange();
            boolean single = range.isSingleCell();
            TreeNode2 piece = ec.renderContext.pieceAt(
                    objectData.getSheet().getIndex());
            Reference ref;
            if (single) {
                ref = Reference.newExternalRef(piece, range.firstRow, range.firstColumn);
            } else {
                ref = Reference.newExternalArea(piece, range.firstRow, range.firstColumn,
                        range.lastRow, range.lastColumn);
            }
            return new RangeValue(32, ref);
        }
        return fromRawObject(obj, ec);
    }

    /**
     * 0 and 1 map to the shared ZERO and ONE, and any other value gets a new number. numberOfInt
     * and numberOfLong below do the same for int and long.
     */
    public static NumberValue2 numberOf(double value) {
        if (value == 0.0) {
            return NumberValue2.ZERO;
        }
        if (value == 1.0) {
            return NumberValue2.ONE;
        }
        return new NumberValue2(value);
    }

    public static NumberValue2 numberOfInt(int value) {
        if (value == 0) {
            return NumberValue2.ZERO;
        }
        if (value == 1) {
            return NumberValue2.ONE;
        }
        return new NumberValue2(value);
    }

    public static NumberValue2 numberOfLong(long value) {
        if (value == 0) {
            return NumberValue2.ZERO;
        }
        if (value == 1) {
            return NumberValue2.ONE;
        }
        return new NumberValue2(value);
    }

    /**
     * Follows resolve only while each operand's indexFor gives 32. It stops at a frozen operand,
     * at one whose index is not 32, or at one that resolves to itself. For example if A has index
     * 32 and resolves to B with index 7, B is returned without resolving B.
     */
    public static Operand resolveRefChain(Operand operand,
            EvalContext ec) {
        if (operand.isFrozen()) {
            return operand;
        }
        int index = operand.indexFor(ec);
        if (index == 32) {
            Operand resolved = operand.resolve(ec);
            if (operand == resolved) return resolved;
            // Each step re-reads the index of the operand just reached before resolving it again.
            // The identity test ends the chain at an operand that resolves to itself.
            while (!resolved.isFrozen()) {
                index = resolved.indexFor(ec);
                if (index != 32) return resolved;
                operand = resolved.resolve(ec);
                if (resolved == operand) return operand;
                resolved = operand;
            }
            return resolved;
        }
        return operand;
    }

    /**
     * The reference an operand stands for (OFFSET, INDIRECT and the like evaluate to one): the
     * operand's reference chain resolved; an error stays the error, and an operand that is no
     * reference gives #VALUE.
     */
    /**
     * A reference operand to the cell (row, column) of data's sheet: with local a plain cell
     * reference (read against the sheet being evaluated), otherwise one that names the sheet.
     */
    public static Operand createReference(SheetData data, int row, int column, boolean local,
            EvalContext ec) {
        if (local) {
            return new RangeValue(32, Reference.newRef(row, column));
        }
        TreeNode2 piece = ec.renderContext.pieceAt(data.sheet.getIndex());
        return new RangeValue(32, Reference.newExternalRef(piece, row, column));
    }

    /**
     * Because resolveRefChain stops at the first operand whose index is not 32, the range-or-error
     * test is made on that operand. It is not made on a fully resolved value.
     */
    public static Operand toReference(Operand operand, EvalContext ec) {
        Operand ref = resolveRefChain(operand, ec);
        if (ref.isRange() || ref.isError()) {
            return ref;
        }
        return ErrorValue.VALUE;
    }

    /**
     * Unlike resolveRefChain, the index is never checked. Resolution goes on until a frozen
     * operand or one that resolves to itself.
     */
    public static Operand resolveFully(Operand operand, EvalContext ec) {
        if (operand.isFrozen()) {
            return operand;
        }
        Operand resolved = operand.resolve(ec);
        if (operand == resolved) {
            return resolved;
        }
        while (!resolved.isFrozen()) {
            operand = resolved;
            resolved = operand.resolve(ec);
            if (operand == resolved) {
                return resolved;
            }
        }
        return resolved;
    }

    /**
     * Reads cell row, col from sheet number position of linked book bookIndex. errorNeeded chooses
     * #REF over the empty operand when the sheet or cache is missing.
     */
    public static Operand resolveReference(EvalContext context,
            int bookIndex, int position, int row, int col, boolean errorNeeded) {
        // When the evaluation depth equals 8 and an error is wanted, #REF is returned before the
        // link is looked at.
        if (errorNeeded && context.depth == 8) {
            return ErrorValue.REF;
        }
        ExternalLink2 link = context.renderContext.model.getExternalBooks().get(bookIndex);
        // The position must fall within the link's sheet names. A link with no names fails the
        // same way.
        if (link.getSheetNames() == null ||
                !(position < link.getSheetNames().length)) {
            return errorNeeded ? ErrorValue.REF : EmptyValue3.EMPTY;
        }
        Context2 book;
        final Context2[] bookContexts = context.renderContext.options.books;
        // The book context matched to the host is preferred. Otherwise the link's own book is
        // used.
        if (bookContexts != null) {
            int i = link.findIndexInBooks(context.renderContext.host,
                    bookContexts);
            if (i > -1) {
                book = context.renderContext.options.books[i];
            } else {
                book = link.book;
            }
        } else {
            book = link.book;
        }
        // With a live book the sheet is found by name and must be of type 1. A missing cell then
        // gives the empty operand even when errorNeeded is set.
        if (book != null) {
            Sheet sheet = book.getSheets().findSheet(
                    link.getSheetNames()[position]);
            if (sheet == null || sheet.getType() != 1) {
                return errorNeeded ? ErrorValue.REF : EmptyValue3.EMPTY;
            }
            CellValue3 cellValue = sheet.getCells().findValue(row, new CellValue3(col), 4);
            if (cellValue == null) {
                return EmptyValue3.EMPTY;
            }
            return fromLookupResult(cellValue.toNumberValue(), context);
        }
        // Without a book the link's cached values are read. A missing cell gives #REF only when an
        // error is wanted and the cache is marked complete. An incomplete cache gives the empty
        // operand.
        SortedEntries cachedSheet = link.getCachedSheet(position);
        if (cachedSheet == null) {
            return errorNeeded ? ErrorValue.REF : EmptyValue3.EMPTY;
        }
        CellValue3 result = cachedSheet.lookup(row, col);
        if (result == null) {
            if (errorNeeded && cachedSheet.complete) {
                return ErrorValue.REF;
            }
            return EmptyValue3.EMPTY;
        }
        return fromLookupResult(result, context);
    }

    /**
     * Code 5 marks an array formula cell. With evaluation enabled and an error wanted, a deferred
     * array gives a RefToken placeholder. Otherwise the array is evaluated if it needs it, or the
     * render context is told work remains if it only needs a recalc, and its operand is returned.
     * With evaluation off, a type-0 array reads as zero and is traced when tracing is active.
     */
    public static Operand evaluateLookup(Sheet sheet,
            CellValue3 cellValue, boolean errorNeeded, EvalContext context) {
        int code = cellValue.code;
        if (code == 5) {
            ArrayValue2 array = (ArrayValue2)cellValue.value;
            if (context.renderContext.options.enabled) {
                int sheetIndex = sheet.getIndex();
                if (errorNeeded) {
                    if (array.isDeferred(context, sheetIndex)) {
                        return new RefToken(sheetIndex, array);
                    }
                } else {
                    if (array.needsEval(context, sheetIndex)) {
                        // A copy of the context is switched to the cell's sheet, so the caller's
                        // context keeps its own sheet.
                        EvalContext ec = new EvalContext(context);
                        if (ec.sheet != sheet) {
                            ec.setSheet(sheet);
                        }
                        array.evaluate(ec);
                    } else if (array.needsRecalc()) {
                        context.renderContext.markRemaining();
                    }
                }
                return array.toOperand();
            } else if (array.type == 0) {
                if (context.renderContext.options.trace.active) {
                    context.trackBlock(sheet, array);
                }
                return NumberValue2.ZERO;
            }
        }
        // Also reached for a code-5 array of non-zero type while evaluation is off.
        return fromTypeCode(code, cellValue.value);
    }

    /**
     * Works as evaluateLookup does, for the cell at row, column of cells. First a value set for
     * that cell in the render context's transTable, keyed by sheet index, row and column, is used
     * in place of the stored one. A cell with no stored value gives the empty operand.
     */
    public static Operand evaluateCell(CellFactory cells, int row, int column,
            boolean errorNeeded, EvalContext context) {
        RenderContext renderContext = context.renderContext;
        if (renderContext.hasTable) {
            Operand override = (Operand)renderContext.transTable.entries.get(
                    Cell.toKey(cells.sheet.getIndex(), row, column));
            if (override != null) {
                return override;
            }
        }
        CellValue3 result = cells.findValue(row, new CellValue3(column), 4);
        if (result == null) {
            return EmptyValue3.EMPTY;
        }

        int resultType = result.code;
        if (resultType == 5) {
            ArrayValue2 array = (ArrayValue2)result.value;
            EvalFlags options = context.renderContext.options;
            if (options.enabled) {
                int sheetIndex = cells.sheet.getIndex();
                if (errorNeeded) {
                    if (array.isDeferred(context, sheetIndex)) {
                        return new RefToken(sheetIndex, array);
                    }
                } else {
                    if (array.needsEval(context, sheetIndex)) {
                        EvalContext ec = new EvalContext(context);
                        if (ec.sheet != cells.sheet) {
                            ec.setSheet(cells.sheet);
                        }
                        array.evaluate(ec);
                    } else if (array.needsRecalc()) {
                        context.renderContext.markRemaining();
                    }
                }
                return array.toOperand();
            } else if (array.type == 0) {
                if (options.trace.active) {
                    context.trackBlock(cells.sheet, array);
                }
                return NumberValue2.ZERO;
            }
        }
        return fromTypeCode(resultType, result.value);
    }

    /**
     * Uses op.size() as a kind. Kind 4 is returned as it is, kind 5 gives #REF, and kind 11 gives
     * #REF when its range is blocked. Any other kind is resolved step by step.
     */
    public static Operand resolveErrorChain(Operand op,
            EvalContext ec) {
        int type = op.size();
        switch (type) {
        case 4:
            return op;
        case 5:
            return ErrorValue.REF;
        case 11:
            return ((RangeValue)op).isBlocked(ec) ? ErrorValue.REF : op;
        }
        // In the loop an operand that resolves to itself gives #REF. Kind 4 is returned and kind 5
        // gives #REF. Kind 11 ends the loop and is returned without the blocked test made above.
        // Other kinds go on resolving.
        while (true) {
            Operand next = op.resolve(ec);
            if (next == op) {
                return ErrorValue.REF;
            }
            type = next.size();
            if (type == 4) {
                return next;
            }
            if (type == 5) {
                return ErrorValue.REF;
            }
            op = next;
            if (type == 11) {
                break;
            }
        }
        return op;
    }

    /**
     * Resolves until an operand resolves to itself, with no frozen test and no step limit. The
     * loop body holds two steps, which gives the same result as one step per turn.
     */
    public static Operand resolveCycle(Operand operand, EvalContext context) {
        Operand resolved = operand.resolve(context);
        if (operand == resolved) {
            return resolved;
        }
        while (true) {
            operand = resolved;
            resolved = operand.resolve(context);
            if (operand == resolved) {
                return resolved;
            }
            operand = resolved;
            resolved = operand.resolve(context);
            if (operand == resolved) {
                return resolved;
            }
        }
    }

    /**
     * Only when right is open and left.add(right) gives a result. Result and right then share one
     * ArgCache: result's if it has one, else right's, else a new one set on both.
     */
    public static void transferNote(Operand left, Operand right) {
        if (!right.isOpen()) return;
        Operand result = left.add(right);
        if (result == null) return;
        ArgCache cache = result.getStorage();
        if (cache == null) {
            cache = right.getStorage();
            if (cache == null) {
                cache = new ArgCache();
                right.setStorage(cache);
            }
            result.setStorage(cache);
        } else {
            right.setStorage(cache);
        }
    }

    /**
     * Each row is packed by buildSeries over its whole length, with the same fill, and the rows
     * are wrapped in a ValueGrid2.
     */
    public static TileGrid buildMatrix(Operand[][] values, Operand fill) {
        ArrayValue[] expr = new ArrayValue[values.length];
        for (int i = 0; i < values.length; i++)
            expr[i] = buildSeries(values[i], 0, values[i].length, fill);
        return new ValueGrid2(expr);
    }

    /**
     * Chooses typed storage when every entry, with nulls replaced by fill, has the kind of the
     * first: kind 3 gives bits, and kind 1 gives ints when all are integers and doubles otherwise.
     * index becomes 0 once fill is used. For example {1, null, 2.5} with fill 0 gives the doubles
     * {1, 0, 2.5}.
     */
    public static ArrayValue buildSeries(Operand[] values,
            int start, int end, Operand fill) {
        boolean gotFill = fill != null;
        Operand temp = values[start];
        int index;
        // A null first entry with a fill makes the fill the sample and counts it as used.
        if (gotFill && temp == null) {
            index = 0;
            temp = fill;
        } else {
            index = 1;
        }
        int tType = temp.size();
        boolean isInt;
        switch (tType) {
        case 3:
            isInt = false;
            break;
        case 1:
            isInt = ((NumberValue2)temp).isInteger();
            break;
        // Any other kind of first entry goes straight to a plain operand array.
        default:
            return buildArrayWith(values, start, end, fill);
        }
        for (int i = start + 1; i < end; i++) {
            if (!gotFill || values[i] != null) {
                if (tType != values[i].size()) {
                    return buildArrayWith(values, start, end, fill);
                }
                if (isInt) {
                    isInt = ((NumberValue2)values[i]).isInteger();
                }
            } else if (index != 0) {
                if (fill.size() != tType) {
                    return buildArrayWith(values, start, end, fill);
                }
                if (isInt) {
                    isInt = ((NumberValue2)fill).isInteger();
                }
                index = 0;
            }
        }
        // the fill value is passed on only if it is used
        if (index != 0) {
            return buildTypedSeries(values, start, end, null, tType, isInt);
        }
        return buildTypedSeries(values, start, end, fill, tType, isInt);
    }

    /**
     * fillInt is tested before sampleType, so integer data always gives an int array. Numbers are
     * cut toward zero by the int cast, and the filler by truncate. Kind 1 gives doubles and kind 3
     * bits. Other kinds give an operand array, filled in place when the range is the whole array.
     */
    public static ArrayValue buildTypedSeries(Operand[] values,
            int start, int end, Operand fill, int sampleType, boolean fillInt) {
        int i;

        boolean gotFill = fill != null;
        if (fillInt) {
            int filler = 0;
            if (gotFill) {
                filler = ((NumberValue2)fill).truncate();
            }
            int[] temp = new int[end - start];
            for (i = start; i < end; i++) {
                if (!gotFill || values[i] != null) {
                    temp[i - start] = (int)((NumberValue2)values[i]).doubleValue();
                } else {
                    temp[i - start] = filler;
                }
            }
            return new IntArrayData(temp);
        } else if (sampleType == 1) {
            double filler = 0;
            if (gotFill) {
                filler = ((NumberValue2)fill).doubleValue();
            }
            double[] temp = new double[end - start];
            for (i = start; i < end; i++) {
                if (!gotFill || values[i] != null) {
                    temp[i - start] = ((NumberValue2)values[i]).doubleValue();
                } else {
                    temp[i - start] = filler;
                }
            }
            return new NumberArrayValues(temp);
        } else if (sampleType == 3) {
            boolean filler = false;
            if (gotFill) {
                filler = ((BooleanValue)fill).booleanValue();
            }
            BitArray temp = BitArray.create(end - start);
            for (i = start; i < end; i++) {
                if (!gotFill || values[i] != null) {
                    temp.set(i - start, ((BooleanValue)values[i]).booleanValue());
                } else {
                    temp.set(i - start, filler);
                }
            }
            return new PropertyEntry(temp);
        }

        Operand[] opArray;
        if (start > 0 || end < values.length) {
            opArray = new Operand[end - start];
            System.arraycopy(values, start, opArray, 0, opArray.length);
        } else {
            opArray = values;
        }
        if (gotFill) {
            boolean isOpen = true;
            for (int j = 0; j < opArray.length; j++) {
                if (opArray[j] == null) {
                    opArray[j] = fill;
                } else {
                    isOpen = false;
                }
            }
            // isOpen stays true only when no entry was non-null. Then null is returned instead of
            // a segment made only of fill, which includes an empty range with a fill.
            if (isOpen) {
                return null;
            }
        }
        return new LinkedSegment(opArray);
    }

    /**
     * Makes a one-element series. A finite number becomes an int array when it is an integer and a
     * double array otherwise. An operand that isNormal is read as a boolean bit. Anything else is
     * kept as an operand.
     */
    public static ArrayValue toSeries(Operand p) {
        if (p.isFinite()) {
            NumberValue2 number = (NumberValue2)p;
            if (number.isInteger()) {
                return new IntArrayData(new int[] { number.truncate() });
            }
            return new NumberArrayValues(new double[] { number.doubleValue() });
        } else if (p.isNormal()) {
            BitArray bits = BitArray.create(1);
            bits.set(0, ((BooleanValue)p).booleanValue());
            return new PropertyEntry(bits);
        }
        return new LinkedSegment(new Operand[] { p });
    }

    /**
     * Fills each slot of result from p[offset + i]. Each operand is inverted, then read through
     * getCoefficient with levMode. An error comes back at once, and a null coefficient gives
     * #VALUE. p must hold offset + result.length entries.
     */
    public static ErrorValue collectNumbers(Operand[] p, EvalContext ec, int offset, final double[] result, int levMode) {
        for (int i = 0; i < result.length; i++) {
            Operand n = p[i + offset].inverse(ec);
            if (n.isError()) {
                return (ErrorValue)n;
            }
            NumberValue2 number = n.getCoefficient(ec, levMode);
            if (number == null) {
                return ErrorValue.VALUE;
            }
            result[i] = number.doubleValue();
        }
        return null;
    }

    /**
     * Writes result[iterator .. iterator + limit) from p starting at offset. Closed operands are
     * skipped, and their slots keep what they held. For example iterator 2, limit 3 and offset 1
     * fill result[2..4] from p[1..3].
     */
    public static ErrorValue collectNumbersRange(Operand[] p, EvalContext ec, int offset, final double[] result, int iterator, int limit, int levMode) {
        for (int i = iterator; i < iterator+limit; i++) {
            Operand op = p[i-iterator+offset];
            if (!op.isClosed()) {
                Operand n = op.inverse(ec);
                if (n.isError()) {
                    return (ErrorValue)n;
                }
                NumberValue2 number = n.getCoefficient(ec, levMode);
                if (number == null) {
                    return ErrorValue.VALUE;
                }
                result[i] = number.doubleValue();
            }
        }
        return null;
    }

    /**
     * Each value is read with coefficient mode 7 and must pass ec.isValidIndex, or #NUM is
     * returned. It is then turned into a date with ec.toDate.
     */
    public static ErrorValue collectRefs(Operand[] p, EvalContext ec, int offset, CalendarDate[] result, int iterator) {
        for (int i = 0; i < result.length; i++) {
            Operand n = p[i + offset].inverse(ec);
            if (n.isError()) {
                return (ErrorValue)n;
            }
            NumberValue2 number = n.getCoefficient(ec, 7);
            if (number == null) {
                return ErrorValue.VALUE;
            }
            if (!ec.isValidIndex(number.doubleValue())) {
                return ErrorValue.NUM;
            }
            result[i] = ec.toDate(number.getValue());
        }
        return null;
    }

    /**
     * Turns each operand into a grid with getFactor(ec, 64). The shared empty operand takes the
     * given error when one is passed. On any error, the grids already collected in slots below i
     * get setFlag(true), going down to slot 0, before the error is returned.
     */
    public static ErrorValue collectArrays(Operand[] p, EvalContext ec, int offset, final Grid[] result, ErrorValue error) {
        for (int i = 0; i < result.length; i++) {
            Operand op = p[i + offset];
            if (op != EmptyValue3.EMPTY) {
                if (op.isError()) {
                    if (i > 0) {
                        do {
                            i--;
                            result[i].setFlag(true);
                        } while (i != 0);
                    }
                    return (ErrorValue)op;
                }
                result[i] = op.getFactor(ec, 64);
                // A grid of kind 4 stands for an error, which is read from its first cell.
                if (result[i].size() == 4) {
                    ErrorValue gridError = (ErrorValue)result[i].valueAt(0, 0);
                    if (i > 0) {
                        do {
                            i--;
                            result[i].setFlag(true);
                        } while (i != 0);
                    }
                    return gridError;
                }
            } else if (error != null) {
                if (i > 0) {
                    do {
                        i--;
                        result[i].setFlag(true);
                    } while (i != 0);
                }
                return error;
            } else {
                result[i] = op.getFactor(ec, 64);
            }
        }
        return null;
    }

    /**
     * A number becomes a complex value with no imaginary part. Text is parsed by the Complex
     * constructor. Blank text, a failed parse, or a unit other than the one of the first parsed
     * text all give #NUM. Numbers never set that unit. An error is returned as it is, and any
     * other kind gives #NUM.
     */
    public static ErrorValue collectParsedValues(Operand[] p, EvalContext ec, int offset, final Complex[] result) {
        String suffix = null;
        for (int i = 0; i < result.length; i++) {
            Operand op = p[i + offset].inverse(ec);
            switch (op.size()) {
            case 1:
                NumberValue2 numval = (NumberValue2)op;
                result[i] = new Complex(numval.doubleValue(), 0);
                break;
            case 2:
                String text = ((EmptyValue)op).getValue();
                if (StringUtil.isBlank(text)) {
                    return ErrorValue.NUM;
                }
                try {
                    result[i] = new Complex(text);
                    if (suffix == null) {
                        suffix = result[i].getUnit();
                    } else {
                        if (!suffix.equals(result[i].getUnit())) {
                            return ErrorValue.NUM;
                        }
                    }
                } catch (Exception ex) {
                    return ErrorValue.NUM;
                }
                break;
            case 4:
                return (ErrorValue)op;
            default:
                return ErrorValue.NUM;
            }
        }
        return null;
    }

    /**
     * Each operand is inverted and read in text form through getCell. An error is returned, and an
     * operand with no text form gives #VALUE.
     */
    public static ErrorValue collectStrings(Operand[] p, EvalContext ec, int offset, String[] result) {
        for (int i = 0; i < result.length; i++) {
            Operand n = p[i + offset].inverse(ec);
            if (n.isError()) {
                return (ErrorValue)n;
            }
            EmptyValue s = n.getCell(ec);
            if (s == null) {
                return ErrorValue.VALUE;
            }
            result[i] = s.getValue();
        }
        return null;
    }

    /**
     * Each operand is inverted and read through getEntry as a boolean. An error is returned, and a
     * null entry gives #VALUE.
     */
    public static ErrorValue collectBooleans(Operand[] p, EvalContext ec, int offset, boolean[] result) {
        for (int i = 0; i < result.length; i++) {
            Operand n = p[i + offset].inverse(ec);
            if (n.isError()) {
                return (ErrorValue)n;
            }
            BooleanValue b = n.getEntry(ec);
            if (b == null) {
                return ErrorValue.VALUE;
            }
            result[i] = b.booleanValue();
        }
        return null;
    }

    /**
     * Each operand becomes a grid. The grid is reset and its numbers are read into an array sized
     * by its height. toVector returns how many it wrote, or an error. The array is then cut to
     * that count, so a height of 5 with a count of 3 gives three values.
     */
    public static ErrorValue collectMatrices(Operand[] p, EvalContext ec, int offset, final double[][] result, StyleFlags sf, double zero) {
        for (int i = 0; i < result.length; i++) {
            Operand op = p[i + offset];
            if (op.isError()) {
                return (ErrorValue) op;
            }
            Grid buffer = op.getFactor(ec, 64);
            if (buffer.size() == 4) {
                return (ErrorValue)buffer.valueAt(0, 0);
            }
            int count = buffer.height();
            double[] values = new double[count];
            buffer.reset();
            op = buffer.toVector(values, ec, sf);
            // The grid is flagged before the result is tested, so it is flagged even when toVector
            // returns an error.
            buffer.setFlag(true);
            if (op.isError()) {
                return (ErrorValue)op;
            }
            count = (int)((NumberValue2)op).doubleValue();
            if (count < values.length) {
                double[] t = new double[count];
                System.arraycopy(values, 0, t, 0, count);
                values = t;
            }
            result[i] = values;
        }
        return null;
    }
}
