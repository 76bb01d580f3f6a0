/*
 * Reads a diagram relIds element into a ChartPart whose container is a VmlShape. Each of the four
 * attributes holds a part id. For each one the parser pushes that part as the builder's resource
 * context, reads it and pops it. This fills the shape's text info from cs (a colors part), its
 * data holder from dm (a data model), its shape info from lo (a layout definition) and its wrap
 * info from qs (a style definition). The data model can name a drawing part, which is loaded after
 * it and attached to the new part.
 */
package app.layout2;

import app.core.Lists;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.ArrayList;

final class RelIdsParser extends ShapeTagHandler {
    /**
     * The builder shared by every read; each push of a resource context is matched by a pop before
     * the next part is read.
     */
    private AbstractBodyBuilder reader;

    private static final StringIndexMap2 KEYWORDS = new StringIndexMap2("cs", "dm", "lo", "qs");

    /** The children of dgm:colorsDef (0 to 4) and of its dgm:styleLbl (4 to 10). */
    private static final StringIndexMap2 COLORS_TAGS = new StringIndexMap2("title", "desc", "catLst", "styleLbl", "extLst",
            "fillClrLst", "linClrLst", "effectClrLst", "txLinClrLst", "txFillClrLst", "txEffectClrLst");

    private RelIdsParser(AbstractBodyBuilder builder) {
        this.reader = builder;
    }

    /**
     * Returns null unless the reader is on relIds. Otherwise the new part replaces the current
     * node, and closeNode(18) ends it once all attributes are read.
     */
    static ChartPart parseRelIds(AbstractBodyBuilder builder) {
        ElementReader elementReader = builder.getReader();

        if (!"relIds".equals(elementReader.getName())) {
            return null;
        } else {
            RelIdsParser parser = new RelIdsParser(builder);
            ChartPart part = new ChartPart(builder.getStyles(), (byte) 0);
            builder.replaceCurrentNode(part);

            VmlShape shape = new VmlShape();
            part.setContainer(shape);

            // Unknown attributes go to unexpectedTag, and a repeated attribute overwrites the
            // value set before it.
            while (elementReader.moveToNextAttribute()) {
                switch (KEYWORDS.indexOf(elementReader.getName())) {
                    case 0:
                        shape.setTextInfo(parser.readItemSource(elementReader.getValue()));
                        break;
                    case 1:
                        shape.setDataHolder(parser.readDataPoint(elementReader.getValue()));
                        break;
                    case 2:
                        shape.setShapeInfo(parser.readRectangleSpec(elementReader.getValue()));
                        break;
                    case 3:
                        shape.setWrapInfo(parser.readNamedNode(elementReader.getValue()));
                        break;
                    default:
                        unexpectedTag(elementReader);
                }
            }

            // Only a dm attribute sets the data holder, and it is dereferenced here, so the
            // element must carry dm.
            if (shape.getDataHolder().getDocument() != null) {
                shape.getDataHolder().getDocument().attachTo(part);
            }

            builder.closeNode(18);
            return part;
        }
    }

    /**
     * The qs part is read as a style definition using the builder's unit metrics.
     */
    private ListStyle readNamedNode(String s) {
        this.reader.pushResourceContext(s);
        AbstractBodyBuilder builder = this.reader;
        ListStyle node = StyleDefinitionReader.read(builder, builder.getUnitMetrics());
        this.reader.popContext();
        return node;
    }

    private ShapeData readItemSource(String s) {
        this.reader.pushResourceContext(s);
        ShapeData source = readColorsDef();
        this.reader.popContext();
        return source;
    }

    /**
     * Reads the colors part (dgm:colorsDef) the reader is on, the inverse of ColorsDefWriter:
     * uniqueId is the shape id and minVer the name, the titles are the paths and the descriptions
     * the handles, the categories the children, and each styleLbl one attribute set. Returns null
     * when the reader is not on colorsDef. title, desc and styleLbl may repeat and keep their
     * document order; the arrays are empty, never null, when none was read.
     */
    private ShapeData readColorsDef() {
        ElementReader parser = this.reader.getReader();
        if (!"colorsDef".equals(parser.currentName())) {
            return null;
        }
        ShapeData colors = new ShapeData();
        colors.setShapeId(parser.getStringAttr("uniqueId", ""));
        colors.setName(parser.getStringAttr("minVer", ""));
        ArrayList<KeyValuePair> titles = new ArrayList<KeyValuePair>();
        ArrayList<KeyValuePair> descriptions = new ArrayList<KeyValuePair>();
        ArrayList<TableBorderSet> labels = new ArrayList<TableBorderSet>();
        // Children start as an empty array, so they stay non-null when no catLst appears; a later
        // catLst replaces them.
        colors.setChildren(new NamedValue3[0]);
        // isAtElement steps through the children of colorsDef. Every case reads its own element
        // and unknown ones are skipped, so each pass moves the reader forward.
        while (parser.isAtElement("colorsDef")) {
            switch (COLORS_TAGS.indexOf(parser.currentName())) {
                case 0:
                    Lists.addAndGetIndex(titles, OrgChartReader.readLanguage(parser));
                    break;
                case 1:
                    Lists.addAndGetIndex(descriptions, OrgChartReader.readLanguage(parser));
                    break;
                case 2:
                    colors.setChildren(OrgChartReader.readCategories(parser));
                    break;
                case 3:
                    Lists.addAndGetIndex(labels, readColorsStyleLabel());
                    break;
                case 4:
                    colors.setItems(GraphicFrameReader.read(this.reader));
                    break;
                default:
                    skipUnexpected(parser);
                    break;
            }
        }
        colors.setPaths(titles.toArray(new KeyValuePair[0]));
        colors.setHandles(descriptions.toArray(new KeyValuePair[0]));
        colors.setAttributes(labels.toArray(new TableBorderSet[0]));
        return colors;
    }

    /**
     * One dgm:styleLbl of the colors part. The six color lists go to the six border slots in the
     * order ColorsDefWriter writes them back: fill to top, line to bottom, effect to left, text
     * line to right, text fill to inside-horizontal, text effect to inside-vertical. A list the
     * label lacks is an empty one with the default method and hue direction.
     */
    private TableBorderSet readColorsStyleLabel() {
        ElementReader parser = this.reader.getReader();
        TableBorderSet label = new TableBorderSet();
        label.setName(parser.getStringAttr("name", ""));
        label.setTopBorder(emptyColorList());
        label.setBottomBorder(emptyColorList());
        label.setLeftBorder(emptyColorList());
        label.setRightBorder(emptyColorList());
        label.setInsideH(emptyColorList());
        label.setInsideV(emptyColorList());
        while (parser.isAtElement("styleLbl")) {
            switch (COLORS_TAGS.indexOf(parser.currentName())) {
                case 5:
                    label.setTopBorder(readColorList());
                    break;
                case 6:
                    label.setBottomBorder(readColorList());
                    break;
                case 7:
                    label.setLeftBorder(readColorList());
                    break;
                case 8:
                    label.setRightBorder(readColorList());
                    break;
                case 9:
                    label.setInsideH(readColorList());
                    break;
                case 10:
                    label.setInsideV(readColorList());
                    break;
                // extLst shares index 4 with colorsDef's own children, so one key reads extensions
                // at both levels.
                case 4:
                    label.setExtensions(GraphicFrameReader.read(this.reader));
                    break;
                default:
                    skipUnexpected(parser);
                    break;
            }
        }
        return label;
    }

    /**
     * Builds an empty color array and sets neither method nor hue direction here.
     */
    private static StyleArrayHolder emptyColorList() {
        StyleArrayHolder list = new StyleArrayHolder();
        list.setStyleArray(new Color3[0]);
        return list;
    }

    /**
     * A color list: meth (default "span") and hueDir (default "cw"), then its colors in order; a
     * child that is no color is dropped.
     */
    private StyleArrayHolder readColorList() {
        ElementReader parser = this.reader.getReader();
        StyleArrayHolder list = new StyleArrayHolder();
        list.setSecondaryValue(FormatUtil.parseLoopKind(parser.getStringAttr("meth", "span")));
        list.setPrimaryValue(FormatUtil.parseRotDir(parser.getStringAttr("hueDir", "cw")));
        // The list's own element name is kept, so the loop reads until that element ends,
        // whichever of the six lists it is.
        String name = parser.currentName();
        ArrayList<Color3> colors = new ArrayList<Color3>();
        while (parser.isAtElement(name)) {
            Color3 color = ColorParser2.parseColor(parser, this.reader.getUnitMetrics());
            if (color != null) {
                Lists.addAndGetIndex(colors, color);
            }
        }
        list.setStyleArray(colors.toArray(new Color3[0]));
        return list;
    }

    /**
     * A drawing that fails with IllegalStateException is reported as layout event 65536 at level 2
     * with the exception message, and null is returned. popContext comes after the try, so it runs
     * in both cases.
     */
    private ShapeBase loadDiagram(String s) {
        GroupShape drawing;

        try {
            reader.pushResourceContext(s);
            drawing = DrawingReader.readDrawing(reader);
        } catch (IllegalStateException e) {
            String msg = StringUtils2.format("Can not parse content some of diagram drawing object from specified path. {0}: {1}", "Detail message", e.getMessage());
            reader.postLayoutEvent(65536, 2, msg);
            drawing = null;
        }

        reader.popContext();
        return drawing;
    }

    private ShapeBase loadDiagramChecked(String s) {
        // Returns null for an empty id, for an id whose resolved name is empty, or for an id whose
        // style is disabled. Otherwise it loads the drawing and, when one comes back, refreshes
        // its state hash.
        if (!StringUtils3.isNotEmpty(s)) {
            return null;
        } else if (StringUtils3.isNotEmpty(reader.resolveName(s)) && !reader.isStyleDisabled(s)) {
            ShapeBase node = loadDiagram(s);

            if (node != null) {
                node.refreshStateHash();
            }

            return node;
        } else {
            return null;
        }
    }

    /**
     * The data model is read and its context popped before the drawing is loaded, because the
     * drawing's id comes from the model and loadDiagram pushes its own context.
     */
    private DrawingStyleProperties readDataPoint(String s) {
        reader.pushResourceContext(s);
        DrawingStyleProperties dataPoint = DataModelReader.readDataModel(reader);
        reader.popContext();
        dataPoint.setDocument(loadDiagramChecked(contentOf(dataPoint)));
        return dataPoint;
    }

    private StyleDefinition readRectangleSpec(String laypath) {
        reader.pushResourceContext(laypath);
        // The layout path is passed to the parser as well as being pushed as the context.
        StyleDefinition spec = LayoutDefParser.parseLayoutDef(reader, laypath);
        reader.popContext();
        return spec;
    }

    private static String contentOf(DrawingStyleProperties dataPoint) {
        // The drawing id defaults to the model's name. When the model's items hold a part under
        // the diagram-drawing namespace key, that part's title is used instead.
        String res = dataPoint.getName();

        if (dataPoint.hasItems()) {
            DocumentPart part = (DocumentPart) dataPoint.getItems().get("http://schemas.microsoft.com/office/drawing/2008/diagram");

            if (part != null) {
                res = part.getTitle();
            }
        }

        return res;
    }
}
