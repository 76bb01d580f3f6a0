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
}
