/*
 * Builds a node from an attr() function with exactly one type-0 argument, storing that text
 * lower-cased and writing it to an RtfWriter when visited. Any other function name, argument count
 * or argument type makes fromAttribute return null.
 */
package app.layout2;

import app.core.StringUtils3;

final class LowerCaseAttrValue extends NodeHandler {
   private String value;

   private LowerCaseAttrValue(String val) {
      StringUtils3.isNotEmpty(val);
      this.value = val;
   }

   static LowerCaseAttrValue fromAttribute(NamedFunction att) {
      if (!"attr".equals(att.getFunctionName())) {
         return null;
      } else if (att.getArguments().getCount() != 1) {
         return null;
      } else {
         CssValue val = att.getArguments().get(0);
         // Only type-0 arguments go on, and the StringValue cast below depends on that;
         // toLowerCase() uses the JVM default locale.
         if (val.getType() != 0) {
            return null;
         } else {
            String txt = ((StringValue)val).getText();
            StringUtils3.isNotEmpty(txt);
            String ltxt = txt.toLowerCase();
            return new LowerCaseAttrValue(ltxt);
         }
      }
   }

   @Override
   final void visit(RtfWriter od) {
      od.writeString(this.value);
   }
}
