/*
 * Writes DrawingML effect elements into the writer's current part. writeEffectList opens an
 * a:effectLst or a:effectDag and passes each effect it holds to writeEffect, which chooses a
 * writer by the effect's rank and casts the effect to that rank's type. Glow, outer shadow and
 * reflection can also be called directly with isNamespaced set, which gives their attributes a w14
 * prefix. Each element writer opens its element, writes all attributes, then any colour child,
 * then closes it, so attribute writes must come before the child.
 */
package app.layout2;

import app.core.DecimalMath;
import app.core.StringUtils2;

final class EffectWriter
{
    private static void writeSoftEdge(NumericLength length, DocxWriter writer)
    {
        // A soft edge is one element whose rad attribute is the length's value.
        writer.getCurrentPart().writeElementWithAttribute("a:softEdge", "rad", length.getValue());
    }

    static void writeReflection(PageLayoutSettings settings, DocxWriter writer, boolean isNamespaced)
    {
        String prefix = isNamespaced ? "w14" : "a";
        String tagName = StringUtils2.format("{0}:reflection", prefix);
        // The flag is true only when the main part kind is 2. It goes to every percent formatting
        // call, so all percent attributes of one element follow the same part kind.
        boolean isDocument = writer.getMainPartKind() == 2;
        AttributeWriter attrWriter = writer.getCurrentPart();
        attrWriter.startElement(tagName);
        // The getters map to attributes as follows: width gives blurRad, left gives stA, bottom
        // gives stPos, top gives endA, right gives endPos, height gives dist, offset gives dir,
        // limit gives fadeDir, skewRef gives kx, rotation gives ky, and columns gives algn. Unlike
        // writeOuterShadow, the angles are written from getMillis without rounding.
        attrWriter.writeNumberAttribute(DrawingNamespaces.qualifyName(prefix, "blurRad"), settings.getWidth());
        attrWriter.writeValueAttribute(DrawingNamespaces.qualifyName(prefix, "stA"), PercentUtil.formatValue(settings.getLeft(), isDocument));
        attrWriter.writeValueAttribute(DrawingNamespaces.qualifyName(prefix, "stPos"), PercentUtil.formatValue(settings.getBottom(), isDocument));
        attrWriter.writeValueAttribute(DrawingNamespaces.qualifyName(prefix, "endA"), PercentUtil.formatValue(settings.getTop(), isDocument));
        attrWriter.writeValueAttribute(DrawingNamespaces.qualifyName(prefix, "endPos"), PercentUtil.formatValue(settings.getRight(), isDocument));
        attrWriter.writeNumberAttribute(DrawingNamespaces.qualifyName(prefix, "dist"), settings.getHeight());
        attrWriter.writeNumberAttribute(DrawingNamespaces.qualifyName(prefix, "dir"), settings.getOffset().getMillis());
        attrWriter.writeNumberAttribute(DrawingNamespaces.qualifyName(prefix, "fadeDir"), settings.getLimit().getMillis());
        attrWriter.writeValueAttribute(DrawingNamespaces.qualifyName(prefix, "sx"), PercentUtil.formatValue(settings.getScaleX(), isDocument));
        attrWriter.writeValueAttribute(DrawingNamespaces.qualifyName(prefix, "sy"), PercentUtil.formatValue(settings.getScaleY(), isDocument));
        attrWriter.writeNumberAttribute(DrawingNamespaces.qualifyName(prefix, "kx"), settings.getSkewRef().getMillis());
        attrWriter.writeNumberAttribute(DrawingNamespaces.qualifyName(prefix, "ky"), settings.getRotation().getMillis());
        attrWriter.writeValueAttribute(DrawingNamespaces.qualifyName(prefix, "algn"), EnumConverter.toAlignmentName(settings.getColumns()));
        // rotWithShape is emitted only when the setting is disabled, so the value written is
        // always false and an enabled setting leaves the attribute out.
        if (!settings.isEnabled())
            attrWriter.writeFlagAttribute(DrawingNamespaces.qualifyName(prefix, "rotWithShape"), settings.isEnabled());
        attrWriter.endElement();
    }

    static void writeOuterShadow(ShadowEffect style, DocxWriter writer, boolean isNamespaced)
    {
        String prefix = isNamespaced ? "w14" : "a";
        // Only the tag name differs between the two forms (w14:shadow or a:outerShdw); the
        // attributes use the same prefix as the tag.
        String tagName = isNamespaced ? "w14:shadow" : "a:outerShdw";
        boolean isDocument = writer.getMainPartKind() == 2;
        AttributeWriter attrWriter = writer.getCurrentPart();
        attrWriter.startElement(tagName);
        attrWriter.writeNumberAttribute(DrawingNamespaces.qualifyName(prefix, "blurRad"), style.getBlurRadius());
        attrWriter.writeNumberAttribute(DrawingNamespaces.qualifyName(prefix, "dist"), style.getDistance());
        // dir, kx and ky are rounded to zero decimal digits before writing. For example, 2700000.6
        // becomes 2700001.
        attrWriter.writeNumberAttribute(DrawingNamespaces.qualifyName(prefix, "dir"), DecimalMath.roundToDigits(style.getDirection().getMillis(), 0));
        attrWriter.writeValueAttribute(DrawingNamespaces.qualifyName(prefix, "sx"), PercentUtil.formatValue(style.getScaleX(), isDocument));
        attrWriter.writeValueAttribute(DrawingNamespaces.qualifyName(prefix, "sy"), PercentUtil.formatValue(style.getScaleY(), isDocument));
        attrWriter.writeNumberAttribute(DrawingNamespaces.qualifyName(prefix, "kx"), DecimalMath.roundToDigits(style.getSkewX().getMillis(), 0));
        attrWriter.writeNumberAttribute(DrawingNamespaces.qualifyName(prefix, "ky"), DecimalMath.roundToDigits(style.getSkewY().getMillis(), 0));
        attrWriter.writeValueAttribute(DrawingNamespaces.qualifyName(prefix, "algn"), EnumConverter.toAlignmentName(style.getAlignment()));
        if (!style.isRotateWithShape())
            attrWriter.writeFlagAttribute(DrawingNamespaces.qualifyName(prefix, "rotWithShape"), style.isRotateWithShape());
        // The colour is a child element, so it is written after every attribute and before the
        // element is closed.
        ColorWriter.writeColor(prefix, style.getColor(), writer);
        attrWriter.endElement();
    }

    static void writeGlow(BorderSpec glow, DocxWriter writer, boolean isNamespaced)
    {
        String prefix = isNamespaced ? "w14" : "a";
        String tagName = StringUtils2.format("{0}:glow", prefix);
        AttributeWriter attrWriter = writer.getCurrentPart();
        attrWriter.startElement(tagName);
        // The glow radius comes from getRotation and its colour from getOutline.
        attrWriter.writeNumberAttribute(DrawingNamespaces.qualifyName(prefix, "rad"), glow.getRotation());
        ColorWriter.writeColor(prefix, glow.getOutline(), writer);
        attrWriter.endElement();
    }

    /**
     * Attributes here are unprefixed. Blur radius comes from getUpperBound, distance from
     * getLowerBound and direction from getScale.
     */
    private static void writeInnerShadow(ScaledCurveShape style, DocxWriter writer)
    {
        AttributeWriter attrWriter = writer.getCurrentPart();
        attrWriter.startElement("a:innerShdw");
        attrWriter.writeNumberAttribute("blurRad", style.getUpperBound());
        attrWriter.writeNumberAttribute("dist", style.getLowerBound());
        attrWriter.writeNumberAttribute("dir", style.getScale().getMillis());
        ColorWriter.writeDefaultColor(style.getCurve(), writer);
        attrWriter.endElement();
    }

    private static void writePresetShadow(BorderStyleState style, DocxWriter writer)
    {
        AttributeWriter attrWriter = writer.getCurrentPart();
        attrWriter.startElement("a:prstShdw");
        // prst is the preset name that EnumConverter maps from the style code. dist comes from the
        // stroke width, and dir is the colour model's millis rounded to a whole number.
        attrWriter.writeValueAttribute("prst", EnumConverter.toPresetName(style.getStyleCode()));
        attrWriter.writeNumberAttribute("dist", style.getStrokeWidth());
        attrWriter.writeNumberAttribute("dir", DecimalMath.roundToDigits(style.getColorModel().getMillis(), 0));
        ColorWriter.writeDefaultColor(style.getStrokeObject(), writer);
        attrWriter.endElement();
    }

    private static void writeFillEffect(CloneableStyle style, DocxWriter writer)
    {
        DmlEffectWriter.applyFillOverlay(style.getSettings(), writer);
    }

    private static void writeCustomEffect(FillState effect, DocxWriter writer)
    {
        // Rank 4 is the blur effect (a:blur rad/grow), the one effect the other ranks leave out.
        DmlEffectWriter.applyBlur(effect.getModel(), writer);
    }

    private static void writeEffect(LayoutKey effect, DocxWriter writer)
    {
        // The rank decides both the writer and the cast. An effect whose class does not match its
        // rank throws ClassCastException. A rank outside 0 to 7 throws IllegalArgumentException
        // after the list element has already been opened.
        switch (effect.getRank())
        {
            case 0:
                writeFillEffect((CloneableStyle)effect, writer);
                break;
            case 1:
                writeInnerShadow((ScaledCurveShape)effect, writer);
                break;
            case 2:
                writePresetShadow((BorderStyleState)effect, writer);
                break;
            case 3:
                writeSoftEdge((NumericLength)effect, writer);
                break;
            case 4:
                writeCustomEffect((FillState)effect, writer);
                break;
            case 5:
                // Inside a list, glow, outer shadow and reflection are always written with
                // isNamespaced false, so they get the a prefix even when the list itself was
                // requested as namespaced.
                writeGlow((BorderSpec)effect, writer, false);
                break;
            case 6:
                writeOuterShadow((ShadowEffect)effect, writer, false);
                break;
            case 7:
                writeReflection((PageLayoutSettings)effect, writer, false);
                break;
            default:
                throw new IllegalArgumentException("Unexpected Dml shape effect type.");
        }
    }

    static void writeEffectList(StyleCollection2 effectList, DocxWriter writer, boolean isNamespaced)
    {
        // With isNamespaced the element is always written, even for a null list, which yields an
        // empty a:effectLst. Otherwise a null list or a primary list writes nothing.
        if (isNamespaced || effectList != null && !effectList.isPrimary())
        {
            AttributeWriter attrWriter = writer.getCurrentPart();
            // A locked list becomes a:effectDag and carries name and type attributes; an unlocked
            // one is a plain a:effectLst without attributes.
            attrWriter.startElement(effectList != null && effectList.isLocked() ? "a:effectDag" : "a:effectLst");
            if (effectList != null && effectList.isLocked())
            {
                attrWriter.writeValueAttribute("name", effectList.getName());
                // type is written only when its mapped value is something other than "sib".
                attrWriter.writeStringIfDifferent("type", EnumConverter.toSibType(effectList.getLevel()), "sib");
            }
            if (effectList != null)
            {
                for (LayoutKey effect : effectList)
                    writeEffect(effect, writer);
            }
            attrWriter.endElement();
        }
    }
}
