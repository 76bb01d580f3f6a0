package app.layout2;

import app.core.BaseLineFormat;
import app.core.Color2;

final class LegacyLineFormat extends BaseLineFormat
{
    public LegacyLineFormat(ChartPart legacy)
    {
        int transparency = (int)(legacy.getOpacity() / 65536.0 * 255.0);
        setStyle(mapLineStyle(legacy.getStyle()));

        Color2 c = new Color2(transparency, legacy.getColor());
        setColor(c);

        LineWidth n = getOffsetX();
        n.setPoints(legacy.getOffsetX() / 12700.0);

        n = getOffsetY();
        n.setPoints(legacy.getOffsetY() / 12700.0);

        setScaleXToX(legacy.getScaleXToX() / 65536.0);
        setScaleYToX(legacy.getScaleYToX() / 65536.0);
        setScaleXToY(legacy.getScaleXToY() / 65536.0);
        setScaleYToY(legacy.getScaleYToY() / 65536.0);
        setPerspectiveX(legacy.getPerspectiveX() / 65536.0);
        setPerspectiveY(legacy.getPerspectiveY() / 65536.0);
        setDistanceX(legacy.getDistanceX() / 12700.0);
        setDistanceY(legacy.getDistanceY() / 12700.0);

        if (getStyle() == 1)
        {
            setColor(new Color2(transparency, legacy.getSecondColor()));

            n = getOffsetX();
            n.setPoints(legacy.getSecondOffsetX() / 12700.0);

            n = getOffsetY();
            n.setPoints(legacy.getSecondOffsetY() / 12700.0);
        }
    }

    private static int mapLineStyle(int x)
    {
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
