/*
 * Renders a shape's reflection as a bitmap image and positions it with transforms. apply accepts
 * only column values 6, 7 or 8; it optionally blurs a copy of the options, and
 * applyReflectionOffset then mirrors, renders and translates the result vertically. Rendering goes
 * through renderWithScaling, which undoes the zoom around renderReflection. renderReflection cuts
 * the kept part of the shape, draws it into a bitmap with an alpha gradient and wraps the bytes as
 * an image object. Level 4 mirrors before rendering and clips; other levels mirror the rendered
 * result.
 */
package app.layout2;

import app.core.BitmapCanvas;
import app.core.BitmapImage;
import app.core.ClipStateVisitor;
import app.core.CoordinateCodec;
import app.core.DocumentRenderer;
import app.core.FixedMath;
import app.core.FloatMatrix;
import app.core.FloatPacker;
import app.core.ImageFormats;
import app.core.ImageProcessor;
import app.core.MathUtil;
import app.core.Options;
import app.core.PackedPoint;
import app.core.PageBox;
import app.core.PdfStreamObject;
import app.core.Rectangle;
import app.core.ScaleVisitor;
import app.core.TransformAccumulator;

/// <summary>
    /// Renders the reflection effect of a shape.
    /// </summary>
    final class ReflectionEffect extends ImageRenderer2 {
        private PageLayoutSettings settings;
        public ReflectionEffect(PageLayoutSettings settings, LayoutContext3 context) {
            super(context);
            this.settings = settings;
        }

        /**
         * Mirrors in place about the horizontal line through the rectangle's center: move the
         * center to the origin, flip y, move back. X is scaled by 1, so its two translations
         * cancel.
         */
        private static Options applyReflectionTransform(Options options, Rectangle rect) {
            long center = FixedMath.centerOf(rect);

            if (options.getCurrent() == null)
                options.setCurrent(new FloatMatrix());

            // Mirror vertically around the center of the rectangle.
            options.getCurrent().translate(-Float.intBitsToFloat((int)center), -PackedPoint.getY(center), 1);
            options.getCurrent().scale(1.0f, -1.0f, 1);
            options.getCurrent().translate(Float.intBitsToFloat((int)center), PackedPoint.getY(center), 1);

            return options;
        }

        private byte[] renderReflectionBytes(Rectangle rect, Options options) {
            // Bitmap size is the rectangle size converted through CoordinateCodec and rounded.
            int width = MathUtil.roundToInt(CoordinateCodec.encode(rect.getWidth()));
            int height = MathUtil.roundToInt(CoordinateCodec.encode(rect.getHeight()));

            if (options.getCurrent() == null)
                options.setCurrent(new FloatMatrix());

            // Shifts drawing so the rectangle's top-left corner lands at the bitmap's origin.
            options.getCurrent().translate(-rect.getX(), -rect.getY(), 1);

            BitmapImage bitmap = new BitmapImage(width, height);
            try {
                BitmapCanvas context = new BitmapCanvas(bitmap);
                try {
                    BitmapCanvas.prepare();
                    new DocumentRenderer(getContext().getFormatter()).renderNodeTo(options, context);
                } finally {
                    context.release();
                }

                ImageProcessor proc = new ImageProcessor(bitmap);
                int alphaStart;
                double alphaEnd;
                // Level 4 fades from getTop to getLeft and other levels the reverse, both scaled
                // to 0..255. With getLeft 0.5 and getTop 0, a non-4 level gives start 127 and end
                // 0.
                if (getContext().getLevel() == 4) {
                    alphaStart = (int)(settings.getTop() * 255);
                    alphaEnd = settings.getLeft();
                } else {
                    alphaStart = (int)(settings.getLeft() * 255);
                    alphaEnd = settings.getTop();
                }
                proc.applyGradient(alphaStart, (int)(alphaEnd * 255), 1);

                return proc.toBytes();
            } finally {
                bitmap.release();
            }
        }

        private Options renderReflection(Options options) {
            Rectangle rect = this.getCache().evaluate(options);
            // Offset is the part of the shape left out of the reflection. Height 100 with getRight
            // 0.3 gives 70, so level 4 keeps the top 30 units and other levels the bottom 30,
            // starting at y + 70.
            float offset = rect.getHeight() * (float)(1.0 - settings.getRight());

            Rectangle reflectRect;
            if (getContext().getLevel() == 4)
                reflectRect = new Rectangle(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight() - offset);
            else
                reflectRect = new Rectangle(rect.getX(), rect.getY() + offset, rect.getWidth(), rect.getHeight() - offset);

            Options reflection = new Options();
            // A piece under half a unit on either side yields an empty result with no image.
            if (MathUtil.isAtLeast(reflectRect.getWidth(), 0.5f) && MathUtil.isAtLeast(reflectRect.getHeight(), 0.5f)) {
                byte[] bytes = this.renderReflectionBytes(reflectRect, options);
                PageBox imageInfo = ImageFormats.readImageInfo(bytes);

                long size = FloatPacker.pack((float)imageInfo.getWidthPoints(), (float)imageInfo.getHeightPoints());
                // The image is anchored at the full rectangle's origin, not at reflectRect's.
                PdfStreamObject obj = new PdfStreamObject(PackedPoint.pack(rect.getX(), rect.getY()), size, bytes);

                reflection.add(obj);
            }

            return reflection;
        }

        private Options renderWithScaling(Options options) {
            int zoomFactor = getContext().getZoomFactor();
            ScaleVisitor updater = new ScaleVisitor();

            // With a zoom factor other than 1, the options are rescaled from zoomFactor to 1
            // before rendering, and the result from 1 back to zoomFactor afterwards.
            if (1 != zoomFactor)
                updater.apply(options, zoomFactor, 1);

            Options result = this.renderReflection(options);

            if (1 != zoomFactor)
                updater.apply(result, 1, zoomFactor);

            if (result.getCurrent() == null)
                result.setCurrent(new FloatMatrix());

            return result;
        }

        private Options applyReflectionBlur(Options options) {
            Options result = (Options)options.copyState();
            // A blur width near zero returns the copied options unchanged. Blur is applied only
            // when getPageCount is 2; otherwise a warning is logged.
            if (MathUtil.isNearZero(settings.getWidth()))
                return result;
            if (getContext().getPageCount() == 2) {
                FillState state = new FillState();
                state.setAmount(this.toPixels(settings.getWidth()));
                result = new ImageResizer(state, getContext()).apply(result);
            } else {
                getContext().logWarning("Blur is not applied to reflection in simplified DrawingML effects rendering mode.");
            }
            return result;
        }

        private Options applyReflectionOffset(Options options) {
            Options transformed;
            Rectangle initialRect = new TransformAccumulator().evaluate(options);
            float shapeOffset = 0;
            if (getContext().getLevel() == 4) {
                applyReflectionTransform(options, initialRect);
                ClipStateVisitor.install(options, true, false);

                transformed = renderWithScaling(options);
                shapeOffset = initialRect.getHeight();
            } else {
                transformed = renderWithScaling(options);
                applyReflectionTransform(transformed, initialRect);
                shapeOffset = initialRect.getHeight() * (float)settings.getRight();
            }

            // Adds the shape offset and the settings' height, minus twice the gap between the
            // shape's bottom and the state's bottom. For example, offset 30, height 5 and a gap of
            // 10 give 30 + 5 - 20 = 15.
            float dist = shapeOffset + (float)settings.getHeight() -
                (initialRect.getBottom() - getContext().getState().getBottom()) * 2;

            if (transformed.getCurrent() == null)
                transformed.setCurrent(new FloatMatrix());

            transformed.getCurrent().translate(0, dist, 1);

            return transformed;
        }

        @Override
        public final Options apply(Options options) {
            if (settings.getColumns() == 7 || settings.getColumns() == 6 || settings.getColumns() == 8) {
                options = applyReflectionBlur(options);
                return this.applyReflectionOffset(options);
            } else {
                getContext().logWarning("Unexpected alignment of reflection, reflection will not be rendered");
                return null;
            }
        }
    }
