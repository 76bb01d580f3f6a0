/*
 * Draws a laid-out document by forwarding each visited node to a PageRenderer that feeds a
 * Painter, and keeps the Document the painter finishes. Content callbacks map one-to-one onto
 * renderer draws, with fields, cells, adapters and group shapes all going to addLine. A page
 * begins in leavePb and ends in enterPb, where the painter is finished and its Document stored, so
 * getResult holds the output of the last page ended.
 */
package app.layout2;

import app.core.Document;
import app.core.Options;

final class ConverterVisitor extends NodeVisitor6
{
    private Document result;
    private Painter pipeline;
    private PageRenderer visitor;

    /**
     * Builds its own pipeline with default Options; the renderer writes to a NullSink, takes the
     * settings of the layout's root document node and receives the paginated flag as given.
     */
    ConverterVisitor(LayoutRun layout, boolean paginated)
    {
        pipeline = BoxBuilder.createPainter(layout, new Options());
        visitor = new PageRenderer(pipeline, new NullSink(),
            layout.getRoot().getDocumentNode().getSettings(), paginated);
    }

    /**
     * Draws through a painter and page renderer made by the caller (a page export context).
     */
    ConverterVisitor(Painter pipeline, PageRenderer visitor)
    {
        this.pipeline = pipeline;
        this.visitor = visitor;
    }

    @Override
    final void visitCheckBox(CheckboxNode node)
    {
        visitor.drawCheckbox(node);
    }

    @Override
    final void visitFormField(PlacedFormField node)
    {
        visitor.drawFormField(node);
    }

    @Override
    final void visitFieldNode(VisitableFieldNode node)
    {
        visitor.addLine(node);
    }

    @Override
    final void visitCellNode(CellNode node)
    {
        visitor.addLine(node);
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
     * Null until enterPb has run at least once.
     */
    final Document getResult()
    {
        return result;
    }

    @Override
    final void enterPb(ObjectLayout node)
    {
        visitor.endPage();
        // Each finished page replaces the previous result.
        result = (pipeline.finish());
    }

    /**
     * A line drawn on its own (LayoutRun.getAps) is one render unit of the page renderer: its
     * group opens and closes the unit, as a page does, and the result is taken when it closes.
     */
    @Override
    final void leaveSb(DetailEvent group)
    {
        // Only ObjectLayout groups act as render units; other groups pass without any call to the
        // renderer.
        if (group instanceof ObjectLayout)
        {
            leavePb((ObjectLayout) group);
        }
    }

    @Override
    final void enterSb(DetailEvent group)
    {
        if (group instanceof ObjectLayout)
        {
            enterPb((ObjectLayout) group);
        }
    }

    @Override
    final void visitNodeVisitorAdapter(NodeVisitorAdapter node)
    {
        visitor.addLine(node);
    }

    @Override
    final void visitGroupShape(GroupShapeNode node)
    {
        visitor.addLine(node);
    }

    @Override
    final void visitFloating(ShapeRenderer8 node)
    {
        visitor.drawFloatingObject(node);
    }

    @Override
    final void visitRule(RuleNode node)
    {
        visitor.drawLine(node);
    }

    @Override
    final void visitParagraphEnd(LineEndNode node)
    {
        visitor.drawParagraphEnd(node);
    }
}
