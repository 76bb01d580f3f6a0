/*
 * Turns a drawing path element into a ChartPart. The d attribute is split into command characters
 * and numeric tokens, which are walked to build a point list and a command list stored on a
 * FontFaceParser under keys 325 and 326. Parsing keeps its cursor state in fields: argIndex into
 * tokens, the current command character and segment, the current point, and the last cubic and
 * quadratic control points used for reflection. After the path, child paragraphs, lists, title and
 * description are read. The collected properties are then copied to the page, a graphic style is
 * looked up for placement, and the page is appended to the parent.
 */
package app.layout2;

import app.core.Lists;
import app.core.PointPacker;
import app.layout2.NumberFormatHelper;
import app.core.TokenReader;
import java.util.ArrayList;

final class PathConverter {
    private FontFaceParser fontParser;

    private ArrayList<Point2> points;

    private ArrayList<PathSegmentType> commands;

    /**
     * Code of the last command read, -1 until one is seen; while it is -1, emitSegments skips
     * numbers one by one.
     */
    private int lastCommand;
    private PathSegmentType segment;
    private Point2 currentPoint;
    private Point2 lastCubicControl;
    private Point2 lastQuadControl;
    private char commandChar;
    /**
     * Shared cursor into tokens: readCommand, emitSegments and computeSegment all advance it, and
     * finishPath stops once it reaches the end.
     */
    private int argIndex;
    private StringBuilder textBuffer;
    /**
     * Mixed list holding Character tokens for command characters and String tokens for numeric
     * text.
     */
    private ArrayList<Object> tokens;
    private OdtImportContext context;

    PathConverter(OdtImportContext context) {
        points = new ArrayList<>();
        commands = new ArrayList<>();
        lastCommand = -1;
        segment = new PathSegmentType();
        currentPoint = new Point2();
        lastCubicControl = new Point2();
        lastQuadControl = new Point2();
        commandChar = 'M';
        argIndex = 0;
        this.context = context;
        textBuffer = new StringBuilder();
        tokens = new ArrayList<>();
    }

    // Splits path data into command characters and numeric tokens.
    private void tokenize(String src) {
        // A character with an orientation code becomes its own Character token. Digits, letters
        // and '-' build up a String token, with '-' first closing the previous token so that it
        // starts a new number. Any other character only closes the current token. Example, if M
        // has a code: "M10-20 30" yields M, "10", "-20", "30".
        for (int index = 0; index < src.length(); index++) {
            char ch = src.charAt(index);
            if (StyleValueMapper.orientationCodeOf(ch) != -1) {
                flushToken();
                Lists.addAndGetIndex(tokens, ch);
            } else if (Character.isDigit(ch) || ch == '-' || Character.isLetter(ch)) {
                if (ch == '-') {
                    flushToken();
                }
                this.textBuffer.append(ch);
            } else {
                flushToken();
            }
        }
        flushToken();
    }

    private Coordinate parseLength(String s) {
        // The integer is scaled by the context's scaleX, and an Integer.MIN_VALUE result, the
        // no-value mark, gives an empty Coordinate instead of a length.
        int v = OdfStyleUtil.scaleInt(NumberFormatHelper.parseIntDefaultMin(s), this.context.getScaleX());
        if (v != Integer.MIN_VALUE) {
            return new Coordinate(v, false);
        } else {
            return new Coordinate();
        }
    }

    /**
     * Builds point argumentIndex of the current segment. The first point of S or T is the
     * reflection of the stored control point and reads no token. V keeps the current x and H keeps
     * the current y, each reading one token, while other commands read x then y. Lower-case
     * commands are relative, so with current point (100, 50), l 10 20 gives (110, 70). Too few
     * tokens left makes tokens.get throw IndexOutOfBoundsException.
     */
    private void computeSegment(int argumentIndex, int pointCount) {
        Point2 zero = new Point2();
        Point2 point;
        char command = Character.toUpperCase(this.commandChar);
        if (command == 'S' && argumentIndex == 0) {
            point = reflect(this.currentPoint, this.lastCubicControl);
        } else {
            if (command == 'T' && argumentIndex == 0) {
                point = reflect(this.currentPoint, this.lastQuadControl);
            } else {
                if (command == 'V') {
                    point = new Point2(this.currentPoint.getX(), zero.getY());
                } else {
                    point = new Point2(parseLength((String) this.tokens.get(this.argIndex++)), zero.getY());
                    if (Character.isLowerCase(this.commandChar)) {
                        point = new Point2(point.getX().getValue() + this.currentPoint.getX().getValue(), point.getY().getValue());
                    }
                }
                if (command == 'H') {
                    point = new Point2(point.getX(), this.currentPoint.getY());
                } else {
                    point = new Point2(point.getX(), parseLength((String) this.tokens.get(this.argIndex++)));
                    if (Character.isLowerCase(this.commandChar)) {
                        point = new Point2(point.getX().getValue(), point.getY().getValue() + this.currentPoint.getY().getValue());
                    }
                }
            }
        }
        // Each call appends exactly one point, so a segment adds pointCount points in argument
        // order.
        updateControls(argumentIndex, pointCount, point);
        Lists.addAndGetIndex(points, point);
    }

    private void processElements(String parentTag, ChartPart page) {
        TokenReader x = this.context.getCurrentElement();
        while (x.nextChild(parentTag)) {
            if (OdtImportContext.processParagraphOrList(this.context, page)) {
                continue;
            }
            // A child that is neither a paragraph or list nor a title or description is reported
            // as unsupported only when isGluePointOrEvents holds for its name; any other such
            // child gets no action here.
            if (this.context.processTitleOrDesc(this.fontParser)) {
                continue;
            }
            if (!OdtImportContext.isGluePointOrEvents(x.getLocalName())) {
                continue;
            }
            this.context.reportUnsupportedNode(1, true, parentTag);
        }
    }

    private void processPath() {
        // Clears any style name left by an earlier element, so convert's graphic style lookup uses
        // only a name set by this path's attributes.
        this.context.setStyleName(null);
        ValueReader attrReader = this.context.getCurrentElement();
        this.context.processAllChildren(attrReader, this.fontParser, "path");
        boolean hasPathData = false;
        while (attrReader.nextAttribute()) {
            if (this.context.processCommonElement(this.context, this.fontParser, "path")) {
                continue;
            }
            if ("d".equals(attrReader.getLocalName())) {
                tokenize(attrReader.getValue());
                hasPathData = true;
                continue;
            }
            if ("viewBox".equals(attrReader.getLocalName())) {
                this.context.parseViewBox(attrReader.getValue(), false, false, this.fontParser);
            }
        }
        // Without a d attribute, no points or commands are stored on fontParser.
        if (hasPathData) {
            finishPath();
        }
    }

    /**
     * Called on a numeric token. With no command yet, under code 163, or after a command without
     * points, tokens are skipped one at a time. Otherwise the last command repeats, adding the
     * same segment again and reading
     * pointCount points.
     */
    private void emitSegments() {
        if (this.lastCommand == -1) {
            this.argIndex++;
        } else {
            if (this.lastCommand == 163 || this.segment.pointCount() == 0) {
                this.argIndex++;
            } else {
                Lists.addAndGetIndex(this.commands, this.segment);
                int segmentPointCount = this.segment.pointCount();
                for (int argIndex = 0; argIndex < segmentPointCount; argIndex++) {
                    computeSegment(argIndex, segmentPointCount);
                }
            }
        }
    }

    private void readCommand() {
        this.commandChar = (Character) this.tokens.get(this.argIndex);
        this.lastCommand = StyleValueMapper.orientationCodeOf(this.commandChar);
        // Code 163 only steps past the character, and the numbers after it are then skipped by
        // emitSegments. Any other command starts a new segment. A segment with no points is added
        // to commands here, since emitSegments never adds it; one with points is added once per
        // group of numbers that follows.
        if (this.lastCommand == 163) {
            this.argIndex++;
        } else {
            this.segment = new PathSegmentType(this.lastCommand, 1);
            if (this.segment.pointCount() == 0) {
                Lists.addAndGetIndex(this.commands, this.segment);
            }
            this.argIndex++;
        }
    }

    private void finishPath() {
        while (argIndex < tokens.size()) {
            if (isPathCommand(tokens.get(argIndex))) {
                readCommand();
            } else {
                emitSegments();
            }
        }
        // segment holds the last command read, so the kind of that final command decides whether
        // code 170 is put in front of all the others.
        if (segment.getKind() != 3) {
            commands.add(0,new PathSegmentType(170, 1));
        }
        Point2[] points1 = new Point2[points.size()];
        for (int i = 0; i < points.size(); i++) {
            points1[i] = points.get(i);
        }
        PathSegmentType[] commands1 = new PathSegmentType[commands.size()];
        for (int i = 0; i < commands.size(); i++) {
            commands1[i] = commands.get(i);
        }
        // Points go under key 325 and commands under key 326, both in reading order.
        fontParser.setValue2(325, points1);
        fontParser.setValue2(326, commands1);
    }

    private void flushToken() {
        // An empty buffer adds nothing, so consecutive separators never create empty tokens.
        if (this.textBuffer.toString().length() > 0) {
            Lists.addAndGetIndex(this.tokens, this.textBuffer.toString());
        }

        this.textBuffer.setLength(0);
    }

    // Mirrors the previous control point about the current point.
    private static Point2 reflect(Point2 point, Point2 other) {
        // Computes 2 × point − other on each axis: current point (10, 10) and control point (6, 4)
        // give (14, 16).
        return new Point2(PointPacker.pack(point.getX().getValue() * 2 - other.getX().getValue(), point.getY().getValue() * 2 - other.getY().getValue()));
    }

    /**
     * The last argument of a segment becomes the current point. Under code 1, only the point at
     * argument 1 is kept as the cubic control; under code 169, only the point at argument 0 is
     * kept as the quadratic control. After any other command both controls equal the current
     * point, so a following S or T reflects the current point onto itself.
     */
    private void updateControls(int argumentIndex, int pointCount, Point2 newPoint) {
        if (argumentIndex == pointCount - 1) {
            this.currentPoint = newPoint;
        }
        if (this.lastCommand == 1) {
            if (argumentIndex == 1) {
                this.lastCubicControl = newPoint;
            }
        } else {
            this.lastCubicControl = this.currentPoint;
        }
        if (this.lastCommand == 169) {
            if (argumentIndex == 0) {
                this.lastQuadControl = newPoint;
            }
        } else {
            this.lastQuadControl = this.currentPoint;
        }
    }

    private static boolean isPathCommand(Object obj) {
        // String tokens, and Character tokens outside the letter set, both give false, which sends
        // them to emitSegments.
        return (((obj instanceof Character) && ("MmZzLlHhVvCcSsQqTtAa".indexOf(((Character) obj).charValue()) != -1)) ? 1 : null) != null;
    }

    /**
     * The element's local name is captured before any reading, because processElements uses it to
     * know where the children end. fontParser is new on each call, but points, commands, tokens
     * and argIndex are set only in the constructor. A second convert on the same instance
     * therefore continues from the previous path's state.
     */
    final void convert(ContentNode4 parentContainer, RunSource out) {
        this.context.setInsideDrawing(true);
        this.context.resetScale(1.0);
        String parentTagName = this.context.getCurrentElement().getLocalName();
        ChartPart page = new ChartPart(this.context.getDocument());
        if (out != null) {
            out.copyAllInto(page.getRunProperties());
        }
        this.fontParser = new FontFaceParser();
        this.fontParser.setValue2(4155, 0);
        processPath();
        FrameParser.applyGraphicData(this.context, page.getPropertyTable());
        processElements(parentTagName, page);
        // Copied after processPath and processElements, so the path arrays and anything the
        // children set are included.
        this.fontParser.copyAllInto(page.getPropertyTable());
        // The lookup uses the style name set while reading the path's attributes, under family
        // graphic, and casts the result to PageMargins.
        PageMargins style = (PageMargins) this.context.getStyleContainer().lookupScoped(this.context.getStyleName(), "graphic", this.context.isFirstPageFlag(), true);
        FrameParser.finishPlacement(page, style);
        parentContainer.appendChild(page);
        this.context.setInsideDrawing(false);
    }
}
