package app.layout2;

import app.core.ReverseStack;

/**
 * The content stream of a page as its structure is written: the stack of the entries open around
 * the content being drawn. NodeStackManager pushes a NodeBuffer for each structure node (a content
 * control) it opens and pops it when the content ends; other entries may lie on the stack between
 * them.
 */
final class ContentStream {
    private final ReverseStack<Object> nodeStack = new ReverseStack<>();

    final ReverseStack<Object> getNodeStack() {
        return this.nodeStack;
    }
}
