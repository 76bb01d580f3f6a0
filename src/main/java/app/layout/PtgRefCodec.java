/*
 * Converts cell, row, column and area references and defined-name operands between R1C1 or A1
 * text, packed 64-bit longs and formula token objects, and writes those tokens into a byte buffer.
 * The parse methods return a packed long, or the both-flags invalid value on any failure. Factory
 * methods wrap packed values and names into the nested token classes. Each token's measure only
 * advances ParseState2.pos (and extraPos for array-mode extra data), while encode writes into
 * state.buf; both may return a replacement token, such as a sheet-qualified one in parse modes 2,
 * 3 and 12. resolveRefString, resolveSheetRef and resolveExternRef turn sheet and workbook text
 * into a ResolvedReference through the workbook's external-book list and extern-sheet table, and
 * they can grow both when put_sheet or true_unknown is true. Name tokens keep their state in
 * nameValue, which starts as text and is replaced by a 1-based name-table index or by cached
 * bytes, and they share the ctx.nameUsed flag.
 */
package app.layout;

import app.text.codec.ByteEncoder;
import app.text.codec.StringUtils;
import java.util.ArrayList;

/**
 * Builds and encodes cell, area, name and external-sheet operands.
 * A packed reference keeps the row in the low 32 bits and the column from bit 32 on;
 * 0x400000000000 marks a relative column, 0x800000000000 a relative row,
 * 0x10000000000000 a whole row, 0x20000000000000 a whole column (both set: invalid).
 */
class PtgRefCodec {

    /**
     * Shifts the column to bit 32 and sets the whole-column flag 0x20000000000000, adding the
     * relative-column flag 0x400000000000 when relative (together 9077567998918656). Example:
     * column 2, relative, gives (2 << 32) | 0x20400000000000, which appendRefText prints as "C"
     * with no row part.
     */
    public static long packColumnRef(int column, boolean relative) {
        return (long) column << 32 | (relative ? 9077567998918656L : 9007199254740992L);
    }

    /**
     * index is 0-based; the NamePtg constructor stores index + 1, so index 0 is kept as 1.
     */
    static FormulaToken newNameIdPtg(int index) {
        return new NameIdPtg(index);
    }

    static FormulaToken newNameIdPtgByName(String s) {
        return new NameIdPtg(s);
    }

    /**
     * Writes the column word of a packed reference. In relative mode, a relative column is written
     * as an offset from ctx.colOrigin, wrapped into 0..maxColumn. Example: column 1 with base 4
     * gives -3, and -3 + 1 + maxColumn stores as maxColumn - 2.
     */
    public static void writeRef(long ref, ParseContext ctx, ParseState2 state) {
        // The offset path runs only in relative mode and only when the packed relative-column flag
        // is set; every other case writes the stored column word as it is.
        if (ctx.relativeMode && (0x400000000000L & ref) != 0L) {
            long high = ref >> 32;
            // The high word holds the column in bits 0-13 and the two relative flags in bits
            // 14-15, so 0x3fff strips the flags before the origin is subtracted. A positive offset
            // is not wrapped here.
            int column = (int) (high & 0x3fffL) - ctx.colOrigin;
            if (column < 0) {
                column++;
                column += ctx.maxColumn;
            }
            // Legacy layout uses one byte for the column and a second byte for the flags: bits
            // 46-47 shifted right by 40 land on bits 6-7 (mask 0xc0), so a relative column gives
            // 0x40 and a relative row gives 0x80.
            if (ctx.legacyFormat) {
                byte[] buffer = state.buf;
                buffer[state.pos++] = (byte) column;
                buffer[state.pos++] = (byte) (int) (ref >> 40 & 0xc0L);
            } else {
                // Other formats put the 14-bit offset and the two flag bits (0xc000 of the high
                // word) into one 16-bit word.
                state.pos += ByteEncoder.writeShort(state.buf, state.pos, (short) (int) (column | high & 0xc000L));
            }
        } else {
            int mode = ctx.parseMode;
            // Parse modes 3 and 12 mask the word to 0x3fff, dropping both relative flags; other
            // modes keep all 16 high bits. Example: relative column 2 writes 0x4002 in other modes
            // and 0x0002 in modes 3 and 12.
            if (mode != 3 && mode != 12) {
                state.pos += ByteEncoder.writeShort(state.buf, state.pos, (short) (int) (ref >> 32 & 0xffffL));
            } else {
                state.pos += ByteEncoder.writeShort(state.buf, state.pos, (short) (int) (ref >> 32 & 0x3fffL));
            }
        }
    }

    /**
     * Sets the whole-row flag 0x10000000000000, plus the relative-row flag 0x800000000000 when
     * relative (together 4644337115725824). The int row is widened with sign extension, so a
     * negative row would also set the high bits; callers pass a 0-based non-negative index.
     */
    public static long packRowRef(int row, boolean relative) {
        return row | (relative ? 4644337115725824L : 4503599627370496L);
    }

    /**
     * Packs one cell, not a range: row in the low 32 bits, column from bit 32, and a flag for each
     * relative part. Example: packArea(4, false, 2, true) prints through appendRefText as "C$5".
     */
    public static long packArea(int row, boolean rowRelative, int column, boolean columnRelative) {
        long area = row | ((long) column << 32);
        if (rowRelative) {
            area |= 0x800000000000L;
        }
        return columnRelative ? area | 0x400000000000L : area;
    }

    /** Parses an R1C1 reference (R/C, or Z/S for the localized notation). */
    public static long parseRefSpec(ParseContext fmt, char[] chars, int cpos, int chars_end) {
        // 13510798882111488 is 0x30000000000000, with both the whole-row and whole-column flags
        // set, which marks an invalid reference. Every failing path returns this value.
        long ret = 13510798882111488L;
        // OR-ing with 0x20 lowercases ASCII letters, so 'R' and 'r' compare equal. Non-letters
        // change too, but none of them can then equal the letters being tested.
        char c = (char) (chars[cpos] | 0x20);
        boolean isColumn;
        // The localized notation uses Z for rows and S for columns in place of R and C.
        if (fmt.localizedR1C1) {
            if (c == 's') {
                isColumn = true;
            } else if (c == 'z') {
                isColumn = false;
            } else {
                return ret;
            }
        } else if (c == 'c') {
            isColumn = true;
        } else if (c == 'r') {
            isColumn = false;
        } else {
            return ret;
        }
        // A bare "R" or "C" is the whole row or column at the origin, marked relative (offset 0).
        if (++cpos == chars_end) {
            return isColumn ? packColumnRef(fmt.colOrigin, true) : packRowRef(fmt.rowOrigin, true);
        }
        c = chars[cpos];
        boolean bracket;
        boolean negative;
        // A bracket starts a relative offset, written [n], [+n] or [-n]. Plain digits are an
        // absolute 1-based index.
        if (c == '[') {
            if (++cpos == chars_end) {
                return ret;
            }
            c = chars[cpos];
            if (c == '-') {
                if (++cpos == chars_end) {
                    return ret;
                }
                c = chars[cpos];
                bracket = true;
                negative = true;
            } else {
                if (c == '+') {
                    if (++cpos == chars_end) {
                        return ret;
                    }
                    c = chars[cpos];
                }
                bracket = true;
                negative = false;
            }
        } else {
            bracket = false;
            negative = false;
        }
        // colm_max is used only for the column part that follows a row part.
        int colm_max = 255;
        int row;
        if (c >= '0' && c <= '9') {
            int value = c - '0';
            int max;
            // The limit is 255 columns or 65535 rows in the legacy format (unless sheetScope is
            // 2), and 16383 or 1048575 otherwise.
            if (fmt.legacyFormat && fmt.sheetScope != 2) {
                max = isColumn ? 255 : 65535;
            } else {
                max = isColumn ? 16383 : 1048575;
            }
            // Absolute numbers are 1-based, so one more is allowed. Example: legacy "R65536"
            // passes the check and becomes row index 65535.
            if (!bracket) {
                max++;
            }
            int digit;
            while (true) {
                // Input ends inside the digits. A bracket without its ']' is invalid. Otherwise
                // the 1-based value becomes a 0-based absolute whole row or column, so "C3" gives
                // column 2 and "R0" gives -1, which is rejected.
                if (++cpos == chars_end) {
                    if (bracket) {
                        return ret;
                    }
                    if (--value < 0) {
                        return ret;
                    }
                    return isColumn ? packColumnRef(value, false) : packRowRef(value, false);
                }
                digit = chars[cpos];
                if (digit < '0' || digit > '9') {
                    break;
                }
                digit -= '0';
                value = value * 10 + digit;
                // The check runs after each digit, so a long digit string stops before the int can
                // overflow.
                if (value > max) {
                    return ret;
                }
            }
            // After the loop, digit holds the first non-digit character, which must be ']' to
            // close a bracket.
            if (bracket) {
                if (digit != ']') {
                    return ret;
                }
                cpos++;
            }
            if (isColumn) {
                // A column part must end the text, so nothing may follow, for example "C1R1".
                if (cpos != chars_end) {
                    return ret;
                }
                int column;
                // A bracket offset wraps once. Example: colOrigin 2 and "C[-5]" give -3, then -3 +
                // 1 + maxColumn = maxColumn - 2. At the top, origin maxColumn and "C[1]" give
                // maxColumn + 1, then minus 1 minus maxColumn = 0.
                if (bracket) {
                    short base = (short) fmt.colOrigin;
                    column = negative ? base - value : base + value;
                    if (column < 0) {
                        column++;
                        column += fmt.maxColumn;
                    } else {
                        int maxColumn = fmt.maxColumn;
                        if (column > maxColumn) {
                            column--;
                            column -= maxColumn;
                        }
                    }
                } else {
                    if (value == 0) {
                        return ret;
                    }
                    column = value - 1;
                }
                return packColumnRef(column, bracket);
            }
            // Rows wrap the same way with maxRow. Example: rowOrigin 0 and "R[-1]" give -1 + 1 +
            // maxRow = maxRow.
            if (bracket) {
                int base = fmt.rowOrigin;
                row = negative ? base - value : base + value;
                if (row < 0) {
                    row++;
                    row += fmt.maxRow;
                } else {
                    int maxRow = fmt.maxRow;
                    if (row > maxRow) {
                        row--;
                        row -= maxRow;
                    }
                }
            } else {
                // "R0" followed by a column part gives row -1, which is rejected.
                row = value - 1;
                if (row < 0) {
                    return ret;
                }
            }
        } else {
            // Here no digits follow the letter. A column letter is invalid in that case. A row
            // letter, as in "RC3", means the origin row, marked relative.
            if (isColumn) {
                return ret;
            }
            row = fmt.rowOrigin;
            bracket = true;
        }
        // With no column part, the result is a whole-row reference.
        if (cpos == chars_end) {
            return packRowRef(row, bracket);
        }
        // The only text allowed after the row part is a column letter (C, or S in localized
        // notation).
        c = (char) (chars[cpos] | 0x20);
        if (fmt.localizedR1C1) {
            if (c != 's') {
                return ret;
            }
        } else if (c != 'c') {
            return ret;
        }
        int pos = cpos + 1;
        // "R2C" ends at the letter and gives the origin column, marked relative.
        if (pos == chars_end) {
            return packArea(row, bracket, fmt.colOrigin, true);
        }
        c = chars[pos];
        boolean colNegative;
        boolean colBracket;
        if (c == '[') {
            if (++pos == chars_end) {
                return ret;
            }
            c = chars[pos];
            if (c == '-') {
                if (++pos == chars_end) {
                    return ret;
                }
                c = chars[pos];
                colNegative = true;
            } else {
                if (c == '+') {
                    if (++pos == chars_end) {
                        return ret;
                    }
                    c = chars[pos];
                }
                colNegative = false;
            }
            if (c == ']') {
                if (pos + 1 != chars_end) {
                    return ret;
                }
                return packArea(row, bracket, fmt.colOrigin, false);
            }
            colBracket = true;
        } else {
            colNegative = false;
            colBracket = false;
        }
        if (c >= '0' && c <= '9') {
            int column = c - '0';
            // The column limit rises to 16383 except for legacy formats with sheetScope other than
            // 2, where it stays 255.
            if (!fmt.legacyFormat || fmt.sheetScope == 2) {
                colm_max = 16383;
            }
            // As for rows, an absolute 1-based number may be one above the limit.
            int limit = !colBracket ? colm_max + 1 : colm_max;
            while (++pos != chars_end) {
                int ch = chars[pos];
                if (ch >= '0' && ch <= '9') {
                    ch -= '0';
                    column = column * 10 + ch;
                    if (column > limit) {
                        return ret;
                    }
                    continue;
                }
                // The ']' must be the last character. The offset then wraps as above. Example:
                // colOrigin 3 and "C[+2]" give column 5, marked relative.
                if (colBracket && ch == ']' && pos + 1 == chars_end) {
                    short base = (short) fmt.colOrigin;
                    int cc = colNegative ? base - column : base + column;
                    if (cc < 0) {
                        cc++;
                        cc += fmt.maxColumn;
                    } else {
                        int maxColumn = fmt.maxColumn;
                        if (cc > maxColumn) {
                            cc--;
                            cc -= maxColumn;
                        }
                    }
                    return packArea(row, bracket, cc, true);
                }
                return ret;
            }
            // The input ended inside a bracket that was never closed.
            if (colBracket) {
                return ret;
            }
            // Example: "R2C3" gives row 1 and column 2, both absolute, which prints as "$C$2".
            if (--column < 0) {
                return ret;
            }
            return packArea(row, bracket, column, false);
        }
        return ret;
    }

    /** Parses an A1 reference such as $A$1, A, or 1. */
    public static long parseNameSpec(char[] chars, int cpos, int chars_end, int maxRow, int maxColumn) {
        // Requires cpos < chars_end, since the first character is read without a check. Every
        // failure returns the both-flags invalid value.
        char c = chars[cpos];
        int row = 0;
        boolean colRelative;
        // A leading '$' makes the column absolute. When no letters follow, as in "$5", it applies
        // to the row instead.
        if (c == '$') {
            cpos++;
            if (cpos >= chars_end) {
                return 13510798882111488L;
            }
            colRelative = false;
        } else {
            colRelative = true;
        }
        char lower = (char) (chars[cpos] | 0x20);
        int col = 0;
        // Letters are read as base-26 with A = 1: "AB" gives 1*26 + 2 = 28, stored as index 27.
        // maxColumn is compared with the 1-based value.
        for (; lower >= 'a' && lower <= 'z'; lower = (char) (chars[cpos] | 0x20)) {
            col = col * 26 + lower - 'a' + 1;
            if (col > maxColumn) {
                return 13510798882111488L;
            }
            if (++cpos >= chars_end) {
                // Letters only ("B" or "$B") give a whole-column reference, relative unless '$'
                // came first.
                long col_ref = (long) (col - 1) << 32 | 0x20000000000000L;
                return colRelative ? col_ref | 0x400000000000L : col_ref;
            }
        }
        boolean rowRelative;
        // With no letters, col becomes -1, and the leading '$', if any, now belongs to the row.
        if (--col < 0) {
            rowRelative = colRelative;
            colRelative = false;
        } else if (chars[cpos] == '$') {
            if (++cpos >= chars_end) {
                return 13510798882111488L;
            }
            rowRelative = false;
        } else {
            rowRelative = true;
        }
        char digit = chars[cpos];
        // Digits build a 1-based row that is checked against maxRow after each digit.
        while (digit >= '0' && digit <= '9') {
            row = row * 10 + digit - '0';
            if (row > maxRow) {
                return 13510798882111488L;
            }
            // A result is returned only when the digits reach the end of the input, so any
            // trailing character falls through to the invalid return.
            if (++cpos < chars_end) {
                digit = chars[cpos];
                continue;
            }
            // Row 0, as in "A0", is invalid.
            if (row < 1) {
                return 13510798882111488L;
            }
            long rowIndex = row - 1;
            long ref;
            // With no column, the result is a whole-row reference: "$5" gives row 4, whole row,
            // absolute. "B$3" gives column 1 relative and row 2 absolute.
            if (col < 0) {
                ref = rowIndex | 0x10000000000000L;
            } else {
                ref = rowIndex | (long) col << 32;
                if (colRelative) {
                    ref |= 0x400000000000L;
                }
            }
            return rowRelative ? ref | 0x800000000000L : ref;
        }
        return 13510798882111488L;
    }

    /**
     * A whole-row reference to row rowIndex (from 0), packed as the reference parser packs a
     * row-only reference: "5" relative, "$5" absolute.
     */
    static long encodeRow(int rowIndex, boolean relative) {
        long ref = rowIndex | 0x10000000000000L;
        return relative ? ref | 0x800000000000L : ref;
    }

    static Reference toRangeOperand(FormulaToken ptg, ParseContext context) {
        // Type codes -6 and -5 are returned by RefPtg and AreaRefPtg and by their sheet-qualified
        // subclasses, whose toRange overrides attach the extern-sheet entry. Name tokens get null.
        if (ptg.getTypeCode() == -6) {
            return ((RefPtg) ptg).toRange(context);
        }
        if (ptg.getTypeCode() == -5) {
            return ((AreaRefPtg) ptg).toRange(context);
        }
        return null;
    }

    /**
     * sheet_index is a position in the workbook's external-book list. The method returns a
     * ResolvedReference, or null when a sheet cannot be matched under the rules below.
     * true_unknown lets it add sheet names and extern-sheet entries.
     */
    public static ResolvedReference resolveExternRef(
            ParseContext fmt_ctx, String text_area, int sheet_index,
            String firstsheet, String secondsheet, boolean true_unknown) {
        // With no sheet name, the reference is book-level and goes straight to the book's own
        // extern-sheet entry.
        if (StringUtil.isEmpty(firstsheet)) {
            return ResolvedReference.ofIndex((short) fmt_ctx.workbook.getExternSheetTable().findSheetRef(sheet_index, true));
        }
        ExternalLink2 link = fmt_ctx.workbook.getExternalBooks().get(sheet_index);
        // A range needs a second name that differs, ignoring case, from the first, so "S1:s1" is
        // treated as a single sheet.
        boolean singleSheet = StringUtil.isEmpty(secondsheet);
        int a = 0;
        if (!singleSheet && !StringUtils.equalsIgnoreCase(firstsheet, secondsheet)) {
            // For a workbook link, each sheet name is looked up with lookupExternal. Each must
            // land in an entry whose book is this workbook or a workbook link and that covers a
            // single sheet (row field equals column field).
            if (link.isWorkbookLink()) {
                ResolvedReference first = fmt_ctx.lookupExternal(firstsheet);
                if (first != null && !first.isBlank()) {
                    ExternSheetTable t = fmt_ctx.workbook.getExternSheetTable();
                    TreeNode2 firstRange = t.getEntry(first.getIndex() & 0xffff);
                    if ((firstRange.index & 0xffff) != fmt_ctx.workbook.getSelfIndex()
                            && !fmt_ctx.workbook.getExternalBooks().get(firstRange.index & 0xffff).isWorkbookLink()) {
                        return null;
                    }
                    int firstsheet_index = firstRange.row & 0xffff;
                    if ((firstRange.column & 0xffff) != firstsheet_index) {
                        return null;
                    }
                    ResolvedReference last = fmt_ctx.lookupExternal(secondsheet);
                    if (last != null && !last.isBlank()) {
                        TreeNode2 lastRange = t.getEntry(last.getIndex() & 0xffff);
                        if ((lastRange.index & 0xffff) != fmt_ctx.workbook.getSelfIndex()
                                && !fmt_ctx.workbook.getExternalBooks().get(lastRange.index & 0xffff).isWorkbookLink()) {
                            return null;
                        }
                        int endsheet_index = lastRange.row & 0xffff;
                        if ((lastRange.column & 0xffff) != endsheet_index) {
                            return null;
                        }
                        // true_unknown uses findRef with its last argument true. Otherwise
                        // indexOfRef2 only looks the entry up, and a missing entry returns
                        // ofNewSheet carrying the sheet positions.
                        if (true_unknown) {
                            return ResolvedReference.ofIndex((short) t.findRef(sheet_index, firstsheet_index, endsheet_index, true));
                        }
                        int ref = fmt_ctx.workbook.getExternSheetTable().indexOfRef2(sheet_index, firstsheet_index, endsheet_index);
                        if (ref < 0) {
                            return ResolvedReference.ofNewSheet(text_area, sheet_index, firstsheet_index, endsheet_index);
                        }
                        return ResolvedReference.ofIndex((short) ref);
                    }
                    // The last sheet is unknown. Array mode keeps an unresolved reference against
                    // this workbook; other modes return null. The same rule applies when the first
                    // sheet is unknown.
                    if (fmt_ctx.arrayMode) {
                        return ResolvedReference.ofUnresolved(
                                text_area, fmt_ctx.workbook.getSelfIndex(), firstsheet, secondsheet);
                    }
                    return null;
                }
                if (fmt_ctx.arrayMode) {
                    return ResolvedReference.ofUnresolved(
                            text_area, fmt_ctx.workbook.getSelfIndex(), firstsheet, secondsheet);
                }
                return null;
            }
            // For other books, the sheet names are matched against the book's own list of sheet
            // names.
            String[] names = link.getSheetNames();
            int firstsheet_index = -1;
            int endsheet_index;
            if (names != null && link.getSheetNames().length > 0) {
                firstsheet_index = -1;
                endsheet_index = -1;
                // One pass finds both names, kept in the order they were written. Example: names
                // [S1, S2, S3] and "S3:S1". At position 0, S1 matches the second name, so end is
                // 0. At position 2, S3 matches the first name and the result is built with (2, 0).
                for (; a < link.getSheetNames().length; a++) {
                    String[] sheetNames = link.getSheetNames();
                    if (firstsheet_index < 0) {
                        if (StringUtils.equalsIgnoreCase(sheetNames[a], firstsheet)) {
                            if (endsheet_index > -1) {
                                ExternSheetTable ext_sheet = fmt_ctx.workbook.getExternSheetTable();
                                if (true_unknown) {
                                    return ResolvedReference.ofIndex((short) ext_sheet.findRef(sheet_index, a, endsheet_index, true));
                                }
                                int ref = ext_sheet.indexOfRef2(sheet_index, a, endsheet_index);
                                if (ref < 0) {
                                    return ResolvedReference.ofNewSheet(text_area, sheet_index, a, endsheet_index);
                                }
                                return ResolvedReference.ofIndex((short) ref);
                            }
                            firstsheet_index = a;
                        } else if (endsheet_index < 0 && StringUtils.equalsIgnoreCase(link.getSheetNames()[a], secondsheet)) {
                            endsheet_index = a;
                        }
                    } else if (StringUtils.equalsIgnoreCase(sheetNames[a], secondsheet)) {
                        ExternSheetTable ext_sheet = fmt_ctx.workbook.getExternSheetTable();
                        if (true_unknown) {
                            return ResolvedReference.ofIndex((short) ext_sheet.findRef(sheet_index, firstsheet_index, a, true));
                        }
                        int ref = ext_sheet.indexOfRef2(sheet_index, firstsheet_index, a);
                        if (ref < 0) {
                            return ResolvedReference.ofNewSheet(text_area, sheet_index, firstsheet_index, a);
                        }
                        return ResolvedReference.ofIndex((short) ref);
                    }
                }
            } else {
                endsheet_index = -1;
            }
            // At least one name is not in the list. Without true_unknown the result stays
            // unresolved. Otherwise each missing name is appended to the book and a new entry
            // spans the two positions.
            if (!true_unknown) {
                return ResolvedReference.ofUnresolved(text_area, sheet_index, firstsheet, secondsheet);
            }
            if (firstsheet_index < 0) {
                link.addSheetName(firstsheet);
                firstsheet_index = link.getSheetNames().length - 1;
            }
            if (endsheet_index < 0) {
                link.addSheetName(secondsheet);
                endsheet_index = link.getSheetNames().length - 1;
            }
            return ResolvedReference.ofIndex((short) fmt_ctx.workbook.getExternSheetTable().
                    addRef(sheet_index, firstsheet_index, endsheet_index));
        }
        // For a single sheet in a workbook link, the sheet name is resolved by lookupExternal.
        // Only array mode falls back to an unresolved reference in this workbook when the lookup
        // finds nothing.
        if (link.isWorkbookLink()) {
            if (fmt_ctx.arrayMode) {
                ResolvedReference undefined_name = fmt_ctx.lookupExternal(firstsheet);
                if (undefined_name != null) {
                    return undefined_name;
                }
                return ResolvedReference.ofUnresolved(
                        text_area, fmt_ctx.workbook.getSelfIndex(), firstsheet, secondsheet);
            }
            return fmt_ctx.lookupExternal(firstsheet);
        }
        // A matching sheet with no entry yet gives an unresolved reference here, where the range
        // case gives ofNewSheet.
        if (link.getSheetNames() != null && link.getSheetNames().length > 0) {
            for (; a < link.getSheetNames().length; a++) {
                if (StringUtils.equalsIgnoreCase(link.getSheetNames()[a], firstsheet)) {
                    ExternSheetTable t = fmt_ctx.workbook.getExternSheetTable();
                    if (true_unknown) {
                        return ResolvedReference.ofIndex((short) t.findRef(sheet_index, a, a, true));
                    }
                    int ref = t.indexOfRef2(sheet_index, a, a);
                    if (ref < 0) {
                        return ResolvedReference.ofUnresolved(text_area, sheet_index, firstsheet, secondsheet);
                    }
                    return ResolvedReference.ofIndex((short) ref);
                }
            }
        }
        // An unknown sheet with true_unknown is appended, and a new entry covers that one sheet.
        if (true_unknown) {
            link.addSheetName(firstsheet);
            int last = link.getSheetNames().length - 1;
            return ResolvedReference.ofIndex((short) fmt_ctx.workbook.getExternSheetTable().addRef(sheet_index, last, last));
        }
        return ResolvedReference.ofUnresolved(text_area, sheet_index, firstsheet, secondsheet);
    }

    /**
     * mark, when not -1, is the index of the character that separates the first sheet name from
     * the second. put_sheet is passed on as true_unknown.
     */
    public static ResolvedReference resolveRefString(ParseContext context, String link, int mark, boolean put_sheet) {
        // "[n]Sheet" names an external book by number, but only when bracketRefs is set and at
        // least one book exists.
        if (context.bracketRefs && '[' == link.charAt(0)) {
            int size = context.workbook.getExternalBooks().getCount();
            if (size > 0) {
                int r = link.indexOf(']');
                // The ']' must come before mark. With no mark, at least one character must sit
                // inside the brackets.
                if ((r > 1 && mark < 0) || (r > 0 && r < mark)) {
                    int val = 0;
                    for (int a = 1; a < r; ++a) {
                        char c = link.charAt(a);
                        if (c >= '0' && c <= '9') {
                            val = val * 10 + (c - '0');
                            // The number must stay at or below the book count, and may equal it
                            // only for fileType 16, which numbers books from 1. Example with 3
                            // books: fileType 16 "[3]S" gives book 2. Other types reject "[3]S"
                            // and read "[2]S" as book 2.
                            if (val <= size && (val != size || context.fileType == 16)) {
                                continue;
                            }
                        }
                        // A non-digit or an out-of-range number sets -1, and parsing falls through
                        // to the path forms below.
                        val = -1;
                        break;
                    }
                    if (val > -1) {
                        if (val > 0 && context.fileType == 16) {
                            --val;
                        }
                        // The first sheet is the text between ']' and mark, the second is the text
                        // after mark. Example: "[1]A:B" with mark 4 gives "A" and "B".
                        return mark < 0
                                ? resolveExternRef(context, link, val, link.substring(r + 1), null, put_sheet)
                                : resolveExternRef(context, link, val, link.substring(r + 1,
                                        r + 1 + (mark - r - 1)), link.substring(mark + 1), put_sheet);
                    }
                }
            }
        }
        if (mark > -1) {
            // Path form "dir/[Book.xls]S1:S2": the ']' lies before mark, and the '[' is searched
            // from two before it so the book name is not empty. The bracket is dropped, giving
            // "dir/Book.xls".
            int r = link.lastIndexOf(']', mark - 1);
            if (r > 1) {
                int r_s = link.lastIndexOf('[', r - 2);
                if (r_s > -1) {
                    String xLink;
                    if (r_s != 0) {
                        xLink = link.substring(0, r_s) + link.substring(r_s + 1, r_s + 1 + (r - r_s - 1));
                    } else {
                        xLink = link.substring(1, 1 + r - 1);
                    }
                    return resolveSheetRef(context, link, xLink,
                            link.substring(r + 1, (r + 1) + (mark - r - 1)), link.substring(mark + 1), put_sheet);
                }
            }
            // Without brackets, the text is read as a range of sheets in this workbook.
            int sheet_index = context.workbook.getSelfIndex();
            ResolvedReference result = resolveExternRef(
                    context, link, sheet_index, link.substring(0, mark), link.substring(mark + 1), put_sheet);
            if (result != null) {
                return result;
            }
            // If that fails, the text after mark is cut at its last '.' (when that is not position
            // 0), or else to 31 characters. The whole link is then the book name and the cut text
            // is the sheet. Example: "Data.csv" becomes "Data".
            long tag_len = 31;
            String tag_name = link.substring(mark + 1);
            int r_s = tag_name.lastIndexOf('.');
            if (r_s > 0) {
                tag_len = Math.min(r_s, tag_len);
                tag_name = tag_name.substring(0, (int) tag_len);
            } else if (tag_name.length() > tag_len) {
                tag_name = tag_name.substring(0, (int) tag_len);
            }
            return resolveSheetRef(context, link, link, tag_name, null, put_sheet);
        }
        // Without mark, "dir/[Book]Sheet" keeps the text after ']' as the sheet. Anything else
        // uses the whole text as the name, with no sheet.
        int r = link.lastIndexOf(']');
        if (r > 1) {
            int r_x = link.lastIndexOf('[', r - 2);
            if (r_x > -1) {
                String xLink;
                if (r_x != 0) {
                    xLink = link.substring(0, r_x) + link.substring(r_x + 1, r_x + 1 + (r - r_x - 1));
                } else {
                    xLink = link.substring(1, 1 + r - 1);
                }
                return resolveSheetRef(context, link, xLink, link.substring(r + 1), null, put_sheet);
            }
        }
        return resolveSheetRef(context, link, link, null, null, put_sheet);
    }

    public static ResolvedReference resolveSheetRef(
            ParseContext context, String text, String name, String first_sheet, String second_sheet, boolean put_sheet) {
        // A result of -2 from findSheetIndex leaves a path-only reference to resolve later.
        int index = context.findSheetIndex(name, put_sheet, first_sheet);
        ResolvedReference result;
        if (index == -2) {
            result = ResolvedReference.ofPath(text, name, first_sheet, second_sheet);
        } else if (index == context.workbook.getSelfIndex()) {
            if (StringUtil.isEmpty(first_sheet)) {
                result = ResolvedReference.ofIndex((short) context.workbook.getExternSheetTable().findSheetRef(index, true));
            } else if (!StringUtil.isEmpty(second_sheet)) {
                ResolvedReference range_ref = context.lookupExternal(first_sheet + ':' + second_sheet);
                if (range_ref != null) {
                    result = range_ref;
                } else {
                    result = resolveExternRef(context, text, index, first_sheet, second_sheet, put_sheet);
                }
            } else {
                result = resolveExternRef(context, text, index, first_sheet, second_sheet, put_sheet);
            }
        } else {
            if (StringUtil.isEmpty(first_sheet)) {
                result = ResolvedReference.ofIndex((short) context.workbook.getExternSheetTable().findSheetRef(index, true));
            } else {
                result = resolveExternRef(context, text, index, first_sheet, second_sheet, put_sheet);
            }
        }
        return result;
    }

    static ResolvedReference fixExternRef(
            ResolvedReference unresolved, char[] chars, ParseContext context) {
        ResolvedReference ref = unresolved.resolve(context);
        // Parse mode 2 takes the resolved reference unchanged.
        if (context.parseMode == 2) {
            return ref;
        }
        TreeNode2 range = context.workbook.getExternSheetTable().getEntry(ref.getIndex() & 0x0000FFFF);
        // This applies only to an entry whose first-sheet field is 0xFFFE, the value
        // DefinedNamePtg.encode passes to addRef for a book-level entry, and only for a book of
        // kind 0. Such an entry is swapped for one naming a single sheet taken from the book's
        // path.
        if (range != null && (range.row & 0x0000FFFF) == 0xFFFE) {
            ExternalLink2 col = context.workbook.getExternalBooks().get(range.index & 0x0000FFFF);
            if (col.getKind() != 0) {
                return ref;
            }
            // Example: path part "Budget.xls" gives "Budget". A name of 32 or more characters is
            // replaced by "Sheet1".
            String sheet_name = ByteWriter.toSheetName(col.getPathPart());
            int found = sheet_name.indexOf('.');
            if (found != -1) {
                sheet_name = sheet_name.substring(0, found);
            }
            if (sheet_name.length() >= 32) {
                sheet_name = "Sheet1";
            }
            if (col.getSheetNames() != null && col.getSheetNames().length > 0) {
                for (int t = 0; t < col.getSheetNames().length; ++t) {
                    if (StringUtils.equalsIgnoreCase(col.getSheetNames()[t], sheet_name)) {
                        found = context.workbook.getExternSheetTable().findRef(range.index & 0x0000FFFF, t, t, true);
                        return ResolvedReference.ofIndex((short) found);
                    }
                }
            }
            // A sheet not yet in the book's list is appended, and a new entry spans just that
            // sheet.
            col.addSheetName(sheet_name);
            found = col.getSheetNames().length - 1;
            found = context.workbook.getExternSheetTable().addRef(range.index & 0x0000FFFF, found, found);
            return ResolvedReference.ofIndex((short) found);
        }
        return ref;
    }

    static ResolvedReference getExternRef(FormulaToken ptg) {
        // Subclasses keep their parent's type code, so -6 also covers ExternSheetRefPtg and
        // ExternErrRefPtg, and -8 covers every name token. Their overrides return the actual
        // reference.
        if (ptg.getTypeCode() == -6) {
            return ((RefPtg) ptg).getExternRef();
        }
        if (ptg.getTypeCode() == -5) {
            return ((AreaRefPtg) ptg).getExternSheet();
        }
        if (ptg.getTypeCode() == -8) {
            return ((NamePtg) ptg).getExternRef();
        }
        return null;
    }

    static FormulaToken newNamePtg(int symbol_index) {
        return new NamePtg(symbol_index);
    }

    static FormulaToken newRefPtg(long ref) {
        return new RefPtg(ref);
    }

    static FormulaToken newAreaRefPtg(long first_ref, long last_ref) {
        return new AreaRefPtg(first_ref, last_ref);
    }

    static FormulaToken fromRangeRef(Reference ref) {
        // External ranges keep their extern index as an already-resolved reference.
        if (ref.isExternal()) {
            return newExternSheetPtg(
                    ResolvedReference.ofIndex((short) ref.getExternIndex()), ref);
        }
        if (ref.isArea()) {
            // Raw column bits 14-15 land on bits 46-47, which are the packed relative flags.
            // Example: raw column 0x8002 gives 0x800200000000, which is column 2 with the
            // relative-row flag.
            long first_ref = ref.getRow()
                    | ((long) ref.getColumnRaw() << 32);
            long last_ref = ref.getLastRow()
                    | ((long) ref.getLastColumnRaw() << 32);
            return newAreaRefPtg(first_ref, last_ref);
        }
        long first_ref = ref.getRow()
                | ((long) ref.getColumnRaw() << 32);
        return newRefPtg(first_ref);
    }

    static FormulaToken newExternErrRefPtg(ResolvedReference unresolved) {
        return new ExternErrRefPtg(unresolved);
    }

    static FormulaToken newExternNamePtg(ResolvedReference unresolved, int symbol_index) {
        return new ExternNamePtg(unresolved, symbol_index);
    }

    static FormulaToken newExternSheetRefPtg(ResolvedReference unresolved, long ref) {
        return new ExternSheetRefPtg(unresolved, ref);
    }

    static FormulaToken newExternSheetAreaPtg(ResolvedReference unresolved, long first_ref, long last_ref) {
        return new ExternSheetAreaPtg(unresolved, first_ref, last_ref);
    }

    static FormulaToken newExternSheetPtg(ResolvedReference ref, Reference range_ref) {
        if (range_ref.isArea()) {
            long first_ref = range_ref.getRow()
                    | ((long) range_ref.getColumnRaw() << 32);
            long last_ref = range_ref.getLastRow()
                    | ((long) range_ref.getLastColumnRaw() << 32);
            return new ExternSheetAreaPtg(ref, first_ref, last_ref);
        }
        long ref_val = range_ref.getRow()
                | ((long) range_ref.getColumnRaw() << 32);
        return new ExternSheetRefPtg(ref, ref_val);
    }

    static FormulaToken wrapExternRef(ResolvedReference external, FormulaToken wrap) {
        switch (wrap.getTypeCode()) {
            // The new tokens copy the wrapped token's packed values, or its current nameValue, and
            // add the external reference.
            case -8:
                return new ExternNamePtg(external, (NamePtg) wrap);
            case -6:
                return new ExternSheetRefPtg(external, ((RefPtg) wrap).packedRef);
            case -5:
                AreaRefPtg area = (AreaRefPtg) wrap;
                return new ExternSheetAreaPtg(external, area.firstRef, area.lastRef);
            default:
                return null;
        }
    }

    static FormulaToken newExternNamePtgByName(ResolvedReference unresolved, String sysName) {
        return new ExternNamePtg(unresolved, sysName);
    }

    static FormulaToken resolveNameOperand(ResolvedReference unresolved, String sysName, ParseContext ctx) {
        FormulaToken handle;
        // An external reference whose state is not 1 gets a by-name token without any name lookup.
        if (unresolved != null && unresolved.state(ctx) != 1) {
            handle = newExternNamePtgByName(unresolved, sysName);
        } else if ((handle = resolvePivotOperand(sysName, ctx)) == null) {
            if (ctx.traceEnabled) {
                ctx.recordName(sysName);
            }
            int start_sheet_tag_1;
            // The scope sheet comes from the external position (0xFFFE means none and becomes -1),
            // then from the current sheet, and otherwise is -1.
            if (unresolved != null) {
                TreeNode2 sheetRange = unresolved.toPosition(ctx);
                start_sheet_tag_1 = sheetRange.row & 0x0000FFFF;
                if (start_sheet_tag_1 == 0xFFFE) {
                    start_sheet_tag_1 = -1;
                }
            } else if (ctx.sheet != null) {
                start_sheet_tag_1 = ctx.sheet.getIndex();
            } else {
                start_sheet_tag_1 = -1;
            }
            int index = ctx.workbook.getNameTable().findNameIndex(sysName, start_sheet_tag_1, true);
            // The lookup is retried without the 6-character "_xlnm." prefix, so "_xlnm.Print_Area"
            // also matches "Print_Area".
            if (index < 0 && sysName.startsWith("_xlnm.")) {
                index = ctx.workbook.getNameTable().findNameIndex(sysName.substring(6), start_sheet_tag_1, true);
            }
            if (index > -1) {
                handle = (unresolved != null) ? newExternNamePtg(unresolved, index) : newNamePtg(index);
            } else {
                // For an unknown name, unless skipNameLookup is set, a non-null message from the
                // built-in check is reported and null is returned, so callers must handle a null
                // token.
                if (!ctx.skipNameLookup) {
                    String builtinError = DefinedNameRecord.findBuiltin(sysName, ctx.workbook);
                    if (builtinError != null) {
                        ctx.reportError(builtinError);
                        return null;
                    }
                }
                // Otherwise the token keeps the name text, and the index is found or added when it
                // is encoded.
                handle = (unresolved != null) ? newExternNamePtgByName(unresolved, sysName) : newNamePtgByName(sysName);
            }
        }
        return handle;
    }

    static FormulaToken newNamePtgByName(String sysName) {
        return new NamePtg(sysName);
    }

    static FormulaToken resolvePivotOperand(String name, ParseContext context) {
        FormulaToken operand = null;
        // Parse modes 10 and 11 resolve only through contextValue. A miss reports an error and
        // returns null.
        if (context.parseMode == 10) {
            int index = ((ArrayUtil2) context.contextValue).findIndex(name);
            if (index >= 0) {
                operand = new PivotTableRefPtg(index);
            } else {
                context.reportError("References, names and arrays are not supported in the PivotTable formulas.");
            }
        } else if (context.parseMode == 11) {
            int index = ((CellReferenceResolver) context.contextValue).findColumnIndex(name);
            if (index >= 0) {
                operand = new PivotTableRefPtg(index);
            } else {
                context.reportError("Pivot table can only refer to items in the same field as calculated item");
            }
        } else {
            // In other modes, a table found in nameMap under the upper-cased name becomes a table
            // operand when its index is not -1. Null here means the caller goes on with the normal
            // name lookup.
            ByteUtils table = (ByteUtils) context.workbook.nameMap.get(name.toUpperCase());
            if (table != null && table.getIndex() != -1) {
                operand = TableReference.ofNamed(table);
            }
        }
        return operand;
    }

    static FormulaToken newDefinedNamePtg(String formula, String name) {
        return new DefinedNamePtg(formula, name);
    }

    /**
     * Writes the row part of a packed reference. In relative mode, a relative row becomes an
     * offset from ctx.rowOrigin; a negative offset wraps by adding maxRow + 1. Legacy rows take 16
     * bits and all others take 32.
     */
    public static void writeRelRef(long ref, ParseContext ctx, ParseState2 state) {
        // The offset path runs only in relative mode and only when the relative-row flag is set.
        if (ctx.relativeMode && (0x800000000000L & ref) != 0L) {
            // Example: rowOrigin 10 and row 3 give -7, which becomes -7 + 1 + maxRow = maxRow - 6.
            int row = (int) (ref & 0xffffffffL) - ctx.rowOrigin;
            if (row < 0) {
                row++;
                row += ctx.maxRow;
            }
            if (ctx.legacyFormat) {
                state.pos += ByteEncoder.writeShort(state.buf, state.pos, (short) row);
            } else {
                state.pos += ByteEncoder.writeInt(state.buf, state.pos, row);
            }
        } else {
            // An absolute row takes the low 16 bits in the legacy format and the low 32 bits
            // otherwise.
            if (ctx.legacyFormat) {
                state.pos += ByteEncoder.writeShort(state.buf, state.pos, (short) (int) (ref & 0xffffL));
            } else {
                state.pos += ByteEncoder.writeInt(state.buf, state.pos, (int) (ref & 0xffffffffL));
            }
        }
    }

    /**
     * An external sheet reference whose cell part is invalid. It prints as "Sheet!#REF!" and
     * evaluates to the REF error.
     */
    private static class ExternErrRefPtg extends RefPtg {
        private ResolvedReference externRef;

        ExternErrRefPtg(ResolvedReference unresolved) {
            // Passes the both-flags invalid value as the packed reference.
            super(13510798882111488L);
            this.externRef = unresolved;
        }

        @Override
        public void appendTo(char[] chars, ParseContext context, StringBuilder sb) {
            externRef.appendSheet(context, sb);
            sb.append("!#REF!");
        }

        @Override
        public Reference toRange(ParseContext ctx) {
            ctx.reportError("RefErr3d to range");
            return null;
        }

        @Override
        public void appendTo(StringBuilder sb) {
            sb.append("ExternErrRef[");
            sb.append(externRef);
            sb.append("]!#REF!");
        }

        @Override
        public Operand evaluate(char[] chars, ParseContext context) {
            return ErrorValue.REF;
        }

        @Override
        public FormulaToken measure(char[] chars, ParseContext context, ParseState2 state) {
            // Counts 7 bytes in the legacy format or 9 otherwise, plus whatever the external
            // reference adds.
            state.pos += context.legacyFormat ? 7 : 9;
            if (context.arrayMode) {
                externRef = externRef.copyFor(context);
                externRef.writeFlags(context, state);
            } else {
                externRef = externRef.measureRef(context, state);
            }
            return this;
        }

        @Override
        public FormulaToken encode(char[] chars, ParseContext context, ParseState2 state) {
            if (context.arrayMode) {
                // Array mode writes fixed code 92, then the copied external reference.
                state.buf[state.pos++] = 92;
                externRef = externRef.copyFor(context);
                externRef.writeRef(context, state);
            } else {
                byte classByte = context.classByte;
                if (classByte != -1) {
                    // Keeps bits 5-6 of the context's class byte (mask 0b1100000) and sets the low
                    // bits 0b11100. When classByte is -1, baseClass is used instead.
                    state.buf[state.pos++] = (byte) (classByte & 0xFF & 0b1100000 | 0b11100);
                } else {
                    state.buf[state.pos++] = (byte) (context.baseClass | 0b11100);
                }
                externRef = externRef.writeRef(context, state);
            }
            // The cell bytes after the reference are skipped, leaving whatever the buffer holds
            // there.
            state.pos += context.legacyFormat ? 4 : 6;
            return this;
        }
    }

    /**
     * A reference to a pivot item or column by index, found by resolvePivotOperand.
     */
    private static class PivotTableRefPtg implements FormulaToken {
        private int pivotIndex;

        public PivotTableRefPtg(int index) {
            pivotIndex = index;
        }

        @Override
        public void appendTo(char[] chars, ParseContext context, StringBuilder sb) {
            appendTo(sb);
        }

        @Override
        public void visit(ItemTransform visitor) {
        }

        @Override
        public boolean isVolatile() {
            return false;
        }

        @Override
        public void appendTo(StringBuilder sb) {
            sb.append("PivotTableRef[");
            sb.append(pivotIndex);
            sb.append(']');
        }

        @Override
        public boolean isConstant() {
            return true;
        }

        @Override
        public boolean isArray() {
            return false;
        }

        @Override
        public byte getTypeCode() {
            return -9;
        }

        @Override
        public FormulaToken resolve(char[] chars, ParseContext context) {
            return this;
        }

        @Override
        public boolean addChild(FormulaToken child, ParseContext context) {
            context.reportError("Simple operand should not have child.");
            return false;
        }

        @Override
        public Operand evaluate(char[] chars, ParseContext context) {
            // encode writes two fixed bytes plus the 4-byte index, 6 bytes in all, which matches
            // the buffer here and measure's count.
            byte[] data = new byte[6];
            ParseState2 state = new ParseState2(data);
            encode(chars, context, state);
            return new CachedFrameSource(state.buf, 0);
        }

        @Override
        public FormulaToken measure(char[] chars, ParseContext context, ParseState2 state) {
            state.pos += 6;
            return this;
        }

        @Override
        public int getValueClass() {
            return 32;
        }

        @Override
        public FormulaToken encode(char[] chars, ParseContext context, ParseState2 state) {
            byte[] buffer = state.buf;
            buffer[state.pos++] = 0x18;
            buffer[state.pos++] = 0x1D;
            state.pos += ByteEncoder.writeInt(buffer, state.pos, pivotIndex);
            return this;
        }
    }

    private static class NameIdPtg extends NamePtg {

        public NameIdPtg(int symbol_index) {
            super(symbol_index);
        }

        public NameIdPtg(String sysName) {
            super(sysName);
        }

        @Override
        public void appendTo(StringBuilder sb) {
            // Prints the raw nameValue, either the text or the 1-based index.
            sb.append(nameValue);
        }

        @Override
        public Operand evaluate(char[] chars, ParseContext context) {
            return ErrorValue.NAME;
        }

        @Override
        public FormulaToken encode(char[] chars, ParseContext context, ParseState2 state) {
            // Array mode uses NamePtg.encode unchanged.
            if (context.arrayMode) {
                return super.encode(chars, context, state);
            }
            byte classByte = context.classByte;
            if (classByte != -1) {
                state.buf[state.pos++] = (byte) (classByte & 0xFF & 0b1100000 | 0b00011);
            } else {
                state.buf[state.pos++] = (byte) (context.baseClass | 0b00011);
            }
            int index;
            // A text name is looked up in global scope (-1). If missing, it is added with type 14.
            // Either way the 1-based index is cached in nameValue so later encodes write it
            // directly. Example: addName returns 4, so 5 is written.
            if (nameValue instanceof String) {
                index = context.workbook.getNameTable().findNameIndex((String) nameValue, -1, true);
                if (index < 0) {
                    DefinedNameRecord name = new DefinedNameRecord(context.workbook);
                    name.setName((String) nameValue);
                    name.setType(14);
                    index = context.workbook.getNameTable().addName(name, true);
                }
                index += 1;
                nameValue = index;
            } else {
                index = (Integer) nameValue;
            }
            state.pos += ByteEncoder.writeInt(state.buf, state.pos, index);
            return this;
        }
    }

    /**
     * A name operand that carries formula text and is turned into an external-name token when
     * encoded.
     */
    private static class DefinedNamePtg extends NamePtg {
        private String formula;

        public DefinedNamePtg(String formula, String name) {
            super(name);
            this.formula = formula;
        }

        @Override
        public ResolvedReference getExternRef() {
            return ResolvedReference.empty();
        }

        @Override
        public void appendTo(StringBuilder sb) {
            sb.append(nameValue);
        }

        @Override
        public Operand evaluate(char[] chars, ParseContext context) {
            return ErrorValue.NAME;
        }

        @Override
        public FormulaToken measure(char[] chars, ParseContext context, ParseState2 state) {
            // Array mode hands off to an ExternNamePtg with an empty reference and returns it as
            // the replacement. Other modes count 7 bytes.
            if (context.arrayMode) {
                ExternNamePtg holder = new ExternNamePtg(ResolvedReference.empty(), this);
                holder.measure(chars, context, state);
                return holder;
            }
            state.pos += 7;
            return this;
        }

        @Override
        public FormulaToken encode(char[] chars, ParseContext context, ParseState2 state) {
            if (context.arrayMode) {
                ExternNamePtg holder = new ExternNamePtg(ResolvedReference.empty(), this);
                holder.encode(chars, context, state);
                return holder;
            }
            String nameRef = (String) nameValue;
            // A token registered earlier under the same name is reused, so the name is added only
            // once.
            FormulaToken ptg = context.findNameOperand(nameRef);
            if (ptg != null && ptg != this) {
                return ptg.encode(chars, context, state);
            }
            SheetOwner sheets = context.workbook.getExternalBooks();
            int sheet_index;
            // Searches from the last book back for a sheet link with an empty full path. If the
            // loop ends, sheet_index is -1.
            for (sheet_index = sheets.getCount() - 1; sheet_index > -1; --sheet_index) {
                ExternalLink2 ptr = sheets.get(sheet_index);
                if (ptr.isSheetLink() && StringUtil.isEmpty(ptr.getFullPath())) {
                    break;
                }
            }
            ExternalLink2 sheet_info;
            int ext_index;
            int ref_count;
            // With no such book, a new one of kind 2 is appended at position count (the size
            // before the add), with a book-level entry (0xFFFE, 0xFFFE). Its name list starts
            // empty, so the position is 0.
            if (sheet_index < 0) {
                sheet_info = new ExternalLink2();
                int count = sheets.getCount();
                sheets.add(sheet_info);
                sheet_info.setKind(2);
                ext_index = context.workbook.getExternSheetTable().addRef(count, 0xFFFE, 0xFFFE);
                ref_count = 0;
            } else {
                sheet_info = sheets.get(sheet_index);
                ext_index = context.workbook.getExternSheetTable().findRef(sheet_index, 0xFFFE, 0xFFFE, true);
                // The new record's position is the current name count. Example: 3 names give
                // position 3, which ExternNamePtg stores as 4.
                ref_count = sheet_info.getDefinedNames().size();
            }
            DefinedNameRecord name = new DefinedNameRecord(sheet_info);
            // The record is named with the formula text, not with the token's name.
            name.setName(formula); name.setSheetName(context.getDefaultSheetName());
            ListUtil.add(sheet_info.getDefinedNames(), name);
            ptg = new ExternNamePtg(ResolvedReference.ofIndex((short) ext_index), ref_count);
            // Registered under nameRef, the key findNameOperand is asked for above. The
            // replacement is then encoded and returned in place of this token.
            context.registerName(nameRef, ptg);
            ptg.encode(chars, context, state);
            return ptg;
        }
    }

    private static class ExternNamePtg extends NamePtg {
        /**
         * Null is never expected here. Every method dereferences it.
         */
        private ResolvedReference externRef;

        public ExternNamePtg(ResolvedReference unresolved, int symbol_index) {
            super(symbol_index);
            externRef = unresolved;
        }

        public ExternNamePtg(ResolvedReference unresolved, NamePtg wrap) {
            super(wrap);
            externRef = unresolved;
        }

        public ExternNamePtg(ResolvedReference unresolved, String sysName) {
            super(sysName);
            externRef = unresolved;
        }

        /**
         * Builds the array-mode extra bytes once. measure and encode cache them in nameValue.
         */
        private byte[] buildExternNameBytes(ParseContext context) {
            String nameRef = nameValue instanceof String ? ((String) nameValue)
                    : context.workbook.getNameTable().get((Integer) nameValue - 1).getName();
            if (context.traceEnabled) {
                context.recordName(nameRef);
            }
            // State 1: the sheet is the entry's first-sheet field, or -1 for a blank reference.
            // encodeNameBytes reserves 3 leading bytes, and this method then sets bytes 0 and 1 to
            // fixed values.
            if (externRef.state(context) == 1) {
                int sheetIndex = externRef.isBlank() ? -1
                        : context.workbook.getExternSheetTable().getEntry(externRef.getIndex() & 0x0000FFFF).row
                            & 0x0000FFFF;
                byte[] ret = encodeNameBytes(context, sheetIndex, 3);
                ret[0] = 1;
                ret[1] = 2;
                return ret;
            }
            // Other states copy the reference and run writeFlags on a scratch state only to learn
            // how much extraPos it needs. The buffer is then allocated with that many bytes plus
            // one ahead of the name, as encodeNameBytes does for its header, and extraPos is reset
            // before writeRef fills them.
            ResolvedReference prepared = externRef = externRef.copyFor(context);
            ParseState2 state = new ParseState2();
            prepared.writeFlags(context, state);
            state.buf = StringFactory.encode(nameRef, true, state.extraPos + 1, 0);
            state.extraPos = 0;
            externRef.writeRef(context, state);
            return state.buf;
        }

        @Override
        public void appendTo(char[] chars, ParseContext context, StringBuilder sb) {
            // The '!' is added only when appendSheet reports that it wrote a sheet.
            if (externRef.appendSheet(context, sb)) {
                sb.append('!');
            }
            Object value = nameValue;
            // An index name in another book whose kind is not 1 is read from that book's own name
            // list. Otherwise the workbook name table gives the text. Both lists are indexed from
            // 1.
            if (!(value instanceof String)) {
                externRef = externRef.resolve(context);
                TreeNode2 range = context.workbook.getExternSheetTable().getEntry(externRef.getIndex() & 0x0000FFFF);
                if ((range.index & 0x0000FFFF) != context.workbook.getSelfIndex()) {
                    ExternalLink2 colInfo = context.workbook.getExternalBooks().get(range.index & 0x0000FFFF);
                    if (colInfo.getKind() != 1) {
                        sb.append(((DefinedNameRecord) colInfo.getDefinedNames().get((Integer) nameValue - 1)).getName());
                        return;
                    }
                }
                sb.append(context.workbook.getNameTable().get((Integer) nameValue - 1).getText());
                return;
            }
            sb.append(value);
        }

        @Override
        public ResolvedReference getExternRef() {
            return externRef;
        }

        @Override
        public void appendTo(StringBuilder sb) {
            sb.append("ExternName[");
            sb.append(externRef);
            sb.append("]!");
            sb.append(nameValue);
        }

        @Override
        public Operand evaluate(char[] chars, ParseContext context) {
            // The resolved reference is kept, so later calls skip resolution.
            int refIndex = (externRef = externRef.resolve(context)).getIndex() & 0xffff;
            TreeNode2 range = context.workbook.getExternSheetTable().getEntry(refIndex);
            if ((range.index & 0xffff) != context.workbook.getSelfIndex()
                    && !context.workbook.getExternalBooks().get(range.index & 0xffff).isWorkbookLink()) {
                ExternalLink2 colInfo = context.workbook.getExternalBooks().get(range.index & 0xffff);
                if (nameValue instanceof String) {
                    int kind = colInfo.getKind();
                    // Books of kind 3 or 4 give the REF error for text names. Other books look the
                    // name up scoped to the entry's first sheet. A miss builds a record that is
                    // never added, with sheet index 0 for 0xFFFE and the sheet + 1 otherwise.
                    if (kind != 3 && kind != 4) {
                        int found = colInfo.findDefinedName((String) nameValue, range.row & 0xffff, true);
                        if (found > -1) {
                            return new Key(context.baseClass,
                                    (DefinedNameRecord) colInfo.getDefinedNames().get(found), refIndex);
                        }
                        DefinedNameRecord name = new DefinedNameRecord(colInfo);
                        name.setName((String) nameValue);
                        int first = range.row;
                        name.setSheetIndex((first & 0xffff) == 65534 ? 0 : (0xffff & first) + 1);
                        return new Key(context.baseClass, name, refIndex);
                    }
                    return ErrorValue.REF;
                }
                return new Key(context.baseClass,
                        (DefinedNameRecord) colInfo.getDefinedNames().get((Integer) nameValue - 1), refIndex);
            }
            // In this workbook or a workbook link, a text name is looked up scoped to the entry's
            // first sheet, and a miss gives the NAME error.
            if (nameValue instanceof String) {
                int index = context.workbook.getNameTable().findNameIndex((String) nameValue, 0xffff & range.row, true);
                if (index < 0) {
                    return ErrorValue.NAME;
                }
                return new Key(context.baseClass, context.workbook.getNameTable().get(index), refIndex);
            }
            return new Key(context.baseClass,
                    context.workbook.getNameTable().get((Integer) nameValue - 1), refIndex);
        }

        @Override
        public FormulaToken measure(char[] chars, ParseContext context, ParseState2 state) {
            // Array mode builds the extra bytes once and caches them. It counts 7 bytes in the
            // main stream and the data length in the extra area.
            if (context.arrayMode) {
                byte[] data;
                if (nameValue instanceof byte[]) {
                    data = (byte[]) nameValue;
                } else {
                    data = buildExternNameBytes(context);
                    nameValue = data;
                }
                state.pos += 7;
                state.extraPos += data.length;
                return this;
            }
            // nameUsed is set by the first name, in this workbook or a workbook link, whose source
            // has a pattern for the format. The check runs only with classByte -1, a non-blank
            // reference and the flag still clear. A text name found on the way is cached as its
            // 1-based index.
            if (!context.nameUsed && !externRef.isBlank() && context.classByte == -1) {
                TreeNode2 range = context.workbook.getExternSheetTable().getEntry(externRef.getIndex() & 0x0000FFFF);
                if ((range.index & 0x0000FFFF) == context.workbook.getSelfIndex()
                        || context.workbook.getExternalBooks().get(range.index & 0x0000FFFF).isWorkbookLink()) {
                    if (nameValue instanceof String) {
                        String nameRef = (String) nameValue;
                        if (context.traceEnabled) {
                            context.recordName(nameRef);
                        }
                        int tmp = context.workbook.getNameTable().findNameIndex(nameRef, range.row & 0x0000FFFF, true);
                        if (tmp > -1) {
                            if (context.workbook.getNameTable().get(tmp).source.hasPattern(context.legacyFormat)) {
                                context.nameUsed = true;
                            }
                            nameValue = tmp + 1;
                        }
                    } else if (context.workbook.getNameTable().get((Integer) nameValue - 1)
                            .source.hasPattern(context.legacyFormat)) {
                        context.nameUsed = true;
                    }
                }
            }
            state.pos += 7;
            return this;
        }

        @Override
        public FormulaToken encode(char[] chars, ParseContext context, ParseState2 state) {
            // Reuses the bytes cached by measure. It writes fixed code 92's neighbour value 89,
            // skips 7 bytes, and copies the data to the extra area at extraPos.
            if (context.arrayMode) {
                byte[] data;
                if (nameValue instanceof byte[]) {
                    data = (byte[]) nameValue;
                } else {
                    data = buildExternNameBytes(context);
                    nameValue = data;
                }
                byte[] buffer = state.buf;
                buffer[state.pos++] = 89;
                state.pos += 7;
                System.arraycopy(data, 0, buffer, state.extraPos, data.length);
                state.extraPos += data.length;
                return this;
            }
            byte classByte = context.classByte;
            if (classByte != -1) {
                // Low bits 0b11001 mark the external-name form, and the class bits are taken as
                // for ExternErrRefPtg.
                state.buf[state.pos++] = (byte) (classByte & 0xFF & 0b1100000 | 0b11001);
            } else {
                state.buf[state.pos++] = (byte) (context.baseClass | 0b11001);
            }
            // writeRef may return a different reference. It is kept, so the entry lookup below
            // uses the reference actually written.
            externRef = externRef.writeRef(context, state);
            if (nameValue instanceof String) {
                TreeNode2 range = context.workbook.getExternSheetTable().getEntry(externRef.getIndex() & 0x0000FFFF);
                int index;
                if ((range.index & 0x0000FFFF) != context.workbook.getSelfIndex()
                        && !context.workbook.getExternalBooks().get(range.index & 0x0000FFFF).isWorkbookLink()) {
                    ExternalLink2 colInfo = context.workbook.getExternalBooks().get(range.index & 0x0000FFFF);
                    int kind = colInfo.getKind();
                    // Books of kind 3 or 4 match names with sameText, searching from the end of
                    // the list.
                    if (kind == 3 || kind == 4) {
                        int m_idx = -1;
                        int m_cnt = 0;
                        String nameRef = (String) nameValue;
                        ArrayList names = colInfo.getDefinedNames();
                        for (int n_index = names.size() - 1; n_index > -1; --n_index) {
                            if (StringUtil.sameText(((DefinedNameRecord) names.get(n_index)).getName(), nameRef)) {
                                m_idx = n_index;
                                break;
                            }
                        }
                        if (m_idx < 0) {
                            // For an empty list, the name is added first and a "StdDocumentName"
                            // record after it, so the name's position is 0.
                            if (names.size() == 0) {
                                DefinedNameRecord name = new DefinedNameRecord(colInfo);
                                name.setName(nameRef);
                                ListUtil.add(names, name);
                                DefinedNameRecord docName = new DefinedNameRecord(colInfo);
                                docName.setName("StdDocumentName");
                                ListUtil.add(names, docName);
                            } else {
                                DefinedNameRecord name = new DefinedNameRecord(colInfo);
                                name.setName(nameRef);
                                // Keeps "StdDocumentName" last by inserting before it. Example:
                                // [A, StdDocumentName] plus B gives [A, B, StdDocumentName], and
                                // the position is 1.
                                if ("StdDocumentName".equals(((DefinedNameRecord) names.get(names.size() - 1)).getName())) {
                                    m_cnt = names.size() - 1;
                                    names.add(m_cnt, name);
                                } else {
                                    ListUtil.add(names, name);
                                    m_cnt = names.size() - 1;
                                }
                            }
                        } else {
                            m_cnt = m_idx;
                        }
                        index = m_cnt;
                    } else {
                        // Other books look the name up scoped to the entry's first sheet. A miss
                        // appends a record with sheet index 0 for 0xFFFE and the sheet + 1
                        // otherwise.
                        index = colInfo.findDefinedName((String) nameValue, range.row & 0x0000FFFF, true);
                        if (index < 0) {
                            DefinedNameRecord name = new DefinedNameRecord(colInfo);
                            name.setName((String) nameValue);
                            int first = range.row;
                            name.setSheetIndex((first & 0xffff) != 65534 ? (first & 0xffff) + 1 : 0);
                            ListUtil.add(colInfo.getDefinedNames(), name); index = colInfo.getDefinedNames().size() - 1;
                        }
                    }
                } else {
                    String nameRef = (String) nameValue;
                    if (context.traceEnabled) {
                        context.recordName(nameRef);
                    }
                    index = context.workbook.getNameTable().findNameIndex(nameRef, range.row & 0x0000FFFF, true);
                    if (index < 0) {
                        DefinedNameRecord name = new DefinedNameRecord(context.workbook);
                        name.setName(nameRef);
                        int first = range.row;
                        // A new workbook name is scoped to a sheet (sheet + 1) only when the entry
                        // covers one sheet below 65534. Otherwise it stays global.
                        if (first == range.column && (first & 0xffff) < 65534) {
                            name.setSheetIndex((first & 0xffff) + 1);
                        }
                        index = context.workbook.getNameTable().addName(name, true);
                    } else if (!context.nameUsed && context.classByte == -1
                            && context.workbook.getNameTable().get(index).source.hasPattern(context.legacyFormat)) {
                        context.nameUsed = true;
                    }
                }
                // The 1-based index is written and also cached in nameValue.
                int stored = index + 1;
                nameValue = stored;
                state.pos += ByteEncoder.writeInt(state.buf, state.pos, stored);
            } else {
                // An index name is already 1-based, so only the nameUsed check remains.
                int nmInd = (Integer) nameValue;
                if (!context.nameUsed && context.classByte == -1) {
                    TreeNode2 range = context.workbook.getExternSheetTable().getEntry(externRef.getIndex() & 0x0000FFFF);
                    if (((range.index & 0x0000FFFF) == context.workbook.getSelfIndex()
                            || context.workbook.getExternalBooks().get(range.index & 0x0000FFFF).isWorkbookLink())
                            && context.workbook.getNameTable().get(nmInd - 1).source.hasPattern(context.legacyFormat)) {
                        context.nameUsed = true;
                    }
                }
                state.pos += ByteEncoder.writeInt(state.buf, state.pos, nmInd);
            }
            return this;
        }
    }

    private static class NamePtg implements FormulaToken {
        /**
         * Holds the name text before lookup, a 1-based name-table index after it, or, in array
         * mode, the cached encoded bytes.
         */
        protected Object nameValue;

        public NamePtg(int index) {
            // Converts a 0-based index to the stored 1-based form: 0 is kept as 1.
            this.nameValue = index + 1;
        }

        public NamePtg(NamePtg wrap) {
            // Copies the value as it is now. resolveNameRef therefore resolves text before
            // wrapping, so the wrapper gets the index.
            this.nameValue = wrap.nameValue;
        }

        public NamePtg(String s) {
            nameValue = s;
        }

        private ExternNamePtg resolveNameRef(ParseContext context) {
            int index;
            if (nameValue instanceof String) {
                String nameRef = (String) nameValue;
                if (context.traceEnabled) {
                    context.recordName(nameRef);
                }
                // Looks the name up scoped to the current sheet, or -1 with no sheet. A match is
                // cached as index + 1.
                index = context.workbook.getNameTable().findNameIndex(nameRef, context.sheet == null ? -1 : context.sheet.getIndex(), true);
                if (index > -1) {
                    nameValue = index + 1;
                }
            } else {
                index = (Integer) nameValue - 1;
            }
            if (index > -1) {
                DefinedNameRecord name = context.workbook.getNameTable().get(index);
                // A name with a sheet ref above 0 uses the external reference at sheetRef - 1. All
                // other names, including unknown ones, use the default reference.
                if (name.getSheetRef() > 0) {
                    return new ExternNamePtg(context.findExternRefAt(name.getSheetRef() - 1), this);
                }
            }
            return new ExternNamePtg(context.getDefaultRef(), this);
        }

        @Override
        public void appendTo(char[] chars, ParseContext context, StringBuilder sb) {
            if (nameValue instanceof String) {
                sb.append(nameValue);
            } else {
                sb.append(context.workbook.getNameTable().get((Integer) nameValue - 1).getText());
            }
        }

        @Override
        public void visit(ItemTransform visitor) {
        }

        protected byte[] encodeNameBytes(ParseContext context, int sheetIndex, int offset) {
            String nameRef = nameValue instanceof String ? ((String) nameValue)
                    : context.workbook.getNameTable().get((Integer) nameValue - 1).getName();
            if (context.traceEnabled) {
                context.recordName(nameRef);
            }
            byte[] data;
            // A name with a local sheet index is stored as an empty string, with that index + 1
            // placed after the 2-byte sheet field.
            int sheetRef = DefinedNameRecord.localSheetIndex(nameRef);
            if (sheetRef > -1) {
                data = StringFactory.encode("", true, offset + 3, 0);
                data[offset + 2] = (byte) (sheetRef + 1);
            } else {
                data = StringFactory.encode(nameRef, true, offset + 3, 0);
            }
            // The 2-byte field at offset holds the sheet's tab id, or 0xFFFF when there is no
            // sheet (-1).
            ByteEncoder.writeShort(data, offset, (short) (sheetIndex < 0 ? 0xFFFF : context.workbook.get(sheetIndex).getTabId()));
            return data;
        }

        @Override
        public boolean isVolatile() {
            return false;
        }

        public ResolvedReference getExternRef() {
            return null;
        }

        @Override
        public void appendTo(StringBuilder sb) {
            sb.append("Name[");
            sb.append(nameValue);
            sb.append(']');
        }

        @Override
        public boolean isConstant() {
            return true;
        }

        @Override
        public boolean isArray() {
            return false;
        }

        @Override
        public byte getTypeCode() {
            return -8;
        }

        @Override
        public FormulaToken resolve(char[] chars, ParseContext context) {
            return this;
        }

        @Override
        public boolean addChild(FormulaToken child, ParseContext context) {
            context.reportError("Simple operand should not have child.");
            return false;
        }

        @Override
        public Operand evaluate(char[] chars, ParseContext context) {
            if (nameValue instanceof String) {
                String nameRef = (String) nameValue;
                if (context.traceEnabled) {
                    context.recordName(nameRef);
                }
                // Scoped to the current sheet. A match is cached, and the Key gets -1 because no
                // external entry applies.
                int index = context.workbook.getNameTable()
                        .findNameIndex(nameRef, context.sheet == null ? -1 : context.sheet.getIndex(), true);
                if (index < 0) {
                    return ErrorValue.NAME;
                }
                nameValue = index + 1;
                return new Key(context.baseClass, context.workbook.getNameTable().get(index), -1);
            }
            return new Key(context.baseClass, context.workbook.getNameTable().get((Integer) nameValue - 1), -1);
        }

        @Override
        public FormulaToken measure(char[] chars, ParseContext context, ParseState2 state) {
            // Parse mode 3 swaps in a sheet-qualified ExternNamePtg, measures it and returns it as
            // the replacement.
            if (context.parseMode == 3) {
                ExternNamePtg resolved = resolveNameRef(context);
                resolved.measure(chars, context, state);
                return resolved;
            }
            // Array mode counts 5 bytes in the main stream and the cached data length in the extra
            // area.
            if (context.arrayMode) {
                byte[] data;
                if (nameValue instanceof byte[]) {
                    data = (byte[]) nameValue;
                } else {
                    data = encodeNameBytes(
                            context, context.sheet != null ? context.sheet.getIndex() : -1, 0);
                    nameValue = data;
                }
                state.pos += 5;
                state.extraPos += data.length;
                return this;
            }
            // Same nameUsed rule as ExternNamePtg.measure, but scoped to the current sheet rather
            // than an extern entry.
            if (!context.nameUsed && context.classByte == -1) {
                if (nameValue instanceof String) {
                    String nameRef = (String) nameValue;
                    if (context.traceEnabled) {
                        context.recordName(nameRef);
                    }
                    int tmp = context.workbook.getNameTable()
                            .findNameIndex(nameRef, context.sheet == null ? -1
                                    : context.sheet.getIndex(), true);
                    if (tmp > -1) {
                        if (context.workbook.getNameTable()
                                .get(tmp).source.hasPattern(context.legacyFormat)) {
                            context.nameUsed = true;
                        }
                        nameValue = tmp + 1;
                    }
                } else if (context.workbook.getNameTable()
                        .get((Integer) nameValue - 1).source.hasPattern(context.legacyFormat)) {
                    context.nameUsed = true;
                }
            }
            state.pos += 5;
            return this;
        }

        @Override
        public int getValueClass() {
            return 32;
        }

        @Override
        public FormulaToken encode(char[] chars, ParseContext context, ParseState2 state) {
            // As in measure, mode 3 builds an ExternNamePtg and encodes it instead.
            if (context.parseMode == 3) {
                ExternNamePtg resolved = resolveNameRef(context);
                resolved.encode(chars, context, state);
                return resolved;
            }
            if (context.arrayMode) {
                byte[] data;
                if (nameValue instanceof byte[]) {
                    data = (byte[]) nameValue;
                } else {
                    data = encodeNameBytes(context, context.sheet != null ? context.sheet.getIndex() : -1, 0);
                    nameValue = data;
                }
                byte[] buffer = state.buf;
                // Array mode writes fixed code 67, skips 5 bytes and copies the cached data to the
                // extra area.
                buffer[state.pos++] = 67;
                state.pos += 5;
                System.arraycopy(data, 0, buffer, state.extraPos, data.length);
                state.extraPos += data.length;
                return this;
            }
            byte classByte = context.classByte;
            if (classByte != -1) {
                state.buf[state.pos++] = (byte) (classByte & 0xFF & 0b1100000 | 0b00011);
            } else {
                // Low bits 0b00011 mark the plain name form.
                state.buf[state.pos++] = (byte) (0b00011 | context.baseClass);
            }
            int index;
            if (nameValue instanceof String) {
                String nameRef = (String) nameValue;
                if (context.traceEnabled) {
                    context.recordName(nameRef);
                }
                int sheetIndex = context.workbook.getNameTable().findNameIndex(nameRef,
                        context.sheet == null ? -1 : context.sheet.getIndex(), true);
                if (sheetIndex < 0) {
                    DefinedNameRecord name = new DefinedNameRecord(context.workbook);
                    name.setName(nameRef);
                    // A new name gets type 1 only when sheetScope is 1 and fileType is 7, 9 or 10.
                    if (context.sheetScope == 1) {
                        int fileType = context.fileType;
                        if (fileType == 7 || fileType == 9 || fileType == 10) {
                            name.setType(1);
                        }
                    }
                    index = context.workbook.getNameTable().addName(name, true);
                } else {
                    index = sheetIndex;
                    if (!context.nameUsed && context.classByte == -1
                            && context.workbook.getNameTable().get(sheetIndex).source.hasPattern(context.legacyFormat)) {
                        context.nameUsed = true;
                    }
                }
                // Stores the 1-based index so later encodes skip the lookup.
                index += 1;
                nameValue = index;
            } else {
                index = (Integer) nameValue;
                if (!context.nameUsed && context.classByte == -1
                        && context.workbook.getNameTable().get(index - 1).source.hasPattern(context.legacyFormat)) {
                    context.nameUsed = true;
                }
            }
            state.pos += ByteEncoder.writeInt(state.buf, state.pos, index);
            return this;
        }
    }

    /**
     * An area reference qualified by an external sheet.
     */
    private static class ExternSheetAreaPtg extends AreaRefPtg {
        private ResolvedReference externSheet;

        public ExternSheetAreaPtg(ResolvedReference unresolved, long first_ref, long last_ref) {
            super(first_ref, last_ref);
            externSheet = unresolved;
        }

        @Override
        public void appendTo(char[] chars, ParseContext context, StringBuilder sb) {
            externSheet.appendSheet(context, sb);
            sb.append('!');
            super.appendTo(chars, context, sb);
        }

        @Override
        public Reference toRange(ParseContext ctx) {
            // The area is computed before the reference is resolved. The resolved reference is
            // kept and its extern entry is attached to the range.
            Reference result = toRangeValue(ctx);
            externSheet = externSheet.resolve(ctx);
            return result.withExternalSheet(ctx.workbook.getExternSheetTable().getEntry(externSheet.getIndex() & 0x0000FFFF));
        }

        @Override
        public ResolvedReference getExternSheet() {
            return externSheet;
        }

        @Override
        public void appendTo(StringBuilder sb) {
            sb.append("ExternSheet[");
            sb.append(externSheet);
            sb.append("]!");
            super.appendTo(sb);
        }

        @Override
        public FormulaToken measure(char[] chars, ParseContext context, ParseState2 state) {
            // Counts 11 bytes in the legacy format or 15 otherwise, plus what the external
            // reference adds.
            if (context.arrayMode) {
                externSheet = externSheet.copyFor(context);
                externSheet.writeFlags(context, state);
            } else {
                externSheet = externSheet.measureRef(context, state);
            }
            state.pos += context.legacyFormat ? 11 : 15;
            return this;
        }

        @Override
        public FormulaToken encode(char[] chars, ParseContext context, ParseState2 state) {
            if (context.arrayMode) {
                // Array mode writes fixed code 91 and skips one byte before the reference.
                state.buf[state.pos++] = 91;
                state.pos += 1;
                externSheet = externSheet.copyFor(context);
                externSheet.writeRef(context, state);
            } else {
                // A book-level entry is first turned into a single-sheet entry by fixExternRef.
                externSheet = fixExternRef(externSheet, chars, context);
                byte classByte = context.classByte;
                if (classByte != -1) {
                    state.buf[state.pos++] = (byte) (classByte & 0xFF & 0b1100000 | 0b11011);
                } else {
                    state.buf[state.pos++] = (byte) (context.getClassBits() | 0b11011);
                }
                externSheet = externSheet.writeRef(context, state);
                // Steps back one byte so the area body's class byte falls on the last byte the
                // reference wrote. That byte is saved and restored around the body write.
                state.pos--;
            }
            // the area body writes its own class byte here; keep the byte already in place
            int rstCPos = state.pos;
            byte rstClassFlag = state.buf[rstCPos];
            writeRefWithSheet(context, state);
            state.buf[rstCPos] = rstClassFlag;
            return this;
        }
    }

    /**
     * An area between two packed references. A whole-row or whole-column flag on firstRef selects
     * the layout.
     */
    private static class AreaRefPtg implements FormulaToken {
        public final long firstRef;
        public final long lastRef;

        AreaRefPtg(long first_ref, long last_ref) {
            firstRef = first_ref;
            lastRef = last_ref;
        }

        @Override
        public void appendTo(char[] chars, ParseContext context, StringBuilder sb) {
            appendTo(sb);
        }

        @Override
        public void visit(ItemTransform visitor) {
        }

        protected void writeRefWithSheet(ParseContext ctx, ParseState2 state) {
            byte classByte = ctx.classByte;
            // The context's class byte is reused when its low four bits are 5 or 13. A classByte
            // of -1 has low bits 15, so it always takes the else branch, which uses 13 in relative
            // mode and 5 otherwise, plus the class bits.
            if (classByte != -1 && (classByte & 0xff & 0xf) == 5 || (classByte & 0xff & 0xf) == 13) {
                state.buf[state.pos++] = classByte;
            } else {
                state.buf[state.pos++] = (byte) ((ctx.relativeMode ? 13 : 5) | ctx.getClassBits());
            }
            long first = firstRef;
            // A whole column writes a fixed row pair. In the legacy format it is 0 and 0xFFFF.
            // Otherwise it is 0 and bytes FF FF 0F 00, which read low byte first are 1048575, the
            // largest row index parseRefSpec accepts. The columns follow through writeRef.
            if ((0x20000000000000L & first) != 0L) {
                byte[] buffer = state.buf;
                if (ctx.legacyFormat) {
                    buffer[state.pos++] = 0;
                    buffer[state.pos++] = 0;
                    buffer[state.pos++] = -1;
                    buffer[state.pos++] = -1;
                } else {
                    buffer[state.pos++] = 0;
                    buffer[state.pos++] = 0;
                    buffer[state.pos++] = 0;
                    buffer[state.pos++] = 0;
                    buffer[state.pos++] = -1;
                    buffer[state.pos++] = -1;
                    buffer[state.pos++] = 15;
                    buffer[state.pos++] = 0;
                }
            } else {
                // A whole row writes both rows, then a fixed column pair. The first column is
                // 0x8000 when firstRef is row-relative, else 0. The last column is 255 or 16383
                // with the same 0x80 high bit taken from lastRef.
                long wholeRow = 0x10000000000000L & first;
                writeRelRef(first, ctx, state);
                writeRelRef(lastRef, ctx, state);
                first = firstRef;
                if (wholeRow != 0L) {
                    byte[] buffer = state.buf;
                    if ((first & 0x800000000000L) != 0L) {
                        buffer[state.pos++] = 0;
                        buffer[state.pos++] = -128;
                    } else {
                        buffer[state.pos++] = 0;
                        buffer[state.pos++] = 0;
                    }
                    buffer[state.pos++] = -1;
                    if ((lastRef & 0x800000000000L) != 0L) {
                        if (ctx.legacyFormat) {
                            buffer[state.pos++] = -128;
                        } else {
                            // -65 is the byte 0xBF, so the word is 0xBFFF, which is 16383 |
                            // 0x8000.
                            buffer[state.pos++] = -65;
                        }
                        return;
                    }
                    if (ctx.legacyFormat) {
                        buffer[state.pos++] = 0;
                    } else {
                        buffer[state.pos++] = 63;
                    }
                    return;
                }
            }
            // A plain area writes the two rows first, then the two column words.
            writeRef(first, ctx, state);
            writeRef(lastRef, ctx, state);
        }

        @Override
        public boolean isVolatile() {
            return false;
        }

        public Reference toRange(ParseContext ctx) {
            return toRangeValue(ctx);
        }

        public ResolvedReference getExternSheet() {
            return null;
        }

        @Override
        public void appendTo(StringBuilder sb) {
            RefPtg.appendRefText(firstRef, sb);
            sb.append(':');
            RefPtg.appendRefText(lastRef, sb);
        }

        @Override
        public boolean isConstant() {
            return true;
        }

        @Override
        public boolean isArray() {
            return false;
        }

        @Override
        public byte getTypeCode() {
            return -5;
        }

        @Override
        public FormulaToken resolve(char[] chars, ParseContext context) {
            return this;
        }

        @Override
        public boolean addChild(FormulaToken child, ParseContext context) {
            context.reportError("Simple operand should not have child.");
            return false;
        }

        @Override
        public Operand evaluate(char[] chars, ParseContext context) {
            return new RangeValue(context.getClassBits(), toRange(context));
        }

        public Reference toRangeValue(ParseContext ctx) {
            long first = firstRef;
            // A whole column spans rows 0 to maxRow, using the high words of both ends as they
            // are.
            if ((0x20000000000000L & first) != 0L) {
                return Reference.newArea(0, (int) (first >> 32), ctx.maxRow, (int) (lastRef >> 32));
            }
            long row = first & 0xffffffffL;
            if ((0x10000000000000L & first) != 0L) {
                int firstRow = (int) row;
                // A whole row spans columns 0 to maxColumn, adding 0x8000 to either end when that
                // end is row-relative.
                int firstColumn = (first & 0x800000000000L) != 0L ? 32768 : 0;
                long last = lastRef;
                int maxColumn = ctx.maxColumn;
                return Reference.newArea(firstRow, firstColumn, (int) (0xffffffffL & last),
                        (last & 0x800000000000L) != 0L ? maxColumn | 0x8000 : maxColumn);
            }
            long last = lastRef;
            return Reference.newArea((int) row, (int) (first >> 32), (int) (last & 0xffffffffL), (int) (last >> 32));
        }

        @Override
        public FormulaToken measure(char[] chars, ParseContext context, ParseState2 state) {
            // Legacy 9 bytes = class byte 1 + two 2-byte rows + two 2-byte columns. Other formats
            // use 13, with 4-byte rows. Modes 2, 3 and 12 swap in a sheet-qualified token and
            // return it.
            int mode = context.parseMode;
            ExternSheetAreaPtg area;
            if (mode != 2) {
                if (mode != 3 && mode != 12) {
                    state.pos += context.legacyFormat ? 9 : 13;
                    return this;
                }
                // Uses externRefFor when sheetScope is 1 and there is no current sheet, and the
                // current sheet's reference otherwise. measure passes false and encode passes
                // true.
                if (context.sheetScope == 1 && context.sheet == null) {
                    area = new ExternSheetAreaPtg(context.externRefFor(false), firstRef, lastRef);
                } else {
                    area = new ExternSheetAreaPtg(context.currentSheetRef(), firstRef, lastRef);
                }
            } else {
                area = new ExternSheetAreaPtg(context.externRefFor(false), firstRef, lastRef);
            }
            area.measure(chars, context, state);
            return area;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            appendTo(builder);
            return BuilderResults.asString(builder);
        }

        @Override
        public int getValueClass() {
            return 32;
        }

        @Override
        public FormulaToken encode(char[] chars, ParseContext context, ParseState2 state) {
            // Same choice as measure, but the replacement is encoded and returned.
            int mode = context.parseMode;
            ExternSheetAreaPtg area;
            if (mode != 2) {
                if (mode != 3 && mode != 12) {
                    writeRefWithSheet(context, state);
                    return this;
                }
                if (context.sheetScope == 1 && context.sheet == null) {
                    area = new ExternSheetAreaPtg(context.externRefFor(true), firstRef, lastRef);
                } else {
                    area = new ExternSheetAreaPtg(context.currentSheetRef(), firstRef, lastRef);
                }
            } else {
                area = new ExternSheetAreaPtg(context.externRefFor(true), firstRef, lastRef);
            }
            area.encode(chars, context, state);
            return area;
        }
    }

    /**
     * A single-cell, whole-row or whole-column reference qualified by an external sheet.
     */
    private static class ExternSheetRefPtg extends RefPtg {
        private ResolvedReference externSheet;

        public ExternSheetRefPtg(ResolvedReference unresolved, long ref) {
            super(ref);
            externSheet = unresolved;
        }

        @Override
        public void appendTo(char[] chars, ParseContext context, StringBuilder sb) {
            externSheet.appendSheet(context, sb);
            sb.append('!');
            super.appendTo(chars, context, sb);
        }

        @Override
        public Reference toRange(ParseContext ctx) {
            Reference result = toRangeValue(ctx);
            externSheet = externSheet.resolve(ctx);
            return result.withExternalSheet(ctx.workbook.getExternSheetTable().getEntry(externSheet.getIndex() & 0x0000FFFF));
        }

        @Override
        public ResolvedReference getExternRef() {
            return externSheet;
        }

        @Override
        public void appendTo(StringBuilder sb) {
            sb.append("ExternSheet[");
            sb.append(externSheet);
            sb.append("]!");
            super.appendTo(sb);
        }

        @Override
        public FormulaToken measure(char[] chars, ParseContext context, ParseState2 state) {
            if (context.arrayMode) {
                externSheet = externSheet.copyFor(context);
                externSheet.writeFlags(context, state);
            } else {
                externSheet = externSheet.measureRef(context, state);
            }
            // 0x30000000000000 covers both whole flags, so a whole row or column counts as an area
            // (11 or 15 bytes) and a cell counts 7 or 9, plus the reference bytes.
            if ((packedRef & 0x30000000000000L) != 0L) {
                state.pos += context.legacyFormat ? 11 : 15;
            } else {
                state.pos += context.legacyFormat ? 7 : 9;
            }
            return this;
        }

        @Override
        public FormulaToken encode(char[] chars, ParseContext context, ParseState2 state) {
            if (context.arrayMode) {
                externSheet = externSheet.copyFor(context);
                externSheet.writeRef(context, state);
            } else {
                externSheet = fixExternRef(externSheet, chars, context);
            }
            long ref = packedRef;
            // A whole column is written as an area: the area class byte and the sheet reference,
            // then rows 0 to maxRow with the column repeated.
            if ((0x20000000000000L & ref) != 0L) {
                if (context.arrayMode) {
                    state.buf[state.pos] = 91;
                    state.pos += 3;
                } else {
                    writeAreaClassByte(context, state);
                    externSheet = externSheet.writeRef(context, state);
                }
                writeColumnArea(context, state);
                return this;
            }
            // A whole row is written as an area with the row repeated and full column bounds.
            if ((ref & 0x10000000000000L) != 0L) {
                if (context.arrayMode) {
                    state.buf[state.pos] = 91;
                    state.pos += 3;
                } else {
                    writeAreaClassByte(context, state);
                    externSheet = externSheet.writeRef(context, state);
                }
                writeRowArea(context, state);
                return this;
            }
            // A single cell uses fixed code 90 in array mode, or low bits 0b11010 with the class
            // bits, then the row and then the column.
            if (context.arrayMode) {
                state.buf[state.pos] = 90;
                state.pos += 3;
            } else {
                byte classByte = context.classByte;
                if (classByte != -1) {
                    state.buf[state.pos++] = (byte) (classByte & 0xFF & 0b1100000 | 0b11010);
                } else {
                    state.buf[state.pos++] = (byte) (context.getClassBits() | 0b11010);
                }
                externSheet = externSheet.writeRef(context, state);
            }
            writeRelRef(packedRef, context, state);
            writeRef(packedRef, context, state);
            return this;
        }

        private void writeAreaClassByte(ParseContext context, ParseState2 state) {
            byte classByte = context.classByte;
            if (classByte != -1) {
                state.buf[state.pos++] = (byte) (classByte & 0xFF & 0b1100000 | 0b11011);
            } else {
                state.buf[state.pos++] = (byte) (context.getClassBits() | 0b11011);
            }
        }
    }

    /**
     * A reference stored as one packed long.
     */
    private static class RefPtg implements FormulaToken {
        long packedRef;

        RefPtg(long ref) {
            packedRef = ref;
        }

        /**
         * Omits the column for a whole row and the row for a whole column, and writes '$' for each
         * absolute part. Example: packArea(4, false, 2, true) prints "C$5".
         */
        static void appendRefText(long ref, StringBuilder builder) {
            if ((0x10000000000000L & ref) == 0L) {
                if ((0x400000000000L & ref) == 0L) {
                    builder.append('$');
                }
                CellReferences.appendColumn(builder, (int) (ref >> 32 & 0x3fffL));
            }
            if ((0x20000000000000L & ref) == 0L) {
                if ((0x800000000000L & ref) == 0L) {
                    builder.append('$');
                }
                builder.append((ref & 0xffffffffL) + 1L);
            }
        }

        @Override
        public void appendTo(char[] chars, ParseContext context, StringBuilder sb) {
            appendRefText(packedRef, sb);
        }

        @Override
        public void visit(ItemTransform visitor) {
        }

        @Override
        public boolean isVolatile() {
            return false;
        }

        /** Writes the reference as an area spanning the whole row. */
        protected void writeRowArea(ParseContext ctx, ParseState2 state) {
            // The row bytes are written once and copied right after, so the first and last rows
            // are equal. Example: legacy, row-relative, maxColumn 255 gives columns 0x8000 and
            // 0x80FF.
            int start = state.pos;
            writeRelRef(packedRef, ctx, state);
            byte[] buffer = state.buf;
            int end = state.pos;
            // end - start is 2 bytes in the legacy format and 4 otherwise. The position then moves
            // past the copy.
            System.arraycopy(buffer, start, buffer, end, end - start);
            int pos = state.pos;
            state.pos = pos + (pos - start);
            byte[] out = state.buf;
            out[state.pos++] = 0;
            int lastColumn;
            if ((packedRef & 0x800000000000L) != 0L) {
                out[state.pos++] = -128;
                lastColumn = ctx.maxColumn | 0x8000;
            } else {
                out[state.pos++] = 0;
                lastColumn = ctx.maxColumn;
            }
            state.pos += ByteEncoder.writeShort(out, state.pos, (short) lastColumn);
        }

        public Reference toRange(ParseContext ctx) {
            return toRangeValue(ctx);
        }

        public ResolvedReference getExternRef() {
            return null;
        }

        @Override
        public void appendTo(StringBuilder sb) {
            appendRefText(packedRef, sb);
        }

        @Override
        public boolean isConstant() {
            return true;
        }

        @Override
        public boolean isArray() {
            return false;
        }

        /** Writes the reference as an area spanning the whole column. */
        protected void writeColumnArea(ParseContext ctx, ParseState2 state) {
            byte[] buffer = state.buf;
            // Rows 0 to maxRow take 2 + 2 bytes in the legacy format and 4 + 4 otherwise. The
            // column word is then written and copied, so both ends share it.
            buffer[state.pos++] = 0;
            buffer[state.pos++] = 0;
            if (ctx.legacyFormat) {
                state.pos += ByteEncoder.writeShort(buffer, state.pos, (short) ctx.maxRow);
            } else {
                buffer[state.pos++] = 0;
                buffer[state.pos++] = 0;
                state.pos += ByteEncoder.writeInt(buffer, state.pos, ctx.maxRow);
            }
            int start = state.pos;
            writeRef(packedRef, ctx, state);
            byte[] out = state.buf;
            int end = state.pos;
            System.arraycopy(out, start, out, end, end - start);
            int pos = state.pos;
            state.pos = pos + (pos - start);
        }

        @Override
        public byte getTypeCode() {
            return -6;
        }

        @Override
        public FormulaToken resolve(char[] chars, ParseContext context) {
            return this;
        }

        @Override
        public boolean addChild(FormulaToken child, ParseContext context) {
            context.reportError("Simple operand should not have child.");
            return false;
        }

        @Override
        public Operand evaluate(char[] chars, ParseContext context) {
            return new RangeValue(context.getClassBits(), toRange(context));
        }

        public Reference toRangeValue(ParseContext ctx) {
            long ref = packedRef;
            if ((0x20000000000000L & ref) != 0L) {
                // A whole column uses the high word as it is, flags included, for both ends.
                int column = (int) (ref >> 32);
                return Reference.newArea(0, column, ctx.maxRow, column);
            }
            long row = ref & 0xffffffffL;
            if ((0x10000000000000L & ref) != 0L) {
                int r = (int) row;
                int maxColumn = ctx.maxColumn;
                // A row-relative whole row adds 0x8000 to both column bounds.
                if ((ref & 0x800000000000L) != 0L) {
                    return Reference.newArea(r, 32768, r, maxColumn | 0x8000);
                }
                return Reference.newArea(r, 0, r, maxColumn);
            }
            return Reference.newRef((int) row, (int) (ref >> 32));
        }

        @Override
        public FormulaToken measure(char[] chars, ParseContext context, ParseState2 state) {
            int mode = context.parseMode;
            ExternSheetRefPtg ref;
            if (mode != 2) {
                if (mode != 3 && mode != 12) {
                    // Legacy single cell: 5 = class byte 1 + 2-byte row + 2-byte column. Other
                    // formats use 7 because the row takes 4 bytes. Whole rows and columns are
                    // areas, taking 9 or 13 bytes.
                    if ((packedRef & 0x30000000000000L) != 0L) {
                        state.pos += context.legacyFormat ? 9 : 13;
                    } else {
                        state.pos += context.legacyFormat ? 5 : 7;
                    }
                    return this;
                }
                if (context.sheetScope == 1 && context.sheet == null) {
                    ref = new ExternSheetRefPtg(context.externRefFor(false), packedRef);
                } else {
                    ref = new ExternSheetRefPtg(context.currentSheetRef(), packedRef);
                }
            } else {
                ref = new ExternSheetRefPtg(context.externRefFor(false), packedRef);
            }
            ref.measure(chars, context, state);
            return ref;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            appendTo(builder);
            return BuilderResults.asString(builder);
        }

        @Override
        public int getValueClass() {
            return 32;
        }

        @Override
        public FormulaToken encode(char[] chars, ParseContext context, ParseState2 state) {
            int mode = context.parseMode;
            ExternSheetRefPtg ref;
            if (mode != 2) {
                if (mode != 3 && mode != 12) {
                    long packed = packedRef;
                    // Whole columns and rows are encoded as areas, using the area class-byte rule.
                    if ((0x20000000000000L & packed) != 0L) {
                        byte classByte = context.classByte;
                        if (classByte != -1 && (classByte & 0xff & 0xf) == 5 || (classByte & 0xff & 0xf) == 13) {
                            state.buf[state.pos++] = classByte;
                        } else {
                            state.buf[state.pos++] = (byte) ((context.relativeMode ? 13 : 5) | context.getClassBits());
                        }
                        writeColumnArea(context, state);
                        return this;
                    }
                    if ((0x10000000000000L & packed) != 0L) {
                        byte classByte = context.classByte;
                        if (classByte != -1 && (classByte & 0xff & 0xf) == 5 || (classByte & 0xff & 0xf) == 13) {
                            state.buf[state.pos++] = classByte;
                        } else {
                            state.buf[state.pos++] = (byte) ((context.relativeMode ? 13 : 5) | context.getClassBits());
                        }
                        writeRowArea(context, state);
                        return this;
                    }
                    byte classByte = context.classByte;
                    // A cell reuses the context's class byte when its low bits are 4 or 12.
                    // Otherwise it uses 12 when relative mode is on and either relative flag
                    // (0xc00000000000) is set, and 4 in all other cases.
                    if (classByte != -1 && (classByte & 0xff & 0xf) == 4 || (classByte & 0xff & 0xf) == 12) {
                        state.buf[state.pos++] = classByte;
                    } else {
                        state.buf[state.pos++] = (byte) ((!context.relativeMode || (packed & 0xc00000000000L) == 0L ? 4 : 12)
                                | context.getClassBits());
                    }
                    // The row goes before the column, the same order that measure counts.
                    writeRelRef(packedRef, context, state);
                    writeRef(packedRef, context, state);
                    return this;
                }
                if (context.sheetScope == 1 && context.sheet == null) {
                    ref = new ExternSheetRefPtg(context.externRefFor(true), packedRef);
                } else {
                    ref = new ExternSheetRefPtg(context.currentSheetRef(), packedRef);
                }
            } else {
                ref = new ExternSheetRefPtg(context.externRefFor(true), packedRef);
            }
            ref.encode(chars, context, state);
            return ref;
        }
    }
}
