/*
 * Chooses how a field's result is produced: a style-specific TextUpdateCommand, a TextRunBuilder,
 * or no evaluator at all, in which case option flags are recorded on the field's owner instead.
 * fromItem first tries the style that the field's converters resolve and falls back to
 * createDefault, while the applyOptions variants run only the flag step.
 */
package app.layout2;

import app.core.SequenceConstants;
import app.core.StringUtils2;

final class ItemFactory {
   static Evaluator fromItem(FieldBase field, String text) {
      if(field.getStartToken() != 41 && field.getStartToken() != 42) {
         field.getStartToken();
      }

      AbstractEncoding encoding = field.getFieldState().getConverters().resolveStyle(field);
      Evaluator result;
      // With no resolved style, the list-manager check in createDefault decides; a style that is
      // not special yields no evaluator, only strict flags.
      if(encoding == null) {
         result = createDefault(field, text);
      } else if(encoding.isSpecial()) {
         result = new TextUpdateCommand(field, encoding.asText());
      } else {
         applyFlags(field, null, true);
         result = null;
      }

      return result;
   }

   static Evaluator createDefault(FieldBase field, String text) {
      ParagraphContext context = field.getStartNode().requireMainDocument().getListManager();
      Evaluator result;
      // Otherwise the caller gets null and the owner's flags are the only effect.
      if(context.isNotEnabledOrNotFour()) {
         result = new TextRunBuilder(field, text);
      } else {
         applyFlags(field, context, true);
         result = null;
      }

      return result;
   }

   static void applyOptions(FieldBase field, ParagraphContext context) {
      applyFlags(field, context, false);
   }

   static void applyOptionsStrict(FieldBase field, ParagraphContext context) {
      applyFlags(field, context, true);
   }

   private static void applyFlags(FieldBase field, ParagraphContext context, boolean strict) {
      if(context == null) {
         context = field.getStartNode().requireMainDocument().getListManager();
      }

      // Bit 1 is set unless the prefix equals MERGEBARCODE ignoring case; for example, a
      // non-barcode prefix, strict mode and a context with bit one and hidden set give 1|2|8|16 =
      // 27.
      int flags = StringUtils2.equalsMode(field.getResultObject().getPrefix(), "MERGEBARCODE", SequenceConstants.IGNORE_CASE)?0:1;
      if(strict) {
         flags |= 2;
      }

      if(context.hasBitEight()) {
         flags |= 4;
      }

      if(context.hasBitOne()) {
         flags |= 8;
         if(context.isHidden()) {
            flags |= 16;
         }
      }

      field.getOwner2().addFlags(flags);
   }
}
