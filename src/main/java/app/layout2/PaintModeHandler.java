/*
 * Receives the property changes made while a conditional style set's shape properties are copied
 * into the writer. visitFlag records the flag as the mode and starts the copy with this handler as
 * listener, so every later changed call is routed by that mode. Modes 1 and 3 check the cell's
 * first and last column, and modes 2 and 4 its first and last row. Modes 5 and 7 also try row
 * bands, and modes 6 and 8 column bands, but only when the band size exceeds 1. Any id that is not
 * handled is written unchanged.
 */
package app.layout2;

final class PaintModeHandler extends FlagVisitor implements ChangeListener2 {

  private int mode;

  @Override
  public final void changed(PropertySet4 sub, int id, Object value) {
    boolean success;
    switch (this.mode) {
      case 1:
      case 3:
        success = this.handleOddKind(id, value);
        if (success) {
          return;
        }
        break;

      case 2:
      case 4:
        success = this.handleEvenKind(id, value);
        if (success) {
          return;
        }
        break;

      case 5:
      case 7:
        success = this.handleOddKind(id, value);
        if (!success) {
          if (this.props.getRowBandSize() > 1) {
            success = this.dispatchKind(id, value, 3200, 3110, 3130,
                this.props.isFirstOfRowBand(), this.props.isLastOfRowBand());
          }
        }
        if (success) {
          return;
        }
        break;

      case 6:
      case 8:
        success = this.handleEvenKind(id, value);
        if (!success) {
          if (this.props.getColumnBandSize() > 1) {
            success = this.dispatchKind(id, value, 3210, 3120, 3140,
                this.props.isFirstOfColumnBand(), this.props.isLastOfColumnBand());
          }
        }
        if (success) {
          return;
        }
        break;
    }
    this.writer.setValue(id, value);
  }

  private boolean handleEvenKind(int id, Object value) {
    return this.dispatchKind(id, value, 3200, 3110, 3130, this.props.isInFirstRow(), this.props.isInLastRow());
  }

  @Override
  protected final void visitFlag(int flag) {
    StyleSet2 styled = this.props.getStyleSet(flag);
    if (styled != null && styled.hasShapeProps()) {
      this.mode = flag;
      styled.getShapeProps().copyTo(this.writer, this);
    }
  }

  private boolean handleOddKind(int id, Object style) {
    return this.dispatchKind(id, style, 3210, 3120, 3140, this.props.isInFirstColumn(), this.props.isInLastColumn());
  }

  /**
   * A color or line id is always consumed, but it is written only when its flag holds. The
   * combined id is written to every part whose flag is false. When both parts are written, the
   * second gets a copied LineFormat, so the two never share one instance. For example, with both
   * flags false, the line kind gets the value and the color kind gets a copy.
   */
  private boolean dispatchKind(int id, Object value, int evenKind, int evenColorKind, int evenLineKind, boolean isEven, boolean isEvenLine) {
    boolean handled;
    if (id == evenColorKind) {
      if (isEven) {
        this.writer.setValue(evenColorKind, value);
      }
      handled = true;
    } else if (id == evenLineKind) {
      if (isEvenLine) {
        this.writer.setValue(evenLineKind, value);
      }
      handled = true;
    } else {
      handled = false;
      if (id == evenKind) {
        // the combined kind is split into both parts; the second write gets a copy
        boolean written = false;
        if (!isEvenLine) {
          this.writer.setValue(evenLineKind, value);
          written = true;
        }
        if (!isEven) {
          if (written) {
            value = ((LineFormat) value).copyInstance();

          }
          this.writer.setValue(evenColorKind, value);
        }
        handled = true;
      }
    }
    return handled;
  }
}
