/*
 * Evaluates a comparison field and shows one of two result ranges. getFieldCode reparses the
 * field's FormatSwitches into a FormulaFieldOperands on every call. ensureResult2 evaluates those
 * operands through CriteriaEvaluator once and caches the AbstractEncoding in fieldResult, which
 * createFieldHandle and loadState clear. The result's asBoolean picks the range shown, unless
 * isSpecial makes the handle use asText instead.
 */
package app.layout2;

import app.core.Pattern2;
import app.core.StringUtils2;

public class FormulaField extends FieldBase implements RenderContext4 {
   /**
    * Cached evaluation; null means it must be rebuilt on the next use.
    */
   private AbstractEncoding fieldResult;

   /**
    * True selects section 3 of the switches, because getRightRange returns the set's leftRange;
    * false selects section 4.
    */
   private FieldValueHolder selectResultRange() {
      return this.fieldResult.asBoolean() ? this.getFieldCode().getRightRange() : this.getFieldCode().getLeftRange();
   }

   private FormulaField.FormulaFieldOperands getFieldCode() {
      FormatSwitches switches = this.getResultObject();
      return new FormulaField.FormulaFieldOperands(switches);
   }

   private AbstractEncoding createFieldResult() {
      FormulaField.FormulaFieldOperands operands = this.getFieldCode();
      return CriteriaEvaluator.evaluate(this, operands);
   }

   private void ensureResult2() {
      if (this.fieldResult == null) {
         this.fieldResult = this.createFieldResult();
      }
   }

   @Override
   final boolean isOverridable() {
      return !this.hasSeparatorBranch();
   }

   /**
    * Takes the text of section 3, normalizes line breaks and strips a leading '{' and a trailing
    * '}', so "{x}" gives "x".
    */
   @Deprecated
   public String getFormula() {
      FormulaField.FormulaFieldOperands operands = this.getFieldCode();
      FieldValueHolder range = operands.getRightRange();
      String formula = SpacingKind.normalizeLineBreaks(range.formatName(true));
      formula = StringUtils2.stripLeadingChar(formula, '{');
      formula = StringUtils2.stripTrailingChar(formula, '}');
      return formula;
   }

   /**
    * The cache is cleared once the handle is built, so each call evaluates the operands afresh.
    */
   @Override
   final Evaluator createFieldHandle() {
      this.ensureResult2();
      Evaluator handle;
      if (!this.fieldResult.isSpecial()) {
         FieldValueHolder range = this.selectResultRange();
         handle = new TextRunBuilder(this, range);
      } else {
         String text = this.fieldResult.asText();
         handle = new TextUpdateCommand(this, text);
      }

      this.fieldResult = null;
      return handle;
   }

   @Override
   final void rebuildResult() {
      this.ensureSeparator(true);
      super.rebuildResult();
   }

   /**
    * At level 0 the output sections 3 and 4 give 1 and any other range gives 0. At level 1 other
    * ranges give 1; of the output sections, only the one the current result selects gives 0. The
    * other one gives 3, and both give 3 when the result isSpecial. Any other level throws.
    */
   @Override
   final int parseFrom(Listener range) {
      switch(this.getOwner2().getMaxLevel()) {
         case 0:
            if (range == this.getFieldCode().getRightRange() || range == this.getFieldCode().getLeftRange()) {
               return 1;
            }

            return 0;
         case 1:
            if (range != this.getFieldCode().getRightRange() && range != this.getFieldCode().getLeftRange()) {
               return 1;
            }

            this.ensureResult2();
            return this.fieldResult.isSpecial() ? 3 : (range == this.selectResultRange() ? 0 : 3);
         default:
            throw new IllegalArgumentException();
      }
   }

   /**
    * Only the operand sections 0 and 2, reached through the Alt getters, invalidate the cached
    * result; edits to the output sections keep it.
    */
   @Override
   final void loadState(Listener range) {
      FormulaField.FormulaFieldOperands operands = this.getFieldCode();
      if (range == operands.getLeftRangeAlt() || range == operands.getRightRangeAlt()) {
         this.fieldResult = null;
      }

      super.loadState(range);
   }

   /**
    * With the list manager enabled, true only when the operands are exactly "0", "=" and "0";
    * otherwise false.
    */
   @Override
   @Deprecated
   public boolean isHidden() {
      if (!this.getStartNode().requireMainDocument().getListManager().isEnabled()) {
         return false;
      } else {
         NameSource operands = this.getFieldCode();
         return "0".equals(operands.getSecondName()) && "=".equals(operands.getFirstName()) && "0".equals(operands.getThirdName());
      }
   }

   @Override
   @Deprecated
   public boolean isDeleted() {
      return false;
   }

   /**
    * Adapts a FormulaOperandSet to NameSource: the first name is the operator, the second the left
    * text and the third the right text. Its range getters are crossed against the set's:
    * getRightRange returns leftRange and getLeftRange returns rightRange.
    */
   private static final class FormulaFieldOperands implements NameSource {
      /**
       * Needs at least one digit, so an empty left text does not match.
       */
      private static Pattern2 NUMERIC_PATTERN = new Pattern2("^[0-9]+$", 0);
      private FormulaField.FormulaFieldOperands.FormulaOperandSet operands;

      FormulaFieldOperands(FormatSwitches switches) {
         // Sections 0, 2, 3 and 4 become the field, result, left and right ranges; texts 0, 1 and
         // 2 become the left operand, the operator and the right operand.
         FormulaField.FormulaFieldOperands.FormulaOperandSet parsed = new FormulaField.FormulaFieldOperands.FormulaOperandSet(
            switches.getSection(0),
            switches.getText(0, false, false),
            switches.getText(1, false, false),
            switches.getSection(2),
            switches.getText(2, false, false),
            switches.getSection(3),
            switches.getSection(4)
         );
         // an unusable comparison is replaced by one that yields the second argument either way
         if ((primaryOperands(switches, parsed) != null ? primaryOperands(switches, parsed) : fallbackOperands(switches, parsed)) != null) {
            // primaryOperands wins when both would apply; both build the same replacement, with
            // section 1 as both output ranges.
            if (primaryOperands(switches, parsed) != null) {
               parsed = primaryOperands(switches, parsed);
            } else {
               parsed = fallbackOperands(switches, parsed);
            }
         }

         this.operands = parsed;
      }

      /**
       * Replaces the set when there are at least two sections, the operator is not valid and the
       * left text is not all digits. A left text of "12" keeps the parsed set, while "" or "ab"
       * does not.
       */
      private static FormulaField.FormulaFieldOperands.FormulaOperandSet fallbackOperands(
         FormatSwitches switches, FormulaField.FormulaFieldOperands.FormulaOperandSet parsed
      ) {
         if (switches.getSections().size() < 2) {
            return null;
         } else if (CriteriaEvaluator.isValidOperator(parsed.getOperator())) {
            return null;
         } else {
            return NUMERIC_PATTERN.matches(parsed.getLeft())
               ? null
               : new FormulaField.FormulaFieldOperands.FormulaOperandSet(null, "", "=", null, "", switches.getSection(1), switches.getSection(1));
         }
      }

      /**
       * Replaces the set when there are at least two sections and the operator is not valid but
       * the left text is a valid operator.
       */
      private static FormulaField.FormulaFieldOperands.FormulaOperandSet primaryOperands(
         FormatSwitches switches, FormulaField.FormulaFieldOperands.FormulaOperandSet parsed
      ) {
         if (switches.getSections().size() < 2) {
            return null;
         } else if (CriteriaEvaluator.isValidOperator(parsed.getOperator())) {
            return null;
         } else if (!CriteriaEvaluator.isValidOperator(parsed.getLeft())) {
            return null;
         } else {
            return new FormulaField.FormulaFieldOperands.FormulaOperandSet(
               null, "", "=", null, "", switches.getSection(1), switches.getSection(1)
            );
         }
      }

      @Override
      public final String getFirstName() {
         return this.operands.getOperator();
      }

      @Override
      public final String getSecondName() {
         return this.operands.getLeft();
      }

      @Override
      public final String getThirdName() {
         return this.operands.getRight();
      }

      final FieldValueHolder getLeftRange() {
         return this.operands.getRightRange();
      }

      final FieldValueHolder getRightRange() {
         return this.operands.getLeftRange();
      }

      final FieldValueHolder getRightRangeAlt() {
         return this.operands.getResultRange();
      }

      final FieldValueHolder getLeftRangeAlt() {
         return this.operands.getFieldRange();
      }

      private static final class FormulaOperandSet {
         private FieldValueHolder fieldRange;
         private String left;
         private String operator;
         private FieldValueHolder resultRange;
         private String right;
         private FieldValueHolder leftRange;
         private FieldValueHolder rightRange;

         FormulaOperandSet(
            FieldValueHolder fieldRange,
            String left,
            String operator,
            FieldValueHolder resultRange,
            String right,
            FieldValueHolder leftRange,
            FieldValueHolder rightRange
         ) {
            this.left = left;
            this.operator = operator;
            this.right = right;
            this.leftRange = leftRange;
            this.rightRange = rightRange;
            this.fieldRange = fieldRange;
            this.resultRange = resultRange;
         }

         final String getOperator() {
            return this.operator;
         }

         final String getLeft() {
            return this.left;
         }

         final String getRight() {
            return this.right;
         }

         final FieldValueHolder getRightRange() {
            return this.rightRange;
         }

         final FieldValueHolder getLeftRange() {
            return this.leftRange;
         }

         final FieldValueHolder getResultRange() {
            return this.resultRange;
         }

         final FieldValueHolder getFieldRange() {
            return this.fieldRange;
         }
      }
   }
}
