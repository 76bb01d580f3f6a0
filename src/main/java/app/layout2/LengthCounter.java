/*
 * Counts points as the summed getLength of every segment across all draw commands, so an empty
 * array gives 0.
 */
package app.layout2;

import app.core.DrawCommand;
import app.core.ToggleList;

abstract class LengthCounter implements PathTransformer {
  @Override
  public final int countPoints(DrawCommand[] commands) {
    int length = 0;
    for (DrawCommand curve : commands) {
      for (ToggleList segment : curve.getSegments()) {
        length += segment.getLength();
      }
    }
    return length;
  }
}
