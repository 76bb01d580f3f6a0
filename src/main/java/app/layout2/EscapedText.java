/*
 * A field whose switch names \e and \s map to indexes 1 and 2, and anything else to 0; hasEscape
 * checks the parsed result for \e, and getSubstitute reads the value stored with \s.
 */
package app.layout2;

import app.core.StringIndexMap2;

public class EscapedText extends FieldBase implements NameResolver2 {
   private static final StringIndexMap2 escapeMatcher = new StringIndexMap2(new String[]{"\\e", "\\s"});

   @Override
   @Deprecated
   public int lookupIndex(String s) {
      switch(escapeMatcher.indexOf(s)) {
      case 0:
         return 1;
      case 1:
         return 2;
      default:
         return 0;
      }
   }

   @Override
   final NodeRange getRangeOverride() {
      return ReferenceResolver2.resolveFormatting(this);
   }

   public boolean hasEscape() {
      return this.getResultObject().contains("\\e");
   }

   public String getSubstitute() {
      return this.getResultObject().getValue("\\s", false);
   }
}
