package app.layout;

/**
 * Comparable is raw here, so an implementation's compareTo takes an Object and must check and cast
 * the other operand itself. Every member has a body for a plain value; other operands override.
 */
interface Operand extends Comparable {

  /**
   * The methods below take the EvalContext in force for the current evaluation where they need
   * one.
   */
  /** A single column (see isSingleColumn, which defaults to this). */
  public default boolean isUnit(EvalContext xContext) {
    return true;
  }

  /** The position of the operand's match in a lookup; -1 when it has none. */
  public default int findIndex(EvalContext xContext, boolean xConvert) {
    return -1;
  }

  public default void reset() {
  }
  public default boolean isEmpty() {
    return isBlank();
  }
  /** Whether the operand refers to the cell being evaluated in the context; a value refers to none. */
  public default boolean contains(EvalContext xContext) {
    return false;
  }
  public default void normalize() {
  }
  public default boolean isSorted() {
    return true;
  }
  /** The evaluation cache of a function or name node; a value keeps none. */
  public default ArgCache getStorage() {
    return null;
  }
  public default Operand negate() {
    return this;
  }
  /** The operand evaluated as an array; a value is its own array. */
  public default Operand multiply(EvalContext xContext) {
    return resolve(xContext);
  }
  /** The operand as a boolean; null when it has no boolean meaning. */
  public default BooleanValue getEntry(EvalContext xContext) {
    return null;
  }
  public default int countOf(EvalContext xContext, int xWrits) {
    return 0;
  }
  public default boolean matches(EvalContext xContext, int xWrits, int xVals, boolean xExcludes) {
    return false;
  }
  /** A single row (see isSingleRow, which defaults to this). */
  public default boolean isDefined(EvalContext xContext) {
    return true;
  }
  /** The node kind (1 number, 2 text, 5 blank, 11 range, 13 operator, 15 function call ...). */
  public default int size() {
    return getType();
  }
  public default void setStorage(ArgCache xValue) {
  }
  public default Object getValue() {
    return null;
  }
  public default boolean isFinite() {
    return true;
  }
  public default void setSigned(boolean _sign) {
  }
  public default Operand extract(int[] xEntries, EvalContext xContext) {
    return this;
  }
  public default boolean isNormal() {
    return true;
  }
  /** Appends the operand as formula text. */
  public default void appendTo(StringBuilder xBuffer, FormulaPrinter xSink) {
    xBuffer.append(getValue());
  }
  public default void setReversed(boolean _reversed) {
  }
  /** A single cell (see isSingleCell, which defaults to this). */
  public default boolean hasFlag(EvalContext xContext) {
    return true;
  }
  public default boolean isModified() {
    return false;
  }
  /** The value the operand stands for in the context. */
  public default Operand inverse(EvalContext xContext) {
    return resolve(xContext);
  }
  public default boolean isPositive() {
    return false;
  }
  public default boolean isEqualTo(Operand def) {
    return this == def;
  }
  /** The operand with its references moved; a value has none and stays. */
  public default Operand shift(EvalContext xContext, int xSubtract, Context2 xTarget) {
    return this;
  }
  public default Operand slice(int[] xSource, EvalContext xContext) {
    return this;
  }
  public default boolean isNegative() {
    return false;
  }
  public default boolean isClosed() {
    return true;
  }
  /** The operand as text; null when it has no text form. */
  public default EmptyValue getCell(EvalContext xContext) {
    return null;
  }
  public default boolean isFrozen() {
    return true;
  }
  public default boolean checkFlag(EvalContext xContext, boolean xInterleave) {
    return false;
  }
  public default int indexFor(EvalContext xContext) {
    return -1;
  }
  /** The operand combined with another equal one; null when they differ. */
  public default Operand add(Operand warning) {
    return isEqualTo(warning) ? this : null;
  }
  public default Grid getFactor(EvalContext xContext, int xInAbsorbing) {
    return evaluateCursor(xContext, xInAbsorbing);
  }
  public default Object valueAt(EvalContext xContext) {
    return resolve(xContext).getValue();
  }
  public default boolean isDirty() {
    return false;
  }
  /** The operand as a number; null when it has no number form. */
  public default NumberValue2 getCoefficient(EvalContext xContext, int xSort) {
    return null;
  }
  public default boolean isOpen() {
    return false;
  }
  /** The size, rows in the high and columns in the low 32 bits (see sizeOf, which defaults to this). */
  public default long countBits(EvalContext xContext, int xColDefaults) {
    return 4294967297L;
  }
  public default Operand withIndices(int[] xSource, EvalContext xContext, boolean xGroup) {
    return this;
  }

  /**
   * The members below are what the evaluator calls on any operand. Their bodies describe a single
   * scalar value (one cell, evaluated to itself); references, names, ranges and function calls
   * override them.
   */

  /** The node type code (1 number, 15 function call, 16 pair, ...); 0 for an untyped value. */
  public default int getType() {
    return 0;
  }

  public default int getValueType() {
    return getType();
  }

  public default int getClassId() {
    return getType();
  }

  public default int getTokenType() {
    return getType();
  }

  /** The operand class: 32 reference, 64 value, 96 array. A plain value is of the value class. */
  public default int getMode() {
    return 64;
  }

  public default int getClassType() {
    return getMode();
  }

  public default int getOperandClass() {
    return getMode();
  }

  public default int opcode() {
    return getMode();
  }

  public default int typeCode() {
    return getMode();
  }

  /** The operand class of what the operand resolves to in the given context. */
  public default int resolvedTypeCode(EvalContext xContext) {
    return resolve(xContext).getMode();
  }

  /** Drops the operand class back to the array class (96); a value keeps its class. */
  public default void resetType() {
  }

  public default boolean isError() {
    return false;
  }

  public default boolean isNumber() {
    return this instanceof NumberValue2;
  }

  public default boolean isNumeric() {
    return isNumber();
  }

  public default boolean hasNumericValue(EvalContext xContext) {
    return resolve(xContext).isNumber();
  }

  public default boolean isBoolean() {
    return this instanceof BooleanValue;
  }

  public default boolean isText() {
    return this instanceof EmptyValue && !isBlank() && !isMissing();
  }

  public default boolean isText(EvalContext xContext) {
    return resolve(xContext).isText();
  }

  public default boolean isBlank() {
    return this == EmptyValue.EMPTY;
  }

  public default boolean isBlank(EvalContext xContext) {
    return resolve(xContext).isBlank();
  }

  public default boolean isMissing() {
    return this == EmptyValue.MISSING;
  }

  /**
   * Appends the operand's value to a cache key (PlanBuilder's criteria key); settings are the
   * workbook's, for operands whose text depends on them.
   */
  public default void appendKey(StringBuilder key, SectionInfo settings) {
    key.append(String.valueOf(getValue()));
  }

  public default boolean isName() {
    return false;
  }

  public default boolean isRange() {
    return false;
  }

  public default boolean isRef() {
    return false;
  }

  public default boolean isCursorRange() {
    return false;
  }

  public default boolean isEmptyRange() {
    return false;
  }

  public default boolean isScalar() {
    return !isRange() && !isRef();
  }

  /** A literal value (number, text, boolean, error or blank) is constant; anything else is not. */
  public default boolean isConstant() {
    return isNumber() || isText() || isBoolean() || isError() || isBlank();
  }

  public default boolean isValid() {
    return !isError();
  }

  public default boolean isSingleCell(EvalContext xContext) {
    return hasFlag(xContext);
  }

  public default boolean isSingleRow(EvalContext xContext) {
    return isDefined(xContext);
  }

  public default boolean isSingleColumn(EvalContext xContext) {
    return isUnit(xContext);
  }

  public default boolean requiresArrayMode(EvalContext xContext) {
    return false;
  }

  /** Rows in the high and columns in the low 32 bits; a scalar is one by one. */
  public default long sizeOf(EvalContext xContext, int xMode) {
    return countBits(xContext, xMode);
  }

  /** The evaluation-state code of the operand: a value needs no evaluation (3 = settled). */
  public default int sizeOf(EvalContext xContext, boolean xCoerce) {
    return 3;
  }

  /** The shape flags an array formula derives from its arguments; a scalar adds none. */
  public default int analyzeShape(EvalContext xContext, int xMode) {
    return 0;
  }

  /** The dependency flags evaluating the operand sets; a constant depends on nothing. */
  public default int dependencyMask(EvalContext xContext, boolean xCoerced) {
    return 0;
  }

  public default int classify(EvalContext xContext, int xType) {
    return isError() ? 0 : 4;
  }

  public default int getErrorCode(EvalContext xContext) {
    return resolve(xContext).isError() ? ((ErrorValue) resolve(xContext)).getCode() : 0;
  }

  public default boolean isNonZero(EvalContext xContext, boolean xStrict) {
    BooleanValue flag = resolve(xContext).toBool(xContext);
    return flag != null && flag.booleanValue();
  }

  /** Records a changed range; a value holds no range and always takes the change. */
  public default boolean assignRange(EvalContext xContext, int xFlag, int xRow, boolean xDeep) {
    return true;
  }

  public default boolean evaluate(EvalContext xContext, boolean xOnlyCacheCheck) {
    return true;
  }

  public default Grid evaluateCursor(EvalContext xContext, int xMode) {
    return new ConstantCursor(this);
  }

  public default Grid compile(EvalContext xContext, int xMode) {
    return evaluateCursor(xContext, xMode);
  }

  public default Grid compileOptimized(EvalContext xContext, int xMode) {
    return compile(xContext, xMode);
  }

  public default Grid openIterator(EvalContext xContext, int xMode) {
    return evaluateCursor(xContext, xMode);
  }

  public default Grid toGrid(EvalContext xContext, int xMode) {
    return evaluateCursor(xContext, xMode);
  }

  public default Operand resolve(EvalContext xContext) {
    return this;
  }

  public default Operand resolveAt(EvalContext xContext) {
    return resolve(xContext);
  }

  public default Object resolveValue(EvalContext xContext) {
    return getValue();
  }

  public default Operand evaluateValue(EvalContext xContext) {
    return resolve(xContext);
  }

  public default Operand calculate(EvalContext xContext) {
    return resolve(xContext);
  }

  public default Operand getFirstValue(EvalContext xContext) {
    return resolve(xContext);
  }

  public default Object getLiteral(EvalContext xContext) {
    return getValue();
  }

  public default Object toObject(EvalContext xContext) {
    return resolve(xContext).getValue();
  }

  public default Object getContent() {
    return getValue();
  }

  public default Object getSource() {
    return null;
  }

  public default NumberValue2 toNumber(EvalContext xContext, int xMode) {
    return getCoefficient(xContext, xMode);
  }

  public default long toLong(EvalContext xContext, int xBits) {
    NumberValue2 number = toNumber(xContext, 64);
    return number == null ? 0L : (long) number.doubleValue();
  }

  public default BooleanValue toBool(EvalContext xContext) {
    return getEntry(xContext);
  }

  public default EmptyValue toText(EvalContext xContext) {
    return getCell(xContext);
  }

  public default EmptyValue asString(EvalContext xContext) {
    return toText(xContext);
  }

  public default BooleanValue getRangeBounds(EvalContext xContext) {
    return toBool(xContext);
  }

  /** The cell of a range at the given row/column indices; a scalar is its own only cell. */
  public default Operand sliceCell(int[] xIndices, EvalContext xContext, boolean xFlip) {
    return this;
  }

  public default Operand sliceRow(int[] xIndices, EvalContext xContext) {
    return this;
  }

  public default Operand sliceColumn(int[] xIndices, EvalContext xContext) {
    return this;
  }

  public default Operand intersect(int[] xIndices, EvalContext xContext, boolean xForgiving) {
    return this;
  }

  public default Operand getElement(int[] xIndices, EvalContext xContext) {
    return sliceCell(xIndices, xContext, false);
  }

  public default Operand resolveIndexed(int[] xIndices, EvalContext xContext, boolean xFlip) {
    return sliceCell(xIndices, xContext, xFlip);
  }

  public default Operand selectIndexed(int[] xIndices, EvalContext xContext) {
    return sliceCell(xIndices, xContext, false);
  }

  public default Operand copy() {
    return this;
  }

  public default Operand deepCopy() {
    return copy();
  }

  public default boolean sameAs(Operand xOther) {
    return isEqualTo(xOther);
  }

  public default boolean isSameReference(Operand xOther) {
    return this == xOther;
  }

  /** The first sub-expression equal to the given one, or null when there is none. */
  public default Operand find(Operand xOther) {
    return sameAs(xOther) ? this : null;
  }

  public default Operand findMatch(Operand xOther) {
    return find(xOther);
  }

  /** The evaluation cache of a function or name node; a value keeps none. */
  public default ArgCache getCache() {
    return getStorage();
  }

  public default void enableCache(boolean xClone) {
  }

  public default void resetCache(boolean xClone) {
  }

  public default void markArrayFormula() {
  }

  public default void setFlag(boolean xFlag) {
  }

  public default void setReferenced(boolean xReferenced) {
  }

  /*
   * Further members the operand classes implement under their own names; the bodies describe a
   * plain value and pass on to the members above where the operation is the same.
   */

  /** Appends the operand as formula text (see appendTo). */
  public default void appendFormula(StringBuilder xBuffer, FormulaPrinter xPrinter) {
    appendTo(xBuffer, xPrinter);
  }

  /** The value as display text, formatted for the printer's settings. */
  public default String formatValue(FormulaPrinter xPrinter) {
    return String.valueOf(getValue());
  }

  public default void setCache(ArgCache xCache) {
    setStorage(xCache);
  }

  /** Gives back the evaluation cache; a value keeps none. */
  public default void releaseCache() {
  }

  public default void releaseCache(boolean xDeep) {
    releaseCache();
  }

  /** Marks the evaluation cache stale; a value keeps none. */
  public default void clearCache(boolean xDeep) {
  }

  /** The BIFF token id the operand is written with; 0 for one that is not written as a token. */
  public default byte getTokenId() {
    return 0;
  }

  public default boolean isFunction() {
    return false;
  }

  public default boolean isFormula() {
    return false;
  }

  public default boolean isCompound() {
    return false;
  }

  public default boolean isLiteral() {
    return isConstant();
  }

  public default boolean isArrayRef() {
    return false;
  }

  public default boolean isVolatile(EvalContext xContext, boolean xFlag) {
    return false;
  }

  /** Whether resolving the operand ends with the operand itself. */
  public default boolean isTerminal() {
    return true;
  }

  public default boolean isEmpty(EvalContext xContext) {
    return isBlank(xContext);
  }

  public default boolean needsRecalc(EvalContext xContext, boolean xCoerced) {
    return false;
  }

  /** A cell moved or changed at row/column: the operand updates what it refers to (see assignRange). */
  public default boolean onCellChanged(EvalContext xContext, int xRow, int xColumn, boolean xSingle) {
    return assignRange(xContext, xRow, xColumn, xSingle);
  }

  public default boolean updateBounds(EvalContext xContext, int xRow, int xColumn, boolean xPin) {
    return onCellChanged(xContext, xRow, xColumn, xPin);
  }

  /** Whether the operand's value stays the same wherever it is evaluated. */
  public default boolean isFixed(EvalContext xContext) {
    return isConstant();
  }

  public default boolean isSimple() {
    return true;
  }

  public default boolean isMutable() {
    return false;
  }

  public default boolean isLocked(EvalContext xContext) {
    return false;
  }

  public default boolean isReady() {
    return true;
  }

  public default boolean isBeyondEnd(EvalContext xContext) {
    return false;
  }

  public default Operand simplify(EvalContext xContext) {
    return this;
  }

  public default Object getCondition() {
    return null;
  }

  public default Object getPayload() {
    return getValue();
  }

  /** The dependency flags of the operand in the context (see dependencyMask). */
  public default int getMask(EvalContext xContext) {
    return dependencyMask(xContext, false);
  }

  public default void setDirtyBits() {
  }

  /**
   * Which of the operand's coordinates follow the cell it is evaluated for: 0 both or none of
   * interest, 1 the column, 2 the row, 3 neither (a fixed reference). A value has none.
   */
  public default int getDirection(EvalContext xContext, boolean xWrapSingleCell) {
    return 0;
  }

  /** The order operands of one kind are tried in; a value has none. */
  public default byte getPriority() {
    return 0;
  }

  /**
   * Orders operands of different kinds by their type code; operands of one kind without an order
   * of their own (ranges, calls) compare equal. Values (numbers, texts, booleans, errors) override
   * this with their own order.
   */
  public default int compareTo(Object xOther) {
    Operand other = (Operand) xOther;
    if (isEqualTo(other)) {
      return 0;
    }
    return Integer.compare(getType(), other.getType());
  }
}
