/*
 * A row and column pair, both set to zero in an instance initialiser.
 */
package app.layout;

final class IndexPair {
    int row;
    int column;

    IndexPair(int value) {
    }

    {
        this.row = 0;
        this.column = 0;
    }
}
