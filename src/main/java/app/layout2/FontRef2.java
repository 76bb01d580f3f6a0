/*
 * Holds a text value and reinterprets it on every call: as a CurrencyValue when building a node or
 * applying a number, and as a DateValue when formatting. Text that does not parse gives null, or
 * sets 0.0 and returns false in applyTo.
 */
package app.layout2;


class FontRef2 extends AbstractEncoding {
  private String fontName;

  FontRef2(String value) {
    fontName = value;
  }

  @Override
  final StyleDescriptor2 buildNode(ElementSequence sequence, int index, ValueFormatter2 state) {
    CurrencyValue valueRef = CurrencyValue.parse(fontName);
    return valueRef != null ? valueRef.buildNode(sequence, index, state) : null;
  }

  @Override
  final String formatValue(String currencyCode, int decimalPlaces, ValueFormatter2 flags) {
    DateValue dateRef = DateValue.parse(fontName);
    return dateRef != null ? dateRef.formatValue(currencyCode, decimalPlaces, flags) : null;
  }

  @Override
  final boolean applyTo(ResultHolder dest) {
    CurrencyValue sourceRef = CurrencyValue.parse(fontName);

    if (sourceRef != null) {
      dest.setValue(sourceRef.asDouble());
      return true;
    } else {
      dest.setValue(0.0);
    }

    return false;
  }

  @Override
  final String asText() {
    return fontName;
  }

  @Override
  final int kind() {
    return 5;
  }

}
