/*
 * Evaluates scalar worksheet functions for a formula engine. Each entry point takes unevaluated
 * operands and an EvalContext, reads the arguments it needs through the private helpers and
 * ArgumentHelper, then switches on the function id to compute one result. Many numeric results
 * pass through number(), which turns NaN or infinity into #NUM!, and text results pass through
 * string(), which gives the shared empty value for "". An error met while reading an argument is
 * returned at once, before any computing. The distribution inverses share one bracket-and-bisect
 * solver, and the Bessel functions share a Simpson's-rule integrator.
 */
package app.layout;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The scalar worksheet functions ArrayReference dispatches by function id (the BIFF/XLSB Ftab ids
 * below 485, the library's own ids of the newer "_xlfn." functions from 485 on): the IS* type
 * tests, one- to four-number math and statistics functions, text functions, VALUE/TEXT/T/N, the
 * reference measures AREAS/ROWS/COLUMNS, ERROR.TYPE, the complex-number (IM*) engineering
 * functions and the treasury-bill, cumulative-payment and rounding groups.
 * <p>
 * Arguments come unevaluated; each function evaluates what it needs. mode is the number
 * conversion mode handed to the argument helpers (7 accepts numbers, numeric text and
 * booleans; 5, used by the Analysis ToolPak functions, refuses booleans). A result that is not a
 * finite number is #NUM!.
 */
final class ScalarFunctions {

    /**
     * Holds only static functions, so the constructor is private and never called.
     */
    private ScalarFunctions() {
    }

    // ------------------------------------------------------------------ argument helpers

    private static Operand number(double v) {
        // Most numeric results come through here, so an overflow to infinity or an undefined
        // operation such as 0/0 reaches the sheet as #NUM! rather than as a non-finite number.
        if (Double.isNaN(v) || Double.isInfinite(v)) {
            return ErrorValue.NUM;
        }
        return ArgumentHelper.numberOf(v);
    }

    private static Operand string(String s) {
        // Empty text maps to the shared EmptyValue.EMPTY instance and any other text is wrapped in
        // a new EmptyValue, so callers need no empty check of their own.
        return s.length() == 0 ? EmptyValue.EMPTY : new EmptyValue(s);
    }

    /** Whether argument i was given (present and not an omitted argument). */
    private static boolean has(Operand[] args, int i) {
        // A null array, a too-short array, a null slot and an omitted-argument marker all count as
        // not given; for example, FLOOR.MATH(3) has args.length 1, so has(args, 1) is false and
        // the default significance applies.
        return args != null && args.length > i && args[i] != null && !args[i].isMissing();
    }

    /**
     * Reads argument i as a logical (a boolean, or a number: non-zero is true) into out[0]; an error
     * argument is returned, a value that is neither gives #VALUE!.
     */
    private static ErrorValue readFlag(Operand[] args, EvalContext cmp, int i, boolean[] out) {
        // inverse evaluates the still-unevaluated operand; an error value is handed back unchanged
        // as the result of the whole function.
        Operand v = args[i].inverse(cmp);
        if (v.isError()) {
            return (ErrorValue) v;
        }
        if (v.isBoolean()) {
            out[0] = ((BooleanValue) v).booleanValue();
            return null;
        }
        // A blank or omitted flag reads as FALSE, so a distribution called with an empty
        // cumulative argument yields the density.
        if (v.isBlank() || v.isMissing()) {
            out[0] = false;
            return null;
        }
        // Numbers and numeric text are tried first with mode 7, so "0" reads as false and "2" as
        // true; only when that conversion fails is text such as "TRUE" tried through toBool.
        NumberValue2 n = v.toNumber(cmp, 7);
        if (n == null) {
            BooleanValue b = v.toBool(cmp);
            if (b == null) {
                return ErrorValue.VALUE;
            }
            out[0] = b.booleanValue();
            return null;
        }
        // Any non-zero value counts as true, including fractions such as 0.5 and negative numbers.
        out[0] = n.doubleValue() != 0.0;
        return null;
    }

    /** Argument i as a number, or def when it was left out. */
    private static ErrorValue optionalNumber(Operand[] args, EvalContext cmp, int i, double def, int mode, double[] out, int slot) {
        // A left-out argument is never evaluated; the default goes straight into the caller's
        // slot.
        if (!has(args, i)) {
            out[slot] = def;
            return null;
        }
        // A one-slot scratch array limits the read to argument i alone, and the value is then
        // copied into slot of the caller's array.
        double[] one = new double[1];
        ErrorValue e = ArgumentHelper.collectNumbers(args, cmp, i, one, mode);
        if (e != null) {
            return e;
        }
        out[slot] = one[0];
        return null;
    }

    /** Argument i as text (numbers and booleans converted). */
    private static ErrorValue readText(Operand[] args, EvalContext cmp, int i, String[] out, int slot) {
        // Errors propagate as is, so LEN(#N/A) stays #N/A.
        Operand v = args[i].inverse(cmp);
        if (v.isError()) {
            return (ErrorValue) v;
        }
        // Blank and omitted arguments read as empty text, so LEN of an empty cell is 0 rather than
        // an error.
        if (v.isBlank() || v.isMissing()) {
            out[slot] = "";
            return null;
        }
        // toText turns numbers and booleans into their text; when it returns null the argument has
        // no text form and the result is #VALUE!.
        EmptyValue s = v.toText(cmp);
        if (s == null) {
            return ErrorValue.VALUE;
        }
        out[slot] = s.getValue();
        return null;
    }

    // ------------------------------------------------------------------ IS* and type tests

    /**
     * ISNA (2), ISERROR (3), ISREF (105), ISERR (126), ISTEXT (127), ISNUMBER (128), ISBLANK
     * (129), ISNONTEXT (190), ISLOGICAL (198). arg may be evaluated already (IFERROR passes its
     * evaluated first argument with id 3).
     */
    static BooleanValue typeCheck(int id, Operand arg, EvalContext cmp) {
        // ISREF must inspect the operand before evaluation, because evaluating a reference yields
        // its cell value; a resolved range, a single reference or a union (CompositePath) counts
        // as a reference.
        if (id == 105) {
            Operand ref = ArgumentHelper.resolveRefChain(arg, cmp);
            return BooleanValue.valueOf(ref.isRange() || ref.isRef() || ref instanceof CompositePath);
        }
        // Every other test works on the evaluated value.
        Operand v = arg.inverse(cmp);
        switch (id) {
            case 2:
                return BooleanValue.valueOf(v == ErrorValue.NA);
            case 3:
                return BooleanValue.valueOf(v.isError());
            case 126:
                // ISERR leaves out #N/A only: #DIV/0! gives TRUE, #N/A gives FALSE. Error values
                // are compared by identity as shared constants.
                return BooleanValue.valueOf(v.isError() && v != ErrorValue.NA);
            case 127:
                return BooleanValue.valueOf(v.isText());
            case 128:
                return BooleanValue.valueOf(v.isNumber());
            case 129:
                // Blank values and values whose getType() is 5 both count as blank.
                return BooleanValue.valueOf(v.isBlank() || v.getType() == 5);
            case 190:
                // ISNONTEXT is the plain negation of isText, so errors, blanks, numbers and
                // logicals all give TRUE.
                return BooleanValue.valueOf(!v.isText());
            case 198:
                return BooleanValue.valueOf(v.isBoolean());
            default:
                // An id outside the list answers FALSE rather than raising an error.
                return BooleanValue.FALSE_INSTANCE;
        }
    }

    /** TYPE: 1 number (and blank), 2 text, 4 logical, 16 error, 64 array. */
    static Operand type(Operand arg, EvalContext cmp) {
        // A union reference is refused with #VALUE! before any evaluation; other arguments are
        // then evaluated from the original operand.
        Operand ref = ArgumentHelper.resolveRefChain(arg, cmp);
        if (ref instanceof CompositePath) {
            return ErrorValue.VALUE;
        }
        Operand v = arg.inverse(cmp);
        if (v.isError()) {
            return ArgumentHelper.numberOfInt(16);
        }
        // Blank and omitted arguments report 1, the same as numbers.
        if (v.isNumber() || v.isBlank() || v.isMissing() || v.getType() == 5) {
            return NumberValue2.ONE;
        }
        if (v.isText()) {
            return ArgumentHelper.numberOfInt(2);
        }
        if (v.isBoolean()) {
            return ArgumentHelper.numberOfInt(4);
        }
        // A value that is none of error, number, blank, text or logical is reported as 64.
        return ArgumentHelper.numberOfInt(64);
    }

    /** ERROR.TYPE: #NULL! 1, #DIV/0! 2, #VALUE! 3, #REF! 4, #NAME? 5, #NUM! 6, #N/A 7; #N/A otherwise. */
    static Operand errorType(Operand arg, EvalContext cmp) {
        Operand v = arg.inverse(cmp);
        // code stays 0 for a non-error value or an error outside the seven listed, and that case
        // yields #N/A.
        int code = 0;
        if (v == ErrorValue.NULL) {
            code = 1;
        } else if (v == ErrorValue.DIV_ZERO) {
            code = 2;
        } else if (v == ErrorValue.VALUE) {
            code = 3;
        } else if (v == ErrorValue.REF) {
            code = 4;
        } else if (v == ErrorValue.NAME) {
            code = 5;
        } else if (v == ErrorValue.NUM) {
            code = 6;
        } else if (v == ErrorValue.NA) {
            code = 7;
        }
        return code == 0 ? ErrorValue.NA : ArgumentHelper.numberOfInt(code);
    }

    /** NOT (38). */
    static Operand negate(int id, Operand[] args, EvalContext cmp, int count) {
        boolean[] b = new boolean[1];
        // readFlag supplies the truth value, so NOT("0") is TRUE, NOT(2) is FALSE, and an error
        // argument is returned as it is.
        ErrorValue e = readFlag(args, cmp, 0, b);
        if (e != null) {
            return e;
        }
        return BooleanValue.valueOf(!b[0]);
    }

    /** T: the text of a text value, "" for any other value; errors pass. */
    static Operand textOf(Operand arg, EvalContext cmp) {
        Operand v = arg.inverse(cmp);
        if (v.isError()) {
            return v;
        }
        // Numbers and logicals give the shared empty text; only text values pass through.
        return v.isText() ? v : EmptyValue.EMPTY;
    }

    /** N: a number as is, TRUE 1, FALSE 0, anything else 0; errors pass. */
    static Operand numberOf(Operand arg, EvalContext cmp) {
        Operand v = arg.inverse(cmp);
        if (v.isError() || v.isNumber()) {
            return v;
        }
        if (v.isBoolean()) {
            return ((BooleanValue) v).booleanValue() ? NumberValue2.ONE : NumberValue2.ZERO;
        }
        // Text gives 0, even numeric text such as "5", unlike VALUE.
        return NumberValue2.ZERO;
    }

    /** VALUE: a number as is, text parsed as a number, date or time; otherwise #VALUE!. */
    static Operand value(Operand arg, EvalContext cmp) {
        Operand v = arg.inverse(cmp);
        if (v.isError() || v.isNumber()) {
            return v;
        }
        // Blank, omitted and getType() 5 values give 0 rather than #VALUE!.
        if (v.isBlank() || v.isMissing() || v.getType() == 5) {
            return NumberValue2.ZERO;
        }
        if (!v.isText()) {
            return ErrorValue.VALUE;
        }
        // Text is trimmed before parsing, so text made only of spaces is #VALUE!.
        String s = ((EmptyValue) v).getValue().trim();
        if (s.length() == 0) {
            return ErrorValue.VALUE;
        }
        // parseNumber reads numbers, dates and times in the context's conventions; a null result
        // means the text did not parse.
        NumberValue2 n = ArgumentHelper.parseNumber(s, cmp);
        return n == null ? ErrorValue.VALUE : n;
    }

    /** DATEVALUE (140): the date part of a date text; TIMEVALUE (141): its time of day. */
    static Operand parseDateTime(int id, Operand arg, EvalContext cmp) {
        Operand v = arg.inverse(cmp);
        if (v.isError()) {
            return v;
        }
        if (!v.isText()) {
            return ErrorValue.VALUE;
        }
        // Empty text after trimming skips parsing and falls into the #VALUE! branch below.
        String s = ((EmptyValue) v).getValue().trim();
        NumberValue2 n = s.length() == 0 ? null : ArgumentHelper.parseNumber(s, cmp);
        if (n == null) {
            return ErrorValue.VALUE;
        }
        double serial = n.doubleValue();
        // A negative serial has no calendar date, so it is #VALUE!.
        if (serial < 0) {
            return ErrorValue.VALUE;
        }
        // floor splits the serial: 45000.75 gives DATEVALUE 45000 and TIMEVALUE 0.75.
        double day = Math.floor(serial);
        return id == 140 ? number(day) : number(serial - day);
    }

    /** TEXT: value formatted with the number format format_text. */
    static Operand text(Operand valueArg, Operand formatArg, EvalContext cmp) {
        // value is evaluated before format, so an error in value wins over an error in format.
        Operand v = valueArg.inverse(cmp);
        if (v.isError()) {
            return v;
        }
        Operand f = formatArg.inverse(cmp);
        if (f.isError()) {
            return f;
        }
        EmptyValue fmt = f.toText(cmp);
        if (fmt == null) {
            return ErrorValue.VALUE;
        }
        Object value;
        int typeCode;
        // Numbers and numeric text are handed to the renderer as a Double with one type code; text
        // that does not parse keeps its string with another type code, and the render context
        // decides how each is formatted.
        if (v.isNumber()) {
            value = Double.valueOf(((NumberValue2) v).doubleValue());
            typeCode = 14;
        } else if (v.isBoolean()) {
            // Logicals skip formatting entirely and come out as TRUE or FALSE whatever the
            // pattern, even an empty one.
            return string(((BooleanValue) v).booleanValue() ? "TRUE" : "FALSE");
        } else if (v.isText()) {
            String s = ((EmptyValue) v).getValue();
            // Numeric text is formatted as its number, so TEXT("12.5","0") formats the number
            // 12.5, not the text.
            NumberValue2 n = ArgumentHelper.parseNumber(s.trim(), cmp);
            if (n != null) {
                value = Double.valueOf(n.doubleValue());
                typeCode = 14;
            } else {
                value = s;
                typeCode = 18;
            }
        } else {
            // Blank and any other value are formatted as the number 0.
            value = Double.valueOf(0.0);
            typeCode = 14;
        }
        String pattern = fmt.getValue();
        // An empty pattern yields empty text for numbers and text alike; logicals have already
        // returned above.
        if (pattern.length() == 0) {
            return EmptyValue.EMPTY;
        }
        // the pattern is parsed (and cached) by the workbook's render context, in its locale
        FormattedValue out = cmp.renderContext.makeNode(pattern, typeCode, value);
        // A null node from the render context is reported as #VALUE!.
        return out == null ? ErrorValue.VALUE : string(out.toText());
    }

    // ------------------------------------------------------------------ references

    /** AREAS: the number of areas of a reference (a union counts each of its parts). */
    static Operand areas(Operand arg, EvalContext cmp) {
        // The reference is resolved but not evaluated, so the shape of the reference is measured
        // and not its values.
        Operand ref = ArgumentHelper.resolveRefChain(arg, cmp);
        if (ref.isError()) {
            return ref;
        }
        if (ref instanceof CompositePath) {
            // flatten splits a union into its parts and the count of parts is the result; a union
            // of three ranges gives 3.
            return ArgumentHelper.numberOfInt(ArgumentHelper.flatten((CompositePath) ref).length);
        }
        if (ref.isRange() || ref.isRef()) {
            return NumberValue2.ONE;
        }
        // A non-reference such as a number or an array constant is #VALUE!.
        return ErrorValue.VALUE;
    }

    /** ROWS (rows true) / COLUMNS of a reference or array; a single value counts 1. */
    static Operand rowsOrColumns(boolean rows, Operand arg, EvalContext cmp) {
        Operand ref = ArgumentHelper.resolveRefChain(arg, cmp);
        if (ref.isError()) {
            return ref;
        }
        // A union has no single row or column count, so it is #REF!.
        if (ref instanceof CompositePath) {
            return ErrorValue.REF;
        }
        // Arrays and single values are measured through the same grid, so a plain number counts as
        // one row and one column.
        Grid grid = ref.evaluateCursor(cmp, 64);
        int n = rows ? grid.height() : grid.width();
        grid.setFlag(true);
        return ArgumentHelper.numberOfInt(n);
    }

    // ------------------------------------------------------------------ math

    /**
     * The functions of count numeric arguments (see the class comment for mode): ids by count --
     * 1: SIN COS TAN ATAN SQRT EXP LN LOG10 ABS INT SIGN ASIN ACOS CHAR FACT SINH COSH TANH ASINH
     * ACOSH ATANH GAMMALN EVEN FISHER FISHERINV NORMSDIST NORMSINV ODD RADIANS DEGREES FACTDOUBLE
     * SQRTPI ERFC NORM.S.INV GAMMALN.PRECISE; 2: ROUND MOD ATAN2 ROUNDUP ROUNDDOWN CHIDIST CHIINV
     * COMBIN FLOOR CEILING PERMUT TINV POWER QUOTIENT MROUND BESSELJ/K/Y/I DOLLARDE DOLLARFR
     * NOMINAL EFFECT RANDBETWEEN CHISQ.DIST.RT CHISQ.INV.RT T.DIST.2T T.DIST.RT T.INV.2T;
     * 3: DATE TIME SLN CONFIDENCE CRITBINOM FDIST FINV GAMMAINV LOGNORMDIST LOGINV NEGBINOMDIST
     * NORMINV STANDARDIZE TDIST NORM.INV CONFIDENCE.NORM F.DIST.RT F.INV.RT GAMMA.INV LOGNORM.INV;
     * 4: SYD HYPGEOMDIST ISPMT; ISEVEN/ISODD (mode 5, 1 number).
     */
    static Operand mathFunction(int id, Operand[] args, EvalContext cmp, int mode, int count) {
        // CHOOSE (100) is routed here, but it takes a variable number of arguments, so it bypasses
        // the fixed-count reading below.
        if (id == 100) {
            return choose(args, cmp);
        }
        // Fewer argument slots than count is #VALUE!.
        if (args == null || args.length < count) {
            return ErrorValue.VALUE;
        }
        // All count numbers are read before dispatch, so an error in any of them is returned
        // before any function runs.
        double[] n = new double[count];
        ErrorValue e = ArgumentHelper.collectNumbers(args, cmp, 0, n, mode);
        if (e != null) {
            return e;
        }
        // Cascade of switches: each one handles the ids that need at least that many numbers. An
        // id that is not matched falls through, and when count is too small for the next group the
        // result is #VALUE!; ROUND (27) called with count 1, for example, matches no one-number
        // case and stops at the count < 2 test.
        double x = n[0];
        switch (id) {
            // one number
            case 15: return number(Math.sin(x));
            case 16: return number(Math.cos(x));
            case 17: return number(Math.tan(x));
            case 18: return number(Math.atan(x));
            case 20: return x < 0 ? ErrorValue.NUM : number(Math.sqrt(x));
            case 21: return number(Math.exp(x));
            case 22: return x <= 0 ? ErrorValue.NUM : number(Math.log(x));
            case 23: return x <= 0 ? ErrorValue.NUM : number(Math.log10(x));
            case 24: return number(Math.abs(x));
            case 25: return number(Math.floor(x));
            case 26: return number(Math.signum(x));
            // ASIN and ACOS are defined only for |x| <= 1; anything larger is #NUM!.
            case 98: return Math.abs(x) > 1 ? ErrorValue.NUM : number(Math.asin(x));
            case 99: return Math.abs(x) > 1 ? ErrorValue.NUM : number(Math.acos(x));
            // CHAR truncates its code; see charOf.
            case 111: return charOf(x);
            case 184: return factorial(x);
            case 229: return number(Math.sinh(x));
            case 230: return number(Math.cosh(x));
            case 231: return number(Math.tanh(x));
            // ASINH as ln(x + sqrt(x^2 + 1)), defined for every x; x = 0 gives ln 1 = 0.
            case 232: return number(Math.log(x + Math.sqrt(x * x + 1)));
            // ACOSH needs x >= 1, where the square root is real and the log argument is at least
            // 1.
            case 233: return x < 1 ? ErrorValue.NUM : number(Math.log(x + Math.sqrt(x * x - 1)));
            // ATANH as 0.5 ln((1+x)/(1-x)), open at |x| = 1 where the log diverges; FISHER (283)
            // below uses the same formula.
            case 234: return Math.abs(x) >= 1 ? ErrorValue.NUM : number(0.5 * Math.log((1 + x) / (1 - x)));
            case 271:
            case 562: return x <= 0 ? ErrorValue.NUM : number(SpecialFunctions.logGamma(x));
            // EVEN rounds away from zero to the next even integer: 3 gives 4, -1 gives -2, 4 stays
            // 4.
            case 279: return number(roundToMultiple(x, 2, 0));
            // FISHER has the same domain and formula as ATANH above; FISHERINV (284) is tanh.
            case 283: return Math.abs(x) >= 1 ? ErrorValue.NUM : number(0.5 * Math.log((1 + x) / (1 - x)));
            case 284: return number(Math.tanh(x));
            case 294: return number(normalCdf(x));
            case 296:
            // NORMSINV and NORM.S.INV take only a probability strictly between 0 and 1, since the
            // inverse is infinite at both ends.
            case 502: return x <= 0 || x >= 1 ? ErrorValue.NUM : number(normalInverse(x));
            // ODD rounds away from zero to the next odd integer: 2 gives 3, 0 gives 1, -2 gives
            // -3.
            case 298: return number(roundToMultiple(x, 2, 1));
            case 342: return number(Math.toRadians(x));
            case 343: return number(Math.toDegrees(x));
            case 415: return doubleFactorial(x);
            // SQRTPI is sqrt(x * pi), so x must not be negative; SQRTPI(1) is about 1.7725.
            case 416: return x < 0 ? ErrorValue.NUM : number(Math.sqrt(x * Math.PI));
            case 424: return number(erfc(x));
            case 420:
            case 421: {
                // ISEVEN and ISODD truncate the magnitude to an integer first, so 2.9 and -2.9 are
                // both even.
                boolean even = ((long) Math.floor(Math.abs(x))) % 2 == 0;
                return BooleanValue.valueOf(id == 420 ? even : !even);
            }
            default:
                break;
        }
        // One-number ids have all returned; what remains needs a second number.
        if (count < 2) {
            return ErrorValue.VALUE;
        }
        double y = n[1];
        switch (id) {
            // two numbers
            case 27: return number(round(x, y, RoundingMode.HALF_UP));
            // ROUNDUP goes away from zero and ROUNDDOWN (213) towards it, like ROUND (27) above,
            // through round(): ROUNDUP(3.21,1) is 3.3, ROUNDDOWN(-3.29,1) is -3.2, and
            // ROUND(-2.5,0) is -3.
            case 212: return number(round(x, y, RoundingMode.UP));
            case 213: return number(round(x, y, RoundingMode.DOWN));
            case 39: {
                if (y == 0) {
                    return ErrorValue.DIV_ZERO;
                }
                // MOD is x - y*floor(x/y), so the result takes the divisor's sign: MOD(-3,2) = -3
                // + 4 = 1 and MOD(3,-2) = 3 - 4 = -1.
                double m = x - y * Math.floor(x / y);
                // A remainder within rounding error of y itself, which appears when x/y lands a
                // hair below an integer, is snapped to 0.
                return number(Math.abs(m - y) < Math.abs(y) * 1e-15 ? 0.0 : m);
            }
            case 97:
                if (x == 0 && y == 0) {
                    return ErrorValue.DIV_ZERO;
                }
                // The spreadsheet order is (x, y) while Math.atan2 takes (y, x), hence the swap;
                // ATAN2(1,1) is pi/4.
                return number(Math.atan2(y, x));
            case 274:
            // CHIDIST and CHISQ.DIST.RT are the right tail 1 - CDF, with degrees of freedom
            // truncated to an integer of at least 1.
            case 508: return y < 1 || x < 0 ? ErrorValue.NUM : number(1 - chiSquareCdf(x, Math.floor(y)));
            case 275:
            // CHIINV and CHISQ.INV.RT invert that right tail for p in (0, 1].
            case 510: return x <= 0 || x > 1 || y < 1 ? ErrorValue.NUM : number(chiSquareInverseRight(x, Math.floor(y)));
            case 276: return combin(x, y);
            case 285: return floorCeiling(x, y, false);
            case 288: return floorCeiling(x, y, true);
            case 299: {
                // PERMUT is n!/(n-k)! evaluated as exp of a logGamma difference, and rint removes
                // the float noise: PERMUT(5,2) = exp(ln 120 - ln 6) = 20.
                double nn = Math.floor(x), k = Math.floor(y);
                if (nn < 0 || k < 0 || nn < k) {
                    return ErrorValue.NUM;
                }
                return number(Math.rint(Math.exp(SpecialFunctions.logGamma(nn + 1) - SpecialFunctions.logGamma(nn - k + 1))));
            }
            case 332:
            // TINV and T.INV.2T invert the two-tailed t probability for p in (0, 1].
            case 538: return x <= 0 || x > 1 || y < 1 ? ErrorValue.NUM : number(tInverseTwoTailed(x, Math.floor(y)));
            case 337: return power(x, y);
            // QUOTIENT truncates towards zero: QUOTIENT(-7,2) is -3, not -4.
            case 417: return y == 0 ? ErrorValue.DIV_ZERO : number(truncate(x / y));
            // MROUND: a zero multiple gives 0, and a number and multiple of opposite signs are
            // #NUM!.
            case 422: {
                if (y == 0) {
                    return NumberValue2.ZERO;
                }
                if (x * y < 0) {
                    return ErrorValue.NUM;
                }
                // The quotient is taken in BigDecimal to 20 places and then rounded half up, so
                // binary error cannot move a tie: MROUND(7.5,5) is 1.5 rounded to 2, times 5 = 10;
                // MROUND(10,3) is 3.33 rounded to 3, times 3 = 9.
                return number(BigDecimal.valueOf(x).divide(BigDecimal.valueOf(y), 20, RoundingMode.HALF_EVEN)
                        .setScale(0, RoundingMode.HALF_UP).doubleValue() * y);
            }
            case 425:
            case 426:
            case 427:
            case 428: return bessel(id, x, y);
            case 443:
            case 444: return dollarFraction(id == 443, x, y);
            case 445: {
                // NOMINAL: periods truncated, must be at least 1; p*((1+x)^(1/p) - 1) turns an
                // effective rate into a nominal one.
                double p = Math.floor(y);
                return x <= 0 || p < 1 ? ErrorValue.NUM : number(p * (Math.pow(1 + x, 1 / p) - 1));
            }
            case 446: {
                // EFFECT: (1 + x/p)^p - 1; EFFECT(0.12,12) = 1.01^12 - 1, about 0.1268.
                double p = Math.floor(y);
                return x <= 0 || p < 1 ? ErrorValue.NUM : number(Math.pow(1 + x / p, p) - 1);
            }
            case 464: {
                // RANDBETWEEN takes the integers inside [x, y]: bounds 1.2 and 3.8 give lo 2 and
                // hi 3; an empty range is #NUM!.
                double lo = Math.ceil(x), hi = Math.floor(y);
                if (lo > hi) {
                    return ErrorValue.NUM;
                }
                // The workbook is marked volatile so the random result is drawn again on every
                // recalculation.
                cmp.workbook.markVolatile();
                return number(lo + Math.floor(Math.random() * (hi - lo + 1)));
            }
            // T.DIST.2T doubles the right tail at x >= 0.
            case 535: return x < 0 || y < 1 ? ErrorValue.NUM : number(tTail(x, Math.floor(y)) * 2);
            // T.DIST.RT allows a negative x, where the tail exceeds 0.5.
            case 536: return y < 1 ? ErrorValue.NUM : number(tTail(x, Math.floor(y)));
            default:
                break;
        }
        if (count < 3) {
            return ErrorValue.VALUE;
        }
        double z = n[2];
        switch (id) {
            // three numbers
            case 65: return date(cmp, x, y, z);
            case 66: {
                // TIME floors each part to whole hours, minutes and seconds before summing, so a
                // negative part is allowed while the total stays non-negative: TIME(1,-30,0) is
                // 1800 seconds, TIME(0,-1,30) is #NUM!.
                double secs = Math.floor(x) * 3600 + Math.floor(y) * 60 + Math.floor(z);
                // Each part must stay below 32768.
                if (secs < 0 || x >= 32768 || y >= 32768 || z >= 32768) {
                    return ErrorValue.NUM;
                }
                // Totals of a day or more wrap around: TIME(25,0,0) is 90000 seconds, 90000 %
                // 86400 = 3600, giving 1/24.
                return number((secs % 86400) / 86400.0);
            }
            // SLN (142): (cost - salvage) / life; SLN(1000,100,9) = 100.
            case 142: return z == 0 ? ErrorValue.DIV_ZERO : number((x - y) / z);
            case 277:
            case 512: {
                // CONFIDENCE: alpha and the standard deviation must be positive, with alpha below
                // 1, and the truncated sample size at least 1.
                double size = Math.floor(z);
                if (x <= 0 || x >= 1 || y <= 0 || size < 1) {
                    return ErrorValue.NUM;
                }
                // z(1 - alpha/2) * sd / sqrt(n): alpha 0.05, sd 1, n 100 give about 1.96 / 10 =
                // 0.196.
                return number(normalInverse(1 - x / 2) * y / Math.sqrt(size));
            }
            // CRITBINOM checks its own ranges; see critBinom.
            case 278: return critBinom(x, y, z);
            case 281:
            // FDIST and F.DIST.RT are the right tail, with the degrees of freedom truncated inside
            // fRightTail.
            case 517: return fRightTail(x, y, z);
            case 282:
            case 519: {
                // FINV and F.INV.RT: both truncated degrees of freedom at least 1 and p in (0, 1].
                double d1 = Math.floor(y), d2 = Math.floor(z);
                if (x <= 0 || x > 1 || d1 < 1 || d2 < 1) {
                    return ErrorValue.NUM;
                }
                return number(fInverseRight(x, d1, d2));
            }
            case 287:
            case 522: {
                // GAMMAINV takes p in [0, 1) with positive alpha and beta; p = 0 maps to 0 inside
                // gammaInverse.
                if (x < 0 || x >= 1 || y <= 0 || z <= 0) {
                    return ErrorValue.NUM;
                }
                return number(gammaInverse(x, y, z));
            }
            case 290:
                if (x <= 0 || z <= 0) {
                    return ErrorValue.NUM;
                }
                // LOGNORMDIST is the normal CDF of (ln x - mean) / sd, so x and sd must be
                // positive.
                return number(normalCdf((Math.log(x) - y) / z));
            case 291:
            case 525:
                if (x <= 0 || x >= 1 || z <= 0) {
                    return ErrorValue.NUM;
                }
                // LOGINV is exp(mean + sd * z(p)), the inverse of the line above.
                return number(Math.exp(y + z * normalInverse(x)));
            // NEGBINOMDIST (292) has no cumulative argument and always gives the probability mass.
            case 292: return negBinom(x, y, z, false);
            case 295:
            case 501:
                if (x <= 0 || x >= 1 || z <= 0) {
                    return ErrorValue.NUM;
                }
                // NORMINV maps p through the standard inverse, then scales by sd and shifts by
                // mean.
                return number(y + z * normalInverse(x));
            // STANDARDIZE (297) needs a positive standard deviation, unlike SLN above, which only
            // refuses zero.
            case 297: return z <= 0 ? ErrorValue.NUM : number((x - y) / z);
            case 301: {
                // TDIST: the tails argument is truncated and must be 1 or 2, and it multiplies the
                // one-tailed probability.
                double tails = Math.floor(z);
                if (x < 0 || y < 1 || (tails != 1 && tails != 2)) {
                    return ErrorValue.NUM;
                }
                // A negative x has already been refused above, so the right tail here is at most
                // 0.5.
                return number(tTail(x, Math.floor(y)) * tails);
            }
            default:
                break;
        }
        // Only four-number ids remain.
        if (count < 4) {
            return ErrorValue.VALUE;
        }
        double w = n[3];
        switch (id) {
            // four numbers
            case 143: {
                // SYD: life positive and the period between 1 and life, where z is the life and w
                // the period.
                if (z <= 0 || w <= 0 || w > z) {
                    return ErrorValue.NUM;
                }
                // (cost - salvage) * (life - per + 1) * 2 / (life * (life + 1)): SYD(1000,100,5,1)
                // = 900 * 5 * 2 / 30 = 300.
                return number((x - y) * (z - w + 1) * 2 / (z * (z + 1)));
            }
            // HYPGEOMDIST has no cumulative argument, so false is passed.
            case 289: return hypergeometric(x, y, z, w, false);
            // ISPMT(rate, per, nper, pv) = pv * rate * (per/nper - 1): ISPMT(0.1,1,4,1000) = 1000
            // * 0.1 * (0.25 - 1) = -75.
            case 350: return z == 0 ? ErrorValue.DIV_ZERO : number(w * x * (y / z - 1));
            default:
                return ErrorValue.VALUE;
        }
    }

    /** CHOOSE: the argument the 1-based index names. */
    private static Operand choose(Operand[] args, EvalContext cmp) {
        double[] n = new double[1];
        ErrorValue e = ArgumentHelper.collectNumbers(args, cmp, 0, n, 7);
        if (e != null) {
            return e;
        }
        // The index is read in mode 7 and truncated, so CHOOSE(2.9,...) picks the second value.
        int index = (int) n[0];
        // args.length counts the index argument itself, so the valid indexes are 1 to args.length
        // - 1: CHOOSE(2,"a","b") has three slots and returns args[2], "b".
        if (index < 1 || index >= args.length) {
            return ErrorValue.VALUE;
        }
        // Only the chosen argument is evaluated, so an error in an unchosen one does not matter.
        return args[index].inverse(cmp);
    }

    /** CHAR: the character of code 1 to 255 in the Windows (1252) code page. */
    private static Operand charOf(double x) {
        // The code is truncated, so CHAR(65.9) uses 65.
        int code = (int) x;
        if (code < 1 || code > 255) {
            return ErrorValue.VALUE;
        }
        // One byte is decoded with the windows-1252 charset; casting 128 to 255 to byte makes them
        // negative, but the decoder reads the bit pattern, so the upper half of the code page is
        // reached.
        byte[] b = {(byte) code};
        return string(new String(b, java.nio.charset.Charset.forName("windows-1252")));
    }

    private static Operand factorial(double x) {
        if (x < 0) {
            return ErrorValue.NUM;
        }
        // The argument is truncated: FACT(5.9) is 5! = 120, and FACT(0) leaves the loop empty and
        // gives 1.
        double n = Math.floor(x);
        double r = 1;
        for (int i = 2; i <= n; i++) {
            r *= i;
            // The product first leaves the double range at 171!, which gives #NUM! instead of
            // infinity.
            if (Double.isInfinite(r)) {
                return ErrorValue.NUM;
            }
        }
        return number(r);
    }

    private static Operand doubleFactorial(double x) {
        // -1 is allowed: the loop does not run and the result is 1, as for 0 and 1.
        if (x < -1) {
            return ErrorValue.NUM;
        }
        double n = Math.floor(x);
        double r = 1;
        // Steps down by two from n: FACTDOUBLE(7) = 7 * 5 * 3 = 105, FACTDOUBLE(6) = 6 * 4 * 2 =
        // 48.
        for (double i = n; i > 1; i -= 2) {
            r *= i;
            if (Double.isInfinite(r)) {
                return ErrorValue.NUM;
            }
        }
        return number(r);
    }

    private static Operand combin(double x, double y) {
        double n = Math.floor(x), k = Math.floor(y);
        if (n < 0 || k < 0 || n < k) {
            return ErrorValue.NUM;
        }
        // n!/(k!(n-k)!) via logGamma to stay finite for large n, with rint removing the exp/log
        // noise: COMBIN(5,2) = exp(ln 120 - ln 2 - ln 6), which is about 10.
        return number(Math.rint(Math.exp(SpecialFunctions.logGamma(n + 1) - SpecialFunctions.logGamma(k + 1)
                - SpecialFunctions.logGamma(n - k + 1))));
    }

    private static double truncate(double v) {
        // Rounds towards zero, unlike floor: -2.7 gives -2, 2.7 gives 2.
        return v < 0 ? Math.ceil(v) : Math.floor(v);
    }

    /**
     * x rounded to digits decimals (negative digits round left of the point) the way mode says:
     * HALF_UP half away from zero (ROUND), UP away from zero, DOWN towards zero. The value is first
     * taken to its shortest decimal form, so 2.675 rounds to 2.68 as shown.
     */
    static double round(double x, double digits, RoundingMode mode) {
        if (Double.isNaN(x) || Double.isInfinite(x)) {
            return x;
        }
        // digits is truncated towards zero, so ROUND(x, 1.9) rounds to one place.
        int d = (int) truncate(digits);
        // More than 15 places cannot change a value that has already been cut to 15 significant
        // digits below.
        if (d > 15) {
            d = 15;
        }
        // Rounding further left than any double's magnitude leaves nothing, so the result is 0.
        if (d < -308) {
            return 0.0;
        }
        // Double.toString gives the shortest decimal text, and rounding to 15 significant digits
        // removes binary noise: 0.1 + 0.2, printed as 0.30000000000000004, becomes 0.3 before it
        // is rounded.
        BigDecimal b = new BigDecimal(Double.toString(x)).round(new java.math.MathContext(15, RoundingMode.HALF_EVEN));
        // A negative scale rounds left of the point: ROUND(1234,-2) is 1200.
        return b.setScale(d, mode).doubleValue();
    }

    /**
     * EVEN (step 2, offset 0) / ODD (step 2, offset 1): away from zero to the next even / odd
     * integer.
     */
    private static double roundToMultiple(double x, int step, int offset) {
        // Rounds the magnitude up to an integer, bumps it by one when the parity is wrong, and
        // then restores the sign.
        double a = Math.ceil(Math.abs(x));
        if (offset == 0) {
            if (a % 2 != 0) {
                a += 1;
            }
        } else {
            if (a % 2 == 0) {
                a += 1;
            }
        }
        return x < 0 ? -a : a;
    }

    /** FLOOR / CEILING(number, significance): a multiple of significance towards / away from 0. */
    private static Operand floorCeiling(double x, double sig, boolean up) {
        // Zero significance: CEILING gives 0, FLOOR(0,0) gives 0, and FLOOR of any other number
        // gives #DIV/0!.
        if (sig == 0) {
            return x == 0 || up ? NumberValue2.ZERO : ErrorValue.DIV_ZERO;
        }
        // A positive number with a negative significance is #NUM!; a negative number with a
        // positive significance is allowed.
        if (x > 0 && sig < 0) {
            return ErrorValue.NUM;
        }
        // with both negative the quotient is positive, so CEILING goes away from zero and FLOOR
        // towards it, as Excel's do
        double q = x / sig;
        // A quotient within 1e-12 of an integer is taken as that integer, so FLOOR(0.3,0.1), whose
        // quotient is 2.9999999999999996, gives 0.3 rather than 0.2. CEILING(-2.5,2) has q =
        // -1.25, ceil -1, giving -2.
        double r = Math.abs(q - Math.rint(q)) < 1e-12 ? Math.rint(q) : (up ? Math.ceil(q) : Math.floor(q));
        return number(r * sig);
    }

    private static Operand power(double x, double y) {
        // A zero base: 0^0 is #NUM!, a negative power is #DIV/0!, and a positive power is 0.
        if (x == 0) {
            if (y == 0) {
                return ErrorValue.NUM;
            }
            if (y < 0) {
                return ErrorValue.DIV_ZERO;
            }
            return NumberValue2.ZERO;
        }
        // A negative base with a fractional exponent is real only when the exponent is 1/odd:
        // POWER(-8,1/3) gives inv 3, odd, so -(8^(1/3)) = -2, while POWER(-8,0.5) gives inv 2 and
        // #NUM!.
        if (x < 0 && y != Math.floor(y)) {
            double inv = 1 / y;
            // an odd root of a negative number is real
            if (Math.abs(inv - Math.rint(inv)) < 1e-12 && ((long) Math.rint(inv)) % 2 != 0) {
                // Math.pow gives NaN for a negative base with a fractional exponent, so the
                // magnitude is raised instead and then negated.
                return number(-Math.pow(-x, y));
            }
            return ErrorValue.NUM;
        }
        // Integer exponents go straight to Math.pow, which keeps the sign: (-2)^3 = -8.
        return number(Math.pow(x, y));
    }

    /** DOLLARDE (toDecimal) / DOLLARFR. */
    private static Operand dollarFraction(boolean toDecimal, double x, double fraction) {
        // The fraction is truncated before the sign and zero checks, so 0.5 counts as 0 and is
        // #DIV/0!.
        double f = Math.floor(fraction);
        if (f < 0) {
            return ErrorValue.NUM;
        }
        if (f == 0) {
            return ErrorValue.DIV_ZERO;
        }
        double whole = truncate(x);
        double part = x - whole;
        // scale is the smallest power of ten that is at least f: f = 16 gives 100, f = 10 gives
        // 10, f = 1 gives 1.
        double scale = Math.pow(10, Math.ceil(Math.log10(f)));
        if (toDecimal) {
            // DOLLARDE(1.02,16) = 1 + 0.02 * 100 / 16 = 1.125.
            return number(whole + part * scale / f);
        }
        // DOLLARFR(1.125,16) = 1 + 0.125 * 16 / 100 = 1.02, the inverse of the line above.
        return number(whole + part * f / scale);
    }

    /** DATE(year, month, day): months and days outside their ranges carry into the next unit. */
    private static Operand date(EvalContext cmp, double year, double month, double day) {
        int y = (int) Math.floor(year);
        // The year is truncated and must lie in 0 to 9999.
        if (y < 0 || y >= 10000) {
            return ErrorValue.NUM;
        }
        // Years below 1900 are offsets from 1900: DATE(108,1,1) is in 2008.
        if (y < 1900) {
            y += 1900;
        }
        // The month is made zero-based, and floorDiv and floorMod carry whole years in either
        // direction: month 14 of 2020 gives 2021 month 2, and month 0 gives December of the year
        // before.
        long m = (long) Math.floor(month) - 1;
        y += (int) Math.floorDiv(m, 12L);
        int mm = (int) Math.floorMod(m, 12L) + 1;
        // Carrying months can push the year out of 1 to 9999.
        if (y < 1 || y > 9999) {
            return ErrorValue.NUM;
        }
        // The day is added to the serial of the 1st, so day 0 is the last day of the previous
        // month and day 32 spills into the next month.
        double serial = cmp.toSerial(new CalendarDate(y, mm, 1)) + Math.floor(day) - 1;
        // The final serial must be non-negative and below 2958466.
        if (serial < 0 || serial >= 2958466) {
            return ErrorValue.NUM;
        }
        return number(serial);
    }

    // ------------------------------------------------------------------ statistics

    /**
     * The distributions whose count leading numbers are followed by the "cumulative" logical:
     * BINOMDIST (273) EXPONDIST (280) GAMMADIST (286) NORMDIST (293) POISSON (300) WEIBULL (302)
     * and their newer names NORM.DIST (499) NORM.S.DIST (500) BINOM.DIST (505) CHISQ.DIST (507)
     * F.DIST (516) GAMMA.DIST (521) HYPGEOM.DIST (523) LOGNORM.DIST (524) NEGBINOM.DIST (528)
     * POISSON.DIST (531) WEIBULL.DIST (542).
     */
    static Operand statFunction(int id, Operand[] args, EvalContext cmp, int mode, int count) {
        // The arguments are count numbers followed by the cumulative flag at index count, so count
        // + 1 slots are required.
        if (args == null || args.length < count + 1) {
            return ErrorValue.VALUE;
        }
        double[] n = new double[count];
        // All leading numbers are read before the flag, so a number error wins over a flag error.
        ErrorValue e = ArgumentHelper.collectNumbers(args, cmp, 0, n, mode);
        if (e != null) {
            return e;
        }
        boolean[] flag = new boolean[1];
        // The flag goes through readFlag, so 0, 1, "TRUE" and blank are all accepted.
        e = readFlag(args, cmp, count, flag);
        if (e != null) {
            return e;
        }
        boolean cumulative = flag[0];
        double x = n[0];
        switch (id) {
            case 500:
                // NORM.S.DIST uses x alone: the CDF, or the standard normal density
                // exp(-x^2/2)/sqrt(2 pi), which is about 0.3989 at 0.
                return number(cumulative ? normalCdf(x) : Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI));
            case 280: {
                double lambda = n[1];
                if (x < 0 || lambda <= 0) {
                    return ErrorValue.NUM;
                }
                // EXPONDIST with rate lambda: EXPONDIST(1,2,TRUE) = 1 - e^-2, about 0.8647.
                return number(cumulative ? 1 - Math.exp(-lambda * x) : lambda * Math.exp(-lambda * x));
            }
            case 300:
            case 531: {
                // The event count k is truncated, and the mean must not be negative.
                double k = Math.floor(x), mean = n[1];
                if (k < 0 || mean < 0) {
                    return ErrorValue.NUM;
                }
                if (cumulative) {
                    double sum = 0;
                    // Sums the masses for 0 to k, each computed in log space to avoid overflowing
                    // mean^i and i!.
                    for (int i = 0; i <= k; i++) {
                        sum += Math.exp(i * Math.log(mean) - mean - SpecialFunctions.logGamma(i + 1));
                    }
                    // When the mean is 0 the cumulative result is 1 for any k >= 0; otherwise the
                    // sum is capped at 1 against accumulated rounding.
                    return number(mean == 0 ? 1 : Math.min(1, sum));
                }
                // A mean of 0 puts all the mass at k = 0; log(0) would not work in the formula
                // below.
                if (mean == 0) {
                    return k == 0 ? NumberValue2.ONE : NumberValue2.ZERO;
                }
                return number(Math.exp(k * Math.log(mean) - mean - SpecialFunctions.logGamma(k + 1)));
            }
            case 507: {
                // CHISQ.DIST: degrees of freedom truncated, at least 1.
                double df = Math.floor(n[1]);
                if (x < 0 || df < 1) {
                    return ErrorValue.NUM;
                }
                if (cumulative) {
                    return number(chiSquareCdf(x, df));
                }
                // The chi-square density is the gamma density with shape df/2 and scale 2.
                return number(SpecialFunctions.gammaDensity(x, df / 2, 2));
            }
            default:
                break;
        }
        // The ids below take three or more leading numbers; a and b name the second and third.
        double a = n[1];
        double b = n[2];
        switch (id) {
            case 273:
            case 505: {
                // BINOMDIST: successes and trials are truncated, with successes no more than
                // trials and the probability in [0, 1].
                double s = Math.floor(x), trials = Math.floor(a);
                if (s < 0 || s > trials || b < 0 || b > 1) {
                    return ErrorValue.NUM;
                }
                if (cumulative) {
                    double sum = 0;
                    for (int i = 0; i <= s; i++) {
                        // Cumulative sums the masses for 0 to s, capped at 1 below.
                        sum += binomialPmf(i, trials, b);
                    }
                    return number(Math.min(1, sum));
                }
                return number(binomialPmf(s, trials, b));
            }
            case 286:
            case 521:
                if (x < 0 || a <= 0 || b <= 0) {
                    return ErrorValue.NUM;
                }
                // GAMMADIST: the cumulative form is the regularized incomplete gamma at x/beta,
                // with alpha as shape and beta as scale.
                return number(cumulative ? SpecialFunctions.incompleteGamma(a, x / b) : SpecialFunctions.gammaDensity(x, a, b));
            case 293:
            case 499:
                if (b <= 0) {
                    return ErrorValue.NUM;
                }
                // NORMDIST standardizes with mean a and sd b; the density is exp(-(x-a)^2/(2b^2))
                // / (b sqrt(2 pi)).
                return number(cumulative ? normalCdf((x - a) / b)
                        : Math.exp(-(x - a) * (x - a) / (2 * b * b)) / (b * Math.sqrt(2 * Math.PI)));
            case 302:
            case 542:
                if (x < 0 || a <= 0 || b <= 0) {
                    return ErrorValue.NUM;
                }
                // WEIBULL with shape a and scale b: the CDF is 1 - exp(-(x/b)^a).
                return number(cumulative ? 1 - Math.exp(-Math.pow(x / b, a))
                        : a / Math.pow(b, a) * Math.pow(x, a - 1) * Math.exp(-Math.pow(x / b, a)));
            case 516: {
                // F.DIST: both degrees of freedom truncated and at least 1.
                double d1 = Math.floor(a), d2 = Math.floor(b);
                if (x < 0 || d1 < 1 || d2 < 1) {
                    return ErrorValue.NUM;
                }
                if (cumulative) {
                    return number(fCdf(x, d1, d2));
                }
                // The density at 0 depends on d1: it is 1 for d1 = 2, infinite for d1 = 1 (so
                // #NUM!), and 0 above 2.
                if (x == 0) {
                    return d1 == 2 ? NumberValue2.ONE : (d1 < 2 ? ErrorValue.NUM : NumberValue2.ZERO);
                }
                // The density is built in log form so that the powers of d1*x and d2 cannot
                // overflow for large degrees of freedom.
                double logPdf = 0.5 * (d1 * Math.log(d1 * x) + d2 * Math.log(d2) - (d1 + d2) * Math.log(d1 * x + d2))
                        - Math.log(x) - logBeta(d1 / 2, d2 / 2);
                return number(Math.exp(logPdf));
            }
            case 524:
                if (x <= 0 || b <= 0) {
                    return ErrorValue.NUM;
                }
                if (cumulative) {
                    return number(normalCdf((Math.log(x) - a) / b));
                }
                return number(Math.exp(-Math.pow(Math.log(x) - a, 2) / (2 * b * b)) / (x * b * Math.sqrt(2 * Math.PI)));
            case 528:
                // NEGBINOM.DIST uses the same helper as NEGBINOMDIST but passes the flag through.
                return negBinom(x, a, b, cumulative);
            case 523:
                // HYPGEOM.DIST reads a fourth leading number, the population size.
                return hypergeometric(x, a, b, n[3], cumulative);
            default:
                return ErrorValue.VALUE;
        }
    }

    private static double binomialPmf(double k, double n, double p) {
        // p = 0 and p = 1 are handled apart because k*log(p) would be 0 * -infinity, which is NaN;
        // mass then sits only at k = 0 or k = n.
        if (p == 0) {
            return k == 0 ? 1 : 0;
        }
        if (p == 1) {
            return k == n ? 1 : 0;
        }
        // C(n,k) p^k (1-p)^(n-k) in log space: BINOMDIST(2,4,0.5,FALSE) = 6/16 = 0.375.
        return Math.exp(SpecialFunctions.logGamma(n + 1) - SpecialFunctions.logGamma(k + 1) - SpecialFunctions.logGamma(n - k + 1)
                + k * Math.log(p) + (n - k) * Math.log(1 - p));
    }

    /** CRITBINOM(trials, p, alpha): the smallest number of successes whose cumulative probability reaches alpha. */
    private static Operand critBinom(double trials, double p, double alpha) {
        double n = Math.floor(trials);
        if (n < 0 || p < 0 || p > 1 || alpha < 0 || alpha > 1) {
            return ErrorValue.NUM;
        }
        double sum = 0;
        // Accumulates masses from 0 upwards until the sum reaches alpha, with 1e-14 of slack for
        // rounding: trials 6, p 0.5, alpha 0.75 give sums 1/64, 7/64, 22/64, 42/64, 57/64, so the
        // result is 4.
        for (int k = 0; k <= n; k++) {
            sum += binomialPmf(k, n, p);
            if (sum >= alpha - 1e-14) {
                return ArgumentHelper.numberOfInt(k);
            }
        }
        // If rounding keeps the sum below alpha to the end, the trial count itself is returned.
        return number(n);
    }

    /** NEGBINOMDIST(failures, successes, p): probability of failures failures before the successes-th success. */
    private static Operand negBinom(double failures, double successes, double p, boolean cumulative) {
        double f = Math.floor(failures), s = Math.floor(successes);
        if (f < 0 || s < 1 || p < 0 || p > 1) {
            return ErrorValue.NUM;
        }
        if (cumulative) {
            // The cumulative form is the regularized incomplete beta I_p(s, f + 1); p = 0 gives 0.
            return number(p == 0 ? 0 : SpecialFunctions.incompleteBeta(p, s, f + 1));
        }
        // With p = 0 no success can happen, so no failure count has any probability.
        if (p == 0) {
            return NumberValue2.ZERO;
        }
        if (p == 1) {
            return f == 0 ? NumberValue2.ONE : NumberValue2.ZERO;
        }
        // C(f+s-1, f) p^s (1-p)^f in log space, with the binomial coefficient built from logGamma.
        return number(Math.exp(SpecialFunctions.logGamma(f + s) - SpecialFunctions.logGamma(f + 1) - SpecialFunctions.logGamma(s)
                + s * Math.log(p) + f * Math.log(1 - p)));
    }

    /** HYPGEOMDIST(sample_s, number_sample, population_s, number_pop). */
    private static Operand hypergeometric(double x, double sample, double success, double population, boolean cumulative) {
        double k = Math.floor(x), n = Math.floor(sample), m = Math.floor(success), pop = Math.floor(population);
        // All counts are truncated, and the sample successes must fit both the sample and the
        // successes in the population, including enough failures left: n - k <= pop - m.
        if (k < 0 || n <= 0 || m <= 0 || pop <= 0 || k > n || k > m || n > pop || m > pop || n - k > pop - m) {
            return ErrorValue.NUM;
        }
        if (!cumulative) {
            return number(hypergeometricPmf(k, n, m, pop));
        }
        double sum = 0;
        // Starts at the smallest possible k, max(0, n - (pop - m)), since below it the mass is
        // zero and the log-combination terms would be undefined.
        for (double i = Math.max(0, n - (pop - m)); i <= k; i++) {
            sum += hypergeometricPmf(i, n, m, pop);
        }
        return number(Math.min(1, sum));
    }

    private static double hypergeometricPmf(double k, double n, double m, double pop) {
        // C(m,k) C(pop-m, n-k) / C(pop, n), as a sum and difference of logs.
        return Math.exp(logCombin(m, k) + logCombin(pop - m, n - k) - logCombin(pop, n));
    }

    private static double logCombin(double n, double k) {
        // Log of the binomial coefficient; the caller keeps k between 0 and n.
        return SpecialFunctions.logGamma(n + 1) - SpecialFunctions.logGamma(k + 1) - SpecialFunctions.logGamma(n - k + 1);
    }

    private static double logBeta(double a, double b) {
        // The beta-function normaliser of the F density.
        return SpecialFunctions.logGamma(a) + SpecialFunctions.logGamma(b) - SpecialFunctions.logGamma(a + b);
    }

    // ------------------------------------------------------------------ distributions

    /**
     * The complementary error function: 1 - P(1/2, x^2) (the regularized incomplete gamma) below
     * |x| = 6, beyond it (where that difference underflows) the Chebyshev-fitted erfc, relative error
     * below 1.2e-7 of a value under 2e-17.
     */
    static double erfc(double x) {
        double z = Math.abs(x);
        // The rational approximation is computed for every x but is kept only when |x| >= 6.
        double t = 1.0 / (1.0 + 0.5 * z);
        double r = t * Math.exp(-z * z - 1.26551223 + t * (1.00002368 + t * (0.37409196 + t * (0.09678418
                + t * (-0.18628806 + t * (0.27886807 + t * (-1.13520398 + t * (1.48851587
                + t * (-0.82215223 + t * 0.17087277)))))))));
        // Below 6 the incomplete-gamma identity erfc(z) = 1 - P(1/2, z^2) is used, with z = 0
        // short-cut to exactly 1.
        if (z < 6) {
            r = z == 0 ? 1.0 : 1.0 - SpecialFunctions.incompleteGamma(0.5, z * z);
        }
        // The reflection erfc(-x) = 2 - erfc(x) covers negative arguments.
        return x >= 0 ? r : 2.0 - r;
    }

    static double erf(double x) {
        // Small arguments lose relative precision in the subtraction from 1.
        return 1.0 - erfc(x);
    }

    /** The standard normal cumulative distribution. */
    static double normalCdf(double z) {
        // Phi(z) = erfc(-z/sqrt 2) / 2, so Phi(0) = 0.5 and negative z stay accurate in the tail.
        return 0.5 * erfc(-z / Math.sqrt(2));
    }

    /** The inverse of the standard normal cumulative distribution (Acklam's algorithm + one Newton step). */
    static double normalInverse(double p) {
        final double[] a = {-3.969683028665376e+01, 2.209460984245205e+02, -2.759285104469687e+02,
            1.383577518672690e+02, -3.066479806614716e+01, 2.506628277459239e+00};
        final double[] b = {-5.447609879822406e+01, 1.615858368580409e+02, -1.556989798598866e+02,
            6.680131188771972e+01, -1.328068155288572e+01};
        final double[] c = {-7.784894002430293e-03, -3.223964580411365e-01, -2.400758277161838e+00,
            -2.549732539343734e+00, 4.374664141464968e+00, 2.938163982698783e+00};
        final double[] d = {7.784695709041462e-03, 3.224671290700398e-01, 2.445134137142996e+00,
            3.754408661907416e+00};
        double q, r, x;
        // The lower tail below 0.02425 uses the rational function in sqrt(-2 ln p).
        if (p < 0.02425) {
            q = Math.sqrt(-2 * Math.log(p));
            x = (((((c[0] * q + c[1]) * q + c[2]) * q + c[3]) * q + c[4]) * q + c[5])
                    / ((((d[0] * q + d[1]) * q + d[2]) * q + d[3]) * q + 1);
        } else if (p <= 1 - 0.02425) {
            // The central region is rational in (p - 0.5)^2 times (p - 0.5), which is odd about
            // 0.5.
            q = p - 0.5;
            r = q * q;
            x = (((((a[0] * r + a[1]) * r + a[2]) * r + a[3]) * r + a[4]) * r + a[5]) * q
                    / (((((b[0] * r + b[1]) * r + b[2]) * r + b[3]) * r + b[4]) * r + 1);
        } else {
            // The upper tail mirrors the lower tail on 1 - p, with the sign flipped.
            q = Math.sqrt(-2 * Math.log(1 - p));
            x = -(((((c[0] * q + c[1]) * q + c[2]) * q + c[3]) * q + c[4]) * q + c[5])
                    / ((((d[0] * q + d[1]) * q + d[2]) * q + d[3]) * q + 1);
        }
        // one step of Halley's method
        double e = normalCdf(x) - p;
        // u is e divided by the normal density at x, the plain Newton step.
        double u = e * Math.sqrt(2 * Math.PI) * Math.exp(x * x / 2);
        // The 1 + x*u/2 denominator adds the second-order correction to the Newton step.
        return x - u / (1 + x * u / 2);
    }

    private static double chiSquareCdf(double x, double df) {
        // CDF of chi-square as P(df/2, x/2); 0 at and below zero.
        return x <= 0 ? 0 : SpecialFunctions.incompleteGamma(df / 2, x / 2);
    }

    private static double chiSquareInverseRight(double p, double df) {
        // The right tail decreases in x, and the search starts at max(1, df), near the
        // distribution's mean df.
        return invert(v -> 1 - chiSquareCdf(v, df), p, false, Math.max(1, df));
    }

    /** The right tail of Student's t: P(T > x). */
    private static double tTail(double x, double df) {
        // I_{df/(df+x^2)}(df/2, 1/2) is P(|T| > |x|), and half of it is the one-sided tail beyond
        // |x|; at x = 0 the integral is 1, giving 0.5.
        double ib = SpecialFunctions.incompleteBeta(df / (df + x * x), df / 2, 0.5) / 2;
        // For negative x the tail beyond x is the complement.
        return x >= 0 ? ib : 1 - ib;
    }

    private static double tInverseTwoTailed(double p, double df) {
        // The two-tailed probability falls from 1 at 0 towards 0, so the search is set as
        // decreasing.
        return invert(v -> 2 * tTail(v, df), p, false, 1);
    }

    private static double fCdf(double x, double d1, double d2) {
        // F CDF through the incomplete beta at d1 x / (d1 x + d2).
        return x <= 0 ? 0 : SpecialFunctions.incompleteBeta(d1 * x / (d1 * x + d2), d1 / 2, d2 / 2);
    }

    private static Operand fRightTail(double x, double d1f, double d2f) {
        double d1 = Math.floor(d1f), d2 = Math.floor(d2f);
        if (x < 0 || d1 < 1 || d2 < 1) {
            return ErrorValue.NUM;
        }
        // The right tail is the complement of the CDF.
        return number(1 - fCdf(x, d1, d2));
    }

    private static double fInverseRight(double p, double d1, double d2) {
        // The right tail decreases in x, so the search is set as decreasing.
        return invert(v -> 1 - fCdf(v, d1, d2), p, false, 1);
    }

    private static double gammaInverse(double p, double alpha, double beta) {
        // The gamma CDF is 0 at 0, so p = 0 returns 0 without a search.
        if (p == 0) {
            return 0;
        }
        // The gamma CDF rises in x, and the search starts at the mean alpha * beta.
        return invert(v -> SpecialFunctions.incompleteGamma(alpha, v / beta), p, true, alpha * beta);
    }

    /**
     * The x >= 0 where f(x) = p, for f monotone (increasing when increasing is set, else
     * decreasing): the bracket is widened from start until it holds p, then bisected.
     */
    private static double invert(java.util.function.DoubleUnaryOperator f, double p, boolean increasing, double start) {
        double lo = 0;
        // hi is kept at least 1e-3 so that doubling always moves away from 0.
        double hi = Math.max(start, 1e-3);
        // The bracket doubles until f(hi) passes p, at most 2000 times; each doubling moves lo to
        // the old hi, so the root stays between them.
        for (int i = 0; i < 2000; i++) {
            double v = f.applyAsDouble(hi);
            if (increasing ? v >= p : v <= p) {
                break;
            }
            lo = hi;
            hi *= 2;
        }
        // Up to 200 bisections keep the half of the bracket where f crosses p.
        for (int i = 0; i < 200; i++) {
            double mid = (lo + hi) / 2;
            double v = f.applyAsDouble(mid);
            if (increasing ? v < p : v > p) {
                lo = mid;
            } else {
                hi = mid;
            }
            // Stops once the bracket is within 1e-15 relative to hi, or absolute below 1.
            if (hi - lo <= 1e-15 * Math.max(1, hi)) {
                break;
            }
        }
        // The midpoint of the final bracket is the answer.
        return (lo + hi) / 2;
    }

    // ------------------------------------------------------------------ Bessel functions

    /** BESSELJ (425), BESSELK (426), BESSELY (427), BESSELI (428) of order n at x. */
    private static Operand bessel(int id, double x, double order) {
        // The order is truncated, so BESSELJ(x,1.9) uses order 1; a negative order is #NUM!.
        int n = (int) Math.floor(order);
        if (n < 0) {
            return ErrorValue.NUM;
        }
        switch (id) {
            case 425: return number(besselJ(n, x));
            case 428: return number(besselI(n, x));
            case 426: return x <= 0 ? ErrorValue.NUM : number(besselK(n, x));
            // Every id other than 425, 426 and 428 lands here, which is BESSELY (427).
            default: return x <= 0 ? ErrorValue.NUM : number(besselY(n, x));
        }
    }

    /**
     * J_n(x) by its power series (terms until they vanish); beyond |x| = 12, where the series'
     * terms cancel, by Bessel's integral J_n(x) = (1/pi) int_0^pi cos(n t - x sin t) dt.
     */
    private static double besselJ(int n, double x) {
        // Large |x| uses Bessel's integral with 4000 Simpson steps over [0, pi].
        if (Math.abs(x) > 12) {
            return simpson(t -> Math.cos(n * t - x * Math.sin(t)), 0, Math.PI, 4000) / Math.PI;
        }
        double half = x / 2;
        // The first term (x/2)^n / n!; for n = 0 and x = 0 it is 0^0 = 1, so J_0(0) = 1.
        double term = Math.pow(half, n) / Math.exp(SpecialFunctions.logGamma(n + 1));
        double sum = term;
        for (int k = 1; k < 300; k++) {
            // Each term is the previous one times -(x/2)^2 / (k(k+n)), which gives the alternating
            // series without factorials.
            term *= -half * half / (k * (double) (k + n));
            sum += term;
            // Stops once a term no longer changes the sum at double precision, or after 300 terms.
            if (Math.abs(term) < 1e-17 * Math.abs(sum)) {
                break;
            }
        }
        return sum;
    }

    private static double besselI(int n, double x) {
        double half = x / 2;
        // Same series as J without alternating signs; all terms are positive, so there is no
        // cancellation and no large-x switch.
        double term = Math.pow(half, n) / Math.exp(SpecialFunctions.logGamma(n + 1));
        double sum = term;
        for (int k = 1; k < 500; k++) {
            // The ratio (x/2)^2 / (k(k+n)) eventually falls below 1 for any x, and up to 500 terms
            // are allowed since terms grow before they shrink.
            term *= half * half / (k * (double) (k + n));
            sum += term;
            if (Math.abs(term) < 1e-17 * Math.abs(sum)) {
                break;
            }
        }
        return sum;
    }



    /**
     * Y_n(x) and K_n(x) of integer order from the integral representations
     * Y_n(x) = (1/pi) int_0^pi sin(x sin t - n t) dt - (1/pi) int_0^inf (e^(nt) + (-1)^n e^(-nt)) e^(-x sinh t) dt,
     * K_n(x) = int_0^inf e^(-x cosh t) cosh(n t) dt, by Simpson's rule.
     */
    private static double besselY(int n, double x) {
        // The finite integral over [0, pi] with 2000 Simpson steps.
        double first = simpson(t -> Math.sin(x * Math.sin(t) - n * t), 0, Math.PI, 2000) / Math.PI;
        // The infinite integral is cut where its integrand has decayed; (-1)^n is applied as +1 or
        // -1 from the parity of n.
        double upper = tailLimit(t -> (Math.exp(n * t) + ((n % 2 == 0) ? 1 : -1) * Math.exp(-n * t)) * Math.exp(-x * Math.sinh(t)));
        // The same integrand as in tailLimit, integrated over [0, upper] with 4000 steps.
        double second = simpson(t -> (Math.exp(n * t) + ((n % 2 == 0) ? 1 : -1) * Math.exp(-n * t)) * Math.exp(-x * Math.sinh(t)), 0, upper, 4000) / Math.PI;
        // Y_n is the difference of the two integrals, both divided by pi.
        return first - second;
    }

    private static double besselK(int n, double x) {
        // e^(-x cosh t) decays doubly exponentially, so the cut-off comes early even for large n.
        double upper = tailLimit(t -> Math.exp(-x * Math.cosh(t)) * Math.cosh(n * t));
        return simpson(t -> Math.exp(-x * Math.cosh(t)) * Math.cosh(n * t), 0, upper, 4000);
    }

    /** Where an integrand decaying to 0 has become negligible (below 1e-18 of its start). */
    private static double tailLimit(java.util.function.DoubleUnaryOperator f) {
        // The starting magnitude is floored at 1e-300 so that a zero integrand at 0 still gives a
        // non-zero threshold.
        double f0 = Math.max(Math.abs(f.applyAsDouble(0)), 1e-300);
        double t = 1;
        // Steps in whole units up to 60 until the integrand drops below 1e-18 of its start.
        while (t < 60 && Math.abs(f.applyAsDouble(t)) > 1e-18 * f0) {
            t += 1;
        }
        return t;
    }

    private static double simpson(java.util.function.DoubleUnaryOperator f, double a, double b, int steps) {
        // Simpson's rule needs an even count of intervals, so an odd count is raised by one.
        int n = steps % 2 == 0 ? steps : steps + 1;
        double h = (b - a) / n;
        double sum = f.applyAsDouble(a) + f.applyAsDouble(b);
        for (int i = 1; i < n; i++) {
            // Interior points alternate weights 4 and 2 (odd then even), with the ends weighted 1.
            sum += f.applyAsDouble(a + i * h) * (i % 2 == 0 ? 2 : 4);
        }
        // The weighted sum times h/3 is the integral estimate.
        return sum * h / 3;
    }

    // ------------------------------------------------------------------ text

    /**
     * The functions of one text argument followed by numbers: REPT (30: text, count), MID (31) and
     * MIDB (210: text, start, count), REPLACE (119) and REPLACEB (207: text, start, count, new).
     * The byte variants count a character above U+00FF as two bytes.
     */
    static Operand stringFunction(int id, Operand[] args, EvalContext cmp, int texts, int numbers, int mode) {
        // Every text and number slot must be present; for REPLACE, count the new-text slot
        // separately below.
        if (args == null || args.length < texts + numbers) {
            return ErrorValue.VALUE;
        }
        String[] s = new String[1];
        // Only argument 0 is read as text here; the new text of REPLACE is read later.
        ErrorValue e = readText(args, cmp, 0, s, 0);
        if (e != null) {
            return e;
        }
        double[] n = new double[numbers];
        // The numbers start right after the text arguments, at index texts.
        e = ArgumentHelper.collectNumbers(args, cmp, texts, n, mode);
        if (e != null) {
            return e;
        }
        String t = s[0];
        switch (id) {
            case 30: {
                double count = Math.floor(n[0]);
                // The count is truncated, and the result length is capped at 32767:
                // REPT("ab",20000) would be 40000 characters, so it is #VALUE!.
                if (count < 0 || t.length() * count > 32767) {
                    return ErrorValue.VALUE;
                }
                StringBuilder b = new StringBuilder();
                // A count of 0 leaves the builder empty, giving empty text.
                for (int i = 0; i < count; i++) {
                    b.append(t);
                }
                return string(b.toString());
            }
            case 31:
            case 210: {
                double start = Math.floor(n[0]), count = Math.floor(n[1]);
                // start is 1-based and must be at least 1; a count of 0 gives empty text.
                if (start < 1 || count < 0) {
                    return ErrorValue.VALUE;
                }
                if (id == 210) {
                    // MIDB works in byte offsets; both values are clamped to int before
                    // conversion.
                    return string(byteSubstring(t, (int) Math.min(start, Integer.MAX_VALUE) - 1, (int) Math.min(count, Integer.MAX_VALUE)));
                }
                // from and to are clamped to the text's end, so a start past the end gives empty
                // text: MID("abc",5,2) is "".
                int from = (int) Math.min(start - 1, t.length());
                int to = (int) Math.min((double) from + count, t.length());
                return string(t.substring(from, to));
            }
            case 119:
            case 207: {
                // REPLACE takes a fourth slot, the new text.
                if (args.length < 4) {
                    return ErrorValue.VALUE;
                }
                String[] r = new String[1];
                // The new text is read only after the numbers, so an error in a number wins over
                // one in the new text.
                e = readText(args, cmp, 3, r, 0);
                if (e != null) {
                    return e;
                }
                double start = Math.floor(n[0]), count = Math.floor(n[1]);
                if (start < 1 || count < 0) {
                    return ErrorValue.VALUE;
                }
                int from;
                int to;
                if (id == 207) {
                    // REPLACEB turns byte positions into character indexes, so both ends snap to
                    // character boundaries.
                    from = charIndexOfByte(t, (int) Math.min(start - 1, Integer.MAX_VALUE));
                    to = charIndexOfByte(t, (int) Math.min(start - 1 + count, Integer.MAX_VALUE));
                } else {
                    from = (int) Math.min(start - 1, t.length());
                    to = (int) Math.min((double) from + count, t.length());
                }
                // Keeps the text before from, inserts the new text, and keeps the text from to
                // onwards: REPLACE("abcdef",2,3,"X") has from 1, to 4 and gives "aXef".
                return string(t.substring(0, from) + r[0] + t.substring(to));
            }
            default:
                return ErrorValue.VALUE;
        }
    }

    private static int byteLength(char c) {
        // Characters above U+00FF count as two bytes, all others as one.
        return c > 0xFF ? 2 : 1;
    }

    /** The index of the character at byte offset bytes (the end of the text past it). */
    private static int charIndexOfByte(String t, int bytes) {
        // Walks the characters, adding up byte widths until the running total reaches bytes.
        int b = 0;
        for (int i = 0; i < t.length(); i++) {
            // The first character whose start offset is at or past bytes is returned, so an offset
            // inside a two-byte character moves to the next character: for text a, X, b with X two
            // bytes wide, offset 2 returns index 2.
            if (b >= bytes) {
                return i;
            }
            b += byteLength(t.charAt(i));
        }
        return t.length();
    }

    private static String byteSubstring(String t, int startByte, int countBytes) {
        // The start is snapped to a character boundary as described in charIndexOfByte.
        int from = charIndexOfByte(t, startByte);
        StringBuilder b = new StringBuilder();
        int used = 0;
        for (int i = from; i < t.length(); i++) {
            int len = byteLength(t.charAt(i));
            // Stops before any character that would exceed the byte budget, so a two-byte
            // character is never split and may be left out whole.
            if (used + len > countBytes) {
                break;
            }
            b.append(t.charAt(i));
            used += len;
        }
        return b.toString();
    }

    /**
     * The functions of count text arguments: LEN (32), LOWER (112), UPPER (113), PROPER (114),
     * TRIM (118), CODE (121), CLEAN (162), LENB (211), ASC (214), DBCS (215), HEX2DEC (385),
     * OCT2DEC (392), BIN2DEC (393), UNICODE (563); EXACT (117) with two.
     */
    static Operand textTransform(int id, Operand[] args, EvalContext cmp, int count) {
        // All count arguments are read as text, so EXACT(1,"1") compares "1" with "1".
        if (args == null || args.length < count) {
            return ErrorValue.VALUE;
        }
        String[] s = new String[count];
        // The first argument that fails ends the call with its error.
        for (int i = 0; i < count; i++) {
            ErrorValue e = readText(args, cmp, i, s, i);
            if (e != null) {
                return e;
            }
        }
        String t = s[0];
        switch (id) {
            // LEN counts UTF-16 units, so a character beyond U+FFFF counts as 2.
            case 32: return ArgumentHelper.numberOfInt(t.length());
            case 211: {
                int n = 0;
                for (int i = 0; i < t.length(); i++) {
                    n += byteLength(t.charAt(i));
                }
                return ArgumentHelper.numberOfInt(n);
            }
            case 112: return string(t.toLowerCase());
            case 113: return string(t.toUpperCase());
            case 114: return string(proper(t));
            // trim removes leading and trailing characters at or below U+0020, then runs of spaces
            // collapse to one: "  a   b " becomes "a b".
            case 118: return string(t.trim().replaceAll(" {2,}", " ").replaceAll("^ +| +$", ""));
            case 121: {
                if (t.length() == 0) {
                    return ErrorValue.VALUE;
                }
                // CODE encodes the first character in windows-1252; a character without a mapping
                // there becomes the charset's replacement byte.
                byte[] b = t.substring(0, 1).getBytes(java.nio.charset.Charset.forName("windows-1252"));
                // The byte is masked to read as 0 to 255, since Java bytes are signed.
                return ArgumentHelper.numberOfInt(b.length == 0 ? 63 : b[0] & 0xFF);
            }
            case 563: {
                if (t.length() == 0) {
                    return ErrorValue.VALUE;
                }
                // codePointAt joins a surrogate pair, so a character beyond U+FFFF yields its full
                // code point.
                return ArgumentHelper.numberOfInt(t.codePointAt(0));
            }
            case 162: {
                StringBuilder b = new StringBuilder();
                for (int i = 0; i < t.length(); i++) {
                    // CLEAN removes only characters below 32; everything from the space upwards is
                    // kept.
                    if (t.charAt(i) >= 32) {
                        b.append(t.charAt(i));
                    }
                }
                return string(b.toString());
            }
            case 214: return string(toHalfWidth(t));
            case 215: return string(toFullWidth(t));
            // Each base gets a bit width worth ten digits: 40 bits for hex, 30 for octal, 10 for
            // binary.
            case 385: return radixToDecimal(t, 16, 40);
            case 392: return radixToDecimal(t, 8, 30);
            case 393: return radixToDecimal(t, 2, 10);
            // Case-sensitive comparison: EXACT("a","A") is FALSE.
            case 117: return BooleanValue.valueOf(t.equals(s[1]));
            default:
                return ErrorValue.VALUE;
        }
    }

    /** Every letter after a non-letter upper case, every other letter lower case. */
    private static String proper(String t) {
        StringBuilder b = new StringBuilder(t.length());
        boolean afterLetter = false;
        for (int i = 0; i < t.length(); i++) {
            // A letter is capitalised when the previous character was not a letter, so digits and
            // apostrophes start new words: "o'neil 2nd" becomes "O'Neil 2Nd".
            char c = t.charAt(i);
            // Character.isLetter covers letters of every script, not only ASCII.
            if (Character.isLetter(c)) {
                b.append(afterLetter ? Character.toLowerCase(c) : Character.toUpperCase(c));
                afterLetter = true;
            } else {
                b.append(c);
                afterLetter = false;
            }
        }
        return b.toString();
    }

    /** ASC: full-width ASCII (U+FF01..U+FF5E) and the ideographic space to their half-width forms. */
    private static String toHalfWidth(String t) {
        StringBuilder b = new StringBuilder(t.length());
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            // The full-width block U+FF01 to U+FF5E is ASCII U+0021 to U+007E shifted by 0xFEE0.
            if (c >= 0xFF01 && c <= 0xFF5E) {
                // Subtracting the fixed offset maps each full-width character to its ASCII twin.
                b.append((char) (c - 0xFEE0));
            } else if (c == 0x3000) {
                b.append(' ');
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }

    /** DBCS: printable ASCII to its full-width form. */
    private static String toFullWidth(String t) {
        StringBuilder b = new StringBuilder(t.length());
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            // Adding 0xFEE0 to ASCII U+0021 to U+007E gives the full-width block; the space is
            // handled apart because U+3000 is outside it.
            if (c >= 0x21 && c <= 0x7E) {
                b.append((char) (c + 0xFEE0));
            } else if (c == ' ') {
                b.append((char) 0x3000);
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }

    /**
     * HEX2DEC / OCT2DEC / BIN2DEC: at most 10 digits, read as a bits-wide two's complement number
     * (the top digit's high bit makes it negative).
     */
    private static Operand radixToDecimal(String t, int radix, int bits) {
        String s = t.trim();
        // More than ten characters after trimming is #NUM!.
        if (s.length() > 10) {
            return ErrorValue.NUM;
        }
        // Empty text is 0 rather than an error.
        if (s.length() == 0) {
            return NumberValue2.ZERO;
        }
        long v;
        try {
            // parseLong refuses any digit outside the radix, which gives #NUM!.
            v = Long.parseLong(s, radix);
        } catch (NumberFormatException ex) {
            return ErrorValue.NUM;
        }
        // A leading minus sign parses as negative and is refused, so negative values come only
        // through the top bit below.
        if (v < 0) {
            return ErrorValue.NUM;
        }
        // limit is 2^bits; values in the upper half are two's complement negatives.
        long limit = 1L << bits;
        // HEX2DEC("FFFFFFFFFF") is 2^40 - 1, at least 2^39, so it becomes -1;
        // BIN2DEC("1000000000") is 512 and becomes -512.
        if (v >= limit / 2) {
            v -= limit;
        }
        return ArgumentHelper.numberOfLong(v);
    }

    // ------------------------------------------------------------------ complex numbers

    /**
     * The complex-number functions of count complex arguments: IMSUB (396), IMDIV (397); IMABS
     * (399), IMSQRT (400), IMLN (401), IMLOG2 (402), IMLOG10 (403), IMSIN (404), IMCOS (405),
     * IMEXP (406), IMARGUMENT (407), IMCONJUGATE (408), IMAGINARY (409), IMREAL (410).
     */
    static Operand engineeringFunction(int id, Operand[] args, EvalContext cmp, int count) {
        if (args == null || args.length < count) {
            return ErrorValue.VALUE;
        }
        Complex[] c = new Complex[count];
        // collectParsedValues parses each of the count arguments into a Complex, returning the
        // first error.
        ErrorValue e = ArgumentHelper.collectParsedValues(args, cmp, 0, c);
        if (e != null) {
            return e;
        }
        Complex z = c[0];
        // The result keeps the i or j suffix of the first argument.
        String unit = z.getUnit();
        switch (id) {
            case 396: return complexResult(z.subtract(c[1]), unit);
            case 397:
                // Division by zero is #NUM! here, not #DIV/0!.
                if (c[1].getReal() == 0 && c[1].getImag() == 0) {
                    return ErrorValue.NUM;
                }
                return complexResult(z.divide(c[1]), unit);
            case 399: return number(z.abs());
            case 400: return complexResult(z.sqrt(), unit);
            case 401:
            case 402:
            case 403: {
                if (z.getReal() == 0 && z.getImag() == 0) {
                    return ErrorValue.NUM;
                }
                Complex ln = z.log();
                if (id == 401) {
                    return complexResult(ln, unit);
                }
                // Changes the base of the complex log by dividing both parts by ln 2 or ln 10.
                double base = Math.log(id == 402 ? 2 : 10);
                return complexResult(new Complex(ln.getReal() / base, ln.getImag() / base), unit);
            }
            case 404: return complexResult(z.sin(), unit);
            case 405: return complexResult(z.cos(), unit);
            case 406: return complexResult(z.exp(), unit);
            case 407:
                // The angle of zero is undefined, and IMARGUMENT gives #DIV/0! for it.
                if (z.getReal() == 0 && z.getImag() == 0) {
                    return ErrorValue.DIV_ZERO;
                }
                return number(z.arg());
            case 408: return complexResult(z.conjugate(), unit);
            case 409: return number(z.getImag());
            case 410: return number(z.getReal());
            default:
                return ErrorValue.VALUE;
        }
    }

    /** IMPOWER(inumber, number). */
    static Operand evaluate398(Operand[] args, EvalContext cmp) {
        if (args == null || args.length < 2) {
            return ErrorValue.VALUE;
        }
        Complex[] c = new Complex[1];
        // Only the first argument is parsed as complex; the exponent is read separately as a real
        // number.
        ErrorValue e = ArgumentHelper.collectParsedValues(args, cmp, 0, c);
        if (e != null) {
            return e;
        }
        double[] n = new double[1];
        // The exponent uses mode 5, so a boolean exponent is refused.
        e = ArgumentHelper.collectNumbers(args, cmp, 1, n, 5);
        if (e != null) {
            return e;
        }
        // Zero raised to zero or to a negative power is #NUM!.
        if (c[0].getReal() == 0 && c[0].getImag() == 0 && n[0] <= 0) {
            return ErrorValue.NUM;
        }
        // The suffix of the base carries into the result.
        return complexResult(c[0].power(n[0]), c[0].getUnit());
    }

    /** A complex result as its text, with the suffix (i or j) of the argument. */
    private static Operand complexResult(Complex z, String unit) {
        // A non-finite part in either component makes the whole result #NUM!.
        if (Double.isNaN(z.getReal()) || Double.isNaN(z.getImag()) || Double.isInfinite(z.getReal()) || Double.isInfinite(z.getImag())) {
            return ErrorValue.NUM;
        }
        // A null or empty unit falls back to 'i'.
        char suffix = unit != null && unit.length() > 0 ? unit.charAt(0) : 'i';
        return string(z.format(suffix));
    }

    // ------------------------------------------------------------------ financial and rounding groups

    /**
     * TBILLEQ (438), TBILLPRICE (439), TBILLYIELD (440)(settlement, maturity, discount or price):
     * maturity after settlement and at most a year later.
     */
    static Operand evaluateGroup438(int id, Operand[] args, EvalContext cmp) {
        if (args == null || args.length < 3) {
            return ErrorValue.VALUE;
        }
        double[] d = new double[2];
        // The two dates are read first into their own array and the discount or price after them,
        // all in mode 5.
        ErrorValue e = ArgumentHelper.collectNumbers(args, cmp, 0, d, 5);
        if (e != null) {
            return e;
        }
        double[] r = new double[1];
        // For TBILLYIELD this third number is the price, not a discount.
        e = ArgumentHelper.collectNumbers(args, cmp, 2, r, 5);
        if (e != null) {
            return e;
        }
        double settle = Math.floor(d[0]);
        double maturity = Math.floor(d[1]);
        // Both dates are truncated to whole days and must be valid serials in the context.
        if (!cmp.isValidIndex(settle) || !cmp.isValidIndex(maturity)) {
            return ErrorValue.NUM;
        }
        // dsm is the number of days from settlement to maturity.
        double dsm = maturity - settle;
        CalendarDate s = cmp.toDate(Double.valueOf(settle));
        // The serial one year after settlement: a day above 28 is built from the 28th and then
        // added back, so a settlement on 29 Feb 2024 gives 28 Feb 2025 plus 1, that is 1 Mar 2025.
        double yearLater = cmp.toSerial(new CalendarDate(s.getYear() + 1, s.getMonth(), Math.min(s.getDay(), 28)))
                + Math.max(0, s.getDay() - 28);
        // Maturity must be after settlement and at most a year later, and the rate or price must
        // be positive.
        if (dsm <= 0 || maturity > yearLater || r[0] <= 0) {
            return ErrorValue.NUM;
        }
        double rate = r[0];
        switch (id) {
            case 438: {
                // Terms of up to 182 days use 365 * rate / (360 - rate * dsm): rate 0.05, 90 days
                // give 18.25 / 355.5, about 0.05134.
                if (dsm <= 182) {
                    double denom = 360 - rate * dsm;
                    return denom == 0 ? ErrorValue.NUM : number(365 * rate / denom);
                }
                // Longer terms solve a*y^2 + b*y + c = 0 for the yield y, with a = dsm/730 - 1/4,
                // b = dsm/365 and c = (price - 100)/price built from the discounted price.
                double price = 100 * (1 - rate * dsm / 360);
                double frac = dsm / 365.0;
                double a = frac / 2 - 0.25;
                double b = frac;
                // The price is below 100, so c is negative and the discriminant exceeds b^2.
                double c = (price - 100) / price;
                double disc = b * b - 4 * a * c;
                if (disc < 0) {
                    return ErrorValue.NUM;
                }
                // For terms over 182 days a is positive, so this root is the positive one.
                return number((-b + Math.sqrt(disc)) / (2 * a));
            }
            case 439: {
                // TBILLPRICE: 100 * (1 - 0.05 * 90/360) = 98.75; a rate large enough to make the
                // price non-positive is #NUM!.
                double price = 100 * (1 - rate * dsm / 360);
                return price <= 0 ? ErrorValue.NUM : number(price);
            }
            default:
                // TBILLYIELD with rate holding the price: (100 - 98.75)/98.75 * 360/90, about
                // 0.0506.
                return number((100 - rate) / rate * 360 / dsm);
        }
    }

    /**
     * CUMPRINC (447) / CUMIPMT (448)(rate, nper, pv, start_period, end_period, type): the principal /
     * interest paid between two periods of an annuity.
     */
    static Operand evaluateGroup447(int id, Operand[] args, EvalContext cmp) {
        if (args == null || args.length < 6) {
            return ErrorValue.VALUE;
        }
        double[] n = new double[6];
        ErrorValue e = ArgumentHelper.collectNumbers(args, cmp, 0, n, 5);
        if (e != null) {
            return e;
        }
        double rate = n[0], nper = Math.floor(n[1]), pv = n[2];
        int start = (int) Math.floor(n[3]), end = (int) Math.floor(n[4]), type = (int) Math.floor(n[5]);
        // Rate, periods and present value must be positive, the periods ordered within 1 to nper,
        // and type 0 or 1.
        if (rate <= 0 || nper <= 0 || pv <= 0 || start < 1 || end < 1 || start > end || end > nper || (type != 0 && type != 1)) {
            return ErrorValue.NUM;
        }
        // The level payment per period, negative for a positive pv: rate 0.1, nper 2, pv 100, type
        // 0 give 12.1 / -0.21, about -57.62.
        double pmt = rate * pv * Math.pow(1 + rate, nper) / ((1 + type * rate) * (1 - Math.pow(1 + rate, nper)));
        double interest = 0;
        double principal = 0;
        double balance = pv;
        for (int p = 1; p <= end; p++) {
            // Interest for a period is -balance * rate, except that the first period of an annuity
            // due (type 1) pays none.
            double ip = (type == 1 && p == 1) ? 0 : -balance * rate;
            double pp = pmt - ip;
            // The balance falls by the principal part: with the example above, period 1 has
            // interest -10 and principal -47.62, leaving 52.38; period 2 has interest -5.24,
            // leaving 0.
            balance += pp;
            // Periods before start still advance the balance but are left out of the sums.
            if (p >= start) {
                interest += ip;
                principal += pp;
            }
        }
        // 447 returns the principal; any other id returns the interest.
        return number(id == 447 ? principal : interest);
    }

    /**
     * CEILING.PRECISE (490), FLOOR.PRECISE (491), ISO.CEILING (492)(number, [significance]): to the
     * multiple of |significance| (default 1) upwards / downwards, whatever the signs.
     */
    static Operand evaluateGroup490(int id, Operand[] args, EvalContext cmp) {
        double[] n = new double[2];
        double[] first = new double[1];
        // The number argument is required; its value is copied before the error check and is not
        // used when an error returns.
        ErrorValue e = ArgumentHelper.collectNumbers(args, cmp, 0, first, 7);
        n[0] = first[0];
        if (e != null) {
            return e;
        }
        // Significance defaults to 1 when left out.
        e = optionalNumber(args, cmp, 1, 1, 7, n, 1);
        if (e != null) {
            return e;
        }
        // The sign of the significance is ignored.
        double sig = Math.abs(n[1]);
        // A zero significance gives 0, not an error.
        if (sig == 0) {
            return NumberValue2.ZERO;
        }
        double q = n[0] / sig;
        // Only FLOOR.PRECISE goes down; CEILING.PRECISE and ISO.CEILING both go up: -2.5 gives -3
        // for FLOOR.PRECISE and -2 for the other two.
        double r = Math.abs(q - Math.rint(q)) < 1e-12 ? Math.rint(q) : (id == 491 ? Math.floor(q) : Math.ceil(q));
        return number(r * sig);
    }

    /**
     * CEILING.MATH (up) / FLOOR.MATH(number, [significance], [mode]): to the multiple of
     * |significance| (default 1) upwards / downwards; with a non-zero mode a negative number is
     * rounded away from zero (CEILING.MATH) / towards zero (FLOOR.MATH) instead.
     */
    static Operand evaluateGroup493(Operand[] args, EvalContext cmp, boolean up) {
        double[] n = new double[3];
        double[] first = new double[1];
        ErrorValue e = ArgumentHelper.collectNumbers(args, cmp, 0, first, 7);
        n[0] = first[0];
        if (e != null) {
            return e;
        }
        e = optionalNumber(args, cmp, 1, 1, 7, n, 1);
        if (e != null) {
            return e;
        }
        // mode defaults to 0, which keeps the plain direction.
        e = optionalNumber(args, cmp, 2, 0, 7, n, 2);
        if (e != null) {
            return e;
        }
        double x = n[0];
        double sig = Math.abs(n[1]);
        if (sig == 0) {
            return NumberValue2.ZERO;
        }
        boolean towardsUp = up;
        // A non-zero mode reverses the direction for negative numbers only: CEILING.MATH(-2.5,1,1)
        // floors to -3, away from zero, and FLOOR.MATH(-2.5,1,1) ceils to -2.
        if (x < 0 && n[2] != 0) {
            towardsUp = !up;
        }
        double q = x / sig;
        // A quotient within 1e-12 of an integer snaps to it, as in floorCeiling.
        double r = Math.abs(q - Math.rint(q)) < 1e-12 ? Math.rint(q) : (towardsUp ? Math.ceil(q) : Math.floor(q));
        return number(r * sig);
    }

    // ------------------------------------------------------------------ reference functions

    /** FORMULATEXT (546): the formula of the referenced cell as text; #N/A for a cell without one. */
    static Operand evaluate546(Operand arg, EvalContext cmp) {
        // The argument must stay a reference, so it is resolved without being evaluated.
        Operand ref = ArgumentHelper.resolveRefChain(arg, cmp);
        if (ref.isError()) {
            return ref;
        }
        // A non-reference argument is #VALUE!.
        if (!ref.isRange() && !ref.isRef()) {
            return ErrorValue.VALUE;
        }
        Cell cell = cellOf(ref, cmp);
        // A cell counts as having a formula only when it is a formula cell whose value holds an
        // ArrayValue2 of tokens.
        if (cell == null || !cell.isFormula() || !(cell.value.value instanceof ArrayValue2)) {
            return ErrorValue.NA;
        }
        byte[] tokens = ((ArrayValue2) cell.value.value).bytes;
        if (tokens == null) {
            return ErrorValue.NA;
        }
        // The stored tokens are printed back to formula text with the workbook's context.
        String s = new FormulaPrinter(cmp.workbook.getContext(), 1).formatTokens(tokens, 0, tokens.length);
        // An "=" is added when the printer leaves it out.
        return string(s.startsWith("=") ? s : "=" + s);
    }

    /** ISFORMULA (553): whether the referenced cell holds a formula. */
    static Operand evaluate553(Operand arg, EvalContext cmp) {
        Operand ref = ArgumentHelper.resolveRefChain(arg, cmp);
        if (ref.isError()) {
            return ref;
        }
        if (!ref.isRange() && !ref.isRef()) {
            return ErrorValue.VALUE;
        }
        Cell cell = cellOf(ref, cmp);
        return BooleanValue.valueOf(cell != null && cell.isFormula());
    }

    /** The first cell of a reference on the formula's sheet; null for other references or an empty cell. */
    private static Cell cellOf(Operand ref, EvalContext cmp) {
        // Only a RangeValue can be located, and only when the context has a current sheet.
        if (!(ref instanceof RangeValue) || cmp.sheet == null) {
            return null;
        }
        Reference bounds = ((RangeValue) ref).getBounds();
        if (bounds == null) {
            return null;
        }
        // The top-left corner of the bounds picks the cell, with the column taken from the low 14
        // bits of columnBits.
        return cmp.sheet.getCells().getCell(bounds.row, bounds.columnBits & 0x3FFF);
    }

    /**
     * ANCHORARRAY (585, the spill operator #): the values the anchor cell spills -- its array
     * result when it has one, else the referenced value.
     */
    static Operand evaluate585(Operand arg, EvalContext cmp) {
        Operand ref = ArgumentHelper.resolveRefChain(arg, cmp);
        if (ref.isError()) {
            return ref;
        }
        // A non-reference argument to the spill operator is #REF!, not #VALUE!.
        if (!ref.isRange() && !ref.isRef()) {
            return ErrorValue.REF;
        }
        // The reference is calculated in the context, giving its array result when it has one.
        return ref.calculate(cmp);
    }
}
