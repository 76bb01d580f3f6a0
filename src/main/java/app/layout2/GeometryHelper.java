/*
 * Selects one of four concrete rectangle operations from a corner code. It also gives them shared
 * helpers that mirror a rectangle inside a reference rectangle along one axis, keeping the other
 * coordinate and the size.
 */
package app.layout2;

import app.core.PackedPoint;
import app.core.Rectangle;
import app.core.StringIndexMap2;

abstract class GeometryHelper
{
    private static final StringIndexMap2 corners;
    
    static {
        // The order matters: forDirection maps indexes 0 to 3 of these codes to its four cases.
        corners = new StringIndexMap2("tL", "tR", "bL", "bR");
    }
    
    protected static Rectangle alignVertical(final Rectangle target, final Rectangle reference) {
        final float newY = computeReflection(target.getY(), target.getHeight(), reference.getY(), reference.getHeight());
        return new Rectangle(PackedPoint.pack(target.getX(), newY), target.getSize());
    }
    
    protected static Rectangle alignHorizontal(final Rectangle target, final Rectangle reference) {
        final float newX = computeReflection(target.getX(), target.getWidth(), reference.getX(), reference.getWidth());
        return new Rectangle(PackedPoint.pack(newX, target.getY()), target.getSize());
    }
    
    public static GeometryHelper forDirection(final String directive) {
        GeometryHelper result;
        // Any string that is not one of the four codes falls to the default branch and throws
        // IllegalStateException.
        switch (corners.indexOf(directive)) {
        case 0: {
            result = new IdentityMerger();
            break;
        }
        case 1: {
            result = new MaxCombiner2();
            break;
        }
        case 2: {
            result = new TypePairMapper();
            break;
        }
        case 3: {
            result = new BoxOperator();
            break;
        }
        default: {
            throw new IllegalStateException("Unexpected grow direction parameter.");
        }
    }
        return result;
    }
    
    /**
     * Mirrors the span [pos1, pos1+len1] about the centre of [pos2, pos2+len2]. For pos1=10,
     * len1=20, pos2=0, len2=100, the offset is 10 and the result is 100-10-20=70, so 10..30
     * becomes 70..90.
     */
    private static float computeReflection(final float pos1, final float len1, final float pos2, final float len2) {
        final float reflection = pos1 - pos2;
        return pos2 + len2 - reflection - len1;
    }
    
    public abstract Rectangle apply(final Rectangle p0, final Rectangle p1);
}
