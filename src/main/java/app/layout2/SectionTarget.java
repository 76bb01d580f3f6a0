package app.layout2;

/**
 * Reads the revision marks of a DOCX body: the move ranges (w:moveFromRangeStart/End,
 * w:moveToRangeStart/End), the inserted and deleted runs (w:ins, w:del, w:moveFrom, w:moveTo)
 * and the inserted and deleted table rows (w:trPr/w:ins, w:trPr/w:del).
 */
final class SectionTarget {
    private LayoutWriter layoutWriter;
    private BodyElementDispatcher2 dispatcher;
    private SectionPropertyHandler sectionHandler;

    SectionTarget(LayoutWriter layoutWriter, BodyElementDispatcher2 dispatcher, SectionPropertyHandler sectionHandler) {
        this.layoutWriter = layoutWriter;
        this.dispatcher = dispatcher;
        this.sectionHandler = sectionHandler;
    }

    /**
     * The start of a move range: a move-from start (node type 13) or a move-to start (15), with
     * the id, author, name, date and level of the element. An element without an id is ignored.
     */
    static void readMoveRangeStart(ScoreLayoutBase layout, boolean from) {
        AnnotationAttributes attrs = new AnnotationAttributes(layout.getFonts());
        if (!attrs.isValid()) {
            return;
        }
        Node2 node = from
                ? new TextNode2(layout.getStyles(), attrs.getIdValue(), attrs.getAuthor(), attrs.getName(), attrs.getDate(), attrs.getLevel())
                : new TextBoxField(layout.getStyles(), attrs.getIdValue(), attrs.getAuthor(), attrs.getName(), attrs.getDate(), attrs.getLevel());
        layout.addContentNode(node);
    }

    /**
     * The end of a move range: a move-from end (node type 14) or a move-to end (16), carrying the
     * id of its start. An element without an id is ignored.
     */
    static void readMoveRangeEnd(ScoreLayoutBase layout, boolean from) {
        AnnotationAttributes attrs = new AnnotationAttributes(layout.getFonts());
        if (!attrs.isValid()) {
            return;
        }
        Node2 node = from
                ? new FloatingShapeNode(layout.getStyles(), attrs.getIdValue(), attrs.getLevel())
                : new TextBoxEnd(layout.getStyles(), attrs.getIdValue(), attrs.getLevel());
        layout.addContentNode(node);
    }

    /**
     * w:customXmlInsRangeStart and w:customXmlDelRangeStart: the start of a tracked insertion or
     * deletion of custom XML markup. The model keeps no revisions of custom XML markup, so the
     * mark (an empty element, left for the caller's loop like the move range marks) adds nothing.
     */
    static void readCustomXmlRevisionStart(ScoreLayoutBase layout) {
    }

    /**
     * w:customXmlMoveFromRangeStart and w:customXmlMoveToRangeStart: a tracked move of custom XML
     * markup, which the model does not keep either (see readCustomXmlRevisionStart).
     */
    static void readCustomXmlMoveStart(ScoreLayoutBase layout) {
    }

    /**
     * The ends of the custom XML revision and move ranges (w:customXml...RangeEnd), which the
     * model does not keep (see readCustomXmlRevisionStart).
     */
    static void readCustomXmlRangeEnd(ScoreLayoutBase layout) {
    }

    /**
     * An inserted (kind 0) or deleted (kind 1) table row: the revision goes into the row
     * properties, the insertion under key 14 and the deletion under key 12.
     */
    static void readRevision(ScoreLayoutBase layout, ParseContext ctx, int kind) {
        AnnotationAttributes attrs = new AnnotationAttributes(layout.getFonts());
        ctx.setProperty(kind == 0 ? 14 : 12, new CloneableNode(kind, attrs.getAuthor(), attrs.getDate()));
    }

    /**
     * w:tblPrChange and w:tblPrExChange: the table properties before the change (the inner w:tblPr
     * or w:tblPrEx) become the old side of the revision of out.
     */
    static void apply(ScoreLayoutBase layout, ParseContext out) {
        ElementReader reader = layout.getFonts();
        String name = reader.getLocalName();
        AnnotationAttributes attrs = new AnnotationAttributes(reader);
        ParseContext old = new ParseContext();
        while (reader.moveToNextChild(name)) {
            String child = reader.getLocalName();
            if ("tblPr".equals(child)) {
                TablePropertiesReader.readTablePropsOfDirect(layout, old);
            } else if ("tblPrEx".equals(child)) {
                TablePropertiesReader.readTablePrEx(layout, old);
            } else {
                reader.reportImportError();
            }
        }
        out.setRevisionAuthor(new RevisionAuthor(old, attrs.getAuthor(), attrs.getDate()));
    }

    /**
     * w:trPrChange: the row properties before the change (the inner w:trPr) become the old side
     * of the revision of ctx.
     */
    static void readPropertyChange(ScoreLayoutBase layout, ParseContext ctx) {
        ElementReader reader = layout.getFonts();
        String name = reader.getLocalName();
        AnnotationAttributes attrs = new AnnotationAttributes(reader);
        ParseContext old = new ParseContext();
        while (reader.moveToNextChild(name)) {
            if ("trPr".equals(reader.getLocalName())) {
                TableRowPropertyReader.readRowProperties(layout, old);
            } else {
                reader.reportImportError();
            }
        }
        ctx.setRevisionAuthor(new RevisionAuthor(old, attrs.getAuthor(), attrs.getDate()));
    }

    /**
     * w:cellIns (mode 0) and w:cellDel (mode 1): an inserted or deleted table cell. As for rows,
     * the revision goes into the cell properties, the insertion under key 14 and the deletion
     * under key 12.
     */
    static void applyMode(ScoreLayoutBase layout, ShapeProps props, int mode) {
        AnnotationAttributes attrs = new AnnotationAttributes(layout.getFonts());
        props.setValue2(mode == 0 ? 14 : 12, new CloneableNode(mode, attrs.getAuthor(), attrs.getDate()));
    }

    /**
     * w:tcPrChange: the cell properties before the change (the inner w:tcPr) become the old side
     * of the revision of props.
     */
    static void applyDefault(ScoreLayoutBase layout, ShapeProps props) {
        ElementReader reader = layout.getFonts();
        String name = reader.getLocalName();
        AnnotationAttributes attrs = new AnnotationAttributes(reader);
        ShapeProps old = new ShapeProps();
        while (reader.moveToNextChild(name)) {
            if ("tcPr".equals(reader.getLocalName())) {
                ServiceLocator.getTrackedChangeHandler().parseProperties(layout, old);
            } else {
                reader.reportImportError();
            }
        }
        props.setRevision(new RevisionAuthor(old, attrs.getAuthor(), attrs.getDate()));
    }

    /**
     * w:sectPrChange: the section properties before the change (the inner w:sectPr) become the
     * change record of col.
     */
    final void readChange(ScoreLayoutBase layout, ColumnInfo col) {
        ElementReader reader = layout.getFonts();
        String name = reader.getLocalName();
        AnnotationAttributes attrs = new AnnotationAttributes(reader);
        ColumnInfo old = new ColumnInfo();
        while (reader.moveToNextChild(name)) {
            if ("sectPr".equals(reader.getLocalName())) {
                this.sectionHandler.readSection(layout, old);
            } else {
                reader.reportImportError();
            }
        }
        col.setRevision(new RevisionAuthor(old, attrs.getAuthor(), attrs.getDate()));
    }

    /**
     * w:ins and w:del among run properties (of a paragraph mark): the revision goes into the run
     * properties, the deletion under key 12 and the insertion under key 14.
     */
    final void applyRevision(ScoreLayoutBase layout, RunSource run, boolean deleted) {
        AnnotationAttributes attrs = new AnnotationAttributes(layout.getFonts());
        run.setValue(deleted ? 12 : 14, new CloneableNode(deleted ? 1 : 0, attrs.getAuthor(), attrs.getDate()));
    }

    /**
     * w:del: the runs inside are read as deleted.
     */
    final void onBegin(ScoreLayoutBase context) {
        this.readRevisedContent(context, 1);
    }

    /**
     * w:ins: the runs inside are read as inserted.
     */
    final void onFinish(ScoreLayoutBase context) {
        this.readRevisedContent(context, 0);
    }

    /**
     * w:moveTo (moveTo true) reads the runs inside as inserted, w:moveFrom as deleted.
     */
    final void handleWithFlag(ScoreLayoutBase context, boolean moveTo) {
        this.readRevisedContent(context, moveTo ? 0 : 1);
    }

    /**
     * The revision stays pushed while the children are read, so every run read inside carries
     * it; the push and the pop use the same revision.
     */
    private void readRevisedContent(ScoreLayoutBase context, int kind) {
        AnnotationAttributes attrs = new AnnotationAttributes(context.getFonts());
        CloneableNode revision = new CloneableNode(kind, attrs.getAuthor(), attrs.getDate());
        context.layoutInfo.pushRevision(revision);
        this.dispatcher.onExit(context);
        context.layoutInfo.popRevision(revision);
    }
}
