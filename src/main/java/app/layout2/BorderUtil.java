package app.layout2;

import app.core.MathUtil;

final class BorderUtil {

    /**
     * A null snapshot or border info gives false. Any paint, a non-default opacity or dash offset,
     * a non-default side, or a type other than 0x12, 0x2F and 0x0D gives true.
     */
    static boolean hasCustomBorder(StyleSnapshot s, GraphicsState3 state) {
        BorderAttributes border = (s == null) ? null : s.getBorderInfo();
        if (border == null) {
            // no border set
            return false;
        }

        boolean bool;
        if (state != null) {
            bool = (state.getFillPaint() != null) || (state.getStrokePaint() != null)
                || !MathUtil.isDefault(state.getOpacity())
                || !MathUtil.isDefault(state.getDashOffset());
            if (bool) {
                return true;
            }
        }

        // Only the bottom, top and right sides are compared.
        bool = (border.getSides() != null)
            && (!MathUtil.isDefault(border.getSides().getBottom().getValue())
                || !MathUtil.isDefault(border.getSides().getTop().getValue())
                || !MathUtil.isDefault(border.getSides().getRight().getValue()));
        if (bool) {
            return true;
        }

        bool = (border.getType() != 0x12) && (border.getType() != 0x2F)
            && (border.getType() != 0x0D);
        return bool;
    }

}
