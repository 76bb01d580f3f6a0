/*
 * Translates chart settings read from a source document into the codes and formatting objects of
 * the target chart model. Most methods map one integer code to another. mapPosition passes its
 * result through clampPosition, which keeps a label position only if the chart kind accepts it and
 * otherwise falls back to 0. applyProperties builds fill and line settings from an element's
 * property section, and embeddedChart pulls an ODF package out of an OLE-embedded object and hands
 * it to ChartParser. Unknown codes mostly fall back to a default, some with a warning through
 * report; chartTypeCode throws instead.
 */
package app.layout2;

import app.core.BlockContainer;
import app.core.Buffer2;
import app.core.StorageDirectory;
import app.core.Color2;
import app.core.MathUtil;

final class ChartConverter
{
    /**
     * Picks the set of allowed positions by chart kind; each filter returns pos unchanged when
     * that kind accepts it, else 0. For example kind 10 with pos 8 goes to filterPosA, which
     * rejects 8 and yields 0. A kind outside the listed cases logs a warning and yields 0 whatever
     * pos was.
     */
    private static int clampPosition(int pos, int kind, EventHandler logger)
    {
        switch(kind)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 15:
                return filterPosB(pos);

            case 7:
            case 8:
            case 9:
            case 12:
                return filterPosC(pos);

            case 10:
            case 11:
                return filterPosA(pos);

            default:
                report(logger, 65536, "Data labels position is reset to default.");
                return 0;
        }
    }

    /**
     * Two steps: property code to position code, then clampPosition against the chart kind in
     * type. Several property codes share a position (4, 5 and 10 all give 8), and an unknown
     * property gives 0. Example: property 4 with type 0 gives 8, which filterPosB keeps; the same
     * property with type 7 reaches filterPosC, which rejects 8 and returns 0.
     */
    static int mapPosition(int property, int type, EventHandler logger)
    {
        int pos;

        switch(property)
        {
            case 1:
                pos = 2;
                break;

            case 2:
                pos = 3;
                break;

            case 3:
                pos = 9;
                break;

            case 4:
            case 5:
            case 10:
                pos = 8;
                break;

            case 6:
            case 7:
            case 8:
                pos = 1;
                break;

            case 9:
                pos = 6;
                break;

            case 11:
                pos = 5;
                break;

            case 12:
                pos = 7;
                break;

            case 13:
                pos = 4;
                break;

            default:
                pos = 0;
        }

        return clampPosition(pos, type, logger);
    }

    /**
     * True only when the element has a section holding at least one of the listed keys; a missing
     * section counts as having no data labels.
     */
    private static boolean hasDataLabels(PageMargins element)
    {
        PropertySet4 section = element.getSection();

        return section != null && section.containsAny(459, 448, 449, 462, 471);
    }

    /**
     * Result used whenever buildProps cannot build real line settings; its geometry is an empty
     * NullPlaceholder.
     */
    private static ChartProperties defaultLayout()
    {
        ChartProperties carrier = new ChartProperties();
        carrier.setGeometry(new NullPlaceholder());

        return carrier;
    }

    /**
     * Unsupported legend positions are not errors: they log a warning when a logger is given and
     * return 1. Codes 0 and 6 share result 3, and 4 and 8 share result 4.
     */
    static int legendPosition(int property, EventHandler logger)
    {
        switch(property)
        {
            case 0:
            case 6:
                return 3;

            case 3:
                return 5;

            case 4:
            case 8:
                return 4;

            case 7:
                return 2;

            default:
                report(logger, 65536,
                       "Not supported legend position, legend will be rendered with default position.");

                return 1;
        }
    }

    /**
     * The result depends on the kind and, for several kinds, on flags of labelFormat. Any kind
     * outside 0 to 11 throws IllegalArgumentException, so callers may pass only those values.
     * Example: kind 1 with isBehindText false, isFilled true and isLocked false returns 20.
     */
    static int chartTypeCode(int kind, ShapeProperties2 labelFormat, EventHandler logger)
    {
        switch(kind)
        {
            case 0:
                return labelFormat.isFilled() ? 3 : 0;

            case 1:
                // Slot 64 (read by isBehindText) is chart:vertical: horizontal bars.
                if(labelFormat.isBehindText())
                {
                    return labelFormat.isFilled() ? 9 : 6;
                }

                // A 3D column chart with chart:deep (slot 10, isLocked) has series in depth.
                if(labelFormat.isFilled())
                {
                    return labelFormat.isLocked() ? 17 : 20;
                }

                return 14;

            case 2:
                return 12;

            case 3:
                return labelFormat.isFilled() ? 27 : 26;

            case 4:
            case 7:
                return 30;

            case 5:
                // Gantt has no equivalent, so after a warning it gets code 14, the same one case 1
                // returns when neither flag is set.
                report(logger, 256,
                       "Gantt chart type is unexpected, chart will be rendered as Column chart.");

                return 14;

            case 6:
                return labelFormat.isFilled() ? 25 : 22;

            case 8:
                return 21;

            case 9:
                return 31;

            case 10:
                return 32;

            case 11:
                return labelFormat.isFilled() ? 34 : 33;

            default:
                throw new IllegalArgumentException("Unexpected chart type.");
        }
    }

    /**
     * Has a side effect: when the chart data has axis labels they are cleared and 2 is returned
     * with a warning; otherwise nothing changes and 3 is returned.
     */
    static int axisLabelPosition(ChartSeries3 source, EventHandler logger)
    {
        if(!source.getChartData().hasAxisLabels())
        {
            return 3;
        }

        source.getChartData().clearAxisLabels();

        report(logger, 65536, "Position of axis labels is set to default.");

        return 2;
    }

    /**
     * Looks the key up in the plot's settings and, when present, uses the stored value, cast to
     * Integer, as the cell index into the plot's chart; an absent key gives null.
     */
    static ChartSeries2 lookupObject(Parent plot, int key)
    {
        return plot.getSettings().get(key) != null
               ? plot.getChart().getCell((Integer)plot.getSettings().get(key))
               : null;
    }

    /**
     * Returns the default layout in three cases: no section, flag 508 false, or neither data-label
     * keys nor hasOwnData. Otherwise it builds the line settings from the section's color, an
     * optional amount, a width and a dash type.
     */
    private static ChartProperties buildProps(PageMargins element, boolean hasOwnData)
    {
        if(element.getSection() == null)
        {
            return defaultLayout();
        }

        if(!(Boolean)element.getSection().getOrDefault(508))
        {
            return defaultLayout();
        }

        if(!hasDataLabels(element) && !hasOwnData)
        {
            return defaultLayout();
        }

        Color3 color = Color3.fromColor((Color2)element.getSection().getOrDefault(448));
        // getLocal is used rather than getOrDefault, so an amount is applied only when the section
        // itself stores one; null leaves the color as read.
        Object value = element.getSection().getLocal(449);

        if(value != null)
        {
            // The stored value is a 16.16 fixed-point amount.
            double alpha = (Integer)value / 65536d;

            // Example: a stored 32768 gives 0.5 and is applied; a stored 65536 gives 1.0 and is
            // skipped, as it would change nothing.
            if(!MathUtil.nearlyEqual(alpha, 1))
            {
                Color3.applyAmount(color, alpha);
            }
        }

        ChartProperties carrier = new ChartProperties();

        carrier.setGeometry(new WrapperNode(color));
        carrier.storeWidth((Integer)element.getSection().getOrDefault(459));
        carrier.setDashType((Integer)element.getSection().getOrDefault(461));

        return carrier;
    }

    /**
     * Three outcomes: null when there is no section or no locally stored color, a NullPlaceholder
     * when flag 443 is false, and otherwise a WrapperNode around the converted color. Null and the
     * placeholder are distinct results.
     */
    private static LayoutBox3 buildFill(PageMargins element)
    {
        if(element.getSection() == null)
        {
            return null;
        }

        if(!(Boolean)element.getSection().getOrDefault(443))
        {
            return new NullPlaceholder();
        }

        Color2 color = (Color2)element.getSection().getLocal(385);

        if(color == null)
        {
            return null;
        }

        return new WrapperNode(Color3.fromColor(color));
    }

    /**
     * Returns null unless the chart has an embedded object whose OLE format value equals the ODF
     * chart ProgID string exactly; only then is the package stream read and parsed against the
     * given document.
     */
    static AxisSettings embeddedChart(ChartPart chart, Document document)
    {
        if(chart.getOleFormat().getEmbeddedObject() == null)
        {
            return null;
        }

        if(!"opendocument.ChartDocument.1".equals(chart.getOleFormat().getValue()))
        {
            return null;
        }

        // The OLE storage of the embedded object holds the ODF package in its EmbeddedOdf stream.
        StorageDirectory storage = chart.getOleFormat().getEmbeddedObject().getStorage();
        Buffer2 part = storage.getRequiredStream("EmbeddedOdf");

        return ChartParser.readChartDocument(part, document);
    }

    /**
     * Copies character formatting from source to target; if either is null, nothing changes. The
     * right border gets a fresh CloneableState labelled with the ASCII font name, and two flag
     * sets become booleans. A transparent color leaves the table style as it was.
     */
    static void applyChartFormat(RunSource source, StyleProperties target)
    {
        if(source == null || target == null)
        {
            return;
        }

        target.setRightBorder(new CloneableState());
        target.getRightBorder().setLabel(source.getAsciiFontName());

        target.setVisible(source.getFlagsAt60().toBoolean());
        target.setItalic(source.getFlagsAt70().toBoolean());

        target.setIndent(source.getIndentHanging());

        if(!Color2.sameColor(source.getColorAt20(), Color2.TRANSPARENT))
        {
            target.setTableStyle(Color3.fromColor(source.getColorAt20()));
        }

        // An automatic frame color is drawn in black.
        target.setFrameSpec(new WrapperNode(Color3.fromColor(source.getColorAt160().isAuto()
                                                         ? Color2.BLACK
                                                         : source.getColorAt160())));

        // Scales the left indent by 50; for example an indent of 3 becomes IntValue 150.
        target.setPattern(new IntValue(source.getIndentLeft() * 50));
    }

    /**
     * A null element leaves format untouched. Otherwise both props are overwritten, the first
     * possibly with null from buildFill. facets is passed on as buildProps' hasOwnData.
     */
    static void applyProperties(PageMargins element, FormatState2 format, boolean facets)
    {
        if(element == null)
        {
            return;
        }

        format.setFirstProps(buildFill(element));
        format.setSecondProps(buildProps(element, facets));
    }

    static ChartPart cloneStripped(ChartPart source)
    {
        // Builds a new part for the same document and copies every entry of the source's property
        // table by key. Only then does it delete a fixed set of keys, from the copy alone, so the
        // source keeps them.
        ChartPart copy = new ChartPart(source.getDocument(), (byte)0);
        PropertySet4 properties = source.getPropertyTable();

        for(int i = 0; i < properties.getCount(); i++)
        {
            int key = properties.keyAt(i);
            copy.setProperty(key, properties.get(key));
        }

        PropertySet4 props = copy.getPropertyTable();

        props.delete(4116);
        props.delete(4119);
        props.delete(826);
        props.delete(4118);
        props.delete(4117);
        props.delete(4112);
        props.delete(4113);
        props.delete(4114);
        props.delete(4115);
        props.delete(267);
        props.delete(4155);

        return copy;
    }

    /**
     * Messages are dropped when logger is null, so every caller may pass null. mode is passed on
     * as given, and the second argument is 15 for every message from this class.
     */
    private static void report(EventHandler logger, int mode, String message)
    {
        if(logger == null)
        {
            return;
        }

        logger.handle(new FormatMapper(mode, 15, message));
    }

    /**
     * Used only for kinds 10 and 11; accepts positions 3, 4, 5 and 7.
     */
    private static int filterPosA(int pos)
    {
        return pos == 3 || pos == 4 || pos == 5 || pos == 7 ? pos : 0;
    }

    /**
     * Used for kinds 0 to 4, 6 and 15; accepts positions 1, 3, 6, 8 and 9.
     */
    private static int filterPosB(int pos)
    {
        return pos == 1 || pos == 3 || pos == 6 || pos == 8 || pos == 9 ? pos : 0;
    }

    /**
     * Used for kinds 7, 8, 9 and 12; accepts positions 2, 3, 5 and 7.
     */
    private static int filterPosC(int pos)
    {
        return pos == 2 || pos == 3 || pos == 5 || pos == 7 ? pos : 0;
    }

    /**
     * Codes 3 to 8, 13 and 15 all collapse to 0. Any code not listed, including 0 and negatives,
     * gives 5.
     */
    static int mapAxisType(int type)
    {
        switch(type)
        {
            case 1:
                return 8;

            case 2:
                return 3;

            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                return 0;

            case 9:
                return 1;

            case 10:
                return 9;

            case 11:
                return 11;

            case 12:
                return 7;

            case 13:
                return 0;

            case 14:
                return 2;

            case 15:
                return 0;

            default:
                return 5;
        }
    }

    /**
     * Only 1, 2 and 3 have mappings (to 1, 3 and 4); every other value gives 0.
     */
    static int mapAlignment(int type)
    {
        switch(type)
        {
            case 1:
                return 1;

            case 2:
                return 3;

            case 3:
                return 4;

            default:
                return 0;
        }
    }

    /**
     * Maps an ODF chart:symbol-name code (1 square .. 15 vertical-bar, see
     * ChartValueParser.parseMarkerSymbol) to a DrawingML marker symbol (1 circle, 2 dash,
     * 3 diamond, 7 plus, 8 square, 9 star, 10 triangle, 11 x). Arrows, bow-tie and hourglass
     * become triangles, asterisk a star, the bars a dash; an unknown symbol gives 0 (automatic).
     */
    static int mapMarkerSymbol(int symbol)
    {
        switch(symbol)
        {
            case 1:
                return 8;
            case 2:
                return 3;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                return 10;
            case 9:
                return 1;
            case 10:
            case 13:
                return 9;
            case 11:
                return 11;
            case 12:
                return 7;
            case 14:
            case 15:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * False only for kinds 6, 7 and 9; any other int counts as supported, including values
     * chartTypeCode rejects.
     */
    static boolean isSupportedKind(int kind)
    {
        return kind != 6
               && kind != 7
               && kind != 9;
    }
}
