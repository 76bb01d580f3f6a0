package app.layout2;

// Block style with fixed margins.
final class PageMarginStyle extends ElementStyleBase {
  /**
   * Create a style whose margins also cover top and bottom when vertical.
   */
  PageMarginStyle(boolean vertical) {
    var props = new PropertyMap2();
    props.append(new NamedItem("display", CssValue.BLOCK, (byte) 0));

    // Top and bottom margins only in the vertical form.
    if (vertical) {
      // A single length value is shared by the left and right margins.
      var sideMargins = new LengthValue(36.0, 4);
      props.append(new NamedItem("margin-left", sideMargins, (byte) 0));
      props.append(new NamedItem("margin-right", sideMargins, (byte) 0));
      var insetMargin = new LengthValue(5.0, 4);
      props.append(new NamedItem("margin-top", insetMargin, (byte) 0));
      props.append(new NamedItem("margin-bottom", insetMargin, (byte) 0));
    } else {
      var sideMargins = new LengthValue(40.0, 6);
      props.append(new NamedItem("margin-left", sideMargins, (byte) 0));
      props.append(new NamedItem("margin-right", sideMargins, (byte) 0));
    }

    // The snapshot is taken once, so every node gets the same properties.
    computedStyle = props.snapshot();
  }

  @Override
  protected final void applyElementStyle(ViewState v, PropertyMap2 output) {
    // The view state v is never read, so the output is the same for every view.
    output.replaceAll(computedStyle);
  }

  // Properties indicating a margin style.
  private ComputedStyle computedStyle;
}
