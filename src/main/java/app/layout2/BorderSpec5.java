/*
 * Layout box of type 4 described by an int style and two Color3 sides, start and end. Each side is
 * created lazily as a RecordDecoder on first access, so the accessors, equals and hashCode always
 * see non-null sides. Given a ListContext, each side is resolved to a Color2 through the context's
 * theme and color transform. buildShape uses the end color alone, while defaultStyle and
 * createLayer pass the style with the end color and then the start color.
 */
package app.layout2;

import app.core.Color2;
import app.core.KeyedValue;
import app.core.ObjectUtils;
import app.core.Template;

final class BorderSpec5 extends LayoutBox3 {
    private int style;
    private Color3 startSide;
    private Color3 endSide;

    private Color2 startWeight(ListContext context) {
        return startSide().getColor(context.getTheme(), context.getColorTransform());
    }

    @Override
    final Color2 buildShape(ListContext context) {
        Color2 endColor = endWeight(context);
        return endColor;
    }

    @Override
    final Template defaultStyle(ListContext context) {
        Color2 endColor = endWeight(context);
        Color2 startColor = startWeight(context);
        // The style goes through CodeTable.mapForward here, whereas createLayer hands the raw
        // style to TokenFactory.
        return new KeyedValue(CodeTable.mapForward(style), endColor, startColor);
    }

    private Color2 endWeight(ListContext context) {
        return endSide().getColor(context.getTheme(), context.getColorTransform());
    }

    @Override
    final Color3 parentStyle() {
        return startSide();
    }

    @Override
    final Color3 ownStyle() {
        return endSide();
    }

    @Override
    final int getType() {
        return 4;
    }

    @Override
    final LayoutBox3 getContainer() {
        // The new box gets the same style and builds its sides from copyColor() rather than
        // reusing this box's Color3 references.
        BorderSpec5 brush = new BorderSpec5();
        brush.style = style;
        brush.startSide = startSide().copyColor();
        brush.endSide = endSide().copyColor();
        return brush;
    }

    final Color3 endSide() {
        if (endSide == null) {
            endSide = new RecordDecoder();
        }

        return endSide;
    }

    final Color3 startSide() {
        if (startSide == null) {
            startSide = new RecordDecoder();
        }

        return startSide;
    }

    final int getStyle() {
        return style;
    }

    @Override
    public final int getFormat() {
        return 1;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }

        BorderSpec5 spec = (BorderSpec5) obj;
        return spec.style == this.style && ObjectUtils.equalsNullSafe(spec.startSide(), this.startSide()) && ObjectUtils.equalsNullSafe(spec.endSide(), this.endSide());
    }

    @Override
    public final BorderDescriptor createLayer(ListContext context) {
        Color2 endColor = endWeight(context);
        Color2 startColor = startWeight(context);
        return TokenFactory.createToken(style, endColor, startColor);
    }

    @Override
    public final int hashCode() {
        // Goes through the side accessors, so hashing a box whose sides were never set creates
        // them as a side effect.
        return super.hashCode() ^ style ^ startSide().hashCode() ^ endSide().hashCode();
    }

    final void setStyle(int val) {
        style = val;
    }

    @Override
    public final void onFillApplied(Color3 brush) {
        // Copies extras into brush from the end side first, then from the start side.
        endSide().copyExtrasTo(brush);
        startSide().copyExtrasTo(brush);
    }

    final void setEndSide(Color3 val) {
        endSide = val;
    }

    final void setStartSide(Color3 val) {
        startSide = val;
    }

    @Override
    final void onFillSet(Color3 brush) {
        // onFillSet replaces the start side and onBorderApplied below replaces the end side; both
        // store brush by reference.
        startSide = brush;
    }

    @Override
    final void onBorderApplied(Color3 brush) {
        endSide = brush;
    }
}
