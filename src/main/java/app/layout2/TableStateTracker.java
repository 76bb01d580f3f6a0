package app.layout2;

import app.core.IntList;

final class TableStateTracker
{
    private IntList stack;
    private int depth;
    private ObjectPool handler;
    
    private void handleRowEnd(final ParseContext oParams) {
        if (this.currentState() == 3) {
            this.endCell();
        }
        if (this.currentState() == 1) {
            this.logWarning("Unexpected end of row, ignored.");
            return;
        }
        this.handler.writeStyle(oParams);
        this.setState(1);
    }
    
    private void logWarning(final String text) {
        this.handler.writeLabel(16777216, text);
    }
    
    private void closeTable(final ParagraphState info) {
        if (this.currentState() == 3) {
            this.logWarning("Unexpected end of table, ignored.");
            info.tableDepth = this.depth;
            return;
        }
        if (this.currentState() == 2) {
            this.logWarning("Unexpected end of table, ignored.");
            this.closeOpenElements();
            info.tableDepth = this.depth;
            return;
        }
        if (info.tableDepth + 1 != this.depth) {
            this.logWarning("Table end is at an incorrect nesting level.");
        }
        if (this.currentState() != 1) {
            throw new IllegalStateException("Table seem to be badly formed.");
        }
        this.handler.commit();
        this.popState();
        --this.depth;
    }
    
    private void openTables(final ParagraphState info) {
        if (this.depth > 0) {
            this.closeOpenElements();
        }
        while (this.depth < info.tableDepth) {
            this.handler.mark();
            this.pushCell();
            this.closeOpenElements();
            ++this.depth;
        }
    }
    
    private void pushCell() {
        this.stack.add(1);
    }
    
    private void closeOpenElements() {
        if (this.currentState() == 1) {
            this.handler.startRow();
            this.setState(2);
        }
        if (this.currentState() == 2) {
            this.handler.endBlock();
            this.setState(3);
        }
    }
    
    private void endCell() {
        if (this.currentState() == 0) {
            return;
        }
        if (this.currentState() != 3) {
            throw new IllegalStateException("Unexpected table state at the end of the cell.");
        }
        this.handler.done();
        this.setState(2);
    }
    
    private void popState() {
        this.stack.removeAt(this.stack.size() - 1);
    }
    
    private void setState(final int n) {
        this.stack.set(this.stack.size() - 1, n);
    }
    
    final int currentState() {
        if (this.stack.size() > 0) {
            return this.stack.get(this.stack.size() - 1);
        }
        return 0;
    }
    
    final void adjustNesting(final ParagraphState info) {
        final int level = info.tableDepth;
        final int depth = this.depth;
        if (level > depth) {
            this.openTables(info);
            return;
        }
        if (level < depth) {
            this.closeTable(info);
            return;
        }
        if (level > 0 && !info.isRowEnd()) {
            this.closeOpenElements();
        }
    }
    
    final void handleChar(final ParagraphState info, final ParseContext oParams, final char c) {
        if (info.isRowEnd()) {
            this.handleRowEnd(oParams);
        }
        else if (c == '\u0007' || info.isCellEnd()) {
            this.endCell();
        }
    }
    
    TableStateTracker(final ObjectPool handler) {
        this.stack = new IntList();
        this.handler = handler;
    }
}
