package app.layout2;

import java.util.ArrayList;
import app.core.SparseArray;

/**
 * Font lookup for one rule book. Id 0 always means the default font.
 */
final class StyleSheet2
{
    static StyleSheet2 DEFAULT;
    private SparseArray<ComputedStyle> fontCache;
    private ComputedStyle defaultFont;
    private ArrayList<PathFactory2> entries;
    private StyleRuleLevels source;
    
    StyleSheet2(final ComputedStyle defaultFont, final StyleRuleLevels source) {
        this.defaultFont = defaultFont;
        this.entries = source.getEntries();
        this.source = source;
    }
    
    /**
     * Non-zero ids come from the cache, or from ComputedStyle.DEFAULT if the id is missing or nothing
     * was ever registered.
     */
    final ComputedStyle getFont(final int n) {
        if (n != 0) {
            ComputedStyle result = null;
            if (this.fontCache != null) {
                result = this.fontCache.get(n);
            }
            if (result == null) {
                result = ComputedStyle.DEFAULT;
            }
            return result;
        }
        return this.defaultFont;
    }
    
    /**
     * The cache is created on first use. The first sheet registered for an id wins, and later puts
     * for the same id are ignored.
     */
    final void putFont(final int n, final ComputedStyle styleSheet) {
        if (this.fontCache == null) {
            this.fontCache = new SparseArray<ComputedStyle>();
        }
        if (this.fontCache.get(n) == null) {
            this.fontCache.put(n, styleSheet);
        }
    }
    
    /**
     * Only the rules matched at level 0 (the element itself) are merged. Every rule is written
     * under each of its selectors' specificity before the table is applied to the map.
     */
    final ComputedStyle buildMerged() {
        final PropertyMap2 map = new PropertyMap2();
        final PriorityTable table = new PriorityTable();
        for (final PathSet group : this.source.getRules(0)) {
            for (final PathFactory2 item : group.getEntries()) {
                table.mergeFrom(group.getTree(), 0, item.getSortKey());
            }
        }
        table.exportTo(map);
        return map.snapshot();
    }
    
    final ArrayList<PathFactory2> getEntries() {
        return this.entries;
    }
    
    final ComputedStyle getDefaultFont() {
        return this.defaultFont;
    }
    
    static {
        // The shared default uses the default style sheet and no matched rules.
        StyleSheet2.DEFAULT = new StyleSheet2(ComputedStyle.DEFAULT, new StyleRuleLevels());
    }
}
