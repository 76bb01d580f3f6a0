/*
 * Writes drawing commands into a content stream through a graphics-state writer: colors, stroke
 * settings, dash patterns, forms and images. Each drawing method brackets its output in
 * writer.save and writer.restore, so the transform it applies never leaks into later content.
 * Forms, patterns and image forms are obtained from the resource factory and registered under a
 * name before that name is written with a Do or SCN/scn operator. Colors pass through an optional
 * grayscale conversion, then through alpha blending against opaque white when the options enable
 * it.
 */
package app.font.cff;

import app.core.Color2;
import app.layout.BuilderResults;
import app.layout.ObjectLookup;
import app.layout.PowerMath;
import app.layout.ByteBuffer2;
import app.layout.ColorFill;
import app.layout.ConverterFactory;
import app.layout.DocumentConverter;
import app.layout.ImageResource;
import app.layout.IntSize;
import app.layout.Point;
import app.layout.Size;
import app.layout.Transform;

public class ContentRenderer {
  /**
   * Preset dash patterns chosen by dash styles 1 to 4, in units of the line width before scaling.
   */
  private static final float[] EMPTY_DASH = new float[0];
  private static final float[] DASH_3_1 = new float[]{3, 1};
  private static final float[] DASH_1_1 = new float[]{1, 1};
  private static final float[] DASH_3_1_1_1 = new float[]{3, 1, 1, 1};
  private static final float[] DASH_3_1_1_1_1_1 = new float[]{3, 1, 1, 1, 1, 1};

  private final Encryptor context;
  private final XObjectFactory resources;
  private final FieldNodeBase resourceNames;
  private final StructTree writer;
  private final StructTags stream;
  /**
   * Set through setGrayscale and read by both color paths; the grayscale conversion happens before
   * alpha blending.
   */
  private boolean grayscale = false;

  public static Color2 toGrayscale(Color2 rgb) {
    int r = (rgb.getRed() & 0xFF);
    int g = (rgb.getGreen() & 0xFF);
    int b = (rgb.getBlue() & 0xFF);

    // Weighted luminance with the channels taken as unsigned; for example, pure red (255, 0, 0)
    // gives 76.5, which is truncated to 76 for all three channels.
    int gray = (int) (r * 0.30 + g * 0.59 + b * 0.11);

    return Color2.argb(rgb.getAlpha() & 0xFF, gray, gray, gray);
  }

  public static Color2 blend(Color2 value, Color2 color) {
    // Mixes the color with the background in proportion to its alpha and always returns an opaque
    // color. For example, red 200 at alpha 128 over white gives 200 × 0.502 + 255 × 0.498 ≈ 227.
    double alpha = (value.getAlpha() & 0xFF) / 255.0;
    double inverseAlpha = 1 - alpha;

    int r = (int) PowerMath.clamp((value.getRed() & 0xFF) * alpha + (color.getRed() & 0xFF) * inverseAlpha);
    int g = (int) PowerMath.clamp((value.getGreen() & 0xFF) * alpha + (color.getGreen() & 0xFF) * inverseAlpha);
    int b = (int) PowerMath.clamp((value.getBlue() & 0xFF) * alpha + (color.getBlue() & 0xFF) * inverseAlpha);

    return Color2.argb(255, r, g, b);
  }

  public ContentRenderer(Encryptor context, XObjectFactory resources, FieldNodeBase resourceNames,
      StructTree writer, StructTags stream) {
    this.context = context;
    this.resources = resources;
    this.resourceNames = resourceNames;
    this.writer = writer;
    this.stream = stream;
  }

  // Scales the pattern by the line width; with end caps, even entries grow by one unit and odd ones shrink.
  private static void scaleDashArray(TextState style, float[] fromArray, boolean value) {
    // Widths below 1 still scale by 1. With size 2 and end caps, the pattern {3, 1} becomes {8,
    // 0}; without caps it becomes {6, 2}.
    float scale = Math.max(style.getSize(), 1.0f);
    float offset = value ? 1.0f : 0.0f;

    for (int i = 0; i < fromArray.length; i++) {
      if (MathUtil.isEven(i)) {
        fromArray[i] = (fromArray[i] + offset) * scale;
      } else {
        fromArray[i] = (fromArray[i] - offset) * scale;
      }
    }
  }

  public static float[] dashArray(TextState style, boolean value) {
    float[] p;

    switch (style.getDashStyle()) {
    case 0:
      p = EMPTY_DASH;
      break;
    case 1:
      p = DASH_3_1;
      break;
    case 2:
      p = DASH_1_1;
      break;
    case 3:
      p = DASH_3_1_1_1;
      break;
    case 4:
      p = DASH_3_1_1_1_1_1;
      break;
    case 5:
      p = style.getDashArray();
      break;
    default:
      throw ExceptionFactory.create(6, "Unknown dash style.");
    }

    // The pattern is converted through ArrayWrapper and ObjectLookup before scaling, and the
    // scaled result is what gets returned.
    float[] f = ObjectLookup.castOrNull(ArrayWrapper.wrap(p), float[].class);

    scaleDashArray(style, f, value);

    return f;
  }

  private static int getLineCapCode(TextState style) {
    int n;

    // A nonzero code from the char-spacing field wins; the word-spacing field is consulted only
    // when that field is neither 1 nor 2.
    switch (style.getCharSpacing()) {
    case 1:
      n = 2;
      break;
    case 2:
      n = 1;
      break;

    default:
      switch (style.getWordSpacing()) {
      case 1:
        n = 2;
        break;
      case 2:
        n = 1;
        break;

      default:
        n = 0;
        break;
      }
    }

    return n;
  }

  private static int getLineJoinCode(TextState style) {
    int n;

    switch (style.getRenderMode()) {
    case 1:
      n = 2;
      break;
    case 2:
      n = 1;
      break;
    default:
      n = 0;
      break;
    }

    return n;
  }

  private static int getFillRuleCode(TextState style) {
    int n;

    switch (style.getRise()) {
    case 2:
      n = 1;
      break;
    default:
      n = 0;
      break;
    }

    return n;
  }

  public void drawForm(Container2 form, Point targetPos, Size targetSize) {

    writer.save(stream);

    Transform ctm;

    if (form instanceof Cell) {
      Cell cell = (Cell) form;
      // For a Cell, the ratio of the target size to the cell's own size scales it onto the target
      // area without flipping the y axis.
      float widthRatio = targetSize.getWidth() / cell.getSize().getWidth();
      float heightRatio = targetSize.getHeight() / cell.getSize().getHeight();
      float dx = targetPos.getX();
      float dy = targetPos.getY();

      ctm = new Transform(widthRatio, 0, 0, heightRatio, dx, dy);
    } else {
      // Other forms are treated as a unit square: the negative y scale with dy = y + height maps
      // (0,0) to the bottom-left corner of the target (x, y + h) and (1,1) to (x + w, y).
      float scaleX = targetSize.getWidth();
      float scaleY = -targetSize.getHeight();
      float dx = targetPos.getX();
      float dy = targetPos.getY() + targetSize.getHeight();

      ctm = new Transform(scaleX, 0, 0, scaleY, dx, dy);
    }

    writer.transform(ctm, stream);

    // The form must be registered with the resource names before its name is written, so that the
    // Do operator refers to a known resource.
    resourceNames.register(form);

    stream.write("/" + form.getName() + " Do");

    writer.restore(stream);
  }

  public void setStrokeStyle(TextState style) {

    // Font type 0 takes a solid color straight from the style; any other type hands the style's
    // font to setColorOrPattern as the stroke paint.
    switch (style.getFontType()) {
    case 0:
      Color2 value = style.getColor();
      if (this.grayscale) {
        value = toGrayscale(value);
      }

      if (context.getOptions().isAlphaBlendingEnabled() && (value.getAlpha() & 0xFF) < 255) {
        value = blend(value, Color2.argb(255, 255, 255, 255));
      }

      writer.setColor(value, true, stream);
      break;
    default:
      setColorOrPattern(style.getFont(), true);
      break;
    }

    // A negative size is clamped to 0 for the line width.
    float width = style.getSize() < 0 ? 0 : style.getSize();

    writer.setLineWidth(width, stream);

    int lineCap = getLineCapCode(style);

    writer.setLineCap(lineCap, stream);

    int lineJoin = getLineJoinCode(style);

    writer.setLineJoin(lineJoin, stream);

    // Render mode also drives the line join, and mode 3 yields join code 0; only in that case is
    // the horizontal scale written as the miter limit.
    if (style.getRenderMode() == 3) {
      float limit = style.getHorizontalScale();

      writer.setMiterLimit(limit, stream);
    }

    if (style.getDashStyle() != 0) {
      int savedLineCap = 0;

      // Only when no explicit cap was chosen is the cap code replaced by the one taken from the
      // rise field (rise 2 gives 1).
      if (lineCap == 0) {
        savedLineCap = getFillRuleCode(style);
        writer.setLineCap(savedLineCap, stream);
      }

      // The pattern is written only when the style holds a non-empty dash array, even for the
      // preset styles 1 to 4. The end-cap flag is false only when both cap codes stay at 0, so the
      // dashes are not widened.
      if (style.getDashArray() != null && style.getDashArray().length > 0) {
        float[] array = dashArray(style, !(lineCap == 0 && savedLineCap == 0));
        float phase = style.getLeading();

        writer.setDashPattern(array, phase, stream);
      }
    }
  }

  public void setColorOrPattern(ImageResource paint, boolean stroke) {
    ColorFill solidColor = ObjectLookup.castOrNull(paint, ColorFill.class);

    // Solid fills follow the same grayscale-then-blend steps as the font-type-0 stroke path.
    if (solidColor != null) {
      Color2 baseColor = solidColor.getColor();

      if (this.grayscale) {
        baseColor = toGrayscale(baseColor);
      }

      if (context.getOptions().isAlphaBlendingEnabled() && (baseColor.getAlpha() & 0xFF) < 255) {
        baseColor = blend(baseColor, Color2.argb(255, 255, 255, 255));
      }

      writer.setColor(baseColor, stroke, stream);

    } else {
      ImageHolder texturePaint = ObjectLookup.castOrNull(paint, ImageHolder.class);

      FontSubset linearGradient = ObjectLookup.castOrNull(paint, FontSubset.class);

      // Paints that are neither a solid color, an ImageHolder nor a FontSubset produce no output
      // at all.
      if (linearGradient != null || texturePaint != null) {
        PatternResource pattern = resources.getPattern(paint);

        resourceNames.registerPattern(pattern);

        writer.setColorSpace(ColorSpaceType.pattern(), stroke, stream);
        // The pattern is selected by name after the pattern color space is set: SCN for stroking,
        // scn for filling.
        stream.write(BuilderResults.asString(new StringBuilder(32).append('/').append(pattern.getName()).append(' ')
            .append(stroke ? "SCN" : "scn")));
      }
    }
  }

  public void setGrayscale(boolean value) {
    this.grayscale = value;
  }

  public void drawImageData(byte[] data, Point targetPos, Size targetSize, long id) {

    IntSize dimensions;

    // The data is parsed only to read its pixel dimensions. The reader is released and the buffer
    // is closed in finally, even if parsing throws.
    final ByteBuffer2 buffer = new ByteBuffer2(data);

    try {
      ConverterFactory reader = ConverterFactory.parse(buffer);

      dimensions = reader.getSize();
      reader.release();
    } finally {
      buffer.close();
    }

    // The same bytes are wrapped as an 8-bit gray image of the measured size and drawn under the
    // caller's cache id.
    drawCachedImage(new InlineImage(data, dimensions), targetPos, targetSize, id);
  }

  public void drawImageObject(DocumentConverter obj, Point targetPos, Size targetSize, long id) {
    drawCachedImage(new PixelImage(obj, context.getOptions().isAlphaBlendingEnabled()), targetPos, targetSize, id);
  }

  public void drawImage(ImageSource image, Point targetPos, Size targetSize) {

    writer.save(stream);

    // Images are drawn into a unit square, flipped vertically in the same way as non-Cell forms.
    float scaleX = targetSize.getWidth();
    float scaleY = -targetSize.getHeight();
    float dx = targetPos.getX();
    float dy = targetPos.getY() + targetSize.getHeight();

    Transform ctm = new Transform(scaleX, 0, 0, scaleY, dx, dy);

    writer.transform(ctm, stream);

    // Stencil images with a color space are written inline into the stream; all others go through
    // a registered form.
    if (image.isStencil() && image.getColorSpace() != ColorSpaceType.none()) {

      FormFieldNode.writeInlineImage(stream, image);

    } else {
      FormFieldNode imageForm = resources.getForm(image);

      resourceNames.register(imageForm);

      stream.write("/" + imageForm.getName() + " Do");
    }

    writer.restore(stream);
  }

  public void drawCachedImage(ImageSource image, Point targetPos, Size targetSize, long id) {

    writer.save(stream);

    float scaleX = targetSize.getWidth();
    float scaleY = -targetSize.getHeight();
    float dx = targetPos.getX();
    float dy = targetPos.getY() + targetSize.getHeight();

    Transform ctm = new Transform(scaleX, 0, 0, scaleY, dx, dy);

    writer.transform(ctm, stream);

    if (image.isStencil() && image.getColorSpace() != ColorSpaceType.none()) {

      FormFieldNode.writeInlineImage(stream, image);

    } else {
      // Unlike drawImage, the form is looked up with the caller's id, so repeated draws with the
      // same id can share one form.
      FormFieldNode imageForm = resources.getFormWithId(image, id);

      resourceNames.register(imageForm);

      stream.write("/" + imageForm.getName() + " Do");
    }

    writer.restore(stream);
  }
}
