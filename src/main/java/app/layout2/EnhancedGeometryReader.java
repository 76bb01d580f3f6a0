/*
 * Imports an ODF custom shape into a new shape model. importCustomShape reads the outer element's
 * attributes (viewBox, points) and then its children; an enhanced-geometry child runs
 * readGeometry, which reads path attributes, equations and handles, evaluates the equations, turns
 * path tokens into segments and points, and stores text areas and adjust pairs. Results go into
 * shapeProperties under numeric ids. The view box fields, the token list and the equation list are
 * shared state. The view box must be read before handles are parsed, and equations evaluated
 * before path coordinates, because those resolve ?name references from equation results.
 */
package app.layout2;

import app.core.Casts;
import app.core.CoordinateCodec;
import app.core.Lists;
import app.core.MathUtil;
import app.layout2.NumberFormatHelper;
import app.core.ReverseStack;
import app.core.SequenceConstants;
import app.core.StringBuilders;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TokenReader;
import app.core.ArrayAccessor;
import java.util.ArrayList;

/**
 * The formula helpers are static and turn infix draw:formula text into space-separated postfix
 * tokens, which evaluateEquation then computes with a value stack; the instance methods work on
 * the reader given to the constructor.
 */
final class EnhancedGeometryReader
{
    /**
     * The switch statements below use positions in this array as case labels, so inserting or
     * reordering entries changes which branch each name reaches. For example, 0 is viewBox, 4 to
     * 16 are formula operators and functions, 22 to 32 are handle attributes, 51 is enhanced-path,
     * and 64 to 82 run from extrusion to extrusion-light-face.
     */
    private static final StringIndexMap2 KEYWORDS = new StringIndexMap2(new String[]
            {
                    "viewBox",
                    "points",
                    "data",
                    "engine",
                    "[-]",
                    "+",
                    "-",
                    "*",
                    "/",
                    "sin",
                    "cos",
                    "if",
                    "abs",
                    "sqrt",
                    "min",
                    "max",
                    "atan2",
                    "pi",
                    "left",
                    "top",
                    "right",
                    "bottom",
                    "handle-position",
                    "handle-mirror-horizontal",
                    "handle-mirror-vertical",
                    "handle-switched",
                    "handle-range-x-minimum",
                    "handle-range-x-maximum",
                    "handle-range-y-minimum",
                    "handle-range-y-maximum",
                    "handle-polar",
                    "handle-radius-range-maximum",
                    "handle-radius-range-minimum",
                    "hasfill",
                    "hasstroke",
                    "height",
                    "logheight",
                    "logwidth",
                    "width",
                    "xstretch",
                    "ystretch",
                    "concentric-gradient-fill-allowed",
                    "extrusion-allowed",
                    "extrusion-color",
                    "extrusion-number-of-line-segments",
                    "text-path-allowed",
                    "text-path-mode",
                    "text-path-same-letter-heights",
                    "text-path-scale",
                    "text-rotate-angle",
                    "type",
                    "enhanced-path",
                    "modifiers",
                    "text-path",
                    "text-areas",
                    "mirror-horizontal",
                    "mirror-vertical",
                    "path-stretchpoint-x",
                    "path-stretchpoint-y",
                    "shade-mode",
                    "projection",
                    "glue-point-type",
                    "glue-points",
                    "glue-point-leaving-directions",
                    "extrusion",
                    "extrusion-brightness",
                    "extrusion-shininess",
                    "extrusion-specularity",
                    "extrusion-diffusion",
                    "extrusion-metal",
                    "extrusion-rotation-angle",
                    "extrusion-origin",
                    "extrusion-first-light-direction",
                    "extrusion-second-light-direction",
                    "extrusion-rotation-center",
                    "extrusion-skew",
                    "extrusion-depth",
                    "extrusion-viewpoint",
                    "extrusion-first-light-level",
                    "extrusion-second-light-level",
                    "extrusion-first-light-harsh",
                    "extrusion-second-light-harsh",
                    "extrusion-light-face",
            });
    /**
     * Target property set: every parsed value is written here under a numeric id through
     * setValue2, and readViewBox reads the view box back from it.
     */
    private FontFaceParser shapeProperties;
    /**
     * Holds only handles that got both anchors; stays null when none qualifies, which
     * readEnhancedGeometry checks before storing them.
     */
    private FlagSet[] handles;
    /**
     * Raw space-separated values of the attribute at keyword 54 (text-areas), read four at a time
     * by applyTextAreas.
     */
    private String[] glueValues;
    /**
     * Raw values of the attribute at keyword 62 (glue-points), paired as x,y by applyAdjustPairs;
     * null when that attribute is absent.
     */
    private String[] adjustValues;
    /**
     * Raw values of the modifiers attribute; evaluateValue reads $n from here, while
     * readAdjustments stores only the first eight numeric ones as properties.
     */
    private String[] adjustResults;
    /**
     * View box origin and size, copied from properties 4125 to 4128 after parseViewBox; they feed
     * the left, top, right and bottom keywords in handles and formulas.
     */
    private int viewX;
    private int viewY;
    private int viewWidth;
    private int viewHeight;
    /**
     * Set from the attribute at keyword 53 (text-path); when true, readEnhancedGeometry moves the
     * shape's text into a property and removes the child nodes.
     */
    private boolean extruded;
    /**
     * Built by importCustomShape and appended to the container at the end; paragraphs and handles
     * go into it directly rather than into shapeProperties.
     */
    private ChartPart shapeModel;
    private OdtImportContext reader;
    private StringBuilder textBuffer;
    /**
     * Path tokens from parseCommandLetters: a Character for each command letter and a String for
     * each operand such as 10, $1 or ?f; buildPathData walks them in order.
     */
    private ArrayList<Object> tokens;
    /**
     * Equations in document order: title is the name, url holds the formula and later the rounded
     * result, items holds the postfix tokens, and summary holds the result, which is null until
     * evaluated.
     */
    private ArrayList<ParsedTag> equations;
    /**
     * True for polyline shapes, so readPathCommands wraps the points in F ... N instead of
     * appending Z N.
     */
    private boolean isPolyline;

    /**
     * Only the reader is injected; the shape model and the property set are created later by
     * importCustomShape, which has to run before any parsing method.
     */
    EnhancedGeometryReader(final OdtImportContext reader) {
        this.reader = reader;
        this.textBuffer = new StringBuilder();
        this.tokens = new ArrayList<>();
        this.equations = new ArrayList<>();
        this.isPolyline = false;
    }

    /**
     * Called by flushStack when the stack top is not an operator. It pops items up to the next
     * operator, keeping function names and dropping anything else, such as a leftover '('. A term
     * without a function name means an unmatched parenthesis: '(1+2' leaves '(' under '+', so
     * after '+' is output this method throws.
     */
    private static StringBuilder collectFormulaTerm(final ReverseStack<Object> stack) {
        final StringBuilder term = new StringBuilder();
        while (stack.size() != 0 && !isOperatorToken(stack.peek())) {
            if (stack.peek() instanceof String && functionArity(stack.peek().toString()) != 0) {
                StringBuilders.appendObject(term, stack.pop());
            }
            else {
                stack.pop();
            }
        }
        if (functionArity(term.toString()) == 0) {
            throw new IllegalStateException("ODT formula is wrong");
        }
        return term;
    }

    /**
     * Outside a ?name (continuing false), only digits and '.' belong to a number; inside one, any
     * letter or digit continues the name, so '?f10' stays whole.
     */
    private static boolean isNameChar(final char ch, final boolean continuing) {
        return (Character.isDigit(ch) || ch == '.') && !continuing || Character.isLetterOrDigit(ch) && continuing;
    }

    /**
     * The four binary operator characters; the '[-]' and '[+]' produced by spaceOperators are
     * handled as functions, not here.
     */
    private static boolean isOperator(final char ch) {
        return ch == '+' || ch == '-' || ch == '*' || ch == '/';
    }

    /**
     * Walks the tokens once: a command letter starts a new segment, and any other token starts an
     * operand group, which addFormulaSegment consumes as pointCount x,y pairs. Points and segments
     * are collected locally and stored only at the end.
     */
    private void buildPathData() {
        final ArrayList<Point2> pathCoords = new ArrayList<>();
        final ArrayList<PathSegmentType> pathSegments = new ArrayList<>();
        PathSegmentType segment = new PathSegmentType();
        // True right after a command, so the first operand group belongs to it; later groups
        // without a new command repeat the segment.
        boolean inFormula = true;
        int previousCommand = -1;
        int currentCommand = -1;
        int i = 0;
        while (i < this.tokens.size()) {
            if (isPathCommand(this.tokens.get(i))) {
                // Cursor2 and ArrayAccessor act as out-parameters here; their values are copied
                // back after the call.
                final Cursor2 command = new Cursor2(currentCommand);
                final ArrayAccessor<PathSegmentType> segmentItem = new ArrayAccessor<>(segment);
                currentCommand = this.addCommandSegment(i, pathSegments, previousCommand, command, segmentItem);
                segment = segmentItem.get();
                i++;
                inFormula = true;
            }
            else {
                final ArrayAccessor<PathSegmentType> segmentItem = new ArrayAccessor<>(segment);
                final Cursor2 command = new Cursor2(i);
                currentCommand = this.addFormulaSegment(inFormula, pathSegments, pathCoords, previousCommand, currentCommand, segmentItem, command);
                segment = segmentItem.get();
                // The cursor ends after the last token consumed. When nothing was consumed, as for
                // operands before any command (currentCommand -1), i+1 skips the token, so the
                // loop always advances.
                i = Math.max(command.get(), i + 1);
                inFormula = false;
            }
            previousCommand = currentCommand;
        }
        this.applyHandleList(pathCoords);
        this.applyPathSegmentList(pathSegments);
    }

    /**
     * Pairs the glue-points values as x then y. An odd trailing value is dropped by the integer
     * division, so five values give two points.
     */
    private void applyAdjustPairs() {
        if (this.adjustValues == null) {
            return;
        }
        final Point2[] adjusts = new Point2[this.adjustValues.length / 2];
        for (int i = 0; i < adjusts.length; ++i) {
            final Coordinate x = this.parseCoordinate(this.adjustValues[i * 2], false, true);
            final Coordinate y = this.parseCoordinate(this.adjustValues[i * 2 + 1], false, false);
            adjusts[i] = new Point2(x, y);
        }
        this.shapeProperties.setValue2(337, adjusts);
    }

    /**
     * Builds one rectangle per group of four values, in the order minX, minY, maxX, maxY; fewer
     * than four values store nothing.
     */
    private void applyTextAreas() {
        if (this.glueValues != null && this.glueValues.length >= 4) {
            final RectBounds[] textAreas = new RectBounds[this.glueValues.length / 4];
            for (int i = 0; i < this.glueValues.length; i += 4) {
                final RectBounds area = new RectBounds();
                area.minX = this.parseCoordinate(this.glueValues[i], false, true);
                area.minY = this.parseCoordinate(this.glueValues[i + 1], false, false);
                area.maxX = this.parseCoordinate(this.glueValues[i + 2], false, true);
                area.maxY = this.parseCoordinate(this.glueValues[i + 3], false, false);
                textAreas[i / 4] = area;
            }
            this.shapeProperties.setValue2(343, textAreas);
        }
    }

    /**
     * Ends the pending operand: a non-empty buffer becomes one String token, an empty buffer adds
     * nothing, and the buffer is cleared either way.
     */
    private void flushText() {
        final String value = this.textBuffer.toString();
        if (value.length() > 0) {
            Lists.addAndGetIndex(this.tokens, value);
        }
        this.textBuffer.setLength(0);
    }

    /**
     * Copies the view box parsed by parseViewBox into the fields; an id without a value leaves its
     * field as it was, which is 0 on a fresh instance.
     */
    private void readViewBox() {
        final Object x = this.shapeProperties.getOrDefault(4125);
        final Object y = this.shapeProperties.getOrDefault(4126);
        final Object w = this.shapeProperties.getOrDefault(4127);
        final Object h = this.shapeProperties.getOrDefault(4128);
        if (x != null) {
            this.viewX = (int)x;
        }
        if (y != null) {
            this.viewY = (int)y;
        }
        if (w != null) {
            this.viewWidth = (int)w;
        }
        if (h != null) {
            this.viewHeight = (int)h;
        }
    }

    /**
     * Offers each enhanced-geometry attribute to three handlers in order until one claims it. The
     * viewBox text, the fill bits and the stroke and extrusion flags collect in locals and are
     * applied after the loop.
     */
    private void readEnhancedPath() {
        final TokenReader srcReader = this.reader.getCurrentElement();
        // Used when no viewBox attribute is present.
        String viewBoxString = "0 0 21600 21600";
        boolean isStroked = false;
        boolean isExtruded = false;
        int fill = 0;
        while (srcReader.moveToNextAttribute()) {
            final String attName = srcReader.getName();
            final String attValue = srcReader.getValue();
            // The wrappers let readFormulaProperty change the locals; their values are copied back
            // before the next attribute.
            final ArrayAccessor<String> viewBoxStringItem = new ArrayAccessor<>(viewBoxString);
            final Cursor2 fillItem = new Cursor2(fill);
            final BoolRef isStrokedItem = new BoolRef(isStroked);
            final BoolRef isExtrudedItem = new BoolRef(isExtruded);
            boolean processed = this.applyCommonProperty(attName, attValue) || this.applyPathProperty(attName, attValue);
            processed = (processed || this.readFormulaProperty(this.reader, attValue, viewBoxStringItem, fillItem, isStrokedItem, isExtrudedItem));
            viewBoxString = viewBoxStringItem.get();
            fill = fillItem.get();
            isStroked = isStrokedItem.get();
            isExtruded = isExtrudedItem.get();
            if (!processed) {
                switch (KEYWORDS.indexOf(srcReader.getName())) {
                    // Keywords 41 to 50 (concentric-gradient-fill-allowed through type) are known
                    // but unsupported and are reported as such; any other unclaimed name is
                    // reported as unexpected.
                    case 41:
                    case 42:
                    case 43:
                    case 44:
                    case 45:
                    case 46:
                    case 47:
                    case 48:
                    case 49:
                    case 50: {
                        this.reader.reportUnsupportedNode(256, false, "draw:enhanced-geometry");
                        continue;
                    }
                    default: {
                        this.reader.reportUnexpectedAttribute("draw:enhanced-geometry", srcReader.getName());
                        continue;
                    }
                }
            }
        }
        // The view box has to be parsed and copied into the fields here, before
        // readEquationsAndHandles runs, because handle anchors use viewX, viewY, viewWidth and
        // viewHeight.
        this.reader.parseViewBox(viewBoxString, isStroked, isExtruded, this.shapeProperties);
        this.readViewBox();
        // fill ends up as 0, 1, 2 or 3; see mapFlagThree and mapFlagTwo.
        this.shapeProperties.setValue2(4096, fill);
    }

    /**
     * Range bounds start at int extremes, minimums at MIN_VALUE and maximums at MAX_VALUE, so a
     * bound the handle element leaves out keeps that extreme value.
     */
    private static FlagSet createDefaultHandle() {
        final FlagSet handle = new FlagSet();
        handle.offsetProps = new Coordinate(Integer.MIN_VALUE);
        handle.sizeProps = new Coordinate(Integer.MAX_VALUE);
        handle.marginProps = new Coordinate(Integer.MIN_VALUE);
        handle.spacingProps = new Coordinate(Integer.MAX_VALUE);
        return handle;
    }

    /**
     * Reads the equation and handle children of enhanced-geometry in document order. Handles
     * without both anchors are dropped, and handles stays null unless at least one is kept.
     */
    private void readEquationsAndHandles() {
        final TokenReader childReader = this.reader.getCurrentElement();
        final ArrayList<FlagSet> handleList = new ArrayList<>();
        while (childReader.isAt("enhanced-geometry")) {
            if ("equation".equals(childReader.getName())) {
                Lists.addAndGetIndex(this.equations, this.readEquation(this.reader));
            }
            else if ("handle".equals(childReader.getName())) {
                final FlagSet handle = this.readHandle(this.reader);
                if (handle != null) {
                    Lists.addAndGetIndex(handleList, handle);
                }
            }
        }
        if (handleList.size() > 0) {
            this.handles = handleList.toArray(new FlagSet[0]);
        }
    }

    /**
     * An equation may already have a summary, because evaluateEquation evaluates referenced
     * equations on demand; the null check keeps each one from being computed twice.
     */
    private void computeEquations() {
        for (final ParsedTag equation : this.equations) {
            if (equation.summary == null) {
                this.evaluateEquation(equation);
            }
        }
    }

    /**
     * Order matters: the attributes fill the view box and the tokens, and equations must have
     * results before buildPathData, applyTextAreas and applyAdjustPairs resolve ?name values
     * through parseCoordinate.
     */
    private void readGeometry() {
        this.readEnhancedPath();
        this.readEquationsAndHandles();
        this.computeEquations();
        this.buildPathData();
        this.applyTextAreas();
        this.applyAdjustPairs();
    }

    /**
     * A higher value binds tighter; every other character gets 0.
     */
    private static int operatorPrecedence(final char ch) {
        switch (ch) {
            case '+':
            case '-': {
                return 1;
            }
            case '*':
            case '/': {
                return 2;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Characters at which an operand has ended; tokenize then outputs a pending '[-]' after that
     * operand.
     */
    private static boolean isTokenBreak(final char ch) {
        return ch == ' ' || ch == '?' || ch == ',' || ch == ')' || Character.isLetter(ch) || isOperator(ch);
    }

    /**
     * Handles the extrusion attributes (keywords 64 to 82) and returns true whenever the name is
     * one of them, even if the value leaves nothing set, such as 'false' for keyword 64.
     */
    private boolean applyCommonProperty(final String attName, final String attValue) {
        switch (KEYWORDS.indexOf(attName)) {
            case 64: {
                if ("true".equals(attValue)) {
                    this.shapeProperties.setValue2(700, true);
                    break;
                }
                break;
            }
            case 65: {
                this.shapeProperties.setValue2(722, OdfStyleUtil.parseRoundedPercent(attValue));
                break;
            }
            case 66: {
                this.readBrightness(attValue);
                break;
            }
            case 67: {
                this.shapeProperties.setValue2(640, OdfStyleUtil.parseRoundedPercent(attValue));
                break;
            }
            case 68: {
                this.shapeProperties.setValue2(641, OdfStyleUtil.parseRoundedPercent(attValue));
                break;
            }
            case 69: {
                if ("true".equals(attValue)) {
                    this.shapeProperties.setValue2(701, true);
                    break;
                }
                break;
            }
            case 70: {
                // -1 marks a slot that is not stored, so only the first two numbers of the value
                // are used here.
                setTripleProperties(this.shapeProperties, 705, 704, -1, attValue);
                break;
            }
            case 71: {
                setTripleProperties(this.shapeProperties, 718, 719, -1, attValue);
                break;
            }
            case 72: {
                setTripleProperties(this.shapeProperties, 723, 724, 725, attValue);
                break;
            }
            case 73: {
                setTripleProperties(this.shapeProperties, 727, 728, 729, attValue);
                break;
            }
            case 74: {
                setTripleProperties(this.shapeProperties, 710, 711, 712, attValue);
                break;
            }
            case 75: {
                this.readExtrusionDepth(attValue);
                break;
            }
            case 76: {
                this.readTextPathOffsets(attValue);
                break;
            }
            case 77: {
                this.readAngleTriplet(attValue);
                break;
            }
            case 78: {
                this.shapeProperties.setValue2(726, OdfStyleUtil.parseInteger(attValue));
                break;
            }
            case 79: {
                this.shapeProperties.setValue2(730, OdfStyleUtil.parseInteger(attValue));
                break;
            }
            // Only an explicit 'false' is stored here, and only 'true' for keyword 81; any other
            // value leaves the property unset.
            case 80: {
                if ("false".equals(attValue)) {
                    this.shapeProperties.setValue2(766, false);
                    break;
                }
                break;
            }
            case 81: {
                if ("true".equals(attValue)) {
                    this.shapeProperties.setValue2(767, true);
                    break;
                }
                break;
            }
            case 82: {
                if ("false".equals(attValue)) {
                    this.shapeProperties.setValue2(703, false);
                    break;
                }
                break;
            }
            default: {
                return false;
            }
        }
        return true;
    }

    /**
     * Claims keywords 61 to 63. The raw glue-points values are kept for applyAdjustPairs, which
     * runs after the equations are evaluated.
     */
    private boolean applyPathProperty(final String attName, final String attValue) {
        switch (KEYWORDS.indexOf(attName)) {
            case 61: {
                this.shapeProperties.setValue2(344, StyleValueMapper.boundaryFromName(attValue));
                break;
            }
            case 62: {
                this.adjustValues = StringUtils2.splitChar(StringUtils2.trim(attValue), ' ');
                break;
            }
            case 63: {
                this.readCoordinateList(attValue);
                break;
            }
            default: {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps the command letter to its code. If it repeats the previous code and that code is 167 or
     * 168, it is switched to the other one, so a run alternates 167, 168, 167. Segments whose
     * pointCount is zero take no operands and are added here; others are added by addPathSegment
     * when their operands arrive.
     */
    private int addCommandSegment(final int i, final ArrayList<PathSegmentType> pathSegments, final int previousCommand, final Cursor2 command, final ArrayAccessor<PathSegmentType> segment) {
        command.set(StyleValueMapper.symbolCodeFromChar((char)this.tokens.get(i)));
        if (isSpaceToken(previousCommand, command.get())) {
            command.set((command.get() == 167) ? 168 : 167);
        }
        segment.set(new PathSegmentType(command.get(), formulaOperandKind(command.get())));
        if (segment.get().pointCount() == 0) {
            Lists.addAndGetIndex(pathSegments, segment.get());
        }
        return command.get();
    }

    /**
     * Called for each character outside a ?name. A constant name at i (pi, top, width and the
     * like) is copied to the output. A function name of length c is pushed, and the returned index
     * is its last character, so the loop resumes after it. Otherwise i is returned unchanged,
     * including after a constant.
     */
    private static int consumeToken(final String formula, final int i, final StringBuilder value, int c, final ReverseStack<Object> stack) {
        final int index = constantKind(formula.substring(i));
        if (index != 0) {
            StringBuilders.appendIfNotNull(value, formula.substring(i, index + i));
        }
        if (c != 0) {
            stack.push(formula.substring(i, i + c));
            c = i + c - 1;
        }
        else {
            c = i;
        }
        return c;
    }

    /**
     * Does nothing when no command has been seen (currentCommand -1). Otherwise it records the
     * segment, possibly with a switched code, then reads its points, moving the cursor past every
     * token used.
     */
    private int addFormulaSegment(final boolean inFormula, final ArrayList<PathSegmentType> pathSegments, final ArrayList<Point2> pathCoords, final int previousCommand, int currentCommand, final ArrayAccessor<PathSegmentType> segment, final Cursor2 command) {
        if (currentCommand != -1) {
            final Cursor2 tempCommand = new Cursor2(currentCommand);
            this.addPathSegment(inFormula, pathSegments, previousCommand, tempCommand, segment);
            currentCommand = tempCommand.get();
            this.addHandleRanges(pathCoords, segment.get(), command);
        }
        return currentCommand;
    }

    /**
     * Shunting-yard step for a binary operator: output a separator, pop operators of equal or
     * higher precedence to the output, then push this one. For '2-3+4', the '+' pops '-' first,
     * giving 2 3 - 4 +, which keeps left-to-right order.
     */
    private static void flushOperator(final char ch, final StringBuilder value, final ReverseStack<Object> stack, final boolean sign, final boolean space) {
        // A sign where an operand is expected (at index 0, or just after '(', an operator or a
        // function name) gets a leading 0, so it acts on zero.
        if (needsZeroPrefix(ch, sign, space)) {
            StringBuilders.appendIfNotNull(value, "0");
        }
        value.append(' ');
        boolean enabled = true;
        while (stack.size() != 0 && stack.peek() instanceof Character && enabled) {
            final char operator = (char)stack.peek();
            enabled = (isOperator(operator) && operatorPrecedence(ch) <= operatorPrecedence(operator));
            if (enabled) {
                StringBuilders.appendFormatted(value, "{0} ", stack.pop());
            }
        }
        stack.push(ch);
    }

    /**
     * Applies one postfix operator or function to the value stack and pushes the result as
     * formatted text. Binary operators pop the right operand first, so for 7 2 -, b is 2 and a is
     * 7, giving 5.
     */
    private void evaluateOperation(final ReverseStack<String> p, final String op) {
        final double currentValue;
        String a;
        String b;
        String currentValueStr;
        switch (KEYWORDS.indexOf(op)) {
            case 5: {
                b = p.pop();
                a = p.pop();
                currentValue = this.evaluateValue(a) + this.evaluateValue(b);
                break;
            }
            case 6: {
                b = p.pop();
                a = p.pop();
                currentValue = this.evaluateValue(a) - this.evaluateValue(b);
                break;
            }
            case 7: {
                b = p.pop();
                a = p.pop();
                currentValue = this.evaluateValue(a) * this.evaluateValue(b);
                break;
            }
            case 8: {
                b = p.pop();
                a = p.pop();
                currentValue = this.evaluateValue(a) / this.evaluateValue(b);
                break;
            }
            // min and max pop in the other order, which doesn't change their result.
            case 14: {
                a = p.pop();
                b = p.pop();
                final double valueLeft = this.evaluateValue(a);
                final double valueRight = this.evaluateValue(b);
                currentValue = ((valueRight < valueLeft) ? valueRight : valueLeft);
                break;
            }
            case 15: {
                a = p.pop();
                b = p.pop();
                final double valueLeft = this.evaluateValue(a);
                final double valueRight = this.evaluateValue(b);
                currentValue = ((valueRight > valueLeft) ? valueRight : valueLeft);
                break;
            }
            case 12: {
                a = p.pop();
                currentValue = Math.abs(this.evaluateValue(a));
                break;
            }
            case 13: {
                a = p.pop();
                currentValue = Math.sqrt(this.evaluateValue(a));
                break;
            }
            case 4: {
                a = p.pop();
                currentValue = -this.evaluateValue(a);
                break;
            }
            case 9: {
                a = p.pop();
                currentValue = Math.sin(this.evaluateValue(a));
                break;
            }
            case 10: {
                a = p.pop();
                currentValue = Math.cos(this.evaluateValue(a));
                break;
            }
            // The top of the stack is the second argument, so atan2(y, x) in formula order calls
            // Math.atan2(y, x).
            case 16: {
                a = p.pop();
                final double valueLeft = this.evaluateValue(a);
                final String b2 = p.pop();
                final double valueRight = this.evaluateValue(b2);
                currentValue = Math.atan2(valueRight, valueLeft);
                break;
            }
            // For if(c, t, f), f is on top, then t, then c. The result is t when c is greater than
            // 0 and f otherwise, so if(0,5,7) gives 7.
            case 11: {
                a = p.pop();
                b = p.pop();
                final String op2 = p.pop();
                currentValueStr = this.evaluateValue(op2) > 0.0 ? b : a;
                currentValue = this.evaluateValue(currentValueStr);
                break;
            }
            // Names matched by isFormulaFunction (height, width, tan and similar), which
            // checkUnsupportedFormula reports, return without pushing a value; any other name is
            // an error.
            default: {
                if (isFormulaFunction(op)) {
                    return;
                }
                throw new IllegalStateException(StringUtils2.format("Unknown operation function of custom shape formula: '{0}'", op));
            }
        }
        currentValueStr = NumberFormatHelper.formatDoubleR(currentValue);
        p.push(currentValueStr);
    }

    /**
     * For ')', pops and outputs each operator above the nearest '(' and discards the '('; for ',',
     * outputs the same operators and then a separator before the next argument. Running out of
     * stack before a '(' means the parentheses don't balance, and it throws. Returns at once if
     * the top isn't a character, such as a pending function name.
     */
    private static void popUntilOpenParen(final ReverseStack<Object> stack, final StringBuilder value, final char ch) {
        if (!(stack.peek() instanceof Character)) {
            return;
        }
        final boolean isComma = ch == ',';
        while (true) {
            // a comma leaves the opening parenthesis on the stack, a closing parenthesis removes it
            final char c = isComma ? (char)stack.peek() : (char)stack.pop();
            if (c == '(') {
                break;
            }
            if (isComma) {
                stack.pop();
            }
            StringBuilders.appendFormatted(value, " {0}", c);
            if (stack.size() == 0) {
                throw new IllegalStateException("ODT formula is wrong");
            }
        }
        if (isComma) {
            value.append(' ');
        }
    }

    /**
     * Replaces ?name tokens with the referenced equation's result, evaluating that equation first
     * if needed, then runs the postfix tokens through a value stack. With modifiers '5400', the
     * formula '$0 + 10' tokenizes to $0 10 + and gives 5410.
     */
    private void evaluateEquation(final ParsedTag tag) {
        // Marking the equation as in progress with 0 stops endless recursion: a reference that
        // cycles back to this equation reads 0 instead of re-entering.
        if (tag.summary == null) {
            tag.summary = "0";
        }
        tag.items = tokenize(tag.url);
        String tokenValue;
        ParsedTag dir;
        boolean completed;
        for (int ptIndex = 0; ptIndex < tag.items.length; ++ptIndex) {
            tokenValue = tag.items[ptIndex];
            if (StringUtils2.contains(tokenValue, "?", SequenceConstants.COMPARISON_MODE)) {
                completed = false;
                for (int eqIndex = 0; eqIndex < this.equations.size() && !completed; ++eqIndex) {
                    dir = this.equations.get(eqIndex);
                    // The title must equal the token without its first character, so ?f1 matches
                    // the equation named f1.
                    completed = StringUtils2.equalsNullSafe(dir.title, tokenValue.substring(1));
                    if (completed) {
                        if (dir.summary == null) {
                            this.evaluateEquation(dir);
                        }
                        tag.items[ptIndex] = dir.summary;
                    }
                }
            }
        }
        final ReverseStack<String> stack = new ReverseStack<>();
        String[] terms;
        for (int length = (terms = tag.items).length, j = 0; j < length; ++j) {
            tokenValue = terms[j];
            if (isOperand(tokenValue)) {
                stack.push(tokenValue);
            }
            else if (isUnaryOperator(tokenValue) || functionArity(tokenValue) > 0) {
                this.evaluateOperation(stack, tokenValue);
            }
        }
        // The last value on the stack is the result. summary keeps the formatted double, and url
        // is overwritten with its rounded integer text, or with 0 when it isn't a number.
        tag.summary = NumberFormatHelper.formatDoubleR(this.evaluateValue(stack.pop()));
        final double value = NumberFormatHelper.parseDoubleValue(tag.summary);
        tag.url = (Double.isNaN(value) ? "0" : NumberFormatHelper.intToString(MathUtil.round(value)));
    }

    /**
     * Expects 'x y'. A value that is one of keywords 33 to 40 (hasfill through ystretch) is
     * reported but still parsed. Any count other than two leaves both anchors null, so readHandle
     * drops the handle.
     */
    private void readHandlePosition(final FlagSet handle) {
        final String value = this.reader.getCurrentElement().getValue();
        if (isShapeFlag(value)) {
            this.reader.reportUnsupportedValue("draw:handle", "draw:handle-position", value);
        }
        final String[] positions = StringUtils2.splitChar(value, ' ');
        if (positions.length == 2) {
            handle.startAnchor = this.parseHandlePoint(positions[0], true);
            handle.endAnchor = this.parseHandlePoint(positions[1], false);
        }
    }

    /**
     * Returns the length of the function name at the start of the lowercased text, or 0 if there
     * is none; tokenize uses it both to detect a function and to skip its name. atan2 is tested
     * before atan, so 'atan2(' gives 5, not 4, and '[-]' and '[+]' count as three-character
     * functions.
     */
    private static int functionArity(final String p) {
        final String function = p.toLowerCase();
        final int comparison = SequenceConstants.COMPARISON_MODE;
        if (StringUtils2.startsWith(function, "[-]", comparison) || StringUtils2.startsWith(function, "[+]", comparison)) {
            return 3;
        }
        if (StringUtils2.startsWith(function, "if", comparison)) {
            return 2;
        }
        final boolean isDS = StringUtils2.startsWith(function, "min", comparison) || StringUtils2.startsWith(function, "max", comparison);
        if (StringUtils2.startsWith(function, "abs", comparison) || StringUtils2.startsWith(function, "sin", comparison) || StringUtils2.startsWith(function, "cos", comparison) || StringUtils2.startsWith(function, "tan", comparison) || isDS) {
            return 3;
        }
        if (StringUtils2.startsWith(function, "atan2", comparison)) {
            return 5;
        }
        if (StringUtils2.startsWith(function, "sqrt", comparison) || StringUtils2.startsWith(function, "atan", comparison)) {
            return 4;
        }
        return 0;
    }

    /**
     * Removes parentheses and splits on spaces, then stores up to three integers. -1 skips a slot,
     * and setNumericProperty skips empty parts. '(1 2 3)' with ids 723, 724 and 725 stores 1, 2
     * and 3.
     */
    private static void setTripleProperties(final PropertySet4 adjIndx, final int adjustIndx, final int angleIndx, final int angle2Indx, final String item) {
        final String[] items = StringUtils2.splitChar(item.replace("(", "").replace(")", ""), ' ');
        if (adjustIndx != -1) {
            setNumericProperty(adjIndx, adjustIndx, items[0]);
        }
        if (items.length > 1 && angleIndx != -1) {
            setNumericProperty(adjIndx, angleIndx, items[1]);
        }
        if (items.length > 2 && angle2Indx != -1) {
            setNumericProperty(adjIndx, angle2Indx, items[2]);
        }
    }

    /**
     * Length of the constant name at the start of the text, or 0; consumeToken copies that many
     * characters to the output. 'width)' gives 5 and 'pi*2' gives 2.
     */
    private static int constantKind(final String cst) {
        final String oper = cst.toLowerCase();
        final int comparison = SequenceConstants.COMPARISON_MODE;
        if (StringUtils2.startsWith(oper, "pi", comparison)) {
            return 2;
        }
        if (StringUtils2.startsWith(oper, "top", comparison)) {
            return 3;
        }
        if (StringUtils2.startsWith(oper, "left", comparison)) {
            return 4;
        }
        if (StringUtils2.startsWith(oper, "right", comparison) || StringUtils2.startsWith(oper, "width", comparison)) {
            return 5;
        }
        if (StringUtils2.startsWith(oper, "bottom", comparison) || StringUtils2.startsWith(oper, "height", comparison)) {
            return 6;
        }
        if (StringUtils2.startsWith(oper, "hasfill", comparison)) {
            return 7;
        }
        if (StringUtils2.startsWith(oper, "xstretch", comparison) || StringUtils2.startsWith(oper, "ystretch", comparison) || StringUtils2.startsWith(oper, "logwidth", comparison)) {
            return 8;
        }
        if (StringUtils2.startsWith(oper, "hasstroke", comparison) || StringUtils2.startsWith(oper, "logheight", comparison)) {
            return 9;
        }
        return 0;
    }

    /**
     * Empty parts, as from doubled spaces, are skipped rather than parsed.
     */
    private static void setNumericProperty(final PropertySet4 adjIndx, final int adjustIndx, final String item) {
        if (StringUtils3.isNotEmpty(item)) {
            adjIndx.setValue(adjustIndx, OdfStyleUtil.parseInteger(item));
        }
    }

    /**
     * True only for a single '+', '-', '*' or '/' character, so '[-]' is not included;
     * evaluateEquation sends these to evaluateOperation.
     */
    private static boolean isUnaryOperator(final String op) {
        return op.length() == 1 && isOperator(op.charAt(0));
    }

    /**
     * At the end of a formula, empties the operator stack into the output, one operator or one
     * collected function term per step.
     */
    private static void flushStack(final StringBuilder exp, final ReverseStack<Object> stack) {
        while (stack.size() != 0) {
            StringBuilders.appendFormatted(exp, " {0}", isOperatorToken(stack.peek()) ? stack.pop() : collectFormulaTerm(stack));
        }
    }

    /**
     * Anything that isn't a function or a binary operator is an operand: numbers, $n, constant
     * names and resolved ?name results.
     */
    private static boolean isOperand(final String p) {
        return functionArity(p) == 0 && !isUnaryOperator(p);
    }

    /**
     * Reads pointCount points, each from two consecutive tokens, advancing the cursor by two per
     * point. For the third point of kinds 161 and 162, both values are left unscaled and
     * multiplied by 65536, so 90 becomes 5898240.
     */
    private void addHandleRanges(final ArrayList<Point2> pathCoords, final PathSegmentType segment, final Cursor2 command) {
        for (int i = 0; i < segment.pointCount(); ++i) {
            final boolean toRadiansConv = i == 2 && (segment.getKind() == 162 || segment.getKind() == 161);
            final ArrayList<Object> tokens = this.tokens;
            final int set = command.get() + 1;
            command.set(set);
            Coordinate x = this.parseCoordinate((String)tokens.get(set - 1), toRadiansConv, true);
            final ArrayList<Object> tokens2 = this.tokens;
            final int set2 = command.get() + 1;
            command.set(set2);
            Coordinate y = this.parseCoordinate((String)tokens2.get(set2 - 1), toRadiansConv, false);
            if (toRadiansConv) {
                x = new Coordinate(x.getValue() * 65536);
                y = new Coordinate(y.getValue() * 65536);
            }
            final Point2 point = new Point2(x, y);
            Lists.addAndGetIndex(pathCoords, point);
        }
    }

    /**
     * Rewrites a '+' or '-' found where an operand is expected (at the start, after '(', after an
     * operator, or after spaces following those) into '[+] ' or '[-] ', which tokenize treats as
     * functions. '3*-2' becomes '3*[-] 2', while '3-2' is unchanged.
     */
    private static String spaceOperators(final String equationFormula) {
        final StringBuilder equation = new StringBuilder();
        boolean leadingSign = true;
        for (int i = 0; i < equationFormula.length(); ++i) {
            final char c = equationFormula.charAt(i);
            if ((c == '+' || c == '-') && leadingSign) {
                StringBuilders.appendIfNotNull(equation, StringUtils2.format("[{0}] ", c));
                leadingSign = false;
            }
            else {
                equation.append(c);
            }
            leadingSign = isTokenSeparator(c, leadingSign);
        }
        return equation.toString();
    }

    /**
     * Appends the current segment. For an operand group repeating the previous 167 or 168 command,
     * the code is switched and a fresh segment with the same count is made, so repeats alternate
     * as in addCommandSegment; otherwise the same segment object is appended again.
     */
    private static void addPathSegment(final boolean inFormula, final ArrayList<PathSegmentType> pathSegments, final int previousCommand, final Cursor2 command, final ArrayAccessor<PathSegmentType> segment) {
        if (!inFormula && command.get() == previousCommand && isSpaceToken(previousCommand, command.get())) {
            command.set((command.get() == 167) ? 168 : 167);
            segment.set(new PathSegmentType(command.get(), segment.get().getCount()));
        }
        Lists.addAndGetIndex(pathSegments, segment.get());
    }

    /**
     * Converts an infix formula to postfix tokens with an operator stack. Operands and constants
     * go straight to the output, while operators and function names wait on the stack until
     * precedence, ',' or ')' release them. 'min(10,20)' gives 10 20 min, and '-$0+1' gives $0 [-]
     * 1 +.
     */
    private static String[] tokenize(final String equationFormula) {
        final ReverseStack<Object> stack = new ReverseStack<>();
        final StringBuilder value = new StringBuilder();
        final String equation = spaceOperators(equationFormula);
        boolean space = false;
        boolean name = false;
        boolean lead = true;
        for (int i = 0; i < equation.length(); ++i) {
            final char ch = equation.charAt(i);
            // Computed before i may jump, so tokenLength refers to a name starting at this
            // character.
            final int tokenLength = functionArity(equation.substring(i));
            if (isTokenBreak(ch)) {
                // A pending '[-]' is output once the operand after it has ended, so it negates
                // only that operand.
                if (hasPendingSpace(stack, space)) {
                    StringBuilders.appendFormatted(value, " {0}", stack.pop());
                }
                space = false;
            }
            if (isNameChar(ch, name)) {
                value.append(ch);
                space = true;
            }
            // Inside a ?name, letters are part of the name and must not be read as constants or
            // functions.
            if (!name) {
                i = consumeToken(equation, i, value, tokenLength, stack);
            }
            name = handleCharacter(ch, i, stack, value, lead, name);
            // Records whether the next '+' or '-' stands where an operand is expected;
            // flushOperator then prefixes 0.
            lead = (ch == '(' || isOperator(ch) || tokenLength != 0 || (ch == ' ' && lead));
        }
        flushStack(value, stack);
        return StringUtils2.splitChar(value.toString(), ' ');
    }

    /**
     * Handles the structural characters and returns the new in-name state. '?' starts a name,
     * while a space, an operator, '$', ',' and ')' end it. '(' is pushed so later pops stop at it,
     * and other characters keep the current state.
     */
    private static boolean handleCharacter(final char ch, final int i, final ReverseStack<Object> stack, final StringBuilder value, final boolean lead, final boolean name) {
        switch (ch) {
            case ' ': {
                return false;
            }
            default: {
                if (isOperator(ch)) {
                    flushOperator(ch, value, stack, i == 0, lead);
                    return false;
                }
                break;
            }
            case '$': {
                value.append(ch);
                return false;
            }
            case ',':
            case ')': {
                popUntilOpenParen(stack, value, ch);
                if (isClosingFunctionParen(ch, stack)) {
                    StringBuilders.appendFormatted(value, " {0}", stack.pop());
                }
                return false;
            }
            case '(': {
                stack.push(ch);
                break;
            }
            case '?': {
                value.append(ch);
                return true;
            }
        }
        return name;
    }

    /**
     * Returns the first matching equation's result, truncated to int and scaled by the X scale. A
     * non-numeric result moves on to later equations with the same title, and no match gives 0. A
     * result of 10.7 becomes 10 before scaling.
     */
    private int resolveEquationValue(final String ref) {
        for (final ParsedTag currentEquation : this.equations) {
            if (StringUtils2.equalsNullSafe(currentEquation.title, ref)) {
                final double value = NumberFormatHelper.parseDoubleValue(currentEquation.summary);
                if (!Double.isNaN(value)) {
                    return OdfStyleUtil.scaleInt((int)value, this.reader.getScaleX());
                }
            }
        }
        return 0;
    }

    /**
     * After ')', a function name left on top belongs to the argument list just closed and is
     * output after its arguments.
     */
    private static boolean isClosingFunctionParen(final char ch, final ReverseStack<Object> stack) {
        return ch == ')' && stack.size() > 0 && functionArity(stack.peek().toString()) > 0;
    }

    /**
     * Splits a path string into tokens. Characters with a symbol code become Character tokens.
     * Runs of digits, '-', '.', '$', '?' and letters without a code become one String, with '$'
     * and '?' always beginning a new operand. Any other character, such as a space or comma, ends
     * the current operand.
     */
    private void parseCommandLetters(final String input) {
        for (int i = 0; i < input.length(); ++i) {
            final char ch = input.charAt(i);
            if (StyleValueMapper.symbolCodeFromChar(ch) != -1) {
                this.flushText();
                Lists.addAndGetIndex(this.tokens, ch);
            }
            else if (ch == '$' || ch == '?' || Character.isDigit(ch) || ch == '-' || ch == '.' || Character.isLetter(ch)) {
                if (ch == '$' || ch == '?') {
                    this.flushText();
                }
                this.textBuffer.append(ch);
            }
            else {
                this.flushText();
            }
        }
        this.flushText();
    }

    private static boolean needsZeroPrefix(final char ch, final boolean sign, final boolean space) {
        return (ch == '+' || ch == '-') && (sign || space);
    }

    /**
     * Keeps all modifiers as raw text for $n in formulas. At most the first eight numeric ones are
     * stored, rounded and scaled, under ids 327 to 334; a non-numeric entry leaves its id unset.
     */
    private void readAdjustments(final String attValue) {
        this.adjustResults = StringUtils2.splitChar(StringUtils2.trim(attValue), ' ');
        int j = 0;
        while (j < this.adjustResults.length && j < 8) {
            final double value = NumberFormatHelper.parseDoubleValue(this.adjustResults[j]);
            if (!Double.isNaN(value)) {
                this.shapeProperties.setValue2(327 + j, OdfStyleUtil.scaleInt(MathUtil.round(value), this.reader.getScaleX()));
            }
            ++j;
        }
    }

    /**
     * True when a '[-]' waits on the stack and an operand has been read since the last token
     * break.
     */
    private static boolean hasPendingSpace(final ReverseStack<Object> stack, final boolean space) {
        return stack.size() > 0 && stack.peek() instanceof String && "[-]".equals((String)stack.peek()) && space;
    }

    /**
     * true also raises property 4155 from the 0 set in importCustomShape to 136.
     */
    private void readExtrusionFlag(final String value) {
        this.extruded = "true".equals(value);
        this.shapeProperties.setValue2(241, this.extruded);
        if (this.extruded) {
            this.shapeProperties.setValue2(4155, 136);
        }
    }

    /**
     * The third attribute handler. It switches on the reader's current name rather than on a
     * parameter, and it writes its results through the wrapper arguments that readEnhancedPath
     * copies back.
     */
    private boolean readFormulaProperty(final OdtImportContext reader, final String attValue, final ArrayAccessor<String> viewBoxObj, final Cursor2 fill, final BoolRef isStroked, final BoolRef isExtruded) {
        final TokenReader tokenReader = reader.getCurrentElement();
        switch (KEYWORDS.indexOf(tokenReader.getName())) {
            case 55: {
                // Keywords 55 and 56 each add one bit to fill: 55 alone gives 1, 56 alone gives 2,
                // and both give 3 in either order.
                fill.set("true".equals(attValue) ? mapFlagThree(fill.get()) : fill.get());
                break;
            }
            case 56: {
                fill.set("true".equals(attValue) ? mapFlagTwo(fill.get()) : fill.get());
                break;
            }
            case 57: {
                isStroked.set(true);
                break;
            }
            case 58: {
                isExtruded.set(true);
                break;
            }
            case 51: {
                // Only an enhanced-path outside the drawooo namespace is tokenized; the drawooo
                // one is claimed but ignored.
                if (!"drawooo".equals(tokenReader.getNamespace())) {
                    this.parseCommandLetters(attValue);
                    break;
                }
                break;
            }
            case 52: {
                this.readAdjustments(attValue);
                break;
            }
            case 53: {
                this.readExtrusionFlag(attValue);
                break;
            }
            case 0: {
                viewBoxObj.set(attValue);
                break;
            }
            case 54: {
                this.glueValues = StringUtils2.splitChar(StringUtils2.trim(attValue), ' ');
                break;
            }
            case 59: {
                this.readShadeMode(attValue);
                break;
            }
            case 60: {
                if ("perspective".equals(attValue)) {
                    this.shapeProperties.setValue2(765, false);
                    break;
                }
                break;
            }
            default: {
                return false;
            }
        }
        return true;
    }

    /**
     * Stores one parseAngle result per comma-separated entry, together as an int array under id
     * 338.
     */
    private void readCoordinateList(final String attValue) {
        final String[] coords = StringUtils2.splitChar(attValue, ',');
        final int[] values = new int[coords.length];
        for (int i = 0; i < coords.length; ++i) {
            values[i] = OdfStyleUtil.parseAngle(StringUtils2.stripRepeatedChar(coords[i], ' '));
        }
        this.shapeProperties.setValue2(338, values);
    }

    /**
     * Stores the collected points even when the list is empty.
     */
    private void applyHandleList(final ArrayList<Point2> pathCoords) {
        final Point2[] defHandlePoint = pathCoords.toArray(new Point2[0]);
        this.shapeProperties.setValue2(325, defHandlePoint);
    }

    /**
     * Needs exactly three space-separated values after parentheses are removed; any other count
     * stores nothing.
     */
    private void readAngleTriplet(final String value) {
        final String[] sHandlePoints = StringUtils2.splitChar(value.replace("(", "").replace(")", ""), ' ');
        if (sHandlePoints.length == 3) {
            this.shapeProperties.setValue2(715, LengthParser.parsePointsRounded(sHandlePoints[0]));
            this.shapeProperties.setValue2(716, LengthParser.parsePointsRounded(sHandlePoints[1]));
            this.shapeProperties.setValue2(717, LengthParser.parsePointsRounded(sHandlePoints[2]));
        }
    }

    private void applyPathSegmentList(final ArrayList<PathSegmentType> pathSegments) {
        final PathSegmentType[] defPathSegment = pathSegments.toArray(new PathSegmentType[0]);
        this.shapeProperties.setValue2(326, defPathSegment);
    }

    /**
     * Needs exactly two values: the first is read as a length, and the second as a number encoded
     * by CoordinateCodec, with 0 when it doesn't parse.
     */
    private void readTextPathOffsets(final String attValue) {
        final String[] g = StringUtils2.splitChar(attValue, ' ');
        if (g.length != 2) {
            return;
        }
        this.shapeProperties.setValue2(645, LengthParser.parsePointsRounded(g[0]));
        this.shapeProperties.setValue2(644, CoordinateCodec.encode(NumberFormatHelper.parseDoubleOrZero(g[1])));
    }

    /**
     * Only these uppercase letters start a segment in buildPathData; any other token, including
     * another Character, goes down the operand path.
     */
    private static boolean isPathCommand(final Object v) {
        return v instanceof Character && "ABCFLMNQSTUVWXYZ".indexOf((char)v) != -1;
    }

    /**
     * Needs exactly two values: the first is stored only when it parses as an int, and the second
     * is always stored through parseAngle.
     */
    private void readExtrusionDepth(final String attValue) {
        final String[] o = StringUtils2.splitChar(attValue, ' ');
        if (o.length != 2) {
            return;
        }
        final int ox = NumberFormatHelper.parseIntDefaultMin(o[0]);
        if (ox != Integer.MIN_VALUE) {
            this.shapeProperties.setValue2(721, ox);
        }
        this.shapeProperties.setValue2(720, OdfStyleUtil.parseAngle(o[1]));
    }

    /**
     * Recognizes operators both as stored on the stack (Character) and as output text (a
     * one-character String); '[-]' is not one.
     */
    private static boolean isOperatorToken(final Object currentToken) {
        if (currentToken instanceof Character) {
            return isOperator((char)currentToken);
        }
        final String strToken = Casts.castTo(currentToken, String.class);
        return strToken != null && isUnaryOperator(strToken);
    }

    /**
     * Drops '%' and divides by 10 with integer division, so '75%' stores 7; a value that isn't an
     * int stores nothing.
     */
    private void readBrightness(final String attValue) {
        final int brightnessInt = NumberFormatHelper.parseIntDefaultMin(attValue.replace("%", ""));
        if (brightnessInt != Integer.MIN_VALUE) {
            this.shapeProperties.setValue2(642, brightnessInt / 10);
        }
    }

    /**
     * Turns one half of a handle position into a type and a value. For the x half, left and right
     * give types 1 and 2, and for the y half, top and bottom do; the crosswise keywords give type
     * 6 with a view box edge. ?name gives type 6 with the equation result, $n gives type 5 with n,
     * and a number gives type 6 scaled. With view box 0 0 21600 21600, a y of 'left' gives (6,
     * 21600).
     */
    private PairValue parseHandlePoint(final String value, final boolean isFirst) {
        if ("left".equals(value)) {
            final int type = isFirst ? 1 : 6;
            final int coord = isFirst ? 0 : (this.viewX + this.viewWidth);
            return new PairValue(type, coord);
        }
        if ("top".equals(value)) {
            final int type = isFirst ? 6 : 1;
            final int coord = isFirst ? this.viewY : 0;
            return new PairValue(type, coord);
        }
        if ("right".equals(value)) {
            final int type = isFirst ? 2 : 6;
            final int coord = isFirst ? 0 : (this.viewX + this.viewWidth);
            return new PairValue(type, coord);
        }
        if ("bottom".equals(value)) {
            final int type = isFirst ? 6 : 2;
            final int coord = isFirst ? (this.viewY + this.viewHeight) : 0;
            return new PairValue(type, coord);
        }
        if (value.charAt(0) == '?') {
            return new PairValue(6, this.resolveEquationValue(value.substring(1)));
        }
        if (value.charAt(0) == '$') {
            final int id = NumberFormatHelper.parseIntDefaultMin(value.substring(1));
            if (id != Integer.MIN_VALUE) {
                return new PairValue(5, id);
            }
            // A '$' not followed by an int gives a zero literal, and an unparseable plain value
            // gives an empty PairValue.
            return new PairValue(6, 0);
        }
        else {
            final int coord2 = NumberFormatHelper.parseIntDefaultMin(value);
            if (coord2 != Integer.MIN_VALUE) {
                return new PairValue(6, OdfStyleUtil.scaleInt(coord2, this.reader.getScaleX()));
            }
            return new PairValue();
        }
    }

    /**
     * Only draft maps to 1; every other value stores 0 and is reported as unsupported.
     */
    private void readShadeMode(final String value) {
        if ("draft".equals(value)) {
            this.shapeProperties.setValue2(713, 1);
            return;
        }
        this.shapeProperties.setValue2(713, 0);
        this.reader.reportUnsupportedValue("draw:custom-shape", "dr3d:shade-mode", value);
    }

    /**
     * Encodes a range bound as a Coordinate with a flag: edge keywords, ?name and $n give flagged
     * values, while a number gives a scaled, unflagged one. References are offsets: ?name is the
     * equation's index plus 3 and $n is n plus 256, so the third equation gives 5 and $1 gives
     * 257. toScale is true for x ranges and picks which edge values apply.
     */
    private Coordinate parseHandleCoordinate(final String value, final boolean toScale) {
        if (!StringUtils3.isNotEmpty(value)) {
            return new Coordinate(0, false);
        }
        if ("left".equals(value)) {
            return new Coordinate(toScale ? 0 : (this.viewX + this.viewWidth), true);
        }
        if ("top".equals(value)) {
            return new Coordinate(toScale ? this.viewY : 0, true);
        }
        if ("right".equals(value)) {
            return new Coordinate(toScale ? 1 : (this.viewX + this.viewWidth), true);
        }
        if ("bottom".equals(value)) {
            return new Coordinate(toScale ? (this.viewY + this.viewHeight) : 1, true);
        }
        if (value.charAt(0) == '?') {
            for (int i = 0; i < this.equations.size(); ++i) {
                if (StringUtils2.equalsNullSafe(this.equations.get(i).title, value.substring(1))) {
                    return new Coordinate(i + 3, true);
                }
            }
        }
        // An unmatched ?name falls through to the number parse below.
        if (value.charAt(0) == '$') {
            final int i = NumberFormatHelper.parseIntDefaultMin(value.substring(1));
            if (i != Integer.MIN_VALUE) {
                return new Coordinate(i + 256, true);
            }
        }
        final int i = NumberFormatHelper.parseIntDefaultMin(value);
        if (i != Integer.MIN_VALUE) {
            return new Coordinate(OdfStyleUtil.scaleInt(i, this.reader.getScaleX()), false);
        }
        return new Coordinate(0, false);
    }

    /**
     * Substring tests, so logheight and logwidth match through height and width, and atan and
     * atan2 match through tan.
     */
    private static boolean isFormulaFunction(final String p) {
        return p.contains("height") || p.contains("width") || p.contains("xstretch") || p.contains("ystretch") || p.contains("hasfill") || p.contains("hasstroke") || p.contains("tan");
    }

    /**
     * The count passed to PathSegmentType along with the command code: 0 for codes 2 to 4, 4 for
     * 163 to 165, 3 for 161 and 162, and 1 for every other code.
     */
    private static int formulaOperandKind(final int currentCommandKind) {
        switch (currentCommandKind) {
            case 4:
            case 3:
            case 2: {
                return 0;
            }
            case 165:
            case 164:
            case 163: {
                return 4;
            }
            case 162:
            case 161: {
                return 3;
            }
            default: {
                return 1;
            }
        }
    }

    /**
     * Reports once per formula that mentions any name isFormulaFunction matches; evaluation later
     * skips those names.
     */
    private void checkUnsupportedFormula(final String formula) {
        final String lFormula = formula.toLowerCase();
        if (isFormulaFunction(lFormula)) {
            this.reader.reportUnsupported(256, "Import of hasfill, hasstroke, height, logheight, logwidth, width, xstretch, ystretch, tan(n) and atan(n) values for 'draw:equation' -> 'draw:formula' attribute are not supported for this format by DocKit");
        }
    }

    /**
     * Works with mapFlagTwo to combine the two fill flags: from 0 this gives 1, and from 2 it
     * gives 3.
     */
    private static int mapFlagThree(final int value) {
        if (value == 2) {
            return 3;
        }
        return 1;
    }

    private static boolean isShapeFlag(final String value) {
        switch (KEYWORDS.indexOf(value)) {
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * From 0 this gives 2, and from 1 it gives 3.
     */
    private static int mapFlagTwo(final int value) {
        if (value == 1) {
            return 3;
        }
        return 2;
    }

    /**
     * Resolves one operand: pi, the view box left and top, the clip right and bottom, $n from the
     * modifiers, or a literal number; anything else, and empty text, gives 0. The keyword lookup
     * uses the lowercased text.
     */
    private double evaluateValue(final String value) {
        if (!StringUtils3.isNotEmpty(value)) {
            return 0.0;
        }
        switch (KEYWORDS.indexOf(value.toLowerCase())) {
            case 17: {
                return 3.141592653589793;
            }
            case 18: {
                return this.viewX;
            }
            case 19: {
                return this.viewY;
            }
            case 20: {
                // right is the clip right edge, multiplied by the Y scale when the width is
                // clipped, so 1000 at scale 0.5 gives 500; bottom below is divided by that scale
                // when the height is clipped.
                final boolean isClipped = this.reader.isWidthClipped();
                final int originalWidth = this.reader.getClipRight();
                final double scaleY = this.reader.getScaleY();
                if (isClipped) {
                    return originalWidth * scaleY;
                }
                return originalWidth;
            }
            case 21: {
                final boolean isClipped = this.reader.isHeightClipped();
                final int originalHeight = this.reader.getClipBottom();
                final double scaleY = this.reader.getScaleY();
                if (isClipped) {
                    return originalHeight / scaleY;
                }
                return originalHeight;
            }
            default: {
                if (value.charAt(0) == '$') {
                    final int index = NumberFormatHelper.parseIntDefaultMin(value.substring(1));
                    // An index out of range, or no modifiers at all, gives 0; a non-numeric
                    // modifier falls back to parsing the $n text itself.
                    if (this.adjustResults == null || index < 0 || index > this.adjustResults.length - 1) {
                        return 0.0;
                    }
                    final double value2 = NumberFormatHelper.parseDoubleValue(this.adjustResults[index]);
                    if (!Double.isNaN(value2)) {
                        return value2;
                    }
                }
                final double value2 = NumberFormatHelper.parseDoubleValue(value);
                if (!Double.isNaN(value2)) {
                    return value2;
                }
                return 0.0;
            }
        }
    }

    /**
     * Only name and formula are kept, and other attributes are ignored without a report. The
     * formula is checked for unsupported names as it is read.
     */
    private ParsedTag readEquation(final OdtImportContext reader) {
        final TokenReader srcReader = reader.getCurrentElement();
        final ParsedTag tag = new ParsedTag();
        while (srcReader.moveToNextAttribute()) {
            if ("name".equals(srcReader.getName())) {
                tag.title = srcReader.getValue();
            }
            else {
                if (!"formula".equals(srcReader.getName())) {
                    continue;
                }
                tag.url = srcReader.getValue();
                this.checkUnsupportedFormula(tag.url);
            }
        }
        return tag;
    }

    /**
     * Builds path text from a points list: the first x,y pair follows M and each later pair
     * follows L, then the path ends with Z N, or, for a polyline, is wrapped as F ... N. '0,0
     * 10,10' gives 'M 0 0 L 10 10 Z N'.
     */
    private void readPathCommands(final String pathData) {
        final String[] commands = StringUtils2.splitChar(pathData, ' ');
        String currentCommand = null;
        String[] arr;
        for (int length = (arr = commands).length, i = 0; i < length; ++i) {
            final String c = arr[i];
            currentCommand = ((currentCommand == null) ? "M" : StringUtils2.format("{0} L", currentCommand));
            final String[] points = StringUtils2.splitChar(c, ',');
            if (points.length == 2) {
                currentCommand = StringUtils2.format("{0} {1} {2}", currentCommand, points[0], points[1]);
            }
        }
        if (currentCommand != null) {
            currentCommand = (this.isPolyline ? StringUtils2.format("F {0} N", currentCommand) : StringUtils2.format("{0} Z N", currentCommand));
        }
        this.parseCommandLetters(currentCommand);
    }

    /**
     * Starts from the default handle and applies each attribute by keyword. The mirror and switch
     * flags become true only for the text 'true', and setting any x or y range bound also sets
     * featureA or featureB. The handle is returned only when handle-position gave both anchors.
     */
    private FlagSet readHandle(final OdtImportContext reader) {
        final TokenReader srcReader = reader.getCurrentElement();
        final FlagSet handle = createDefaultHandle();
        while (srcReader.moveToNextAttribute()) {
            final String attValue = srcReader.getValue();
            switch (KEYWORDS.indexOf(srcReader.getName())) {
                case 22: {
                    this.readHandlePosition(handle);
                    break;
                }
                case 23: {
                    handle.featureF = "true".equals(attValue);
                    break;
                }
                case 24: {
                    handle.featureG = "true".equals(attValue);
                    break;
                }
                case 25: {
                    handle.featureE = "true".equals(attValue);
                    break;
                }
                case 26: {
                    handle.featureA = true;
                    handle.offsetProps = this.parseHandleCoordinate(attValue, true);
                    break;
                }
                case 27: {
                    handle.featureA = true;
                    handle.sizeProps = this.parseHandleCoordinate(attValue, true);
                    break;
                }
                case 28: {
                    handle.featureB = true;
                    handle.marginProps = this.parseHandleCoordinate(attValue, false);
                    break;
                }
                case 29: {
                    handle.featureB = true;
                    handle.spacingProps = this.parseHandleCoordinate(attValue, false);
                    break;
                }
                case 30:
                case 31:
                case 32: {
                    reader.reportUnsupportedNode(256, false, "draw:handle");
                    break;
                }
                default: {
                    this.reader.reportUnexpectedAttribute("handle", srcReader.getName());
                    break;
                }
            }
        }
        if (handle.startAnchor != null && handle.endAnchor != null) {
            return handle;
        }
        return null;
    }

    /**
     * Reads the outer shape element: children first, then attributes, where viewBox fills the view
     * box fields and points fills the token list. The path is built only when both were present,
     * and data and engine are reported as unsupported.
     */
    private void readPathElement(final String nodeName) {
        // Cleared first; importCustomShape later looks up the graphic style by whatever name is
        // set after this point.
        this.reader.setStyleName(null);
        final ValueReader imageElement = this.reader.getCurrentElement();
        this.reader.processAllChildren(imageElement, this.shapeProperties, nodeName);
        boolean viewBoxRead = false;
        boolean firstCustomShapePathItem = false;
        while (imageElement.hasNext()) {
            if (!this.reader.processCommonElement(this.reader, this.shapeProperties, nodeName)) {
                switch (KEYWORDS.indexOf(imageElement.getName())) {
                    case 0: {
                        this.reader.parseViewBox(imageElement.getValue(), false, false, this.shapeProperties);
                        this.readViewBox();
                        viewBoxRead = true;
                        continue;
                    }
                    case 1: {
                        this.readPathCommands(imageElement.getValue());
                        firstCustomShapePathItem = true;
                        continue;
                    }
                    case 2:
                    case 3: {
                        this.reader.reportUnsupportedNode(256, false, nodeName);
                        continue;
                    }
                    default: {
                        this.reader.reportUnexpectedAttribute(nodeName, this.reader.getCurrentElement().getName());
                        continue;
                    }
                }
            }
        }
        if (viewBoxRead && firstCustomShapePathItem) {
            this.buildPathData();
        }
    }

    /**
     * Walks the children of the shape element. Paragraphs and lists, then title and description,
     * are offered to the reader first; only children they don't claim can be geometry, or glue
     * points and events, which are reported. Afterwards the extruded flag and the kept handles are
     * applied.
     */
    private void readEnhancedGeometry(final String nodeName) {
        final TokenReader childReader = this.reader.getCurrentElement();
        while (childReader.isAt(nodeName)) {
            if (!OdtImportContext.processParagraphOrList(this.reader, this.shapeModel) && !this.reader.processTitleOrDesc(this.shapeProperties)) {
                if ("enhanced-geometry".equals(childReader.getName())) {
                    this.readGeometry();
                }
                if (OdtImportContext.isGluePointOrEvents(childReader.getName())) {
                    this.reader.reportUnsupportedNode(1, true, nodeName);
                }
            }
        }
        // Extruded shapes keep their text only as property 192, and all child nodes are removed.
        if (this.extruded) {
            this.shapeProperties.setValue2(192, this.shapeModel.getText());
            this.shapeModel.removeAllChildren();
        }
        if (this.handles != null && this.handles.length > 0) {
            // Handles go into the model's own property table, which importCustomShape then merges
            // with shapeProperties.
            this.shapeModel.getPropertyTable().setValue2(341, this.handles);
        }
    }

    /**
     * Resolves one path or adjust value: $n with n from 0 to 9 reads adjustment property 327+n as
     * a flagged Coordinate, ?name reads the equation result, and a number is rounded, corrected
     * for clipping and scaled. A value that resolves to nothing gives an empty Coordinate.
     */
    private Coordinate parseCoordinate(final String ex, final boolean isRadian, final boolean isValueOrWidth) {
        final int varIndex;
        Object adjVal;
        int tmpCoord2;
        if (StringUtils2.contains(ex, "$", SequenceConstants.COMPARISON_MODE)) {
            varIndex = NumberFormatHelper.parseIntDefaultMin(ex.substring(1));
            // An out-of-range index, including an unparseable one, gives an empty Coordinate.
            if (varIndex < 0 || varIndex >= 10) {
                return new Coordinate();
            }
            adjVal = this.shapeProperties.getOrDefault(327 + varIndex);
            if (adjVal != null) {
                tmpCoord2 = (int)adjVal;
                return new Coordinate(tmpCoord2, true);
            }
        }
        else {
            if (StringUtils2.contains(ex, "?", SequenceConstants.COMPARISON_MODE)) {
                final int result = this.resolveEquationValue(ex.substring(1));
                return new Coordinate(result, false);
            }
            final double parsed = NumberFormatHelper.parseDoubleValue(ex);
            final int tmpCoord3 = Double.isNaN(parsed) ? Integer.MIN_VALUE : MathUtil.round(parsed);
            final boolean isClipped = this.reader.isWidthClipped();
            final boolean isClippedHeight = this.reader.isHeightClipped();
            final int originalWidth = this.reader.getClipRight();
            final int originalHeight = this.reader.getClipBottom();
            final double scaleY = this.reader.getScaleY();
            // An x value equal to the clip right edge is multiplied by the Y scale, and a y value
            // equal to the clip bottom is divided by it, matching right and bottom in
            // evaluateValue. With clip right 1000 and Y scale 0.5, x '1000' becomes 500.
            tmpCoord2 = (isClipped && isValueOrWidth && tmpCoord3 == originalWidth) ? ((int)(tmpCoord3 * scaleY)) : tmpCoord3;
            if (isClippedHeight && !isValueOrWidth && tmpCoord2 == originalHeight) {
                tmpCoord2 = (int)(tmpCoord2 / scaleY);
            }
            if (tmpCoord2 != Integer.MIN_VALUE) {
                // Angles (isRadian) skip the X scaling; addHandleRanges multiplies them by 65536
                // instead.
                return new Coordinate(isRadian ? tmpCoord2 : OdfStyleUtil.scaleInt(tmpCoord2, this.reader.getScaleX()));
            }
        }
        return new Coordinate();
    }

    /**
     * The same rule as lead in tokenize: true after '(' or an operator, and kept across spaces.
     */
    private static boolean isTokenSeparator(final char ch, final boolean lead) {
        return ch == '(' || isOperator(ch) || (ch == ' ' && lead);
    }

    /**
     * True when a 167 or 168 code repeats; callers then switch it to the other code.
     */
    private static boolean isSpaceToken(final int previousCommand, final int currentCommand) {
        return (currentCommand == 167 || currentCommand == 168) && currentCommand == previousCommand;
    }

    /**
     * Entry point: builds the shape model, reads the element and its geometry into a fresh
     * property set, applies the graphic style and placement, and appends the model to the
     * container. The drawing flag is set for the whole import and cleared at the end.
     */
    final void importCustomShape(final ContentNode4 shapesContainer, final RunSource runSource, final String shapeName) {
        this.reader.setInsideDrawing(true);
        this.isPolyline = "polyline".equals(shapeName);
        // Reset for each shape; the scaling in parseCoordinate, parseHandlePoint and the other
        // helpers reads the reader's scale.
        this.reader.resetScale(1.0);
        this.shapeModel = new ChartPart(this.reader.getDocument());
        // Captured before attribute reading, during which the reader's current name becomes each
        // attribute's name; readEnhancedGeometry needs the element name to know where its children
        // end.
        final String nodeName = this.reader.getCurrentElement().getName();
        if (runSource != null) {
            runSource.copyTo(this.shapeModel.getRunProperties(), null);
        }
        (this.shapeProperties = new FontFaceParser()).setValue2(4155, 0);
        this.readPathElement(shapeName);
        FrameParser.applyGraphicData(this.reader, this.shapeModel.getPropertyTable());
        this.readEnhancedGeometry(nodeName);
        // Merges the model's property table, which received the graphic data and handles, with
        // shapeProperties through copyAllInto.
        this.shapeModel.getPropertyTable().copyAllInto(this.shapeProperties);
        final PageMargins style = (PageMargins) this.reader.getStyleContainer().lookupScoped(this.reader.getStyleName(), "graphic", this.reader.isFirstPageFlag(), true);
        FrameParser.finishPlacement(this.shapeModel, style);
        shapesContainer.appendChild(this.shapeModel);
        this.reader.setInsideDrawing(false);
    }
}
