/*
 * Builds shadow settings from the shadow fields of a ChartPart, rescaling each raw integer and
 * mapping the type through a small table.
 */
package app.layout2;

import app.core.PatternSettings;
import app.core.Color2;

final class LegacyLineFormat extends PatternSettings
{
    public LegacyLineFormat(ChartPart legacy)
    {
        // Opacity is scaled by 255/65536: 65536 gives 255, and 32768 gives 127 because the cast
        // truncates 127.5.
        int transparency = (int)(legacy.getShadowOpacity() / 65536.0 * 255.0);
        setKind(mapLineStyle(legacy.getShadowType()));

        Color2 c = new Color2(transparency, legacy.getShadowColor());
        setColor(0, c);

        // Offsets are divided by 12700, so 25400 becomes 2.0. Both offset slots start with this
        // first offset.
        double offsetX = legacy.getShadowOffsetX() / 12700.0;
        double offsetY = legacy.getShadowOffsetY() / 12700.0;

        setOffset(0, offsetX, offsetY);
        setOffset(1, offsetX, offsetY);

        double scaleXToX = legacy.getShadowScaleXToX() / 65536.0;
        double scaleYToX = legacy.getShadowScaleYToX() / 65536.0;
        double scaleXToY = legacy.getShadowScaleXToY() / 65536.0;
        setMatrix(scaleXToX, scaleXToY, scaleYToX, legacy.getShadowScaleYToY() / 65536.0);
        double perspectiveX = legacy.getShadowPerspectiveX() / 65536.0;
        setPerspective(perspectiveX, legacy.getShadowPerspectiveY() / 65536.0);
        // Matrix, perspective and origin values are divided by 65536, and the origin is also
        // shifted by 0.5, so a raw origin of 0 becomes a pivot of 0.5.
        double originX = legacy.getShadowOriginX() / 65536.0 + 0.5;
        setPivot(originX, legacy.getShadowOriginY() / 65536.0 + 0.5);

        if (getSideCount() == 1)
        {
            setColor(1, new Color2(transparency, legacy.getShadowHighlight()));

            offsetX = legacy.getShadowSecondOffsetX() / 12700.0;
            offsetY = legacy.getShadowSecondOffsetY() / 12700.0;

            setOffset(1, offsetX, offsetY);
            // a double shadow: the second copy in shadowHighlight at the second offset
        }
    }

    private static int mapLineStyle(int x)
    {
        // Codes 1 to 5 pass through unchanged, and any other code, including 0 and negatives,
        // becomes 0.
        switch (x)
        {
            case 1:
                return 1;

            case 2:
                return 2;

            case 3:
                return 3;

            case 4:
                return 4;

            case 5:
                return 5;

            default:
                return 0;
        }
    }
}
