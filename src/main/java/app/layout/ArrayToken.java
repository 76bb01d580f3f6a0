/*
 * Represents an array constant in a formula as a grid of element tokens, stored row by row. The
 * grid is set either by the constructor or by addChild, which turns one parsed item, or a
 * right-nested chain of type-16 expressions, into a one-row grid. Once set, the grid can be
 * written back as brace text or evaluated into a vector or matrix result. It can also be
 * serialised in two passes: measure advances the cursor's pos and extraPos by the sizes the data
 * will take, and encode writes the class byte at pos and the element records at extraPos. The
 * context's compactFormat flag picks one of two record layouts, and both passes must use the same
 * flag.
 */
package app.layout;

import app.text.codec.ByteEncoder;
import java.util.ArrayList;

/**
 * Constant token with type code 32 and value class 96, whose items are replaced in place by
 * encode, measure, visit and resolution.
 */
class ArrayToken implements FormulaToken {
    /**
     * Items indexed by row, then column; null until set by the data constructor or addChild, which
     * is what isComplete reports. Column counts written by encode come from the first row only.
     */
    private FormulaToken[][] elements;

    /**
     * Leaves the grid null until addChild fills it.
     */
    public ArrayToken() {
    }

    public ArrayToken(FormulaToken[][] data) {
        this.elements = data;
    }

    // Flattens a right-nested chain of type-16 expressions into a single row of items
    static FormulaToken[] collectItems(Bounds3 expr) {
        // Only the right operand is followed, so the chain (a, (b, c)) yields a, b, c in order,
        // while a left operand of type 16 stays one item and is not flattened.
        ArrayList list = new ArrayList();
        FormulaToken right;

        while (true) {
            ListUtil.add(list, expr.getLeftOperand());
            right = expr.getRightOperand();
            // The loop stops at the first right operand that is not type 16, and that final
            // operand is added after the loop.
            if (right.getTypeCode() != 16) {
                break;
            }
            expr = (Bounds3) right;
        }

        ListUtil.add(list, right);
        int len = list.size();
        FormulaToken[] arr = new FormulaToken[len];

        for (int i = 0; i < len; i++) {
            arr[i] = (FormulaToken) list.get(i);
        }

        return arr;
    }

    @Override
    public void appendTo(char[] source, ParseContext context, StringBuilder builder) {
        // Each item is followed by a comma; the last comma of a row becomes a semicolon and the
        // last semicolon becomes the closing brace, so rows [1,2] and [3] give {1,2;3}. A null or
        // zero-row grid prints as {}.
        if (this.elements != null && this.elements.length >= 1) {
            builder.append('{');
            FormulaToken[][] rows = this.elements;
            int rowCount = rows.length;

            for(int r = 0; r < rowCount; ++r) {
                FormulaToken[] row = rows[r];
                int colCount = row.length;

                for(int c = 0; c < colCount; ++c) {
                    FormulaToken item = row[c];
                    item.appendTo(source, context, builder);
                    builder.append(',');
                }

                builder.setCharAt(builder.length() - 1, ';');
            }

            builder.setCharAt(builder.length() - 1, '}');
        } else {
            builder.append("{}");
        }

    }

    public FormulaToken[][] getElements() {
        return this.elements;
    }

    @Override
    public int getValueClass() {
        // Matches the default class byte that encode writes.
        return 96;
    }

    /**
     * The single-row case is tested first, so a 1x1 grid becomes a VectorResult with flag false. A
     * single column of several rows becomes a VectorResult with flag true, and anything else
     * becomes a matrix of per-row series. Missing values are filled with EmptyValue3.INSTANCE.
     */
    @Override
    public Operand evaluate(char[] source, ParseContext context) {
        // Expects at least one row; items are evaluated in grid order before any result is built.
        if (this.elements.length == 1) {
            FormulaToken[] row = this.elements[0];
            int count = row.length;
            Operand[] arguments = new Operand[count];

            for(int i = 0; i < count; ++i) {
                arguments[i] = row[i].evaluate(source, context);
            }

            EmptyValue3 empty;
            return new CellRangeView(ArgumentHelper.buildSeries(arguments, 0, count, empty = EmptyValue3.INSTANCE), false, 0, count, 0, 1, empty);
        } else if (this.elements[0].length == 1) {
            int count = this.elements.length;
            Operand[] args = new Operand[count];

            for(int i = 0; i < count; ++i) {
                args[i] = this.elements[i][0].evaluate(source, context);
            }

            EmptyValue3 empty;
            return new CellRangeView(ArgumentHelper.buildSeries(args, 0, count, empty = EmptyValue3.INSTANCE), true, 0, count, 0, 1, empty);
        } else {
            int rowCount = this.elements.length;
            ArrayValue[] rows = new ArrayValue[rowCount];

            for(int r = 0; r < rowCount; ++r) {
                FormulaToken[] row = this.elements[r];
                int colCount = row.length;
                Operand[] tempArgs = new Operand[colCount];

                for(int c = 0; c < row.length; ++c) {
                    tempArgs[c] = row[c].evaluate(source, context);
                }

                // Each row becomes its own series, and all rows are then wrapped together in a
                // ValueGrid2 inside a MatrixResult.
                rows[r] = ArgumentHelper.buildSeries(tempArgs, 0, colCount, EmptyValue3.INSTANCE);
            }

            return new MatrixResult(new ValueGrid2(rows));
        }
    }

    @Override
    public void appendTo(StringBuilder builder) {
        // Same brace layout as the other appendTo, but each item is added through its own string
        // form instead of from the source text.
        if (this.elements != null && this.elements.length >= 1) {
            builder.append('{');
            FormulaToken[][] rows = this.elements;

            for (FormulaToken[] row : rows) {
                for (FormulaToken item : row) {
                    builder.append(item);
                    builder.append(',');
                }

                builder.setCharAt(builder.length() - 1, ';');
            }

            builder.setCharAt(builder.length() - 1, '}');
        } else {
            builder.append("{}");
        }

    }

    @Override
    public FormulaToken encode(char[] source, ParseContext context, ParseState2 cursor) {
        // A forced class is masked with 96 so only those two bits survive, e.g. 64 stays 64 and 32
        // becomes 0. Without one, 64 is written only when class 64 is expected and the array class
        // is not forced; otherwise it is 96.
        if (context.forcedClass != -1) {
            cursor.buf[cursor.pos] = (byte)(context.forcedClass & 255 & 96);
        } else if (!context.forceArrayClass && context.expectedClass == 64) {
            cursor.buf[cursor.pos] = 64;
        } else {
            cursor.buf[cursor.pos] = 96;
        }

        // Compact layout: eight token bytes are skipped at pos. The data at extraPos starts with a
        // 3-byte header: one byte for columns minus one, then a short for rows minus one. A grid
        // of 2 rows by 3 columns stores 2 and 1.
        if (context.compactFormat) {
            cursor.pos += 8;
            int start = cursor.extraPos;
            cursor.extraPos = cursor.extraPos + 1;
            cursor.buf[start] = (byte)(this.elements[0].length - 1);
            cursor.extraPos += ByteEncoder.writeShort(cursor.buf, cursor.extraPos, (short)(this.elements.length - 1));
            FormulaToken[][] rows = this.elements;
            int rowCount = rows.length;

            for(int r = 0; r < rowCount; ++r) {
                FormulaToken[] row = rows[r];

                for(int c = 0; c < row.length; ++c) {
                    byte type = row[c].getTypeCode();
                    if (type != -1) {
                        switch(type) {
                            case 23:
                                // String record: tag 2, then the string token encodes itself with
                                // pos moved just past the tag. A short holding its length is
                                // written over the start of those bytes, extraPos jumps to where
                                // the string ended, and pos is restored so the token stream stays
                                // where it was.
                                int savedTokenPos = cursor.pos;
                                cursor.buf[cursor.extraPos] = 2;
                                cursor.pos = ++cursor.extraPos;
                                row[c] = row[c].encode(source, context, cursor);
                                short length = (short)((StringFactory)row[c]).length();
                                ByteEncoder.writeShort(cursor.buf, cursor.extraPos, length);
                                cursor.extraPos = cursor.pos;
                                cursor.pos = savedTokenPos;
                                break;
                            // Error record: tag 16, the code, then seven bytes skipped to fill the
                            // 8-byte slot, giving the 9 bytes measure counts.
                            case 28:
                                cursor.buf[cursor.extraPos++] = 16;
                                cursor.buf[cursor.extraPos++] = ((ErrorValue)row[c]).getCode();
                                cursor.extraPos += 7;
                                break;
                            // Boolean record: tag 4, then 1 only when the item is the shared
                            // TRUE_INSTANCE (compared by identity), else 0, padded like the error
                            // record.
                            case 29:
                                cursor.buf[cursor.extraPos++] = 4;
                                if (row[c] == BooleanValue.TRUE_INSTANCE) {
                                    cursor.buf[cursor.extraPos++] = 1;
                                } else {
                                    cursor.buf[cursor.extraPos++] = 0;
                                }

                                cursor.extraPos += 7;
                                break;
                            // Both number type codes share tag 1 followed by the double, and
                            // extraPos advances by the count writeDouble returns.
                            case 30:
                            case 31:
                                cursor.buf[cursor.extraPos++] = 1;
                                cursor.extraPos += ByteEncoder.writeDouble(cursor.buf, cursor.extraPos, ((NumberValue)row[c]).doubleValue());
                                break;
                            default:
                                // Any other type code stops encoding: the item's text is reported
                                // through the context and null is returned, with the bytes already
                                // written left in place.
                                StringBuilder message = new StringBuilder();
                                message.append("Unsupported token for Array: ");
                                row[c].appendTo(source, context, message);
                                context.reportError(message);
                                return null;
                        }
                    } else {
                        // An item of type -1 must resolve first, and a null from resolve is passed
                        // straight up with no message here. The resolved token replaces the item
                        // in the grid, and only booleans and errors are accepted after that, in
                        // the same records as above.
                        FormulaToken resolved = row[c].resolve(source, context);
                        if (resolved == null) {
                            return null;
                        }

                        row[c] = resolved;
                        if (resolved.getTypeCode() == 29) {
                            cursor.buf[cursor.extraPos++] = 4;
                            if (resolved == BooleanValue.TRUE_INSTANCE) {
                                cursor.buf[cursor.extraPos++] = 1;
                            } else {
                                cursor.buf[cursor.extraPos++] = 0;
                            }

                            cursor.extraPos += 7;
                        } else {
                            if (resolved.getTypeCode() != 28) {
                                StringBuilder message = new StringBuilder();
                                message.append("Unsupported token for Array: ");
                                row[c].appendTo(source, context, message);
                                context.reportError(message);
                                return null;
                            }

                            cursor.buf[cursor.extraPos++] = 16;
                            cursor.buf[cursor.extraPos++] = ((ErrorValue)resolved).getCode();
                            cursor.extraPos += 7;
                        }
                    }
                }
            }
        } else {
            // Non-compact layout: fifteen token bytes are skipped at pos, and the header is two
            // ints, rows then columns, with columns taken as zero when there are no rows.
            cursor.pos += 15;
            cursor.extraPos += ByteEncoder.writeInt(cursor.buf, cursor.extraPos, this.elements.length);
            cursor.extraPos += ByteEncoder.writeInt(cursor.buf, cursor.extraPos, this.elements.length > 0 ? this.elements[0].length : 0);
            FormulaToken[][] rows = this.elements;
            int rowCount = rows.length;

            for(int r = 0; r < rowCount; ++r) {
                FormulaToken[] row = rows[r];

                for(int c = 0; c < row.length; ++c) {
                    byte type = row[c].getTypeCode();
                    if (type != -1) {
                        switch(type) {
                            case 23:
                                // String record: the string token encodes directly at extraPos,
                                // then its first byte is overwritten with tag 1. extraPos moves to
                                // the end of what it wrote, and pos is restored.
                                int savedTokenPos = cursor.pos;
                                cursor.pos = cursor.extraPos;
                                row[c] = row[c].encode(source, context, cursor);
                                cursor.buf[cursor.extraPos] = 1;
                                cursor.extraPos = cursor.pos;
                                cursor.pos = savedTokenPos;
                                break;
                            case 28:
                                // Error record: tag 4, the code, then three bytes skipped, five
                                // bytes in all.
                                cursor.buf[cursor.extraPos++] = 4;
                                cursor.buf[cursor.extraPos++] = ((ErrorValue)row[c]).getCode();
                                cursor.extraPos += 3;
                                break;
                            case 29:
                                // Boolean record: tag 2 and the value, two bytes with no padding.
                                cursor.buf[cursor.extraPos++] = 2;
                                if (row[c] == BooleanValue.TRUE_INSTANCE) {
                                    cursor.buf[cursor.extraPos++] = 1;
                                } else {
                                    cursor.buf[cursor.extraPos++] = 0;
                                }
                                break;
                            case 30:
                            case 31:
                                // Number record: tag 0, then the double, nine bytes as measure
                                // counts it.
                                cursor.buf[cursor.extraPos++] = 0;
                                cursor.extraPos += ByteEncoder.writeDouble(cursor.buf, cursor.extraPos, ((NumberValue)row[c]).doubleValue());
                                break;
                            default:
                                StringBuilder message = new StringBuilder();
                                message.append("Unsupported token for Array: ");
                                row[c].appendTo(source, context, message);
                                context.reportError(message);
                                return null;
                        }
                    } else {
                        // Unresolved items follow the same rules as in the compact branch, but
                        // write this layout's boolean and error records.
                        FormulaToken resolved = row[c].resolve(source, context);
                        if (resolved == null) {
                            return null;
                        }

                        row[c] = resolved;
                        if (resolved.getTypeCode() == 29) {
                            cursor.buf[cursor.extraPos++] = 2;
                            if (resolved == BooleanValue.TRUE_INSTANCE) {
                                cursor.buf[cursor.extraPos++] = 1;
                            } else {
                                cursor.buf[cursor.extraPos++] = 0;
                            }
                        } else {
                            if (resolved.getTypeCode() != 28) {
                                StringBuilder message = new StringBuilder();
                                message.append("Unsupported token for Array: ");
                                row[c].appendTo(source, context, message);
                                context.reportError(message);
                                return null;
                            }

                            cursor.buf[cursor.extraPos++] = 4;
                            cursor.buf[cursor.extraPos++] = ((ErrorValue)resolved).getCode();
                            cursor.extraPos += 3;
                        }
                    }
                }
            }
        }

        // On success the token itself is returned, and its grid now holds the encoded or resolved
        // items.
        return this;
    }

    @Override
    public FormulaToken measure(char[] source, ParseContext context, ParseState2 cursor) {
        // Compact sizes: 8 token bytes, the 3-byte header, and 9 bytes per item, except strings,
        // which take their measured size plus one tag byte. Items are not resolved or type-checked
        // here, so an unresolved item counts as 9.
        if (context.compactFormat) {
            cursor.pos += 8;
            cursor.extraPos += 3;
            FormulaToken[][] rows = this.elements;
            int rowCount = rows.length;

            for(int r = 0; r < rowCount; ++r) {
                FormulaToken[] row = rows[r];

                for(int c = 0; c < row.length; ++c) {
                    byte type = row[c].getTypeCode();
                    if (type == 23) {
                        int savedTokenPos = cursor.pos;
                        row[c] = row[c].measure(source, context, cursor);
                        // The string measures itself by advancing pos; that growth plus one is
                        // moved onto extraPos, and pos is restored so the string adds nothing to
                        // the token stream.
                        cursor.extraPos += cursor.pos + 1 - savedTokenPos;
                        cursor.pos = savedTokenPos;
                    } else {
                        cursor.extraPos += 9;
                    }
                }
            }
        } else {
            // Non-compact sizes mirror encode's records: the 8-byte header, strings as measured,
            // then 5 for errors, 2 for booleans and 9 for numbers.
            cursor.pos += 15;
            cursor.extraPos += 8;
            FormulaToken[][] rows = this.elements;
            int rowCount = rows.length;

            for(int r = 0; r < rowCount; ++r) {
                FormulaToken[] row = rows[r];

                for(int c = 0; c < row.length; ++c) {
                    byte type = row[c].getTypeCode();
                    if (type != -1) {
                        int savedTokenPos;
                        // Each listed case continues to the next item, while a type with no case
                        // falls out of the switch to the error report below.
                        switch(type) {
                            case 23:
                                savedTokenPos = cursor.pos;
                                row[c] = row[c].measure(source, context, cursor);
                                cursor.extraPos += cursor.pos - savedTokenPos;
                                cursor.pos = savedTokenPos;
                                continue;
                            case 28:
                                cursor.extraPos += 5;
                                continue;
                            case 29:
                                cursor.extraPos += 2;
                                continue;
                            case 30:
                            case 31:
                                cursor.extraPos += 9;
                                continue;
                        }
                    } else {
                        // Unresolved items are resolved now and replaced in the grid. A resolved
                        // boolean or error is counted; anything else reaches the error report.
                        FormulaToken resolved = row[c].resolve(source, context);
                        if (resolved == null) {
                            return null;
                        }

                        row[c] = resolved;
                        if (resolved.getTypeCode() == 29) {
                            cursor.extraPos += 2;
                            continue;
                        }

                        if (resolved.getTypeCode() == 28) {
                            cursor.extraPos += 5;
                            continue;
                        }
                    }

                    StringBuilder message = new StringBuilder();
                    message.append("Unsupported token for Array: ");
                    row[c].appendTo(source, context, message);
                    context.reportError(message);
                    return null;
                }
            }
        }

        return this;
    }

    @Override
    public FormulaToken resolve(char[] source, ParseContext context) {
        // Already a constant, so resolving yields the same token.
        return this;
    }

    @Override
    public boolean isDynamic() {
        return false;
    }

    @Override
    public boolean isReference() {
        return false;
    }

    @Override
    public void visit(ItemTransform transform) {
        // Replaces each item in place with the transform's result, row by row, and expects the
        // grid to be set.
        FormulaToken[][] rows = this.elements;
        int rowCount = rows.length;

        for(int r = 0; r < rowCount; ++r) {
            FormulaToken[] row = rows[r];

            for(int c = 0; c < row.length; ++c) {
                row[c] = transform.apply(row[c]);
            }
        }

    }

    @Override
    public boolean addChild(FormulaToken token, ParseContext context) {
        // A null token is reported as an empty array and leaves the grid as it was. Otherwise the
        // grid is replaced by a single row: a type-16 chain is flattened by collectItems, and any
        // other token becomes a 1x1 grid.
        if (token == null) {
            context.reportError("Array cannot be empty");
            return false;
        } else {
            if (token.getTypeCode() == 16) {
                Bounds3 expr = (Bounds3)token;
                this.elements = new FormulaToken[][]{collectItems(expr)};
            } else {
                this.elements = new FormulaToken[][]{{token}};
            }

            return true;
        }
    }

    @Override
    public byte getTypeCode() {
        return 32;
    }

    @Override
    public boolean isComplete() {
        // True once any grid is set, including a zero-row one passed to the constructor.
        return this.elements != null;
    }

    @Override
    public String toString() {
        // Uses the source-free appendTo, so items appear in their own string forms.
        StringBuilder builder = new StringBuilder();
        this.appendTo(builder);
        return BuilderResults.asString(builder);
    }
}
