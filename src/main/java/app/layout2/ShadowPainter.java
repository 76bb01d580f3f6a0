package app.layout2;

import java.util.Collection;
import app.core.Color2;
import app.core.ColorOperator;
import app.core.FloatMatrix;
import app.core.PointPacker;
import app.core.Lists;
import app.core.Options;
import app.core.PatternTiler;
import app.core.Path2;
import app.core.PathElement;
import app.core.PathSegments;
import app.core.Rectangle;
import app.core.PatternSettings;

final class ShadowPainter extends ImageRenderer2 {
    
    /**
     * Holds the shape passed as if2; the LayoutContext3 argument goes to the superclass.
     */
    private ScaledCurveShape context2;

    ShadowPainter(ScaledCurveShape if2, LayoutContext3 context2) {
        super(context2);
        this.context2 = if2;
    }
    
    /**
     * Returns copies of the path's segments mapped through the inverse of mat2; the source path is
     * left unchanged.
     */
    private static PathSegments copyStyles(
            PathElement path,
            FloatMatrix mat2) {
        FloatMatrix mat3 = mat2.invert();
        PathSegments set2 = new PathSegments();
        for (int a = 0; a < path.getPath().segmentCount(); a++) {
            Path2 path2 = ((Path2) path.getPath().getSegments()
                    .get(a)).copy();
            path2.transformBy(mat3);
            Lists.addAndGetIndex(set2.getSegments(), path2);
        }
        return set2;
    }
    
    @Override
    public final Options apply(Options in) {
        Color2 baseColor = context2.getCurve()
                .getColor(getContext().getColor(), null);
        Rotation src2 = new Rotation(
                context2,
                getContext().getColor());
        // Simple contexts hand BitmapOps the pixel-rounded offset, packed into one long.
        if (getContext().isSimple()) {
            long key2 = PointPacker.pack(
                    toPixels(src2.offsetX(0)),
                    toPixels(src2.offsetY(0)));
            return BitmapOps.renderWithOffset(
                    getContext(),
                    encodeDefault(in),
                    toPixels(context2.getLowerBound()),
                    baseColor,
                    isEmptyFormat(),
                    key2);
        }
        else {
            PatternTiler tiler = new PatternTiler(src2);
            Collection<PathElement> shapes = tiler
                    .collectAnnotations(in, false);
            FloatMatrix mat2 = new FloatMatrix();
            mat2.translate((float) src2.offsetX(0),
                    (float) src2.offsetY(0), 0);
            Rectangle bounds = getCache().computeRect(in);
            // Frame covers the shapes at both their original and offset positions, e.g. bounds
            // 0,0,10,10 offset by 3,4 gives 0,0,13,14.
            Rectangle frame = Rectangle.union(bounds,
                    mat2.mapRect(bounds));
            // Kind 2 grows the frame by the lower bound on every side: a bound of 2 adds 4 to
            // width and height.
            if (getContext().getKind() == 2) {
                float offset = (float) context2.getLowerBound();
                frame = new Rectangle(
                        frame.getX() - offset,
                        frame.getY() - offset,
                        frame.getWidth() + offset * 2,
                        frame.getHeight() + offset * 2);
            }
            int baseAlpha = baseColor.getAlpha();
            // Shapes are drawn fully opaque; the base alpha is applied once to the whole result at
            // the end.
            Color2 color2 = new Color2(255, baseColor);
            Options out = new Options();
            for (PathElement p : shapes) {
                // Taken before the frame rectangle is appended below, so these segments do not
                // include it.
                PathSegments mat3 = copyStyles(p, mat2);
                Path2 path = Path2.fromRect(frame);
                Lists.addAndGetIndex(p.getPath().getSegments(), path);
                p.getPath().setFlags(0);
                Options in2;
                if (getContext().getKind() == 0) {
                    in2 = ShadowRenderer.createShadow(p,
                            context2.getLowerBound(),
                            color2,
                            getContext().getBlurRadius(),
                            true,
                            getContext().getStyle());
                }
                else {
                    p.setClip(new ColorOperator(color2));
                    Options out2 = new Options();
                    out2.append(p);
                    FillState filter2 = new FillState();
                    filter2.setAmount(toPixels(context2.getLowerBound()));
                    filter2.applyPaint(new Color2(1, color2));
                    in2 = new ImageResizer(filter2,
                            getContext()).apply(out2);
                }
                Options group = new Options();
                group.setTransform(mat2);
                group.setClipPath(mat3);
                group.append(in2);
                out.append(group);
            }
            // An opaque base color needs no final alpha pass.
            if (baseAlpha == 255) {
                return out;
            }
            else {
                return ShadowRenderer.scaleImage(out,
                        baseAlpha,
                        getContext().getBlurRadius(),
                        getContext().getStyle());
            }
        }
    }
}
