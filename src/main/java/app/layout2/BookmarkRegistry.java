/*
 * Pairs bookmark start and end nodes by qualified name, removes duplicates and unpaired nodes, and
 * reports each removal. Nodes added while no context is pushed are registered at once. Nodes added
 * while a ShapeBase context is on the stack go to a pending list, flagged when they lie inside the
 * top context's parent, and are handled only by resolveAll. resolveAll first removes entries still
 * unlinked from the direct pass, then replays flagged items against those entries and the rest
 * against an empty registry. pushContext and popContext bracket a context and must be called in
 * pairs.
 */
package app.layout2;

import app.core.ChildList;
import app.core.Lists;
import app.core.ObjectUtils;
import app.core.ReverseStack;
import app.core.StringUtils2;
import app.core.TypedCollection;
import app.core.UniqueSet;
import java.util.ArrayList;

final class BookmarkRegistry {

    private EventHandler reporter;
    private SheetCalcState context;
    /**
     * Keyed by NodeRef.qualifiedName; an entry stays unlinked until a matching registerStart call
     * links it to its end.
     */
    private ChildList<NodeRef> bookmarks = new ChildList<>(false);
    /**
     * Items queued while a context is open, kept in arrival order; resolveAll replays them in that
     * order.
     */
    private ArrayList<PendingItem> pending = new ArrayList<>();
    private ReverseStack<ShapeBase> stack = new ReverseStack<>();

    BookmarkRegistry(EventHandler reporter, SheetCalcState context) {
        this.context = context;
        this.reporter = reporter;
    }

    private void report(String message) {
        EventHandler current;

        // The field is read once into a local; messages are dropped when no reporter was given.
        if ((current = reporter) != null)
            current.handle(new FormatMapper(1, 17, message));
    }

    /**
     * True only when a context is pushed and element lies inside the parent of the innermost one.
     */
    private boolean matchesOpenBookmark(Node2 element) {
        ShapeBase top;

        if (hasPendingContext())
        {
            top = stack.peek();
            if (top.getParentVb() != null
                && element.isDescendantOf(top.getParentVb()))
                return true;
        }
        return false;
    }


    /**
     * Names over 40 characters count as too long, except when the owner's save format is 40 or 73,
     * where any length passes.
     */
    private boolean isNameTooLong(String name) {
        return context.owner.getSaveFormat() != 40
            && context.owner.getSaveFormat() != 73
            && name.length() > 40;
    }

    /**
     * Pairs end with the registered entry of the same name. That entry must still be unlinked and
     * have the same index; for index 4, both must also stand in the same comment (node type 19).
     * Returns 1 when end is removed, else 0.
     */
    private int registerStart(NamedOption2 end, int repeated) {
        String key;
        NodeRef existing;

        if (isNameTooLong(end.getName()))
        {
            report("Bookmark name exceeded maximum allowed length was truncated.");
            end.setLabel(end.getName().substring(0, 40));
        }

        key = NodeRef.qualifiedName(end);
        existing = bookmarks.get(key);

        if (isMatchingStart(existing, end, repeated))
        {
            existing.setParentLink(end);
            return 0;
        }

        end.remove();
        report(StringUtils2.format("Bookmark '{0}' without corresponding BookmarkStart was removed.", end.getName()));
        return 1;
    }

    private int registerEnd(BookmarkField start, int pos) {
        String key;

        if (isNameTooLong(start.getName()))
        {

            // Unlike registerStart, this truncation is logged through DiagnosticLog rather than
            // through report.
            DiagnosticLog.logError(reporter, 0, "Bookmark name exceeded maximum allowed length was truncated.");
            start.setName(start.getName().substring(0, 40));
        }

        key = NodeRef.qualifiedName(start);
        // The first start for a name wins; a later start with the same qualified name is removed.
        if (bookmarks.get(key) == null)
        {
            bookmarks.put(key, new NodeRef(start, pos));
            return 0;
        }

        start.remove();
        report(StringUtils2.format("Bookmark with duplicated name '{0}' was removed.", start.getName()));

        return 1;
    }


    private static boolean isMatchingStart(NodeRef ref,
        NamedOption2 end, int s) {
        // An entry that is already linked cannot take a second end.
        if (ref == null || !ref.isUnlinked())
            return false;
        return ref.getIndex() == s
            && (s != 4 || ObjectUtils.isSameObject((Comment)ref.getNode().getAncestorOfType(19), (Comment)end.getAncestorOfType(19)));
    }

    private boolean hasPendingContext() {
        return stack.size() > 0;
    }

    private void reportUnclosed() {
        // Entries stay in the map after their node is removed; resolveAll replaces the map right
        // after this call.
        for (NodeRef ref : bookmarks.values())
        {
            if (ref.isUnlinked())
            {
                report(StringUtils2.format("Bookmark '{0}' without corresponding BookmarkEnd was removed.", ref.getNode().getName()));
                ref.getNode().remove();
            }
        }
    }

    final int addStart(NamedOption2 end, int pos) {
        // Queued when inside the open context's parent (deferred); registered now when no context
        // is open, returning its 0 or 1; queued as not deferred under any other open context.
        // Queued items return 0.
        if (matchesOpenBookmark(end))
            Lists.addAndGetIndex(pending, new PendingItem(end, true));
        else if (!hasPendingContext())
            return registerStart(end, pos);
        else Lists.addAndGetIndex(pending, new PendingItem(end, false));

        return 0;
    }

    final int addEnd(BookmarkField start, int pos) {
        if (matchesOpenBookmark(start))
            Lists.addAndGetIndex(pending, new PendingItem(start, true));
        else if (!hasPendingContext())
            return registerEnd(start, pos);
        else Lists.addAndGetIndex(pending, new PendingItem(start, false));
        return 0;
    }

    final void pushContext(ShapeBase paraLink) {
        stack.push(paraLink);
    }

    final TypedCollection<String> getNames() {
        return new UniqueSet<>(bookmarks.getItems());
    }

    final void popContext() {
        stack.pop();
    }

    final void resolveAll() {
        ChildList<NodeRef> registered;
        Node2 element;

        // Runs before the replay, so only nodes from the direct pass are judged unclosed here.
        reportUnclosed();
        registered = new ChildList<>(bookmarks.size(), false);
        // Deferred items are matched against the direct-pass entries, always with index 1: a
        // direct start registered at pos 1 pairs with a deferred end of the same name, while one
        // registered at pos 4 does not, and that end is removed.
        for (PendingItem item : pending)
        {
            if (item.deferred)
            {
                element = item.element;
                if (element.getNodeType() == 9)
                    registerEnd((BookmarkField) element, 1);
                else registerStart((NamedOption2) element, 1);
            }
        }
        // Non-deferred items start from an empty registry, so they pair only among themselves;
        // node type 9 marks a start.
        bookmarks = registered;
        for (PendingItem item : pending)
        {
            if (!item.deferred)
            {
                element = item.element;
                if (element.getNodeType() == 9)
                    registerEnd((BookmarkField) element, 1);
                else registerStart((NamedOption2) element, 1);
            }
        }
    }

    /**
     * deferred is true when the element lay inside the open context's parent at the time it was
     * added.
     */
    private static final class PendingItem {

        Node2 element;
        boolean deferred;

        PendingItem(Node2 element, boolean deferred) {
            this.element = element;
            this.deferred = deferred;
        }
    }

}
