/*
 * Static checks on shape records and mappings between small integer codes; each mapper throws
 * IllegalArgumentException for codes outside 0 to 2.
 */
package app.layout2;

import app.core.FloatPacker;
import app.core.ImageFormats;

final class NumberChecks {

    /**
     * True only for shape type 1 or 202 with fill format 3, no effects, image scale 1.0 both ways,
     * no flip, and picture bytes that ImageFormats reports as multi-frame; the first failing test
     * returns false.
     */
    public static boolean isSimpleShape(ChartPart frame) {
        int type = frame.getShapeType();
        if (type != 1 && type != 202) {
            return false;
        } else if (frame.getFillSource().getFormat() != 3) {
            return false;
        } else if (frame.hasEffects()) {
            return false;
        } else if (frame.getImageData().getScaleX() != 1.0) {
            return false;
        } else if (frame.getImageData().getScaleY() != 1.0) {
            return false;
        } else if (frame.isFlipped()) {
            return false;
        } else {
            return ImageFormats.isMultiFrame(frame.getImageData().getPictureBytes());
        }
    }

    static boolean isSpecialType(ChartPart s) {
        int type = s.getShapeType();
        return type == -2 || type == 75 || type == 201;
    }

    /**
     * 0 maps to 2, while 1 and 2 both map to 0.
     */
    static int toAlignment(int alignment) {
        switch(alignment) {
        case 0:
            return 2;
        case 1:
        case 2:
            return 0;
        default:
            throw new IllegalArgumentException();
        }
    }

    static int toDirection(int value) {
        switch(value) {
        case 0:
            return 2;
        case 1:
            return 1;
        case 2:
            return 0;
        default:
            throw new IllegalArgumentException();
        }
    }

    static int toOrientation(int value) {
        switch(value) {
        case 0:
            return 1;
        case 1:
            return 0;
        case 2:
            return 2;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * True when the low 32 bits read as a float, or FloatPacker's high float, equal zero; the ==
     * test also accepts -0.0.
     */
    static boolean isZeroFloat(long value) {
        return Float.intBitsToFloat((int)value) == 0.0F || FloatPacker.highFloat(value) == 0.0F;
    }
}
