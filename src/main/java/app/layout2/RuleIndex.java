package app.layout2;

import app.core.Casts;
import app.core.ChildList;
import app.core.Lists;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.ArrayList;
import java.util.Iterator;

final class RuleIndex {
    private RuleList authorRules = new RuleList((byte) 0);
    private RuleList inlineRules = new RuleList((byte) 0);
    private RuleList userRules = new RuleList((byte) 0);
    private ArrayList<ElementNode> rulesList = new ArrayList<>();
    private RuleEntry lastRule;
    private RuleEntry defaultRule;

    private static RuleEntry findRuleByName(RuleList rules, String ruleName) {
        for (RuleEntry entry : rules) {
            NamedRule named = Casts.tryCast(entry, NamedRule.class);
            if (named != null) {
                if (StringUtils2.equalsNullSafe(named.getType(), ruleName) && !StringUtils3.isNotEmpty(named.getName())) {
                    return named;
                }
            }
        }
        return null;
    }

    private static RuleEntry lookupRule(RuleList rules, String name, String type) {
        if (name == null) {
            return null;
        }
        return type == null ? rules.getByName(name) : rules.getByKey(name, type);
    }

    final void clearAll() {
        this.authorRules.clear();
        this.inlineRules.clear();
        this.userRules.clear();
    }

    final RuleEntry findRule(String name, String type, boolean includeInline) {
        RuleEntry result = lookupScoped(name, type, includeInline, true);
        if (result == null) {
            result = lookupRule(this.userRules, name, type);
        }
        return result;
    }

    final RuleEntry lookupScoped(String name, String type, boolean preferInline, boolean includeAuthor) {
        RuleList scope;
        if (!includeAuthor) {
            scope = this.userRules;
        } else {
            if (preferInline) {
                RuleEntry result = lookupRule(this.inlineRules, name, type);
                if (result != null) {
                    return result;
                }
            }
            scope = this.authorRules;
        }
        return lookupRule(scope, name, type);
    }

    final void setCurrent(RuleEntry entry) {
        this.lastRule = entry;
    }

    final ArrayList<ElementNode> getRuleList() {
        return this.rulesList;
    }

    final RuleEntry getCurrent() {
        return this.lastRule;
    }

    final RuleEntry getRoot() {
        return this.defaultRule;
    }

    final int getAuthorCount() {
        return this.authorRules.getCount();
    }

    final int getInlineCount() {
        return this.inlineRules.getCount();
    }

    final int getUserCount() {
        return this.userRules.getCount();
    }

    final RuleEntry findRuleAny(String name, String type) {
        RuleEntry result;

        if (name == null) {
            return findRuleByName(this.userRules, type);
        }

        result = lookupRule(this.userRules, name, type);
        if (result == null) {
            result = lookupRule(this.authorRules, name, type);
        }
        if (result == null) {
            result = lookupRule(this.inlineRules, name, type);
        }
        return result;
    }

    final void setRoot(RuleEntry entry) {
        this.defaultRule = entry;
    }

    final void addRule(RuleEntry entry, boolean treatAsInline, boolean trackAuthor) {
        RuleList scope;
        if (trackAuthor) {
            if (treatAsInline) {
                scope = this.inlineRules;
            } else {
                scope = this.authorRules;
            }

            scope.add(entry);
        }

        this.userRules.add(entry);
    }

    final RuleEntry getInlineRule(int index) {
        return this.inlineRules.getAt(index);
    }

    final RuleEntry getAuthorRule(int index) {
        return this.authorRules.getAt(index);
    }

    final RuleEntry getUserRule(int index) {
        return this.userRules.getAt(index);
    }

    private static final class RuleList implements Iterable<RuleEntry> {
        private ArrayList<RuleEntry> items;
        private ChildList<RuleEntry> byName;
        private ChildList<RuleEntry> byNameAndType;

        private RuleList() {
            this.items = new ArrayList<>();
            this.byName = new ChildList<>();
            this.byNameAndType = new ChildList<>();
        }

        private static String keyOf(String name, String type) {
            return name + '\u0000' + type;
        }

        final RuleEntry getByName(String name) {
            if (name == null) {
                return null;
            }
            return this.byName.get(name);
        }

        final void add(RuleEntry entry) {
            Lists.addAndGetIndex(this.items, entry);
            if (entry.getName() != null && !this.byName.containsKey(entry.getName())) {
                this.byName.put(entry.getName(), entry);
            }
            NamedRule named = Casts.tryCast(entry, NamedRule.class);
            if (named != null) {
                String k = keyOf(entry.getName(), named.getType());
                if (!this.byNameAndType.containsKey(k)) {
                    this.byNameAndType.put(k, entry);
                }
            }
        }

        final void clear() {
            this.items.clear();
            this.byName.clear();
            this.byNameAndType.clear();
        }

        final NamedRule getByKey(String name, String type) {
            String k = keyOf(name, type);
            return (NamedRule)this.byNameAndType.get(k);
        }

        final RuleEntry getAt(int index) {
            return this.items.get(index);
        }

        final int getCount() {
            return this.items.size();
        }

        @Override
        public final Iterator<RuleEntry> iterator() {
            return this.items.iterator();
        }

        RuleList(byte b) {
            this();
        }
    }
}
