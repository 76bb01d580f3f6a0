package app.core;

import java.util.Map;

/**
 * Builds one PDF page object. It owns the page's content stream and resources and writes its page
 * dictionary from the recorded size, annotations and tagging data. Drawing goes through the
 * document's shared graphics state. The constructor resets that state and flips the y-axis so
 * callers can draw top-down, and `applyPageTransform` concatenates the inverse flip. Tagged
 * documents get marked-content blocks wrapped around paragraphs and artifacts by paired begin/end
 * calls. Link, highlight and file-attachment regions arrive through `handle` and become
 * annotations registered both on the page and in the catalog. `afterWrite` emits the content
 * stream after the page dictionary.
 */
public final class PdfPage extends PdfIndirectObject implements ResultHandler {
   
    private float width;
    private float height;
    private PdfStreamObject2 contentStream;

    private PageRenderer pageContent;

    private PageResources resources;

    private StringListBuffer annotations = new StringListBuffer();
    private ElementCollector taggedWriter;

    public PdfPage(PdfDocument document, float pageWidth, float pageHeight) {
        super(document);
        width = pageWidth;
        height = pageHeight;

        contentStream = new PdfStreamObject2(getDocument());
        resources = new PageResources(getDocument());

        pageContent = new PageRenderer(getDocument(), contentStream, resources, this);
        // The graphics state is shared by the whole document, so it is reset before this page's
        // flip matrix is applied. For a page of height 792, the matrix maps y=0 to 792 and y=792
        // to 0.
        getDocument().getGraphics().reset();
        // Flip the y-axis of the page
        getDocument().getGraphics().concatMatrix(new FloatMatrix(1, 0, 0, -1, 0, height), contentStream);

        // Registers this page with the structure tree; the returned writer supplies MCIDs and the
        // /StructParents level.
        taggedWriter = getDocument().getStructureTree().createReference(getReference());
    }

    private void beginMarkedContent(String tagName, int elementReference, String language) {
        StringKeyedMap<String> properties = new StringKeyedMap<>();
        properties.put("/MCID", IntFormat.intToString(elementReference));
        // /Lang is added only for a non-empty language that differs from the document's language.
        // An element in the document language therefore inherits it instead of repeating it.
        if (StringUtils3.isNotEmpty(language) && !StringUtils2.equalsNullSafe(getDocument().getLanguage(), language))
            properties.put("/Lang", StringUtils2.format("({0})", language));

        beginTaggedBlock(tagName, properties);
    }

    /* Renders the draw command into the given form XObject */
    private void renderFormXObject(DrawCommand2 drawCmd, PdfResourceNode resNode) {
        // Save the page graphics state
        getDocument().getGraphics().saveState(contentStream);
        // Content inside the form is drawn with an identity transform, so the inverse of the page
        // transform is kept as the path matrix. No clip is set and line width is zero before
        // rendering.
        getDocument().getGraphics().getState().setPathMatrix(getDocument().getGraphics().getState().getTransformMatrix().invert());
        getDocument().getGraphics().getState().setTransformMatrix(new FloatMatrix());
        getDocument().getGraphics().getState().setClipPath(null);

        getDocument().getGraphics().getState().setLineWidth(0f);

        // A separate renderer writes into the resource node instead of the page content stream.
        PageRenderer contentWriter = new PageRenderer(getDocument(), resNode);

        // Rendering the content
        drawCmd.accept(contentWriter);

        // Pending output must reach the form before the page state is restored.
        contentWriter.flushPending();

        // Restore the page graphics state
        getDocument().getGraphics().restoreState(contentStream);
        // Clears the path matrix on the state in effect after the restore, leaving only the page
        // transform.
        getDocument().getGraphics().getState().setPathMatrix(null);
    }


    private void beginTaggedBlock(String command, StringKeyedMap<String> parameters) {
        // Flushing pending page content first keeps earlier drawing outside the marked-content
        // block.
        pageContent.flushPending();

        // write command
        contentStream.writeName(command);

        // begin dictionary
        contentStream.writeString("<<");

        // write dictionary properties
        for (int i = 0; i < parameters.getCount(); i++) {
            // Keys and values are written in the map's index order, so the dictionary follows
            // insertion order, for example /MCID before /Lang.
            contentStream.writeName(parameters.getKeyAt(i));
            contentStream.writeName(parameters.getValueAt(i));
        }

        // end dictionary
        contentStream.writeName(">>");
        // begin marked content
        contentStream.writeName("BDC");
    }


    private float[] computeQuadPoints(ElementList3 charBuffer) {

        // Uses eight numbers per rectangle, which are four x,y corner pairs.
        float[] result = new float[charBuffer.size() * 8];

        for (int charIx = 0; charIx < charBuffer.size(); ++charIx) {
            Rectangle rect = getDocument().getGraphics().transformRect(charBuffer.get(charIx));
            int destIx = charIx * 8;

            // Lays out the corners as left-top, right-top, left-bottom, right-bottom. A single
            // rectangle with left 10, right 50, top 20 and bottom 30 gives
            // 10,20,50,20,10,30,50,30.
            result[destIx + 0] = result[destIx + 4] = rect.getLeft();
            result[destIx + 2] = result[destIx + 6] = rect.getRight();
            result[destIx + 3] = result[destIx + 1] = rect.getTop();
            result[destIx + 7] = result[destIx + 5] = rect.getBottom();
        }

        return result;
    }


    /**
     * The packed rectangle bits are mapped through the current page transform before the
     * destination is built for this page.
     */
    private PdfDestination transformRectangle(long bits) {
        return PdfDestination.fromBits(getReference(), getDocument().getGraphics().transformPacked(bits));
    }

    private void endMarkedContent() {
        pageContent.flushPending();
        contentStream.writeName("EMC");
    }

    /**
     * The command's tag mode must be nonzero and the document tagged. Begin and end calls check
     * the same condition, so blocks stay balanced only if the tag mode does not change between
     * them.
     */
    private boolean shouldTag(Document command) {
        // Only tagged documents get marked content
        return getDocument().isTagged() && command.getTagMode() != 0;
    }

    /**
     * Write a formatted border array string Ex: [/Bottom ] for the /Attached entry of an artifact
     */
    private static String buildBorderArray(int chromeMode) {
        // Each set bit adds one edge name. For example, chromeMode 3 gives "[/Top /Bottom ]" and
        // chromeMode 0 gives "[]".
        StringBuilder result = new StringBuilder();
        result.append('[');
        if ((chromeMode & 1) != 0)
            StringBuilders.appendIfNotNull(result, "/Top ");

        if ((chromeMode & 2) != 0)
            StringBuilders.appendIfNotNull(result, "/Bottom ");

        if ((chromeMode & 4) != 0)
            StringBuilders.appendIfNotNull(result, "/Left ");

        if ((chromeMode & 8) != 0)
            StringBuilders.appendIfNotNull(result, "/Right ");

        result.append(']');
        return result.toString();
    }

    /**
     * Indices 0, 1 and 2 map to /Pagination, /Layout and /Page. Any other index gives an empty
     * string, which is still written as the /Type value.
     */
    private static String getLayoutTypeName(int analysisType) {
        switch (analysisType) {
            case 0:
                return "/Pagination";
            case 1:
                return "/Layout";
            case 2:
                return "/Page";
            default:
                return "";
        }
    }

    /** Build PDF Artifact properties */
    private static StringKeyedMap<String> buildArtifactProperties(Segment element) {
        // /BBox is added only when the parent exists and is not empty. It is written in left,
        // bottom, right, top order.
        StringKeyedMap<String> properties = new StringKeyedMap<>();
        // Type
        properties.put("/Type", getLayoutTypeName(element.getIndex()));
        // BBox definition
        if (element.getParent() != null && !element.getParent().isEmpty()) {
            Rectangle rect = element.getParent().getOffsetBounds();
            properties.put("/BBox", StringUtils2.format("[{0} {1} {2} {3}]",
                PdfWriter.formatNumber(rect.getLeft()),
                PdfWriter.formatNumber(rect.getBottom()),
                PdfWriter.formatNumber(rect.getRight()),
                PdfWriter.formatNumber(rect.getTop())
            ));
        }
        // Attached
        if (element.getIndex() == 0 && element.getLength() != 0) {
            // /Attached is written only for index 0 (/Pagination) and only when the length holds
            // at least one edge bit.
            properties.put("/Attached", buildBorderArray(element.getLength()));
        }
        return properties;
    }
  
    /*Annotations*/

    /**
     * Registers the marker together with its destination on this page.
     *
     * @param marker The marker to register.
     */

    public final void addAnnotation(TaggedValue marker) {
        PdfDestination destRef = transformRectangle(marker.getOffset());
        getDocument().getDestinations().addTarget(marker, destRef);
    }

    /**
     * Returns false when the command was emitted as a form XObject reference. It returns true when
     * the caller must draw the command itself, which is the case when form reuse is off or the
     * command has no name.
     */
    final boolean tryDrawImage(DrawCommand2 command) {

        String name = null;

        // Only commands of that one type with non-null data provide a name.
        if (command.getType() == 268435456 && command.getData() != null)
            name = Casts.cast(command.getData(), String.class);

        if (getDocument().getOptions().isFormReuseEnabled() && name != null) {
            pageContent.flushPending();
            FloatMatrix tm = getDocument().getGraphics().getState().getTransformMatrix();
            // Looks up an existing form for this name and transform. Only a miss renders the
            // content, so repeated drawings reuse one XObject.
            PdfResourceNode resNode = getDocument().factory().getGraphicsState(name, tm);

            if (resNode == null) {
                // The accumulated bounds of the command size the new form before its content is
                // rendered into it.
                Rectangle rc = new TransformAccumulator().evaluate(command);
                resNode = getDocument().factory().getGraphicsStateAt(name, rc, tm);
                renderFormXObject(command, resNode);
            }

            // Writes the "Do" operator and records the XObject in the page resources so the name
            // resolves.
            contentStream.writeNameValue("{0} Do", resNode.getDescription());
            resources.addXObject(resNode);

            return false;
        } else
            return true;
    }

    final PageResources getResources() {
        return resources;
    }

    final PageRenderer getContentWriter() {
        return pageContent;
    }


    @Override
    public final void handle(Transformable value) {
        // Transforms the region once before the switch so every annotation type uses page
        // coordinates.
        Rectangle rect = getDocument().getGraphics().transformRect(value.getTransform());
        PdfAnnotation annotation = null;
        // 0 is a link, 1 a highlight, and 2 a file attachment. Any other count leaves the
        // annotation null, so nothing is added.
        switch (value.getCount()) {
            case 0:
                NamedValue3 namedDest = Casts.cast(value, NamedValue3.class);
                annotation = new LinkAnnotation(getDocument(), rect, namedDest.getValue(), namedDest.isIndirect(), namedDest.getUnit());
                break;
            case 1:
                // When the conformance level disallows annotations, the highlight is dropped with
                // a warning and the annotation stays null.
                if (getDocument().getConformance().allowsAnnotations()) {
                    TextObject highlightedText = Casts.cast(value, TextObject.class);
                    annotation = new HighlightAnnotation(getDocument(), rect, computeQuadPoints(highlightedText.getFont()),
                        highlightedText.getText(), highlightedText.getFontName(),
                        highlightedText.getFontSize(), highlightedText.getPaint(), highlightedText.getFormat());

                    getDocument().getCatalog().registerAnnotation(highlightedText.getFontStyle(), annotation.getReference());
                } else
                    getDocument().warn("The annotations are not supported when saving to PDF/A and PDF/UA standards and has been removed.");
                break;
            case 2:
                TaggedBytes file = Casts.cast(value, TaggedBytes.class);
                annotation = new FileAttachmentAnnotation(getDocument(), rect, file);
                break;
        }

        // An annotation is referenced both in this page's /Annots and in the catalog.
        if (annotation != null) {
            annotations.add(annotation.getReference());
            getDocument().getCatalog().addAnnotation(annotation);
        }

        // Tagged PDF - structure
        taggedWriter.addIfPresent(annotation, value);
    }

    @Override
    protected final void writeEntries(PdfWriter writer) {
        writer.write("<<");
        // Type
        writer.writeEntry("/Type", "/Page");

        // Parent
        writer.writeEntry("/Parent", getDocument().getPageTree().getReference());

        // Contents
        writer.writeEntry("/Contents", contentStream.getReference());

        // MediaBox
        writer.writeRectEntry("/MediaBox", new Rectangle(0, 0, width, height));

        // Resources
        writer.write("/Resources");
        // The resources write their own dictionary directly after the key.
        resources.writeResources(writer);

        // Transparency group
        if (getDocument().getConformance().usesTransparencyGroup())
            writer.writeEntry("/Group", "<</Type/Group/S/Transparency/CS/DeviceRGB>>");

        // Annotations
        if (annotations.size() > 0) {
            writer.write("/Annots");
            annotations.writeTo(writer);
        }
        // /StructParents links this page to the structure tree, and /Tabs /S orders tabbing by
        // structure.
        if (getDocument().isTagged()) {    // Tagged PDF - structure
            writer.writeIntEntry("/StructParents", taggedWriter.getLevel());
            writer.writeEntry("/Tabs", "/S");
        }
        writer.write(">>");
    }

    @Override
    protected final void afterWrite(PageWriter dst) {
        // The content stream is written as its own object right after the page dictionary.
        contentStream.writeObject(dst);
    }

    public final float getHeight() {

        return height;
    }


    public final float getWidth() {
        return width;
    }


    public final void applyPageTransform() {
        pageContent.flushPending();
        // This is the same flip matrix the constructor applies. Concatenating its inverse returns
        // drawing to unflipped PDF coordinates.
        FloatMatrix transform = new FloatMatrix(1, 0, 0, -1, 0, height);
        getDocument().getGraphics().concatMatrix(transform.invert(), contentStream);
    }

    /** Closes drawing markup for the passed in `element` */
    public final void endArtifact(Segment layoutElement) {
        // Must be called only after a matching `beginArtifact`, which applies the same check.
        if (!shouldTag(layoutElement))
            return;

        endMarkedContent();
    }

    /** Closes drawing markup for the passed in `element` */
    public final void endTagged(ParagraphElement element) {
        if (!shouldTag(element))
            return;

        endMarkedContent();
    }

    public final void addLinkAnnotation(FontNameKey namedDest) {
        PdfDestination destRef = transformRectangle(namedDest.getPosition());
        getDocument().getCatalog().addDestination(namedDest.getSafeName(), destRef);
        getDocument().getDestinations().addNamedTarget(namedDest, destRef);
    }

    /** Writes drawing markup for the passed in `element` */
    public final void beginArtifact(Segment layoutElement) {
        if (!shouldTag(layoutElement))
            return;

        String tagType = "/Artifact";
        // The properties carry /Type, and when applicable /BBox and /Attached, into the artifact's
        // BDC dictionary.
        StringKeyedMap<String> properties = buildArtifactProperties(layoutElement);
        beginTaggedBlock(tagType, properties);
    }

    /** Writes drawing markup for the passed in `element` */
    public final void beginTag(ParagraphElement element) {
        if (!shouldTag(element))
            return;

        // The element is added to the structure tree first, and the returned value becomes the
        // /MCID of the /P block.
        beginMarkedContent("/P", taggedWriter.add(element), element.getLanguage());
    }

    /**
     * Adds only to the page's /Annots and does not register anything in the catalog.
     */
    final void addAnnotationRef(FormAnnotation w) {
        annotations.add(w.getReference());
    }


}
