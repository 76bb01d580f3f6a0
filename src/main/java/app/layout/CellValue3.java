/*
 * Holds one typed cell value as a numeric tag plus an Object, together with a short code, an
 * index, a flag and a style index. setValue and setObject turn an incoming value and its type code
 * into a stored tag: 0 blank, 1 number or date, 2 boolean flag, 3 error byte, 4 text, 6 encoded
 * integer. Tag 5 wraps an ArrayValue2 whose own type and value the query methods unwrap one level.
 * The display, numeric and emptiness helpers all dispatch on the tag and cast the value to match
 * it.
 */
package app.layout;

import app.text.codec.DateTimeFormatter;

class CellValue3 {
    int index;
    int type;
    Object value;
    boolean flag;
    short code;
    /** The style index the value was read with (an XLSB cell's style reference); -1 when none. */
    int styleIndex = -1;

    /**
     * A new value is blank (tag 0), with index -1 and a zero code.
     */
    CellValue3() {
        this.index = -1;
        this.type = 0;
        this.flag = false;
    }

    CellValue3(int code) {
        this.index = -1;
        this.type = 0;
        this.flag = false;
        this.code = (short)code;
    }

    /**
     * Copies every field including styleIndex; the value object itself is shared by reference, not
     * duplicated.
     */
    CellValue3(CellValue3 other) {
        this.code = other.code;
        this.index = other.index;
        this.type = other.type;
        this.value = other.value;
        this.flag = other.flag;
        this.styleIndex = other.styleIndex;
    }

    /**
     * Type tags handled here: 0 blank, 1 number formatted by DateTimeFormatter (15 significant digits, invariant; the
     * section's format options are not applied), 3 error code byte, 4 text (token name when tokenText), 5 wrapper formatted by its
     * inner type, 6 encoded integer.
     */
    static String toDisplayString(int valueType, Object value, boolean tokenText, SectionInfo section) {
        // Tag 2 (a boolean flag) and any unlisted tag fall to BuilderResults.asString. A wrapper
        // is formatted with tokenText false, so an inner tag 4 is read as a String.
        switch (valueType) {
            case 0:
                return "";
            case 1:
                return DateTimeFormatter.format((Double)value);
            case 3:
                return errorText(value);
            case 4:
                return tokenText ? ((FormulaToken2)value).name : (String)value;
            case 5:
                ArrayValue2 arrayValue = (ArrayValue2)value;
                return toDisplayString(arrayValue.type, arrayValue.value, false, section);
            case 6:
                return NumberCodec.formatInteger((Integer)value);
            default:
                return BuilderResults.asString(value);
        }
    }

    /**
     * Stores a value given without a usable type code (an object, a decimal ...) by what it is: a
     * boolean, a character, an integral or floating-point number, a big decimal or integer, a date.
     * False (target unchanged) for any other value, which the caller then stores as its text.
     */
    private static boolean tryAssign(CellValue3 target, int valueType, Object value, boolean exact) {
        if (value instanceof Boolean) {
            target.setValue(3, value, exact);
            return true;
        }
        if (value instanceof Character) {
            target.setValue(4, value, exact);
            return true;
        }
        if (value instanceof Double) {
            target.setValue(14, value, exact);
            return true;
        }
        if (value instanceof Float) {
            target.setValue(13, value, exact);
            return true;
        }
        // Byte, Short, Integer and Long are widened to long and go through the integer encoding,
        // so 5 and 5L end up stored alike.
        if (value instanceof Byte || value instanceof Short || value instanceof Integer || value instanceof Long) {
            NumberCodec.assignInteger(((Number) value).longValue(), target, false);
            return true;
        }
        // Big numbers are narrowed to double and stored inexactly whatever the exact argument
        // says. A BigInteger beyond the double range becomes infinite, and setValue case 14 then
        // turns it into an error byte.
        if (value instanceof java.math.BigDecimal || value instanceof java.math.BigInteger) {
            target.setValue(14, ((Number) value).doubleValue(), false);
            return true;
        }
        if (value instanceof CalendarDate) {
            target.setValue(16, value, exact);
            return true;
        }
        return false;
    }

    /**
     * The value must be a Byte for the cast. Codes that ErrorValue.fromCode does not recognise
     * render as #VALUE!.
     */
    static String errorText(Object value) {
        ErrorValue error = ErrorValue.fromCode((Byte)value);
        return error == null ? "#VALUE!" : error.getText();
    }

    // the two low bits tell whether the number is a shifted integer or an encoded double
    private void setEncodedNumber(CellValue3 target, int encoded) {
        // Example: 10 is binary 1010 with low bits 2, so it becomes tag 6 holding 2 (10 >> 2). 9
        // has low bits 1, so NumberCodec decodes it into a tag 1 double.
        if ((encoded & 3) == 2) {
            target.type = 6;
            target.value = encoded >> 2;
        } else {
            target.type = 1;
            target.value = NumberCodec.decodeNumber(encoded);
        }

    }

    String toText(boolean tokenText, SectionInfo section) {
        return toDisplayString(this.type, this.value, tokenText, section);
    }

    /**
     * Resets to a blank value under a new code; styleIndex is left as it was.
     */
    void setShort(int code) {
        this.code = (short)code;
        this.index = -1;
        this.type = 0;
        this.value = null;
        this.flag = false;
    }

    /** A separate value with the same code, index, type, value and flag. */
    CellValue3 copy() {
        return new CellValue3(this);
    }

    /**
     * Copies the same fields as the copy constructor, overwriting this instance in place.
     */
    void copyFrom(CellValue3 other) {
        this.code = other.code;
        this.index = other.index;
        this.type = other.type;
        this.value = other.value;
        this.flag = other.flag;
        this.styleIndex = other.styleIndex;
    }

    /**
     * Mask bit 1 copies the code, bit 2 the index, and bit 4 the type, value and flag together.
     * Only the full mask 7 goes through copyFrom and so also copies styleIndex. For example, a
     * mask of 5 copies code, type, value and flag but keeps this instance's index and styleIndex.
     */
    void copyPartial(CellValue3 attribute, int mask) {
        if (mask == 7) {
            this.copyFrom(attribute);
        } else {
            if ((mask & 1) != 0) {
                this.code = attribute.code;
            }

            if ((mask & 2) != 0) {
                this.index = attribute.index;
            }

            if ((mask & 4) != 0) {
                this.type = attribute.type;
                this.value = attribute.value;
                this.flag = attribute.flag;
            }

        }
    }

    /**
     * A null value counts as empty whatever the tag. Under tag 4 the value is read as a
     * FormulaToken2, and only an empty token name counts.
     */
    boolean isEmptyString() {
        if (this.value == null) {
            return true;
        } else {
            return this.type == 4 ? "".equals(((FormulaToken2)this.value).name) : false;
        }
    }

    /**
     * Returns false when the result is text (cases 4 and 18) or a date (case 16), and true for the
     * other cases. The default branch recomputes the same answer from the tag it ended up with,
     * treating tag 1 holding a non-Double as a date.
     */
    boolean setValue(int valueType, Object value, boolean exact) {
        switch (valueType) {
            case 0:
                this.type = 0;
                this.value = null;
                return true;
            case 1:
            default:
                // Codes 1 and any unlisted code are stored by the value's class. A value that
                // tryAssign rejects is stored as its text through code 18, which can still turn
                // out to be an error literal.
                return !tryAssign(this, valueType, value, exact) ? this.setValue(18, BuilderResults.asString(value), exact) : this.type != 4 && (this.type != 1 || this.value instanceof Double);
            case 2:
                return this.setValue(0, (Object)null, exact);
            case 3:
                this.type = 2;
                // The value is reduced to one of the two shared FlagValue constants under tag 2.
                this.value = AngleMath.toBoolean(value) ? FlagValue.trueValue : FlagValue.falseValue;
                return true;
            case 4:
                this.type = 4;
                this.value = Character.toString((Character)value);
                return false;
            case 5:
                NumberCodec.assignInteger((Byte)value, this, false);
                return true;
            case 6:
                NumberCodec.assignInteger((Byte)value, this, false);
                return true;
            case 7:
                NumberCodec.assignInteger((Short)value, this, false);
                return true;
            case 8:
                NumberCodec.assignInteger((Integer)value, this, false);
                return true;
            case 9:
                NumberCodec.assignInteger(AngleMath.toLong(value), this, false);
                return true;
            case 10:
                // The mask keeps the low 32 bits as an unsigned number, so a Long of -1 is stored
                // as 4294967295.
                NumberCodec.assignInteger((Long)value & 4294967295L, this, false);
                return true;
            case 11:
                NumberCodec.assignInteger((Long)value, this, false);
                return true;
            case 12:
                NumberCodec.assignDouble(((Long)value).longValue(), this);
                return true;
            case 13:
                // A float goes through its shortest decimal form, so 0.1f is stored as 0.1 rather
                // than as the nearest double to the float (0.10000000149011612).
                NumberCodec.assignDouble(Double.parseDouble(Float.toString((Float) value)), this);
                return true;
            case 14:
                // NaN and infinities become a tag 3 error byte. Otherwise exact callers hand the
                // original Double to NumberCodec.assignDouble, and inexact ones keep a plain tag 1
                // double.
                double number = AngleMath.toDouble(value);
                Object result;
                if (!Double.isNaN(number) && !Double.isInfinite(number)) {
                    // values closer to zero than the smallest normal double are stored as an encoded zero
                    if (!(number < 2.2250738585072014E-308D && number > -2.2250738585072014E-308D)) {
                        if (exact) {
                            NumberCodec.assignDouble((Double)value, this);
                            return true;
                        }

                        this.type = 1;
                        result = number;
                    } else {
                        this.type = 6;
                        result = 2;
                    }
                } else {
                    this.type = 3;
                    result = app.text.codec.ByteEncoder.boxByte((byte)42);
                }

                this.value = result;
                return true;
            case 16:
                // A date keeps tag 1 but holds the CalendarDate object rather than a Double. The
                // false result tells the caller a date was stored.
                this.type = 1;
                this.value = (CalendarDate)value;
                return false;
            case 18:
                // Text that ErrorValue recognises as an error literal is stored as its code byte
                // under tag 3; all other text is kept under tag 4.
                ErrorValue error = ErrorValue.fromString((String)value);
                if (error != null) {
                    this.type = 3;
                    this.value = app.text.codec.ByteEncoder.boxByte(error.getCode());
                    return true;
                } else {
                    this.type = 4;
                    this.value = value;
                    return false;
                }
        }
    }

    /**
     * A null is stored as blank without consulting TypeCodes. Otherwise typeCodeFor derives the
     * code from the value's runtime class, and setValue converts the value.
     */
    boolean setObject(Object value, boolean exact) {
        if (value == null) {
            this.type = 0;
            this.value = null;
            return true;
        } else {
            return this.setValue(TypeCodes.typeCodeFor(value.getClass()), value, exact);
        }
    }

    /**
     * Only tag 0, or a tag 5 wrapper whose inner tag is 0, counts as blank; a null value under any
     * other tag does not.
     */
    boolean isBlank() {
        int currentType = this.type;
        if(currentType == 0) {
            return true;
        }
        return currentType == 5 && ((ArrayValue2) this.value).type == 0;
    }

    /**
     * Tag 4 is read as a FormulaToken2 and checked by name, while a wrapped tag 4 is read as a
     * String. Both count only when the text is empty.
     */
    boolean isEmptyText() {
        int currentType = this.type;
        switch (currentType) {
            case 0:
                return true;
            case 4:
                return "".equals(((FormulaToken2) this.value).name);
            case 5:
                ArrayValue2 arrayValue = (ArrayValue2) this.value;
                int innerType = arrayValue.type;
                switch (innerType) {
                    case 0:
                        return true;
                    case 4:
                        return "".equals((String) arrayValue.value);
                    default:
                        return false;
                }
            default:
                return false;
        }
    }

    /**
     * True only for tag 4 values whose FormulaToken2 reports isOperator; every other tag gives
     * false.
     */
    boolean isErrorValue() {
        return this.type == 4 ? ((FormulaToken2)this.value).isOperator() : false;
    }

    /**
     * Returns a new CellValue3 only for tags 4, 5 and 6. Tag 4 yields a copy holding the token's
     * name, tag 5 copies out the inner type and value, and tag 6 is decoded. Every other tag
     * returns this same instance, so changing the result changes the original.
     */
    CellValue3 toNumberValue() {
        int currentType = this.type;
        switch (currentType) {
            case 4:
                CellValue3 clone = new CellValue3(this);
                clone.value = ((FormulaToken2)this.value).name;
                return clone;
            case 5:
                ArrayValue2 arrayValue = (ArrayValue2)this.value;
                currentType = arrayValue.type;
                CellValue3 copy = new CellValue3(this);
                if (currentType == 6) {
                        this.setEncodedNumber(copy, (Integer)arrayValue.value);
                    } else {
                        copy.type = currentType;
                        copy.value = arrayValue.value;
                    }
                return copy;
            case 6:
                copy = new CellValue3(this);
                this.setEncodedNumber(copy, (Integer)this.value);
                return copy;
            default:
                return this;
        }
    }

    /**
     * Any tag other than a number, an encoded number or a wrapper around one of those yields 0.0,
     * so blanks, text and errors all read as zero.
     */
    double toDouble() {
            int currentType = this.type;
            switch (currentType) {
                case 1:
                    return (Double)this.value;
                case 5:
                    ArrayValue2 arrayValue = (ArrayValue2)this.value;
                    int innerType = arrayValue.type;
                    if (innerType == 1) {
                            return (Double)arrayValue.value;
                        }

                    if (innerType == 6) {
                            return (double)NumberCodec.decodeNumber((Integer)arrayValue.value);
                        }
                    break;
                case 6:
                    return (double)NumberCodec.decodeNumber((Integer)this.value);
            }

            return (double)0.0F;
        }

    /**
     * Tag 1 also covers dates stored by setValue case 16, so those report as numeric.
     */
    boolean isNumeric() {
        ArrayValue2 arrayValue;
        int currentType = this.type;
        switch (currentType) {
            case 1:
            case 6:
                return true;
            case 5:
                arrayValue = (ArrayValue2)this.value;
                currentType = arrayValue.type;
                if (currentType != 1 && currentType != 6) {
                    return false;
                }

                return true;
            default:
                return false;
        }
    }

    /**
     * Unwraps one tag 5 level before mapping the code byte to its error text.
     */
    String errorName() {
        return errorText(this.type == 5 ? ((ArrayValue2)this.value).value : this.value);
    }

    /**
     * Example: a wrapper around a tag 1 number yields 4, while tag 6 and any unlisted tag yield 6.
     * A null value yields 3 before the tag is checked.
     */
    int typeCode() {
        if (this.value == null) {
            return 3;
        } else {
            int currentType = this.type;
            if (currentType == 5) {
                ArrayValue2 arrayValue = (ArrayValue2)this.value;
                currentType = arrayValue.type;
            }

            switch (currentType) {
                case 0:
                    return 3;
                case 1:
                    return 4;
                case 2:
                    return 0;
                case 3:
                    return 2;
                case 4:
                    return 5;
                default:
                    return 6;
            }
        }
    }
}
