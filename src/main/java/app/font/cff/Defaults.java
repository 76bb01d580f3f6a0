/*
 * Supplies a fixed 1024-unit square media box and an offset whose height is negated.
 */
package app.font.cff;

import app.layout.Rect3;
import app.layout.Size;

public class Defaults {
  public static Rect3 defaultMediaBox() {
    return new Rect3(0, 0, 1024.0f, 1024.0f);
  }

  public static Size defaultOffset() {
    return new Size(1024.0f, -1024.0f);
  }
}
