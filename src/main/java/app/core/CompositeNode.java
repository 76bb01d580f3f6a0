/*
 * Groups message handlers so that one invocation reaches every child.
 */
package app.core;

import java.util.ArrayList;

public final class CompositeNode extends MessageHandler {

    private ArrayList<MessageHandler> children;

    public CompositeNode() {
        super();
        children = new ArrayList<>();
    }

    @Override
    final void handle(GlyphRunHandler invocation) {
        // Children get the invocation in list order, and callers can edit that list through
        // getChildren.
        for (MessageHandler it : this.children) {
            it.handle(invocation);
        }
    }

    public final ArrayList<MessageHandler> getChildren() {
        return children;
    }
}
