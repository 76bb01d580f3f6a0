/*
 * Keeps a stack of ShapeGroup2 scopes, each created with the scope beneath it as parent. Markup
 * and runs go to the top scope, and adds made with an empty stack are dropped.
 */
package app.layout2;

import app.core.ReverseStack;

final class ScopeStack2 {
    private boolean autoClose;
    private ReverseStack<ShapeGroup2> scopes = new ReverseStack<>();

    ScopeStack2(boolean autoClose) {
        this.autoClose = autoClose;
    }

    final void pushScope(ComputedStyle fields) {
        ShapeGroup2 scope = null;
        if (this.scopes.size() > 0) {
            // The new scope's parent is the current top, or null for the first scope.
            scope = this.scopes.peek();
        }
        PaddingSet parent = new PaddingSet(fields);
        this.scopes.push(new ShapeGroup2(scope, parent));
    }

    final void popScope() {
        this.scopes.size();
        ShapeGroup2 scope = this.scopes.pop();
        // Layout runs on pop only when autoClose is false.
        if (!this.autoClose) {
            scope.layout();
        }
    }

    final void addMarkup(StyledBox markup, ComputedStyle fields) {
        if (this.scopes.size() == 0) {
            return;
        }
        ShapeGroup2 scope = this.scopes.peek();
        scope.collect(markup, new PaddingSet(fields));
    }

    final void addRun(DocumentContext3 run, ComputedStyle fields) {
        if (this.scopes.size() == 0) {
            return;
        }
        ShapeGroup2 scope = this.scopes.peek();
        scope.collect(run, new PaddingSet(fields));
    }

    final void addDefault(StyledBox markup) {
        addMarkup(markup, ComputedStyle.DEFAULT);
    }
}
