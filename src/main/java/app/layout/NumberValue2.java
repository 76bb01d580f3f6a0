/*
 * A formula operand holding one number: it prints with the printer's decimal point, converts to a
 * boolean, a date-text cell or a token id, and compares with other operands. Magnitudes below
 * Double.MIN_NORMAL, subnormals included, count as zero for toBool, sign and getCell, while isZero
 * matches exact 0.0 only.
 */
package app.layout;

import app.core.MathUtil;

class NumberValue2 extends BaseNode2 {

	static final NumberValue2 ZERO = new NumberValue2(0d);
	static final NumberValue2 ONE = new NumberValue2(1d);

	private final double value;

	public NumberValue2(double value) {
		this.value = value;
	}

	@Override
	public String formatValue(FormulaPrinter decimalFormat) {
		return FormulaPrinter.formatDouble(value, decimalFormat == null ? '.' : decimalFormat.decimalPoint);
	}

	@Override
	public BooleanValue toBool(EvalContext validationContext) {
		// A subnormal such as 1e-310 gives FALSE, the same as 0.
		return value >= Double.MIN_NORMAL || (value <= -Double.MIN_NORMAL) ? BooleanValue.TRUE_INSTANCE : BooleanValue.FALSE_INSTANCE;
	}

	public int compareToOne() {
		return MathUtil.almostEqual(value, 1d) ? 0 : value > 1 ? 1 : -1;
	}

	public double doubleValue() {
		return value;
	}

	public boolean isFinite() {
		return !Double.isInfinite(value) && !Double.isNaN(value);
	}

	public boolean isZero() {
		return value == 0.0;
	}

	public int truncate() {
		return (int) value;
	}

	public boolean isInteger() {
		// The int cast saturates, so a whole value outside the int range, such as 3e9, reports
		// false.
		return (int) value == value;
	}

	public boolean isSubnormal() {
		return value < Double.MIN_NORMAL && value > -Double.MIN_NORMAL;
	}

	public int sign() {
		return (value < Double.MIN_NORMAL) && (value > -Double.MIN_NORMAL) ? 0 : (value > 0) ? 1 : -1;
	}

	@Override
	public int size() {
		return 1;
	}

	@Override
	public NumberValue2 getCoefficient(EvalContext v, int threadState) {
		return this;
	}

	@Override
	public byte getTokenId() {
		// A whole number from 0 to 65535 gets 30 and anything else gets 31: 5 gives 30, while
		// 70000, -1 and 2.5 give 31.
		final int v = (int) value;
		return (byte) (v != value || v < 0 || v > 0xffff ? 31 : 30);
	}

	@Override
	public boolean isNumeric() {
		return true;
	}

	@Override
	public int compareTo(Object operand) {
		final Operand other = (Operand) operand;
		if (!other.isNumeric()) {
			// A non-numeric operand ranks by its size: size 1 gives 0 and size 3 gives -2.
			return 1 - other.size();
		}
		// Every numeric operand reaching this point must be a NumberValue2 for the cast to hold.
		return NumericCriterion.compareDoubles(value, ((NumberValue2) other).doubleValue());
	}

	@Override
	public boolean isEqualTo(Operand u) {

		return u == this || u.isNumeric() && ((NumberValue2) u).value == value;
	}

	@Override
	public void appendTo(StringBuilder b, FormulaPrinter decimalFormat) {
		b.append(FormulaPrinter.formatDouble(value, decimalFormat == null ? '.' : decimalFormat.decimalPoint));
	}

	@Override
	public EmptyValue getCell(EvalContext v) {
		// Near-zero values give the empty cell instead of a date text.
		return !(value >= Double.MIN_NORMAL) && !(value <= -Double.MIN_NORMAL) ? EmptyValue.EMPTY : new EmptyValue(dateText(
				value, v.getDateSystem()));
	}

	/**
	 * The date text of a serial number in the date system (1 the 1904 one, else 1900): m/d/yyyy, with
	 * h:mm added when the serial has a time of day (Excel's built-in formats 14 and 22).
	 */
	private static String dateText(double serial, int dateSystem) {
		CalendarDate t = CellReferences.fromSerial(serial, dateSystem == 1);
		String text = t.getMonth() + "/" + t.getDay() + "/" + t.getYear();
		if (serial != Math.floor(serial)) {
			// Only minutes are padded to two digits, so 9 hours 5 minutes reads 9:05.
			text += " " + t.getHour() + ":" + (t.getMinute() < 10 ? "0" : "") + t.getMinute();
		}
		return text;
	}

	@Override
	public Double getValue() {
		return value;
	}

	@Override
	public String toString() {
		return FormulaPrinter.formatDouble(value, '.');
	}

}
