/*
 * A CSS string value that keeps its raw text and writes it as CSS text between single quotes,
 * escaped by RtfEscaper.escapeSingleQuoted.
 */
package app.layout2;

import app.core.StringBuilders;

final class QuotedText extends CssValue {
   private String text;

   QuotedText(String value) {
      super(1, value);
      this.text = value;
   }

   @Override
   final Object getValue() {
      return this.text;
   }

   @Override
   final void appendCssText(StringBuilder buffer) {
      buffer.append('\'');
      StringBuilders.appendIfNotNull(buffer, RtfEscaper.escapeSingleQuoted(this.text));
      buffer.append('\'');
   }

   final String getText() {
      return this.text;
   }
}
