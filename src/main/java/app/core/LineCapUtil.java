/*
 * Turns a line cap code into StrokeStyle settings. setLineCap picks a value and a type number for
 * the code. applyCapStyle writes the value either as hints or as flatness, sets the matching
 * TypeInfo from the style's transform, and then sets the transform's mode to 1.
 */
package app.core;

final class LineCapUtil
{
    private static void applyCapStyle(StrokeStyle strokeStyle, int alternate, int typeValue, boolean useFillerLinking)
    {
        TransformState transform = strokeStyle.getTransform();
        TypeInfo typeInfo;
        // The flag picks both the style property that receives alternate and the TypeInfo that
        // receives typeValue, so the two always come from the same side.
        if (useFillerLinking)
        {
            strokeStyle.setHints(alternate);
            typeInfo = transform.getHintType();
        }
        else
        {
            strokeStyle.setFlatness(alternate);
            typeInfo = transform.getFlatType();
        }

        typeInfo.setType(typeValue);
        transform.setMode(1);
    }

    static void setLineCap(StrokeStyle style, int lineCapType, boolean useFillerLinking)
    {
        // Codes 0, 1, 2, 16 and 240 pass through unchanged with type 0, and 3 becomes value 2 with
        // type 0. The remaining codes send value 0 with type 3, 4, 1 or 6; for example, 18 gives
        // value 0 and type 4. Any other code throws before the style is touched.
        switch (lineCapType)
        {
            case (0):
            case (1):
            case (2):
            case (16):
            case (240):
                applyCapStyle(style, lineCapType, 0, useFillerLinking);
                break;
            case (3):
                applyCapStyle(style, 2, 0, useFillerLinking);
                break;
            case (17):
            case (19):
                applyCapStyle(style, 0, 3, useFillerLinking);
                break;
            case (18):
                applyCapStyle(style, 0, 4, useFillerLinking);
                break;
            case (20):
                applyCapStyle(style, 0, 1, useFillerLinking);
                break;
            case (255):
                applyCapStyle(style, 0, 6, useFillerLinking);
                break;
            default:
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: lineCap");
        }
    }
}
