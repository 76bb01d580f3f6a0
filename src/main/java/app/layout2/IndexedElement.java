/*
 * Matches a value list against a set of rules in any order. Each position is offered to the unused
 * rules in turn; the first rule that returns a style claims the values it consumed, has its
 * properties merged, and is removed so it cannot match twice. The result is null unless every
 * value is claimed, some property was produced and every leftover rule is disabled. Leftover rules
 * then add the properties of their default readers.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;
import java.util.Iterator;

/** Base class for rule sets that match runs of a value list against their rules in any order. */
abstract class IndexedElement extends RuleSet {

    protected IndexedElement(String name, boolean flag) {
        super(name, flag);
    }

    @Override
    protected ComputedStyle evaluateRaw(CssValueList cssValueList, boolean readerFlag, boolean filterFlag) {
        if (cssValueList.getCount() == 0) {
            return null;
        }
        PropertyMap2 ruleProperties = new PropertyMap2();
        ArrayList asArrayList = Lists.asArrayList(getRules());
        int i = 0;
        while (i < cssValueList.getCount()) {
            boolean matched = false;
            for (int j = 0; j < asArrayList.size() && !matched; j++) {
                SourceHandle handle = (SourceHandle) asArrayList.get(j);
                Cursor2 cursor = new Cursor2(0);
                ComputedStyle style = handle.createFilteredReader(cssValueList, i, readerFlag, filterFlag, cursor);
                int consumed = cursor.get();
                if (style != null) {
                    ruleProperties.replaceAll(style);
                    // Removing the match and setting matched ends the inner loop, so the shifted
                    // index j is never read again.
                    asArrayList.remove(j);
                    i += consumed;
                    matched = true;
                }
            }
            if (!matched) {
                return null;
            }
        }
        if (ruleProperties.getCount() == 0) {
            return null;
        }
        Iterator it = asArrayList.iterator();
        while (it.hasNext()) {
            SourceHandle remaining = (SourceHandle) it.next();
            if (remaining.isEnabled()) {
                return null;
            }
            ComputedStyle fallback = remaining.createReader(readerFlag);
            if (fallback != null) {
                ruleProperties.replaceAll(fallback);
            }
        }
        return ruleProperties.snapshot();
    }

}
