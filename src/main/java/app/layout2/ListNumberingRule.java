/*
 * Copies a source tree onto a target through the AbstractElementCopier rules and widens which
 * property ids get copied. It then applies style 85 to the target's property holder, or to each
 * node of the target's range when the target has none.
 */
package app.layout2;

import app.core.Casts;

/**
 * Copies elements and then applies style 85 to the copied target or,
 * failing that, to every node of the target's range.
 */
final class ListNumberingRule extends AbstractElementCopier implements Combiner
{
    private static boolean applyDefault(Node2 unit)
    {
        // Returns false and changes nothing when the node is neither a text run nor a top-level
        // shape with a container.
        CharacterProperties helper = findPropertyHolder(unit);
        if (helper == null) return false;
        helper.applyStyleById(85);
        return true;
    }

    private static boolean isDefaultSensitive(int id)
    {
        // The result becomes getProperty's second argument when style 65 is read: false for ids 12
        // to 15, 890 and 10010, and true for any other id.
        switch (id)
        {
            case 12:
            case 13:
            case 14:
            case 15:
            case 890:
            case 10010:
                return false;
        }
        return true;
    }

    private static boolean isSpecialId(int id)
    {
        return id == 140
            || id == 160
            || id == 500
            || id == 510
            || id == 520;
    }

    private static CharacterProperties findPropertyHolder(Node2 unit)
    {
        TextRunBase2 run = Casts.as(unit, TextRunBase2.class);
        if (run != null) return run.getHelper();
        ShapeBase shape = Casts.as(unit, ShapeBase.class);
        if (shape != null && shape.isTopLevel()
            && shape.getContainer() != null)
        {
            return shape.getTextLayout();
        }
        return null;
    }

    ListNumberingRule(int targetImplicitId, StyleCollection defaults)
    {
        super(targetImplicitId, defaults);
    }

    @Override
    public final Node2 combine(Node2 source,
        Node2 target, boolean targetHasOrientation, PairVisitor flowSelector)
    {
        copyTree(source, target);
        boolean applied = applyDefault(target);
        // Falls back to the nodes of the target's range only when the target itself took no style.
        if (!applied)
        {
            for (Node2 element : new NodeRange(target, target))
                applyDefault(element);
        }
        return target;
    }

    @Override
    protected final void copyElement(TextRunBase2 copiedElement,
        TextRunBase2 elementToCopy)
    {
        copyIndexMap(copiedElement, elementToCopy);
    }

    @Override
    protected final boolean shouldCopy(
        int id, Object value, TextRunBase2 element)
    {
        return isSpecialId(id) || super.shouldCopy(id, value, element)
            || matchesRule(id, element)
            || AbstractElementCopier.isTargetCase(id, value);
    }

    private boolean matchesRule(int id, TextRunBase2 element)
    {
        // Style 85 is checked first, then the store's own element, and either match is enough.
        return checkValue(findRuleSource(85), id, element)
            || checkValue(getStore(), id, element);
    }

    private boolean checkValue(
        ElementNode value, int id, TextRunBase2 element)
    {
        if (value == null) return false;
        Object defaultValue = value.getProperty(id, false);
        if (defaultValue == null)
            return false;

        // A BoolExpr default always matches. Any other default must equal both style 65's value
        // and the element's run value, so a null on either side fails.
        return (defaultValue instanceof BoolExpr)
            ? true
            : defaultValue.equals(lookupValue(id))
                && defaultValue.equals(
                    element.getRunProps().getProperty(id));
    }

    private Object lookupValue(int id)
    {
        ElementNode value = findRuleSource(65);
        return (value != null)
            ? value.getProperty(id, isDefaultSensitive(id))
            : null;
    }

    private ElementNode findRuleSource(int id)
    {
        // Without a store, both rule sources are null, so matchesRule returns false.
        if (getStore() != null)
        {
            return getStore().getOwner().findStyleByIdentifier(id, true);
        }
        return null;
    }
}
