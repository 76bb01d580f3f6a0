/*
 * Parses XML fill elements (solid, gradient, picture, pattern) and picture effects into layout
 * fill objects. Each parse method dispatches on the current element name through FILL_TAGS, whose
 * list position is the case number. Child elements are walked with readChildOf, and any name
 * without a matching case goes to skipUnexpected. The static entry points wrap the shared body
 * builder in a new parser: parseFill and parseFillEntry handle the element the reader is on,
 * parseFirstFill scans its children for one fill, and parseBlip reads an image reference and its
 * effects. An element's attributes are read before its child loop, because that loop moves the
 * reader's current element.
 */
package app.layout2;

import app.core.Lists;
import app.core.StringIndexMap2;
import app.core.StringUtils3;
import java.util.ArrayList;

final class FillParser extends ShapeTagHandler
{
    /**
     * Body builder whose getReader gives the element reader and whose getUnitMetrics is passed to
     * the percentage, color and offset parses.
     */
    private AbstractBodyBuilder reader;
    /**
     * Tag names indexed by position, and the switch cases use these indices: gradFill is 0,
     * pattFill 5, gs 13, blip 14, fillRect 18, extLst 19 and tint 36. Inserting or reordering a
     * name shifts the meaning of every case after it.
     */
    private static final StringIndexMap2 FILL_TAGS = new StringIndexMap2("gradFill", "noFill", "solidFill", "blipFill", "grpFill", "pattFill", "bgClr", "fgClr", "gsLst", "lin", "path", "tileRect", "fillToRect", "gs", "blip", "srcRect", "stretch", "tile", "fillRect", "extLst", "biLevel", "clrChange", "grayscl", "lum", "duotone", "blur", "alphaBiLevel", "alphaCeiling", "alphaFloor", "alphaInv", "alphaMod", "alphaModFix", "alphaRepl", "clrRepl", "fillOverlay", "hsl", "tint");

    private FillParser(AbstractBodyBuilder reader)
    {
        this.reader = reader;
    }

    /**
     * Returns null without skipping when no color could be parsed, so parseFirstFill treats a
     * colorless solidFill like a tag it cannot use and moves to the next child.
     */
    private WrapperNode parseSolidFill()
    {
        Color3 child = ColorParser2.parseColorList(reader.getReader(), reader.getUnitMetrics());
        if (child == null)
            return null;
        WrapperNode
                wrapper = new WrapperNode();
        wrapper.setBase(child);
        return wrapper;
    }

    /**
     * Accepts all six fill kinds at indices 0 to 5. noFill and grpFill produce fixed marker
     * objects and read nothing; any other tag is skipped and gives null.
     */
    private LayoutBox3 parseFillByTag()
    {
        switch (FILL_TAGS.indexOf(reader.getReader().getElementName()))
        {
            case 0:
            {
                return parseGradientBase();
            }
            case 1:
            {
                return new NullPlaceholder();
            }
            case 2:
            {
                return parseSolidFill();
            }
            case 3:
            {
                return parseBlipFill();
            }
            case 4:
            {
                return new NullStyleHandler();
            }
            case 5:
            {
                return parsePatternFill();
            }
        }
        skipUnexpected(reader.getReader());
        return null;
    }

    /**
     * Narrower form that accepts only gradFill, noFill and solidFill. Picture, group and pattern
     * fills are skipped here and give null.
     */
    private LayoutBox3 parseSimpleFill()
    {
        switch (FILL_TAGS.indexOf(reader.getReader().getElementName()))
        {
            case 0:
            {
                return parseGradientBase();
            }
            case 1:
            {
                return new NullPlaceholder();
            }
            case 2:
            {
                return parseSolidFill();
            }
        }
        skipUnexpected(reader.getReader());
        return null;
    }

    private int readPresetIndex()
    {
        return EnumConverter.toPresetIndex(reader.getReader().getAttribute("prst", ""));
    }

    /**
     * Keeps only the fillRect children of stretch; if several appear, the last one read is the one
     * kept.
     */
    private StretchFillPainter parseStretch()
    {
        StretchFillPainter stretch = new StretchFillPainter();
        while (reader.getReader().readChildOf("stretch"))
        {
            switch (FILL_TAGS.indexOf(reader.getReader().getElementName()))
            {
                case 18:
                {
                    stretch.setState(parseFillRect());
                    break;
                }
                default:
                {
                    skipUnexpected(reader.getReader());
                }
            }
        }
        return stretch;
    }

    private int readAlignment()
    {
        return EnumConverter.toAlignment(reader.getReader().getAttribute("algn", ""));
    }

    /**
     * Tile settings come only from attributes: alignment, flip, the sx and sy scales (with 1.0
     * passed alongside the unit metrics) and the tx and ty offsets. This method reads no child
     * elements.
     */
    private TypedValue parseTile()
    {
        TypedValue stamp = new TypedValue();
        stamp.setAlignment(readAlignment());
        stamp.setFlip(readFlip());
        stamp.setScaleX(PercentUtil.parseWithCallback(reader.getReader().getAttribute("sx", ""), 1.0D, reader.getUnitMetrics()));
        stamp.setScaleY(PercentUtil.parseWithCallback(reader.getReader().getAttribute("sy", ""), 1.0D, reader.getUnitMetrics()));
        stamp.setOffsetX(reader.getReader().parseDoubleAttr("tx", reader.getUnitMetrics()));
        stamp.setOffsetY(reader.getReader().parseDoubleAttr("ty", reader.getUnitMetrics()));
        return stamp;
    }

    /**
     * dpi goes to padding and rotWithShape (default true) to hasBorder before the child loop
     * starts. stretch and tile both set the fill spec, so whichever comes last wins.
     */
    private PictureChart parseBlipFill()
    {
        PictureChart result = new PictureChart();
        result.setPadding(reader.getReader().getIntAttribute("dpi"));
        result.setHasBorder(reader.getReader().getBooleanAttribute("rotWithShape", true));
        while (reader.getReader().readChildOf("blipFill"))
        {
            switch (FILL_TAGS.indexOf(reader.getReader().getElementName()))
            {
                case 14:
                {
                    result.setSeriesData(parseBlip(reader));
                    break;
                }
                case 15:
                {
                    result.setManualLayout(parseFillRect());
                    break;
                }
                case 16:
                {
                    result.setFillSpec(parseStretch());
                    break;
                }
                case 17:
                {
                    result.setFillSpec(parseTile());
                    break;
                }
                default:
                {
                    skipUnexpected(reader.getReader());
                }
            }
        }
        return result;
    }

    private int readFlip()
    {
        return EnumConverter.toFlip(reader.getReader().getAttribute("flip", ""));
    }

    /**
     * pos is parsed as a percentage to give the stop value, and the stop color is read from the gs
     * element by parseColorList.
     */
    private SortableValue parseGradientStop()
    {
        SortableValue stop = new SortableValue();
        stop.setValue(PercentUtil.parse(reader.getReader().getAttribute("pos", ""), reader.getUnitMetrics()));
        stop.setFormula(ColorParser2.parseColorList(reader.getReader(), reader.getUnitMetrics()));
        return stop;
    }

    /**
     * Takes the current element's name as the parent and returns the first child that
     * parseSimpleFill turns into a non-null fill. Any later children are left unread by this call,
     * and the result is null when no child qualifies.
     */
    static LayoutBox3 parseFirstFill(AbstractBodyBuilder reader)
    {
        FillParser parser = new FillParser(reader);
        String tag = reader.getReader().getElementName();
        while (reader.getReader().readChildOf(tag))
        {
            LayoutBox3 result = parser.parseSimpleFill();
            if (result != null)
                return result;
        }
        return null;
    }

    /**
     * Parses the element the reader is on as any of the six fill kinds.
     */
    static LayoutBox3 parseFillEntry(AbstractBodyBuilder reader)
    {
        FillParser parser = new FillParser(reader);
        return parser.parseFillByTag();
    }

    /**
     * Sets the compression state, the builder's styles, the embedded bytes and a resolved link
     * name on the style. embed and link are each applied only when non-empty, so a blip can carry
     * either, both or neither. Effects are then read from the blip's children.
     */
    static Style parseBlip(AbstractBodyBuilder reader)
    {
        Style style = new Style();
        style.setLevel(readCompressionState(reader.getReader()));
        style.setContext(reader.getStyles());
        String embed = reader.getReader().getAttribute("embed", "");
        String link;
        if (StringUtils3.isNotEmpty(embed))
            style.setCompressedData(reader.readBytes(embed));
        if (StringUtils3.isNotEmpty((link = reader.getReader().getAttribute("link", ""))))
            style.setName(reader.resolveName(link));
        parseBlipEffects(style, reader);
        return style;
    }

    /**
     * Parses only the current element, as a gradient fill, no fill or solid fill.
     */
    static LayoutBox3 parseFill(AbstractBodyBuilder reader)
    {
        FillParser parser = new FillParser(reader);
        return parser.parseSimpleFill();
    }

    private static int readCompressionState(ElementReader reader)
    {
        return EnumConverter.toCompressionState(reader.getAttribute("cstate", ""));
    }

    /**
     * gsLst supplies the stop list and tileRect the fill rectangle. lin and path both set the
     * fill, so the later of the two wins.
     */
    private void parseGradientFill(GradientPaint gradient)
    {
        while (reader.getReader().readChildOf("gradFill"))
        {
            switch (FILL_TAGS.indexOf(reader.getReader().getElementName()))
            {
                case 8:
                {
                    gradient.setStops(parseStopList());
                    break;
                }
                case 9:
                {
                    gradient.setFill(parseLinear());
                    break;
                }
                case 10:
                {
                    gradient.setFill(parsePathGradient());
                    break;
                }
                case 11:
                {
                    gradient.setFillRect(parseFillRect());
                    break;
                }
                default:
                {
                    skipUnexpected(reader.getReader());
                }
            }
        }
    }

    /**
     * Collects the color effects among the current element's children in document order. Most are
     * read by ShapeEffectReader, but alphaCeiling and alphaFloor become fixed objects and read
     * nothing. extLst is stored in the style's items and unknown tags are skipped; both use
     * continue, so nothing is added to the list for them. The list is set on the style even when
     * it is empty.
     */
    private static void parseBlipEffects(Style style, AbstractBodyBuilder reader)
    {
        ArrayList<CloneableValue> list = new ArrayList<CloneableValue>();
        ElementReader effect = reader.getReader();
        String tag = effect.getElementName();
        while (effect.readChildOf(tag))
        {
            CloneableValue entry = null;
            switch (FILL_TAGS.indexOf(effect.getElementName()))
            {
                case 20:
                {
                    entry = ShapeEffectReader.readBiLevel(reader);
                    break;
                }
                case 21:
                {
                    entry = ShapeEffectReader.readClrChange(reader);
                    break;
                }
                case 22:
                {
                    entry = ShapeEffectReader.createGrayscale();
                    break;
                }
                case 23:
                {
                    entry = ShapeEffectReader.readLum(reader);
                    break;
                }
                case 24:
                {
                    entry = ShapeEffectReader.readDuotone(reader);
                    break;
                }
                case 25:
                {
                    entry = ShapeEffectReader.readBlur(reader);
                    break;
                }
                case 26:
                {
                    entry = ShapeEffectReader.readAlphaBiLevel(reader);
                    break;
                }
                case 27:
                {
                    entry = new FixedLayer();
                    break;
                }
                case 28:
                {
                    entry = new SprmLengthTwo();
                    break;
                }
                case 29:
                {
                    entry = ShapeEffectReader.readAlphaInv(reader);
                    break;
                }
                case 30:
                {
                    entry = ShapeEffectReader.readAlphaMod(reader);
                    break;
                }
                case 31:
                {
                    entry = ShapeEffectReader.readAlphaModFix(reader);
                    break;
                }
                case 32:
                {
                    entry = ShapeEffectReader.readAlphaRepl(reader);
                    break;
                }
                case 33:
                {
                    entry = ShapeEffectReader.readClrRepl(reader);
                    break;
                }
                case 34:
                {
                    entry = ShapeEffectReader.readFillOverlay(reader);
                    break;
                }
                case 35:
                {
                    entry = ShapeEffectReader.readHsl(reader);
                    break;
                }
                case 36:
                {
                    entry = ShapeEffectReader.readTint(reader);
                    break;
                }
                case 19:
                {
                    style.setItems(GraphicFrameReader.read(reader));
                    continue;
                }
                default:
                {
                    skipUnexpected(effect);
                    continue;
                }
            }
            list.add(entry);
        }
        style.setChildren(list);
    }

    private ArrayList<SortableValue> parseStopList()
    {
        ArrayList<SortableValue> stops = new ArrayList<SortableValue>();
        while (reader.getReader().readChildOf("gsLst"))
        {
            switch (FILL_TAGS.indexOf(reader.getReader().getElementName()))
            {
                case 13:
                {
                    SortableValue entry = parseGradientStop();
                    // The order is the number of stops already collected, so three gs children get
                    // 0, 1 and 2 and keep their document order.
                    entry.setOrder(stops.size());
                    Lists.addAndGetIndex(stops, entry);
                    break;
                }
                default:
                {
                    skipUnexpected(reader.getReader());
                }
            }
        }
        return stops;
    }

    private LineStyle parseLinear()
    {
        LineStyle result = new LineStyle();
        result.setAngle(new ClockTime(reader.getReader().getDoubleAttribute("ang", 0.0)));
        result.setScaled(reader.getReader().getBooleanAttribute("scaled", false));
        return result;
    }

    private int readPath()
    {
        return EnumConverter.toPathMode(reader.getReader().getAttribute("path", ""));
    }

    /**
     * Maps the edge attributes onto the rectangle as b to height, t to y, l to x and r to width,
     * each parsed as a percentage.
     */
    private Rectangle parseFillRect()
    {
        Rectangle result = new Rectangle();
        result.setHeight(PercentUtil.parse(reader.getReader().getAttribute("b", ""), reader.getUnitMetrics()));
        result.setY(PercentUtil.parse(reader.getReader().getAttribute("t", ""), reader.getUnitMetrics()));
        result.setX(PercentUtil.parse(reader.getReader().getAttribute("l", ""), reader.getUnitMetrics()));
        result.setWidth(PercentUtil.parse(reader.getReader().getAttribute("r", ""), reader.getUnitMetrics()));
        return result;
    }

    /**
     * The path attribute gives the mode. A fillToRect child supplies the path rectangle, and the
     * last one read is kept.
     */
    private PathGeometry parsePathGradient()
    {
        PathGeometry pg = new PathGeometry();
        pg.setMode(readPath());
        while (reader.getReader().readChildOf("path"))
        {
            switch (FILL_TAGS.indexOf(reader.getReader().getElementName()))
            {
                case 12:
                {
                    pg.setPath(parseFillRect());
                    break;
                }
                default:
                    skipUnexpected(reader.getReader());
            }
        }
        return pg;
    }

    /**
     * flip and rotWithShape (default true, stored as reversed) must be read before
     * parseGradientFill moves the reader onto child elements.
     */
    private GradientPaint parseGradientBase()
    {
        GradientPaint fill = new GradientPaint();
        fill.setFlip(readFlip());
        fill.setReversed(reader.getReader().getBooleanAttribute("rotWithShape", true));
        parseGradientFill(fill);
        return fill;
    }

    /**
     * prst selects the pattern preset, bgClr colors the start side and fgClr the end side.
     */
    private BorderSpec5 parsePatternFill()
    {
        BorderSpec5 result = new BorderSpec5();
        result.setStyle(readPresetIndex());
        while (reader.getReader().readChildOf("pattFill"))
        {
            switch (FILL_TAGS.indexOf(reader.getReader().getElementName()))
            {
                case 6:
                {
                    result.setStartSide(ColorParser2.parseColorList(reader.getReader(), reader.getUnitMetrics()));
                    break;
                }
                case 7:
                {
                    result.setEndSide(ColorParser2.parseColorList(reader.getReader(), reader.getUnitMetrics()));
                    break;
                }
                default:
                {
                    skipUnexpected(reader.getReader());
                }
            }
        }
        return result;
    }
}
