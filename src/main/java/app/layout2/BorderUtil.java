/*
 * Reports whether a style snapshot carries formatting beyond defaults. It returns false when the
 * snapshot is null or has no box model, and true when the graphics state has a fill or stroke
 * paint or a non-default opacity or dash offset. It also returns true when the box model's paint
 * has a non-default minutes value on its bottom, top or inside-vertical part; otherwise it returns
 * true unless the flags equal 0x12, 0x2F or 0x0D.
 */
package app.layout2;

import app.core.MathUtil;

final class BorderUtil {

    static boolean hasCustomBorder(StyleSnapshot s, GraphicsState3 state) {
        // The 3-D camera: its preset and its rotation (latitude, longitude, revolution).
        GraphicsState2 border = (s == null) ? null : s.findBoxModel();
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

        bool = (border.getPaint() != null)
            && (!MathUtil.isDefault(border.getPaint().getBottom().getMinutes())
                || !MathUtil.isDefault(border.getPaint().getTop().getMinutes())
                || !MathUtil.isDefault(border.getPaint().getInsideVertical().getMinutes()));
        if (bool) {
            return true;
        }

        // Example: flags 0x2F with no paint and a null state give false, while flags 0x10 give
        // true.
        bool = (border.getFlags() != 0x12) && (border.getFlags() != 0x2F)
            && (border.getFlags() != 0x0D);
        return bool;
    }

}
