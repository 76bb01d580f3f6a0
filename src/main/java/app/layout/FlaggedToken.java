/*
 * Wraps another formula token and passes printing, evaluation, comparison and resolving to it, but
 * reports its own flags byte as the type code and says it is flagged. While the inner token is
 * measured or encoded, the flags sit in the context's currentFlags.
 */
package app.layout;

class FlaggedToken implements FormulaToken {

	private FormulaToken next;
	private final byte flags;

	public FlaggedToken(byte flags, FormulaToken next) {
		this.flags = flags;
		this.next = next;
	}

	@Override
	public void appendTo(char[] pq, ParseContext record, StringBuilder beforeFunctionScanner) {
		next.appendTo(pq, record, beforeFunctionScanner);
	}

	@Override
	public void visit(ItemTransform fmlaScanner) {
		next = fmlaScanner.apply(next);
	}

	@Override
	public boolean isVolatile() {
		return next.isVolatile();
	}
	
	@Override
	public boolean isFlagged() {
		return true;
	}

	@Override
	public void appendTo(StringBuilder sb) {
		next.appendTo(sb);
	}

	@Override
	public boolean isConstant() {
		return next.isConstant();
	}

	@Override
	public byte getTypeCode() {
		return flags;
	}

	@Override
	public FormulaToken resolve(char[] pq, ParseContext context) {
		final FormulaToken n = next.resolve(pq,context);
		if (n == null) {
			return null;
		}
		// A resolved inner token replaces next, but this wrapper is returned so the flags stay
		// attached; a null result drops the whole token.
		next = n;
		return this;
	}

	@Override
	public boolean sameAs(FormulaToken other, ParseContext context) {
		return next.sameAs(other,context);
	}

	@Override
	public Operand evaluate(char[] pq, ParseContext context) {
		return next.evaluate(pq,context);
	}

	@Override
	public FormulaToken measure(char[] pq, ParseContext c, ParseState2 pos) {
		c.currentFlags = flags;
		FormulaToken result = next.measure(pq, c,pos);
		// Reset to -1 so later tokens outside this wrapper do not see these flags.
		c.currentFlags =-1;
		if (result == null) {
			return null;
		}
		next = result;
		return this;
	}

	// value class from bits 4 to 6 of the flags
	@Override
	public int getValueClass() {
		// Only the bits under 0x70 count: 0x60 or 0x70 give 96, 0x20 or 0x30 give 32, anything
		// else gives 64; flags 0x25 mask to 0x20 and give 32.
		int m = flags;
		if ((m&0x70 ) == 0x60 || (m&0x70 ) == 0x70) {
            return 96;
        } else if ((m&0x70 ) == 0x20 || (m&0x70 ) == 0x30) {
            return 32;
        } else {
			return 64;
		}
	}

	@Override
	public FormulaToken encode(char[] pq, ParseContext c, ParseState2 pos) {
		c.currentFlags = flags;
		FormulaToken result = next.encode(pq,c,pos);
		c.currentFlags =-1;
		if (result == null) {
			return null;
		}
		next = result;
		return this;
	}
}
