/*
 * Writes a diagram colors definition part. The part holds the dgm:colorsDef root with its
 * namespaces and identity attributes, language-tagged titles and descriptions, categories, one
 * dgm:styleLbl per style label, and extensions. writeColorsDef is the entry point. It opens the
 * root and then calls the private helpers, which write into the writer's current part inside that
 * root.
 */
package app.layout2;

final class ColorsDefWriter {
    /**
     * The six border slots of each label carry its six color lists in a fixed order: top is fill,
     * bottom is line, left is effect, right is text line, insideH is text fill and insideV is text
     * effect. The element order inside dgm:styleLbl follows this sequence.
     */
    private static void writeStyleLabels(TableBorderSet[] styleLabels, DocxWriter writer) {
        AttributeWriter out = writer.getCurrentPart();

        int i = 0;
        for (; i < styleLabels.length; i++) {
            TableBorderSet styleLabel = styleLabels[i];
            out.startElement("dgm:styleLbl");
            out.setAttribute("name", styleLabel.getName());
            writeColorList("dgm:fillClrLst", styleLabel.getTopBorder(), writer);
            writeColorList("dgm:linClrLst", styleLabel.getBottomBorder(), writer);
            writeColorList("dgm:effectClrLst", styleLabel.getLeftBorder(), writer);
            writeColorList("dgm:txLinClrLst", styleLabel.getRightBorder(), writer);
            writeColorList("dgm:txFillClrLst", styleLabel.getInsideH(), writer);
            writeColorList("dgm:txEffectClrLst", styleLabel.getInsideV(), writer);
            ExtensionListWriter.writePrefixedExtensions("dgm", styleLabel.getExtensions(), writer);
            out.closeElement();
        }
    }

    private static void writeColorList(String elementName, StyleArrayHolder colorList, DocxWriter writer) {
        AttributeWriter out = writer.getCurrentPart();
        out.startElement(elementName);
        // meth comes from the secondary value and hueDir from the primary value. span and cw are
        // passed to setAttributeDefault as their default values.
        out.setAttributeDefault("meth", FormatUtil.formatLoopKind(colorList.getSecondaryValue()), "span");
        out.setAttributeDefault("hueDir", FormatUtil.formatRotDir(colorList.getPrimaryValue()), "cw");
        Color3[] colors = colorList.getStyleArray();

        for (Color3 value : colors) {
            ColorWriter.writeDefaultColor(value, writer);
        }

        out.closeElement();
    }

    static void writeColorsDef(ShapeData model, DocxWriter writer) {
        AttributeWriter out = writer.getCurrentPart();
        // mode 2 selects the alternative namespace set
        boolean isStrict = writer.getCompatibilityMode() == 2;
        out.openElement("dgm:colorsDef");
        out.setAttribute("xmlns:dgm", ChartUtil.namespaceUri(8, isStrict));
        out.setAttribute("xmlns:a", ChartUtil.namespaceUri(6, isStrict));
        // uniqueId is taken from getShapeId and minVer from getName, each with the empty string as
        // its default.
        out.setAttributeDefault("uniqueId", model.getShapeId(), "");
        out.setAttributeDefault("minVer", model.getName(), "");
        LayoutVarsWriter.writeLangVals("dgm:title", model.getPaths(), writer);
        LayoutVarsWriter.writeLangVals("dgm:desc", model.getHandles(), writer);
        LayoutVarsWriter.writeCategories(model.getChildren(), writer);
        writeStyleLabels(model.getAttributes(), writer);
        ExtensionListWriter.writePrefixedExtensions("dgm", model.getItems(), writer);
        out.finish();
    }
}
