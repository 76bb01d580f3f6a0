/*
 * Wraps a TokenReader over XML text or a ByteSink2 stream and turns the current element's
 * attributes into typed values: on/off flags, booleans, integers, measurements with unit suffixes,
 * preferred widths, and shading and border settings. Each attribute loop calls moveToNextAttribute
 * and switches on the attribute's position in the shared keywords list, and any name not handled
 * becomes a warning. Reports reach the EventHandler only when one was given, so a reader built
 * from text reports nothing. It also carries mutable reading state for its callers: current node,
 * paragraph, node and context stacks, a text buffer, symbol names and depth.
 */
package app.layout2;

import app.core.ByteSink2;
import app.core.MathUtil;
import app.layout2.NumberFormatHelper;
import app.core.Pattern2;
import app.core.ReverseStack;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TokenReader;
import java.util.HashMap;
import java.util.Map;

class ElementReader extends TokenReader
{
    /**
     * Compiled on the first isMeasurement call and reused by every later call.
     */
    private static Pattern2 re;

    /**
     * Reads XML held in a string; the private overload sets no error sink and format code 14, so
     * every report is dropped.
     */
    ElementReader(String xml, Map<String, String> attrs)
    {
        this(xml, attrs, (byte)0);
    }

    /**
     * The byte parameter only tells this overload apart from the public one and is never read.
     */
    private ElementReader(String xml, Map<String, String> attrs, byte dummy)
    {
        super(xml, attrs);

        errorSink = null;
        defaultCode = 14;
        // XML given as text has no stream behind it.
        content = null;
    }

    /**
     * Style value that readTableProperties stores for any val other than nil; 0 here, and
     * subclasses may override it.
     */
    protected int getDefaultInt()
    {
        return 0;
    }

    final void setDepth(int value)
    {
        depth = value;
    }

    /** The stream the XML is read from; handed to the load events raised per element. */
    private final ByteSink2 content;

    final ByteSink2 getStream()
    {
        return content;
    }

    /**
     * Stream reader with no handler and format code 14, so reports are discarded.
     */
    ElementReader(ByteSink2 content)
    {
        this(content, null, 14);
    }

    /**
     * handler may be null; defaultCode is the source format passed with each report and named in
     * reportImportError's message.
     */
    ElementReader(ByteSink2 content, EventHandler handler, int defaultCode)
    {
        super(content);
        this.content = content;
        this.errorSink = handler;
        this.defaultCode = defaultCode;
    }

    /**
     * The message is formatted only when a sink exists, because reportError would drop it
     * otherwise; reportAndFlush runs the base class's reportImportError first and then sends the
     * report at level 65536.
     */
    @Override
    public final void reportImportError()
    {
        String description = null;
        if (errorSink != null)
            description = StringUtils2.format("Import of element \'{0}\' is not supported in {1} format by Aspose.Words.",
                getLocalName(), FormatMapper.getSourceName(defaultCode));

        reportAndFlush(65536, defaultCode, description);
    }

    final EventHandler getErrorSink()
    {
        return errorSink;
    }

    /**
     * Missing attributes leave the font as "Symbol" and the char as U+F0FF; the font name is
     * stored on prop even when only char was given, and char is read through hexToInt.
     */
    final char readSymbol(RunSource prop)
    {
        char num = '\uF0FF';
        String styleName = "Symbol";

        while (moveToNextAttribute())
        {
            int kw = keywords.indexOf(getLocalName());
            switch (kw)
            {
                case 4/*font*/:
                    {
                        styleName = getValue();
                        break;
                    }
                case 5/*char*/:
                    {
                        num = (char)NameBuilder.hexToInt(getValue());
                        break;
                    }
                default:
                    reportUnexpectedAttribute();
                    break;
            }
        }

        prop.setStyleName(styleName);
        return num;
    }

    boolean isAbstractCall()
    {
        throw new IllegalStateException("Abstract implementation is called.");
    }

    @Override
    public final boolean readOnOff()
    {
        if (getNodeType() == 1)
        {
            // On an element such as <w:titlePg/> (rather than on an attribute) its w:val decides,
            // and a missing w:val means on (ST_OnOff). This case threw before.
            String val = getAttribute("val", null);
            return val == null ? true : parseOnOff(val);
        }
        // On an attribute the value itself must be one of the on/off words, otherwise parseOnOff
        // throws.
        return parseOnOff(getValue());
    }

    /**
     * Only the four literal words true, t, false and f are recognised; any other string, for
     * example "1" or "on", yields defaultValue, whereas parseOnOff accepts those.
     */
    public final boolean readBoolean(boolean defaultValue)
    {
        switch (keywords.indexOf(readStringValue()))
        {
            case 0/*true*/:
            case 1/*t*/:
                return true;
            case 2/*false*/:
            case 3/*f*/:
                return false;
            default:
                return defaultValue;
        }
    }

    /**
     * Runs the base class's reportImportError before handing the report to the sink; level and
     * sourceFormat are passed through unchanged.
     */
    final void reportAndFlush(int level, int sourceFormat, String description)
    {
        super.reportImportError();
        reportError(level, sourceFormat, description);
    }

    /**
     * Reports at level 16777216 with code 9 when the caller will skip the element and 13
     * otherwise; as in reportImportError, the message is built only when a sink exists.
     */
    final void reportUnexpectedElement(boolean andSkip)
    {
        super.reportImportError();
        // Warning: Unexpected element '{0}' is occurred while reading document, ignored.
        reportError(16777216, andSkip ? 9 : 13,
            errorSink != null ? StringUtils2.format("Unexpected element \'{0}\' is occurred while reading document, ignored.", getLocalName()) : null);
    }

    /**
     * Runs only the base class's reportImportError and sends nothing to the sink.
     */
    final void finishElement()
    {
        super.reportImportError();
    }

    /**
     * Used by each attribute loop here for a name its switch does not handle; reading then goes on
     * with the next attribute.
     */
    private void reportUnexpectedAttribute()
    {
        // Warning: Unexpected attribute '{0}' is occurred while reading document, ignored.
        reportError(16777216, 14, StringUtils2.format("Unexpected attribute \'{0}\' is occurred while reading document, ignored.", getLocalName()));
    }

    /**
     * The single point where reports leave this reader; with no sink the level, format and message
     * are discarded.
     */
    final void reportError(int level, int sourceFormat, String description)
    {
        EventHandler errorHandler = errorSink;
        if (errorHandler != null)
            errorHandler.handle(new FormatMapper(level, sourceFormat, description));
    }

    /**
     * A missing or empty val means on, so an element without val gives TRUE; a value that is
     * present must be an on/off word, otherwise parseOnOff throws.
     */
    final BoolExpr readOnOffAttr()
    {
        String value = getAttribute("val", null);
        if (StringUtils3.isNotEmpty(value))
            return BoolExpr.valueOf(parseOnOff(value));
        return BoolExpr.TRUE;
    }

    /**
     * Accepts on, 1, true, t and off, 0, false, f, matched case-sensitively; anything else,
     * including null or "On", throws IllegalStateException.
     */
    static boolean parseOnOff(String value)
    {
        if ("on".equals(value) || "1".equals(value) || "true".equals(value) || "t".equals(value))
            return true;
        if ("off".equals(value) || "0".equals(value) || "false".equals(value) || "f".equals(value))
            return false;
        throw new IllegalStateException("Unknown value for an \'onOffType\' attribute.");
    }

    /**
     * Same rule as readOnOffAttr, but returns a plain boolean.
     */
    final boolean readBoolAttr()
    {
        String value = getAttribute("val", null);
        if (StringUtils3.isNotEmpty(value))
            return parseOnOff(value);
        return true;
    }

    /**
     * A missing or empty val gives 0; otherwise the text is parsed as an integer with no unit
     * handling.
     */
    final int readIntAttr()
    {
        String value = getAttribute("val", null);
        if (StringUtils3.isNotEmpty(value))
            return NumberFormatHelper.parseInt(value);
        return 0;
    }

    /**
     * Empty values and values ending in a digit are rejected before the pattern runs, so "12" is
     * false while "12pt" and "-1.5cm" match; "5%" and "12px" do not.
     */
    static boolean isMeasurement(String value)
    {
        if (!StringUtils3.isNotEmpty(value) || StringUtils3.isDigit(value.charAt(value.length() - 1)))
            return false;

       if (re == null)
            re  = new Pattern2("-?[0-9]+(\\.[0-9]+)?(mm|cm|in|pt|pc|pi)", 0);
        if (re.matches(value))
            return true;
        return false;
    }

    /**
     * Checks the length first, so "" gives false instead of throwing.
     */
    private static boolean endsWithPercent(String value)
    {
        return value.length() > 0 && value.charAt(value.length() - 1) == '%';
    }

    /**
     * Measurement at default quality 9 that returns NaN, not 0, for empty or non-numeric input.
     */
    static double parseDouble(String value, NumberingState state)
    {
        return parseMeasure(value, 9, null);
    }

    /**
     * A value ending in % is parsed without the sign, rounded and marks the unit as used, so "75%"
     * gives 75; anything else goes to parseInt.
     */
    static int parseIntOrPercent(String value, NumberingState state)
    {
        if (endsWithPercent(value))
        {
            if (state != null)
                state.markUnitUsed();
            return MathUtil.round(NumberFormatHelper.parseDouble(value.substring(0, value.length() - 1 + 0)));
        }
        else
            return NumberFormatHelper.parseInt(value);
    }

    /**
     * The current value as a plain number (no unit); 0 when it is not one.
     */
    final double getDouble()
    {
        String value = getValue();
        if (value == null)
            return 0.0;
        try
        {
            // trim allows surrounding whitespace, but a unit suffix such as "12pt" makes parsing
            // fail and yields 0.
            return Double.parseDouble(value.trim());
        }
        catch (NumberFormatException e)
        {
            return 0.0;
        }
    }

    /**
     * Measurement of the current value at default quality 9, with 0 for empty or unparseable
     * input.
     */
    final double readDouble(NumberingState ms)
    {
        return parseMeasureOrZero(getValue(), 9, ms);
    }

    public final double parseDoubleAttr(String name, NumberingState ms)
    {
        return parseMeasureOrZero(getAttribute(name, null), 9, ms);
    }

    /**
     * Turns parseMeasure's NaN for empty or non-numeric input into 0.
     */
    private static double parseMeasureOrZero(String value, int defaultQuality, NumberingState ms)
    {
        double d = parseMeasure(value, defaultQuality, ms);
        if (!Double.isNaN(d))
            return d;
        return 0.0D;
    }

    /**
     * Rounded measurement at default quality 8; readIntMeasureAlt uses 7, and readIntIndex uses 7
     * but converts with toInt instead of round.
     */
    final int readIntMeasure(NumberingState ms)
    {
        return MathUtil.round(parseMeasureOrZero(getValue(), 8, ms));
    }

    final int readIntMeasureAlt(NumberingState ms)
    {
        return MathUtil.round(parseMeasureOrZero(getValue(), 7, ms));
    }

    final int readIntIndex(NumberingState ms)
    {
        return MathUtil.toInt(parseMeasureOrZero(getValue(), 7, ms));
    }

    /**
     * Splits the value after its last digit into a number and a unit suffix. For "12pt" the scan
     * stops at '2', the number is "12", the suffix "pt" maps to quality 2, convertUnits(12, 2,
     * defaultQuality) gives the result, and unit use is recorded. For "12" there is no suffix, so
     * the number first goes through scaleUnitless and the default quality applies. A value with no
     * digit, or a number that does not parse, yields NaN.
     */
    private static double parseMeasure(String value, int defaultQuality, NumberingState numstate)
    {
        double result = Double.NaN;

        boolean containsNumeric = StringUtils3.isNotEmpty(value);
        if (!containsNumeric)
            return result;

        int index = value.length() - 1;

        for (; index >= 0; index--)
        {
            if (value.charAt(index) >= '0' && value.charAt(index) <= '9')
                break;
        }

        // Moves one past the last digit; when there is no digit, index becomes 0 and the number is
        // empty.
        index+=1;
        String number = value.substring(0, index + 0);
        if (!StringUtils3.isNotEmpty(number))
            return result;

        // A unit suffix follows the number.
        boolean unscaled = index < value.length();
        double d = NumberFormatHelper.parseDoubleOrNaN(number);

        if (Double.isNaN(d))
            return result;

        // Only bare numbers are rescaled; a number with a suffix keeps its value until
        // convertUnits.
        if (!unscaled)
            d = MathUtil.scaleUnitless(d);

        String qualityString = value.substring(index, value.length());
        // A suffix other than in, pt, mm, cm, pc, pi or none makes convertUniversalMeasure throw
        // IllegalArgumentException.
        int quality = convertUniversalMeasure(qualityString, defaultQuality);
        result = NameBuilder.convertUnits(d, quality, defaultQuality);

        if (unscaled && numstate != null)
            numstate.markUnitUsed();

        return result;
    }

    /**
     * Reads the val attribute rather than the current value, at default quality 7; readIntVal6
     * does the same at quality 6.
     */
    final int readIntVal(NumberingState ms)
    {
        return MathUtil.round(parseMeasureOrZero(getAttribute("val", null), 7, ms));
    }

    final int readIntVal6(NumberingState ms)
    {
        return MathUtil.round(parseMeasureOrZero(getAttribute("val", null), 6, ms));
    }

    /**
     * A type attribute that is absent or nil gives null; otherwise the attributes are read as a
     * width.
     */
    final PreferredWidth readOptionalValue(NumberingState ms)
    {
        String rulerType = getAttribute("type", "nil");

        if (!"nil".equals(rulerType))
            return readWidthValue(ms);

        return null;
    }

    /**
     * Reads type and w in either order and settles the type after the loop. A w ending in % is
     * multiplied by 50 and forces type 2, so "50%" gives magnitude 2500. A measurement such as
     * "1in" is converted at quality 7, and a plain integer is kept as it is. With no type
     * attribute, or for a measurement whose type parsed to 2 or 0, the type becomes 3. Unit use is
     * recorded for percentages and measurements.
     */
    final PreferredWidth readWidthValue(NumberingState ms)
    {
        int ruleType = 1;

        int magnitude = 0;
        boolean scaled = false;
        boolean ruleScaled = false;
        boolean ruler = false;

        while (moveToNextAttribute())
        {
            int kw = keywords.indexOf(getLocalName());
            switch (kw)
            {
                case 21/*type*/:
                    ruleType = JustifyUtil.parseWidthType(getValue());
                    ruler = true;
                    break;
                case 20/*w*/:
                    String value = getValue();
                    scaled = endsWithPercent(value);
                    ruleScaled = !scaled && isMeasurement(getValue());

                    if (ruleScaled)
                    {
                        magnitude = readIntMeasureAlt(ms);
                        if (ms != null)
                            ms.markUnitUsed();
                    }
                    else
                    {
                        if (scaled)
                        {
                            value = value.substring(0, getValue().length() - 1 + 0);
                            magnitude = MathUtil.round(NumberFormatHelper.parseDouble(value) * 50.0D);
                            if (ms != null)
                                ms.markUnitUsed();
                        }
                        else
                        {
                            magnitude = NumberFormatHelper.parseInt32(value);
                        }
                    }
                    break;
                default:
                    reportUnexpectedAttribute();
                    break;
            }
        }

        // A percentage overrides any given type; && binds tighter than ||, so a missing type
        // attribute is enough on its own to give 3.
        if (scaled)
            ruleType = 2;
        else
            if (!ruler || ruleScaled && (ruleType == 2 || ruleType == 0))
                ruleType = 3;

        return PreferredWidth.create(ruleType, magnitude);
    }

    /**
     * Returns only the raw magnitude and drops the settled type.
     */
    final int readWidthOrdinal(NumberingState ms)
    {
        PreferredWidth pw = readWidthValue(ms);
        return pw.getRawValue();
    }

    /**
     * Case numbers are keyword positions: themeTint, themeShade, themeColor and the three
     * themeFill attributes keep their text, while val becomes the texture, fill the background
     * colour and color the foreground colour.
     */
    final BorderDescriptor readTextProperties()
    {
        BorderDescriptor props = new BorderDescriptor();

        while (moveToNextAttribute())
        {
            int attrIndex = keywords.indexOf(getLocalName());
            switch (attrIndex)
            {
                case 14:
                    props.setThemeTint(getValue());
                    break;
                case 13:
                    props.setThemeShade(getValue());
                    break;
                case 12:
                    props.setThemeColor(getValue());
                    break;
                case 18:
                    props.setThemeFillShade(getValue());
                    break;
                case 19:
                    props.setThemeFillTint(getValue());
                    break;
                case 17:
                    props.setThemeFill(getValue());
                    break;
                case 6:
                    props.setTexture(JustifyUtil.parseStyleValue(getValue()));
                    break;
                case 16:
                    props.setBackgroundColor(NameBuilder.parseColor(getValue()));
                    break;
                case 9:
                    props.setForegroundColor(NameBuilder.parseColor(getValue()));
                    break;
                default:
                    reportUnexpectedAttribute();
                    break;
            }
        }
        return props;
    }

    /**
     * A val of nil returns a default LineFormat at once, dropping what was read so far and any
     * attributes left; other val values store getDefaultInt() as the style. sz and space are read
     * as integers, and bdrwidth is reported as unsupported at level 65536.
     */
    final LineFormat readTableProperties()
    {
        LineFormat props = new LineFormat();
        boolean autoColor = true;

        while (moveToNextAttribute())
        {
            int attrIndex = keywords.indexOf(getLocalName());
            switch (attrIndex)
            {
                case 9/*color*/:
                    // Only the literal "auto" counts as automatic; when no color attribute is
                    // present, autoColor also stays true.
                    autoColor = "auto".equals(getValue());
                    props.setTheme(NameBuilder.parseColor(getValue()));
                    break;
                case 8/*space*/:
                    props.setDistance(getIntValue());
                    break;
                case 7/*sz*/:
                    props.setWeight(getIntValue());
                    break;
                case 6/*val*/:
                    if ("nil".equals(getValue()))
                        return LineFormat.createDefault();
                    props.setStyle(getDefaultInt());
                    break;
                case 13/*themeShade*/:
                    props.setStartArrow(getValue());
                    break;
                case 14/*themeTint*/:
                    props.setEndArrow(getValue());
                    break;
                case 12/*themeColor*/:
                    props.setLabel(getValue());
                    break;
                case 10/*shadow*/:
                    props.setVisible(parseOnOff(getValue()));
                    break;
                case 11/*frame*/:
                    props.setShadow(parseOnOff(getValue()));
                    break;
                case 15/*bdrwidth*/:
                    reportError(65536, 14, StringUtils2.format("Attribute with name \'{0}\' is not supported.", getLocalName()));
                    break;
                default:
                    reportUnexpectedAttribute();
                    break;
            }
        }

        // A style of 0 combined with an explicit colour other than auto sets the selected flag.
        if (props.getStyle() == 0 && !autoColor)
            props.setSelected(true);
        return props;
    }

    /**
     * Maps a unit suffix to a quality: in 3, pt 2, cm 5, mm 4, pc and pi 1, and the empty suffix
     * takes defaultQuality; any other string, such as "px", throws IllegalArgumentException.
     */
    private static int convertUniversalMeasure(String value, int defaultQuality)
    {
        int quality = 0;
        int kw = keywords.indexOf(value);
        switch (kw)
        {
            case 22/*in*/:
                quality = 3;
                break;
            case 23/*pt*/:
                quality = 2;
                break;
            case 25/*cm*/:
                quality = 5;
                break;
            case 26/*pc*/:
            case 27/*pi*/:
                quality = 1;
                break;
            case 24/*mm*/:
                quality = 4;
                break;
            case 28/*empty*/:
                quality = defaultQuality;
                break;
            default:
                throw new IllegalArgumentException
                (
                    "Specified argument was out of the range of valid values.\r\n" +
                    "Parameter name: " +
                    StringUtils2.format("Unknown universal measure {0}", value)
                );
        }
        return quality;
    }

    /**
     * Moves to the next item of the current element, reading an element whose values are all
     * attributes (the agile encryption descriptors): true on the next attribute, false when none
     * is left.
     */
    final boolean hasMore()
    {
        return moveToNextAttribute();
    }

    /** Same as {@link #hasMore()}: moves to the next attribute of the current element. */
    final boolean readChild()
    {
        return moveToNextAttribute();
    }

    /** The local name of the current item (the attribute the reader stands on, else the element). */
    final String getTagName()
    {
        return getLocalName();
    }

    final DocumentNode2 getCurrentNode()
    {
        return currentNode;
    }

    final void setCurrentNode(DocumentNode2 value)
    {
        currentNode = value;
    }

    /**
     * The paragraph AltChunkImporter made current when it replaced an altChunk by a paragraph
     * (it is not a DocumentNode2, so it cannot be the current node). Nothing reads it yet.
     */
    final StyledBox getParagraph()
    {
        return paragraph;
    }

    final void setParagraph(StyledBox value)
    {
        paragraph = value;
    }

    final ReverseStack<Node2> getNodeStack()
    {
        return nodeStack;
    }

    final StringBuilder getTextBuffer()
    {
        return textBuffer;
    }

    public final int getDepth()
    {
        return depth;
    }

    final void pushContext(ViewSettings2 context)
    {
        contextStack.push(context);
    }

    final void popContext()
    {
        contextStack.pop();
    }

    final ViewSettings2 peekContext()
    {
        // Returns null on an empty stack instead of peeking, so callers must check for it.
        if (contextStack.size() > 0)
            return contextStack.peek();
        return null;
    }

    final HashMap<ShapeBase, String> getSymbolNames()
    {
        return symbolNames;
    }

    /**
     * This class only exposes the state below through its getters and setters; callers fill it and
     * read it.
     */
    private StringBuilder textBuffer = new StringBuilder();

    private DocumentNode2 currentNode;
    private StyledBox paragraph;
    private ReverseStack<Node2> nodeStack = new ReverseStack();
    private ReverseStack<ViewSettings2> contextStack = new ReverseStack();
    private HashMap<ShapeBase, String> symbolNames = new HashMap();
    /**
     * Null when no handler was given, and reportError then drops every report.
     */
    private EventHandler errorSink;
    /**
     * Source format code sent with reports; 14 unless the three-argument stream constructor sets
     * it.
     */
    private int defaultCode;
    String elementName;
    private int depth;

    /**
     * The case numbers in every switch here are positions in this list, so inserting or reordering
     * entries changes how attributes and unit suffixes are recognised; the final empty string
     * matches a missing unit suffix.
     */
    private static final StringIndexMap2 keywords = new StringIndexMap2("true", "t",
        "false", "f", "font", "char", "val", "sz", "space", "color", "shadow", "frame", "themeColor",
        "themeShade", "themeTint", "bdrwidth", "fill", "themeFill", "themeFillShade", "themeFillTint",
        "w", "type", "in", "pt", "mm", "cm", "pc", "pi", "");
}
