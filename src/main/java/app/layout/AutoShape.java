/*
 * Evaluates a shape's guide formulas: each GuideFormula holds a command word and three operands,
 * and evaluateAdjust resolves each flagged operand before applying the operation chosen by the
 * command's low byte. A flagged operand can point to another formula, which is evaluated
 * recursively, to the shape's width or height, or to an adjust value the caller supplies. The
 * caller also passes a one-element usedBounds array whose bits record which of the four bounds any
 * formula read. The constructor holds the geometry arrays as given and exposes them as public
 * final fields.
 */
package app.layout;

import app.text.codec.ExceptionFormatter;

final class AutoShape {
    public final int width;
    /**
     * Four points at the midpoints of the edges of a 21600-unit square, since 10800 is half of
     * 21600.
     */
    static final Point[] defaultConnections = new Point[]{new Point(10800, 0), new Point(0, 10800), new Point(10800, 21600), new Point(21600, 10800)};
    /**
     * Formula table indexed by evaluateAdjust; when it is null, any evaluation throws
     * FormatException with code 6.
     */
    public final GuideFormula[] adjustments;
    public final int height;
    public final Point[] points;
    private static final RangePair[] defaultRect = new RangePair[]{new RangePair(0, 0, 21600, 21600)};
    public final int[] segments;
    public final int[] pathTypes;

    /**
     * Returns the value of formula index as a float. usedBounds[0] gathers flag bits, so the
     * caller must pass an array of at least one element. A formula that refers to another
     * evaluates it again on each call, with no caching.
     */
    float evaluateAdjust(short index, int[] adjustValues, byte[] usedBounds) {
        if (this.adjustments == null) {
            throw new FormatException(6, "Autoshape haven't calculation data");
        }
        int command = this.adjustments[index].command;
        // Operands start as their literal values and only flagged ones are replaced below, so an
        // unflagged operand is used as a plain number.
        int[] operands = new int[]{this.adjustments[index].param1, this.adjustments[index].param2, this.adjustments[index].param3};
        double[] values = new double[]{this.adjustments[index].param1, this.adjustments[index].param2, this.adjustments[index].param3};
        int i = 0;
        // Bit (8192 << i) marks operand i as a reference to another formula or a shape value.
        while (i < 3) {
            if ((8192 << i & command) != 0) {
                // Bit 0x400 means the low byte is another formula's index; for example 0x405
                // evaluates formula 5 with the same adjust values and usedBounds.
                if ((operands[i] & 0x400) != 0) {
                    values[i] = this.evaluateAdjust((short) (operands[i] & 0xFF), adjustValues, usedBounds);
                } else {
                    // Codes 320 and 321 yield 0, 322 the width and 323 the height, and each sets
                    // its own bit in usedBounds[0]: 1, 4, 2 and 8.
                    switch (operands[i]) {
                        case 322: {
                            values[i] = this.width;
                            usedBounds[0] = (byte) (usedBounds[0] | 2);
                            break;
                        }
                        case 320: {
                            values[i] = 0.0;
                            usedBounds[0] = (byte) (usedBounds[0] | 1);
                            break;
                        }
                        case 323: {
                            values[i] = this.height;
                            usedBounds[0] = (byte) (usedBounds[0] | 8);
                            break;
                        }
                        case 321: {
                            values[i] = 0.0;
                            usedBounds[0] = (byte) (usedBounds[0] | 4);
                            break;
                        }
                        case 327: 
                        case 328: 
                        case 329: 
                        case 330: 
                        case 331: 
                        case 332: 
                        case 333: 
                        case 334: 
                        case 335: 
                        case 336: {
                            try {
                                // Code 327 maps to adjustValues[0] and 336 to adjustValues[9]; if
                                // the array is shorter, the catch leaves the operand's raw code in
                                // values[i].
                                values[i] = adjustValues[operands[i] - 327];
                                break;
                            }
                            catch (IndexOutOfBoundsException indexOutOfBoundsException) {
                                if (!ExceptionFormatter.isDebug()) break;
                                ExceptionFormatter.logMessage("IndexOutOfRangeException in AutoShap.Adjust");
                            }
                            break;
                        }
                        default: {
                            values[i] = 0.0;
                        }
                    }
                }
            }
            ++i;
        }
        // The result always ends up in values[0], and an unknown operation code returns the first
        // operand unchanged.
        switch (command & 0xFF) {
            case 0: {
                // For operands 100, 50 and 20 this gives 100 + 50 - 20 = 130.
                values[0] = values[0] + (values[1] - values[2]);
                break;
            }
            case 1: {
                // A zero multiplier or divisor is skipped rather than applied, so 6, 0, 2 gives 3
                // and 6, 4, 0 gives 24.
                if (values[1] != 0.0) {
                    values[0] = values[0] * values[1];
                }
                if (values[2] == 0.0) break;
                values[0] = values[0] / values[2];
                break;
            }
            case 2: {
                values[0] = (values[0] + values[1]) / 2.0;
                break;
            }
            case 3: {
                values[0] = Math.abs(values[0]);
                break;
            }
            case 4: {
                // Clamps the first operand to at most the second; case 5 clamps it to at least the
                // second.
                if (!(values[0] > values[1])) break;
                values[0] = values[1];
                break;
            }
            case 5: {
                if (!(values[0] < values[1])) break;
                values[0] = values[1];
                break;
            }
            case 6: {
                // A first operand of zero counts as not positive and takes the third operand.
                if (values[0] > 0.0) {
                    values[0] = values[1];
                    break;
                }
                values[0] = values[2];
                break;
            }
            case 7: {
                values[0] = Math.sqrt(values[0] * values[0] + values[1] * values[1] + values[2] * values[2]);
                break;
            }
            case 8: {
                // Angle of the vector (values[0], values[1]) in degrees scaled by 65536; the sine
                // and cosine cases below divide by 65536 to undo that scaling.
                values[0] = Math.toDegrees(Math.atan2(values[1], values[0])) * 65536.0;
                break;
            }
            case 9: {
                values[0] = values[0] * Math.sin(Math.toRadians(values[1]) / 65536.0);
                break;
            }
            case 10: {
                values[0] = values[0] * Math.cos(Math.toRadians(values[1]) / 65536.0);
                break;
            }
            case 11: {
                // Scales the first operand by the cosine, or in case 12 the sine, of the angle of
                // (values[1], values[2]).
                values[0] = values[0] * Math.cos(Math.atan2(values[2], values[1]));
                break;
            }
            case 12: {
                values[0] = values[0] * Math.sin(Math.atan2(values[2], values[1]));
                break;
            }
            case 13: {
                values[0] = Math.sqrt(values[0]);
                break;
            }
            case 14: {
                values[0] = values[0] + (values[1] - values[2]) * 65536.0;
                break;
            }
            case 15: {
                // With a zero second operand the first is returned unchanged; otherwise the result
                // is c * sqrt(1 - (a/b)^2), so 5, 10, 8 gives 8 * sqrt(0.75).
                if (!(values[1] != 0.0)) break;
                values[0] = values[0] / values[1];
                values[0] = values[2] * Math.sqrt(1.0 - values[0] * values[0]);
                break;
            }
            case 16: {
                values[0] = values[0] * Math.tan(values[1]);
                break;
            }
            case 128: {
                // With a zero third operand this is the hypotenuse of the first two; otherwise it
                // is sqrt(c^2 - a^2), where a zero first operand is replaced by the second, so 0,
                // 3, 5 gives 4.
                if (values[2] == 0.0) {
                    values[0] = Math.sqrt(values[0] * values[0] + values[1] * values[1]);
                    break;
                }
                if (values[0] == 0.0) {
                    values[0] = values[1];
                }
                values[0] = Math.sqrt(values[2] * values[2] - values[0] * values[0]);
                break;
            }
            case 129: {
                // Multiplies the angle by pi/1800 first; cases 129 and 130 give the x and y of
                // (values[0], values[1]) rotated about (10800, 10800).
                values[2] = values[2] * 0.0017453292519943296;
                values[0] = Math.cos(values[2]) * (values[0] - 10800.0) + 10800.0 + Math.sin(values[2]) * (values[1] - 10800.0);
                break;
            }
            case 130: {
                values[2] = values[2] * 0.0017453292519943296;
                values[0] = 10800.0 - Math.sin(values[2]) * (values[0] - 10800.0) + Math.cos(values[2]) * (values[1] - 10800.0);
            }
        }
        return (float) values[0];
    }

    AutoShape(Point[] pointArray, int[] pathTypes, GuideFormula[] adjustValueArray, int[] segments, RangePair[] rangePairArray, int width, int height, int reserved1, int reserved2, Point[] reservedPoints) {
        this(pointArray, pathTypes, adjustValueArray, segments, rangePairArray, width, height, reserved1, reserved2, reservedPoints, null);
    }

    /**
     * Keeps the array references as given, without copying, so later changes the caller makes show
     * through the public fields.
     */
    AutoShape(Point[] pointArray, int[] pathTypes, GuideFormula[] adjustValueArray, int[] segments, RangePair[] rangePairArray, int width, int height, int reserved1, int reserved2, Point[] reservedPoints, int[] reservedValues) {
        this.points = pointArray;
        this.pathTypes = pathTypes;
        this.adjustments = adjustValueArray;
        this.segments = segments;
        this.width = width;
        this.height = height;
    }
}
