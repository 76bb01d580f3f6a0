/*
 * Parses a formula string into a TokenStack of operands and operators in evaluation order.
 * parseFormula builds a fresh parser for each call. tokenize splits the text into operator and
 * operand tokens, and dropSignPairs removes doubled unary minus tokens. The CharFilter then
 * rewrites the token list, buildTree orders the tokens with an operator stack, and the CharFilter
 * rewrites the finished stack. Function operands get their arguments cut from the raw text by
 * parseArguments. The tokenizer, the three stacks and awaitingOperand are the state that these
 * methods share.
 */
package app.layout2;

import java.util.ArrayList;
import app.core.Casts;
import app.core.CharUtils;
import app.core.Lists;
import app.layout2.NumberFormatHelper;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class FormulaParser2
{
	/**
	 * Names are looked up upper-cased, so matching ignores case. createFunction's case labels are
	 * positions in this array (ABS is 0, SUM is 16), so inserting or reordering a name changes
	 * what each later label builds.
	 */
	private static final StringIndexMap2 functionNames = new StringIndexMap2(new String[] { "ABS", "AND", "AVERAGE", "COUNT", "DEFINED", "FALSE", "IF", "INT", "MAX", "MIN", "MOD", "NOT", "OR", "PRODUCT", "ROUND", "SIGN", "SUM", "TRUE" });

	private static boolean isUnaryMinusAt(ArrayList<Object> tokens, int index)
	{
		// An index past the end yields null, which fails the instanceof test, so dropSignPairs can
		// probe i + 1 at the last token and get false.
		return (index < tokens.size() ? tokens.get(index) : null) instanceof InvertedShapeFactory;
	}

	private static CompositeRule createFunction(String name)
	{
		CompositeRule func = null;
		// An index with no matching case leaves func null, which readOperand treats as "not a
		// function". Example: "round" becomes ROUND, index 14, giving RoundFunction.
		switch (FormulaParser2.functionNames.indexOf(name.toUpperCase()))
		{
		case 0:
			func = new AbsValueFunction();
			break;
		case 1:
			func = new LogicalAndOperator();
			break;
		case 15:
			func = new SignFunction();
			break;
		case 2:
			func = new RoundedSizeCalculator();
			break;
		case 3:
			func = new FieldCountFunction();
			break;
		case 4:
			func = new ArgumentStyle();
			break;
		case 5:
			func = new FixedStyleFactory();
			break;
		case 6:
			func = new ArgumentSelector();
			break;
		case 7:
			func = new IntFunction();
			break;
		case 8:
			func = new DoubleMaxFunction();
			break;
		case 9:
			func = new ClampingStrategy();
			break;
		case 10:
			func = new ModuloFunction();
			break;
		case 11:
			func = new MarkerRenderer();
			break;
		case 12:
			func = new LogicalOrRule();
			break;
		case 13:
			func = new NumericDefaults();
			break;
		case 14:
			func = new RoundFunction();
			break;
		case 16:
			func = new OffsetScale();
			break;
		case 17:
			func = new TrueFunction();
			break;
		}
		return func;
	}

	/**
	 * Supplies the per-character hook used while reading names, plus the two rewrite passes parse
	 * runs on the token list and on the built stack.
	 */
	private CharFilter resolver;

	/**
	 * Returns null only when the formula is a lone '='; an empty formula yields an empty list.
	 */
	private ArrayList<Object> tokenize(String formula)
	{
		   ArrayList<Object> tokens;
		   this.tokenizer = new FormulaTokenizer(formula);
		   tokens = new ArrayList<Object>();
		   boolean isFirst = true;
		   while (!this.tokenizer.isAtEnd()) {
		     // A leading '=' is skipped only at position 0; an '=' anywhere else is read by
		     // readOperator as a comparison.
		     if ((this.tokenizer.getPosition() == 0) && (this.tokenizer.peekChar() == '=')) { 
		       this.tokenizer.advance(); if (this.tokenizer.isAtEnd()) { 
		        return null;
		       }
		     }
		     this.tokenizer.skipSpaces();
		     if (this.tokenizer.isAtEnd()) {
		       break;
		     }
		     // Tokenizing ends at the first backslash met between tokens; readName also stops at
		     // one, so the text from there on yields no tokens.
		     if (this.tokenizer.peekChar() == '\\') {
		       break;
		     }
		     BaseNode op = readOperator(isFirst);
		     if (op != null) {
		       Lists.addAndGetIndex(tokens, op);
		       // isFirst decides whether a following '-' is unary. It stays true after an operator
		       // whose isTall() is false, and it turns false after an operand or an isTall()
		       // operator. Example: "-3" gives the unary token, but in "2-3" the operand makes it
		       // binary.
		       isFirst = op.isTall() == false;
		     } else {
		       Lists.addAndGetIndex(tokens, readOperand());
		       isFirst = false;
		     }
		   }
		   return tokens;
		}

	private FormulaTokenizer tokenizer;
	/**
	 * Output of buildTree: operands and emitted operators in evaluation order.
	 */
	private TokenStack mainStack;
	/**
	 * Holds operands that arrive while awaitingOperand is set; flushPending later moves them onto
	 * mainStack.
	 */
	private TokenStack pendingStack;
	private FrameStack operators;
	/**
	 * Set when a leaf operator is pushed and cleared by a qualifying operand or operator; if it is
	 * still set at the end, buildTree fails.
	 */
	private boolean awaitingOperand;
	private ContextHelper context;

	private FormulaParser2(ContextHelper context, CharFilter resolver)
	{
		this.context = context;
		this.resolver = resolver;
	}

	/**
	 * Sign pairs are dropped before the resolver sees the list. The resolver's list rewrite runs
	 * before buildTree, and its stack rewrite also receives the original text. A null from
	 * tokenize or buildTree means the formula cannot be parsed.
	 */
	private TokenStack parse(String formula)
	{
		ArrayList<Object> tokens = tokenize(formula);
		if (tokens == null) {
			return null;
		}
		tokens = dropSignPairs(tokens);
		tokens = this.resolver.transformList(tokens, this.context);
		TokenStack stack = buildTree(tokens);
		if (stack == null) {
			return null;
		}
		return this.resolver.transform(stack, this.context, formula);
	}

	private void pushOperand(Evaluator2 token)
	{
		TokenStack stack;
		// Parked operands are flushed before a non-parked one is added, so they reach mainStack
		// ahead of it.
		if (this.awaitingOperand) {
			stack = this.pendingStack;
		} else {
			flushPending();
			stack = this.mainStack;
		}
		stack.add(token);
	}

	static TokenStack parseFormula(ContextHelper context, String formula, CharFilter resolver)
	{
		return new FormulaParser2(context, resolver).parse(formula);
	}

	/**
	 * Returns true to end the current name. Operator, parenthesis and backslash characters end it
	 * without being consumed, which leaves them for readOperator. A character the resolver
	 * accepts, which may also append to name, is consumed here.
	 */
	private boolean tryReadReference(char nextChar, StringBuilder name)
	{
		switch (nextChar)
		{
		case '%':
		case '*':
		case '+':
		case '-':
		case '/':
		case '<':
		case '=':
		case '>':
		case '\\':
		case '^':
		case '(':
		case ')':
			return true;
		}
		if (this.resolver.acceptChar(nextChar, this.tokenizer.getText(), this.tokenizer.getPosition(), name))
		{
			this.tokenizer.advance();
			return true;
		}
		return false;
	}

	/**
	 * Codes for readName: 0 ordinary, 1 whitespace, 2 end of name, 3 single-character currency
	 * symbol. A character that ends the name wins over a currency match.
	 */
	private int classifyChar(char nextChar, StringBuilder name)
	{
		// A decimal separator that is itself whitespace stays inside the number being read.
		if ((CharUtils.isWhitespace(nextChar)) && (nextChar != NumberFormatHelper.decimalSeparator())) {
			return 1;
		}
		if (tryReadReference(nextChar, name)) {
			return 2;
		}
		String currencyCode = NumberFormatHelper.currencyCode();
		if ((currencyCode.length() == 1) && (nextChar == currencyCode.charAt(0))) {
			return 3;
		}
		return 0;
	}

	private String parseArgument(CompositeRule func, int start, String collected)
	{
		String result = this.tokenizer.getText().substring(start, start + (this.tokenizer.getPosition() - start));

		TextToken argTok = new TextToken(result);
		if (!argTok.isEmpty()) {
			if ((argTok.isNumeric()) && (argTok.getKind() == 3)) {
				return formatArgument(collected, argTok);
			}
			if (StringUtils3.isNotEmpty(collected)) {
				addArgument(func, collected);
			}
			addArgument(func, argTok.getText());
			return "";
		} else if ((argTok.hasLeadingSign()) || (argTok.hasTrailingSign()) || (argTok.isQuoted()) || (argTok.getLength() < 3)) {
			if (StringUtils3.isNotEmpty(collected)) {
				addArgument(func, collected);
			}
			result = argTok.getText();
		} else {
			result = formatArgument(collected, argTok);
		}

		if ((argTok.hasLeadingSpace()) || (argTok.hasTrailingSpace()) || (argTok.hasEscape()))
		{
			addArgument(func, result);
			return "";
		}
		return result;
	}

	private static String formatArgument(String collected, TextToken argTok) {
		String sep = (StringUtils3.isBlank(collected)) || (StringUtils3.isBlank(argTok.getText())) ? "" : Character.toString(NumberFormatHelper.decimalSeparator());

		return StringUtils2.concat(collected, sep, argTok.getText());
	}

	/**
	 * Splits the text after the function's '(' at top-level list separators and stops after the
	 * matching ')'. Example: in IF(MOD(a,2),x,y) the comma inside MOD is at nesting 1, so the
	 * arguments are MOD(a,2), x and y.
	 */
	private void parseArguments(CompositeRule func) {
		// The list separator is ';' when the decimal separator is ',', so "1,5;2" gives the
		// arguments 1,5 and 2; otherwise it is ','.
		char decimalSeparator = NumberFormatHelper.decimalSeparator() == ',' ? ';' : ',';
		char separator = NumberFormatHelper.decimalSeparator();
		char[] parseChars = { '"', '(', ')', decimalSeparator };
		boolean isSeparatorComma = decimalSeparator == separator;

		char[] quoteScanChars = { '"' };

		char[] scanChars = parseChars;

		int nesting = 0;
		int argumentStart;
		String collected;
		this.tokenizer.advance();
		boolean scanningQuotes = true;
		argumentStart = this.tokenizer.getPosition();
		collected = "";
		while ((!this.tokenizer.isAtEnd()) && (this.tokenizer.matchAny(scanChars)))
		{
			switch (this.tokenizer.peekChar())
			{
			case '(':
				nesting++;
				break;
			case ')':
				// A ')' at nesting 0 closes the call. The last argument runs up to it, and the ')'
				// is consumed so that tokenize resumes after the call.
				if (nesting == 0) {
					if (isSeparatorComma) {
						collected = parseArgument(func, argumentStart, collected);
					}
					else {
						addRawArgument(func, argumentStart);
					}
					this.tokenizer.advance();
					if (StringUtils3.isNotEmpty(collected)) {
						addArgument(func, collected);
					}
					return;
				}
				nesting--;
				break;
			case '"':
				// inside a quoted literal only the closing quote is of interest
				if (scanningQuotes) {
					scanChars = quoteScanChars;
				} else {
					scanChars = parseChars;
				}
				scanningQuotes = !scanningQuotes;
				break;
			default:
				if (nesting == 0) {
					if (isSeparatorComma) {
						collected = parseArgument(func, argumentStart, collected);
					}
					else {
						addRawArgument(func, argumentStart);
					}
					// The next argument begins one past the separator.
					argumentStart = this.tokenizer.getPosition() + 1;
				}break;
			}
			this.tokenizer.advance();
		}
		if (StringUtils3.isNotEmpty(collected)) {
			addArgument(func, collected);
		}
		// Reached when the text ends without a closing ')'; the text after the last separator
		// still becomes an argument.
		addRawArgument(func, argumentStart);
	}

	private void addRawArgument(CompositeRule func, int argumentStart) {
		String rawArg = this.tokenizer.getText().substring(argumentStart, argumentStart + (this.tokenizer.getPosition() - argumentStart));
		rawArg = StringUtils2.trim(rawArg);
		addArgument(func, rawArg);
	}

	/**
	 * When isSkipping() is true, the FormulaResolver result is used if it is non-null. Otherwise
	 * ReaderLookup builds the argument.
	 */
	private void addArgument(CompositeRule func, String value) {
		if (func.isSkipping())
		{
			Evaluator2 subToken = FormulaResolver.resolve(this.context, value);
			if (subToken != null) {
				func.getChildren().add(subToken);
				return;
			}
		}
		AbstractEncoding argument = ReaderLookup.findWithOptions(this.context, value);
		func.getChildren().add(argument);
	}

	/**
	 * Returns false only when an isTall() token pops a non-leaf operator that is not an
	 * Evaluator2, and buildTree then returns null.
	 */
	private boolean pushOperator(BaseNode token)
	{
		// A leaf operator opens a wait for an operand. If a wait is already open, the parked
		// operands are flushed first.
		if (token.isLeaf()) {
			if (this.awaitingOperand)
				flushPending();
			else {
				this.awaitingOperand = true;
			}
		}
		if ((this.operators.size() == 0) || (token.isLeaf()))
		{
			this.operators.push(token);
			return true;
		}
		// Pops operators into the output until a leaf is reached. That leaf and this token are
		// both discarded. If the leaf's wait is still open, an InvertedShapeFactory(true) operand
		// is emitted in its place.
		if (token.isTall()) {
			while (this.operators.size() > 0) {
				BaseNode operator = this.operators.pop();
				if (!operator.isLeaf()) {
					Evaluator2 operand = Casts.cast(operator, Evaluator2.class);
					if (operand != null) {
						pushOperand(operand);
					} else {
						return false;
					}
				} else {
					if (this.awaitingOperand) {
						this.awaitingOperand = false;
						pushOperand(new InvertedShapeFactory(true));
					}
					break;
				}
			}
			return true;
		}

		// An operator that is not wide, or is blank, ends an open wait.
		if ((this.awaitingOperand) && ((!token.isWide()) || (token.isBlank())))
		{
			this.awaitingOperand = false;
		}
		BaseNode topToken;
		// Operators whose measure is less than or equal to the incoming one are emitted first, so
		// a smaller measure binds tighter and equal measures group left to right.
		while ((this.operators.size() > 0) && (token.measure() >= this.operators.peek().measure()))
		{
			topToken = this.operators.pop();
			pushOperand((Evaluator2)topToken);
		}
		this.operators.push(token);
		return true;
	}

	private TokenStack buildTree(ArrayList<Object> tokens) {
		this.mainStack = new TokenStack();
		this.pendingStack = new TokenStack();
		this.operators = new FrameStack();
		this.awaitingOperand = false;
		BaseNode token;
		if (tokens.size() > 0) {
			token = Casts.cast(tokens.get(0), BaseNode.class);
			// A list starting with a token that is both operator and operand, and not wide, is
			// rejected.
			if ((token != null) && (tokens.get(0) instanceof Evaluator2) && (!token.isWide())) {
				return null;
			}
		}
		for (Object key : tokens)
		{
			token = Casts.cast(key, BaseNode.class);
			if (token != null)
			{
				if (!pushOperator(token)) {
					return null;
				}
				continue;
			}
			Evaluator2 operand = Casts.cast(key, Evaluator2.class);
			if (operand != null) {
				addOperand(operand);
			}
		}
		// A wait that no operand or operator closed makes the parse fail.
		if (this.awaitingOperand) {
			return null;
		}
		// Leftover operators are emitted top first; any that is not an Evaluator2 fails the parse.
		while (this.operators.size() > 0)
		{
			Evaluator2 operand = Casts.cast(this.operators.pop(), Evaluator2.class);
			if (operand != null)
				pushOperand(operand);
			else {
				return null;
			}
		}
		return this.mainStack;
	}

	// two unary minus tokens in a row cancel each other out
	private static ArrayList<Object> dropSignPairs(ArrayList<Object> tokens) {
		ArrayList<Object> result = new ArrayList<Object>(tokens.size());
		int i = 0;
		while (i < tokens.size())
		{
			// Pairs are taken left to right: "- - x" becomes "x", and "- - - x" keeps one unary
			// minus.
			if ((isUnaryMinusAt(tokens, i)) && (isUnaryMinusAt(tokens, i + 1)))
				i += 2;
			else {
				Lists.addAndGetIndex(result, tokens.get(i++));
			}
		}
		return result;
	}

	private void flushPending() {
		while (this.pendingStack.size() != 0)
			this.mainStack.add(this.pendingStack.pop());
	}

	private Evaluator2 readOperand()
	{
		// A listed name becomes a function, whose arguments are parsed only if '(' follows after
		// optional spaces. Other names are tried as CurrencyValue, then fall back to FontRef2.
		String name = readName();
		CompositeRule function = createFunction(name);
		if (function != null) {
			this.tokenizer.skipSpaces();
			if ((!this.tokenizer.isAtEnd()) && (this.tokenizer.peekChar() == '(')) {
				parseArguments(function);
			}
			return function;
		}
		CurrencyValue info = CurrencyValue.parse(name);
		if (info != null) {
			return info;
		}
		return new FontRef2(name);
	}

	/**
	 * Leading whitespace is skipped. Whitespace after content closes the name for ordinary
	 * characters, so "ab cd" yields "ab" and leaves the tokenizer at 'c'.
	 */
	private String readName() {
		StringBuilder result = new StringBuilder();
		boolean emptyLiteral = false;
		boolean hasAlphaNumeric = false;
		while (this.tokenizer.getPosition() < this.tokenizer.getText().length())
		{
			char nextChar = this.tokenizer.peekChar();
			int kind = classifyChar(nextChar, result);
			boolean stop = false;
			switch (kind)
			{
			case 0:
				if (!emptyLiteral)
				{
					result.append(nextChar);
					hasAlphaNumeric = true;
				}else
					stop = true; break;
			case 1:
				if (hasAlphaNumeric) {
					emptyLiteral = true;
				}break;
			case 2:
				stop = true; break;
			// A currency symbol is appended even after whitespace, so an amount, a space and the
			// symbol stay one name for CurrencyValue.parse.
			case 3:
				result.append(nextChar);
				break;
			default:
				throw new IllegalArgumentException();
			}

			if (stop) {
				break;
			}
			this.tokenizer.advance();
		}
		return StringUtils2.trim(result.toString());
	}

	private void addOperand(Evaluator2 token)
	{
		// A CurrencyValue does not close an open wait; any other operand does.
		if ((this.awaitingOperand) && (!(token instanceof CurrencyValue))) {
			this.awaitingOperand = false;
		}
		pushOperand(token);
	}

	/**
	 * Two-character operators are tried before their one-character prefixes, so ">=" is not read
	 * as '>' then '='.
	 */
	private BaseNode readOperator(boolean isFirst) {
		if (this.tokenizer.matchLiteral("+"))
			return new TableCellMerger();
		if (this.tokenizer.matchLiteral("-")) {
			if (isFirst) {
				return new InvertedShapeFactory();
			}
			return new IntersectionOperator();
		}if (this.tokenizer.matchLiteral("%"))
			return new LineSegmentKind();
		if (this.tokenizer.matchLiteral("*"))
			return new FrameCombiner();
		if (this.tokenizer.matchLiteral("/"))
			return new DivideOperator();
		if (this.tokenizer.matchLiteral("^"))
			return new PowerOp();
		if (this.tokenizer.matchLiteral("="))
			return new EqualsOperator();
		if (this.tokenizer.matchLiteral(">="))
			return new GreaterOrEqualOp();
		if (this.tokenizer.matchLiteral(">"))
			return new GreaterThanOperator();
		if (this.tokenizer.matchLiteral("<="))
			return new LessOrEqualOperator();
		if (this.tokenizer.matchLiteral("<>"))
			return new ChangeComparator();
		if (this.tokenizer.matchLiteral("<"))
			return new ComparatorRule();
		if (this.tokenizer.matchLiteral("("))
			return new FixedValueHandler2();
		if (this.tokenizer.matchLiteral(")"))
			return new FixedWidthProperty();
		return null;
	}
}
