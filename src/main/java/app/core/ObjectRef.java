package app.core;

/**
 * A structure element of a tagged PDF (/Type /StructElem): its structure type (/S), its parent
 * element (/P), an optional label (/ID, set when the element is listed in the ID tree), its
 * alternate text (/Alt), and for a link or annotation element the page and annotation it marks
 * (/Pg and an /OBJR kid). Its children are written as /K by {@link StructureElement}.
 */
class ObjectRef extends StructureElement {
    private final String type;
    private final String altText;
    private StructureElement parent;
    private String label;
    private PdfAnnotation annotation;
    private String pageRef;

    public ObjectRef(PdfDocument document, String type, String altText) {
        super(document);
        this.type = type;
        this.altText = altText;
    }

    /** The structure type, a name such as "/P" or "/Table". */
    public final String getType() {
        return type;
    }

    /** The element this one is a kid of; written as /P. */
    public final void setParent(StructureElement parent) {
        this.parent = parent;
    }

    /** The element set by setParent, or null before it is added to one. */
    public final StructureElement getParentElement() {
        return parent;
    }

    /** No language of its own: the parent's, or null without a parent. */
    @Override
    public String getLanguage() {
        return parent != null ? parent.getLanguage() : null;
    }

    /** The label this element has in the ID tree; written as /ID. */
    public final void setLabel(String label) {
        this.label = label;
    }

    /**
     * Marks the annotation on the page (pageRef, in reference form) as this element's content:
     * /Pg names the page and an object reference kid names the annotation.
     */
    public final void setPage(PdfAnnotation annotation, String pageRef) {
        this.annotation = annotation;
        this.pageRef = pageRef;
        addKid(new AnnotationKid(annotation, pageRef));
    }

    @Override
    protected final void writeEntries(PdfWriter writer) {
        writer.writeRaw("<<");
        writer.writeEntry("/Type", "/StructElem");
        writer.writeEntry("/S", type);
        if (parent != null) {
            writer.writeEntry("/P", parent.getReference());
        }
        if (label != null) {
            writer.writeKey("/ID");
            writer.writeTextString(label);
        }
        if (pageRef != null && annotation != null) {
            writer.writeEntry("/Pg", pageRef);
        }
        // A null or empty alternate text writes no /Alt entry.
        if (altText != null && altText.length() != 0) {
            writer.writeKey("/Alt");
            writer.writeTextString(altText);
        }
        writeAttributes(writer);
        writeAction(writer);
        writeTableAttributes(writer);
        writeKids(writer);
        writer.writeRaw(">>");
    }

    /** Writes entries of a special element (such as /Lang); nothing by default. */
    protected void writeAttributes(PdfWriter writer) {
    }

    /** Writes a layout attribute dictionary (/A); nothing by default. */
    protected void writeAction(PdfWriter writer) {
    }

    /** Writes a table attribute dictionary (/A); nothing by default. */
    protected void writeTableAttributes(PdfWriter writer) {
    }

    /** The /OBJR kid naming the annotation an element marks. */
    private static final class AnnotationKid extends PathVisitor {
        private final PdfAnnotation annotation;
        private final String pageRef;

        AnnotationKid(PdfAnnotation annotation, String pageRef) {
            this.annotation = annotation;
            this.pageRef = pageRef;
        }

        @Override
        public void visitChild(PdfWriter writer) {
            writer.write("<<");
            writer.writeEntry("/Type", "/OBJR");
            writer.writeEntry("/Pg", pageRef);
            writer.writeEntry("/Obj", annotation.getReference());
            writer.write(">>");
        }

        /** The annotation is written with its page, not after this element. */
        @Override
        public void visitTerm(PageWriter writer) {
        }
    }
}
