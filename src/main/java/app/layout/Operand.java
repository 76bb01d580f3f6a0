package app.layout;

/**
 * Comparable is raw here, so an implementation's compareTo takes an Object and must check and cast
 * the other operand itself. Every implementation also has to meet the Lexeme contract.
 */
interface Operand extends Lexeme, Comparable {

  /**
   * The methods below take the EvalContext in force for the current evaluation where they need
   * one.
   */
  public boolean isUnit(EvalContext xContext);

  public int findIndex(EvalContext xContext, boolean xConvert);

  public void reset();
  public boolean isEmpty();
  public boolean contains(EvalContext xContext);
  public void normalize();
  public boolean isSorted();
  public ArgCache getStorage();
  public Operand negate();
  public Operand multiply(EvalContext xContext);
  public BooleanValue getEntry(EvalContext xContext);
  public int countOf(EvalContext xContext, int xWrits);
  public boolean matches(EvalContext xContext, int xWrits, int xVals, boolean xExcludes);
  public boolean isDefined(EvalContext xContext);
  public int size();
  public void setStorage(ArgCache xValue);
  public Object getValue();
  public boolean isFinite();
  public void setSigned(boolean _sign);
  public Operand extract(int[] xEntries, EvalContext xContext);
  public boolean isNormal();
  public void appendTo(StringBuilder xBuffer, StringSink xSink);
  public void setReversed(boolean _reversed);
  public boolean hasFlag(EvalContext xContext);
  public boolean isModified();
  public Operand inverse(EvalContext xContext);
  public boolean isPositive();
  public boolean isEqualTo(Operand def);
  public Operand shift(EvalContext xContext, int xSubtract, Context2 xTarget);
  public Operand slice(int[] xSource, EvalContext xContext);
  public boolean isNegative();
  public boolean isClosed();
  public EmptyValue getCell(EvalContext xContext);
  public boolean isFrozen();
  public boolean checkFlag(EvalContext xContext, boolean xInterleave);
  public int indexFor(EvalContext xContext);
  public Operand add(Operand warning);
  public Cursor2 getFactor(EvalContext xContext, int xInAbsorbing);
  public Object valueAt(EvalContext xContext);
  public boolean isDirty();
  public NumberValue2 getCoefficient(EvalContext xContext, int xSort);
  public boolean isOpen();
  public long countBits(EvalContext xContext, int xColDefaults);
  public Operand withIndices(int[] xSource, EvalContext xContext, boolean xGroup);
}
