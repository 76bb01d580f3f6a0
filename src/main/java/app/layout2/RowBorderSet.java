/*
 * Holds one matcher per PathSet entry, each created for a given kind. It either gathers the owners
 * of the matchers that accept a node or runs every matcher's execute.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

final class RowBorderSet {

    private ComputedStyle styleSheet;

    private AbstractOperation[] operations;

    /**
     * Returns null rather than an empty list when no matcher accepts the node; the list is
     * allocated at the first hit.
     */
    final ArrayList<PathFactory2> collectMatches(NamedNode node) {

        ArrayList<PathFactory2> out = null;

        for (AbstractOperation op : operations) {

            if (op.accept(node)) {

                if (out == null)

                    out = new ArrayList<>(operations.length);

                Lists.addAndGetIndex(out, op.getOwner());
            }
        }

        return out;
    }

    final void flushAll() {

        for (AbstractOperation op : operations)

            op.execute();
    }

    final ComputedStyle getOwner() {

        return styleSheet;
    }

    RowBorderSet(PathSet pathSet, int kind) {

        this.styleSheet = pathSet.getTree();

        this.operations = new AbstractOperation[pathSet.getEntries().length];

        for (int j = 0; j < pathSet.getEntries().length; j++)

            operations[j] = pathSet.getEntries()[j].createMatcher(kind);
    }
}
