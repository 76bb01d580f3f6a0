package app.layout2;

import app.core.Base64Codec3;
import app.core.Color2;
import app.core.CoordinateCodec;
import app.core.Options;
import app.core.PathElement;
import app.core.PatternSettings;
import app.core.PatternTiler;
import java.util.Collection;

/** Wraps a PatternTiler built for a chart part. */
final class Finder {
  private PatternTiler delegate;

  Finder(ChartPart chartPart) {
    delegate = new PatternTiler(shadowSettings(chartPart));
  }

  /**
   * The shape's shadow properties (shadowType 512 ... shadowOriginY 529) as tiler settings:
   * offsets in EMU become points, the 16.16 fixed scale, perspective and origin values become
   * doubles; a double shadow (type 1) draws its second copy in shadowHighlight at the second
   * offset. The origin is relative to the shape's centre (-0.5 to 0.5), the pivot is a fraction
   * of the shape's size.
   */
  private static PatternSettings shadowSettings(ChartPart shape) {
    PatternSettings settings = new PatternSettings();
    settings.setKind(Base64Codec3.toInt(shape.getPropertyValue(512)));
    settings.setColor(0, (Color2) shape.getPropertyValue(513));
    settings.setColor(1, (Color2) shape.getPropertyValue(514));
    settings.setOffset(0, emuToPoints(shape, 517), emuToPoints(shape, 518));
    settings.setOffset(1, emuToPoints(shape, 519), emuToPoints(shape, 520));
    settings.setMatrix(fixed(shape, 521), fixed(shape, 523), fixed(shape, 522), fixed(shape, 524));
    settings.setPerspective(fixed(shape, 525), fixed(shape, 526));
    settings.setPivot(fixed(shape, 528) + 0.5, fixed(shape, 529) + 0.5);
    return settings;
  }

  private static double emuToPoints(ChartPart shape, int key) {
    return Base64Codec3.toInt(shape.getPropertyValue(key)) / 12700.0;
  }

  private static double fixed(ChartPart shape, int key) {
    return Base64Codec3.toInt(shape.getPropertyValue(key)) / (double) CoordinateCodec.FIXED_ONE;
  }

  final Collection<PathElement> find(Options options) {
    // Every call goes through the one tiler built in the constructor.
    return delegate.collectAnnotations(options, true);
  }
}
