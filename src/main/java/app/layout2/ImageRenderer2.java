package app.layout2;

import app.core.Color2;
import app.core.CoordinateCodec;
import app.core.DocumentRenderer;
import app.core.MathUtil;
import app.core.Options;
import app.core.PackedPoint;
import app.core.Rectangle;
import app.core.RenderUtil;
import app.core.ScaleVisitor;
import app.core.TransformAccumulator;

/**
 * Base class for renderers that encode a laid out document into image bytes.
 */
abstract class ImageRenderer2 implements PathTransform {

  /** The lazily created accumulator used to compute the content bounds. */
  private TransformAccumulator cache;

  /** The layout context. */
  private LayoutContext3 context;

  /**
   * Computes the bounding box for the output, or <tt>Rectangle.EMPTY</tt> if no
   * bounds apply.
   */
  private Rectangle computeBounds(Options options) {
    Rectangle bounds = Rectangle.EMPTY;

    /*
     * A user-specified size.
     */
    if ((context.getSettings() != null) && (context.getSettings().hasSize())) {
      // The packed size holds x as float bits in its low 32 bits. Both axes are doubled before
      // zoom scaling.
      float x = Float.intBitsToFloat((int) context.getSettings().getSize());
      float y = PackedPoint.getY(context.getSettings().getSize());
      x *= 2F;
      y *= 2F;

      Rectangle crop = new Rectangle(0F, 0F, x, y);
      crop = ScaleVisitor.scale(crop, context.getZoomFactor(), 1);
      return crop;
    }

    // Content bounds apply only once layout is done and some axis is below 2: 0.5 by 10 becomes 2
    // by 10. Anything larger yields Rectangle.EMPTY.
    if (context.isDone()) {
      Rectangle scaled = ScaleVisitor.scale(getCache().evaluate(options), context
              .getZoomFactor(), 1);

      /*
       * Content smaller than 2 pixels is enlarged to 2 pixels.
       */
      if (((scaled.getWidth()) < 2F) || ((scaled.getHeight()) < 2F)) {
        float w = Math.max(scaled.getWidth(), 2F);
        float h = Math.max(scaled.getHeight(), 2F);
        bounds = new Rectangle(scaled.getX(), scaled.getY(), w, h);
      }
    }
    return bounds;
  }

  /** Constructor. */
  protected ImageRenderer2(LayoutContext3 context) {
    this.context = context;
  }

  /** Returns the layout context. */
  final LayoutContext3 getContext() {
    return context;
  }

  protected final boolean isEmptyFormat() {
    return context.getPageCount() == 0;
  }

  protected final byte[] encodeDefault(Options options) {
    // The default output is 96 dpi on a transparent background.
    return encodeImage(options, 96F, Color2.TRANSPARENT);
  }

  final int toPixels(double value) {
    return MathUtil.toInt(CoordinateCodec.round(value * context.getScale()));
  }

  /**
   * Encodes the output at the given resolution and background.
   */
  protected final byte[] encodeImage(Options options, float resolution,
          Color2 defaultBg) {
    Rectangle bounds = computeBounds(options);
    return RenderUtil.renderToBytes(options, resolution, defaultBg, context
            .getZoomFactor(), context.getFormatter(), bounds);
  }

  protected final byte[] encodeWithMatrix(Options options, DocumentRenderer context) {
    Rectangle bounds = computeBounds(options);

    // The parameter shadows the field, so the zoom comes from this.context and the renderer from
    // the argument.
    return RenderUtil.renderToBytesWith(options, 96F, Color2.TRANSPARENT, this.context.getZoomFactor(), context,
            bounds);
  }

  /** Returns the accumulator, creating it on first use. */
  protected final TransformAccumulator getCache() {
    if (cache == null) {
      cache = new TransformAccumulator();
    }
    return cache;
  }

  @Override
  public Options apply(Options options) {
    return null;
  }
}
