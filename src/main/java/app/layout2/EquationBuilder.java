/*
 * Turns the text of an equation field into a tree of math elements. FieldReader first flattens the
 * field's instruction into a sequence of styled characters, pulling in text from nested fields.
 * convertTokens then scans that sequence as backslash commands with parenthesised,
 * separator-delimited arguments and hands each complete command to buildFromToken, whose builders
 * call convertTokens again on every argument. All builders read the style field, which
 * buildEquation sets from the owner's resolved run properties before conversion starts, so they
 * run only inside buildEquation. getRangeOverride is the entry point, and an exception during
 * conversion yields an Error! run instead of an equation.
 */
package app.layout2;

import app.core.Casts;
import app.core.CoordinateCodec;
import app.core.Finishable;
import app.core.RegexMatcher;
import app.layout2.NumberFormatHelper;
import app.core.Pattern2;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.ArrayList;
import java.util.Collection;

public class EquationBuilder extends FieldBase {
	/** The field start the equation belongs to: its document, run formatting and paragraph. */
	private GroupNode2 getOwner() {
		return getStartNode();
	}

	/**
	 * Walks the nodes of a field's primary range and collects the characters of its instruction,
	 * each with its run properties.
	 */
	private static final class FieldReader implements Finishable {
		/**
		 * Only section 0 of the result object is read. When that section is absent, the empty
		 * sequence is returned without creating a reader.
		 */
		static ElementSequence readField(FieldBase writer) {
			FieldValueHolder field = writer.getResultObject().getSection(0);
			if (field == null)
				return ElementSequence.EMPTY;
			FieldReader reader = new FieldReader(field.getPrimaryRef());
			try {
				return reader.readTokens();
			} finally {
				reader.finish();
			}
		}

		/**
		 * A null result adds nothing. Only TextRun2 nodes contribute, each appended whole with its
		 * own run properties; every other node in the range is skipped.
		 */
		private static void addResultText(CellList r, NodeRange result) {
			if (result == null)
				return;
			for (Node2 node : result) {
				TextRun2 run = Casts.tryCast(node, TextRun2.class);
				if (run != null)
					r.appendText(run.getText(), run.getRunProps());
			}
		}

		/**
		 * Cursor over the field range; readTokens advances it and the helpers read the current
		 * node and offset from it.
		 */
		private CandidateCursor tokens;
		/**
		 * Counter fed every node before it is interpreted; its pending flag and A count decide
		 * which nodes contribute.
		 */
		private ActiveCounter state;

		private FieldReader(NodeRange range) {
			tokens = new CandidateCursor(range);
			state = new ActiveCounter();
		}

		@Override
		public final void finish() {
		}

		/**
		 * Type-21 nodes are read as text runs and type-22 nodes as group nodes, matching the casts
		 * in addCharToken and addCommand; other node types add nothing. Text is skipped while the
		 * counter reports pending state.
		 */
		private void readToken(CellList r) {
			Node2 node = tokens.current();
			switch (node.getNodeType()) {
			case 21:
				if (!state.hasPending())
					addCharToken(r);
				return;
			case 22:
				addCommand(r);
				return;
			}
		}

		/**
		 * Appends a single character per call, taken at the cursor's offset inside the current
		 * run; nothing is added once the cursor sits at its limit.
		 */
		private void addCharToken(CellList r) {
			if (tokens.cursor().isAtLimit())
				return;
			TextRun2 run = (TextRun2) tokens.current();
			r.appendChar(run.getText().charAt(currentCharIndex()), run.getRunProps());
		}

		/**
		 * Group nodes contribute only while the counter's A count is exactly 1. Kind 49 adds the
		 * full character sequence of a nested field through readField, kinds 50 to 54 and 57 add
		 * the plain text of their result range, and other kinds add nothing.
		 */
		private void addCommand(CellList r) {
			GroupNode2 fieldNode = (GroupNode2) tokens.current();
			if (state.getCountA() != 1)
				return;
			switch (fieldNode.getKind()) {
			case 49:
				r.appendAll(FieldReader.readField(fieldNode.toRange()));
				return;
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 57:
				addResultText(r, fieldNode.toRange().getRangeOverride());
				return;
			}
		}

		private int currentCharIndex() {
			return tokens.cursor().getOffset();
		}

		/**
		 * The counter sees each node before readToken interprets it, so hasPending and getCountA
		 * already reflect the current node; the collected list is returned as a snapshot.
		 */
		private ElementSequence readTokens() {
			CellList r = new CellList();
			while (tokens.advance(true, false)) {
				state.handleEvent(tokens.current());
				readToken(r);
			}
			return r.snapshot();
		}
	}
	/**
	 * Splits a command token into its name and an optional trailing number, so \co3 gives group 1
	 * \co and group 2 3.
	 */
	private static Pattern2 commandPattern = new Pattern2("(\\\\[^\\d]+)(\\d+)?", 0);

	/**
	 * Command names are looked up here with indexOf, and the case numbers in this class's switch
	 * statements branch on the returned index.
	 */
	private static final StringIndexMap2 commandIndex = new StringIndexMap2("\\a", "\\b", "\\d", "\\f", "\\i", "\\l",
			"\\o", "\\r", "\\s", "\\x", "\\al", "\\ac", "\\ar", "\\co", "\\vs", "\\hs", "\\rc", "\\lc", "\\bc", "\\su",
			"\\pr", "\\in", "\\fc", "\\vc", "\\up", "\\do", "\\ai", "\\di", "\\to", "\\bo", "\\le", "\\ri");

	/**
	 * Maps an opening bracket to its partner, e.g. '{' gives '}'. Any other character, such as
	 * '|', comes back unchanged and so serves for both sides.
	 */
	private static char closingBracket(char bracket) {
		switch (bracket) {
		case '(':
			return ')';
		case '<':
			return '>';
		case '[':
			return ']';
		case '{':
			return '}';
		default:
			return bracket;
		}
	}

	/**
	 * Yields ';' when decimalSeparator() returns ',', else ','. isSeparator and buildList both use
	 * it, so parsing and display agree.
	 */
	private static char listSeparator() {
		if (NumberFormatHelper.decimalSeparator() == ',')
			return ';';
		return ',';
	}

	/**
	 * Prefers the run properties of the text run that getChild finds under the element and falls
	 * back to the element's own run properties; buildSpacedRow uses this to format its placeholder
	 * space like the filled cell.
	 */
	private static RunSource resolveStyle(MathElement element) {
		TextRunBase2 run = (TextRun2) element.getChild(21, 0, true);
		if (run != null)
			return run.getRunProps();
		return element.getRunProperties();
	}
	/**
	 * Run formatting given to every element the builders create; it is null until buildEquation
	 * sets it to a resolved copy of the owner's run properties.
	 */
	private RunSource style;

	private static void appendAll(MathElement dst, ArrayList<Node2> src) {
		for (Node2 n : src) {
			dst.addChild(n);
		}
	}

	// Creates a child element with the given flag, attaches it to the parent and returns it.
	private static MathElement setStyleNode(MathElement parent, RunSource runSource, boolean flagged) {
		BooleanFlagNode settings = new BooleanFlagNode();
		settings.setFlag(flagged);
		MathElement row = new MathElement(parent.getDocument(), settings, runSource);
		parent.addChild(row);
		return row;
	}

	/**
	 * All four line flags start on and each recognised option (cases 28 to 31) switches one off,
	 * so options can only remove lines. Only the first argument is converted, into a single kind-8
	 * child.
	 */
	private MathElement buildArray(ArrayList<String> commands, ArrayList<ElementSequence> rows) {
		LayoutFlags flags = new LayoutFlags();
		flags.setInsideV(true);
		flags.setDiagonalUp(true);
		flags.setDiagonalDown(true);
		flags.setInsideH(true);
		for (String command : commands) {
			switch (commandIndex.indexOf(command)) {
			case 28:
				flags.setInsideH(false);
				break;
			case 29:
				flags.setInsideV(false);
				break;
			case 30:
				flags.setDiagonalUp(false);
				break;
			case 31:
				flags.setDiagonalDown(false);
				break;
			}
		}
		MathElement arr = new MathElement(getOwner().getDocument(), flags, style);
		MathElement cell = new MathElement(getOwner().getDocument(), new FixedKindNode(8), style);
		EquationBuilder.appendAll(cell, convertTokens(rows.get(0)));
		arr.addChild(cell);
		return arr;
	}

	/**
	 * Each character becomes its own TextRun2 carrying the character's scope as run properties, so
	 * adjacent characters are never merged into one run.
	 */
	private void addCharacter(CharacterKey ch, Collection<Node2> r) {
		TextRunBase2 run = new TextRun2(getOwner().getDocument(), Character.toString(ch.getCharacter()));
		run.setRunProps(ch.getScope());
		r.add(run);
	}

	/**
	 * Used for parentheses with no preceding command: the opening bracket, the content and the
	 * closing bracket are emitted as literal single-character runs, and the content is copied as
	 * is rather than converted again.
	 */
	private void addSegmentWithBounds(CharacterKey open, ElementSequence content, CharacterKey close,
			Collection<Node2> r) {
		addCharacter(open, r);
		for (int i = 0; i < content.size(); ++i)
			addCharacter(content.at(i), r);
		addCharacter(close, r);
	}

	private MathElement buildBrackets(ArrayList<String> commands, ArrayList<ElementSequence> operands) {
		CharOptions bracket = new CharOptions();
		String prev = "";
		// Option commands are remembered; the argument that follows sets the bracket characters.
		for (String command : commands) {
			switch (commandIndex.indexOf(command)) {
			case 1:
				break;
			case 16:
			case 17:
			case 18:
				// Only an option that directly follows the \b command clears both characters; a
				// later option keeps what earlier ones set.
				if ("\\b".equals(prev)) {
					bracket.setSuffixChar((char) 0);
					bracket.setPrefixChar((char) 0);
				}
				break;
			// Any other token, such as \{, supplies its second character, or a space for a bare
			// backslash. prev is not updated here, so every character token after one option
			// applies to that option. Example: tokens \b, a case-18 option, \{ give suffix '{' and
			// prefix '}'.
			default: {
				char arg = command.length() > 1 ? command.charAt(1) : ' ';
				switch (commandIndex.indexOf(prev)) {
				case 16:
					bracket.setPrefixChar(arg);
					break;
				case 17:
					bracket.setSuffixChar(arg);
					break;
				case 18:
					bracket.setSuffixChar(arg);
					arg = closingBracket(arg);
					bracket.setPrefixChar(arg);
					break;
				}
				continue;
			}
			}
			prev = command;
		}
		MathElement bar = new MathElement(getOwner().getDocument(), bracket, style);
		MathElement content = new MathElement(getOwner().getDocument(), new FixedKindNode(8), style);
		// Only the first argument becomes the bracketed content; further arguments are ignored.
		EquationBuilder.appendAll(content, convertTokens(operands.get(0)));
		bar.addChild(content);
		return bar;
	}

	/**
	 * Ignores the command's options and arguments entirely and returns an element with no
	 * children.
	 */
	private MathElement buildEmptyGroup() {
		return new MathElement(getOwner().getDocument(), new TextFieldFlags(), style);
	}

	/**
	 * Blank-only input gives an empty text run. Exceptions thrown while converting, such as an
	 * unknown command or a missing argument, become an Error! run formatted from the owner;
	 * exceptions from reading the field sit outside the try and propagate.
	 */
	private Node2 buildEquation() {
		ElementSequence expression = FieldReader.readField(this);
		try {
			expression = expression.trimBlank();
			if (expression.size() <= 0)
				return new TextRun2(getOwner().getDocument());

			// style must be set before convertTokens runs, because every builder passes it to the
			// elements it creates.
			style = (RunSource) getOwner().getRunProps().copyResolved();
			MathElement equation = new MathElement(getOwner().getDocument(), new LevelSetting(), style);
			MathElement header = new MathElement(getOwner().getDocument(), new NullStage(), style);
			equation.addChild(header);
			EquationBuilder.appendAll(header, convertTokens(expression));
			equation.finishBuild();
			return equation;
		} catch (Exception e) {
			TextRunBase2 errorRun = new TextRun2(getOwner().getDocument(), "Error!");
			errorRun.setRunProps((RunSource) getOwner().getRunProps().copyResolved());
			errorRun.getHelper().setStrike(true); // setStrike sets key 60, which is w:b, so the error text is bold
			return errorRun;
		}
	}

	/**
	 * With one argument the kind-7 child stays empty, the argument goes into the kind-8 child and
	 * the hidden flag is set. With two or more, the first two fill the kind-7 and kind-8 children
	 * and any further arguments are dropped.
	 */
	private MathElement buildFraction(ArrayList<ElementSequence> operands) {
		HiddenFlagNode flag = new HiddenFlagNode();
		MathElement fraction = new MathElement(getOwner().getDocument(), flag, style);

		if (operands.size() == 1) {
			fraction.addChild(new MathElement(getOwner().getDocument(), new FixedKindNode(7), style));
			MathElement base = new MathElement(getOwner().getDocument(), new FixedKindNode(8), style);
			EquationBuilder.appendAll(base, convertTokens(operands.get(0)));
			fraction.addChild(base);
			flag.setFlagged(true);
		} else {
			MathElement base = new MathElement(getOwner().getDocument(), new FixedKindNode(7), style);
			EquationBuilder.appendAll(base, convertTokens(operands.get(0)));
			fraction.addChild(base);
			base = new MathElement(getOwner().getDocument(), new FixedKindNode(8), style);
			EquationBuilder.appendAll(base, convertTokens(operands.get(1)));
			fraction.addChild(base);
		}
		return fraction;
	}

	/**
	 * Dispatches on the first token only, lower-cased, so \F and \f choose the same builder; the
	 * remaining tokens are options that each builder compares as written. An unknown command
	 * throws, which buildEquation reports as Error!.
	 */
	private MathElement buildFromToken(ArrayList<String> tokens, ArrayList<ElementSequence> args) {
		String cmd = tokens.get(0);
		switch (commandIndex.indexOf(cmd.toLowerCase())) {
		case 0:
			return buildStack(tokens, args);
		case 1:
			return buildBrackets(tokens, args);
		case 2:
			return buildEmptyGroup();
		case 3:
			return buildScript(args);
		case 4:
			return buildIntegral(tokens, args);
		case 5:
			return buildList(args);
		case 6:
			return buildMatrixRows(tokens, args);
		case 7:
			return buildFraction(args);
		case 8:
			return buildSpacedRow(tokens, args);
		case 9:
			return buildArray(tokens, args);
		default:
			throw new IllegalArgumentException("Unexpected token.");
		}
	}

	/**
	 * Starts with limit location 1 and growing on. Cases 19 and 20 set fixed characters and case
	 * 21 moves the limits to location 0. Cases 22 and 23 are remembered so that each later other
	 * token supplies the character through its second letter, with growing off after 22 and on
	 * after 23.
	 */
	private MathElement buildIntegral(ArrayList<String> commands, ArrayList<ElementSequence> operands) {
		IntegralStyle integral = new IntegralStyle();
		integral.setLimitLocation(1);
		integral.setGrow(true);
		String prev = "";
		for (String arg : commands) {
			switch (commandIndex.indexOf(arg)) {
			case 19:
				integral.setCharacter((char) 8721);
				break;
			case 20:
				integral.setCharacter((char) 8719);
				break;
			case 21:
				integral.setLimitLocation(0);
				break;
			case 22:
			case 23:
				prev = arg;
				break;
			default:
				switch (commandIndex.indexOf(prev)) {
				case 22:
					integral.setCharacter(arg.charAt(1));
					integral.setGrow(false);
					break;
				case 23:
					integral.setCharacter(arg.charAt(1));
					integral.setGrow(true);
					break;
				}
			}
		}
		// The three arguments fill the kind-24, kind-25 and kind-8 children in that order; fewer
		// than three makes get throw.
		MathElement group = new MathElement(getOwner().getDocument(), integral, style);
		MathElement super_ = new MathElement(getOwner().getDocument(), new FixedKindNode(24), style);
		MathElement sub = new MathElement(getOwner().getDocument(), new FixedKindNode(25), style);
		MathElement core = new MathElement(getOwner().getDocument(), new FixedKindNode(8), style);
		group.addChild(super_);
		group.addChild(sub);
		group.addChild(core);
		EquationBuilder.appendAll(super_, convertTokens(operands.get(0)));
		EquationBuilder.appendAll(sub, convertTokens(operands.get(1)));
		EquationBuilder.appendAll(core, convertTokens(operands.get(2)));
		return group;
	}

	/**
	 * Every argument, empty ones included, becomes one kind-8 child. The prefix and suffix
	 * characters are spaces and the highlight character is the same separator convertTokens splits
	 * on.
	 */
	private MathElement buildList(ArrayList<ElementSequence> operands) {
		CharOptions flags = new CharOptions();
		flags.setSuffixChar(' ');
		flags.setPrefixChar(' ');
		flags.setHighlightChar(listSeparator());
		MathElement group = new MathElement(getOwner().getDocument(), flags, style);
		for (ElementSequence operand : operands) {
			MathElement item = new MathElement(getOwner().getDocument(), new FixedKindNode(8), style);
			group.addChild(item);
			EquationBuilder.appendAll(item, convertTokens(operand));
		}
		return group;
	}

	/**
	 * Builds a single flagged row. Options in cases 10 to 12 set the mode, the last one winning.
	 * Each argument adds one cell and one copy of the mode to the column list, so the column count
	 * equals the argument count.
	 */
	private MathElement buildMatrixRows(ArrayList<String> commands, ArrayList<ElementSequence> rows) {
		ParagraphProperties props = new ParagraphProperties();
		MathElement matrix = new MathElement(getOwner().getDocument(), props, style);
		MathElement row = setStyleNode(matrix, style, true);
		ModeHolder mode;
		mode = new ModeHolder();
		for (String command : commands) {
			switch (commandIndex.indexOf(command)) {
			case 10:
				mode.setMode(0x01);
				break;
			case 11:
				mode.setMode(0x02);
				break;
			case 12:
				mode.setMode(0x03);
				break;
			}
		}
		for (ElementSequence content : rows) {
			MathElement item = new MathElement(getOwner().getDocument(), new FixedKindNode(8), style);
			row.addChild(item);
			props.getColumns().addCopies(mode.copy(), 1);
			EquationBuilder.appendAll(item, convertTokens(content));
		}
		return matrix;
	}

	/**
	 * Character-level state machine: word holds the command being spelled, tokens the finished
	 * command words, brackets the stack of open '(' characters, ops the argument being read and
	 * args the finished arguments. Text outside commands and brackets becomes runs directly.
	 * Example with ',' as separator: in \f(a,b) the '(' stores \f as a token and opens a bracket;
	 * ',' closes argument a; ')' closes argument b and calls buildFromToken with [\f] and [a, b].
	 */
	private ArrayList<Node2> convertTokens(ElementSequence expr) {
		ArrayList<Node2> r = new ArrayList<Node2>();
		if (expr == null || expr.size() == 0)
			return r;
		StringBuilder word = new StringBuilder();
		CellList ops = new CellList();
		ArrayList<String> tokens = new ArrayList<String>();
		ArrayList<ElementSequence> args = new ArrayList<ElementSequence>();
		ArrayList<CharacterKey> brackets = new ArrayList<CharacterKey>();
		for (int idx = 0; idx < expr.size(); ++idx) {
			CharacterKey ch = expr.at(idx);
			// Backslashes inside brackets stay in the argument text, so nested commands are parsed
			// only when that argument is itself converted.
			if (isEscape(ch.getCharacter()) && brackets.size() == 0)
				flushWordToken(ch, word, tokens);
			else if (isOpen(ch.getCharacter()))
				handleOpenToken(ch, word, tokens, brackets, ops);
			else if (isClose(ch.getCharacter()))
				handleClose(ch, word, tokens, brackets, ops, args, r);
			else if (isSeparator(ch.getCharacter()))
				handleSeparator(ch, brackets, ops, args);
			else
				handlePlainToken(ch, word, brackets, ops, r);
		}
		return r;
	}

	private static boolean isClose(char ch) {
		return ch == ')';
	}

	private static boolean isEscape(char ch) {
		return ch == '\\';
	}

	private static boolean isOpen(char ch) {
		return ch == '(';
	}

	private static boolean isSeparator(char ch) {
		return ch == listSeparator();
	}

	private static void flushWordToken(CharacterKey ch, StringBuilder word, Collection<String> tokens) {
		if (word.length() != 0) {
			tokens.add(StringUtils2.trim(word.toString()));
			word.setLength(0);
		}
		word.append(ch.getCharacter());
	}

	/**
	 * A word that is just a backslash takes the ')' as an escaped character. Closing the outermost
	 * bracket ends the last argument and either builds the pending command or emits the
	 * parenthesised text literally; inner ')' characters stay in ops. An unmatched ')' makes
	 * remove(-1) throw, which buildEquation reports as Error!.
	 */
	private void handleClose(CharacterKey ch, StringBuilder word, ArrayList<String> tokens,
			ArrayList<CharacterKey> brackets, CellList ops, ArrayList<ElementSequence> args, Collection<Node2> r) {
		if (word.length() == 1) {
			word.append(ch.getCharacter());
			return;
		}
		if (brackets.size() == 1) {
			args.add(ops.snapshot().trimBlank());
			ops.clear();
			word.setLength(0);
			if (tokens.size() != 0)
				r.add(buildFromToken(tokens, args));
			else
				addSegmentWithBounds(brackets.get(0), args.get(0), ch, r);
			tokens.clear();
			args.clear();
		}
		brackets.remove(brackets.size() - 1);
		if (brackets.size() > 0)
			ops.append(ch);
	}

	/**
	 * After a lone backslash the '(' is taken as an escaped character. At top level '(' ends the
	 * command word, so \f( stores \f as a token; inside brackets it is kept in ops so nested
	 * parentheses survive into the argument.
	 */
	private static void handleOpenToken(CharacterKey ch, StringBuilder word, Collection<String> tokens,
			Collection<CharacterKey> brackets, CellList ops) {
		if (word.length() == 1) {
			word.append(ch.getCharacter());
			return;
		}
		if (word.length() != 0 && brackets.size() == 0) {
			tokens.add(StringUtils2.trim(word.toString()));
			word.setLength(0);
		}
		if (brackets.size() > 0)
			ops.append(ch);
		brackets.add(ch);
	}

	/**
	 * Inside brackets a character belongs to the current argument; outside, it extends a command
	 * word in progress, such as the f of \f, or else becomes a literal run.
	 */
	private void handlePlainToken(CharacterKey ch, StringBuilder word, Collection<CharacterKey> brackets, CellList ops,
			Collection<Node2> r) {
		if (brackets.size() > 0) {
			ops.append(ch);
		} else if (word.length() != 0) {
			word.append(ch.getCharacter());
		} else {
			addCharacter(ch, r);
		}
	}

	/**
	 * Only a separator at bracket depth 1 splits arguments; deeper ones remain in the argument
	 * text for the nested conversion to split.
	 */
	private static void handleSeparator(CharacterKey ch, Collection<CharacterKey> brackets, CellList ops,
			Collection<ElementSequence> args) {
		if (brackets.size() == 1) {
			args.add(ops.snapshot().trimBlank());
			ops.clear();
		} else {
			ops.append(ch);
		}
	}

	/**
	 * The first argument goes into the kind-12 child and the second into the kind-11 child; fewer
	 * than two arguments throws, and extra ones are ignored.
	 */
	private MathElement buildScript(ArrayList<ElementSequence> operands) {
		SpanBreakField defaults = new SpanBreakField();
		MathElement script = new MathElement(getOwner().getDocument(), defaults, style);

		MathElement sub = new MathElement(getOwner().getDocument(), new FixedKindNode(12), style);
		MathElement sup = new MathElement(getOwner().getDocument(), new FixedKindNode(11), style);

		script.addChild(sub);
		script.addChild(sup);

		EquationBuilder.appendAll(sub, convertTokens(operands.get(0)));
		EquationBuilder.appendAll(sup, convertTokens(operands.get(1)));
		return script;
	}

	/**
	 * Options are split by commandPattern into a name and a number n, 0 when absent. Cases 10 to
	 * 12 set the mode, case 13 raises the column count to n but never lowers it below 1 or an
	 * earlier value, and cases 14 and 15 set row spacing and column gap from n. Arguments fill
	 * rows left to right: five arguments with two columns give rows of 2, 2 and 1.
	 */
	private MathElement buildStack(ArrayList<String> commands, ArrayList<ElementSequence> cols) {
		ParagraphProperties props = new ParagraphProperties();
		MathElement stack = new MathElement(getOwner().getDocument(), props, style);
		ModeHolder mode;
		mode = new ModeHolder();
		int columnCount = 1;
		for (String command : commands) {
			RegexMatcher matcher = EquationBuilder.commandPattern.matcher(command);
			String cmd = StringUtils2.trim(matcher.groups().get(1).getGroup());
			int n = 0;
			if (StringUtils3.isNotEmpty(matcher.groups().get(2).getGroup()))
				n = NumberFormatHelper.parseIntTrim(matcher.groups().get(2).getGroup());
			switch (commandIndex.indexOf(cmd)) {
			case 10:
				mode.setMode(0x01);
				break;
			case 11:
				mode.setMode(0x02);
				break;
			case 12:
				mode.setMode(0x03);
				break;
			case 13:
				columnCount = Math.max(columnCount, n);
				break;
			case 14:
				props.setRowSpacingRule(3);
				props.setRowSpacing(CoordinateCodec.encode(n));
				break;
			case 15:
				props.setColumnGapRule(3);
				props.setColumnGap(CoordinateCodec.encode(n));
				break;
			}
		}
		for (int i = 0; i < columnCount; ++i)
			props.getColumns().addCopies(mode.copy(), 1);
		props.setColumnSpacing(25);
		MathElement row = setStyleNode(stack, style, false);
		int column = 0;
		for (ElementSequence content : cols) {
			// A new row starts only when another argument arrives, so no empty trailing row is
			// created.
			if (column >= columnCount) {
				row = setStyleNode(stack, style, false);
				column = 0;
			}
			MathElement item = new MathElement(getOwner().getDocument(), new FixedKindNode(8), style);
			EquationBuilder.appendAll(item, convertTokens(content));
			row.addChild(item);
			++column;
		}
		return stack;
	}

	/**
	 * Always creates two rows with one cell each under a single column. A case-24 option puts the
	 * first argument in the first row's cell and one space in the second, case 25 does the
	 * reverse, and either sets the row spacing from its number. Other tokens are skipped, and
	 * without either option both cells stay empty.
	 */
	private MathElement buildSpacedRow(ArrayList<String> commands, ArrayList<ElementSequence> operands) {
		ParagraphProperties props = new ParagraphProperties();
		props.setRowSpacingRule(3);
		props.getColumns().addCopies(new ModeHolder(), 1);

		MathElement spaced = new MathElement(getOwner().getDocument(), props, style);
		MathElement row = setStyleNode(spaced, style, false);
		MathElement cell = new MathElement(getOwner().getDocument(), new FixedKindNode(8), style);
		row.addChild(cell);

		row = setStyleNode(spaced, style, false);
		MathElement end = new MathElement(getOwner().getDocument(), new FixedKindNode(8), style);
		row.addChild(end);

		for (String command : commands) {
			RegexMatcher matcher = EquationBuilder.commandPattern.matcher(command);
			String cmd = StringUtils2.trim(matcher.groups().get(1).getGroup());
			int n = 0;
			if (StringUtils3.isNotEmpty(matcher.groups().get(2).getGroup())) {
				n = NumberFormatHelper.parseIntTrim(matcher.groups().get(2).getGroup());
			}
			switch (commandIndex.indexOf(cmd)) {
			case 24:
				EquationBuilder.appendAll(cell, convertTokens(operands.get(0)));
				// The space is styled from cell after the argument was added, so it takes the
				// argument's formatting when the argument holds a text run.
				EquationBuilder.appendAll(end, convertTokens(ElementSequence.parseWithOptions(" ", EquationBuilder.resolveStyle(cell))));
				break;
			case 25:
				EquationBuilder.appendAll(end, convertTokens(operands.get(0)));
				EquationBuilder.appendAll(cell, convertTokens(ElementSequence.parseWithOptions(" ", EquationBuilder.resolveStyle(end))));
				break;
			default:
				continue;
			}
			props.setRowSpacing(CoordinateCodec.encode(n));
		}
		return spaced;
	}

	/**
	 * Rebuilds the equation on each call and attaches it under a new StyledBox carrying a resolved
	 * copy of the owner's character style. The returned range starts and ends at the equation node
	 * itself, not at the box.
	 */
	@Override
	final NodeRange getRangeOverride() {
		Node2 equation = buildEquation();
		StyledBox box = new StyledBox(getOwner().getDocument(), (DocumentProperties) getOwner().getCharStyle()
				.getProps().copyResolved(), new RunSource());
		box.appendChild(equation);
		return new NodeRange(equation, equation);
	}
}
