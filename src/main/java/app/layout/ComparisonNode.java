/*
 * Implements the comparison operators of the formula tree. evaluate resolves the left operand,
 * then the right, and returns the first one that reports isModified. Otherwise it reduces the
 * pair, chosen by the right operand's tag, to a three-way int, and the subclass's acceptsResult
 * maps that int to TRUE or FALSE. EqualNode and NotEqualNode use the boolean matchEquals family
 * instead. compileOptimized builds Grid plans when an operand resolves to a range; a fixed operand
 * is pushed into a criterion from the ValueFactory methods, whose inner classes reuse the same
 * static compare helpers. Coercion travels as evalContext.allowsTypeCoercion() or, inside
 * criteria, as flag bit 0x10.
 */
package app.layout;

import app.text.codec.ExceptionFormatter;

/**
 * Base of the six comparison operators. evaluate reduces the operands to a three-way result and
 * acceptsResult turns it into the operator's answer. As a ValueFactory it also builds criteria
 * that test range values against a fixed operand. size() tags are cast as 1 NumberValue2, 2
 * EmptyValue, 3 BooleanValue and 4 ErrorValue; tag 5 is compared as NULL.
 */
abstract class ComparisonNode
        extends CompositePath
        implements Formula, ValueFactory {

    /**
     * Each factory returns a new instance. The getTypeCode values of the subclasses (9 <, 10 <=,
     * 11 =, 12 >=, 13 >, 14 <>) are the type codes handed to criteria by resolveOperands and
     * compileOptimized.
     */
    public static ComparisonNode createEqual() {
        return new EqualNode();
    }

    public static ComparisonNode createGreaterEqual() {
        return new GreaterEqualNode();
    }

    public static ComparisonNode createGreater() {
        return new GreaterNode();
    }

    public static ComparisonNode createLessEqual() {
        return new LessEqualNode();
    }

    public static ComparisonNode createLess() {
        return new LessNode();
    }

    public static ComparisonNode createNotEqual() {
        return new NotEqualNode();
    }

    /**
     * Returns a negative, zero or positive rank for the left operand against the number rhsValue.
     * Without coercion, text and booleans always rank above (1). With coercion, text ranks as if
     * it were zero, and a boolean as 1.0 or 0.0; for example, TRUE against 0.5 compares 1.0 with
     * 0.5.
     */
    static int compareNumber(Operand lhsNode, double rhsValue, boolean allowTypeCoercion) {
        switch (lhsNode.size()) {
            case 1:  break;
            case 2:  if (allowTypeCoercion) {
                         // Text is ranked as zero. With rhs 0 the result is 0; with rhs -2 it is
                         // 1, text above; with rhs 3 it is -1.
                         return app.core.MathUtil.isNearZero(rhsValue) ? 0 : (rhsValue < 0.0d ? 1 : -1);
                     }
                     return 1;
            case 3:  if (allowTypeCoercion) {
                         boolean lb = ((BooleanValue)lhsNode).booleanValue();
                         return NumericCriterion.compareDoubles(lb ? 1.0d : 0.0d, rhsValue);
                     }
                     return 1;
            // NULL uses the same zero ranking whether or not coercion is on.
            case 5:  return app.core.MathUtil.isNearZero(rhsValue) ? 0 : (rhsValue < 0.0d ? 1 : -1);
            // Tag 4 has no case of its own, so errors land here with unknown tags and rank below
            // (-1).
            default: if (ExceptionFormatter.isDebug()) {
                         ExceptionFormatter.logMessage("Unsupported node type to compare with Number: " + lhsNode.size());
                     }
                     return -1;
        }

        // Only tag 1 reaches this line, so the cast cannot fail here.
        return NumericCriterion.compareDoubles(((NumberValue2)lhsNode).doubleValue(), rhsValue);
    }

    /**
     * Ranks the left operand against a string. Without coercion a number ranks below (-1); with
     * coercion its sign is used, so the string acts like zero. For example, -2 gives a negative
     * rank and 5 a positive one.
     */
    static int compareString(Operand lhsNode, EmptyValue rhsNode, EvalContext evalContext) {
        switch (lhsNode.size()) {
            case 1:  return evalContext.allowsTypeCoercion() ? ((NumberValue2)lhsNode).sign() : -1;
            case 2:  EmptyValue lhsString = (EmptyValue)lhsNode;
                     // Sort keys are compared only when both sides have one; otherwise the texts
                     // go through colorMap.compare with the flag true.
                     return lhsString.getSortKey() != null &&
                            rhsNode.getSortKey() != null
                                 ? lhsString.getSortKey().compareTo(rhsNode.getSortKey())
                                 : evalContext.renderContext.colorMap.compare(lhsString.getText(), rhsNode.getText(), true);
            // A boolean ranks above text unless coercion is on; then TRUE ranks above (1) and
            // FALSE ranks equal (0).
            case 3:  if (!evalContext.allowsTypeCoercion()) {
                         return 1;
                     }
                     return ((BooleanValue)lhsNode).booleanValue() ? 1 : 0;
            // NULL equals a blank string, or any string under coercion; otherwise it ranks below.
            case 5:  return rhsNode.isBlank() ||
                            evalContext.allowsTypeCoercion()
                                 ? 0
                                 : -1;
            // Unlike compareNumber, this path logs only when options.log is enabled, not on the
            // debug flag.
            default: if (evalContext.options.log.isEnabled()) {
                         ExceptionFormatter.logMessage("Unsupported node type to compare with String: " + lhsNode.size());
                     }
                     return -1;
        }
    }

    /**
     * Ranks the left operand against NULL, which acts as zero for numbers through sign(). Text
     * ranks equal when it is blank or allowStringFlag is set, and above otherwise. TRUE ranks
     * above and FALSE equal, and NULL equals NULL. evaluate passes allowsTypeCoercion() as
     * allowStringFlag.
     */
    static int compareNull(Operand lhsNode, boolean allowStringFlag) {
        switch (lhsNode.size()) {
            case 1:  return ((NumberValue2)lhsNode).sign();
            case 2:  return ((EmptyValue)lhsNode).isBlank() ||
                            allowStringFlag
                                 ? 0
                                 : 1;
            case 3:  return ((BooleanValue)lhsNode).booleanValue() ? 1 : 0;
            case 5:  return 0;
            default: if (ExceptionFormatter.isDebug()) {
                         ExceptionFormatter.logMessage("Unsupported node type to compare with NULL: " + lhsNode.size());
                     }
                     // Errors and unknown tags rank above NULL here, the opposite of the -1
                     // default used by the other compare helpers.
                     return 1;
        }
    }

    /**
     * Ranks the left operand against a boolean. Under coercion a number is ranked against 1 for
     * TRUE through compareToOne, or against 0 for FALSE through its sign. Text then ranks equal to
     * FALSE and below TRUE. Without coercion, numbers and text rank below.
     */
    static int compareBoolean(Operand lhsNode, boolean rhsValue, boolean allowTypeCoercion) {
        switch (lhsNode.size()) {
            case 1:  return allowTypeCoercion
                                 ? rhsValue
                                     ? ((NumberValue2)lhsNode).compareToOne()
                                     : ((NumberValue2)lhsNode).sign()
                                 : -1;
            case 2:  return allowTypeCoercion
                                 ? rhsValue
                                     ? -1
                                     : 0
                                 : -1;
            // FALSE orders before TRUE. TRUE against false gives 1, equal values give 0, and FALSE
            // against true gives -1.
            case 3:  return ((BooleanValue)lhsNode).booleanValue()
                                 ? !rhsValue ? 1 : 0
                                 : !rhsValue ? 0 : -1;
            // An error ranks above any boolean.
            case 4:  return 1;
            // NULL behaves as FALSE.
            case 5:  return !rhsValue ? 0 : -1;
            default: if (ExceptionFormatter.isDebug()) {
                         ExceptionFormatter.logMessage("Unsupported node type to compare with Boolean: " + lhsNode.size());
                     }
                     return -1;
        }
    }

    /**
     * Builds a new node of the same subclass over already resolved operands. It clears the
     * compiled state so the copy is compiled again, then wraps it in a ConstantCursor as a
     * single-cell Grid. resolveOperands uses this once both sides have collapsed to single values.
     */
    private Grid copyWithOperands(Operand lhsNode, Operand rhsNode) {
        ComparisonNode comparisonNode = (ComparisonNode)copy();
        comparisonNode.leftOperand = lhsNode;
        comparisonNode.rightOperand = rhsNode;
        comparisonNode.setCompiled(false);

        return new ConstantCursor(comparisonNode);
    }

    /**
     * Equality of the left operand with a number. NULL, and FALSE under coercion, match a
     * near-zero rhsValue. TRUE is treated as 1.0, and numbers go through nearlyEquals, so tiny
     * floating differences still match. Errors never match.
     */
    static boolean matchNumber(Operand lhsNode, double rhsValue, EvalContext evalContext) {
        double lhsValue;

        switch (lhsNode.size()) {
            case 1:  lhsValue = ((NumberValue2)lhsNode).doubleValue();
                     break;
            // Under coercion, text matches only an rhsValue strictly between -Double.MIN_VALUE and
            // Double.MIN_VALUE, which is 0.0 or -0.0, not the isNearZero band used for NULL and
            // FALSE.
            case 2:  return evalContext.allowsTypeCoercion()
                                 ? (rhsValue < Double.MIN_VALUE) &&
                                   (rhsValue > -Double.MIN_VALUE)
                                 : false;
            case 3:  if (!evalContext.allowsTypeCoercion()) {
                         return false;
                     }
                     boolean boolVal = ((BooleanValue)lhsNode).booleanValue();
                     if (!boolVal) {
                         return app.core.MathUtil.isNearZero(rhsValue);
                     }
                     // TRUE continues to the nearlyEquals test below as 1.0, so for example rhs
                     // 1.0 matches and rhs 2.0 does not.
                     lhsValue = 1.0d;
                     break;
            case 4:  return false;
            case 5:  return app.core.MathUtil.isNearZero(rhsValue);
            default: if (evalContext.options.log.isEnabled()) {
                         ExceptionFormatter.logMessage("Unsupported node type to match Number: " + lhsNode.size());
                     }
                     return false;
        }

        return app.core.MathUtil.nearlyEquals(lhsValue, rhsValue);
    }

    /**
     * Equality used by the = and <> nodes, chosen by the right operand's tag. Text against text
     * uses sort keys when both sides have one, and otherwise colorMap.compare equal to 0. A left
     * operand that is not text, set against a string, goes to matchString with the right operand's
     * text. A right-hand error never matches.
     */
    public static boolean matchEquals(Operand lhsNode, Operand rhsNode, EvalContext evalContext) {
        // The identity check runs before any tag test, so the same instance equals itself whatever
        // its tag.
        if (lhsNode == rhsNode) {
            return true;
        }

        switch (rhsNode.size()) {
            case 1:  return matchNumber(lhsNode, ((NumberValue2)rhsNode).doubleValue(), evalContext);
            case 2:  return lhsNode.isText()
                                 ? ((EmptyValue)lhsNode).getSortKey() != null &&
                                   ((EmptyValue)rhsNode).getSortKey() != null
                                        ? ((EmptyValue)lhsNode).getSortKey().compareTo(
                                               ((EmptyValue)rhsNode).getSortKey()) == 0
                                        : evalContext.renderContext.colorMap.compare(
                                               ((EmptyValue)lhsNode).getText(),
                                               ((EmptyValue)rhsNode).getText(), true) == 0
                                 : matchString(lhsNode, ((EmptyValue)rhsNode).getText(), evalContext);
            case 3:  return matchBoolean(lhsNode, ((BooleanValue)rhsNode).booleanValue(), evalContext);
            case 4:  return false;
            case 5:  return matchNull(lhsNode, evalContext);
            default: if (evalContext.options.log.isEnabled()) {
                         ExceptionFormatter.logMessage("Unsupported node type to compare EQ/NE: " + rhsNode.size());
                     }
                     return false;
        }
    }

    /**
     * Whether the left operand equals NULL. A number matches when isSubnormal() is true. Text
     * matches when it is blank or coercion is on, and FALSE and NULL always match. Errors never
     * match.
     */
    static boolean matchNull(Operand lhsNode, EvalContext evalContext) {
        switch (lhsNode.size()) {
            case 1:  return ((NumberValue2)lhsNode).isSubnormal();
            case 2:  EmptyValue lhsString = (EmptyValue)lhsNode;
                     return lhsString.isBlank() ||
                            evalContext.allowsTypeCoercion();
            case 3:  return !((BooleanValue)lhsNode).booleanValue();
            case 4:  return false;
            case 5:  return true;
            default: if (evalContext.options.log.isEnabled()) {
                         ExceptionFormatter.logMessage("Unsupported node type to match NULL: " + lhsNode.size());
                     }
                     return false;
        }
    }

    /**
     * Whether the left operand equals the string rhsValue. Under coercion a number matches only
     * when it is zero, and only FALSE matches among booleans. NULL matches an empty rhsValue, or
     * any string under coercion. Text is compared by colorMap with rhsValue passed first.
     */
    static boolean matchString(Operand lhsNode, String rhsValue, EvalContext evalContext) {
        switch (lhsNode.size()) {
            case 1:  return evalContext.allowsTypeCoercion()
                                 ? ((NumberValue2)lhsNode).isZero()
                                 : false;
            case 2:  return evalContext.renderContext.colorMap.compare(rhsValue,
                        ((EmptyValue)lhsNode).getText(), true) == 0;
            case 3:  return evalContext.allowsTypeCoercion()
                                 ? !((BooleanValue)lhsNode).booleanValue()
                                 : false;
            case 4:  return false;
            case 5:  return "".equals(rhsValue) ||
                            evalContext.allowsTypeCoercion();
            default: if (evalContext.options.log.isEnabled()) {
                         ExceptionFormatter.logMessage("Unsupported node type to compare with String: " + lhsNode.size());
                     }
                     return false;
        }
    }

    /**
     * Whether the left operand equals a boolean. Under coercion a number must equal exactly 1.0 or
     * 0.0, and the getValue comparison uses ==, not a tolerance. Under coercion text matches FALSE
     * only. NULL matches FALSE.
     */
    static boolean matchBoolean(Operand lhsNode, boolean rhs, EvalContext evalContext) {
        switch (lhsNode.size()) {
            case 1:  return evalContext.allowsTypeCoercion()
                                 ? ((NumberValue2)lhsNode).getValue() == (rhs ? 1.0d : 0.0d)
                                 : false;
            case 2:  return evalContext.allowsTypeCoercion()
                                 ? !rhs
                                 : false;
            case 3:  return ((BooleanValue)lhsNode).booleanValue() == rhs;
            case 4:  return false;
            case 5:  return !rhs;
            default: if (evalContext.options.log.isEnabled()) {
                         ExceptionFormatter.logMessage("Unsupported node type to match Boolean: " + lhsNode.size());
                     }
                     return false;
        }
    }

    /**
     * Finishes compileOptimized once the left side is a single value. It resolves the right
     * reference chain. A modified right value wins first, then a modified left value, which is
     * repeated over the right side's extent. A frozen right side is then tried, and the general
     * per-cell plan comes last.
     */
    private Grid resolveOperands(Operand lhsVal, EvalContext evalContext) {
        Operand rhsVal = ArgumentHelper.resolveRefChain(rightOperand, evalContext);
        if (rhsVal.isModified()) {
            return new ConstantCursor(rhsVal, 13);
        }
        if (lhsVal.isModified()) {
            // countBits packs the row and column counts into one long, and BaseNode2 unpacks them
            // for the ConstNode extent.
            long bits = rhsVal.countBits(evalContext, 64);
            // a packed extent of one row and one column
            return bits == 0x100000001L
                        ? new ConstantCursor(lhsVal, 13)
                        : new ConstNode(lhsVal, 13, BaseNode2.rowCount(bits), BaseNode2.columnCount(bits));
        }
        // When hasFlag is false, a frozen right side is cast to RangeValue and asked to filter
        // with a criterion. The criterion is built from the left value under this operator's type
        // code and negated. A null result falls through to the compiled path.
        if (rhsVal.isFrozen()) {
            if (rhsVal.hasFlag(evalContext)) {
                return copyWithOperands(lhsVal, rhsVal);
            }
            Grid vtable =
                     ((RangeValue)rhsVal).adjustForOutput(evalContext,
                             (CriteriaCondition)createRefValue(getTypeCode(), lhsVal.inverse(
                                     evalContext), evalContext).negate(), 5);
            if (vtable != null) {
                return vtable;
            }
        }

        // When the compiled right side isLinear, it is flagged and its cell (0,0) is taken as the
        // sole value. Otherwise an OffsetView runs this node per element, with the left value
        // fixed by a ChainedEvaluator at the current row and column.
        Grid f2vtable = rhsVal.compileOptimized(evalContext, 64);
        if (f2vtable.isLinear()) {
            f2vtable.setFlag(true);
            return copyWithOperands(lhsVal, f2vtable.valueAt(0, 0));
        }

        return new OffsetView(f2vtable,
                new ChainedEvaluator(evalContext, this,
                        evalContext.row, evalContext.column, lhsVal),
                evalContext);
    }

    /**
     * Each ValueFactory method builds a criterion that carries the given type code. A coercion
     * setting is turned into flag 0x10 by each criterion's constructor.
     */
    @Override
    public CriteriaCondition createBoolValue(byte typeCode, boolean value, EvalContext evalContext) {
        return new BooleanComparison(typeCode, value, evalContext.allowsTypeCoercion());
    }

    @Override
    public CriteriaCondition createEmptyValue(byte typeCode, EvalContext evalContext) {
        return new NullComparison(typeCode, evalContext.allowsTypeCoercion());
    }

    @Override
    public CriteriaCondition createStringValue(byte typeCode, EmptyValue value, EvalContext evalContext) {
        return new StringComparison(typeCode, value, null, evalContext.allowsTypeCoercion());
    }

    /**
     * Picks the criterion class from the value's tag, and each class reuses the matching static
     * compare helper. An unknown tag returns null.
     */
    @Override
    public CriteriaCondition createRefValue(byte typeCode, Operand value, EvalContext evalContext) {
        switch (value.size()) {
            case 1:  return new NumberComparison(typeCode,
                                                 ((NumberValue2)value).doubleValue(),
                                                 evalContext.allowsTypeCoercion());
            case 2:  return new StringComparison(typeCode, (EmptyValue)value, null, evalContext.allowsTypeCoercion());
            case 3:  return new BooleanComparison(typeCode,
                                                  ((BooleanValue)value).booleanValue(),
                                                  evalContext.allowsTypeCoercion());
            case 4:  return new ErrorCriterion(typeCode, (ErrorValue)value);
            case 5:  return new NullComparison(typeCode, evalContext.allowsTypeCoercion());
            default: return null;
        }
    }

    /**
     * Default evaluation for <, <=, > and >=. The left operand is resolved first, and a modified
     * left value is returned without touching the right. The same instance on both sides gives 0.
     * For 3 < 5, compareNumber compares 3.0 with 5.0, and a negative rank makes LessNode's
     * acceptsResult true.
     */
    @Override
    protected Operand evaluate(EvalContext evalContext) {
        Operand lhsVal = leftOperand.inverse(evalContext);
        if (lhsVal.isModified()) {
            return lhsVal;
        }

        Operand rhsVal = rightOperand.inverse(evalContext);
        if (rhsVal.isModified()) {
            return rhsVal;
        }

        int result;
        if (lhsVal == rhsVal) {
            result = 0;
        } else {
            switch (rhsVal.size()) {
                case 1:  result = compareNumber(lhsVal, ((NumberValue2)rhsVal).doubleValue(), evalContext.allowsTypeCoercion());
                         break;
                case 2:  result = compareString(lhsVal, (EmptyValue)rhsVal, evalContext);
                         break;
                case 3:  result = compareBoolean(lhsVal, ((BooleanValue)rhsVal).booleanValue(), evalContext.allowsTypeCoercion());
                         break;
                case 5:  result = compareNull(lhsVal, evalContext.allowsTypeCoercion());
                         break;
                // A right-hand tag 4 has no case, so it lands here with result -1, which < and <=
                // accept.
                default: if (evalContext.options.log.isEnabled()) {
                             ExceptionFormatter.logMessage("Unsupported node type to compare for Operator: " + rhsVal.size());
                         }
                         result = -1;
            }
        }

        return acceptsResult(result) ? BooleanValue.TRUE_INSTANCE :
                                       BooleanValue.FALSE_INSTANCE;
    }

    @Override
    public CriteriaCondition createNumberValue(byte typeCode, double value, EvalContext evalContext) {
        return new NumberComparison(typeCode, value, evalContext.allowsTypeCoercion());
    }

    /**
     * Maps the three-way rank from evaluate, or from a criterion, to the operator's answer; each
     * subclass tests the rank's sign.
     */
    public abstract boolean acceptsResult(int result);

    /**
     * Falls back to the parent plan when optimization is disabled or off, or in limited mode for
     * typeCode 96. Otherwise it resolves the left chain. A modified left value is repeated over
     * the right operand's extent. A frozen left side (a RangeValue) gets a criterion or a pairwise
     * plan. A single left value is handed to resolveOperands.
     */
    @Override
    public Grid compileOptimized(EvalContext evalContext, int typeCode) {
        if (evalContext.disableOptimization ||
            !evalContext.optimize ||
            (evalContext.limitedMode && typeCode == 96)) {
            return super.compileOptimized(evalContext, typeCode);
        }

        Operand lhsValue = ArgumentHelper.resolveRefChain(leftOperand, evalContext);
        if (lhsValue.isModified()) {
            long bits = rightOperand.countBits(evalContext, typeCode);
            // a packed extent of one row and one column
            return bits == 0x100000001L
                        ? new ConstantCursor(lhsValue, 13)
                        : new ConstNode(lhsValue, 13, BaseNode2.rowCount(bits), BaseNode2.columnCount(bits));
        }

        if (lhsValue.isFrozen()) {
            // A frozen left side with hasFlag set is unwrapped through inverse and then treated as
            // a single value.
            if (lhsValue.hasFlag(evalContext)) {
                lhsValue = lhsValue.inverse(evalContext);
                return resolveOperands(lhsValue, evalContext);
            }

            // With a single right value, the left range is filtered directly through a criterion
            // built from that value. No negate is applied here, because the range is already on
            // the left. A null result falls back to a per-element OffsetView.
            Grid f2vtable = rightOperand.compileOptimized(evalContext, 64);
            if (f2vtable.isLinear()) {
                f2vtable.setFlag(true);
                Operand rhsValue = f2vtable.valueAt(0, 0);
                rhsValue = rhsValue.inverse(evalContext);
                Grid vtable = ((RangeValue)lhsValue).adjustForOutput(evalContext, createRefValue(getTypeCode(), rhsValue.inverse(evalContext), evalContext), 5);
                if (vtable != null) {
                    return vtable;
                }
                return new OffsetView(lhsValue.compileOptimized(evalContext, 64),
                                      new ChainedEvaluator(evalContext, this,
                                              evalContext.row, evalContext.column,
                                              rhsValue),
                                      evalContext);
            }
            // Both sides are ranges, so SpanFactory.combinePair pairs their cells and evaluates
            // this node per pair through a CellReferenceNode.
            return SpanFactory.combinePair(lhsValue.compileOptimized(evalContext, 64),
                    f2vtable,
                    evalContext,
                    new CellReferenceNode(evalContext, this,
                            evalContext.row, evalContext.column));
        }

        Grid f1vtable = lhsValue.compileOptimized(evalContext, 64);
        if (f1vtable.isLinear()) {
            f1vtable.setFlag(true);
            lhsValue = f1vtable.valueAt(0, 0);
            lhsValue = lhsValue.inverse(evalContext);
            return resolveOperands(lhsValue, evalContext);
        }

        Grid f2vtable = rightOperand.compileOptimized(evalContext, 64);
        // When the compiled right side reports size() 4, its first value is repeated over the left
        // grid's depth() by length2(), without evaluating any pair.
        if (f2vtable.size() == 4) {
            f2vtable.setFlag(true);
            Operand fixedValue = f2vtable.valueAt(0, 0);
            return new ConstNode(fixedValue, 13,
                                 f1vtable.depth(), f1vtable.length2());
        }

        if (f2vtable.isLinear()) {
            f2vtable.setFlag(true);
            return new OffsetView(f1vtable,
                        new ChainedEvaluator(evalContext, this,
                                evalContext.row, evalContext.column,
                                f2vtable.valueAt(0, 0)),
                        evalContext);
        }

        return SpanFactory.combinePair(f1vtable, f2vtable,
                        evalContext,
                        new CellReferenceNode(evalContext, this,
                                evalContext.row, evalContext.column));
    }

    /**
     * Array values become an ErrorCriterion, the same class createRefValue uses for tag 4.
     */
    @Override
    public CriteriaCondition createArrayValue(byte typeCode, ErrorValue value, EvalContext evalContext) {
        return new ErrorCriterion(typeCode, value);
    }

    /**
     * Equality node with type code 11.
     */
    private static class EqualNode extends ComparisonNode {
        @Override
        public CompositePath copy() {
            return new EqualNode();
        }

        @Override
        public byte getTypeCode() {
            return 11;
        }

        @Override
        public void appendOperator(StringBuilder buf, FormulaPrinter renderer) {
            buf.append("=");
        }

        @Override
        public boolean acceptsResult(int result) {
            return result == 0;
        }

        /**
         * Overrides the base three-way path with matchEquals, so = follows the match* rules. Those
         * rules include nearlyEquals tolerance for numbers and match text with a number only at
         * exactly zero.
         */
        @Override
        protected Operand evaluate(EvalContext evalContext) {
            Operand lhsVal = leftOperand.inverse(evalContext);
            if (lhsVal.isModified()) {
                return lhsVal;
            }

            Operand rhsVal = rightOperand.inverse(evalContext);
            if (rhsVal.isModified()) {
                return rhsVal;
            }

            boolean result = matchEquals(lhsVal, rhsVal, evalContext);
            return result ? BooleanValue.TRUE_INSTANCE : BooleanValue.FALSE_INSTANCE;
        }

        @Override
        public String getOperatorSymbol() {
            return "=";
        }
    }

    /**
     * Greater-or-equal node with type code 12; it accepts any rank of 0 or above.
     */
    private static class GreaterEqualNode extends ComparisonNode {
        @Override
        public CompositePath copy() {
            return new GreaterEqualNode();
        }

        @Override
        public byte getTypeCode() {
            return 12;
        }

        @Override
        public void appendOperator(StringBuilder buf, FormulaPrinter renderer) {
            buf.append(">=");
        }

        @Override
        public boolean acceptsResult(int result) {
            return result >= 0;
        }

        @Override
        public String getOperatorSymbol() {
            return ">=";
        }
    }

    /**
     * Greater-than node with type code 13; it accepts only a positive rank.
     */
    private static class GreaterNode extends ComparisonNode {
        @Override
        public CompositePath copy() {
            return new GreaterNode();
        }

        @Override
        public byte getTypeCode() {
            return 13;
        }

        @Override
        public void appendOperator(StringBuilder buf, FormulaPrinter renderer) {
            buf.append(">");
        }

        @Override
        public boolean acceptsResult(int result) {
            return result > 0;
        }

        @Override
        public String getOperatorSymbol() {
            return ">";
        }
    }

    /**
     * Less-or-equal node with type code 10; it accepts any rank of 0 or below.
     */
    private static class LessEqualNode extends ComparisonNode {
        @Override
        public CompositePath copy() {
            return new LessEqualNode();
        }

        @Override
        public byte getTypeCode() {
            return 10;
        }

        @Override
        public void appendOperator(StringBuilder buf, FormulaPrinter renderer) {
            buf.append("<=");
        }

        @Override
        public boolean acceptsResult(int result) {
            return result <= 0;
        }

        @Override
        public String getOperatorSymbol() {
            return "<=";
        }
    }

    /**
     * Less-than node with type code 9; it accepts only a negative rank.
     */
    private static class LessNode extends ComparisonNode {
        @Override
        public CompositePath copy() {
            return new LessNode();
        }

        @Override
        public byte getTypeCode() {
            return 9;
        }

        @Override
        public void appendOperator(StringBuilder buf, FormulaPrinter renderer) {
            buf.append("<");
        }

        @Override
        public boolean acceptsResult(int result) {
            return result < 0;
        }

        @Override
        public String getOperatorSymbol() {
            return "<";
        }
    }

    /**
     * Not-equal node with type code 14.
     */
    private static class NotEqualNode extends ComparisonNode {
        @Override
        public CompositePath copy() {
            return new NotEqualNode();
        }

        @Override
        public byte getTypeCode() {
            return 14;
        }

        @Override
        public void appendOperator(StringBuilder buf, FormulaPrinter renderer) {
            buf.append("<>");
        }

        @Override
        public boolean acceptsResult(int result) {
            return result != 0;
        }

        /**
         * Uses matchEquals like EqualNode, with the answer inverted. acceptsResult is used only by
         * criteria built for this operator.
         */
        @Override
        protected Operand evaluate(EvalContext evalContext) {
            Operand lhsVal = leftOperand.inverse(evalContext);
            if (lhsVal.isModified()) {
                return lhsVal;
            }

            Operand rhsVal = rightOperand.inverse(evalContext);
            if (rhsVal.isModified()) {
                return rhsVal;
            }

            boolean result = matchEquals(lhsVal, rhsVal, evalContext);
            return result ? BooleanValue.FALSE_INSTANCE : BooleanValue.TRUE_INSTANCE;
        }

        @Override
        public String getOperatorSymbol() {
            return "<>";
        }
    }

    /**
     * Criterion that tests values against a fixed string; bit 0x10 of flags carries coercion.
     * matchesValue turns a raw address/value pair into an Operand through
     * ArgumentHelper.fromTypedObject. The ranking mirrors compareString, and text goes to
     * matchStringNode.
     */
    private class StringComparison extends MatchContext {
        StringComparison(byte typeCode, EmptyValue value, Recorder recorder, boolean allowTypeCoercion) {
            super(typeCode, value, 0, recorder, allowTypeCoercion ? 16 : 0);
        }

        private StringComparison(byte typeCode, StringComparison ctx) {
            super(typeCode, ctx);
        }

        @Override
        CriteriaCondition withOperator(byte typeCode) {
            return new StringComparison(typeCode, this);
        }

        @Override
        public boolean matchesValue(int address, Object value) {
            Operand lhsNode =
                    ArgumentHelper.fromTypedObject(address, value);
            return matchesOperand(lhsNode);
        }

        @Override
        public boolean matchesOperand(Operand node) {
            int result;

            switch (node.size()) {
                case 1:  result = (flags & 0x10) != 0
                                        ? ((NumberValue2)node).sign()
                                        : -1;
                         break;
                case 2:  return matchStringNode(node);
                case 3:  result = (flags & 0x10) != 0
                                       ? ((BooleanValue)node).booleanValue() ? 1 : 0
                                       : 1;
                        break;
                // NULL ranks equal when pattern is empty or coercion is on, and below otherwise.
                case 5:  result =
                          pattern.length() < 1 ||
                                (flags & 0x10) != 0
                                ? 0
                                : -1;
                         break;
                // Unknown tags return false directly instead of going through matchesResult, so
                // for every operator no such value matches, including <>.
                default: if (ExceptionFormatter.isDebug()) {
                             ExceptionFormatter.logMessage("Unsupported node type to compare with String: " + node.size());
                         }
                         return false;
            }

            return matchesResult(result);
        }

        @Override
        public boolean isNotEqualOrAll() {
            return (flags & 0x10) == 0
                        ? matchesResult(-1)
                        : false;
        }

        @Override
        public boolean isNotAllOrEqual() {
            return (flags & 0x10) == 0
                        ? !matchesResult(-1)
                        : false;
        }

        @Override
        public double[] getNumbers() {
            return (flags & 0x10) != 0 &&
                   getOperator() == 11
                        ? new double[] { 0.0d }
                        : null;
        }

        @Override
        public double[] getAltNumbers() {
            return (flags & 0x10) != 0 &&
                   getOperator() == 14
                        ? new double[] { 0.0d }
                        : null;
        }
    }

    /**
     * Criterion that tests values against the fixed boolean getExpected(), with coercion in bit
     * 0x10. Both match methods delegate to compareBoolean, so criteria and evaluate give the same
     * answer.
     */
    private class BooleanComparison extends BooleanCriterion {
        private BooleanComparison(byte typeCode, BooleanComparison ctx) {
            super(typeCode, ctx);
        }

        BooleanComparison(byte typeCode, boolean rhsValue, boolean allowTypeCoercion) {
            super(typeCode, rhsValue, allowTypeCoercion ? 16 : 0);
        }

        @Override
        CriteriaCondition withOperator(byte typeCode) {
            return new BooleanComparison(typeCode, this);
        }

        @Override
        public boolean matchesValue(int address, Object value) {
            Operand lhsNode =
                    ArgumentHelper.fromTypedObject(address, value);
            return matchesResult(compareBoolean(lhsNode, getExpected(), (flags & 0x10) != 0));
        }

        @Override
        public boolean matchesOperand(Operand node) {
            int result = compareBoolean(node, getExpected(), (flags & 0x10) != 0);
            return matchesResult(result);
        }

        /**
         * Tests matchesResult on the rank numbers and text would get from compareBoolean. Without
         * coercion that rank is -1. With coercion it is the rank of text: -1 against TRUE, 0
         * against FALSE. isNotEqualOrAll repeats the same test, and the Not variants negate it.
         */
        @Override
        public boolean isNotEqualCase() {
            return (flags & 0x10) == 0
                        ? matchesResult(-1)
                        : matchesResult(getExpected() ? -1 : 0);
        }

        @Override
        public boolean isNotNotEqualCase() {
            return (flags & 0x10) == 0
                        ? !matchesResult(-1)
                        : !matchesResult(getExpected() ? -1 : 0);
        }

        @Override
        public boolean isNotEqualOrAll() {
            return (flags & 0x10) == 0
                        ? matchesResult(-1)
                        : matchesResult(getExpected() ? -1 : 0);
        }

        @Override
        public boolean isNotAllOrEqual() {
            return (flags & 0x10) == 0
                        ? !matchesResult(-1)
                        : !matchesResult(getExpected() ? -1 : 0);
        }

        /**
         * Under coercion, = (11) matches the number equal to the expected boolean, 1.0 for TRUE
         * and 0.0 for FALSE; getAltNumbers gives the same for <> (14).
         */
        @Override
        public double[] getNumbers() {
            return (flags & 0x10) != 0 &&
                   getOperator() == 11
                        ? new double[] { getExpected() ? 1.0d : 0.0d }
                        : null;
        }

        @Override
        public double[] getAltNumbers() {
            return (flags & 0x10) != 0 &&
                   getOperator() == 14
                        ? new double[] { getExpected() ? 1.0d : 0.0d }
                        : null;
        }
    }

    /**
     * Criterion that tests values against NULL through compareNull, with coercion in bit 0x10.
     */
    private class NullComparison extends NullCriterion {
        private NullComparison(byte typeCode, NullComparison ctx) {
            super(typeCode, ctx);
        }

        NullComparison(byte typeCode, boolean allowTypeCoercion) {
            super(typeCode, allowTypeCoercion ? 16 : 0);
        }

        @Override
        CriteriaCondition withOperator(byte typeCode) {
            return new NullComparison(typeCode, this);
        }

        @Override
        public boolean matchesValue(int address, Object value) {
            Operand lhsNode =
                    ArgumentHelper.fromTypedObject(address, value);
            return matchesResult(compareNull(lhsNode, (flags & 0x10) != 0));
        }

        @Override
        public boolean matchesOperand(Operand node) {
            return matchesResult(compareNull(node, (flags & 0x10) != 0));
        }

        /**
         * Without coercion, true only for >= (12). With coercion, it is whether the operator
         * accepts rank 0, which all text gets once allowStringFlag is set.
         */
        @Override
        public boolean isNotEqualCase() {
            return (flags & 0x10) == 0
                        ? getOperator() == 12
                        : matchesResult(0);
        }

        @Override
        public boolean isNotNotEqualCase() {
            return (flags & 0x10) == 0
                        ? !(getOperator() == 12)
                        : !matchesResult(0);
        }

        /**
         * Without coercion, blank text ranks 0 and other text ranks 1 against NULL. So = and <=
         * (11, 10) match the empty string, and getAltStrings gives the empty string for <> and >
         * (14, 13).
         */
        @Override
        public String[] getStringArgs() {
            return (flags & 0x10) != 0
                        ? null
                        : getOperator() == 11 || getOperator() == 10
                            ? new String[] { "" }
                            : null;
        }

        @Override
        public String[] getAltStrings() {
            return (flags & 0x10) != 0
                        ? null
                        : getOperator() == 14 || getOperator() == 13
                            ? new String[] { "" }
                            : null;
        }

        /**
         * Not conditioned on coercion, because compareNull ranks numbers by sign in both modes.
         * For = (11) the number 0.0 matches, and for <> (14) it is the alternative.
         */
        @Override
        public double[] getNumbers() {
            return getOperator() == 11
                        ? new double[] { 0.0d }
                        : null;
        }

        @Override
        public double[] getAltNumbers() {
            return getOperator() == 14
                        ? new double[] { 0.0d }
                        : null;
        }
    }

    /**
     * Criterion that tests values against the number threshold, with coercion in bit 0x10; both
     * match methods delegate to compareNumber.
     */
    private class NumberComparison extends NumericCriterion {
        NumberComparison(byte typeCode, double rhsValue, boolean allowTypeCoercion) {
            super(typeCode, rhsValue, allowTypeCoercion ? 16 : 0);
        }

        private NumberComparison(byte typeCode, NumberComparison ctx) {
            super(typeCode, ctx);
        }

        @Override
        CriteriaCondition withOperator(byte typeCode) {
            return new NumberComparison(typeCode, this);
        }

        @Override
        public boolean matchesValue(int address, Object value) {
            Operand lhsNode =
                    ArgumentHelper.fromTypedObject(address, value);
            int result = compareNumber(lhsNode, threshold, (flags & 0x10) != 0);
            return matchesResult(result);
        }

        @Override
        public boolean matchesOperand(Operand node) {
            int result = compareNumber(node, threshold, (flags & 0x10) != 0);
            return matchesResult(result);
        }

        /**
         * Tests matchesResult on the rank text gets from compareNumber. Without coercion that rank
         * is 1. With coercion text acts as zero: 0 when isZero() holds, 1 for a negative
         * threshold, -1 otherwise. For example, threshold -2 tests rank 1.
         */
        @Override
        public boolean isNotEqualCase() {
            return (flags & 0x10) == 0
                        ? matchesResult(1)
                        : isZero()
                            ? matchesResult(0)
                            : matchesResult(threshold < 0.0d ? 1 : -1);
        }

        @Override
        public boolean isNotNotEqualCase() {
            return (flags & 0x10) == 0
                        ? !matchesResult(1)
                        : isZero()
                            ? !matchesResult(0)
                            : !matchesResult(threshold < 0.0d ? 1 : -1);
        }
    }
}
