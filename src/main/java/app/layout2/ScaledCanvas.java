/*
 * Scales shape-path formula values from a base width and height to a target size set by setOffset.
 * It also builds strokes and shapes for the ListContext shape with its bounds moved to the origin
 * for the call. measure evaluates a formula against owner and multiplies by the matching scale;
 * indexOf uses measure for both coordinates. markFixed sets the flag that isActive reports and
 * that buildLayer reads to set cap 2 on the stroke style.
 */
package app.layout2;

import app.core.DecimalMath;
import app.core.PackedPoint;
import app.core.PathElement;
import app.core.Rectangle;
import app.core.StrokeStyle;
import app.core.Template;

final class ScaledCanvas
    implements ShapePathContext {
        private ListContext shape;
        private DoubleLookup owner;
        private ChartProperties fontProvider;
        private LayoutBox3 view;
        private double width;
        private double height;
        private boolean fixedAspect;

        public ScaledCanvas(double width, double height, ChartProperties fontProvider, LayoutBox3 view, ListContext shape, DoubleLookup owner) {
            this.width = width;
            this.height = height;
            this.fontProvider = fontProvider;
            this.view = view;
            this.shape = shape;
            this.owner = owner;
        }

        private StrokeStyle buildLayer() {
            StrokeStyle gradientStyle =
                fontProvider.createLayout(shape, false);
            if (fixedAspect && gradientStyle != null) {
                gradientStyle.setCap(2);
            }
            return gradientStyle;
        }

        @Override
        public final DoubleLookup getFill() {
            return this.owner;
        }

        /**
         * Without a shape the style is built directly. Otherwise the bounds are set to the same
         * size at 0,0 for the build and restored in finally, even if the build throws.
         */
        @Override
        public final StrokeStyle getTransform() {
            if (shape == null) {
                return this.buildLayer();
            } else {
                Rectangle saved = shape.getBounds();
                try {
                    shape.setBounds(new Rectangle(0, 0, saved.getWidth(), saved.getHeight()));
                    return this.buildLayer();
                } finally {
                    shape.setBounds(saved);
                }
            }
        }

        @Override
        public final double getAngle() {
            return this.height;
        }

        /**
         * -1 keeps the base size. Scale is base over target, so base width 200 and target 100 give
         * scaleX 2, and a target of 0 or less gives scale 0. The stored index is reset to 0.
         */
        @Override
        public final void setOffset(double targetWidth, double targetHeight) {
            if (targetWidth == -1) { targetWidth = width; }
            scaledX = targetWidth;
            if (targetHeight == -1) { targetHeight = height; }
            scaledWidth = targetHeight;
            if (targetWidth > 0) {
                scaleX = this.width / targetWidth;
            } else {
                scaleX = 0;
            }
            if (targetHeight > 0) {
                scaleY = this.height / targetHeight;
            } else {
                scaleY = 0;
            }
            offset = 0L;
        }

        @Override
        public final double getScale() {
            return this.width;
        }

        /**
         * scaledX keeps the target width and scaledWidth the target height from setOffset.
         */
        private double scaledX;
        private double scaledWidth;

        /**
         * Rounds with rint, so 10.4 at scale 2 gives 20.8 and then 21.
         */
        @Override
        public final double measure(FormulaValue value, boolean horizontal) {
            return DecimalMath.rint(value.evaluate(
            this.owner) * (horizontal ? scaleX : scaleY));
        }

        @Override
        public final long indexOf(PointPair point) {
            long result = PackedPoint.pack((float)measure(point.getX(), true),
            (float)measure(point.getY(), false));
            // Edge guides (xl, xr, xt, xb) fall back to the stored offset.
            if (("xl".equals(point.getX().getValue()) || "xr".equals(point.getX().getValue())
                || "xt".equals(point.getX().getValue()) || "xb".equals(point.getX().getValue())) &&
                new Rectangle(0, 0, (float)this.width, (float)this.height).containsPoint(result)) {
                // The fallback happens only when the scaled point lies inside the base rectangle
                // of width by height; outside it, the computed point is returned.
                return offset;
            }
            return result;
        }

        @Override
        public final void setIndex(long value) {
            this.offset = value;
        }

        @Override
        public final long getIndex() {
            return this.offset;
        }

        @Override
        public final boolean isActive() {
            return this.fixedAspect;
        }

        /**
         * Installs the given color transform, path element and origin-based bounds on shape for
         * view.defaultStyle, then restores all three in finally.
         */
        @Override
        public final Template createShape(ColorTransform colorTransform, PathElement pathElement) {
            ColorTransform formatInstruction = shape.getColorTransform();
            PathElement path = shape.getPathElement();
            Rectangle saved = shape.getBounds();
            try {
                shape.setColorTransform(colorTransform);
                shape.setPathElement(pathElement);
                shape.setBounds(new Rectangle(0, 0, saved.getWidth(), saved.getHeight()));
                return view.defaultStyle(shape);
            } finally {
                shape.setColorTransform(formatInstruction);
                shape.setPathElement(path);
                shape.setBounds(saved);
            }
        }

        public final void markFixed() {
            this.fixedAspect = true;
        }

        /**
         * Both scales stay 0 until setOffset runs, so measure gives 0 before then.
         */
        private double scaleX;
        private double scaleY;
        private long offset = 0;

        public final ListContext getShape() {
            return this.shape;
        }
    }
