/*
 * Picks which of seven TextRuleFilter handlers, all built over one DocumentModel, handles each
 * token. The chosen handler stays current until a token fails it. select then tries the others in
 * a fixed order, and the first that matches becomes current.
 */
package app.layout2;

final class RenderStrategySelector {
    private RtfControlWordHandler controlWordHandler;
    private RtfSectionPart sectionHandler;
    private ParagraphHandler paragraphHandler;
    private RtfControlHandler controlHandler;
    private TableCellPropertyHandler cellHandler;
    private SpecialCharacterHandler shapeHandler;
    private BorderProcessor borderHandler;
    private TextRuleFilter current;

    RenderStrategySelector(DocumentModel model) {
        controlWordHandler = new RtfControlWordHandler(model);
        sectionHandler = new RtfSectionPart(model);
        paragraphHandler = new ParagraphHandler(model);
        controlHandler = new RtfControlHandler(model);
        cellHandler = new TableCellPropertyHandler(model);
        shapeHandler = new SpecialCharacterHandler(model);
        borderHandler = new BorderProcessor(model);
        current = paragraphHandler;
    }

    /**
     * While the current handler reports enabled and is not controlHandler, select declines every
     * token without testing any handler.
     */
    private boolean shouldSkipCurrent() {
        boolean res = this.current.isEnabled() && this.current != controlHandler;
        return res;
    }

    private boolean trySwitch(TextRuleFilter candidate, CssTokenBuffer token) {
        boolean res;
        // The current handler was already tested by select, so it is not tried twice.
        if (candidate == this.current) return false;
        if (candidate.matches(token)) {
            this.current = candidate;
            res = true;
        }
        else res = false;
        return res;
    }

    final boolean select(CssTokenBuffer token) {
        boolean res;
        if (shouldSkipCurrent()) {
            res = false;
        }
        else if (this.current.matches(token)) {
            res = true;
        }
        else if (trySwitch(paragraphHandler, token)) {
            res = true;
        }
        else if (trySwitch(controlHandler, token)) {
            res = true;
        }
        else if (trySwitch(shapeHandler, token)) {
            res = true;
        }
        else if (trySwitch(cellHandler, token)) {
            res = true;
        }
        else if (trySwitch(borderHandler, token)) {
            res = true;
        }
        else if (trySwitch(sectionHandler, token)) {
            res = true;
        }
        else if (trySwitch(controlWordHandler, token)) {
            res = true;
        }
        else {
            res = false;
        }
        return res;
    }

    /**
     * Clears the paragraph handler's state; it does not change which handler is current.
     */
    final void finishFirst() {
        paragraphHandler.reset();
    }

    final void finishSecond() {
        controlHandler.resetParagraph();
    }
}
