/*
 * A styled object marked dirty on construction that also carries a FloatMatrix, null until
 * setBridge is called.
 */
package app.layout2;

import app.core.Document;
import app.core.FloatMatrix;
import app.core.Rectangle;

class StyledBox2 extends StyledObject {
  private FloatMatrix bridge;

  StyledBox2(Rectangle area, Document document) {
    super(area, document);
    dirty = true;
  }

  final FloatMatrix getBridge() {
    return bridge;
  }

  final void setBridge(FloatMatrix matrix) {
    bridge = matrix;
  }

}
