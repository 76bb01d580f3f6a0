/*
 * Reads blip effect elements into effect objects, one static reader per element kind. readEffect
 * picks a reader by the element name's index in effectTypes. The readers for container elements
 * (alphaMod, fillOverlay, clrChange, duotone) loop over children with isNextElement on their own
 * element name and skip children they do not expect. Percent attributes go through PercentUtil
 * with the builder's unit metrics, and colours through ColorParser2.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.TokenReader;

final class ShapeEffectReader extends ShapeTagHandler {

    static DoubleProperty readAlphaRepl(AbstractBodyBuilder builder) {
        TokenReader version = builder.getReader();
        NumberingState options = builder.getUnitMetrics();

        DoubleProperty item = new DoubleProperty();
        // A missing "a" attribute reaches PercentUtil.parse as the empty string.
        item.setValue(PercentUtil.parse(version.getString("a", ""), options));
        return item;
    }

    /**
     * The colour is parsed from the element the reader stands on.
     */
    static DiagramStyle readClrRepl(AbstractBodyBuilder b) {
        ElementReader u = b.getReader();
        NumberingState options = b.getUnitMetrics();

        DiagramStyle effect = new DiagramStyle();
        effect.setProperties(ColorParser2.parseColor(u, options));
        return effect;
    }

    static PropertyCollection readFillOverlay(AbstractBodyBuilder b) {
        ElementReader u = b.getReader();

        PropertyCollection effect = new PropertyCollection();
        // The blend attribute is read before the loop, which moves the reader into the children.
        effect.setFlags(EnumConverter.parseBlendMode(u.getAttribute("blend", "")));
        while (u.isNextElement("fillOverlay")) {
            switch (effectTypes.indexOf(u.readName())) {
                // Indices 17–22 are blipFill, gradFill, grpFill, pattFill, noFill and solidFill;
                // each one found is passed to setNested in document order.
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                    LayoutBox3 fill = FillParser.parseFillEntry(b);
                    effect.setNested(fill);
                    break;
                default:
                    skipUnexpected(u);
            }
        }
        return effect;
    }

    static ShapeGeometry readHsl(AbstractBodyBuilder builder) {
        TokenReader version = builder.getReader();
        NumberingState options = builder.getUnitMetrics();

        ShapeGeometry effect = new ShapeGeometry();
        // hue is read as a plain double with default 0, not through PercentUtil; lum goes into
        // width and sat into height.
        effect.setOffset(new ClockTime(version.getDoubleAttr("hue", 0.0D)));
        effect.setWidth(PercentUtil.parse(version.getString("lum", ""), options));
        effect.setHeight(PercentUtil.parse(version.getString("sat", ""), options));
        return effect;
    }

    static PairedDoubleValue readTint(AbstractBodyBuilder builder) {
        TokenReader version = builder.getReader();
        NumberingState options = builder.getUnitMetrics();

        PairedDoubleValue effect = new PairedDoubleValue();
        // amt is stored as the first value and hue as the second, both as percentages.
        effect.setFirstValue(PercentUtil.parse(version.getString("amt", ""), options));
        effect.setSecondValue(PercentUtil.parse(version.getString("hue", ""), options));
        return effect;
    }

    /**
     * Indices 0–16 follow the first seventeen names of effectTypes in order. Names at 17 and up
     * (fills, cont, clrFrom, clrTo) and names not in the map are skipped, and null is returned.
     */
    private static CloneableValue readEffect(AbstractBodyBuilder builder) {
        switch (effectTypes.indexOf(builder.getReader().readName())) {
            case 0:
                return readBiLevel(builder);
            case 1:
                return readClrChange(builder);
            case 2:
                return createGrayscale();
            case 3:
                return readLum(builder);
            case 4:
                return readDuotone(builder);
            case 5:
                return readBlur(builder);
            case 6:
                return readAlphaBiLevel(builder);
            case 7:
                // alphaCeiling and alphaFloor take no attributes, so they are created empty.
                return new FixedLayer();
            case 8:
                return new SprmLengthTwo();
            case 9:
                return readAlphaInv(builder);
            case 10:
                return readAlphaMod(builder);
            case 11:
                return readAlphaModFix(builder);
            case 12:
                return readAlphaRepl(builder);
            case 13:
                return readClrRepl(builder);
            case 14:
                return readFillOverlay(builder);
            case 15:
                return readHsl(builder);
            case 16:
                return readTint(builder);
        }

        skipUnexpected(builder.getReader());
        return null;
    }

    private static double parseBrightness(ElementReader u, NumberingState options) {
        double p = PercentUtil.parse(u.getAttribute("bright", ""), options);
        // Maps the parsed value p to (p + 1) / 2: a p of -1 gives 0, 0 gives 0.5, and 1 gives 1.
        return (p + 1.0D) / 2.0D;
    }

    private static double parseContrast(ElementReader u, NumberingState options) {
        double p = PercentUtil.parse(u.getAttribute("contrast", ""), options);
        // Same mapping as brightness: a p of 0.5 gives 0.75.
        return (p + 1.0D) / 2.0D;
    }

    static GrayscaleBlipEffect createGrayscale() {
        return new GrayscaleBlipEffect();
    }

    static DuotoneEffect readDuotone(AbstractBodyBuilder builder) {
        ElementReader u = builder.getReader();
        NumberingState options = builder.getUnitMetrics();

        DuotoneEffect effect = new DuotoneEffect();
        // The element's own name is captured so that isNextElement can tell when its children end.
        String name = u.readName();
        if (u.isNextElement(name)) {
            // The first child colour is stored through setSecondColor and the second through
            // setFirstColor; children after the second are not read here.
            effect.setSecondColor(ColorParser2.parseColor(u, options));
        }
        if (u.isNextElement(name)) {
            effect.setFirstColor(ColorParser2.parseColor(u, options));
        }
        return effect;
    }

    static ScalePair readLum(AbstractBodyBuilder builder) {
        ElementReader u = builder.getReader();
        NumberingState options = builder.getUnitMetrics();

        ScalePair effect = new ScalePair();
        effect.setFirstValue(parseBrightness(u, options));
        effect.setSecondValue(parseContrast(u, options));
        return effect;
    }

    static Connector readClrChange(AbstractBodyBuilder b) {
        ElementReader u = b.getReader();
        NumberingState options = b.getUnitMetrics();

        Connector effect = new Connector();
        // useA is true when the attribute is absent.
        effect.setFlagged(u.getBooleanAttribute("useA", true));
        String start = u.readName();
        while (u.isNextElement(start)) {
            switch (effectTypes.indexOf(u.readName())) {
                // Index 24 (clrFrom) is stored with setEndNode and index 25 (clrTo) with
                // setStartNode.
                case 24:
                    effect.setEndNode(ColorParser2.parseColorList(u, options));
                    break;
                case 25:
                    effect.setStartNode(ColorParser2.parseColorList(u, options));
                    break;
                default:
                    skipUnexpected(u);
            }
        }
        return effect;
    }

    static NumericValueItem readBiLevel(AbstractBodyBuilder builder) {
        TokenReader version = builder.getReader();
        NumberingState options = builder.getUnitMetrics();

        NumericValueItem effect = new NumericValueItem();
        effect.setValue(PercentUtil.parse(version.getString("thresh", ""), options));
        return effect;
    }

    static ShadingFormat readBlur(AbstractBodyBuilder builder) {
        TokenReader version = builder.getReader();

        ShadingFormat effect = new ShadingFormat();
        // rad defaults to 0 and is stored as the alpha; grow defaults to true.
        effect.setAlpha(version.getDoubleAttr("rad", 0.0D));
        effect.setFlag(version.getBoolean("grow", true));
        return effect;
    }

    static DoubleValueNode readAlphaBiLevel(AbstractBodyBuilder builder) {
        TokenReader version = builder.getReader();
        NumberingState options = builder.getUnitMetrics();

        DoubleValueNode effect = new DoubleValueNode();
        effect.setValue(PercentUtil.parse(version.getString("thresh", ""), options));
        return effect;
    }

    static PaintState readAlphaInv(AbstractBodyBuilder builder) {
        ElementReader u = builder.getReader();
        NumberingState options = builder.getUnitMetrics();

        PaintState effect = new PaintState();
        effect.setColor(ColorParser2.parseColor(u, options));
        return effect;
    }

    static CompositeNode readAlphaMod(AbstractBodyBuilder builder) {
        ElementReader u = builder.getReader();

        CompositeNode effect = new CompositeNode();
        while (u.isNextElement("alphaMod")) {
            switch (effectTypes.indexOf(u.readName())) {
                // Only cont children are read; each effect inside a cont is read through
                // readEffect, so containers can nest.
                case 23:
                    while (u.isNextElement("cont")) {
                        CloneableValue cont = readEffect(builder);
                        // readEffect returns null for skipped elements, and those are left out of
                        // the children.
                        if (cont != null)
                            effect.getChildren().add(cont);
                    }
                    break;
                default:
                    skipUnexpected(u);
            }
        }
        return effect;
    }

    static DoubleValueElement readAlphaModFix(AbstractBodyBuilder builder) {
        TokenReader version = builder.getReader();
        NumberingState options = builder.getUnitMetrics();

        DoubleValueElement effect = new DoubleValueElement();
        // amt is parsed with 1.0 passed as the default.
        effect.setValue(PercentUtil.parseWithDefault(version.getString("amt", ""), 1.0D, options));
        return effect;
    }

    /**
     * The order fixes every switch index in this class: 0–16 are effects, 17–22 fills, 23 cont, 24
     * clrFrom and 25 clrTo. Inserting a name shifts all the cases after it.
     */
    private static final StringIndexMap2 effectTypes = new StringIndexMap2("biLevel", "clrChange", "grayscl", "lum", "duotone", "blur", "alphaBiLevel", "alphaCeiling", "alphaFloor", "alphaInv", "alphaMod", "alphaModFix", "alphaRepl", "clrRepl", "fillOverlay", "hsl", "tint", "blipFill", "gradFill", "grpFill", "pattFill", "noFill", "solidFill", "cont", "clrFrom", "clrTo");
}
