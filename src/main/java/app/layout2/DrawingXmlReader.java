package app.layout2;

import app.core.StringIndexMap2;

/**
 * Reads the DrawingML parts that every kind of shape shares: the shape properties (spPr: transform,
 * geometry, fill, outline, effects, 3-D scene and shape, extensions), the non-visual properties
 * (nvSpPr, nvPicPr, nvGrpSpPr, nvCxnSpPr, nvGraphicFramePr, nvContentPartPr: cNvPr and the
 * drawing-specific cNv*Pr with its locks) and the group shape properties (grpSpPr). Each method
 * starts on the start tag of its element and returns after its end tag; children it does not
 * know are skipped.
 */
final class DrawingXmlReader {
    private static final StringIndexMap2 names = new StringIndexMap2(
            "xfrm", "prstGeom", "custGeom", "noFill", "solidFill", "gradFill", "blipFill", "pattFill", "grpFill",
            "ln", "effectLst", "effectDag", "scene3d", "sp3d", "extLst", "avLst", "gdLst", "cNvPr", "hlinkClick",
            "hlinkHover", "cNvSpPr", "cNvPicPr", "cNvGrpSpPr", "cNvCxnSpPr", "cNvCnPr", "cNvGraphicFramePr",
            "cNvFrPr", "cNvContentPartPr", "spLocks", "picLocks", "grpSpLocks", "cxnSpLocks", "graphicFrameLocks",
            "cpLocks");

    /**
     * The lock attributes in the order of their keys in the locks map, as NonVisualPropertiesWriter
     * writes them.
     */
    private static final String[] lockNames = {"noGrp", "noSelect", "noRot", "noChangeAspect", "noMove",
            "noResize", "noEditPoints", "noAdjustHandles", "noChangeArrowheads", "noChangeShapeType",
            "noDrilldown", "noUngrp", "noCrop", "noTextEdit"};

    private DrawingXmlReader() {
    }

    /**
     * Reads spPr into the target. The fill goes to the target's settings. A target that also holds
     * the formatting parts (FormatHolder) gets the geometry, the outline, the effects, the 3-D
     * scene and shape and the extensions; any other target keeps the outline as its style. Only a
     * shape element takes the transform.
     */
    static void readShapeProperties(AbstractBodyBuilder builder, ContentProvider target) {
        ElementReader reader = builder.getReader();
        NumberingState units = builder.getUnitMetrics();
        FormatHolder format = target instanceof FormatHolder ? (FormatHolder) target : null;
        String tagName = reader.getLocalName();
        while (reader.readChildOf(tagName)) {
            int index = names.indexOf(reader.getLocalName());
            switch (index) {
                case 0:
                    ShapeGeometry2 bounds = TransformReader.readShapeTransform(reader, units);
                    if (target instanceof ShapeElement) {
                        ((ShapeElement) target).setBounds(bounds);
                    }
                    break;
                case 1:
                    CustomGeometry preset = readPresetGeometry(reader);
                    if (format != null) {
                        format.setFillFormat(preset);
                    }
                    break;
                case 2:
                    CustomGeometry custom = GeometryParser.parseCustomGeometry(reader, units);
                    if (format != null) {
                        format.setFillFormat(custom);
                    }
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    target.setSettings(FillParser.parseFillEntry(builder));
                    break;
                case 9:
                    ChartProperties line = LineStyleParser.parseLine(builder);
                    if (format != null) {
                        format.setGeometryFormat(line);
                    } else {
                        target.setStyle(line);
                    }
                    break;
                case 10:
                case 11:
                    if (format != null) {
                        format.setFormat(EffectParser.parseEffectList(builder, false, index == 11));
                    }
                    break;
                case 12:
                    if (format != null) {
                        format.setShadowFormat(TextWarp.readScene3d(builder, units));
                    }
                    break;
                case 13:
                    if (format != null) {
                        format.setTextFormat(TextWarp.readShape3d(builder, units));
                    }
                    break;
                case 14:
                    if (format != null) {
                        format.setEffectList(GraphicFrameReader.read(builder));
                    }
                    break;
                default:
                    // Unknown children are skipped by the next readChildOf.
                    break;
            }
        }
    }

    /**
     * prstGeom: the preset's own definition first, then the adjust values of the element's avLst.
     */
    private static CustomGeometry readPresetGeometry(ElementReader reader) {
        CustomGeometry geometry = GeometryParser.createPresetGeometry(reader.getAttribute("prst", "rect"));
        while (reader.readChildOf("prstGeom")) {
            if (names.indexOf(reader.getLocalName()) == 15) {
                GeometryParser.parseAdjustValues(geometry.getGuides().getAdjustGuides(), false, reader);
            }
        }
        return geometry;
    }

    /**
     * Reads a non-visual properties element (nvSpPr, nvPicPr, ...) into the holder: cNvPr becomes its
     * owner and the drawing-specific cNv*Pr its style. nvPr belongs to the caller and is skipped.
     */
    static void readShapeTree(ItemBase holder, AbstractBodyBuilder builder) {
        ElementReader reader = builder.getReader();
        String tagName = reader.getLocalName();
        while (reader.readChildOf(tagName)) {
            int index = names.indexOf(reader.getLocalName());
            if (index == 17) {
                holder.setOwner(readNonVisualProps(builder));
            } else if (index >= 20 && index <= 27) {
                holder.setStyle(readShape(builder));
            }
        }
    }

    /**
     * cNvPr: id and name, the description, the hidden flag and the title, then the click and hover
     * hyperlinks and the extensions.
     */
    static TextStyle3 readNonVisualProps(AbstractBodyBuilder builder) {
        ElementReader reader = builder.getReader();
        TextStyle3 info = new TextStyle3(reader.getIntAttr("id", 0), reader.getStringAttr("name", ""));
        info.setValue(reader.getStringAttr("descr", null));
        info.setVisible(reader.getBoolAttr("hidden", false));
        info.setName(reader.getStringAttr("title", null));
        while (reader.readChildOf("cNvPr")) {
            switch (names.indexOf(reader.getLocalName())) {
                case 18:
                    info.setStartCap(HyperlinkParser.parse(builder));
                    break;
                case 19:
                    info.setEndCap(HyperlinkParser.parse(builder));
                    break;
                case 14:
                    info.setItems(GraphicFrameReader.read(builder));
                    break;
                default:
                    break;
            }
        }
        return info;
    }

    /**
     * A drawing-specific non-visual element: cNvSpPr (with the text box flag), cNvPicPr, cNvGrpSpPr,
     * cNvCxnSpPr, cNvGraphicFramePr or cNvFrPr, cNvContentPartPr (isComment, true by default). Its
     * locks child fills the lock map; the connection sites of a connector are not kept.
     */
    static StyledNode2 readShape(AbstractBodyBuilder builder) {
        ElementReader reader = builder.getReader();
        String tagName = reader.getLocalName();
        StyledNode2 props;
        switch (names.indexOf(tagName)) {
            case 21:
                props = new PictureProps();
                break;
            case 22:
                props = new GroupProps();
                break;
            case 23:
            case 24:
                props = new DualRefNode();
                break;
            case 25:
            case 26:
                props = new SingleLevelNode();
                break;
            case 27:
                FlagShape contentPart = new FlagShape();
                contentPart.setEnabled(reader.getBoolAttr("isComment", true));
                props = contentPart;
                break;
            default:
                FlaggedElement shape = new FlaggedElement();
                shape.setFlag(reader.getBoolAttr("txBox", false));
                props = shape;
                break;
        }
        while (reader.readChildOf(tagName)) {
            int index = names.indexOf(reader.getLocalName());
            if (index >= 28 && index <= 33) {
                readLocks(reader, props.getProperties());
            } else if (index == 14) {
                props.setItems(GraphicFrameReader.read(builder));
            }
        }
        return props;
    }

    /** Stores each lock attribute that is present under its key; absent locks stay unset. */
    private static void readLocks(ElementReader reader, AttributeMap4 locks) {
        for (int key = 0; key < lockNames.length; key++) {
            String value = reader.getStringAttr(lockNames[key], null);
            if (value != null) {
                locks.setFlag(key, "1".equals(value) || "true".equals(value) || "on".equals(value));
            }
        }
    }

    /**
     * grpSpPr: the group transform, the fill, the effects and the 3-D scene of a group.
     */
    static void readGroupProperties(AbstractBodyBuilder builder, ContainerPart group) {
        ElementReader reader = builder.getReader();
        NumberingState units = builder.getUnitMetrics();
        String tagName = reader.getLocalName();
        while (reader.readChildOf(tagName)) {
            int index = names.indexOf(reader.getLocalName());
            switch (index) {
                case 0:
                    group.setBounds(TransformReader.readGroupTransform(reader, units));
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    group.setSettings(FillParser.parseFillEntry(builder));
                    break;
                case 10:
                case 11:
                    group.setFormat(EffectParser.parseEffectList(builder, false, index == 11));
                    break;
                case 12:
                    group.setOwnerInfo(TextWarp.readScene3d(builder, units));
                    break;
                default:
                    break;
            }
        }
    }
}
