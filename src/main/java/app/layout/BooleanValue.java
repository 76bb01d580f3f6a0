package app.layout;

/**
 * Equality is by identity (isEqualTo uses ==), so values should come from valueOf or the two
 * constants rather than new instances.
 */
abstract class BooleanValue extends BaseNode2 implements FormulaToken {

   /** Value for boolean true */
   static final BooleanValue TRUE_INSTANCE = new TruePtg();

   /** Value for boolean false */
   static final BooleanValue FALSE_INSTANCE = new FalsePtg();

   /**
    * Return BooleanValue corresponding to argument value
    */
   static BooleanValue valueOf(boolean isTrue) {
      return isTrue ? TRUE_INSTANCE : FALSE_INSTANCE;
   }

   /** Append this to sb */
   @Override
   public void appendTo(char[] variableByte, ParseContext parseContext, StringBuilder sb) {
      sb.append(this);
   }


   /** No-op */
   @Override
   public void visit(ItemTransform tp) {
   }

   @Override
   public boolean isReference() {
      return false;
   }

   @Override
   public String formatValue(FormulaPrinter fs) {
      // With no printer the literal falls back to TRUE or FALSE; otherwise the printer supplies
      // the text.
      return fs == null? (booleanValue() ? "TRUE" : "FALSE") :
         fs.getBoolText(booleanValue());
   }

   @Override
   public void appendTo(StringBuilder text) {
      text.append(this);
   }

   /**
    * Return boolean value corresponding to this
    */
   public abstract boolean booleanValue();

   @Override
   public boolean isValue() {return true;}

   @Override
   public boolean isOperator() {return false;}

   /**
    * A boolean literal is a constant (both the operand and the token contract say so).
    */
   @Override
   public boolean isConstant() {return true;}

   @Override
   public boolean isEmpty() {return false;}

   /**
    * Resolving a boolean literal ends with itself, and as a token it is a leaf. (Operand and
    * FormulaToken both declare this default; a boolean value is both.)
    */
   @Override
   public boolean isTerminal() {return true;}

   /** A boolean value is a constant literal (Operand's reading; the token default says false). */
   @Override
   public boolean isLiteral() {return true;}

   @Override
   public boolean isFunction() {return false;}

   @Override
   public BooleanValue getEntry(EvalContext context) {
      return this;
   }

   /**
    * Token type 29 is also the first byte writeBytes emits for both subclasses.
    */
   @Override
   public byte getTypeCode() {return 29;}

   /**
    * Return 3
    */
   @Override
   public int size() {return 3;}

   @Override
   public FormulaToken resolve(char[] variableByte, ParseContext parseContext) {
      return this;
   }

   @Override
   public boolean addChild (FormulaToken child, ParseContext parseContext) {
      // A boolean literal takes no operands, so any child is reported through parseContext and
      // rejected.
      parseContext.reportError("Simple bool should not have child.");
      return false;
   }

   /**
    * Return this
    */
   @Override
   public Operand evaluate(char[] variableByte, ParseContext parseContext) {
      return this;
   }

   /**
    * Return true
    */
   @Override
   public boolean isNormal() {return true;}

   /**
    * Append literal representation of this to builder
    */
   @Override
   public void appendTo(StringBuilder builder, FormulaPrinter fmt) {
      builder.append(fmt == null ? (booleanValue() ? "TRUE" : "FALSE") :
         fmt.getBoolText(booleanValue()));
   }

   /**
    * Return true if argument equals this
    */
   @Override
   public boolean isEqualTo(Operand other) {return other == this;}

   /**
    * Move {@code ps.pos} forward 2 bytes.
    *
    * @return this
    */
   @Override
   public FormulaToken measure(char[] variableByte, ParseContext parseContext, ParseState2 ps) {
      // Advances past the two bytes writeBytes emits: the type byte and the value byte.
      ps.pos += 2;
      return this;
   }

   /**
    * Implementation for literal true
    */
   private static class TruePtg extends BooleanValue {
      /** Returns true */
      @Override
      public boolean booleanValue() {return true;}

      /** Returns 0 if other is this, 1 if other is normal, 3-other.size() otherwise */
      @Override
      public int compareTo(Object other) {
         if (other == this) return 0;
         Operand otherOp = (Operand) other;
         // TRUE sorts after every normal operand; for others the result is 3 minus their size,
         // e.g. a size of 5 gives -2 and a size of 3 gives 0.
         return otherOp.isNormal() ? 1 : 3 - otherOp.size();
      }

      @Override
      public Object getValue() {return FlagValue.trueValue;}

      @Override
      public EmptyValue getCell(EvalContext ic) {return EmptyValue.TRUE_VALUE;}

      @Override
      public String toString() {return "TRUE";}

      /**
       * Return one if the flag is set in parity or the options are strict, null otherwise.
       */
      @Override
      public NumberValue2 getCoefficient (EvalContext ic, int parity) {
         // Yields a numeric coefficient only when parity carries the flag or options are strict;
         // otherwise null, so TRUE contributes no number.
         return ArgumentHelper.hasFlag2(parity) || ic.options.isStrict() ?
            NumberValue2.ONE : null;
      }

      @Override
      public FormulaToken encode(char[] variableByte, ParseContext parseContext, ParseState2 ps) {
         byte[] data = ps.buf;
         // Encoded as type byte 29 followed by 1 for true.
         data[ps.pos++] = 29;
         data[ps.pos++] = 1;
         return this;
      }
   }

   /**
    * Implementation for literal false.
    */
   private static class FalsePtg extends BooleanValue {
      /** Returns false */
      @Override
      public boolean booleanValue() {return false;}

      /** Returns 0 if other is this, -1 if other is normal, 3-other.size() otherwise */
      @Override
      public int compareTo(Object other) {
         if (other == this) return 0;
         Operand otherOp = (Operand) other;
         // FALSE sorts before every normal operand; non-normal operands compare by 3 minus their
         // size, as in TruePtg.
         return otherOp.isNormal() ? -1 : 3 - otherOp.size();
      }

      @Override
      public Object getValue() {return FlagValue.falseValue;}

      @Override
      public EmptyValue getCell(EvalContext ic) {return EmptyValue.FALSE_VALUE;}

      @Override
      public String toString() {return "FALSE";}

      /**
       * Return zero if the flag is set in parity or the options are strict, null otherwise.
       */
      @Override
      public NumberValue2 getCoefficient (EvalContext ic, int parity) {
         // As in TruePtg, but the coefficient is zero.
         return ArgumentHelper.hasFlag2(parity) || ic.options.isStrict() ?
            NumberValue2.ZERO : null;
      }

      @Override
      public FormulaToken encode(char[] variableByte, ParseContext parseContext, ParseState2 ps) {
         byte[] data = ps.buf;
         data[ps.pos++] = 29;
         // Value byte 0 marks false.
         data[ps.pos++] = 0;
         return this;
      }
   }
}
