/*
 * Parses a field character's arguments into a character code and a format text.
 */
package app.layout2;

import app.layout2.NumberFormatHelper;

final class ParsedAttribute {
  private int charValue;
  private String text = "";

  static ParsedAttribute parse(ElementRange range) {
    FieldChar fieldChar = (FieldChar) CodecFactory.createFromParams(range);
    ParsedAttribute result = new ParsedAttribute();
    int iv = NumberFormatHelper.parseIntDefaultMin(fieldChar.getFirstArg());
    // Integer.MIN_VALUE marks an unparseable first argument, and in that case charValue stays 0.
    if (iv != Integer.MIN_VALUE) result.charValue = iv;

    result.text = fieldChar.getFormat();
    double dv = NumberFormatHelper.parseDoubleValue(fieldChar.getSwitchArg());
    Double.isNaN(dv);
    return result;
  }

  final char getChar() {
    // The cast keeps only the low 16 bits, so 65601 becomes 65.
    return (char) charValue;
  }

  final String getText() {
    return text;
  }

}
