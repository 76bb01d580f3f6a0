/*
 * Shares equal property sets across a document tree in two visitor passes driven by acquirePool
 * and releasePool. In mode 0 each visited set that qualifies is looked up in a HashMap keyed by
 * the set; the first occurrence becomes the shared writer of a new StyleContext2, and later equal
 * sets are emptied, counted in the context's index and pointed at that context as owner. Mode 1
 * walks the same tree and, depending on each set's parent kind, checks a set out of the pool or
 * refills it from its context's writer. The visitor lives on document.layoutContext, which every
 * visit method calls instead of this.
 */
package app.layout2;

import app.core.Casts;
import app.core.MapUtil;
import app.core.MapUtils;
import app.core.StringUtils2;
import java.util.HashMap;
import java.util.Iterator;

final class PoolingVisitor extends NodeVisitor9 {

    /**
     * Statistics only; they are incremented and never read here.
     */
    int totalCalls;
    int reuseCount;
    int createdCount;
    int skipCount;
    int emptyCount;
    int nonZeroCount;
    int releaseCount;
    int restoreCount;
    // 0 registers property sets in the pool, 1 releases them again
    private int mode;
    /**
     * Starts at 1 and grows by one per new context.
     */
    int entryCount = 1;
    private HashMap<PropertySet4, StyleContext2> pool = new HashMap();

    static void releasePool(DocumentNode2 document) {
        PoolingVisitor poolingVisitor = document.layoutContext;
        if (poolingVisitor == null) {
            return;
        }
        // The mode must be set before the walk because handleEntry reads it per set; layoutContext
        // is cleared only after the walk, since the visit methods reach the visitor through it.
        poolingVisitor.mode = 1;
        document.accept(poolingVisitor);
        document.layoutContext = null;
    }

    static void acquirePool(DocumentNode2 document) {
        // Reuses an existing visitor so repeated acquisitions share one pool.
        if (document.layoutContext == null) {
            document.layoutContext = new PoolingVisitor();
        }
        PoolingVisitor poolingVisitor = document.layoutContext;
        poolingVisitor.mode = 0;
        document.accept(poolingVisitor);
    }

    /**
     * The set leaves the pool; if other sets still share its context (index not 0), a resolved
     * copy becomes the new writer and key, so the shared values survive. A set with no context
     * fails with a wrapped exception.
     */
    private void checkinEntry(PropertySet4 entry) {
        try {
            this.releaseCount++;
            StyleContext2 context = MapUtils.mapGetOrNull(this.pool, entry);
            entry.setOwner(null);
            MapUtil.remove(this.pool, entry);

            if (context.index != 0) {
                PropertySet4 copy = entry.copyResolved();
                context.writer = copy;

                MapUtil.add(this.pool, copy, context);
                copy.setOwner(context);
            }
        } catch (Exception x) {
            throw new RuntimeException(x);
        }

    }

    /**
     * Undoes sharing for one set: decrements the share count, drops ownership and copies the
     * writer's keys and values back into the set, skipping resource holders that report a next
     * element.
     */
    private void restoreEntry(PropertySet4 entry) {
        try {
            this.restoreCount++;
            StyleContext2 context = entry.getOwner();
            context.index--;
            entry.setOwner(null);

            for (int i = 0; i < context.writer.getCount(); ++i) {
                int key = context.writer.keyAt(i);
                Object value = context.writer.valueAt(i);
                if (value instanceof ResourceHolder) {
                    Navigable nav = (Navigable) value;
                    if (!nav.hasNext()) {
                        value = nav.next();
                        ((ResourceHolder) value).clear();
                    } else {
                        continue;
                    }
                }

                entry.put(key, value);
            }
        } catch (Exception x) {
            throw new RuntimeException(x);
        }

    }

    private void handleEntry(PropertySet4 entry) {
        if (this.mode == 0) {
            this.registerEntry(entry);
        } else {
            this.dispatchEntry(entry);
        }

    }

    /**
     * Only non-empty sets with parent kind 0 are pooled; a set holding any Navigable that is not a
     * ResourceHolder, or that has a next element, is skipped. Pooled resource holders are pointed
     * at the set before lookup.
     */
    private void registerEntry(PropertySet4 entry) {
        ++this.totalCalls;
        if (entry.getCount() == 0) {
            ++this.emptyCount;
        } else if (entry.getParentKind() != 0) {
            ++this.nonZeroCount;
        } else {
            boolean canBeReused = false;

            for (int i = 0; i < entry.getCount(); ++i) {
                Object obj = entry.valueAt(i);
                if (obj instanceof Navigable) {
                    if (!(obj instanceof ResourceHolder) || ((Navigable) obj).hasNext()) {
                        ++this.skipCount;
                        return;
                    }

                    canBeReused = true;
                }
            }

            if (canBeReused) {
                ++this.skipCount;
            }

            StyleContext2 context = MapUtils.mapGetOrNull(this.pool, entry);

            for (int i = 0; i < entry.getCount(); ++i) {
                ResourceHolder res = Casts.cast(entry.valueAt(i), ResourceHolder.class);
                if (res != null) {
                    res.setResource(entry);
                }
            }

            if (context == null) {
                context = new StyleContext2(this);
                context.writer = entry;
                ++this.entryCount;
                MapUtil.add(this.pool, entry, context);
                ++this.createdCount;
                this.pool.size();
                StringUtils2.format("Pool size: {0}", new Object[]{this.pool.size()});
            } else {
                // A duplicate is emptied and relies on its owner context's writer for its values.
                context.index++;
                entry.clear();
                ++this.reuseCount;
            }

            entry.setOwner(context);
        }
    }

    @Override
    public final int visitPropertyElementBefore(PropertyElement retVal) {
        retVal.getDocument().layoutContext.handleEntry(retVal.getProperties());
        return 0;
    }

    /**
     * Kind 1 checks out, kind 2 restores, any other kind is left unchanged.
     */
    final void dispatchEntry(PropertySet4 entry) {
        switch (entry.getParentKind()) {
            case 1:
                this.checkinEntry(entry);
            case 0:
            default:
                break;
            case 2:
                this.restoreEntry(entry);
        }

    }

    @Override
    public final int visitDocumentBefore(Document document) {
        for (ElementNode style : document.getStyleCollection()) {
            document.layoutContext.handleEntry(style.getRunProps());
            // Paragraph properties are pooled only for style type 1 and table-style properties
            // only for type 3; run properties for every style.
            if (style.getStyleType() == 1) {
                document.layoutContext.handleEntry(style.getParagraphProps());
            }

            if (style.getStyleType() == 3) {
                document.layoutContext.handleEntry(((TableStyleNode) style).getOwnProps());
            }
        }

        Iterator<StyleNode3> roots = document.getLists().getFormats().iterator();

        while (roots.hasNext()) {
            for (ParagraphFormat node : roots.next().getChildren()) {
                document.layoutContext.handleEntry(node.getTabStops());
                document.layoutContext.handleEntry(node.getSpacing());
            }
        }

        return 0;
    }

    @Override
    public final int visitStyledBoxBefore(StyledBox retVal) {
        retVal.getDocument().layoutContext.handleEntry(retVal.getProps());
        retVal.getDocument().layoutContext.handleEntry(retVal.getStyleProps());
        return 0;
    }

    @Override
    public final int visitLayoutNodeBefore(LayoutNode record) {
        record.getDocument().layoutContext.handleEntry(record.getData());
        return 0;
    }

    @Override
    public final int visitTextRun(TextRun2 retVal) {
        retVal.getDocument().layoutContext.handleEntry(retVal.getRunProps());
        return 0;
    }
}
