/*
 * An index paired with a double weight; both are fixed at construction.
 */
package app.layout2;

final class WeightedIndex
{
    private int index;
    private double weight;

    WeightedIndex(int index, double weight) {
        this.index = index;
        this.weight = weight;
    }

    final double getWeight() {
        return weight;
    }

    final int getIndex() {
        return index;
    }
}
