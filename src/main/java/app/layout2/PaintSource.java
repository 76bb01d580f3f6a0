/*
 * A document writer that sorts text runs into two style scopes, each created lazily and added to
 * cssStyle once, on first use. Runs in a symbol font go to a StateScopedVisitor and all other runs
 * go to a WrappedWriter. While currentBox is set, it overrides both scopes. isRootElement starts a
 * new element when the run can be reused or when its scope differs from the current element's
 * scope.
 */
package app.layout2;

import app.core.Position;
import app.core.StateScopedVisitor;
import app.core.StyleVisitor;
import app.core.WrappedWriter;

final class PaintSource extends DocumentWriterBase {
  private StateScopedVisitor lineStyle;
  private WrappedWriter fillStyle;

  public PaintSource(StreamSettings parameter, StyleVisitor visitor) {
    super(parameter, visitor);
  }

  private Position getFillStyle() {
    if (this.fillStyle == null) {
      this.fillStyle = new WrappedWriter();
      this.cssStyle.add(this.fillStyle);
    }

    return this.fillStyle;
  }

  private Position getLineStyle() {
    if (this.lineStyle == null) {
      this.lineStyle = new StateScopedVisitor();
      this.cssStyle.add(this.lineStyle);
    }

    return this.lineStyle;
  }

  @Override
  protected final boolean isRootElement(TextRunBase element) {
    return this.canReuseElement(element) || this.createStyle(element) != this.createStyle(this.currentElement);
  }

  @Override
  protected final Position createStyle(TextRunBase element) {
    if (this.currentBox != null) {
      return this.currentBox;
    } else {
      return element.isSymbolFont() ? this.getLineStyle() : this.getFillStyle();
    }
  }

  @Override
  protected final Position currentStyle() {
    return this.getFillStyle();
  }
}
