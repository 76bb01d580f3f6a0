/*
 * Lays out one combining mark as a glyph outline sized to the width given by setWidth; that width
 * stays 0 until setWidth is called. The constructor classifies the character. layoutChildren
 * builds the glyph path, stretches or scales it according to that class, then shifts the outline
 * so its bounds start at the origin and uses that size as the box's bounds.
 */
package app.layout2;

import app.core.ColorOperator;
import app.core.FloatMatrix;
import app.core.GlyphOutlineBuilder;
import app.core.MathUtil;
import app.core.PathElement;
import app.core.Rectangle;

final class CombiningMark2 extends TextElement2 {
  private char character;
  private float width;
  private int combiningClass;

  CombiningMark2(ContextHolder context, char value, RunSource render) {
    super(context, Character.toString(value), render);
    character = value;
    combiningClass = combiningClass(value);
  }

  // Sizing mode for the mark: 0 none, 1 full width, 2 half width, 3 stretched by ColorTransformFilter.
  private static int combiningClass(char value) {
    switch (value) { 
      case '\u0303': 
      case '\u0302': 
      case '\u0306': 
        return 2;
      case '\u0300': 
      case '\u0301': 
      case '\u0308': 
      case '\u0307': 
        return 0;
      case '\u20D6': 
      case '\u20D7': 
      case '\u20D0': 
      case '\u20D1': 
      case '\u20E1': 
        return 3;
      case '\u030C': 
        return 2;
      case '\u20DC': 
      case '\u20DB': 
        return 0;
      default: 
        return 1;
    } 
  }

  private PathElement buildGlyph() {
    // The outline of this single character in the run's font at its size, in the text colour.
    GlyphOutlineBuilder source = new GlyphOutlineBuilder(getFontMetrics().getFont(), getFontMetrics().getSize(), String.valueOf(character));
    PathElement mark = new PathElement(source.getGlyphPath(character));
    mark.setClip(new ColorOperator(getMathVariant()));
    return mark;
  }

  /**
   * Only the horizontal scale changes. A glyph already approximately at the target width is left
   * alone; a glyph 5 wide with target 10 is scaled by 2.
   */
  private void scaleGlyph(float horiz, PathElement mark) {
    Rectangle bounds = getOperatorLayout().measureBounds(mark);
    if (MathUtil.approxEquals(bounds.getWidth(), horiz)) {
      return;
    }

    float scale = horiz / bounds.getWidth();
    FloatMatrix transform = new FloatMatrix();
    transform.scale(scale, 1.0f, 1);
    mark.applyTransform(transform);
  }

  @Override
  protected final void layoutChildren() {
    PathElement mark = buildGlyph();
    getBoxes().append(mark);
    // Class 1 scales to the full width and then falls into the default, which does nothing more;
    // class 0 leaves the glyph unscaled.
    switch (combiningClass) { 
      case 3: 
        ColorTransformFilter.apply(mark, width);
        break;
      case 2: 
        scaleGlyph(width / 2, mark);
        break;
      case 1: 
        scaleGlyph(width, mark);
      default: 
        break;
    } 
    // Bounds are measured after sizing, so translating by their negative origin moves the sized
    // outline's top-left to (0, 0) and the box can use the width and height directly.
    Rectangle bounds = getOperatorLayout().measureBounds(mark);
    FloatMatrix transform = new FloatMatrix();
    transform.translate(-bounds.getX(), -bounds.getY(), 1);
    mark.applyTransform(transform);
    setBounds(new Rectangle(0, 0, bounds.getWidth(), bounds.getHeight()));
  }

  final void setWidth(float width) {
    this.width = width;
  }

}
