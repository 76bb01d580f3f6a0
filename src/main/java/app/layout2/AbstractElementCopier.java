package app.layout2;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Base of the field result formatters (the TOC, TOA and merge-format combiners): copies the run
 * formatting of an old tree onto the runs of a new tree, run by run in document order. The store
 * is the style with the given style identifier in the given style collection; values equal to the
 * store's are left to the style instead of being pinned on the runs.
 */
abstract class AbstractElementCopier {
    /** The character style reference (50) and the tracked formatting change (10010). */
    private static final int STYLE_KEY = 50;
    private static final int REVISION_KEY = 10010;

    private final int styleIdentifier;
    private final StyleCollection styles;

    protected AbstractElementCopier(int styleIdentifier, StyleCollection styles) {
        this.styleIdentifier = styleIdentifier;
        this.styles = styles;
    }

    /**
     * The style the copied formatting is measured against; null when the collection has none with
     * the identifier, in which case nothing is merged.
     */
    protected final ElementNode getStore() {
        return styles != null ? styles.findStyleByIdentifier(styleIdentifier, false) : null;
    }

    /**
     * Keys that are never copied as plain formatting: the character style reference and the
     * tracked formatting change.
     */
    protected final boolean isKnownCode(int key) {
        return key == STYLE_KEY || key == REVISION_KEY;
    }

    /**
     * True when the store sets the key to the value the run itself holds; false without a store.
     */
    protected final boolean matchesStoredValue(int key, TextRunBase2 run) {
        ElementNode store = getStore();
        if (store == null) {
            return false;
        }
        Object stored = store.getProperty(key, false);
        return stored != null && Objects.equals(stored, run.getRunProps().get(key));
    }

    /**
     * Toggle values (BoolExpr codes above 1) are relative to the inherited value, so they are
     * always carried over.
     */
    protected static boolean isTargetCase(int key, Object value) {
        return value instanceof BoolExpr && ((BoolExpr) value).getCode() > 1;
    }

    /**
     * The base filter: a value is copied unless its key is a known code or the store already
     * gives the run the same value.
     */
    protected boolean shouldCopy(int key, Object value, TextRunBase2 element) {
        return !isKnownCode(key) && !matchesStoredValue(key, element);
    }

    /**
     * Copies the run properties of source that pass shouldCopy onto target.
     */
    protected final void copyIndexMap(TextRunBase2 source, TextRunBase2 target) {
        RunSource from = source.getRunProps();
        RunSource to = target.getRunProps();
        for (int i = 0; i < from.getCount(); i++) {
            int key = from.keyAt(i);
            Object value = from.get(key);
            if (shouldCopy(key, value, source)) {
                to.put(key, value);
            }
        }
    }

    /**
     * Pairs the runs of left and right in document order and calls copyElement for each pair;
     * runs of right beyond the last run of left take the formatting of that last run.
     */
    protected final void copyTree(Node2 left, Node2 right) {
        ArrayList<TextRunBase2> sources = collectRuns(left);
        if (sources.isEmpty()) {
            return;
        }
        ArrayList<TextRunBase2> targets = collectRuns(right);
        for (int i = 0; i < targets.size(); i++) {
            copyElement(sources.get(Math.min(i, sources.size() - 1)), targets.get(i));
        }
    }

    private static ArrayList<TextRunBase2> collectRuns(Node2 root) {
        ArrayList<TextRunBase2> runs = new ArrayList<>();
        if (root instanceof TextRunBase2) {
            runs.add((TextRunBase2) root);
            return runs;
        }
        for (Node2 node : new NodeRange(root, root)) {
            if (node instanceof TextRunBase2) {
                runs.add((TextRunBase2) node);
            }
        }
        return runs;
    }

    protected abstract void copyElement(TextRunBase2 source, TextRunBase2 target);
}
