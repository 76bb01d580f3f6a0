package app.core;

/**
 * A metafile pen: its style bits (dash style in the low four bits, end cap in bits 8 to 11, line
 * join in bits 12 to 15), width in logical units and colour. The default is the stock black
 * pen, one unit wide.
 */
final class FontField extends GdiObject {
    private final int style;
    private final int width;
    private final Color2 color;

    FontField() {
        this(0, 1, Color2.BLACK);
    }

    FontField(int style, int width, Color2 color) {
        this.style = style;
        this.width = width;
        this.color = color;
    }

    @Override
    final int getType() {
        return 2;
    }

    /**
     * The stroke this pen draws. The null pen (style 5) draws nothing; the alternate style (8)
     * is drawn dotted. Gaps of dashed lines show the background colour only in opaque mode,
     * which the caller handles, so background is not used for the stroke itself.
     */
    final StrokeStyle createStroke(Color2 background) {
        int dash = style & 0x0F;
        if (dash == 5) {
            return new StrokeStyle(Color2.TRANSPARENT, 0f);
        }
        StrokeStyle stroke = new StrokeStyle(color, Math.max(width, 1));
        stroke.setDashStyle(dash == 8 ? 2 : (dash <= 4 ? dash : 0));
        // PS_ENDCAP_ROUND 0, SQUARE 0x100, FLAT 0x200 -> cap 1 round, 2 square, 0 flat
        switch (style & 0x0F00) {
            case 0x100:
                stroke.setCap(2);
                break;
            case 0x200:
                stroke.setCap(0);
                break;
            default:
                stroke.setCap(1);
        }
        // PS_JOIN_ROUND 0, BEVEL 0x1000, MITER 0x2000 -> join 1 round, 2 bevel, 0 miter
        switch (style & 0xF000) {
            case 0x1000:
                stroke.setJoin(2);
                break;
            case 0x2000:
                stroke.setJoin(0);
                break;
            default:
                stroke.setJoin(1);
        }
        return stroke;
    }
}
