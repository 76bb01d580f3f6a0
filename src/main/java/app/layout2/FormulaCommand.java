/*
 * Evaluates a field by taking the trimmed field text minus its first character as a name and
 * resolving it through ReaderLookup. A special result is turned into a TextUpdateCommand over its
 * text. Any other result is wrapped in a TextRunBuilder.
 */
package app.layout2;

import app.core.StringUtils2;

public class FormulaCommand extends FieldBase {

   private AbstractEncoding resolveVariable(String name) {
      AbstractEncoding variable = ReaderLookup.findInElement(
         this, name);
      // A FontRef2 with empty text becomes the number 0.0, and one with any text becomes a syntax
      // error. An EmptySingleton becomes an empty FontRef2, and every other result passes through
      // unchanged.
      if (variable instanceof FontRef2) {
         if (StringUtils2.isEmpty(variable.asText())) {
            return new CurrencyValue(0.0d);
         } else {
            return FieldError.syntaxError();
         }
      } else if (variable instanceof EmptySingleton) {
         return new FontRef2("");
      } else {
         return variable;
      }
   }

   @Override final Evaluator createFieldHandle() {
      AbstractEncoding formula = currentFormula();
      // Only special results take the TextUpdateCommand path, which receives the result's text
      // rather than the result itself.
      if (!formula.isSpecial()) {
         return new TextRunBuilder(this, formula);
      } else {
         return new TextUpdateCommand(this, formula.asText());
      }
   }

   final AbstractEncoding currentFormula() {
      // The field code ("= 2 + 3 \# 0"); the formula parser stops at the first switch.
      String fieldText = this.getText();
      // drop the leading character of the trimmed field text
      String formulaName = StringUtils2.trimLeading(fieldText)
         .substring(1);
      // The trimmed text must keep at least one character; otherwise substring(1) throws
      // StringIndexOutOfBoundsException before any lookup.
      return resolveVariable(formulaName);
   }

}
