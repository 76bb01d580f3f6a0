/*
 * Turns DrawingML effect elements into layout objects: blur, fill overlay, glow, inner, outer and
 * preset shadow, reflection and soft edge, plus whole effect lists. parseEffectList reads the
 * list's name and type attributes, then hands each child element to parseEffect and keeps every
 * non-null result. parseEffect wraps the builder in a short-lived parser and dispatches on the
 * element name's position in KEYWORDS. Most per-effect methods walk the attributes, clamp
 * distances and scales, then return to the element to read a child color list. All element,
 * attribute and alignment names share the one KEYWORDS table, so every numeric case label depends
 * on its order.
 */
package app.layout2;

import app.core.*;

/**
 * Reads effect elements from a DML input.
 */
final class EffectParser extends ShapeTagHandler
{
    /**
     * The parser keeps only the builder. Its reader supplies names and values, and its unit
     * metrics are used for percentage parsing.
     */
    private EffectParser(AbstractBodyBuilder reader)
    {
        mReader = reader;
    }

    /**
     * Returns the absolute value capped at maxValue. For example, -3.0E6 with a cap of 1.27E06
     * becomes 3.0E6 and then 1.27E06, while -5 becomes 5.
     */
    private static double clampMagnitude(double value, double maxValue)
    {
        if (value < 0.0)
            value *= -1;
        return value > maxValue ? maxValue : value;
    }

    /**
     * Parses the current effect element. Returns null for an unknown element.
     */
    static LayoutKey parseEffect(AbstractBodyBuilder reader)
    {
        final EffectParser parser = new EffectParser(reader);
        // The element name's index in KEYWORDS selects the parser. Both "shadow" (6) and
        // "outerShdw" (7) go to parseOuterShadow.
        switch (KEYWORDS.indexOf(reader.getReader().getElementName()))
        {
            case BLUR:
                return parser.parseBlurEffect();
            case FILL_OVERLAY:
                return parser.parseFillOverlay();
            case GLOW:
                return parser.parseGlow();
            case INNER_SHADOW:
                return parser.parseInnerShadow();
            case SHADOW:
            case OUTER_SHADOW:
                return parser.parseOuterShadow();
            case PRESET_SHADOW:
                return parser.parsePresetShadow();
            case REFLECTION:
                return parser.parseReflection();
            case SOFT_EDGE:
                return parser.parseSoftEdge();
            default:
                // The unknown element is skipped before returning null, so the reader is past it
                // and parseEffectList can continue with the next sibling.
                skipUnexpected(reader.getReader());
                return null;
        }
    }

    private NumericLength parseSoftEdge()
    {
        final NumericLength effect = new NumericLength();
        // A missing "rad" attribute gives 0.0, and unlike glow the radius is stored without
        // clamping.
        effect.setValue(mReader.getReader().getDoubleAttr("rad", 0.0));
        return effect;
    }

    private LayoutKey parseReflection()
    {
        final PageLayoutSettings effect = new PageLayoutSettings();
        // Each attribute name is looked up in KEYWORDS: 17 is blurRad, 18 dist, 19 dir, 20 sx, 21
        // sy, 22 kx, 23 ky, 24 algn, 25 rotWithShape, 27 stA, 28 stPos, 29 endA, 30 endPos and 31
        // fadeDir. Any other attribute is passed to unexpectedTag.
        while (mReader.getReader().moveToNextAttribute())
        {
            switch (KEYWORDS.indexOf(mReader.getReader().getElementName()))
            {
                case 17:
                    // blurRad and dist are both capped at 1.27E06 here, while the shadow parsers
                    // allow dist up to 2.54E06.
                    effect.setWidth(clampMagnitude(mReader.getReader().getDouble(), 1.27E06));
                    break;
                case 18:
                    effect.setHeight(clampMagnitude(mReader.getReader().getDouble(), 1.27E06));
                    break;
                case 19:
                    effect.setOffset(new ClockTime(mReader.getReader().getDouble()));
                    break;
                case 20:
                    // sx and sy are parsed as percentages and then pass through zeroIfOutOfRange,
                    // so a parsed value above 2.0 is stored as 0.
                    effect.setScaleX(zeroIfOutOfRange(PercentUtil.parse(mReader.getReader().getText(), mReader.getUnitMetrics())));
                    break;
                case 21:
                    effect.setScaleY(zeroIfOutOfRange(PercentUtil.parse(mReader.getReader().getText(), mReader.getUnitMetrics())));
                    break;
                case 22:
                    effect.setSkew(new ClockTime(mReader.getReader().getDouble()));
                    break;
                case 23:
                    effect.setRotation(new ClockTime(mReader.getReader().getDouble()));
                    break;
                case 24:
                    effect.setColumns(parseDirection(mReader.getReader().getText()));
                    break;
                case 25:
                    effect.setEnabled(mReader.getReader().readOnOff());
                    break;
                case 27:
                    effect.setLeft(PercentUtil.parse(mReader.getReader().getText(), mReader.getUnitMetrics()));
                    break;
                case 28:
                    effect.setBottom(PercentUtil.parse(mReader.getReader().getText(), mReader.getUnitMetrics()));
                    break;
                case 29:
                    effect.setTop(PercentUtil.parse(mReader.getReader().getText(), mReader.getUnitMetrics()));
                    break;
                case 30:
                    effect.setRight(PercentUtil.parse(mReader.getReader().getText(), mReader.getUnitMetrics()));
                    break;
                case 31:
                    effect.setLimit(new ClockTime(mReader.getReader().getDouble()));
                    break;
                default:
                    unexpectedTag(mReader.getReader());
                    break;
            }
        }

        // No child color list is read for a reflection, so the element is finished here instead of
        // returning to it with moveToElement.
        mReader.getReader().finishElement();

        return effect;
    }

    private PresetShadowEffect parsePresetShadow()
    {
        final PresetShadowEffect effect = new PresetShadowEffect();
        // Only dist (18), dir (19) and prst (26) are accepted. Any other attribute, blurRad
        // included, goes to unexpectedTag.
        while (mReader.getReader().moveToNextAttribute())
        {
            switch (KEYWORDS.indexOf(mReader.getReader().getElementName()))
            {
                case 18:
                    effect.setDistance(clampMagnitude(mReader.getReader().getDouble(), 2.54E06));
                    break;
                case 19:
                    effect.setDirection(new ClockTime(mReader.getReader().getDouble()));
                    break;
                case 26:
                    effect.setPreset(EnumConverter.parsePresetShadow(mReader.getReader().getText()));
                    break;
                default:
                    unexpectedTag(mReader.getReader());
                    break;
            }
        }

        // Returns from the attributes to the element itself, so parseColorList can read its child
        // color.
        mReader.getReader().moveToElement();

        // The parsed color is stored as returned, with no default applied, unlike
        // parseOuterShadow.
        effect.setColor(ColorParser2.parseColorList(mReader.getReader(), mReader.getUnitMetrics()));

        return effect;
    }

    private ShadowEffect parseOuterShadow()
    {
        final ShadowEffect effect = new ShadowEffect();
        while (mReader.getReader().moveToNextAttribute())
        {
            switch (KEYWORDS.indexOf(mReader.getReader().getElementName()))
            {
                // The same KEYWORDS indexes 17 to 25 as in parseReflection are used, mapped to
                // blur radius, distance, direction, scales, skews, alignment and
                // rotate-with-shape.
                case 17:
                    effect.setBlurRadius(clampMagnitude(mReader.getReader().getDouble(), 1.27E06));
                    break;
                case 18:
                    effect.setDistance(clampMagnitude(mReader.getReader().getDouble(), 2.54E06));
                    break;
                case 19:
                    effect.setDirection(new ClockTime(mReader.getReader().getDouble()));
                    break;
                case 20:
                    // A scale that parses above 2.0 is stored as 0.
                    effect.setScaleX(zeroIfOutOfRange(PercentUtil.parse(mReader.getReader().getText(), mReader.getUnitMetrics())));
                    break;
                case 21:
                    effect.setScaleY(zeroIfOutOfRange(PercentUtil.parse(mReader.getReader().getText(), mReader.getUnitMetrics())));
                    break;
                case 22:
                    effect.setSkewX(new ClockTime(mReader.getReader().getDouble()));
                    break;
                case 23:
                    effect.setSkewY(new ClockTime(mReader.getReader().getDouble()));
                    break;
                case 24:
                    effect.setAlignment(parseDirection(mReader.getReader().getText()));
                    break;
                case 25:
                    effect.setRotateWithShape(mReader.getReader().readOnOff());
                    break;
                default:
                    unexpectedTag(mReader.getReader());
                    break;
            }
        }

        mReader.getReader().moveToElement();

        // Sets the default color if not specified.
        Color3 color = ColorParser2.parseColorList(mReader.getReader(), mReader.getUnitMetrics());
        // Color3.identity is stored when the element has no color child.
        effect.setColor(color == null ? Color3.identity : color);

        return effect;
    }

    private LayoutKey parseInnerShadow()
    {
        // The inner shadow values land in a ScaledCurveShape. blurRad goes to the upper bound
        // (capped at 1.27E06), dist to the lower bound (capped at 2.54E06), dir to the scale, and
        // the color list to the curve.
        final ScaledCurveShape effect = new ScaledCurveShape();

        while (mReader.getReader().moveToNextAttribute())
        {
            switch (KEYWORDS.indexOf(mReader.getReader().getElementName()))
            {
                case 17:
                    effect.setUpperBound(clampMagnitude(mReader.getReader().getDouble(), 1.27E06));
                    break;
                case 18:
                    effect.setLowerBound(clampMagnitude(mReader.getReader().getDouble(), 2.54E06));
                    break;
                case 19:
                    effect.setScale(new ClockTime(mReader.getReader().getDouble()));
                    break;
                default:
                    unexpectedTag(mReader.getReader());
                    break;
            }
        }

        mReader.getReader().moveToElement();

        effect.setCurve(ColorParser2.parseColorList(mReader.getReader(), mReader.getUnitMetrics()));

        return effect;
    }

    private BorderSpec parseGlow()
    {
        final BorderSpec effect = new BorderSpec();
        // Only the "rad" attribute is read, defaulting to 0.0 and capped at 1.905E6. Other
        // attributes are neither read nor reported.
        effect.setRotation(clampMagnitude(mReader.getReader().getDoubleAttr("rad", 0.0), 1.905E6));

        mReader.getReader().moveToElement();

        effect.setOutline(ColorParser2.parseColorList(mReader.getReader(), mReader.getUnitMetrics()));

        return effect;
    }

    private CloneableStyle parseFillOverlay()
    {
        final CloneableStyle effect = new CloneableStyle();
        // A missing "blend" attribute is passed on as an empty string to parseBlendMode.
        effect.removeEntry(EnumConverter.parseBlendMode(mReader.getReader().getAttribute("blend", "")));

        // Walks the element's children. Indexes 11 to 16 are blipFill, gradFill, grpFill,
        // pattFill, noFill and solidFill, and each of them is parsed as a fill entry.
        while (mReader.getReader().readChildOf("fillOverlay"))
        {
            switch (KEYWORDS.indexOf(mReader.getReader().getElementName()))
            {
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                    effect.addEntry(FillParser.parseFillEntry(mReader));
                    break;
                default:
                    // Children that are not fills are skipped so the loop keeps moving through the
                    // overlay.
                    skipUnexpected(mReader.getReader());
                    break;
            }
        }

        return effect;
    }

    private BlurEffect parseBlurEffect()
    {
        final BlurEffect effect = new BlurEffect();

        // The int cast truncates the "rad" value toward zero before conversion, so 2.9 becomes 2
        // and -2.9 becomes -2.
        effect.setRadius(CoordinateCodec.toEmus((int)mReader.getReader().getDoubleAttr("rad", 0.0)));
        // grow is true unless the attribute says otherwise.
        effect.setGrow(mReader.getReader().getBoolAttr("grow", true));

        return effect;
    }

    /**
     * Returns 0 for values above 2, otherwise the value itself.
     * @param value The value to adjust.
     * @return The adjusted number.
     */
    private static double zeroIfOutOfRange(double value)
    {
        // This is used only for the sx and sy scales. A negative value is kept unchanged; for
        // example, 2.5 gives 0, 1.5 gives 1.5 and -0.5 gives -0.5.
        return value > 2.0 ? 0.0 : value;
    }

    private static int parseDirection(String value)
    {
        // Maps t, tr, l, ctr, r, bl, b, br and none to 1 through 9. Any other text gives 0, as
        // does a name found in KEYWORDS that is not listed here.
        switch (KEYWORDS.indexOf(value))
        {
            case STR_T:
                return 1;
            case STR_Tr:
                return 2;
            case STR_L:
                return 3;
            case STR_Ctr:
                return 4;
            case STR_R:
                return 5;
            case STR_Bl:
                return 6;
            case STR_B:
                return 7;
            case STR_Br:
                return 8;
            case STR_NONE:
                return 9;
            default:
                return 0;
        }
    }

    static StyleCollection2 parseEffectList(AbstractBodyBuilder reader, boolean includeShadow, boolean includeBlur)
    {
        // The two flags are given only to the container's constructor. They do not change which
        // children are parsed here.
        final StyleCollection2 effectContainer = new StyleCollection2(includeShadow, includeBlur);

        final ElementReader elementReader = reader.getReader();
        // The list's own name is saved before the attribute walk, because getElementName reports
        // attribute names while moving through them. readChildOf needs the parent's name
        // afterwards.
        final String elementName = elementReader.getElementName();

        while (elementReader.moveToNextAttribute())
        {
            switch (KEYWORDS.indexOf(elementReader.getElementName()))
            {
                // Attributes.
                case ATTR_NAME:
                    effectContainer.setName(elementReader.getText());
                    break;

                case ATTR_TYPE:
                    effectContainer.setLevel(EnumConverter.parseLevel(elementReader.getText()));
                    break;

                default:
                    unexpectedTag(elementReader);
                    break;
            }
        }

        // Read elements as they come in any order.
        while (elementReader.readChildOf(elementName))
        {
            // Each child gets its own parser. A null result from an unknown element is dropped
            // rather than added.
            LayoutKey effect = parseEffect(reader);

            if (effect != null)
                effectContainer.addStyle(effect);
        }

        return effectContainer;
    }


    /**
     * Set once in the constructor; every parse method reads through this builder.
     */
    private AbstractBodyBuilder mReader;

    /**
     * The order of these strings is part of the code. Inserting or removing an entry shifts every
     * index below it, including the literal case labels 11 to 31 and the constants that follow.
     */
    private static final StringIndexMap2 KEYWORDS = new StringIndexMap2(
        "name", "type",
        "blur", "fillOverlay", "glow", "innerShdw",
        "shadow", "outerShdw", "prstShdw", "reflection",
        "softEdge", "blipFill", "gradFill", "grpFill",
        "pattFill", "noFill", "solidFill",
        "blurRad", "dist", "dir", "sx", "sy",
        "kx", "ky", "algn", "rotWithShape",
        "prst", "stA", "stPos", "endA",
        "endPos", "fadeDir",
        "tl", "t", "tr", "l", "ctr",
        "r", "bl", "b", "br", "none");

    /**
     * Each constant must equal the position of its string in KEYWORDS. For example, STR_T is 33
     * because "tl" sits at 32.
     */
    private static final int ATTR_NAME = 0;
    private static final int ATTR_TYPE = 1;
    private static final int BLUR = 2;
    private static final int FILL_OVERLAY = 3;
    private static final int GLOW = 4;
    private static final int INNER_SHADOW = 5;
    private static final int SHADOW = 6;
    private static final int OUTER_SHADOW = 7;
    private static final int PRESET_SHADOW = 8;
    private static final int REFLECTION = 9;
    private static final int SOFT_EDGE = 10;
    private static final int STR_T = 33;
    private static final int STR_Tr = 34;
    private static final int STR_L = 35;
    private static final int STR_Ctr = 36;
    private static final int STR_R = 37;
    private static final int STR_Bl = 38;
    private static final int STR_B = 39;
    private static final int STR_Br = 40;
    private static final int STR_NONE = 41;
}
