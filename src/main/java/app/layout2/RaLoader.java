package app.layout2;

/**
 * Reads the control properties (m:ctrlPr) of an equation in an Office Open XML document: the DOCX
 * twin of NoOpFieldHandler. Besides w:rPr it knows the revisions a control character can carry
 * (w:ins, w:del, w:moveTo, w:moveFrom), which mark the run properties as inserted or deleted and
 * hold the w:rPr they apply to.
 */
final class RaLoader extends ElementHandler2 {
    private final RunRegistry registry;
    private final SectionTarget sectionTarget;

    RaLoader(ScoreLayoutBase layout, RunRegistry registry, BodyElementDispatcher2 dispatcher, SectionTarget sectionTarget) {
        super(layout, registry, dispatcher);
        this.registry = registry;
        this.sectionTarget = sectionTarget;
    }

    /**
     * w:ins and w:moveTo give an insertion, w:del and w:moveFrom a deletion; the w:rPr inside is
     * read into the same properties. Any other name is not known.
     */
    @Override
    protected final boolean isKnownChild(String name, CountedSource state) {
        boolean deleted = "del".equals(name) || "moveFrom".equals(name);
        if (!deleted && !"ins".equals(name) && !"moveTo".equals(name)) {
            return false;
        }

        ScoreLayoutBase layout = getTarget();
        RunSource properties = (RunSource) state;
        this.sectionTarget.applyRevision(layout, properties, deleted);
        ElementReader reader = layout.getFonts();
        while (reader.nextChild(name)) {
            if ("rPr".equals(reader.getLocalName())) {
                this.registry.visitLeaf(layout, properties);
            } else {
                reader.reportImportError();
            }
        }
        return true;
    }
}
