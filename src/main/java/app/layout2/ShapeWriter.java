/*
 * Builds a ChartPart from this node's text and inserts it through the renderer's builder.
 * findTextSource locates the node that supplies the alt text and the optional extra property, and
 * ResourceLoader3 applies the geometry before insertion. hasMatchingSection separately reports
 * whether a section's first run is the given node.
 */
package app.layout2;

import app.core.Casts;

final class ShapeWriter extends ContainerNode2 {
    static boolean hasMatchingSection (ContentSection2 props, EdgeNode nodeId) {
        // A section with no first run never matches.
        TextRun6 firstRun = props.getFirstRun(); if (firstRun == null) return false;
        return NamedNode2.sameNode (firstRun, nodeId); }
    private SpanMatcher findTextSource () {
        // The parent list supplies the text in one of two ways: if it is a NamedNode2, its
        // findParent result is used; otherwise the list itself is cast to SpanMatcher.
        NamedNode2 shapeCode = Casts.tryCast (getParentList(), NamedNode2.class);
        return (shapeCode != null) ? shapeCode.findParent() :
             Casts.tryCast (getParentList(), SpanMatcher.class); }
    @Override
    final int getKind () { return 1; }
    @Override
    final boolean matchesAt (String text, int offset) { return false; }
    @Override
    final byte getType() { return 7; }
    @Override
    final boolean canContain (ContentNode2 child) { addChild(child); return true; }
    @Override
    final void writeTo (DocumentRenderer writer) {
        SpanMatcher textSource = findTextSource();
        DocumentNode2 model = writer.getBuilder().getDocument();
        ChartPart options = new ChartPart (model,
            75);
        options.setWrapType (0);
        // Property 897 carries this node's own text, while the alt text comes from the text
        // source.
        options.setProperty (897, getText());
        options.getImageData().setAltText (textSource.getDecodedText());
        // Property 4103 is set only when extractTextAfterKey returns non-empty text.
        if (! "".equals (textSource.extractTextAfterKey()))
            options.setProperty(4103, textSource.extractTextAfterKey());
        ResourceLoader3 picReader = new ResourceLoader3(
            model.getOptionsValue(), model.getExporterValue());
        picReader.applyGeometry (options);
        // Insertion happens after the geometry is applied, so the inserted part already carries
        // it.
        writer.getBuilder().insertNode (options); } }
