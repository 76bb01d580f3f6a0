/*
 * Maps indexes or grouped indexes to doubles, integer indexes or scaled values, and converts
 * arrays in place.
 */
package app.layout;

interface CoordMapper {

    void convertArray(int[] buffer);

    double valueAt(int index);

    int toIndex(int index);

    double valueAt2D(int groupIndex, int groupId);

    int toIndex2D(int groupIndex, int groupId);

    double valueAtScaled(int index);

    double valueAt2DScaled(int groupIndex, int groupId);
}
