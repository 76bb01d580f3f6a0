/*
 * Turns a formula's token bytes back into formula text, one visit callback per token, while
 * tokenParser walks the bytes. Each operand first pushes its start offset onto operandStack and
 * writes a listSeparator placeholder there. Operators and functions then overwrite, insert at or
 * delete from those recorded offsets, so the stack of offsets carries the formula's structure and
 * no tree is built. printFormula binds the target builder and finally turns the one placeholder
 * left into '='. Sheet, workbook, external-book and defined-name prefixes are built by helper
 * methods and memoized in textCache and refCache until dispose clears them.
 */
package app.layout;

import app.text.codec.ByteEncoder;
import app.text.codec.ExceptionFormatter;
import app.text.codec.DigestEngine;
import app.core.PathUtils;
import app.text.codec.StringUtils;
import app.text.codec.StringUtils;

import java.util.HashMap;
import java.util.Stack;

/**
 * Each visit method prints its token, moves tokenParser past the token's bytes and returns false.
 * True is returned by visitTable, visitExp, visitUnknown, by visitFunction for an unknown id, and
 * by visitFunctionVar in its '?' cases, so true marks a token this printer does not print.
 */
class FormulaPrinter extends TextFormatBase implements FormulaVisitor {
    /**
     * Workbook-file prefix built once by getSheetPrefix and then reused; dispose clears textCache
     * but leaves this field set, so the prefix outlives a dispose.
     */
    private String sheetPrefix = null;
    /**
     * Printed text of defined names. visitName keys it by an Integer name index and visitNameX by
     * a Long packing two indices, and an Integer key never equals a Long key, so the two kinds of
     * entries never collide. #NAME? results are cached too.
     */
    private HashMap refCache;
    /**
     * Keys fall into three ranges of one map: extern-sheet pair numbers (getRefText),
     * externSheetCount plus a sheet index (getRefTextOf and getRelativeRef share these), and
     * sheetKeyBase for the workbook prefix.
     */
    private HashMap textCache; // cache for reference text
    /**
     * Output offsets of the placeholder characters of pending operands, innermost operand on top.
     * Binary operators pop one offset, functions pop all their argument offsets but the first, and
     * printFormula expects exactly one offset left at the end.
     */
    private final Stack operandStack = new Stack();
    /**
     * Builder that every visit method writes into; printFormula points it at the caller's builder
     * and dispose sets it to null.
     */
    private StringBuilder output;
    /**
     * Whether the printer's reference-text caches may be kept between formulas; ShapeCache clears it for its printers of modes 1
     * and 2. Read by no code path yet (the caches are kept per printer either way).
     */
    boolean cacheable = true;
    /**
     * Whether references print in R1C1 notation (R[n]C[n] offsets from line/column, the current cell) instead of A1 notation
     * with '$' for absolute parts; false (A1) unless a caller sets it. Reference.appendFormula reads it.
     */
    boolean r1c1 = false;

    /**
     * Evaluated right after the base constructor returns, so the extern-sheet count is read once
     * per printer and fixes where the per-sheet cache keys start.
     */
    private final int externSheetCount = metrics.getExternSheetTable().getCount();
    /**
     * First textCache key past the per-sheet range, which runs from externSheetCount to
     * externSheetCount + sheet count - 1, so the workbook prefix cannot share a key with a sheet
     * entry.
     */
    private final int sheetKeyBase;
    /**
     * True only for countryCode 2 with formula version 6 or 8. When it is set, kind is 1 and the
     * options are structured, the visitFunction methods drop a fixed list of function ids through
     * markGroup.
     */
    private final boolean compatMode;
    /** Set for formula version 15 (country code 2) printers; read by nothing yet. */
    private boolean shared;
    /**
     * For each external book, its 1-based position among the books the constructor counts; books
     * it skips keep 0. Used in place of index + 1 when sheetIndexed is set.
     */
    private int[] sheetRemap;
    /**
     * True only for countryCode 2 with formula versions 6 to 10. It switches external-book
     * numbering to sheetRemap and lets getCellRefName print sheet names of local-sheet links.
     */
    private final boolean sheetIndexed;
    /**
     * The printer holds exactly one cursor, so setSource calls from appendTokenBytes, formatTokens
     * and setTokenBytes each replace the bytes being read.
     */
    private final CodeCursor tokenParser;

    /**
     * Passes no array side and version 255; through the four-argument constructor, compact becomes
     * the negation of context.isCompact().
     */
    public FormulaPrinter(Context2 context, int countryCode) {
        this(context, countryCode, false, 255);
    }

    public FormulaPrinter(Context2 context, int countryCode, boolean arraySide) {
        this(context, countryCode, arraySide, 255, !context.isCompact());
    }

    public FormulaPrinter(Context2 context, int countryCode, boolean arraySide, int formulaVersion) {
        this(context, countryCode, arraySide, formulaVersion, !context.isCompact());
    }

    /**
     * The version switch below runs only for countryCode 2; for any other code both sheetIndexed
     * and compatMode stay false and sheetRemap stays null.
     */
    public FormulaPrinter(Context2 context, int countryCode, boolean arraySide, int formulaVersion, boolean compact) {
        super(context, countryCode, arraySide, formulaVersion, compact);
        this.sheetKeyBase = externSheetCount + metrics.getCount();
        this.tokenParser = vertical ? new ByteDecoder() : new StreamDecoder();

        if (countryCode == 2) {
            // 255 means no version was given, so the context's own version decides.
            if (formulaVersion == 255) {
                formulaVersion = context.getVersion();
            }
            boolean recalc2 = true;
            boolean pivot2;
            // Version 15 sets shared and turns both flags off. 6 and 8 turn both flags on, 7, 9
            // and 10 set only the index flag, and any other version turns both off.
            if (formulaVersion != 15) {
                switch (formulaVersion) {
                    case 6:
                    case 8:
                        pivot2 = true;
                        break;
                    case 7:
                    case 9:
                    case 10:
                        pivot2 = false;
                        break;
                    default:
                        pivot2 = false;
                        recalc2 = false;
                        break;
                }
            } else {
                shared = true;
                pivot2 = false;
                recalc2 = false;
            }

            // sheetRemap is built only when the index flag is on and the workbook lists at least
            // one external book.
            if (recalc2) {
                // maps each external link to its position among the listed links
                int adjust = -1;
                SheetOwner rows = metrics.getExternalBooks();
                if (rows.getCount() > 0) {
                    this.sheetRemap = new int[rows.getCount()];
                    for (int i = 0; i < sheetRemap.length; i++) {
                        ExternalLink2 wbl = rows.get(i);
                        // && binds tighter than ||, so a book is skipped when it is a workbook
                        // link, or when its kind is 0 or the cursor is not vertical and its path
                        // part is null or blank.
                        if (wbl.isWorkbookLink() || (wbl.getKind() == 0 || !vertical)
                                && (wbl.getPathPart() == null || "".equals(wbl.getPathPart().trim()))) {
                            // adjust starts at -1, so the first skipped book brings it to 0 and
                            // later positions are not shifted by it.
                            adjust++;
                        } else {
                            // Example: for books [workbook link, blank-path book, external] the
                            // first two raise adjust to 1, so the third gets 2 - 1 = 1; for
                            // [workbook link, external, external] the result is 0, 1, 2.
                            sheetRemap[i] = i - adjust;
                        }
                    }
                }
            }

            // Final fields are assigned once in each branch so that both are definitely set
            // whatever the country code.
            this.sheetIndexed = recalc2;
            this.compatMode = pivot2;
        } else {
            this.sheetIndexed = false;
            this.compatMode = false;
        }
    }

    public FormulaPrinter(Sheet sheet, int countryCode) {
        this(sheet, countryCode, false);
    }

    /**
     * The version is passed as 255 so that, for countryCode 2, it is taken from the workbook's
     * context. setOwner gives appendReference and visitExtended the sheet they read through owner.
     */
    public FormulaPrinter(Sheet sheet, int countryCode, boolean arraySide) {
        this(sheet.getWorkbook().getContext(), countryCode, arraySide, 255);
        setOwner(sheet);
    }

    // structured (table) reference
    private void appendReference() {
        // Reads directly from the cursor's byte array at the token's start; the cursor is not
        // advanced here except in the external branch, and the caller advances it after return.
        byte[] buffer = tokenParser.getBytes();
        int start = tokenParser.getOffset();
        int pos = start + 5;
        // Bit 0x10 of the flag byte at token offset 5 makes the whole reference print as #REF!.
        if ((buffer[pos] & 0xFF & 0x10) != 0) {
            output.append(markError("#REF!"));
            return;
        }

        // An unsigned 16-bit extern-sheet index at token offset 2; one past the table's end prints
        // #REF!.
        int pair = ByteEncoder.readShort(buffer, start + 2) & 0xFFFF;
        if (pair >= metrics.getExternSheetTable().getCount()) {
            output.append(markError("#REF!"));
            return;
        }

        TreeNode2 textPosition = metrics.getExternSheetTable().getEntry(pair);
        if (textPosition == null) {
            output.append(markError("#REF!"));
            return;
        }

        // The entry's index field names the workbook link and, on the local path, its row field
        // names the sheet.
        int workbookLinkId = textPosition.index & 0xFFFF;
        byte type;
        String prefix;
        int columnCount;
        String sheetName1;
        String sheetName2;
        boolean deleted;
        // The external path is taken when the link is not the workbook itself and either bits 0x30
        // of the flag byte equal 0x20 or the linked book reports isExternalBook.
        if (workbookLinkId != metrics.getSelfIndex()
                && ((buffer[pos] & 0xFF & 0x30) == 32
                || metrics.getExternalBooks().get(workbookLinkId).isExternalBook())) {
            // Sheet indices of 65534 make getCellRefName print only the book part, since 65534
            // sets its sheet name to the empty string.
            output.append(getCellRefName(workbookLinkId, 65534, 65534));

            // The external table's data follows the token at getNextOffset: a byte saying whether
            // column names follow, a byte whose low five bits are the type, then a length-prefixed
            // table name.
            pos = tokenParser.getNextOffset();
            boolean leadCol = buffer[pos] != 0;
            type = (byte) (buffer[pos + 1] & 0xFF & 0x1F);
            pos += 3;
            // The 16-bit length counts two-byte characters, so shifting left by one gives the byte
            // count to decode and to skip.
            int len = (ByteEncoder.readShort(buffer, pos) & 0xFFFF) << 1;
            pos += 2;
            prefix = TextDecoder.unicode().decode(buffer, pos, len);
            pos += len;
            if (leadCol) {
                pos += 2;
                columnCount = buffer[pos] & 0xFF;
                pos += 4;
                len = (ByteEncoder.readShort(buffer, pos) & 0xFFFF) << 1;
                pos += 2;
                sheetName1 = TextDecoder.unicode().decode(buffer, pos, len);
                pos += len;
                if (columnCount == 2) {
                    pos += 3;
                    len = (ByteEncoder.readShort(buffer, pos) & 0xFFFF) << 1;
                    pos += 2;
                    sheetName2 = TextDecoder.unicode().decode(buffer, pos, len);
                    pos += len;
                } else {
                    sheetName2 = null;
                }
            } else {
                columnCount = 0;
                sheetName1 = null;
                sheetName2 = null;
            }
            // Moves the cursor past the inline data just read, which the local path does not have.
            tokenParser.setOffset(pos);
            deleted = false;
        } else {
            // Local table: the entry's row field is the sheet index and the 32-bit value at token
            // offset 6 is the table id on that sheet.
            int sheetId = textPosition.row & 0xFFFF;
            if (sheetId < 0 || sheetId >= metrics.getCount()) {
                output.append(markError("#REF!"));
                return;
            }
            ByteUtils refEntry = metrics.get(sheetId).getTables().getById(ByteEncoder.readInt(buffer, start + 6));
            // A missing table, or bit 0x20 of the flag byte on a local reference, prints #REF!.
            if (refEntry == null || (buffer[pos] & 0xFF & 0x20) != 0) {
                output.append(markError("#REF!"));
                return;
            }
            prefix = refEntry.getName();

            // flags
            int flag = buffer[start + 4] & 0xFF;
            // Low two bits give the number of column names and bits 2 to 6 the type; for example
            // flag 0x09 gives one column and type 2.
            columnCount = flag & 3;
            type = (byte) ((flag >> 2) & 0x1F);
            Sheet sheet = this.owner;
            // Despite its name, this is true when the cell being printed (line, column) lies
            // inside the referenced table on the same sheet; for single-column references it then
            // causes the table name to be left out.
            deleted = sheet != null && sheet.getIndex() == sheetId
                    && line >= refEntry.getFirstRow() && line <= refEntry.getLastRow()
                    && column >= refEntry.getFirstColumn() && column <= refEntry.getLastColumn();

            // Column indices are unsigned 16-bit values at token offsets 10 and 12, indexing the
            // table's column list.
            if (columnCount == 1) {
                start += 10;
                int idx = ByteEncoder.readShort(buffer, start) & 0xFFFF;
                if (idx >= refEntry.getColumns().getCount()) {
                    output.append(markError("#REF!"));
                    return;
                }
                sheetName1 = refEntry.getColumns().get(idx).getName();
                sheetName2 = sheetName1;
            } else if (columnCount == 2) {
                int idx1 = ByteEncoder.readShort(buffer, start + 10) & 0xFFFF;
                int idx2 = ByteEncoder.readShort(buffer, start + 12) & 0xFFFF;
                if (idx1 >= refEntry.getColumns().getCount()) {
                    output.append(markError("#REF!"));
                    return;
                }
                // An out-of-range second column falls back to the first, so the range prints as
                // one column twice; an out-of-range first column prints #REF!.
                if (idx2 >= refEntry.getColumns().getCount()) {
                    idx2 = idx1;
                }
                sheetName1 = refEntry.getColumns().get(idx1).getName();
                sheetName2 = refEntry.getColumns().get(idx2).getName();
            } else {
                sheetName2 = null;
                sheetName1 = null;
            }
        }

        // Types 1, 2, 4, 6, 8, 12 and 16 select a special-item form, anything else the plain form.
        // In symbolic mode the item keyword comes from the settings keys; otherwise the text from
        // DigestEngine.decode is used. For example, with keyword H, table T and column Qty, type 2
        // prints T[[#H],[Qty]].
        if (type == 1 && kind != 12) {
            output.append(prefix);
            if (columnCount == 0) {
                if (symbolic) {
                    output.append("[#");
                    output.append(settings.getOptions().getKeys().getAllName());
                    output.append(']');
                } else {
                    output.append(DigestEngine.decode(new byte[]{}));
                }
            } else {
                if (symbolic) {
                    output.append("[[#");
                    output.append(settings.getOptions().getKeys().getAllName());
                    output.append("],[");
                } else {
                    output.append(DigestEngine.decode(new byte[]{}));
                }
                // Mode 0 escapes special characters in the column name but never adds brackets,
                // since the outer brackets are already written.
                appendQuotedText(sheetName1, 0);
                if (columnCount > 1) {
                    output.append("]:[");
                    appendQuotedText(sheetName2, 0);
                }
                output.append("]]");
            }
            return;
        }

        if (type == 2) {
            output.append(prefix);
            if (columnCount == 0) {
                if (symbolic) {
                    output.append("[#");
                    output.append(settings.getOptions().getKeys().getHeadersName());
                    output.append(']');
                } else {
                    output.append(DigestEngine.decode(new byte[]{}));
                }
            } else {
                if (symbolic) {
                    output.append("[[#");
                    output.append(settings.getOptions().getKeys().getHeadersName());
                    output.append("],[");
                } else {
                    output.append(DigestEngine.decode(new byte[]{}));
                }
                appendQuotedText(sheetName1, 0);
                if (columnCount > 1) {
                    output.append("]:[");
                    appendQuotedText(sheetName2, 0);
                }
                output.append("]]");
            }
            return;
        }

        if (type == 4) {
            output.append(prefix);
            if (columnCount == 0) {
                if (symbolic) {
                    output.append("[#");
                    output.append(settings.getOptions().getKeys().getDataName());
                    output.append(']');
                } else {
                    output.append(DigestEngine.decode(new byte[]{}));
                }
            } else {
                if (symbolic) {
                    output.append("[[#");
                    output.append(settings.getOptions().getKeys().getDataName());
                    output.append("],[");
                } else {
                    output.append(DigestEngine.decode(new byte[]{}));
                }
                appendQuotedText(sheetName1, 0);
                if (columnCount > 1) {
                    output.append("]:[");
                    appendQuotedText(sheetName2, 0);
                }
                output.append("]]");
            }
            return;
        }

        // Type 6 combines the headers and data keywords and type 12 the data and totals keywords
        // into one item; the column part is added only when a column is named.
        if (type == 6) {
            output.append(prefix);
            if (symbolic) {
                output.append("[[#");
                output.append(settings.getOptions().getKeys().getHeadersName());
                output.append("");
                output.append(settings.getOptions().getKeys().getDataName());
            } else {
                output.append(DigestEngine.decode(new byte[]{}));
            }
            if (columnCount > 0) {
                output.append("],[");
                appendQuotedText(sheetName1, 0);
                if (columnCount > 1) {
                    output.append("]:[");
                    appendQuotedText(sheetName2, 0);
                }
            }
            output.append("]]");
            return;
        }

        if (type == 8) {
            output.append(prefix);
            if (columnCount == 0) {
                if (symbolic) {
                    output.append("[#");
                    output.append(settings.getOptions().getKeys().getTotalsName());
                    output.append(']');
                } else {
                    output.append(DigestEngine.decode(new byte[]{}));
                }
            } else {
                if (symbolic) {
                    output.append("[[#");
                    output.append(settings.getOptions().getKeys().getTotalsName());
                    output.append("],[");
                } else {
                    output.append(DigestEngine.decode(new byte[]{}));
                }
                appendQuotedText(sheetName1, 0);
                if (columnCount > 1) {
                    output.append("]:[");
                    appendQuotedText(sheetName2, 0);
                }
                output.append("]]");
            }
            return;
        }

        if (type == 12) {
            output.append(prefix);
            if (symbolic) {
                output.append("[[#");
                output.append(settings.getOptions().getKeys().getDataName());
                output.append("");
                output.append(settings.getOptions().getKeys().getTotalsName());
            } else {
                output.append(DigestEngine.decode(new byte[]{}));
            }
            if (columnCount > 0) {
                output.append("],[");
                appendQuotedText(sheetName1, 0);
                if (columnCount > 1) {
                    output.append("]:[");
                    appendQuotedText(sheetName2, 0);
                }
            }
            output.append("]]");
            return;
        }

        // Type 16 is the this-row form. In mode 2 it uses the text from DigestEngine.decode;
        // otherwise it prints as T[@Qty], or [@Qty] without the table name when the cell lies
        // inside the table, and as T[@[A]:[B]] for a column range.
        if (type == 16) {
            if (mode == 2) {
                output.append(prefix);
                if (columnCount == 0) {
                    output.append(DigestEngine.decode(new byte[]{}));
                } else {
                    output.append(DigestEngine.decode(new byte[]{}));
                    appendQuotedText(sheetName1, 0);
                    if (columnCount != 1) {
                        output.append("]:[");
                        appendQuotedText(sheetName2, 0);
                    }
                    output.append("]]");
                }
                return;
            }
            if (!deleted || columnCount != 1) {
                output.append(prefix);
            }

            output.append('[');
            output.append('@');
            if (columnCount == 1) {
                // Mode 2 wraps the name in brackets whenever it holds a space, colon or
                // punctuation, so "Unit Price" prints as [@[Unit Price]].
                appendQuotedText(sheetName1, 2);
            } else if (columnCount > 1) {
                output.append('[');
                appendQuotedText(sheetName1, 0);
                output.append(']');
                output.append(':');
                output.append('[');
                appendQuotedText(sheetName2, 0);
                output.append(']');
            }
            output.append(']');
            return;
        }

        // With no column named, the reference is just the table name, plus "[]" in mode 2.
        if (columnCount == 0) {
            output.append(prefix);
            if (mode == 2) {
                output.append("[]");
            }
            return;
        }
        // The table name is dropped only for a single column inside the table itself; a range
        // keeps it, as in T[[A]:[B]].
        if (!deleted || columnCount != 1) {
            output.append(prefix);
        }
        output.append('[');
        if (columnCount == 1) {
            // Mode 1 adds the inner brackets only when the name starts or ends with a space and
            // holds none of the punctuation from the first two switch groups.
            appendQuotedText(sheetName1, 1);
        } else {
            output.append('[');
            appendQuotedText(sheetName1, 0);
            output.append("]:[");
            appendQuotedText(sheetName2, 0);
            output.append(']');
        }
        output.append(']');
    }


    /**
     * Returns the workbook's own prefix, cached under sheetKeyBase; the sheetPrefix field keeps it
     * even when the map is new.
     */
    private String getSheetPrefix() {
        HashMap textCache = this.textCache;
        if (textCache == null) {
            this.textCache = new HashMap();
        } else {
            Object value = textCache.get(sheetKeyBase);
            if (value != null) {
                return (String) value;
            }
        }

        if (sheetPrefix == null) {
            sheetPrefix = PathUtils.getFileName(settings.getWorkbook().getPath());
            // An empty file name gives no prefix at all, so names print without a workbook
            // qualifier.
            if (StringUtil.isEmpty(sheetPrefix)) {
                sheetPrefix = "";
            } else if (SheetNameRules.needsQuoting(sheetPrefix)) {
                // Apostrophes are doubled inside the quotes; for example the file name Bob's.xlsx
                // becomes 'Bob''s.xlsx'!.
                sheetPrefix = BuilderResults.asString(new StringBuilder(sheetPrefix.length() + 8)
                        .append('\'').append(StringUtil.replace(sheetPrefix, "'", "''"))
                        .append("'!"));
            } else {
                sheetPrefix += "!";
            }
        }

        this.textCache.put(sheetKeyBase, sheetPrefix);
        return sheetPrefix;
    }

    /**
     * Reports the function name written at output[start, start + len) to the settings keys through
     * trackRef.
     */
    private void formatField(int start, int len) {
        String name;
        // A case-insensitive match (| 0x20 lowers ASCII letters) on "_xlfn." (six characters) or
        // "_xll." (five characters); on a match only the part after the prefix is tracked.
        if (len > 5 && output.charAt(start) == '_' && (output.charAt(start + 1) | 0x20) == 'x' && (output.charAt(start + 2) | 0x20) == 'l') {
            if (len > 6 && output.charAt(start + 5) == '.' && (output.charAt(start + 3) | 0x20) == 'f'
                    && (output.charAt(start + 4) | 0x20) == 'n') {
                name = output.substring(start + 6, start + len);
                settings.getOptions().getKeys().trackRef(name);
                if (!StringUtil.areEqual(name, name)) {
                    StringUtils.replaceRange(output, start + 6, name.length(), name);
                }
                return;
            } else if (output.charAt(start + 4) == '.' && (output.charAt(start + 3) | 0x20) == 'l') {
                name = output.substring(start + 5, start + len);
                settings.getOptions().getKeys().trackRef(name);
                if (!StringUtil.areEqual(name, name)) {
                    StringUtils.replaceRange(output, start + 5, name.length(), name);
                }
                return;
            }
        }
        name = output.substring(start, start + len);
        settings.getOptions().getKeys().trackRef(name);
        if (!StringUtil.areEqual(name, name)) {
            StringUtils.replaceRange(output, start, name.length(), name);
        }
    }

    /**
     * Appends a table column name, escaping with a leading apostrophe each of the five characters
     * ' # [ ] @. For example a#b becomes a'#b. spaceMode 0 never adds brackets, while 1 and 2 may
     * wrap the appended text in brackets.
     */
    private void appendQuotedText(String text, int spaceMode) {
        char[] chars = text.toCharArray();
        // The start offset is taken before appending so the opening bracket can be inserted in
        // front of the escaped name afterward.
        int start = output.length(); // for possible bracket insert
        boolean space = false;
        boolean any = false;
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            switch (c) {
                case '\'': // escaped with a leading quote
                case '#':
                case '[':
                case ']':
                case '@':
                    output.append('\'');
                    output.append(chars[i]);
                    space = true;
                    any = true;
                    break;
                // Punctuation in this group is copied unescaped but, like the escaped group, sets
                // both space and any.
                case '!':
                case '"':
                case '$':
                case '%':
                case '&':
                case '(':
                case ')':
                case '+':
                case ',':
                case '-':
                case '.':
                case '/':
                case ';':
                case '<':
                case '=':
                case '>':
                case '\\':
                case '{':
                case '|':
                case '}':
                case '~':
                    output.append(chars[i]);
                    space = true;
                    any = true;
                    break;
                // Space, colon and ideographic space set only any, so they trigger mode 2
                // bracketing but do not block mode 1 bracketing.
                case ' ':
                case ':':
                case '\u3000':
                    output.append(chars[i]);
                    any = true;
                    break;
                default:
                    output.append(chars[i]);
                    break;
            }
        }

        // Example: " Qty" in mode 1 has no punctuation and starts with a space, so it becomes "[
        // Qty]"; "Unit-Price" in mode 2 sets any and becomes "[Unit-Price]".
        if (spaceMode == 1
                ? !space && (chars[0] == ' ' || chars[chars.length - 1] == ' ')
                : spaceMode == 2 && any) {
            output.insert(start, '[');
            output.append(']');
        }
    }

    /**
     * Builds a local sheet qualifier ending in '!'. 65535 and indices past the last sheet give
     * #REF!, and 65534 gives the workbook prefix.
     */
    private String getSheetRefName(int firstIdx, int lastIdx) {
        if (firstIdx == 65535) {
            return "#REF!";
        } else if (firstIdx == 65534) {
            return getSheetPrefix();
        } else if (firstIdx >= metrics.getCount()) {
            return "#REF!";
        }

        StringBuilder r = new StringBuilder();
        String name = metrics.get(firstIdx).getName();
        boolean quote;
        if (commaSeparated) {
            if (kind == 2) {
                // When commaSeparated is set and kind is 2, the qualifier is led by '$'.
                r.append('$');
            }
            quote = SheetNameRules.needsQuoting(name);
        } else {
            quote = SheetNameRules.needsQuoting(name);
        }

        // A 3-D range joins both names as First:Last and is quoted if either name needs quoting;
        // for example Jan and My Feb give 'Jan:My Feb'!. A last index past the sheet count quietly
        // prints only the first sheet.
        if (firstIdx != lastIdx && lastIdx < metrics.getCount()) {
            String name2 = metrics.get(lastIdx).getName();
            if (!quote) {
                quote = commaSeparated ? SheetNameRules.needsQuoting(name2) : SheetNameRules.needsQuoting(name2);
            }
            name = name + ":" + name2;
        }
        if (quote) {
            r.append('\'')
                    .append(StringUtil.replace(name, "'", "''")).append('\'');
        } else {
            r.append(name);
        }

        return BuilderResults.asString(r.append('!'));
    }

    /**
     * Drops a function call from the output and leaves one operand in its place. With no arguments
     * it pushes an empty placeholder; otherwise it pops all argument offsets but the first and
     * deletes everything after the first argument's placeholder.
     */
    private void markGroup(int numArgs) {
        if (numArgs == 0) {
            operandStack.push(output.length());
            output.append(listSeparator);
        } else {
            if (numArgs > 1) {
                while (numArgs > 1) {
                    operandStack.pop();
                    --numArgs;
                }
            }
            // delete(pos, (length - pos) + pos) is delete(pos, length), so only the placeholder
            // character at pos - 1 is kept.
            int pos = ((Integer) operandStack.peek()) + 1;
            output.delete(pos, (output.length() - pos) + pos);
        }
        output.append("");
    }

    public static String formatDouble(double value, char decimalSep) {
        return NumberText.formatWithSeparator(value, decimalSep, 21);
    }

    /**
     * Builds an external-book qualifier ending in '!'. Sheet index 65535 keeps the sheet text #REF
     * and 65534 empties it for a book-only prefix. The book part is either a path-and-name form
     * or, with allowExponent, a bracketed number.
     */
    private String getCellRefName(int externIdx, int firstIdx, int lastIdx) {
        ExternalLink2 wbl = metrics.getExternalBooks().get(externIdx);
        StringBuilder s = new StringBuilder();
        String sheetName = "#REF";
        boolean multiSheet = false;
        if (firstIdx != 65535) {
            if (firstIdx == 65534) {
                sheetName = "";
            } else {
                boolean nameMatch = wbl.getSheetNames() != null
                        && firstIdx >= 0 && firstIdx < wbl.getSheetNames().length;
                // The sheet name is taken from the link's list only when the index is in range and
                // either sheetIndexed is set or the link is not a local-sheet reference. In range
                // but not allowed gives an empty name, out of range keeps #REF.
                if (nameMatch && (sheetIndexed || !wbl.isLocalSheetReference())) {
                    sheetName = wbl.getSheetNames()[firstIdx];
                    if (sheetName != null) {
                        if (firstIdx != lastIdx && lastIdx > -1
                                && lastIdx < wbl.getSheetNames().length) {
                            sheetName = BuilderResults.asString(new StringBuilder(sheetName.length() << 1)
                                    .append(sheetName).append(':')
                                    .append(wbl.getSheetNames()[lastIdx]));
                        }

                        // With sheetIndexed, kind 2 and a ready PivotFieldState value, the name is
                        // quoted whether or not it needs quoting; otherwise quoting depends on
                        // SheetNameRules.
                        if (sheetIndexed && kind == 2
                                && ((PivotFieldState) value).isReady()) {
                            multiSheet = true;
                        } else {
                            multiSheet = commaSeparated
                                    ? SheetNameRules.needsQuoting(sheetName)
                                    : SheetNameRules.needsQuoting(sheetName);
                        }

                        if (multiSheet) {
                            s.append('\'');
                            sheetName = StringUtil.replace(sheetName, "'", "''");
                        }
                    } else {
                        sheetName = "";
                    }
                } else if (nameMatch) {
                    sheetName = "";
                }
            }
        }

        if (!allowExponent) {
            // Kinds 3 and 4 print as the first split part, a '|', then the second part quoted if
            // needed. Kind 5 adds no book part at all.
            if (wbl.getKind() == 3 || wbl.getKind() == 4) {
                String[] parts = wbl.splitFullPath();
                s.append(parts[0]).append("|");
                if (SheetNameRules.needsQuoting(parts[1])) {
                    s.append('\'').append(StringUtil.replace(parts[1], "'", "''")).append('\'');
                } else {
                    s.append(parts[1]);
                }
            } else if (wbl.getKind() != 5) {
                String bookName = wbl.resolveFullPath(settings);
                if (StringUtil.isEmpty(bookName)) {
                    // With no book name and an empty sheet name the whole qualifier is empty, so
                    // no '!' is returned either.
                    if ("".equals(sheetName)) {
                        return "";
                    }
                } else {
                    // A book that is not missing is quoted whether or not it needs quoting; a
                    // missing one is quoted only when its name needs it. If the sheet part already
                    // opened a quote, only the apostrophes are doubled.
                    if (!multiSheet) {
                        if (!wbl.isMissing()) {
                            s.append('\'');
                            bookName = StringUtil.replace(bookName, "'", "''");
                            multiSheet = true;
                        } else {
                            multiSheet = SheetNameRules.needsQuoting(bookName);
                            if (multiSheet) {
                                s.append('\'');
                                bookName = StringUtil.replace(bookName, "'", "''");
                            }
                        }
                    } else {
                        bookName = StringUtil.replace(bookName, "'", "''");
                    }

                    // Forward slashes become backslashes only for non-URL names, so links keep
                    // their slashes.
                    if (!ExternalLink2.isUrl(bookName)) {
                        bookName = bookName.replace('/', '\\');
                    }

                    if (firstIdx != 65534) {
                        // Example: C:\data\q1.xlsx with sheet Sales splits at the last backslash,
                        // giving 'C:\data\[q1.xlsx]Sales'! for a book that is not missing.
                        int pos = Math.max(bookName.lastIndexOf('\\'), bookName.lastIndexOf(':'));
                        pos = Math.max(bookName.lastIndexOf('/'), pos);
                        if (pos > -1) {
                            s.append(bookName, 0, pos + 1 + 0);
                            bookName = bookName.substring(pos + 1);
                            s.append('[').append(bookName).append(']');
                        } else if (StringUtil.isEmpty(sheetName)) {
                            s.append(bookName);
                            if (multiSheet && !wbl.isLocalSheetReference()) {
                                multiSheet = SheetNameRules.needsQuoting(bookName);
                                if (!multiSheet) {
                                    s.delete(0, 1);
                                }
                            }
                        } else {
                            s.append('[').append(bookName).append(']');
                        }
                    } else {
                        s.append(bookName);
                    }
                }
            }
        } else if (wbl.getKind() != 5) {
            // Index form: [n] where n is sheetRemap[externIdx] or externIdx + 1, so link 0 without
            // sheetIndexed prints as [1]Sheet1!.
            s.append('[')
                    .append(sheetIndexed ? sheetRemap[externIdx] : externIdx + 1)
                    .append(']');
        }

        s.append(sheetName);
        if (multiSheet) {
            s.append('\'');
        }

        return BuilderResults.asString(s.append('!'));
    }

    /**
     * Qualifies an external defined name according to the link kind given as type. Kinds 0, 3 and
     * 4 put the extern-sheet text from getRefText in front.
     */
    private String quoteSheetName(int externIdx, int type, String str) {
        switch (type) {
            case 0: {
                String prefix = getRefText(externIdx);
                if (mode != 2 && str.startsWith("")) {
                    return prefix + str.substring(6);
                } else if (SheetNameRules.needsQuoting(str)) {
                    return BuilderResults.asString(new StringBuilder(prefix.length() + str.length() + 8).append(prefix).append('\'')
                            .append(StringUtil.replace(str, "'", "''")).append('\''));
                } else {
                    return prefix + str;
                }
            }
            // Kind 2 holds function-style names: outside mode 2 the _xlfn. or _xll. prefix is
            // stripped, and mode 2 keeps it.
            case 2:
                if (str.length() > 5 && str.charAt(0) == '_'
                        && (str.charAt(1) | 0x20) == 'x' && (str.charAt(2) | 0x20) == 'l') {
                    if (str.length() > 6 && str.charAt(5) == '.'
                            && (str.charAt(3) | 0x20) == 'f' && (str.charAt(4) | 0x20) == 'n') {
                        if (mode != 2) {
                            return str.substring(6);
                        }
                        return str;
                    } else if (str.charAt(4) == '.' && (str.charAt(3) | 0x20) == 'l') {
                        if (mode != 2) {
                            return str.substring(5);
                        }
                        return str;
                    }
                }
                if (mode == 2) {
                    FuncDef funDef = FuncDef.byName(str);
                    if (funDef == null || funDef.getId() >= 485) {
                        return "" + str;
                    } else {
                        return str;
                    }
                } else {
                    return str;
                }
            // Kind 3 quotes the name every time; kind 4 only when SheetNameRules says so.
            case 3: {
                String prefix = getRefText(externIdx);
                return BuilderResults.asString(new StringBuilder(prefix.length() + str.length() + 8).append(prefix).append('\'')
                        .append(StringUtil.replace(str, "'", "''")).append('\''));
            }
            case 4: {
                String prefix = getRefText(externIdx);
                if (!SheetNameRules.needsQuoting(str)) {
                    return prefix + str;
                }
                return BuilderResults.asString(new StringBuilder(prefix.length() + str.length() + 8).append(prefix).append('\'')
                        .append(StringUtil.replace(str, "'", "''")).append('\''));
            }
        }

        // Kinds other than 0, 2, 3 and 4 get no prefix and are quoted only when needed.
        if (SheetNameRules.needsQuoting(str)) {
            return BuilderResults.asString(new StringBuilder(str.length() + 8).append('\'')
                    .append(StringUtil.replace(str, "'", "''")).append('\''));
        } else {
            return str;
        }
    }

    /**
     * Binary operator: pops the second operand's offset and overwrites its placeholder, so ",A,B"
     * becomes ",A+B". The operator token is one byte long.
     */
    private void replaceLastOperator(char symbol) {
        int pos = (Integer) operandStack.pop();
        output.setCharAt(pos, symbol);
        tokenParser.advance(1);
    }

    /**
     * Two-character operator: the placeholder becomes the second character and the first is
     * inserted before it, so ",A,B" becomes ",A<=B".
     */
    private void wrapOperator(char prefix, char suffix) {
        int pos = (Integer) operandStack.pop();
        output.setCharAt(pos, suffix);
        output.insert(pos, prefix);
        tokenParser.advance(1);
    }

    /**
     * A reference operand: opens a placeholder like any operand, then the Reference writes its own
     * text using this printer's helpers.
     */
    private void appendNested(Reference r) {
        operandStack.push(output.length());
        output.append(listSeparator);
        r.appendFormula(output, this);
    }

    /**
     * In symbolic mode the name is reported through trackRef before printing.
     */
    private void appendFunction(String funcName, int numArgs) {
        if (symbolic) {
            settings.getOptions().getKeys().trackRef(funcName);
        }

        // A call without arguments is a new operand by itself, such as ",PI()".
        if (numArgs == 0) {
            operandStack.push(output.length());
            output.append(listSeparator);
            output.append(funcName).append("()");
        } else {
            if (numArgs > 1) {
                while (numArgs > 1) {
                    operandStack.pop();
                    --numArgs;
                }
            }
            // Example for SUM with two arguments: after popping the second offset, the name goes
            // just after the first argument's placeholder, so ",A,B" becomes ",SUM(A,B)". The
            // second argument's placeholder serves as the argument separator.
            output.insert(((Integer) operandStack.peek()) + 1, funcName + "(");
            output.append(')');
        }
    }

    /**
     * Appends a book-and-sheet qualifier ending in '!' to sb. With both empty nothing is appended;
     * with only a book it prints 'book'!.
     */
    public void appendExternalRef(String bookName, String sheetName, StringBuilder sb) {
        boolean quote = true;
        if (!StringUtil.isEmpty(bookName)) {
            sb.append('\'');
            String fileName = StringUtil.replace(bookName, "'", "''")
                    .replace('/', '\\');
            if (StringUtil.isEmpty(sheetName)) {
                // if no sheet name then only file name is shown
                sb.append(fileName).append("'!");
                return;
            }

            // A name without backslashes but with a drive letter has the drive split off, so
            // D:Book.xlsx with sheet S prints 'D:[Book.xlsx]S'!.
            int idx = fileName.lastIndexOf('\\');
            if (idx < 0) {
                if (fileName.length() > 2 && fileName.charAt(1) == ':') {
                    sb.append(fileName, 0, 2);
                    fileName = fileName.substring(2);
                }
            } else {
                sb.append(fileName, 0, idx + 0);
                fileName = fileName.substring(idx);
            }
            sb.append('[').append(fileName).append(']');
        } else if (StringUtil.isEmpty(sheetName)) {
            return;
        } else {
            quote = false;
        }

        if (!quote) {
            quote = commaSeparated ? SheetNameRules.needsQuoting(sheetName) : SheetNameRules.needsQuoting(sheetName);
            if (quote) {
                sb.append('\'');
            }
        }

        if (quote) {
            sb.append(StringUtil.replace(sheetName, "'", "''"));
        } else {
            sb.append(sheetName);
        }

        if (quote) {
            sb.append('\'');
        }
        sb.append('!');
    }

    @Override
    public boolean visitTable() {
        if (ExceptionFormatter.isDebug()) {
            ExceptionFormatter.logMessage("HeaderTbl should not be used directly to build formula string");
        }
        return true;
    }

    /**
     * Appends the same book number that getCellRefName prints in its bracketed form.
     */
    public void appendIndex(StringBuilder sb, int i) {
        sb.append(sheetIndexed ? sheetRemap[i] : i + 1);
    }

    @Override
    public boolean visitUnaryPlus() {
        // The sign goes right after the placeholder of the operand on top, so it precedes that
        // operand's text; the stack is unchanged.
        output.insert(((Integer) operandStack.peek()) + 1, '+');
        tokenParser.advance(1);
        return false;
    }

    /**
     * Prints into the caller's builder; printFormula rebinds output to it.
     */
    public void appendTokenBytes(byte[] data, int offset, int len, StringBuilder out) {
        if (data == null) {
            return;
        }
        tokenParser.setSource(data, offset, len);
        printFormula(out);
    }

    @Override
    public boolean visitLessEqual() {
        wrapOperator('<', '=');
        return false;
    }

    @Override
    public boolean visitAreaError() {
        operandStack.push(output.length());
        output.append(listSeparator);
        output.append(markError("#REF!"));
        // The error token still has its operand bytes, which readMissingArg consumes.
        tokenParser.readMissingArg();
        return false;
    }

    public boolean hasPendingRef() {
        return tokenParser.isMultiArea();
    }

    @Override
    public boolean visitUnaryMinus() {
        output.insert((Integer) operandStack.peek() + 1, '-');
        tokenParser.advance(1);
        return false;
    }

    @Override
    public boolean visitAttribute() {
        tokenParser.advance(1);
        // When the byte after the token is 16, the operand on top is wrapped in SUM(...) and four
        // bytes are consumed in all. Otherwise the cursor steps back to the token and skipOperand
        // passes it without printing.
        if (tokenParser.peekType() == 16) {
            appendFunction("SUM", 1);
            tokenParser.advance(3);
        } else {
            tokenParser.advance(-1);
            tokenParser.skipOperand();
        }
        return false;
    }

    @Override
    public boolean visitRefError3d() {
        // In the multi-area case the cursor's flag is off while it steps past the reference and is
        // turned back on before appendArea prints.
        if (tokenParser.isMultiArea()) {
            operandStack.push(output.length());
            output.append(listSeparator);
            tokenParser.setFlag(false);
            tokenParser.advanceRef();
            tokenParser.setFlag(true);
            tokenParser.appendArea(output, this);
        } else {
            operandStack.push(output.length());
            output.append(listSeparator);
            // The extern-sheet index is read before advanceRef moves the cursor past it.
            int pair = ByteEncoder.readShort(tokenParser.getBytes(), tokenParser.getOffset() + 1) & 0xFFFF;
            tokenParser.advanceRef();
            // In mode 2 the sheet qualifier is printed only for a valid extern entry, so the
            // result is Sheet2!#REF! or just #REF!.
            if (mode == 2) {
                TreeNode2 textPosition = metrics.getExternSheetTable().getEntry(pair);
                if (textPosition != null && !textPosition.isInvalidFor(metrics)) {
                    output.append(getRefText(pair));
                }
            } else {
                output.append(getRefText(pair));
            }
        }
        output.append(markError("#REF!"));
        return false;
    }

    @Override
    public boolean visitParen() {
        // Parentheses enclose the operand on top without changing the stack.
        output.insert(((Integer) operandStack.peek()) + 1, '(');
        output.append(')');
        tokenParser.advance(1);
        return false;
    }

    /**
     * Extern-sheet qualifier, cached by pair number; an empty map is created on first use.
     */
    public String getRefText(int pair) {
        HashMap textCache = this.textCache;
        if (textCache == null) {
            this.textCache = new HashMap();
        } else {
            Object value = textCache.get(pair);
            if (value != null) {
                return (String) value;
            }
        }

        String ref = getRefTextOf(metrics.getExternSheetTable().getEntry(pair));
        this.textCache.put(pair, ref);
        return ref;
    }

    @Override
    public boolean visitGreaterEqual() {
        wrapOperator('>', '=');
        return false;
    }

    @Override
    public boolean visitFunctionVar() {
        int pos = tokenParser.getOffset();
        // Byte 1 holds the argument count and bytes 2 to 3 the function id; a variable-argument
        // token is four bytes.
        int argc = tokenParser.getBytes()[pos + 1] & 0xFF; // number of args/operands for the function
        int idx = ByteEncoder.readShort(tokenParser.getBytes(), pos + 2) & 0xFFFF;
        // Too few operands are logged and the count clamped to the stack size, so the pops below
        // stay within the stack.
        if (operandStack.size() < argc) {
            warn(new StringBuilder()
                    .append(DigestEngine.decode(new byte[]{})).append(idx)
                    .append("]: expected ").append(argc).append(" but was ").append(operandStack.size()));
            argc = operandStack.size();
        }
        // Id 255 means the first operand is the function name itself, so argc counts the name plus
        // the real arguments.
        if (idx == 255) {
            // Only the name: "()" is appended after it and no offset is popped.
            if (argc == 1) {
                if (symbolic) {
                    int start = ((Integer) operandStack.peek()) + 1; // function/command pos
                    formatField(start, output.length() - start);
                }
                output.append("()");
            } else if (argc == 2) {
                // end is the placeholder between the name and its one argument; replacing it with
                // '(' turns ",NAME,ARG" into ",NAME(ARG)".
                int end = (Integer) operandStack.pop(); // opening pos
                if (mode != 2) {
                    int start = ((Integer) operandStack.peek()) + 1;
                    int len = end - start;
                    // The name is exactly SINGLE, or ends in .SINGLE behind a prefix; the
                    // comparison ignores case.
                    if ((len == 6 || (len > 6 && output.charAt(end - 6) == '.'))
                            && StringUtils.equalsIgnoreCase(FuncDef.nameAt(output, start, len), "SINGLE")) {
                        // Replaces the name and the placeholder after it (len + 1 characters) with
                        // '@', so SINGLE(A1) prints as @A1.
                        StringUtils.replaceRange(output, start, len + 1, "@");
                    } else if ((len == 11 || (len > 11 && output.charAt(end - 11) == '.'))
                            && StringUtils.equalsIgnoreCase(FuncDef.nameAt(output, start, len), "ANCHORARRAY")) {
                        // The name and its placeholder are removed and '#' appended, so
                        // ANCHORARRAY(A1) prints as A1#.
                        StringUtils.replaceRange(output, start, len + 1, "");
                        output.append('#');
                    } else {
                        // A '?' just before the placeholder makes the call unprintable here.
                        if (end > 0 && output.charAt(end - 1) == '?') {
                            return true;
                        }
                        output.setCharAt(end, '(');
                        if (symbolic) {
                            formatField(start, len);
                        }
                        output.append(')');
                    }
                } else {
                    if (end > 0 && output.charAt(end - 1) == '?') {
                        return true;
                    }
                    output.setCharAt(end, '(');
                    if (symbolic) {
                        int start = ((Integer) operandStack.peek()) + 1;
                        formatField(start, end - start);
                    }
                    output.append(')');
                }
            } else {
                // Pops down to the first argument; for argc 4 with offsets [name, a1, a2, a3] the
                // loop pops a3 and a2, and end then takes a1.
                do {
                    operandStack.pop();
                } while (--argc != 2);
                int end = (Integer) operandStack.pop(); // opening pos
                // Here the '?' check applies only in mode 2 with allowExponent set and code not
                // 16.
                if (end > 0 && mode == 2
                        && output.charAt(end - 1) == '?'
                        && allowExponent && code != 16) {
                    return true;
                }
                output.setCharAt(end, '(');
                if (symbolic) {
                    int start = ((Integer) operandStack.peek()) + 1; // function/command pos
                    formatField(start, end - start);
                }
                output.append(')');
            }
        } else {
            String funcName;
            // With compatMode, kind 1 and structured options, macro ids (bit 0x8000), the listed
            // ids and ids without a FuncDef are dropped through markGroup.
            if (compatMode && kind == 1
                    && settings.getOptions().isStructured()) {
                if ((idx & 0x8000) != 0) {
                    markGroup(argc);
                    tokenParser.advance(4);
                    return false;
                }
                switch (idx) {
                    case 54:
                    case 55:
                    case 84:
                    case 161:
                    case 185:
                    case 224:
                    case 226:
                    case 248:
                    case 251:
                    case 253:
                    case 267:
                    case 187:
                    case 188:
                    case 145:
                    case 146:
                    case 147:
                    case 149:
                    case 150:
                    case 151:
                    case 152:
                    case 153:
                    case 154:
                    case 155:
                    case 156:
                    case 157:
                    case 158:
                    case 159:
                    case 258:
                    case 259:
                    case 260:
                    case 262:
                    case 263:
                    case 264:
                        markGroup(argc);
                        tokenParser.advance(4);
                        return false;
                }
                FuncDef funcDef = FuncDef.byId(idx);
                if (funcDef == null) {
                    markGroup(argc);
                    tokenParser.advance(4);
                    return false;
                }
                funcName = funcDef.getName();
            } else {
                // Unknown ids are dropped in mode 2; otherwise they print as MACRO when bit 0x8000
                // is set, or as UNKNOWN.
                FuncDef funcDef = FuncDef.byId(idx);
                if (funcDef == null) {
                    if (mode == 2) {
                        markGroup(argc);
                        tokenParser.advance(4);
                        return false;
                    }
                    funcName = (idx & 0x8000) != 0 ? "MACRO" : "UNKNOWN";
                } else {
                    funcName = funcDef.getName();
                }
            }
            appendFunction(funcName, argc);
        }
        tokenParser.advance(4);
        return false;
    }

    public String getBoolText(boolean bool) {
        if (symbolic) {
            return settings.getOptions().getKeys().getBoolName(bool);
        } else {
            return bool ? "TRUE" : "FALSE";
        }
    }

    /**
     * printFormula rebinds output to sb, so the string returned is the text just printed, sized
     * from the input array's length.
     */
    public String formatTokens(byte[] data, int offset, int len) {
        if (data == null) {
            return "";
        }
        tokenParser.setSource(data, offset, len);
        StringBuilder sb = new StringBuilder(data.length);
        printFormula(sb);
        return BuilderResults.asString(output);
    }

    @Override
    public boolean visitNotEqual() {
        wrapOperator('<', '>');
        return false;
    }

    @Override
    public boolean visitUnion() {
        // A union prints with a space when commaSeparated is set and kind is 3, otherwise with the
        // list separator.
        replaceLastOperator(commaSeparated && kind == 3 ? ' ' : listSeparator);
        return false;
    }

    @Override
    public boolean visitRange() {
        replaceLastOperator(':');
        return false;
    }

    /**
     * In symbolic mode the error text is recorded in the settings keys before being returned
     * unchanged.
     */
    public String markError(String error) {
        if (symbolic) {
            settings.getOptions().getKeys().record(error);
        }
        return error;
    }

    @Override
    public boolean visitError() {
        operandStack.push(output.length());
        output.append(listSeparator);
        tokenParser.advance(1);
        // The error code is the byte after the token; the token takes two bytes.
        output.append(getPtgName(tokenParser.peekType()));
        tokenParser.advance(1);
        return false;
    }

    /**
     * Example: tokens 1, 2 and add give ",1,2", then ",1+2", and the placeholder at the start
     * offset then becomes '=', giving "=1+2". Text already in out before the start offset is kept.
     */
    public void printFormula(StringBuilder out) {
        operandStack.clear();
        output = out;
        int pos = out.length();

        // hasFormulaError is the one call given this printer; the stack check below counts the
        // offsets the visit methods pushed by then.
        if (tokenParser.hasFormulaError(this)) {
            StringBuilder sb = new StringBuilder();
            sb.append(DigestEngine.decode(new byte[]{}));
            sb.append(app.core.TextUtil.toHexByte(tokenParser.peekType()));
            warn(sb.append("]"));
            // On error a partial formula is still led by '=' when anything was written.
            if (output.length() > pos) {
                output.setCharAt(pos, '=');
            }
            return;
        } else if (tokenParser.isEmptyFormula()) {
            out.setLength(pos);
            return;
        }

        if (operandStack.size() != 1) {
            // With no operand left nothing is printed but a debug message, and no '=' is written.
            if (operandStack.size() < 1) {
                if (ExceptionFormatter.isDebug()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(DigestEngine.decode(new byte[]{}));
                    appendState(sb);
                    ExceptionFormatter.logMessage(BuilderResults.asString(sb));
                }
                return;
            }
            checkString(DigestEngine.decode(new byte[]{}));
        }
        // The first operand's placeholder sits at the start offset, so overwriting it turns the
        // remaining operand into a formula.
        output.setCharAt(pos, '=');
    }

    @Override
    public boolean visitPercent() {
        // Postfix operator: appended after the operand on top without touching the stack.
        output.append('%');
        tokenParser.advance(1);
        return false;
    }

    @Override
    public boolean visitUnknown() {
        return true;
    }

    @Override
    public boolean visitMissingArg() {
        // An omitted argument is a placeholder with no text, so SUM(,1) prints with its empty
        // slot.
        operandStack.push(output.length());
        output.append(listSeparator);
        tokenParser.advance(1);
        return false;
    }

    @Override
    public boolean visitRef() {
        appendNested(tokenParser.getNested());
        return false;
    }

    @Override
    public boolean visitExp() {
        if (ExceptionFormatter.isDebug()) {
            ExceptionFormatter.logMessage("HeaderExp should not be used directly to build formula string");
        }
        return true;
    }

    @Override
    public boolean visitInt() {
        operandStack.push(output.length());
        output.append(listSeparator);
        // Unsigned 16-bit value after the token byte; three bytes in all.
        output.append(ByteEncoder.readUInt16(tokenParser.getBytes(), tokenParser.getOffset() + 1));
        tokenParser.advance(3);
        return false;
    }

    @Override
    public int countChildren() {
        return 2;
    }

    @Override
    public boolean visitMemFunc() {
        // The visit methods from here down to visitMemNoMem that only move the cursor print
        // nothing, so those tokens add no operand.
        tokenParser.skip();
        return false;
    }

    @Override
    public boolean visitExtended() {
        int pos = tokenParser.getOffset();
        operandStack.push(output.length());
        output.append(listSeparator);
        CellValue3 data;
        // The subtype byte follows the token; each subtype except 25 is six bytes long.
        switch (tokenParser.getBytes()[pos + 1]) {
            case 6:
                // Subtype 6 prints a whole-row range from a 0-based row, so 4 gives 5:5.
                String text = IntParser.format((ByteEncoder.readShort(tokenParser.getBytes(), pos + 2) & 0xFFFF) + 1);
                output.append(text).append(':');
                output.append(text);
                break;
            case 7:
                // Subtype 7 looks up an entry in the owner workbook's column source and prints its
                // name or text value; other results print nothing but still leave an operand.
                data = new CellValue3(tokenParser.getBytes()[pos + 4] & 0xFF & 0xFF);
                data = owner.getWorkbook().getRegistry().columnSource.setItem(ByteEncoder.readShort(tokenParser.getBytes(), pos + 2) & 0xFFFF, data, 4);
                if (data != null) {
                    if (data.type == 4) {
                        output.append(((FormulaToken2) data.value).name);
                    } else if (data.type == 5) {
                        if (((ArrayValue2) data.value).type == 4) {
                            output.append((String) ((ArrayValue2) data.value).value);
                        }
                    }
                }
                break;
            case 25:
                // appendReference reads at the current offset, and its token takes 14 bytes.
                appendReference();
                tokenParser.advance(14);
                return false;
            case 29:
                // Subtype 29 is printed only for kinds 11 and 10, which hand the 32-bit value to
                // the value object.
                if (kind == 11) {
                    ((CellReferenceResolver) value).appendReference(output, ByteEncoder.readInt(tokenParser.getBytes(), pos + 2), false);
                } else if (kind == 10) {
                    ((ArrayUtil2) value).appendTo(output, ByteEncoder.readInt(tokenParser.getBytes(), pos + 2));
                }
                break;
        }
        tokenParser.advance(6);
        return false;
    }

    @Override
    public boolean visitFunction() {
        int funcIdx = ByteEncoder.readShort(tokenParser.getBytes(), tokenParser.getOffset() + 1) & 0xFFFF;
        FuncDef def = FuncDef.byId(funcIdx);
        if (def == null) {
            return true;
        }
        // Function 215 takes one argument and prints under a name chosen from the settings version
        // and mode instead of its FuncDef name; WIDECHAR is used only for version 5 outside
        // comma-separated mode 2.
        if (def.getId() == 215) {
            String op;
            if (!commaSeparated || mode != 2) {
                op = settings.getVersion() == 5
                        ? "WIDECHAR"
                        : "";
            } else {
                op = "";
            }
            appendFunction(op, 1);
        } else {
            // A fixed-argument function takes its count from the signature, clamped to the stack
            // size with a logged warning.
            int numArgs = def.getSignature().getArgCount();
            if (operandStack.size() < numArgs) {
                warn(new StringBuilder()
                        .append(DigestEngine.decode(new byte[]{})).append(def.getName())
                        .append(" function: expected ").append(numArgs).append(" but was ")
                        .append(operandStack.size()));
                numArgs = operandStack.size();
            }
            if (compatMode && kind == 1
                    && settings.getOptions().isStructured()) {
                if ((def.getId() & 0x8000) != 0) {
                    markGroup(numArgs);
                    tokenParser.advance(3);
                    return false;
                } else {
                    switch (def.getId()) {
                        case 53:
                        case 186:
                        case 223:
                        case 225:
                        case 254:
                        case 256:
                        case 257:
                        case 265:
                        case 266:
                            markGroup(numArgs);
                            tokenParser.advance(3);
                            return false;
                    }
                }
            }
            appendFunction(def.getName(), numArgs);
        }
        // A fixed-argument function token is three bytes: type and 16-bit id.
        tokenParser.advance(3);
        return false;
    }

    @Override
    public boolean visitRefError() {
        operandStack.push(output.length());
        output.append(listSeparator);
        output.append(markError("#REF!"));
        tokenParser.refError();
        return false;
    }

    public void setFlag(boolean b) {
        tokenParser.setFlag(b);
    }

    @Override
    public boolean visitAreaError3d() {
        if (tokenParser.isMultiArea()) {
            operandStack.push(output.length());
            output.append(listSeparator);
            tokenParser.skipRef();
            tokenParser.appendArea(output, this);
        } else {
            operandStack.push(output.length());
            output.append(listSeparator);
            int pair = ByteEncoder.readShort(tokenParser.getBytes(), tokenParser.getOffset() + 1) & 0xFFFF;
            tokenParser.skipRef();

            // In mode 2 the qualifier is skipped when the entry's row field is 65535; a null entry
            // there also prints no qualifier.
            if (mode == 2) {
                TreeNode2 textPosition = metrics.getExternSheetTable().getEntry(pair);
                if (textPosition != null && (textPosition.row & 0xFFFF) != 65535) {
                    output.append(getRefText(pair));
                }
            } else {
                output.append(getRefText(pair));
            }
        }
        output.append(markError("#REF!"));
        return false;
    }

    @Override
    public boolean visitSubtract() {
        replaceLastOperator('-');
        return false;
    }

    @Override
    public boolean visitName() {
        operandStack.push(output.length());
        output.append(listSeparator);
        if (tokenParser.isMultiArea()) {
            tokenParser.appendTo(output, this);
            return false;
        }
        // The name index is cached, so each defined name is resolved and tracked once per printer.
        tokenParser.readName();
        int nameIdx = tokenParser.getIndex();
        HashMap refCache = this.refCache;
        if (refCache == null) {
            this.refCache = new HashMap();
        } else {
            Object value = refCache.get(nameIdx);
            if (value != null) {
                output.append(value);
                return false;
            }
        }
        String text;
        // An index outside the names table prints #NAME?, recorded in symbolic mode and cached
        // like a real name.
        if (nameIdx >= 0 && nameIdx < metrics.getNames().getCount()) {
            DefinedNameRecord nameRef = metrics.getNames().get(nameIdx);
            text = nameRef.getName();
            // Type 0 names are reported to the settings keys in symbolic mode; for other types,
            // when overlined is set, names that need quoting are quoted.
            if (nameRef.getType() == 0) {
                if (symbolic) {
                    settings.getOptions().getKeys().trackName(text);
                } else if (mode == 2) {
                    text = "" + text;
                }
            } else {
                if (mode != 2) {
                    if (text.startsWith("")) {
                        text = text.substring(6);
                        if (text.startsWith("")) {
                            text = text.substring(6);
                        }
                    } else if (text.startsWith("")) {
                        text = text.substring(6);
                    }
                }
                if (overlined && SheetNameRules.needsQuoting(text)) {
                    text = BuilderResults.asString(new StringBuilder(text.length() + 8).append('\'')
                            .append(StringUtil.replace(text, "'", "''"))
                            .append('\''));
                }
            }
        } else {
            text = markError("#NAME?");
        }
        this.refCache.put(nameIdx, text);
        output.append(text);
        return false;
    }

    @Override
    public boolean visitMemAreaN() {
        tokenParser.spacePtg();
        return false;
    }

    @Override
    public boolean visitMultiply() {
        replaceLastOperator('*');
        return false;
    }

    @Override
    public boolean visitRefN() {
        // Relative forms are resolved against the current cell (line, column), which prepare sets
        // to 0, 0.
        appendNested(tokenParser.areaAt(line, column));
        return false;
    }

    @Override
    public boolean visitAreaN() {
        appendNested(tokenParser.relativeAreaAt(line, column));
        return false;
    }

    @Override
    public boolean visitDivide() {
        replaceLastOperator('/');
        return false;
    }

    @Override
    public boolean visitArea() {
        appendNested(tokenParser.getOperand());
        return false;
    }

    /**
     * Returns the cursor after loading new bytes, for callers that step through tokens themselves.
     */
    public CodeCursor setTokenBytes(byte[] data, int offset, int len) {
        tokenParser.setSource(data, offset, len);
        return tokenParser;
    }

    /**
     * Reports a formula the printer can still print (too few operands, an unknown token ...): the
     * message and the printer's state go to the debug log; printing goes on.
     */
    private void warn(StringBuilder message) {
        if (ExceptionFormatter.isDebug()) {
            message.append('(');
            appendState(message);
            message.append(')');
            ExceptionFormatter.logMessage(BuilderResults.asString(message));
        }
    }

    public String getPtgName(byte type) {
        if (symbolic) {
            KeyValue keys = settings.getOptions().getKeys();
            // The printed text comes from the error code; symbolic mode also records it.
            String name = ErrorValue.textForCode(type);
            keys.record(name);
            return name;
        } else {
            return ErrorValue.textForCode(type);
        }
    }

    @Override
    public boolean visitBool() {
        operandStack.push(output.length());
        output.append(listSeparator);
        tokenParser.advance(1);
        // Any nonzero byte after the token is TRUE; the token takes two bytes.
        output.append(getBoolText(tokenParser.peekType() != 0));
        tokenParser.advance(1);
        return false;
    }


    /**
     * Readies the printer for a formula that belongs to no cell (a defined name's or an item reference's): no state, position
     * row 0 / column 0, so relative references print relative to A1.
     */
    public void prepare() {
        reset();
        line = 0;
        column = 0;
    }

    /**
     * After dispose, the caches are recreated on first use, but sheetRemap stays null.
     */
    @Override
    public void dispose() {
        super.dispose();
        sheetRemap = null;
        if (refCache != null) {
            refCache.clear();
            refCache = null;
        }
        if (textCache != null) {
            textCache.clear();
            textCache = null;
        }
        output = null;
    }

    @Override
    public boolean visitMemNoMemN() {
        tokenParser.endSpace();
        return false;
    }

    /**
     * Single-sheet qualifier cached under externSheetCount + sheet index, the same key
     * getRefTextOf uses, so both share entries.
     */
    public String getRelativeRef(int firstIdx) {
        HashMap textCache = this.textCache;
        if (textCache == null) {
            this.textCache = new HashMap();
        } else {
            Object value = textCache.get(externSheetCount + firstIdx);
            if (value != null) {
                return (String) value;
            }
        }

        String text = getSheetRefName(firstIdx, firstIdx);
        this.textCache.put(externSheetCount + firstIdx, text);
        return text;
    }

    @Override
    public boolean visitLess() {
        replaceLastOperator('<');
        return false;
    }

    @Override
    public boolean visitMemNoMem() {
        tokenParser.noop();
        return false;
    }

    /**
     * Prints an external defined name: pair selects the extern-sheet entry and i the name index,
     * local or within the linked book.
     */
    public String buildExternalRef(int pair, int i) {
        TreeNode2 textPosition = metrics.getExternSheetTable().getEntry(pair);
        // In mode 2 an entry whose row field is 65535 prints #REF!, as does a null entry.
        if (textPosition == null || (mode == 2
                && (textPosition.row & 0xFFFF) == 65535)) {
            return "#REF!";
        }

        int externIdx = textPosition.index & 0xFFFF;
        ExternalLink2 externalLink =
                externIdx < metrics.getExternalBooks().getCount() ? metrics.getExternalBooks().get(textPosition.index & 0xFFFF) : null;

        // No linked book or a workbook link means a local defined name, indexed into this
        // workbook's names.
        if (externalLink == null || externalLink.isWorkbookLink()) {
            if (i >= metrics.getNames().getCount()) {
                return "#REF!";
            }
            DefinedNameRecord rnu = metrics.getNames().get(i);
            String sheet;
            // Sheet index 0 marks a workbook-level name. It gets no qualifier when allowExponent
            // is off and kind is 3, "[0]!" or the workbook prefix for row 65534, and the
            // extern-sheet text otherwise.
            if (rnu.getSheetIndex() == 0) {
                if (!allowExponent && kind == 3) {
                    sheet = "";
                } else if ((textPosition.row & 0xFFFF) == 65534) {
                    sheet = allowExponent
                            ? "[0]!"
                            : getSheetPrefix();
                } else {
                    sheet = getRefText(pair);
                }
            } else if ((textPosition.row & 0xFFFF) == 65534) {
                sheet = getRelativeRef(rnu.getSheetIndex() - 1);
            } else {
                sheet = getRefText(pair);
            }

            if (symbolic && rnu.getType() == 0) {
                KeyValue keys = settings.getOptions().getKeys();
                String s = rnu.getName();
                keys.trackName(s);
                return sheet + s;
            } else {
                // Names that need quoting are quoted only when overlined is set; the qualifier
                // stays outside the quotes.
                if (overlined && SheetNameRules.needsQuoting(rnu.getName())) {
                    return BuilderResults.asString(new StringBuilder(sheet.length() + rnu.getName().length() + 8).append(sheet).append('\'')
                            .append(StringUtil.replace(rnu.getName(), "'", "''"))
                            .append('\''));
                } else {
                    return sheet + rnu.getName();
                }
            }
        } else {
            // Names of a linked book are qualified by quoteSheetName according to the link kind;
            // both branches print alike, and symbolic mode also tracks names the link marks as
            // tracked.
            if (i >= externalLink.getDefinedNames().size()) {
                return "#REF!";
            }
            if (symbolic) {
                DefinedNameRecord olnu = (DefinedNameRecord) externalLink.getDefinedNames().get(i);
                int type = externalLink.getKind();
                String name;
                if (olnu.isTracked()) {
                    KeyValue keys = settings.getOptions().getKeys();
                    name = olnu.getName();
                    keys.trackName(name);
                } else {
                    name = olnu.getName();
                }
                return quoteSheetName(pair, type, name);
            } else {
                DefinedNameRecord olnu = (DefinedNameRecord) externalLink.getDefinedNames().get(i);
                return quoteSheetName(pair, externalLink.getKind(), olnu.getName());
            }
        }
    }

    @Override
    public boolean visitPower() {
        replaceLastOperator('^');
        return false;
    }

    @Override
    public boolean visitNameX() {
        operandStack.push(output.length());
        output.append(listSeparator);
        if (tokenParser.isMultiArea()) {
            tokenParser.appendCoords(output, this);
            return false;
        }
        tokenParser.readName();
        int row = tokenParser.getRowIndex();
        int col = tokenParser.getIndex();

        // Packs both indices into one long, so row 3 and index 7 give 0x0000000300000007; the Long
        // key keeps these entries apart from visitName's Integer keys.
        long key = (long) row << 32 | col;
        HashMap refCache = this.refCache;
        if (refCache == null) {
            this.refCache = new HashMap();
        } else {
            Object value = refCache.get(key);
            if (value != null) {
                output.append(value);
                return false;
            }
        }

        String text = buildExternalRef(row, col);
        this.refCache.put(key, text);
        output.append(text);
        return false;
    }

    @Override
    public boolean visitAdd() {
        replaceLastOperator('+');
        return false;
    }

    @Override
    public boolean visitConcat() {
        replaceLastOperator('&');
        return false;
    }

    @Override
    public boolean visitNumber() {
        operandStack.push(output.length());
        output.append(listSeparator);
        // Eight-byte double after the token byte, nine bytes in all, printed with the printer's
        // decimal separator.
        appendNumber(ByteEncoder.readDouble(tokenParser.getBytes(), tokenParser.getOffset() + 1), output);
        tokenParser.advance(9);
        return false;
    }

    @Override
    public boolean visitMemArea() {
        tokenParser.skipRefs();
        return false;
    }

    @Override
    public boolean visitArea3d() {
        // Multi-area form: appendArea prints the qualifier, the cursor skips two bytes and the
        // operand prints itself without its own placeholder.
        if (tokenParser.isMultiArea()) {
            operandStack.push(output.length());
            output.append(listSeparator);
            tokenParser.appendArea(output, this);
            tokenParser.advance(2);
            tokenParser.getOperand().appendFormula(output, this);
            return false;
        }
        appendNested(tokenParser.readNested(this));
        return false;
    }

    /**
     * Looks up the entry and its linked book without range checks, then qualifies the name by that
     * book's kind.
     */
    public String qualifyNameWith(int pair, String nameText) {
        return quoteSheetName(pair, metrics.getExternalBooks().get(metrics.getExternSheetTable().getEntry(pair).index & 0xFFFF).getKind(), nameText);
    }

    public String getRefTextOf(TreeNode2 textPosition) {
        if (textPosition == null) {
            return "#REF!";
        }
        int externIdx = textPosition.index & 0xFFFF;
        // A linked book of kind 1 is treated as local and takes the sheet path below; other
        // external kinds get an external qualifier.
        if (externIdx != metrics.getSelfIndex()) {
            if (externIdx >= metrics.getExternalBooks().getCount()) {
                return "#REF!";
            }
            if (metrics.getExternalBooks().get(externIdx).getKind() != 1) {
                return getCellRefName(externIdx, textPosition.row & 0xFFFF, textPosition.column & 0xFFFF);
            }
        }
        int firstIdx = textPosition.row & 0xFFFF;
        int lastIdx = textPosition.column & 0xFFFF;
        // Sheet ranges are built afresh each time; only single sheets are cached.
        if (firstIdx != lastIdx) {
            return getSheetRefName(firstIdx, lastIdx);
        }
        if (textCache == null) {
            textCache = new HashMap();
        } else {
            Object value = textCache.get(externSheetCount + firstIdx);
            if (value != null) {
                return (String) value;
            }
        }

        String text = getSheetRefName(firstIdx, firstIdx);
        textCache.put(externSheetCount + firstIdx, text);
        return text;
    }

    @Override
    public boolean visitEqual() {
        replaceLastOperator('=');
        return false;
    }

    @Override
    public boolean visitMemError() {
        tokenParser.extended();
        return false;
    }

    @Override
    public boolean visitString() {
        operandStack.push(output.length());
        output.append(listSeparator);
        output.append('"');
        tokenParser.advance(1);
        // Embedded double quotes are doubled, so He said "hi" prints as "He said ""hi""".
        String text = StringUtil.replace(tokenParser.readString(false), "\"", "\"\"");
        output.append(text).append('"');
        return false;
    }

    @Override
    public boolean visitGreater() {
        replaceLastOperator('>');
        return false;
    }

    @Override
    public boolean visitRef3d() {
        if (tokenParser.isMultiArea()) {
            operandStack.push(output.length());
            output.append(listSeparator);
            tokenParser.appendArea(output, this);
            tokenParser.advance(2);
            tokenParser.getNested().appendFormula(output, this);
            return false;
        }
        appendNested(tokenParser.readExpr(this));
        return false;
    }

    public void appendNumber(double d, StringBuilder sb) {
        sb.append(formatDouble(d, decimalPoint));
    }

    @Override
    public boolean visitIntersection() {
        // Intersection prints as a single space between its operands.
        replaceLastOperator(' ');
        return false;
    }

    @Override
    public boolean visitArray() {
        operandStack.push(output.length());
        output.append(listSeparator);

        tokenParser.beginArray();
        // The high 32 bits hold the row count and the low 32 bits the column count.
        long dims = tokenParser.getArrayDims();
        int rows = (int) ((dims >> 32) & 0xFFFFFFFFL); // high bytes store the number of rows
        int cols = (int) (dims & 0xFFFFFFFFL);
        // An array with no rows leaves only its placeholder, still counting as one operand.
        if (rows == 0) { // empty array
            output.append("");
            return false;
        }

        // Each item is followed by pointSeparator, and the last one of each row is turned into
        // pairSeparator and finally '}'. With ',' and ';' a 2 by 2 array gives "{1,2,", then
        // "{1,2;", then "{1,2;3,4}".
        output.append('{');
        for (int n = 0; n < rows; n++) {
            for (int m = cols; m > 0; m--) {
                Operand item = tokenParser.nextItem();
                switch (item.getType()) {
                    case 1:
                        appendNumber(((NumberValue2) item).doubleValue(), output);
                        break;
                    case 2:
                        output.append('"');
                        output.append(StringUtil.replace(((EmptyValue) item).getText(), "\"", "\"\""));
                        output.append('"');
                        break;
                    case 3:
                        output.append(getBoolText(((BooleanValue) item).booleanValue()));
                        break;
                    case 4:
                        output.append(markError(((ErrorValue) item).getText()));
                        break;
                    // Type 5 items print nothing but still get their separator.
                    case 5:
                        break;
                    default:
                        StringBuilder sb = new StringBuilder();
                        sb.append("Invalid item of array[");
                        item.appendTo(sb, this);
                        checkWithParens(sb.append(']'));
                }

                output.append(pointSeparator);
            }
            output.setCharAt(output.length() - 1, pairSeparator);
        }
        // The trailing row separator becomes the closing brace, so no separator is left after the
        // last row.
        output.setCharAt(output.length() - 1, '}');
        return false;
    }
}
