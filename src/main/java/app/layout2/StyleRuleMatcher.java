package app.layout2;

import app.core.Lists;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Matches the selectors of a style sheet against the elements of a tree walk. Each selector gets
 * one matcher for the whole walk; the matchers keep their state per open element, so every
 * buildRules (entering an element) must be paired with one pop (leaving it).
 */
final class StyleRuleMatcher
{
    private ArrayList<PathSet> rules = new ArrayList<PathSet>();
    private ArrayList<PathFactory2> selectors = new ArrayList<PathFactory2>();
    private ArrayList<AbstractOperation> matchers = new ArrayList<AbstractOperation>();

    /**
     * @param rules the style rules, in style sheet order
     * @param mode the matching mode the selectors are tested with (mode 2 compares names as
     *             prefixes)
     */
    StyleRuleMatcher(Collection<PathSet> rules, int mode)
    {
        for (PathSet rule : rules)
        {
            for (PathFactory2 selector : rule.getEntries())
            {
                Lists.addAndGetIndex(this.rules, rule);
                Lists.addAndGetIndex(this.selectors, selector);
                Lists.addAndGetIndex(this.matchers, selector.createMatcher(mode));
            }
        }
    }

    /**
     * Tests every selector against the element just entered and files the rules that match.
     */
    final StyleRuleLevels buildRules(NamedNode node)
    {
        StyleRuleLevels result = new StyleRuleLevels();
        for (int i = 0; i < this.matchers.size(); i++)
        {
            if (this.matchers.get(i).accept(node))
            {
                PathFactory2 selector = this.selectors.get(i);
                result.add(StyleRuleMatcher.getPseudoLevel(selector), this.rules.get(i), selector);
            }
        }
        return result;
    }

    /**
     * Leaves the element the last buildRules entered.
     */
    final void pop()
    {
        for (AbstractOperation matcher : this.matchers)
        {
            matcher.execute();
        }
    }

    /**
     * The pseudo-element the selector's subject (its last compound) names: the ScopedName kind,
     * or 0 for none.
     */
    private static int getPseudoLevel(PathFactory2 selector)
    {
        FrameSource subject;
        if (selector instanceof CompoundRun)
        {
            NamedHolder[] parts = ((CompoundRun) selector).partsWithHead();
            subject = parts[parts.length - 1].getHost();
        }
        else
        {
            subject = (FrameSource) selector;
        }
        while (subject instanceof CompositeName)
        {
            subject = ((CompositeName) subject).getSecond();
        }
        return subject instanceof ScopedName ? ((ScopedName) subject).getKind() : 0;
    }
}
