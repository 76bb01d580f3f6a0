package app.layout;

/**
 * Forwards events to <b>target</b>.
 */
class ForwardingListener implements ShapeFlags {
    final CodeCursor target;

    public ForwardingListener(CodeCursor cursor) {
        target = cursor;
    }

    @Override
    public boolean commitEdit() {
        target.commitEdit();
        return true;
    }

    @Override
    public boolean cancelEdit() {
        target.cancelEdit();
        return false;
    }

    @Override
    public boolean deleteBackward() {
        target.deleteBackward();
        return false;
    }

    @Override
    public boolean deleteForward() {
        target.deleteForward();
        return false;
    }

    @Override
    public boolean moveLeft() {
        target.moveLeft();
        return false;
    }

    @Override
    public boolean moveRight() {
        target.moveRight();
        return false;
    }

    @Override
    public boolean moveUp() {
        target.moveUp();
        return false;
    }

    @Override
    public boolean moveDown() {
        target.moveDown();
        return false;
    }

    @Override
    public boolean moveLineStart() {
        target.moveLineStart();
        return false;
    }

    @Override
    public boolean moveLineEnd() {
        target.moveLineEnd();
        return false;
    }

    @Override
    public boolean moveDocumentStart() {
        target.moveDocumentStart();
        return false;
    }

    @Override
    public boolean moveDocumentEnd() {
        target.moveDocumentEnd();
        return false;
    }

    @Override
    public boolean pageUp() {
        target.pageUp();
        return false;
    }

    @Override
    public boolean pageDown() {
        target.pageDown();
        return false;
    }

    @Override
    public boolean selectLeft() {
        target.selectLeft();
        return false;
    }

    @Override
    public boolean acceptsInput() {
        return true;
    }

    @Override
    public boolean selectRight() {
        target.selectRight();
        return false;
    }

    @Override
    public boolean selectUp() {
        target.selectUp();
        return false;
    }

    @Override
    public boolean insertLineBreak() {
        target.insertLineBreak();
        return true;
    }

    @Override
    public boolean selectDown() {
        target.selectDown();
        return false;
    }

    @Override
    public boolean selectLineStart() {
        target.selectLineStart();
        return false;
    }

    @Override
    public boolean selectLineEnd() {
        target.selectLineEnd();
        return false;
    }

    @Override
    public boolean selectDocumentStart() {
        target.selectDocumentStart();
        return false;
    }

    @Override
    public boolean selectDocumentEnd() {
        target.selectDocumentEnd();
        return false;
    }

    @Override
    public boolean selectPageUp() {
        target.selectPageUp();
        return false;
    }

    @Override
    public boolean selectPageDown() {
        target.selectPageDown();
        return false;
    }

    @Override
    public boolean selectAll() {
        target.selectAll();
        return false;
    }

    @Override
    public boolean copy() {
        target.copy();
        return false;
    }

    @Override
    public boolean cut() {
        target.cut();
        return false;
    }

    @Override
    public boolean paste() {
        target.paste();
        return false;
    }

    @Override
    public boolean undo() {
        target.undo();
        return false;
    }

    @Override
    public boolean redo() {
        target.redo();
        return false;
    }

    @Override
    public boolean moveWordLeft() {
        target.moveWordLeft();
        return false;
    }

    @Override
    public boolean moveWordRight() {
        target.moveWordRight();
        return false;
    }

    @Override
    public boolean selectWordLeft() {
        target.selectWordLeft();
        return false;
    }

    @Override
    public boolean selectWordRight() {
        target.selectWordRight();
        return false;
    }

    @Override
    public boolean deleteWordBackward() {
        target.deleteWordBackward();
        return false;
    }

    @Override
    public boolean deleteWordForward() {
        target.deleteWordForward();
        return false;
    }

    @Override
    public boolean indent() {
        target.indent();
        return false;
    }

    @Override
    public boolean outdent() {
        target.outdent();
        return false;
    }

    @Override
    public boolean toggleOverwrite() {
        target.toggleOverwrite();
        return false;
    }

    @Override
    public boolean clearSelection() {
        target.clearSelection();
        return false;
    }

    @Override
    public boolean duplicateLine() {
        target.duplicateLine();
        return false;
    }

    @Override
    public boolean deleteLine() {
        target.deleteLine();
        return false;
    }

    @Override
    public boolean moveLineUp() {
        target.moveLineUp();
        return false;
    }

    @Override
    public boolean moveLineDown() {
        target.moveLineDown();
        return false;
    }

    @Override
    public boolean scrollUp() {
        target.scrollUp();
        return false;
    }

    @Override
    public boolean scrollDown() {
        target.scrollDown();
        return false;
    }

    @Override
    public boolean scrollLeft() {
        target.scrollLeft();
        return false;
    }

    @Override
    public boolean scrollRight() {
        target.scrollRight();
        return false;
    }

    @Override
    public boolean refresh() {
        target.refresh();
        return false;
    }
}
