/*
 * Builds the drawing for a background shape's fill. buildShape renders the shape once through a
 * CellWriter2 at a tile size. Except for format 3, repeatPattern then places copies of that
 * rendering across the layout. A tile size travels as one long that packs two floats. computeSize
 * picks the size for each fill format, and inverted decides whether alternate tiles are mirrored.
 */
package app.layout2;

import app.core.ArrayOps;
import app.core.CoordinateCodec;
import app.core.FloatMatrix;
import app.core.FloatPacker;
import app.core.ImageFormats;
import app.core.Options;
import app.core.PageBox;

final class PatternBuilder {
  private static long computeSize(NumericAttributes attributes) {
    int format = attributes.getFormat();
    int width = 800;
    int height = 600;
    float factor = 1.0F;
    // The default tile is 800 by 600 before encoding. Formats 2 and 3 use the image's own size
    // when image data is present, and formats 5 and 7 halve both sides. Any format outside 0 to 9
    // throws.
    switch (format) {
      case 0:
      case 1:
      case 4:
      case 6:
      case 8:
      case 9:
        break;
      case 2:
      case 3:
        if (ArrayOps.isNotEmpty(attributes.getData())) {
          PageBox info = ImageFormats.readImageInfo(attributes.getData());
          width = info.getWidth();
          height = info.getHeight();
        }
        break;
      case 5:
      case 7:
        factor = 0.5F;
        break;
      default:
        throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: fillType");
    }

    // Each side is encoded before the factor is applied, so format 5 yields encode(800)*0.5 by
    // encode(600)*0.5.
    return FloatPacker.pack((float) CoordinateCodec.encode(width) * factor, (float) CoordinateCodec.encode(height) * factor);
  }

  private static boolean inverted(int format) {
    switch (format) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 9:
        return false;
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
        return true;
      default:
        throw new IllegalArgumentException();
    }
  }

  static Options buildShape(ObjectLayout layout) {
    ChartPart shape = layout.owner.getBackgroundShape();
    if (shape == null) {
      return null;
    } else {
      CellWriter2 writer = new CellWriter2(null, layout.owner.getEventHandler(), layout.owner.getPropertyMap());

      writer.markComplete();
      int format = shape.getFillSource().getFormat();
      // Format 3 is not tiled: the shape is rendered once at the full layout width and height.
      boolean explicitSize = format == 3;
      long size = explicitSize ? FloatPacker.pack(layout.getWidth(), layout.getHeight()) : computeSize(shape.getFillSource());
      Options options = writer.renderSafely(new ShapeWrapper(shape, size), false);
      options.setCurrent(null);
      return explicitSize ? options : repeatPattern(layout, format, size, options);
    }
  }

  // Tiles the pattern over the layout, mirroring alternate tiles for the inverted formats.
  private static Options repeatPattern(ObjectLayout layout, int format, long size, Options source) {
    // The low 32 bits hold the width and the high bits hold the height, following the argument
    // order of FloatPacker.pack.
    float tileWidth = Float.intBitsToFloat((int) size);
    float tileHeight = FloatPacker.highFloat(size);
    float halfWidth = tileWidth * 0.5F;
    float halfHeight = 0.5F * tileHeight;
    Options result = new Options();
    boolean mirror = inverted(format);
    float y = 0.0F;

    // Rows are added until y reaches the layout height, so the last row can overrun the edge; a
    // height of 1000 with 600-high tiles gives rows at 0 and 600. For mirrored formats the
    // vertical scale flips sign after each row, and the horizontal scale does the same after each
    // tile.
    for (float scaleY = 1.0F; y < layout.getHeight(); scaleY = mirror ? -scaleY : scaleY) {
      float x = 0.0F;

      for (float scaleX = 1.0F; x < layout.getWidth(); scaleX = mirror ? -scaleX : scaleX) {
        Options tile = source.copy();
        tile.setCurrent(new FloatMatrix());
        // The tile is scaled about its own centre: the centre moves to the origin, the tile is
        // scaled by plus or minus 1, and the centre moves back. The tile is then moved to (x, y),
        // so a flipped tile stays inside its own cell.
        tile.getCurrent().translate(-halfWidth, -halfHeight, 1);
        tile.getCurrent().scale(scaleX, scaleY, 1);
        tile.getCurrent().translate(halfWidth, halfHeight, 1);
        tile.getCurrent().translate(x, y, 1);
        result.append(tile);
        x += tileWidth;
      }

      y += tileHeight;
    }

    return result;
  }
}
