/*
 * Writes a list of DrawingML image effects as XML elements into the writer's current part.
 * applyEffects dispatches on each item's typeId, casts the item to the matching model type and
 * calls one writer for it. Each writer opens its element with setStyle, adds attributes or child
 * color and fill elements, and closes the element with endInlineElement. Percentages go through
 * PercentUtil.formatValue with a flag that is true only in compatibility mode 2. The alpha
 * modulation writer calls applyEffects again for its nested effects, so output follows list order
 * at every depth.
 */
package app.layout2;

import app.core.DecimalMath;
import app.core.Ids;
import app.core.MathUtil;
import app.core.XmlWriter2;
import java.util.ArrayList;

final class DmlEffectWriter
{
    /**
     * Items are written in list order, and typeIds 0 to 16 each select one effect. Each cast
     * assumes the item with that id is of that class, so a mismatched item throws
     * ClassCastException.
     */
    static void applyEffects(final ArrayList<CloneableValue> items, final DocxWriter writer) {
        for (final CloneableValue item : items) {
            final int typeCode = item.typeId();
            switch (typeCode) {
                case 0: {
                    applyAlphaBiLevel((DoubleValueNode)item, writer);
                    break;
                }
                case 1: {
                    applyAlphaCeiling(writer);
                    break;
                }
                case 2: {
                    applyAlphaFloor(writer);
                    break;
                }
                case 3: {
                    applyAlphaInverse((PaintState)item, writer);
                    break;
                }
                case 4: {
                    applyAlphaMod((CompositeNode)item, writer);
                    break;
                }
                case 5: {
                    applyAlphaModFix((DoubleValueElement)item, writer);
                    break;
                }
                case 6: {
                    applyAlphaReplace((DoubleProperty)item, writer);
                    break;
                }
                case 7: {
                    applyBiLevel((NumericValueItem)item, writer);
                    break;
                }
                case 8: {
                    applyBlur((ShadingFormat)item, writer);
                    break;
                }
                case 9: {
                    applyColorChange((Connector)item, writer);
                    break;
                }
                case 10: {
                    applyColorReplace((DiagramStyle)item, writer);
                    break;
                }
                case 11: {
                    applyDuotone((DuotoneEffect)item, writer);
                    break;
                }
                case 12: {
                    applyFillOverlay((PropertyCollection)item, writer);
                    break;
                }
                case 13: {
                    applyGrayscale(writer);
                    break;
                }
                case 14: {
                    applyHsl((ShapeGeometry)item, writer);
                    break;
                }
                case 15: {
                    applyLuminance((ScalePair)item, writer);
                    break;
                }
                case 16: {
                    applyTint((PairedDoubleValue)item, writer);
                    break;
                }
                // Any other typeId stops the whole list with IllegalArgumentException, after the
                // earlier items have already been written.
                default: {
                    throw new IllegalArgumentException("Unexpected Dml effect type.");
                }
            }
        }
    }
    
    /**
     * Grayscale, alpha floor and alpha ceiling carry no data, so each is written by a single
     * setLinkTitle call with a null second argument, not by an open, attributes, close sequence.
     */
    private static void applyGrayscale(final DocxWriter writer) {
        writer.getCurrentPart().setLinkTitle("a:grayscl", null);
    }
    
    private static void applyAlphaFloor(final DocxWriter writer) {
        writer.getCurrentPart().setLinkTitle("a:alphaFloor", null);
    }
    
    private static void applyTint(final PairedDoubleValue tint, final DocxWriter writer) {
        // The same mode 2 check recurs in every writer that formats percentages, and the result is
        // passed to PercentUtil as its format flag.
        final boolean compat = writer.getCompatibilityMode() == 2;
        final AttributeWriter part = writer.getCurrentPart();
        part.setStyle("a:tint");
        // amt comes from the first value and hue from the second, and both are formatted as
        // percentages.
        part.writeStringAttribute("amt", PercentUtil.formatValue(tint.getFirstValue(), compat));
        part.writeStringAttribute("hue", PercentUtil.formatValue(tint.getSecondValue(), compat));
        part.endInlineElement();
    }
    
    private static void applyLuminance(final ScalePair lum, final DocxWriter writer) {
        final boolean compat = writer.getCompatibilityMode() == 2;
        final AttributeWriter part = writer.getCurrentPart();
        part.setStyle("a:lum");
        // 2v - 1 maps a stored 0.5 to 0 and 0.75 to 0.5; contrast below is derived the same way.
        final double bright = 2.0 * lum.getFirstValue() - 1.0;
        // The attribute is left out when the value, scaled by 100000 and rounded, is 0. For
        // example, bright 0.000004 scales to 0.4, rounds to 0 and is dropped.
        if (MathUtil.roundToInt(PercentUtil.scaleBy100000(bright)) != 0) {
            part.writeStringAttribute("bright", PercentUtil.formatValue(bright, compat));
        }
        final double con = 2.0 * lum.getSecondValue() - 1.0;
        if (MathUtil.roundToInt(PercentUtil.scaleBy100000(con)) != 0) {
            part.writeStringAttribute("contrast", PercentUtil.formatValue(con, compat));
        }
        part.endInlineElement();
    }
    
    private static void applyHsl(final ShapeGeometry hsl, final DocxWriter writer) {
        final boolean compat = writer.getCompatibilityMode() == 2;
        final AttributeWriter part = writer.getCurrentPart();
        part.setStyle("a:hsl");
        // hue is written as a number taken from the offset's millis, while lum takes the width and
        // sat takes the height, both as percentages.
        part.writeNumberAttribute("hue", hsl.getOffset().getMillis());
        part.writeStringAttribute("lum", PercentUtil.formatValue(hsl.getWidth(), compat));
        part.writeStringAttribute("sat", PercentUtil.formatValue(hsl.getHeight(), compat));
        part.endInlineElement();
    }
    
    static void applyFillOverlay(final PropertyCollection fillOverlay, final DocxWriter writer) {
        final AttributeWriter part = writer.getCurrentPart();
        part.setStyle("a:fillOverlay");
        // blend is named from the overlay's flags, and the nested fill is written inside the
        // element before it closes.
        part.writeStringAttribute("blend", EnumConverter.blendName(fillOverlay.getFlags()));
        FillWriter.writeFill(fillOverlay.getNested(), writer, false);
        part.endInlineElement();
    }
    
    private static void applyDuotone(final DuotoneEffect duotone, final DocxWriter writer) {
        final XmlWriter2 partWriter = writer.getCurrentPart();
        partWriter.setStyle("a:duotone");
        // Both colors are written as children, first color then second.
        ColorWriter.writeDefaultColor(duotone.getFirstColor(), writer);
        ColorWriter.writeDefaultColor(duotone.getSecondColor(), writer);
        partWriter.endInlineElement();
    }
    
    private static void applyColorReplace(final DiagramStyle schemeColor, final DocxWriter writer) {
        final XmlWriter2 partWriter = writer.getCurrentPart();
        partWriter.setStyle("a:clrRepl");
        ColorWriter.writeDefaultColor(schemeColor.getProperties(), writer);
        partWriter.endInlineElement();
    }
    
    private static void applyColorChange(final Connector changer, final DocxWriter writer) {
        final AttributeWriter part = writer.getCurrentPart();
        part.setStyle("a:clrChange");
        // useA is written only when the flag is false, so a set flag leaves the attribute absent.
        if (!changer.isFlagged()) {
            part.writeBooleanAttribute("useA", changer.isFlagged());
        }
        // a:clrFrom and a:clrTo are each opened and closed inside a:clrChange. The final
        // endInlineElement closes a:clrChange itself, so the three closes must stay paired with
        // the three opens.
        part.setStyle("a:clrFrom");
        ColorWriter.writeDefaultColor(changer.getStartNode(), writer);
        part.endInlineElement();
        part.setStyle("a:clrTo");
        ColorWriter.writeDefaultColor(changer.getEndNode(), writer);
        part.endInlineElement();
        part.endInlineElement();
    }
    
    static void applyBlur(final ShadingFormat data, final DocxWriter writer) {
        final AttributeWriter part = writer.getCurrentPart();
        part.setStyle("a:blur");
        // rad comes from the shading's alpha and grow comes from its flag.
        part.writeNumberAttribute("rad", data.getAlpha());
        part.writeBooleanAttribute("grow", data.isFlag());
        part.endInlineElement();
    }
    
    private static void applyBiLevel(final NumericValueItem bilevel, final DocxWriter writeri) {
        final boolean compat = writeri.getCompatibilityMode() == 2;
        final AttributeWriter writer = writeri.getCurrentPart();
        writer.setStyle("a:biLevel");
        writer.writeStringAttribute("thresh", PercentUtil.formatValue(bilevel.getValue(), compat));
        writer.endInlineElement();
    }
    
    private static void applyAlphaReplace(final DoubleProperty alphaRepl, final DocxWriter writeri) {
        final boolean compat = writeri.getCompatibilityMode() == 2;
        final AttributeWriter writer = writeri.getCurrentPart();
        writer.setStyle("a:alphaRepl");
        writer.writeStringAttribute("a", PercentUtil.formatValue(alphaRepl.getValue(), compat));
        writer.endInlineElement();
    }
    
    private static void applyAlphaModFix(final DoubleValueElement alphaMod, final DocxWriter writeri) {
        final boolean compat = writeri.getCompatibilityMode() == 2;
        final double val = alphaMod.getValue();
        // Only in compatibility mode is the amount first rounded to two decimals with rounding
        // mode Ids.first; otherwise it is formatted unrounded.
        final double roundedVal = compat ? DecimalMath.roundWithMode(val, 2, Ids.first) : val;
        final AttributeWriter writer = writeri.getCurrentPart();
        writer.setStyle("a:alphaModFix");
        writer.writeStringAttribute("amt", PercentUtil.formatValue(roundedVal, compat));
        writer.endInlineElement();
    }
    
    private static void applyAlphaMod(final CompositeNode alphaMod, final DocxWriter writeri) {
        final XmlWriter2 writer = writeri.getCurrentPart();
        writer.setStyle("a:alphaMod");
        // The nested effects go inside an a:cont element within a:alphaMod and are written by a
        // recursive applyEffects call. The two closes end a:cont first, then a:alphaMod.
        writer.setStyle("a:cont");
        applyEffects(alphaMod.getChildren(), writeri);
        writer.endInlineElement();
        writer.endInlineElement();
    }
    
    private static void applyAlphaInverse(final PaintState alphaInv, final DocxWriter writeri) {
        final XmlWriter2 writer = writeri.getCurrentPart();
        writer.setStyle("a:alphaInv");
        // The color taken from the paint state's pattern is the only child.
        ColorWriter.writeDefaultColor(alphaInv.getPattern(), writeri);
        writer.endInlineElement();
    }
    
    private static void applyAlphaBiLevel(final DoubleValueNode alphaBiLevel, final DocxWriter writeri) {
        final boolean compat = writeri.getCompatibilityMode() == 2;
        final AttributeWriter writer = writeri.getCurrentPart();
        writer.setStyle("a:alphaBiLevel");
        // thresh is the node's value formatted as a percentage, the same way the biLevel writer
        // does it.
        writer.writeStringAttribute("thresh", PercentUtil.formatValue(alphaBiLevel.getValue(), compat));
        writer.endInlineElement();
    }
    
    private static void applyAlphaCeiling(final DocxWriter writeri) {
        writeri.getCurrentPart().setLinkTitle("a:alphaCeiling", null);
    }
}
