package app.core;

/**
 * Replaces each value found in a fixed code map by the code it maps to; values the map does not
 * hold stay as they are. Subclasses supply the map, which they share between instances.
 */
abstract class WidthTable extends ValueVisitor {
    private final IntIntHashMap map;

    protected WidthTable(IntIntHashMap map) {
        this.map = map;
    }

    @Override
    final void visit(int index, IntList values) {
        int mapped = map.get(values.get(index));
        if (!IntIntHashMap.isMissing(mapped)) {
            values.set(index, mapped);
        }
    }
}
