package app.layout2;

/**
 * The four border sides of an ODF element (fo:border, fo:border-top, ...). A side stays null until
 * a border attribute names it.
 */
final class SpacingValues {
  private BorderStyle top;
  private BorderStyle bottom;
  private BorderStyle left;
  private BorderStyle right;

  final BorderStyle getTop() {
    return top;
  }

  final void setTop(BorderStyle value) {
    top = value;
  }

  final BorderStyle getBottom() {
    return bottom;
  }

  final void setBottom(BorderStyle value) {
    bottom = value;
  }

  final BorderStyle getLeft() {
    return left;
  }

  final void setLeft(BorderStyle value) {
    left = value;
  }

  final BorderStyle getRight() {
    return right;
  }

  final void setRight(BorderStyle value) {
    right = value;
  }
}
