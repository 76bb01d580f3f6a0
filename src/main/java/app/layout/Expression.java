/*
 * Models negation, unary plus, percent and parentheses in a formula tree, each wrapping one
 * operand token. Every stage (resolve, measure, encode, evaluate) handles the operand first and
 * returns null as soon as the operand does, so a failure below reaches the caller. The static
 * factories are the only way to create the four private subclasses, which differ in their text
 * form, their type code and the OperatorNode they evaluate to.
 */
package app.layout;


abstract class Expression implements FormulaToken
{
	protected FormulaToken operand;

	public static Expression parenthesis() {
		return new ParenthesisExpression();
	}

	public static Expression percent() {
		return new PercentExpression();
	}

	public static Expression negative() {
		return new NegativeExpression();
	}

	public static Expression positive() {
		return new PositiveExpression();
	}

	@Override
	public void visit(ItemTransform transform)
	{
		// The transform may return a different token, which replaces the operand.
		this.operand = transform.apply(this.operand);
	}

	protected abstract OperatorNode newResult();

	@Override
	public boolean isTerminal()
	{
		return false;
	}

	@Override
	public abstract void appendTo(StringBuilder builder);

	@Override
	public boolean isComplete()
	{
		// Stays incomplete until addChild or setOperand supplies an operand.
		return this.operand != null;
	}

	@Override
	public boolean isStandalone()
	{
		return false;
	}

	public FormulaToken getOperand() {
		return this.operand;
	}

	@Override
	public abstract byte getTypeCode();

	@Override
	public FormulaToken resolve(char[] chars, ParseContext context)
	{
		if ((this.operand = this.operand.resolve(chars,
				context)) == null) {
			return null;
		}
		return this;
	}

	@Override
	public boolean addChild(FormulaToken token, ParseContext context)
	{
		// Always accepts and replaces any operand already held, so a unary operator keeps exactly
		// one child.
		this.operand = token;
		return true;
	}

	@Override
	public Operand evaluate(char[] chars, ParseContext context)
	{
		Operand node = this.operand.evaluate(chars, context);

		if (node == null) {
			return null;
		}

		// A fresh result node is made for each evaluation and wraps the evaluated operand.
		OperatorNode operator = newResult();

		operator.setOperand(node);

		return operator;
	}

	public void setOperand(FormulaToken token)
	{
		this.operand = token;
	}

	@Override
	public FormulaToken measure(char[] chars, ParseContext context, ParseState2 cursor)
	{
		// Reserves one position for this operator's type code byte, matching the single byte that
		// encode writes.
		cursor.pos += 1;
		if ((this.operand = this.operand.measure(chars,
				context, cursor)) == null) {
			return null;
		}
		return this;
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		appendTo(builder);
		return BuilderResults.asString(builder);
	}

	@Override
	public int getPrecedence()
	{
		return 64;
	}

	@Override
	public FormulaToken encode(char[] chars, ParseContext context, ParseState2 cursor)
	{
		// Saves the caller's precedence and, unless it is 96, lowers it to 64 while the operand
		// encodes; the saved value is put back afterwards.
		int precedence = context.precedence;
		if (precedence != 96) {
			context.precedence = 64;
		}
		if ((this.operand = this.operand.encode(chars,
				context, cursor)) == null) {
			return null;
		}
		context.precedence = precedence;

		// The type code goes after the operand's bytes, so the encoded form is postfix: operand
		// first, operator last.
		cursor.buf[(cursor.pos++)] = getTypeCode();

		return this;
	}

	private static class NegativeExpression extends Expression
	{
		@Override
		public void appendTo(char[] chars, ParseContext context, StringBuilder builder)
		{
			builder.append("-");
			if (this.operand != null)
				this.operand.appendTo(chars, context, builder);
		}

		@Override
		protected OperatorNode newResult()
		{
			return OperatorNode.createNegation();
		}

		@Override
		public void appendTo(StringBuilder builder)
		{
			builder.append('-');
			if (this.operand != null)
				this.operand.appendTo(builder);
		}

		@Override
		public byte getTypeCode()
		{
			return 19;
		}
	}

	private static class PositiveExpression extends Expression
	{
		@Override
		public void appendTo(char[] chars, ParseContext context, StringBuilder builder)
		{
			builder.append("+");
			if (this.operand != null)
				this.operand.appendTo(chars, context, builder);
		}

		@Override
		protected OperatorNode newResult()
		{
			return OperatorNode.createUnaryPlus();
		}

		@Override
		public void appendTo(StringBuilder builder)
		{
			builder.append('+');
			if (this.operand != null)
				this.operand.appendTo(builder);
		}

		@Override
		public byte getTypeCode()
		{
			return 18;
		}
	}

	private static class PercentExpression extends Expression
	{
		/**
		 * Percent is written after its operand, unlike the prefix signs.
		 */
		@Override
		public void appendTo(char[] chars, ParseContext context, StringBuilder builder)
		{
			if (this.operand != null) {
				this.operand.appendTo(chars, context, builder);
			}
			builder.append('%');
		}

		@Override
		protected OperatorNode newResult()
		{
			return OperatorNode.createPercent();
		}

		@Override
		public void appendTo(StringBuilder builder)
		{
			if (this.operand != null) {
				this.operand.appendTo(builder);
			}
			builder.append('%');
		}

		@Override
		public byte getTypeCode()
		{
			return 20;
		}
	}

	private static class ParenthesisExpression extends Expression
	{
		@Override
		public void appendTo(char[] chars, ParseContext context, StringBuilder builder)
		{
			builder.append("(");
			if (this.operand != null)
				this.operand.appendTo(chars, context, builder);
			builder.append(")");
		}

		@Override
		protected OperatorNode newResult()
		{
			return OperatorNode.createParentheses();
		}

		@Override
		public void appendTo(StringBuilder builder)
		{
			builder.append("(");
			if (this.operand != null) {
				this.operand.appendTo(builder);
			}
			builder.append(")");
		}

		@Override
		public byte getTypeCode()
		{
			return 21;
		}

		/**
		 * Takes its operand's precedence, so the brackets add no rank of their own.
		 */
		@Override
		public int getPrecedence()
		{
			return this.operand.getPrecedence();
		}

		/**
		 * Encodes without touching context.precedence, unlike the inherited encode.
		 */
		@Override
		public FormulaToken encode(char[] chars, ParseContext context, ParseState2 cursor)
		{
			if ((this.operand = this.operand.encode(chars,
					context, cursor)) == null) {
				return null;
			}
			cursor.buf[(cursor.pos++)] = 21;
			return this;
		}
	}
}
