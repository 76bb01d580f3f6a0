package app.layout2;

import app.core.Document;
import app.core.PaintOptions;

/**
 * Passes each element kind to a PageRenderer that draws through the painter. The document is taken
 * from the painter when a page ends.
 */
final class ConverterVisitor extends NodeVisitor6
{
    private Document result;
    private Painter pipeline;
    private PageRenderer visitor;

    ConverterVisitor(LayoutRun layout, boolean paginated)
    {
        pipeline = BoxBuilder.createPainter(layout, new PaintOptions(0));
        visitor = new PageRenderer(pipeline, new NullSink(),
            layout.getOwner().getSettings(), paginated);
    }

    @Override
    final void visitCheckBox(CheckBoxElement node)
    {
        visitor.drawCheckbox(node);
    }

    @Override
    final void visitField(FieldElement node)
    {
        visitor.drawElement(node);
    }

    @Override
    final void visitFieldCodeNode(FieldCodeNode node)
    {
        visitor.drawDivider(node);
    }

    @Override
    final void leavePb(ObjectLayout node)
    {
        visitor.beginPage(node);
    }

    /**
     * This is null until leavePage has run.
     */
    final Document getResult()
    {
        return result;
    }

    @Override
    final void enterPb(ObjectLayout node)
    {
        visitor.endPage();
        // Each page end replaces the result, so after several pages it holds what the last finish
        // returned.
        result = (pipeline.finish());
    }

    @Override
    final void visitText(TextElement node)
    {
        visitor.drawElement(node);
    }

    @Override
    final void visitShape(ShapeElement node)
    {
        visitor.drawElement(node);
    }

    @Override
    final void visitFloating(FloatingElement node)
    {
        visitor.drawFloatingObject(node);
    }

    @Override
    final void visitParagraphEnd(ParagraphEndElement node)
    {
        visitor.drawParagraphEnd(node);
    }
}
