/*
 * Reads a line-style element (ln, textOutline, uLn or hiddenLine) into a ChartProperties.
 * parseLine first reads the element's attributes for width, compound type, cap and alignment, then
 * walks its children, dispatching on each child's index in tagNames and skipping unknown ones.
 * Dash lengths, dash spacing and the miter limit are parsed as percentages against the reader's
 * unit metrics, scaled by 100000 and rounded to int. Each parseLine call makes its own parser,
 * which holds only the builder.
 */
package app.layout2;

import app.core.Lists;
import app.core.StringIndexMap2;
import app.core.StringUtils3;

final class LineStyleParser extends ShapeTagHandler {
    private AbstractBodyBuilder reader;
    /**
     * The switch statements depend on these positions: 0 to 3 are fills, 4 prstDash, 5 custDash, 6
     * and 7 line ends, 8 to 10 joins, 11 extLst and 12 ds, so inserting or reordering names shifts
     * every case.
     */
    private static final StringIndexMap2 tagNames = new StringIndexMap2("gradFill", "pattFill", "noFill", "solidFill", "prstDash", "custDash", "headEnd", "tailEnd", "bevel", "miter", "round", "extLst", "ds");

    private LineStyleParser(AbstractBodyBuilder builder) {
        reader = builder;
    }

    /**
     * One Dimensions2D per ds child, kept in document order; any other child is skipped, and an
     * empty custDash gives a path with no points.
     */
    private NodeTemplate readCustomDash() {
        PointPath customDash = new PointPath();

        while (this.reader.getReader().nextChild("custDash")) {
            switch (tagNames.indexOf(this.reader.getReader().getLocalName())) {
                case 12:
                    Dimensions2D data = this.readDashSpacing();
                    Lists.addAndGetIndex(customDash.getPoints(), data);
                    break;
                default:
                    ShapeTagHandler.skipUnexpected(this.reader.getReader());
            }
        }

        return customDash;
    }

    private NodeTemplate readSolidFill() {
        ColorProperty template = new ColorProperty();
        String type = this.reader.getReader().getAttribute("val", "solid");
        int fill = EnumConverter.toPresetDash(type);
        template.setValue(fill);
        return template;
    }

    private int readDashType() {
        String type = this.reader.getReader().getAttribute("type", "");
        return EnumConverter.toLineEndType(type);
    }

    static ChartProperties parseLine(AbstractBodyBuilder builder) {
        LineStyleParser parser = new LineStyleParser(builder);
        String tag = builder.getReader().getLocalName();
        // Any other element name returns null without moving the reader.
        if (!"ln".equals(tag) && !"textOutline".equals(tag) && !"uLn".equals(tag) && !"hiddenLine".equals(tag)) {
            return null;
        } else {
            ChartProperties props = new ChartProperties();
            // Attributes are read while the reader still sits on the line element;
            // readLineChildren then advances it into the children.
            parser.readCommonProps(props);
            parser.readLineChildren(props);
            return props;
        }
    }

    private int readIntAttr(String attr) {
        String val = this.reader.getReader().getAttribute(attr, "");
        return EnumConverter.toLineEndWidth(val);
    }

    private int readEnumAttr(String attr) {
        String val = this.reader.getReader().getAttribute(attr, "");
        return EnumConverter.toLineEndLength(val);
    }

    private void readWidth(ChartProperties props) {
        double width = this.reader.getReader().getDoubleAttribute("w", Double.NaN);
        // NaN marks a missing w, so an absent width leaves props untouched instead of storing 0.
        if (!Double.isNaN(width)) {
            props.storeWidth(width);
        }
    }

    private void readCompound(ChartProperties props) {
        String val = this.reader.getReader().getAttribute("cmpd", "");
        // An empty or missing cmpd leaves the dash type unchanged.
        if (StringUtils3.isNotEmpty(val)) {
            props.setDashType(EnumConverter.toCompoundType(val));
        }
    }

    private void readCap(ChartProperties props) {
        String val = this.reader.getReader().getAttribute("cap", "");
        if (StringUtils3.isNotEmpty(val)) {
            props.setIndexValue(EnumConverter.toCapType(val));
        }
    }

    private void readAlign(ChartProperties props) {
        String val = this.reader.getReader().getAttribute("algn", "");
        if (StringUtils3.isNotEmpty(val)) {
            // "in" sets true, any other non-empty value false, and a missing algn leaves the flag
            // unchanged.
            props.setVisible("in".equals(val));
        }
    }

    private void readCommonProps(ChartProperties props) {
        this.readWidth(props);
        this.readCompound(props);
        this.readCap(props);
        this.readAlign(props);
    }

    private void readLimit(ChartProperties props) {
        // Style 1 is set before lim is read, so a miter child sets it even when lim is absent.
        props.setStyle(1);
        String val = this.reader.getReader().getAttribute("lim", "");
        int limit = (int) Math.round(PercentUtil.scaleBy100000(PercentUtil.parse(val, this.reader.getUnitMetrics())));
        props.setAngle(limit);
    }

    private void readLineChildren(ChartProperties props) {
        // textOutline fills go through FillParser.parseFill; fills of the other line elements go
        // through parseFillEntry.
        boolean isText = "textOutline".equals(this.reader.getReader().getLocalName());
        String elName = this.reader.getReader().getLocalName();

        while (this.reader.getReader().nextChild(elName)) {
            NodeTemplate paint;
            TableCellSpec tableCellSpec;
            switch (tagNames.indexOf(this.reader.getReader().getLocalName())) {
                case 0:
                case 1:
                case 2:
                case 3:
                    // All four fill kinds write the same geometry slot, so the last fill child
                    // wins.
                    props.setGeometry(isText ? FillParser.parseFill(this.reader) : FillParser.parseFillEntry(this.reader));
                    break;
                case 4:
                    NodeTemplate style = this.readSolidFill();
                    props.setFillStyle(style);
                    break;
                case 5:
                    paint = this.readCustomDash();
                    // prstDash and custDash share the fill-style slot, so whichever comes last is
                    // kept.
                    props.setFillStyle(paint);
                    break;
                case 6:
                    // Each line end gets a fresh object whose len, type and w attributes
                    // readArrowSize fills in.
                    props.setGlow(new TextContentNode());
                    tableCellSpec = props.getGlow();
                    this.readArrowSize(tableCellSpec);
                    break;
                case 7:
                    props.setEffect(new ShadingStyle());
                    tableCellSpec = props.getEffect();
                    this.readArrowSize(tableCellSpec);
                    break;
                case 8:
                    // Join kinds map to style codes: bevel 0, miter 1 (set in readLimit), round 2.
                    props.setStyle(0);
                    break;
                case 9:
                    this.readLimit(props);
                    break;
                case 10:
                    props.setStyle(2);
                    break;
                case 11:
                    props.setItems(GraphicFrameReader.read(this.reader));
                    break;
                default:
                    ShapeTagHandler.skipUnexpected(this.reader.getReader());
            }
        }
    }

    private void readArrowSize(TableCellSpec tableCellSpec) {
        tableCellSpec.setWidthType(this.readEnumAttr("len"));
        tableCellSpec.setValueType(this.readDashType());
        tableCellSpec.setUnitType(this.readIntAttr("w"));
    }

    /**
     * d becomes the width and sp the height, each parsed and scaled like the miter limit.
     */
    private Dimensions2D readDashSpacing() {
        Dimensions2D spacing = new Dimensions2D();
        String dashVal = this.reader.getReader().getAttribute("d", "");
        int width = (int) Math.round(PercentUtil.scaleBy100000(PercentUtil.parse(dashVal, this.reader.getUnitMetrics())));
        spacing.setWidth(width);
        String spaceVal = this.reader.getReader().getAttribute("sp", "");
        int height = (int) Math.round(PercentUtil.scaleBy100000(PercentUtil.parse(spaceVal, this.reader.getUnitMetrics())));
        spacing.setHeight(height);
        return spacing;
    }
}
