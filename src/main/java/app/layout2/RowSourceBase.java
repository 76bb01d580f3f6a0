/*
 * Edge node base created with a limit of 1, maximum weight and priority 1 - Integer.MAX_VALUE. Its
 * type info is a new named node on every call.
 */
package app.layout2;

abstract class RowSourceBase extends EdgeNode {

    protected RowSourceBase(InlineDelimiterParser edge, int index) {
        super(edge, index, 1);
    }

    @Override
    protected final int getLimit() {
        return 1;
    }

    @Override
    final int getWeight() {
        return Integer.MAX_VALUE;
    }

    @Override
    ContentNode2 getTypeInfo() {
        return new NamedNode2();
    }

    @Override
    final int getPriority() {
        return 1 - Integer.MAX_VALUE;
    }
}
