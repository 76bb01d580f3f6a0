package app.layout2;

/**
 * Reads the paragraph properties (w:pPr) of a DOCX document: the elements Word 2003 XML shares
 * (AbstractParagraphPropertyReader, with the run properties of the paragraph mark read by the
 * DOCX run reader and a w:sectPr by the DOCX section reader), the list reference (w:numPr: level
 * 1110, list 1120) and the tracked change of the properties (w:pPrChange).
 */
final class StyleStore extends AbstractParagraphPropertyReader {
    private SectionTarget sectionTarget;

    StyleStore(RunRegistry runReader, SectionPropertyHandler sectionHandler) {
        super(runReader, sectionHandler);
    }

    /** The target that reads the revisions of the document; bound once the readers are built. */
    final void bindSectionTarget(SectionTarget target) {
        this.sectionTarget = target;
    }

    final SectionTarget getSectionTarget() {
        return this.sectionTarget;
    }

    /**
     * Reads the w:pPr of a style (or of a list level) the reader stands on: its paragraph
     * properties into props and the run properties of its w:rPr into markProps.
     */
    final void readStyleProps(ScoreLayoutBase layout, DocumentProperties props, RunSource markProps) {
        this.readParagraphElements(layout, props, markProps);
    }

    /** The elements only DOCX has among the paragraph properties: w:numPr. */
    @Override
    protected final boolean tryReadSpecialElement(String name, ElementReader reader, DocumentProperties props) {
        if (!"numPr".equals(name)) {
            return false;
        }
        readListReference(reader, props);
        return true;
    }

    /** w:numPr: the list level (w:ilvl, 1110) and the list (w:numId, 1120). */
    final void readListReference(ElementReader reader, DocumentProperties props) {
        while (reader.nextChild("numPr")) {
            switch (reader.getLocalName()) {
                case "ilvl":
                    props.setValue2(1110, reader.readIntAttr());
                    break;
                case "numId":
                    props.setValue2(1120, reader.readIntAttr());
                    break;
                default:
                    reader.reportImportError();
                    break;
            }
        }
    }

    /**
     * w:pPrChange: the paragraph properties before the change (the inner w:pPr) become the old
     * side of the revision of props.
     */
    @Override
    protected final boolean readOtherElement(String name, ScoreLayoutBase layout, DocumentProperties props, RunSource markProps) {
        if (!"pPrChange".equals(name)) {
            return false;
        }
        ElementReader reader = layout.getFonts();
        AnnotationAttributes attrs = new AnnotationAttributes(reader);
        DocumentProperties old = new DocumentProperties();
        while (reader.moveToNextChild(name)) {
            if ("pPr".equals(reader.getLocalName())) {
                this.readParagraphElements(layout, old, new RunSource());
            } else {
                reader.reportImportError();
            }
        }
        props.setRevision(new RevisionAuthor(old, attrs.getAuthor(), attrs.getDate()));
        return true;
    }
}
