package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

/**
 * The rules of a diagram layout node (a dgm:ruleLst): each rule says how far a constrained value
 * may be changed to make the content fit.
 */
final class RuleGroup extends CopyableProperty implements Cloneable
{
    /**
     * A single shared instance with an empty list. Changes to it are seen by every user, so edit
     * a copy() instead.
     */
    private static RuleGroup instance = new RuleGroup();
    private ArrayList<ConstraintRule> rules;

    static
    {
        instance.rules = new ArrayList<>();
    }

    public static RuleGroup getInstance()
    {
        return instance;
    }

    @Override
    protected final Object cloneCopy()
    {
        try
        {
            return clone();
        }
        catch(CloneNotSupportedException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    final void applyValue(NodeVisitor7 visitor)
    {
        visitor.visit(this);
    }

    /**
     * Clones, then gives the clone its own list with the same rules.
     */
    @Override
    final CopyableProperty copy()
    {
        RuleGroup clone = (RuleGroup)cloneCopy();

        clone.rules = new ArrayList<>();

        for(ConstraintRule rule: rules)
        {
            Lists.addAndGetIndex(clone.rules, rule);
        }

        return clone;
    }

    @Override
    final int getCount()
    {
        return 7;
    }

    final void setRules(ArrayList<ConstraintRule> rules)
    {
        this.rules = rules;
    }

    final ArrayList<ConstraintRule> getRules()
    {
        return rules;
    }
}
