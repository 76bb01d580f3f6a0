/*
 * Holds a computed style's four padding values as ConditionalValues, each built with its own index
 * and CSS name, and transfers them to or from a BorderSet2. The pairing is top with getBottom,
 * right with getLeft, bottom with getStart and left with getTop. readInsets and writeInsets use
 * the same pairing, so a read followed by a write returns each value to the slot it came from.
 */
package app.layout2;

final class PaddingSet
{
  ConditionalValue topPadding;
  ConditionalValue rightPadding;
  ConditionalValue bottomPadding;
  ConditionalValue leftPadding;

  PaddingSet(final ComputedStyle style)
  {
    this.topPadding = new ConditionalValue(style, 3, "padding-top");
    this.rightPadding = new ConditionalValue(style, 2, "padding-right");
    this.bottomPadding = new ConditionalValue(style, 0, "padding-bottom");
    this.leftPadding = new ConditionalValue(style, 1, "padding-left");
  }

  final boolean hasPadding()
  {
    return this.topPadding.isSet() || this.rightPadding.isSet() || this.bottomPadding.isSet() || this.leftPadding.isSet();
  }

  final void readInsets(final BorderSet2 borders)
  {
    this.topPadding.applyValue(borders.getBottom());
    this.rightPadding.applyValue(borders.getLeft());
    this.bottomPadding.applyValue(borders.getStart());
    this.leftPadding.applyValue(borders.getTop());
  }

  final void writeInsets(final BorderSet2 borders)
  {
    this.topPadding.copyTo(borders.getBottom());
    this.rightPadding.copyTo(borders.getLeft());
    this.bottomPadding.copyTo(borders.getStart());
    this.leftPadding.copyTo(borders.getTop());
  }

  final boolean hasPaddingChanged()
  {
    // True when hasPadding holds or any side reports hasValue.
    return this.hasPadding() || this.topPadding.hasValue() || this.rightPadding.hasValue() || this.bottomPadding.hasValue() || this.leftPadding.hasValue();
  }
}
