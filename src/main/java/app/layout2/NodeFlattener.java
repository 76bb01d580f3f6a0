/*
 * Unwraps each ContentNode4 passed to process by moving its children in front of it and removing
 * the emptied container; the constructor forwards its type list to CharRangeHandler unchanged.
 */
package app.layout2;

final class NodeFlattener extends CharRangeHandler {

    NodeFlattener(int... types) {
        super(types);
    }

    @Override
    protected final void process(Node2 item) {
        ContentNode4 container = (ContentNode4) item;
        // Moving the current first child each time keeps order: children A, B end up as A, B just
        // before the container.
        while (container.getFirstChild() != null) {
            container.getParentNode().insertBefore(container.getFirstChild(), container);
        }
        container.remove();
    }
}
