package app.layout2;

import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class RelIdsParser extends ShapeTagHandler {
    private AbstractBodyBuilder reader;

    private static final StringIndexMap2 KEYWORDS = new StringIndexMap2("cs", "dm", "lo", "qs");

    private RelIdsParser(AbstractBodyBuilder builder) {
        this.reader = builder;
    }

    /**
     * If the current element is not relIds, this returns null without reading anything. Otherwise
     * the part is registered before its children are read.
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

            while (elementReader.moveToNextAttribute()) {
                // The case numbers follow the KEYWORDS order: cs, dm, lo, qs.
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

            if (shape.getDataHolder().getDocument() != null) {
                shape.getDataHolder().getDocument().attachTo(part);
            }

            builder.closeNode(18);
            return part;
        }
    }

    /**
     * Every read pushes a resource context and pops it afterwards. The push and pop must stay
     * balanced.
     */
    private ListStyle readNamedNode(String s) {
        this.reader.pushResourceContext(s);
        AbstractBodyBuilder builder = this.reader;
        ListStyle node = StyleDefinitionReader.read(builder, builder.getUnitMetrics());
        this.reader.popContext();
        return node;
    }

    private ItemSource readItemSource(String s) {
        this.reader.pushResourceContext(s);
        AbstractBodyBuilder builder = this.reader;
        ItemSource source = ItemSourceReader.read(builder, builder.getUnitMetrics());
        this.reader.popContext();
        return source;
    }

    private ShapeBase loadDiagram(String s) {
        DiagramDrawing drawing;

        try {
            reader.pushResourceContext(s);
            drawing = DrawingReader.readDrawing(reader);
        } catch (IllegalStateException e) {
            String msg = StringUtils2.format("Can not parse content some of diagram drawing object from specified path. {0}: {1}", "Detail message", e.getMessage());
            reader.postLayoutEvent(65536, 2, msg);
            drawing = null;
        }

        // The pop comes after the catch, so the context is also popped when the drawing fails with
        // IllegalStateException. In that case the error is reported and null is returned.
        reader.popContext();
        return drawing;
    }

    /**
     * Returns null for an empty path, a missing style or a disabled style. finishLoad runs only on
     * a drawing that was loaded.
     */
    private ShapeBase loadDiagramChecked(String s) {
        if (!StringUtils3.isNotEmpty(s)) {
            return null;
        } else if (StringUtils3.isNotEmpty(reader.getStyle(s)) && !reader.isStyleDisabled(s)) {
            ShapeBase node = loadDiagram(s);

            if (node != null) {
                node.finishLoad();
            }

            return node;
        } else {
            return null;
        }
    }

    private DrawingStyleProperties readDataPoint(String s) {
        reader.pushResourceContext(s);
        DrawingStyleProperties dataPoint = DataModelReader.readDataModel(reader);
        // The data-model context is popped before the diagram is loaded, because that load pushes
        // its own context.
        reader.popContext();
        dataPoint.setDocument(loadDiagramChecked(contentOf(dataPoint)));
        return dataPoint;
    }

    private RectangleSpec readRectangleSpec(String laypath) {
        reader.pushResourceContext(laypath);
        RectangleSpec spec = LayoutDefParser.parseLayoutDef(reader, laypath);
        reader.popContext();
        return spec;
    }

    /**
     * The name is used unless the point has a document link and the extension is present. In that
     * case the extension's title wins.
     */
    private static String contentOf(DrawingStyleProperties dataPoint) {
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
