package app.layout;

import java.util.Iterator;

/**
 * A group of rules that can be applied to cells (rule = select cells to apply
 * formatting to)
 */
public class RuleGroup extends AbstractItemList {
    /**
     * When true, every rule must match. When false, one matching rule is enough.
     */
    private boolean matchAll;

    /**
     * Adds a rule item to this group.
     */
    void addRule(ArrayItem item) {
        ListUtil.add(items, item);
    }
    
    /**
     * Copies rule definitions from another group into this group.
     */
    void copyRulesFrom(FormulaCell curr, RuleGroup source) {
        // new group produces the same result as source.
        this.matchAll = source.matchAll;
        
        // Each copy is a new item owned by curr, so the two groups do not share rule objects.
        for (int i = 0; i < source.getCount(); i++) {
            ArrayItem item = source.get(i);
            ArrayItem targetItem = new ArrayItem(curr);
            targetItem.copyFrom(item);

            ListUtil.add(items, targetItem);
        }
    }

    /**
     * Returns true when a cell value matches the rule set.
     */
    boolean matchesAny(Grid currentCell, ChunkReader reader, int reference, CellValue3 context) {
        // The loop stops at the first result that decides the outcome. An empty group returns
        // matchAll: true in all-mode, false in any-mode.
        Iterator<ArrayItem> it = iterator();
        while (it.hasNext()) {
            ArrayItem item = (ArrayItem) it.next();
            if (item.matches(currentCell, reader, reference, context)) {
                if (!matchAll) {
                    return true;
                }
            } else {
                if (matchAll) {
                    return false;
                }
            }
        }
        return matchAll;
    }

    /**
     * Returns true when a raw value matches the rule set.
     */
    boolean matchesValue(Object value, boolean col) {
        // Same rule as matchesAny, applied to a raw value instead of a cell.
        Iterator<ArrayItem> it = iterator();
        while (it.hasNext()) {
            ArrayItem item = (ArrayItem) it.next();
            if (item.matchesValue(value, col)) {
                if (!matchAll) {
                    return true;
                }
            } else {
                if (matchAll) {
                    return false;
                }
            }
        }
        return matchAll;
    }

    /**
     * Retrieves a rule by index from this group.
     */
    @Override
    public ArrayItem get(int i) {
        return (ArrayItem) items.get(i);
    }
    
    public boolean isMatchAll() {
        return matchAll;
    }

    public void setMatchAll(boolean a) {
        matchAll = a;
    }
}
