package app.layout;

/**
 * Worksheet functions of the core group (IF, ROW, COLUMN ...): each takes the unevaluated
 * arguments of the call and evaluates what it needs; a result may be an argument itself (a
 * reference or an expression), which the caller resolves.
 */
final class CoreFunctions {

    private CoreFunctions() {
    }

    /**
     * IF(condition, then, else): the condition is evaluated to a value; an error is the result,
     * a value without a boolean meaning gives #VALUE. The chosen branch is returned as it is (a
     * reference stays a reference); without that branch the result is the condition's boolean.
     */
    static Operand evaluateIf(Operand[] args, EvalContext ctx) {
        Operand condition = args[0].evaluateValue(ctx);
        if (condition.isError()) {
            return condition;
        }
        BooleanValue test = condition.getEntry(ctx);
        if (test == null) {
            return ErrorValue.VALUE;
        }
        int branch = test.booleanValue() ? 1 : 2;
        if (args.length > branch) {
            return args[branch];
        }
        return test;
    }

    /**
     * HYPERLINK(link_location, [friendly_name]): the value the cell shows, the friendly name when
     * it is given (and not left out), else the link location, each evaluated to one value; an
     * error is the result. Following the link is the viewer's business, not the formula's.
     */
    static Operand hyperlink(Operand[] args, EvalContext ctx) {
        Operand shown = args.length > 1 && args[1] != EmptyValue.MISSING ? args[1] : args[0];
        return shown.evaluateValue(ctx);
    }

    /**
     * ROW (row true) or COLUMN: the 1-based row or column of the reference's first cell; without
     * an argument, of the cell the formula is in. An argument that is no reference gives its error
     * or #VALUE.
     */
    static Operand rowOrColumn(Operand[] args, EvalContext ctx, boolean row) {
        if (args == null || args.length == 0 || args[0].isMissing()) {
            return ArgumentHelper.numberOfInt((row ? ctx.row : ctx.column) + 1);
        }
        Operand ref = ArgumentHelper.toReference(args[0], ctx);
        if (ref.isError()) {
            return ref;
        }
        Reference bounds = ((RangeValue) ref).getBounds();
        return ArgumentHelper.numberOfInt((row ? bounds.getRow() : bounds.getColumn()) + 1);
    }

    /**
     * An integer argument: args[i] evaluated to one number and truncated; absent (beyond the
     * arguments or left out) gives absent. The result is an Integer, or the ErrorValue to return
     * (the argument's error, #VALUE for a value that is no number).
     */
    private static Object intArgument(Operand[] args, int i, EvalContext ctx, int absent) {
        if (i >= args.length || args[i].isMissing()) {
            return absent;
        }
        Operand value = args[i].inverse(ctx);
        if (value.isError()) {
            return value;
        }
        NumberValue2 number = value.getCoefficient(ctx, 7);
        if (number == null) {
            return ErrorValue.VALUE;
        }
        return (int) number.doubleValue();
    }

    /**
     * INDEX(reference, row, [column], [area]) and INDEX(array, row, [column]): the cell at the
     * 1-based row and column of the reference (row or column 0: the whole column or row), or the
     * element of the array. In a one-row reference or array a single index counts columns. Indexes
     * outside the area give #REF!; an area number other than 1 gives #REF! (the reference is one
     * area); a 0 index into an array gives #VALUE!.
     */
    static Operand index(int mode, Operand[] args, EvalContext ctx) {
        if (args.length < 2) {
            return ErrorValue.VALUE;
        }
        Object row = intArgument(args, 1, ctx, 0);
        if (row instanceof Operand) {
            return (Operand) row;
        }
        boolean columnGiven = args.length > 2 && !args[2].isMissing();
        Object column = intArgument(args, 2, ctx, 0);
        if (column instanceof Operand) {
            return (Operand) column;
        }
        Object area = intArgument(args, 3, ctx, 1);
        if (area instanceof Operand) {
            return (Operand) area;
        }
        int r = (Integer) row;
        int c = (Integer) column;
        Operand source = ArgumentHelper.resolveRefChain(args[0], ctx);
        if (source.isError()) {
            return source;
        }
        if (source.isRange()) {
            Reference bounds = ((RangeValue) source).getBounds();
            int rows = bounds.getRowCount();
            int columns = bounds.getColumnCount();
            if (!columnGiven && rows == 1 && columns > 1) {
                c = r;
                r = 1;
            }
            if ((Integer) area != 1 || r < 0 || c < 0 || r > rows || c > columns) {
                return ErrorValue.REF;
            }
            int firstRow = bounds.getRow();
            int firstColumn = bounds.getColumn() & 0x3FFF;
            int r1 = r == 0 ? firstRow : firstRow + r - 1;
            int r2 = r == 0 ? bounds.getLastRow() : r1;
            int c1 = c == 0 ? firstColumn : firstColumn + c - 1;
            int c2 = c == 0 ? bounds.getLastColumn() & 0x3FFF : c1;
            return new RangeValue(32, bounds.withArea(r1, c1, r2, c2));
        }
        Grid grid = source.getFactor(ctx, 64);
        if (grid.size() == 4) {
            return grid.valueAt(0, 0);
        }
        int rows = grid.depth();
        int columns = grid.length2();
        if (!columnGiven && rows == 1 && columns > 1) {
            c = r;
            r = 1;
        } else if (!columnGiven && columns == 1) {
            c = 1;
        }
        Operand result;
        if (r < 0 || c < 0 || r > rows || c > columns) {
            result = ErrorValue.REF;
        } else if (r == 0 || c == 0) {
            result = ErrorValue.VALUE;
        } else {
            result = grid.valueAt(r - 1, c - 1);
        }
        grid.setFlag(true);
        return result;
    }

    /**
     * OFFSET(reference, rows, columns, [height], [width]): the area moved by rows and columns
     * from the reference's first cell, height rows by width columns (the reference's size when
     * left out; negative sizes reach up or left). #REF! for a zero size or an area that leaves
     * the sheet.
     */
    static Operand offset(int mode, Operand[] args, EvalContext ctx) {
        if (args.length < 3) {
            return ErrorValue.VALUE;
        }
        Operand ref = ArgumentHelper.toReference(args[0], ctx);
        if (ref.isError()) {
            return ref;
        }
        Reference bounds = ((RangeValue) ref).getBounds();
        Object[] numbers = {
                intArgument(args, 1, ctx, 0), intArgument(args, 2, ctx, 0),
                intArgument(args, 3, ctx, bounds.getRowCount()), intArgument(args, 4, ctx, bounds.getColumnCount()) };
        for (Object number : numbers) {
            if (number instanceof Operand) {
                return (Operand) number;
            }
        }
        int height = (Integer) numbers[2];
        int width = (Integer) numbers[3];
        if (height == 0 || width == 0) {
            return ErrorValue.REF;
        }
        int r1 = bounds.getRow() + (Integer) numbers[0];
        int c1 = (bounds.getColumn() & 0x3FFF) + (Integer) numbers[1];
        int r2 = height > 0 ? r1 + height - 1 : r1;
        int c2 = width > 0 ? c1 + width - 1 : c1;
        if (height < 0) {
            r1 += height + 1;
        }
        if (width < 0) {
            c1 += width + 1;
        }
        if (r1 < 0 || c1 < 0 || r2 > 1048575 || c2 > 16383) {
            return ErrorValue.REF;
        }
        return new RangeValue(32, bounds.withArea(r1, c1, r2, c2));
    }

    private static final java.util.regex.Pattern A1_AREA = java.util.regex.Pattern.compile(
            "\\$?[A-Za-z]{1,3}\\$?[0-9]{1,7}(:\\$?[A-Za-z]{1,3}\\$?[0-9]{1,7})?"
            + "|\\$?[A-Za-z]{1,3}:\\$?[A-Za-z]{1,3}|\\$?[0-9]{1,7}:\\$?[0-9]{1,7}");

    /**
     * INDIRECT(text, [a1]): the reference the text names in A1 notation ("B2", "A1:C3", "A:C",
     * "2:5"), on the sheet given before '!' ('quoted' names allowed) or on the formula's sheet.
     * Text that names no reference, an unknown sheet, a range off the sheet or R1C1 notation (a1
     * FALSE) give #REF!.
     */
    static Operand indirect(Operand[] args, EvalContext ctx, int mode) {
        Operand value = args[0].inverse(ctx);
        if (value.isError()) {
            return value;
        }
        EmptyValue text = value.toText(ctx);
        if (text == null) {
            return ErrorValue.VALUE;
        }
        if (args.length > 1 && !args[1].isMissing()) {
            Operand style = args[1].inverse(ctx);
            if (style.isError()) {
                return style;
            }
            BooleanValue a1 = style.getEntry(ctx);
            if (a1 == null) {
                return ErrorValue.VALUE;
            }
            if (!a1.booleanValue()) {
                return ErrorValue.REF;
            }
        }
        String name = text.getValue().trim();
        TreeNode2 sheetPart = null;
        int bang = name.lastIndexOf('!');
        if (bang >= 0) {
            String sheetName = name.substring(0, bang);
            if (sheetName.length() > 1 && sheetName.startsWith("'") && sheetName.endsWith("'")) {
                sheetName = sheetName.substring(1, sheetName.length() - 1).replace("''", "'");
            }
            Sheet sheet = ctx.workbook.findSheet(sheetName);
            if (sheet == null) {
                return ErrorValue.REF;
            }
            sheetPart = ctx.renderContext.pieceAt(sheet.getIndex());
            name = name.substring(bang + 1);
        }
        if (!A1_AREA.matcher(name).matches()) {
            return ErrorValue.REF;
        }
        CellRange range = CellRange.parse(name);
        if (range.firstRow < 0 || range.firstColumn < 0 || range.lastRow > 1048575 || range.lastColumn > 16383) {
            return ErrorValue.REF;
        }
        boolean single = range.firstRow == range.lastRow && range.firstColumn == range.lastColumn;
        Reference ref;
        if (sheetPart == null) {
            ref = single ? Reference.newRef(range.firstRow, range.firstColumn)
                    : Reference.newArea(range.firstRow, range.firstColumn, range.lastRow, range.lastColumn);
        } else {
            ref = single ? Reference.newExternalRef(sheetPart, range.firstRow, range.firstColumn)
                    : Reference.newExternalArea(sheetPart, range.firstRow, range.firstColumn, range.lastRow, range.lastColumn);
        }
        return new RangeValue(32, ref);
    }

    /**
     * CELL(info_type, [reference]): information about the first cell of the reference (the
     * formula's cell without one): "address" ($A$1, with the sheet for another sheet), "col",
     * "row", "contents" (its value), "type" ("b" blank, "l" text, "v" other), "filename"
     * (folder, [file] and sheet; "" for a document never saved), "prefix" (' left, " right, ^
     * centered, \ fill for a text cell), "protect" (1 locked), "format", "color" and
     * "parentheses" (from its number format), "width" (the standard width 8: the column widths
     * are not kept with the cells). Another info type gives #VALUE!.
     */
    static Operand cell(Operand[] args, EvalContext ctx) {
        Operand info = args[0].inverse(ctx);
        if (info.isError()) {
            return info;
        }
        EmptyValue text = info.toText(ctx);
        if (text == null) {
            return ErrorValue.VALUE;
        }
        String type = text.getValue().trim().toLowerCase(java.util.Locale.ROOT);
        int row = ctx.row;
        int column = ctx.column;
        Sheet sheet = ctx.sheet;
        if (args.length > 1 && !args[1].isMissing()) {
            Operand ref = ArgumentHelper.toReference(args[1], ctx);
            if (ref.isError()) {
                return ref;
            }
            Reference bounds = ((RangeValue) ref).getBounds();
            row = bounds.getRow();
            column = bounds.getColumn();
            TreeNode2 external = bounds.resolveValidExternal(ctx);
            if (external != null) {
                if (!ctx.workbook.hasSheet(external.index & 0xFFFF)) {
                    return ErrorValue.REF;
                }
                sheet = ctx.workbook.get(external.row & 0xFFFF);
            }
        }
        CellFactory cells = sheet == ctx.sheet ? ctx.cells : sheet.getCells();
        Cell cell = cells.getCell(row, column);
        CellStyle2 style = cell == null ? null : cell.getStyle();
        String format = style == null ? null : style.getNumberFormat();
        switch (type) {
            case "address": {
                StringBuilder sb = new StringBuilder();
                if (sheet != ctx.sheet) {
                    sb.append('\'').append(sheet.getName().replace("'", "''")).append("'!");
                }
                sb.append('$').append(CellReferences.columnName(column)).append('$').append(row + 1);
                return new EmptyValue(sb.toString());
            }
            case "col":
                return ArgumentHelper.numberOfInt(column + 1);
            case "row":
                return ArgumentHelper.numberOfInt(row + 1);
            case "contents":
                return ArgumentHelper.evaluateCell(cells, row, column, false, ctx);
            case "type":
                if (cell == null || cell.isEmpty()) {
                    return new EmptyValue("b");
                }
                return new EmptyValue(cell.getType() == 5 ? "l" : "v");
            case "filename": {
                String path = ctx.workbook.getContext().getFileName();
                if (path == null || path.isEmpty()) {
                    return new EmptyValue("");
                }
                int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
                return new EmptyValue(path.substring(0, slash + 1) + "[" + path.substring(slash + 1) + "]" + sheet.getName());
            }
            case "prefix": {
                if (cell == null || cell.getType() != 5 || style == null) {
                    return new EmptyValue("");
                }
                switch (style.getHorizontalAlignment()) {
                    case 257:
                        return new EmptyValue("'");
                    case 259:
                        return new EmptyValue("\"");
                    case 1802:
                        return new EmptyValue("^");
                    case BorderStyle.FILL:
                        return new EmptyValue("\\");
                    default:
                        return new EmptyValue("");
                }
            }
            case "protect":
                return ArgumentHelper.numberOfInt(style == null || style.isLocked() ? 1 : 0);
            case "width":
                return ArgumentHelper.numberOfInt(8);
            case "color":
                return ArgumentHelper.numberOfInt(format != null && format.matches("(?s).*;\\s*\\[[A-Za-z]+[0-9]*\\].*") ? 1 : 0);
            case "parentheses": {
                String positive = format == null ? "" : format.split(";", -1)[0];
                return ArgumentHelper.numberOfInt(positive.contains("(") ? 1 : 0);
            }
            case "format":
                return new EmptyValue(formatCode(format));
            default:
                return ErrorValue.VALUE;
        }
    }

    /**
     * CELL's code of a number format: "G" general, "@" text, "F"n fixed, ","n thousands, "C"n currency,
     * "P"n percent, "S"n scientific with n decimals, "D1" to "D9" the date and time formats; "-"
     * added when negative numbers are shown in color, "()" when positive numbers show parentheses.
     */
    private static String formatCode(String format) {
        if (format == null || format.isEmpty() || format.equalsIgnoreCase("General")) {
            return "G";
        }
        String[] sections = format.split(";", -1);
        String first = sections[0];
        String plain = first.replaceAll("\\[[^\\]]*\\]", "").replaceAll("\"[^\"]*\"", "");
        String lower = plain.toLowerCase(java.util.Locale.ROOT);
        if (plain.trim().equals("@")) {
            return "@";
        }
        String code;
        if (lower.matches(".*[dmyhs].*") && !lower.contains("e+")) {
            boolean time = lower.contains("h") || lower.contains("s");
            boolean ampm = lower.contains("am/pm") || lower.contains("a/p");
            if (time) {
                boolean seconds = lower.contains("s");
                code = ampm ? (seconds ? "D6" : "D7") : (seconds ? "D8" : "D9");
            } else if (lower.contains("mmm")) {
                code = lower.contains("d") && lower.contains("y") ? "D1" : lower.contains("d") ? "D2" : "D3";
            } else {
                code = lower.contains("y") ? "D4" : "D5";
            }
            return code;
        }
        int point = plain.indexOf('.');
        int decimals = 0;
        if (point >= 0) {
            for (int i = point + 1; i < plain.length() && (plain.charAt(i) == '0' || plain.charAt(i) == '#'); i++) {
                decimals++;
            }
        }
        if (plain.contains("%")) {
            code = "P" + decimals;
        } else if (lower.contains("e+") || lower.contains("e-")) {
            code = "S" + decimals;
        } else if (first.contains("$") || first.contains("\u00a4") || first.contains("\u20ac") || first.contains("\u00a3")) {
            code = "C" + decimals;
        } else if (plain.contains(",")) {
            code = "," + decimals;
        } else {
            code = "F" + decimals;
        }
        if (sections.length > 1 && sections[1].matches("(?s)\\s*\\[[A-Za-z]+[0-9]*\\].*")) {
            code += "-";
        }
        if (first.contains("(")) {
            code += "()";
        }
        return code;
    }

    // ------------------------------------------------------------------ argument helpers (groups)

    /** Whether argument i was given (present and not left out). */
    private static boolean given(Operand[] args, int i) {
        return args != null && args.length > i && args[i] != null && !args[i].isMissing();
    }

    /**
     * Arguments from..from + out.length - 1 as numbers; a left-out argument takes its default from
     * defaults (NaN there: the argument is required, its absence gives #VALUE!). Returns the error
     * to give, or null.
     */
    private static ErrorValue readNumbers(Operand[] args, EvalContext ctx, int from, double[] out, double[] defaults, int mode) {
        for (int i = 0; i < out.length; i++) {
            if (!given(args, from + i)) {
                if (Double.isNaN(defaults[i])) {
                    return ErrorValue.VALUE;
                }
                out[i] = defaults[i];
                continue;
            }
            double[] one = new double[1];
            ErrorValue e = ArgumentHelper.collectNumbers(args, ctx, from + i, one, mode);
            if (e != null) {
                return e;
            }
            out[i] = one[0];
        }
        return null;
    }

    /**
     * Argument i as a logical into out[0] (a boolean, or a number: non-zero is true); def when it
     * was left out. Returns the error to give, or null.
     */
    private static ErrorValue readFlag(Operand[] args, EvalContext ctx, int i, boolean def, boolean[] out) {
        if (!given(args, i)) {
            out[0] = def;
            return null;
        }
        Operand v = args[i].inverse(ctx);
        if (v.isError()) {
            return (ErrorValue) v;
        }
        if (v.isBoolean()) {
            out[0] = ((BooleanValue) v).booleanValue();
            return null;
        }
        NumberValue2 n = v.getCoefficient(ctx, 7);
        if (n == null) {
            return ErrorValue.VALUE;
        }
        out[0] = n.doubleValue() != 0.0;
        return null;
    }

    private static Operand number(double v) {
        if (Double.isNaN(v) || Double.isInfinite(v)) {
            return ErrorValue.NUM;
        }
        return ArgumentHelper.numberOf(v);
    }

    private static Operand text(String s) {
        return s.length() == 0 ? EmptyValue.EMPTY : new EmptyValue(s);
    }

    private static final double NONE = Double.NaN;

    // ------------------------------------------------------------------ numeric groups

    /**
     * The functions of numbers ArrayReference groups by their count of numeric arguments (count):
     * 2 -- DOLLAR (13), FIXED (14), LOG (109), TRUNC (197), USDOLLAR (204); 5 -- PV (56), FV (57),
     * NPER (58), PMT (59), DDB (144), DB (247), BETADIST (270), BETAINV (272); 6 -- RATE (60), IPMT
     * (167), PPMT (168), VDB (222); 3 -- ADDRESS (219). An id of the group this library does not
     * evaluate gives #NAME? (the function is not available).
     */
    static Operand numericFunction(ArrayReference call, Operand[] args, EvalContext ctx, int count, int mode) {
        int id = call.getFunc().getId();
        if (args == null || args.length == 0) {
            return ErrorValue.VALUE;
        }
        switch (id) {
            case 13:
            case 204:
            case 14: {
                double[] n = new double[2];
                ErrorValue e = readNumbers(args, ctx, 0, n, new double[] {NONE, 2}, mode);
                if (e != null) {
                    return e;
                }
                boolean[] noCommas = {false};
                if (id == 14 && (e = readFlag(args, ctx, 2, false, noCommas)) != null) {
                    return e;
                }
                if (n[1] > 127) {
                    return ErrorValue.VALUE;
                }
                return text(fixedText(n[0], (int) Math.floor(n[1]), id != 14, id == 14 && noCommas[0]));
            }
            case 109: {
                double[] n = new double[2];
                ErrorValue e = readNumbers(args, ctx, 0, n, new double[] {NONE, 10}, mode);
                if (e != null) {
                    return e;
                }
                if (n[0] <= 0 || n[1] <= 0) {
                    return ErrorValue.NUM;
                }
                if (n[1] == 1) {
                    return ErrorValue.DIV_ZERO;
                }
                return number(Math.log(n[0]) / Math.log(n[1]));
            }
            case 197: {
                double[] n = new double[2];
                ErrorValue e = readNumbers(args, ctx, 0, n, new double[] {NONE, 0}, mode);
                if (e != null) {
                    return e;
                }
                return number(truncate(n[0], (int) Math.floor(n[1])));
            }
            case 56:
            case 57:
            case 58:
            case 59: {
                double[] n = new double[5];
                ErrorValue e = readNumbers(args, ctx, 0, n, new double[] {NONE, NONE, NONE, 0, 0}, mode);
                if (e != null) {
                    return e;
                }
                boolean begin = n[4] != 0;
                switch (id) {
                    case 56:
                        return number(presentValue(n[0], n[1], n[2], n[3], begin));
                    case 57:
                        return number(futureValue(n[0], n[1], n[2], n[3], begin));
                    case 58:
                        return number(periods(n[0], n[1], n[2], n[3], begin));
                    default:
                        return number(payment(n[0], n[1], n[2], n[3], begin));
                }
            }
            case 144: {
                double[] n = new double[5];
                ErrorValue e = readNumbers(args, ctx, 0, n, new double[] {NONE, NONE, NONE, NONE, 2}, mode);
                if (e != null) {
                    return e;
                }
                return number(doubleDeclining(n[0], n[1], n[2], n[3], n[4]));
            }
            case 247: {
                double[] n = new double[5];
                ErrorValue e = readNumbers(args, ctx, 0, n, new double[] {NONE, NONE, NONE, NONE, 12}, mode);
                if (e != null) {
                    return e;
                }
                return number(fixedDeclining(n[0], n[1], n[2], n[3], n[4]));
            }
            case 270:
            case 272: {
                double[] n = new double[5];
                ErrorValue e = readNumbers(args, ctx, 0, n, new double[] {NONE, NONE, NONE, 0, 1}, mode);
                if (e != null) {
                    return e;
                }
                double a = n[1], b = n[2], lo = n[3], hi = n[4];
                if (a <= 0 || b <= 0 || lo >= hi) {
                    return ErrorValue.NUM;
                }
                if (id == 270) {
                    if (n[0] < lo || n[0] > hi) {
                        return ErrorValue.NUM;
                    }
                    return number(BetaFunctions.cdf((n[0] - lo) / (hi - lo), a, b));
                }
                if (n[0] <= 0 || n[0] > 1) {
                    return ErrorValue.NUM;
                }
                return number(lo + BetaFunctions.inverse(n[0], a, b) * (hi - lo));
            }
            case 60: {
                double[] n = new double[6];
                ErrorValue e = readNumbers(args, ctx, 0, n, new double[] {NONE, NONE, NONE, 0, 0, 0.1}, mode);
                if (e != null) {
                    return e;
                }
                return FinanceFormulas.solveRate(n[0], n[1], n[2], n[3], n[4] != 0, n[5]);
            }
            case 167:
            case 168: {
                double[] n = new double[6];
                ErrorValue e = readNumbers(args, ctx, 0, n, new double[] {NONE, NONE, NONE, NONE, 0, 0}, mode);
                if (e != null) {
                    return e;
                }
                double rate = n[0], per = n[1], nper = n[2], pv = n[3], fv = n[4];
                boolean begin = n[5] != 0;
                if (per < 1 || per >= nper + 1) {
                    return ErrorValue.NUM;
                }
                double interest = interestPart(rate, per, nper, pv, fv, begin);
                return number(id == 167 ? interest : payment(rate, nper, pv, fv, begin) - interest);
            }
            case 222: {
                double[] n = new double[6];
                ErrorValue e = readNumbers(args, ctx, 0, n, new double[] {NONE, NONE, NONE, NONE, NONE, 2}, mode);
                if (e != null) {
                    return e;
                }
                boolean[] noSwitch = {false};
                if ((e = readFlag(args, ctx, 6, false, noSwitch)) != null) {
                    return e;
                }
                return number(variableDeclining(n[0], n[1], n[2], n[3], n[4], n[5], noSwitch[0]));
            }
            case 219:
                return address(args, ctx, mode);
            case 387:
            case 388:
            case 389: {
                double[] n = new double[1];
                ErrorValue e = readNumbers(args, ctx, 0, n, new double[] {NONE}, mode);
                if (e != null) {
                    return e;
                }
                int radix = id == 387 ? 2 : id == 388 ? 16 : 8;
                int bits = id == 387 ? 10 : id == 388 ? 40 : 30;
                double value = n[0] < 0 ? Math.ceil(n[0]) : Math.floor(n[0]);
                long limit = 1L << (bits - 1);
                if (value < -limit || value >= limit) {
                    return ErrorValue.NUM;
                }
                return places(Long.toString(value < 0 ? (long) value + (1L << bits) : (long) value, radix), value < 0, args, ctx, 1, mode);
            }
            case 411: {
                double[] n = new double[2];
                ErrorValue e = readNumbers(args, ctx, 0, n, new double[] {NONE, NONE}, mode);
                if (e != null) {
                    return e;
                }
                String suffix = "i";
                if (given(args, 2)) {
                    String[] t = new String[1];
                    if ((e = ArgumentHelper.collectStrings(args, ctx, 2, t)) != null) {
                        return e;
                    }
                    suffix = t[0].length() == 0 ? "i" : t[0];
                }
                if (!"i".equals(suffix) && !"j".equals(suffix)) {
                    return ErrorValue.VALUE;
                }
                return text(new Complex(n[0], n[1], suffix).format('.'));
            }
            case 418:
            case 419: {
                double[] n = new double[2];
                ErrorValue e = readNumbers(args, ctx, 0, n, new double[] {NONE, 0}, 5);
                if (e != null) {
                    return e;
                }
                boolean result = id == 418 ? n[0] == n[1] : n[0] >= n[1];
                return ArgumentHelper.numberOfInt(result ? 1 : 0);
            }
            case 423: {
                double[] n = new double[2];
                ErrorValue e = readNumbers(args, ctx, 0, n, new double[] {NONE, Double.POSITIVE_INFINITY}, 5);
                if (e != null) {
                    return e;
                }
                if (Double.isInfinite(n[1])) {
                    return number(ScalarFunctions.erf(n[0]));
                }
                return number(ScalarFunctions.erf(n[1]) - ScalarFunctions.erf(n[0]));
            }
            case 504: {
                double[] n = new double[5];
                ErrorValue e = readNumbers(args, ctx, 0, n, new double[] {NONE, NONE, NONE, 0, 1}, mode);
                if (e != null) {
                    return e;
                }
                if (n[1] <= 0 || n[2] <= 0 || n[3] >= n[4] || n[0] <= 0 || n[0] > 1) {
                    return ErrorValue.NUM;
                }
                return number(n[3] + BetaFunctions.inverse(n[0], n[1], n[2]) * (n[4] - n[3]));
            }
            default:
                return ErrorValue.NAME;
        }
    }

    /**
     * The digits of a base conversion padded to the places argument (argument i): a negative
     * number keeps its full ten-digit two's complement form and ignores places; places below the
     * digits' length or not above 0 give #NUM!, above 10 too.
     */
    private static Operand places(String digits, boolean negative, Operand[] args, EvalContext ctx, int i, int mode) {
        String upper = digits.toUpperCase(java.util.Locale.ROOT);
        if (negative || !given(args, i)) {
            return text(upper);
        }
        double[] n = new double[1];
        ErrorValue e = readNumbers(args, ctx, i, n, new double[] {NONE}, mode);
        if (e != null) {
            return e;
        }
        double width = Math.floor(n[0]);
        if (width <= 0 || width > 10 || width < upper.length()) {
            return ErrorValue.NUM;
        }
        StringBuilder sb = new StringBuilder();
        for (int k = upper.length(); k < width; k++) {
            sb.append('0');
        }
        return text(sb.append(upper).toString());
    }

    /**
     * number rounded to decimals places (negative: to the left of the point) as text with group
     * separators (unless noCommas); currency puts a dollar sign before it and shows a negative
     * amount in parentheses, as the currency format $#,##0.00_);($#,##0.00) does.
     */
    private static String fixedText(double number, int decimals, boolean currency, boolean noCommas) {
        java.math.BigDecimal rounded = java.math.BigDecimal.valueOf(number).setScale(decimals, java.math.RoundingMode.HALF_UP);
        java.math.BigDecimal magnitude = rounded.abs();
        java.text.DecimalFormatSymbols symbols = java.text.DecimalFormatSymbols.getInstance(java.util.Locale.US);
        StringBuilder pattern = new StringBuilder(noCommas ? "0" : "#,##0");
        if (decimals > 0) {
            pattern.append('.');
            for (int i = 0; i < decimals; i++) {
                pattern.append('0');
            }
        }
        java.text.DecimalFormat format = new java.text.DecimalFormat(pattern.toString(), symbols);
        format.setRoundingMode(java.math.RoundingMode.HALF_UP);
        String digits = format.format(magnitude);
        boolean negative = rounded.signum() < 0;
        if (currency) {
            return negative ? "($" + digits + ")" : "$" + digits;
        }
        return negative ? "-" + digits : digits;
    }

    /** number cut (toward zero) to digits decimal places; negative digits cut left of the point. */
    private static double truncate(double number, int digits) {
        if (digits > 300) {
            return number;
        }
        java.math.BigDecimal value = java.math.BigDecimal.valueOf(number);
        return value.setScale(digits, java.math.RoundingMode.DOWN).doubleValue();
    }

    /** PV: the present value of nper payments pmt at rate with the final value fv. */
    private static double presentValue(double rate, double nper, double pmt, double fv, boolean begin) {
        if (rate == 0) {
            return -(pmt * nper + fv);
        }
        double growth = Math.pow(1 + rate, nper);
        return -(fv + pmt * (1 + rate * (begin ? 1 : 0)) * (growth - 1) / rate) / growth;
    }

    /** FV: the value after nper periods of pv and the payments pmt at rate. */
    private static double futureValue(double rate, double nper, double pmt, double pv, boolean begin) {
        if (rate == 0) {
            return -(pv + pmt * nper);
        }
        double growth = Math.pow(1 + rate, nper);
        return -(pv * growth + pmt * (1 + rate * (begin ? 1 : 0)) * (growth - 1) / rate);
    }

    /** PMT: the payment that takes pv to fv in nper periods at rate. */
    private static double payment(double rate, double nper, double pv, double fv, boolean begin) {
        if (nper == 0) {
            return Double.NaN;
        }
        if (rate == 0) {
            return -(pv + fv) / nper;
        }
        double growth = Math.pow(1 + rate, nper);
        return -rate * (fv + pv * growth) / ((1 + rate * (begin ? 1 : 0)) * (growth - 1));
    }

    /** NPER: the number of payments pmt that take pv to fv at rate. */
    private static double periods(double rate, double pmt, double pv, double fv, boolean begin) {
        if (rate == 0) {
            return pmt == 0 ? Double.NaN : -(pv + fv) / pmt;
        }
        double adjusted = pmt * (1 + rate * (begin ? 1 : 0));
        double ratio = (adjusted - fv * rate) / (adjusted + pv * rate);
        return ratio <= 0 ? Double.NaN : Math.log(ratio) / Math.log(1 + rate);
    }

    /**
     * IPMT: the interest part of payment per: the balance after per - 1 periods times the rate
     * (discounted by one period for payments at the beginning; none in the first period then).
     */
    private static double interestPart(double rate, double per, double nper, double pv, double fv, boolean begin) {
        double pmt = payment(rate, nper, pv, fv, begin);
        if (begin && per == 1) {
            return 0;
        }
        double interest = futureValue(rate, per - 1, pmt, pv, begin) * rate;
        return begin ? interest / (1 + rate) : interest;
    }

    /**
     * DDB: the depreciation in period of an asset of cost worth salvage after life periods, the
     * book value falling by factor / life each period and never below salvage.
     */
    private static double doubleDeclining(double cost, double salvage, double life, double period, double factor) {
        if (cost < 0 || salvage < 0 || life <= 0 || period <= 0 || factor <= 0 || period > life) {
            return Double.NaN;
        }
        double rate = Math.min(factor / life, 1);
        double before = cost * Math.pow(1 - rate, period - 1);
        double after = cost * Math.pow(1 - rate, period);
        double depreciation = before - Math.max(after, salvage);
        return Math.max(depreciation, 0);
    }

    /**
     * DB: fixed-declining balance depreciation with the rate 1 - (salvage / cost)^(1 / life)
     * rounded to three places; the first period counts month months of twelve, a last partial
     * period (period life + 1) the rest.
     */
    private static double fixedDeclining(double cost, double salvage, double life, double period, double month) {
        month = Math.floor(month);
        life = Math.floor(life);
        period = Math.floor(period);
        if (cost < 0 || salvage < 0 || life <= 0 || period <= 0 || month < 1 || month > 12
                || period > life + (month < 12 ? 1 : 0)) {
            return Double.NaN;
        }
        if (cost == 0) {
            return 0;
        }
        double rate = Math.round((1 - Math.pow(salvage / cost, 1 / life)) * 1000) / 1000.0;
        double total = cost * rate * month / 12;
        if (period == 1) {
            return total;
        }
        double depreciation = 0;
        for (int p = 2; p <= period; p++) {
            depreciation = p == life + 1 ? (cost - total) * rate * (12 - month) / 12 : (cost - total) * rate;
            total += depreciation;
        }
        return depreciation;
    }

    /**
     * VDB: the depreciation from period start to period end (fractions allowed) by the declining
     * balance of factor / life, switching to straight line over the remaining life when that gives
     * more (unless noSwitch); a fraction of a period takes that fraction of the period's amount.
     */
    private static double variableDeclining(double cost, double salvage, double life, double start, double end,
            double factor, boolean noSwitch) {
        if (cost < 0 || salvage < 0 || life <= 0 || start < 0 || end < start || end > life || factor < 0) {
            return Double.NaN;
        }
        int periods = (int) Math.ceil(life);
        double[] amount = new double[periods];
        double book = cost;
        boolean straight = false;
        double straightAmount = 0;
        for (int p = 0; p < periods; p++) {
            double remaining = life - p;
            double declining = Math.min(book * factor / life, Math.max(book - salvage, 0));
            if (!noSwitch && !straight) {
                double line = Math.max(book - salvage, 0) / remaining;
                if (line > declining) {
                    straight = true;
                    straightAmount = line;
                }
            }
            double value = straight ? Math.min(straightAmount, Math.max(book - salvage, 0)) : declining;
            amount[p] = value;
            book -= value;
        }
        return cumulative(amount, end) - cumulative(amount, start);
    }

    /** The sum of the first t periods' amounts (a fraction of a period counting pro rata). */
    private static double cumulative(double[] amount, double t) {
        double sum = 0;
        int whole = (int) Math.floor(t);
        for (int p = 0; p < whole && p < amount.length; p++) {
            sum += amount[p];
        }
        if (whole < amount.length) {
            sum += amount[whole] * (t - whole);
        }
        return sum;
    }

    /**
     * ADDRESS(row, column, [abs_num], [a1], [sheet_text]): the reference text of the cell, absolute
     * (1), row-absolute (2), column-absolute (3) or relative (4); A1 style unless a1 is false (then
     * R1C1, relative parts in brackets); with the sheet name before it, quoted when it needs it.
     */
    private static Operand address(Operand[] args, EvalContext ctx, int mode) {
        double[] n = new double[3];
        ErrorValue e = readNumbers(args, ctx, 0, n, new double[] {NONE, NONE, 1}, mode);
        if (e != null) {
            return e;
        }
        int row = (int) Math.floor(n[0]);
        int column = (int) Math.floor(n[1]);
        int kind = (int) Math.floor(n[2]);
        if (row < 1 || column < 1 || row > 1048576 || column > 16384 || kind < 1 || kind > 4) {
            return ErrorValue.VALUE;
        }
        boolean[] a1 = {true};
        if ((e = readFlag(args, ctx, 3, true, a1)) != null) {
            return e;
        }
        boolean rowAbsolute = kind == 1 || kind == 2;
        boolean columnAbsolute = kind == 1 || kind == 3;
        StringBuilder sb = new StringBuilder();
        if (given(args, 4)) {
            String[] sheet = new String[1];
            if ((e = ArgumentHelper.collectStrings(args, ctx, 4, sheet)) != null) {
                return e;
            }
            if (sheet[0].length() > 0) {
                if (SheetNameRules.needsQuoting(sheet[0])) {
                    sb.append('\'').append(sheet[0].replace("'", "''")).append('\'');
                } else {
                    sb.append(sheet[0]);
                }
                sb.append('!');
            }
        }
        if (a1[0]) {
            if (columnAbsolute) {
                sb.append('$');
            }
            sb.append(CellReferences.columnName(column - 1));
            if (rowAbsolute) {
                sb.append('$');
            }
            sb.append(row);
        } else {
            sb.append('R').append(rowAbsolute ? String.valueOf(row) : "[" + row + "]");
            sb.append('C').append(columnAbsolute ? String.valueOf(column) : "[" + column + "]");
        }
        return text(sb.toString());
    }

    // ------------------------------------------------------------------ text groups

    /**
     * The text functions of texts text arguments followed by numbers optional numbers: SEARCH
     * (82), FIND (124), FINDB (205), SEARCHB (206) -- find, within, [start]; LEFT (115), RIGHT
     * (116), LEFTB (208), RIGHTB (209) -- text, [count]; SUBSTITUTE (120) -- text, old, new,
     * [instance]. The byte variants count a character above U+00FF as two bytes. An id of the
     * group this library does not evaluate gives #NAME?.
     */
    static Operand textFunction(int id, Operand[] args, EvalContext ctx, int texts, int numbers, int mode) {
        if (args == null || args.length < texts) {
            return ErrorValue.VALUE;
        }
        switch (id) {
            case 82:
            case 124:
            case 205:
            case 206:
            case 115:
            case 116:
            case 208:
            case 209:
            case 120:
                break;
            case 384:
            case 386:
            case 390:
            case 391:
            case 394:
            case 395:
                return convertBase(id, args, ctx, mode);
            default:
                return ErrorValue.NAME;
        }
        String[] s = new String[texts];
        ErrorValue e = ArgumentHelper.collectStrings(args, ctx, 0, s);
        if (e != null) {
            return e;
        }
        switch (id) {
            case 82:
            case 124:
            case 205:
            case 206: {
                boolean bytes = id == 205 || id == 206;
                String within = s[1];
                int length = bytes ? byteCount(within) : within.length();
                double[] n = new double[1];
                if ((e = readNumbers(args, ctx, 2, n, new double[] {1}, mode)) != null) {
                    return e;
                }
                double start = Math.floor(n[0]);
                if (start < 1 || start > length + 1) {
                    return ErrorValue.VALUE;
                }
                int from = bytes ? charIndexOfByte(within, (int) start - 1) : (int) start - 1;
                int at = id == 124 || id == 205 ? within.indexOf(s[0], from) : wildcardIndex(s[0], within, from);
                if (at < 0) {
                    return ErrorValue.VALUE;
                }
                return ArgumentHelper.numberOfInt((bytes ? byteCount(within.substring(0, at)) : at) + 1);
            }
            case 115:
            case 116:
            case 208:
            case 209: {
                double[] n = new double[1];
                if ((e = readNumbers(args, ctx, 1, n, new double[] {1}, mode)) != null) {
                    return e;
                }
                double count = Math.floor(n[0]);
                if (count < 0) {
                    return ErrorValue.VALUE;
                }
                String t = s[0];
                if (id == 115 || id == 116) {
                    int k = (int) Math.min(count, t.length());
                    return text(id == 115 ? t.substring(0, k) : t.substring(t.length() - k));
                }
                int limit = (int) Math.min(count, Integer.MAX_VALUE);
                if (id == 208) {
                    int end = charIndexOfByte(t, limit);
                    if (end > 0 && byteCount(t.substring(0, end)) > limit) {
                        end--;
                    }
                    return text(t.substring(0, end));
                }
                int used = 0;
                int begin = t.length();
                while (begin > 0 && used + byteLength(t.charAt(begin - 1)) <= limit) {
                    used += byteLength(t.charAt(begin - 1));
                    begin--;
                }
                return text(t.substring(begin));
            }
            default: {
                String t = s[0], old = s[1], replacement = s[2];
                if (given(args, 3)) {
                    double[] n = new double[1];
                    if ((e = readNumbers(args, ctx, 3, n, new double[] {NONE}, mode)) != null) {
                        return e;
                    }
                    double instance = Math.floor(n[0]);
                    if (instance < 1) {
                        return ErrorValue.VALUE;
                    }
                    if (old.length() == 0) {
                        return text(t);
                    }
                    int at = -1;
                    for (int k = 0; k < instance; k++) {
                        at = t.indexOf(old, at + (k == 0 ? 0 : old.length()));
                        if (at < 0) {
                            return text(t);
                        }
                    }
                    return text(t.substring(0, at) + replacement + t.substring(at + old.length()));
                }
                return text(old.length() == 0 ? t : t.replace(old, replacement));
            }
        }
    }

    private static int byteLength(char c) {
        return c > 0xFF ? 2 : 1;
    }

    private static int byteCount(String t) {
        int n = 0;
        for (int i = 0; i < t.length(); i++) {
            n += byteLength(t.charAt(i));
        }
        return n;
    }

    /** The index of the character at byte offset bytes (the text's length past its end). */
    private static int charIndexOfByte(String t, int bytes) {
        int b = 0;
        for (int i = 0; i < t.length(); i++) {
            if (b >= bytes) {
                return i;
            }
            b += byteLength(t.charAt(i));
        }
        return t.length();
    }

    /**
     * SEARCH's match: the first index at or after from where pattern matches, case-insensitively;
     * '?' matches one character, '*' any run, '~' takes the next character literally.
     */
    private static int wildcardIndex(String pattern, String within, int from) {
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '~' && i + 1 < pattern.length()) {
                regex.append(java.util.regex.Pattern.quote(String.valueOf(pattern.charAt(++i))));
            } else if (c == '?') {
                regex.append('.');
            } else if (c == '*') {
                regex.append(".*?");
            } else {
                regex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
            }
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(regex.toString(),
                java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.UNICODE_CASE | java.util.regex.Pattern.DOTALL)
                .matcher(within);
        return m.find(from) ? m.start() : -1;
    }

    /**
     * HEX2BIN (384), HEX2OCT (386), OCT2BIN (390), OCT2HEX (391), BIN2OCT (394), BIN2HEX (395):
     * number (at most ten digits of the source base, two's complement over 10 binary, 30 octal or
     * 40 hexadecimal bits), [places]; the result must fit the target's ten digits (#NUM! else).
     */
    private static Operand convertBase(int id, Operand[] args, EvalContext ctx, int mode) {
        String[] t = new String[1];
        ErrorValue e = ArgumentHelper.collectStrings(args, ctx, 0, t);
        if (e != null) {
            return e;
        }
        int from = id == 384 || id == 386 ? 16 : id == 390 || id == 391 ? 8 : 2;
        int to = id == 390 || id == 384 ? 2 : id == 386 || id == 394 ? 8 : 16;
        int fromBits = from == 16 ? 40 : from == 8 ? 30 : 10;
        int toBits = to == 16 ? 40 : to == 8 ? 30 : 10;
        String digits = t[0].trim();
        if (digits.length() > 10) {
            return ErrorValue.NUM;
        }
        long value;
        try {
            value = digits.length() == 0 ? 0 : Long.parseLong(digits, from);
        } catch (NumberFormatException ex) {
            return ErrorValue.NUM;
        }
        if (value < 0) {
            return ErrorValue.NUM;
        }
        if (value >= 1L << (fromBits - 1)) {
            value -= 1L << fromBits;
        }
        if (value < -(1L << (toBits - 1)) || value >= 1L << (toBits - 1)) {
            return ErrorValue.NUM;
        }
        boolean negative = value < 0;
        return places(Long.toString(negative ? value + (1L << toBits) : value, to), negative, args, ctx, 1, mode);
    }

    // ------------------------------------------------------------------ securities (BondFunctions)

    /** Arguments from..from + out.length - 1 as whole-day dates; the error to give, or null. */
    private static ErrorValue readDates(Operand[] args, EvalContext ctx, int from, java.time.LocalDate[] out) {
        for (int i = 0; i < out.length; i++) {
            if (!given(args, from + i)) {
                return ErrorValue.VALUE;
            }
        }
        CalendarDate[] dates = new CalendarDate[out.length];
        ErrorValue e = ArgumentHelper.collectRefs(args, ctx, from, dates, 0);
        if (e != null) {
            return e;
        }
        for (int i = 0; i < out.length; i++) {
            out[i] = java.time.LocalDate.of(dates[i].getYear(), dates[i].getMonth(), dates[i].getDay());
        }
        return null;
    }

    private static Operand serialOf(java.time.LocalDate date, EvalContext ctx) {
        return number(ctx.toSerial(new CalendarDate(date.getYear(), date.getMonthValue(), date.getDayOfMonth())));
    }

    private static boolean validFrequency(double frequency) {
        return frequency == 1 || frequency == 2 || frequency == 4;
    }

    private static boolean validBasis(double basis) {
        return basis >= 0 && basis <= 4;
    }

    /**
     * The securities functions of dates dates followed by numbers numbers (the last one the
     * optional day-count basis, 0 when left out): PRICEMAT (431), YIELDMAT (432) -- settlement,
     * maturity, issue, rate, yld/pr; INTRATE (433), RECEIVED (434), DISC (435), PRICEDISC (436),
     * YIELDDISC (437) -- settlement, maturity and two amounts; ACCRINTM (470) -- issue,
     * settlement, rate, par; PRICE (441), YIELD (442); COUPDAYBS .. COUPPCD (452-457) --
     * settlement, maturity, frequency; DURATION (458), MDURATION (459); ODDLPRICE (460), ODDLYIELD
     * (461); ODDFPRICE (462), ODDFYIELD (463); ACCRINT (469, with calc_method after the basis).
     * Dates out of order, a frequency other than 1, 2 or 4, a basis outside 0-4 or negative
     * amounts give #NUM!.
     */
    static Operand extendedFunction(int id, Operand[] args, EvalContext ctx, int dates, int numbers, int mode) {
        if (args == null || args.length < dates + numbers - 1) {
            return ErrorValue.VALUE;
        }
        java.time.LocalDate[] d = new java.time.LocalDate[dates];
        ErrorValue e = readDates(args, ctx, 0, d);
        if (e != null) {
            return e;
        }
        double[] n = new double[numbers];
        double[] defaults = new double[numbers];
        java.util.Arrays.fill(defaults, NONE);
        defaults[numbers - 1] = 0;
        if ((e = readNumbers(args, ctx, dates, n, defaults, mode)) != null) {
            return e;
        }
        int basis = (int) Math.floor(n[numbers - 1]);
        if (!validBasis(n[numbers - 1])) {
            return ErrorValue.NUM;
        }
        switch (id) {
            case 431:
            case 432: {
                java.time.LocalDate settle = d[0], maturity = d[1], issue = d[2];
                if (!settle.isBefore(maturity) || settle.isBefore(issue) || n[0] < 0 || n[1] < 0 || (id == 432 && n[1] <= 0)) {
                    return ErrorValue.NUM;
                }
                return number(id == 431 ? BondFunctions.priceAtMaturity(settle, maturity, issue, n[0], n[1], basis)
                        : BondFunctions.yieldAtMaturity(settle, maturity, issue, n[0], n[1], basis));
            }
            case 433:
            case 434:
            case 435:
            case 436:
            case 437:
            case 470: {
                if (!d[0].isBefore(d[1]) || n[0] <= 0 || n[1] <= 0) {
                    return ErrorValue.NUM;
                }
                switch (id) {
                    case 433:
                        return number(BondFunctions.interestRate(d[0], d[1], n[0], n[1], basis));
                    case 434: {
                        double r = BondFunctions.received(d[0], d[1], n[0], n[1], basis);
                        return r <= 0 ? ErrorValue.NUM : number(r);
                    }
                    case 435:
                        return number(BondFunctions.discountRate(d[0], d[1], n[0], n[1], basis));
                    case 436:
                        return number(BondFunctions.discountedPrice(d[0], d[1], n[0], n[1], basis));
                    case 437:
                        return number(BondFunctions.discountYield(d[0], d[1], n[0], n[1], basis));
                    default:
                        return number(BondFunctions.accruedAtMaturity(d[0], d[1], n[0], n[1], basis));
                }
            }
            case 441:
            case 442: {
                if (!d[0].isBefore(d[1]) || !validFrequency(n[3]) || n[0] < 0 || n[1] < 0 || n[2] <= 0) {
                    return ErrorValue.NUM;
                }
                int frequency = (int) n[3];
                return number(id == 441 ? BondFunctions.price(d[0], d[1], n[0], n[1], n[2], frequency, basis)
                        : BondFunctions.yield(d[0], d[1], n[0], n[1], n[2], frequency, basis));
            }
            case 452:
            case 453:
            case 454:
            case 455:
            case 456:
            case 457: {
                if (!d[0].isBefore(d[1]) || !validFrequency(n[0])) {
                    return ErrorValue.NUM;
                }
                int frequency = (int) n[0];
                switch (id) {
                    case 452:
                        return number(BondFunctions.daysBefore(d[0], d[1], frequency, basis));
                    case 453:
                        return number(BondFunctions.couponDays(d[0], d[1], frequency, basis));
                    case 454:
                        return number(BondFunctions.daysAfter(d[0], d[1], frequency, basis));
                    case 455:
                        return serialOf(BondFunctions.nextCoupon(d[0], d[1], frequency), ctx);
                    case 456:
                        return ArgumentHelper.numberOfInt(BondFunctions.couponCount(d[0], d[1], frequency));
                    default:
                        return serialOf(BondFunctions.previousCoupon(d[0], d[1], frequency), ctx);
                }
            }
            case 458:
            case 459: {
                if (!d[0].isBefore(d[1]) || !validFrequency(n[2]) || n[0] < 0 || n[1] < 0) {
                    return ErrorValue.NUM;
                }
                int frequency = (int) n[2];
                double duration = BondFunctions.duration(d[0], d[1], n[0], n[1], frequency, basis);
                return number(id == 458 ? duration : duration / (1 + n[1] / frequency));
            }
            case 460:
            case 461: {
                java.time.LocalDate settle = d[0], maturity = d[1], last = d[2];
                if (!last.isBefore(settle) || !settle.isBefore(maturity) || !validFrequency(n[3]) || n[0] < 0 || n[1] < 0
                        || n[2] <= 0) {
                    return ErrorValue.NUM;
                }
                int frequency = (int) n[3];
                return number(id == 460 ? BondFunctions.oddLastPrice(settle, maturity, last, n[0], n[1], n[2], frequency, basis)
                        : BondFunctions.oddLastYield(settle, maturity, last, n[0], n[1], n[2], frequency, basis));
            }
            case 462:
            case 463: {
                java.time.LocalDate settle = d[0], maturity = d[1], issue = d[2], first = d[3];
                if (!issue.isBefore(settle) || !settle.isBefore(first) || first.isAfter(maturity) || !validFrequency(n[3])
                        || n[0] < 0 || n[1] < 0 || n[2] <= 0) {
                    return ErrorValue.NUM;
                }
                int frequency = (int) n[3];
                return number(id == 462 ? BondFunctions.oddFirstPrice(settle, maturity, issue, first, n[0], n[1], n[2], frequency, basis)
                        : BondFunctions.oddFirstYield(settle, maturity, issue, first, n[0], n[1], n[2], frequency, basis));
            }
            case 469: {
                java.time.LocalDate issue = d[0], firstInterest = d[1], settle = d[2];
                if (!issue.isBefore(settle) || !validFrequency(n[2]) || n[0] <= 0 || n[1] <= 0) {
                    return ErrorValue.NUM;
                }
                boolean[] fromIssue = {true};
                if ((e = readFlag(args, ctx, dates + numbers, true, fromIssue)) != null) {
                    return e;
                }
                return number(BondFunctions.accrued(issue, firstInterest, settle, n[0], n[1], (int) n[2], basis, fromIssue[0]));
            }
            default:
                return ErrorValue.NAME;
        }
    }

    /**
     * AMORDEGRC (466) and AMORLINC (467): cost (before numbers numbers), date purchased and the
     * end of the first period (dates dates), then salvage, period, rate and the optional basis.
     */
    static Operand pairedFunction(int id, Operand[] args, EvalContext ctx, int before, int dates, int numbers, int mode) {
        if (args == null || args.length < before + dates + numbers - 1) {
            return ErrorValue.VALUE;
        }
        double[] cost = new double[before];
        ErrorValue e = readNumbers(args, ctx, 0, cost, new double[] {NONE}, mode);
        if (e != null) {
            return e;
        }
        java.time.LocalDate[] d = new java.time.LocalDate[dates];
        if ((e = readDates(args, ctx, before, d)) != null) {
            return e;
        }
        double[] n = new double[numbers];
        if ((e = readNumbers(args, ctx, before + dates, n, new double[] {NONE, NONE, NONE, 0}, mode)) != null) {
            return e;
        }
        double salvage = n[0], period = Math.floor(n[1]), rate = n[2];
        if (!validBasis(n[3]) || n[3] == 2 || cost[0] < 0 || salvage < 0 || salvage > cost[0] || period < 0 || rate <= 0
                || d[1].isBefore(d[0])) {
            return ErrorValue.NUM;
        }
        int basis = (int) Math.floor(n[3]);
        switch (id) {
            case 466:
                return number(BondFunctions.degressiveDepreciation(cost[0], d[0], d[1], salvage, (int) period, rate, basis));
            case 467:
                return number(BondFunctions.linearDepreciation(cost[0], d[0], d[1], salvage, (int) period, rate, basis));
            default:
                return ErrorValue.NAME;
        }
    }

    /**
     * BETA.DIST (503): x, alpha, beta (numbers numbers), cumulative (flags flags), [A], [B]: the
     * cumulative probability or the density of the beta distribution over [A, B] (0 to 1).
     */
    static Operand evaluate503(int id, Operand[] args, EvalContext ctx, int numbers, int flags, int mode) {
        if (args == null || args.length < numbers + flags) {
            return ErrorValue.VALUE;
        }
        double[] n = new double[numbers];
        ErrorValue e = readNumbers(args, ctx, 0, n, new double[] {NONE, NONE, NONE}, mode);
        if (e != null) {
            return e;
        }
        boolean[] cumulative = {false};
        if ((e = readFlag(args, ctx, numbers, false, cumulative)) != null) {
            return e;
        }
        double[] bounds = new double[2];
        if ((e = readNumbers(args, ctx, numbers + flags, bounds, new double[] {0, 1}, mode)) != null) {
            return e;
        }
        double x = n[0], alpha = n[1], beta = n[2], lo = bounds[0], hi = bounds[1];
        if (alpha <= 0 || beta <= 0 || lo >= hi || x < lo || x > hi) {
            return ErrorValue.NUM;
        }
        return number(cumulative[0] ? BetaFunctions.cdf((x - lo) / (hi - lo), alpha, beta)
                : BetaFunctions.density(x, alpha, beta, lo, hi));
    }

    /*
     * 561 and 569 are functions of the library's own numbering with no reading of their name
     * (fonttext's id table has none): they are not available here, as an unknown function is not
     * in a spreadsheet (#NAME?).
     */

    static Operand evaluate561(Operand[] args, EvalContext ctx) {
        return ErrorValue.NAME;
    }

    static Operand evaluate569(Operand[] args, EvalContext ctx) {
        return ErrorValue.NAME;
    }

    /**
     * SWITCH (571): SWITCH(expression, value1, result1, [value2, result2], ..., [default]): the
     * result beside the first value equal to the expression (numbers by value, texts without
     * regard to case, logicals), returned as given (a reference stays a reference); without a
     * match the default, or #N/A when there is none. An error in the expression is the result.
     */
    static Operand evaluate571(Operand[] args, EvalContext ctx) {
        if (args == null || args.length < 3) {
            return ErrorValue.VALUE;
        }
        Operand subject = args[0].evaluateValue(ctx);
        if (subject.isError()) {
            return subject;
        }
        int pairs = (args.length - 1) / 2;
        for (int i = 0; i < pairs; i++) {
            Operand candidate = args[1 + 2 * i].evaluateValue(ctx);
            if (candidate.isError()) {
                return candidate;
            }
            if (sameValue(subject, candidate)) {
                return args[2 + 2 * i];
            }
        }
        return (args.length - 1) % 2 == 1 ? args[args.length - 1] : ErrorValue.NA;
    }

    /** Whether two values are equal as SWITCH compares them: same kind, equal value. */
    private static boolean sameValue(Operand a, Operand b) {
        if (a.size() != b.size()) {
            return false;
        }
        switch (a.size()) {
            case 1:
                return ((NumberValue2) a).doubleValue() == ((NumberValue2) b).doubleValue();
            case 2:
                return ((EmptyValue) a).getText().equalsIgnoreCase(((EmptyValue) b).getText());
            case 3:
                return ((BooleanValue) a).booleanValue() == ((BooleanValue) b).booleanValue();
            case 5:
                return true;
            default:
                return false;
        }
    }
}
