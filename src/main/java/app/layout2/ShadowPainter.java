/*
 * Paints a drop shadow for a ScaledCurveShape. In simple contexts the encoded input goes to
 * BitmapOps with the pixel offset packed into one long. Otherwise every path collected from the
 * input becomes its own group: shadow content translated by the rotation offset and clipped to the
 * path. The result is faded to the shape colour's alpha when that alpha is below 255.
 */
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
     * Holds the shape passed in; the LayoutContext3 argument goes to the superclass.
     */
    private ScaledCurveShape shape;

    ShadowPainter(ScaledCurveShape shape, LayoutContext3 context) {
        super(context);
        this.shape = shape;
    }
    
    /**
     * Returns copies of the path's segments mapped through the inverse of transform; the source
     * path is left unchanged.
     */
    private static PathSegments copyStyles(
            PathElement path,
            FloatMatrix transform) {
        FloatMatrix inverse = transform.invert();
        PathSegments copies = new PathSegments();
        for (int i = 0; i < path.getPath().segmentCount(); i++) {
            Path2 segment = ((Path2) path.getPath().getSegments()
                    .get(i)).copy();
            segment.transformBy(inverse);
            Lists.addAndGetIndex(copies.getSegments(), segment);
        }
        return copies;
    }
    
    @Override
    public final Options apply(Options in) {
        // The shape's curve resolves its colour against the context colour; its alpha is used at
        // the end.
        Color2 baseColor = shape.getCurve()
                .getColor(getContext().getColor(), null);
        Rotation rotation = new Rotation(
                shape,
                getContext().getColor());
        if (getContext().isSimple()) {
            // Both offsets are converted to pixels before packing, so BitmapOps gets the offset as
            // a single long.
            long packedOffset = PointPacker.pack(
                    toPixels(rotation.offsetX(0)),
                    toPixels(rotation.offsetY(0)));
            return BitmapOps.renderWithOffset(
                    getContext(),
                    encodeDefault(in),
                    toPixels(shape.getLowerBound()),
                    baseColor,
                    isEmptyFormat(),
                    packedOffset);
        }
        else {
            PatternTiler tiler = new PatternTiler(rotation);
            Collection<PathElement> shapes = tiler
                    .collectAnnotations(in, false);
            FloatMatrix offsetTransform = new FloatMatrix();
            offsetTransform.translate((float) rotation.offsetX(0),
                    (float) rotation.offsetY(0), 0);
            // The frame covers the input both at its own place and at its offset place; for
            // example, bounds (0,0,10,10) with offset (3,4) give (0,0,13,14).
            Rectangle bounds = getCache().computeRect(in);
            Rectangle frame = Rectangle.union(bounds,
                    offsetTransform.mapRect(bounds));
            // For kind 2 the frame grows by the lower bound on every side; a bound of 2 moves x
            // and y back by 2 and adds 4 to width and height.
            if (getContext().getKind() == 2) {
                float offset = (float) shape.getLowerBound();
                frame = new Rectangle(
                        frame.getX() - offset,
                        frame.getY() - offset,
                        frame.getWidth() + offset * 2,
                        frame.getHeight() + offset * 2);
            }
            int baseAlpha = baseColor.getAlpha();
            // Shadows are drawn with full alpha, and the real alpha is applied once over all
            // groups at the end rather than per path.
            Color2 opaqueColor = new Color2(255, baseColor);
            Options out = new Options();
            for (PathElement p : shapes) {
                // The clip is taken before the frame rectangle is appended, so it holds only the
                // path's own segments, mapped back through the inverse offset.
                PathSegments clip = copyStyles(p, offsetTransform);
                Path2 path = Path2.fromRect(frame);
                // This changes the collected element itself: the frame rectangle becomes an extra
                // segment and the path flags are reset to 0.
                Lists.addAndGetIndex(p.getPath().getSegments(), path);
                p.getPath().setFlags(0);
                Options shadow;
                // Kind 0 uses ShadowRenderer with the blur radius; any other kind fills the path
                // through FillState and ImageResizer.
                if (getContext().getKind() == 0) {
                    shadow = ShadowRenderer.createShadow(p,
                            shape.getLowerBound(),
                            opaqueColor,
                            getContext().getBlurRadius(),
                            true,
                            getContext().getStyle());
                }
                else {
                    p.setClip(new ColorOperator(opaqueColor));
                    Options source = new Options();
                    source.append(p);
                    FillState fill = new FillState();
                    fill.setAmount(toPixels(shape.getLowerBound()));
                    fill.applyPaint(new Color2(1, opaqueColor));
                    shadow = new ImageResizer(fill,
                            getContext()).apply(source);
                }
                Options group = new Options();
                group.setTransform(offsetTransform);
                group.setClipPath(clip);
                group.append(shadow);
                out.append(group);
            }
            // Fully opaque colours skip the final scaling pass.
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
