package app.core;

import java.util.ArrayList;

/**
 * The document outline (bookmarks) of the catalog. Entries are collected flat with their nesting
 * level; {@link #prepare()} links them into the {@link OutlineItem} tree under the root before the
 * catalog writes its /Outlines reference, and {@link #writeOutlines(PageWriter)} writes the root
 * and, through it, every item.
 */
final class Outlines {
    private final PdfDocument document;
    private final OutlineItem root;
    private final ArrayList<Entry> entries = new ArrayList<Entry>();
    private boolean prepared;

    private static final class Entry {
        final NamedValue2 title;
        final int level;
        final boolean expanded;

        Entry(NamedValue2 title, int level, boolean expanded) {
            this.title = title;
            this.level = level;
            this.expanded = expanded;
        }
    }

    Outlines(PdfDocument document) {
        this.document = document;
        this.root = new OutlineItem(document, null, true, true);
    }

    /** Adds an entry (title and destination) at the given level; level 1 is a top entry. */
    final void add(NamedValue2 title, int level, boolean expanded) {
        entries.add(new Entry(title, Math.max(1, level), expanded));
    }

    /** A heading or bookmark marker: its label is the title, its index the level. */
    final void addTarget(TaggedValue marker, PdfDestination destination) {
        add(new NamedValue2(marker.getLabel(), destination), marker.getIndex(), true);
    }

    /**
     * A named destination (bookmark) becomes a top entry under its name; hidden bookmarks, whose
     * names start with an underscore (such as "_Toc12"), do not.
     */
    final void addNamedTarget(FontNameKey target, PdfDestination destination) {
        String name = target.getName();
        if (name != null && !name.startsWith("_") && document.getSettings().isOutlineOn())
            add(new NamedValue2(name, destination), 1, true);
    }

    final boolean isEmpty() {
        return entries.isEmpty();
    }

    /**
     * Builds the item tree once: each entry goes under the nearest earlier entry of a lower level,
     * or under the root.
     */
    final void prepare() {
        if (prepared)
            return;
        prepared = true;
        ArrayList<OutlineItem> parents = new ArrayList<OutlineItem>();
        ArrayList<Integer> levels = new ArrayList<Integer>();
        for (Entry entry : entries) {
            while (!levels.isEmpty() && levels.get(levels.size() - 1) >= entry.level) {
                levels.remove(levels.size() - 1);
                parents.remove(parents.size() - 1);
            }
            OutlineItem parent = parents.isEmpty() ? root : parents.get(parents.size() - 1);
            OutlineItem item = new OutlineItem(document, entry.title, entry.expanded, false);
            parent.appendChild(item);
            parents.add(item);
            levels.add(entry.level);
        }
    }

    final String getRootReference() {
        return root.getReference();
    }

    final void writeOutlines(PageWriter writer) {
        prepare();
        root.writeObject(writer);
    }
}
